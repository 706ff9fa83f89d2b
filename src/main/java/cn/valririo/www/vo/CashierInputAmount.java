/*
 * Pairs an int pay-method code with a BigDecimal amount, both set only through the constructor.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class CashierInputAmount {
    private int payMethodCode;
    private BigDecimal amount;

    public CashierInputAmount(int payMethodCode, BigDecimal amount) {
        this.payMethodCode = payMethodCode;
        this.amount = amount;
    }
}
