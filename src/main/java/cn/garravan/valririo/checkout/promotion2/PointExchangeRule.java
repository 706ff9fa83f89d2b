/*
 * Plain holder for two exchange amounts, pointExchangeAmount and amountToExchange, with no logic
 * relating them; the uid can be set but has no getter.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

public class PointExchangeRule {
    private long uid;
    private BigDecimal pointExchangeAmount;
    private BigDecimal amountToExchange;

    public PointExchangeRule() {
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getPointExchangeAmount() {
        return this.pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getAmountToExchange() {
        return this.amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }
}
