/*
 * Full-screen dialog where the user turns automatic web-order verification and automatic order
 * receiving on or off. onCreateDialog inflates and binds the layout, seeds both checkboxes from
 * SettingsStore and sizes the window, and nothing is saved while the dialog stays open. Saving
 * happens in onDismiss through applySettings, which writes both flags and starts or stops
 * OrderVerifyDispatcher according to the auto-receive box. After that the views are unbound and
 * the host callback is told.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.verify.OrderVerifyDispatcher;
import cn.valririo.www.verify.WebOrderExecutor;

public class VerificationSettingFragment extends BaseDialogFragment {
    @Bind(R.id.setting_tv)
    Button settingTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.weborder_auto_verification_cb)
    CheckBox weborderAutoVerificationCb;
    @Bind(R.id.verification_setting_ll)
    LinearLayout verificationSettingLl;
    @Bind(R.id.verification_auto_receive_cb)
    CheckBox verificationAutoReceiveCb;

    public VerificationSettingFragment() {

    }

    public static VerificationSettingFragment newInstance() {
        VerificationSettingFragment fragment = new VerificationSettingFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState); // 创建默认Dialog

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.fragment_verification_setting, null, false);

        // Binding has to come before setupCheckBoxes, which reads and writes the bound checkboxes.
        ButterKnife.bind(this, contentView);

        setupCheckBoxes();

        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        // Full-screen flags, a transparent background and MATCH_PARENT width and height make the
        // dialog cover the whole screen, so only what the inflated layout draws is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.windowAnimations = R.style.WindowAnimation2;
        windowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowAttributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowAttributes);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismiss runs however the dialog is closed, not only from the close button, so the
        // choices are saved on every dismissal.
        super.onDismiss(dialog);

        LogUtil2.logError("dev","Dismiss!!!!!");

        // applySettings reads the checkboxes, so it must run before ButterKnife.unbind sets those
        // fields to null.
        applySettings();

        ButterKnife.unbind(this);
        // callback may be null. When it is set, the host hears onSkipCancel only after the
        // settings are already stored.
        if(callback != null){
            callback.onSkipCancel();
        }
    }

    private void setupCheckBoxes() {
        // Stored values are applied before the listener below is attached, so reopening with
        // auto-receive already on does not raise the warning again.
        weborderAutoVerificationCb.setChecked(SettingsStore.isAutoVerification());
        verificationAutoReceiveCb.setChecked(SettingsStore.isAutoReceive());

        verificationAutoReceiveCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The dialog appears only on a change to checked, and only when SettingsStore
                // reports that the warning is needed. Unchecking passes silently.
                if (isChecked && SettingsStore.needsAutoReceiveWarning()) {
                    WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessage(getString(R.string.verification_auto_receive_warning));
                    // Either cancel path unchecks the box. That re-enters this listener with
                    // isChecked false, which the condition above ignores, so no loop occurs.
                    // onResult leaves the box checked, so only that answer keeps auto-receive on.
                    dialogFragment.setCallback(new DialogCallback() {
                        @Override
                        public void onConfirmCancel() {
                            verificationAutoReceiveCb.setChecked(false);
                        }

                        @Override
                        public void onSkipCancel() {
                            verificationAutoReceiveCb.setChecked(false);
                        }

                        @Override
                        public void onResult(Intent result) {

                        }
                    });
                    dialogFragment.showInFragment(VerificationSettingFragment.this);
                }
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick(View v) {
        // Only the close button is handled here. Dismissing leads to onDismiss, which saves the
        // choices.
        switch (v.getId()) {
            case R.id.close_ib:
                // 关闭对话框时应用所有选项
                dismiss();
                break;
        }
    }

    /**
     * Runs on every dismissal and stores both flags as the boxes show them. With auto-receive on,
     * the five sub-options are reset to false each time, even if auto-receive was already on. Then
     * WebOrderExecutor is stopped before OrderVerifyDispatcher starts. With auto-receive off, only
     * the dispatcher is stopped and the executor is left as it is. The auto-verification flag is
     * only stored and starts nothing here.
     */
    private void applySettings() {
        // ✅ 只在 dismiss() 时应用所有选项
        SettingsStore.setAutoVerification(weborderAutoVerificationCb.isChecked());
        SettingsStore.setAutoReceive(verificationAutoReceiveCb.isChecked());

        if (verificationAutoReceiveCb.isChecked()) {
            // 设置各子项默认值
            SettingsStore.setAutoReceiveSubOption1(false);
            SettingsStore.setAutoReceiveSubOption2(false);
            SettingsStore.setAutoReceiveSubOption3(false);
            SettingsStore.setAutoReceiveSubOption4(false);
            SettingsStore.setAutoReceiveSubOption5(false);

            // 启动自动verification
            WebOrderExecutor.getInstance().stop();
            OrderVerifyDispatcher.getInstance().start();
        } else {
            // 停止自动verification
            OrderVerifyDispatcher.getInstance().stop();
        }
    }
}
