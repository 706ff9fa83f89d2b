/*
 * Holds one row that relates a shopping card rule reference to a categoryUid, with no behaviour
 * beyond storing values.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 shoppingcardbasis。
 */
public class SyncShoppingCardBasis extends Entity {

    private long id;
    private long uid;
    /**
     * shoppingCardRuleUserId and shoppingCardRuleUid have the same int and long types as userId
     * and uid in SyncShoppingCardRule; both read 0 until set.
     */
    private int shoppingCardRuleUserId;
    private long shoppingCardRuleUid;
    /**
     * A single long with no user id beside it, unlike the rule reference above.
     */
    private long categoryUid;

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

    public int getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public void setShoppingCardRuleUserId(int shoppingCardRuleUserId) {
        this.shoppingCardRuleUserId = shoppingCardRuleUserId;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
