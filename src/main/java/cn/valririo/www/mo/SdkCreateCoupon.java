/*
 * Record of one coupon issued to a customer, holding the code, promotion coupon uid, customer uid
 * and ticket uid. It also holds a send state and a send count.
 */
package cn.valririo.www.mo;

public class SdkCreateCoupon {
    private int sendState;
    private String code;
    private long ticketUid;
    private long customerUid;
    private long promotionCouponUid;
    /**
     * sendCnt is a short, so it holds at most 32767. setSendCnt takes a short, so passing an int
     * needs an explicit cast, and a cast from 40000 wraps to a negative number.
     */
    private short sendCnt;

    public SdkCreateCoupon() {
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public short getSendCnt() {
        return sendCnt;
    }

    public void setSendCnt(short sendCnt) {
        this.sendCnt = sendCnt;
    }
}
