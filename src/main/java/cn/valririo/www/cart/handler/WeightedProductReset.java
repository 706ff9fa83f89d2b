/*
 * Last handler of the chain: handle and apply both add the product to the checkout context and
 * never forward it. For weighing products it then clears the pending weighing product, quantity
 * and scale reading.
 */
package cn.valririo.www.cart.handler;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;

import java.math.BigDecimal;

/**
 * 职责链模式
 * 称重商品相关参数还原
 * 拦截并通过
 */
public class WeightedProductReset extends SaleChainHandler {

    @Override
    public void handle(Product product) {
        apply(product);
    }

    @Override
    public void apply(Product product) {
        GlobalState.checkoutContext.addProduct(product);

        // 重置称重相关变量
        if (product.getSdkProduct().isWeighting()) {
            // With scale search enabled, the current scale reading is kept as lastScaleWeight, or
            // zero when there is no reading, before it is cleared below.
            if (AppSettings.enableScaleSearch) {
                if (GlobalState.checkoutContext.sellingData.scaleWeight != null) {
                    GlobalState.checkoutContext.sellingData.lastScaleWeight = GlobalState.checkoutContext.sellingData.scaleWeight;
                } else {
                    GlobalState.checkoutContext.sellingData.lastScaleWeight = BigDecimal.ZERO;
                }
            }

            GlobalState.checkoutContext.sellingData.weighingProduct = null;
            GlobalState.checkoutContext.sellingData.weighingQuantity = null;
            GlobalState.checkoutContext.sellingData.scaleWeight = null;
        }
    }
}
