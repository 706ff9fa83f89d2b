/*
 * Connects the USB face camera's result listener to a FaceDetectCallback. A saved photo is
 * reported as a fetched face, then a captured bitmap, then a finished recognition. Reaching the
 * detection limit is reported as a failure. The constructor takes the activity, the preview view
 * and the photo-mode flag, and initialize starts the camera.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.serenegiant.usb.widget.UVCCameraTextureView;

import cn.valririo.www.valririo_pos_android_new.activity.main.CameraControl;
import cn.valririo.www.valririo_pos_android_new.activity.main.UsbFaceCamera;

/**
 * 自助收银用 USB 摄像头做人脸识别：预览、检测、拍照都由 UsbFaceCamera 完成，
 * 这里把它的结果转成 FaceDetection.FaceDetectCallback 的回调。
 */
public class FaceDetector extends UsbFaceCamera {

    public FaceDetector(Activity activity, UVCCameraTextureView view, boolean photoMode) {
        super(activity, view, photoMode);
    }

    public void initialize() {
        init();
    }

    public void setCallback(final FaceDetection.FaceDetectCallback callback) {
        setResultListener(new CameraControl.ResultListener() {
            @Override
            public void onPhotoSaved(String path) {
                // These three calls happen in this order for each saved photo. The bitmap is
                // decoded from the saved path, so it is null if the file cannot be decoded.
                callback.onFaceFetched(true);
                callback.onFaceCaptured(BitmapFactory.decodeFile(path));
                callback.onRecognizeFinished();
            }

            @Override
            public void onDetectLimitReached() {
                callback.onRecognizeFailed();
            }
        });
    }
}
