/*
 * Holds a per-product discount: the product, a reduced price and a discount rate, quantity limits,
 * a maximum discount, the member-discount flag and a product selection-rule uid. A price and a
 * rate are stored side by side and nothing here picks between them. Every member is an accessor.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

/**
 * <p>
 * 商品折扣规则
 * </p>
 *
 */
public class ProductDiscountRule extends PromotionRule2 {
    /**
     * 商品UID
     */
    private long productUid;

    /**
     * 降价后的价格
     */
    private BigDecimal discountPrice;

    /**
     * 最大数量
     */
    private Integer maxQuantity;

    /**
     * 享受会员折扣
     */
    private boolean enjoyCustomerDiscount;

    /**
     * 最大折扣
     */
    private BigDecimal maxDiscount;

    /**
     * 商品SKU控制范围
     */
    private Long promotionProductSelectionRuleUid;

    /**
     * 折扣数量
     */
    private int discountQuantity;

    /**
     * 折扣
     */
    private BigDecimal discount;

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

    /**
     * Null until set, as are discount and maxDiscount.
     */
    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Boxed, so null is possible and differs from 0; check before unboxing.
     */
    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public BigDecimal getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(BigDecimal maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    /**
     * A primitive int, so it reads 0 when never set, unlike the boxed maxQuantity.
     */
    public int getDiscountQuantity() {
        return discountQuantity;
    }

    public void setDiscountQuantity(int discountQuantity) {
        this.discountQuantity = discountQuantity;
    }

}
