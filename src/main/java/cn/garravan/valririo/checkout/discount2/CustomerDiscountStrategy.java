/*
 * Applies per-product customer discount rates to the basket. apply merges each basket item
 * carrying a usable customer rate into one BasketItemDiscount per product, kept in calc's
 * customer-discount map, and removes it from the basket. It then does the same for the context's
 * forgery item list, giving non-qualifying forgery items a full-price NONE discount, and empties
 * that list. Only after all merging are the map's discounts added to the collection. Finally every
 * collected discount flagged ENJOY_CUSTOMER_DISCOUNT has the customer rate stacked onto its
 * existing rate.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.List;

// 会员折扣 - 从商品的customerDiscount字段获取折扣率，基于售价计算
public class CustomerDiscountStrategy implements DiscountStrategy {

    @Override
    public void apply(DiscountContext ctx, DiscountCalculation calc) {
        // 有输入数据时清空分组
        if (!calc.getBasketItems().isEmpty() || !ctx.getForgeryBasketItemsForCustomerDiscount().isEmpty()) {
            calc.clearGroups();
        }

        // 应用会员折扣
        List<BasketItem> items = calc.getBasketItems();
        // Walking backwards lets merged items be removed by index without shifting the items not
        // yet visited; unmerged items stay in calc's basket list.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (mergeCustomerDiscountItem(calc, items.get(i))) {
                items.remove(i);
            }
        }

        // 处理虚假商品情况 (getForgeryBasketItemsForCustomerDiscount - 虚假会员折扣商品)
        List<BasketItem> originals = ctx.getForgeryBasketItemsForCustomerDiscount();
        // Forgery items are never removed from calc's basket here; those that fail the merge still
        // get a 100% NONE discount, so each one ends up in either the customer map or the
        // collection.
        for (int i = originals.size() - 1; i >= 0; i--) {
            BasketItem original = originals.get(i);
            if (!mergeCustomerDiscountItem(calc, original)) {
                addUndiscountedItem(calc, original);
            }
        }

        // Emptying the context list means a later call does not process the same forgery items
        // again.
        ctx.getForgeryBasketItemsForCustomerDiscount().clear();

        // 将会员折扣加入折扣集合
        calc.getDiscountCollection().addAll(calc.getCustomerDiscountsByProduct().values());
        calc.clearGroups();

        // 对享受会员折扣的折扣叠加会员折扣
        for (BasketItemDiscount discount : calc.getDiscountCollection().getBasketItemDiscounts()) {
            // Stacking runs over the whole collection, including the customer discounts just
            // added, but acts only where the ENJOY_CUSTOMER_DISCOUNT forgery type is present.
            applyCustomerDiscount(discount);
        }
    }

    /**
     * Multiplies the rates, reading the customer rate from the first basket item only. For
     * example, with sell price 50, existing rate 80 and customer rate 90, the saving is
     * 50*80/100*(100-90)/100 = 4 and the new rate is 80*90/100 = 72. A null rate or a rate of 100
     * leaves the discount untouched. Each divide is by 100, so the unscaled division gives an
     * exact result.
     */
    private void applyCustomerDiscount(BasketItemDiscount discount) {
        if (!discount.containsForgeryDiscountTypes(DiscountType.ENJOY_CUSTOMER_DISCOUNT)) {
            return;
        }

        BasketItem item = discount.getBasketItems().get(0);
        BigDecimal customerDiscount = item.getCustomerDiscount();
        if (customerDiscount != null && customerDiscount.compareTo(new BigDecimal(100)) != 0) {
            BigDecimal calculatedDiscount = discount.getBasketItemSellPrice()
                .multiply(discount.getDiscount())
                .divide(BigDecimal.valueOf(100))
                .multiply(BigDecimal.valueOf(100).subtract(item.getCustomerDiscount()))
                .divide(BigDecimal.valueOf(100));

            discount.setDiscount(
                discount.getDiscount().multiply(item.getCustomerDiscount())
                    .divide(BigDecimal.valueOf(100))
            );

            discount.addDiscountComposite(DiscountType.CUSTOMER_DISCOUNT, item.getCustomerDiscount(), calculatedDiscount);
        }
    }

    /**
     * Builds a rate-100, zero-saving discount holding a copy of the item at its full quantity and
     * puts it straight into the collection, not into the customer map.
     */
    private void addUndiscountedItem(DiscountCalculation calc, BasketItem item) {
        BasketItemDiscount discount = new BasketItemDiscount(calc, item.getProductUid());
        discount.setDiscount(BigDecimal.valueOf(100));
        discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO);
        discount.setQuantity(item.getQuantity());
        discount.setBasketItemSellPrice(item.getSellPrice());

        BasketItem copiedItem = BasketHelper.copyItem(item);
        copiedItem.setQuantity(item.getQuantity());
        discount.getBasketItems().add(copiedItem);
        calc.getDiscountCollection().add(discount);
    }

    /**
     * Returns true only when the item was merged. A rate of null or 100 is rejected, as is a sell
     * price ≤ 0. When a retail price exists, differs from the sell price, and the discounted
     * retail price is still above the sell price, the item is also rejected (e.g. retail 100, sell
     * 85, rate 90 gives 90 > 85). Items that disable the entire discount are rejected too.
     */
    private boolean mergeCustomerDiscountItem(DiscountCalculation calc, BasketItem item) {
        BigDecimal customerDiscount = item.getCustomerDiscount();
        if (customerDiscount != null && customerDiscount.compareTo(new BigDecimal(100)) != 0) {
            // 售价不大于0时不应用会员折扣
            if (item.getSellPrice().compareTo(BigDecimal.ZERO) <= 0) {
                return false;
            }

            // 零售价打会员折扣后仍高于售价时不应用会员折扣
            if (item.getRetailPrice() != null &&
                item.getRetailPrice().compareTo(item.getSellPrice()) != 0 &&
                item.getRetailPrice().multiply(customerDiscount).divide(BigDecimal.valueOf(100))
                    .compareTo(item.getSellPrice()) > 0) {
                return false;
            }

            // disableEntireDiscount=1 (不附加全单折扣)
            if (item.isDisableEntireDiscount()) {
                return false;
            }

            // Keyed by product uid, so every merged item of a product accumulates in one discount
            // whose sell price and rate come from the first item merged.
            BasketItemDiscount discount = null;
            if (calc.getCustomerDiscountsByProduct().containsKey(item.getProductUid())) {
                discount = calc.getCustomerDiscountsByProduct().get(item.getProductUid());
            }

            if (discount == null) {
                discount = new BasketItemDiscount(calc, item.getProductUid());
                discount.setDiscount(customerDiscount);
                // Per-unit saving, e.g. sell 50 at rate 90 gives 50*10/100 = 5.
                BigDecimal calculatedDiscount = item.getSellPrice()
                    .multiply(BigDecimal.valueOf(100).subtract(customerDiscount))
                    .divide(BigDecimal.valueOf(100));

                discount.addDiscountComposite(DiscountType.CUSTOMER_DISCOUNT, customerDiscount, calculatedDiscount);
                discount.setQuantity(BigDecimal.ZERO);
                discount.setBasketItemSellPrice(item.getSellPrice());
                calc.getCustomerDiscountsByProduct().put(item.getProductUid(), discount);
            }

            // 将当前款项合并或附加到相同项下
            BasketItem equivalent = BasketHelper.findEquivalent(discount.getBasketItems(), item);
            // A matching line absorbs the quantity unless it is flagged disableMergeAndSplit == 1,
            // in which case a separate copy is added; the discount's total quantity grows either
            // way.
            if (equivalent == null || equivalent.getDisableMergeAndSplit() == 1) {
                BasketItem newItem = BasketHelper.copyItem(item);
                newItem.setQuantity(item.getQuantity());
                discount.getBasketItems().add(newItem);
            } else {
                equivalent.setQuantity(equivalent.getQuantity().add(item.getQuantity()));
            }

            discount.setQuantity(discount.getQuantity().add(item.getQuantity()));
            return true;
        }

        return false;
    }
}
