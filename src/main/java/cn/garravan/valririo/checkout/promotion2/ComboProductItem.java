/*
 * Describes one fixed item of a combo: the product, its quantity, the combo group it belongs to
 * and an extra money amount. It extends PromotionRule2, so it also carries that base state; this
 * class adds only accessors.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

/**
 * <p>
 * 子项商品
 * </p>
 *
 */
public class ComboProductItem extends PromotionRule2 {
    /**
     * 套餐分组UID
     */
    private long promotionOptionPackageUid;
    /**
     * 商品UID;
     */
    private long productUid;

    /**
     * 商品数量  也就是子项里面的数量
     */
    private BigDecimal productQuantity;

    /**
     * Has no initializer, unlike groupPrice in ComboGroup, so it stays null until set; callers
     * that add it to a total must handle null.
     */
    private BigDecimal additionMoney;

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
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

    public BigDecimal getAdditionMoney() {
        return additionMoney;
    }

    public void setAdditionMoney(BigDecimal additionMoney) {
        this.additionMoney = additionMoney;
    }
}
