/*
 * Sync entity for one category row, table "Category" by MappingCollection's prefix rule; its field
 * names match the columns one to one, so no COLUMN_NAMES entry is needed.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 category。
 */
public class SyncCategory extends Entity {

    private long id;
    private int userId;
    private long uid;
    /**
     * Refers to another category by uid; an unset value reads as 0.
     */
    private long parentUid;
    private int categoryImageId;
    private String name;
    /**
     * An int flag, not boolean, so any value passes through unchanged.
     */
    private int enable;
    /**
     * Plain int order; nothing here sorts by it or keeps it unique.
     */
    private int categoryOrder;
    /**
     * String timestamps, not Date, so no parsing happens here.
     */
    private String createdDatetime;
    private String updatedDatetime;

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

    public long getParentUid() {
        return parentUid;
    }

    public void setParentUid(long parentUid) {
        this.parentUid = parentUid;
    }

    public int getCategoryImageId() {
        return categoryImageId;
    }

    public void setCategoryImageId(int categoryImageId) {
        this.categoryImageId = categoryImageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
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
}
