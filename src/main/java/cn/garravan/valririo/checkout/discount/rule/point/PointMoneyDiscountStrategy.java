/*
 * Converts the customer's point balance into a money discount on everything still being paid for,
 * when the default point rule has exchange limit times 1 and exchange type 1. apply checks the
 * context flags and the balance, then loads the default rule and its tier list.
 * computeExchangeMoney turns the points into an amount, and computeMaxPointAmount turns the capped
 * amount back into the points it uses. The resulting payable percentage is folded into existing
 * item discounts, except pass-product ones, and into a new discount for each remaining basket
 * item. The basket and groups are then emptied.
 */
package cn.garravan.valririo.checkout.discount.rule.point;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion2.PointExchangeRule;
import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PointMoneyDiscountStrategy implements DiscountStrategy {
    @Override
    public void apply(DiscountContext context, DiscountCalculation discountCalculation) {
        // Nothing happens unless the context asks to spend customer points.
        if (!context.isApplyCustomerPoint()) {
            return;
        }

        // When this flag is set, PointProductDiscountStrategy handles points instead; it returns
        // early when the flag is clear, so only one of the two does work for a context.
        if (context.isApplyPointExchangeProductAndMoneyRule()) {
            return;
        }

        // A missing customer, a null balance, or a zero or negative balance leaves the calculation
        // untouched.
        if (context.getCustomer() == null
                || context.getCustomer().getPoint() == null
                || context.getCustomer().getPoint().compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        PointRule pointRule = DiscountEngine.getInstance().getCustomerService().findDefaultRule(context.getUserId()); // 获取积分换现规则
        List<PointExchangeRule> pointExchangeRules = DiscountEngine.getInstance().getCustomerService().findRuleSets(context.getUserId()); // 获取多档积分换现规则

        // 计算积分可以兑换多少现金
        BigDecimal total = discountCalculation.getTotalAmountAfterDiscountAppliedWithAdditionalPrice().subtract(discountCalculation.getCustomerPassProductDiscountLeft());
        // total is the post-discount amount with additional price, minus what pass products still
        // cover; only this part can be paid with points.
        BigDecimal discount = computeExchangeMoney(total, context.getCustomer().getPoint(), pointRule, pointExchangeRules, context.getRoundingType());

        // null means the rule or its tiers are unusable; a zero amount continues and is stopped at
        // the toPoint check.
        if (discount == null) {
            return;
        }

        // 不能大于商品总额
        BigDecimal minDisPrice = BigDecimal.valueOf(100);
        // Caps the money at the payable total, e.g. points worth 30.00 against a total of 25.00
        // give a discount of 25.00.
        if (total.compareTo(discount) < 0) {
            discount = total;
        }

        // toPoint is the number of points the capped discount consumes, never more than the
        // balance.
        BigDecimal toPoint = computeMaxPointAmount(discount, total, context.getCustomer().getPoint(), pointRule, pointExchangeRules);

        if (toPoint == null || !(toPoint.compareTo(BigDecimal.ZERO) > 0)) {
            return;
        }

        // Points are added to usage left by earlier strategies, while the money amount is set
        // rather than added.
        discountCalculation.setAppliedCustomerPoint(discountCalculation.getAppliedCustomerPoint().add(toPoint));
        discountCalculation.setAppliedMoneyFromCustomerPoint(discount);
        // newDiscount is the percentage of total still payable, e.g. total 200 and discount 50
        // give 150/200 × 100 = 75.
        BigDecimal newDiscount = total.subtract(discount).divide(total, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100)); // 计算积分可以兑换的折扣

        List<BasketItemDiscount> itemDiscounts = discountCalculation.getDiscountCollection().getBasketItemDiscounts();
        // Exact division by 100 always terminates, so these unscaled divide calls cannot throw for
        // a non-terminating result.
        for (BasketItemDiscount itemDiscount : itemDiscounts) {
            // 跳过次卡扣商品的折扣
            if (itemDiscount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                // Pass-product discounts are already settled by passes, which were subtracted from
                // total, so points must not shrink them.
                continue;
            }

            // 将单价内的折扣单价换成现金
            BigDecimal dpt = itemDiscount.getBasketItemSellPrice()
                    .multiply(itemDiscount.getDiscount())
                    .divide(BigDecimal.valueOf(100))
                    .multiply(BigDecimal.valueOf(100).subtract(newDiscount))
                    .divide(BigDecimal.valueOf(100));
            // dpt is the extra per-unit reduction, e.g. price 40, current rate 90, newDiscount 75:
            // 40 × 0.9 × 25/100 = 9.
            itemDiscount.addDiscountComposite(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT, newDiscount, dpt);
            // Rates compound multiplicatively, so the example's rate becomes 90 × 75/100 = 67.5.
            itemDiscount.setDiscount(itemDiscount.getDiscount().multiply(newDiscount).divide(BigDecimal.valueOf(100)));
        }

        // The calculation's point ratio is compounded the same way as the item rates.
        discountCalculation.setPointRatio(discountCalculation.getPointRatio().multiply(newDiscount).divide(BigDecimal.valueOf(100)));

        // 为剩余商品添加折扣
        for (BasketItem basicItem : discountCalculation.getBasketItems()) {
            // Items still in the basket have no discount yet, so each gets one at the payable
            // percentage alone.
            BasketItemDiscount itemDiscount = createItemDiscount(discountCalculation, basicItem, newDiscount);
            discountCalculation.getDiscountCollection().add(itemDiscount);
        }

        // 清空所有商品
        clearBasketItems(discountCalculation);
        // After this every item lives only in the discount collection, leaving nothing for later
        // strategies to take from the basket.
        discountCalculation.clearGroups();
    }

    private void clearBasketItems(DiscountCalculation discountCalculation) {
        discountCalculation.getBasketItems().clear();
    }

    /**
     * Builds a discount at the given rate, with per-unit reduction price × (100 − rate)/100, e.g.
     * price 40 at 75 gives 10. It holds the item returned by BasketHelper.copyItem, with the
     * quantity set to match the basket item.
     */
    private BasketItemDiscount createItemDiscount(DiscountCalculation calculation, BasketItem item, BigDecimal discount) {
        BasketItemDiscount itemDiscount = new BasketItemDiscount(calculation, item.getProductUid());
        itemDiscount.setDiscount(discount);
        itemDiscount.setQuantity(item.getQuantity());
        BigDecimal dp = item.getSellPrice()
                .multiply(BigDecimal.valueOf(100).subtract(discount))
                .divide(BigDecimal.valueOf(100));
        itemDiscount.addDiscountComposite(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT, discount, dp);
        itemDiscount.setBasketItemSellPrice(item.getSellPrice());
        BasketItem clone = BasketHelper.copyItem(item);
        clone.setQuantity(item.getQuantity());
        itemDiscount.getBasketItems().add(clone);
        return itemDiscount;
    }

    /**
     * Returns null when the rule is unusable, zero when no money can be earned, and otherwise
     * points/cost × amount rounded up. With tiers, the winning tier is the one with the largest
     * amount that both the balance and the total reach; without tiers, the default rule's pair is
     * used. Example: 250 points with a tier of 100 points for 10 gives 2.5 × 10 = 25.
     * pointExchangeRules must be non-null because size() is called on it.
     */
    private BigDecimal computeExchangeMoney(BigDecimal total, BigDecimal point, PointRule exchangeRules, List<PointExchangeRule> pointExchangeRules, RoundingType roundingType) {
        if (exchangeRules == null) {
            return null;
        }

        if (point == null) {
            return null;
        }

        if (exchangeRules.getExchangeLimitTimes() != 1) {
            return null;
        }

        if (exchangeRules.getPointExchangeType() != 1) {
            return null;
        }

        BigDecimal pointExchangeAmount = BigDecimal.ZERO;
        BigDecimal amountToExchange = BigDecimal.ZERO;

        if (pointExchangeRules.size() > 0) {
            // 多档兑换规则
            for (PointExchangeRule per : pointExchangeRules) {
                // The strict comparison keeps the earliest tier among tiers with equal amounts.
                if (point.compareTo(per.getPointExchangeAmount()) >= 0
                        && total.compareTo(per.getAmountToExchange()) >= 0
                        && per.getAmountToExchange().compareTo(amountToExchange) > 0) {
                    pointExchangeAmount = per.getPointExchangeAmount();
                    amountToExchange = per.getAmountToExchange();
                }
            }
        } else {
            // 默认逻辑
            pointExchangeAmount = exchangeRules.getPointExchangeAmount();
            amountToExchange = exchangeRules.getAmountToExchange();
        }

        // If no tier qualified, both values stay zero and this returns null.
        if (pointExchangeAmount.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        if (amountToExchange.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // A balance below one exchange unit earns nothing, but the ratio below is not floored, so
        // 250 points against 100 still counts as 2.5 units.
        if (point.compareTo(pointExchangeAmount) < 0) {
            return BigDecimal.ZERO;
        }

        // The ratio is kept to 10 decimal places with half-even rounding before multiplying.
        BigDecimal amountToExchangeExact = point
                .divide(pointExchangeAmount, 10, RoundingMode.HALF_EVEN)
                .multiply(amountToExchange);

        // 凑整
        if (roundingType == RoundingType.ROUNDING_FEN) {
            // Every branch rounds up: ROUNDING_FEN to 2 places, ROUNDING_JIAO and WIPE_ZERO_FEN to
            // 1, WIPE_ZERO_JIAO and ROUNDING_YUAN to 0; any other type keeps the 10-place value.
            amountToExchangeExact = amountToExchangeExact.setScale(2, RoundingMode.UP);
        } else if (roundingType == RoundingType.ROUNDING_JIAO) {
            amountToExchangeExact = amountToExchangeExact.setScale(1, RoundingMode.UP);
        } else if (roundingType == RoundingType.WIPE_ZERO_FEN) {
            amountToExchangeExact = amountToExchangeExact.setScale(1, RoundingMode.UP);
        } else if (roundingType == RoundingType.WIPE_ZERO_JIAO) {
            amountToExchangeExact = amountToExchangeExact.setScale(0, RoundingMode.UP);
        } else if (roundingType == RoundingType.ROUNDING_YUAN) {
            amountToExchangeExact = amountToExchangeExact.setScale(0, RoundingMode.UP);
        }

        return amountToExchangeExact;
    }

    /**
     * Repeats the rule checks and tier selection with the same total and balance, so it lands on
     * the same tier as computeExchangeMoney. It then converts the possibly capped discount back to
     * points as discount × points / amount, limited to the balance. Example: tier 100 for 10 and
     * discount 20 give 200 points. point must be non-null because it is compared without a check.
     */
    private BigDecimal computeMaxPointAmount(BigDecimal discount, BigDecimal total, BigDecimal point, PointRule exchangeRules, List<PointExchangeRule> pointExchangeRules) {
        if (exchangeRules == null) {
            return null;
        }

        if (exchangeRules.getExchangeLimitTimes() != 1) {
            return null;
        }

        if (exchangeRules.getPointExchangeType() != 1) {
            return null;
        }

        BigDecimal pointExchangeAmount = BigDecimal.ZERO;
        BigDecimal amountToExchange = BigDecimal.ZERO;

        if (pointExchangeRules.size() > 0) {
            // 多档兑换规则
            for (PointExchangeRule per : pointExchangeRules) {
                if (point.compareTo(per.getPointExchangeAmount()) >= 0
                        && total.compareTo(per.getAmountToExchange()) >= 0
                        && per.getAmountToExchange().compareTo(amountToExchange) > 0) {
                    pointExchangeAmount = per.getPointExchangeAmount();
                    amountToExchange = per.getAmountToExchange();
                }
            }
        } else {
            // 默认逻辑
            pointExchangeAmount = exchangeRules.getPointExchangeAmount();
            amountToExchange = exchangeRules.getAmountToExchange();
        }

        if (pointExchangeAmount.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        // 兑换金额为0时无积分可用
        if (amountToExchange.compareTo(BigDecimal.ZERO) == 0) {
            // Unlike computeExchangeMoney, a zero amount returns null here, which apply treats as
            // nothing to apply.
            return null;
        }

        // 不能超过上限
        BigDecimal maxPointAmount = discount.multiply(pointExchangeAmount).divide(amountToExchange, 10, RoundingMode.HALF_EVEN);
        // Returns the smaller of the computed points and the customer's balance.
        if (maxPointAmount.compareTo(point) < 0) {
            return maxPointAmount;
        } else {
            return point;
        }
    }
}
