/*
 * Computes discounts for a DiscountContext by applying a fixed, ordered list of strategies to a
 * fresh DiscountCalculation. calculate registers the context as current, logs once per property
 * bag through the repository's release, fills in missing item tax rates, and returns a bare
 * calculation when the basket has no items. Otherwise it loads customer categories and runs the
 * pipeline. If the point helper reports no match, it turns the coupons into expected promotion
 * rules on the context and runs the pipeline again, then resolves the manual rule result. One-time
 * steps are guarded by flags in the context's property bag, and the shared INSTANCE holds the
 * repository those steps read.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount2.CustomerDiscountStrategy;
import cn.garravan.valririo.checkout.discount2.CustomerPassProductStrategy;
import cn.garravan.valririo.checkout.discount2.DiscountRuleDispatcher;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount2.EntireDiscountStrategy;
import cn.garravan.valririo.checkout.discount2.ExpectedTotalStrategy;
import cn.garravan.valririo.checkout.discount2.ItemManualDiscountStrategy;
import cn.garravan.valririo.checkout.discount.rule.point.PointMoneyDiscountStrategy;
import cn.garravan.valririo.checkout.discount.rule.point.PointOneProductDiscountStrategy;
import cn.garravan.valririo.checkout.discount.rule.point.PointProductDiscountStrategy;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.b.a.b.promotion.CashBackDiscountRule;
import cn.garravan.valririo.checkout.b.a.b.promotion.ComboPromotionDiscount;
import cn.garravan.valririo.checkout.b.a.b.promotion.GiftPromotion;
import cn.garravan.valririo.checkout.b.a.b.promotion.GradientDiscountRule;
import cn.garravan.valririo.checkout.b.a.b.promotion.HalfPriceRule;
import cn.garravan.valririo.checkout.b.a.b.promotion.PromotionProductDiscount;
import cn.garravan.valririo.checkout.b.a.b.promotion.PromotionRedemption;
import cn.garravan.valririo.checkout.b.a.b.promotion.PromotionRedemptionRule;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.promotion.PromotionRepository;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItemReason;
import cn.garravan.valririo.checkout.vo.PropertyBag;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠计算入口。
 */
public class DiscountEngine {
    /**
     * Shared instance; the attach helpers and logCustomerCall read the repository from it, not
     * from the engine running the calculation.
     */
    private static DiscountEngine INSTANCE = new DiscountEngine();
    /**
     * Built on first use and reused for every later context.
     */
    private List<DiscountStrategy> steps;
    private DiscountRuleDispatcher ruleGroupA;
    private DiscountRuleDispatcher ruleGroupB;
    private DiscountRuleDispatcher ruleGroupC;
    private PromotionRepository customerService;
    /**
     * Held in a field so the same object sits in the pipeline and can be reached again;
     * getExpectedPointRules calls it directly.
     */
    private CustomerPassProductStrategy expectedPointStep = new CustomerPassProductStrategy();
    /**
     * Added last to the pipeline.
     */
    private PointMoneyDiscountStrategy couponDiscountStep = new PointMoneyDiscountStrategy();
    /**
     * getSteps(context, helper) looks for this exact object in the list to decide whether points
     * count as applied.
     */
    private CustomerDiscountStrategy expectedRuleStep = new CustomerDiscountStrategy();


    /**
     * The three dispatchers must exist before getSteps places them in the pipeline.
     */
    public DiscountEngine() {
        initRuleGroupA();
        initRuleGroupB();
        initRuleGroupC();
    }

    /**
     * Gift, combo, half price and product promotions, handed to one dispatcher in this order.
     */
    private void initRuleGroupA() {
        ruleGroupA = new DiscountRuleDispatcher();
        List<PromotionItemFilter> group = new ArrayList<>();
        group.add(new GiftPromotion());
        group.add(new ComboPromotionDiscount());
        group.add(new HalfPriceRule());
        group.add(new PromotionProductDiscount());
        ruleGroupA.setRules(group);
    }

    /**
     * Gradient discount and the two redemption filters, run as one pipeline step after the
     * customer discount step.
     */
    private void initRuleGroupB() {
        ruleGroupB = new DiscountRuleDispatcher();
        List<PromotionItemFilter> group = new ArrayList<>();
        group.add(new GradientDiscountRule());
        group.add(new PromotionRedemptionRule());
        group.add(new PromotionRedemption());
        ruleGroupB.setRules(group);
    }

    /**
     * Cash back alone, run after group B and before the entire discount step.
     */
    private void initRuleGroupC() {
        ruleGroupC = new DiscountRuleDispatcher();
        List<PromotionItemFilter> group = new ArrayList<>();
        group.add(new CashBackDiscountRule());
        ruleGroupC.setRules(group);
    }

    /**
     * Order matters because the steps run in list order on the same calculation. Point product,
     * manual item and expected total steps come first, then the promotion groups with the customer
     * discount step between A and B, then the entire discount, and the point money step last.
     */
    protected List<DiscountStrategy> getSteps(DiscountContext context) {
        if (steps == null) {
            List<DiscountStrategy> ls = new ArrayList<>();
            ls.add(new PointProductDiscountStrategy());
            ls.add(new ItemManualDiscountStrategy());
            ls.add(new ExpectedTotalStrategy());

            ls.add(new PointOneProductDiscountStrategy());
            ls.add(expectedPointStep);

            ls.add(ruleGroupA);
            ls.add(expectedRuleStep);
            ls.add(ruleGroupB);
            ls.add(ruleGroupC);
            ls.add(new EntireDiscountStrategy());

            ls.add(couponDiscountStep);
            steps = ls;
        }
        return steps;
    }

    public DiscountCalculation calculate(DiscountContext context) {
        DiscountContext.setCurrent(context);
        PropertyBag bag = context.getPropertyBag();
        // Defaults to true, so only the outermost call on a property bag logs; that call sets the
        // flag to false and later removes the key, so the next top-level call logs again.
        boolean requiredLogCall = (boolean) (bag.getProperty("requireLog", true));
        if (requiredLogCall) {
            logCustomerCall(context);
            context.getPropertyBag().putProperty("requireLog", false);
        }
        attachTaxFeeRate(context);

        DiscountCalculation helper = new DiscountCalculation(context);
        // Without basket items, the bare calculation is returned and the current context is
        // cleared.
        if (context.getBasket() == null || context.getBasket().getBasketItems() == null || context.getBasket().getBasketItems().isEmpty()) {
            if (requiredLogCall) {
                context.getPropertyBag().removeProperty("requireLog");
            }
            DiscountContext.setCurrent(null);
            return helper;
        }
        attachCustomerCategories(context);
        DiscountCalculation rv = createCalculation(context);
        DiscountResolver pointHelper = rv.getPointHelper();
        // If the first pass does not match, the coupons are added to the context as expected
        // promotion rules and a fresh calculation is run on the updated context.
        if (!pointHelper.isMatchingDiscount(rv)) {
            attachCouponRules(context);
            rv = createCalculation(context);
        }
        // The point helper may hand back another calculation, which becomes the result.
        rv = rv.getPointHelper().resolveManualRuleResult();
        if (requiredLogCall) {
            context.getPropertyBag().removeProperty("requireLog");
        }
        DiscountContext.setCurrent(null);
        return rv;
    }

    /**
     * Resets the phase to NORMAL each time, since attachCouponRules leaves the context in the
     * conversion phase.
     */
    private DiscountCalculation createCalculation(DiscountContext context) {
        DiscountCalculation helper = new DiscountCalculation(context);
        context.setDiscountCalculationPhase(CouponConversionMode.NORMAL);
        getSteps(context, helper);
        return helper;
    }

    /**
     * Does nothing without coupons. Otherwise it runs the pipeline in the conversion phase on a
     * scratch calculation, then records expected promotion rule matches tagged COUPON on the
     * context.
     */
    private void attachCouponRules(DiscountContext context) {
        if (context.getDiscountCredential().getCoupons().isEmpty())
            return;
        DiscountCalculation discount = new DiscountCalculation(context);
        List<RuleCredential> comboRulesPreloaded = DiscountEngine.getInstance().getCustomerService().findComboRules(context.getUserId());
        // Pairs each coupon with the preloaded combo rules whose coupon uid passes the check
        // below; when several pass, the last one is kept.
        Map<Coupon, RuleCredential> couponRuleMap = new HashMap<>();
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            for (RuleCredential preloadedRuleCredential : comboRulesPreloaded) {
                if (preloadedRuleCredential.getPromotionCouponUid() == null)
                    continue;
                if (coupon.getPromotionCouponUid() == preloadedRuleCredential.getPromotionCouponUid()) {
                    couponRuleMap.put(coupon, preloadedRuleCredential);
                }
            }
        }

        context.setDiscountCalculationPhase(CouponConversionMode.CONVERT_COUPON_TO_EXPECTED_PROMOTION_RULE);
        getSteps(context, discount);
        // Each group of the scratch result yields expected rule items that are added to the
        // context.
        if (!discount.getCouponCodes().isEmpty()) {
            List<BasketItemDiscountGroup> groups = discount.getGroups();
            for (BasketItemDiscountGroup group : groups) {
                List<ExpectedMatchingRuleItem> tem = DiscountUtils.buildExpectedMatchingRuleItems(group);
                for (ExpectedMatchingRuleItem item : tem) {
                    item.setExpectedMatchingRuleItemReason(ExpectedMatchingRuleItemReason.COUPON);
                    context.getExpectedPromotionRule().addExpectMatch(item);
                }
            }
        }
        // Coupons the scratch run did not use but that have a paired rule still add an expected
        // match for that rule, with no items.
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            if (discount.getCouponCodes().contains(coupon.getCode()))
                continue;
            if (!couponRuleMap.containsKey(coupon))
                continue;
            context.getExpectedPromotionRule().addExpectMatch(couponRuleMap.get(coupon).getPromotionRuleUid(), new ArrayList(), ExpectedMatchingRuleItemReason.COUPON);
        }


    }

    /**
     * Marks points as applied before any step runs whenever the list holds expectedRuleStep, which
     * the default list always does; the steps then run in order on the shared calculation.
     */
    private void getSteps(DiscountContext context, DiscountCalculation helper) {
        List<DiscountStrategy> steps = getSteps(context);
        if (steps.contains(expectedRuleStep)) {
            helper.setPointsApplied(true);
        }
        for (DiscountStrategy step : steps) {
            step.apply(context, helper);
        }
    }

    /**
     * Gives each basket item without its own tax rate the context's rate; skipped for a null or
     * zero rate, for an empty basket, or when the property bag flag shows it already ran.
     */
    private void attachTaxFeeRate(DiscountContext context) {
        if (context.getTaxFeeRate() == null || context.getTaxFeeRate().compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        if (context.getBasket().getBasketItems().size() == 0)
            return;
        if ((Boolean) (context.getPropertyBag().getProperty("basketItemTaxFeeRateAttached", false)))
            return;
        for (BasketItem item : context.getBasket().getBasketItems()) {
            if (item.getTaxFeeRate() == null) {
                item.setTaxFeeRate(context.getTaxFeeRate());
            }
        }
        context.getPropertyBag().putProperty("basketItemTaxFeeRateAttached", true);
    }

    /**
     * Loads the user's bundle rules from the repository as customer categories, once per property
     * bag.
     */
    private void attachCustomerCategories(DiscountContext context) {
        if ((Boolean) (context.getPropertyBag()
                .getProperty("PromotionRuleCustomerCategoriesAttached", false))) {
            return;
        }

        context.setPromotionRuleCustomerCategories(
                DiscountEngine.getInstance().getCustomerService().findBundleRules(context.getUserId()));
        context.getPropertyBag().putProperty("PromotionRuleCustomerCategoriesAttached", true);

    }

    /**
     * Uses the same strategy instance that runs in the pipeline.
     */
    public List<CustomerPassProduct> getExpectedPointRules(DiscountContext context) {
        return expectedPointStep.findCustomerPassProducts(context);
    }

    public static DiscountEngine getInstance() {
        return INSTANCE;
    }

    public PromotionRepository getCustomerService() {
        return customerService;
    }

    /**
     * Also stores the repository on the shared instance; on that instance the check finds it
     * already set and stops.
     */
    public void setCustomerService(PromotionRepository customerService) {
        this.customerService = customerService;
        if (INSTANCE.getCustomerService() != customerService) {
            INSTANCE.setCustomerService(customerService);
        }
    }

    /**
     * Passes the context to the shared repository's release, so a repository must be set on
     * INSTANCE first.
     */
    public static void logCustomerCall(Object context) {
        getInstance().getCustomerService().release(context);
    }
}
