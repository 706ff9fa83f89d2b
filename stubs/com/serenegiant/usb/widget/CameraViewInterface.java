// Stand-in for the UVC camera library (com.serenegiant.usb, saki4510t UVCCamera), which is not served: the view a camera previews into.
package com.serenegiant.usb.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public interface CameraViewInterface {
    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);

    SurfaceTexture getSurfaceTexture();

    void onPause();

    void onResume();
}
