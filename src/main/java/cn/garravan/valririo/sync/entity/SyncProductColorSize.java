/*
 * Holds one entry with its name, pinyin, ordering number, type, group uid and number, each stored
 * as given.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 productColorSize。
 */
public class SyncProductColorSize extends Entity {

    private long id;
    private String name;
    private String pinyin;
    /**
     * An int ordering value; ties are possible because nothing here keeps it unique.
     */
    private int orderNumber;
    /**
     * Stored unchecked, so any int is accepted.
     */
    private int type;
    /**
     * A plain long reference to a group uid; it is not resolved here.
     */
    private long groupUid;
    /**
     * Text, so a number such as "01" keeps its leading zero.
     */
    private String number;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
