/*
 * Applies date-bounded point exchange rules when the context's product-and-money flag is set. Each
 * rule runs only if the discount date lies in its range and its product uid list contains the
 * customer's uid. The expected point rule matches basket items for the rule's promotion group.
 * Each matched item whose rule point amount is within the balance becomes a discount with a money
 * composite and a points composite, and their per-unit values times quantity are added to the
 * calculation totals. The item then leaves the basket, and each checked rule's match is recorded.
 */
package cn.garravan.valririo.checkout.discount.rule.point;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion2.ProductDateRange;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.List;

public class PointProductDiscountStrategy implements DiscountStrategy {

    @Override
    public void apply(DiscountContext context, DiscountCalculation discountCalculation) {
        if (!context.isApplyCustomerPoint()) {
            return;
        }

        if (!context.isApplyPointExchangeProductAndMoneyRule()) {
            return;
        }

        if (context.getCustomer() == null) {
            return;
        }

        BigDecimal point = context.getCustomer().getPoint();
        if (point == null || !(point.compareTo(BigDecimal.ZERO) > 0)) {
            return;
        }

        List<ProductDateRange> exchangeRules = DiscountEngine.getInstance().getCustomerService().findSimpleRules(context.getUserId()); // 获取积分换商品规则
        if (exchangeRules == null || exchangeRules.isEmpty()) {
            return;
        }

        List<BasketItem> items = discountCalculation.getBasketItems();

        for (ProductDateRange rule : exchangeRules) {
            // 判断是否是满足条件的兑换规则
            if (rule.getBeginDateTime().compareTo(context.getDiscountDate()) > 0) {
                continue;
            }
            if (rule.getEndDateTime().compareTo(context.getDiscountDate()) < 0) {
                continue;
            }
            if (!rule.getProductUids().contains(context.getCustomer().getUid())) {
                continue;
            }

            // A rule is skipped when nothing matches its promotion group or the expected point
            // rule reports the match as unavailable.
            ExpectedMatchingRuleItem ruleItem = discountCalculation.getExpectedPointRule().matchItem(rule.getPromotionGroupUid(), items);
            if (ruleItem == null || !discountCalculation.getExpectedPointRule().isAvailable(ruleItem)) {
                continue;
            }

            // Iterates the list returned by copyAll while removing from items, and each discount
            // holds the item from that list.
            List<BasketItem> copyedItems = BasketHelper.copyAll(ruleItem.getBasketItems());
            for (BasketItem matchedItem : copyedItems) {
                // The rule's point amount is compared with the balance held at the start, which
                // the loop does not reduce.
                if (rule.getDiscountAmount().compareTo(point) <= 0) {
                    // 是满足条件的兑换规则就立即生成
                    BasketItemDiscount discount = buildPointDiscount(matchedItem, rule, discountCalculation);
                    // Composite values are per unit, so they are scaled by quantity, e.g. 50
                    // points per unit × quantity 2 adds 100 applied points.
                    for (DiscountComposite discountComposite : discount.getDiscountComposites()) {
                        if (discountComposite.getAppliedCustomerPoint() != null) {
                            BigDecimal appliedPoint = discountComposite.getAppliedCustomerPoint().multiply(matchedItem.getQuantity());
                            discountCalculation.setAppliedCustomerPoint(discountCalculation.getAppliedCustomerPoint().add(appliedPoint));
                        }
                        if (discountComposite.getAppliedMoneyFromCustomerPoint() != null) {
                            BigDecimal appliedMoney = discountComposite.getAppliedMoneyFromCustomerPoint().multiply(matchedItem.getQuantity());
                            discountCalculation.setAppliedMoneyFromCustomerPoint(discountCalculation.getAppliedMoneyFromCustomerPoint().add(appliedMoney));
                        }
                    }
                    BasketHelper.removeItem(items, matchedItem);

                    discountCalculation.getDiscountCollection().add(discount);
                }
            }

            // The match is recorded even when no matched item was affordable.
            discountCalculation.getExpectedPointRule().recordMatch(ruleItem);
        }
    }

    /**
     * Builds a discount for one matched item with two composites. The money composite's rate comes
     * from calculateAdjustedRatio with the rule rate × quantity against 100. Its per-unit price is
     * the drop in the pre-tax total divided by quantity, e.g. 60 before and 45 after with quantity
     * 3 gives 5. The points composite carries the rule's point amount per unit, with rate 100 and
     * no price reduction.
     */
    private BasketItemDiscount buildPointDiscount(BasketItem basketItem, ProductDateRange productDateRange, DiscountCalculation calculation) {
        BasketItemDiscount itemDiscount = new BasketItemDiscount(calculation, basketItem.getProductUid());
        itemDiscount.getBasketItems().add(basketItem);
        itemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
        itemDiscount.setQuantity(basketItem.getQuantity());

        {
            DiscountComposite discountComposite = new DiscountComposite();
            discountComposite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
            discountComposite.setPointExchangeRuleUid(productDateRange.getPromotionGroupUid());

            // The total must be read before setDiscount changes the rate, or the difference below
            // would be zero.
            BigDecimal dPrice = itemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
            BigDecimal discountRate = DiscountUtils.calculateAdjustedRatio(itemDiscount.getBasketItems(), productDateRange.getDiscountRate().multiply(basketItem.getQuantity()), BigDecimal.valueOf(100));
            discountComposite.setDiscount(discountRate);
            itemDiscount.setDiscount(discountRate);
            // The per-unit price is kept to 10 decimal places with half-even rounding.
            dPrice = dPrice.subtract(itemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax()).divide(itemDiscount.getQuantity(), 10, BigDecimal.ROUND_HALF_EVEN);
            discountComposite.setDiscountPrice(dPrice);
            discountComposite.setAppliedMoneyFromCustomerPoint(dPrice);
            itemDiscount.addDiscountComposite(discountComposite);
        }

        {
            DiscountComposite discountComposite = new DiscountComposite();
            discountComposite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
            discountComposite.setPointExchangeRuleUid(productDateRange.getPromotionGroupUid());
            discountComposite.setAppliedCustomerPoint(productDateRange.getDiscountAmount());
            discountComposite.setDiscount(BigDecimal.valueOf(100));
            discountComposite.setDiscountPrice(BigDecimal.ZERO);
            itemDiscount.addDiscountComposite(discountComposite);
        }

        return itemDiscount;
    }
}
