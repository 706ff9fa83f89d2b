/*
 * Sync entity for one cashier row, resolved by MappingCollection's prefix rule to table "Cashier";
 * a flat holder with one getter and one setter per field and no checks.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 cashier。
 */
public class SyncCashier extends Entity {

    /**
     * id and uid are separate longs, each 0 until set.
     */
    private long id;
    private int userId;
    private String jobNumber;
    private String name;
    private String password;
    private String tel;
    /**
     * These flags are int, not boolean, so any integer value is accepted and passed through as is.
     */
    private int enable;
    private int authFrontend;
    private int authBackend;
    /**
     * Timestamps are plain strings; this class does no date parsing or formatting.
     */
    private String createdDatetime;
    private String updatedDatetime;
    private long uid;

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

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getAuthFrontend() {
        return authFrontend;
    }

    public void setAuthFrontend(int authFrontend) {
        this.authFrontend = authFrontend;
    }

    public int getAuthBackend() {
        return authBackend;
    }

    public void setAuthBackend(int authBackend) {
        this.authBackend = authBackend;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
