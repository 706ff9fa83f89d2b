/*
 * Holds one product attribute: a group, a name and a value, along with a packageUid reference, a
 * default marker and a sort value. The reference is stored as a long and resolved nowhere in this
 * class, and unlike most sibling entities there is no userId.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 productAttr。
 */
public class SyncProductAttribute extends Entity {

    private long id;
    private long uid;
    /**
     * attributeGroup, attributeName and attributeValue are three separate Strings; the class does
     * not split or combine them.
     */
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    private long packageUid;
    /**
     * An int flag; nothing stops several attributes with the same packageUid from holding the same
     * value.
     */
    private int isDefault;
    /**
     * An int, so ordering by it is numeric and 9 sorts before 10; SyncProductAttributePackage
     * keeps its sortValue as a String instead.
     */
    private int sortValue;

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

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }
}
