/*
 * Static navigation helpers. launchHome updates the stored industry settings when they change and
 * optionally clears the saved login flag. It then opens the home screen and finishes the caller.
 * The other helper opens a settings screen by action string.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.content.Intent;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.ProductStockSync;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.util.KeyboardUtil;

public class ActivityNavigator {

    public static void launchHome(BaseActivity activity, int industryIndex, boolean showLogin) {
        // Reset on every home launch, before any other step.
        ProductStockSync.lastUid = 0;
        // These settings change only when the industry changes. The decimal places are then
        // the stored setting plus 2, e.g. 1 gives 3, and scale search is turned off and saved.
        if (AppSettings.industryIndex != industryIndex) {
            AppSettings.industryIndex = industryIndex;
            SettingsStore.setIndustryIndex(industryIndex);
            AppSettings.decimalPlaces = SettingsStore.getDecimalPlacesIndex() + 2;
            AppSettings.enableScaleSearch = false;
            SettingsStore.saveEnableScaleSearch(AppSettings.enableScaleSearch);
        }

        // When showLogin is true the login flag is saved as false; when it is false the flag is
        // left untouched.
        if (showLogin) {
            SettingsStore.saveLoginFlag(false);
        }

        // An activity registered for the action "<package>.entry" is used when one exists;
        // otherwise MainActivity is opened explicitly.
        String entryClass = KeyboardUtil.getPackageName() + ".entry";
        Intent i;
        if (KeyboardUtil.isActionAvailable(entryClass)) {
            i = new Intent(entryClass);
            i.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            i = new Intent(PosApplication.getInstance(), MainActivity.class);
        }

        // CLEAR_TOP drops any activities above an existing home instance, and finishing the caller
        // keeps back from returning to it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.finish();
    }

    public static void openWorldpaySettings(BaseActivity activity) {
        // Starts whichever activity is registered for this action string.
        Intent intent = new Intent("worldpay_laneId_setting");
        activity.startActivity(intent);
    }
}
