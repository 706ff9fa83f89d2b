/*
 * Carries an order state change whose kind, passed to the constructor, is meant to be one of four
 * int constants: refund, hang, state and refund request. The position, state and refund status
 * start at 0 and are filled by setters.
 */
package cn.valririo.www.otto;

public class OrderStateEvent {
    public static final int TYPE_REFUND = 1;
    public static final int TYPE_HANG = 2;
    public static final int TYPE_STATE = 3;
    public static final int TYPE_REFUND_REQUEST = 4;

    private int postion;
    private int state;
    private int type;
    private int refundStatus;

    /**
     * Any int is accepted here, not just the four constants.
     */
    public OrderStateEvent(int type) {
        this.type = type;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }
}
