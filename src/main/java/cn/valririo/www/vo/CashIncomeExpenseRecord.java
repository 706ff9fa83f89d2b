/*
 * Mutable record of one cash movement: a BigDecimal amount, a cashier id, a pay-method code, a
 * date-time string, a remark and a type id. There is no no-arg constructor, so every instance
 * starts with all six values from the single constructor.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class CashIncomeExpenseRecord {
    private BigDecimal amount;
    private long cashierUid;
    private int payMethodCode;
    private String datetime;
    private String remark;
    private long typeUid;

    /**
     * The parameters put cashierUid before amount, the reverse of the field order, so positional
     * calls must follow this signature.
     */
    public CashIncomeExpenseRecord(long cashierUid, BigDecimal amount, int payMethodCode, String datetime, String remark, long typeUid) {
        this.cashierUid = cashierUid;
        this.amount = amount;
        this.payMethodCode = payMethodCode;
        this.datetime = datetime;
        this.remark = remark;
        this.typeUid = typeUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTypeUid() {
        return typeUid;
    }

    public void setTypeUid(long typeUid) {
        this.typeUid = typeUid;
    }
}
