/*
 * Holds a name, an order source string and an order count.
 */
package cn.valririo.www.vo;

public class OrderSource {
    private String orderSource;
    private int orderNum;
    private String name;

    /**
     * The only constructor takes the name first and the source second, and swapping them still
     * compiles because both are Strings. orderNum starts at 0 and is filled in later through
     * setOrderNum.
     */
    public OrderSource(String name, String orderSource) {
        this.name = name;
        this.orderSource = orderSource;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
