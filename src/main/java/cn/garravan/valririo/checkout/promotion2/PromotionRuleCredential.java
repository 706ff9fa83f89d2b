/*
 * Ties a promotion rule uid to a customer category; HalfPriceRule keys discounted entries by this
 * rule uid and registers the credential as a coupon for each pair.
 */
package cn.garravan.valririo.checkout.promotion2;

public class PromotionRuleCredential {
    private long uid;
    private long customerCategoryUid;
    private long promotionRuleUid;

    public PromotionRuleCredential() {
    }

    /**
     * uid has a setter only, and nothing in this class reads it back.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerCategoryUid() {
        return this.customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getPromotionRuleUid() {
        return this.promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }
}
