/*
 * Holds one ticket-tag row for a user as a mutable bean whose setters store values as given with
 * no checks, and which carries a second long, groupUid, beside its own uid.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * 同步实体，对应本地表 userTicketTag。
 */
public class SyncUserTicketTag extends Entity {

    private long id;
    private int userId;
    private long uid;
    private String name;
    private int enable;
    /**
     * When DateTimeAdapter writes this Date as text it keeps only whole seconds, so milliseconds
     * set here do not survive that text form.
     */
    private Date datetime;
    private long groupUid;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }
}
