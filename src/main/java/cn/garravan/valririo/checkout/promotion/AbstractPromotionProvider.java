/*
 * Builds the narrowed lookups of PromotionRepository on top of the plain fetches a subclass
 * supplies. Each one calls the matching fetch, walks the result and keeps the entries that pass a
 * uid, product or amount test, returning a new list in source order. Option-package lookups by uid
 * share one uid map stored in the current DiscountContext's property bag under
 * "promotionOptionPackagesMap", so findOptionPackages runs only when that key is absent. The other
 * filters fetch again on every call.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.promotion2.ComboGroup;
import cn.garravan.valririo.checkout.promotion2.CouponTemplate;
import cn.garravan.valririo.checkout.promotion2.ProductDiscountRule;
import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.garravan.valririo.checkout.promotion2.PromotionProduct;
import cn.garravan.valririo.checkout.promotion2.PromotionRule;
import cn.garravan.valririo.checkout.promotion2.RedemptionRule;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽象的 PromotionRepository 实现。包含一些基础实现，子类只需要实现基础的方法即可
 */
public abstract class AbstractPromotionProvider implements PromotionRepository {

    @Override
    public List<ComboGroup> findOptionPackagesByUids(List<Long> uids, Integer promotionType) {
        Map<Long, ComboGroup> optionPackages = new HashMap<>();
        DiscountContext ctx = DiscountContext.getCurrent();

        // uid 到可选商品组合的映射缓存在当前折扣上下文中
        if (ctx.getPropertyBag().hasProperty("promotionOptionPackagesMap")) {
            // A map stored earlier in this context is reused whatever promotionType is passed, so
            // every call within one context sees the packages from the first fetch.
            optionPackages = (Map<Long, ComboGroup>) ctx.getPropertyBag().getProperty("promotionOptionPackagesMap");
        } else {
            List<ComboGroup> list = findOptionPackages(promotionType);

            for (ComboGroup optionPackage : list) {
                // 重复的 uid 只保留第一个
                if (optionPackages.containsKey(optionPackage.getUid())) {
                    continue;
                }

                optionPackages.put(optionPackage.getUid(), optionPackage);
            }

            // Stored after the loop, so the cache holds the complete map with duplicates removed;
            // later calls in this context skip the fetch.
            ctx.getPropertyBag().putProperty("promotionOptionPackagesMap", optionPackages);
        }

        List<ComboGroup> data = new ArrayList<>();

        // The result follows the order of uids. Unknown uids are skipped, and a uid listed twice
        // yields the same package twice.
        for (Long uid : uids) {
            if (optionPackages.containsKey(uid)) {
                data.add(optionPackages.get(uid));
            }
        }
        return data;
    }

    @Override
    public List<CouponTemplate> findPrintableRulesByAmount(Date now, BigDecimal totalAmount, Long promotionActivityUid, Integer promotionType) {
        List<CouponTemplate> data = findPrintRules(now, promotionActivityUid, promotionType);
        List<CouponTemplate> result = new ArrayList<>();

        for (CouponTemplate couponRule : data) {
            // A zero printing requirement keeps the coupon at any total. Otherwise the coupon is
            // dropped only when the required amount exceeds the total: a required amount of 100 is
            // dropped for a total of 80 and kept for a total of 100.
            if (couponRule.getPrintingRequireAmount() != 0 && couponRule.getRequiredAmount().compareTo(totalAmount) > 0) {
                continue;
            }

            result.add(couponRule);
        }

        return result;
    }

    @Override
    public List<ProductPointExchange> findRulesByUidAndProducts(long promotionActivityUid, List<Long> productUids, Integer promotionType) {
        List<ProductPointExchange> rules = findProductRules(promotionActivityUid, promotionType);

        List<ProductPointExchange> result = new ArrayList<>();
        for (ProductPointExchange rule : rules) {
            if (productUids.contains(rule.getProductUid())) {
                result.add(rule);
            }
        }

        return result;
    }

    @Override
    public List<ProductDiscountRule> findProductRulesByUids(Date now, List<Long> productUids, Long promotionActivityUid, Integer promotionType) {
        List<ProductDiscountRule> data = findProductPromotions(now, promotionActivityUid, promotionType);
        List<ProductDiscountRule> result = new ArrayList<>();

        for (ProductDiscountRule discountRule : data) {
            // Rules with product uid 0 are always kept; others need their uid in productUids. For
            // example, the list [5, 7] keeps rules for 0, 5 and 7 and drops a rule for 9.
            if (discountRule.getProductUid() != 0 && !productUids.contains(discountRule.getProductUid())) {
                continue;
            }

            result.add(discountRule);
        }

        return result;
    }

    @Override
    public List<RedemptionRule> findTotalAmountRules(Date now, BigDecimal totalAmount, Long promotionActivityUid, Integer promotionType) {
        List<RedemptionRule> data = findTotalAmountRulesByDate(now, promotionActivityUid, promotionType);
        List<RedemptionRule> result = new ArrayList<>();

        for (RedemptionRule discountRule : data) {
            // Equal amounts pass: a rule that requires 50 is kept for a total of 50 and dropped
            // for 49.99.
            if (discountRule.getRequireTotalAmount().compareTo(totalAmount) > 0) {
                continue;
            }

            result.add(discountRule);
        }

        return result;
    }

    @Override
    public List<PromotionRule> findItemGroupsByProducts(Date now, List<Long> productUids, Long promotionActivityUid, Integer promotionType) {
        List<PromotionRule> data = findItemGroups(now, promotionActivityUid, promotionType);
        List<PromotionRule> result = new ArrayList<>();

        for (PromotionRule packageCombinePromo : data) {
            // Works on a copy, so the removals below leave the rule's own product list untouched.
            // The rule is added whole, with all its products.
            List<PromotionProduct> pList = new ArrayList<>(packageCombinePromo.getProducts());

            // Walks backwards so that removing index i does not shift elements that are not yet
            // checked.
            for (int i = pList.size() - 1; i >= 0; i--) {
                if (!productUids.contains(pList.get(i).getProductUid())) {
                    pList.remove(i);
                }
            }

            if (!pList.isEmpty()) {
                result.add(packageCombinePromo);
            }
        }

        return result;
    }

}
