/*
 * Holds one promotion rule as a plain mutable data object: identity and schedule fields, flags
 * stored as int or Integer, one list per kind of promotion detail (gifts, discounts, redemptions,
 * half-price items and groups, combos, cash-backs) and a single coupon. Nothing here computes or
 * validates anything. Each getter returns the stored reference and each setter replaces it, so
 * callers share any list they pass in or read out. Values come from the long constructor or one
 * setter at a time, and fields left unset keep Java defaults.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

public class SdkPromotionRule {

    private long uid;
    private String name;
    private String type;
    /**
     * enable is a primitive int, so an unset rule reads as 0 rather than null; the same holds for
     * forCustomer, forShop and forEShop.
     */
    private int enable;
    /**
     * Start and end are kept as raw strings; no parsing or ordering check happens here, so an end
     * before the start is stored as given.
     */
    private String startDatetime;
    private String endDatetime;
    /**
     * Each detail list may be null when not supplied; the long constructor and the setters store
     * the caller's list directly without copying, so later changes through either reference are
     * seen by both.
     */
    private List<SdkPromotionGift> sdkPromotionGifts;
    private List<SdkPromotionProductDiscount> sdkPromotionProductDiscounts;
    private List<SdkPromotionProductRedemption> sdkPromotionProductRedemption;
    private List<SdkPromotionSecondProductHalfPrice> sdkPromotionSecondProductHalfPrices;
    /**
     * Groups listed here can point back to this rule through their own field; no code here keeps
     * the two directions in step, so setting one side leaves the other unchanged.
     */
    private List<SdkPromotionSecondProductHalfPriceGroup> sdkPromotionSecondProductHalfPriceGroups;
    private List<SdkPromotionCombo> sdkPromotionCombos;
    private List<SdkPromotionComboGroup> sdkPromotionComboGroups;
    private List<SdkPromotionCashBack> sdkPromotionCashBacks;
    /**
     * The coupon object and promotionCouponUid are separate fields and nothing here derives one
     * from the other; setting the coupon does not update the uid, nor the reverse.
     */
    private SdkPromotionCoupon sdkPromotionCoupon;
    private long promotionCouponUid;
    private int forCustomer;
    /**
     * Stored as text only; no cron parsing or validation happens in this class, so a malformed
     * expression is kept as given.
     */
    private String cronExpression;
    private String excludeDateTime;
    /**
     * Boxed Integer fields such as this one, discountHighPriceProductFirst, useType and sortValue
     * start as null, so a caller that unboxes the getter result into an int gets a
     * NullPointerException when the value was never set.
     */
    private Integer enjoyCustomerDiscount;
    /**
     * Null means no value was set; a BigDecimal of zero is a different value and is kept as such.
     */
    private BigDecimal maxDiscountableQuantity;
    private Integer discountHighPriceProductFirst;
    private int forShop;
    private int forEShop;
    private String promotionImageUrl;
    /**
     * Boxed so that null stands apart from 0, whereas the primitive promotionCouponUid reads 0
     * when unset.
     */
    private Long shoppingCardRuleUid;
    private Integer shoppingCardRuleUserId;
    private Integer useType;
    private Integer sortValue;

    /**
     * Builds a rule carrying only its uid: all lists and boxed fields are null and all primitive
     * fields are 0 until setters fill them.
     */
    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    /**
     * Sets the uid, naming and schedule fields, every detail list, the coupon and its uid in
     * argument order; forCustomer, cronExpression, excludeDateTime and every field declared after
     * them are not parameters and keep their defaults (0 or null) until set separately.
     */
    public SdkPromotionRule(long uid, String name, String type, int enable, String startDatetime, String endDatetime, List<SdkPromotionGift> sdkPromotionGifts, List<SdkPromotionProductDiscount> sdkPromotionProductDiscounts, List<SdkPromotionProductRedemption> sdkPromotionProductRedemption, List<SdkPromotionSecondProductHalfPrice> sdkPromotionSecondProductHalfPrices, List<SdkPromotionSecondProductHalfPriceGroup> sdkPromotionSecondProductHalfPriceGroups, List<SdkPromotionCombo> sdkPromotionCombos, List<SdkPromotionComboGroup> sdkPromotionComboGroups, List<SdkPromotionCashBack> sdkPromotionCashBacks, SdkPromotionCoupon sdkPromotionCoupon, long promotionCouponUid) {
        this.uid = uid;
        this.name = name;
        this.type = type;
        this.enable = enable;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.sdkPromotionGifts = sdkPromotionGifts;
        this.sdkPromotionProductDiscounts = sdkPromotionProductDiscounts;
        this.sdkPromotionProductRedemption = sdkPromotionProductRedemption;
        this.sdkPromotionSecondProductHalfPrices = sdkPromotionSecondProductHalfPrices;
        this.sdkPromotionSecondProductHalfPriceGroups = sdkPromotionSecondProductHalfPriceGroups;
        this.sdkPromotionCombos = sdkPromotionCombos;
        this.sdkPromotionComboGroups = sdkPromotionComboGroups;
        this.sdkPromotionCashBacks = sdkPromotionCashBacks;
        this.sdkPromotionCoupon = sdkPromotionCoupon;
        this.promotionCouponUid = promotionCouponUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public List<SdkPromotionGift> getSdkPromotionGifts() {
        return sdkPromotionGifts;
    }

    public void setSdkPromotionGifts(List<SdkPromotionGift> sdkPromotionGifts) {
        this.sdkPromotionGifts = sdkPromotionGifts;
    }

    public List<SdkPromotionProductDiscount> getSdkPromotionProductDiscounts() {
        return sdkPromotionProductDiscounts;
    }

    public void setSdkPromotionProductDiscounts(List<SdkPromotionProductDiscount> sdkPromotionProductDiscounts) {
        this.sdkPromotionProductDiscounts = sdkPromotionProductDiscounts;
    }

    /**
     * Accessor names keep the field's singular form, so bean-style property lookup sees this list
     * as sdkPromotionProductRedemption, not a plural name.
     */
    public List<SdkPromotionProductRedemption> getSdkPromotionProductRedemption() {
        return sdkPromotionProductRedemption;
    }

    public void setSdkPromotionProductRedemption(List<SdkPromotionProductRedemption> sdkPromotionProductRedemption) {
        this.sdkPromotionProductRedemption = sdkPromotionProductRedemption;
    }

    public List<SdkPromotionSecondProductHalfPrice> getSdkPromotionSecondProductHalfPrices() {
        return sdkPromotionSecondProductHalfPrices;
    }

    public void setSdkPromotionSecondProductHalfPrices(List<SdkPromotionSecondProductHalfPrice> sdkPromotionSecondProductHalfPrices) {
        this.sdkPromotionSecondProductHalfPrices = sdkPromotionSecondProductHalfPrices;
    }

    public List<SdkPromotionSecondProductHalfPriceGroup> getSdkPromotionSecondProductHalfPriceGroups() {
        return sdkPromotionSecondProductHalfPriceGroups;
    }

    public void setSdkPromotionSecondProductHalfPriceGroups(List<SdkPromotionSecondProductHalfPriceGroup> sdkPromotionSecondProductHalfPriceGroups) {
        this.sdkPromotionSecondProductHalfPriceGroups = sdkPromotionSecondProductHalfPriceGroups;
    }

    public List<SdkPromotionCombo> getSdkPromotionCombos() {
        return sdkPromotionCombos;
    }

    public void setSdkPromotionCombos(List<SdkPromotionCombo> sdkPromotionCombos) {
        this.sdkPromotionCombos = sdkPromotionCombos;
    }

    public List<SdkPromotionComboGroup> getSdkPromotionComboGroups() {
        return sdkPromotionComboGroups;
    }

    public void setSdkPromotionComboGroups(List<SdkPromotionComboGroup> sdkPromotionComboGroups) {
        this.sdkPromotionComboGroups = sdkPromotionComboGroups;
    }

    public SdkPromotionCoupon getSdkPromotionCoupon() {
        return sdkPromotionCoupon;
    }

    public void setSdkPromotionCoupon(SdkPromotionCoupon sdkPromotionCoupon) {
        this.sdkPromotionCoupon = sdkPromotionCoupon;
    }

    public List<SdkPromotionCashBack> getSdkPromotionCashBacks() {
        return sdkPromotionCashBacks;
    }

    public void setSdkPromotionCashBacks(List<SdkPromotionCashBack> sdkPromotionCashBacks) {
        this.sdkPromotionCashBacks = sdkPromotionCashBacks;
    }

    /**
     * Returns 0 when no coupon uid was given, as the field is a primitive long; there is no
     * separate not-set marker.
     */
    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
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

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public Integer getEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(Integer enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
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

    public int getForShop() {
        return forShop;
    }

    public void setForShop(int forShop) {
        this.forShop = forShop;
    }

    public int getForEShop() {
        return forEShop;
    }

    public void setForEShop(int forEShop) {
        this.forEShop = forEShop;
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

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public Integer getSortValue() {
        return sortValue;
    }

    public void setSortValue(Integer sortValue) {
        this.sortValue = sortValue;
    }
}
