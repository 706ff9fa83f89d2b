/*
 * Settings page that lists the paired Bluetooth devices and connects the chosen one as the
 * printer, in one of two modes picked by the fromLabel argument, each with its own switch and
 * address in SettingsStore. onResume fills the list. A tap on an item runs checks, closes an idle
 * existing socket, puts a new RFCOMM socket into GlobalState.bluetoothSocket and hands the device
 * to connectDevice, which connects on a worker thread and reports back on the UI thread. A click
 * on the switch is undone while the other mode's switch is on. The adapter's connected mark is set
 * before connecting and cleared again on failure.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.bluetooth_printer.AdapterBluetooth;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 设置蓝牙打印机
 */

public class BluetoothFragment extends BaseSettingFragment {

    @Bind(R.id.scan_str_tv)
    TextView scanStrTv;
    @Bind(R.id.paired_ll)
    LinearLayout pairedLl;
    @Bind(R.id.bond_list)
    ListView bondList;
    @Bind(R.id.bonded_devices_ll)
    LinearLayout bondedDevicesLl;
    @Bind(R.id.switch_cb)
    CheckBox switchCb;

    /**
     * Default adapter, fetched in onViewCreated; used for the bonded device set and to stop
     * discovery.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Created on the first onResume that finds paired devices and stays null until then.
     */
    private AdapterBluetooth deviceAdapter;

    /**
     * Snapshot of the paired devices shown in bondList. An item click maps its position straight
     * into this list, so it is replaced together with the adapter's data; it is null when nothing
     * is paired.
     */
    private List<BluetoothDevice> bondedDevices;
    /**
     * True while a tap on a non-printer device still raises the warning dialog.
     */
    private boolean skipPrinterCheck = true;

    /**
     * Chooses which SettingsStore switch and address the helpers at the end of the class read and
     * write; it is set from the argument in onCreateView.
     */
    private boolean fromLabel = false;

    public BluetoothFragment() {
        animType = 3;
    }

    /**
     * The flag travels in the arguments bundle under key_from_label, and onCreateView reads it
     * back from there.
     */
    public static BluetoothFragment newInstance(boolean fromLabel) {
        BluetoothFragment frag = new BluetoothFragment();

        Bundle args = new Bundle();
        args.putBoolean("key_from_label", fromLabel);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_bluetooth_printer, container, false);
        ButterKnife.bind(this, rootView);
        ((SettingActivity) getActivity()).showReturnButton();

        fromLabel = getArguments().getBoolean("key_from_label");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The checkbox starts from the stored switch of the current mode. A click has already
        // toggled it, so isChecked is the new state; if the other mode's switch is on, the toggle
        // is undone and a tip is shown instead of saving.
        switchCb.setChecked(readSwitchState());
        switchCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canToggleSwitch()) {
                    boolean isChecked = switchCb.isChecked();
                    LogUtil2.logWithTag("chl", "isChecked >>>>>>> " + isChecked);
                    saveSwitchState(isChecked);
                    switchCb.setChecked(isChecked);
                } else {
                    switchCb.setChecked(false);
                    showToastRes(R.string.setting_bluetooth_printer_tip);
                }
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        bondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position indexes bondedDevices directly, which matches the rows because
                // onResume gives the adapter this same list.
                final BluetoothDevice bluetoothDevice = bondedDevices.get(position);

                LogUtil2.log("KKKKKK deviceClass = " + bluetoothDevice.getBluetoothClass().getDeviceClass());
                LogUtil2.log("KKKKKK RamStatic.bluetoothSocket1 = " + GlobalState.bluetoothSocket);

                // Example: a tap on a non-printer with skipPrinterCheck true shows the warning and
                // returns. Continue sets the flag false and calls performItemClick with the same
                // view, position and id, so this listener runs again and passes the check.
                if (!PrintService.isPrinterDevice(bluetoothDevice) && skipPrinterCheck) {
                    WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.bluetooth_not_printer);
                    warningDialog.setOkText(getString(R.string.continue_str));
                    warningDialog.setClosable(false);
                    warningDialog.setCancelMode(false);

                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            skipPrinterCheck = false;
                            bondList.performItemClick(view, position, id);
                        }

                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });

                    warningDialog.showInFragment(BluetoothFragment.this);
                    return;
                }
                // Reset here, once the check has passed or been skipped, so the next tap on a
                // non-printer warns again.
                skipPrinterCheck = true;

                // Tapping the device whose address is already stored for this mode, while a global
                // socket exists, only shows a toast and keeps that connection.
                if (bluetoothDevice.getAddress().equals(readConnectedAddress()) && GlobalState.bluetoothSocket != null) {
                    showToastRes(R.string.printer_has_connected);
                    return;
                }

                // An open socket is closed first unless PrintService reports a print in progress;
                // in that case it stays open and the global is simply overwritten below.
                if (!PrintService.getInstance().isPrinting() && GlobalState.bluetoothSocket != null && GlobalState.bluetoothSocket.isConnected()) {
                    try {
                        GlobalState.bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Connecting turns the switch on in the UI only. connectDevice persists it after
                // success, and resetConnectingMark restores it from storage when the connect never
                // starts.
                if (!switchCb.isChecked()) {
                    switchCb.setChecked(true);
                }

                // Starts from a fixed default UUID. On API 15 and up, the first UUID the device
                // reports, if it reports any, replaces it; the loop only logs them.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    ParcelUuid[] parcelUuids = bluetoothDevice.getUuids();
                    LogUtil2.log("KKKKKKKK uuids = " + parcelUuids);
                    if (parcelUuids != null && parcelUuids.length > 0) {
                        for (ParcelUuid pu : parcelUuids) {
                            LogUtil2.log("KKKKKKKK parcelUuid = " + pu);
                        }
                        uuid = parcelUuids[0].getUuid();
                    }
                }

                // The list shows this device as connected before the connect finishes.
                // connectDevice, or resetConnectingMark below, clears the mark again if connecting
                // fails.
                deviceAdapter.setConnectedDevice(bluetoothDevice);

                try {
                    // The socket is stored in GlobalState because connectDevice reads it from
                    // there rather than taking it as a parameter.
                    GlobalState.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);

                    // Discovery is cancelled before connecting, since an ongoing discovery slows a
                    // Bluetooth connection down.
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }

                    LogUtil2.log("KKKKKKK bluetoothDevice.getBondState() = " + bluetoothDevice.getBondState());
                    // A bonded device connects directly. Otherwise createBond is called by
                    // reflection: a true result goes straight to connectDevice, while false resets
                    // the mark and says the device may not be a printer.
                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        LogUtil2.log("strat connectDevice");
                        connectDevice(bluetoothDevice);
                    } else {// 配对设备
                        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                        Boolean returnValue = (Boolean) createBondMethod.invoke(bluetoothDevice);
                        if (returnValue.booleanValue()) {
                            connectDevice(bluetoothDevice);
                        } else {
                            LogUtil2.log("KKKKKKK 22222");
                            resetConnectingMark();
                            showToastRes(R.string.maybe_not_printer);
                        }
                    }
                } catch (IOException ex) {
                    // A failure to create the socket only undoes the mark. The reflection failures
                    // below also open the system Bluetooth settings so pairing can be done there.
                    ex.printStackTrace();
                    resetConnectingMark();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    resetConnectingMark();
                    openBluetoothSettings();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    resetConnectingMark();
                    openBluetoothSettings();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    resetConnectingMark();
                    openBluetoothSettings();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    resetConnectingMark();
                    openBluetoothSettings();
                }
            }
        });
    }

    @Override
    public void onResume() {
        LogUtil2.logWithTag("chl", "BluetoothFragemnt onResume>>> ");
        super.onResume();

        // Nothing is listed while the other mode's switch is on.
        if (!canToggleSwitch()) return;

        // Each resume rereads the paired set, so devices paired in system settings in the meantime
        // appear. The adapter is built once and is afterwards only given the new list.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {

            if (deviceAdapter == null) {
                bondedDevices = new ArrayList<>(pairedDevices);
                deviceAdapter = new AdapterBluetooth(getActivity(), bondedDevices);
                bondList.setAdapter(deviceAdapter);
            } else {
                bondedDevices = new ArrayList<>(pairedDevices);
                deviceAdapter.setDevices(bondedDevices);
                deviceAdapter.notifyDataSetChanged();
            }
        } else {
            // With no paired devices the list and connected mark are cleared, and the stored
            // address for this mode is overwritten with an empty string.
            if (deviceAdapter != null) {
                deviceAdapter.setDevices(null);
                deviceAdapter.setConnectedDevice(null);
                deviceAdapter.notifyDataSetChanged();
            }
            bondedDevices = null;
            saveConnectedAddress("");
        }
    }

    /**
     * Runs the blocking connect on a worker thread behind a loading dialog. On success it stores
     * the address and switch for the current mode, then updates the list on the UI thread. On
     * failure it clears the global socket and the connected mark. The activity is taken here, so
     * the result still reaches the UI thread if the fragment is detached while connecting.
     */
    protected void connectDevice(final BluetoothDevice bluetoothDevice) {
        showLoadingRes(R.string.printer_connectting);
        final Activity activity = getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // connect blocks until it succeeds or throws, which is why it runs off the UI
                    // thread; the address and switch are saved only after it returns.
                    GlobalState.bluetoothSocket.connect();

                    saveConnectedAddress(bluetoothDevice.getAddress());
                    saveSwitchState(true);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deviceAdapter.setConnectedDevice(bluetoothDevice);
                            deviceAdapter.notifyDataSetChanged();
                            hideLoading();
                            showToastRes(R.string.printer_connect_success);
                        }
                    });
                } catch (Exception e) {
                    LogUtil2.log("connect fail");
                    try {
                        // The socket is closed on the worker thread, while the global is set to
                        // null on the UI thread together with the list update.
                        GlobalState.bluetoothSocket.close();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalState.bluetoothSocket = null;
                            deviceAdapter.setConnectedDevice(null);
                            deviceAdapter.notifyDataSetChanged();
                            hideLoading();
                            showToastRes(R.string.printer_connect_fail);
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears the connected mark set before connecting and puts the switch back to its stored
     * state, for a connect that never started.
     */
    private void resetConnectingMark() {
        deviceAdapter.setConnectedDevice(null);
        deviceAdapter.notifyDataSetChanged();
        switchCb.setChecked(readSwitchState());
    }

    /**
     * Opens the system Bluetooth settings screen; a failure to start it is only logged.
     */
    private void openBluetoothSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The null check covers an adapter that was never set.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound views, so nothing may touch them after this.
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while the base class's isLoading flag is set.
        return isLoading;
    }

    /**
     * Reads the label switch in label mode and the Bluetooth switch otherwise; the three helpers
     * below pick their key the same way.
     */
    private boolean readSwitchState() {
        if (fromLabel) {
            return SettingsStore.getLabelSwitch();
        }

        return SettingsStore.getBtSwitch();
    }

    private void saveSwitchState(boolean checked) {
        if (fromLabel) {
            SettingsStore.setLabelSwitch(checked);
        } else {
            SettingsStore.setBtSwitch(checked);
        }
    }

    private String readConnectedAddress() {
        if (fromLabel) {
            return SettingsStore.getLabelAddress();
        }

        return SettingsStore.getBtAddress();
    }

    private void saveConnectedAddress(String address) {
        if (fromLabel) {
            SettingsStore.setLabelAddress(address);
        } else {
            SettingsStore.setBtAddress(address);
        }
    }

    /**
     * True when the other mode's switch is off. Example: in label mode with the Bluetooth switch
     * on, this returns false, so a click on the label switch is undone and the list stays empty.
     */
    private boolean canToggleSwitch() {
        LogUtil2.logWithTag("chl", "label >>>> " + SettingsStore.getLabelSwitch());
        LogUtil2.logWithTag("chl", "bt >>>> " + SettingsStore.getBtSwitch());

        return fromLabel ? !SettingsStore.getBtSwitch() : !SettingsStore.getLabelSwitch();
    }

    @Override
    protected void saveSettings() {

    }

    @Override
    protected void loadSettings() {

    }
}
