/*
 * Describes a USB peripheral by protocol, vendor and product ids, a type code and its device name,
 * and matches it against a live Android UsbDevice. isSameDevice builds on isSameType, so a device
 * match always implies a type match.
 */
package cn.valririo.www.mo;

import android.hardware.usb.UsbDevice;

public class SdkUsbInfo {
    private int protocolType;
    private int vendorId;
    private int productId;
    private int type;
    private String deviceName;
    private int extraType;

    public SdkUsbInfo() {
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    /**
     * 同一类型：厂商号和产品号都相同。
     */
    public boolean isSameType(UsbDevice usbDevice) {
        // A null device returns false before any getter is called. For example, stored ids 10 and
        // 20 checked against a device reporting 10 and 21 give false.
        return usbDevice != null && vendorId == usbDevice.getVendorId() && productId == usbDevice.getProductId();
    }

    /**
     * 同一台设备：同一类型且设备名（USB 口）也相同。
     */
    public boolean isSameDevice(UsbDevice usbDevice) {
        // deviceName is checked for null first, so an info with no name never matches any device,
        // even one of the same type.
        return isSameType(usbDevice) && deviceName != null && deviceName.equals(usbDevice.getDeviceName());
    }
}
