// Stand-in for the UVC camera library (com.serenegiant.usb, saki4510t UVCCamera), which is not served: the camera handler's callback interfaces.
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

    public interface CameraCallback {
        void onOpen();

        void onClose();

        void onStartPreview();

        void onStopPreview();

        void onStartRecording();

        void onStopRecording();

        void onError(Exception e);

        void onSupportedSize(java.util.List<com.serenegiant.usb.Size> list);
    }

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] nv21Yuv);
    }

    public interface OnCaptureListener {
        void onCaptureResult(String savePath);
    }
}
