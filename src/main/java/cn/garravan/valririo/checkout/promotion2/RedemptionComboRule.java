/*
 * Holds a redemption combo: a redemption price, a required total amount, the member-discount flag,
 * a list of groups and a product selection-rule uid. It uses the same ComboGroup type as
 * ComboPromotion, so each group carries the same price and item lists. The groups list starts
 * empty and setters replace it by reference.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 换购套餐
 * </p>
 *
 */
public class RedemptionComboRule extends PromotionRule2 {
    private long uid;
    private boolean enjoyCustomerDiscount;
    /**
     * 换购价格
     */
    private BigDecimal redemptionPrice;

    /**
     * 要求金额
     */
    private BigDecimal requireTotalAmount;


    /**
     * 商品分组
     */
    private List<ComboGroup> comboGroups = new ArrayList<>();
    /**
     * 商品SKU控制范围
     */
    private Long promotionProductSelectionRuleUid;

    /**
     * Null until set, like redemptionPrice.
     */
    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    /**
     * Returns the live list; adding groups through it changes this rule.
     */
    public List<ComboGroup> getComboGroups() {
        return comboGroups;
    }

    public void setComboGroups(List<ComboGroup> comboGroups) {
        this.comboGroups = comboGroups;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }


    /**
     * Boxed, so null is returned when no selection rule was set.
     */
    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }
}
