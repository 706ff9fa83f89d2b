/*
 * Holds one printer row for a user as a mutable bean whose getters and setters store values as
 * given, with no checks.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 userprinter。
 */
public class SyncUserPrinter extends Entity {

    private long id;
    private int userId;
    /**
     * A long like id, wide enough for the 19-digit uid values that ValueAdapter reads as Long; an
     * int field would overflow on them.
     */
    private long uid;
    private String name;
    private int printType;
    /**
     * The address is kept as free text, and nothing here checks its form.
     */
    private String ip;
    private int deviceType;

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

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
