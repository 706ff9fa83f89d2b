/*
 * Holds one producer row with a number, name, phone, role, enable state and creation time as plain
 * fields; each setter stores its argument and each getter returns it.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 producer。
 */
public class SyncProducer extends Entity {

    private long id;
    private int userId;
    private long uid;
    /**
     * A String, not a number, so leading zeros such as those in "007" are kept and comparisons are
     * by text.
     */
    private String number;
    private String name;
    /**
     * Text with no format check; any String, including null, is accepted.
     */
    private String tel;
    /**
     * role and enable are unchecked ints that read 0 until set.
     */
    private int role;
    private int enable;
    /**
     * Kept as text and never parsed here.
     */
    private String createdDatetime;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
