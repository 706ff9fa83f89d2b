/*
 * When the point-exchange option is on and the product can be exchanged by points, sets the
 * pass-product option to -1. In every case it then forwards the product to the next handler.
 */
package cn.valririo.www.cart.handler;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 职责链模式
 * 放行选项相关参数还原
 * 通过
 */
public abstract class PassOptionReset extends SaleChainHandler {

    @Override
    public void handle(Product product) {
        SdkProduct sp = product.getSdkProduct();
        boolean isPoint = GlobalState.checkoutContext.canExchangeByPoint(sp);
        if (GlobalState.checkoutContext.sellingData.usePointEx == 1 && isPoint) {
            GlobalState.checkoutContext.sellingData.usePassProductOption = -1;
        }

        nextHandler.handle(product);
    }
}
