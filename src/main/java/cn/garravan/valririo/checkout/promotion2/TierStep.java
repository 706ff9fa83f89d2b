/*
 * One step of a tier: the value required for the step, paired with a tier price, a deduction
 * amount and a discount. All four are BigDecimal and null until set, and there is no logic.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

/**
 * <p>
 * 阶梯步骤
 * </p>
 *
 */
public class TierStep {

    /**
     * 阶梯价格
     */
    private BigDecimal tierPrice;

    /**
     * 抵扣值
     */
    private BigDecimal deductAmount;

    /**
     * 折扣
     */
    private BigDecimal discount;

    /**
     * 要求值
     */
    private BigDecimal requireValue;

    public BigDecimal getRequireValue() {
        return requireValue;
    }

    public void setRequireValue(BigDecimal requireValue) {
        this.requireValue = requireValue;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDeductAmount() {
        return deductAmount;
    }

    public void setDeductAmount(BigDecimal deductAmount) {
        this.deductAmount = deductAmount;
    }

    public BigDecimal getTierPrice() {
        return tierPrice;
    }

    public void setTierPrice(BigDecimal tierPrice) {
        this.tierPrice = tierPrice;
    }
}
