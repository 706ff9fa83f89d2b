package cn.valririo.www.mo;

import java.io.Serializable;

public class CustomerCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    protected long promotionCouponUid;
    protected String code;
    protected boolean valid;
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
}
