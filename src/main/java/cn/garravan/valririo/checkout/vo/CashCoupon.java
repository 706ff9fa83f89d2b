/*
 * Value holder for one cash coupon: the rule it belongs to, its code and its expiry.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.Date;

// 代金券
public class CashCoupon {
    /**
     * Primitive long, so an unset rule reads as 0.
     */
    private long cashCouponRuleUid;
    private String code;
    /**
     * Kept as the caller's Date object; nothing here compares it with the current time.
     */
    private Date expiredDate;

    public long getCashCouponRuleUid() {
        return cashCouponRuleUid;
    }

    public void setCashCouponRuleUid(long cashCouponRuleUid) {
        this.cashCouponRuleUid = cashCouponRuleUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }
}
