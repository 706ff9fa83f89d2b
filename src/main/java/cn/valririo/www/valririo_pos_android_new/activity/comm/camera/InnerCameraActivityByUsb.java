/*
 * Takes one photo with a USB camera through UsbFaceCamera, which draws into a UVC texture view,
 * and saves it to the path from the intent extra path. The camera is attached in onCreate, its
 * preview starts 500 ms after each onResume, it stops in onPause and it is detached in onDestroy.
 * When UsbFaceCamera reports the photo saved, the activity sets RESULT_OK and finishes.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm.camera;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.main.CameraControl;
import cn.valririo.www.valririo_pos_android_new.activity.main.UsbFaceCamera;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import com.serenegiant.usb.widget.UVCCameraTextureView;

public class InnerCameraActivityByUsb extends BaseActivity {
    @Bind(R.id.camera_view)
    UVCCameraTextureView cameraView;
    @Bind(R.id.take_picture)
    ImageButton takePicture;
    @Bind(R.id.root)
    RelativeLayout root;
    private String path;

    private UsbFaceCamera usbCameraHelper;

    /**
     * A single final instance, so the removeCallbacks call in onPause matches whatever onResume
     * posted.
     */
    private final Runnable startPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            usbCameraHelper.startPreview();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_camera_usb);
        ButterKnife.bind(this);
        path = getIntent().getStringExtra("path");

        usbCameraHelper = new UsbFaceCamera(this, cameraView, true);
        usbCameraHelper.setResultListener(new CameraControl.ResultListener() {
            @Override
            public void onPhotoSaved(String imagePath) {
                LogUtil2.printLong("onPhotoToken");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onDetectLimitReached() {
            }
        });
        usbCameraHelper.attachCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyImmersiveMode();
        // Posted on the button view; onPause removes it, so a pause within 500 ms does not start
        // the preview.
        takePicture.postDelayed(startPreviewRunnable, 500);
    }

    @Override
    protected void onPause() {
        takePicture.removeCallbacks(startPreviewRunnable);
        usbCameraHelper.stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        usbCameraHelper.detach();
        super.onDestroy();
    }

    @OnClick(R.id.take_picture)
    public void onViewClicked() {
        // Each press asks for a photo; unlike the built-in camera screen, there is no flag that
        // waits for the preview to start.
        usbCameraHelper.takePhoto(path);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through cancelAndFinish instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
