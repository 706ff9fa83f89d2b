/*
 * Products tagged as two-select are applied directly, ending the chain; all others are forwarded
 * to the next handler.
 */
package cn.valririo.www.cart.handler;

import cn.valririo.www.mo.Product;

/**
 * 职责链模式
 * 判断一次多属
 * 拒绝
 */
public abstract class TwoSelectCheck extends SaleChainHandler {

    @Override
    public void handle(Product product) {
        if (product.tagHas2Select()) {
            apply(product);
        } else {
            nextHandler.handle(product);
        }
    }
}
