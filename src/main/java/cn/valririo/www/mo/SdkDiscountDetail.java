/*
 * Serializable line describing one discount: a type string, a rate, an amount and the uid of the
 * discount rule.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkDiscountDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * discountType is a free String rather than an enum, so any text can be stored.
     */
    private String discountType;
    /**
     * Rate and amount are both stored and never derived from each other here; setting the rate
     * does not change the amount.
     */
    private BigDecimal discountRate;
    private BigDecimal discountAmount;
    private long discountRuleUid;

    public SdkDiscountDetail() {
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public long getDiscountRuleUid() {
        return discountRuleUid;
    }

    public void setDiscountRuleUid(long discountRuleUid) {
        this.discountRuleUid = discountRuleUid;
    }
}
