/*
 * Previews a UVC camera in cameraView, takes a photo on each tap, and uploads it on a background
 * thread, counting successful uploads on screen. bind injects the views and stores the activity;
 * restartCamera then builds a CameraPreviewManager, attaches it, registers the capture callback
 * and starts the preview 500 ms later. A tap runs startAiDetect, and a failed capture releases the
 * camera and opens AiCameraErrorRestartActivity. stopPreview, startPreview and releaseCamera share
 * the aiCamera field and the releasing flag, so a released manager is dropped and rebuilt on the
 * next startPreview. bind must run before any other method, since it sets activity and cameraView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.MediaUtils;

import com.serenegiant.usb.widget.UVCCameraTextureView;

/**
 * AI商品采集界面.
 */
public class AiCollectView extends RelativeLayout {

  /**
   * Set in bind and used for UI-thread hops, strings, toasts and the loading dialog; null before
   * bind.
   */
  private BaseActivity activity;

  /**
   * The current manager, or null after releaseCamera or before the first restartCamera.
   */
  private CameraPreviewManager aiCamera;

  /**
   * Successful uploads since this view was created; it changes only on the UI thread inside the
   * upload callback.
   */
  private int collectCount = 0;

  /**
   * True from releaseCamera until the next startPreview; while it is set, further releaseCamera
   * calls return at once.
   */
  private boolean releasing = false;

  @Bind(R.id.aicloud_top_rl)
  RelativeLayout aicloudTopRl;
  @Bind(R.id.camera_view)
  UVCCameraTextureView cameraView;
  @Bind(R.id.ai_img_rl)
  RelativeLayout aiImgRl;
  @Bind(R.id.identify_product_tv)
  TextView identifyProductTv;
  @Bind(R.id.aicollect_ll)
  LinearLayout aicollectLl;
  @Bind(R.id.collect_num_tv)
  TextView collectNumTv;

  public AiCollectView(Context context) {
    super(context);
  }

  public AiCollectView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AiCollectView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The views are looked up inside the view argument and assigned to this object; cameraView must
   * be bound before restartCamera uses it.
   */
  public void bind(final BaseActivity activity, AiCollectView view) {
    ButterKnife.bind(this, view);
    this.activity = activity;

    restartCamera();
  }

  public void restartCamera() {
    LogUtil2.printLong("AiCollectView....restartAiCloudCamera--->true");

    // An existing manager that reports isFrameFresh is kept as is; in every other case a new one
    // replaces it.
    if (aiCamera != null && aiCamera.isFrameFresh()) {
      return;
    }

    aiCamera = new CameraPreviewManager(activity, cameraView);
    aiCamera.attachCamera();
    aiCamera.setCallback(new CaptureCallbacks.CaptureListener() {
      @Override
      public void onBitmapReady(final Bitmap bitmap) {
        // The loading dialog and shutter sound go through runOnUiThread, so they work whichever
        // thread delivers the bitmap.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.showLoadingRes(R.string.aicollect_uploading);
            MediaUtils.playShortMedia(activity, "audio/shoot_ok.mp3");
          }
        });

        LogUtil2.printLong("AiCollectView....getBitmap--->true");

        // Saving and uploading run on a new thread. Example: account "Shop01" uploads to
        // "/images/collect/shop01/<today>/" under a "<now>.jpg" name from DateUtils.
        new Thread(new Runnable() {
          @Override
          public void run() {
            ProductImageUploader.saveResizedPhoto(bitmap);
            ProductImageUploader.uploadResizedPhoto(DateUtils.getNowCompactString() + ".jpg",
                "/images/collect/" + GlobalState.valririoAccount.getAccount().toLowerCase() + "/" + DateUtils.getTodayCompact() + "/",
                new ProductImageUploader.UploadCallback() {
                  @Override
                  public void onComplete(final boolean isSuccess, final String imageUrl) {
                    activity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // The dialog is dismissed on both success and failure; only success
                        // changes the counter.
                        activity.dismissLoading();
                        activity.showShortToastText(isSuccess ? "上传成功" : "上传失败");
                        if (isSuccess) {
                          // Pre-increment means the first success shows 1; a count of 2 becomes 3
                          // and "3" is formatted into collect_num.
                          collectNumTv.setText(activity.getResources().getString(R.string.collect_num, "" + (++collectCount)));
                        }
                      }
                    });
                  }
                });
          }
        }).start();
      }

      // An empty capture does nothing here; the loading dialog appears only in onBitmapReady, so
      // nothing is left to dismiss.
      @Override
      public void onCaptureEmpty() {

      }
    });
    // The preview starts 500 ms after attach; the null check covers a release that ran during the
    // delay.
    cameraView.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (aiCamera != null) {
          aiCamera.startPreview();
        }
      }
    }, 500);
  }

  public void startAiDetect() {
    LogUtil2.printLong("AiCollectView....startAiDetect--->true");

    // A null camera or a failed capture releases the manager and opens the restart screen, so the
    // next startPreview rebuilds it through restartCamera.
    if (aiCamera == null || !aiCamera.capturePhoto()) {
      releaseCamera();
      Intent intent = new Intent(activity, AiCameraErrorRestartActivity.class);
      activity.startActivity(intent);
    }
  }

  /**
   * Stopping keeps the manager for a later startPreview; it is released only if needReleaseCamera
   * holds when the 200 ms delay ends.
   */
  public void stopPreview() {
    if (aiCamera != null) {
      aiCamera.stopPreview();

      if (cameraView != null) {
        cameraView.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (KeyboardUtil.needReleaseCamera()) {
              releaseCamera();
            }
          }
        }, 200);
      }
    }
  }

  /**
   * When releasing is set, the old manager has already gone to the release thread, so it is
   * dropped and restartCamera builds a new one.
   */
  public void startPreview() {
    if (releasing) {
      releasing = false;
      aiCamera = null;
    }

    if (aiCamera != null) {
      aiCamera.startPreview();
    } else {
      restartCamera();
    }
  }

  @OnClick(R.id.aicollect_ll)
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.aicollect_ll:
        // A second guard on top of the debouncing listener, so quick repeat taps don't start
        // overlapping captures.
        if (!KeyboardUtil.isFastClick()) {
          startAiDetect();
        }
    }
  }

  /**
   * After this, cameraView is null and restartCamera's postDelayed would dereference it, so
   * restartCamera and startPreview must not run again.
   */
  public void clearAll() {
    releaseCamera();
    aiImgRl = null;
    cameraView = null;
  }

  private void releaseCamera() {
    if (releasing) {
      return;
    }

    releasing = true;
    // Detach and stop run off the UI thread on the manager taken here; aiCamera is nulled right
    // away so a new manager is never touched by this thread.
    final CameraPreviewManager camera = aiCamera;
    aiCamera = null;
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (camera != null) {
          camera.detach();
          camera.stopPreview();
        }
      }
    })
        .start();
  }
}
