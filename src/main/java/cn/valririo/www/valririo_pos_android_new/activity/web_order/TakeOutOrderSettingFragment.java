/*
 * Shows a full-screen dialog for the take-out order settings, with a settings tab and a help tab.
 * On creation the views are bound and each control is loaded from SettingsStore. Clicks then
 * change only the on-screen state, with the master auto switch and its four option boxes kept in
 * step in both directions. On dismiss the values are written back to SettingsStore, the polling
 * service and the web-order executor are started or stopped to match, the views are unbound, and
 * the callback is told. All persistence happens in that single dismiss step, so a change that is
 * never dismissed is never stored.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.verify.OrderVerifyDispatcher;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.refactor.library.SmoothCheckBox;

public class TakeOutOrderSettingFragment extends BaseDialogFragment {
    @Bind(R.id.setting_tv)
    Button settingBtn;
    @Bind(R.id.help_tv)
    Button helpBtn;
    @Bind(R.id.setting_ll)
    LinearLayout settingLl;
    @Bind(R.id.help_ll)
    LinearLayout helpLl;
    @Bind(R.id.close_ib)
    ImageButton closeBtn;

    /**
     * Master switch for the four auto options (receive, KDS, delivery, checkout); saveSettings
     * also uses it to decide whether the web-order executor runs.
     */
    @Bind(R.id.setting_auto_cb)
    CheckBox settingAntoCb;

    @Bind(R.id.receive_checkbox)
    SmoothCheckBox receiveCb;

    @Bind(R.id.kds_checkbox)
    SmoothCheckBox kdsCb;

    @Bind(R.id.delivery_checkbox)
    SmoothCheckBox deliveryCb;

    @Bind(R.id.checkout_checkbox)
    SmoothCheckBox checkoutCb;

    @Bind(R.id.receive_takeout_setting_ll)
    LinearLayout receiveTakeoutSettingLl;

    /**
     * Saved as the polling flag; it decides whether saveSettings starts or stops the polling
     * service.
     */
    @Bind(R.id.takeout_setting_cb)
    CheckBox takeoutSettingCb;

    //口碑核销
    @Bind(R.id.koubei_hexiao_ll)
    LinearLayout koubeiHexiaoLl;
    @Bind(R.id.koubei_hexiao_cb)
    CheckBox koubeiHexiaoCb;

    @Bind(R.id.order_prompt_ll)
    LinearLayout orderPromptLl;
    @Bind(R.id.order_prompt_cb)
    CheckBox orderPromptCb;

    //主動列印
    @Bind(R.id.print_receipt_ll)
    LinearLayout printReceiptLl;
    @Bind(R.id.print_receipt_cb)
    CheckBox printReceiptCb;


    /**
     * Takes no arguments; everything shown comes from SettingsStore when the dialog is created.
     */
    public static TakeOutOrderSettingFragment createInstance() {
        return new TakeOutOrderSettingFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_takeout_order_setting, null, false);
        // Binding must come before applySettings, because the view fields stay null until it runs.
        ButterKnife.bind(this, view);

        applySettings();

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The window is full screen with translucent status, a fully transparent background and
        // match-parent size, so the layout supplies all visible chrome.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.windowAnimations = R.style.WindowAnimation2;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        return dialog;
    }

    private void applySettings() {
        // Opens on the settings tab; because the setting_tv branch acts only when the button is
        // not activated, tapping it first does nothing.
        settingBtn.setActivated(true);
        settingBtn.setTextColor(getResources().getColor(R.color.takeout_order_item_state_bg));
        settingAntoCb.setChecked(SettingsStore.getTakeOutAuto());
        // The four SmoothCheckBoxes use the two-argument setChecked, as every other call on them
        // in this class does.
        receiveCb.setChecked(SettingsStore.isAutoReceive(), true);
        kdsCb.setChecked(SettingsStore.getAutoKds(), true);
        deliveryCb.setChecked(SettingsStore.getAutoDelivery(), true);
        checkoutCb.setChecked(SettingsStore.getAutoCheckout(), true);
        takeoutSettingCb.setChecked(SettingsStore.getTakeOutPolling());
        koubeiHexiaoCb.setChecked(SettingsStore.getKoubeiHexiao());
        orderPromptCb.setChecked(SettingsStore.getOrderPrompt());
        printReceiptCb.setChecked(SettingsStore.getPrintReceipt());
    }

    /**
     * Only these nine ids reach this method; the Koubei, order-prompt and print-receipt checkboxes
     * change by themselves and are only read in saveSettings.
     */
    @OnClick({R.id.setting_tv, R.id.help_tv, R.id.close_ib, R.id.setting_auto_cb,
            R.id.receive_checkbox, R.id.kds_checkbox, R.id.delivery_checkbox, R.id.checkout_checkbox, R.id.takeout_setting_cb})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_tv:
                // The guard makes tapping the tab that is already active a no-op; otherwise the
                // settings sections are shown and the help section is hidden.
                if (!settingBtn.isActivated()) {
                    settingBtn.setActivated(true);
                    helpBtn.setActivated(false);
                    settingBtn.setTextColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
                    helpBtn.setTextColor(ViewUtils.getColor(R.color.takeout_order_text_color));
                    settingLl.setVisibility(View.VISIBLE);
                    receiveTakeoutSettingLl.setVisibility(View.VISIBLE);
                    koubeiHexiaoLl.setVisibility(View.VISIBLE);
                    orderPromptLl.setVisibility(View.VISIBLE);
                    helpLl.setVisibility(View.GONE);
                    printReceiptLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.help_tv:
                if (!helpBtn.isActivated()) {
                    settingBtn.setActivated(false);
                    helpBtn.setActivated(true);
                    settingBtn.setTextColor(ViewUtils.getColor(R.color.takeout_order_text_color));
                    helpBtn.setTextColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
                    settingLl.setVisibility(View.GONE);
                    receiveTakeoutSettingLl.setVisibility(View.GONE);
                    koubeiHexiaoLl.setVisibility(View.GONE);
                    orderPromptLl.setVisibility(View.GONE);
                    helpLl.setVisibility(View.VISIBLE);
                    printReceiptLl.setVisibility(View.GONE);
                }
                break;
            case R.id.close_ib:
                dismiss();
                break;
            case R.id.setting_auto_cb:
                // The CheckBox has already toggled when its click arrives, so isChecked is the new
                // state: turning the master off clears all four options, and turning it on sets
                // all four.
                if (!settingAntoCb.isChecked()) {
                    receiveCb.setChecked(false, true);
                    kdsCb.setChecked(false, true);
                    deliveryCb.setChecked(false, true);
                    checkoutCb.setChecked(false, true);
                } else {
                    receiveCb.setChecked(true, true);
                    kdsCb.setChecked(true, true);
                    deliveryCb.setChecked(true, true);
                    checkoutCb.setChecked(true, true);
                }
                break;
            case R.id.receive_checkbox:
                // Each option inverts its own state here and then brings the master switch into
                // agreement.
                receiveCb.setChecked(!receiveCb.isChecked(), true);
                syncAutoSetting();
                break;
            case R.id.kds_checkbox:
                kdsCb.setChecked(!kdsCb.isChecked(), true);
                syncAutoSetting();
                break;
            case R.id.delivery_checkbox:
                deliveryCb.setChecked(!deliveryCb.isChecked(), true);
                syncAutoSetting();
                break;
            case R.id.checkout_checkbox:
                checkoutCb.setChecked(!checkoutCb.isChecked(), true);
                syncAutoSetting();
                break;
            case R.id.takeout_setting_cb:
                // Only logs; the polling choice takes effect in saveSettings on dismiss.
                LogUtil2.logError("chl", "?????? " + takeoutSettingCb.isChecked());
                break;
            default:
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // saveSettings must run before ButterKnife.unbind, since unbind sets every field it reads
        // to null.
        LogUtil2.logError("chl", "Dismiss!!!!!");
        saveSettings();
        ButterKnife.unbind(this);
        if (callback != null) {
            // Runs after every dismiss, whether the close button, a cancel or anything else caused
            // it.
            callback.onSkipCancel();
        }
    }

    private void saveSettings() {
        SettingsStore.setTakeOutAuto(settingAntoCb.isChecked());
        SettingsStore.setAutoReceive(receiveCb.isChecked());
        SettingsStore.setAutoKds(kdsCb.isChecked());
        SettingsStore.setAutoDelivery(deliveryCb.isChecked());
        SettingsStore.setAutoCheckout(checkoutCb.isChecked());
        SettingsStore.setTakeOutPolling(takeoutSettingCb.isChecked());
        // The polling service follows the checkbox as saved: checked calls startIfEnabled,
        // unchecked stops the service.
        if (takeoutSettingCb.isChecked()) {
            TakeOutPollingService.startIfEnabled(PosApplication.getInstance());//打开服务
        } else {
            TakeOutPollingService.stopService(PosApplication.getInstance());//关闭服务
        }
        SettingsStore.setKoubeiHexiao(koubeiHexiaoCb.isChecked());
        SettingsStore.setOrderPrompt(orderPromptCb.isChecked());
        // With auto on, order verification is switched off, its dispatcher is stopped, and the
        // executor is stopped and then started again, which restarts it; with auto off, the
        // executor is only stopped.
        if (settingAntoCb.isChecked()) {
            SettingsStore.setOrderVerify(false);
            OrderVerifyDispatcher.getInstance().stop();
            WebOrderExecutor.getInstance().stop();
            WebOrderExecutor.getInstance().start();
        } else {
            WebOrderExecutor.getInstance().stop();
        }
        SettingsStore.setPrintReceipt(printReceiptCb.isChecked());
    }

    // The auto switch is on exactly when at least one of the four auto options is on
    private void syncAutoSetting() {
        if (!receiveCb.isChecked() && !kdsCb.isChecked() && !deliveryCb.isChecked() && !checkoutCb.isChecked()) {
            // When the last remaining option is turned off, for example KDS while the other three
            // are already off, the master is unchecked.
            settingAntoCb.setChecked(false);
        } else if (receiveCb.isChecked() || kdsCb.isChecked() || deliveryCb.isChecked() || checkoutCb.isChecked()) {
            // Setting the master from code fires no click, so this does not re-run the
            // setting_auto_cb branch and the other three options keep their states.
            if (!settingAntoCb.isChecked()) {
                settingAntoCb.setChecked(true);
            }
        }
    }

}
