/*
 * Holds one scene marketing rule as plain fields, each returned exactly as its setter stored it;
 * nothing is parsed, checked or converted.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 SceneMarketingRule。
 */
public class SyncSceneMarketingRule extends Entity {

    /**
     * id is kept apart from the userId and uid pair below. SyncSceneMarketingRuleCustomerCategory
     * declares ruleUserId and ruleUid with the same int and long types.
     */
    private long id;
    private int userId;
    private long uid;
    private int marketingType;
    /**
     * Null until set. BigDecimal equals also compares scale, so 5.0 and 5.00 are unequal under
     * equals, while compareTo returns 0 for them.
     */
    private BigDecimal requireValue;
    private int limitDay;
    /**
     * The start, end, exclusion and creation times are raw Strings, so their format is whatever
     * the sender supplied and this class rejects no malformed value.
     */
    private String startDatetime;
    private String endDatetime;
    /**
     * Stored as given; nothing here checks that the expression is valid.
     */
    private String cronExpression;
    private String excludeDateTime;
    private int doubleReward;
    private String createDateTime;
    /**
     * Like doubleReward and the other int fields, this reads 0 when never set, so a missing value
     * cannot be told apart from an explicit 0.
     */
    private int enable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getMarketingType() {
        return marketingType;
    }

    public void setMarketingType(int marketingType) {
        this.marketingType = marketingType;
    }

    public BigDecimal getRequireValue() {
        return requireValue;
    }

    public void setRequireValue(BigDecimal requireValue) {
        this.requireValue = requireValue;
    }

    public int getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(int limitDay) {
        this.limitDay = limitDay;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public int getDoubleReward() {
        return doubleReward;
    }

    public void setDoubleReward(int doubleReward) {
        this.doubleReward = doubleReward;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
