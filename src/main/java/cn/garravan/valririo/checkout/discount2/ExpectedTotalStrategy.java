/*
 * Rescales discounts so the order total reaches the context's expected total. It does nothing when
 * no expected total is set or the current after-discount total is zero. Remaining basket items
 * first become full-price discounts. Amounts that cannot scale are then subtracted from both the
 * current and expected totals: the whole after-discount price for items that disable the entire
 * discount, and the getTotalBasketItemsPrice amount (T) for the rest. Each remaining discount's
 * scalable part (after-discount price minus T) is scaled by the ratio of the two reduced totals,
 * and applyExpectedTotal turns that target into a new rate.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.List;

// 预期金额折扣/整单金额限制
// 按比例在已折扣商品间均摊，禁用全单折扣的商品不参与
public class ExpectedTotalStrategy implements DiscountStrategy {

    @Override
    public void apply(DiscountContext ctx, DiscountCalculation calc) {
        // 没有expectedEntireTotalAmountWithAdditionalPrice说明不需要执行计算
        if (ctx.getExpectedEntireTotalAmountWithAdditionalPrice() == null) {
            return;
        }

        List<BasketItem> items = calc.getBasketItems();

        // 当前折后总金额
        BigDecimal difference = calc.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
        if (difference.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        BigDecimal expectedTotal = ctx.getExpectedEntireTotalAmountWithAdditionalPrice();

        // 为篮子中所有其它商品创建无折扣
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            items.remove(i);
            BasketItemDiscount discount = createUndiscountedItem(calc, item);
            calc.getDiscountCollection().add(discount);
        }

        // 获取剩余可应用的金额
        for (BasketItemDiscount discount : calc.getAllDiscounts()) {
            if (discount.getBasketItems().get(0).isDisableEntireDiscount()) {
                BigDecimal priceAfterDiscount = discount.getTotalBasketItemsPriceAfterDiscount();
                difference = difference.subtract(priceAfterDiscount);
                expectedTotal = expectedTotal.subtract(priceAfterDiscount);
                continue;
            }

            BigDecimal totalWithPrice = DiscountUtils.getTotalBasketItemsPrice(discount);
            difference = difference.subtract(totalWithPrice);
            expectedTotal = expectedTotal.subtract(totalWithPrice);
        }

        // 为所有折扣赋予新折扣，按比例分摊金额
        for (BasketItemDiscount discount : calc.getAllDiscounts()) {
            if (discount.getBasketItems().get(0).isDisableEntireDiscount()) {
                continue;
            }
            BigDecimal totalWithPrice = DiscountUtils.getTotalBasketItemsPrice(discount);
            BigDecimal priceAfterDiscount = discount.getTotalBasketItemsPriceAfterDiscount();
            // Target = T + (A - T) / reducedCurrent * reducedExpected. For example, with T = 0,
            // discounts at 60 and 40, current 100 and expected 80, the targets are 48 and 32.
            applyExpectedTotal(calc,
                discount,
                priceAfterDiscount.subtract(totalWithPrice)
                    .divide(difference, 10, BigDecimal.ROUND_HALF_EVEN)
                    .multiply(expectedTotal)
                    .add(totalWithPrice)
            );
        }

        calc.clearGroups();
    }

    /**
     * decimalDiscount is the scaling percentage of the scalable part, e.g. 48 of 60 gives 80, and
     * stays 0 when the target is zero. The new rate comes from
     * DiscountUtils.calculateAdjustedRatio. The recorded saving is the per-unit drop from the old
     * rate to the new one at the discount's sell price.
     */
    private void applyExpectedTotal(DiscountCalculation calc, BasketItemDiscount discount, BigDecimal totalAmountAfterDiscount) {
        if (discount.getBasketItems().get(0).isDisableEntireDiscount()) {
            return;
        }

        BigDecimal totalWithPrice = DiscountUtils.getTotalBasketItemsPrice(discount);
        BigDecimal percentage = BigDecimal.valueOf(100);
        BigDecimal decimalDiscount = BigDecimal.ZERO;

        if (totalAmountAfterDiscount.compareTo(BigDecimal.ZERO) != 0) {
            decimalDiscount = totalAmountAfterDiscount.subtract(totalWithPrice)
                .divide(discount.getTotalBasketItemsPriceAfterDiscount().subtract(totalWithPrice), 10, BigDecimal.ROUND_HALF_EVEN)
                .multiply(BigDecimal.valueOf(100));
        }

        BigDecimal adjustedDiscount = DiscountUtils.calculateAdjustedRatio(discount.getBasketItems(), totalAmountAfterDiscount, calc.getPointRatio());
        BigDecimal savings = discount.getBasketItemSellPrice().multiply(discount.getDiscount())
            .divide(BigDecimal.valueOf(100))
            .subtract(discount.getBasketItemSellPrice().multiply(adjustedDiscount).divide(BigDecimal.valueOf(100)));

        discount.setDiscount(adjustedDiscount);
        discount.addDiscountComposite(DiscountType.ENTIRE_DISCOUNT, decimalDiscount, savings);
    }

    private BasketItemDiscount createUndiscountedItem(DiscountCalculation calc, BasketItem item) {
        BasketItemDiscount discount = new BasketItemDiscount(calc, item.getProductUid());
        discount.setDiscount(BigDecimal.valueOf(100));
        discount.setQuantity(item.getQuantity());
        discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO);
        discount.setBasketItemSellPrice(item.getSellPrice());

        BasketItem copiedItem = BasketHelper.copyItem(item);
        copiedItem.setQuantity(item.getQuantity());
        discount.getBasketItems().add(copiedItem);
        return discount;
    }
}
