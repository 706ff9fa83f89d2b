/*
 * Applies redemption-combo promotion rules to the basket during discount filtering. applyFilters
 * loads the rules for the customer, user and discount date, orders each rule's option products,
 * and tries the rules in turn until one applies. Rules that cannot be combined with the customer
 * discount are tried on two builder snapshots. A rule applies when each of its combo groups can be
 * filled with exactly the quantity it asks for and the chosen items reach the required total. The
 * chosen items then get a PROMOTION_PRODUCT_REDEMPTION share, and further basket items worth the
 * required amount are booked at 100 with a NONE composite. One BasketItemCarrier is reused for
 * every rule, and the comparator set on it first also decides the option order in
 * sortComboOptions.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountNode;
import cn.garravan.valririo.checkout.discount.DiscountTreeBuilder;
import cn.garravan.valririo.checkout.discount.filter.BasketItemMatcher;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.BasketItemProcessor;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.discount3.Resettable;
import cn.garravan.valririo.checkout.promotion2.ComboGroup;
import cn.garravan.valririo.checkout.promotion2.EntityBinding;
import cn.garravan.valririo.checkout.promotion2.OptionProduct;
import cn.garravan.valririo.checkout.promotion2.RedemptionComboRule;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemCarrier;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on the inherited applyRuleFilters to narrow the loaded rules. Keeps no fields of its own,
 * so all per-run state lives in the builder's context and in the local carrier.
 */
public class PromotionRedemptionRule extends PromotionItemFilter {
    /**
     * Tries the rules in list order and stops at the first rule that applies; rules after it are
     * never evaluated. Group data left in the discount result is cleared at the end of a run that
     * found rules.
     */
    @Override
    public void applyFilters(final DiscountTreeBuilder builder) {
        final DiscountContextHolder contextHolder = builder.refreshContext().getPromotionFilter();
        final FilterContext filterContext = builder.refreshContext();
        List<BasketItem> basketItems = filterContext.getBasketItems();
        // A single carrier is shared by every rule and both snapshots, so each branch below resets
        // its basket items and discounts before it applies a rule.
        final BasketItemCarrier carrier = new BasketItemCarrier();
        carrier.setBasketItems(basketItems);
        // The comparator stored here is what sortComboOptions later reads through
        // carrier.getBasketItemComparator() to rank option products.
        sortItemsByPrice(carrier);
        final List<RedemptionComboRule> rules = this.loadApplicableRules(contextHolder, filterContext);
        // With no rules the method returns before any node is created and before clearGroups runs.
        if (rules.size() == 0) {
            return;
        }

        // Orders each group's option products by their basket sell price first; sortComboOptions
        // later re-sorts them per rule, and its ties keep this order.
        this.sortGroupsByPrice(basketItems, rules);
        DiscountNode currentNode = builder.advanceCurrentNode();
        Iterator<RedemptionComboRule> iterator = rules.iterator();

        while (iterator.hasNext()) {
            final RedemptionComboRule rule = iterator.next();
            // A rule that may be combined with the customer discount is evaluated once, against
            // the discounts already in the discount result.
            if (rule.isEnjoyCustomerDiscount()) {
                carrier.setBasketItemDiscounts(filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts());
                carrier.setBasketItems(filterContext.getBasketItems());
                if (this.applyPromotionRule(contextHolder, filterContext, carrier, rule)) {
                    break;
                }
            } else {
                // Evaluate the rule on two alternative snapshots of the basket
                DiscountNode childNode = builder.createChildNode(currentNode);
                // A one-element array lets the anonymous Resettable classes record a success,
                // since a captured local must be effectively final.
                final boolean[] applied = new boolean[] {false};
                builder.attachSnapshot(childNode, new Resettable() {
                    @Override
                    public void reset() {
                        // First alternative: current context basket items and an empty discount
                        // list, so the rule is matched with no earlier discount on any item.
                        carrier.setBasketItems(filterContext.getBasketItems());
                        carrier.setBasketItemDiscounts(new ArrayList());
                        if (PromotionRedemptionRule.this.applyPromotionRule(contextHolder, filterContext, carrier, rule)) {
                            applied[0] = true;
                        }

                    }
                });
                // Second alternative: the existing discounts without the customer discount, with
                // the rule evaluated on top of what remains.
                builder.attachSnapshot(childNode, new Resettable() {
                    @Override
                    public void reset() {
                        carrier.setBasketItems(filterContext.getBasketItems());
                        carrier.setBasketItemDiscounts(new ArrayList());

                        // The customer discount type is stripped from a cloned list, not from the
                        // discount result's own list.
                        List<BasketItemDiscount> discounts = DiscountUtils.cloneDiscounts(filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts());
                        if (DiscountUtils.removeDiscountTypeFromAll(discounts, DiscountType.CUSTOMER_DISCOUNT)) {
                            carrier.setBasketItemDiscounts(discounts);
                            DiscountUtils.takeUncomposedBasketItems(discounts);
                            // Items that takeUncomposedBasketItems returns for the live discount
                            // collection are appended to the context's basket item list before the
                            // rule is applied.
                            List<BasketItem> uncomposedItems = DiscountUtils.takeUncomposedBasketItems(filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts());
                            filterContext.getBasketItems().addAll(uncomposedItems);
                        } else {
                            // When no customer discount was removed, this alternative also starts
                            // from an empty discount list.
                            carrier.setBasketItemDiscounts(new ArrayList());
                        }

                        if (PromotionRedemptionRule.this.applyPromotionRule(contextHolder, filterContext, carrier, rule)) {
                            applied[0] = true;
                        }

                    }
                });
                // Both snapshots are attached under currentNode before this call. applied[0] is
                // true only if a snapshot was run and its rule matched, and that ends the loop.
                builder.selectBestSnapshot(currentNode);
                if (applied[0]) {
                    break;
                }
            }
        }

        // Runs whether or not any rule applied, as long as at least one rule was loaded.
        filterContext.getDiscountResult().clearGroups();
    }

    /**
     * Returns true only when matchesRule succeeds. In that case the required-amount items are
     * booked by addRedemptionDiscounts and the rule credential is added to the discount result as
     * a coupon.
     */
    private boolean applyPromotionRule(DiscountContextHolder contextHolder, FilterContext filterContext, BasketItemCarrier carrier, RedemptionComboRule rule) {
        // The selection entries for this rule and user replace any left on the carrier by an
        // earlier rule.
        carrier.setPromotionProductSelectionRuleItems(DiscountEngine.getInstance().getCustomerService().findUidRules(rule.getPromotionProductSelectionRuleUid(), contextHolder.getDiscountContext().getUserId()));
        if (this.matchesRule(carrier, rule, filterContext)) {
            this.addRedemptionDiscounts(filterContext, rule);
            filterContext.getDiscountResult().addPromotionCoupon(rule.getPromotionRuleCredential());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matching takes three steps. The combo groups must be filled exactly, the selected items must
     * reach the required total, and then every merged item in the redemption carrier receives the
     * redemption share.
     */
    private boolean matchesRule(BasketItemCarrier carrier, RedemptionComboRule rule, FilterContext filterContext) {
        ArrayList<BasketItem> selectedItems = new ArrayList<>();
        List<ComboGroup> groups = rule.getComboGroups();
        this.sortComboOptions(filterContext.getDiscountResult().getBasket(), carrier, groups);
        // selectedItems is shared across all group levels, so after success it holds the items
        // chosen for every group in group order.
        if (this.matchRuleGroups(filterContext.getDiscountResult().getBasket(), carrier, groups, 0, selectedItems)) {
            // This carrier copies the discounts and includes selection entries for all chosen
            // products; it is used only for the amount check.
            BasketItemCarrier selectionCarrier = this.buildSelectionCarrier(carrier, selectedItems, true);
            selectionCarrier.stealBasketItemCarrier(selectedItems, true);
            if (!this.meetsRequiredAmount(carrier, selectionCarrier, rule)) {
                return false;
            } else {
                // The second carrier is built without duplicating discounts and is the one whose
                // items receive the redemption discount.
                BasketItemCarrier redemptionCarrier = this.buildSelectionCarrier(carrier, selectedItems, false).stealBasketItemCarrier(selectedItems, true);
                this.mergeMissingItems(carrier, redemptionCarrier, selectedItems);
                // Example: redemption price 30 and discountable total 120 give 30 / 120 = 0.25, so
                // 25 percent.
                BigDecimal discountPercent = this.calculateDiscountPercent(redemptionCarrier, rule.getRedemptionPrice());
                Iterator mergedIterator = redemptionCarrier.getMergedBasketItems().iterator();

                while(true) {
                    while(mergedIterator.hasNext()) {
                        BasketItem item = (BasketItem)mergedIterator.next();
                        BasketItemDiscount existingDiscount = redemptionCarrier.getBasketItemDiscount(item);
                        // An item without a discount gets a new one whose composite amount is
                        // sellPrice × (100 − percent) / 100. With sell price 40 and 25 percent,
                        // the amount is 40 × 75 / 100 = 30.
                        if (existingDiscount == null) {
                            BasketItemDiscount discount = new BasketItemDiscount(filterContext.getDiscountResult(), item.getProductUid());
                            discount.setDiscount(discountPercent);
                            discount.setQuantity(item.getQuantity());
                            // Dividing by 100 always ends in a finite decimal, so this divide
                            // without a scale cannot throw.
                            BigDecimal discountAmount = item.getSellPrice().multiply(BigDecimal.valueOf(100L).subtract(discountPercent)).divide(BigDecimal.valueOf(100L));
                            discount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_REDEMPTION, discountPercent, discountAmount, rule.getPromotionRuleUid());
                            discount.groupBy(rule.getPromotionRuleUid());
                            discount.setBasketItemSellPrice(item.getSellPrice());
                            BasketItem itemCopy = BasketHelper.copyItem(item);
                            itemCopy.setQuantity(item.getQuantity());
                            discount.getBasketItems().add(itemCopy);
                            filterContext.getDiscountResult().getDiscountCollection().add(discount);
                        } else {
                            // An existing discount is compounded by multiplying its percent. For
                            // example, 80 × 25 / 100 gives 20, and the per-unit amount is the drop
                            // in the after-discount total divided by the quantity, kept to ten
                            // places.
                            BigDecimal priceBefore = existingDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
                            existingDiscount.setDiscount(existingDiscount.getDiscount().multiply(discountPercent).divide(BigDecimal.valueOf(100L)));
                            BigDecimal discountAmount = priceBefore.subtract(existingDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax()).divide(existingDiscount.getQuantity(), 10, BigDecimal.ROUND_HALF_EVEN);
                            existingDiscount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_REDEMPTION, discountPercent, discountAmount, rule.getPromotionRuleUid());
                            filterContext.getDiscountResult().getDiscountCollection().add(existingDiscount);
                        }
                    }

                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Selected items whose product is not among the redemption carrier's merged items are added to
     * its basket items and removed from the original carrier's unfiltered merged list.
     */
    private void mergeMissingItems(BasketItemCarrier carrier, BasketItemCarrier redemptionCarrier, List<BasketItem> selectedItems) {
        List mergedItems = redemptionCarrier.getMergedBasketItems();
        Iterator iterator = selectedItems.iterator();

        while(iterator.hasNext()) {
            BasketItem item = (BasketItem)iterator.next();
            if (BasketHelper.findItem(mergedItems, item.getProductUid()) == null) {
                redemptionCarrier.getBasketItems().add(item);
                BasketHelper.removeItem(carrier.getUnFilteredMergeBasketItems(), item);
            }
        }

    }

    /**
     * Builds a duplicate of the carrier whose selection list is extended with product bindings, so
     * the selection filter accepts its merged items and the selected items.
     */
    private BasketItemCarrier buildSelectionCarrier(BasketItemCarrier carrier, List<BasketItem> selectedItems, boolean duplicateDiscounts) {
        BasketItemCarrier result = carrier.duplicateBasketItemCarrier(duplicateDiscounts);
        // The list is copied, so later additions do not change the source carrier's selection
        // entries.
        if (carrier.getPromotionProductSelectionRuleItems() != null) {
            result.setPromotionProductSelectionRuleItems(new ArrayList(carrier.getPromotionProductSelectionRuleItems()));
        }

        // Every merged item first gets a product binding with include type 1.
        Iterator iterator = carrier.getMergedBasketItems().iterator();

        while(true) {
            BasketItem item;
            while(iterator.hasNext()) {
                item = (BasketItem)iterator.next();
                if (result.getPromotionProductSelectionRuleItems() == null) {
                    result.setPromotionProductSelectionRuleItems(new ArrayList());
                }

                EntityBinding binding = new EntityBinding();
                binding.setIncludeType(1);
                binding.setEntityType("product");
                binding.setEntityKey(item.getProductUid());
                result.getPromotionProductSelectionRuleItems().add(binding);
            }

            // A selected item is bound only when the list built so far does not already match it,
            // which avoids duplicate bindings.
            iterator = selectedItems.iterator();

            while(iterator.hasNext()) {
                item = (BasketItem)iterator.next();
                List singleItem = new ArrayList();
                singleItem.add(item);
                if (BasketItemMatcher.filterBasketItems(singleItem, result.getPromotionProductSelectionRuleItems()).size() == 0) {
                    if (result.getPromotionProductSelectionRuleItems() == null) {
                        result.setPromotionProductSelectionRuleItems(new ArrayList());
                    }

                    EntityBinding binding = new EntityBinding();
                    binding.setIncludeType(1);
                    binding.setEntityType("product");
                    binding.setEntityKey(item.getProductUid());
                    result.getPromotionProductSelectionRuleItems().add(binding);
                }
            }

            return result;
        }
    }

    /**
     * Totals only the merged items that pass the original carrier's selection entries and compares
     * that total with the rule's required amount; a total equal to it passes.
     */
    private boolean meetsRequiredAmount(BasketItemCarrier carrier, BasketItemCarrier selectionCarrier, RedemptionComboRule rule) {
        List mergedItems = selectionCarrier.getMergedBasketItems();
        List matchingItems = new ArrayList(mergedItems);
        List productUids = BasketHelper.productUids(BasketItemMatcher.filterBasketItems(mergedItems, carrier.getPromotionProductSelectionRuleItems()));

        // Walking backwards lets removal by index from the copy leave the indices still to be
        // visited unchanged.
        for(int i = mergedItems.size() - 1; i >= 0; --i) {
            if (!productUids.contains(((BasketItem)mergedItems.get(i)).getProductUid())) {
                matchingItems.remove(i);
            }
        }

        return selectionCarrier.stealBasketItemCarrier(matchingItems, false).getTotalAmount().compareTo(rule.getRequireTotalAmount()) >= 0;
    }

    /**
     * Gives the redemption price as a percentage of the carrier's discountable total. A zero total
     * yields zero instead of dividing by zero.
     */
    private BigDecimal calculateDiscountPercent(BasketItemCarrier carrier, BigDecimal redemptionPrice) {
        BigDecimal discountableTotal = carrier.getDiscountableTotalAmount();
        // The quotient is rounded half-even to ten places before it is multiplied by 100.
        return discountableTotal.compareTo(BigDecimal.ZERO) != 0 ? redemptionPrice.divide(discountableTotal, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100L)) : BigDecimal.ZERO;
    }

    /**
     * Entry point for the group matching; it forwards all arguments unchanged to
     * matchRuleGroupsFrom.
     */
    private boolean matchRuleGroups(Basket basket, BasketItemCarrier carrier, List<ComboGroup> groups, int groupIndex, List<BasketItem> selectedItems) {
        return this.matchRuleGroupsFrom(basket, carrier, groups, groupIndex, selectedItems);
    }

    // Fills the group at groupIndex, then continues with the next group
    private boolean matchRuleGroupsFrom(final Basket basket, BasketItemCarrier carrier, final List<ComboGroup> groups, final int groupIndex, final List<BasketItem> selectedItems) {
        // A rule with no combo groups never matches.
        if (groups.size() == 0) {
            return false;
        } else {
            final ComboGroup group = groups.get(groupIndex);
            // The group price is used as the quantity the group needs. A value that is not whole,
            // such as 1.5 against its int value of 1, selects the non-mergeable items.
            boolean useUnmergeable = group.getGroupPrice().compareTo(BigDecimal.valueOf(group.getGroupPrice().intValue())) != 0;
            if (!useUnmergeable) {
                // A whole target also switches to non-mergeable items when any option's first
                // unfiltered item cannot be merged or split in this basket.
                Iterator optionIterator = group.getOptionItems().iterator();

                while(optionIterator.hasNext()) {
                    OptionProduct option = (OptionProduct)optionIterator.next();
                    List optionItems = carrier.getUnFilteredItemsByProductUid(option.getProductUid());
                    if (optionItems.size() != 0 && !BasketHelper.canMergeOrSplit((BasketItem)optionItems.get(0), basket)) {
                        useUnmergeable = true;
                    }
                }
            }

            // A one-element array holds the running quantity for this group only, so the anonymous
            // processor can update it; each recursion level starts again at zero.
            final BigDecimal[] collectedQuantity = new BigDecimal[] {BigDecimal.ZERO};
            ArrayList candidates = new ArrayList();
            Iterator optionIterator = group.getOptionItems().iterator();

            while(true) {
                while(optionIterator.hasNext()) {
                    OptionProduct option = (OptionProduct)optionIterator.next();
                    List optionItems = carrier.getUnFilteredItemsByProductUid(option.getProductUid());
                    // Candidates come only from options present in the carrier, and only from the
                    // mode chosen above, mergeable or not.
                    if (optionItems.size() != 0) {
                        boolean unmergeable = !BasketHelper.canMergeOrSplit((BasketItem)optionItems.get(0), basket);
                        if (useUnmergeable) {
                            if (unmergeable) {
                                candidates.addAll(optionItems);
                            }
                        } else if (!unmergeable) {
                            candidates.addAll(optionItems);
                        }
                    }
                }

                (new BasketItemProcessor(basket, candidates) {
                    // An item that cannot be merged or split yields zero when a different product
                    // was already selected, in this or an earlier group. Otherwise it yields the
                    // smaller of its quantity and what the group still needs.
                    @Override
                    protected BigDecimal computeQuantity(BasketItem item) {
                        boolean disableMergeAndSplit = item.getDisableMergeAndSplit() == 1;
                        if (disableMergeAndSplit) {
                            if (selectedItems.size() > 0 && selectedItems.get(0).getProductUid() != item.getProductUid()) {
                                return BigDecimal.ZERO;
                            } else {
                                // Example: target 3 with 1 collected and an item quantity of 5
                                // gives 3 − 1 = 2; an item quantity of 1 gives 1.
                                return item.getQuantity().compareTo(group.getGroupPrice().subtract(collectedQuantity[0])) >= 0 ? group.getGroupPrice().subtract(collectedQuantity[0]) : item.getQuantity();
                            }
                        } else {
                            return super.computeQuantity(item);
                        }
                    }

                    // Rejects an item whose quantity would push the group past its target. For
                    // example, 2 collected plus 2 against a target of 3 is refused.
                    @Override
                    public boolean isPositive(BasketItem item) {
                        return collectedQuantity[0].add(item.getQuantity()).compareTo(group.getGroupPrice()) > 0 ? false : super.isPositive(item);
                    }

                    // Adds the item's quantity to this group's count and records the item in the
                    // selection shared by all groups.
                    @Override
                    public void applyItem(BasketItem item) {
                        collectedQuantity[0] = collectedQuantity[0].add(item.getQuantity());
                        selectedItems.add(item);
                    }
                }).start();
                // The group must be filled exactly; being short of the target fails the whole
                // rule.
                if (collectedQuantity[0].compareTo(group.getGroupPrice()) != 0) {
                    return false;
                }

                // The last group has been filled, so the match is complete.
                if (groups.size() == groupIndex + 1) {
                    return true;
                }

                // The next group is matched recursively with the same selection list; a failure
                // there fails this level too.
                if (!this.matchRuleGroups(basket, carrier, groups, groupIndex + 1, selectedItems)) {
                    return false;
                }
                // The enclosing loop therefore runs once, and the break leads to the final return
                // true.
                break;
            }

            return true;
        }
    }

    /**
     * Asks the customer service for member rules by discount date, customer uid and user id, then
     * narrows them with the inherited applyRuleFilters.
     */
    private List<RedemptionComboRule> loadApplicableRules(DiscountContextHolder contextHolder, FilterContext filterContext) {
        // No customer in the discount context gives a null customer uid.
        Long customerUid = contextHolder.getDiscountContext().getCustomer() != null ? Long.valueOf(contextHolder.getDiscountContext().getCustomer().getUid()) : null;
        List<RedemptionComboRule> rules = DiscountEngine.getInstance().getCustomerService().findMemberRules(contextHolder.getDiscountContext().getDiscountDate(), customerUid, contextHolder.getDiscountContext().getUserId());
        // A null result from the service is returned as is, without filtering.
        return rules == null ? rules : (List<RedemptionComboRule>) this.applyRuleFilters(contextHolder, filterContext, rules);
    }

    /**
     * Sorts each group's option products in ascending order of the sell price of their basket
     * item, compared in hundredths truncated to int.
     */
    private void sortGroupsByPrice(final List<BasketItem> basketItems, List<RedemptionComboRule> rules) {
        if (rules != null) {
            Iterator ruleIterator = rules.iterator();

            while(ruleIterator.hasNext()) {
                RedemptionComboRule rule = (RedemptionComboRule)ruleIterator.next();
                Iterator groupIterator = rule.getComboGroups().iterator();

                while(groupIterator.hasNext()) {
                    ComboGroup group = (ComboGroup)groupIterator.next();
                    Collections.sort(group.getOptionItems(), new Comparator<OptionProduct>() {
                        @Override
                        public int compare(OptionProduct first, OptionProduct second) {
                            return this.sellPriceOf(first.getProductUid()) - this.sellPriceOf(second.getProductUid());
                        }

                        // Example: 12.345 × 100 = 1234.5, truncated to 1234. A product with no
                        // basket item gets Integer.MAX_VALUE and sorts last.
                        private int sellPriceOf(long productUid) {
                            BasketItem item = BasketHelper.findItem(basketItems, productUid);
                            if (item == null) {
                                return Integer.MAX_VALUE;
                            } else {
                                return item.getSellPrice().multiply(BigDecimal.valueOf(100L)).intValue();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Walks the context's basket items from the end and books items at discount 100 until the
     * required total amount is reached. Booked quantities are taken out of the basket list.
     */
    private void addRedemptionDiscounts(FilterContext filterContext, RedemptionComboRule rule) {
        List basketItems = filterContext.getBasketItems();
        if (basketItems.size() != 0) {
            BigDecimal accumulatedAmount = BigDecimal.ZERO;

            for(int i = basketItems.size() - 1; i >= 0; --i) {
                BasketItem item = (BasketItem)basketItems.get(i);
                // A required amount of zero or less stops the walk before any item is booked.
                if (accumulatedAmount.compareTo(rule.getRequireTotalAmount()) >= 0) {
                    break;
                }

                BigDecimal unitTotal = BasketHelper.getUnitTotal(item, filterContext.getDiscountResult().getContext().getEntireDiscount(), BigDecimal.valueOf(100L));
                BigDecimal quantity = item.getQuantity();
                if (item.getDisableMergeAndSplit() == 0 && unitTotal.compareTo(BigDecimal.ZERO) > 0) {
                    // Mergeable items are taken only up to the count that covers the rest of the
                    // required amount: ceil(remaining / unit total). For example, required
                    // 100, accumulated 30 and unit total 25 give 70 / 25 = 2.8, so 3 units are
                    // taken and the total becomes 105.
                    BigDecimal neededQuantity = BigDecimal.valueOf(rule.getRequireTotalAmount().subtract(accumulatedAmount).divide(unitTotal, 0, RoundingMode.CEILING).intValue());
                    if (neededQuantity.compareTo(quantity) < 0) {
                        quantity = neededQuantity;
                    }
                }

                // Items that cannot be merged or split, or whose unit total is not positive, are
                // booked at their full quantity.
                if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                    accumulatedAmount = accumulatedAmount.add(unitTotal.multiply(quantity));
                    BasketItem itemCopy = BasketHelper.copyItem(item);
                    itemCopy.setQuantity(quantity);
                    BasketItemDiscount discount = new BasketItemDiscount(filterContext.getDiscountResult(), itemCopy.getProductUid());
                    discount.setQuantity(itemCopy.getQuantity());
                    // The copy records discount 100 with a NONE composite worth zero under the
                    // rule uid, plus a forgery ENJOY_CASH_BACK_DISCOUNT composite, also at 100 and
                    // zero.
                    discount.setDiscount(BigDecimal.valueOf(100L));
                    discount.setBasketItemSellPrice(itemCopy.getSellPrice());
                    discount.getBasketItems().add(itemCopy);
                    discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100L), BigDecimal.ZERO, rule.getPromotionRuleUid());
                    discount.addForgeryDiscountComposite(DiscountType.ENJOY_CASH_BACK_DISCOUNT, BigDecimal.valueOf(100L), BigDecimal.ZERO);
                    discount.groupBy(rule.getPromotionRuleUid());
                    filterContext.getDiscountResult().addDiscount(discount);
                    // A list size that does not change after removeQuantity means the item is
                    // still in the list with less quantity.
                    int sizeBefore = basketItems.size();
                    BasketHelper.removeQuantity(basketItems, item, quantity, false);
                    // The item was only reduced, so look at the same index again
                    if (sizeBefore == basketItems.size()) {
                        ++i;
                    }
                }
            }

        }
    }

    /**
     * Ranks items by the unit total from BasketHelper.getUnitTotal, called with 100 for both
     * percentage arguments and scaled by 1000, then truncated to int. For example, 2.5 gives 2500,
     * so cheaper items come first.
     */
    private void sortItemsByPrice(BasketItemCarrier carrier) {
        carrier.setBasketItemComparator(new Comparator<BasketItem>() {
            @Override
            public int compare(BasketItem first, BasketItem second) {
                return this.sortKey(first) - this.sortKey(second);
            }

            private int sortKey(BasketItem item) {
                return BasketHelper.getUnitTotal(item, BigDecimal.valueOf(100L), BigDecimal.valueOf(100L)).multiply(BigDecimal.valueOf(1000L)).intValue();
            }
        });
    }

    /**
     * Re-sorts each group's options for the current rule. Options found in the basket come first;
     * when both options cannot be merged or split, one whose quantity alone fills the group wins;
     * otherwise the carrier's item order decides.
     */
    private void sortComboOptions(final Basket basket, BasketItemCarrier carrier, List<ComboGroup> groups) {
        if (groups != null) {
            // Sorting a copy leaves the basket's own item order unchanged.
            final List sortedItems = new ArrayList(basket.getBasketItems());
            if (carrier.getBasketItemComparator() != null) {
                Collections.sort(sortedItems, carrier.getBasketItemComparator());
            }

            Iterator groupIterator = groups.iterator();

            while(groupIterator.hasNext()) {
                final ComboGroup group = (ComboGroup)groupIterator.next();
                // Collections.sort is stable, so options that compare equal keep the price order
                // from sortGroupsByPrice.
                Collections.sort(group.getOptionItems(), new Comparator<OptionProduct>() {
                    @Override
                    public int compare(OptionProduct first, OptionProduct second) {
                        return this.compareOptionProducts(first, second);
                    }

                    public int compareOptionProducts(OptionProduct first, OptionProduct second) {
                        List firstItems = BasketHelper.findAllItems(basket.getBasketItems(), first.getProductUid());
                        // Two options that are both absent from the basket compare equal; an
                        // absent option always sorts after a present one.
                        if (firstItems.size() == 0) {
                            return BasketHelper.findAllItems(basket.getBasketItems(), second.getProductUid()).size() == 0 ? 0 : 1;
                        } else {
                            List secondItems = BasketHelper.findAllItems(basket.getBasketItems(), second.getProductUid());
                            if (secondItems.size() == 0) {
                                return -1;
                            } else {
                                boolean firstUnmergeable = !BasketHelper.canMergeOrSplit((BasketItem)firstItems.get(0), basket);
                                boolean secondUnmergeable = !BasketHelper.canMergeOrSplit((BasketItem)secondItems.get(0), basket);
                                // Example: with a target of 3, an option holding 4 units comes
                                // before one holding 2, even if the second ranks earlier by price.
                                if (firstUnmergeable && secondUnmergeable) {
                                    BigDecimal firstQuantity = BasketHelper.totalQuantity(firstItems);
                                    BigDecimal secondQuantity = BasketHelper.totalQuantity(secondItems);
                                    boolean firstSufficient = firstQuantity.compareTo(group.getGroupPrice()) >= 0;
                                    boolean secondSufficient = secondQuantity.compareTo(group.getGroupPrice()) >= 0;
                                    // Options that alone fill the group come first
                                    if (firstSufficient != secondSufficient) {
                                        if (firstSufficient) {
                                            return -1;
                                        }

                                        if (secondSufficient) {
                                            return 1;
                                        }
                                    }
                                }

                                // The options are compared by where their first matching basket
                                // item falls in the comparator-sorted copy.
                                return sortedItems.indexOf(firstItems.get(0)) - sortedItems.indexOf(secondItems.get(0));
                            }
                        }
                    }
                });
            }

        }
    }
}
