/*
 * Holds one handover record: start and end datetimes as Strings, a CashierData object, a cashier
 * uid, a job number and password, a revolving amount, and int action and status codes. Every value
 * passes straight through getters and setters, with no checks or derived fields.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkHandover {
    private String startDatetime;
    private String endDatetime;
    private CashierData cashierData;
    /**
     * id and cashierUid are separate long fields that read 0 until they are set.
     */
    private long id;
    private long cashierUid;
    private String jobNumber;
    private String password;
    /**
     * revolvingAmount is a BigDecimal that stays null until set, so arithmetic on it must guard
     * against null.
     */
    private BigDecimal revolvingAmount;
    /**
     * action and status are bare ints with no named constants in this class, and both read 0 by
     * default.
     */
    private int action;
    private int status;

    public SdkHandover() {
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public CashierData getCashierData() {
        return cashierData;
    }

    public void setCashierData(CashierData cashierData) {
        this.cashierData = cashierData;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
