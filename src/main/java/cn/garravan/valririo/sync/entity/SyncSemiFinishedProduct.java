/*
 * Maps a semi-finished product to an optional finished product, its unit and the consumed
 * quantity, as plain fields. The hasFinishedProduct flag and the finished-product fields are set
 * independently. Nothing here ensures the finished-product uid is present when the flag says one
 * exists.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 半成品的对应成品信息实体
 */
public class SyncSemiFinishedProduct extends Entity {

	private long uid;
	private int userId;
	/**
	 * Integer, so null is distinct from 0; unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer hasFinishedProduct; // 是否有对应的成品
	/**
	 * This uid and the next two are boxed Longs and are null until set.
	 */
	private Long semiFinishedProductUid; // 半成品uid
	private Long finishedProductUid; // 成品uid
	private Long finishedProductUnitUid; // 成品的单位
	/**
	 * Null when unset; a BigDecimal, so fractional consumption such as 0.25 is representable.
	 */
	private BigDecimal finishedProductQuantity; // 成品消耗的数量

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

	public Integer getHasFinishedProduct() {
		return hasFinishedProduct;
	}

	public void setHasFinishedProduct(Integer hasFinishedProduct) {
		this.hasFinishedProduct = hasFinishedProduct;
	}

	public Long getSemiFinishedProductUid() {
		return semiFinishedProductUid;
	}

	public void setSemiFinishedProductUid(Long semiFinishedProductUid) {
		this.semiFinishedProductUid = semiFinishedProductUid;
	}

	public Long getFinishedProductUid() {
		return finishedProductUid;
	}

	public void setFinishedProductUid(Long finishedProductUid) {
		this.finishedProductUid = finishedProductUid;
	}

	public Long getFinishedProductUnitUid() {
		return finishedProductUnitUid;
	}

	public void setFinishedProductUnitUid(Long finishedProductUnitUid) {
		this.finishedProductUnitUid = finishedProductUnitUid;
	}

	public BigDecimal getFinishedProductQuantity() {
		return finishedProductQuantity;
	}

	public void setFinishedProductQuantity(BigDecimal finishedProductQuantity) {
		this.finishedProductQuantity = finishedProductQuantity;
	}

}
