/*
 * Ends the chain by applying a product that can be exchanged by points while the point-exchange
 * option is 0. Any other product goes on to the next handler.
 */
package cn.valririo.www.cart.handler;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 职责链模式
 * 判断积分
 * 通过
 */
public abstract class PointZeroCheck extends SaleChainHandler {

    @Override
    public void handle(Product product) {
        SdkProduct sp = product.getSdkProduct();
        boolean isPoint = GlobalState.checkoutContext.canExchangeByPoint(sp);
        if (isPoint && GlobalState.checkoutContext.sellingData.usePointEx == 0) {
            apply(product);
        } else {
            nextHandler.handle(product);
        }
    }
}
