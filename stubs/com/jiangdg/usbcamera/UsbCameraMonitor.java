// Stand-in for the jiangdg UVC camera helper (com.jiangdg.usbcamera), which is not served. The USB monitor both helpers share: it
// reports attached and detached USB video devices to the app's listener. No UVC driver runs here, so a camera is
// never opened: a granted permission is answered with onConnectDev(device, false).
package com.jiangdg.usbcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.serenegiant.usb.DeviceFilter;

import java.util.List;

class UsbCameraMonitor {
    interface Events {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);
    }

    private Context context;
    private Events events;
    private BroadcastReceiver receiver;

    void init(Context context, Events events) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.events = events;
    }

    void register() {
        if (context == null || receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null || events == null) {
                    return;
                }
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    events.onAttachDev(device);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    events.onDettachDev(device);
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(receiver, filter);
        if (events != null) {
            for (UsbDevice device : devices()) {
                events.onAttachDev(device);
            }
        }
    }

    void unregister() {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    List<UsbDevice> devices() {
        return DeviceFilter.getCameraDeviceList(context, 0);
    }

    void requestPermission(UsbDevice device) {
        if (device == null || context == null) {
            return;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null && manager.hasPermission(device) && events != null) {
            events.onConnectDev(device, false);
        }
    }

    void release() {
        unregister();
        context = null;
        events = null;
    }

    boolean isReleased() {
        return context == null;
    }
}
