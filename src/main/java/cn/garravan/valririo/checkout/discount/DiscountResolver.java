/*
 * Derives alternative discount calculations from one DiscountCalculation and caches each in a
 * field. The customer-point and manual-rule paths set a flag on the shared context and rerun
 * DiscountEngine.calculate. They clear the flag in a finally block, so the context is restored
 * even if calculation throws. isMatchingDiscount decides whether a result honours the requested
 * coupons and expected rules. buildExpectedRuleResult collects the user's date schedules that
 * target basket items.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.filter.BasketItemFilter;
import cn.garravan.valririo.checkout.promotion2.PromotionSchedule;
import cn.garravan.valririo.checkout.promotion2.PromotionTrigger;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItemReason;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects correct discount result for points, manual rules, and rule matching.
 */
public class DiscountResolver {
    /**
     * Both caches stay null until their resolve method first runs, and are reused afterwards.
     */
    private DiscountCalculation customerPointResult;
    private DiscountCalculation manualRuleResult;

    private DiscountCalculation discountResult;

    public DiscountResolver(DiscountCalculation discountResult) {
        this.discountResult = discountResult;
    }

    public DiscountCalculation resolveCustomerPointResult() {
        if (this.customerPointResult == null) {
            DiscountContext discountContext = this.discountResult.getContext();
            
            // If the context already applies customer points, the wrapped result is already the
            // point result and no recalculation is needed.
            if (discountContext.isApplyCustomerPoint()) {
                this.customerPointResult = this.discountResult;
            } else if (discountContext.getCustomer() != null && discountContext.getCustomer().getPoint() != null && discountContext.getCustomer().getPoint().compareTo(BigDecimal.ZERO) > 0) {
                discountContext.setApplyCustomerPoint(true);
                try {
                    this.customerPointResult = DiscountEngine.getInstance().calculate(discountContext);
                } finally {
                    discountContext.setApplyCustomerPoint(false);
                }
            } else {
                this.customerPointResult = this.discountResult;
            }
        }

        return this.customerPointResult;
    }

    /**
     * Returns the calculation's promotion rule uids, which isMatchingDiscount compares against
     * expected rule uids.
     */
    private List<Long> collectItemUids(DiscountCalculation discountCalculation) {
        return discountCalculation.getPromotionRuleUids();
    }


    public PromotionTrigger buildExpectedRuleResult() {
        PromotionTrigger promotionTrigger = new PromotionTrigger();
        // Schedules are looked up by the context's discount date and user id.
        List<PromotionSchedule> schedules = DiscountEngine.getInstance().getCustomerService().findDateRules(this.discountResult.getContext().getDiscountDate(), discountResult.getContext().getUserId());
        // A null schedule list is treated as none, giving an empty trigger.
        if (schedules == null) {
            return promotionTrigger;
        }
        for (PromotionSchedule schedule : schedules) {
            List<BasketItem> matchedItems = BasketItemFilter.filterBasketItems(this.discountResult.getContext().getBasket().getBasketItems(), schedule.getTargets());
            // Schedules whose targets match no basket item are left out of the trigger.
            if (!matchedItems.isEmpty()) {
                PromotionTrigger.TriggerItem triggerItem = new PromotionTrigger.TriggerItem();
                triggerItem.setBasketItems(matchedItems);
                triggerItem.setSchedule(schedule);
                promotionTrigger.getItems().add(triggerItem);
            }
        }

        return promotionTrigger;
    }

    DiscountCalculation resolveManualRuleResult() {
        DiscountContext discountContext = this.discountResult.getContext();
        // When the context is already limited to manual expected rules, the wrapped result is
        // returned without caching it.
        if (this.discountResult.getContext().isOnlyIncludeManualExpectedPromotionRule()) {
            return this.discountResult;
        } else if (this.manualRuleResult != null) {
            return this.manualRuleResult;
        } else if (discountContext.isOnlyIncludeManualExpectedPromotionRule()) {
            this.manualRuleResult = this.discountResult;
            return this.manualRuleResult;
        } else if (this.isMatchingDiscount(this.discountResult)) {
            this.manualRuleResult = this.discountResult;
            return this.manualRuleResult;
        } else {
            discountContext.setOnlyIncludeManualExpectedPromotionRule(true);

            try {

                // A rerun result is kept only if it matches; otherwise the wrapped result is
                // cached in its place, so later calls skip the rerun.
                this.manualRuleResult = DiscountEngine.getInstance().calculate(discountContext);
                if (this.isMatchingDiscount(this.manualRuleResult)) {
                    return this.manualRuleResult;
                }

                this.manualRuleResult = this.discountResult;
            } finally {
                discountContext.setOnlyIncludeManualExpectedPromotionRule(false);

            }


            return this.manualRuleResult;
        }
    }

    /**
     * Returns true only if every credential coupon code appears among the result's coupon codes,
     * ignoring case, and every selected expected rule uid appears among the result's rule uids. An
     * empty coupon list or empty expected items skips that check.
     */
    public boolean isMatchingDiscount(DiscountCalculation discountCalculation) {
        DiscountContext discountContext = discountCalculation.getContext();
        if (!discountContext.getDiscountCredential().getCoupons().isEmpty()) {
            List<Coupon> coupons = discountContext.getDiscountCredential().getCoupons();

            for (Coupon coupon : coupons) {
                boolean matchFound = false;

                for (String code : discountCalculation.getCouponCodes()) {
                    if (coupon.getCode().equalsIgnoreCase(code)) {
                        matchFound = true;
                        break;
                    }
                }

                if (!matchFound) {
                    return false;
                }
            }
        }

        if (!discountContext.getExpectedPromotionRule().getExpectedMatchingRuleItems().isEmpty()) {
            List<Long> promotionRuleUids = this.collectItemUids(discountCalculation);
            List<ExpectedMatchingRuleItemReason> reasonList = new ArrayList<>();
            reasonList.add(ExpectedMatchingRuleItemReason.COUPON);
            reasonList.add(ExpectedMatchingRuleItemReason.FORCE);
            List<Long> resultUids = discountContext.getExpectedPromotionRule().getExpectedMatchingRuleUids(reasonList);
            // Uids of expected items with reason COUPON or FORCE take priority. For example, if
            // uid 5 is COUPON and uid 7 has another reason, only 5 must be present; if neither
            // qualifies, both 5 and 7 must be present.
            List<Long> matchingUids = resultUids.size() == 0 ? discountContext.getExpectedPromotionRule().getExpectedMatchingRuleUids() : resultUids;

            for (Long uid : matchingUids) {
                boolean matchFound = false;

                for (Long ruleUid : promotionRuleUids) {
                    // Comparing the long values rather than the Long objects avoids reference
                    // comparison of boxed values.
                    if (uid.longValue() == ruleUid.longValue()) {
                        matchFound = true;
                        break;
                    }
                }

                if (!matchFound) {
                    return false;
                }
            }
        }

        return true;
    }
}
