/*
 * Holds one discard-reason row as plain fields; setters store their argument as given and getters
 * return it, with no validation or derived state.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 discardreason。
 */
public class SyncDiscardReason extends Entity {

    private long id;
    private long uid;
    private int userId;
    private String detail;
    /**
     * An int rather than a boolean, so any value passes through untouched; an object whose
     * setEnable was never called reports 0.
     */
    private int enable;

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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
