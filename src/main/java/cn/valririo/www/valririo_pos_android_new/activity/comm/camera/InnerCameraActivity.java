/*
 * Takes one photo with the built-in camera and saves it to the file path given as the intent extra
 * path, then finishes with RESULT_OK. CameraPreviewHelper receives the surface's holder callbacks;
 * it is started 500 ms after each onResume and stopped in onPause. The photoTaken flag controls
 * the button: it becomes true when startPreview succeeds and false once a photo is requested. The
 * button therefore does nothing before the preview runs or while a picture is pending.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm.camera;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.KeyboardUtil;

/**
 * 使用摄像头拍照
 */
public class InnerCameraActivity extends BaseActivity {

    @Bind(R.id.surface_view)
    SurfaceView surfaceView;
    @Bind(R.id.take_picture)
    ImageButton takePicture;
    @Bind(R.id.root)
    RelativeLayout root;
    private String path;

    private CameraPreviewHelper cameraHelper;
    /**
     * Despite the name, true means that a photo may be requested now.
     */
    private boolean photoTaken = false;
    /**
     * Pending delayed preview start posted in onResume.
     */
    private Runnable startPreviewTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_camera);
        ButterKnife.bind(this);

        path = getIntent().getStringExtra("path");

        SurfaceHolder holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        cameraHelper = new CameraPreviewHelper();
        holder.addCallback(cameraHelper);
        cameraHelper.setPhotoCallback(new CameraPreviewHelper.PhotoTakenCallback() {
            @Override
            public void onPhotoTaken() {
                // Runs after the JPEG has been written to path, so the caller can read the file
                // once RESULT_OK arrives.
                LogUtil2.printLong("onPhotoToken");
                photoTaken = true;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyImmersiveMode();
        // A new task is made each time and kept in the field, so that onPause removes exactly the
        // one still pending.
        startPreviewTask = new Runnable() {
            @Override
            public void run() {
                if (cameraHelper.startPreview()) {
                    photoTaken = true;
                }
            }
        };
        surfaceView.postDelayed(startPreviewTask, 500);
    }

    @Override
    protected void onPause() {
        // Removing the pending start first keeps the camera from opening after the activity has
        // paused, if onPause comes within 500 ms of onResume.
        surfaceView.removeCallbacks(startPreviewTask);
        cameraHelper.stopPreview();
        super.onPause();
    }

    @OnClick(R.id.take_picture)
    public void onViewClicked() {
        if(KeyboardUtil.isFastClick()) {
            return;
        }

        if (photoTaken) {
            cameraHelper.takePhoto(path);
            // Cleared at once, so a second press before the picture arrives does not call
            // takePhoto again.
            photoTaken = false;
        }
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
