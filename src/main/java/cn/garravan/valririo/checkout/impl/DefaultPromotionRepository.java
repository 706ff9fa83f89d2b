/*
 * Serves the promotion data that checkout reads by handing each PromotionRepository lookup to one
 * query or DAO object. Each of these objects is created once with the repository and kept for its
 * lifetime. Filtering by amount, product list or option-package uid comes from
 * AbstractPromotionProvider, which calls back into the plain fetches defined here.
 * findProductRulesByUids is the exception: it is overridden here to ask the discount query
 * directly. Several objects serve more than one lookup, and registerHandler changes the
 * pass-product DAO used by both pass-product lookups. Most lookups ignore promotionType and pass
 * on only the date and activity uid.
 */
package cn.garravan.valririo.checkout.impl;

import cn.garravan.valririo.checkout.promotion.AbstractPromotionProvider;
import cn.garravan.valririo.checkout.promotion.query.CashBackRuleDao;
import cn.garravan.valririo.checkout.promotion.query.CashCouponRuleDao;
import cn.garravan.valririo.checkout.promotion.query.ComboPromotionQuery;
import cn.garravan.valririo.checkout.promotion.query.CouponQuery;
import cn.garravan.valririo.checkout.promotion.query.CustomerCategoryPointRuleDao;
import cn.garravan.valririo.checkout.promotion.query.CustomerCategoryQuery;
import cn.garravan.valririo.checkout.promotion.query.CustomerManagementDao;
import cn.garravan.valririo.checkout.promotion.query.FestivalPointRuleDao;
import cn.garravan.valririo.checkout.promotion.query.GiftPromotionQuery;
import cn.garravan.valririo.checkout.promotion.query.GradientDiscountQuery;
import cn.garravan.valririo.checkout.promotion.query.MarketingRuleLoader;
import cn.garravan.valririo.checkout.promotion.query.OptionPackageQuery;
import cn.garravan.valririo.checkout.promotion.query.PassProductDao;
import cn.garravan.valririo.checkout.promotion.query.PassProductFilter;
import cn.garravan.valririo.checkout.promotion.query.PointRuleDao;
import cn.garravan.valririo.checkout.promotion.query.ProductDiscountQuery;
import cn.garravan.valririo.checkout.promotion.query.ProductRedemptionGroupQuery;
import cn.garravan.valririo.checkout.promotion.query.ProductRedemptionQuery;
import cn.garravan.valririo.checkout.promotion.query.ProductSelectionRuleQuery;
import cn.garravan.valririo.checkout.promotion.query.PromotionQuery;
import cn.garravan.valririo.checkout.promotion.query.SecondProductHalfPriceQuery;
import cn.garravan.valririo.checkout.promotion2.BasketQuorumRule;
import cn.garravan.valririo.checkout.promotion2.CategoryInfo;
import cn.garravan.valririo.checkout.promotion2.ComboGroup;
import cn.garravan.valririo.checkout.promotion2.ComboPromotion;
import cn.garravan.valririo.checkout.promotion2.CouponTemplate;
import cn.garravan.valririo.checkout.promotion2.CustomerDayPointRule;
import cn.garravan.valririo.checkout.promotion2.CustomerDiscountRule;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.promotion2.EntityBinding;
import cn.garravan.valririo.checkout.promotion2.PointExchangeRule;
import cn.garravan.valririo.checkout.promotion2.PointMultipleRule;
import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.garravan.valririo.checkout.promotion2.ProductDateRange;
import cn.garravan.valririo.checkout.promotion2.ProductDiscountRule;
import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.garravan.valririo.checkout.promotion2.PromotionActivity;
import cn.garravan.valririo.checkout.promotion2.PromotionDiscountRule;
import cn.garravan.valririo.checkout.promotion2.PromotionRule;
import cn.garravan.valririo.checkout.promotion2.PromotionRuleCredential;
import cn.garravan.valririo.checkout.promotion2.PromotionSchedule;
import cn.garravan.valririo.checkout.promotion2.RedemptionComboRule;
import cn.garravan.valririo.checkout.promotion2.RedemptionRule;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.promotion2.TieredRule;

import java.util.Date;
import java.util.List;

public class DefaultPromotionRepository extends AbstractPromotionProvider {

    /**
     * This PointRuleDao backs five lookups: findDefaultRule, findProductRules, findPromotionTypes,
     * findRuleSets and findSimpleRules.
     */
    private PointRuleDao productStore = new PointRuleDao();
    private PromotionQuery activeStore = new PromotionQuery();
    private OptionPackageQuery printRuleStore = new OptionPackageQuery();
    private ProductRedemptionGroupQuery optionStore = new ProductRedemptionGroupQuery();
    private ProductSelectionRuleQuery productPromoStore = new ProductSelectionRuleQuery();
    private CustomerManagementDao settingsStore = new CustomerManagementDao();
    private CustomerCategoryPointRuleDao promotionStore = new CustomerCategoryPointRuleDao();
    private FestivalPointRuleDao typeStore = new FestivalPointRuleDao();
    private GradientDiscountQuery specialStore = new GradientDiscountQuery();
    private CustomerCategoryQuery amountStore = new CustomerCategoryQuery();
    private MarketingRuleLoader dateStore = new MarketingRuleLoader();
    private CashCouponRuleDao categoryStore = new CashCouponRuleDao();
    private GiftPromotionQuery memberStore = new GiftPromotionQuery();
    private ProductRedemptionQuery conditionStore = new ProductRedemptionQuery();
    /**
     * Backs both findProductPromotions and findProductRulesByUids, so both product-discount
     * lookups read this same query object.
     */
    private ProductDiscountQuery scheduleStore = new ProductDiscountQuery();
    private SecondProductHalfPriceQuery bundleStore = new SecondProductHalfPriceQuery();
    private ComboPromotionQuery defaultStore = new ComboPromotionQuery();
    private CashBackRuleDao simpleStore = new CashBackRuleDao();
    /**
     * This CouponQuery serves both findPrintRules (coupon templates) and findComboRules (coupon
     * rule credentials).
     */
    private CouponQuery comboStore = new CouponQuery();
    /**
     * Shared by findRulesByUid and listAllRules, and it is the object whose filter registerHandler
     * sets.
     */
    private PassProductDao ruleStore = new PassProductDao();

    @Override
    public List<BasketQuorumRule> findActiveRules(Date now, Long promotionActivityUid, Integer promotionType) {
        return memberStore.queryGiftRules(now, promotionActivityUid);
    }

    @Override
    public List<ProductDiscountRule> findProductPromotions(Date now, Long promotionActivityUid, Integer promotionType) {
        return scheduleStore.loadProductDiscounts(now, promotionActivityUid);
    }

    @Override
    public List<ProductDiscountRule> findProductRulesByUids(Date now, List<Long> productUids, Long promotionActivityUid, Integer promotionType) {
        // Overrides the base-class version, which would fetch every product discount and keep the
        // rules whose product uid is 0 or in the list. Here the product list goes straight to the
        // query instead.
        return scheduleStore.loadProductDiscountsForProducts(now, productUids, promotionActivityUid);
    }

    @Override
    public List<RedemptionRule> findTotalAmountRulesByDate(Date now, Long promotionActivityUid, Integer promotionType) {
        // Supplies the unfiltered list that findTotalAmountRules in the base class narrows by
        // required total amount.
        return conditionStore.loadProductRedemptions(now, promotionActivityUid);
    }

    @Override
    public List<PromotionRule> findItemGroups(Date now, Long promotionActivityUid, Integer promotionType) {
        // Supplies the list that findItemGroupsByProducts in the base class narrows to rules with
        // at least one matching product.
        return bundleStore.loadSecondProductHalfPriceRules(now, promotionActivityUid);
    }

    @Override
    public List<ComboPromotion> findSpecialRules(Date now, Long promotionActivityUid, Integer promotionType) {
        // The middle argument of queryComboRules is passed as null, so only the date and activity
        // uid reach the combo query.
        return defaultStore.queryComboRules(now, null, promotionActivityUid);
    }

    @Override
    public List<CouponTemplate> findPrintRules(Date now, Long promotionActivityUid, Integer promotionType) {
        // Returns unfiltered templates. findPrintableRulesByAmount in the base class drops those
        // whose printing threshold exceeds the basket total.
        return comboStore.getAvailableCoupons(now, promotionActivityUid);
    }

    @Override
    public List<CustomerPassProduct> findRulesByUid(long promotionActivityUid, Integer promotionType) {
        // The uid goes to getPassProductsByCustomer on the same DAO that listAllRules reads.
        return ruleStore.getPassProductsByCustomer(promotionActivityUid);
    }

    @Override
    public List<CustomerPassProduct> listAllRules(Integer promotionType) {
        return ruleStore.getPassProductsWithPromotion();
    }

    @Override
    public PointRule findDefaultRule(Integer promotionType) {
        return productStore.getCustomerPointRule();
    }

    @Override
    public List<ProductPointExchange> findProductRules(long promotionActivityUid, Integer promotionType) {
        // Feeds findRulesByUidAndProducts in the base class, which keeps only the exchanges whose
        // product uid is in the given list.
        return productStore.getPointExchangeProducts(promotionActivityUid);
    }

    @Override
    public List<ComboGroup> findOptionPackages(Integer promotionType) {
        // findOptionPackagesByUids calls this only when its uid map is not yet cached in the
        // current DiscountContext.
        return printRuleStore.queryOptionPackages();
    }

    @Override
    public List<RedemptionComboRule> findMemberRules(Date now, Long promotionActivityUid, Integer promotionType) {
        return optionStore.loadProductRedemptionGroups(now, promotionActivityUid);
    }

    @Override
    public List<PromotionDiscountRule> findPromotionTypes(Integer promotionType) {
        // One of only two lookups that pass promotionType on, here to getCategoryPointSettings.
        return productStore.getCategoryPointSettings(promotionType);
    }

    @Override
    public List<PointExchangeRule> findRuleSets(Integer promotionType) {
        return productStore.getPointExchangeAmounts(promotionType);
    }

    @Override
    public List<EntityBinding> findUidRules(Long promotionActivityUid, Integer promotionType) {
        // The activity uid alone selects the product-selection items; no date is involved.
        return productPromoStore.loadProductSelectionRuleItems(promotionActivityUid);
    }

    @Override
    public List<CustomerDiscountRule> findCouponRules(Date now, Long promotionActivityUid, Integer promotionType) {
        return simpleStore.getCashBackRules(now, promotionActivityUid);
    }

    @Override
    public String toText(Object value) {
        // A null value maps to null rather than the text "null" that String.valueOf would give.
        if (value == null) {
            return null;
        }

        return value.toString();
    }

    @Override
    public CustomerDayPointRule findSettings(Integer promotionType) {
        return settingsStore.getCustomerManagement();
    }

    @Override
    public PointMultipleRule findPromotion(Integer promotionType, long promotionActivityUid) {
        // The activity uid is passed to getByCategoryUid as is; promotionType is not used.
        return promotionStore.getByCategoryUid(promotionActivityUid);
    }

    @Override
    public List<CategoryInfo> findCategories(Integer promotionType) {
        return typeStore.getFestivalPointRules();
    }

    @Override
    public List<TieredRule> findScheduleRules(Date now, Long promotionActivityUid, Integer promotionType) {
        return specialStore.queryGradientRules(now, promotionActivityUid);
    }

    @Override
    public List<PromotionRuleCredential> findBundleRules(Integer promotionType) {
        return amountStore.loadCustomerCategoryRules();
    }

    /**
     * Not declared by PromotionRepository, so callers need the concrete class to reach it. The
     * filter goes to the PassProductDao instance that findRulesByUid and listAllRules read from.
     */
    public void registerHandler(PassProductFilter handler) {
        ruleStore.setFilter(handler);
    }

    @Override
    public List<PromotionSchedule> findDateRules(Date now, Integer promotionType) {
        // Only the date reaches loadActiveRules.
        return dateStore.loadActiveRules(now);
    }

    @Override
    public List<ProductDateRange> findSimpleRules(Integer promotionType) {
        return productStore.getPointExchangeRules();
    }

    @Override
    public List<PromotionActivity> findCurrentCategories(Date now, Integer promotionType) {
        // getCashCouponRules takes no arguments, so neither now nor promotionType narrows the
        // result.
        return categoryStore.getCashCouponRules();
    }

    @Override
    public List<RuleCredential> findComboRules(Integer promotionType) {
        return comboStore.getCouponRuleCredentials();
    }

    @Override
    public void release(Object value) {

    }
}
