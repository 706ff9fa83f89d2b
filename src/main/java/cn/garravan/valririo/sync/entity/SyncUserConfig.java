/*
 * Holds one configuration entry for a user: a numeric type and its value as text.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 userconfig。
 */
public class SyncUserConfig extends Entity {

    private long id;
    private int userId;
    /**
     * configValue is a String whatever this number is, so numeric content in it must be parsed
     * where it is read.
     */
    private int configTypeNumber;
    private String configValue;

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

    public int getConfigTypeNumber() {
        return configTypeNumber;
    }

    public void setConfigTypeNumber(int configTypeNumber) {
        this.configTypeNumber = configTypeNumber;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
