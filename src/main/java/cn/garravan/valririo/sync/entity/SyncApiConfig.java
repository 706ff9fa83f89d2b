/*
 * Sync entity whose simple name "SyncApiConfig" resolves, by dropping its first four characters,
 * to table name "ApiConfig"; its fields mirror that table's columns.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 apiconfig。
 */
public class SyncApiConfig extends Entity {

    private long id;
    private int userId;
    private int typeNumber;
    /**
     * Held as raw text; nothing here parses it as JSON.
     */
    private String customJson;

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

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getCustomJson() {
        return customJson;
    }

    public void setCustomJson(String customJson) {
        this.customJson = customJson;
    }
}
