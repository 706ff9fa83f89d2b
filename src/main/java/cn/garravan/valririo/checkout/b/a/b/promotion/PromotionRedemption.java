/*
 * Applies redemption (trade-up) promotions, where a basket over a required total lets listed items
 * be bought together for a set price. onPrepare loads total-amount rules and fills each rule's
 * redemption items with the basket's data while keeping the rule's quantities. It then applies the
 * first rule whose items are all in the basket and whose non-redemption total reaches the
 * requirement. The redemption price is then spread over the redemption items as percentage
 * discounts, and the discount groups are cleared.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.promotion2.RedemptionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class PromotionRedemption extends PromotionItemFilter {
    /**
     * The rate is redemptionPrice / totalSellPrice × 100, computed at 10 decimals with half-even
     * rounding: items worth 200 redeemed for 50 get 25, so an item priced 40 shows 40 × 75 / 100 =
     * 30. totalSellPrice must be non-zero or divide throws ArithmeticException.
     */
    private BasketItemDiscount buildRedemptionDiscount(final FilterContext filterContext, final BigDecimal redemptionPrice, final BigDecimal totalSellPrice, final RedemptionBasketItem redemptionBasketItem) {
        final BasketItemDiscount basketItemDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), redemptionBasketItem.getProductUid());
        final BigDecimal discountRate = redemptionPrice.divide(totalSellPrice, 10, BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal(100));
        basketItemDiscount.setDiscount(discountRate);
        basketItemDiscount.setQuantity(redemptionBasketItem.getQuantity());
        final BigDecimal discountAmount = redemptionBasketItem.getSellPrice().multiply(BigDecimal.valueOf(100L).subtract(discountRate)).divide(BigDecimal.valueOf(100L));
        basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_REDEMPTION, discountRate, discountAmount, redemptionBasketItem.getPromotionRuleUid());
        basketItemDiscount.groupBy(redemptionBasketItem.getPromotionRuleUid());
        basketItemDiscount.setBasketItemSellPrice(redemptionBasketItem.getSellPrice());
        final BasketItem copyItem = BasketHelper.copyItem(redemptionBasketItem);
        copyItem.setQuantity(redemptionBasketItem.getQuantity());
        basketItemDiscount.getBasketItems().add(copyItem);
        return basketItemDiscount;
    }
    
    /**
     * Takes the redemption quantities out of the working basket list by product uid, then records
     * every remaining item as a full-price line (rate 100, amount zero, type NONE) grouped under
     * the rule.
     */
    private void consumeBasketItems(final FilterContext filterContext, final RedemptionRule redemptionRule, final List<RedemptionBasketItem> redemptionItems) {
        final List<BasketItem> basketItems = filterContext.getBasketItems();
        for (final BasketItem redemptionBasketItem : redemptionItems) {
            BasketHelper.removeProductQuantity(basketItems, redemptionBasketItem.getProductUid(), redemptionBasketItem.getQuantity());
        }
        for (final BasketItem basketItem : basketItems) {
            final BasketItem copyItem = BasketHelper.copyItem(basketItem);
            final BasketItemDiscount basketItemDiscount = new BasketItemDiscount(filterContext.getDiscountResult(), basketItem.getProductUid());
            basketItemDiscount.setQuantity(copyItem.getQuantity());
            basketItemDiscount.setDiscount(BigDecimal.valueOf(100L));
            basketItemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
            basketItemDiscount.getBasketItems().add(copyItem);
            basketItemDiscount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100L), BigDecimal.ZERO, redemptionRule.getPromotionRuleUid());
            basketItemDiscount.groupBy(redemptionRule.getPromotionRuleUid());
            filterContext.getDiscountResult().addDiscount(basketItemDiscount);
        }
        // Clearing the list taken from the context leaves no working items in that list once a
        // redemption has been applied.
        basketItems.clear();
    }
    
    /**
     * Total 300 with 80 of redemption items and a requirement of 200 passes, because 220 ≥ 200.
     */
    private boolean meetsRequiredAmount(final BigDecimal totalAmount, final RedemptionRule redemptionRule, final BigDecimal redemptionAmount) {
        return totalAmount.subtract(redemptionAmount).compareTo(redemptionRule.getRequireTotalAmount()) >= 0;
    }
    
    private Boolean matchBasketItem(final List<BasketItem> basketItems, final BasketItem basketItem) {
        return BasketHelper.findEquivalent(basketItems, basketItem) != null;
    }
    
    /**
     * Queries rules by the basket total at the discount date, using a null customer uid when there
     * is no customer, then runs the shared rule filters; a null result is passed through
     * unfiltered.
     */
    private List<RedemptionRule> loadRedemptionRules(final DiscountContextHolder promotionFilter, final FilterContext filterContext, final BigDecimal totalAmount) {
        final Long customerUid = (promotionFilter.getDiscountContext().getCustomer() != null) ? promotionFilter.getDiscountContext().getCustomer().getUid() : null;
        final List<RedemptionRule> queryRedemptionRules = DiscountEngine.getInstance().getCustomerService().findTotalAmountRules(promotionFilter.getDiscountContext().getDiscountDate(), totalAmount, customerUid, promotionFilter.getDiscountContext().getUserId());
        if (queryRedemptionRules == null) {
            return queryRedemptionRules;
        }
        return (List<RedemptionRule>) this.applyRuleFilters(promotionFilter, filterContext, queryRedemptionRules);
    }
    
    @Override
    public void onPrepare(final DiscountContextHolder promotionFilter, final FilterContext filterContext) {
        final BigDecimal totalAmount = BasketHelper.totalAmount(filterContext.getBasketItems());
        final List<RedemptionRule> redemptionRules = this.loadRedemptionRules(promotionFilter, filterContext, totalAmount);
        final Iterator<RedemptionRule> iterator = redemptionRules.iterator();
        while (iterator.hasNext()) {
            // copyFields would overwrite the rule's quantity, so it is saved first and put back
            // afterwards.
            for (final RedemptionBasketItem redemptionBasketItem : iterator.next().getRedemptionItems()) {
                final BasketItem item = BasketHelper.findItem(filterContext.getBasketItems(), redemptionBasketItem.getProductUid());
                if (item == null) {
                    continue;
                }
                final BigDecimal quantity = redemptionBasketItem.getQuantity();
                BasketHelper.copyFields(item, redemptionBasketItem);
                redemptionBasketItem.setQuantity(quantity);
            }
        }
        // Holds the result's stored redemption price unless a rule is applied below, which
        // replaces it with that rule's price.
        BigDecimal redemptionPrice = filterContext.getDiscountResult().getRedemptionPrice();
        for (final RedemptionRule redemptionRule : redemptionRules) {
            final List<RedemptionBasketItem> redemptionItems = redemptionRule.getRedemptionItems();
            BigDecimal redemptionAmount = BigDecimal.ZERO;
            Boolean matched = true;
            // Every redemption item must have an equivalent basket item; one miss rejects the
            // rule.
            for (final BasketItem basketItem : redemptionItems) {
                if (!this.matchBasketItem(filterContext.getBasketItems(), basketItem)) {
                    matched = false;
                    break;
                }
                final BigDecimal sellPrice = basketItem.getSellPrice();
                basketItem.setSellPrice(sellPrice);
                redemptionAmount = redemptionAmount.add(basketItem.getQuantity().multiply(sellPrice));
            }
            final boolean meetsRequiredAmount = this.meetsRequiredAmount(totalAmount, redemptionRule, redemptionAmount);
            if (!matched || !meetsRequiredAmount) {
                continue;
            }
            redemptionPrice = redemptionRule.getRedemptionPrice();
            // The stored redemption price becomes the basket total minus the redemption items'
            // value plus the rule's price; total 300, items 80 and price 50 give 270.
            filterContext.getDiscountResult().setRedemptionPrice(totalAmount.subtract(redemptionAmount).add(redemptionRule.getRedemptionPrice()));
            filterContext.getDiscountResult().getRedemptionItems().addAll(redemptionItems);
            this.consumeBasketItems(filterContext, redemptionRule, redemptionItems);
            filterContext.getDiscountResult().addPromotionCoupon(redemptionRule.getPromotionRuleCredential());
            // Only the first qualifying rule in list order is applied.
            break;
        }
        final BigDecimal redemptionRemainder = filterContext.getDiscountResult().getRedemptionPrice();
        // Discount lines are built only when the stored redemption price is positive;
        // totalSellPrice sums price × quantity over every redemption item in the result.
        if (redemptionRemainder != null && redemptionRemainder.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal totalSellPrice = BigDecimal.ZERO;
            final List<RedemptionBasketItem> redemptionBasketItems = filterContext.getDiscountResult().getRedemptionItems();
            for (final BasketItem basketItem : redemptionBasketItems) {
                totalSellPrice = totalSellPrice.add(basketItem.getSellPrice().multiply(basketItem.getQuantity()));
            }
            for (final RedemptionBasketItem redemptionBasketItem : redemptionBasketItems) {
                final BasketItemDiscount redemptionDiscount = this.buildRedemptionDiscount(filterContext, redemptionPrice, totalSellPrice, redemptionBasketItem);
                filterContext.getDiscountResult().getDiscountCollection().getBasketItemDiscounts().add(redemptionDiscount);
            }
        }
        filterContext.getDiscountResult().clearGroups();
    }
}
