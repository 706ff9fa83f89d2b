/*
 * Settings screen with two check boxes, auto-hang and auto-hang-add. Their states are loaded from
 * SettingsStore on create and written back only in onDestroy. Click listeners keep the pair
 * consistent: checking add also checks auto-hang, and unchecking auto-hang also unchecks add.
 * Views are fetched through findCachedView, which remembers findViewById results by id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.AppResources;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import java.util.HashMap;

/**
 * 自助点餐设置页面
 */
public final class SelfOrderSettingActivity extends BaseActivity {

    /**
     * Created lazily as a map from view id (boxed Integer) to the found View; it stays null until
     * the first lookup.
     */
    private HashMap cachedViews;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_self_order_setting);

        this.initViews();
    }

    private final void initViews() {
        final CheckBox checkBox = (CheckBox) this.findCachedView(AppResources.ViewIds.cb_auto_hang);
        // Initial states come from SettingsStore; edits live only in the views until saveSettings
        // runs.
        checkBox.setChecked(SettingsStore.isAutoHang());

        final CheckBox checkBox3 = (CheckBox) this.findCachedView(AppResources.ViewIds.cb_auto_hang_add);
        checkBox3.setChecked(SettingsStore.isAutoHangAdd());

        ((CheckBox) this.findCachedView(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.cb_auto_hang_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CheckBox checkBox = (CheckBox) SelfOrderSettingActivity.this.findCachedView(AppResources.ViewIds.cb_auto_hang_add);
                CheckBox addBox = (CheckBox) SelfOrderSettingActivity.this.findCachedView(AppResources.ViewIds.cb_auto_hang_add);
                checkBox.setChecked(addBox.isChecked());

                addBox = (CheckBox) SelfOrderSettingActivity.this.findCachedView(AppResources.ViewIds.cb_auto_hang_add);
                // 开启自动加单时同时开启自动挂单
                if (addBox.isChecked()) {
                    CheckBox autoHangBox = (CheckBox) SelfOrderSettingActivity.this.findCachedView(AppResources.ViewIds.cb_auto_hang);
                    autoHangBox.setChecked(true);
                }

            }
        });
        ((CheckBox) this.findCachedView(AppResources.ViewIds.cb_auto_hang)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CheckBox autoHangBox = (CheckBox) SelfOrderSettingActivity.this.findCachedView(AppResources.ViewIds.cb_auto_hang);
                // 关闭自动挂单时同时关闭自动加单
                if (!autoHangBox.isChecked()) {
                    CheckBox addBox = (CheckBox) SelfOrderSettingActivity.this.findCachedView(AppResources.ViewIds.cb_auto_hang_add);
                    addBox.setChecked(false);
                }
            }
        });
        ((TextView) this.findCachedView(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.tv_close)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // finish leads to onDestroy, which is where the choices are saved.
                SelfOrderSettingActivity.this.finish();
            }
        }));
    }

    /**
     * Writes both current check states; the save happens only when this is called, and onDestroy
     * is its caller.
     */
    private final void saveSettings() {
        CheckBox checkBox = (CheckBox) this.findCachedView(AppResources.ViewIds.cb_auto_hang);
        SettingsStore.setAutoHang(checkBox.isChecked());

        checkBox = (CheckBox) this.findCachedView(AppResources.ViewIds.cb_auto_hang_add);
        SettingsStore.setAutoHangAdd(checkBox.isChecked());
    }

    @Override
    protected void onDestroy() {
        // Saving comes before super.onDestroy, while the views are still reachable through the
        // cache.
        this.saveSettings();
        super.onDestroy();
    }

    public View findCachedView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        // The id is autoboxed for the lookup. A null from findViewById is stored too, but get
        // returns null again, so that id is searched afresh on every call.
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }
}
