/*
 * Bundles the identifiers that tie a promotion rule to its coupon, range, group, shopping card
 * rule and pass product, plus a label; every field is nullable and starts null.
 */
package cn.garravan.valririo.checkout.promotion2;

public class RuleCredential implements Cloneable{
	private Long promotionCouponUid;
	private Long promotionRuleUid;
	private Long rangeUid;
	private String label;
	private Long groupUid;
	private Long shoppingCardRuleUid;
	private Long passProductUid;
	
	public Long getPromotionCouponUid() {
		return promotionCouponUid;
	}
	public void setPromotionCouponUid(Long promotionCouponUid) {
		this.promotionCouponUid = promotionCouponUid;
	}
	
	public Long getPromotionRuleUid() {
		return promotionRuleUid;
	}
	public void setPromotionRuleUid(Long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}
	public Long getRangeUid() {
		return rangeUid;
	}
	public void setRangeUid(Long rangeUid) {
		this.rangeUid = rangeUid;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * Shallow copy via Object.clone; all fields are immutable Long or String values, so setters on
	 * the copy leave the original unchanged. The class implements Cloneable, so the declared
	 * exception is not thrown by this path.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	public Long getGroupUid() {
		return groupUid;
	}
	public void setGroupUid(Long groupUid) {
		this.groupUid = groupUid;
	}
	public Long getShoppingCardRuleUid() {
		return shoppingCardRuleUid;
	}
	public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
		this.shoppingCardRuleUid = shoppingCardRuleUid;
	}
	public Long getPassProductUid() {
		return passProductUid;
	}
	public void setPassProductUid(Long passProductUid) {
		this.passProductUid = passProductUid;
	}
}
