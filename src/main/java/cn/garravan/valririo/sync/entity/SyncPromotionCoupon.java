/*
 * Holds one coupon definition as plain mutable fields, with a getter and a setter for every field
 * and no other logic. Nothing here checks how fields relate, such as whether the print counters
 * add up or whether a time window is ordered, so the code that fills or reads an instance must
 * keep those rules. Flags and counts are stored partly as primitive int and partly as wrapper
 * Integer. Unset primitives read as 0, while unset wrappers read as null, so callers that unbox a
 * wrapper getter must test for null first.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * 优惠券
 */
public class SyncPromotionCoupon extends Entity {
	/**
	 * Primitive long, so a coupon whose uid was never set reads as 0 rather than null.
	 */
	private long uid;
	/**
	 * Any int is accepted here, with no range check, and an instance that was never set reads 0.
	 */
	private int enable;
	private String name;
	/**
	 * Being an Integer, null is a separate state from 0, which the trailing comment maps to a
	 * discount coupon; unboxing a null type into int throws NullPointerException.
	 */
	private Integer couponType; // 优惠券类型（0:折扣券, 1:代金券,2:兑换券）
	private String description;
	private int printingRequireCustomer; // 打印时是否要绑定顾客 0:否 1:是
	private int printingRequireAmount; // 打印是是否要指定金额  0:否 1:是
	/**
	 * Stored as given, with no lower or upper bound enforced by this class.
	 */
	private int codeLength;
	private String couponTemplate;	//优惠券模板图片
	/**
	 * This counter and the two that follow are primitive ints that start at 0, and no method here
	 * keeps created, available and used quantities consistent with each other.
	 */
	private int createdQuantity; // 已打印数量
	private int avaliableQuantity; // 可再制卡数量
	private int usedQuantity; // 已使用数量
	/**
	 * A wrapper, so null is a third state beside the 0 and 1 the comment names.
	 */
	private Integer canUseJustInTime; // 是否可即时使用 0:否 1:是
	/**
	 * Null when unset. Compare with compareTo rather than equals, because BigDecimal.equals also
	 * compares scale: 10.0 and 10.00 are not equal by equals but compare as 0.
	 */
	private BigDecimal requiredAmount; // 使用所需最小订单金额

	/**
	 * Null means no suggested day count was supplied, which is distinct from 0 days.
	 */
	private Integer avaliableDays; // 建议的可用天数
	/**
	 * Begin and end are set independently, and nothing here rejects a begin later than the end.
	 */
	private Timestamp avaliableBeginTime; // 可用时间段 开始
	private Timestamp avaliableEndTime; // 可用时间段 结束

	private Timestamp startDate; // 活动开始时间
	private Timestamp endDate; // 活动结束时间
	private Integer printable; // 是否可以手动打印 0否 1是
	/**
	 * Primitive long, unlike the int userId used by the other promotion entities, so values copied
	 * between them need an explicit narrowing cast.
	 */
	private long userId;
	
	// ====销售优惠券晒单-start====
	private Integer salable; // 是否可销售
	private Integer clientSalable; // 是否可客戶端销售
	/**
	 * A BigDecimal amount that is null until set; no scale or sign is imposed here.
	 */
	private BigDecimal sellingPrice; // 售卖价格
	private Integer sellQuantity; // 可售数量
	private Integer soldQuantity; // 已售数量
	private Integer sellPersonLimit; // 售卖限购数量
	private Integer getable; // 是否可发放
	private Integer getQuantity; // 可点击获得数量
	private Integer gotQuantity; // 已点击获取的数量
	private Integer getPersonLimit; // 点击获取限购数量
	private String defaultImagePath; // 默认图片地址
	// ====销售优惠券晒单-end====
	
	// ====自定义优惠券号码====
	private Integer enableCustomCode; //  是否启用自定义优惠券号码
	/**
	 * Stored as given; nothing here compares its length with codeLength or checks enableCustomCode
	 * before it is set.
	 */
	private String customCode; //  自定义优惠券号码
	private Integer ruleAssignedUserCanUse; // 规则限定的用户是否可以使用
	
	
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	/**
	 * Returns null when the type was never set, so switching on the unboxed value needs a null
	 * check first.
	 */
	public Integer getCouponType() {
		return couponType;
	}
	public void setCouponType(Integer couponType) {
		this.couponType = couponType;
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
	public Timestamp getStartDate() {
		return startDate;
	}
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}
	public Timestamp getEndDate() {
		return endDate;
	}
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
	public Timestamp getAvaliableBeginTime() {
		return avaliableBeginTime;
	}
	public void setAvaliableBeginTime(Timestamp avaliableBeginTime) {
		this.avaliableBeginTime = avaliableBeginTime;
	}
	public Timestamp getAvaliableEndTime() {
		return avaliableEndTime;
	}
	public void setAvaliableEndTime(Timestamp avaliableEndTime) {
		this.avaliableEndTime = avaliableEndTime;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Returns the primitive count, so 0 cannot tell an unset value apart from an exhausted one.
	 */
	public int getAvaliableQuantity() {
		return avaliableQuantity;
	}
	public void setAvaliableQuantity(int avaliableQuantity) {
		this.avaliableQuantity = avaliableQuantity;
	}
	public int getPrintingRequireCustomer() {
		return printingRequireCustomer;
	}
	public void setPrintingRequireCustomer(int printingRequireCustomer) {
		this.printingRequireCustomer = printingRequireCustomer;
	}
	public int getPrintingRequireAmount() {
		return printingRequireAmount;
	}
	public void setPrintingRequireAmount(int printingRequireAmount) {
		this.printingRequireAmount = printingRequireAmount;
	}
	public int getCodeLength() {
		return codeLength;
	}
	public void setCodeLength(int codeLength) {
		this.codeLength = codeLength;
	}
	public BigDecimal getRequiredAmount() {
		return requiredAmount;
	}
	public void setRequiredAmount(BigDecimal requiredAmount) {
		this.requiredAmount = requiredAmount;
	}
	public String getCouponTemplate() {
		return couponTemplate;
	}
	public void setCouponTemplate(String couponTemplate) {
		this.couponTemplate = couponTemplate;
	}
	public int getCreatedQuantity() {
		return createdQuantity;
	}
	public void setCreatedQuantity(int createdQuantity) {
		this.createdQuantity = createdQuantity;
	}
	public int getUsedQuantity() {
		return usedQuantity;
	}
	public void setUsedQuantity(int usedQuantity) {
		this.usedQuantity = usedQuantity;
	}
	public Integer getCanUseJustInTime() {
		return canUseJustInTime;
	}
	public void setCanUseJustInTime(Integer canUseJustInTime) {
		this.canUseJustInTime = canUseJustInTime;
	}
	public Integer getAvaliableDays() {
		return avaliableDays;
	}
	public void setAvaliableDays(Integer avaliableDays) {
		this.avaliableDays = avaliableDays;
	}
	public Integer getPrintable() {
		return printable;
	}
	public void setPrintable(Integer printable) {
		this.printable = printable;
	}
	public Integer getSalable() {
		return salable;
	}
	public void setSalable(Integer salable) {
		this.salable = salable;
	}
	public Integer getClientSalable() {
		return clientSalable;
	}
	public void setClientSalable(Integer clientSalable) {
		this.clientSalable = clientSalable;
	}
	public BigDecimal getSellingPrice() {
		return sellingPrice;
	}
	public void setSellingPrice(BigDecimal sellingPrice) {
		this.sellingPrice = sellingPrice;
	}
	public Integer getSellQuantity() {
		return sellQuantity;
	}
	public void setSellQuantity(Integer sellQuantity) {
		this.sellQuantity = sellQuantity;
	}
	public Integer getSoldQuantity() {
		return soldQuantity;
	}
	public void setSoldQuantity(Integer soldQuantity) {
		this.soldQuantity = soldQuantity;
	}
	public Integer getSellPersonLimit() {
		return sellPersonLimit;
	}
	public void setSellPersonLimit(Integer sellPersonLimit) {
		this.sellPersonLimit = sellPersonLimit;
	}
	public Integer getGetable() {
		return getable;
	}
	public void setGetable(Integer getable) {
		this.getable = getable;
	}
	public Integer getGetQuantity() {
		return getQuantity;
	}
	public void setGetQuantity(Integer getQuantity) {
		this.getQuantity = getQuantity;
	}
	public Integer getGotQuantity() {
		return gotQuantity;
	}
	public void setGotQuantity(Integer gotQuantity) {
		this.gotQuantity = gotQuantity;
	}
	public Integer getGetPersonLimit() {
		return getPersonLimit;
	}
	public void setGetPersonLimit(Integer getPersonLimit) {
		this.getPersonLimit = getPersonLimit;
	}
	public String getDefaultImagePath() {
		return defaultImagePath;
	}
	public void setDefaultImagePath(String defaultImagePath) {
		this.defaultImagePath = defaultImagePath;
	}
	public Integer getEnableCustomCode() {
		return enableCustomCode;
	}
	public void setEnableCustomCode(Integer enableCustomCode) {
		this.enableCustomCode = enableCustomCode;
	}
	public String getCustomCode() {
		return customCode;
	}
	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}
	public Integer getRuleAssignedUserCanUse() {
		return ruleAssignedUserCanUse;
	}
	public void setRuleAssignedUserCanUse(Integer ruleAssignedUserCanUse) {
		this.ruleAssignedUserCanUse = ruleAssignedUserCanUse;
	}
	
}
