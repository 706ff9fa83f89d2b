/*
 * Bundles what the promotion filters need for one pass: the context holder, the running discount
 * calculation, and a tracker of expected matching rules. The tracker is built from the
 * calculation's context, so the calculation and its context must be non-null at construction.
 */
package cn.garravan.valririo.checkout.discount.filter;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount2.ExpectedMatchingTracker;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.List;

public class FilterContext {
    private DiscountContextHolder promotionFilter;
    private DiscountCalculation discountResult;
    private ExpectedMatchingTracker expectedRuleHelper;

    public FilterContext(DiscountContextHolder promotionFilter, DiscountCalculation discountResult) {
        this.promotionFilter = promotionFilter;
        this.discountResult = discountResult;
        // The tracker is created once per FilterContext. It is shared by every caller of
        // getExpectedRuleHelper.
        this.expectedRuleHelper = new ExpectedMatchingTracker(discountResult.getContext().getExpectedPromotionRule());
    }

    public List<BasketItem> getBasketItems() {
        // Reads through to the calculation on every call, so it reflects the calculation's current
        // basket rather than a snapshot.
        return this.discountResult.getBasketItems();
    }

    public DiscountCalculation getDiscountResult() {
        return this.discountResult;
    }

    public ExpectedMatchingTracker getExpectedRuleHelper() {
        return this.expectedRuleHelper;
    }

    public DiscountContextHolder getPromotionFilter() {
        return this.promotionFilter;
    }
}
