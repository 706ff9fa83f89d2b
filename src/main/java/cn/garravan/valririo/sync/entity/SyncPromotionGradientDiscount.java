/*
 * Links one promotion rule to a discount setting, with an optional product selection rule uid and
 * a short discount type. Two constructors cover the cases with and without a selection rule. The
 * id and preferentialType fields are never set by a constructor and are filled only through their
 * setters.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 满就打折优惠规则实体
 */
public class SyncPromotionGradientDiscount extends Entity {

	/**
	 * A nullable Integer kept separately from uid; it stays null after every constructor until
	 * setId is called.
	 */
	private Integer id;
	private long uid;
	private int userId;
	private long promotionRuleUid;
	private Long promotionProductSelectionRuleUid;
	// 满就打折，满就减现，满就送券
	private short discountType;
	private Integer preferentialType;
	
	/**
	 * Leaves every field at its default: the primitives uid, userId, promotionRuleUid and
	 * discountType at 0, and the wrappers id, promotionProductSelectionRuleUid and
	 * preferentialType at null.
	 */
	public SyncPromotionGradientDiscount() {
		;
	}
	
	/**
	 * Leaves promotionProductSelectionRuleUid, id and preferentialType null, so this form suits a
	 * discount that is not tied to a product selection rule.
	 */
	public SyncPromotionGradientDiscount(long uid, int userId, long promotionRuleUid, short discountType) {
		this.uid = uid;
		this.userId = userId;
		this.promotionRuleUid = promotionRuleUid;
		this.discountType = discountType;
	}
	
	/**
	 * Same as the four-argument constructor, plus the selection rule uid, which may itself be
	 * passed as null because it is a boxed Long.
	 */
	public SyncPromotionGradientDiscount(long uid, int userId, long promotionRuleUid, Long promotionProductSelectionRuleUid, short discountType) {
		this.uid = uid;
		this.userId = userId;
		this.promotionRuleUid = promotionRuleUid;
		this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
		this.discountType = discountType;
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
	public long getPromotionRuleUid() {
		return promotionRuleUid;
	}
	public void setPromotionRuleUid(long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}
	public Long getPromotionProductSelectionRuleUid() {
		return promotionProductSelectionRuleUid;
	}
	public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
		this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
	}
	public short getDiscountType() {
		return discountType;
	}
	public void setDiscountType(short discountType) {
		this.discountType = discountType;
	}
	public Integer getPreferentialType() {
		return preferentialType;
	}
	public void setPreferentialType(Integer preferentialType) {
		this.preferentialType = preferentialType;
	}

}
