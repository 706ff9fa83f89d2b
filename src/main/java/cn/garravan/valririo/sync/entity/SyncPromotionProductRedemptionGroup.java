/*
 * Describes a redemption group for a promotion rule: a purchase total that unlocks buying at a
 * redemption price, an optional coupon uid, an optional product selection rule uid and a
 * customer-discount flag. It only carries values through getters and setters. Amounts are
 * BigDecimal and may be null, so any threshold comparison made elsewhere must handle an unset
 * value.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 兑换组（需模拟优惠券）
 */
public class SyncPromotionProductRedemptionGroup extends Entity {

	private int userId;
	private long uid;
	private long promotionRuleUid; // 规则uid
	/**
	 * Null when unset; compare it with compareTo, because 100 and 100.00 differ under equals.
	 */
	private BigDecimal requireTotalAmount; // 购买商品达到多少元
	private BigDecimal redemptionPrice; // 兑换价格元
	/**
	 * A boxed Long, so null marks a group with no linked coupon.
	 */
	private Long promotionCouponUid; // 优惠券uid
	/**
	 * A primitive boolean that defaults to false, exposed as isEnjoyCustomerDiscount;
	 * SyncPromotionRule stores a flag of the same name as a nullable Integer, so copying between
	 * them needs a conversion.
	 */
	private boolean enjoyCustomerDiscount; //是否允许使用客户或者客户开卡送扣率优惠
	/**
	 * Nullable; null leaves the group without a product selection rule.
	 */
	private Long promotionProductSelectionRuleUid;  //商品选择规则uid

	
	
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

	public long getPromotionRuleUid() {
		return promotionRuleUid;
	}

	public void setPromotionRuleUid(long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}

	public BigDecimal getRequireTotalAmount() {
		return requireTotalAmount;
	}

	public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
		this.requireTotalAmount = requireTotalAmount;
	}

	public BigDecimal getRedemptionPrice() {
		return redemptionPrice;
	}

	public void setRedemptionPrice(BigDecimal redemptionPrice) {
		this.redemptionPrice = redemptionPrice;
	}

	public Long getPromotionCouponUid() {
		return promotionCouponUid;
	}

	public void setPromotionCouponUid(Long promotionCouponUid) {
		this.promotionCouponUid = promotionCouponUid;
	}

	public boolean isEnjoyCustomerDiscount() {
		return enjoyCustomerDiscount;
	}

	public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
		this.enjoyCustomerDiscount = enjoyCustomerDiscount;
	}

	public Long getPromotionProductSelectionRuleUid() {
		return promotionProductSelectionRuleUid;
	}

	public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
		this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
	}

}
