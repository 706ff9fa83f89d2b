/*
 * Pairs an order's current state code with its refund status code; both are primitive ints and
 * read 0 until set.
 */
package cn.valririo.www.vo;

public class OrderCurrentState {
    private int currentState;
    private int refundStatus;

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }
}
