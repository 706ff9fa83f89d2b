/*
 * Sync entity for extra cashier settings, tied to a cashier through cashierUid and resolved to
 * table "CashierExt".
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 cashierExt。
 */
public class SyncCashierExt extends Entity {

    private long id;
    private int userId;
    private long cashierUid;
    /**
     * Boxed Integer, so a missing lowest discount stays null instead of becoming 0, unlike the
     * primitive uids.
     */
    private Integer lowestDiscount;
    private long employeeRoleUid;
    /**
     * Kept apart from lowestDiscount; the class does not relate the two values or check either
     * one.
     */
    private BigDecimal lowestDiscountPrice;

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

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public void setLowestDiscount(Integer lowestDiscount) {
        this.lowestDiscount = lowestDiscount;
    }

    public long getEmployeeRoleUid() {
        return employeeRoleUid;
    }

    public void setEmployeeRoleUid(long employeeRoleUid) {
        this.employeeRoleUid = employeeRoleUid;
    }

    public BigDecimal getLowestDiscountPrice() {
        return lowestDiscountPrice;
    }

    public void setLowestDiscountPrice(BigDecimal lowestDiscountPrice) {
        this.lowestDiscountPrice = lowestDiscountPrice;
    }
}
