/*
 * Backs the device settings screen: scale type, printer baud rates, serial port paths, scale
 * barcode and unit options, and card read type. loadSettings copies stored values from
 * SettingsStore into fields, and bindListeners shows them in rows. Each row opens a selector
 * fragment through SettingActivity. The choice comes back as a SettingEvent on the bus, and
 * onSettingEvent updates the matching field and text; saveSettings writes all fields back. USB
 * printer rows get their state by matching GlobalState.usbInfos against the UsbManager device
 * list, on resume and on each device DeviceEvent. Permission requests go through a broadcast
 * receiver that is registered lazily and unregistered when the view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import android_serialport_api.SerialPortFinder;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.PrintByBluetooth;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.bluetooth_printer.ActivityPairedDevice;
import cn.valririo.www.valririo_pos_android_new.activity.setting.card_read_type.CardReadTypeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.usb_printer.UsbPrinterAddActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.PrintFormatter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Fields hold working copies of the settings, so nothing reaches SettingsStore until saveSettings
 * runs, and picks made in selector fragments survive while this fragment is replaced.
 */
public class SettingDeviceFragment extends BaseSettingFragment {
    /**
     * Index into scaleTypeItems; onSettingEvent gives the values 2 and 8 extra handling.
     */
    private int scaleType;
    private String[] scaleTypeItems;
    private int printerTypeIndex;
    private String[] printerTypeItems;
    private String[] baudrateItems;
    private String[] scaleBarcodeItems;
    private String[] scaleUnitItems;
    /**
     * Both baud indexes point into the same baudrateItems array, so each must stay below its
     * length or bindListeners and onSettingEvent throw.
     */
    private int printerBaudrateIndex;
    private int dspBaudrateIndex;
    /**
     * Index into scaleBarcodeItems, which comes from PrintFormatter rather than resources.
     */
    private int scaleBarcodeIndex;
    private int scaleUnitIndex;
    private boolean scaleUnitExchangeEnabled;

    /**
     * -1 until refreshPrinterStatus finds a matching usbInfos entry, then the result of
     * checkPrinterPermission: 0 permitted, 1 attached without permission, 2 not found. Click
     * handlers branch on this value.
     */
    private int receiptPrinterState = -1;
    private int labelPrinterState = -1;

    /**
     * Device paths, not indexes. onSettingEvent keeps the three different from one another
     * whenever one changes through a selector.
     */
    private String serialPrinterPort;
    private String serialLedPort;
    private String serialScalePort;
    /**
     * Built in loadSettings from the detected ports, with the matching AppSettings default path
     * put first when the scan does not list it.
     */
    private String[] serialPrinterPortItems;
    private String[] serialLedPortItems;
    private String[] serialScalePortItems;
    private String[] serialBaudrateItems;

    private LinearLayout scaleTypeLl;
    private TextView scaleTv;
    private LinearLayout printerTypeLl;
    private TextView innerPrinterTv;

    private LinearLayout printerBaudrateLl;
    private TextView printerBaudrateTv;
    private LinearLayout dspBaudrateLl;
    private TextView dspBaudrateTv;

    private LinearLayout bluetoothPrinterAddLl;
    private TextView receiptPrinterAddTv;
    private TextView labelPrinterAddTv;
    private TextView bluetoothPrinterAddTv;

    private LinearLayout serialPrinterPortLl;
    private LinearLayout serialLedPortLl;
    private LinearLayout serialScalePortLl;
    private TextView serialPrinterPortTv;
    private TextView serialLedPortTv;
    private TextView serialScalePortTv;

    private LinearLayout receiptPrinterAddLl;
    private LinearLayout labelPrinterAddLl;

    private LinearLayout scaleBarcodeSetLl;
    private TextView scaleBarcodeTv;

    private LinearLayout scaleUnitExchangeLl;
    private CheckBox scaleUnitExchangeCb;

    private LinearLayout scaleUnitLl;
    private TextView scaleUnitTv;

    private LinearLayout cardReadTypeLl;
    private TextView cardReadTv;

    /**
     * Created on the first permission request and reused after that; onDestroyView unregisters it
     * and sets it back to null.
     */
    private UsbPermissionReceiver usbPermissionReceiver;

    /**
     * Printer of the latest permission request. UsbPermissionReceiver compares the device in the
     * broadcast against its vendor and product IDs.
     */
    private SdkUsbInfo usbInfo;

    /**
     * Set by loadSettings. It makes saveSettings do nothing before the fields are filled, so
     * defaults such as 0 or null are not written over stored settings.
     */
    private boolean isInited = false;
    /**
     * Detected serial device paths shared by the three port lists in loadSettings; each block
     * restores it before the next one reads it.
     */
    private List<String> availablePorts;

    /**
     * Used here only to read isConnected in onResume.
     */
    private PrintByBluetooth printerConnection;

    /**
     * Distinct what-codes for handler; the numbers only need to differ from each other.
     */
    private final int MSG_DEVICE_CHANGE = 54646;
    private final int MSG_WEIGHT_INPUT = 21344;

    /**
     * Handler bound to the looper of the thread that builds the fragment. Bus callbacks post here
     * so view updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICE_CHANGE: {
                    refreshPrinterStatus();
                    break;
                }

                // Sent with a 500 ms delay after scale type 8 is chosen; opens weight input with
                // the stored weight range.
                case MSG_WEIGHT_INPUT: {
                    WeightInputFragment weightInputFragment = WeightInputFragment.newInstance(getString(R.string.setting_range_scope), SettingsStore.getWeightRange());
                    ((SettingActivity) getActivity()).replaceFragment(weightInputFragment);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Writes every working field back in one pass. Indexes are stored as indexes, so the resource
     * arrays must keep their order for stored values to keep their meaning.
     */
    @Override
    public void saveSettings() {
        if (!isInited) {
            return;
        }

        SettingsStore.setScaleType(scaleType);
        SettingsStore.setPrinterType(printerTypeIndex);
        SettingsStore.setPrinterBaudrate(printerBaudrateIndex);
        SettingsStore.setDspBaudrate(dspBaudrateIndex);
        SettingsStore.setSerialPrinterPort(serialPrinterPort);
        SettingsStore.setSerialLedPort(serialLedPort);
        SettingsStore.setSerialScalePort(serialScalePort);
        SettingsStore.setScaleBarcodeType(scaleBarcodeIndex);
        SettingsStore.setScaleUnitExchange(scaleUnitExchangeEnabled);
        SettingsStore.setScaleUnit(scaleUnitIndex);
    }

    /**
     * Must run before findViews and bindListeners, because those read the arrays and indexes
     * filled here.
     */
    @Override
    protected void loadSettings() {
        // A retained instance keeps these fields across configuration changes instead of
        // rebuilding the fragment.
        setRetainInstance(true);

        // Set before any load so that saveSettings works even if a later step here throws.
        isInited = true;
        scaleTypeItems = getResources().getStringArray(R.array.scale_type_items);
        printerTypeItems = getResources().getStringArray(R.array.printer_type_items);
        baudrateItems = getResources().getStringArray(R.array.baudrate_values);
        scaleBarcodeItems = PrintFormatter.getDefaultStrings();
        scaleUnitItems = getResources().getStringArray(R.array.scale_units);
        printerConnection = new PrintByBluetooth();

        scaleType = SettingsStore.getScaleType();
        printerTypeIndex = SettingsStore.getPrinterType();
        serialBaudrateItems = getResources().getStringArray(R.array.baudrate_values);
        printerBaudrateIndex = SettingsStore.getPrinterBaudrate();
        dspBaudrateIndex = SettingsStore.getDspBaudrate();
        scaleBarcodeIndex = SettingsStore.getScaleBarcodeType();
        serialPrinterPort = SettingsStore.getSerialPrinterPort();
        serialLedPort = SettingsStore.getSerialLedPort();
        serialScalePort = SettingsStore.getSerialScalePort();

        // Exchange flag and unit index feed the checkbox and unit row that bindListeners shows
        // only for one industry index.
        scaleUnitExchangeEnabled = SettingsStore.isSpecialPrice();
        scaleUnitIndex = SettingsStore.getScaleUnit();

        // Scan of serial devices on the system; the port lists below are built from it.
        availablePorts = new SerialPortFinder().getAllAvailableDevices();
        // Example: scan [A, B] and default printer path D absent gives items [D, A, B]. The
        // remove(0) then puts the shared list back to [A, B] for the LED and scale blocks. If D is
        // already in the scan, the items stay [A, B].
        if (!availablePorts.contains(AppSettings.printerPortPath)) {
            availablePorts.add(0, AppSettings.printerPortPath);
            serialPrinterPortItems = availablePorts.toArray(new String[availablePorts.size()]);
            availablePorts.remove(0);
        } else {
            serialPrinterPortItems = availablePorts.toArray(new String[availablePorts.size()]);
        }

        // Same pattern for the LED display default path: prepended only when the scan lacks it,
        // then removed again.
        if (!availablePorts.contains(AppSettings.ledDisplayPortPath)) {
            availablePorts.add(0, AppSettings.ledDisplayPortPath);
            serialLedPortItems = availablePorts.toArray(new String[availablePorts.size()]);
            availablePorts.remove(0);
        } else {
            serialLedPortItems = availablePorts.toArray(new String[availablePorts.size()]);
        }

        // Same pattern for the scale default path. The items arrays are snapshots, so the removals
        // do not change them.
        if (!availablePorts.contains(AppSettings.scalePortPath)) {
            availablePorts.add(0, AppSettings.scalePortPath);
            serialScalePortItems = availablePorts.toArray(new String[availablePorts.size()]);
            availablePorts.remove(0);
        } else {
            serialScalePortItems = availablePorts.toArray(new String[availablePorts.size()]);
        }
    }

    /**
     * Load, then find views, then bind. bindListeners writes text into views that findViews must
     * have set first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_device, container, false);
        loadSettings();
        findViews();
        bindListeners();
        return rootView;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch lets view teardown finish either way.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (usbPermissionReceiver != null) {
            try {
                getActivity().unregisterReceiver(usbPermissionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared so the next permission request after the view is rebuilt registers a new
            // receiver.
            usbPermissionReceiver = null;
        }
    }

    /**
     * Needs rootView from onCreateView; each id must exist in fragment_setting_device or the field
     * stays null and later calls fail.
     */
    protected void findViews() {
        receiptPrinterAddTv = (TextView) rootView.findViewById(R.id.receipt_printer_add_tv);
        labelPrinterAddTv = (TextView) rootView.findViewById(R.id.label_printer_add_tv);
        bluetoothPrinterAddTv = (TextView) rootView.findViewById(R.id.bluetooth_printer_add_tv);

        scaleTypeLl = (LinearLayout) rootView.findViewById(R.id.scale_type_ll);
        printerTypeLl = (LinearLayout) rootView.findViewById(R.id.printer_type_ll);
        bluetoothPrinterAddLl = (LinearLayout) rootView.findViewById(R.id.bluetooth_printer_add_ll);

        receiptPrinterAddLl = (LinearLayout) rootView.findViewById(R.id.receipt_printer_add_ll);
        labelPrinterAddLl = (LinearLayout) rootView.findViewById(R.id.label_printer_add_ll);

        scaleTv = (TextView) rootView.findViewById(R.id.scale_tv);
        innerPrinterTv = (TextView) rootView.findViewById(R.id.inner_printer_tv);
        printerBaudrateLl = (LinearLayout) rootView.findViewById(R.id.printer_baudrate_ll);
        printerBaudrateTv = (TextView) rootView.findViewById(R.id.printer_baudrate_tv);
        dspBaudrateLl = (LinearLayout) rootView.findViewById(R.id.dsp_baudrate_ll);
        dspBaudrateTv = (TextView) rootView.findViewById(R.id.dsp_baudrate_tv);

        serialPrinterPortLl = (LinearLayout) rootView.findViewById(R.id.serial_printer_port_ll);
        serialLedPortLl = (LinearLayout) rootView.findViewById(R.id.serial_led_port_ll);
        serialScalePortLl = (LinearLayout) rootView.findViewById(R.id.serial_scale_port_ll);
        serialPrinterPortTv = (TextView) rootView.findViewById(R.id.serial_printer_port_tv);
        serialLedPortTv = (TextView) rootView.findViewById(R.id.serial_led_port_tv);
        serialScalePortTv = (TextView) rootView.findViewById(R.id.serial_scale_port_tv);

        scaleBarcodeSetLl = (LinearLayout) rootView.findViewById(R.id.scale_barcode_set_ll);
        scaleBarcodeTv = (TextView) rootView.findViewById(R.id.scale_barcode_tv);
        scaleUnitExchangeLl = (LinearLayout) rootView.findViewById(R.id.scale_unit_exchange_ll);
        scaleUnitExchangeCb = (CheckBox) rootView.findViewById(R.id.scale_unit_exchange_cb);
        scaleUnitLl = (LinearLayout) rootView.findViewById(R.id.scale_unit_ll);
        scaleUnitTv = (TextView) rootView.findViewById(R.id.scale_unit_tv);

        cardReadTypeLl = (LinearLayout) rootView.findViewById(R.id.card_read_type_ll);
        cardReadTv = (TextView) rootView.findViewById(R.id.card_read_tv);
    }

    /**
     * Fills every row from the loaded fields, then attaches click handlers. Stored indexes outside
     * their arrays throw ArrayIndexOutOfBoundsException here.
     */
    protected void bindListeners() {
        scaleTv.setText(scaleTypeItems[scaleType]);

        // Three paths on receiptPrinterState: -1 opens the USB add screen, 1 asks for permission,
        // and 0 or 2 shows a dialog that reopens the add screen on confirm.
        receiptPrinterAddLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptPrinterState == -1) {
                    // 没有连接
                    Intent intent = new Intent(getActivity(), UsbPrinterAddActivity.class);
                    intent.putExtra("addType", 0);
                    startActivity(intent);
                } else if (receiptPrinterState == 1) {
                    // 有连接，但是没有权限
                    for (SdkUsbInfo entry : GlobalState.usbInfos) {
                        // Asks for permission for every usbInfos entry of type 2 with protocol
                        // type 0; requestUsbPermission itself skips devices that already have
                        // permission.
                        if (entry != null && entry.getType() == 2 && entry.getProtocolType() == 0) {
                            requestUsbPermission(entry);
                        }
                    }
                } else {
                    // 询问是否要重连
                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.hint, R.string.re_add_receipt_printer);
                    warningDialogFragment.setSingleButton(true);
                    // Only onResult acts; both cancel paths leave the state unchanged.
                    warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent intent) {
                            Intent addIntent = new Intent(getActivity(), UsbPrinterAddActivity.class);
                            // addType 0 sends the receipt printer case to UsbPrinterAddActivity,
                            // the same value as the not-connected path above.
                            addIntent.putExtra("addType", 0);
                            startActivity(addIntent);
                        }

                        @Override
                        public void onConfirmCancel() {
                        }

                        @Override
                        public void onSkipCancel() {
                        }
                    });
                    warningDialogFragment.showInFragment(SettingDeviceFragment.this);
                }
            }
        });
        // Same three-way flow as the receipt row, but for protocol type 1 and addType 1.
        labelPrinterAddLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelPrinterState == -1) {
                    // 没有连接
                    Intent intent = new Intent(getActivity(), UsbPrinterAddActivity.class);
                    intent.putExtra("addType", 1);
                    startActivity(intent);
                } else if (labelPrinterState == 1) {
                    // 有连接，但是没有权限
                    for (SdkUsbInfo entry : GlobalState.usbInfos) {
                        if (entry != null && entry.getType() == 2 && entry.getProtocolType() == 1) {
                            requestUsbPermission(entry);
                        }
                    }
                } else {
                    // 询问是否要重连
                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.hint, R.string.re_add_label_printer);
                    warningDialogFragment.setSingleButton(true);
                    warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent intent) {
                            Intent addIntent = new Intent(getActivity(), UsbPrinterAddActivity.class);
                            addIntent.putExtra("addType", 1);
                            startActivity(addIntent);
                        }

                        @Override
                        public void onConfirmCancel() {
                        }

                        @Override
                        public void onSkipCancel() {
                        }
                    });
                    warningDialogFragment.showInFragment(SettingDeviceFragment.this);
                }
            }
        });

        // Current values are shown before the rows become clickable, so the text matches the
        // fields from the start.
        printerBaudrateTv.setText(baudrateItems[printerBaudrateIndex]);
        dspBaudrateTv.setText(baudrateItems[dspBaudrateIndex]);
        scaleBarcodeTv.setText(scaleBarcodeItems[scaleBarcodeIndex]);

        // Stored paths are shown as they are, even when the port scan did not detect them.
        serialPrinterPortTv.setText(serialPrinterPort);
        serialLedPortTv.setText(serialLedPort);
        serialScalePortTv.setText(serialScalePort);

        bluetoothPrinterAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPairedDevice.class);
                startActivity(intent);
            }
        });
        // The first argument to ValueSelector.newInstance is a type code that onSettingEvent
        // matches to route the chosen index back: 3 scale, 5 printer baud, 6 display baud, 21 to
        // 23 ports, 33 unit.
        scaleTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.scale_type);
                ValueSelector valueSelector = ValueSelector.newInstance(3, scaleTypeItems, scaleType);
                ((SettingActivity) getActivity()).replaceFragment(valueSelector);
            }
        });
        printerBaudrateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.serial_printer_baudrate);
                ValueSelector valueSelector = ValueSelector.newInstance(5, baudrateItems, printerBaudrateIndex);
                ((SettingActivity) getActivity()).replaceFragment(valueSelector);
            }
        });
        dspBaudrateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.dsp_baudrate);
                ValueSelector valueSelector = ValueSelector.newInstance(6, baudrateItems, dspBaudrateIndex);
                ((SettingActivity) getActivity()).replaceFragment(valueSelector);
            }
        });
        // The warning dialog comes first; the port selector opens only from its onResult, so a
        // cancel leaves the port untouched.
        serialPrinterPortLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.serial_port_warning);
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        ((SettingActivity) getActivity()).setTitle(R.string.serial_printer_port);
                        // Position of the current port in the items, or -1 when the port is
                        // absent, and -1 is passed on as it is. Example: items [D, A, B] with port
                        // A gives 1.
                        int defalutIndex = -1;
                        for (int i = 0; i < serialPrinterPortItems.length; i++) {
                            if (serialPrinterPort.equals(serialPrinterPortItems[i])) {
                                defalutIndex = i;
                                break;
                            }
                        }

                        ValueSelector valueSelector = ValueSelector.newInstance(21, serialPrinterPortItems, defalutIndex);
                        ((SettingActivity) getActivity()).replaceFragment(valueSelector);
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });

                warningDialogFragment.showInFragment(SettingDeviceFragment.this);
            }
        });
        serialLedPortLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.serial_port_warning);
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        ((SettingActivity) getActivity()).setTitle(R.string.serial_led_port);
                        // Same lookup against the LED items; the selector reports back with type
                        // 22.
                        int defalutIndex = -1;
                        for (int i = 0; i < serialLedPortItems.length; i++) {
                            if (serialLedPort.equals(serialLedPortItems[i])) {
                                defalutIndex = i;
                                break;
                            }
                        }

                        ValueSelector valueSelector = ValueSelector.newInstance(22, serialLedPortItems, defalutIndex);
                        ((SettingActivity) getActivity()).replaceFragment(valueSelector);
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });

                warningDialogFragment.showInFragment(SettingDeviceFragment.this);
            }
        });
        serialScalePortLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.serial_port_warning);
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        ((SettingActivity) getActivity()).setTitle(R.string.serial_scale_port);
                        // Same lookup against the scale items; the selector reports back with type
                        // 23.
                        int defalutIndex = -1;
                        for (int i = 0; i < serialScalePortItems.length; i++) {
                            if (serialScalePort.equals(serialScalePortItems[i])) {
                                defalutIndex = i;
                                break;
                            }
                        }

                        ValueSelector valueSelector = ValueSelector.newInstance(23, serialScalePortItems, defalutIndex);
                        ((SettingActivity) getActivity()).replaceFragment(valueSelector);
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });

                warningDialogFragment.showInFragment(SettingDeviceFragment.this);
            }
        });

        scaleBarcodeSetLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.scale_barcode_set);
                // Barcode format uses its own fragment, but it reports back with type 28 like the
                // selectors.
                ScaleBarcodeTypeFragment fragment = ScaleBarcodeTypeFragment.newInstance(28, scaleBarcodeItems, scaleBarcodeIndex);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        // Set before the change listener below is attached, so loading the initial value does not
        // run that listener.
        scaleUnitExchangeCb.setChecked(scaleUnitExchangeEnabled);

        // Unit row: scaleUnitIndex must lie within scaleUnitItems.
        scaleUnitTv.setText(scaleUnitItems[scaleUnitIndex]);
        scaleUnitLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueSelector valueSelector = ValueSelector.newInstance(33, scaleUnitItems, scaleUnitIndex);
                ((SettingActivity) getActivity()).replaceFragment(valueSelector);
            }
        });

        // The exchange row shows only when industryIndex is 7. The unit row also needs the
        // exchange box to be checked.
        if (AppSettings.industryIndex == 7) {
            scaleUnitExchangeLl.setVisibility(View.VISIBLE);

            if (scaleUnitExchangeEnabled) {
                scaleUnitLl.setVisibility(View.VISIBLE);
            } else {
                scaleUnitLl.setVisibility(View.GONE);
            }
        } else {
            scaleUnitExchangeLl.setVisibility(View.GONE);
            scaleUnitLl.setVisibility(View.GONE);
        }

        // Updates only the working flag and unit row visibility; the flag reaches SettingsStore in
        // saveSettings.
        scaleUnitExchangeCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                scaleUnitExchangeEnabled = isChecked;

                if (scaleUnitExchangeEnabled) {
                    scaleUnitLl.setVisibility(View.VISIBLE);
                } else {
                    scaleUnitLl.setVisibility(View.GONE);
                }
            }
        });

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // 设备不支持蓝牙
            bluetoothPrinterAddLl.setVisibility(View.GONE);
        }

        // When a card reader device is present, the scale type and scale port rows are hidden, but
        // their stored values are still saved.
        if (GlobalState.cardReaderDevice != null) {
            scaleTypeLl.setVisibility(View.GONE);
            serialScalePortLl.setVisibility(View.GONE);
        }

        cardReadTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.card_read_type);
                CardReadTypeFragment cardReadFragment = new CardReadTypeFragment();
                ((SettingActivity) getActivity()).replaceFragment(cardReadFragment);
            }
        });
        // Text comes from the stored setting at bind time; later changes arrive through the card
        // read type event.
        cardReadTv.setText(getString(SettingsStore.isCardReadById() ? R.string.card_read_type_id : R.string.card_read_type_number));

    }

    /**
     * Runs on each return to the screen, including after the add and pairing activities close, so
     * the status rows reflect changes made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.printLong("DDDDDD Devices onResume");

        // Guards the case where loadSettings has not created the connection object.
        if (printerConnection == null) {
            printerConnection = new PrintByBluetooth();
        }

        // Mirrors the live Bluetooth connection state into SettingsStore as well as into the row
        // text.
        if (printerConnection.isConnected()) {
            bluetoothPrinterAddTv.setText(getString(R.string.connected_str));
            SettingsStore.setBluetoothPrinterConnected(true);
        } else {
            bluetoothPrinterAddTv.setText(getString(R.string.receipt_print_add));
            SettingsStore.setBluetoothPrinterConnected(false);
        }

        refreshPrinterStatus();

        // Events can reach onSettingEvent and onDeviceChange only after this registration.
        registerBus();
    }

    /**
     * Returns 0 with permission, 1 without, or 2 when no device fits. An exact device match
     * decides at once. Otherwise the first device of the same type collected is used as a
     * fallback.
     */
    private int checkPrinterPermission(SdkUsbInfo printer) {
        LogUtil2.printLong("XXXXXXAAA printer = " + printer);
        UsbManager manager = (UsbManager) PosApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // Values are copied out of the map so the loop can walk a plain list.
        HashMap<String, UsbDevice> devices = manager.getDeviceList();
        Set<String> keys = devices.keySet();
        List<UsbDevice> devs = new ArrayList<>();
        for (String key : keys) {
            devs.add(devices.get(key));
        }

        LogUtil2.printLong("XXXXXX devs = " + devs);
        List<UsbDevice> usbDevices = new ArrayList<>();
        UsbDevice usbDevice;
        for (Iterator<UsbDevice> iterator = devs.iterator();
             iterator.hasNext(); ) {
            usbDevice = iterator.next();
            LogUtil2.printLong("XXXXXX usbDevice = " + usbDevice.getDeviceName());
            // An exact match returns at once, even when same-type devices were collected earlier
            // in the loop.
            if (printer.isSameDevice(usbDevice)) {
                if (manager.hasPermission(usbDevice)) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (printer.isSameType(usbDevice)) {
                usbDevices.add(usbDevice);
            }
        }

        // Example: printer not attached and two same-type devices present gives the permission of
        // whichever comes first. HashMap iteration order is not defined, so that choice can vary.
        if (usbDevices == null || usbDevices.size() < 1) {
            return 2;
        } else {
            UsbDevice device = usbDevices.get(0);
            if (manager.hasPermission(device)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Only usbInfos entries of type 2 count. When several share a protocol type, the last one
     * checked sets the state and text. With no entry, the state stays at its previous value.
     */
    private void refreshPrinterStatus() {
        for (SdkUsbInfo usbInfo : GlobalState.usbInfos) {
            if (usbInfo != null && usbInfo.getType() == 2) {
                if (usbInfo.getProtocolType() == 0) {
                    // 小票打印
                    receiptPrinterState = checkPrinterPermission(usbInfo);
                    if (receiptPrinterState == 2) {
                        receiptPrinterAddTv.setText(R.string.printer_disconnect);
                    }

                    if (receiptPrinterState == 1) {
                        receiptPrinterAddTv.setText(R.string.printer_no_permission);
                    }

                    if (receiptPrinterState == 0) {
                        receiptPrinterAddTv.setText(R.string.printer_added);
                    }
                }

                if (usbInfo.getProtocolType() == 1) {
                    // 标签打印
                    labelPrinterState = checkPrinterPermission(usbInfo);
                    if (labelPrinterState == 2) {
                        labelPrinterAddTv.setText(R.string.printer_disconnect);
                    }

                    if (labelPrinterState == 1) {
                        labelPrinterAddTv.setText(R.string.printer_no_permission);
                    }

                    if (labelPrinterState == 0) {
                        labelPrinterAddTv.setText(R.string.printer_added);
                    }
                }
            }
        }
    }

    /**
     * Matches devices by vendor and product ID. It requests permission for the first match that
     * lacks it and returns; matches that already have permission are skipped.
     */
    private void requestUsbPermission(SdkUsbInfo usbPrinter) {
        UsbManager mUsbManager;
        mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Set<String> keys = deviceList.keySet();
        for (String key : keys) {
            UsbDevice usbDevice = deviceList.get(key);
            if (usbPrinter.getVendorId() == usbDevice.getVendorId()
                    && usbPrinter.getProductId() == usbDevice.getProductId()) {
                if (!mUsbManager.hasPermission(usbDevice)) {
                    //没有权限,进行申请
                    usbInfo = usbPrinter;
                    if (usbPermissionReceiver == null) {
                        usbPermissionReceiver = new UsbPermissionReceiver();
                        // The filter action must equal the action of the broadcast PendingIntent
                        // below, or the answer never reaches the receiver.
                        IntentFilter filter = new IntentFilter("cn.valririo.www.action.USB_PERMISSION");
                        getActivity().registerReceiver(usbPermissionReceiver, filter);
                    }
                    mUsbManager.requestPermission(usbDevice,
                            PendingIntent.getBroadcast(getActivity(), 0, new Intent("cn.valririo.www.action.USB_PERMISSION"), 0));
                    return;
                }
            }
        }
    }

    /**
     * Inner class, so it reads the outer usbInfo field and calls showToastRes on the fragment.
     */
    class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //权限判断
            if ("cn.valririo.www.action.USB_PERMISSION".equals(intent.getAction())) {
                synchronized (this) {
                    // No request has been made yet, so there is nothing to match against.
                    if (usbInfo == null) {
                        return;
                    }
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Granted with matching IDs shows success. Granted for a different device
                    // shows failure. Granted with no device in the extra shows nothing. Denied
                    // shows the not-found text.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            if (device.getVendorId() == usbInfo.getVendorId()
                                    && device.getProductId() == usbInfo.getProductId()) {
                                showToastRes(R.string.printer_permise_success);
                            } else {
                                showToastRes(R.string.printer_permise_fail);
                            }
                        }
                    } else {
                        // 未获得权限
                        showToastRes(R.string.printer_not_found);
                    }
                }
            }
        }
    }

    /**
     * Always accepts leaving the screen; port conflicts are handled when a port is chosen.
     */
    @Override
    public boolean validateSelection() {
        return true;
    }

    /**
     * Only device 0 events matter here. Otto calls subscribers on the posting thread, so the
     * refresh goes through handler.
     */
    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        if (event.getDevice() == 0) {
            LogUtil2.printLong("onDeviceChange");
            handler.sendEmptyMessage(MSG_DEVICE_CHANGE);
        }
    }

    /**
     * Message includes the chosen port and the name of the device already using it; it has one
     * button and no callback.
     */
    private void showSerialPortConflict(String currentPort, String usingPortName) {
        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessage(getString(R.string.serial_port_warning_same, currentPort, usingPortName));
        warningDialogFragment.setSingleButton(true);
        warningDialogFragment.showInFragment(this);
    }

    /**
     * Routes selector results by type code into the working fields and their text. Nothing is
     * persisted here; saveSettings does that.
     */
    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        int type = event.getType();

        if (type == 3) {
            scaleType = event.getValueInt();
            // Scale type 2 shows a hint toast but is still accepted.
            if (scaleType == 2) {
                showToast(getString(R.string.ps1_scale_hint));
            }
            scaleTv.setText(scaleTypeItems[scaleType]);
            // Type 8 opens weight input through the delayed handler message rather than replacing
            // the fragment directly.
            if (scaleType == 8) {
                handler.sendEmptyMessageDelayed(MSG_WEIGHT_INPUT, 500);
            }
        }

        if (type == 4) {
            printerTypeIndex = event.getValueInt();
            innerPrinterTv.setText(printerTypeItems[printerTypeIndex]);
        }

        if (type == 5) {
            printerBaudrateIndex = event.getValueInt();
            printerBaudrateTv.setText(baudrateItems[printerBaudrateIndex]);
        }

        if (type == 6) {
            dspBaudrateIndex = event.getValueInt();
            dspBaudrateTv.setText(baudrateItems[dspBaudrateIndex]);
        }

        // A port already used by the LED display or scale is refused: the dialog shows and
        // serialPrinterPort keeps its old value. Example: LED on A, printer picks A, so a dialog
        // shows and the printer stays on its old port.
        if (type == 21) {
            String selectedPort = serialPrinterPortItems[event.getValueInt()];
            if (selectedPort.equals(serialLedPort)) {
                // 不能和LED显示一样
                showSerialPortConflict(selectedPort, getString(R.string.serial_led));
            } else if (selectedPort.equals(serialScalePort)) {
                // 不能和电子秤一样
                showSerialPortConflict(selectedPort, getString(R.string.serial_scale));
            } else {
                serialPrinterPort = selectedPort;
                serialPrinterPortTv.setText(serialPrinterPort);
            }
        }

        // Same conflict rule for the LED port, checked against the printer port first and then the
        // scale port.
        if (type == 22) {
            String selectedPort = serialLedPortItems[event.getValueInt()];
            if (selectedPort.equals(serialPrinterPort)) {
                // 不能和打印机一样
                showSerialPortConflict(selectedPort, getString(R.string.serial_printer));
            } else if (selectedPort.equals(serialScalePort)) {
                // 不能和电子秤一样
                showSerialPortConflict(selectedPort, getString(R.string.serial_scale));
            } else {
                serialLedPort = selectedPort;
                serialLedPortTv.setText(serialLedPort);
            }
        }

        // Same conflict rule for the scale port, checked against the printer port first and then
        // the LED port.
        if (type == 23) {
            String selectedPort = serialScalePortItems[event.getValueInt()];
            if (selectedPort.equals(serialPrinterPort)) {
                // 不能和打印机一样
                showSerialPortConflict(selectedPort, getString(R.string.serial_printer));
            } else if (selectedPort.equals(serialLedPort)) {
                // 不能和LED显示一样
                showSerialPortConflict(selectedPort, getString(R.string.serial_led));
            } else {
                serialScalePort = selectedPort;
                serialScalePortTv.setText(serialScalePort);
            }
        }

        if (type == 28) {
            scaleBarcodeIndex = event.getValueInt();
            scaleBarcodeTv.setText(scaleBarcodeItems[scaleBarcodeIndex]);
        }

        if (type == 33) {
            scaleUnitIndex = event.getValueInt();
            scaleUnitTv.setText(scaleUnitItems[scaleUnitIndex]);
        }

        // Applies only when the event carries the card read type string as its key; value 0 shows
        // read by ID, and any other value shows read by number.
        if (type == SettingEvent.TYPE_CARD_READ_TYPE) {
            String key = getString(R.string.card_read_type);
            if (key.equals(event.getValueString())) {
                cardReadTv.setText(getString(event.getValueInt() == 0 ? R.string.card_read_type_id : R.string.card_read_type_number));
            }
        }
    }
}
