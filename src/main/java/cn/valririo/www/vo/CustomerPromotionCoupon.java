/*
 * Pairs a customer's coupon with the promotion rule it belongs to, plus a marker saying whether
 * the coupon was added by hand. Instances come from the nested Builder, which gathers values from
 * either an existing coupon or a code and a rule. Its create method then copies them into the
 * inherited coupon fields.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.CustomerCoupon;

public class CustomerPromotionCoupon extends CustomerCoupon {

    /**用于辨别该优惠券是是否为手动添加*/
    private boolean isManualAdd = false;
    private SdkPromotionCoupon promotionCoupon;

    /**
     * Private, so an instance cannot be made without builder values.
     */
    private CustomerPromotionCoupon() {
    }

    public CustomerPromotionCoupon(Builder builder) {
        this.isManualAdd = builder.isManualAdd;
        this.code = builder.code;
        this.promotionCouponUid = builder.promotionCouponUid;
        this.createdDateTime = builder.createdDateTime;
        this.expiredDate = builder.expiredDate;
        this.promotionCoupon = builder.promotionCoupon;
    }

    public boolean isManualAdd() {
        return isManualAdd;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public static class Builder {
        private boolean isManualAdd = false;
        private String code;
        private long promotionCouponUid;
        private String createdDateTime;
        private String expiredDate;
        private SdkPromotionCoupon promotionCoupon;

        /**
         * Copies the code, rule uid and both dates from the existing coupon and leaves isManualAdd
         * false; couponRule is stored without being read, so null is accepted here.
         */
        public Builder(CustomerCoupon coupon,SdkPromotionCoupon couponRule){
            this.code = coupon.getCode();
            this.promotionCouponUid = coupon.getPromotionCouponUid();
            this.createdDateTime = coupon.getCreatedDateTime();
            this.expiredDate = coupon.getExpiredDate();
            this.promotionCoupon = couponRule;
        }

        /**
         * Takes the rule uid from couponRule, so a null rule throws NullPointerException at this
         * point; the two dates stay null unless set afterwards through the chained setters.
         */
        public Builder(boolean isManualAdd, String code, SdkPromotionCoupon couponRule) {
            this.isManualAdd = isManualAdd;
            this.code = code;
            this.promotionCoupon = couponRule;
            this.promotionCouponUid = couponRule.getUid();
        }

        public Builder(String code,SdkPromotionCoupon couponRule){
            this(false,code,couponRule);
        }

        public Builder setCreatedDateTime(String createdDateTime) {
            this.createdDateTime = createdDateTime;
            return this;
        }

        public Builder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }


        public CustomerPromotionCoupon create(){
            return new CustomerPromotionCoupon(this);
        }
    }
}
