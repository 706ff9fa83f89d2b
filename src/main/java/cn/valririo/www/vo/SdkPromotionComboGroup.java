/*
 * Holds a promotion combo group: its uid, a name, a price and a maximum price, the rule both as an
 * object and as a uid, a category display flag and a default image path. Nothing links the two
 * rule fields, so setting one leaves the other unchanged. No check keeps comboPrice at or below
 * comboPriceMax.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkPromotionComboGroup {
    private long uid;
    private String comboName;
    private BigDecimal comboPrice;
    /**
     * Both prices are null until set, so callers reading them need a null check.
     */
    private BigDecimal comboPriceMax;
    private SdkPromotionRule sdkPromotionRule;
    private long promotionRuleUid;
    /**
     * An int flag stored as given with no range check; it starts at 0.
     */
    private int showInCategory;
    private String defaultImagePath;

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public int getShowInCategory() {
        return showInCategory;
    }

    public void setShowInCategory(int showInCategory) {
        this.showInCategory = showInCategory;
    }

    public BigDecimal getComboPriceMax() {
        return comboPriceMax;
    }

    public void setComboPriceMax(BigDecimal comboPriceMax) {
        this.comboPriceMax = comboPriceMax;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }
}
