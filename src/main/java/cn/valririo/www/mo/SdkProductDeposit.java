/*
 * Carries one drink deposit order between callers: the order, customer and cashier ids, the
 * deposit time, a remark and the list of deposited product lines. Every member is a plain getter
 * or setter with no checks, so unset long and int ids read as 0 and unset references read as null.
 */
package cn.valririo.www.mo;

import java.util.List;

public class SdkProductDeposit {

    //其他参数等
    //    chargeUserId、customerUserId、ticketUid
    private long uid;            //存酒单uid
    private long customerUid;   //顾客uid
    private long cashierUid;    //收银员uid
    /**
     * Kept as a string; no format is checked or parsed here.
     */
    private String depositTime; //存酒时间
    private String remark;  //备注
    /**
     * The same list object is stored and returned, so changes made through either side are shared;
     * it stays null until set.
     */
    private List<SdkProductDepositItem> items;  //存酒内容
    /**
     * These int ids are set separately from the long uids above, and nothing here keeps the two
     * sets in step.
     */
    private int chargeUserId;
    private int customerUserId;
    private int ticketUid;


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getDepositTime() {
        return depositTime;
    }

    public void setDepositTime(String depositTime) {
        this.depositTime = depositTime;
    }

    public List<SdkProductDepositItem> getItems() {
        return items;
    }

    public void setItems(List<SdkProductDepositItem> items) {
        this.items = items;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public void setChargeUserId(int chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public int getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(int ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
