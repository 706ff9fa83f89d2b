/*
 * Describes one sync entry between a sending and a receiving SdkUser. It holds an entry id, a uid,
 * a related stock flow id, a numeric sync type, a JSON payload as text, remarks, a timestamp, and
 * confirmed and sent flags kept as ints. Separate int user ids and a key are filled only by
 * setters. clone returns a shallow copy.
 */
package cn.valririo.www.vo;

public class SdkSync implements Cloneable {
    private int syncTypeNumber;
    private long uid;
    private int confirmed;
    private String remarks;
    private SdkUser fromSdkUser;
    private SdkUser toSdkUser;
    private String datetime;
    private int hasSent;
    private long id;
    /**
     * The payload is kept as a raw String and is not parsed or validated here.
     */
    private String json;
    private long stockFlowId;
    /**
     * toUserId and fromUserId are independent of toSdkUser and fromSdkUser, and nothing keeps them
     * in agreement. The constructor leaves both ids at 0 and key at null.
     */
    private int toUserId;
    private int fromUserId;
    private String key;

    /**
     * Sets eleven fields. The parameter order (id, uid, stockFlowId, then the users) differs from
     * the field order, and swapping two of the long arguments still compiles.
     */
    public SdkSync(long id, long uid, long stockFlowId, SdkUser fromSdkUser, SdkUser toSdkUser, int syncTypeNumber, String json, String remarks, String datetime, int confirmed, int hasSent) {
        this.id = id;
        this.uid = uid;
        this.stockFlowId = stockFlowId;
        this.fromSdkUser = fromSdkUser;
        this.toSdkUser = toSdkUser;
        this.syncTypeNumber = syncTypeNumber;
        this.json = json;
        this.remarks = remarks;
        this.datetime = datetime;
        this.confirmed = confirmed;
        this.hasSent = hasSent;
    }

    public int getSyncTypeNumber() {
        return syncTypeNumber;
    }

    public void setSyncTypeNumber(int syncTypeNumber) {
        this.syncTypeNumber = syncTypeNumber;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public SdkUser getFromSdkUser() {
        return fromSdkUser;
    }

    public void setFromSdkUser(SdkUser fromSdkUser) {
        this.fromSdkUser = fromSdkUser;
    }

    public SdkUser getToSdkUser() {
        return toSdkUser;
    }

    public void setToSdkUser(SdkUser toSdkUser) {
        this.toSdkUser = toSdkUser;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getHasSent() {
        return hasSent;
    }

    public void setHasSent(int hasSent) {
        this.hasSent = hasSent;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getStockFlowId() {
        return stockFlowId;
    }

    public void setStockFlowId(long stockFlowId) {
        this.stockFlowId = stockFlowId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the same SdkUser instances with
     * the original. A change made to a user through either copy shows in both, while primitive and
     * String fields stay independent. Because the class implements Cloneable, super.clone does not
     * throw, but the declared exception still makes callers catch or declare it.
     */
    @Override
    public SdkSync clone() throws CloneNotSupportedException {
        return (SdkSync) super.clone();
    }
}
