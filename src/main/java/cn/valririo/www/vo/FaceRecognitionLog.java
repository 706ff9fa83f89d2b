/*
 * Records one face recognition attempt: customer uid and user id as strings, an int result code, a
 * text datetime and a long uid of its own.
 */
package cn.valririo.www.vo;

public class FaceRecognitionLog {
    private String customerUid;
    private int resultCode;
    /**
     * The datetime is kept as text, so its format is whatever the setter receives; no parsing
     * happens here.
     */
    private String datetime;
    private String userId;
    private long uid;

    public FaceRecognitionLog() {
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
