/*
 * Sync record for one item of a cash-coupon product selection rule: its own uid, the rule's user
 * id and uid, an entity type with a key, and a short include type.
 */
package cn.garravan.valririo.sync.entity;

public class SyncCashCouponProductSelectionRuleItem extends Entity {

    /**
     * Only id is a wrapper and can be null; the other fields are primitives defaulting to 0, apart
     * from entityType, which defaults to null.
     */
    private Integer id;
    private long uid;
    private int ruleUserId;
    private long ruleUid;
    private String entityType;
    private long entityKey;
    /**
     * A short, so values above 32767 cannot be stored.
     */
    private short includeType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public short getIncludeType() {
        return includeType;
    }

    public void setIncludeType(short includeType) {
        this.includeType = includeType;
    }


}
