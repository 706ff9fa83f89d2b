/*
 * Listens for USB broadcasts and turns events for one device, matched by vendor id 8711 and
 * product id 24, into DeviceEvent posts on the app's event bus. Detaching that device posts device
 * 7 with type 3; a permission result for it on the "com.android.example.USB_PERMISSION" action
 * posts type 1 when granted and type 4 when denied. Attach events and other devices are only
 * logged.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;

public class UsbStateReceiver extends BroadcastReceiver {
    private static String TAG = "usbStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Attach only logs. Detach posts a device event only when the compute stick left.
        if (action.equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED) | action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            LogUtil2.printLong("USB已经连接！");
        } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            LogUtil2.printLong("USB连接断开！");

            // The extra may be absent; the null check keeps such a broadcast from posting
            // anything.
            UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (detachedDevice != null && detachedDevice.getVendorId() == 8711
                    && detachedDevice.getProductId() == 24) {
                DeviceEvent deviceEvent = new DeviceEvent();
                deviceEvent.setDevice(7);
                deviceEvent.setType(3);
                BusProvider.getInstance().post(deviceEvent);
            }

        } else if (action.equals("com.android.example.USB_PERMISSION")) {
            // The permission branch is serialized on the receiver instance.
            synchronized (this) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    // compute stick vendor / product id
                    if (usbDevice.getVendorId() == 8711
                            && usbDevice.getProductId() == 24) {
                        // A missing grant extra counts as denied, since the default is false.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            LogUtil2.printLong(TAG + "计算棒USB授权成功");
                            DeviceEvent deviceEvent = new DeviceEvent();
                            deviceEvent.setDevice(7);
                            deviceEvent.setType(1);
                            BusProvider.getInstance().post(deviceEvent);
                        } else {
                            LogUtil2.printLong(TAG + "计算棒USB授权失败");
                            DeviceEvent deviceEvent = new DeviceEvent();
                            deviceEvent.setDevice(7);
                            deviceEvent.setType(4);
                            BusProvider.getInstance().post(deviceEvent);
                        }
                    }
                }
            }
        }
    }
}
