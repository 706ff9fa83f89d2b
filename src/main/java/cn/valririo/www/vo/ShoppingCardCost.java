/*
 * Carries one shopping-card cost record: the amount spent, the ticket and customer it belongs to,
 * the card's remaining balance, its validity window as strings, and the rule it came from. All
 * state sits in plain fields behind getters and setters with no checks. An unset long field reads
 * as 0 and an unset object field reads as null, so callers must set every value they rely on.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShoppingCardCost implements Serializable {
    private static final long serialVersionUID = -4213188608301130677L;

    /**
     * A primitive long, so a record whose uid was never assigned reads as 0 rather than null.
     */
    private long uid;
    /**
     * 消费金额
     */
    private BigDecimal amount;
    /**
     * 消费，退货单号
     */
    private long ticketUid;
    /**
     * 会员UID
     */
    private long customerUid;
    /**
     * Category identifier; like the other long ids it is 0 when never set.
     */
    private long categoryUid;
    /**
     * 剩余金额
     */
    private BigDecimal balance;
    /**
     * 开始使用时间
     */
    private String startUseDateTime;
    /**
     * 过期时间
     */
    private String expireDateTime;
    /**
     * 储值卡名称
     */
    private String name;
    /**
     * 储值卡规则uid
     */
    private long shoppingCardRuleUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Amount and balance are both BigDecimal and may be null until set; nothing here keeps one
     * consistent with the other.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    /**
     * Start and expiry times are kept as raw strings, and no format is checked or parsed here.
     */
    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }
}
