/*
 * Holds one second-screen advertisement row: title, type, file location, position, enabled state
 * and a time range, all as plain fields with no checks.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * 同步实体，对应本地表 secondscreenad。
 */
public class SyncSecondScreenAD extends Entity {

    private long id;
    private int userId;
    private long uid;
    private String title;
    private int adType;
    /**
     * The file location is an unvalidated String; no URL parsing happens here.
     */
    private String fileUrl;
    /**
     * orderIndex, like the other int fields, reads 0 when never set, so an unset value looks the
     * same as 0.
     */
    private int orderIndex;
    private int enabled;
    /**
     * The three Date fields keep the caller's Date object itself, not a copy, so a later change to
     * that Date through another reference also shows here; each is null until set.
     */
    private Date createdDateTime;
    private int rangeType;
    /**
     * Nothing here checks that startDateTime comes before endDateTime or that either is non-null.
     */
    private Date startDateTime;
    private Date endDateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    /**
     * Stores the given reference as is; getCreatedDateTime returns that same object.
     */
    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
