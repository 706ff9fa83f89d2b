/*
 * Holds one row with userId, name, pinyin, type and number; of the identifiers, it carries only
 * id, with no uid or groupUid.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 productColorSizeBase。
 */
public class SyncProductColorSizeBase extends Entity {

    private long id;
    private int userId;
    private String name;
    /**
     * Kept as given; nothing derives it from name.
     */
    private String pinyin;
    private int type;
    /**
     * A String, so values such as "01" and "1" stay distinct.
     */
    private String number;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
