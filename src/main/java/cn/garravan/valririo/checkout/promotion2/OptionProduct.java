/*
 * Names one selectable product of a combo group, tied to that group through the group uid; only
 * accessors, with uid write-only here.
 */
package cn.garravan.valririo.checkout.promotion2;

/**
 * <p>
 * 分组商品
 * </p>
 *
 */
public class OptionProduct extends PromotionRule2 {
    private long uid;

    /**
     * 套餐分组UID
     */
    private long promotionOptionPackageUid;
    /**
     * 商品UID;
     */
    private long productUid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    /**
     * Matches ComboProductItem's field of the same name, so both kinds of group entry can be
     * grouped by this value.
     */
    public long getPromotionOptionPackageUid() {
        return promotionOptionPackageUid;
    }

    public void setPromotionOptionPackageUid(long promotionOptionPackageUid) {
        this.promotionOptionPackageUid = promotionOptionPackageUid;
    }
}
