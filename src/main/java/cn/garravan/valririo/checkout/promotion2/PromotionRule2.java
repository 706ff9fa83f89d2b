/*
 * Abstract base for promotion rules, holding the scheduling window, ordering index, member-only
 * flag and usage limit as plain properties. Rule and coupon identity live in a RuleCredential
 * created with each instance, and the deprecated uid accessors read and write through it.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.util.Date;

public abstract class PromotionRule2 {
	/**
	 * 规则授权
	 */
	private RuleCredential promotionRuleCredential = new RuleCredential();
	
	private Integer sortIndex;

	/**
	 * 1: 仅会员可享
	 */
	private int forCustomer;

	public void setForCustomer(int forCustomer) {
		this.forCustomer = forCustomer;
	}

	/**
	 * Delegates to the credential object, so this and
	 * getPromotionRuleCredential().getPromotionCouponUid() always see the same value.
	 */
	@Deprecated
	public Long getPromotionCouponUid() {
		return promotionRuleCredential.getPromotionCouponUid();
	}

	@Deprecated
	public void setPromotionCouponUid(Long promotionCouponUid) {
		this.promotionRuleCredential.setPromotionCouponUid(promotionCouponUid);
	}

	public Integer getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(Integer sortIndex) {
		this.sortIndex = sortIndex;
	}

	@Deprecated
	public Long getPromotionRuleUid() {
		return promotionRuleCredential.getPromotionRuleUid();
	}

	@Deprecated
	public void setPromotionRuleUid(Long promotionRuleUid) {
		this.promotionRuleCredential.setPromotionRuleUid(promotionRuleUid);
	}
	
	/**
	 * 开始时间
	 */
	private Date startDateTime;
	
	/**
	 * 结束时间
	 */
	private Date endDateTime;
	
	/**
	 * Stored as raw strings; nothing here parses or validates them.
	 */
	private String cronExpression;
	
	private String excludeDateTime;
	
	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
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

	/**
	 * Returns the live instance, not a copy, so callers that modify it change this rule's
	 * identity; the field has no setter and is never null.
	 */
	public RuleCredential getPromotionRuleCredential() {
		return promotionRuleCredential;
	}
	
	/**
	 * Defaults to 0 when never set.
	 */
	private int usageLimit;

	public int getUsageLimit() {
		return usageLimit;
	}
	
	public void setUsageLimit(int usageLimit) {
		this.usageLimit = usageLimit;
	}
}
