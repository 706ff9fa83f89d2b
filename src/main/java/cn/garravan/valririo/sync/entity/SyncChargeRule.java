/*
 * Sync record of one charge rule: the spend it requires, what it charges and grants (amounts,
 * points, a coupon, card rules, a customer-category upgrade), its validity dates, reward schedule,
 * per-customer use limit, and flags for two shop kinds. It only carries values, and its getters
 * and setters pass them straight through.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

public class SyncChargeRule extends Entity {
    /**
     * userId and uid are primitives defaulting to 0, while every other field is a wrapper,
     * BigDecimal or Date and stays null until set, so a null there can mean the payload lacked it.
     */
    private int userId;
    private long uid;
    private Long customerCategoryUid;
    /**
     * Money and point amounts use BigDecimal, so values like 0.1 are held exactly.
     */
    private BigDecimal requireAmount;
    private Integer chargeType;
    private Long chargeShoppingCardRuleUid;
    private BigDecimal giftAmount;
    private Integer giftType;
    private Long giftShoppingCardRuleUid;
    /**
     * startdate and expiredDate are mutable Date objects; the getters and setters hand over the
     * same instance, so changing it outside also changes this rule.
     */
    private Date startdate;
    private Date expiredDate;
    /**
     * enable, showInEShop and showInRShop are Integer flags, not booleans, and may be null.
     */
    private Integer enable;
    /**
     * rewardType, rewardTimes and rewardCycle are plain Integers; nothing here ties them together
     * or checks their range.
     */
    private Integer rewardType;
    private Integer rewardTimes;
    private Integer rewardCycle;
    private BigDecimal giftPoint;
    private Long giftCouponUid;
    private Long upgradeCustomerCategoryUid;
    /**
     * Null here is distinct from 0, as with every wrapper field.
     */
    private Integer ruleUseTimesForOneCustomer;
    private Integer showInEShop;
    private Integer showInRShop;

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

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    /**
     * Primitive overload of the Long setter further down; a long argument picks this one and is
     * boxed, while a Long argument or null picks the other, so only that one can clear the field.
     */
    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public Integer getChargeType() {
        return chargeType;
    }

    public void setChargeType(Integer chargeType) {
        this.chargeType = chargeType;
    }

    public Long getChargeShoppingCardRuleUid() {
        return chargeShoppingCardRuleUid;
    }

    public void setChargeShoppingCardRuleUid(Long chargeShoppingCardRuleUid) {
        this.chargeShoppingCardRuleUid = chargeShoppingCardRuleUid;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public Integer getGiftType() {
        return giftType;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }

    public Long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public void setGiftShoppingCardRuleUid(Long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    /**
     * Long overload of the setter above; it accepts null.
     */
    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getRewardType() {
        return rewardType;
    }

    public void setRewardType(Integer rewardType) {
        this.rewardType = rewardType;
    }

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public Integer getRewardCycle() {
        return rewardCycle;
    }

    public void setRewardCycle(Integer rewardCycle) {
        this.rewardCycle = rewardCycle;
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

    public Long getUpgradeCustomerCategoryUid() {
        return upgradeCustomerCategoryUid;
    }

    public void setUpgradeCustomerCategoryUid(Long upgradeCustomerCategoryUid) {
        this.upgradeCustomerCategoryUid = upgradeCustomerCategoryUid;
    }

    public Integer getRuleUseTimesForOneCustomer() {
        return ruleUseTimesForOneCustomer;
    }

    public void setRuleUseTimesForOneCustomer(Integer ruleUseTimesForOneCustomer) {
        this.ruleUseTimesForOneCustomer = ruleUseTimesForOneCustomer;
    }

    public Integer getShowInEShop() {
        return showInEShop;
    }

    public void setShowInEShop(Integer showInEShop) {
        this.showInEShop = showInEShop;
    }

    public Integer getShowInRShop() {
        return showInRShop;
    }

    public void setShowInRShop(Integer showInRShop) {
        this.showInRShop = showInRShop;
    }
}
