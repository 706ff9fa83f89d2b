/*
 * Event holding only an int type, which stays 0 until it is set.
 */
package cn.valririo.www.otto;

public class SaleEvent {
    private int type;

    public SaleEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
