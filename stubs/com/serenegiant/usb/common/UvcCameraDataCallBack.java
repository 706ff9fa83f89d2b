// Stand-in for the UVC camera library (com.serenegiant.usb, saki4510t UVCCamera), which is not served: receives preview frames.
package com.serenegiant.usb.common;

public interface UvcCameraDataCallBack {
    void getData(byte[] data);
}
