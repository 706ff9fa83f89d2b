/*
 * Holds one row tying a pass product to a product through passProductUid and productUid, plus the
 * creator's id and an enable value. Both links are stored as plain longs, and neither is resolved
 * here.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 passProductPromotion。
 */
public class SyncPassProductPromotion extends Entity {

    private long id;
    private long uid;
    private int userId;
    /**
     * Set independently of productUid; a row built with only one of them keeps 0 in the other.
     */
    private long passProductUid;
    private int createUserId;
    private long productUid;
    /**
     * Defaults to 0 until setEnable is called.
     */
    private int enable;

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

    public long getPassProductUid() {
        return passProductUid;
    }

    public void setPassProductUid(long passProductUid) {
        this.passProductUid = passProductUid;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
