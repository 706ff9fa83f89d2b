/*
 * Holds a whole-order rule: a required amount, the amount given back, whether member discount
 * still applies, a stacking count and a product selection-rule uid. The stacking count and
 * selection uid are boxed so they can be null, while uid is a primitive that can be set but not
 * read here.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

/**
 * <p>
 * 整单折扣限制
 * </p>
 */
public class CustomerDiscountRule extends PromotionRule2 {

    private long uid;

    /**
     * 要求满金额
     */
    private BigDecimal requireAmount;

    /**
     * 返金额
     */
    private BigDecimal backAmount;

    // 享受会员折扣
    private boolean enjoyCustomerDiscount;

    /**
     * 可叠加数量
     */
    private Integer stackableQuantity;

    /**
     * 商品SKU控制范围
     */
    private Long promotionProductSelectionRuleUid;


    /**
     * Returns null when never set; assigning that straight to an int throws NullPointerException.
     */
    public Integer getStackableQuantity() {
        return stackableQuantity;
    }

    public void setStackableQuantity(Integer stackableQuantity) {
        this.stackableQuantity = stackableQuantity;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Both amounts are null until set; arithmetic on them must check first.
     */
    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }


    /**
     * Null when no selection rule was set, so callers must check before unboxing or lookup.
     */
    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }
}
