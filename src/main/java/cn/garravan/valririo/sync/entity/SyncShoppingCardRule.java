/*
 * Holds one shopping card rule: a name, a day count and an enable value.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 shoppingcardrule。
 */
public class SyncShoppingCardRule extends Entity {

    private long id;
    /**
     * SyncShoppingCardBasis holds this userId and uid pair as shoppingCardRuleUserId and
     * shoppingCardRuleUid.
     */
    private int userId;
    private long uid;
    private String name;
    /**
     * An int with no range check: 0 until set, and a negative value is stored as given.
     */
    private int durationInDays;
    private int enable;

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

    public int getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(int durationInDays) {
        this.durationInDays = durationInDays;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
