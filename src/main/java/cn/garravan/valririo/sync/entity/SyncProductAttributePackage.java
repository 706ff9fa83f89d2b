/*
 * Holds one attribute-package row with a name, a type, a sort value and a discount flag, each
 * stored as given by its setter.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 productAttributePackage。
 */
public class SyncProductAttributePackage extends Entity {

    private long id;
    private int userId;
    private long uid;
    private String packageName;
    private int packageType;
    /**
     * A String, so compareTo orders by text and "10" comes before "9", unlike the int sortValue in
     * SyncProductAttribute.
     */
    private String sortValue;
    /**
     * An int defaulting to 0; the class applies no discount and only carries the value.
     */
    private int enjoyDiscount;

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    public int getEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(int enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }
}
