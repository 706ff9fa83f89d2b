/*
 * Holds a product discount entry for a promotion on an Entity subclass. It carries a discount
 * value, a discountPrice and a discountType, along with a productUid and references to a promotion
 * rule and a product selection rule. Accessors pass values through untouched.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 promotionproductdiscount。
 */
public class SyncPromotionProductDiscount extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long productUid;
    /**
     * discount and discountPrice are independent BigDecimal fields: setting one does not update
     * the other, and both read null until set.
     */
    private BigDecimal discount;
    private long promotionRuleUid;
    private long promotionProductSelectionRuleUid;
    private BigDecimal discountPrice;
    /**
     * discountType is a plain int, and the setter stores any value; nothing in this class ties it
     * to discount or discountPrice.
     */
    private int discountType;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }
}
