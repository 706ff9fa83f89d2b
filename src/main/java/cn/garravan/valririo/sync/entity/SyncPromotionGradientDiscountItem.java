/*
 * Stores one tier of a gradient discount, namely the required quantity with either a discount or a
 * deduct amount, linked to its parent by promotiongradientdiscountUid. The five-argument
 * constructor sets the discount but not the deduct amount. A tier that deducts an amount therefore
 * has to be completed with setDeductAmount.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 优惠规则关联的优惠项实体
 */
public class SyncPromotionGradientDiscountItem extends Entity{

	private Integer id;
	private long uid;
	private int userId;
	/**
	 * Holds the uid of the owning SyncPromotionGradientDiscount record; no check here confirms
	 * that the record exists.
	 */
	private long promotiongradientdiscountUid;
	/**
	 * BigDecimal, so fractional quantities such as 1.5 can be stored; null when unset.
	 */
	private BigDecimal requireQuantity;
	private BigDecimal discount;
	/**
	 * Null after the constructor, because only setDeductAmount assigns it.
	 */
	private BigDecimal deductAmount;
	
	public SyncPromotionGradientDiscountItem() {
		;
	}
	
	/**
	 * The parameter named promotiondiscountUid is stored into promotiongradientdiscountUid, while
	 * id and deductAmount stay null.
	 */
	public SyncPromotionGradientDiscountItem(long uid, int userId, long promotiondiscountUid, BigDecimal requireQuantity, BigDecimal discount) {
		this.uid=uid;
		this.userId=userId;
		this.promotiongradientdiscountUid=promotiondiscountUid;
		this.requireQuantity=requireQuantity;
		this.discount=discount;
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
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
	public long getPromotiongradientdiscountUid() {
		return promotiongradientdiscountUid;
	}
	public void setPromotiongradientdiscountUid(long promotiongradientdiscountUid) {
		this.promotiongradientdiscountUid = promotiongradientdiscountUid;
	}
	public BigDecimal getRequireQuantity() {
		return requireQuantity;
	}
	public void setRequireQuantity(BigDecimal requireQuantity) {
		this.requireQuantity = requireQuantity;
	}
	public BigDecimal getDiscount() {
		return discount;
	}
	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getDeductAmount() {
		return deductAmount;
	}

	public void setDeductAmount(BigDecimal deductAmount) {
		this.deductAmount = deductAmount;
	}

}
