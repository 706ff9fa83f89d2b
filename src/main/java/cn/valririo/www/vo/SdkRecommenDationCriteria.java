/*
 * Holds a rule uid, an entity type string with an entity key, and an int include type, plus its
 * own uid and a user id, all set by the constructor.
 */
package cn.valririo.www.vo;

public class SdkRecommenDationCriteria {
    private int includeType;
    private long entityKey;
    private long ruleUid;
    private String entityType;
    private long uid;
    private int userId;

    /**
     * The argument order differs from the field order, with entityKey and includeType last, so
     * positional calls must follow this signature. uid and userId have no accessors and keep these
     * values.
     */
    public SdkRecommenDationCriteria(long uid, int userId, long ruleUid, String entityType, long entityKey, int includeType) {
        this.uid = uid;
        this.userId = userId;
        this.ruleUid = ruleUid;
        this.entityType = entityType;
        this.entityKey = entityKey;
        this.includeType = includeType;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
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
}
