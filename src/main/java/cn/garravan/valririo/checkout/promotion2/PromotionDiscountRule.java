/*
 * Computes a discount for one category under one of two rule types: type 1 multiplies fixedPoint
 * by pointCash, type 2 takes sellPricePercent percent of the sell price, and any other type gives
 * zero.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

public class PromotionDiscountRule {
    private long categoryUid;
    /**
     * ruleType has only a setter and is read through the two private predicates; the default 0
     * matches neither, so an unset rule yields zero.
     */
    private int ruleType;
    private BigDecimal fixedPoint;
    private BigDecimal sellPricePercent;

    public PromotionDiscountRule() {
    }

    public long getCategoryUid() {
        return this.categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public void setFixedPoint(BigDecimal fixedPoint) {
        this.fixedPoint = fixedPoint;
    }

    public void setSellPricePercent(BigDecimal sellPricePercent) {
        this.sellPricePercent = sellPricePercent;
    }

    /**
     * A null factor for the chosen type gives zero. Example: type 2 with sellPrice 80 and percent
     * 5 gives 80 * 5 / 100 = 4; type 1 with fixedPoint 10 and pointCash 0.5 gives 5.
     */
    public BigDecimal calculateDiscount(BigDecimal pointCash, BigDecimal sellPrice) {
        if (this.isFixedPointRule()) {
            return this.fixedPoint == null ? BigDecimal.ZERO : this.fixedPoint.multiply(pointCash);
        } else if (this.isPercentRule()) {
            // Dividing by 100 always terminates, so the unscaled divide cannot throw.
            return this.sellPricePercent == null ? BigDecimal.ZERO : sellPrice.multiply(this.sellPricePercent).divide(BigDecimal.valueOf(100L));
        } else {
            return BigDecimal.ZERO;
        }
    }

    private boolean isFixedPointRule() {
        return this.ruleType == 1;
    }

    private boolean isPercentRule() {
        return this.ruleType == 2;
    }
}
