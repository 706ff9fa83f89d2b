/*
 * Holds the state of one discount computation for a DiscountContext and derives the payable
 * amounts from it. Discounts are added to a shared collection and then grouped lazily by
 * DiscountGroupBuilder. getGroups caches those groups, and getAllDiscounts flattens them. The
 * amounts build on each other: discounted subtotal, then item tax and service fee, then additional
 * rates on their sum, then grand subtotal, rounding and the final total. The coupon, reward point
 * and point helpers are built with this object and call back into it. addDiscount leaves the group
 * caches alone, so clearGroups must run before the totals reflect discounts added later.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount2.ExpectedMatchingTracker;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.vo.AdditionalRatePriceItem;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountCollection;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.GiftBundleBasketItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠计算结果。
 */
public class DiscountCalculation {
    private Map<Long, BasketItemDiscount> discountsByIdA = new HashMap<Long, BasketItemDiscount>();
    private Map<Long, BasketItemDiscount> halfPriceDiscountsByProduct = new HashMap<>();
    private List<GiftBundleBasketItem> giftBundleItems = new ArrayList<>();
    private List<RedemptionBasketItem> redemptionItems = new ArrayList<>();
    private Map<Long, BasketItemDiscount> customerDiscountsByProduct = new HashMap<>();
    /**
     * Only stored through setTotalDiscount; none of the amount methods here read it.
     */
    private BigDecimal totalDiscount;
    private DiscountContext context;
    private List<BasketItemDiscount> appliedDiscounts = new ArrayList<>();
    /**
     * Built with this object; getCoupon runs its awardCoupon before every read of coupon.
     */
    private CouponAwarder couponHelper = new CouponAwarder(this);
    private Coupon coupon;
    /**
     * Groups built without coupons, or set by setGroups; when present, getGroups returns these in
     * place of cachedDiscountGroups.
     */
    private List<BasketItemDiscountGroup> cachedGroups;
    /**
     * Groups built with coupons by getGroups on first use; null means they are not built yet.
     */
    private List<BasketItemDiscountGroup> cachedDiscountGroups;
    private List<BasketItemDiscount> pendingDiscounts = new ArrayList<>();
    private BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
    private PointRewardCalculator rewardPointHelper = new PointRewardCalculator(this);
    private DiscountResolver pointHelper = new DiscountResolver(this);
    private List<BasketItem> basketItems;
    private BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    private BigDecimal customerRewardPoint;
    /**
     * Starts at 100 until setPointRatio replaces it.
     */
    private BigDecimal pointRatio = new BigDecimal(100);
    private List<RuleCredential> promotionCoupons = new ArrayList<>();
    private boolean pointsApplied;
    private BigDecimal redemptionPrice;
    private PropertyBag propertyBag = new PropertyBag();
    private BasketItemDiscountCollection discountCollection = new BasketItemDiscountCollection();
    /**
     * Built once in the constructor from the context's expected point exchange rule.
     */
    private ExpectedMatchingTracker expectedPointRule;

    /**
     * The context must be non-null, since the constructor reads its expected point exchange rule
     * at once.
     */
    public DiscountCalculation(DiscountContext context) {
        this.context = context;
        expectedPointRule = new ExpectedMatchingTracker(context.getExpectedPointExchangeProductAndMoneyRule());
    }

    /**
     * Copies the basket's items with BasketHelper.copyAll on the first call and keeps that list,
     * so basket changes made afterwards are not seen unless setBasketItems replaces it.
     */
    public List<BasketItem> getBasketItems() {
        if (basketItems == null) {

            basketItems = BasketHelper.copyAll(getBasket().getBasketItems());
        }
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public Map<Long, BasketItemDiscount> getHalfPriceDiscountsByProduct() {
        return halfPriceDiscountsByProduct;
    }

    public Map<Long, BasketItemDiscount> getCustomerDiscountsByProduct() {
        return customerDiscountsByProduct;
    }

    public BigDecimal getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(BigDecimal totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    /**
     * Grand subtotal less rounding, cut to 2 decimals with HALF_EVEN: 88.375 becomes 88.38 and
     * 88.365 becomes 88.36.
     */
    public BigDecimal getTotalAmountAfterDiscountAppliedWithAdditionalPrice() {
        return getGrandSubtotal().subtract(getRounding()).setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Gap between the item prices after discount from DiscountUtils and the tax-exclusive
     * discounted subtotal, kept at 5 decimals; for example 113.00 minus 100.00 gives 13.00000.
     */
    public BigDecimal getTaxFeeBase() {
        BigDecimal amountAfterDiscount = DiscountUtils.sumBasketItemsPriceAfterDiscount(getAllDiscounts());
        return amountAfterDiscount.subtract(getDiscountedSubtotal()).setScale(5, RoundingMode.HALF_EVEN);
    }

    /**
     * Tax on the service fee, zero unless the context levies tax on it and has a tax rate; rates
     * are percents, so a fee of 10 at rate 6 gives 0.60000.
     */
    public BigDecimal getServiceFeeTax() {
        BigDecimal rv = BigDecimal.ZERO;
        if (!context.getServiceFeeLevyTax()) return rv;
        if (context.getTaxFeeRate() == null) return rv;
        // Division by 100 always terminates, so the divide without a scale or rounding mode cannot
        // throw.
        rv = rv.add(getServiceFee().multiply(context.getTaxFeeRate()).divide(BigDecimal.valueOf(100)));
        return rv.setScale(5, RoundingMode.HALF_EVEN);
    }

    /**
     * Item tax plus the tax charged on the service fee.
     */
    public BigDecimal getTaxFee() {
        return getTaxFeeBase().add(getServiceFeeTax());
    }

    /**
     * 获取服务费金额
     */
    public BigDecimal getServiceFee() {
        BigDecimal rv = BigDecimal.ZERO;
        // No service fee rate means no fee at all.
        if (context.getServiceFeeRate() == null) return rv;

        BigDecimal baseAmount = rv;
        // The base is either the discounted subtotal or the basket total before discounts, as the
        // context chooses; the latter reads the context's basket items, not the list from
        // getBasketItems. A base of 200 at rate 10 gives 20.00000.
        if (context.isServiceFeeBaseOnDiscountResult()) {
            baseAmount = getDiscountedSubtotal();
        } else {
            baseAmount = BasketHelper.totalAmount(context.getBasket().getBasketItems());
        }
        rv = baseAmount.multiply(context.getServiceFeeRate()).divide(BigDecimal.valueOf(100));
        return rv.setScale(5, RoundingMode.HALF_EVEN);
    }

    /**
     * Charge for one named item, computed on discounted subtotal plus tax fee plus service fee.
     */
    public BigDecimal getAdditionalRate(String item) {


        return calculateAdditionalRate(item, null);
    }

    private BigDecimal calculateAdditionalRate(String item, BigDecimal amount) {
        BigDecimal rv = BigDecimal.ZERO;
        if (context.getAdditionalRatePriceItems() == null
                || context.getAdditionalRatePriceItems().size() == 0)
            return rv;

        // A null amount means the base is derived here: discounted subtotal plus tax fee plus
        // service fee.
        if (amount == null) {
            BigDecimal dsTotal = getDiscountedSubtotal();
            BigDecimal taxFee = getTaxFee();
            BigDecimal serviceFee = getServiceFee();
            amount = dsTotal.add(taxFee).add(serviceFee);
        }

        // Names match ignoring case and the loop stops at the first match, so an unknown name
        // gives zero; a base of 150 at rate 5 yields 7.50000.
        for (AdditionalRatePriceItem oItem : context.getAdditionalRatePriceItems()) {
            if (oItem.getName().equalsIgnoreCase(item)) {
                rv = rv.add(amount.multiply(oItem.getRate()).divide(BigDecimal.valueOf(100)));
                break;
            }
        }
        return rv.setScale(5, RoundingMode.HALF_EVEN);
    }

    /**
     * Adds the charge of every configured item on the same base; each is looked up again by name,
     * so entries sharing a name each add the rate of the first of them.
     */
    private BigDecimal sumAdditionalRates(BigDecimal amount) {
        BigDecimal rv = BigDecimal.ZERO;
        if (context.getAdditionalRatePriceItems() == null
                || context.getAdditionalRatePriceItems().size() == 0)
            return rv;
        for (AdditionalRatePriceItem oItem : context.getAdditionalRatePriceItems()) {
            rv = rv.add(calculateAdditionalRate(oItem.getName(), amount));
        }

        return rv.setScale(5, RoundingMode.HALF_EVEN);
    }

    /**
     * Computes the base once and hands it down, so sumAdditionalRates does not rebuild it for each
     * item.
     */
    public BigDecimal getAdditionalRateAmount() {
        BigDecimal dsTotal = getDiscountedSubtotal();
        BigDecimal taxFee = getTaxFee();
        BigDecimal serviceFee = getServiceFee();
        BigDecimal amount = dsTotal.add(taxFee).add(serviceFee);

        return sumAdditionalRates(amount);
    }

    /**
     * With no discounts, or only discounts whose every type is CUSTOMER_PASS_PRODUCT_DISCOUNT,
     * this is zero; a discount with an empty type list does not count either.
     */
    public BigDecimal getRounding() {
        // 仅当存在次卡商品优惠以外的优惠时才计算抹零
        boolean hasNonPassProductDiscount = getAllDiscounts().stream().anyMatch(d -> d.getDiscountTypes().stream().anyMatch(t -> t != DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT));
        return hasNonPassProductDiscount ? DiscountUtils.roundDiscountAmount(getGrandSubtotal(), context.getRoundingType()) : BigDecimal.ZERO;
    }

    /**
     * Summed over the flattened groups, so it follows whatever getGroups has cached.
     */
    public BigDecimal getDiscountedSubtotal() {
        return DiscountUtils.sumPriceAfterDiscountWithoutTax(getAllDiscounts());
    }

    /**
     * Subtotal, tax fee, service fee and additional rate charges added together, for example 100 +
     * 13 + 10 + 5 = 128; the later parts each recompute the subtotal themselves.
     */
    public BigDecimal getGrandSubtotal() {
        BigDecimal dst = getDiscountedSubtotal();
        BigDecimal tf = getTaxFee();
        BigDecimal sf = getServiceFee();
        BigDecimal ads = getAdditionalRateAmount();
        return dst.add(tf).add(sf).add(ads);
    }

    public Basket getBasket() {
        return context.getBasket();
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public List<RedemptionBasketItem> getRedemptionItems() {
        return redemptionItems;
    }

    /**
     * Returns a new list on each call; the first call builds and caches the groups.
     */
    public List<BasketItemDiscount> getAllDiscounts() {
        List<BasketItemDiscount> rv = new ArrayList<>();
        List<BasketItemDiscountGroup> groups = getGroups();
        for (BasketItemDiscountGroup group : groups) {
            rv.addAll(group.getBasketItemDiscounts());
        }
        return rv;
    }

    /**
     * Drops both caches so the next getGroups or getGroupsWithoutCoupon builds the groups again.
     */
    public void clearGroups() {
        cachedGroups = null;
        cachedDiscountGroups = null;
    }

    /**
     * Runs the coupon awarder on every call, so the returned coupon reflects the awarder's latest
     * run.
     */
    public Coupon getCoupon() {
        couponHelper.awardCoupon();
        return coupon;
    }

    void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public DiscountContext getContext() {
        return context;
    }

    public List<BasketItemDiscount> getAppliedDiscounts() {
        return appliedDiscounts;
    }

    public List<BasketItemDiscount> getPendingDiscounts() {
        return pendingDiscounts;
    }

    public BigDecimal getAppliedCustomerPoint() {
        return appliedCustomerPoint;
    }

    public void setAppliedCustomerPoint(BigDecimal appliedCustomerPoint) {
        this.appliedCustomerPoint = appliedCustomerPoint;
    }

    /**
     * Computed by the reward point calculator on the first call and kept; a null result is
     * recomputed on the next call.
     */
    public BigDecimal getCustomerRewardPoint() {
        if (customerRewardPoint == null)
            customerRewardPoint = rewardPointHelper.calculateReward();
        return customerRewardPoint;
    }

    /**
     * Goes into the collection only; cached groups and the totals built on them stay as they were
     * until clearGroups.
     */
    public void addDiscount(BasketItemDiscount discount) {
        getDiscountCollection().add(discount);
    }

    public DiscountResolver getPointHelper() {
        return pointHelper;
    }

    public BasketItemDiscountCollection getDiscountCollection() {
        return discountCollection;
    }

    void setDiscountCollection(BasketItemDiscountCollection discountCollection) {
        this.discountCollection = discountCollection;
    }

    /**
     * Price after discount of the pass product discounts, less each item's additional price before
     * discount with tax times its quantity; 50 with one item of additional price 2 and quantity 3
     * leaves 44. Reads the raw collection, not the groups.
     */
    public BigDecimal getCustomerPassProductDiscountLeft() {
        List<BasketItemDiscount> discounts = getDiscountsByType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
        BigDecimal rv = DiscountUtils.sumBasketItemsPriceAfterDiscount(discounts);
        for (BasketItemDiscount discount : discounts) {
            for (BasketItem item : discount.getBasketItems()) {
                rv = rv.subtract(discount.getSingleBasketItemAdditionalPriceBeforeDiscountWithTax(item).multiply(item.getQuantity()));
            }
        }
        return rv;
    }

    /**
     * Filters a copy of the collection's list, so filtering cannot change the collection itself.
     */
    public List<BasketItemDiscount> getDiscountsByTypeStrict(DiscountType type) {
        return DiscountUtils.filterByDiscountTypeStrict(new ArrayList(getDiscountCollection().getBasketItemDiscounts()), type);
    }

    public List<BasketItemDiscount> getDiscountsByType(DiscountType type) {
        return DiscountUtils.filterByDiscountType(new ArrayList<BasketItemDiscount>(getDiscountCollection().getBasketItemDiscounts()), type);
    }

    public List<BasketItemDiscount> getCustomerDiscounts() {
        return getFilteredCustomerDiscounts(false);
    }

    /**
     * Keeps discounts of the customer and enjoy customer types and drops those of the pass product
     * type, working on a copy of the collection's list.
     */
    public List<BasketItemDiscount> getFilteredCustomerDiscounts(boolean strict) {
        List<DiscountType> patternTypes = new ArrayList<>();
        patternTypes.add(DiscountType.CUSTOMER_DISCOUNT);
        patternTypes.add(DiscountType.ENJOY_CUSTOMER_DISCOUNT);
        List<DiscountType> exclusiveTypes = new ArrayList<>();
        exclusiveTypes.add(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
        return DiscountUtils.filterByIncludeAndExcludeTypes(
                new ArrayList(getDiscountCollection().getBasketItemDiscounts()),
                patternTypes,
                exclusiveTypes);
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public BigDecimal getPointRatio() {
        return pointRatio;
    }

    public void setPointRatio(BigDecimal pointRatio) {
        this.pointRatio = pointRatio;
    }

    public boolean isPointsApplied() {
        return pointsApplied;
    }

    public void setPointsApplied(boolean pointsApplied) {
        this.pointsApplied = pointsApplied;
    }

    /**
     * Groups built without coupons take priority; otherwise groups with coupons are built once and
     * cached. So after getGroupsWithoutCoupon has run, getAllDiscounts and every total use the
     * coupon-free groups until clearGroups.
     */
    List<BasketItemDiscountGroup> getGroups() {
        if (cachedGroups != null)
            return cachedGroups;
        if (cachedDiscountGroups != null)
            return cachedDiscountGroups;
        cachedDiscountGroups = new DiscountGroupBuilder(this).groupDiscounts(false);
        return cachedDiscountGroups;
    }

    /**
     * Package-level override of the coupon-free cache, which then shadows the groups getGroups
     * would build.
     */
    void setGroups(List<BasketItemDiscountGroup> groups) {
        this.cachedGroups = groups;
    }

    /**
     * Package-level override of the coupon cache, used only while no coupon-free groups are
     * cached.
     */
    void setDiscountGroups(List<BasketItemDiscountGroup> groups) {
        this.cachedDiscountGroups = groups;
    }

    /**
     * Builds the coupon-free groups once; because they land in cachedGroups, getGroups returns
     * them too from then on.
     */
    public List<BasketItemDiscountGroup> getGroupsWithoutCoupon() {
        if (cachedGroups != null)
            return cachedGroups;
        cachedGroups = new DiscountGroupBuilder(this).groupDiscounts(true);
        return cachedGroups;
    }

    /**
     * Collects coupon codes in the order of getCouponUids, taking the first matching coupon of the
     * context's credential for each uid and skipping codes already collected.
     */
    public List<String> getCouponCodes() {
        List<String> rv = new ArrayList<>();
        for (Long id : getCouponUids()) {
            for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
                if (coupon.getPromotionCouponUid() == id && !rv.contains(coupon.getCode())) {
                    rv.add(coupon.getCode());
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Promotion coupon uids of the held credentials in order; credentials without one are skipped,
     * and repeats are kept.
     */
    public List<Long> getCouponUids() {
        List<Long> rv = new ArrayList<>();
        List<RuleCredential> crds = getPromotionCoupons();
        for (RuleCredential crd : crds) {
            if (crd.getPromotionCouponUid() == null)
                continue;
            rv.add(crd.getPromotionCouponUid());
        }
        return rv;
    }

    public List<RuleCredential> getPromotionCoupons() {
        return promotionCoupons;
    }

    public void setPromotionCoupons(List<RuleCredential> promotionCoupons) {
        this.promotionCoupons = promotionCoupons;
    }

    public void addPromotionCoupon(RuleCredential pc) {
        promotionCoupons.add(pc);
    }

    /**
     * Labels of credentials that carry a range uid, without repeats and in first-seen order.
     */
    public List<String> getPromotionCouponCodes() {
        List<String> rv = new ArrayList<>();
        List<RuleCredential> crds = getPromotionCoupons();
        for (RuleCredential crd : crds) {
            if (crd.getRangeUid() == null)
                continue;
            if (!rv.contains(crd.getLabel())) {
                rv.add(crd.getLabel());
            }
        }
        return rv;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public ExpectedMatchingTracker getExpectedPointRule() {
        return expectedPointRule;
    }

    /**
     * Total amount of the given credential's rule over all grouped discounts, worked out by
     * DiscountUtils.
     */
    public BigDecimal getTotalPromotionRuleAmount(RuleCredential credential) {
        return DiscountUtils.totalPromotionRuleAmount(getAllDiscounts(), credential);
    }

    /**
     * Collects the rule uid of every composite of every grouped discount; null or non-positive
     * uids are left out and repeats are kept.
     */
    public List<Long> getPromotionRuleUids() {
        List<Long> rv = new ArrayList<>();
        for (BasketItemDiscount discount : getAllDiscounts()) {
            for (DiscountComposite composite : discount.getDiscountComposites()) {
                Long uid = composite.getPromotionRuleCredential().getPromotionRuleUid();
                if (uid != null && uid > 0) {
                    rv.add(uid);
                }
            }
        }
        return rv;
    }

    /**
     * Same check that DiscountEngine.calculate uses to decide whether to run again with coupon
     * rules.
     */
    public boolean isPointExpected() {
        return pointHelper.isMatchingDiscount(this);
    }
}
