/*
 * Describes one entity a promotion rule covers, by rule uid, an entity type string, an entity key
 * and an include-type code; this class gives no meaning to the type string or the code values.
 */
package cn.garravan.valririo.checkout.promotion2;

public class PromotionTarget {
    /**
     * uid has a setter only, and nothing in this class reads it back.
     */
    private long uid;
    private long promotionRuleUid;
    private String entityType;
    private long entityKey;
    private int includeType;

    public PromotionTarget() {
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPromotionRuleUid() {
        return this.promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getEntityType() {
        return this.entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return this.entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public int getIncludeType() {
        return this.includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }
}
