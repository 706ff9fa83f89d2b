/*
 * Holds one customer attribute definition for a user: a key and value pair with required, editable
 * and group settings.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 UserCustomerAttribute。
 */
public class SyncUserCustomerAttribute extends Entity {

    private long id;
    private long uid;
    private int userId;
    /**
     * Key and value are stored as given and are null until set.
     */
    private String attributeKey;
    private String attributeValue;
    /**
     * isRequire and isEditable are ints, not booleans; they read 0 when never set, and no range is
     * enforced here.
     */
    private int isRequire;
    private int isEditable;
    /**
     * An int with no range check that reads 0 until set.
     */
    private int groupType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public int getIsRequire() {
        return isRequire;
    }

    public void setIsRequire(int isRequire) {
        this.isRequire = isRequire;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(int isEditable) {
        this.isEditable = isEditable;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
