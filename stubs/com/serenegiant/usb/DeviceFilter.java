// Stand-in for the UVC camera library (com.serenegiant.usb, saki4510t UVCCamera), which is not served: picks the attached USB video-class devices (the device_filter
// resource is not read: every device with a video interface counts).
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {
    public static List<UsbDevice> getCameraDeviceList(Context context, int filterXmlRes) {
        List<UsbDevice> result = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return result;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (isCamera(device)) {
                result.add(device);
            }
        }
        return result;
    }

    static boolean isCamera(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }
}
