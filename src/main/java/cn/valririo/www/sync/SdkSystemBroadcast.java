/*
 * Holds one system broadcast record as private fields with a getter and setter for each, on top of
 * the sync Entity base type. No accessor does more than read or write its own field, so values are
 * stored exactly as given and nothing here checks ranges or links fields to each other.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

/**
 * 系统播报，对应本地表 systembroadcast（同步实体 SyncSystemBroadcast）。shown 只在内存中标记已显示。
 */
public class SdkSystemBroadcast extends Entity {

    /**
     * userId is an int and uid is a long; they are separate fields and nothing in this class keeps
     * them in step.
     */
    private int userId;
    private long uid;
    private int typeNumber;
    private String title;
    private String content;
    /**
     * Both time fields are stored as the text handed to the setter, without parsing or format
     * checks.
     */
    private String createTime;
    private String updateTime;
    /**
     * The setter accepts zero or negative counts; nothing here limits the value.
     */
    private int broadcastingTtimes;
    /**
     * A long, unlike the int count above; the setter accepts any value, including zero or negative
     * ones.
     */
    private long broadcastDuration;
    /**
     * status, hasPlay and shown are plain ints with no allowed set enforced here, so callers
     * decide what each number means.
     */
    private int status;
    private int hasPlay;
    private int shown;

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

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getBroadcastingTtimes() {
        return broadcastingTtimes;
    }

    public void setBroadcastingTtimes(int broadcastingTtimes) {
        this.broadcastingTtimes = broadcastingTtimes;
    }

    public long getBroadcastDuration() {
        return broadcastDuration;
    }

    public void setBroadcastDuration(long broadcastDuration) {
        this.broadcastDuration = broadcastDuration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHasPlay() {
        return hasPlay;
    }

    public void setHasPlay(int hasPlay) {
        this.hasPlay = hasPlay;
    }

    public int getShown() {
        return shown;
    }

    public void setShown(int shown) {
        this.shown = shown;
    }
}
