/*
 * Serializable bean for one shopping card: balance, rule uid, start, expiry and purchase times as
 * strings, an int enable flag and a rule user id string. It is built empty and filled through
 * setters, with no checks across fields.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkShoppingCard implements Serializable {
    /**
     * Fixed version id; changing it makes earlier serialized cards fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * BigDecimal keeps money exact, but the balance is null, not zero, until setBalance is called.
     */
    private BigDecimal balance;
    private long shoppingCardRuleUid;
    /**
     * The date-times are plain strings, so checks such as start before expiry are left to callers.
     */
    private String expireDateTime;
    private String startUseDateTime;
    private long uid;
    private int enable;
    private String purchaseDateTime;
    /**
     * Typed as String, unlike the numeric uid fields.
     */
    private String shoppingCardRuleUserId;

    public SdkShoppingCard() {
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getPurchaseDateTime() {
        return purchaseDateTime;
    }

    public void setPurchaseDateTime(String purchaseDateTime) {
        this.purchaseDateTime = purchaseDateTime;
    }

    public String getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public void setShoppingCardRuleUserId(String shoppingCardRuleUserId) {
        this.shoppingCardRuleUserId = shoppingCardRuleUserId;
    }
}
