/*
 * Holds a refund suggestion: a suggested refund amount and the customer's remaining money as
 * BigDecimal, plus an int refund type code. No constructor is declared, so both amounts start null
 * and the type starts at 0 until set.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SuggestionRefundBalance {
    private BigDecimal suggestionRefundAmount;
    private BigDecimal customerRemainingMoney;
    private int refundType;

    public BigDecimal getSuggestionRefundAmount() {
        return suggestionRefundAmount;
    }

    public void setSuggestionRefundAmount(BigDecimal suggestionRefundAmount) {
        this.suggestionRefundAmount = suggestionRefundAmount;
    }

    public BigDecimal getCustomerRemainingMoney() {
        return customerRemainingMoney;
    }

    public void setCustomerRemainingMoney(BigDecimal customerRemainingMoney) {
        this.customerRemainingMoney = customerRemainingMoney;
    }

    public int getRefundType() {
        return refundType;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }
}
