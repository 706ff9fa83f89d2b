/*
 * Groups a calculation's basket item discounts into BasketItemDiscountGroup objects keyed by
 * DiscountUtils rule keys. When the calculation has basket items, each item first gets a
 * placeholder entry with a NONE composite, and the stored discounts follow it. groupDiscounts then
 * optionally sorts that list by basket order and buckets it by rule key. It counts distinct group
 * keys per bucket and finally totals each bucket's price after discount.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountCollection;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds grouped discount collections from a DiscountCalculation.
 */
class DiscountGroupBuilder {

    private DiscountCalculation discountResult;


    public DiscountGroupBuilder(DiscountCalculation discountResult) {
        this.discountResult = discountResult;
    }

    /**
     * Returns the stored collection's own list when getBasketItems is empty. Otherwise it builds
     * a new list with one undiscounted entry per item first, followed by the stored discounts.
     */
    private List<BasketItemDiscount> collectDiscounts() {
        if (discountResult.getBasketItems().isEmpty()) {
            return discountResult.getDiscountCollection().getBasketItemDiscounts();
        }
        // Placeholders go into a new collection rather than the stored one, and appending the
        // stored discounts afterwards keeps every placeholder ahead of them in the returned list.
        BasketItemDiscountCollection mergedCollection = new BasketItemDiscountCollection();
        this.addItemDiscounts(mergedCollection);
        mergedCollection.appendAll(discountResult.getDiscountCollection());
        return mergedCollection.getBasketItemDiscounts();
    }

    private void addItemDiscounts(BasketItemDiscountCollection target) {
        for (BasketItem basketItem : discountResult.getBasketItems()) {
            // Each placeholder has discount 100, the item's quantity and sell price, and a NONE
            // composite of 100 with a zero amount, so it stands for the item before any promotion.
            BasketItemDiscount itemDiscount = new BasketItemDiscount(discountResult, basketItem.getProductUid());
            itemDiscount.setDiscount(new BigDecimal(100));
            itemDiscount.setQuantity(basketItem.getQuantity());
            itemDiscount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO);
            itemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
            itemDiscount.getBasketItems().add(BasketHelper.copyItem(basketItem));
            target.add(itemDiscount);
        }
    }

    public List<BasketItemDiscountGroup> groupDiscounts(boolean sortByBasketOrder) {
        List<BasketItemDiscount> allDiscounts = this.collectDiscounts();
        // Sorting happens before grouping, so both the order of groups and the order of discounts
        // inside each group follow basket order when requested.
        if (sortByBasketOrder) {
            this.applyDiscountList(allDiscounts);
        }
        List<BasketItemDiscountGroup> result = new ArrayList<>();
        // The map finds a group by rule key, while the result list keeps groups in order of the
        // first discount seen for each key, which a HashMap alone would not preserve.
        Map<String, BasketItemDiscountGroup> ruleKeyMap = new HashMap<>();
        List<String> groupKeys = new ArrayList<>();

        for (BasketItemDiscount discount : allDiscounts) {
            Long ruleUid = discount.getPromotionRuleUid();
            String ruleKey = DiscountUtils.getRuleKey(discount);
            if (!ruleKeyMap.containsKey(ruleKey)) {
                BasketItemDiscountGroup group = new BasketItemDiscountGroup();
                // The group's rule uid comes from the first discount with this rule key; later
                // discounts with the same key leave it unchanged.
                group.setPromotionRuleUid(ruleUid);
                group.setQuantity(BigDecimal.ZERO);
                ruleKeyMap.put(ruleKey, group);
                result.add(group);
            }
            ruleKeyMap.get(ruleKey).getBasketItemDiscounts().add(discount);
            // groupKeys is shared across all groups, so a group key counts once in the whole call.
            // For example, (rule A, group g1), (A, g1), (A, g2), (B, g3) gives A quantity 2 and B
            // quantity 1.
            String groupKey = DiscountUtils.getGroupKey(discount);
            if (!groupKeys.contains(groupKey)) {
                ruleKeyMap.get(ruleKey).setQuantity(ruleKeyMap.get(ruleKey).getQuantity().add(BigDecimal.ONE));
                groupKeys.add(groupKey);
            }
        }

        // Totals are computed only after every discount has been placed, so each sum covers the
        // group's full list.
        for (BasketItemDiscountGroup group : result) {
            group.setTotalAmountAfterDiscountAppliedWithAdditionalPrice(DiscountUtils.sumBasketItemsPriceAfterDiscount(group.getBasketItemDiscounts()));
        }

        return result;
    }

    private void applyDiscountList(List<BasketItemDiscount> basketItemDiscounts) {
        DiscountUtils.sortByBasketOrder(basketItemDiscounts);
    }
}
