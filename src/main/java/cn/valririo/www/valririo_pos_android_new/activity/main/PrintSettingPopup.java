/*
 * Shows a small dropdown menu with two entries: printer settings and package-label mode. Each
 * entry closes the menu and opens its screen through ActivityNavigator. The popup view and window
 * are built on the first showPopup and reused afterwards. The popupShowing flag stops a second
 * show while the menu is open. The owning activity is dimmed to 0.5 alpha while the menu is shown,
 * and restored to 1.0 by the dismiss listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;

public class PrintSettingPopup implements View.OnClickListener {
    private MainActivity activity;
    private View popupView;
    private ActivityPopupWindow popupWindow;

    /**
     * Set by showPopup and cleared by dismissPopup and by the window's dismiss listener, so an
     * outside tap also resets it.
     */
    private boolean popupShowing = false;

    public PrintSettingPopup(MainActivity context) {
        activity = context;
    }

    public void dismissPopup() {
        if (popupWindow != null && popupShowing) {
            popupWindow.dismiss();
        }
        // Cleared even when nothing was showing, so calling dismissPopup is harmless at any time.
        popupShowing = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.printer_setting_tv:
                dismissPopup();
                ActivityNavigator.openSettingForTarget(activity);
                break;
            case R.id.label_mode_tv:
                dismissPopup();
                ActivityNavigator.openPackagePrintLabel(activity);
                break;
            default:
                break;
        }
    }

    public void showPopup(View view) {
        if (popupShowing) {
            return;
        }

        if (popupView == null) {
            popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.pop_package_print_setting, null);

            TextView printerSetting = (TextView) popupView.findViewById(R.id.printer_setting_tv);
            TextView labelMode = (TextView) popupView.findViewById(R.id.label_mode_tv);

            printerSetting.setOnClickListener(this);
            labelMode.setOnClickListener(this);

            popupWindow = new ActivityPopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Registered once with the window. It runs on every dismissal, including outside
            // touches, and undoes the dimming applied in showPopup.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupShowing = false;
                    activity.setWindowAlpha(1.0f);
                }
            });
        }

        // An empty background drawable together with outside-touchable lets a tap outside the menu
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // The x offset centres a 200dp-wide menu under the anchor. For example, with a 300px
        // anchor and 200dp = 400px, the offset is 150 − 200 = −50px.
        popupWindow.showAsDropDown(view, view.getWidth() / 2 - ViewUtils.dpToPx(200) / 2, 0);

        popupShowing = true;

        activity.setWindowAlpha(0.5f);
    }
}
