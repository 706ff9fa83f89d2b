package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of order state codes, with a count of matching orders.
 */
public class OrderState implements Serializable {
    private static final long serialVersionUID = -1977536209860777825L;
    private List<Integer> orderState;
    private String name;
    private int orderNum;

    public OrderState(List<Integer> orderState, String name) {
        this.orderState = orderState;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getOrderState() {
        return orderState;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Two states are equal when their names match, and the code lists and counts are ignored. The
     * argument may be any object, and anything other than an OrderState is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrderState)) {
            return false;
        }
        OrderState orderState = (OrderState) obj;
        if (name.equals(orderState.getName())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
