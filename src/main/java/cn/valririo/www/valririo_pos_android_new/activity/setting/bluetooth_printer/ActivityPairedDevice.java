/*
 * Lists the device's bonded Bluetooth devices and connects the chosen one as the printer. onResume
 * rebuilds the list from BluetoothAdapter each time, so devices paired in system settings appear
 * on return. A tap replaces the RFCOMM socket held in GlobalState, bonds the device if it is not
 * bonded, and connects on a worker thread. The outcome is posted as a message code to
 * ConnectHandler, which runs on the main thread and updates the list, the loading dialog and the
 * toasts. On success the device address and the Bluetooth printer flag are saved in SettingsStore.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.bluetooth_printer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.service.clientdisplay.PrintService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 已配对的蓝牙设备
 */
public class ActivityPairedDevice extends BaseActivity {

    private TextView backTv;
    private TextView titleTv;
    private ListView deviceListView;
    private Button operationButton;
    private AdapterBluetooth deviceAdapter;
    /**
     * Filled in onResume from the bonded set and null when nothing is bonded; list positions index
     * into it.
     */
    private List<BluetoothDevice> pairedDevices;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created in the constructor without a Looper argument, so it binds to the main thread's
     * Looper, and messages sent from the worker thread are handled there.
     */
    private ConnectHandler handler;

    public ActivityPairedDevice() {
        this.handler = new ConnectHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_printer_select);

        findViews();

        setupListeners();
    }

    protected void findViews() {
        backTv = (TextView) findViewById(R.id.back_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        deviceListView = (ListView) findViewById(R.id.allready_pair_bluetooth_device_lv);
        operationButton = (Button) findViewById(R.id.operation_bluetooth_btn);
    }

    protected void setupListeners() {
        titleTv.getPaint().setFakeBoldText(true);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Opens the system Bluetooth screen for pairing, the same action as openBluetoothSettings.
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pairedDevices, which backs the adapter set in onResume.
                final BluetoothDevice bluetoothDevice = pairedDevices.get(position);
                LogUtil2.printLong("KKKKKK deviceClass = " + bluetoothDevice.getBluetoothClass().getDeviceClass());

                //已经连接此打印机
                if (bluetoothDevice.getAddress().equals(SettingsStore.getBluetoothPrinterAddress())
                        && GlobalState.bluetoothSocket != null) {
                    showShortToastById(R.string.printer_has_connected);
                    return;
                }

                // Fallback service UUID, used unless the device reports its own.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                /**
                 * API 15 提供获取UUID方法
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    ParcelUuid[] uuids = bluetoothDevice.getUuids();
                    LogUtil2.printLong("KKKKKKKK uuids = " + uuids);
                    if (uuids != null && uuids.length > 0) {
                        for (ParcelUuid parcelUuid : uuids) {
                            LogUtil2.printLong("KKKKKKKK parcelUuid = " + parcelUuid);
                        }

                        // Only the first reported UUID is used; a null or empty array keeps the
                        // fallback.
                        uuid = uuids[0].getUuid();
                    }
                }


                try {
                    // Stored globally before connecting. The check above and AdapterBluetooth
                    // treat a non-null socket as the connected printer. The previous socket is
                    // closed only when no print is running.
                    if (!PrintService.getInstance().isPrinting() && GlobalState.bluetoothSocket != null) {
                        try {
                            GlobalState.bluetoothSocket.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                        GlobalState.bluetoothSocket = null;
                    }
                    // This only creates the socket; the blocking connect happens later in
                    // connectDevice.
                    GlobalState.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);

                    // The handler cancels any running discovery before the connect starts.
                    handler.sendEmptyMessage(76495);

                    LogUtil2.printLong("KKKKKKK bluetoothDevice.getBondState() = " + bluetoothDevice.getBondState());
                    //设备已配对
                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        LogUtil2.printLong("strat connectDevice");
                        connectDevice(bluetoothDevice);
                    } else {
                        // createBond is called by reflection. A true result starts the connect at
                        // once, and false shows the not-a-printer toast; any reflection failure
                        // below opens the system Bluetooth settings instead.
                        Boolean returnValue = (Boolean) BluetoothDevice.class.getMethod("createBond").invoke(bluetoothDevice);

                        if (returnValue) {
                            connectDevice(bluetoothDevice);
                        } else {
                            LogUtil2.printLong("KKKKKKK 22222");
                            showShortToastById(R.string.maybe_not_printer);
                        }
                    }
                } catch (IOException e) {
                    // Socket creation failed: the error is only logged, and no toast or loading
                    // dialog is shown.
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    openBluetoothSettings();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    openBluetoothSettings();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    openBluetoothSettings();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    openBluetoothSettings();
                }
            }
        });
    }

    private void openBluetoothSettings() {
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //连接蓝牙设备
    protected void connectDevice(final BluetoothDevice device) {
        // connect blocks, so it runs off the main thread; results go back as handler code 764953
        // for success and 764954 for failure.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil2.printLong("PPPPPP RamStatic.bluetoothSocket");
                    if (GlobalState.bluetoothSocket != null) {
                        GlobalState.bluetoothSocket.connect();
                    }
                    // The address and the printer flag are saved before the success message is
                    // posted.
                    SettingsStore.setBluetoothPrinterAddress(device.getAddress());
                    SettingsStore.setUseBluetoothPrinter(true);
                    handler.sendEmptyMessage(764953);
                } catch (IOException e) {
                    LogUtil2.printLong("connect fail");
                    handler.sendEmptyMessage(764954);
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // The loading dialog is shown right after the thread starts, and the handler dismisses it
        // in both outcome cases.
        showLoadingRes(R.string.printer_connectting);
    }

    @Override
    protected void onResume() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            // The bonded set is read again on every resume, so devices paired or removed in system
            // settings show up.
            Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
            if (null != set && set.size() > 0) {
                pairedDevices = new ArrayList<>(set);
                deviceAdapter = new AdapterBluetooth(this, pairedDevices);
                deviceListView.setAdapter(deviceAdapter);
                operationButton.setText(getString(R.string.bluetooth_printer_update_str));
            } else {
                pairedDevices = null;
                operationButton.setText(getString(R.string.bluetooth_printer_add_str));
                deviceListView.setAdapter(null);
                // With nothing bonded, the global socket reference and the stored address are
                // cleared; the socket is dropped without being closed.
                GlobalState.bluetoothSocket = null;
                SettingsStore.setBluetoothPrinterAddress("");
            }
        } else {
            // Without an adapter, the list and pairedDevices keep their previous values.
            showShortToastById(R.string.has_no_bluetooth_printer);
        }
        super.onResume();
    }


    protected class ConnectHandler extends Handler {
        protected final WeakReference<Activity> activityRef;

        public ConnectHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are ignored.
            if (activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                // connecting
                case 76495:
                    // bluetoothAdapter was set in onResume, which precedes any item tap.
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    break;
                // connected
                case 764953:
                    // The new adapter reads the remote device of the now-connected socket, so the
                    // selection mark moves to it.
                    deviceAdapter = new AdapterBluetooth(ActivityPairedDevice.this, pairedDevices);
                    deviceListView.setAdapter(deviceAdapter);
                    dismissLoading();
                    showShortToastById(R.string.printer_connect_success);
                    break;
                // connection failed
                case 764954:
                    // On failure the socket is closed and cleared, so the list and the
                    // already-connected check both treat no printer as connected.
                    if (GlobalState.bluetoothSocket != null) {
                        try {
                            GlobalState.bluetoothSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    GlobalState.bluetoothSocket = null;
                    dismissLoading();
                    showShortToastById(R.string.printer_connect_fail);
                    break;
                // disconnected
                case 764952:
                    // The adapter is rebuilt as in the success case, so the selection mark follows
                    // the current socket.
                    deviceAdapter = new AdapterBluetooth(ActivityPairedDevice.this, pairedDevices);
                    deviceListView.setAdapter(deviceAdapter);
                    dismissLoading();
                    showShortToastById(R.string.printer_disconnect);
                    break;
            }
        }
    }
}
