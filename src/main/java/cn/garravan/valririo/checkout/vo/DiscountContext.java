/*
 * Holds the inputs and options for one discount calculation: the basket, customer, buyer id,
 * discount date, fee rates, rounding, sales type, and switches for coupons, points, pass products,
 * combos and promotion rules. Callers fill it through setters, or through the mutable objects and
 * lists returned by getters that have no setter. It also carries results between calculation
 * steps, such as the first-phase result and the current calculation phase. A per-thread current
 * instance lets code reach the context without passing it, but only after setCurrent has been
 * called on that same thread.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.CouponConversionMode;
import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.promotion2.PromotionRuleCredential;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscountContext {
	/**
	 * Each thread sees its own value. getCurrent returns null on a thread until setCurrent runs
	 * there, and the value stays until it is replaced, even when a pooled thread is reused for
	 * later work.
	 */
	private static ThreadLocal<DiscountContext> current = new ThreadLocal<DiscountContext>();
	private Basket basket;
	private Customer customer;
	private List<Long> expectedCustomerPassProductUids = new ArrayList<Long>();
	private List<PromotionRuleCredential> promotionRuleCustomerCategories; 
	private Date discountDate;
	private boolean rewardCouponWhenCouponApplied;
	private RoundingType roundingType= RoundingType.NONE;
	private BigDecimal taxFeeRate = BigDecimal.ZERO;
	private BigDecimal serviceFeeRate = BigDecimal.ZERO;
	/**
	 * Starts at 100 and keeps that value until setEntireDiscount replaces it.
	 */
	private BigDecimal entireDiscount = new BigDecimal(100);
	private BigDecimal expectedEntireTotalAmountWithAdditionalPrice;
	/**
	 * Null until a caller stores a result with setFirstPhaseDiscountResult.
	 */
	private DiscountCalculation firstPhaseDiscountResult;
	/**
	 * Both expected-rule holders start empty rather than null, so callers can add rules to the
	 * returned object straight away without setting one first.
	 */
	private ExpectedMatchingRule expectedPromotionRule = new ExpectedMatchingRule();
	/**
	 * No setter exists for this list, so callers add rule uids to the list that
	 * getSkipMatchingPromotionRuleUids returns.
	 */
	private List<Long> skipMatchingPromotionRuleUids = new ArrayList<Long>();
	private List<BasketItem> forgeryBasketItemsForCustomerDiscount = new ArrayList<BasketItem>();
	private ExpectedMatchingRule expectedPointExchangeProductAndMoneyRule = new ExpectedMatchingRule();
	private Boolean serviceFeeLevyTax = false;
	private List<AdditionalRatePriceItem> additionalRatePriceItems = new ArrayList<AdditionalRatePriceItem>();
	private SalesType salesType = SalesType.SALE;
	private boolean serviceFeeBaseOnDiscountResult = true;
	/**
	 * Created here and never replaced, because there is no setter. Coupons, cash coupons and
	 * shopping cards are added through getDiscountCredential on this same instance.
	 */
	private DiscountCredential discountCredential = new DiscountCredential();
	// combo
	private boolean comboShallAutoMatch = false;
	// customer point
	private boolean applyCustomerPoint;
	private boolean applyPointExchangeProductAndMoneyRule = false;
	private Integer userId; // 买家id
	// pass product
	private boolean applyPassProduct;
	private boolean passProductShallAutoMatch = true;
	//如果前部分规则已满足后面的规则则不再匹配，这个选项默认为false，如果设置为true，则只沿用expectedPromotionRule中指定的规则。
	private boolean onlyIncludeManualExpectedPromotionRule = false;
	private boolean rewardRandomCoupon; 
	
	/**
	 * No setter; entries go into the bag returned by getPropertyBag.
	 */
	private PropertyBag propertyBag = new PropertyBag();
	private CouponConversionMode discountCalculationPhase = CouponConversionMode.NONE;
	

	public DiscountContext(){
		Date now = new Date();
		// Takes the current local time with the seconds set to zero, and this constructor leaves
		// the milliseconds at zero as well. For example, 10:15:42.350 becomes 10:15:00.000, so
		// contexts created within the same minute share one discount date.
		this.discountDate = new Date(now.getYear(),now.getMonth(),now.getDate(),now.getHours(),now.getMinutes(),0);
		
	}

	public static DiscountContext getCurrent() {
		return current.get();
	}

	public static void setCurrent(DiscountContext context) {
		current.set(context);
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Basket getBasket() {
		return basket;
	}

	public void setBasket(Basket basket) {
		this.basket = basket;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isApplyPassProduct() {
		return applyPassProduct;
	}

	public void setApplyPassProduct(boolean applyPassProduct) {
		this.applyPassProduct = applyPassProduct;
	}

	public boolean isApplyCustomerPoint() {
		return applyCustomerPoint;
	}

	public void setApplyCustomerPoint(boolean applyCustomerPoint) {
		this.applyCustomerPoint = applyCustomerPoint;
	}

	public BigDecimal getEntireDiscount() {
		return entireDiscount;
	}

	public void setEntireDiscount(BigDecimal entireDiscount) {
		this.entireDiscount = entireDiscount;
	}

	public RoundingType getRoundingType() {
		return roundingType;
	}

	public void setRoundingType(RoundingType roundingType) {
		this.roundingType = roundingType;
	}

	public BigDecimal getTaxFeeRate() {
		return taxFeeRate;
	}

	public void setTaxFeeRate(BigDecimal taxFeeRate) {
		this.taxFeeRate = taxFeeRate;
	}

	public BigDecimal getServiceFeeRate() {
		return serviceFeeRate;
	}

	public void setServiceFeeRate(BigDecimal serviceFeeRate) {
		this.serviceFeeRate = serviceFeeRate;
	}

	public List<Long> getExpectedCustomerPassProductUids() {
		return expectedCustomerPassProductUids;
	}

	public void setExpectedCustomerPassProductUids(List<Long> expectedCustomerPassProductUids) {
		this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
	}

	public List<BasketItem> getForgeryBasketItemsForCustomerDiscount() {
		return forgeryBasketItemsForCustomerDiscount;
	}

	public void setForgeryBasketItemsForCustomerDiscount(List<BasketItem> forgeryBasketItemsForCustomerDiscount) {
		this.forgeryBasketItemsForCustomerDiscount = forgeryBasketItemsForCustomerDiscount;
	}

	public DiscountCalculation getFirstPhaseDiscountResult() {
		return firstPhaseDiscountResult;
	}

	public void setFirstPhaseDiscountResult(DiscountCalculation firstPhaseDiscountResult) {
		this.firstPhaseDiscountResult = firstPhaseDiscountResult;
	}

	public Date getDiscountDate() {
		return discountDate;
	}

	public void setDiscountDate(Date discountDate) {
		this.discountDate = discountDate;
	}

	public BigDecimal getExpectedEntireTotalAmountWithAdditionalPrice() {
		return expectedEntireTotalAmountWithAdditionalPrice;
	}

	public void setExpectedEntireTotalAmountWithAdditionalPrice(BigDecimal expectedEntireTotalAmountWithAdditionalPrice) {
		this.expectedEntireTotalAmountWithAdditionalPrice = expectedEntireTotalAmountWithAdditionalPrice;
	}
	
	public ExpectedMatchingRule getExpectedPromotionRule() {
		return expectedPromotionRule;
	}
	/**
	 * This holder has no setter, so rules are added to the object this method returns.
	 */
	public ExpectedMatchingRule getExpectedPointExchangeProductAndMoneyRule() {
		return expectedPointExchangeProductAndMoneyRule;
	}

	public void setExpectedPromotionRule(ExpectedMatchingRule expectedPromotionRule) {
		this.expectedPromotionRule = expectedPromotionRule;
	}

	public Boolean getServiceFeeLevyTax() {
		return serviceFeeLevyTax;
	}

	public void setServiceFeeLevyTax(Boolean serviceFeeLevyTax) {
		this.serviceFeeLevyTax = serviceFeeLevyTax;
	}

	public List<AdditionalRatePriceItem> getAdditionalRatePriceItems() {
		return additionalRatePriceItems;
	}

	public void setAdditionalRatePriceItems(List<AdditionalRatePriceItem> additionalRatePriceItems) {
		this.additionalRatePriceItems = additionalRatePriceItems;
	}

	/**
	 * Sets the rate of the additional price item with the given name, creating the item if none
	 * exists yet. Returns this, so several rates can be set in one chained expression.
	 */
	public DiscountContext setAdditionalRatePriceItem(String name, BigDecimal rate){
		AdditionalRatePriceItem rateItem = null;
		for (AdditionalRatePriceItem item: additionalRatePriceItems){
			// The name match ignores case, so "Tip" and "TIP" address the same item, and the first
			// matching item wins.
			if(item.getName().equalsIgnoreCase(name)){
				rateItem = item;
				break;
			}
		}
		// When no item has that name, a new one is created and appended. Later calls then find it
		// and update its rate instead of adding a second item.
		if(rateItem == null){
			rateItem = new AdditionalRatePriceItem();
			rateItem.setName(name);
			additionalRatePriceItems.add(rateItem);
		}
		// The rate is written on both paths, so an existing item keeps its place in the list and
		// only its rate changes.
		rateItem.setRate(rate);
		return this;
	}
	
	public SalesType getSalesType() {
		return salesType;
	}

	public void setSalesType(SalesType salesType) {
		this.salesType = salesType;
	}

	public boolean isServiceFeeBaseOnDiscountResult() {
		return serviceFeeBaseOnDiscountResult;
	}

	public void setServiceFeeBaseOnDiscountResult(boolean serviceFeeBaseOnDiscountResult) {
		this.serviceFeeBaseOnDiscountResult = serviceFeeBaseOnDiscountResult;
	}

	public List<PromotionRuleCredential> getPromotionRuleCustomerCategories() {
		return promotionRuleCustomerCategories;
	}

	public void setPromotionRuleCustomerCategories(List<PromotionRuleCredential> promotionRuleCustomerCategories) {
		this.promotionRuleCustomerCategories = promotionRuleCustomerCategories;
	}

	public boolean isRewardCouponWhenCouponApplied() {
		return rewardCouponWhenCouponApplied;
	}
	public void setRewardCouponWhenCouponApplied(boolean rewardCouponWhenCouponApplied) {
		this.rewardCouponWhenCouponApplied = rewardCouponWhenCouponApplied;
	}
	public boolean isComboShallAutoMatch() {
		return comboShallAutoMatch;
	}
	public void setComboShallAutoMatch(boolean comboShallAutoMatch) {
		this.comboShallAutoMatch = comboShallAutoMatch;
	}
	public boolean isApplyPointExchangeProductAndMoneyRule() {
		return applyPointExchangeProductAndMoneyRule;
	}
	public void setApplyPointExchangeProductAndMoneyRule(boolean applyPointExchangeProductAndMoneyRule) {
		this.applyPointExchangeProductAndMoneyRule = applyPointExchangeProductAndMoneyRule;
	}
	/**
	 * Returns the live credential object, so changes made to it show up in this context.
	 */
	public DiscountCredential getDiscountCredential() {
		return discountCredential;
	}
	public List<Long> getSkipMatchingPromotionRuleUids() {
		return skipMatchingPromotionRuleUids;
	}
	public boolean isOnlyIncludeManualExpectedPromotionRule() {
		return onlyIncludeManualExpectedPromotionRule;
	}
	public void setOnlyIncludeManualExpectedPromotionRule(boolean onlyIncludeManualExpectedPromotionRule) {
		this.onlyIncludeManualExpectedPromotionRule = onlyIncludeManualExpectedPromotionRule;
	}
	public PropertyBag getPropertyBag() {
		return propertyBag;
	}
	public CouponConversionMode getDiscountCalculationPhase() {
		return discountCalculationPhase;
	}
	public void setDiscountCalculationPhase(CouponConversionMode discountCalculationPhase) {
		this.discountCalculationPhase = discountCalculationPhase;
	}
	public boolean isPassProductShallAutoMatch() {
		return passProductShallAutoMatch;
	}
	public void setPassProductShallAutoMatch(boolean passProductShallAutoMatch) {
		this.passProductShallAutoMatch = passProductShallAutoMatch;
	}
	public boolean isRewardRandomCoupon() {
		return rewardRandomCoupon;
	}
	public void setRewardRandomCoupon(boolean rewardRandomCoupon) {
		this.rewardRandomCoupon = rewardRandomCoupon;
	}
	
	
}
