/*
 * Callbacks through which self-checkout face recognition reports its progress: failure, the
 * captured face, completion, step changes, and whether a face is currently in view.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.graphics.Bitmap;

/**
 * 自助收银的人脸识别过程回调。
 */
public interface FaceDetection {

    interface FaceDetectCallback {
        /** 识别失败(本次会话不再尝试) */
        void onRecognizeFailed();

        /** 拍到人脸 */
        void onFaceCaptured(Bitmap bitmap);

        /** 识别结束 */
        void onRecognizeFinished();

        /** 识别步骤变化 */
        void onStepChanged(int step);

        /** 画面中是否检测到人脸 */
        void onFaceFetched(boolean fetch);
    }
}
