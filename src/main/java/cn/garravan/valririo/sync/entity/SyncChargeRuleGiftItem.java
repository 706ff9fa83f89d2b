/*
 * Holds one gift item of a charge rule as a mutable record of plain fields. Each field is read and
 * written through a matching getter and setter with no checks, conversions or defaults beyond
 * Java's own. The primitive fields userId and chargeRuleUid read as 0 when never set and cannot
 * hold null. Every wrapper field reads as null until set, so callers must null-check it before
 * unboxing.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncChargeRuleGiftItem extends Entity {

    /**
     * The Integer id and the Long uid further down are separate identifiers, and setting one never
     * changes the other.
     */
    private Integer id;

    private int userId;

    /**
     * 充值规则ID
     */
    private long chargeRuleUid;

    /**
     * 赠送金额
     */
    private BigDecimal giftAmount;

    /**
     * 赠送积分
     */
    private BigDecimal giftPoint;

    /**
     * 赠送优惠券规则
     */
    private Long giftCouponUid;

    /**
     * 赠送类型
     */
    private Integer giftType;

    /**
     * 奖励方式
     */
    private Integer rewardType;

    /**
     * 奖励周期
     */
    private Integer rewardCycle;

    /**
     * Stored as an Integer, so unlike chargeRuleUid it may be null; nothing here ties it to
     * rewardType or rewardCycle.
     */
    private Integer rewardTimes;

    /**
     * 赠送的储值卡规则Id
     */
    private Long giftShoppingCardRuleUid;

    private Long uid;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getChargeRuleUid() {
        return chargeRuleUid;
    }

    public void setChargeRuleUid(long chargeRuleUid) {
        this.chargeRuleUid = chargeRuleUid;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    /**
     * Stores the given BigDecimal as it is, so values such as 10 and 10.00 keep their different
     * scales. They compare unequal with equals, though compareTo treats them as equal.
     */
    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    public Long getGiftCouponUid() {
        return giftCouponUid;
    }

    public void setGiftCouponUid(Long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public Integer getGiftType() {
        return giftType;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }

    public Integer getRewardType() {
        return rewardType;
    }

    public void setRewardType(Integer rewardType) {
        this.rewardType = rewardType;
    }

    public Integer getRewardCycle() {
        return rewardCycle;
    }

    public void setRewardCycle(Integer rewardCycle) {
        this.rewardCycle = rewardCycle;
    }

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public Long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public void setGiftShoppingCardRuleUid(Long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
