/*
 * Applies a pairing promotion to the basket: for each loaded rule, one unit of a listed product is
 * discounted (50 percent off unless the rule sets secondProductDiscount) and a partner unit taken
 * from earlier in the price-sorted list is recorded at full price. onPrepare loads the rules and
 * then calls tryApplyHalfPrice for each rule until it finds no pair. Each success writes one
 * discounted and one full-price BasketItemDiscount into the context's discount result and removes
 * one unit of each item from the shared basket list. isQuantityThresholdMet reads those discounted
 * entries back to cap how many units a rule may discount.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.promotion2.PromotionProduct;
import cn.garravan.valririo.checkout.promotion2.PromotionRule;
import cn.garravan.valririo.checkout.promotion2.PromotionRule2;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.BasketItemProcessor;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Declares no fields; all working state lives in the FilterContext and its discount result, so the
 * same instance carries nothing from one basket to the next.
 */
public class HalfPriceRule extends PromotionItemFilter {
    public HalfPriceRule() {
    }

    @Override
    public void onPrepare(DiscountContextHolder holder, FilterContext context) {
        // The returned rules are already narrowed to those with at least one product in the
        // basket; see filterItems.
        List<PromotionRule> promotionRules = this.loadPromotionRules(holder, context);
        List<BasketItem> basketItems = context.getBasketItems();

        // Rules are processed in the returned order, so an earlier rule claims basket units before
        // a later one can pair them.
        for (PromotionRule promotionRule : promotionRules) {
            // The loop body is empty because the condition does the work: each successful call
            // consumes one unit from two basket items, and the loop stops once no pair remains,
            // the rule's cap is reached or the basket list is empty.
            while(basketItems.size() > 0 && this.tryApplyHalfPrice(basketItems, promotionRule, context)) {
            }
        }

    }

    /**
     * Returns true once the discounted units already recorded for this rule reach its
     * quantityThreshold, and a null threshold means no cap, so it yields false. Example: threshold
     * 2 with discounted entries of quantity 1 and 1 returns true on the second entry, which stops
     * further pairing.
     */
    private boolean isQuantityThresholdMet(FilterContext filterContext, PromotionRule promotionRule) {
        if (promotionRule.getQuantityThreshold() == null) {
            return false;
        } else {
            long discountRuleUid = promotionRule.getPromotionRuleUid();
            //找到同一个规则的商品
            List<BasketItemDiscount> basketItemDiscountList = DiscountUtils.findByPromotionRuleUid(filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts(), discountRuleUid);
            BigDecimal quantity = BigDecimal.ZERO;
            for (BasketItemDiscount basketItemDiscount : basketItemDiscountList) {
                // Only entries tagged PROMOTION_PRODUCT_HALF_PRICE count toward the cap, so
                // entries of other types, such as the NONE-typed full-price partners, are skipped.
                if (!basketItemDiscount.getDiscountTypes().contains(DiscountType.PROMOTION_PRODUCT_HALF_PRICE)) {
                    continue;
                }
                quantity = quantity.add(basketItemDiscount.getQuantity());
                // Returns as soon as the running sum reaches the threshold, without summing the
                // remaining entries.
                if (quantity.compareTo(promotionRule.getQuantityThreshold()) >= 0) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Tries to make a single discounted pair for the rule and returns true only if one was
     * recorded.
     */
    private boolean tryApplyHalfPrice(List<BasketItem> basketItems, final PromotionRule promotionRule, final FilterContext filterContext) {
        // Re-sorts on every call because the previous pair changed item quantities, so the price
        // order may have shifted.
        this.sortByPriceDescending(basketItems);
        final List<BasketItem> checkItems = new ArrayList();
        BasketItemProcessor processor = new BasketItemProcessor(filterContext.getDiscountResult().getContext().getBasket(), basketItems) {
            @Override
            protected BigDecimal computeQuantity(BasketItem basketItem) {
                // Caps each item's contribution at one unit; a fractional quantity below one, such
                // as 0.5, passes through unchanged.
                return basketItem.getQuantity().compareTo(BigDecimal.ONE) >= 0 ? BigDecimal.ONE : basketItem.getQuantity();
            }

            @Override
            public boolean isPositive(BasketItem basketItem) {
                return super.isPositive(basketItem);
            }

            @Override
            public void applyItem(BasketItem basketItem) {
                // Only collects items; all pairing decisions are made after start() returns.
                checkItems.add(basketItem);
            }
        };
        // Must run before the scan below, since checkItems stays empty until the processor calls
        // applyItem.
        processor.start();

        // Walks backwards so the discount candidate is the cheapest entry first; partners are
        // sought only at lower indexes, which, when checkItems follows the descending sort, hold
        // items at the same or a higher price.
        for(int i = checkItems.size() - 1; i >= 0; --i) {
            // An item with no remaining quantity cannot be the discounted unit.
            if (checkItems.get(i).getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            for (PromotionProduct product : promotionRule.getProducts()) {
                //看购物车里面允许一样的商品触发够了没有
                boolean isfull = isQuantityThresholdMet(filterContext, promotionRule);
                if (isfull) {
                    continue;
                }
                if (product.getProductUid() != checkItems.get(i).getProductUid()) {
                    continue;
                }
                for (int j = 0; j < i; ++j) {
                    for (PromotionProduct product2 : promotionRule.getProducts()) {
                        // matchMode 1 requires the partner to be the same product as the
                        // discounted unit; null or any other value lets any product listed in the
                        // rule act as partner. Example: with products A and B, a cheaper A at i
                        // and a pricier B at j pair only when matchMode is not 1.
                        boolean isDifferentProducts = promotionRule.getMatchMode() == null || promotionRule.getMatchMode() != 1 ? false : true;
                        if (!isDifferentProducts || product2.getProductUid() == product.getProductUid()) {
                            // The partner must be a rule product and still have a positive
                            // quantity.
                            if (product2.getProductUid() == checkItems.get(j).getProductUid() &&
                                    checkItems.get(j).getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                                // Records the pair and registers the rule's credential as a used
                                // coupon. It then takes one unit of each item out of the working
                                // basket so later calls cannot reuse those units.
                                this.addHalfPriceItem(checkItems.get(i), promotionRule, filterContext);
                                this.addFullPriceItem(checkItems.get(j), filterContext, promotionRule);
                                filterContext.getDiscountResult().addPromotionCoupon(promotionRule.getPromotionRuleCredential());
                                BasketHelper.removeQuantityFrom(basketItems, checkItems.get(i), BigDecimal.ONE, false, false);
                                BasketHelper.removeQuantityFrom(basketItems, checkItems.get(j), BigDecimal.ONE, true, true);
                                // Stops after one pair so the caller re-sorts and rescans with the
                                // reduced quantities.
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Half-price units build up in one BasketItemDiscount per product and rule, looked up by product
     * uid, reused only when it belongs to this rule, and created otherwise.
     */
    private void addHalfPriceItem(BasketItem basketItem, PromotionRule promotionRule, FilterContext filterContext) {
        // The credential's rule uid is what the entry is grouped by and what the reuse check below
        // looks up.
        long productUid = basketItem.getProductUid();
        BigDecimal sellPrice = basketItem.getSellPrice();
        long discountRuleUid = promotionRule.getPromotionRuleCredential().getPromotionRuleUid();
        BasketItemDiscount basketItemDiscount = null;
        //BasketItemDiscount按商品存在折扣结果中，这里是直接拿来操作的
        if (filterContext.getDiscountResult().getHalfPriceDiscountsByProduct().containsKey(productUid)) {
            basketItemDiscount = filterContext.getDiscountResult().getHalfPriceDiscountsByProduct().get(productUid);
            // An entry cached for this product under another rule is dropped here, and the new
            // entry created below replaces it in the per-product map.
            if (!DiscountUtils.findByPromotionRuleUid(filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts(), discountRuleUid).contains(basketItemDiscount)) {
                basketItemDiscount = null;
            }
        }

        boolean needCreate = basketItemDiscount == null;
        if (needCreate) {
            basketItemDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), productUid);
            // With no secondProductDiscount set, the rate falls back to 50.
            BigDecimal defaultFullDiscount = new BigDecimal(50);
            BigDecimal secondProductDiscount = promotionRule.getSecondProductDiscount();
            BigDecimal emulationDiscount = secondProductDiscount == null ? defaultFullDiscount : secondProductDiscount;
            basketItemDiscount.setDiscount(emulationDiscount);
            basketItemDiscount.setQuantity(BigDecimal.ZERO);
            // The discounted unit price is sellPrice * (100 - rate) / 100, so a sell price of 30
            // gives 15 at rate 50 and 24 at rate 20. Dividing by 100 always terminates, so the
            // unscaled divide cannot throw.
            BigDecimal unitPrice = sellPrice.multiply(BigDecimal.valueOf(100L).subtract(emulationDiscount)).divide(BigDecimal.valueOf(100L));
            basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_HALF_PRICE, emulationDiscount, unitPrice,
                    Long.valueOf(discountRuleUid));
            // When the rule allows customer discounts, a rate-100, zero-amount
            // ENJOY_CUSTOMER_DISCOUNT composite is attached too; addFullPriceItem does the same
            // for the partner.
            if (promotionRule.isEnjoyCustomerDiscount()) {
                basketItemDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CUSTOMER_DISCOUNT, BigDecimal.valueOf(100L),
                        BigDecimal.ZERO);
            }

            basketItemDiscount.groupBy(Long.valueOf(discountRuleUid));
            basketItemDiscount.setBasketItemSellPrice(sellPrice);
            filterContext.getDiscountResult().getHalfPriceDiscountsByProduct().put(productUid, basketItemDiscount);
        }

        // Each pairing adds exactly one unit, and this is what isQuantityThresholdMet sums: with
        // threshold 3, the third pairing ends further ones.
        basketItemDiscount.setQuantity(basketItemDiscount.getQuantity().add(BigDecimal.ONE));
        // One copy is kept per equivalent basket item; repeats of that item raise the copy's
        // quantity instead of adding another copy.
        BasketItem target = BasketHelper.findEquivalent(basketItemDiscount.getBasketItems(), basketItem);
        if (target == null) {
            target = BasketHelper.copyItem(basketItem);
            target.setQuantity(BigDecimal.ONE);
            basketItemDiscount.getBasketItems().add(target);
        } else {
            target.setQuantity(target.getQuantity().add(BigDecimal.ONE));
        }

        //新建的basketItemDiscount需要保存到结果中
        if (needCreate) {
            // Added to the collection only when created, so a reused entry is never listed twice.
            filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(basketItemDiscount);
        }
    }

    /**
     * Records the partner as its own one-unit entry at rate 100 with a zero-amount NONE composite,
     * grouped under the rule uid. A fresh entry is made on every call, unlike the discounted side,
     * and it is stored through addDiscount rather than added straight to the collection.
     */
    private void addFullPriceItem(BasketItem basketItem, FilterContext filterContext, PromotionRule promotionRule) {
        BasketItem target = BasketHelper.copyItem(basketItem);
        target.setQuantity(BigDecimal.ONE);
        BasketItemDiscount basketItemDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), basketItem.getProductUid());
        basketItemDiscount.setQuantity(BigDecimal.ONE);
        basketItemDiscount.setDiscount(BigDecimal.valueOf(100L));
        basketItemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
        basketItemDiscount.getBasketItems().add(target);
        basketItemDiscount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100L), BigDecimal.ZERO, promotionRule.getPromotionRuleUid());
        if (promotionRule.isEnjoyCustomerDiscount()) {
            basketItemDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CUSTOMER_DISCOUNT, BigDecimal.valueOf(100L),
                    BigDecimal.ZERO);
        }

        basketItemDiscount.groupBy(promotionRule.getPromotionRuleUid());
        filterContext.getDiscountResult().addDiscount(basketItemDiscount);
    }

    /**
     * Sorts in place, highest unit total first. priceKey scales the total by 1000 and truncates to
     * int, so 12.3456 becomes 12345 and prices less than 0.001 apart compare equal; negating the
     * difference reverses the ascending order.
     */
    private void sortByPriceDescending(List<BasketItem> basketItems) {
        Collections.sort(basketItems, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return this.compareByNegatedPrice((BasketItem) o, (BasketItem) o1);
            }

            public int compareByNegatedPrice(BasketItem x, BasketItem y) {
                return (this.priceKey(x) - this.priceKey(y)) * -1;
            }

            private int priceKey(BasketItem basketItem) {
                BigDecimal unitTotal = BasketHelper.getUnitTotal(basketItem, BigDecimal.valueOf(100L), BigDecimal.valueOf(100L));
                return unitTotal.multiply(BigDecimal.valueOf(1000L)).intValue();
            }
        });
    }

    /**
     * Asks the customer service for rules matching the discount date, the basket's product uids,
     * the customer uid (null when there is no customer) and the user id. A null result is returned
     * as is; otherwise the list is filtered in place and then passed through applyRuleFilters.
     */
    private List<PromotionRule> loadPromotionRules(DiscountContextHolder holder, FilterContext ctx) {
        Long customerUid = holder.getDiscountContext().getCustomer() != null ? holder.getDiscountContext().getCustomer().getUid() : null;
        List<PromotionRule> rules = DiscountEngine.getInstance().getCustomerService().findItemGroupsByProducts(holder.getDiscountContext().getDiscountDate()
                , this.getBasketUids(ctx), customerUid, holder.getDiscountContext().getUserId());
        if(rules != null)
        {
            filterItems(rules, ctx);
            rules = (List<PromotionRule>) this.applyRuleFilters(holder, ctx, rules);
        }
        return rules;
    }

    @Override
    protected void filterItems(List<? extends PromotionRule2> items, FilterContext ctx) {
        super.filterItems(items, ctx);
        List<Long> basketUids = this.uidsOf(ctx.getDiscountResult().getBasket().getBasketItems());

        // Iterates from the end so that removing index i cannot shift entries not yet visited.
        for(int i = items.size() - 1; i >= 0; --i) {
            PromotionRule promotionRule = (PromotionRule)items.get(i);
            boolean inBasket = false;

            for (PromotionProduct promotionProduct : promotionRule.getProducts()) {
                if (basketUids.contains(promotionProduct.getProductUid())) {
                    inBasket = true;
                }
            }

            if (!inBasket) {
                items.remove(i);
            }
        }

    }
}
