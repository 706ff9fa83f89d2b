/*
 * Decides whether a current-price product may be sold. A product counts as current-price only when
 * neither the point-exchange option nor the pass-product option applies to it. Under manager
 * function 3 or 4 such a product is refused with a toast. If applyCurrentPrice returns false, the
 * product is applied directly. Every other case continues down the chain.
 */
package cn.valririo.www.cart.handler;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 职责链模式
 * 判断是否是时价商品功能
 * 拒绝
 */
public abstract class CurrentPriceCheck extends SaleChainHandler {

    @Override
    public void handle(Product product) {
        SdkProduct sp = product.getSdkProduct();

        boolean isPoint = GlobalState.checkoutContext.canExchangeByPoint(sp);
        // hasPassProduct is 0 when point exchange is on for a point product or when no pass
        // products are available for it, and 1 otherwise.
        int hasPassProduct = (GlobalState.checkoutContext.sellingData.usePointEx == 1 && isPoint) || GlobalState.checkoutContext.getAvailablePassProducts(sp).isEmpty() ? 0 : 1;
        boolean isCurrentProduct = ((GlobalState.checkoutContext.sellingData.usePointEx == 1 && isPoint) || (GlobalState.checkoutContext.sellingData.usePassProductOption == 1 && hasPassProduct != 0)) ? false : sp.isCurrentProduct();

        if ((AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) && isCurrentProduct) {
            PosApplication.getInstance().showResToastShort(cn.valririo.www.config2.R.string.hys_can_not_buy_current_price);
        } else if (isCurrentProduct && !GlobalState.checkoutContext.applyCurrentPrice(sp)) {
            apply(product);
        } else {
            nextHandler.handle(product);
        }
    }
}
