/*
 * Forwards a product when the checkout context reports stock for it. Without stock, it looks up
 * the product's category records by uid. A weighing category lets the product be applied anyway.
 * Other products must pass the subclass's checkStock, and a toast is shown when that returns
 * false.
 */
package cn.valririo.www.cart.handler;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;

import java.util.List;

/**
 * 职责链模式
 * 检测库存
 * 拒绝
 */
public abstract class StockCheck extends SaleChainHandler {

    @Override
    public void handle(Product product) {
        if (GlobalState.checkoutContext.hasStockFor(product)) {
            nextHandler.handle(product);
        } else {
            // Only the first matching category record is consulted. An empty result falls through
            // to the checkStock path.
            List<SyncCate> syncCates = CateDao.getInstance().queryCates("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
            if (ListUtil.isNotEmpty(syncCates)) {
                if (syncCates.get(0).getIsWeighing() == 1) {
                    apply(product);
                } else {
                    if (!checkStock(product)) {
                        PosApplication.getInstance().showResToastShort(cn.valririo.www.config2.R.string.stock_not_enough);
                    }
                }
            } else {
                if (!checkStock(product)) {
                    PosApplication.getInstance().showResToastShort(cn.valririo.www.config2.R.string.stock_not_enough);
                }
            }
        }
    }

    public abstract boolean checkStock(Product product);
}
