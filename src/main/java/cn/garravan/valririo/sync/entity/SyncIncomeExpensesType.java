/*
 * Holds one income/expense type row as private fields, each exposed through one getter and one
 * setter that store values as given.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 cashIncomeExpenseStyle。
 */
public class SyncIncomeExpensesType extends Entity {

    private long id;
    private int userId;
    private long uid;
    private int enable;
    /**
     * Kept as text; nothing parses it here, so a malformed value is accepted and returned
     * unchanged.
     */
    private String datetime;
    /**
     * Free text that may be null; nothing trims or checks it.
     */
    private String content;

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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
