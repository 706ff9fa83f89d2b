/*
 * Applies the context's entire-order rate, doing nothing when it is null or 100. The first loop
 * stacks the rate onto each collected discount, except those whose first item disables entire
 * discounts or that include a pass-product discount. The second loop turns each remaining eligible
 * basket item into a new entire-rate discount and removes it from the basket. Because new
 * discounts are added after stacking, they receive the rate only once.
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

// 全单折扣(禁用全单折扣的商品及计次折扣不参与)
public class EntireDiscountStrategy implements DiscountStrategy {

    @Override
    public void apply(DiscountContext ctx, DiscountCalculation calc) {
        if (ctx.getEntireDiscount() == null || BigDecimal.valueOf(100).compareTo(ctx.getEntireDiscount()) == 0) {
            return;
        }

        // 在当前折扣集合的折扣上叠加全单折扣
        for (BasketItemDiscount discount : calc.getDiscountCollection().getBasketItemDiscounts()) {
            if (discount.getBasketItems().get(0).isDisableEntireDiscount() ||
                discount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                continue;
            }

            // For example, sell 50 with existing rate 72 and entire rate 90 gives a saving of
            // 50*72/100*10/100 = 3.6 and a new rate of 72*90/100 = 64.8.
            BigDecimal calculatedDiscount = discount.getBasketItemSellPrice()
                .multiply(discount.getDiscount())
                .divide(BigDecimal.valueOf(100))
                .multiply(BigDecimal.valueOf(100).subtract(ctx.getEntireDiscount()))
                .divide(BigDecimal.valueOf(100));

            discount.setDiscount(
                discount.getDiscount().multiply(ctx.getEntireDiscount())
                    .divide(BigDecimal.valueOf(100))
            );

            discount.addDiscountComposite(DiscountType.ENTIRE_DISCOUNT, ctx.getEntireDiscount(), calculatedDiscount);
        }

        // 应用全单折扣于所有无折扣商品
        List<BasketItem> items = calc.getBasketItems();
        // Items that disable the entire discount stay in calc's basket list untouched.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            if (!item.isDisableEntireDiscount()) {
                BasketItemDiscount discount = createEntireDiscount(calc, item, ctx.getEntireDiscount());
                calc.getDiscountCollection().add(discount);
                items.remove(i);
            }
        }

        calc.clearGroups();
    }

    /**
     * Covers the full item quantity; the per-unit saving for sell 50 at rate 90 is 50*10/100 = 5.
     */
    private BasketItemDiscount createEntireDiscount(DiscountCalculation calc, BasketItem item, BigDecimal discountRate) {
        BasketItemDiscount discount = new BasketItemDiscount(calc, item.getProductUid());
        discount.setDiscount(discountRate);
        discount.setQuantity(item.getQuantity());
        BigDecimal discountAmount = item.getSellPrice()
            .multiply(BigDecimal.valueOf(100).subtract(discountRate))
            .divide(BigDecimal.valueOf(100));
        discount.addDiscountComposite(DiscountType.ENTIRE_DISCOUNT, discountRate, discountAmount);
        discount.setBasketItemSellPrice(item.getSellPrice());

        BasketItem copiedItem = BasketHelper.copyItem(item);
        copiedItem.setQuantity(item.getQuantity());
        discount.getBasketItems().add(copiedItem);
        return discount;
    }
}
