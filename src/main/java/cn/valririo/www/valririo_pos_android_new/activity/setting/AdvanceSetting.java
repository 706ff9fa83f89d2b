/*
 * Advanced settings page with two checkboxes, one for WeChat face payment and one for discount.
 * onCreateView loads their stored states, shows a restart notice when face payment is switched on,
 * and reveals the discount row only when the company is selfSale. saveSettings writes both
 * checkbox states back to SettingsStore.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

public class AdvanceSetting extends BaseSettingFragment {

    @Bind(R.id.advance_ll)
    LinearLayout advanceLl;
    @Bind(R.id.wx_face_pay_ll)
    LinearLayout wxFacePayLl;
    @Bind(R.id.wx_face_pay_cb)
    CheckBox wxFacePayCb;
    @Bind(R.id.wx_face_pay_tv)
    TextView wxFacePayTv;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.discount_cb)
    CheckBox discountCb;

    @Override
    protected void loadSettings() {
        // Keeps this fragment instance across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_advance, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // The stored state is applied before the listener is attached, so loading a stored true
        // value does not show the restart notice.
        wxFacePayCb.setChecked(SettingsStore.isWxFacePayEnabled());

        wxFacePayLl.setVisibility(View.VISIBLE);
        wxFacePayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching the option on shows the notice. It is a single-button dialog
                // whose callbacks do nothing, telling the user the change applies after a restart.
                if (isChecked) {
                    WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessage("设置完微信刷脸支付需要重启软件才能生效");
                    dialogFragment.setSingleButton(true);
                    dialogFragment.setConfirmText("我知道了");
                    dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {

                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onConfirmCancel() {

                        }
                    });
                    dialogFragment.showInActivity((BaseActivity) getActivity());
                }
            }
        });

        // For any other company the discount row keeps its layout visibility and the checkbox is
        // not loaded from storage.
        if ("selfSale".equals(AppSettings.company)) {
            discountLl.setVisibility(View.VISIBLE);
            discountCb.setChecked(SettingsStore.isDiscountEnabled());
        }

        return rootView;
    }

    @Override
    protected void saveSettings() {
        // 微信刷脸支付
        SettingsStore.setWxFacePayEnabled(wxFacePayCb.isChecked());
        // Saved for every company, so outside selfSale the stored value becomes whatever state the
        // unloaded checkbox has.
        SettingsStore.setDiscountEnabled(discountCb.isChecked());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean validateSelection() {
        // No setting on this page can be invalid.
        return true;
    }
}
