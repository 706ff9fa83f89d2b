/*
 * Holds one group row keyed by uid alone, with no id or userId, plus a type, a group name, pinyin
 * and an order number.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 productColorSizeGroup。
 */
public class SyncProductColorSizeGroup extends Entity {

    private long uid;
    private int type;
    private String groupName;
    private String pinyin;
    /**
     * Defaults to 0, so groups that never had it set share the same value.
     */
    private int orderNumber;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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
}
