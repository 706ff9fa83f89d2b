// Stand-in for the ZQ printer SDK (com.printer), which is not served: a USB printer, the index-th attached device (optionally of a given
// vendor / product id) that the app has permission for; data goes to its first bulk OUT endpoint.
package com.printer.transport;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbPort implements Port {
    private final Context context;
    private final int index;
    private final int vendorId;
    private final int productId;
    private UsbDeviceConnection connection;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;

    public UsbPort(Context context, int index) {
        this(context, index, -1, -1, 0);
    }

    public UsbPort(Context context, int index, int vendorId) {
        this(context, index, vendorId, -1, 0);
    }

    public UsbPort(Context context, int index, int vendorId, int productId) {
        this(context, index, vendorId, productId, 0);
    }

    public UsbPort(Context context, int index, int vendorId, int productId, int baudRate) {
        this.context = context;
        this.index = index;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    private List<UsbDevice> matchingDevices(UsbManager manager) {
        List<UsbDevice> list = new ArrayList<>();
        for (UsbDevice device : manager.getDeviceList().values()) {
            if ((vendorId < 0 || device.getVendorId() == vendorId) && (productId < 0 || device.getProductId() == productId)) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public int connect() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbDevice> devices = matchingDevices(manager);
        if (index < 0 || index >= devices.size()) {
            return -1;
        }
        UsbDevice device = devices.get(index);
        if (!manager.hasPermission(device) || device.getInterfaceCount() == 0) {
            return -3;
        }
        connection = manager.openDevice(device);
        if (connection == null) {
            return -1;
        }
        UsbInterface intf = device.getInterface(0);
        if (!connection.claimInterface(intf, true)) {
            return -1;
        }
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT && outEndpoint == null) {
                    outEndpoint = ep;
                } else if (ep.getDirection() == UsbConstants.USB_DIR_IN && inEndpoint == null) {
                    inEndpoint = ep;
                }
            }
        }
        return outEndpoint == null ? -1 : 0;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.close();
        }
        connection = null;
        outEndpoint = null;
        inEndpoint = null;
    }

    @Override
    public int writeData(byte[] buffer) {
        if (connection == null || outEndpoint == null) {
            return -2;
        }
        return connection.bulkTransfer(outEndpoint, buffer, buffer.length, 3000);
    }

    @Override
    public int readData(byte[] buffer, int count, int timeout) {
        if (connection == null || inEndpoint == null) {
            return -1;
        }
        return connection.bulkTransfer(inEndpoint, buffer, Math.min(count, buffer.length), timeout);
    }

    @Override
    public void setParam(int key, String value) {
    }

    @Override
    public boolean isBle() {
        return false;
    }

    @Override
    public String[] listDevices(boolean detail) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<String> names = new ArrayList<>();
        int i = 0;
        for (UsbDevice device : matchingDevices(manager)) {
            names.add(detail ? "USB" + i + ":" + device.getVendorId() + ":" + device.getProductId() : "USB" + i);
            i++;
        }
        return names.toArray(new String[0]);
    }
}
