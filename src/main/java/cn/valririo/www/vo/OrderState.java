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
     * argument is cast, so it must be an OrderState.
     */
    @Override
    public boolean equals(Object obj) {
        OrderState orderState = (OrderState) obj;
        if (name.equals(orderState.getName())) {
            return true;
        }
        return false;
    }
}
