/*
 * Settings page for a kitchen printer's IP address and a use-DSP flag, for the item identified by
 * uid. The IP field is prefilled from the argument or with the device's own network prefix. A test
 * button sends a connection test with template 0 at most once per ten seconds, and checking the
 * DSP box shows an informational dialog. On back the text is validated, and a SettingEvent of the
 * kitchen-printer type carries uid, the address and the checkbox state over the bus.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 设置厨打IP
 */

public class KitchenPrinterInput extends BaseSettingFragment {

    @Bind(R.id.ip_et)
    EditText ipEt;
    @Bind(R.id.test_btn)
    Button testBtn;
    @Bind(R.id.use_dsp_cb)
    CheckBox useDspCb;

    /**
     * Only returned in the SettingEvent posted on back.
     */
    private long uid;
    /**
     * ip地址前缀
     */
    private String ipPrefix = "";

    /**
     * Epoch milliseconds of the last test sent; zero lets the first press through.
     */
    private long lastTestTime = 0;

    public KitchenPrinterInput() {
        animType = 3;
    }

    public static KitchenPrinterInput newInstance(long uid, String ip, boolean useDsp) {
        KitchenPrinterInput frag = new KitchenPrinterInput();

        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putString("ip", ip);
        args.putBoolean("use-dsp", useDsp);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_kitchen_printer_editor, container, false);
        ButterKnife.bind(this, rootView);
        ((SettingActivity) getActivity()).showReturnButton();

        uid = getArguments().getLong("uid");
        String ip = getArguments().getString("ip");
        boolean useDsp = getArguments().getBoolean("use-dsp");
        if (!StringUtils.isBlank(ip)) {
            ipEt.setText(ip);
        } else {
            String ip1 = KeyboardUtil.getDeviceIp();
            if (!StringUtils.isBlank(ip1)) {
                ipPrefix = ip1.substring(0, ip1.lastIndexOf(".") + 1);
            } else {
                ipPrefix = getString(R.string.default_input_ip);
            }
            ipEt.setText(ipPrefix);
        }
        if (ipEt.length() > 0) {
            ipEt.setSelection(ipEt.length());
        }

        // The initial state is set before the listener is attached, so restoring a checked box
        // does not show the dialog.
        useDspCb.setChecked(useDsp);
        useDspCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking shows the hint, in a dialog with a single button whose callbacks
                // do nothing; unchecking is silent.
                if (isChecked) {
                    WarningDialogFragment warningDialog = WarningDialogFragment.ofResIds(R.string.hint, R.string.use_kitchen_dsp_hint);
                    warningDialog.setSingleButton(true);

                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {

                        }

                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });

                    warningDialog.showInFragment(KitchenPrinterInput.this);
                }
            }
        });

        KeyboardUtil.showKeyboard(ipEt);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden first, while ipEt is still bound, because unbind nulls it.
        KeyboardUtil.hideKeyboard(ipEt);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @OnClick(R.id.test_btn)
    public void onClick(View view) {
        String ip = ipEt.getText().toString();
        int viewId = view.getId();
        if (viewId == R.id.test_btn) {
            // The test is marked as started before validation, so an invalid address or a press
            // refused by the ten-second limit still marks it.
            SettingsStore.markTestStarted();
            if (ip.equals("") || !KeyboardUtil.isValidIp(ip)) {
                showToastRes(R.string.input_ip_error);
                return;
            }

            // Example: presses at 0 s, 4 s and 12 s are sent, refused and sent; a refused press
            // leaves lastTestTime alone.
            if (System.currentTimeMillis() - lastTestTime > 10 * 1000) {
                lastTestTime = System.currentTimeMillis();
            } else {
                showToastRes(R.string.print_test_warning);
                return;
            }

            // Kitchen printers are always tested with template 0.
            PrintService.getInstance().testConnection(ip, 0);
        }
    }

    @Override
    public boolean onBackPressed() {
        LogUtil2.log("KitchenPrinterInput onBackPressed");

        String ip = ipEt.getText().toString();
        // Blank text and the untouched prefix skip validation. Any other invalid address shows an
        // error and returns true, so the page stays and nothing is posted.
        if (!StringUtils.isBlank(ip) && !ip.equals(ipPrefix) && !KeyboardUtil.isValidIp(ip)) {
            showToastRes(R.string.input_ip_error);
            return true;
        }

        SettingEvent settingEvent = new SettingEvent();
        settingEvent.setType(SettingEvent.TYPE_KITCHEN_PRINTER);
        settingEvent.setUid(uid);
        // The untouched prefix is posted as an empty address, and the checkbox state goes in the
        // boolean value.
        settingEvent.setValueString(ip.equals(ipPrefix) ? "" : ip);

        LogUtil2.log("KitchenPrinterInput uid = " + uid);
        LogUtil2.log("KitchenPrinterInput ip = " + (ip.equals(ipPrefix) ? "" : ip));

        settingEvent.setValueBoolean(useDspCb.isChecked());

        BusProvider.getInstance().post(settingEvent);

        return false;
    }

    @Override
    protected void saveSettings() {

    }

    @Override
    protected void loadSettings() {

    }
}
