/*
 * Holds a basket as loose items plus discount groups and answers lookups and totals over a view
 * built from both. The view passes each list through BasketItemMatcher.filterBasketItems with the
 * rule list, merges the results into a fresh list and sorts it when a comparator is set.
 * stealBasketItemCarrier moves or copies requested quantities into a new carrier, cloning the
 * discount of any item it takes from. The Unfiltered methods clear the rule list for one call
 * only.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.filter.BasketItemMatcher;
import cn.garravan.valririo.checkout.promotion2.EntityBinding;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BasketItemCarrier {
    /**
     * Loose items, totalled through BasketHelper; discount items are totalled through
     * DiscountUtils from basketItemDiscounts.
     */
    private List<BasketItem> basketItems = new ArrayList<BasketItem>();
    private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<BasketItemDiscount>();
    /**
     * When null, the merged view keeps its build order: filtered loose items first, then filtered
     * discount items.
     */
    private Comparator<BasketItem> basketItemComparator;
    /**
     * Every filtered view hands this list to BasketItemMatcher; the Unfiltered methods swap it to
     * null for a single call.
     */
    private List<EntityBinding> promotionProductSelectionRuleItems;

    private List<BasketItem> getBasketItemsInBasketItemDiscounts() {
        return DiscountUtils.collectBasketItems(getFilteredBasketItemDiscounts());
    }

    private List<BasketItem> getFilteredBasketItems() {
        return BasketItemMatcher.filterBasketItems(basketItems, promotionProductSelectionRuleItems);
    }

    /**
     * A discount is kept when its first item survives filtering, and its other items are not
     * checked. Matching is by identity because BasketItem does not override equals, and a discount
     * with no items makes get(0) throw IndexOutOfBoundsException.
     */
    private List<BasketItemDiscount> getFilteredBasketItemDiscounts() {
        List<BasketItem> filteredDiscountBasketItems = DiscountUtils.collectBasketItems(basketItemDiscounts);
        filteredDiscountBasketItems = BasketItemMatcher.filterBasketItems(filteredDiscountBasketItems, promotionProductSelectionRuleItems);
        List<BasketItemDiscount> filteredDiscounts = new ArrayList<BasketItemDiscount>();
        for (BasketItemDiscount discount : basketItemDiscounts) {
            if (filteredDiscountBasketItems.contains(discount.getBasketItems().get(0))) {
                filteredDiscounts.add(discount);
            }
        }
        return filteredDiscounts;
    }

    /**
     * Builds a new list on each call, so callers may reorder or trim it without touching the
     * carrier's lists, though the items themselves are shared.
     */
    private List<BasketItem> mergeBasketItems() {
        List<BasketItem> returnBasketItems = new ArrayList<BasketItem>();
        returnBasketItems.addAll(getFilteredBasketItems());
        returnBasketItems.addAll(getBasketItemsInBasketItemDiscounts());
        if (basketItemComparator != null) {
            Collections.sort(returnBasketItems, basketItemComparator);
        }
        return returnBasketItems;
    }

    public BasketItem getItemByProductUid(long productUid) {
        return BasketHelper.findItem(mergeBasketItems(), productUid);
    }

    public List<BasketItem> getItemsByProductUid(long productUid) {
        return BasketHelper.findAllItems(mergeBasketItems(), productUid);
    }

    public List<BasketItem> getMergedBasketItems() {
        return mergeBasketItems();
    }

    public List<BasketItem> getUnFilteredItemsByProductUid(long productUid) {
        List<EntityBinding> cache = promotionProductSelectionRuleItems;
        // The finally block restores the saved rule list even if the lookup throws.
        try {
            setPromotionProductSelectionRuleItems(null);
            return getItemsByProductUid(productUid);
        } finally {
            setPromotionProductSelectionRuleItems(cache);
        }
    }

    public List<BasketItem> getUnFilteredMergeBasketItems() {
        List<EntityBinding> cache = promotionProductSelectionRuleItems;
        try {
            setPromotionProductSelectionRuleItems(null);
            return mergeBasketItems();
        } finally {
            setPromotionProductSelectionRuleItems(cache);
        }
    }

    public void setBasketItemComparator(Comparator<BasketItem> basketItemComparator) {
        this.basketItemComparator = basketItemComparator;
    }

    public Comparator<BasketItem> getBasketItemComparator() {
        return this.basketItemComparator;
    }

    /**
     * Adds the filtered loose items, summed by BasketHelper, to the after-discount totals of the
     * filtered discounts from DiscountUtils.
     */
    public BigDecimal getTotalAmount() {
        BigDecimal totalAmount = BasketHelper.totalAmount(getFilteredBasketItems());
        totalAmount = totalAmount.add(DiscountUtils.sumBasketItemsPriceAfterDiscount(getFilteredBasketItemDiscounts()));
        return totalAmount;
    }

    public BigDecimal getDiscountableTotalAmount() {
        FeeFactor feeFactor = new FeeFactor();
        // The same FeeFactor, with the two fee types chained here, drives both the loose-item sum
        // and the discount sum.
        feeFactor.addFeeFactorItem(FeeFactor.FeeType.BASKET_ITEM__EXCLUDE_UN_DISCOUNTABLE_ADDITIONAL_PRICE_ITEM)
                .addFeeFactorItem(FeeFactor.FeeType.ADAPTIVE_SCALE);

        BigDecimal totalFee = BasketHelper.totalFee(getFilteredBasketItems(), feeFactor);
        totalFee = totalFee.add(DiscountUtils.calculateFeeTotal(getFilteredBasketItemDiscounts(), feeFactor));
        return totalFee;
    }

    /**
     * Each matching item inside a discount contributes that discount's whole after-discount total
     * without tax. A loose item contributes sellPrice × quantity, for example 5 × 3 = 15, and no
     * match gives zero.
     */
    public BigDecimal getTotalAmount(long productUid) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<BasketItem> basketItems = getItemsByProductUid(productUid);
        if (basketItems.isEmpty()) {
            return totalAmount;
        }
        for (BasketItem basketItem : basketItems) {
            BasketItemDiscount discount = getBasketItemDiscount(basketItem);
            if (discount != null) {
                totalAmount = totalAmount.add(discount.getTotalBasketItemsPriceAfterDiscountWithoutTax());
            } else {
                totalAmount = totalAmount.add(basketItem.getSellPrice().multiply(basketItem.getQuantity()));
            }
        }
        return totalAmount;
    }

    public BasketItemCarrier stealBasketItemCarrier(List<BasketItem> stealBasketItems, boolean removeFromOrigin) {
        BasketItemCarrier stealBasketItemCarrier = new BasketItemCarrier();

        // An empty request returns an empty carrier with no comparator and no rule list, as the
        // filled result also has.
        if (stealBasketItems.isEmpty()) {
            return stealBasketItemCarrier;
        }
        // The loop below walks a fresh merged list, so removing emptied items or discounts from
        // this carrier inside the loop does not disturb the iteration.
        List<BasketItem> allOutBasketItems = new ArrayList<BasketItem>();
        List<BasketItemDiscount> allOutBasketItemDiscounts = new ArrayList<BasketItemDiscount>();

        // takeItems works on these copies, not on the caller's items, and only items that pass the
        // filter can be taken.
        List<BasketItem> stealInBasketItems = BasketHelper.copyAll(stealBasketItems);

        // 1 find all products in this carrier
        for (BasketItem basketItem : mergeBasketItems()) {
            // 2 检查该商品在购物篮内是否存在
            List<BasketItem> inBasketItems = BasketHelper.findAllItems(stealInBasketItems, basketItem.getProductUid());
            // Total requested quantity of this product among the copies; zero means nothing to
            // take, so the item is skipped.
            BigDecimal theSameProductSellQuantity = BasketHelper.totalQuantity(inBasketItems);

            // 3 没有商品，跳过
            if (theSameProductSellQuantity.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            // 4 检查搜索购物篮的移出数量是否大于现有商品的数量，剩余的直接移出
            BigDecimal theSameProductQuantity = BigDecimal.valueOf(Math.min(basketItem.getQuantity().doubleValue(), theSameProductSellQuantity.doubleValue()));

            // 标记移入购物篮的数量
            BasketHelper.takeItems(inBasketItems, theSameProductQuantity, null);
            // 5 购物篮内的商品减去标记数量
            BigDecimal oldQuantity = basketItem.getQuantity();
            // The amount taken is the smaller of the item's quantity and the requested quantity,
            // computed through double. An item of 5 with 3 requested takes 3.0 and, when removing,
            // leaves 2.0; BigDecimal.valueOf gives whole numbers scale 1, which the compareTo
            // checks below ignore.
            if (removeFromOrigin) {
                basketItem.setQuantity(oldQuantity.subtract(theSameProductQuantity));
            }

            // The copy carries the taken quantity into the new carrier, while the original item
            // stays here.
            BasketItem copyBasketItem = BasketHelper.copyItem(basketItem);
            copyBasketItem.setQuantity(theSameProductQuantity);

            // 6 如果商品为整单折后的商品，那么需要判断是否被整单折分摊过，然后按照标记数量提取折扣比例
            // 获取该商品的折让
            BasketItemDiscount basketItemDiscount = getBasketItemDiscount(basketItem);

            if (basketItemDiscount != null) {
                // The clone keeps the discount's settings but holds only the copied item, with its
                // quantity set to the amount taken.
                BasketItemDiscount copyDiscount = DiscountUtils.cloneDiscount(basketItemDiscount);
                copyDiscount.getBasketItems().clear();
                copyDiscount.setQuantity(theSameProductQuantity);
                copyDiscount.getBasketItems().add(copyBasketItem);
                allOutBasketItemDiscounts.add(copyDiscount);
                if (removeFromOrigin) {
                    basketItemDiscount.setQuantity(basketItemDiscount.getQuantity().subtract(theSameProductQuantity));
                    // An item emptied by removal leaves the discount's item list, matched by
                    // identity, and a discount whose quantity reaches zero leaves this carrier.
                    if (basketItem.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        basketItemDiscount.getBasketItems().remove(basketItem);
                    }
                    if (basketItemDiscount.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        basketItemDiscounts.remove(basketItemDiscount);
                    }
                }
            } else {
                allOutBasketItems.add(copyBasketItem);
                // Loose items whose quantity reaches zero are dropped from basketItems.
                if (removeFromOrigin) {
                    if (basketItem.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        basketItems.remove(basketItem);
                    }
                }
            }
        }

        stealBasketItemCarrier.setBasketItemDiscounts(allOutBasketItemDiscounts);
        stealBasketItemCarrier.setBasketItems(allOutBasketItems);

        return stealBasketItemCarrier;
    }

    /**
     * With copy true, the item and discount lists are duplicated through BasketHelper and
     * DiscountUtils. With false, the clone shares the very same lists, so changes through either
     * carrier show in both; the comparator and the rule list are shared either way.
     */
    public BasketItemCarrier duplicateBasketItemCarrier(boolean copy) {
        BasketItemCarrier clone = new BasketItemCarrier();
        if (copy) {
            clone.setBasketItems(BasketHelper.copyAll(getBasketItems()));
            clone.setBasketItemDiscounts(DiscountUtils.cloneDiscounts(getBasketItemDiscounts()));
        } else {
            clone.setBasketItems(getBasketItems());
            clone.setBasketItemDiscounts(getBasketItemDiscounts());
        }
        clone.setBasketItemComparator(getBasketItemComparator());
        clone.setPromotionProductSelectionRuleItems(getPromotionProductSelectionRuleItems());
        return clone;
    }

    public BigDecimal getTotalAmount(List<BasketItem> allBasketItems) {
        // 需要将这个折扣购物篮中包含了整单折扣项目按照比例提取过来到
        BasketItemCarrier basketItemCarrier = stealBasketItemCarrier(allBasketItems, false);
        return basketItemCarrier.getTotalAmount();
    }

    /**
     * 获得该商品所在的折扣详情
     */
    public BasketItemDiscount getBasketItemDiscount(BasketItem basketItem) {
        // Returns the first discount whose item list contains this exact instance, or null.
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
            if (basketItemDiscount.getBasketItems().contains(basketItem)) {
                return basketItemDiscount;
            }
        }
        return null;
    }

    /**
     * 移出商品
     */
    public void removeBasketItem(long productUid, BigDecimal totalRemoveQuantity) {
        // Only loose items are passed, so items inside discounts are unaffected.
        BasketHelper.removeProductQuantity(basketItems, productUid, totalRemoveQuantity);
    }

    public void removeBasketItemDiscount(BasketItemDiscount basketItemDiscount) {
        if (basketItemDiscounts.contains(basketItemDiscount)) {
            basketItemDiscounts.remove(basketItemDiscount);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes on either side are shared.
     */
    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItemDiscounts(List<BasketItemDiscount> basketItemDiscounts) {
        this.basketItemDiscounts = basketItemDiscounts;
    }

    public List<BasketItemDiscount> getBasketItemDiscounts() {
        return basketItemDiscounts;
    }

    public void setPromotionProductSelectionRuleItems(List<EntityBinding> promotionProductSelectionRuleItems) {
        this.promotionProductSelectionRuleItems = promotionProductSelectionRuleItems;
    }

    public List<EntityBinding> getPromotionProductSelectionRuleItems() {
        return promotionProductSelectionRuleItems;
    }
}
