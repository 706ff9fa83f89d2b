/*
 * Pairs a productUid with a productTagUid under a userId on an Entity subclass, together with a
 * creation timestamp, all behind getters and setters that pass values straight through.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 producttagmapping。
 */
public class SyncProductTagMapping extends Entity {

    private long id;
    private int userId;
    private long productUid;
    private long productTagUid;
    /**
     * createdDateTime is a String, not a Date, so no parsing or format check happens here and any
     * text is stored as given.
     */
    private String createdDateTime;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductTagUid() {
        return productTagUid;
    }

    public void setProductTagUid(long productTagUid) {
        this.productTagUid = productTagUid;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
}
