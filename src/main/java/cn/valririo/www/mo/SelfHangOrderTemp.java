/*
 * Holds a temporary hang order record keyed by a long uid. It keeps the table number, order
 * number, hang and pay times as strings, integer status and pay method codes, and a details
 * string.
 */
package cn.valririo.www.mo;

/**
 * The time fields are plain Strings, so this class does no parsing or ordering of them. status and
 * payMethodCode default to 0 until set.
 */
public class SelfHangOrderTemp {
    private long uid;
    private String tableNo;
    private String hangTime;
    private int status;
    private String orderNo;
    /**
     * details is kept as one opaque String; this class does not parse it.
     */
    private String details;
    private String payTime;
    private int payMethodCode;

    public SelfHangOrderTemp() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public String getHangTime() {
        return hangTime;
    }

    public void setHangTime(String hangTime) {
        this.hangTime = hangTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }
}
