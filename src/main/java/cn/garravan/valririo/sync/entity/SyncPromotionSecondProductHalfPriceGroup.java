/*
 * Stores the discount applied to a second product for one promotion rule, keyed by uid and owner.
 * It holds values only and performs no calculation. The range noted on the field is not enforced
 * by the setter.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 买二免一（第二件半价）
 */
public class SyncPromotionSecondProductHalfPriceGroup extends Entity {

	private int userId;
	private long uid;
	private long promotionRuleUid; // 规则uid
	/**
	 * The setter accepts any BigDecimal, including null, 0 or 10, so values outside the stated
	 * range are stored unchanged.
	 */
	private BigDecimal secondProductDiscount; // 第二件折扣（可以大于0，小于10）

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getPromotionRuleUid() {
		return promotionRuleUid;
	}

	public void setPromotionRuleUid(long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public BigDecimal getSecondProductDiscount() {
		return secondProductDiscount;
	}

	public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
		this.secondProductDiscount = secondProductDiscount;
	}

}
