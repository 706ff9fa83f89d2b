// Stand-in for the jiangdg UVC camera helper (com.jiangdg.usbcamera), which is not served. One USB camera with its preview view.
// No UVC driver runs here, so the camera never opens: isCameraOpened() stays false and no frame or picture arrives.
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.List;

public class UVCCameraHelper {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;

    private static UVCCameraHelper instance;

    private final UsbCameraMonitor monitor = new UsbCameraMonitor();
    private int frameFormat = FRAME_FORMAT_MJPEG;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private AbstractUVCCameraHandler.CameraCallback cameraCallback;
    private AbstractUVCCameraHandler.OnPreViewResultListener previewListener;
    private CameraViewInterface cameraView;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCCameraHelper();
        }
        return instance;
    }

    public void setToNull() {
        synchronized (UVCCameraHelper.class) {
            instance = null;
        }
    }

    public void setDefaultFrameFormat(int format) {
        this.frameFormat = format;
    }

    public void setCameraCallback(AbstractUVCCameraHandler.CameraCallback callback) {
        this.cameraCallback = callback;
    }

    public void setProductPreview(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        this.previewListener = listener;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, final OnMyDevConnectListener listener) {
        this.cameraView = cameraView;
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

    public void requestPermission() {
        requestPermission(0);
    }

    public void requestPermission(int index) {
        List<UsbDevice> devices = monitor.devices();
        if (index >= 0 && index < devices.size()) {
            monitor.requestPermission(devices.get(index));
        }
    }

    public int getUsbDeviceCount() {
        return monitor.isReleased() ? 0 : monitor.devices().size();
    }

    public List<UsbDevice> getUsbDeviceList() {
        return monitor.devices();
    }

    public boolean isCameraOpened() {
        return false;
    }

    public void startPreview(CameraViewInterface view) {
        this.cameraView = view;
    }

    public void stopPreview() {
    }

    public void closeCamera() {
        if (cameraCallback != null) {
            cameraCallback.onClose();
        }
    }

    public void capturePicture(String savePath, AbstractUVCCameraHandler.OnCaptureListener listener) {
    }

    public void release() {
        monitor.release();
        cameraView = null;
    }

    public boolean isReleased() {
        return monitor.isReleased();
    }
}
