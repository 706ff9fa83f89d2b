/*
 * Holds a redemption entry on an Entity subclass as separate long references rather than packed
 * text: a promotion rule, a redemption group, a product and an option package. Each reference is a
 * primitive uid, kept next to the entry's own id, uid and userId.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 promotionproductredemptionnew。
 */
public class SyncPromotionProductRedemptionNew extends Entity {

    /**
     * All fields in this class are primitives, so a freshly constructed instance holds no null
     * values.
     */
    private long id;
    private int userId;
    private long uid;
    private long promotionRuleUid;
    /**
     * promotionProductRedemptionGroupUid, productUid and promotionOptionPackageUid are primitive
     * longs, so an unset reference reads 0 and cannot be told apart from a stored 0.
     */
    private long promotionProductRedemptionGroupUid;
    private long productUid;
    private long promotionOptionPackageUid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public long getPromotionProductRedemptionGroupUid() {
        return promotionProductRedemptionGroupUid;
    }

    public void setPromotionProductRedemptionGroupUid(long promotionProductRedemptionGroupUid) {
        this.promotionProductRedemptionGroupUid = promotionProductRedemptionGroupUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getPromotionOptionPackageUid() {
        return promotionOptionPackageUid;
    }

    public void setPromotionOptionPackageUid(long promotionOptionPackageUid) {
        this.promotionOptionPackageUid = promotionOptionPackageUid;
    }
}
