/*
 * Pairs a ruleUid with a productUid on an Entity subclass, plus the record's own id, uid and
 * userId; every field is a primitive, so unset values read 0.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 recommendationproduct。
 */
public class SyncRecommenDationProduct extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long ruleUid;
    /**
     * Nothing here prevents two records from holding the same ruleUid and productUid pair.
     */
    private long productUid;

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

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
