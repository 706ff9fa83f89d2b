/*
 * Rejects the sale with a short toast when the current account is a master account; otherwise
 * hands the product to the next handler unchanged.
 */
package cn.valririo.www.cart.handler;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.Product;

/**
 * 职责链模式
 * 判断销售权限
 * 拒绝
 */
public abstract class AccountPermissionCheck extends SaleChainHandler {

    @Override
    public void handle(Product product) {
        if (GlobalState.valririoAccount.getIsMaster()) {
            PosApplication.getInstance().showResToastShort(cn.valririo.www.config2.R.string.manager_account_can_not_sale);
        } else {
            nextHandler.handle(product);
        }
    }
}
