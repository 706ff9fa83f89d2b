/*
 * Collects the coupons, cash coupons and shopping cards that a buyer presents, plus two flags for
 * whether cash coupons and shopping cards apply. The add methods build or append entries and
 * return this, so calls can be chained. The remove methods drop the first entry whose uid and code
 * both match. The uid getters copy values from the lists, in list order and keeping duplicates.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscountCredential {
	private boolean applyShoppingCard;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private List<CashCoupon> cashCoupons = new ArrayList<CashCoupon>();
	private boolean applyCashCoupon = false;
	private List<ShoppingCard> shoppingCards = new ArrayList<ShoppingCard>();

	/**
	 * Builds a new list on each call, so changing the returned list does not change the coupons.
	 */
	public List<Long> getCouponUids() {
		List<Long> uids = new ArrayList<Long>();
		for (Coupon coupon : coupons) {
			uids.add(coupon.getPromotionCouponUid());
		}
		return uids;
	}
	
	public List<Coupon> getCoupons() {
		return coupons;
	}

	/**
	 * Appends without checking for duplicates, so adding the same uid and code twice leaves two
	 * coupons.
	 */
	public DiscountCredential addCouponCode(long couponUid, String code, Date expiredDate) {
		Coupon coupon = new Coupon();
		coupon.setCode(code);
		coupon.setPromotionCouponUid(couponUid);
		coupon.setExpiredDate(expiredDate);
		coupons.add(coupon);
		return this;
	}

	/**
	 * Removes only the first coupon that matches both the uid and the code. If nothing matches,
	 * the list is left unchanged, and this is still returned.
	 */
	public DiscountCredential removeCouponCode(long couponUid, String code) {
		Coupon exitCoupon = null;
		for (Coupon coupon : coupons) {
			if (coupon.getPromotionCouponUid() ==couponUid && coupon.getCode().equals(code)) {
				exitCoupon = coupon;
				break;
			}
		}
		// The coupon is removed after the loop ends instead of inside it, so the list is never
		// changed while it is being iterated.
		if (exitCoupon != null) {
			coupons.remove(exitCoupon);
		}
		return this;
	}

	public List<CashCoupon> getCashCoupons() {
		return cashCoupons;
	}

	public DiscountCredential addCashCouponCode(long cashCouponRuleUid, String code, Date expiredDate) {
		CashCoupon cashCoupon = new CashCoupon();
		cashCoupon.setCode(code);
		cashCoupon.setCashCouponRuleUid(cashCouponRuleUid);
		cashCoupon.setExpiredDate(expiredDate);
		cashCoupons.add(cashCoupon);
		return this;
	}

	/**
	 * Same rule as removeCouponCode: only the first cash coupon matching both the rule uid and the
	 * code is removed.
	 */
	public DiscountCredential removeCashCouponCode(long cashCouponRuleUid, String code) {
		CashCoupon exitCashCoupon = null;
		for (CashCoupon cashCoupon : cashCoupons) {
			if (cashCoupon.getCashCouponRuleUid()==cashCouponRuleUid && cashCoupon.getCode().equals(code)) {
				exitCashCoupon = cashCoupon;
				break;
			}
		}
		if (exitCashCoupon != null) {
			cashCoupons.remove(exitCashCoupon);
		}
		return this;
	}

	public boolean isApplyCashCoupon() {
		return applyCashCoupon;
	}

	public void setApplyCashCoupon(boolean applyCashCoupon) {
		this.applyCashCoupon = applyCashCoupon;
	}

	public DiscountCredential addShoppingCard(ShoppingCard shoppingCard) {
		shoppingCards.add(shoppingCard);
		return this;
	}

	public List<ShoppingCard> getShoppingCards() {
		return shoppingCards;
	}

	/**
	 * Returns the first card with the given uid, or null when no card has it.
	 */
	public ShoppingCard getShoppingCard(long uid) {
		ShoppingCard target = null;
		for (ShoppingCard shoppingCard : shoppingCards) {
			if (uid==shoppingCard.getUid()) {
				target = shoppingCard;
				break;
			}
		}
		return target;
	}

	/**
	 * One entry per card in list order, so two cards under one rule give that rule uid twice.
	 */
	public List<Long> getShoppingCardRuleUids() {
		List<Long> uids = new ArrayList<Long>();
		for (ShoppingCard shoppingCard : shoppingCards) {
			uids.add(shoppingCard.getShoppingCardRuleUid());
		}
		return uids;
	}
	public List<Long> getCashCouponRuleUids() {
		List<Long> uids = new ArrayList<Long>();
		for (CashCoupon cashCoupon : cashCoupons) {
			uids.add(cashCoupon.getCashCouponRuleUid());
		}
		return uids;
	}
	public boolean isApplyShoppingCard() {
		return applyShoppingCard;
	}

	public void setApplyShoppingCard(boolean applyShoppingCard) {
		this.applyShoppingCard = applyShoppingCard;
	}
}
