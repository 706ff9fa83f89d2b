/*
 * Shows eight industry tiles, one of which must be chosen before cashier login. Tapping a tile
 * stores its numeric code in SettingsStore and refreshes the AppSettings values derived from
 * stored settings. It also turns scale search off both in memory and in storage. It then starts
 * CashierLoginActivity and finishes itself, so this screen is not left on the back stack. A back
 * press only shows a reminder toast.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.KeyboardUtil;

public class IndustrySelectorActivity extends BaseActivity {

    @Bind(R.id.retail_version_ll)
    LinearLayout retailVersionLl;
    @Bind(R.id.food_version_ll)
    LinearLayout foodVersionLl;
    @Bind(R.id.clothing_version_ll)
    LinearLayout clothingVersionLl;
    @Bind(R.id.service_version_ll)
    LinearLayout serviceVersionLl;
    @Bind(R.id.maternal_supply_version_ll)
    LinearLayout maternalSupplyVersionLl;
    @Bind(R.id.version_tv)
    TextView versionTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_selector);
        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout. versionTv is null until this call.
        ButterKnife.bind(this);

        // The label shows the localized caption, a colon and the version name that KeyboardUtil
        // reports.
        versionTv.setText(getString(R.string.cashier_login_version) + ": " + KeyboardUtil.getVersionName());
    }

    @OnClick({R.id.retail_version_ll, R.id.food_version_ll,
            R.id.clothing_version_ll, R.id.service_version_ll, R.id.maternal_supply_version_ll, R.id.pet_version_ll,
            R.id.bake_version_ll, R.id.fresh_version_ll})
    public void onClick(View v) {
        // Store the chosen industry as its numeric code
        switch (v.getId()) {
            // The codes run from 0 to 7 in tile order. An id that is not listed stores nothing,
            // but the steps below still run with whatever industry was stored before.
            case R.id.retail_version_ll:
                SettingsStore.setIndustry(0);
                break;
            case R.id.food_version_ll:
                SettingsStore.setIndustry(1);
                break;
            case R.id.clothing_version_ll:
                SettingsStore.setIndustry(2);
                break;
            case R.id.service_version_ll:
                SettingsStore.setIndustry(3);
                break;
            case R.id.maternal_supply_version_ll:
                SettingsStore.setIndustry(4);
                break;
            case R.id.pet_version_ll:
                SettingsStore.setIndustry(5);
                break;
            case R.id.bake_version_ll:
                SettingsStore.setIndustry(6);
                break;
            case R.id.fresh_version_ll:
                SettingsStore.setIndustry(7);
                break;
        }
        // The index is read back from the store rather than taken from the code just set, so
        // AppSettings matches what SettingsStore holds.
        AppSettings.industryIndex = SettingsStore.getIndustryIndex();
        // The stored decimal index is offset by two, e.g. index 0 gives 2 decimal places and index
        // 1 gives 3.
        AppSettings.decimalPlaces = SettingsStore.getDecimalPlacesIndex() + 2;
        // Scale search is reset to false on every industry choice and is also saved, so the reset
        // outlasts this session.
        AppSettings.enableScaleSearch = false;
        SettingsStore.saveEnableScaleSearch(AppSettings.enableScaleSearch);

        startActivity(new Intent(this, CashierLoginActivity.class));
        // Finishing here means a back press from the login screen does not return to this
        // selector.
        finish();
    }

    /**
     * super is not called, so back never closes this activity and the select-industry message is
     * shown instead.
     */
    @Override
    public void onBackPressed() {
        showShortToastById(R.string.select_industry_first);
    }
}
