/*
 * Holds a sync record with a key, an int state, two text timestamps (createDate and datetime), and
 * long ids for the record, its uid, the user and the receiving user. Every field is filled through
 * setters after the no-argument constructor.
 */
package cn.valririo.www.vo;

public class SdkSyncRecord {
    private String key;
    /**
     * Defaults to 0 until set; no meaning is given to particular values here.
     */
    private int state;
    private String createDate;
    private String datetime;
    private long id;
    private long uid;
    /**
     * toUserId and userId are long here, whereas SdkSync keeps toUserId and fromUserId as int.
     */
    private long toUserId;
    private long userId;

    public SdkSyncRecord() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
