/*
 * Holds one pass-product row with its pricing, usage limits, time limits, commission and shop
 * visibility, all as independent fields. Accessors only store and return values, so relations
 * among them, such as a begin time falling before an end time, are not checked here. Most fields
 * are primitives that read 0 when unset, while sellableTimes and timeLimitable are Integer and
 * read null.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 passproduct。
 */
public class SyncPassProduct extends Entity {

    private long id;
    private long uid;
    private int userId;
    private String description;
    /**
     * Links to a product by uid; no lookup or existence check is made in this class.
     */
    private long productUid;
    /**
     * times, usageLimitTimes and durationInDays are int counts that accept any int, including 0
     * and negatives, because the setters do not validate.
     */
    private int times;
    /**
     * price and commissionValue are BigDecimal and null until set, so calling a BigDecimal method
     * on an unset value throws NullPointerException.
     */
    private BigDecimal price;
    private int enable;
    private int createUserId;
    private long promotionRuleUid;
    /**
     * usageLimitType and usageLimitTimes are set separately; changing the type does not reset the
     * count.
     */
    private int usageLimitType;
    private int usageLimitTimes;
    private int timeLimitType;
    /**
     * Both limit bounds are plain Strings with no parsing, so their format and their order are up
     * to the caller.
     */
    private String limitBeginDateTime;
    private String limitEndDateTime;
    private int durationInDays;
    /**
     * commissionType does not change how commissionValue is stored; the value is kept exactly as
     * given.
     */
    private int commissionType;
    private BigDecimal commissionValue;
    private int showInEshop;
    /**
     * Boxed, so it can be null; assigning a null getSellableTimes() result to an int throws
     * NullPointerException, unlike the int fields above, which default to 0.
     */
    private Integer sellableTimes;
    /**
     * Also boxed, so null, 0 and 1 are three distinct states here, whereas an int field could not
     * tell an unset value from 0.
     */
    private Integer timeLimitable;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public int getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(int usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public int getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(int usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public int getTimeLimitType() {
        return timeLimitType;
    }

    public void setTimeLimitType(int timeLimitType) {
        this.timeLimitType = timeLimitType;
    }

    public String getLimitBeginDateTime() {
        return limitBeginDateTime;
    }

    public void setLimitBeginDateTime(String limitBeginDateTime) {
        this.limitBeginDateTime = limitBeginDateTime;
    }

    public String getLimitEndDateTime() {
        return limitEndDateTime;
    }

    public void setLimitEndDateTime(String limitEndDateTime) {
        this.limitEndDateTime = limitEndDateTime;
    }

    public int getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(int durationInDays) {
        this.durationInDays = durationInDays;
    }

    public int getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(int commissionType) {
        this.commissionType = commissionType;
    }

    public BigDecimal getCommissionValue() {
        return commissionValue;
    }

    public void setCommissionValue(BigDecimal commissionValue) {
        this.commissionValue = commissionValue;
    }

    public int getShowInEshop() {
        return showInEshop;
    }

    public void setShowInEshop(int showInEshop) {
        this.showInEshop = showInEshop;
    }

    /**
     * Returns the boxed value as stored, possibly null; callers that need an int should check for
     * null first.
     */
    public Integer getSellableTimes() {
        return sellableTimes;
    }

    public void setSellableTimes(Integer sellableTimes) {
        this.sellableTimes = sellableTimes;
    }

    public Integer getTimeLimitable() {
        return timeLimitable;
    }

    public void setTimeLimitable(Integer timeLimitable) {
        this.timeLimitable = timeLimitable;
    }
}
