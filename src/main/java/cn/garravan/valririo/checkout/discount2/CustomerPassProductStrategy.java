/*
 * Applies customer pass products (counted-use cards) to basket items. apply does nothing unless
 * the context enables passes and the phase is not coupon-to-expected-rule conversion. It loads the
 * customer's passes through findCustomerPassProducts, which filters and orders them by the
 * expected pass uids. It then drops any pass whose product appears in an expected matching rule
 * item. Each remaining pass, in list order, consumes up to availableTimes units of its product
 * from calc's basket. Consumed units accumulate in pending discounts, one per product-and-pass
 * pair, and every pending discount is finally added to the discount collection. Because passes run
 * in order, earlier passes take units before later ones.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.CouponConversionMode;
import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 会员持有商品(次卡/计次)折扣
// 每张次卡最多抵扣availableTimes件商品
public class CustomerPassProductStrategy implements DiscountStrategy {

    @Override
    public void apply(DiscountContext ctx, DiscountCalculation calc) {
        // applyPassProduct=1才执行计次折扣
        if (!ctx.isApplyPassProduct()) {
            return;
        }

        // 优惠券转换为预期促销规则阶段不应用
        if (ctx.getDiscountCalculationPhase().equals(CouponConversionMode.CONVERT_COUPON_TO_EXPECTED_PROMOTION_RULE)) {
            return;
        }

        // 查找可用的会员持有商品，排除已在预期规则项中的商品
        List<CustomerPassProduct> products = findCustomerPassProducts(ctx);
        // A pass is dropped as soon as any rule item's basket items contain its product uid, so
        // those units are left for the expected rule.
        for (ExpectedMatchingRuleItem ruleItem : ctx.getExpectedPromotionRule().getExpectedMatchingRuleItems()) {
            for (int i = products.size() - 1; i >= 0; i--) {
                CustomerPassProduct passProduct = products.get(i);
                BasketItem item = BasketHelper.findItem(ruleItem.getBasketItems(), passProduct.getProductUid());
                if (item != null) {
                    products.remove(i);
                }
            }
        }

        // 应用计次折扣
        for (CustomerPassProduct passProduct : products) {
            applyPassProduct(passProduct, calc);
        }

        // 将折扣添加到折扣集合
        if (calc.getPendingDiscounts().size() > 0) {
            for (BasketItemDiscount d : calc.getPendingDiscounts()) {
                calc.getDiscountCollection().add(d);
            }
        }
    }

    /**
     * Passes with a null or 0 product uid are skipped. Each round takes min(remaining, line
     * quantity) from the first matching basket line, removes it from the basket, records it, then
     * searches again. This lets one pass span several lines: with 3 uses and lines of 2 and 5
     * units, it takes 2 and then 1.
     */
    private void applyPassProduct(CustomerPassProduct product, DiscountCalculation calc) {
        if (product.getProductUid() == null || product.getProductUid().equals(0L)) {
            return;
        }

        List<BasketItem> items = calc.getBasketItems();
        BasketItem item = BasketHelper.findItem(items, product.getProductUid());
        BigDecimal remaining = BigDecimal.valueOf(product.getAvailableTimes());

        while (item != null && remaining.compareTo(BigDecimal.ZERO) > 0) {
            // 从篮子中移除应用的计次
            BigDecimal times = remaining.compareTo(item.getQuantity()) < 0 ? remaining : item.getQuantity();
            BasketHelper.removeQuantity(items, item, times, true);

            // 记录应用的计次和折扣
            if (calc.getPendingDiscounts() != null) {
                BasketItemDiscount discount = findPassProductDiscount(
                    calc.getPendingDiscounts(),
                    product.getProductUid(),
                    product.getCustomerPassProductUid()
                );

                if (discount == null) {
                    discount = createPassProductDiscount(calc, product, item);
                    calc.getPendingDiscounts().add(discount);
                }

                BasketItem equivalent = BasketHelper.findEquivalent(discount.getBasketItems(), item);
                // Since && binds tighter than ||, a new copy is added only when there is no match,
                // or the match is flagged disableMergeAndSplit == 1 and already holds units.
                // Otherwise the units are added to the match, which can be the zero-quantity copy
                // placed by createPassProductDiscount.
                if (equivalent == null || equivalent.getDisableMergeAndSplit() == 1 &&
                    equivalent.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                    BasketItem newItem = BasketHelper.copyItem(item);
                    newItem.setQuantity(times);
                    discount.getBasketItems().add(newItem);
                } else {
                    equivalent.setQuantity(equivalent.getQuantity().add(times));
                }

                discount.setQuantity(discount.getQuantity().add(times));
            }

            remaining = remaining.subtract(times);
            item = BasketHelper.findItem(items, product.getProductUid());
        }
    }

    // 计次折扣比例 = 原价 / 次数 / 篮子商品单价 * 100%
    private BasketItemDiscount createPassProductDiscount(DiscountCalculation calc, CustomerPassProduct product, BasketItem item) {
        BasketItemDiscount discount = new BasketItemDiscount(calc, item.getProductUid());
        BigDecimal discountRate = BigDecimal.ZERO;

        if (product.getProductUsageCount() > 0) {
            if (item.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal price = product.getOriginalPrice();
                if (price == null) {
                    price = product.getPrice();
                }
                discountRate = price
                    .divide(BigDecimal.valueOf(product.getProductUsageCount()), 10, BigDecimal.ROUND_HALF_EVEN)
                    .divide(item.getSellPrice(), 10, BigDecimal.ROUND_HALF_EVEN)
                    .multiply(BigDecimal.valueOf(100));
                discount.setBasketItemSellPrice(item.getSellPrice());
            } else {
                discount.setBasketItemSellPrice(BigDecimal.ZERO);
            }
        } else {
            discount.setBasketItemSellPrice(BigDecimal.ZERO);
        }

        discount.setDiscount(discountRate);
        BigDecimal discountAmount = item.getSellPrice().multiply(BigDecimal.valueOf(100).subtract(discountRate))
            .divide(BigDecimal.valueOf(100));
        discount.addDiscountComposite(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT, discountRate, discountAmount);
        discount.setQuantity(BigDecimal.ZERO);
        discount.setAppliedCustomerPassProductUid(product.getCustomerPassProductUid());

        BasketItem copiedItem = BasketHelper.copyItem(item);
        copiedItem.setQuantity(BigDecimal.ZERO);
        discount.getBasketItems().add(copiedItem);

        return discount;
    }

    /**
     * Matches on both product uid and applied pass uid, so two passes for the same product keep
     * separate discounts.
     */
    private BasketItemDiscount findPassProductDiscount(
        Collection<BasketItemDiscount> discounts, long productUid, long customerPassProductUid) {

        for (BasketItemDiscount discount : discounts) {
            if (discount.getProductUid() == productUid &&
                discount.getAppliedCustomerPassProductUid().longValue() == customerPassProductUid) {
                return discount;
            }
        }
        return null;
    }

    // 查找会员可用持有商品
    public List<CustomerPassProduct> findCustomerPassProducts(DiscountContext ctx) {
        List<CustomerPassProduct> products = new ArrayList<>();

        if (ctx.getBasket() == null
            || ctx.getBasket().getBasketItems() == null
            || ctx.getBasket().getBasketItems().isEmpty()
            || ctx.getCustomer() == null
            || ctx.getCustomer().getUid() == 0) {
            return products;
        }

        List<CustomerPassProduct> allProducts = DiscountEngine.getInstance().getCustomerService()
            .findRulesByUid(ctx.getCustomer().getUid(), ctx.getUserId());
        if (allProducts != null) {
            products.addAll(allProducts);
        }

        // 如果不是自动匹配，需要根据预期计次项uid过滤
        if (!ctx.isPassProductShallAutoMatch()) {
            for (int i = products.size() - 1; i >= 0; i--) {
                if (!ctx.getExpectedCustomerPassProductUids().contains(products.get(i).getCustomerPassProductUid())) {
                    products.remove(i);
                }
            }
        }

        // 根据预期计次项的顺序对计次项折扣进行排序
        Collections.sort(products, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareByPosition((CustomerPassProduct) o1, (CustomerPassProduct) o2);
            }

            public int compareByPosition(CustomerPassProduct a, CustomerPassProduct b) {
                List<Long> expectedUids = ctx.getExpectedCustomerPassProductUids();
                return this.positionOf(expectedUids, a, products.indexOf(a))
                    - this.positionOf(expectedUids, b, products.indexOf(b));
            }

            private int positionOf(List<Long> expectedUids, CustomerPassProduct product, int originalIndex) {
                Long uid = product.getCustomerPassProductUid();
                if (uid != null && expectedUids.contains(uid)) {
                    return expectedUids.indexOf(uid);
                } else {
                    return expectedUids.size() + 1 + originalIndex;
                }
            }
        });

        return products;
    }
}
