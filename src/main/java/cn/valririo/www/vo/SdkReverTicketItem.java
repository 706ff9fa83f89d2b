/*
 * Mutable bean that ties a ticket uid to a cashier uid with a time string and a remark. It is
 * created empty and filled through setters.
 */
package cn.valririo.www.vo;

public class SdkReverTicketItem {
    private long ticketUid;
    private long cashierUid;
    /**
     * Kept as a string; this class parses no date format and checks none, and both uids stay 0
     * until they are set.
     */
    private String reverTime;
    private String remark;

    public SdkReverTicketItem() {
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getReverTime() {
        return reverTime;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
