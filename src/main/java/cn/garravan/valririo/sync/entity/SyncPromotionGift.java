/*
 * Pairs a promotion rule uid with two product-and-count strings and two optional option
 * quantities, using plain getters and setters. No string is parsed or validated here, so the
 * format of those strings is fixed only by whoever writes and reads them.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 活动赠送商品信息
 */
public class SyncPromotionGift extends Entity {

	/**
	 * A Long wrapper that is null until set, whereas promotionRuleUid below is a primitive long
	 * that reads 0 when unset.
	 */
	private Long uid;
	private int userId;
	private long promotionRuleUid;
	/**
	 * Kept as one opaque string; splitting it into products and counts happens outside this class.
	 */
	private String basketProductsAndCount;
	private String giftProductsAndCount;
	/**
	 * Null when no option quantity was supplied, which is distinct from 0.
	 */
	private Integer basketProductOptionQuantity;
	private Integer giftProductOptionQuantity;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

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

	public String getBasketProductsAndCount() {
		return basketProductsAndCount;
	}

	public void setBasketProductsAndCount(String basketProductsAndCount) {
		this.basketProductsAndCount = basketProductsAndCount;
	}

	public String getGiftProductsAndCount() {
		return giftProductsAndCount;
	}

	public void setGiftProductsAndCount(String giftProductsAndCount) {
		this.giftProductsAndCount = giftProductsAndCount;
	}

	public Integer getBasketProductOptionQuantity() {
		return basketProductOptionQuantity;
	}

	public void setBasketProductOptionQuantity(Integer basketProductOptionQuantity) {
		this.basketProductOptionQuantity = basketProductOptionQuantity;
	}

	public Integer getGiftProductOptionQuantity() {
		return giftProductOptionQuantity;
	}

	public void setGiftProductOptionQuantity(Integer giftProductOptionQuantity) {
		this.giftProductOptionQuantity = giftProductOptionQuantity;
	}
}
