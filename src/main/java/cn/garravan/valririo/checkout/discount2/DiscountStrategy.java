/*
 * Contract shared by all discount strategies: apply reads the context and updates the shared
 * calculation in place.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.vo.DiscountContext;

// 折扣策略接口
// 每种折扣类型对应一个策略实现
public interface DiscountStrategy {
    void apply(DiscountContext ctx, DiscountCalculation calc);
}
