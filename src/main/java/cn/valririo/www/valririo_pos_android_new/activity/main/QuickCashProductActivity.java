/*
 * Shows a quick-product panel and moves what it picks into the shared checkout context. onCreate
 * builds a QuickCashView, gives it a ProductListView callback, adds it to the quick_cash_rl
 * container and only then calls init. Through the callback the panel can open the search screen
 * with its products, add one product to the cart, or close this activity. When a result with
 * request code 6669 and RESULT_OK comes back, the "selectedIds" barcode list is handed to the
 * panel's selectProducts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.AppResources;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Quick cash product activity.
 * <p>
 * Hosts the quick product panel, opens the search screen for picking products
 * and adds single items to the cart through a callback interface.
 */
public final class QuickCashProductActivity extends BaseActivity {

    /**
     * Shared Companion instance created when the class loads; Companion has no state or methods.
     */
    public static final Companion COMPANION = new Companion(null);

    private QuickCashView quickProductRl;

    /**
     * Maps view ids to views already found by getCachedView; stays null until its first use.
     */
    private HashMap viewCache;

    // Lets the panel callback close this activity.
    public static final void closeFromCallback(QuickCashProductActivity activity) {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_cash_product);
        quickProductRl = new QuickCashView(this);
        QuickCashView panel = quickProductRl;
        if (panel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("quickProductRl");
        }

        // The panel talks back only through this callback: it asks for a colour value and a count,
        // and reports product lists, single picks and close requests.
        panel.setQuickProductInterface(new ProductListView() {
            @Override
            public int getAddItemCount() {
                return ViewUtils.getColor(R.color.quick_cash_title_ll_color);
            }

            @Override
            public int getProductCount() {
                return 3;
            }

            @Override
            public void setProducts(List<? extends SdkProduct> sdkProducts) {
                // Hands the panel's product list to ActivityNavigator, which opens the search
                // screen with it.
                ActivityNavigator.openQuickCashSearch(QuickCashProductActivity.this, sdkProducts);
            }

            @Override
            public void showProduct(SdkProduct sdkProduct) {
                // Each pick adds exactly one unit: the product is wrapped with quantity
                // BigDecimal.ONE, added to the global checkout context and confirmed with a toast,
                // and this screen then closes.
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                GlobalState.checkoutContext.addProduct(product);
                QuickCashProductActivity.this.showShortToastById(R.string.added_cart);
                QuickCashProductActivity.this.finish();
            }

            @Override
            public void close() {
                QuickCashProductActivity.closeFromCallback(QuickCashProductActivity.this);
            }
        });

        QuickCashView panelToAdd = quickProductRl;
        if (panelToAdd == null) {
            Intrinsics.throwUninitializedPropertyAccessException("quickProductRl");
        }
        ((RelativeLayout) getCachedView(AppResources.ViewIds.quick_cash_rl)).addView((View) panelToAdd, -1, -1);
        QuickCashView panelToInit = quickProductRl;
        if (panelToInit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("quickProductRl");
        }
        panelToInit.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        // Barcodes selected on the search screen
        if (requestCode == 6669 && resultCode == -1) {
            ArrayList selectedIds;
            readSelectedIds:
            {
                // selectedIds ends up as the returned barcode list, or null when the result has no
                // extras or no such list; the labelled block is left early on success so the null
                // assignment is skipped, and a null list is still passed to selectProducts.
                extras = data.getExtras();
                if (extras != null) {
                    selectedIds = extras.getStringArrayList("selectedIds");
                    if (selectedIds != null) {
                        break readSelectedIds;
                    }
                }

                selectedIds = null;
            }

            QuickCashView panel = quickProductRl;
            if (panel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("quickProductRl");
            }
            panel.selectProducts((List) selectedIds);
        }
    }

    // Looks up views by id and caches them.
    public View getCachedView(int resId) {
        // Ids are boxed to Integer keys. A lookup that found nothing is stored as null, and
        // because get then returns null again, the next call repeats findViewById.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
