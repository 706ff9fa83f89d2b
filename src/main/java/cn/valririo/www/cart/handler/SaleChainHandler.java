/*
 * Base of a chain of sale checks, where each handler either stops, applies the product, or
 * forwards it to nextHandler.
 */
package cn.valririo.www.cart.handler;

import cn.valririo.www.mo.Product;

public abstract class SaleChainHandler {

    protected SaleChainHandler nextHandler;

    public void setNextHandler(SaleChainHandler handler) {
        this.nextHandler = handler;
    }

    /**
     * 执行的方法，先拦截一些业务判断，比如检测库存等等
     */
    public abstract void handle(Product product);

    /**
     * 最终执行的方法
     */
    public abstract void apply(Product product);
}
