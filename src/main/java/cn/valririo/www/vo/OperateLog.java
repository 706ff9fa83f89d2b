/*
 * Records one operation entry: the ids involved, when it happened, its type, its content and a key
 * content string. Every field is stored as given, with no checks.
 */
package cn.valririo.www.vo;

public class OperateLog {
    private long uid;
    private long cashierUid;
    /**
     * The time is free text, and this class does not enforce any format on it.
     */
    private String operateDateTime;
    private String operateContent;
    private String operateType;
    /**
     * guiderUid is a boxed Long, unlike the long uids above, so null can mark an entry with no
     * guider, where a primitive would read 0.
     */
    private Long guiderUid;
    private String keyContent;

    /**
     * The no-argument constructor leaves both long uids at 0 and every reference field, including
     * guiderUid, null.
     */
    public OperateLog() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getOperateDateTime() {
        return operateDateTime;
    }

    public void setOperateDateTime(String operateDateTime) {
        this.operateDateTime = operateDateTime;
    }

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public String getKeyContent() {
        return keyContent;
    }

    public void setKeyContent(String keyContent) {
        this.keyContent = keyContent;
    }
}
