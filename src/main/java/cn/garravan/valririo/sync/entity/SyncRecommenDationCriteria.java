/*
 * Holds one criterion of a recommendation rule on an Entity subclass: a ruleUid, an entityType, an
 * entityKey and an includeType, alongside its own id, uid and userId.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 recommendationcriteria。
 */
public class SyncRecommenDationCriteria extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long ruleUid;
    private String entityType;
    /**
     * entityKey is a String here, unlike the long entityKey of the selection rule item classes, so
     * it can hold non-numeric keys and reads null when unset.
     */
    private String entityKey;
    /**
     * includeType accepts any int, and nothing here relates it to entityType.
     */
    private int includeType;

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

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }
}
