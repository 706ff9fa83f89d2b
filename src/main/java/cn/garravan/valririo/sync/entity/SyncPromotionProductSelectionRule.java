/*
 * Holds only the identity of a product selection rule, namely its id, uid and userId, on an Entity
 * subclass; the item class in this package carries a productSelectionRuleUid field of the same
 * long type.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 promotionproductselectionrule。
 */
public class SyncPromotionProductSelectionRule extends Entity {

    private long id;
    private long uid;
    private int userId;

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
}
