/*
 * Moves every basket item that has a manual rate other than 100, or that disables discounts, into
 * its own discount. Each such item is removed from the basket and its discount is added to both
 * the applied list and the discount collection.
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

// 商品手动折扣
public class ItemManualDiscountStrategy implements DiscountStrategy {

    @Override
    public void apply(DiscountContext ctx, DiscountCalculation calc) {
        List<BasketItem> items = calc.getBasketItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (applyManualDiscount(calc, items.get(i))) {
                items.remove(i);
            }
        }
    }

    /**
     * The disable flag is checked first and forces rate 100, overriding any manual rate. Without
     * it, a null or 100 rate returns false and leaves the item in the basket. For example, manual
     * rate 85 on sell price 40 gives a saving of 40*15/100 = 6 per unit.
     */
    private boolean applyManualDiscount(DiscountCalculation calc, BasketItem item) {
        BigDecimal discount = item.getManualDiscount();

        if (item.isDisableDiscount()) {
            // 禁用折扣时按100(原价)处理
            discount = BigDecimal.valueOf(100);
        } else if (discount == null || discount.compareTo(new BigDecimal(100)) == 0) {
            return false;
        }

        BasketItemDiscount itemDiscount = new BasketItemDiscount(calc, item.getProductUid());
        itemDiscount.setDiscount(discount);
        BigDecimal calculatedDiscount = item.getSellPrice().multiply(BigDecimal.valueOf(100).subtract(discount)).divide(BigDecimal.valueOf(100));

        itemDiscount.addDiscountComposite(DiscountType.ITEM_MANUAL_DISCOUNT, discount, calculatedDiscount);
        itemDiscount.setQuantity(item.getQuantity());
        itemDiscount.setBasketItemSellPrice(item.getSellPrice());

        BasketItem copiedItem = BasketHelper.copyItem(item);
        copiedItem.setQuantity(item.getQuantity());
        itemDiscount.getBasketItems().add(copiedItem);

        // The same discount object is added to both lists.
        calc.getAppliedDiscounts().add(itemDiscount);
        calc.getDiscountCollection().add(itemDiscount);

        return true;
    }
}
