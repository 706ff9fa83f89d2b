/*
 * A capture panel that shows a USB camera preview, takes product photos and manages the locally
 * stored label images. setup binds the views, builds a CameraPreviewManager, starts its preview
 * after a delay and counts the stored labels. A tap on the collect button asks the manager for a
 * photo; the bitmap listener saves a resized copy, and on the UI thread it plays a sound and
 * notifies the ShootCallback. The download button starts or cancels the CloudImageSyncer singleton
 * and shows its progress in downloadTv. aiCamera and cameraReleased are shared by all camera
 * methods: releaseCamera drops the instance, and the next startPreview builds a new one.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.MediaUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.util.List;

public class AiMultiCollectView extends RelativeLayout {

    @Bind(R.id.aicloud_top_rl)
    RelativeLayout aicloudTopRl;
    @Bind(R.id.camera_view)
    UVCCameraTextureView cameraView;
    @Bind(R.id.identify_product_iv)
    ImageView identifyProductIv;
    @Bind(R.id.identify_product_tv)
    TextView identifyProductTv;
    @Bind(R.id.aicollect_ll)
    LinearLayout aicollectLl;
    @Bind(R.id.download_ll)
    LinearLayout downloadLl;
    @Bind(R.id.label_ll)
    LinearLayout labelLl;
    @Bind(R.id.label_num_tv)
    TextView labelNumTv;
    @Bind(R.id.download_tv)
    TextView downloadTv;
    @Bind(R.id.single_label_tv)
    TextView singleLabelTv;
    @Bind(R.id.collect_num_tv)
    TextView collectNumTv;

    /**
     * Used for UI-thread posting, strings, toasts and fragment navigation; it stays null until
     * setup runs, so every other method depends on setup having been called first.
     */
    private BaseActivity activity;

    private ShootCallback shootCallback;
    /**
     * Null after releaseCamera or a failed capture; startPreview then recreates it through
     * startCamera.
     */
    private CameraPreviewManager aiCamera;
    // 是否已点击采集。
    public boolean collectRequested = false;
    // 摄像头是否已释放。
    private boolean cameraReleased = false;

    public AiMultiCollectView(Context context) {
        super(context);
    }

    public AiMultiCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AiMultiCollectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ShootCallback {
        void onShootOk();
    }

    /**
     * The views are bound from the passed view rather than from this. activity and callback are
     * stored before startCamera and refreshLabelCount run, because both read them.
     */
    public void setup(BaseActivity activity, AiMultiCollectView view, ShootCallback callback) {
        ButterKnife.bind(this, view);
        this.activity = activity;
        this.shootCallback = callback;
        startCamera();
        refreshLabelCount();
    }

    /**
     * Each call builds and attaches a new manager and replaces aiCamera without releasing the
     * previous one, so callers reach it only when aiCamera is null.
     */
    public void startCamera() {
        aiCamera = new CameraPreviewManager(activity, cameraView);
        aiCamera.attachCamera();
        aiCamera.setCallback(new CaptureCallbacks.CaptureListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                LogUtil2.printLong("AiCollectView....getBitmap--->true");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaUtils.playShortMedia(activity, "audio/shoot_ok.mp3");
                        shootCallback.onShootOk();
                    }
                });
                //保存拍照结果
                ProductImageUploader.saveResizedPhoto(bitmap);
            }

            // An empty capture is ignored: no sound, no callback and no photo saved.
            @Override
            public void onCaptureEmpty() {
            }
        });
        // 延迟500毫秒后开始预览。
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If releaseCamera ran during the 500 ms wait, startPreview sees cameraReleased
                // and builds a new manager instead of resuming this one.
                startPreview();
            }
        }, 500);
    }

    /**
     * capturePhoto only reports whether the request was accepted; the photo itself arrives later
     * through onBitmapReady.
     */
    public void startDetect() {
        // 点击采集按钮拍照
        LogUtil2.printLong("AiCollectView....startAiDetect--->true");

        // A missing camera or a failed capture releases the instance and opens the restart screen.
        // Because the instance is dropped, the next startPreview() creates a new one.
        if (aiCamera == null || !aiCamera.capturePhoto()) {
            // The camera is released before the restart screen opens, so that screen never finds
            // this instance still attached.
            releaseCamera();
            Intent intent = new Intent(activity, AiCameraErrorRestartActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * For example, after stopPreview without a release, aiCamera is kept and its preview resumes.
     * After releaseCamera, the flag is cleared and startCamera attaches a new camera.
     */
    public void startPreview() {
        if (cameraReleased) {
            // 摄像头已释放时，丢弃旧实例并重新创建。
            cameraReleased = false;
            aiCamera = null;
        }
        if (aiCamera != null) {
            aiCamera.startPreview();
        } else {
            startCamera();
        }
    }

    /**
     * The preview stops at once. The camera is released 200 ms later, and only if
     * KeyboardUtil.shouldReleaseCamera() returns true at that moment; otherwise it stays attached
     * and startPreview can resume it.
     */
    public void stopPreview() {
        if (aiCamera != null) {
            aiCamera.stopPreview();
            // 此处延迟关闭摄像头。
            if (cameraView != null) {
                cameraView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (KeyboardUtil.shouldReleaseCamera()) {
                            releaseCamera();
                        }
                    }
                }, 200);
            }
        }
    }

    @OnClick({R.id.aicollect_ll, R.id.download_ll, R.id.label_ll, R.id.single_label_tv})
    public void onViewClicked(View view) {
        // This fast-click guard applies to all four buttons before any per-button check.
        if (KeyboardUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.aicollect_ll:
                //AI采集
                if (System.currentTimeMillis() - KeyboardUtil.lastActionTime < 2300) {
                    return;
                }
                collectRequested = true;
                startDetect();
                break;
            case R.id.download_ll:
                //云端标签图片下载
                if (activity.getString(R.string.ailabel_prepare).equalsIgnoreCase(downloadTv.getText().toString())) {
                    return;
                }
                // A true result from cancel() counts as stopping a running sync and only shows a
                // toast. Otherwise a new sync is set up and started.
                if (CloudImageSyncer.getInstance().cancel()) {
                    // 取消
                    activity.showShortToastText(activity.getString(R.string.ailabel_cancel));
                } else {
                    // 准备
                    downloadTv.setText(activity.getString(R.string.ailabel_prepare));
                    // The callback is installed before startSync so that every event of this run
                    // reaches it. Each event updates the views through runOnUiThread.
                    CloudImageSyncer.getInstance().setCallback(new CloudImageSyncer.SyncCallback() {
                        @Override
                        public void onNetworkUnavailable() {
                            // 网络错误
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadTv.setText(activity.getString(R.string.ailabel_download_task));
                                    activity.showShortToastText(activity.getString(R.string.net_error_warning));
                                }
                            });
                        }

                        @Override
                        public void onProgress(final String progress) {
                            // 下载进度
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadTv.setText(progress);
                                }
                            });
                        }

                        @Override
                        public void onStorageInsufficient() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadTv.setText(activity.getString(R.string.ailabel_download_task));
                                    activity.showShortToastText(activity.getString(R.string.ailabel_lack_space));
                                }
                            });
                        }

                        @Override
                        public void onFinish(final int resultCode) {
                            // 任务完成
                            CloudImageSyncer.getInstance().cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadTv.setText(activity.getString(R.string.ailabel_download_task));
                                    refreshLabelCount();
                                    // Code 0 means no files and code 2 means some downloads
                                    // failed. Any other code only resets the label and the count,
                                    // with no toast.
                                    if (resultCode == 0) {
                                        // 没有文件
                                        activity.showShortToastText(activity.getString(R.string.ailabel_nofile));
                                    } else if (resultCode == 2) {
                                        // 有文件下载错误
                                        activity.showShortToastText(activity.getString(R.string.ailabel_download_error));
                                    }
                                }
                            });
                        }
                    });
                    CloudImageSyncer.getInstance().startSync();
                }

                break;
            case R.id.label_ll:
                // 进入本地标签管理
                AiLabelPageFragment fragment = AiLabelPageFragment.newInstance(ProductImageUploader.labelDir);
                // When the label manager fragment returns a result, the counts are recomputed,
                // because labels may have been added or deleted there.
                fragment.setResultCallback(new BaseFragment.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent result) {
                        refreshLabelCount();
                    }
                });
                activity.startFragmentInContent(fragment, false);
                break;
            case R.id.single_label_tv:
                // 进入单品页
                AiSingleLabelFragment singleLabelFragment = AiSingleLabelFragment.newInstance();
                activity.startFragmentInContent(singleLabelFragment, false);
                break;
        }
    }

    /**
     * The jpg files in the label directory are listed on a new thread, and both counters are then
     * set on the UI thread. A null or empty list shows "0"; for example, 12 files show "12" in
     * both texts.
     */
    public void refreshLabelCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List labels = FileUtils.listJpgFiles(ProductImageUploader.labelDir);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ListUtil.isNotEmpty(labels)) {
                            // 已下载标签计数
                            labelNumTv.setText(activity.getResources().getString(R.string.ailabel_notice, "" + labels.size()));
                            collectNumTv.setText(activity.getResources().getString(R.string.collect_num, "" + labels.size()));
                        } else {
                            labelNumTv.setText(activity.getResources().getString(R.string.ailabel_notice, "0"));
                            collectNumTv.setText(activity.getResources().getString(R.string.collect_num, "0"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only the camera is released here; a running cloud sync is left untouched.
     */
    public void clearAll() {
        releaseCamera();
    }

    /**
     * Repeated calls return at once because of the flag. aiCamera is cleared right away so other
     * methods stop using it, while detach and stopPreview run on a background thread, in that
     * order.
     */
    private void releaseCamera() {
        if (cameraReleased) {
            return;
        } else {
            cameraReleased = true;
        }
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
        }).start();
    }

}
