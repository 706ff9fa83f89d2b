/*
 * Describes one refund against a customer pass product: the pass product uid, the refund amount, a
 * pay-method code, the number of refund times and a refund uid. All values pass straight through
 * getters and setters.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class HairRefundCustomerPassProductItem {
    private long customerPassProductUid;
    private BigDecimal refundAmount;
    /**
     * refundPayMethodCode is a plain int; this class does not check it against any list of codes.
     */
    private int refundPayMethodCode;
    /**
     * refundTimes is an int count that reads 0 when unset, and nothing here rejects negative
     * values.
     */
    private int refundTimes;
    private long refundUid;

    public HairRefundCustomerPassProductItem() {
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public int getRefundPayMethodCode() {
        return refundPayMethodCode;
    }

    public void setRefundPayMethodCode(int refundPayMethodCode) {
        this.refundPayMethodCode = refundPayMethodCode;
    }

    public int getRefundTimes() {
        return refundTimes;
    }

    public void setRefundTimes(int refundTimes) {
        this.refundTimes = refundTimes;
    }

    public long getRefundUid() {
        return refundUid;
    }

    public void setRefundUid(long refundUid) {
        this.refundUid = refundUid;
    }
}
