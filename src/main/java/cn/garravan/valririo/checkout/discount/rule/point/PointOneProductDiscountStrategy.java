/*
 * Spends points to take whole products for free when the default point rule has exchange limit
 * times 1 and exchange type 2. apply loads per-product exchange rules for the products in the
 * basket and fills missing per-unit costs from the rule default. It then repeats a cycle that
 * stops when no rule or candidate is left. Each cycle drops rules the remaining balance cannot
 * afford, picks the product whose affordable quantity has the highest total sell value, moves
 * those units from the basket into zero-rate discounts, and deducts their cost. The candidate rule
 * list and the basket list are both changed in place.
 */
package cn.garravan.valririo.checkout.discount.rule.point;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointOneProductDiscountStrategy implements DiscountStrategy {
    /**
     * Per product, the quantity of one rule that the balance can cover, with its total sell value
     * and point cost; sellAmount is the sort key.
     */
    private class ExchangeCandidate {
        private long productUid;
        private BigDecimal sellAmount; ///> 总销售价格
        private BigDecimal exchangeCount; ///> 兑换数量
        private BigDecimal pointCost; ///> 兑换成本，点数

        private ProductPointExchange rule;

        public ExchangeCandidate(long productUid, BigDecimal totalSellPrice, BigDecimal exchangeCount, BigDecimal pointCost, ProductPointExchange rule) {
            this.productUid = productUid;
            this.sellAmount = totalSellPrice;
            this.exchangeCount = exchangeCount;
            this.pointCost = pointCost;
            this.rule = rule;
        }

        public long getProductUid() {
            return productUid;
        }

        public void setSellAmount(BigDecimal sellAmount) {
            this.sellAmount = sellAmount;
        }

        public BigDecimal getExchangeCount() {
            return exchangeCount;
        }

        public void setExchangeCount(BigDecimal exchangeCount) {
            this.exchangeCount = exchangeCount;
        }

        public BigDecimal getPointCost() {
            return pointCost;
        }

        public void setPointCost(BigDecimal pointCost) {
            this.pointCost = pointCost;
        }

        public ProductPointExchange getRule() {
            return rule;
        }
    }

    @Override
    public void apply(DiscountContext context, DiscountCalculation discountCalculation) {
        if (!context.isApplyCustomerPoint()) {
            return;
        }

        if (context.isApplyPointExchangeProductAndMoneyRule()) {
            return;
        }

        if (context.getCustomer() == null) {
            return;
        }

        BigDecimal point = context.getCustomer().getPoint();
        // A null, zero or negative balance means nothing can be exchanged.
        if (point == null || !(point.compareTo(BigDecimal.ZERO) > 0)) {
            return;
        }

        // 积分规则
        PointRule pointRule = DiscountEngine.getInstance().getCustomerService().findDefaultRule(context.getUserId());
        // Only a default rule with limit times 1 and exchange type 2 applies here; type 1 goes
        // through the money strategy instead.
        if (pointRule == null) {
            return;
        }
        if (pointRule.getExchangeLimitTimes() != 1) {
            return;
        }
        if (pointRule.getPointExchangeType() != 2) {
            return;
        }

        // 找出参与积分换购的规则
        List<Long> productUids = collectProductUids(discountCalculation);
        // The rules are looked up only for product uids currently in the basket; a null result
        // ends the strategy.
        List<ProductPointExchange> candidate = DiscountEngine.getInstance().getCustomerService().findRulesByUidAndProducts(pointRule.getUid(), productUids, context.getUserId());
        if (candidate == null) {
            return;
        }

        // 换购一个商品所需积分为空或为0的，使用规则的默认值
        setDefaultOneProductPoint(candidate, pointRule.getPointExchangeOneProduct());

        // This is the live basket list, so units removed by applyCandidate are gone for the next
        // cycle and for later strategies.
        List<BasketItem> items = discountCalculation.getBasketItems();

        // The balance shrinks each cycle, so rules that stop being affordable are dropped at the
        // start of the next one.
        while (true) {
            // 去掉积分点数无效的或者所有的都超过拥有的积分了
            removeUnusableRules(candidate, point);
            if (candidate.isEmpty()) {
                return;
            }

            // 综合排序结果，找出最优的一个来应用
            ExchangeCandidate best = findBestCandidate(candidate, items, point);
            // A null result means no rule matches a basket line with quantity of at least one.
            if (best == null) {
                return;
            }

            // 应用并计算取出的商品
            applyCandidate(best, items, discountCalculation);

            // 扣除用掉的积分
            point = point.subtract(best.getPointCost());
        }
    }

    /**
     * Adds the candidate's cost to the applied points, treating null as the start. It then moves
     * units one at a time: each unit is removed from the basket and added to a single discount for
     * the product, created on the first unit. The item is looked up again after every removal
     * because the removal can change or remove the basket line.
     */
    private void applyCandidate(ExchangeCandidate bestCandidate, List<BasketItem> items, DiscountCalculation discountCalculation) {
        BigDecimal appliedCustomerPoint = discountCalculation.getAppliedCustomerPoint();
        discountCalculation.setAppliedCustomerPoint(appliedCustomerPoint == null ? bestCandidate.getPointCost() : appliedCustomerPoint.add(bestCandidate.getPointCost()));

        // 需要新增的BasketItemDiscount
        List<BasketItemDiscount> newItemdiscounts = new ArrayList<>();
        ProductPointExchange exchangeRule = bestCandidate.getRule();

        // Exchange counts are whole numbers built by adding one, so intValue loses nothing.
        int exchangeCount = bestCandidate.getExchangeCount().intValue();
        // 逐个取出商品拆分到discount，每次都在原BasketItem集合上重新查找
        BasketItem item = BasketHelper.findItem(items, bestCandidate.getProductUid());
        // Stops when the count is used up or the product no longer appears in the basket.
        while (item != null && exchangeCount > 0) {
            BasketHelper.removeProductQuantity(items, bestCandidate.getProductUid(), BigDecimal.ONE);

            // 找出优惠BasketItemDiscount
            BasketItemDiscount itemDiscount = findDiscountByProduct(newItemdiscounts, bestCandidate.getProductUid());
            // newDiscount marks the first unit, so the discount is registered in the collection
            // once; later units change the same object.
            boolean newDiscount = itemDiscount == null;
            if (newDiscount) {
                itemDiscount = createProductDiscount(discountCalculation, exchangeRule, item);
                newItemdiscounts.add(itemDiscount);
            }

            // Quantity starts at zero in createProductDiscount, so after three units it reads 3.
            itemDiscount.setQuantity(itemDiscount.getQuantity().add(BigDecimal.ONE));

            // A matching line in the discount gets its quantity raised, unless none exists or it
            // is marked with disableMergeAndSplit 1; in those cases a one-unit copy is added as
            // its own line.
            BasketItem itemInDiscount = BasketHelper.findEquivalent(itemDiscount.getBasketItems(), item);
            if (itemInDiscount == null || itemInDiscount.getDisableMergeAndSplit() == 1) {
                BasketItem dupItem = BasketHelper.copyItem(item);
                dupItem.setQuantity(BigDecimal.ONE);
                itemDiscount.getBasketItems().add(dupItem);
            } else {
                itemInDiscount.setQuantity(itemInDiscount.getQuantity().add(BigDecimal.ONE));
            }

            --exchangeCount;

            // 继续查找
            item = BasketHelper.findItem(items, bestCandidate.getProductUid());

            if(newDiscount){
                discountCalculation.getDiscountCollection().add(itemDiscount);
            }
        }
    }

    /**
     * A zero rate and a per-unit reduction equal to the full sell price make the product free;
     * quantity starts at zero because applyCandidate adds one per unit.
     */
    private BasketItemDiscount createProductDiscount(DiscountCalculation discountCalculation, ProductPointExchange exchange, BasketItem item) {
        BasketItemDiscount itemDiscount = new BasketItemDiscount(discountCalculation, exchange.getProductUid());

        BigDecimal dPrice = BigDecimal.ZERO;

        itemDiscount.setBasketItemSellPrice(item.getSellPrice());
        itemDiscount.addDiscountComposite(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT, dPrice, item.getSellPrice());
        itemDiscount.setDiscount(dPrice);

        itemDiscount.setQuantity(BigDecimal.ZERO);
        return itemDiscount;
    }

    public List<Long> collectProductUids(DiscountCalculation discountCalculation) {
        return BasketHelper.productUids(discountCalculation.getBasketItems());
    }

    /**
     * Linear search returning the first discount for the product, or null.
     */
    private BasketItemDiscount findDiscountByProduct(Collection<BasketItemDiscount> discounts, long productUid) {
        for (BasketItemDiscount discount : discounts) {
            if (discount.getProductUid() == productUid) {
                return discount;
            }
        }
        return null;
    }

    /**
     * For each rule and basket line of the same product with quantity of at least one, counts up
     * from 1 to the line quantity and keeps the largest total count whose cost fits the balance.
     * Example: cost 30, balance 100 and quantity 5 give counts 1 to 3 (90 points); 4 would need
     * 120, so the count is 3 and sellAmount is price × 3. The map is keyed by product, so several
     * lines of one product share a candidate that keeps the first matching rule, and the count
     * carries on from line to line.
     */
    private ExchangeCandidate findBestCandidate(List<ProductPointExchange> exchanges, List<BasketItem> items, BigDecimal totalPoint) {
        Map<Long, ExchangeCandidate> temp = new HashMap<>();
        // 以单个规则下单个商品可兑换的数量为一组项后进行排序
        // 1. 计算出各个产品的实际零售价之和
        // 2. 计算出各个产品总可兑换的相关信息
        for (ProductPointExchange exchange : exchanges) {
            // 拥有该商品数量
            for (BasketItem item : items) {
                if (exchange.getProductUid() != item.getProductUid()) {
                    continue;
                }

                if (item.getQuantity().compareTo(BigDecimal.ONE) < 0) {
                    continue;
                }

                if (!temp.containsKey(item.getProductUid())) {
                    temp.put(item.getProductUid(), new ExchangeCandidate(item.getProductUid(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, exchange));
                }

                ExchangeCandidate c = temp.get(item.getProductUid());

                // 拥有积分可兑换数量
                BigDecimal xq = BigDecimal.ONE;
                while (item.getQuantity().compareTo(xq) >= 0) {
                    BigDecimal newExchangeCount = c.getExchangeCount().add(BigDecimal.ONE);
                    // 兑换完需要的积分总额
                    BigDecimal totalPointNeed = exchange.getPointExchangeOneProduct().multiply(newExchangeCount);
                    if (totalPoint.compareTo(totalPointNeed) >= 0) {
                        c.setSellAmount(item.getSellPrice().multiply(newExchangeCount));
                        c.setExchangeCount(newExchangeCount);
                        c.setPointCost(totalPointNeed);
                    }
                    xq = xq.add(BigDecimal.ONE);
                }
            }
        }

        // No rule matched a basket line with quantity of at least one.
        if (temp.isEmpty()) {
            return null;
        }

        // 计算出要取走的商品，之后由外部调用进行应用
        List<ExchangeCandidate> candidates = Arrays.asList(temp.values().toArray(new ExchangeCandidate[0]));
        // After sorting, the head has the highest sellAmount; ties fall back to the map's
        // iteration order.
        sortCandidates(candidates);
        return candidates.get(0);
    }


    /**
     * Replaces a null or zero per-unit cost with the default rule's value, changing the rule
     * objects in place.
     */
    private void setDefaultOneProductPoint(List<ProductPointExchange> pointExchangeProducts, BigDecimal directExchangeOneProduct) {
        for (int i = pointExchangeProducts.size() - 1; i >= 0; i--) {
            ProductPointExchange ppe = pointExchangeProducts.get(i);
            if (pointExchangeProducts != null && (ppe.getPointExchangeOneProduct() == null || BigDecimal.ZERO.compareTo(ppe.getPointExchangeOneProduct()) == 0)) {
                ppe.setPointExchangeOneProduct(directExchangeOneProduct);
            }
        }
    }

    /**
     * Drops rules with a non-positive product uid, a null or non-positive cost, or a cost above
     * the remaining balance. Walking backwards keeps the remaining indexes valid while removing.
     */
    private void removeUnusableRules(List<ProductPointExchange> pointExchangeProducts, BigDecimal customerPoint) {
        for (int i = pointExchangeProducts.size() - 1; i >= 0; i--) {
            ProductPointExchange ppe = pointExchangeProducts.get(i);
            boolean inCase = pointExchangeProducts == null || ppe.getProductUid() <= 0
                    || ppe.getPointExchangeOneProduct() == null
                    || BigDecimal.ZERO.compareTo(ppe.getPointExchangeOneProduct()) >= 0
                    || ppe.getPointExchangeOneProduct().compareTo(customerPoint) > 0;
            if (inCase) {
                pointExchangeProducts.remove(i);
            }
        }
    }

    /**
     * Sorts by sellAmount in descending order; Collections.sort is stable, so equal amounts keep
     * their order.
     */
    private void sortCandidates(List<ExchangeCandidate> candidates) {
        Collections.sort(candidates, new Comparator<ExchangeCandidate>() {
            public int compare(ExchangeCandidate object1, ExchangeCandidate object2) {
                return (object2.sellAmount
                        .compareTo(object1.sellAmount));
            }
        });
    }

}
