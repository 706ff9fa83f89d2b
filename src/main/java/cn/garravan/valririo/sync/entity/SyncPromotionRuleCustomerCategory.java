/*
 * Pairs a promotion rule with a customer category on an Entity subclass, where each side carries
 * its own user id: ruleUserId goes with ruleUid, and customerUserId goes with customerCategoryUid.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 promotionrulecustomercategory。
 */
public class SyncPromotionRuleCustomerCategory extends Entity {

    private long id;
    private long uid;
    /**
     * There is no single userId field, so code filtering by owner has to choose between ruleUserId
     * and customerUserId, which are set independently and may differ.
     */
    private int ruleUserId;
    private long ruleUid;
    private int customerUserId;
    private long customerCategoryUid;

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

    public int getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(int ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }
}
