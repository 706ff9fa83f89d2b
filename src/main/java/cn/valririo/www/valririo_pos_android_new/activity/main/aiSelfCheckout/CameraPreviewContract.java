/*
 * Defines what a camera-preview component offers: start and stop, sending a picture, and callbacks
 * for picture-ready and scene-stable.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.graphics.Bitmap;

public interface CameraPreviewContract {
    void setListener(CameraPreviewContract.PictureListener listener);
    /**
     * Receives a picture when sendPicture succeeds, and a signal when motion settles.
     */
    interface PictureListener {
        void onPictureReady(Bitmap bitmap);
        void onScreenStable();
    }
    void startPreview();
    void stopPreview();
    boolean sendPicture();
    void resetState();
    void detach();
    void setPreviewEnabled(boolean enable);
}
