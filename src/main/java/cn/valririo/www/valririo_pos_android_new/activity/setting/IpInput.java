/*
 * Settings page for entering one IP address for the item identified by uid. The field is prefilled
 * from the argument or, if that is blank, with the network prefix of the device's own IP. A test
 * button, shown only for device types 0 and 1, sends a connection test through PrintService at
 * most once per ten seconds. Leaving with back validates the text and posts a SettingEvent
 * carrying uid and the address on the bus, where a text still equal to the prefix counts as empty.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 设置ip输入页
 */

public class IpInput extends BaseSettingFragment {
    @Bind(R.id.ip_et)
    EditText ipEt;
    @Bind(R.id.test_btn)
    Button testBtn;
    /**
     * Only carried through to the SettingEvent posted on back.
     */
    private long uid;
    /**
     * ip地址前缀
     */
    private String ipPrefix = "";

    /**
     * Selects whether the test button shows (types 0 and 1) and which print template the test uses
     * (1 for type 1, otherwise 0).
     */
    private int deviceType = 0;

    /**
     * Time of the last test that was actually sent, in epoch milliseconds; zero lets the first
     * press through.
     */
    private long lastTestTime = 0;


    public IpInput() {
        animType = 3;
    }

    public static IpInput newInstance(long uid, String ip, int deviceType) {
        IpInput frag = new IpInput();

        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putString("ip", ip);
        args.putInt("deviceType", deviceType);

        frag.setArguments(args);
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_ip_input, container, false);
        ButterKnife.bind(this, rootView);
        ((SettingActivity) getActivity()).showReturnButton();

        uid = getArguments().getLong("uid");
        //传过来的IP地址
        String ip = getArguments().getString("ip");
        deviceType = getArguments().getInt("deviceType");
        ipEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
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
            // The cursor goes to the end so typing continues after the prefix or stored address.
            ipEt.setSelection(ipEt.length());
        }
        //只有设备类型为0或1时才显示测试按钮
        if (deviceType == 0 || deviceType == 1) {
            testBtn.setVisibility(View.VISIBLE);
        } else {
            testBtn.setVisibility(View.GONE);
        }
        KeyboardUtil.showKeyboard(ipEt);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        KeyboardUtil.hideKeyboard(ipEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @OnClick(R.id.test_btn)
    public void onClick(View view) {
        String ip = ipEt.getText().toString();
        int viewId = view.getId();
        if (viewId == R.id.test_btn) {
            if (ip.equals("") || !KeyboardUtil.isValidIp(ip)) {
                showToastRes(R.string.input_ip_error);
                return;
            }

            // Example: a test at 0 s is sent, one at 6 s is refused with a warning, and one at 11
            // s is sent; refused presses do not move lastTestTime.
            if (System.currentTimeMillis() - lastTestTime > 10 * 1000) {
                lastTestTime = System.currentTimeMillis();
            } else {
                showToastRes(R.string.print_test_warning);
                return;
            }

            int printTemplate = deviceType == 1 ? 1 : 0;

            PrintService.getInstance().testConnection(ip, printTemplate);
        }
    }

    @Override
    public boolean onBackPressed() {
        String ip = ipEt.getText().toString();
        // Blank text and the untouched prefix pass without validation. Any other invalid text
        // shows an error and returns true, keeping the page open without posting anything.
        if (!StringUtils.isBlank(ip) && !ip.equals(ipPrefix) && !KeyboardUtil.isValidIp(ip)) {
            showToastRes(R.string.input_ip_error);
            return true;
        }

        SettingEvent settingEvent = new SettingEvent();
        settingEvent.setType(SettingEvent.TYPE_INPUT_IP);
        settingEvent.setUid(uid);
        // An address equal to the untouched prefix is sent as empty.
        settingEvent.setValueString(ip.equals(ipPrefix) ? "" : ip);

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
