/*
 * Serializable coupon record whose identity is its code. equals and hashCode both look only at
 * code and ignore the uid, validity and date fields.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class CustomerCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    protected long promotionCouponUid;
    protected String code;
    protected boolean valid;
    /**
     * expiredDate and createdDateTime have getters but no setters here; because they are
     * protected, subclasses and other classes in this package can write them.
     */
    protected String expiredDate;
    protected String createdDateTime;

    public CustomerCoupon() {
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    /**
     * 券码相同即同一张券：选券页和结账的已选券按 equals 找（每处都为同一张券新建对象）。
     */
    @Override
    public boolean equals(Object o) {
        // A null code never matches another object, so such a coupon equals only itself. Two
        // coupons with code "A1" but different promotionCouponUid values are equal.
        return this == o || (o instanceof CustomerCoupon && code != null && code.equals(((CustomerCoupon) o).code));
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, which stays consistent with equals because null-code coupons
        // equal only themselves.
        return code == null ? 0 : code.hashCode();
    }
}
