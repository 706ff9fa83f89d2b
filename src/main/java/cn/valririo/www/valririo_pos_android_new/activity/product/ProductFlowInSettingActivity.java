/*
 * Shows two check boxes for flow-in settings, fills them from SettingsStore when created, and
 * writes them back when the screen is left through the close text or back. loadSettings sets
 * isInited, which saveSettings checks so that nothing is written before the boxes were filled.
 * findViewCached looks each view up once and keeps it in viewCache by id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.AppResources;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import java.util.HashMap;

/**
 * 单品进货设置
 */
public final class ProductFlowInSettingActivity extends BaseActivity {

    /**
     * Companion holds no members; its public constructor ignores the DefaultConstructorMarker it
     * is given.
     */
    public static final Companion Companion = new Companion(null);

    private boolean selectSupplierChecked;
    private boolean setGiftQtyChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_flow_in_setting);

        // Must run after setContentView, because findViewCached looks the boxes up in that layout.
        loadSettings();

        ((TextView) findViewCached(AppResources.ViewIds.close_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Saved before finish, so closing through the text keeps the boxes' state just as
                // back does.
                saveSettings();
                finish();
            }
        });
    }

    private boolean isInited;

    private final void loadSettings() {
        // Set before the boxes are filled, so later saves are allowed.
        isInited = true;
        selectSupplierChecked = SettingsStore.isFlowInSelectSupplier();
        setGiftQtyChecked = SettingsStore.isFlowInSetGiftQty();

        CheckBox select_supplier_cb = (CheckBox) findViewCached(AppResources.ViewIds.select_supplier_cb);
        // Kotlin's Intrinsics.checkNotNullExpressionValue throws with that name if the lookup
        // returned null.
        Intrinsics.checkNotNullExpressionValue(select_supplier_cb, "select_supplier_cb");
        select_supplier_cb.setChecked(selectSupplierChecked);
        CheckBox set_gift_qty_cb = (CheckBox) findViewCached(AppResources.ViewIds.set_gift_qty_cb);
        Intrinsics.checkNotNullExpressionValue(set_gift_qty_cb, "set_gift_qty_cb");
        set_gift_qty_cb.setChecked(setGiftQtyChecked);
    }

    @Override
    public void onBackPressed() {
        // Saved before super.onBackPressed, while the activity and its views are still in place.
        saveSettings();
        super.onBackPressed();
    }

    public final void saveSettings() {
        // Skips saving if loadSettings has not run, so the stored values are not replaced by
        // unfilled boxes.
        if (!isInited) {
            return;
        }

        CheckBox select_supplier_cb = (CheckBox) findViewCached(AppResources.ViewIds.select_supplier_cb);
        Intrinsics.checkNotNullExpressionValue(select_supplier_cb, "select_supplier_cb");
        selectSupplierChecked = select_supplier_cb.isChecked();
        CheckBox set_gift_qty_cb = (CheckBox) findViewCached(AppResources.ViewIds.set_gift_qty_cb);
        Intrinsics.checkNotNullExpressionValue(set_gift_qty_cb, "set_gift_qty_cb");
        setGiftQtyChecked = set_gift_qty_cb.isChecked();

        // Both values are written every time, even if neither box changed.
        SettingsStore.setFlowInSelectSupplier(selectSupplierChecked);
        SettingsStore.setFlowInSetGiftQty(setGiftQtyChecked);
    }

    private HashMap viewCache;

    public View findViewCached(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // The key is the boxed id. A null lookup is stored as null, so an id missing from the
        // layout is searched again on each call. Example: the first call for select_supplier_cb
        // runs findViewById and caches the result, and the second returns the cached view.
        View v = (View) viewCache.get(resId);
        if (v == null) {
            // 首次查找后缓存
            v = this.findViewById(resId);
            viewCache.put(resId, v);
        }

        return v;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
