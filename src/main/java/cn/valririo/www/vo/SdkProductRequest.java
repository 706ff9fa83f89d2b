/*
 * Serializable, cloneable request that holds a list of request items together with remarks, a uid,
 * an int sent flag, a datetime string and a user id. The constructor fills every field except
 * userId, which stays 0 until setUserId is called.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkProductRequest implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private List<SdkProductRequestItem> sdkProductRequestItems;
    private String remarks;
    private long uid;
    private int isSent;
    private String datetime;
    private long userId;

    /**
     * userId is not a parameter, so callers that need it must call setUserId after construction;
     * the item list is stored as the same reference the caller passed in.
     */
    public SdkProductRequest(long uid, String datetime, String remarks, List<SdkProductRequestItem> sdkProductRequestItems, int isSent) {
        this.uid = uid;
        this.datetime = datetime;
        this.remarks = remarks;
        this.sdkProductRequestItems = sdkProductRequestItems;
        this.isSent = isSent;
    }

    public List<SdkProductRequestItem> getSdkProductRequestItems() {
        return sdkProductRequestItems;
    }

    public void setSdkProductRequestItems(List<SdkProductRequestItem> sdkProductRequestItems) {
        this.sdkProductRequestItems = sdkProductRequestItems;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getIsSent() {
        return isSent;
    }

    public void setIsSent(int isSent) {
        this.isSent = isSent;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public SdkProductRequest clone() throws CloneNotSupportedException {
        return (SdkProductRequest) super.clone();
    }
}
