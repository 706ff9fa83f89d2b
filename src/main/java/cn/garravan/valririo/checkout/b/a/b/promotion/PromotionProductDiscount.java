/*
 * Applies per-product promotion discounts to basket items. onPrepare loads the rules for the
 * products in the basket and works out a per-rule quantity cap. For each rule it picks the
 * matching basket items, sorts them, and repeatedly asks buildDiscount for a discount line until
 * the item, the cap or the candidates run out. Each accepted line is added to the discount
 * collection, its quantity is taken out of the working basket items, and the rule's credential is
 * recorded as a used coupon. The rule credential's shopping-card rule uid, when set, limits each
 * line to the quantity the card balance can still pay for.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.filter.BasketItemMatcher;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.filter.RuleUidComparator;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.TaskRunner;
import cn.garravan.valririo.checkout.promotion2.EntityBinding;
import cn.garravan.valririo.checkout.promotion2.ProductDiscountRule;
import cn.garravan.valririo.checkout.promotion2.PromotionRule2;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionProductDiscount extends PromotionItemFilter {
    /**
     * Returns a bag holding "quantity" and "shoppingCardUid" when the card can pay for at least
     * the starting candidate quantity, otherwise null, which makes buildDiscount return null.
     */
    private PropertyBag findShoppingCardBag(final FilterContext filterContext, final ProductDiscountRule productDiscountRule, final BasketItemDiscount basketItemDiscount) {
        final PropertyBag propertyBag = new PropertyBag();
        final RuleCredential ruleCredential = new RuleCredential();
        ruleCredential.setShoppingCardRuleUid(productDiscountRule.getPromotionRuleCredential().getShoppingCardRuleUid());
        final BigDecimal originalQuantity = basketItemDiscount.getQuantity();
        // The quantity is zeroed only around the total lookup and restored right after, so the
        // card rule's running total is read with this line contributing no quantity.
        basketItemDiscount.setQuantity(BigDecimal.ZERO);
        final BigDecimal totalPromotionRuleAmount = filterContext.getDiscountResult().getTotalPromotionRuleAmount(ruleCredential);
        basketItemDiscount.setQuantity(originalQuantity);
        final ArrayList<Long> extraRuleUids = new ArrayList<Long>();
        final Long shoppingCardUid = this.findShoppingCardUid(productDiscountRule.getPromotionRuleCredential().getShoppingCardRuleUid(), filterContext, extraRuleUids);
        if (shoppingCardUid != null) {
            final ShoppingCard shoppingCard = filterContext.getDiscountResult().getContext().getDiscountCredential().getShoppingCard(shoppingCardUid);
            // One-element arrays let the anonymous runner update values that are read again after
            // start returns; coveredQuantity stays null until a candidate passes the check.
            final BigDecimal[] coveredQuantity = new BigDecimal[1];
            final BigDecimal[] candidate = { null };
            // Steps the candidate quantity up while the card balance still covers it
            new TaskRunner() {
                @Override
                public void init() {
                    // Items that can be split start at one unit and grow; other items are tested
                    // only at their full quantity, so they are covered whole or not at all.
                    if (BasketHelper.canMergeOrSplit(basketItemDiscount.getBasketItems().get(0), filterContext.getDiscountResult().getBasket())) {
                        candidate[0] = BigDecimal.ONE;
                    }
                    else {
                        candidate[0] = basketItemDiscount.getQuantity();
                    }
                }
                
                @Override
                public boolean canExecute() {
                    // A candidate passes while it does not exceed the line quantity and the card
                    // balance covers candidate × single price plus the running total; with balance
                    // 50, price 10 and total 20, candidate 3 passes (50 ≥ 50) and 4 fails (60).
                    final BigDecimal requiredAmount = candidate[0].multiply(basketItemDiscount.getSinglePromotionRulePrice(ruleCredential)).add(totalPromotionRuleAmount);
                    if (candidate[0].compareTo(basketItemDiscount.getQuantity()) <= 0 && shoppingCard.getBalance().compareTo(requiredAmount) >= 0) {
                        coveredQuantity[0] = candidate[0];
                        return true;
                    }
                    return false;
                }
                
                @Override
                public void execute() {
                    candidate[0] = candidate[0].add(BigDecimal.ONE);
                }
            }.start();
            if (coveredQuantity[0] != null) {
                propertyBag.putProperty("quantity", coveredQuantity[0]);
                propertyBag.putProperty("shoppingCardUid", shoppingCardUid);
                return propertyBag;
            }
        }
        return null;
    }
    
    /**
     * Maps each promotion rule uid to a cap that onPrepare reduces by discounted quantities; a
     * null value means the rule has no cap.
     */
    private Map<Long, BigDecimal> computeRuleAmounts(final DiscountContextHolder promotionFilter, final List<ProductDiscountRule> rules) {
        final Map<Long, BigDecimal> ruleAmounts = new HashMap<Long, BigDecimal>();
        for (final ProductDiscountRule productDiscountRule : rules) {
            // Only the first rule seen for a promotion rule uid sets the cap, so rules sharing
            // that uid share one entry.
            if (ruleAmounts.containsKey(productDiscountRule.getPromotionRuleUid())) {
                continue;
            }
            if (productDiscountRule.getMaxDiscount() == null) {
                ruleAmounts.put(productDiscountRule.getPromotionRuleUid(), null);
            }
            else {
                BigDecimal couponCount = BigDecimal.ZERO;
                // The inner search always matches at least the current rule, so the count is the
                // number of times the rule's coupon uid appears in the credential; two copies with
                // maxDiscount 3 give a cap of 6.
                for (final Long couponUid : promotionFilter.getDiscountContext().getDiscountCredential().getCouponUids()) {
                    if (!couponUid.equals(productDiscountRule.getPromotionCouponUid())) {
                        continue;
                    }
                    for (final ProductDiscountRule otherRule : rules) {
                        if (couponUid.equals(otherRule.getPromotionCouponUid())) {
                            couponCount = couponCount.add(BigDecimal.ONE);
                            break;
                        }
                    }
                }
                // A rule applied without any matching coupon still gets one block of maxDiscount.
                if (couponCount.compareTo(BigDecimal.ZERO) == 0) {
                    couponCount = BigDecimal.ONE;
                }
                ruleAmounts.put(productDiscountRule.getPromotionRuleUid(), productDiscountRule.getMaxDiscount().multiply(couponCount));
            }
        }
        return ruleAmounts;
    }
    
    /**
     * Queries the rules for the basket's product uids at the discount date, passing a null
     * customer uid when there is no customer, then runs the shared rule filters; a null query
     * result is passed through unfiltered.
     */
    private List<ProductDiscountRule> loadRules(final DiscountContextHolder promotionFilter, final FilterContext filterContext) {
        final Long customerUid = (promotionFilter.getDiscountContext().getCustomer() != null) ? promotionFilter.getDiscountContext().getCustomer().getUid() : null;
        final List<ProductDiscountRule> productRules = DiscountEngine.getInstance().getCustomerService().findProductRulesByUids(promotionFilter.getDiscountContext().getDiscountDate(), this.getBasketUids(filterContext), customerUid, promotionFilter.getDiscountContext().getUserId());
        if (productRules == null) {
            return productRules;
        }
        return (List<ProductDiscountRule>) this.applyRuleFilters(promotionFilter, filterContext, productRules);
    }
    
    /**
     * Drops rules that cannot match this basket: a rule with a positive product uid needs that
     * product in the basket, and a rule with a positive selection-rule uid needs at least one
     * basket item matching the selection. Rules with neither are kept.
     */
    @Override
    protected void filterItems(final List<? extends PromotionRule2> rules, final FilterContext filterContext) {
        super.filterItems(rules, filterContext);
        final List<BasketItem> basketItems = filterContext.getDiscountResult().getBasket().getBasketItems();
        final List<Long> basketUids = this.uidsOf(basketItems);
        // Walking backwards keeps the indexes of the rules not yet checked valid after a removal.
        for (int i = rules.size() - 1; i >= 0; --i) {
            final ProductDiscountRule productDiscountRule = (ProductDiscountRule) rules.get(i);
            if (productDiscountRule.getProductUid() > 0L) {
                if (!basketUids.contains(productDiscountRule.getProductUid())) {
                    rules.remove(i);
                }
            }
            else if (productDiscountRule.getPromotionProductSelectionRuleUid() != null && productDiscountRule.getPromotionProductSelectionRuleUid() > 0L && BasketItemMatcher.filterBasketItems(basketItems, DiscountEngine.getInstance().getCustomerService().findUidRules(productDiscountRule.getPromotionProductSelectionRuleUid(), filterContext.getDiscountResult().getContext().getUserId())).size() == 0) {
                rules.remove(i);
            }
        }
    }
    
    @Override
    public void onPrepare(final DiscountContextHolder promotionFilter, final FilterContext filterContext) {
        final List<ProductDiscountRule> rules = this.loadRules(promotionFilter, filterContext);
        final List<BasketItem> basketItems = filterContext.getBasketItems();
        final Map<Long, BigDecimal> ruleAmounts = this.computeRuleAmounts(promotionFilter, rules);
        for (final ProductDiscountRule productDiscountRule : rules) {
            // remaining is null for uncapped rules; otherwise it is re-read from the map, so a cap
            // used by an earlier rule with the same uid carries over.
            BigDecimal remaining = ruleAmounts.get(productDiscountRule.getPromotionRuleUid());
            BigDecimal discountedQuantity = BigDecimal.ZERO;
            final ArrayList<BasketItem> candidateItems = new ArrayList<BasketItem>();
            if (productDiscountRule.getProductUid() > 0L) {
                candidateItems.addAll(BasketHelper.findAllItems(filterContext.getBasketItems(), productDiscountRule.getProductUid()));
            }
            else if (productDiscountRule.getPromotionProductSelectionRuleUid() != null) {
                candidateItems.addAll(BasketItemMatcher.filterBasketItems(basketItems, DiscountEngine.getInstance().getCustomerService().findUidRules(productDiscountRule.getPromotionProductSelectionRuleUid(), promotionFilter.getDiscountContext().getUserId())));
            }
            if (candidateItems.size() == 0) {
                continue;
            }
            // getDiscountQuantity picks the direction: one or more orders items by descending unit
            // value, anything lower by ascending.
            this.sortBasketItems(candidateItems, productDiscountRule.getDiscountQuantity());
            for (final BasketItem item : candidateItems) {
                // The loop ends when the item's quantity reaches zero, the cap is spent,
                // buildDiscount returns null, or a line comes back with no quantity.
                while (item.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                    if (remaining != null && remaining.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                    final PropertyBag discount = this.buildDiscount(filterContext, item, productDiscountRule, remaining);
                    if (discount == null) {
                        break;
                    }
                    final BasketItemDiscount basketItemDiscount = (BasketItemDiscount)discount.getProperty("basketItemDiscount");
                    final BigDecimal quantity = basketItemDiscount.getQuantity();
                    if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                    discountedQuantity = discountedQuantity.add(quantity);
                    filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(basketItemDiscount);
                    BasketHelper.removeQuantity(basketItems, item, quantity, true);
                    // The card uid is stored as the credential's group uid before the credential
                    // is recorded as a used coupon.
                    if (discount.hasProperty("shoppingCardUid")) {
                        productDiscountRule.getPromotionRuleCredential().setGroupUid((Long)discount.getProperty("shoppingCardUid"));
                    }
                    filterContext.getDiscountResult().addPromotionCoupon(productDiscountRule.getPromotionRuleCredential());
                    if (remaining == null) {
                        continue;
                    }
                    remaining = remaining.subtract(quantity);
                    // Writing the reduced cap back to the map lets later rules with the same
                    // promotion rule uid see what is left.
                    ruleAmounts.put(productDiscountRule.getPromotionRuleUid(), remaining);
                    if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                }
            }
            // remaining is non-null only when maxDiscount was set, so the division below never
            // sees a null divisor.
            if (discountedQuantity.compareTo(BigDecimal.ZERO) <= 0 || remaining == null) {
                continue;
            }
            // One coupon per started block of maxDiscount units, one already recorded: 5 units
            // with maxDiscount 2 give ceiling 3, so two more are added.
            for (int blockCount = discountedQuantity.divide(productDiscountRule.getMaxDiscount(), 0, BigDecimal.ROUND_CEILING).intValue(), i = 1; i < blockCount; ++i) {
                filterContext.getDiscountResult().addPromotionCoupon(productDiscountRule.getPromotionRuleCredential());
            }
        }
    }
    
    /**
     * Sorts the working basket items by ascending unit value, then orders the rules by a numeric
     * priority built from the configured rule order, the price of the item each rule would hit,
     * and the rule's discount.
     */
    @Override
    protected void sortByPriority(final DiscountContextHolder promotionFilter, final FilterContext filterContext, final List<? extends PromotionRule2> rules) {
        final List<BasketItem> basketItems = filterContext.getBasketItems();
        this.sortBasketItems(basketItems, 0);
        Collections.sort(rules, new RuleUidComparator(promotionFilter, rules) {
            // Position in the configured rule order first, then the matched item's price and the rule's discount
            @Override
            protected long priorityOf(final List<Long> ruleUids, final PromotionRule2 promotionRule2, final int index) {
                final Long promotionRuleUid = promotionRule2.getPromotionRuleCredential().getPromotionRuleUid();
                long priority;
                // Listed rules get (index + 1) × 1,000,000,000 and unlisted ones sit after the
                // whole list; with no list every rule starts at 0.
                if (ruleUids != null) {
                    if (ruleUids.contains(promotionRuleUid)) {
                        priority = (ruleUids.indexOf(promotionRuleUid) + 1) * 1000000000L;
                    }
                    else {
                        priority = (ruleUids.size() + 1) * 1000000000L;
                    }
                }
                else {
                    priority = 0L;
                }
                final ProductDiscountRule productDiscountRule = (ProductDiscountRule)promotionRule2;
                final long productUid = productDiscountRule.getProductUid();
                final BigDecimal discount = productDiscountRule.getDiscount();
                BasketItem basketItem = null;
                // A product rule looks up its product in the context basket; a selection rule
                // takes the lowest-valued matching item after the ascending sort.
                if (productUid > 0L) {
                    basketItem = BasketHelper.findItem(this.promotionFilter.getDiscountContext().getBasket().getBasketItems(), productUid);
                }
                else {
                    final List<EntityBinding> selectionItems = DiscountEngine.getInstance().getCustomerService().findUidRules(productDiscountRule.getPromotionProductSelectionRuleUid(), this.promotionFilter.getDiscountContext().getUserId());
                    final List<BasketItem> filterBasketItems = BasketItemMatcher.filterBasketItems(basketItems, selectionItems);
                    PromotionProductDiscount.this.sortBasketItems(filterBasketItems, 0);
                    if (filterBasketItems.isEmpty()) {
                        return priority;
                    }
                    basketItem = filterBasketItems.get(0);
                }
                if (basketItem == null) {
                    return priority;
                }
                // Index 0, price 12.50 and discount 80 give 1,000,000,000 − 125,000 + 8,000 − 1 =
                // 999,882,999; both terms are truncated to int before they are added.
                return priority + (basketItem.getSellPrice().multiply(BigDecimal.valueOf(-10000L)).intValue() + discount.multiply(BigDecimal.valueOf(100L)).intValue() - 1);
            }
        });
    }
    
    /**
     * Builds one discount line for up to limit units of the item, or returns null when the item
     * cannot be split to fit the limit, the limit is below one unit, or the shopping card covers
     * nothing.
     */
    private PropertyBag buildDiscount(final FilterContext filterContext, final BasketItem basketItem, final ProductDiscountRule productDiscountRule, BigDecimal limit) {
        final PropertyBag propertyBag = new PropertyBag();
        final BigDecimal quantity = basketItem.getQuantity();
        final boolean splittable = BasketHelper.canMergeOrSplit(basketItem, filterContext.getDiscountResult().getBasket());
        // Quantity 5 with cap 3 gives 3 units when splittable and null when not; cap 7 or no cap
        // gives all 5; a splittable item with cap 0.5 gives null.
        if (limit != null && limit.compareTo(quantity) < 0 && splittable) {
            if (splittable && limit.compareTo(BigDecimal.ONE) < 0) {
                return null;
            }
        }
        else {
            if (!splittable && limit != null && limit.compareTo(quantity) < 0) {
                return null;
            }
            limit = quantity;
        }
        // Rejects an item whose own quantity is zero or negative.
        if (limit.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }
        final BasketItemDiscount basketItemDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), basketItem.getProductUid());
        basketItemDiscount.setQuantity(limit);
        BigDecimal discountAmount;
        // The discount is the percentage of the sell price paid, so both branches give the same
        // amount off: price 40 at 75 gives 40 × 25 / 100 = 10, and a fixed price of 30 gives a
        // 75.0000 rate and 40 − 30 = 10.
        if (productDiscountRule.getMaxQuantity() == null || productDiscountRule.getMaxQuantity().intValue() == 1) {
            basketItemDiscount.setDiscount(productDiscountRule.getDiscount());
            discountAmount = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100L).subtract(productDiscountRule.getDiscount())).divide(BigDecimal.valueOf(100L));
        }
        else {
            basketItemDiscount.setDiscount(productDiscountRule.getDiscountPrice().multiply(new BigDecimal(100)).divide(basketItem.getSellPrice(), 4, BigDecimal.ROUND_HALF_UP));
            discountAmount = basketItem.getSellPrice().subtract(productDiscountRule.getDiscountPrice());
        }
        basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_DISCOUNT, basketItemDiscount.getDiscount(), discountAmount, productDiscountRule.getPromotionRuleCredential());
        // Adds a 100 rate with zero amount under the customer discount type when there is a
        // customer and the rule allows customer discounts.
        if ((filterContext.getDiscountResult().getContext().getCustomer() != null) && productDiscountRule.isEnjoyCustomerDiscount()) {
            basketItemDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CUSTOMER_DISCOUNT, BigDecimal.valueOf(100L), BigDecimal.ZERO);
        }
        basketItemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
        basketItemDiscount.groupBy(productDiscountRule.getPromotionRuleUid());
        final BasketItem copyItem = BasketHelper.copyItem(basketItem);
        copyItem.setQuantity(limit);
        basketItemDiscount.getBasketItems().add(copyItem);
        // A shopping-card rule can shrink the line to the card-covered quantity, set on both the
        // discount and its copied item so they stay equal.
        if (productDiscountRule.getPromotionRuleCredential().getShoppingCardRuleUid() != null) {
            final PropertyBag shoppingCardBag = this.findShoppingCardBag(filterContext, productDiscountRule, basketItemDiscount);
            if (shoppingCardBag == null) {
                return null;
            }
            propertyBag.merge(shoppingCardBag);
            basketItemDiscount.setQuantity((BigDecimal)propertyBag.getProperty("quantity"));
            copyItem.setQuantity((BigDecimal)propertyBag.getProperty("quantity"));
        }
        propertyBag.putProperty("basketItemDiscount", basketItemDiscount);
        return propertyBag;
    }
    
    /**
     * Orders lines of the same product by descending quantity; other pairs are ordered by unit
     * value, descending when sortOrder is one or more and ascending otherwise.
     */
    private void sortBasketItems(final List<BasketItem> basketItems, final int sortOrder) {
        Collections.sort(basketItems, new Comparator() {
            @Override
            public int compare(final Object o, final Object o2) {
                return this.compareItems((BasketItem)o, (BasketItem)o2);
            }
            
            public int compareItems(final BasketItem basketItem, final BasketItem basketItem2) {
                if (basketItem.getProductUid() == basketItem2.getProductUid()) {
                    return basketItem.getQuantity().compareTo(basketItem2.getQuantity()) * -1;
                }
                final int sellValue = this.sellValue(basketItem);
                final int sellValue2 = this.sellValue(basketItem2);
                if (sortOrder >= 1) {
                    return sellValue2 - sellValue;
                }
                return sellValue - sellValue2;
            }
            
            // Scales the unit total by 1000 and truncates to int, so totals that differ only below
            // 0.001 compare as equal.
            private int sellValue(final BasketItem basketItem) {
                return BasketHelper.getUnitTotal(basketItem, BigDecimal.valueOf(100L), BigDecimal.valueOf(100L)).multiply(BigDecimal.valueOf(1000L)).intValue();
            }
        });
    }
}
