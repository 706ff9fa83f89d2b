/*
 * Declares a camera's lifecycle and session calls, plus a listener through which it reports a
 * saved photo or a reached detection limit.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

public interface CameraControl {

    void init();
    void resetSession(boolean searchMode);
    void startPreview();
    void stopPreview();
    void attachCamera();
    void detach();
    int getStatus();
    void setResultListener(ResultListener listener);

    interface ResultListener {

        void onPhotoSaved(String path);
        void onDetectLimitReached();
    }
}
