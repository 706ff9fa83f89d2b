/*
 * Shows and edits the receipt printer settings: IP, copy count, paper width, logo flag and
 * Bluetooth state. loadSettings fills the fields from SettingsStore, bindViews finds the views and
 * setupViews shows the values and wires each row to an editor fragment in SettingActivity. The
 * editors report back through Otto SettingEvents: type 13 for the copy count, 14 for the paper
 * width and TYPE_INPUT_IP for the address. saveSettings writes everything to SettingsStore and
 * also copies paperWidth into AppSettings. printerMode, set from outside, picks the IP label text
 * and whether the copy count row is shown, and is reapplied whenever the fragment is unhidden.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import com.squareup.otto.Subscribe;

/**
 * 小票机设置界面
 */
public class ReceiptPrinterFragment extends BaseSettingFragment {
    /**
     * Fragment当前状态是否已经初始化完成
     */
    private boolean isInited = false;

    /**
     * Ip地址
     */
    private static String receiptIp;

    /**
     * 打印联数
     */
    private int printTimes;
    /**
     * 纸张宽度
     */
    private String paperWidth;

    /**
     * Logo是否打印
     */
    private static boolean logoEnabled;

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and updateBluetoothState hides
     * the Bluetooth row in that case.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * 打印机模式，0和1时显示打印联数
     */
    private int printerMode = 0;

    /**
     * UI
     */
    private LinearLayout ipLl;
    private LinearLayout bluetoothPrinterLl;
    // 蓝牙打印机状态
    private TextView stateTv;
    private LinearLayout printerNumLl;
    private TextView ipStrTv;
    private TextView ipTv;
    private TextView printerNumTv;
    private TextView paperWidthTv;
    private CheckBox logoCb;
    private LinearLayout paperWidthLl;

    /**
     * printTimes indexes printTimeNames; paperWidth holds one of the paperWidths strings rather
     * than an index.
     */
    private String[] printTimeNames;
    private String[] paperWidths;


    /**
     * 保存当前用户选择内容
     */
    @Override
    public void saveSettings() {
        // Skips saving until loadSettings has run and the views are bound.
        if (!isInited)
            return;

        // IP and logo come from views, while the copy count and paper width come from fields
        // updated by onSettingEvent.
        receiptIp = ipTv.getText().toString();
        logoEnabled = logoCb.isChecked();

        SettingsStore.setReceiptIp(receiptIp);

        SettingsStore.setReceiptPrintTimes(printTimes);
        SettingsStore.setReceiptPaperWidth(paperWidth);
        // The in-memory AppSettings value is updated along with the stored one, so code reading
        // AppSettings sees the new width at once.
        AppSettings.paperWidth = paperWidth;
        SettingsStore.setReceiptPrintLogo(logoEnabled);
    }

    @Override
    protected void loadSettings() {
        // Retained instance as on the label screen; each onCreateView still builds new views.
        setRetainInstance(true);
        isInited = true;

        // printTimes read below must be a valid index into this array for setupViews.
        printTimeNames = getResources().getStringArray(R.array.receipt_print_times);
        paperWidths = getResources().getStringArray(R.array.receipt_width);

        receiptIp = SettingsStore.getReceiptIp();

        printTimes = SettingsStore.getReceiptPrintTimes();

        paperWidth = SettingsStore.getReceiptPaperWidth();
        logoEnabled = SettingsStore.isReceiptPrintLogo();

        // A null adapter here is the no-Bluetooth case handled in updateBluetoothState.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_receipt_printer, container, false);
        // Registered before binding, so events assume bindViews has completed.
        registerBus();

        //加载当前用户选择的内容
        loadSettings();

        // 寻找控件
        bindViews();

        // 设置布局内容
        setupViews();

        return rootView;
    }

    protected void bindViews() {
        ipStrTv = (TextView) rootView.findViewById(R.id.ip_str_tv);
        printerNumLl = (LinearLayout) rootView.findViewById(R.id.printer_num_ll);
        // Debug log of the looked-up row.
        LogUtil2.printLong("GGGGG printNumLl = " + printerNumLl);
        ipLl = (LinearLayout) rootView.findViewById(R.id.ip_ll);
        ipTv = (TextView) rootView.findViewById(R.id.ip_tv);
        printerNumTv = (TextView) rootView.findViewById(R.id.printer_num_et);
        paperWidthLl = (LinearLayout) rootView.findViewById(R.id.paper_width_ll);
        paperWidthTv = (TextView) rootView.findViewById(R.id.paper_width_tv);
        logoCb = (CheckBox) rootView.findViewById(R.id.logo_cb);
        bluetoothPrinterLl = (LinearLayout) rootView.findViewById(R.id.bluetooth_printer_ll);
        stateTv = (TextView) rootView.findViewById(R.id.state_tv);
    }

    protected void setupViews() {
        // 收银打印机ip
        ipTv.setText(receiptIp);

        // 打印联数
        printerNumTv.setText(printTimeNames[printTimes]);

        // 小票纸宽
        paperWidthTv.setText(paperWidth);

        // 打印Logo
        logoCb.setChecked(logoEnabled);

        // Must follow bindViews, because it writes to ipStrTv and printerNumLl.
        updatePrinterNumVisibility();

        // 收银打印机
        ipLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.receipt_ip);
                // uid 0 and the third argument 0; the result comes back as TYPE_INPUT_IP.
                IpInput fragment = IpInput.newInstance(0, receiptIp, 0);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        // 打印联数
        printerNumLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.receipt_print_cnt);
                // Code 13 is matched in onSettingEvent, which stores the chosen index as
                // printTimes.
                ValueSelector fragment = ValueSelector.newInstance(13, printTimeNames, printTimes);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        // 小票纸宽
        paperWidthLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored width string is mapped back to a list position; with no match the
                // selector opens at 0, and if it equals the third entry it opens at 2. There is no
                // break, so the last equal entry wins.
                int selectedIndex = 0;
                for (int i = 0; i < paperWidths.length; i++) {
                    if (paperWidth.equals(paperWidths[i])) {
                        selectedIndex = i;
                    }
                }

                ((SettingActivity) getActivity()).setTitle(R.string.receipt_print_width);
                ValueSelector fragment = ValueSelector.newInstance(14, paperWidths, selectedIndex);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        // 蓝牙连接界面
        bluetoothPrinterLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.setting_bluetooth_printer);
                ((SettingActivity) getActivity()).setHelpVisible(false);
                // BluetoothFragment is given false here; the label screen passes true.
                BluetoothFragment fragment = BluetoothFragment.newInstance(false);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the Bluetooth status line each time the fragment returns to the foreground.
        updateBluetoothState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // printerMode may have changed through setPrinterMode while hidden, so the label and row
        // visibility are reapplied when shown.
        if (!hidden) {
            updatePrinterNumVisibility();
        }
    }

    /**
     * Only stores the mode; the views change on the next setupViews or unhide.
     */
    public void setPrinterMode(int printerMode) {
        this.printerMode = printerMode;
    }

    private void updatePrinterNumVisibility() {
        // Modes 0 and 1 show the receipt IP label and the copy count row; any other mode shows the
        // bys_ip label and hides the row.
        if (printerMode == 0 || printerMode == 1) {
            ipStrTv.setText(getString(R.string.receipt_ip));
            printerNumLl.setVisibility(View.VISIBLE);
        } else {
            ipStrTv.setText(getString(R.string.bys_ip));
            printerNumLl.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean validateSelection() {
        // Before loadSettings there is nothing to check, so validation passes.
        if (!isInited)
            return true;

        // 读取打印设置
        String ip = ipTv.getText().toString();
        // 验证是否合法
        if (!ip.equals("") && !KeyboardUtil.isValidIp(ip)) {
            // Only a non-empty IP is validated; an empty one is allowed.
            showToastRes(R.string.input_ip_error);
            return false;
        }
        return true;
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {

        int type = event.getType();

        //收银小票打印联数
        if (type == 13) {
            // The event's int value is the selected index into printTimeNames.
            printTimes = event.getValueInt();
            printerNumTv.setText(printTimeNames[printTimes]);
        }

        //收银小票纸宽度
        if (type == 14) {
            // The value is an index into paperWidths, and the string at that index is what gets
            // stored.
            paperWidth = paperWidths[event.getValueInt()];
            paperWidthTv.setText(paperWidth);
        }

        //网口打印机设置
        if (type == SettingEvent.TYPE_INPUT_IP) {
            // Every TYPE_INPUT_IP event is taken as the receipt IP, whatever its uid.
            receiptIp = event.getValueString();
            ipTv.setText(receiptIp);
        }

    }

    /**
     * 更新蓝牙打印机信息
     */
    protected void updateBluetoothState() {
        // Same logic as the label screen, but it uses the receipt Bluetooth address and used flag.
        LogUtil2.logError("chl", "setPrinterBluetoothLl >>>>>>>>>");

        if (bluetoothAdapter == null) {
            bluetoothPrinterLl.setVisibility(View.GONE);
        } else if (bluetoothAdapter.isEnabled()) {
            // An empty address clears the used flag and shows not connected.
            String bluetoothAddress = SettingsStore.getReceiptBluetoothAddress();
            if (bluetoothAddress.equals("")) {
                stateTv.setText(R.string.printer_not_connected);
                SettingsStore.setReceiptBluetoothUsed(false);
            } else {
                // The local adapter shadows the field; the device object is built from the address
                // without connecting.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
                if (device != null) {
                    // Used with GlobalState.bluetoothSocket set shows connected, used without it
                    // shows disconnected, and not used shows closed and clears the flag.
                    if (SettingsStore.isReceiptBluetoothUsed()) {
                        if (GlobalState.bluetoothSocket != null) {
                            stateTv.setText(getString(R.string.connected_str) + device.getName() + getString(R.string.printer));
                        } else {
                            stateTv.setText(getString(R.string.disconnected_str) + device.getName() + getString(R.string.printer));
                        }
                    } else {
                        stateTv.setText(getString(R.string.has_colsed_str) + device.getName() + getString(R.string.printer));
                        SettingsStore.setReceiptBluetoothUsed(false);
                    }
                }
            }
        } else {
            stateTv.setText(R.string.bluetooth_is_closed);
            SettingsStore.setReceiptBluetoothUsed(false);
        }
    }

}
