package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.graphics.Bitmap;

// 抓图相关回调
public interface CaptureCallbacks {
    // 抓图结果回调
    public interface CaptureListener {
        // 抓图成功
        void onBitmapReady(Bitmap bitmap);

        // 没有数据
        void onCaptureEmpty();
    }
}
