// Stand-in for the jiangdg UVC camera helper (com.jiangdg.usbcamera), which is not served. Two USB cameras (product and face) with
// their preview views. No UVC driver runs here, so no camera opens and no frame arrives.
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.common.UvcCameraDataCallBack;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.List;

public class UVCMultiCameraHelper {
    private static UVCMultiCameraHelper instance;

    private final UsbCameraMonitor monitor = new UsbCameraMonitor();
    private AbstractUVCCameraHandler.CameraCallback productCameraCallback;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private int facePreviewWidth = 640;
    private int facePreviewHeight = 480;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    public static synchronized UVCMultiCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCMultiCameraHelper();
        }
        return instance;
    }

    public void setproductCameraStateCallback(AbstractUVCCameraHandler.CameraCallback callback) {
        this.productCameraCallback = callback;
    }

    public void setPreviewWidthHeight(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface productView, CameraViewInterface faceView, boolean faceSupported,
                               final OnMyDevConnectListener listener, UvcCameraDataCallBack productFrameCallback,
                               UvcCameraDataCallBack faceFrameCallback) {
        monitor.init(activity, new UsbCameraMonitor.Events() {
            @Override
            public void onAttachDev(UsbDevice device) {
                listener.onAttachDev(device);
            }

            @Override
            public void onDettachDev(UsbDevice device) {
                listener.onDettachDev(device);
            }

            @Override
            public void onConnectDev(UsbDevice device, boolean isConnected) {
                listener.onConnectDev(device, isConnected);
            }
        });
    }

    public void registerUSB() {
        monitor.register();
    }

    public void unregisterUSB() {
        monitor.unregister();
    }

    public int getUsbDeviceCount() {
        return monitor.isReleased() ? 0 : monitor.devices().size();
    }

    public List<UsbDevice> getUsbDeviceList() {
        return monitor.devices();
    }

    public void requestPermission(UsbDevice device) {
        monitor.requestPermission(device);
    }

    public int getFacePreviewWidth() {
        return facePreviewWidth;
    }

    public int getFacePreviewHeight() {
        return facePreviewHeight;
    }

    public boolean isCameraOpened() {
        return false;
    }

    public void startPreview(CameraViewInterface productView, CameraViewInterface faceView) {
    }

    public void stopPreview() {
    }

    public void closeCamera() {
        if (productCameraCallback != null) {
            productCameraCallback.onClose();
        }
    }

    public void release() {
        monitor.release();
    }

    public boolean isReleased() {
        return monitor.isReleased();
    }
}
