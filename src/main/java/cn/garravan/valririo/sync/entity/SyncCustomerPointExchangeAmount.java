/*
 * Carries one row's values as private fields, read and written through getters and setters that
 * store and return each value unchanged, without checks.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 CustomerPointExchangeAmount。
 */
public class SyncCustomerPointExchangeAmount extends Entity {

    /**
     * Kept apart from uid; both are long, so they hold values past the int range that userId
     * cannot.
     */
    private long id;
    private int userId;
    private long uid;
    /**
     * Both amounts stay null until set, and equals treats 1.0 and 1.00 as different, so compare
     * them with compareTo, which returns 0 for that pair.
     */
    private BigDecimal pointExchangeAmount;
    private BigDecimal amountToExchange;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }
}
