/*
 * Holds one label printer entry for a user: a name and an address text, with id, userId and uid.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 userlabelprinter。
 */
public class SyncUserLabelPrinter extends Entity {

    private long id;
    private int userId;
    private long uid;
    private String name;
    /**
     * A plain String, neither parsed nor validated here, and null until set.
     */
    private String address;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
