/*
 * Serializable prepaid card holding a card number, a balance, an amount marked for this time's
 * use, an enable flag, a rule uid and the SdkPrepaidCardRule object itself. All fields move only
 * through getters and setters.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCard implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The rule object and ruleUid are set separately, so nothing here makes ruleUid match the uid
     * of sdkPrepaidCardRule.
     */
    private SdkPrepaidCardRule sdkPrepaidCardRule;
    private String cardNumber;
    private BigDecimal balance;
    /**
     * thisTimeUse is separate from balance and is not deducted from it here. A card with balance
     * 100 and thisTimeUse 30 still reads a balance of 100.
     */
    private BigDecimal thisTimeUse;
    private int enable;
    private long ruleUid;
    private long uid;

    public SdkPrepaidCardRule getSdkPrepaidCardRule() {
        return sdkPrepaidCardRule;
    }

    public void setSdkPrepaidCardRule(SdkPrepaidCardRule sdkPrepaidCardRule) {
        this.sdkPrepaidCardRule = sdkPrepaidCardRule;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getThisTimeUse() {
        return thisTimeUse;
    }

    public void setThisTimeUse(BigDecimal thisTimeUse) {
        this.thisTimeUse = thisTimeUse;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
