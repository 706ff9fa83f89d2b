/*
 * Returns an order's state code together with isDirty, which is an int rather than a boolean, so
 * callers test it against numbers.
 */
package cn.valririo.www.vo;

public class OrderStateResult {
    private int state;
    private int isDirty;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(int isDirty) {
        this.isDirty = isDirty;
    }
}
