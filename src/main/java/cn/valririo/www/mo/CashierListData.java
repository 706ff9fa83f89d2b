/*
 * Serializable row of a name, a BigDecimal amount and an int count, with plain getters and
 * setters.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierListData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private BigDecimal amount;
    /**
     * count reads 0 and amount reads null when their setters are never called, so summing code
     * must guard the amount.
     */
    private int count;

    public CashierListData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
