/*
 * Holds one product entry of a second-product-half-price promotion on an Entity subclass: a
 * productUid, its promotionRuleUid, and the uid of its group. Getters and setters pass values
 * through without checks, and the class holds no price field of its own.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 promotionsecondproducthalfprice。
 */
public class SyncPromotionSecondProductHalfPrice extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long promotionRuleUid;
    private long productUid;
    /**
     * All references are primitive longs, so an entry never given a group reads this field as 0.
     */
    private long promotionSecondProductHalfPriceGroupUid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getPromotionSecondProductHalfPriceGroupUid() {
        return promotionSecondProductHalfPriceGroupUid;
    }

    public void setPromotionSecondProductHalfPriceGroupUid(long promotionSecondProductHalfPriceGroupUid) {
        this.promotionSecondProductHalfPriceGroupUid = promotionSecondProductHalfPriceGroupUid;
    }
}
