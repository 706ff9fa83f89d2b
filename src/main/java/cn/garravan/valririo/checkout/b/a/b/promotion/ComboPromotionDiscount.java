/*
 * Applies combo promotions to a basket by matching each rule's groups against the remaining basket
 * items and writing one discount record per picked product into the discount result. onPrepare
 * loads and filters the rules, sorts each group's products by price, and then repeatedly calls
 * applyCombo for each rule. Rules tied to expected rule items run first; a second pass with no
 * expected item runs only when auto-matching is enabled. applyCombo relies on matchStep, which
 * alternates between matchWholeGroups and matchByQuantity one group at a time, and on
 * calculateComboDiscount for the percentage. Each successful match consumes basket quantity, so
 * later matches only see what is left. A customer pass product usage counter is cached in the
 * result's property bag for one onPrepare run and cleared at its end.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.CouponConversionMode;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.promotion2.ComboGroup;
import cn.garravan.valririo.checkout.promotion2.ComboProductItem;
import cn.garravan.valririo.checkout.promotion2.ComboPromotion;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItemReason;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own; all state travels through the FilterContext, the shared basket list
 * and the discount result's property bag.
 */
public class ComboPromotionDiscount extends PromotionItemFilter {

    @Override
    public void onPrepare(DiscountContextHolder discountContextHolder, FilterContext filterContext) {
        // The returned list is used directly by the loops below, which call methods on it.
        List<ComboPromotion> comboPromotions = loadRules(discountContextHolder, filterContext);
        List<BasketItem> basketItems = filterContext.getBasketItems();
        // order each group's items by descending sell price
        Iterator<ComboPromotion> iterator = comboPromotions.iterator();
        // The sort happens before any matching because matchByQuantity takes products in list
        // order, so the highest-priced products are picked first.
        while (iterator.hasNext()) {
            for (ComboGroup comboGroup : iterator.next().getComboGroups()) {
                sortByPrice(basketItems, comboGroup.getComboItems());
            }
        }
        // expected rule items are matched first
        for (ComboPromotion comboPromotion : comboPromotions) {
            if (basketItems.isEmpty()) {
                break;
            }
            // The same rule is applied again and again, each time on the reduced basket, until the
            // helper reports no usable expected item or a match fails.
            while (basketItems.size() > 0) {
                ExpectedMatchingRuleItem expectedMatchingRuleItem = filterContext.getExpectedRuleHelper().matchItem(comboPromotion.getPromotionRuleUid(), basketItems);
                if (!filterContext.getExpectedRuleHelper().isAvailable(expectedMatchingRuleItem)) {
                    break;
                }
                List<ComboGroup> comboGroups = comboPromotion.getComboGroups();
                if (comboGroups == null || comboGroups.size() == 0) {
                    break;
                }
                boolean result = applyCombo(basketItems, comboPromotion, filterContext, expectedMatchingRuleItem);
                if (!result) {
                    break;
                }
                // The match is recorded only after applyCombo has succeeded, so a failed attempt
                // leaves the expected item unconsumed.
                filterContext.getExpectedRuleHelper().recordMatch(expectedMatchingRuleItem);
            }
        }
        // With a null expected item, applyCombo matches against the whole remaining basket. This
        // lets combos apply that no coupon or forced rule asked for.
        if (discountContextHolder.getDiscountContext().isComboShallAutoMatch()) {
            if (basketItems.size() > 0) {
                for (ComboPromotion comboPromotion : comboPromotions) {
                    if (basketItems.isEmpty()) {
                        break;
                    }
                    while (basketItems.size() > 0) {
                        boolean result = applyCombo(basketItems, comboPromotion, filterContext, (ExpectedMatchingRuleItem) null);
                        if (!result) {
                            break;
                        }
                    }
                }
            }
        }

        // Runs after both passes so the pass product counters built during this run cannot carry
        // over into the next onPrepare call.
        removeTempProperties(filterContext);
    }

    /**
     * The customer uid stays null for anonymous baskets. The rule lookup still receives the
     * discount date and user id in that case.
     */
    private List<ComboPromotion> loadRules(DiscountContextHolder discountContextHolder, FilterContext filterContext) {
        Long customerUid = null;
        if (discountContextHolder.getDiscountContext().getCustomer() != null) {
            customerUid = discountContextHolder.getDiscountContext().getCustomer().getUid();
        }
        List<ComboPromotion> items = DiscountEngine.getInstance().getCustomerService().findSpecialRules(discountContextHolder.getDiscountContext().getDiscountDate(), customerUid,
                discountContextHolder.getDiscountContext().getUserId());
        if (items == null) {
            return items;
        }
        // applyRuleFilters may drop rules; the cast assumes it returns the same ComboPromotion
        // elements it was given.
        List<ComboPromotion> results = (List<ComboPromotion>) applyRuleFilters(discountContextHolder, filterContext, items);
        return results;
    }

    /**
     * Deletes every property with the temporary pass product prefix, which includes the usage
     * counter map created in findCustomerPassProduct.
     */
    private void removeTempProperties(FilterContext filterContext) {
        for (String propertyName : filterContext.getDiscountResult().getPropertyBag().getAllPropertyNames()) {
            if (propertyName.startsWith("__TempCustomerPassProduct")) {
                filterContext.getDiscountResult().getPropertyBag().removeProperty(propertyName);
            }
        }
    }

    /**
     * Returns a pass product bound to this rule that still has uses left and takes one use from
     * it. It returns null when there is no customer, when pass products are turned off, or during
     * the coupon-to-expected-rule conversion phase. The available-uses map is built on the first
     * call of a run and reused by later calls.
     */
    private CustomerPassProduct findCustomerPassProduct(ComboPromotion promotionRule, FilterContext filterContext) {
        DiscountContext discountContext = filterContext.getDiscountResult().getContext();
        if (discountContext.getCustomer() == null) {
            return null;
        }
        if (!discountContext.isApplyPassProduct()) {
            return null;
        }

        if (discountContext.getDiscountCalculationPhase().equals(CouponConversionMode.CONVERT_COUPON_TO_EXPECTED_PROMOTION_RULE)) {
            return null;
        }

        if (!filterContext.getDiscountResult().getPropertyBag().hasProperty("__TempCustomerPassProductPromotionRuleAvailableTimes__")) {
            Map<CustomerPassProduct, Integer> customerPassProductAvailableTimesMap = new HashMap<CustomerPassProduct, Integer>();
            // The empty map is stored before it is filled. If the lookup below returns null, later
            // calls find an empty map and return null without querying again.
            filterContext.getDiscountResult().getPropertyBag().putProperty("__TempCustomerPassProductPromotionRuleAvailableTimes__", customerPassProductAvailableTimesMap);

            List<CustomerPassProduct> items = DiscountEngine.getInstance().getExpectedPointRules(filterContext.getDiscountResult().getContext());

            if (items == null) {
                return null;
            }

            List<ExpectedMatchingRuleItemReason> expectedMatchingRuleItemReasons = new ArrayList<ExpectedMatchingRuleItemReason>();
            expectedMatchingRuleItemReasons.add(ExpectedMatchingRuleItemReason.COUPON);
            expectedMatchingRuleItemReasons.add(ExpectedMatchingRuleItemReason.FORCE);

            // The list is walked from the end so that removing index i does not shift entries that
            // have not been visited yet.
            for (int i = items.size() - 1; i >= 0; i--) {
                CustomerPassProduct customerPassProduct = items.get(i);
                if (customerPassProduct.getPromotionRuleUid() != null && customerPassProduct.getPromotionRuleUid() > 0L) {
                    // drop a pass product whose coupon or forced rule item shares products with another expected rule item
                    ExpectedMatchingRuleItem expectedMatchingRuleItem = null;
                    for (ExpectedMatchingRuleItem ruleItem : discountContext.getExpectedPromotionRule().getExpectedMatchingRuleItems()) {
                        if (ruleItem.getRuleUid() == customerPassProduct.getPromotionRuleUid()) {
                            // Only expected items created from a coupon or a forced rule can
                            // disqualify a pass product; other reasons are ignored here.
                            if (expectedMatchingRuleItemReasons.contains(ruleItem.getExpectedMatchingRuleItemReason())) {
                                expectedMatchingRuleItem = ruleItem;
                                break;
                            }
                        }
                    }
                    // A pass product whose rule has no coupon or forced expected item is kept.
                    if (expectedMatchingRuleItem == null) {
                        continue;
                    }

                    List<Long> previousRuleProductUids = uidsOf(expectedMatchingRuleItem.getBasketItems());

                    boolean anyOtherRuleUseTheProduct = false;
                    for (ExpectedMatchingRuleItem ruleItem : discountContext.getExpectedPromotionRule().getExpectedMatchingRuleItems()) {
                        if (ruleItem == expectedMatchingRuleItem) {
                            continue;
                        }
                        for (long previousRuleProductUid : previousRuleProductUids) {
                            if (BasketHelper.findItem(ruleItem.getBasketItems(), previousRuleProductUid) != null) {
                                anyOtherRuleUseTheProduct = true;
                                break;
                            }
                        }
                        // only the first other rule item is compared
                        break;
                    }

                    // Example: if the pass product's coupon item holds product 7 and the first
                    // other expected item also holds product 7, the pass product is removed and
                    // will not be offered.
                    if (anyOtherRuleUseTheProduct) {
                        items.remove(i);
                    }
                }
            }
            // Only pass products with a positive rule uid enter the map, each starting at its own
            // available times.
            for (CustomerPassProduct customerPassProduct : items) {
                if (customerPassProduct.getPromotionRuleUid() > 0L) {
                    customerPassProductAvailableTimesMap.put(customerPassProduct, customerPassProduct.getAvailableTimes());
                }
            }
        }
        Map<CustomerPassProduct, Integer> customerPassProductAvailableTimesMap = (Map<CustomerPassProduct, Integer>) filterContext.getDiscountResult().getPropertyBag().getProperty("__TempCustomerPassProductPromotionRuleAvailableTimes__");
        CustomerPassProduct customerPassProduct = null;
        // The map is a HashMap, so when several pass products fit the same rule, iteration order
        // decides which one is used.
        for (CustomerPassProduct item : customerPassProductAvailableTimesMap.keySet()) {
            if (!item.getPromotionRuleUid().equals(promotionRule.getPromotionRuleUid())) {
                continue;
            }
            if (customerPassProductAvailableTimesMap.get(item) > 0) {
                customerPassProduct = item;
                break;
            }
        }
        if (customerPassProduct == null) {
            return null;
        }
        // One use is taken per call. A pass product with 2 uses can therefore back at most two
        // combo applications in this run.
        customerPassProductAvailableTimesMap.put(customerPassProduct, customerPassProductAvailableTimesMap.get(customerPassProduct) - 1);
        return customerPassProduct;
    }

    /**
     * Matches the rule once against the basket, and on success records a discount for each picked
     * product and removes the picked quantities from basketItems. Returns false without changing
     * the basket when no match is found or when a pass product is required but unavailable.
     */
    private boolean applyCombo(List<BasketItem> basketItems, ComboPromotion promotionRule, FilterContext filterContext, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        List<BasketItem> comboSelectedBasketItems = null;
        List<BasketItem> expectBasketItems = null;
        List<ComboProductItem> comboProductItems = new ArrayList<ComboProductItem>();
        List<ComboGroup> comboGroups = promotionRule.getComboGroups();

        //to cut the basketItems ahead to fit the combo condition requirements in advance
        if (expectedMatchingRuleItem != null && expectedMatchingRuleItem.getBasketItems().size() > 0) {
            expectBasketItems = new ArrayList<BasketItem>();
            List<BasketItem> basketItemsClone = BasketHelper.copyAll(basketItems);
            // Each product's matching lines are looked up in the copy only once and reused, so
            // several expected lines for one product draw from the same list.
            Map<Long, List<BasketItem>> fromFullBasketItems = new HashMap<Long, List<BasketItem>>();
            for (BasketItem basketItem : expectedMatchingRuleItem.getBasketItems()) {
                if (!fromFullBasketItems.containsKey(basketItem.getProductUid())) {
                    fromFullBasketItems.put(basketItem.getProductUid(), BasketHelper.findAllItems(basketItemsClone, basketItem.getProductUid()));
                }
                List<BasketItem> cuttingSourceBasketItems = fromFullBasketItems.get(basketItem.getProductUid());
                List<BasketItem> orderedBasketItems = BasketHelper.takeItems(cuttingSourceBasketItems, basketItem.getQuantity(), filterContext.getPromotionFilter().getDiscountContext().getBasket());
                expectBasketItems.addAll(orderedBasketItems);
            }
        }

        // An empty narrowed list counts as no narrowing, and the whole basket is used instead.
        comboSelectedBasketItems = expectBasketItems;
        if (expectBasketItems == null || expectBasketItems.size() == 0) {
            comboSelectedBasketItems = basketItems;
        }
        boolean match = matchStep(comboSelectedBasketItems, comboGroups, expectedMatchingRuleItem, 0, comboProductItems);

        if (!match && comboSelectedBasketItems != basketItems) {
            //fall back to the whole basket
            comboSelectedBasketItems = basketItems;
            // A failed matchStep may already have appended partial picks, so the list is replaced
            // before the retry.
            comboProductItems = new ArrayList<ComboProductItem>();
            match = matchStep(comboSelectedBasketItems, comboGroups, expectedMatchingRuleItem, 0, comboProductItems);
        }

        if (match) {
            // This is called before the usage-limit check. It consumes a pass product use whenever
            // one exists, including when the rule does not need it.
            CustomerPassProduct customerPassProduct = findCustomerPassProduct(promotionRule, filterContext);
            // usage limit 3: the combo only applies together with a customer pass product
            boolean mustComplyWithCustomerPassProduct = (promotionRule.getUsageLimit() == 3);
            if (mustComplyWithCustomerPassProduct) {
                if (customerPassProduct == null) {
                    return false;
                }
            }

            // The result is one percentage shared by every picked product, so each product is
            // reduced in proportion to its own sell price.
            BigDecimal discountOfAllProducts = calculateComboDiscount(promotionRule.getComboPrice(), comboProductItems, customerPassProduct, filterContext);
            List<BasketItemDiscount> combinedBasketItemDiscounts = new ArrayList<BasketItemDiscount>();
            List<BasketItem> expectBasketItemClones = null;
            if (expectedMatchingRuleItem != null) {
                expectBasketItemClones = BasketHelper.copyAll(expectedMatchingRuleItem.getBasketItems());
            }

            for (ComboProductItem matchComboProductItem : comboProductItems) {
                long productUid = matchComboProductItem.getProductUid();
                // The price comes from the first live basket line for the product, before any
                // quantity of this pick is removed.
                BasketItem matchBasketItem = BasketHelper.findItem(basketItems, productUid);
                BigDecimal sellPrice = matchBasketItem.getSellPrice();
                BasketItemDiscount basketItemDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), productUid);
                basketItemDiscount.setDiscount(discountOfAllProducts);
                basketItemDiscount.setQuantity(matchComboProductItem.getProductQuantity());

                // Example: sell price 20 and discount 75 give 20 × 25 / 100 = 5 taken off.
                // Dividing by 100 always ends in an exact decimal, so no rounding mode is needed.
                BigDecimal deltaMoney = sellPrice.multiply(BigDecimal.valueOf(100L).subtract(discountOfAllProducts)).divide(BigDecimal.valueOf(100L));

                // With a pass product, the reduction is booked as a pass product discount, and the
                // combo entry carries 100 with no money off.
                if (customerPassProduct != null) {
                    basketItemDiscount.addDiscountComposite(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT, discountOfAllProducts, deltaMoney, promotionRule.getPromotionRuleUid());
                    basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_COMBO, BigDecimal.valueOf(100), BigDecimal.ZERO, promotionRule.getPromotionRuleUid());
                    basketItemDiscount.setAppliedCustomerPassProductUid(customerPassProduct.getCustomerPassProductUid());
                } else {
                    // Without a pass product, the combo carries the reduction itself, and a
                    // cash-back entry is added through addForgeryDiscountComposite at 100 with
                    // zero money.
                    basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_COMBO, discountOfAllProducts, deltaMoney, promotionRule.getPromotionRuleUid());
                    basketItemDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CASH_BACK_DISCOUNT, BigDecimal.valueOf(100), BigDecimal.ZERO);
                }

                basketItemDiscount.setBasketItemSellPrice(sellPrice);
                // A pick may span several basket lines of the same product. Example: 3 needed with
                // lines of 2 and 5 takes 2, then 1, and the loop ends when nothing is left.
                BigDecimal basketItemDiscountQuantityLeft = matchComboProductItem.getProductQuantity();
                do {
                    BasketItem expectBasketItemClone = null;
                    if (expectBasketItemClones != null) {
                        expectBasketItemClone = BasketHelper.findItem(expectBasketItemClones, productUid);
                    }
                    // An expected item's copy is used only if its property bag holds data, which
                    // keeps those properties on the recorded line; otherwise the live basket line
                    // is used.
                    if (expectBasketItemClone == null || expectBasketItemClone.getPropertyBag().toMap().isEmpty()) {
                        matchBasketItem = BasketHelper.findItem(basketItems, productUid);
                    } else {
                        matchBasketItem = expectBasketItemClone;
                    }
                    BasketItem matchBasketItemQuantity = BasketHelper.copyItem(matchBasketItem);
                    // The quantity is the smaller of what is still needed and what the chosen line
                    // holds, compared as doubles.
                    BigDecimal quantity = BigDecimal.valueOf(Math.min(basketItemDiscountQuantityLeft.doubleValue(), matchBasketItem.getQuantity().doubleValue()));
                    matchBasketItemQuantity.setQuantity(quantity);
                    basketItemDiscount.getBasketItems().add(matchBasketItemQuantity);

                    basketItemDiscountQuantityLeft = basketItemDiscountQuantityLeft.subtract(quantity);
                    // Quantities are removed from both the live basket and the expected copies, so
                    // the next loop iteration and the next pick find only what remains.
                    BasketHelper.removeQuantity(basketItems, matchBasketItem, quantity, true);
                    BasketHelper.removeQuantity(expectBasketItemClones, matchBasketItem, quantity, true);
                } while (basketItemDiscountQuantityLeft.compareTo(BigDecimal.ZERO) > 0);
                combinedBasketItemDiscounts.add(basketItemDiscount);
                // This runs once per picked product, so a rule with several picks registers its
                // credential several times.
                filterContext.getDiscountResult().addPromotionCoupon(promotionRule.getPromotionRuleCredential());
            }

            // Every discount from this application shares one signature and the remaining basket
            // quantity, so groupBy can keep them together as one combo use.
            String signature = DiscountUtils.getSortedSignature(combinedBasketItemDiscounts);
            String totalQuantity = String.valueOf(BasketHelper.totalQuantity(basketItems));
            for (BasketItemDiscount basketItemDiscount : combinedBasketItemDiscounts) {
                basketItemDiscount.groupBy(promotionRule.getPromotionRuleUid(), signature, totalQuantity);
                filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(basketItemDiscount);
            }
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the group's price field. Zero means every listed product is required
     * (matchWholeGroups), and any other value is treated as the number of picks to make
     * (matchByQuantity). Both methods call back here for the next group, so the groups are matched
     * in order without backtracking.
     */
    private boolean matchStep(List<BasketItem> basketItems, List<ComboGroup> comboGroups, ExpectedMatchingRuleItem expectedMatchingRuleItem, int groupIndex, List<ComboProductItem> matchComboProductItems) {
        ComboGroup comboGroup = comboGroups.get(groupIndex);
        if (comboGroup.getGroupPrice().compareTo(BigDecimal.ZERO) == 0) {
            return matchWholeGroups(basketItems, comboGroups, expectedMatchingRuleItem, groupIndex, matchComboProductItems);
        }
        return matchByQuantity(basketItems, comboGroups, expectedMatchingRuleItem, groupIndex, matchComboProductItems);
    }

    /**
     * Sorts combo items in place, highest basket sell price first. Products not in the basket go
     * last. It does nothing for a null list or an empty basket.
     */
    private void sortByPrice(final List<BasketItem> basketItems, List<ComboProductItem> comboProductItems) {
        if (comboProductItems == null) {
            return;
        }
        if (basketItems.isEmpty()) {
            return;
        }
        Collections.sort(comboProductItems, new Comparator<ComboProductItem>() {
            @Override
            public int compare(ComboProductItem lhs, ComboProductItem rhs) {
                return Integer.compare(sortKey(lhs.getProductUid()), sortKey(rhs.getProductUid()));
            }

            private int sortKey(long productUid) {
                BasketItem basketItem = BasketHelper.findItem(basketItems, productUid);
                if (basketItem == null) {
                    return Integer.MAX_VALUE;
                }
                // Example: 12.50 gives key -1250 and 8 gives -800, so the 12.50 product sorts
                // first. intValue drops fractions of a cent, so 12.345 and 12.34 get equal keys.
                return basketItem.getSellPrice().multiply(BigDecimal.valueOf(-100)).intValue();
            }
        });
    }

    /**
     * With no expected item, or one without basket items, every combo item stays. Otherwise only
     * products that appear in the expected item are kept, in their sorted order.
     */
    private List<ComboProductItem> filterByItems(List<ComboProductItem> comboProductItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        if (expectedMatchingRuleItem == null || expectedMatchingRuleItem.getBasketItems().size() == 0) {
            return comboProductItems;
        } else {
            List<ComboProductItem> newItems = new ArrayList<ComboProductItem>();
            for (ComboProductItem comboProductItem : comboProductItems) {
                for (BasketItem expectedMatchingRuleBasketItem : expectedMatchingRuleItem.getBasketItems()) {
                    if (expectedMatchingRuleBasketItem.getProductUid() == comboProductItem.getProductUid()) {
                        newItems.add(comboProductItem);
                        break;
                    }
                }
            }
            return newItems;
        }
    }

    /**
     * Counts picks until the count equals the group price. Each pick needs the item's full product
     * quantity and appends that combo item once more to the match list. It reads quantities from
     * basketItems without subtracting picks made for earlier groups.
     */
    private boolean matchByQuantity(List<BasketItem> basketItems, List<ComboGroup> comboGroups, ExpectedMatchingRuleItem expectedMatchingRuleItem, int groupIndex, List<ComboProductItem> matchComboProductItems) {
        ComboGroup comboGroup = comboGroups.get(groupIndex);
        BigDecimal satisfiedProductQuantity = BigDecimal.ZERO;
        for (ComboProductItem comboProductItem : filterByItems(comboGroup.getComboItems(), expectedMatchingRuleItem)) {
            BigDecimal productTotalQuantity = BasketHelper.totalQuantity(BasketHelper.findAllItems(basketItems, comboProductItem.getProductUid()));
            BigDecimal productSufficientQuantity = comboProductItem.getProductQuantity();

            BigDecimal expectedProductQuantity = null;
            if (expectedMatchingRuleItem != null) {
                expectedProductQuantity = BasketHelper.totalQuantity(BasketHelper.findAllItems(expectedMatchingRuleItem.getBasketItems(), comboProductItem.getProductUid()));
            }

            // Example: group price 2, product needs 1 and the basket holds 3, so it is picked
            // twice, the count reaches 2 and the loop stops with one unit unused.
            while (productTotalQuantity.compareTo(productSufficientQuantity) >= 0) {
                satisfiedProductQuantity = satisfiedProductQuantity.add(BigDecimal.ONE);
                matchComboProductItems.add(comboProductItem);

                productTotalQuantity = productTotalQuantity.subtract(productSufficientQuantity);
                if (satisfiedProductQuantity.compareTo(comboGroup.getGroupPrice()) == 0) {
                    break;
                }
                // When the expected item holds exactly one pick's quantity of this product, the
                // product is picked only once even if the basket holds more.
                if (expectedProductQuantity != null) {
                    if (expectedProductQuantity.compareTo(productSufficientQuantity) == 0) {
                        break;
                    }
                }
            }
            if (satisfiedProductQuantity.compareTo(comboGroup.getGroupPrice()) == 0) {
                break;
            }
        }
        // If the count falls short, or a later group fails, false is returned and the picks
        // already appended stay in the list.
        if (satisfiedProductQuantity.compareTo(comboGroup.getGroupPrice()) == 0) {
            if (comboGroups.size() == groupIndex + 1) {
                return true;
            }
            if (matchStep(basketItems, comboGroups, expectedMatchingRuleItem, groupIndex + 1, matchComboProductItems)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires every (filtered) product of the group to be present in at least its product
     * quantity. Each product is added to the match list once. If the filter leaves no products,
     * the group matches and adds nothing.
     */
    private boolean matchWholeGroups(List<BasketItem> basketItems, List<ComboGroup> comboGroups, ExpectedMatchingRuleItem expectedMatchingRuleItem, int groupIndex, List<ComboProductItem> matchComboProductItems) {
        ComboGroup comboGroup = comboGroups.get(groupIndex);
        boolean match = true;
        List<ComboProductItem> items = new ArrayList<ComboProductItem>();
        for (ComboProductItem comboProductItem : filterByItems(comboGroup.getComboItems(), expectedMatchingRuleItem)) {
            BigDecimal quantity = BasketHelper.totalQuantity(BasketHelper.findAllItems(basketItems, comboProductItem.getProductUid()));
            if (quantity.compareTo(comboProductItem.getProductQuantity()) < 0) {
                match = false;
                break;
            } else {
                items.add(comboProductItem);
            }
        }
        // Picks are appended only when the whole group matched, so a failing group adds nothing
        // before false is returned.
        if (match) {
            matchComboProductItems.addAll(items);
            if (comboGroups.size() == groupIndex + 1) {
                return true;
            } else if (matchStep(basketItems, comboGroups, expectedMatchingRuleItem, groupIndex + 1, matchComboProductItems)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the share of the matched products' sell price, in percent, that stays payable.
     * Prices are read from the result's full basket, so lines already consumed still have a price.
     * The result is zero when that total is zero.
     */
    private BigDecimal calculateComboDiscount(BigDecimal money, List<ComboProductItem> comboProductItems, CustomerPassProduct customerPassProduct, FilterContext filterContext) {
        // The target amount is the combo price plus every matched item's addition money. An item
        // picked twice adds its addition money twice.
        BigDecimal additionMoney = BigDecimal.ZERO.add(money);
        BigDecimal productTotalSellPrice = BigDecimal.ZERO;
        for (ComboProductItem comboProductItem : comboProductItems) {
            long productUid = comboProductItem.getProductUid();
            BasketItem basketItem = BasketHelper.findItem(filterContext.getDiscountResult().getBasket().getBasketItems(), productUid);
            productTotalSellPrice = productTotalSellPrice.add(basketItem.getSellPrice().multiply(comboProductItem.getProductQuantity()));
            if (comboProductItem.getAdditionMoney() != null) {
                additionMoney = additionMoney.add(comboProductItem.getAdditionMoney());
            }
        }
        BigDecimal discount = BigDecimal.ZERO;
        if (productTotalSellPrice.compareTo(BigDecimal.ZERO) != 0) {
            if (customerPassProduct == null) {
                // Example: combo price 30 over two products at 20 each gives 30 / 40 = 0.75, or
                // 75. Each product then loses 5, which brings the total from 40 down to 30.
                discount = additionMoney.divide(productTotalSellPrice, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));
            } else {
                BigDecimal passProductPrice = customerPassProduct.getOriginalPrice();
                if (passProductPrice == null) {
                    passProductPrice = customerPassProduct.getPrice();
                }
                // The per-use value is the original price, or the price when that is null, divided
                // by the usage count. Example: 100 over 5 uses is 20; against a total of 40 this
                // gives 50.
                discount = passProductPrice.divide(BigDecimal.valueOf(customerPassProduct.getProductUsageCount()), 10, BigDecimal.ROUND_HALF_EVEN).divide(productTotalSellPrice, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));
            }
        }
        return discount;
    }

}
