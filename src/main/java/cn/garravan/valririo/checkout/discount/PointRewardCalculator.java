/*
 * Computes the reward points earned by a finished discount calculation. calculateReward loads the
 * default point rule once, then requires exchange-limit type 1 and a customer whose category earns
 * points. It dispatches on the rule's reward type: points per amount of the eligible total, one
 * point once a threshold is met, or a per-line sum built by calculateCategoryReward. That per-line
 * pass uses item reward points, category rules, or a per-amount conversion passed in through
 * ItemAmountCalculator. Sales are then scaled by MemberMultipleCalculator, while other sales types
 * keep the raw points.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount3.DecimalUtils;
import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.garravan.valririo.checkout.promotion2.PromotionDiscountRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SalesType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PointRewardCalculator {
    /**
     * Cached on the first calculateReward call. The private helpers read it without a null check,
     * so they rely on that call having set it.
     */
    private PointRule pointConfig;
    private DiscountCalculation discountResult;

    public PointRewardCalculator(DiscountCalculation discountResult) {
        this.discountResult = discountResult;
    }

    public BigDecimal calculateReward() {
        if (this.pointConfig == null) {
            this.pointConfig = DiscountEngine.getInstance().getCustomerService().findDefaultRule(this.discountResult.getContext().getUserId());
        }

        // No rule, or any exchange-limit type other than 1, earns zero points.
        if (this.pointConfig != null && this.pointConfig.getExchangeLimitType() == 1) {
            if (this.discountResult.getContext().getCustomer() == null) {
                return BigDecimal.ZERO;
            } else if (this.discountResult.getContext().getCustomer().getCustomerCategoryIsPoint() == 0) {
                return BigDecimal.ZERO;
            } else {
                BigDecimal point;
                switch (this.pointConfig.getPointRewardType()) {
                    case 1:
                        point = this.calculateAmountDividedReward();
                        break;
                    case 2:
                        point = this.calculateScaledReward();
                        break;
                    case 3:
                        // A null calculator makes every line take the barcode branch in
                        // calculateCategoryReward. Lines that reach its final fallback therefore
                        // add nothing.
                        point = this.calculateCategoryReward((ItemAmountCalculator) null);
                        break;
                    case 4:
                        point = this.calculateRequiredAmountReward();
                        break;
                    case 5:
                        point = this.calculateUnitReward();
                        break;
                    case 6:
                        BigDecimal pointX = this.calculateUnitReward();
                        // Type 6 truncates the per-amount result to whole points, so 12.75 becomes
                        // 12.
                        point = pointX.setScale(0, BigDecimal.ROUND_DOWN);
                        break;
                    default:
                        point = BigDecimal.ZERO;
                }

                // Only SALE contexts apply the member multiplier. REFUND and any other type return
                // the points unchanged.
                if (this.discountResult.getContext().getSalesType() == SalesType.SALE) {
                    MemberMultipleCalculator multipleCalculator = new MemberMultipleCalculator(this.discountResult);
                    BigDecimal multipleResult = multipleCalculator.calculateMultiple(point);
                    return multipleResult;
                } else if (this.discountResult.getContext().getSalesType() == SalesType.REFUND) {
                    return point;
                } else {
                    return point;
                }
            }
        } else {
            return BigDecimal.ZERO;
        }
    }

    private BigDecimal calculateRequiredAmountReward() {
        BigDecimal requiredAmount = this.pointConfig.getPointRewardRequiredAmount();
        if (requiredAmount != null && BigDecimal.ZERO.compareTo(requiredAmount) < 0) {
            BigDecimal totalAmount = this.calculateEligibleAmount();
            // Gives one point, or none: with a required amount of 100, an eligible total of 120
            // yields 1 and a total of 80 yields 0.
            return totalAmount.compareTo(requiredAmount) >= 0 ? BigDecimal.ONE : BigDecimal.ZERO;
        } else {
            return BigDecimal.ZERO;
        }
    }

    // Total amount minus the discounted amount of items that earn no points
    private BigDecimal calculateEligibleAmount() {
        BigDecimal total = this.discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
        if (total == null) {
            return BigDecimal.ZERO;
        }
        for (BasketItemDiscount basketItemDiscount : this.discountResult.getAllDiscounts()) {
            // Lines without a quantity are ignored and keep their share in the total.
            if (basketItemDiscount.getQuantity() == null) {
                continue;
            }
            // The inner branch handles lines without a pass-product discount that isRewardable
            // accepts; all other lines are fully subtracted at the bottom of the loop.
            if (!basketItemDiscount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) && this.isRewardable(basketItemDiscount)) {
                if (basketItemDiscount.getBasketItems().get(0).getBarcode() != null && basketItemDiscount.getBasketItems().get(0).getBarcode().length() != 0) {
                    Integer isPoint = basketItemDiscount.getBasketItems().get(0).getIsPoint();
                    // A barcoded item is removed only when isPoint is set to something other than
                    // 1; a null isPoint keeps it eligible.
                    if (isPoint != null && isPoint != 1) {
                        // The removed share is sell price × quantity × discount / 100. For
                        // example, price 20, quantity 3 and discount 80 give 48.
                        total = total.subtract(basketItemDiscount.getBasketItemSellPrice().multiply(basketItemDiscount.getQuantity()).multiply(basketItemDiscount.getDiscount().divide(new BigDecimal(100))));
                    }
                    continue;
                }
                // Items without a barcode are removed unless the rule's hasBarcodeProductPoint
                // flag is set.
                if (!this.pointConfig.hasBarcodeProductPoint()) {
                    total = total.subtract(basketItemDiscount.getBasketItemSellPrice().multiply(basketItemDiscount.getQuantity()).multiply(basketItemDiscount.getDiscount().divide(new BigDecimal(100))));
                }
                continue;
            }
            total = total.subtract(basketItemDiscount.getBasketItemSellPrice().multiply(basketItemDiscount.getQuantity()).multiply(basketItemDiscount.getDiscount().divide(new BigDecimal(100))));
        }

        // Subtractions can exceed the total, so a negative result is clamped to zero.
        if (BigDecimal.ZERO.compareTo(total) == 1) {
            return BigDecimal.ZERO;
        } else {
            return total;
        }
    }

    private BigDecimal calculateAmountDividedReward() {
        BigDecimal exchangePoints = this.pointConfig.getAmountExchangePoint();
        if (exchangePoints != null && BigDecimal.ZERO.compareTo(exchangePoints) < 0) {
            BigDecimal totalAmount = this.calculateEligibleAmount();
            // Divides to zero decimals, rounding down, so an eligible total of 257.40 with an
            // exchange amount of 10 gives 25 points.
            return totalAmount.divide(exchangePoints, 0, BigDecimal.ROUND_DOWN);
        } else {
            return BigDecimal.ZERO;
        }
    }

    private BigDecimal calculateScaledReward() {
        BigDecimal exchangePoints = this.pointConfig.getAmountExchangePoint();
        if (exchangePoints != null && BigDecimal.ZERO.compareTo(exchangePoints) < 0) {
            BigDecimal totalAmount = this.calculateEligibleAmount();
            // Same division kept to two decimals, rounding down: 257.40 / 10 gives 25.74.
            return totalAmount.divide(exchangePoints, 2, BigDecimal.ROUND_DOWN);
        } else {
            return BigDecimal.ZERO;
        }
    }

    private BigDecimal calculateCategoryReward(ItemAmountCalculator itemCalculator) {
        List<PromotionDiscountRule> pickRules = DiscountEngine.getInstance().getCustomerService().findPromotionTypes(this.discountResult.getContext().getUserId());
        // Rules are keyed by category uid, so a later rule for the same category replaces an
        // earlier one.
        Map<Long, PromotionDiscountRule> pickRuleCategory = new HashMap();
        if (pickRules != null) {
            Iterator ruleIterator = pickRules.iterator();

            while (ruleIterator.hasNext()) {
                PromotionDiscountRule pickRule = (PromotionDiscountRule) ruleIterator.next();
                pickRuleCategory.put(pickRule.getCategoryUid(), pickRule);
            }
        }

        BigDecimal total = BigDecimal.ZERO;

        for (BasketItemDiscount basketItemDiscount : this.discountResult.getAllDiscounts()) {
            if (basketItemDiscount.getQuantity() != null && !basketItemDiscount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) && this.isRewardable(basketItemDiscount)) {
                // Enters for barcoded lines, or for every line when no calculator was given.
                // Non-barcoded lines with a calculator go straight to the calculator below.
                if (basketItemDiscount.getBasketItems().get(0).getBarcode() != null && basketItemDiscount.getBasketItems().get(0).getBarcode().length() != 0 || itemCalculator == null) {
                    // Lines flagged isPoint 0 earn nothing, and neither do gifts whose price after
                    // discount is zero.
                    if (basketItemDiscount.getBasketItems().get(0).getIsPoint() != null && basketItemDiscount.getBasketItems().get(0).getIsPoint() == 0
                            || basketItemDiscount.getBasketItems().get(0).isGift() && basketItemDiscount.getSingleBasketItemPriceAfterDiscount(basketItemDiscount.getBasketItems().get(0)).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    // A positive item-level reward point takes precedence over category rules and
                    // the calculator.
                    if (basketItemDiscount.getBasketItems().get(0).getRewardPoint() != null && basketItemDiscount.getBasketItems().get(0).getRewardPoint().compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal pointCheck = basketItemDiscount.getBasketItems().get(0).getRewardPointType();
                        // Reward-point type 1 treats the value as a percentage of the pre-tax
                        // discounted line total, so 200 at 5 gives 10.
                        if (pointCheck != null && DecimalUtils.isEqualAmount(pointCheck, BigDecimal.ONE)) {
                            BigDecimal categoryPoint = basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax().multiply(basketItemDiscount.getBasketItems().get(0).getRewardPoint()).divide(BigDecimal.valueOf(100L));
                            total = total.add(categoryPoint);
                            continue;
                        }

                        // When the type is set to anything other than 0 or 1, the line earns
                        // nothing. A null type or 0 means fixed points per unit.
                        if (pointCheck != null && !DecimalUtils.isEqualAmount(pointCheck, BigDecimal.ZERO)) {
                            continue;
                        }

                        BigDecimal basketItemNormalPoint = basketItemDiscount.getBasketItems().get(0).getRewardPoint();
                        if (basketItemNormalPoint == null) {
                            basketItemNormalPoint = BigDecimal.ZERO;
                        }

                        // Per-unit points are scaled by the line's discount ratio and then
                        // multiplied by quantity.
                        basketItemNormalPoint = this.calculateItemReward(basketItemDiscount, basketItemDiscount.getBasketItems().get(0), basketItemNormalPoint);
                        total = total.add(basketItemDiscount.getQuantity().multiply(basketItemNormalPoint));
                        continue;
                    }
                    if (basketItemDiscount.getBasketItems().get(0).getCategoryUid() != 0L && pickRuleCategory.containsKey(basketItemDiscount.getBasketItems().get(0).getCategoryUid())) {
                        PromotionDiscountRule category = pickRuleCategory.get(basketItemDiscount.getBasketItems().get(0).getCategoryUid());
                        // The category rule computes points from the line quantity and the
                        // discounted line total.
                        BigDecimal categoryPoint = category == null ? BigDecimal.ZERO : category.calculateDiscount(basketItemDiscount.getQuantity(), basketItemDiscount.getTotalBasketItemsPriceAfterDiscount());
                        total = total.add(categoryPoint);
                        continue;
                    }

                    if (itemCalculator != null) {
                        BigDecimal categoryPoint = itemCalculator.calculateAmount(basketItemDiscount);
                        total = total.add(categoryPoint);
                    }
                    continue;
                }
                // Non-barcoded lines skip the item and category rules and use only the
                // calculator's per-line amount.
                total = total.add(itemCalculator.calculateAmount(basketItemDiscount));
            }
        }

        // The sum is truncated to two decimals.
        total = total.setScale(2, BigDecimal.ROUND_DOWN);
        return total;
    }

    private BigDecimal calculateUnitReward() {
        // Per line: discounted total divided by the exchange amount, two decimals rounded down, so
        // 57.90 / 10 gives 5.79. Lines that cannot earn points contribute zero.
        return this.calculateCategoryReward(new ItemAmountCalculator() {
            @Override
            public BigDecimal calculateAmount(BasketItemDiscount basketItemDiscount) {
                BigDecimal point = PointRewardCalculator.this.pointConfig.getAmountExchangePoint();
                if (point != null && BigDecimal.ZERO.compareTo(point) < 0) {
                    BigDecimal totalAmount = basketItemDiscount.getTotalBasketItemsPriceAfterDiscount();
                    if (!basketItemDiscount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) && PointRewardCalculator.this.isRewardable(basketItemDiscount)) {
                        if (basketItemDiscount.getBasketItems().get(0).getBarcode() == null || basketItemDiscount.getBasketItems().get(0).getBarcode().length() == 0) {
                            if (!PointRewardCalculator.this.pointConfig.hasBarcodeProductPoint()) {
                                totalAmount = BigDecimal.ZERO;
                            }
                        } else {
                            Integer isPoint = basketItemDiscount.getBasketItems().get(0).getIsPoint();
                            if (isPoint != null && isPoint != 1) {
                                totalAmount = BigDecimal.ZERO;
                            }
                        }
                    } else {
                        totalAmount = BigDecimal.ZERO;
                    }

                    if (totalAmount == null) {
                        totalAmount = BigDecimal.ZERO;
                    }

                    return totalAmount.divide(point, 2, BigDecimal.ROUND_DOWN);
                } else {
                    return BigDecimal.ZERO;
                }
            }
        });
    }

    private BigDecimal calculateItemReward(BasketItemDiscount basketItemDiscount, BasketItem basketItem, BigDecimal basketItemNormalPoint) {
        boolean hasCurrentDiscount = false;
        Iterator compositeIterator = basketItemDiscount.getDiscountComposites().iterator();

        while (compositeIterator.hasNext()) {
            DiscountComposite composite = (DiscountComposite) compositeIterator.next();
            DiscountType discountType = composite.getDiscountType();
            // The price ratio is applied when the line carries any one of these four discount
            // types.
            if (DiscountType.ITEM_MANUAL_DISCOUNT.equals(discountType) || DiscountType.PROMOTION_PRODUCT_DISCOUNT.equals(discountType) || DiscountType.CUSTOMER_DISCOUNT.equals(discountType) || DiscountType.ENTIRE_DISCOUNT.equals(discountType)) {
                hasCurrentDiscount = true;
                break;
            }
        }

        if (hasCurrentDiscount) {
            BigDecimal price = basketItem.getSellPrice().multiply(basketItemDiscount.getQuantity());
            // The ratio is discounted total over sell price × quantity, to three decimals,
            // half-up. With price 50, quantity 2 and a discounted total of 80, the ratio is 0.800,
            // so 3 points per unit become 2.400.
            BigDecimal p1 = basketItemDiscount.getTotalBasketItemsPriceAfterDiscount().divide(price, 3, RoundingMode.HALF_UP);
            basketItemNormalPoint = basketItemNormalPoint.multiply(p1);
            return basketItemNormalPoint;
        } else {
            return basketItemNormalPoint;
        }
    }

    private boolean isRewardable(BasketItemDiscount basketItemDiscount) {
        List<DiscountType> discountTypes = basketItemDiscount.getDiscountTypes();
        // A line with no discount types can always earn points.
        if (discountTypes.isEmpty()) {
            return true;
        } else {
            Iterator typeIterator = discountTypes.iterator();

            while (typeIterator.hasNext()) {
                DiscountType discountTypex = (DiscountType) typeIterator.next();
                // A product obtained by exchanging points never earns points, whatever the rule
                // says.
                if (DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.equals(discountTypex)) {
                    return false;
                }
            }

            // When discountNoPoint is 1, a discounted line earns points only if every composite
            // has a listed type. A NONE composite tied to a positive promotion rule uid also
            // blocks earning.
            if (this.pointConfig.getDiscountNoPoint() == 1) {
                // Only these discount types still allow points to be earned
                List<DiscountType> effectDiscountTypes = new ArrayList();
                effectDiscountTypes.add(DiscountType.NONE);
                effectDiscountTypes.add(DiscountType.ITEM_MANUAL_DISCOUNT);
                effectDiscountTypes.add(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
                effectDiscountTypes.add(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
                effectDiscountTypes.add(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
                effectDiscountTypes.add(DiscountType.ENTIRE_DISCOUNT);
                Iterator compositeIterator = basketItemDiscount.getDiscountComposites().iterator();

                while (compositeIterator.hasNext()) {
                    DiscountComposite composite = (DiscountComposite) compositeIterator.next();
                    if (!effectDiscountTypes.contains(composite.getDiscountType()) || composite.getDiscountType().equals(DiscountType.NONE) && composite.getPromotionRuleCredential().getPromotionRuleUid() != null && composite.getPromotionRuleCredential().getPromotionRuleUid() > 0L) {
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Strategy for a line's point amount. calculateCategoryReward calls it for non-barcoded lines
     * and as the last fallback for barcoded ones.
     */
    public interface ItemAmountCalculator {
        BigDecimal calculateAmount(BasketItemDiscount discount);
    }
}
