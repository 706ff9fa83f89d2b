/*
 * Applies tiered (gradient) promotions to a basket: it loads the scheduled tiered rules, keeps
 * those whose required products are in the basket, sorts each rule's tiers from highest threshold
 * down, and applies the first tier the basket reaches. Each rule works on a BasketItemCarrier that
 * shares the context's basket items and a list of item discounts. A rule that allows customer
 * discounts is applied directly on the current discounts. Any other rule is placed in a child node
 * of the discount tree as a replayable snapshot built on discounts with the customer-discount part
 * removed, and the builder then picks the best snapshot.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountNode;
import cn.garravan.valririo.checkout.discount.DiscountTreeBuilder;
import cn.garravan.valririo.checkout.discount.filter.BasketItemMatcher;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.promotion2.PromotionRule2;
import cn.garravan.valririo.checkout.promotion2.TierStep;
import cn.garravan.valririo.checkout.promotion2.TieredRule;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.discount3.Resettable;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemCarrier;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Items that receive a gradient discount are taken out of the context's basket list, so they are
 * not discounted again by this pass.
 */
public class GradientDiscountRule extends PromotionItemFilter {

    @Override
    public void applyFilters(DiscountTreeBuilder discountTreeBuilder) {
        final DiscountContextHolder promotionFilter = discountTreeBuilder.refreshContext().getPromotionFilter();
        final FilterContext indexHolder = discountTreeBuilder.refreshContext();
        final List<TieredRule> rules = loadRules(promotionFilter, indexHolder);
        // An empty rule list leaves the discount tree and results untouched.
        if (rules.size() == 0) {
            return;
        }
        final List<BasketItem> basketItems = indexHolder.getBasketItems();

        final BasketItemCarrier carrier = new BasketItemCarrier();
        carrier.setBasketItems(basketItems);

        DiscountNode discountNode = discountTreeBuilder.advanceCurrentNode();
        // Copy of the discounts in the result right now, kept so the snapshot below can take them
        // out and later put back those that no gradient discount covers.
        final List<BasketItemDiscount> existingDiscounts = new ArrayList<>(indexHolder.getDiscountResult().getDiscountCollection().getBasketItemDiscounts());
        //现有的折扣项，第一步移除会员卡折扣
        final List<BasketItemDiscount> clonedDiscounts = DiscountUtils.cloneDiscounts(indexHolder.getDiscountResult().getAppliedDiscounts());
        // Removes the customer-discount composite from each clone, so rules that do not stack with
        // customer discounts start from prices without it.
        for (BasketItemDiscount discount : clonedDiscounts) {
            DiscountUtils.removeDiscountComposite(discount, DiscountType.CUSTOMER_DISCOUNT);
        }
        for (final TieredRule rule : rules) {
            // Rules that stack with customer discounts need no alternative branch and are applied
            // once, straight onto the existing discounts.
            if (rule.isEnjoyCustomerDiscount()) {
                carrier.setBasketItemDiscounts(existingDiscounts);
                applyRuleToCarrier(indexHolder, carrier, rule);
                continue;
            }
            DiscountNode childrenNode = discountTreeBuilder.createChildNode(discountNode);

            // Attaches a null snapshot first, next to the replayable one attached below, so the
            // child node holds two snapshots for selectBestSnapshot to choose from.
            discountTreeBuilder.attachSnapshot(childrenNode, null);
            //在不含会员折扣的折扣列表上重新应用规则
            discountTreeBuilder.attachSnapshot(childrenNode, new Resettable() {
                @Override
                public void reset() {
                    // Takes every current discount out of the result before the rule is replayed
                    // on the clones.
                    for (BasketItemDiscount discount : existingDiscounts) {
                        indexHolder.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().remove(discount);
                    }
                    carrier.setBasketItemDiscounts(clonedDiscounts);
                    applyRuleToCarrier(indexHolder, carrier, rule);
                    // Gradient discounts now in the result; the cloned ones of the same type are
                    // added to both the result and this list so the product check below sees them.
                    List<BasketItemDiscount> gradientDiscounts = indexHolder.getDiscountResult().getDiscountsByType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
                    List<BasketItemDiscount> clonedGradientDiscounts = DiscountUtils.filterByDiscountTypeStrict(clonedDiscounts, DiscountType.PROMOTION_GRADIENT_DISCOUNT);
                    for (BasketItemDiscount mb : clonedGradientDiscounts) {
                        indexHolder.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(mb);
                        gradientDiscounts.add(mb);
                    }
                    // Restores each original discount whose product has no gradient discount, so a
                    // product ends up with either its gradient discount or its old discount.
                    for (BasketItemDiscount discount : existingDiscounts) {
                        boolean has = false;
                        for (BasketItemDiscount discount2 : gradientDiscounts) {
                            if (discount2.getProductUid() == discount.getProductUid()) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            indexHolder.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(discount);
                        }
                    }
                }
            });

            // Runs once per non-stacking rule, after both snapshots of that rule's child node are
            // attached.
            discountTreeBuilder.selectBestSnapshot(discountNode);
        }
    }

    /**
     * Points the carrier at the rule's product selection for this user, then measures the matched
     * items by amount or quantity, depending on requireQuantity. No tier is applied when no items
     * match, when no tier is reached, or when requireQuantity is neither 1 nor 0.
     */
    private void applyRuleToCarrier(final FilterContext indexHolder,
                                    final BasketItemCarrier carrier,
                                    final TieredRule rule) {
        final DiscountContextHolder promotionFilter = indexHolder.getPromotionFilter();

        carrier
                .setPromotionProductSelectionRuleItems(DiscountEngine.getInstance().getCustomerService().findUidRules(Long.valueOf(rule.getRequireProductUid()),
                        promotionFilter.getDiscountContext().getUserId()));

        final List<BasketItem> mergedBasketItems = carrier.getMergedBasketItems();
        if (mergedBasketItems.size() == 0) {
            return;
        }
        if (rule.getRequireQuantity() == 1) {
            //最低消费金额
            BigDecimal amount = carrier.getTotalAmount();
            List<TierStep> tiers = rule.getTierSteps();
            //取满足条件的最高一级计算折扣
            for (TierStep tier : tiers) {
                // Tiers are sorted by sortByPriority from highest requireValue to lowest, so the
                // first reached tier is the best one. Example: tiers 300, 200, 100 and an amount
                // of 250 skip 300 and apply 200.
                if (amount.compareTo(tier.getRequireValue()) < 0) {
                    continue;
                }
                applyGradientLevel(indexHolder, rule, tier, carrier);
                return;
            }
        } else if (rule.getRequireQuantity() == 0) {
            //最低购买数量
            BigDecimal amount = BasketHelper.totalQuantity(mergedBasketItems);
            List<TierStep> tiers = rule.getTierSteps();
            //取满足条件的最高一级计算折扣
            for (TierStep tier : tiers) {
                if (amount.compareTo(tier.getRequireValue()) < 0) {
                    continue;
                }
                applyGradientLevel(indexHolder, rule, tier, carrier);
                return;
            }
        }
    }

    /**
     * Fetches the rules scheduled for the discount date, customer uid (null when there is no
     * customer) and user id, then runs the inherited rule filters over them.
     */
    private List<TieredRule> loadRules(final DiscountContextHolder promotionFilter, final FilterContext indexHolder) {
        Long customerUid = promotionFilter.getDiscountContext().getCustomer() != null ? promotionFilter.getDiscountContext()
                .getCustomer().getUid() : null;
        //拿到规则
        List<TieredRule> gradientRules = DiscountEngine.getInstance().getCustomerService().findScheduleRules(promotionFilter.getDiscountContext()
                        .getDiscountDate(),
                customerUid,
                promotionFilter.getDiscountContext().getUserId());
        // A null result from the service is passed on as is.
        if (gradientRules == null) {
            return gradientRules;
        }
        return (List<TieredRule>) applyRuleFilters(promotionFilter, indexHolder, gradientRules);
    }

    /**
     * Runs the parent's filters first, then drops each tiered rule whose required product
     * selection matches no item in the basket.
     */
    @Override
    protected void filterItems(List<? extends PromotionRule2> items, FilterContext indexHolder) {
        super.filterItems(items, indexHolder);

        //过滤指定商品
        List<BasketItem> basketItems = indexHolder.getDiscountResult().getBasket().getBasketItems();
        uidsOf(basketItems);

        // Walks from the end so that removing a rule by index does not shift the rules not yet
        // checked.
        for (int index = items.size() - 1; index >= 0; index--) {
            TieredRule rule = (TieredRule) items.get(index);
            // A requireProductUid of zero or below means the rule is not tied to a product
            // selection and is always kept.
            if (rule.getRequireProductUid() <= 0) {
                continue;
            }
            if (BasketItemMatcher.filterBasketItems(basketItems,
                    DiscountEngine.getInstance().getCustomerService().findUidRules(Long.valueOf(rule
                                    .getRequireProductUid()),
                            indexHolder.getDiscountResult().getContext().getUserId())).size() == 0) {
                items.remove(index);
            }
        }
    }

    /**
     * After the parent's sort, orders each rule's tier steps by descending requireValue, which the
     * first-match search in applyRuleToCarrier depends on.
     */
    @Override
    protected void sortByPriority(DiscountContextHolder discountContextHolder, FilterContext filterContext,
                                  List<? extends PromotionRule2> items) {
        super.sortByPriority(discountContextHolder, filterContext, items);

        for (PromotionRule2 rule : items) {
            //对tier排序
            Collections.sort(((TieredRule) rule).getTierSteps(), new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareTiers((TierStep) o1, (TierStep) o2);
                }

                public int compareTiers(TierStep t1, TierStep t2) {
                    // Arguments are reversed (t2 against t1) to get descending order.
                    return t2.getRequireValue().compareTo(t1.getRequireValue());
                }
            });
        }
    }

    /**
     * Turns a tier into a percentage per item, where 100 means full price, and records the rule's
     * credential in the result if at least one item got a discount. giftQuantity selects the mode:
     * 1 is a fixed deduction, 2 is a fixed tier price, and any other value uses the tier's own
     * percentage.
     */
    private void applyGradientLevel(FilterContext indexHolder, TieredRule rule, TierStep level, BasketItemCarrier carrier) {
        BigDecimal discount = level.getDiscount();
        // Fixed deduction: the deduction is turned into a percentage of the carrier's total.
        // Example: total 200, deduction 50 gives 150 × 100 / 200 = 75. A deduction above the total
        // is clamped to a result of 0. A total of zero or below keeps the tier's own discount.
        if (rule.getGiftQuantity() == 1) {
            BigDecimal totalAmount = carrier.getTotalAmount();
            if (totalAmount.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal aftermoney = totalAmount.subtract(level.getDeductAmount());
                if (aftermoney.compareTo(BigDecimal.ZERO) < 0) {
                    aftermoney = BigDecimal.ZERO;
                }
                if (totalAmount.compareTo(BigDecimal.ZERO) != 0) {
                    discount = aftermoney.multiply(BigDecimal.valueOf(100L)).divide(totalAmount, 10, BigDecimal.ROUND_HALF_EVEN);
                }
            }
        }

        BigDecimal discountRatio;
        boolean applyed = false;
        // Fixed tier price: each merged item is priced at the tier price per unit, but only when
        // that is below the item's current unit price. Items already discounted are compared on
        // their discounted unit price.
        if (rule.getGiftQuantity() == 2) {
            List<BasketItem> items = carrier.getMergedBasketItems();
            for (int index = items.size() - 1; index >= 0; index--) {
                BasketItem item = items.get(index);
                BasketItemDiscount myp = carrier.getBasketItemDiscount(item);
                if (myp != null) {
                    List<BasketItem> oldItems = myp.getBasketItems();
                    BigDecimal oldprice = myp.getTotalBasketItemsPriceAfterDiscount();
                    BigDecimal oldQuantity = myp.getQuantity();
                    // Current unit price after earlier discounts, to 10 decimal places. Example:
                    // 30 over 3 units gives 10.
                    BigDecimal pricequantieta = oldprice.divide(oldQuantity, 10, RoundingMode.HALF_EVEN);
                    if (level.getTierPrice().compareTo(pricequantieta) < 0) {
                        BigDecimal newTotalPriceAfterDiscount = level.getTierPrice().multiply(myp.getQuantity());
                        discountRatio = DiscountUtils.calculateAdjustedRatio(oldItems, newTotalPriceAfterDiscount, BigDecimal.valueOf(100L));
                    } else {
                        discountRatio = BigDecimal.valueOf(100L);
                    }
                } else {
                    // Items with no discount yet are compared on their sell price. Example: tier
                    // price 8, sell price 10, quantity 3 gives a new total of 24.
                    if (level.getTierPrice().compareTo(item.getSellPrice()) < 0) {
                        List<BasketItem> singleItem = new ArrayList<>();
                        singleItem.add(item);
                        BigDecimal nowdisamount = level.getTierPrice().multiply(item.getQuantity());
                        discountRatio = DiscountUtils.calculateAdjustedRatio(singleItem, nowdisamount, BigDecimal.valueOf(100L));
                    } else {
                        discountRatio = BigDecimal.valueOf(100L);
                    }
                }
                // A ratio of 100 or more would not lower the price, so the item is skipped.
                if (discountRatio.compareTo(BigDecimal.valueOf(100L)) < 0) {
                    applyDiscountToItem(indexHolder, rule, carrier, item, discountRatio);
                    applyed = true;
                }
            }
        } else {
            List<BasketItem> items = carrier.getMergedBasketItems();
            for (int index = items.size() - 1; index >= 0; index--) {
                BasketItem item = items.get(index);
                // The same percentage is used for every item, so either all merged items get it or
                // none do.
                if (discount.compareTo(BigDecimal.valueOf(100L)) < 0) {
                    applyDiscountToItem(indexHolder, rule, carrier, item, discount);
                    applyed = true;
                }
            }
        }
        if (applyed) {
            indexHolder.getDiscountResult().addPromotionCoupon(rule.getPromotionRuleCredential());
        }
    }

    /**
     * Adds the gradient discount to an item. An item without a discount gets a new
     * BasketItemDiscount, grouped by rule uid, holding a copy of the item, and the item leaves the
     * context's basket. An item that already has a discount gets the gradient discount added onto
     * it.
     */
    private void applyDiscountToItem(FilterContext indexHolder, TieredRule rule, BasketItemCarrier carrier, BasketItem item, BigDecimal discountRatio) {
        BasketItemDiscount discount = carrier.getBasketItemDiscount(item);
        if (discount == null) {
            discount = new BasketItemDiscount(indexHolder.getDiscountResult(), item.getProductUid());
            discount.setDiscount(discountRatio);
            // Amount off per unit of sell price. Example: sell price 10 at ratio 75 gives 10 × 25
            // / 100 = 2.5.
            BigDecimal discountAmount = item.getSellPrice().multiply(BigDecimal.valueOf(100L).subtract(discountRatio)).divide(BigDecimal.valueOf(100L));
            discount.addDiscountComposite(DiscountType.PROMOTION_GRADIENT_DISCOUNT, discountRatio, discountAmount, rule.getPromotionRuleUid());
            discount.setBasketItemSellPrice(item.getSellPrice());
            discount.groupBy(rule.getPromotionRuleUid());
            BigDecimal orgQuantity = item.getQuantity();
            discount.setQuantity(orgQuantity);
            BasketItem copy = BasketHelper.copyItem(item);
            copy.setQuantity(orgQuantity);
            discount.getBasketItems().add(copy);

            // The new discount goes into the result's collection, which is where the snapshot in
            // applyFilters later finds it by type.
            indexHolder.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(discount);
            //把商品从购物车移除
            BasketHelper.removeItem(indexHolder.getBasketItems(), item);
        } else {
            // Adds the gradient type to the discount the carrier already holds for this item,
            // instead of creating a second entry for it.
            DiscountUtils.applyDiscount(discount, discountRatio, DiscountType.PROMOTION_GRADIENT_DISCOUNT, rule.getPromotionRuleUid());
        }
    }

}
