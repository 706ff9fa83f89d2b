/*
 * Declares every promotion lookup that checkout makes. These are plain fetches keyed by date,
 * activity uid and promotionType, plus narrowed variants that take a basket total, product uids or
 * option-package uids. AbstractPromotionProvider implements the narrowed variants by filtering the
 * plain fetches, so an implementation built on it supplies only the rest.
 * PromotionProviderRegistry installs an implementation on the DiscountEngine.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.promotion2.BasketQuorumRule;
import cn.garravan.valririo.checkout.promotion2.CategoryInfo;
import cn.garravan.valririo.checkout.promotion2.ComboGroup;
import cn.garravan.valririo.checkout.promotion2.ComboPromotion;
import cn.garravan.valririo.checkout.promotion2.CustomerDayPointRule;
import cn.garravan.valririo.checkout.promotion2.CustomerDiscountRule;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.promotion2.CouponTemplate;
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

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 促销活动数据读取接口
 */
public interface PromotionRepository {

    List<PromotionActivity> findCurrentCategories(Date now, Integer promotionType);

    List<CategoryInfo> findCategories(Integer promotionType);

    List<BasketQuorumRule> findActiveRules(Date now, Long promotionActivityUid, Integer promotionType);

    List<ProductDiscountRule> findProductPromotions(Date now, Long promotionActivityUid, Integer promotionType);

    /**
     * AbstractPromotionProvider answers this from findProductPromotions, keeping the rules whose
     * product uid is 0 or in productUids. Implementations may override it to query directly.
     */
    List<ProductDiscountRule> findProductRulesByUids(Date now, List<Long> productUids, Long promotionActivityUid, Integer promotionType);

    List<RedemptionRule> findTotalAmountRulesByDate(Date now, Long promotionActivityUid, Integer promotionType);

    /**
     * Derived in AbstractPromotionProvider from findTotalAmountRulesByDate, keeping the rules
     * whose required total is at most totalAmount.
     */
    List<RedemptionRule> findTotalAmountRules(Date now, BigDecimal totalAmount, Long promotionActivityUid, Integer promotionType);

    List<PromotionSchedule> findDateRules(Date now, Integer promotionType);

    List<CustomerPassProduct> findRulesByUid(long promotionActivityUid, Integer promotionType);

    List<CustomerPassProduct> listAllRules(Integer promotionType);

    /**
     * Derived from findProductRules by keeping the exchanges whose product uid is in productUids.
     */
    List<ProductPointExchange> findRulesByUidAndProducts(long promotionActivityUid, List<Long> productUids, Integer promotionType);

    List<ProductPointExchange> findProductRules(long promotionActivityUid, Integer promotionType);

    List<ProductDateRange> findSimpleRules(Integer promotionType);

    /**
     * Takes promotionType before the activity uid, unlike the other keyed lookups.
     */
    PointMultipleRule findPromotion(Integer promotionType, long promotionActivityUid);

    List<ComboPromotion> findSpecialRules(Date now, Long promotionActivityUid, Integer promotionType);

    List<CouponTemplate> findPrintRules(Date now, Long promotionActivityUid, Integer promotionType);

    /**
     * Derived from findPrintRules. A template is dropped only when it has a nonzero printing
     * requirement and a required amount above totalAmount.
     */
    List<CouponTemplate> findPrintableRulesByAmount(Date now, BigDecimal totalAmount, Long promotionActivityUid, Integer promotionType);

    List<CustomerDiscountRule> findCouponRules(Date now, Long promotionActivityUid, Integer promotionType);

    List<RuleCredential> findComboRules(Integer promotionType);

    List<TieredRule> findScheduleRules(Date now, Long promotionActivityUid, Integer promotionType);

    List<PromotionRuleCredential> findBundleRules(Integer promotionType);

    List<PromotionRule> findItemGroups(Date now, Long promotionActivityUid, Integer promotionType);

    /**
     * Derived from findItemGroups. A rule is returned whole when at least one of its products is
     * in productUids.
     */
    List<PromotionRule> findItemGroupsByProducts(Date now, List<Long> productUids, Long promotionActivityUid, Integer promotionType);

    List<ComboGroup> findOptionPackages(Integer promotionType);

    /**
     * Derived from findOptionPackages through a uid map cached per DiscountContext; results follow
     * the order of uids.
     */
    List<ComboGroup> findOptionPackagesByUids(List<Long> uids, Integer promotionType);

    List<PromotionDiscountRule> findPromotionTypes(Integer promotionType);

    List<PointExchangeRule> findRuleSets(Integer promotionType);

    List<RedemptionComboRule> findMemberRules(Date now, Long promotionActivityUid, Integer promotionType);

    List<EntityBinding> findUidRules(Long promotionActivityUid, Integer promotionType);

    /**
     * 转换字符串
     */
    String toText(Object value);

    CustomerDayPointRule findSettings(Integer promotionType);

    PointRule findDefaultRule(Integer promotionType);

    void release(Object list);
}
