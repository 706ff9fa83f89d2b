/*
 * Applies gift and quorum promotions to a basket by turning matched quantities into per-line
 * discount entries on the filter context's discount result. onPrepare loads the active rules and
 * re-sorts the basket by unit price before every match attempt. It asks matchPromotion which items
 * a rule pays for and which it gives away, then lets addFreeDiscounts and addGiftDiscounts record
 * those entries and subtract the consumed quantities from the basket lines. Lines drained to zero
 * are dropped after each application, so later rules only see what earlier ones left. Rule order
 * comes from sortByPriority, an override of a hook in PromotionItemFilter.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.filter.RuleUidComparator;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.promotion2.BasketQuorumRule;
import cn.garravan.valririo.checkout.promotion2.PromotionRule2;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Works on the list returned by filterContext.getBasketItems(), decrementing quantities on its
 * BasketItem objects and removing emptied entries as rules fire.
 */
public class GiftPromotion extends PromotionItemFilter {
    /**
     * i advances on a failed match or on a rule with a required quorum, so quorum rules apply at
     * most once per call.
     */
    @Override
    public void onPrepare(DiscountContextHolder holder, FilterContext filterContext) {
        List<BasketQuorumRule> promotionRules = this.loadPromotions(holder, filterContext);
        List<BasketItem> basketItems = filterContext.getBasketItems();

        // a matched rule without a required quorum is applied again until it no longer matches
        int i = 0;
        while (i <= promotionRules.size() - 1) {
            BasketQuorumRule promotionRule = promotionRules.get(i);
            // Fresh lists for each attempt; the match methods fill them, and a failed match simply
            // leaves them unused.
            List<BasketItem> matchBasketItems = new ArrayList();
            List<BasketItem> matchGiftItems = new ArrayList();
            // Re-sorted before each attempt because the previous application changed quantities;
            // matchQuorumPromotion relies on this ascending order when it takes gifts from the
            // front and paid items from the back.
            this.sortByUnitPrice(basketItems, promotionRule.isEnjoyCustomerDiscount());
            if (!this.matchPromotion(promotionRule, basketItems, matchBasketItems, matchGiftItems)) {
                ++i;
                continue;
            }

            if (promotionRule.getRequireItemsQuorumQuantity() != null) {
                ++i;
            }

            // Paid items are recorded before gifts; both calls draw from the same basket lines,
            // and each skips lines whose quantity is already zero.
            this.addFreeDiscounts(filterContext, basketItems, promotionRule, matchBasketItems);
            this.addGiftDiscounts(filterContext, basketItems, promotionRule, matchGiftItems);

            // Iterates backwards so removing an entry does not shift the indices still to be
            // visited.
            for(int x = basketItems.size() - 1; x >= 0; --x) {
                if (basketItems.get(x).getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                    basketItems.remove(x);
                }
            }

            // Nothing is left to match against, so the remaining rules are skipped.
            if (basketItems.isEmpty()) {
                break;
            }
        }

    }

    private List<BasketQuorumRule> loadPromotions(DiscountContextHolder holder, FilterContext filterContext) {
        // customerUid stays null when the context has no customer; the lookup still receives the
        // discount date and user id.
        Long customerUid = holder.getDiscountContext().getCustomer() != null ? holder.getDiscountContext().getCustomer().getUid(): null;
        List<BasketQuorumRule> promotionRules = DiscountEngine.getInstance().getCustomerService().findActiveRules(holder.getDiscountContext().getDiscountDate(), customerUid, holder.getDiscountContext().getUserId());
        if (promotionRules == null) {
            return promotionRules;
        } else {
            // A null lookup result is returned unchanged; otherwise the inherited applyRuleFilters
            // narrows the list, and its result is cast back to BasketQuorumRule.
            promotionRules = (List<BasketQuorumRule>) this.applyRuleFilters(holder, filterContext, promotionRules);
            return promotionRules;
        }
    }

    /**
     * Orders rules with a RuleUidComparator whose priority is replaced for rules outside the
     * one-promotion customer relationship list.
     */
    @Override
    protected void sortByPriority(DiscountContextHolder holder, FilterContext filterContext, List<? extends PromotionRule2> promotionRules) {
        Collections.sort(promotionRules, new RuleUidComparator(holder, promotionRules) {
            @Override
            protected long priorityOf(List<Long> onePromotionCustomerRelationshipRuleUids, PromotionRule2 promotionRule2, int index) {
                // Rules whose uid is in that list keep the comparator's default priority.
                if (onePromotionCustomerRelationshipRuleUids.contains(promotionRule2.getPromotionRuleCredential().getPromotionRuleUid())) {
                    return super.priorityOf(onePromotionCustomerRelationshipRuleUids, promotionRule2, index);
                } else {
                    BasketQuorumRule basketQuorumRule = (BasketQuorumRule)promotionRule2;
                    // Starts at Integer.MAX_VALUE, so a rule with no basket items and no required
                    // quorum ends with priority -2147483647.
                    int lowestQuantityFen = Integer.MAX_VALUE;
                    Iterator iterator = basketQuorumRule.getBasketItems().iterator();

                    while(iterator.hasNext()) {
                        BasketItem basketItem = (BasketItem)iterator.next();
                        // Quantity scaled by 100 and truncated to int, e.g. 2.5 becomes 250 and
                        // 0.333 becomes 33.
                        int quantityFen = basketItem.getQuantity().multiply(BigDecimal.valueOf(100L)).intValue();
                        if (quantityFen < lowestQuantityFen) {
                            lowestQuantityFen = quantityFen;
                        }
                    }

                    // A required quorum replaces the smallest item quantity entirely.
                    if (basketQuorumRule.getRequireItemsQuorumQuantity() != null) {
                        lowestQuantityFen = basketQuorumRule.getRequireItemsQuorumQuantity().multiply(BigDecimal.valueOf(100L)).intValue();
                    }

                    // Negated, so larger quantities give smaller values: items of 2 and 3.5 give
                    // -200, and a quorum of 5 gives -500.
                    return (long)(lowestQuantityFen * -1);
                }
            }
        });
    }

    /**
     * Consumes each matched gift quantity from basket lines of the same product and records a
     * zero-valued PROMOTION_GIFT entry per line touched.
     */
    private void addGiftDiscounts(FilterContext filterContext, List<BasketItem> basketItems, BasketQuorumRule promotionRule, List<BasketItem> matchGiftItems) {
        Iterator iterator = matchGiftItems.iterator();

        while(iterator.hasNext()) {
            BasketItem pc = (BasketItem)iterator.next();
            List<BasketItem> selected = BasketHelper.findAllItems(basketItems, pc.getProductUid());
            // remainingQuantity is how much of this gift is still to be taken; the product's lines
            // are scanned from the end of the list findAllItems returns.
            BigDecimal remainingQuantity = pc.getQuantity();

            for(int i = selected.size() - 1; i >= 0; --i) {
                BasketItem psp = selected.get(i);
                // Lines already emptied by earlier entries are skipped without affecting
                // remainingQuantity.
                if (psp.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                    if (remainingQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }

                    BigDecimal quantity;
                    // The empty loop clamps quantity to the smaller of the line's quantity and
                    // remainingQuantity: a line of 3 against 2 remaining yields 2, and a line of 1
                    // yields 1.
                    for(quantity = psp.getQuantity(); quantity.compareTo(remainingQuantity) > 0; quantity = remainingQuantity) {
                    }

                    remainingQuantity = remainingQuantity.subtract(quantity);
                    BasketItemDiscount freeDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), psp.getProductUid());
                    freeDiscount.setDiscount(BigDecimal.ZERO);
                    freeDiscount.setQuantity(quantity);
                    BigDecimal sellPrice = psp.getSellPrice();
                    // The composite carries a zero discount value together with the line's sell
                    // price and the rule uid.
                    freeDiscount.addDiscountComposite(DiscountType.PROMOTION_GIFT, BigDecimal.ZERO, sellPrice, promotionRule.getPromotionRuleUid());
                    if (promotionRule.isEnjoyCustomerDiscount()) {
                        freeDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CUSTOMER_DISCOUNT, BigDecimal.valueOf(100L), BigDecimal.ZERO);
                    }

                    freeDiscount.setBasketItemSellPrice(sellPrice);
                    freeDiscount.groupBy(promotionRule.getPromotionRuleUid());
                    // The attached copy holds only the consumed quantity, while the live line is
                    // decremented below.
                    BasketItem bi = BasketHelper.copyItem(psp);
                    bi.setQuantity(quantity);
                    freeDiscount.getBasketItems().add(bi);
                    // Appended straight to the discount collection rather than passed through
                    // addDiscount as in addFreeDiscounts.
                    filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(freeDiscount);
                    psp.setQuantity(psp.getQuantity().subtract(quantity));
                    // The rule's credential goes to addPromotionCoupon once for every basket line
                    // consumed.
                    filterContext.getDiscountResult().addPromotionCoupon(promotionRule.getPromotionRuleCredential());
                }
            }
        }

    }

    /**
     * Same line-by-line allocation as addGiftDiscounts but for the paid items of a match, recorded
     * with a discount of 100 and no coupon credential.
     */
    private void addFreeDiscounts(FilterContext filterContext, List<BasketItem> basketItems, BasketQuorumRule promotionRule, List<BasketItem> matchBasketItems) {
        Iterator iterator = matchBasketItems.iterator();

        // The nested while(true) loops run their body once: the iterator loop exhausts
        // matchBasketItems and the return follows.
        while(true) {
            while(true) {
                while(iterator.hasNext()) {
                    BasketItem pc = (BasketItem)iterator.next();
                    List<BasketItem> selected = BasketHelper.findAllItems(basketItems, pc.getProductUid());
                    // Each matched item's quantity is spread over that product's lines from the
                    // end, clamped by the empty for loop as in addGiftDiscounts.
                    BigDecimal remainingQuantity = pc.getQuantity();

                    for(int i = selected.size() - 1; i >= 0; --i) {
                        BasketItem psp = selected.get(i);
                        if (psp.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                            if (remainingQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                                break;
                            }

                            BigDecimal quantity;
                            for(quantity = psp.getQuantity(); quantity.compareTo(remainingQuantity) > 0; quantity = remainingQuantity) {
                            }

                            remainingQuantity = remainingQuantity.subtract(quantity);
                            BasketItemDiscount freeDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), psp.getProductUid());
                            freeDiscount.setDiscount(BigDecimal.valueOf(100L));
                            freeDiscount.setQuantity(quantity);
                            // Entries carry a NONE composite at 100 and an
                            // ENJOY_CASH_BACK_DISCOUNT composite, plus ENJOY_CUSTOMER_DISCOUNT
                            // when the rule allows it.
                            freeDiscount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100L), BigDecimal.ZERO, promotionRule.getPromotionRuleUid());
                            freeDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CASH_BACK_DISCOUNT, BigDecimal.valueOf(100L), BigDecimal.ZERO);
                            freeDiscount.setBasketItemSellPrice(psp.getSellPrice());
                            freeDiscount.groupBy(promotionRule.getPromotionRuleUid());
                            BasketItem bi = BasketHelper.copyItem(psp);
                            bi.setQuantity(quantity);
                            freeDiscount.getBasketItems().add(bi);
                            // Both branches hand the entry to addDiscount; they differ only in the
                            // extra composite.
                            if (promotionRule.isEnjoyCustomerDiscount()) {
                                freeDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CUSTOMER_DISCOUNT, BigDecimal.valueOf(100L), BigDecimal.ZERO);
                                filterContext.getDiscountResult().addDiscount(freeDiscount);
                            } else {
                                filterContext.getDiscountResult().addDiscount(freeDiscount);
                            }

                            // Decrementing the live line is what lets onPrepare drop it once it
                            // reaches zero.
                            psp.setQuantity(psp.getQuantity().subtract(quantity));
                        }
                    }
                }

                return;
            }
        }
    }

    private boolean matchPromotion(BasketQuorumRule promotionRule, List<BasketItem> basketItems, List<BasketItem> matchBasketItems, List<BasketItem> matchGiftItems) {
        // The quorum path is taken only when both the gift and the required quorum are set; every
        // other combination uses matchAllRequired.
        return promotionRule.getGiftItemsQuorumQuantity() == null || promotionRule.getRequireItemsQuorumQuantity() == null ? this.matchAllRequired(promotionRule, basketItems, matchBasketItems, matchGiftItems) : this.matchQuorumPromotion(promotionRule, basketItems, matchBasketItems, matchGiftItems);
    }

    /**
     * Succeeds only when every product in the rule's item map is in the basket with at least the
     * required total, summed over all its lines.
     */
    private boolean matchAllRequired(BasketQuorumRule promotionRule, List<BasketItem> basketItems, List<BasketItem> matchBasketItems, List<BasketItem> matchGiftItems) {
        // Runs first because it may rewrite the rule's items and the map read below.
        this.selectGiftItems(promotionRule, basketItems);
        Iterator iterator = promotionRule.getBasketItemMap().values().iterator();

        while(iterator.hasNext()) {
            BasketItem ppi = (BasketItem)iterator.next();
            List<BasketItem> basketItemList = BasketHelper.findAllItems(basketItems, ppi.getProductUid());
            // A missing or short product fails the whole rule: a requirement of 2 A passes against
            // lines of 1 and 1 A but fails against a single line of 1 A.
            if (basketItemList.size() == 0) {
                return false;
            }

            BigDecimal totalAmount = BasketHelper.totalQuantity(basketItemList);
            if (totalAmount.compareTo(ppi.getQuantity()) < 0) {
                return false;
            }
        }

        // The rule's own lists are added, not basket lines; a rule whose item and gift lists are
        // both empty does not match.
        matchBasketItems.addAll(promotionRule.getBasketItems());
        matchGiftItems.addAll(promotionRule.getGiftItems());
        return matchBasketItems.size() != 0 || matchGiftItems.size() != 0;
    }

    /**
     * Only for rules with a gift quorum and no required quorum, it moves the lowest-keyed units of
     * the rule's own items into its gift list; the rule object itself is changed, so a repeated
     * match in onPrepare starts from the reduced items.
     */
    private void selectGiftItems(BasketQuorumRule promotionRule, List<BasketItem> basketItems) {
        if (promotionRule.getRequireItemsQuorumQuantity() == null && promotionRule.getGiftItemsQuorumQuantity() != null) {
            Iterator iterator = promotionRule.getBasketItems().iterator();

            while(iterator.hasNext()) {
                BasketItem item = (BasketItem)iterator.next();
                // Missing sell prices are filled from the basket line of that product so the sort
                // has values; products absent from the basket keep a null price.
                if (item.getSellPrice() == null) {
                    BasketItem originalItem = BasketHelper.findItem(basketItems, item.getProductUid());
                    if (originalItem != null) {
                        item.setSellPrice(originalItem.getSellPrice());
                    }
                }
            }

            BigDecimal thisQuantity = promotionRule.getGiftItemsQuorumQuantity();

            BigDecimal oneUnit;
            // The gift list is cleared, then refilled pass by pass until the quorum is used up or
            // the rule has no items left.
            for(promotionRule.getGiftItems().clear(); thisQuantity.compareTo(BigDecimal.ZERO) > 0 && promotionRule.getBasketItems().size() > 0; thisQuantity = thisQuantity.subtract(oneUnit)) {
                // Re-sorted every pass so the first element has the lowest key after the previous
                // removal.
                this.sortByUnitPrice(promotionRule.getBasketItems(), promotionRule.isEnjoyCustomerDiscount());
                // oneUnit is the smaller of the first item's quantity and the remaining quorum:
                // with a quorum of 3 and a first item of 2, it is 2 and 1 is left for the next
                // pass; the double round trip may change scale, which compareTo ignores.
                oneUnit = BigDecimal.valueOf(Math.min(promotionRule.getBasketItems().get(0).getQuantity().doubleValue(), thisQuantity.doubleValue()));
                // The copy is taken before removeQuantity runs on the original.
                BasketItem bi = BasketHelper.copyItem(promotionRule.getBasketItems().get(0));
                BasketHelper.removeQuantity(promotionRule.getBasketItems(), promotionRule.getBasketItems().get(0), oneUnit, true);
                promotionRule.getGiftItems().add(bi);
            }

            // The item map is rebuilt after the items change, before matchAllRequired iterates it.
            promotionRule.initBasketItemMap();
        }

    }

    /**
     * Takes the gift quorum from the front of the sorted basket, then the rest of the required
     * quorum from the back. With a required quorum of 3, a gift quorum of 1 and a basket of A x1
     * then B x3, A x1 becomes the gift and B x2 the paid items.
     */
    private boolean matchQuorumPromotion(BasketQuorumRule promotionRule, List<BasketItem> basketItems, List<BasketItem> matchBasketItems, List<BasketItem> matchGiftItems) {
        BigDecimal thisQuantity = promotionRule.getGiftItemsQuorumQuantity();
        BigDecimal payQuantity = promotionRule.getRequireItemsQuorumQuantity().subtract(promotionRule.getGiftItemsQuorumQuantity());
        // A gift quorum above the required quorum leaves nothing to pay for, e.g. 3 and 2 give -1,
        // clamped to 0.
        if (payQuantity.compareTo(BigDecimal.ZERO) < 0) {
            payQuantity = BigDecimal.ZERO;
        }

        int i;
        BasketItem item;
        for(i = 0; i < basketItems.size(); ++i) {
            item = basketItems.get(i);
            // Only products listed in the rule count; a product already used for gifts is skipped,
            // since findAllItems has already covered its other lines.
            if (!BasketHelper.findAllItems(promotionRule.getBasketItems(), item.getProductUid()).isEmpty() && BasketHelper.findAllItems(matchGiftItems, item.getProductUid()).isEmpty()) {
                // Takes from every basket line of the product in turn until the gift quorum is
                // used up.
                Iterator giftIterator = BasketHelper.findAllItems(basketItems, item.getProductUid()).iterator();

                while(giftIterator.hasNext()) {
                    BasketItem psp = (BasketItem)giftIterator.next();
                    BigDecimal oneUnit = BigDecimal.valueOf(Math.min(psp.getQuantity().doubleValue(), thisQuantity.doubleValue()));
                    thisQuantity = thisQuantity.subtract(oneUnit);
                    BasketItem bi = BasketHelper.copyItem(psp);
                    bi.setQuantity(oneUnit);
                    matchGiftItems.add(bi);
                    if (thisQuantity.compareTo(BigDecimal.ZERO) == 0) {
                        break;
                    }
                }

                if (thisQuantity.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }
            }
        }

        // Too few eligible units to cover the gift quorum fails the match.
        if (thisQuantity.compareTo(BigDecimal.ZERO) > 0) {
            return false;
        } else {
            // Scans from the end, so paid items come from the highest sort keys.
            for(i = basketItems.size() - 1; i >= 0; --i) {
                item = basketItems.get(i);
                if (!BasketHelper.findAllItems(promotionRule.getBasketItems(), item.getProductUid()).isEmpty() && BasketHelper.findAllItems(matchBasketItems, item.getProductUid()).isEmpty()) {
                    List<BasketItem> basketItemList = BasketHelper.findAllItems(basketItems, item.getProductUid());
                    // takenFromBasket is how much of this product already went to gifts; it is
                    // deducted line by line before any of a line counts toward payment.
                    BigDecimal takenFromBasket = BasketHelper.totalQuantity(BasketHelper.findAllItems(matchGiftItems, item.getProductUid()));
                    Iterator payIterator = basketItemList.iterator();

                    while(payIterator.hasNext()) {
                        BasketItem psp = (BasketItem)payIterator.next();
                        BigDecimal oneUnit = BigDecimal.valueOf(Math.min(psp.getQuantity().doubleValue(), takenFromBasket.doubleValue()));
                        if (takenFromBasket.compareTo(BigDecimal.ZERO) > 0) {
                            takenFromBasket = takenFromBasket.subtract(oneUnit);
                        }

                        // Only the part of a line not given away is paid for, capped by
                        // payQuantity: a line of 3 with 1 given leaves 2, and with 1 still to pay,
                        // 1 is taken.
                        if (psp.getQuantity().compareTo(oneUnit) != 0) {
                            BigDecimal subtract = psp.getQuantity().subtract(oneUnit).min(payQuantity);
                            payQuantity = payQuantity.subtract(subtract);
                            BasketItem bi = BasketHelper.copyItem(psp);
                            bi.setQuantity(subtract);
                            matchBasketItems.add(bi);
                            if (payQuantity.compareTo(BigDecimal.ZERO) == 0) {
                                break;
                            }
                        }
                    }

                    if (payQuantity.compareTo(BigDecimal.ZERO) == 0) {
                        break;
                    }
                }
            }

            // Paid items that cannot fill the required remainder fail the rule.
            if (payQuantity.compareTo(BigDecimal.ZERO) > 0) {
                return false;
            } else {
                return matchBasketItems.size() != 0 || matchGiftItems.size() != 0;
            }
        }
    }

    /**
     * Sorts in place, ascending by an int key; Collections.sort is stable, so equal keys keep
     * their previous order.
     */
    private void sortByUnitPrice(List<BasketItem> basketItems, final boolean enjoyCustomerDiscount) {
        Collections.sort(basketItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareItems((BasketItem)o1, (BasketItem)o2);
            }

            public int compareItems(BasketItem b1, BasketItem b2) {
                int v1 = this.sortKey(b1);
                int v2 = this.sortKey(b2);
                int result = v1 - v2;

                return 1 * result;
            }

            private int sortKey(BasketItem b) {
                // Null items and items whose unit total is null get Integer.MAX_VALUE, the largest
                // key.
                if (b == null) {
                    return Integer.MAX_VALUE;
                } else {
                    BigDecimal lowPerUnit = BasketHelper.getUnitTotal(b, BigDecimal.valueOf(100L), BigDecimal.valueOf(100L));
                    if (lowPerUnit == null) {
                        return Integer.MAX_VALUE;
                    } else {
                        // With the customer discount enabled, the unit total is multiplied by
                        // customerDiscount / 100, and a missing discount counts as 100.
                        if (enjoyCustomerDiscount) {
                            BigDecimal customerDiscount = b.getCustomerDiscount();
                            if (customerDiscount == null) {
                                customerDiscount = BigDecimal.valueOf(100L);
                            }

                            // Dividing by 100 always gives a terminating decimal, so divide
                            // without a rounding mode cannot throw here.
                            lowPerUnit = lowPerUnit.multiply(customerDiscount).divide(BigDecimal.valueOf(100L));
                        }

                        // Scaled by 1000 and truncated: 12.345 with a customer discount of 80
                        // gives 9.876 and a key of 9876, and values that differ only below a
                        // thousandth tie.
                        return lowPerUnit.multiply(BigDecimal.valueOf(1000L)).intValue();
                    }
                }
            }
        });
    }
}
