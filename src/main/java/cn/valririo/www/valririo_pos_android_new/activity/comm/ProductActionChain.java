/*
 * Runs a tapped product through a chain of seven handlers. The constructor wires them once, in
 * this order: rootListener, mainListener, exProductListener, blankListener, pricePageListener,
 * detailListener, productDetailListener. The handlers override apply with this screen's actions,
 * and two leave it empty: a stock deduction through MainActivity, a dialog that records a point
 * exchange choice, the current price page, or the product detail page. The type field is shared
 * state that dispatch sets just before the chain starts, and detailListener and
 * productDetailListener read it while the chain runs. Build a chain with create, then call
 * dispatchDefault or dispatch for each tap.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;

import cn.valririo.www.cart.handler.AccountPermissionCheck;
import cn.valririo.www.cart.handler.CurrentPriceCheck;
import cn.valririo.www.cart.handler.PassOptionReset;
import cn.valririo.www.cart.handler.PointZeroCheck;
import cn.valririo.www.cart.handler.StockCheck;
import cn.valririo.www.cart.handler.TwoSelectCheck;
import cn.valririo.www.cart.handler.WeightedProductReset;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.CurrentPriceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.ProductDetailFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

import java.math.BigDecimal;

/**
 * 点击一个商品之后，查找对应的处理逻辑。调用 dispatchDefault() 方法
 */
public class ProductActionChain {
    /**
     * Host activity that the handlers use to show the dialog and add fragments; it stays the same
     * for the life of the chain.
     */
    private BaseActivity activity;
    /**
     * Mode for the current dispatch, 0 by default. With 1, detailListener passes straight on and
     * productDetailListener opens the detail page itself.
     */
    private int type = 0;

    private PointZeroCheck exProductListener = new PointZeroCheck() {
        public void apply(Product product) {
            // Asks the customer to confirm using the exchange product; each of the three outcomes
            // records a choice and then continues.
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.confirm_use_ex_product);
            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent resultData) {
                    // 1 records acceptance. The close icon and both cancel buttons record -1, so
                    // closing without answering counts as a refusal.
                    GlobalState.checkoutContext.sellingData.usePointEx = 1;
                    // Calls this same handler's handle again, now with the flag set, instead of
                    // dispatching from rootListener, so the handlers before it do not run again.
                    exProductListener.handle(product);
                }

                @Override
                public void onSkipCancel() {
                    GlobalState.checkoutContext.sellingData.usePointEx = -1;
                    exProductListener.handle(product);
                }

                @Override
                public void onConfirmCancel() {
                    GlobalState.checkoutContext.sellingData.usePointEx = -1;
                    exProductListener.handle(product);
                }
            });
            warningDialogFragment.showInActivity(activity);
        }
    };

    private PassOptionReset blankListener = new PassOptionReset() {
        // apply is empty, so this step adds no action of its own to the chain.
        public void apply(Product product) {
        }
    };

    private CurrentPriceCheck pricePageListener = new CurrentPriceCheck() {
        public void apply(Product product) {
            // Opens the current price page for the SDK product behind this product.
            CurrentPriceFragment currentPriceFragment = CurrentPriceFragment.newInstance(product.getSdkProduct(), 0);
            activity.addFragment(currentPriceFragment);
        }
    };

    private TwoSelectCheck detailListener = new TwoSelectCheck() {
        // With type 1 this handler's own handling is bypassed and the product goes directly to
        // productDetailListener; any other type runs the inherited handling.
        public void handle(Product product) {
            if(type == 1) {
                nextHandler.handle(product);
            } else {
                super.handle(product);
            }
        }

        public void apply(Product product) {
            ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(product, -1);
            productDetailFragment.setComboType(0);
            activity.addFragment(productDetailFragment);
        }
    };

    private AccountPermissionCheck rootListener = new AccountPermissionCheck() {
        @Override
        public void apply(Product product) {
        }
    };

    private WeightedProductReset productDetailListener = new WeightedProductReset() {
        public void apply(Product product) {
            // Type 0 runs the inherited behavior; any other type opens the detail page directly,
            // in the same way as detailListener and mainListener.
            if(type == 0) {
                super.apply(product);
            } else {
                ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(product, -1);
                productDetailFragment.setComboType(0);
                activity.addFragment(productDetailFragment);
            }
        }
    };

    private StockCheck mainListener = new StockCheck() {
        // Only MainActivity can deduct stock, and it is asked to take one unit (BigDecimal.ONE) of
        // the product; on any other host the check returns false.
        public boolean checkStock(Product product) {
            if(activity instanceof MainActivity) {
                return ((MainActivity) activity).deductFromCaseProduct(product, -1, BigDecimal.ONE);
            }

            return false;
        }

        public void apply(Product product) {
            ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(product, -1);
            productDetailFragment.setComboType(0);
            activity.addFragment(productDetailFragment);
        }
    };

    private ProductActionChain(BaseActivity activity) {
        this.activity = activity;
        // The order of these links sets the order in which a product meets the handlers; dispatch
        // enters at rootListener.
        rootListener.setNextHandler(mainListener);
        mainListener.setNextHandler(exProductListener);
        exProductListener.setNextHandler(blankListener);
        blankListener.setNextHandler(pricePageListener);
        pricePageListener.setNextHandler(detailListener);
        detailListener.setNextHandler(productDetailListener);
    }

    /**
     * The constructor is private, so this factory is the only way to build a chain.
     */
    public static ProductActionChain create(BaseActivity activity) {
        return new ProductActionChain(activity);
    }

    /**
     * Dispatches with type 0, which leaves both detail handlers on their inherited paths.
     */
    public void dispatchDefault(Product product) {
        dispatch(product, 0);
    }

    public void dispatch(Product product, int type) {
        // Stored before the chain starts because the handlers read this field, not a parameter. A
        // later dispatch overwrites it, even while a dialog from an earlier dispatch is still open
        // and will resume the chain.
        this.type = type;
        rootListener.handle(product);
    }
}
