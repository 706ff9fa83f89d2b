/*
 * Guides the user through adding a USB receipt or label printer by comparing the connected device
 * list taken before and after the printer is plugged in. The step field drives the flow: step 0
 * takes the first snapshot, step 1 takes the second and finds the difference, step 2 checks
 * permission, step 3 runs a test print and asks for confirmation, and step 4 is done. The next,
 * last and option buttons each read step to pick their action. PermissionReceiver rejoins the flow
 * at confirmPrinter once access is granted, and saveUsbPrinter replaces the stored record for the
 * chosen printer kind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.usb_printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.UsbInfoDao;
import cn.valririo.www.hardware.printer.UsbLabelPrinterConnector;
import cn.valririo.www.hardware.printer.UsbReceiptPrinter;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * USB打印机的添加流程
 */
public class UsbPrinterAddActivity extends BaseActivity {

    //0-小票打印机  1-标签打印机
    private int addType;

    private TextView backTv;
    private AutofitTextView titleTv;
    private TextView msgTv;
    private Button lastStepBtn;
    private Button optionStepBtn;
    private Button nextStepBtn;
    private UsbManager usbManager;

    /**
     * 当前步骤
     */
    private int step = 0;
    /**
     * 第一步用户获取的打印机列表
     */
    private List<UsbDevice> firstDevices;
    /**
     * 第二步用户获取的打印机列表
     */
    private List<UsbDevice> secondDevices;
    /**
     * 通过两次获取打印机列表得到的最新连接的
     */
    private List<UsbDevice> newDevices;
    /**
     * Registered in initListeners and unregistered in onDestroy.
     */
    private PermissionReceiver permissionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_printer_add);

        // Defaults to 0, the receipt flow. Any other value takes the label branches, and the value
        // is also stored as the record's protocolType.
        addType = getIntent().getIntExtra("addType", 0);
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        initViews();
        initListeners();
    }

    protected void initViews() {
        backTv = (TextView) findViewById(R.id.back_tv);
        titleTv = (AutofitTextView) findViewById(R.id.title_tv);
        msgTv = (TextView) findViewById(R.id.msg_tv);
        lastStepBtn = (Button) findViewById(R.id.last_step);
        optionStepBtn = (Button) findViewById(R.id.option_step);
        nextStepBtn = (Button) findViewById(R.id.next_step);
    }

    /**
     * Besides attaching click handlers, this method sets the title from addType and registers the
     * permission receiver, so it must run after initViews has found the views.
     */
    protected void initListeners() {

        if (addType == 0) {
            titleTv.setText(R.string.add_receipt_printer_title);
        } else {
            titleTv.setText(R.string.add_label_printer_title);
        }

        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lastStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1-返回第一步
                if (step == 1) {
                    // Going back to step 0 drops the first snapshot, so the next press takes a
                    // fresh one.
                    step = 0;
                    firstDevices = null;
                    lastStepBtn.setVisibility(View.INVISIBLE);
                    msgTv.setText(getText(R.string.add_printer_step_1));
                    nextStepBtn.setText(getString(R.string.step_next));
                }
                //2-返回第二步
                else if (step == 2) {
                    step = 1;
                    // Going back from step 2 discards the second snapshot and re-shows the next
                    // button, which step 1 hides when it finds no single new device.
                    secondDevices = null;
                    lastStepBtn.setVisibility(View.VISIBLE);
                    nextStepBtn.setVisibility(View.VISIBLE);
                    msgTv.setText(getText(R.string.add_printer_step_2));
                    nextStepBtn.setText(getString(R.string.step_next));
                }
                //3-保存打印机
                else if (step == 3) {
                    // At step 3, confirmPrinter has relabelled this button "no". Choosing it still
                    // saves the printer, but with extraType 1 instead of 0.
                    saveUsbPrinter(1);
                }
            }
        });
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //0-记录当前已连接的设备
                if (step == 0) {
                    step = 1;
                    firstDevices = new ArrayList<>();
                    // getDeviceList maps keys to devices, and only the devices are kept in the
                    // snapshot.
                    HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
                    Iterator<String> deviceIterator = devices.keySet().iterator();
                    while (deviceIterator.hasNext()) {
                        firstDevices.add(devices.get(deviceIterator.next()));
                    }
                    msgTv.setText(getText(R.string.add_printer_step_2));
                    lastStepBtn.setVisibility(View.VISIBLE);
                }
                //1-再次获取已连接的设备
                else if (step == 1) {
                    step = 2;
                    secondDevices = new ArrayList<>();
                    HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
                    Iterator<String> deviceIterator = devices.keySet().iterator();
                    while (deviceIterator.hasNext()) {
                        secondDevices.add(devices.get(deviceIterator.next()));
                    }
                    //判断是否新增了设备
                    //未新增
                    if (secondDevices.size() <= firstDevices.size()) {
                        msgTv.setText(getText(R.string.add_printer_step_fail));
                        nextStepBtn.setVisibility(View.INVISIBLE);
                    }
                    //有新增设备
                    else if (secondDevices.size() > firstDevices.size()) {
                        // Removing the first snapshot leaves only the unknown entries: with 2
                        // before and 3 after, 1 remains. That same list object then becomes
                        // newDevices.
                        secondDevices.removeAll(firstDevices);
                        newDevices = secondDevices;
                        //如果只增加了一个设备
                        if (newDevices.size() == 1) {
                            UsbDevice usbDevice = newDevices.get(0);
                            String usbDeviceInfo = getString(R.string.printer_info_str) + getString(R.string.vid_str) + usbDevice.getVendorId()
                                    + getString(R.string.pid_str) + usbDevice.getProductId()
                                    + getString(R.string.dname_str) + usbDevice.getDeviceName();
                            msgTv.setText(getText(R.string.add_printer_step_3) + "\n" + usbDeviceInfo);
                        }
                        //超过一个或小于一个
                        else {
                            msgTv.setText(getText(R.string.add_printer_step_3_more));
                            nextStepBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                //2-检查打印机权限
                else if (step == 2) {
                    //只有一个新设备时
                    if (newDevices != null && newDevices.size() == 1) {
                        UsbDevice usbDevice = newDevices.get(0);
                        if (usbManager.hasPermission(usbDevice)) {
                            confirmPrinter(UsbPrinterAddActivity.this, usbDevice);
                        } else {
                            // This broadcast action must match the filter registered in
                            // initListeners, or the grant result never reaches PermissionReceiver.
                            PendingIntent permissionIntent = PendingIntent.getBroadcast(UsbPrinterAddActivity.this, 0, new Intent("cn.valririo.www.action.USB_PERMISSION"), 0);
                            usbManager.requestPermission(usbDevice, permissionIntent);
                        }
                    }
                }
                //3-保存打印机
                else if (step == 3) {
                    saveUsbPrinter(0);
                }
                //4-完成的操作
                else if (step == 4) {
                    finish();
                }
            }
        });
        optionStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option button saves as soon as any new device is known, always with
                // extraType 1.
                if (newDevices == null || newDevices.isEmpty()) {
                    return;
                }
                saveUsbPrinter(1);
            }
        });
        permissionReceiver = new PermissionReceiver();
        IntentFilter filter = new IntentFilter("cn.valririo.www.action.USB_PERMISSION");
        registerReceiver(permissionReceiver, filter);
    }

    /**
     * Stores the first new device as a type-2 record whose protocolType is addType and whose
     * extraType is the caller's value. Before saving, it deletes every stored record with type 2
     * and the same protocolType, so this flow keeps one such record per protocol. It then reloads
     * all records into GlobalState.usbInfos and moves to step 4, where next finishes the screen.
     */
    private void saveUsbPrinter(int extraType) {
        SdkUsbInfo sdkUsbInfo = new SdkUsbInfo();
        UsbDevice usbDevice = newDevices.get(0);
        sdkUsbInfo.setVendorId(usbDevice.getVendorId());
        sdkUsbInfo.setProductId(usbDevice.getProductId());
        sdkUsbInfo.setDeviceName(usbDevice.getDeviceName());
        sdkUsbInfo.setProtocolType(addType);
        sdkUsbInfo.setType(2);
        sdkUsbInfo.setExtraType(extraType);

        UsbInfoDao usbInfoDao = UsbInfoDao.getInstance();
        String sql = "type=? AND protocolType=?";
        // The query arguments are strings, so addType is turned into text for the protocolType
        // placeholder.
        List<SdkUsbInfo> sdkUsbInfos = usbInfoDao.query(sql, new String[]{"2", "" + addType});
        for (SdkUsbInfo usbInfo : sdkUsbInfos) {
            usbInfoDao.delete(usbInfo);
        }

        usbInfoDao.save(sdkUsbInfo);
        // Passing a null selection and null arguments reloads every stored record, whatever its
        // type.
        GlobalState.usbInfos = usbInfoDao.query(null, null);

        msgTv.setText(getText(R.string.add_printer_step_ok));
        lastStepBtn.setVisibility(View.INVISIBLE);
        nextStepBtn.setText(getString(R.string.step_finish));
        step = 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset keep a second pass through onDestroy from unregistering the
        // receiver again.
        if (permissionReceiver != null) {
            unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
    }

    /**
     * Enters step 3 and relabels the buttons as no and yes, which map to saveUsbPrinter(1) and
     * saveUsbPrinter(0). It then prints a test page on the device through the receipt or label
     * connector, chosen by addType. It is called directly when permission is already held, and
     * from PermissionReceiver after a grant.
     */
    private void confirmPrinter(Context context, UsbDevice usbDevice) {
        step = 3;
        msgTv.setText(getText(R.string.add_printer_step_4));
        lastStepBtn.setText(getText(R.string.no));
        nextStepBtn.setText(getString(R.string.yes));
        if (addType == 0) {
            UsbReceiptPrinter receiptPrinter = new UsbReceiptPrinter(context, usbDevice);
            receiptPrinter.testPrint();
        } else {
            UsbLabelPrinterConnector labelPrinter = new UsbLabelPrinterConnector(context, usbDevice);
            labelPrinter.testPrint();
        }
    }

    class PermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.valririo.www.action.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (hasPermission) {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // Only a grant for the pending device continues the flow. A grant for
                        // another device, or one that arrives when newDevices is null or empty, is
                        // ignored.
                        if (usbDevice != null && newDevices != null && newDevices.size() > 0 && usbDevice.equals(newDevices.get(0))) {
                            confirmPrinter(context, usbDevice);
                        }
                    } else {
                        // A denial shows a toast and leaves step at 2, so pressing next asks for
                        // permission again.
                        showShortToastById(R.string.can_not_find_device);
                    }
                }
            }
        }
    }
}
