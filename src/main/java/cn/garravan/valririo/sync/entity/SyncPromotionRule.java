/*
 * Carries one promotion's settings: its type string, enable flag, start and end Date, cron
 * expression, channel flags, coupon and shopping-card links, and several nullable discount
 * options. It only stores values through getters and setters. No string here is parsed or
 * validated, including the type, cron expression and excluded date-times, so invalid text is kept
 * unchanged until code elsewhere interprets it.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 活动实体
 */
public class SyncPromotionRule extends Entity{

	/**
	 * A free-form String; no set of allowed values is enforced in this class.
	 */
	private String type;
	private int enable;
	private String name;
	/**
	 * The getter returns the same mutable Date object it holds, so a caller that changes the
	 * returned Date also changes this rule's start time.
	 */
	private Date startDatetime;
	private Date endDatetime;
	/**
	 * Held as text and never parsed here, so a malformed expression is accepted by
	 * setCronExpression without error.
	 */
	private String cronExpression;	//活动定时器
	/**
	 * A boxed Long, so an unsaved or unset rule has a null uid, unlike the primitive uids of most
	 * related entities.
	 */
	private Long uid;
	private int userId;
	/**
	 * Null when the promotion references no coupon.
	 */
	private Long promotionCouponUid;
	/**
	 * This flag and the next two are primitive ints that read 0 when unset, so an absent value
	 * looks the same as an explicit 0.
	 */
	private int forRShop;
	private int forEShop;
	private int forCustomer;
	/**
	 * A nullable Integer, so null is a state distinct from 0, unlike the primitive boolean flag of
	 * the same name in SyncPromotionProductRedemptionGroup.
	 */
	private Integer enjoyCustomerDiscount;
	/**
	 * A single string with no structure imposed by this class.
	 */
	private String excludeDateTime;
	/**
	 * Null when unset; a BigDecimal, so fractional quantities are representable.
	 */
	private BigDecimal maxDiscountableQuantity;	//允许合计折扣的最大商品数量
	/**
	 * Integer flag that is null when unset; unbox it only after a null check.
	 */
	private Integer discountHighPriceProductFirst;	//使用优惠商品的价格从高到底计算
	private Integer useType;
	/**
	 * Together with shoppingCardRuleUserId, this identifies a shopping card rule as a uid plus
	 * owner pair; the two are set independently, so one can be null while the other is not.
	 */
	private Long shoppingCardRuleUid;
	private Integer shoppingCardRuleUserId;
	/**
	 * Stored as given, with no URL validation.
	 */
	private String promotionImageUrl;
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getStartDatetime() {
		return startDatetime;
	}
	public void setStartDatetime(Date startDatetime) {
		this.startDatetime = startDatetime;
	}
	public Date getEndDatetime() {
		return endDatetime;
	}
	public void setEndDatetime(Date endDatetime) {
		this.endDatetime = endDatetime;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public int getForRShop() {
		return forRShop;
	}
	public void setForRShop(int forRShop) {
		this.forRShop = forRShop;
	}
	public int getForEShop() {
		return forEShop;
	}
	public void setForEShop(int forEShop) {
		this.forEShop = forEShop;
	}
	public Long getPromotionCouponUid() {
		return promotionCouponUid;
	}
	public void setPromotionCouponUid(Long promotionCouponUid) {
		this.promotionCouponUid = promotionCouponUid;
	}
	public int getForCustomer() {
		return forCustomer;
	}
	public void setForCustomer(int forCustomer) {
		this.forCustomer = forCustomer;
	}
	public String getCronExpression() {
		return cronExpression;
	}
	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}
	public Integer getEnjoyCustomerDiscount() {
		return enjoyCustomerDiscount;
	}
	public void setEnjoyCustomerDiscount(Integer enjoyCustomerDiscount) {
		this.enjoyCustomerDiscount = enjoyCustomerDiscount;
	}
	public String getExcludeDateTime() {
		return excludeDateTime;
	}
	public void setExcludeDateTime(String excludeDateTime) {
		this.excludeDateTime = excludeDateTime;
	}
	public BigDecimal getMaxDiscountableQuantity() {
		return maxDiscountableQuantity;
	}
	public void setMaxDiscountableQuantity(BigDecimal maxDiscountableQuantity) {
		this.maxDiscountableQuantity = maxDiscountableQuantity;
	}
	public Integer getDiscountHighPriceProductFirst() {
		return discountHighPriceProductFirst;
	}
	public void setDiscountHighPriceProductFirst(Integer discountHighPriceProductFirst) {
		this.discountHighPriceProductFirst = discountHighPriceProductFirst;
	}
	public Integer getUseType() {
		return useType;
	}
	public void setUseType(Integer useType) {
		this.useType = useType;
	}
	public Integer getShoppingCardRuleUserId() {
		return shoppingCardRuleUserId;
	}
	public void setShoppingCardRuleUserId(Integer shoppingCardRuleUserId) {
		this.shoppingCardRuleUserId = shoppingCardRuleUserId;
	}
	public Long getShoppingCardRuleUid() {
		return shoppingCardRuleUid;
	}
	public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
		this.shoppingCardRuleUid = shoppingCardRuleUid;
	}
	public String getPromotionImageUrl() {
		return promotionImageUrl;
	}
	public void setPromotionImageUrl(String promotionImageUrl) {
		this.promotionImageUrl = promotionImageUrl;
	}


}
