/*
 * Links one product uid to one product attribute uid for a user, using only primitive fields. An
 * unset instance therefore reports 0 for all three fields, and none of them can be null. The
 * accessors read and write the fields directly.
 */
package cn.garravan.valririo.sync.entity;

public class SyncProductAttributeMapping extends Entity {

    private int userId;

    private long productAttributeUid;

    private long productUid;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
