/*
 * Links a customer category uid to a promotion group uid, with no logic of its own.
 */
package cn.garravan.valririo.checkout.promotion2;

/**
 * 促销组规则
 */
public class PromotionGroupRule {

    /**
     * 用户分类的uid
     */
    private long customerCategoryUid;
    /**
     * Both uids are primitive longs, so an unset one reads 0 rather than null.
     */
    private long promotionGroupUid;

    public PromotionGroupRule() {
    }

    public long getCustomerCategoryUid() {
        return this.customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getPromotionGroupUid() {
        return this.promotionGroupUid;
    }

    public void setPromotionGroupUid(long promotionGroupUid) {
        this.promotionGroupUid = promotionGroupUid;
    }
}
