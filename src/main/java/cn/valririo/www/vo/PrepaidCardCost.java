/*
 * Records a prepaid card charge: the amount, the balance, a serial string, a uid and the card
 * number. It is Serializable with a fixed version id, and its reference fields are null until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCardCost implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * amount and balance are set separately; nothing here works out the balance from the amount,
     * so callers must set both.
     */
    private BigDecimal amount;
    private BigDecimal balance;
    private String sn;
    private long uid;
    private String cardNumber;

    public PrepaidCardCost() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
