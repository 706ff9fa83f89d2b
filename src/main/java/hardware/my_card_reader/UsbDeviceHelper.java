/*
 * Opens a USB device found by vendor and product id and hands out its file descriptor and device
 * path. getDeviceFd must run first: getDevicePath and the descriptor both depend on the device and
 * connection it stores, and release closes that connection.
 */
package hardware.my_card_reader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import cn.valririo.www.log.LogUtil2;

/**
 * 打开指定 vid/pid 的 USB 读卡器，交出文件描述符和设备路径给本地库（MT3NativeFunc）使用
 */
public class UsbDeviceHelper {
    private final UsbManager usbManager;
    private UsbDevice device;
    private UsbDeviceConnection connection;

    public UsbDeviceHelper(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * 找到设备并打开，返回文件描述符；找不到、无权限或打不开返回 -1
     */
    public int getDeviceFd(int vendorId, int productId) {
        // Closes any connection left by an earlier call, so repeated lookups do not leave an old
        // descriptor open.
        release();
        if (usbManager == null) {
            return -1;
        }
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId) {
                device = d;
                break;
            }
        }
        // Only checks permission and does not request it, so without an earlier grant this returns
        // -1.
        if (device == null || !usbManager.hasPermission(device)) {
            LogUtil2.printLong("UsbDeviceHelper: no device or no permission " + vendorId + "/" + productId);
            return -1;
        }
        connection = usbManager.openDevice(device);
        if (connection == null) {
            // device stays set here, so getDevicePath still returns its name even though no
            // descriptor was obtained.
            return -1;
        }
        // Valid only until release closes the connection.
        return connection.getFileDescriptor();
    }

    public String getDevicePath() {
        return device == null ? "" : device.getDeviceName();
    }

    public void release() {
        if (connection != null) {
            connection.close();
        }
        connection = null;
        device = null;
    }
}
