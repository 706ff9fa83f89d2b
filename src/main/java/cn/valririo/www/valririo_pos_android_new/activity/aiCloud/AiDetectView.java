/*
 * Runs a camera-based product recognition screen for checkout. It captures a frame from a USB
 * camera and sends the JPEG either to a USB compute stick through UsbHostManager or uploads it as
 * base64 for server detection. Results are filtered by confidence, mapped to enabled products,
 * added to the shared checkout context and drawn as tappable boxes over the captured photo.
 * Tapping a box offers replacements taken from recommendation records, long-pressing removes it
 * and lowers the cart quantity, and tapping the bare photo offers to add a product. init must run
 * before anything else because it binds views, registers on the event bus and starts the camera,
 * recommendation list and model state; clearAll undoes this. The machine results (detectResult),
 * the manual results (userDetectResult) and detectedProducts are shared by the recognition
 * callbacks, the overlay handlers and the cart edits.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.AiCalculateRodsTable;
import cn.valririo.www.database.AiRecommendDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.RecommendationRuleDao;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.mo.AiOperateLog;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.AiResultParser;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.ModelDownloadDialog;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.UsbHostManager;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.DownloadEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.AiCurrentScene;
import cn.valririo.www.vo.AiDetect;
import cn.valririo.www.vo.AiLocation;
import cn.valririo.www.vo.AiRecommend;
import cn.valririo.www.vo.AiResult;
import cn.valririo.www.vo.SdkProduct;

import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AiDetectView extends RelativeLayout {

    /**
     * Hint views inflated by addReplaceNotice and addDeleteNotice; they are kept in fields so that
     * unchecking the notice checkbox can remove them from customLayout without redrawing.
     */
    View noticeReplaceView;
    View noticeDeleteView;
    /**
     * Every bound view is null until init calls ButterKnife.bind, and clearAll sets aiImgRl,
     * customLayout and cameraView back to null, so view code may only run between those two calls.
     */
    @Bind(R.id.ai_img_rl)
    RelativeLayout aiImgRl;
    @Bind(R.id.aicloud_add)
    ImageView aicloudAdd;
    @Bind(R.id.aicloud_notice_tv)
    TextView aicloudNoticeTv;
    @Bind(R.id.aicloud_re_detect_ll)
    LinearLayout aicloudReDetectLl;
    @Bind(R.id.aicloud_top_rl)
    RelativeLayout aicloudTopRl;
    @Bind(R.id.custom_layout)
    CustomLayout customLayout;
    @Bind(R.id.identify_product_iv)
    ImageView identifyProductIv;
    @Bind(R.id.identify_product_tv)
    TextView identifyProductTv;
    @Bind(R.id.loading_ll)
    LinearLayout loadingLl;
    @Bind(R.id.identify_product_ll)
    LinearLayout identifyProductLl;
    @Bind(R.id.identify_product_ll_2)
    LinearLayout identifyProductLl2;
    @Bind(R.id.notice_cb)
    CheckBox noticeCb;
    @Bind(R.id.notice_overlay_detect)
    LinearLayout noticeOverlayDetect;
    @Bind(R.id.notice_re_detect)
    LinearLayout noticeReDetect;
    @Bind(R.id.notice_add)
    LinearLayout noticeAdd;
    @Bind(R.id.aicloud_overlay_detect_ll)
    LinearLayout aicloudOverlayDetectLl;
    @Bind(R.id.model_time_tv)
    TextView modelTimeTv;
    @Bind(R.id.camera_view)
    UVCCameraTextureView cameraView;
    @Bind(R.id.aicloud_log_tv)
    TextView aicloudLogTv;
    @Bind(R.id.aicloud_menu)
    ImageView aicloudMenu;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.first_recommend_ll)
    LinearLayout firstRecommendLl;
    @Bind(R.id.first_recommend_name_tv)
    TextView firstRecommendNameTv;
    @Bind(R.id.first_recommend_detail_tv)
    TextView firstRecommendDetailTv;
    @Bind(R.id.num_tv)
    TextView numTv;
    @Bind(R.id.aicloud_recommend_tv)
    TextView aicloudRecommendTv;
    @Bind(R.id.pb_loading)
    ProgressBar pbLoading;
    @Bind(R.id.recommend_rl)
    RelativeLayout recommendRl;
    @Bind(R.id.second_recommend_ll)
    LinearLayout secondRecommendLl;
    @Bind(R.id.second_recommend_name_tv)
    TextView secondRecommendNameTv;
    @Bind(R.id.second_recommend_detail_tv)
    TextView secondRecommendDetailTv;
    @Bind(R.id.third_recommend_ll)
    LinearLayout thirdRecommendLl;
    @Bind(R.id.third_recommend_name_tv)
    TextView thirdRecommendNameTv;
    @Bind(R.id.third_recommend_detail_tv)
    TextView thirdRecommendDetailTv;

    /**
     * Refreshed from SettingsStore by refreshModelState; onBitmapReady reads it to choose between
     * sending the photo to the compute stick and uploading it to the server.
     */
    public static boolean usbCalcEnabled = false;
    /**
     * Set to true by every replace, add or delete, and cleared by resetView and by the re-detect
     * button.
     */
    public static boolean replaceDone = false;
    /**
     * Used in pixels both as the side of a manually added box and, halved to 125, as the offset
     * that moves the box's top-left corner up and left from the touch point.
     */
    private final int boxSize = 250; //选中商品呈现的方框框选大小
    /**
     * Created fresh on each identify click; the overlay click, re-detect and add buttons stamp
     * their times onto it only when it is non-null.
     */
    public static AiOperateLog operateLog;          // 操作日志(对象)
    /**
     * Reset by restartDetect and also by every appendLog call, so each logged duration measures
     * the time since the previous log entry and not since detection started.
     */
    public static long startTime = 0;               // 执行开始时间
    /**
     * detectRequested is set by the identify and re-detect buttons, allProductsRequested by the
     * add button, and resetView clears both.
     */
    public boolean detectRequested = false;         // 是否以检测
    public boolean allProductsRequested = false;    // 使用全部商品进行替换
    /**
     * Machine detection result after filterByThreshold; replacements and deletions modify its
     * result list in place, and redrawOverlays draws from it.
     */
    private AiDetect detectResult;
    /**
     * Boxes the user placed by hand. restartDetect sets it to null, and applyReplacement creates
     * it lazily on the first manual add.
     */
    private AiDetect userDetectResult;                // 手动选中的检测结果
    /**
     * Set by a tap on the bare photo (no result, with touch coordinates) or by a tap on a box
     * (with that result); applyReplacement reads it to decide what to change.
     */
    private AiCurrentScene currentScene;              // 当前标记的操作场景，用于本次操作完成后调用
    private BaseActivity activity;
    private WarningDialogFragment alertDialog;
    /**
     * Set to null by releaseCamera and rebuilt by restartCamera; restartDetect treats null as a
     * capture failure.
     */
    private CameraPreviewManager cameraHelper;// 摄像头帮助类
    /**
     * Supplied by init; switched off when a replacement is applied and back on when a dialog or
     * the replace page ends without a change.
     */
    private DetectCallback detectCallback;
    // 识别加入购物车的商品
    List<Product> detectedProducts = new ArrayList<>();
    // 推荐列表中显示的商品
    List<SdkProduct> recommendedSdkProducts = new ArrayList<>();

    /**
     * 识别计算棒结果的回调
     */
    UsbHostManager.RecognizeListener resultListener = new UsbHostManager.RecognizeListener() {
        // Runs off the UI thread: it parses and filters the raw stick output there, including
        // database lookups, and moves only the field and view updates onto the UI thread.
        @Override
        public void onRecognized(List<byte[]> results) {
            // At this point startTime was last reset by the capture-time log in onBitmapReady, so
            // this figure covers sending the JPEG until the results arrived.
            String netTime = "服务器识别用时：" + (System.currentTimeMillis() - startTime) + "mm";
            appendLog(netTime);

            List<AiResult> aiResults = AiResultParser.parse(results);
            // When nothing could be parsed, detectResult and detectedProducts keep their previous
            // contents, and only the button is restored.
            if (ListUtil.isNullOrEmpty(aiResults)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showShortToastText("识别结果为空");
                        setDetectingUi(true);
                    }
                });
                return;
            }

            AiDetect newDetect = new AiDetect();
            newDetect.setResult(aiResults);
            //根据阈值过滤，筛选识别解雇
            final AiDetect filteredDetect = filterByThreshold(newDetect);

            final List<Product> newProducts = new ArrayList<>();
            // Each surviving result becomes a separate quantity-one product, so two boxes with the
            // same barcode add two entries to the cart call.
            for (AiResult result : filteredDetect.getResult()) {
                newProducts.add(new Product(result.getSdkProduct(), BigDecimal.ONE));
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The swap is done on the UI thread so that the overlay click handlers, which
                    // read these lists on the same thread, never see a half-filled list.
                    detectResult = filteredDetect;
                    detectedProducts.clear();
                    detectedProducts.addAll(newProducts);
                    // If every result was filtered out, detectResult still becomes the empty
                    // filtered result and the cart is left untouched.
                    if (ListUtil.isNotNullOrEmpty(detectedProducts)) {
                        GlobalState.checkoutContext.addProducts(detectedProducts);
                        redrawOverlays();
                    } else {
                        activity.showShortToastText("计算棒识别，识别失败1");
                    }
                    // The button is restored on both branches, so the screen never stays in the
                    // loading state after a stick result.
                    setDetectingUi(true);
                }
            });
        }

        @Override
        public void onError(String message) {
            // Stick errors are shown as a toast and the button is re-enabled; detection state is
            // not touched.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showShortToastText(message);
                    setDetectingUi(true);
                }
            });
        }

    };

    public AiDetectView(Context context) {
        super(context);
    }

    public AiDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AiDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * customView is the view that ButterKnife binds into, and activity is used for dialogs, toasts
     * and UI-thread posts throughout, so this must be called once before any other method.
     */
    public void init(BaseActivity activity, AiDetectView customView, DetectCallback detectCallback) {
        ButterKnife.bind(this, customView);
        BusProvider.getInstance().register(this);
        this.activity = activity;
        this.detectCallback = detectCallback;
        // A tap on the captured photo (not on a box, since the boxes sit in customLayout) starts a
        // manual add at the tapped point.
        aiImgRl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Repeated touches inside the fast-click window are ignored, so one tap does not
                // open several dialogs.
                if (KeyboardUtil.isFastClick()) {
                    return false;
                }
                // Marks the cashier sign with the DAO's product key before the manual flow starts;
                // box taps set it to the result's barcode instead.
                GlobalState.checkoutContext.cashierSign = AiRecommendDao.hasProductKey;
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The point is shifted by half a box only when it is far enough from the edge. For
                // a touch at (300, 80): x becomes 175, while y stays 80 because 80 is not above
                // 125.
                if (x > boxSize / 2) {
                    x -= boxSize / 2;
                }
                if (y > boxSize / 2) {
                    y -= boxSize / 2;
                }
                // Records the adjusted point with no result attached; applyReplacement later uses
                // the point as the box position.
                currentScene = new AiCurrentScene(null, false, x, y, true);
                //在点击位置手动添加商品
                showReplaceOptions(false, null);
                // Returning false on the down event means the view does not receive the rest of
                // the gesture, so this listener runs once per tap.
                return false;
            }
        });
        //提示开关
        noticeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil2.printLong("noticeCb....." + isChecked);
                // When turned on, the overlay and re-detect hints appear only if
                // identifyProductLl2 is visible, which setDetectingUi(true) arranges once a
                // detection has finished.
                if (isChecked) {
                    if (identifyProductLl2.getVisibility() == View.VISIBLE) {
                        noticeOverlayDetect.setVisibility(View.VISIBLE);
                        noticeReDetect.setVisibility(View.VISIBLE);
                    } else {
                        noticeOverlayDetect.setVisibility(View.GONE);
                        noticeReDetect.setVisibility(View.GONE);
                    }
                } else {
                    // When turned off, all hint views are hidden and the two inline notices are
                    // pulled out of customLayout without redrawing the boxes.
                    noticeAdd.setVisibility(View.GONE);
                    noticeOverlayDetect.setVisibility(View.GONE);
                    noticeReDetect.setVisibility(View.GONE);
                    if (noticeReplaceView != null) {
                        customLayout.removeView(noticeReplaceView);
                    }
                    if (noticeDeleteView != null) {
                        customLayout.removeView(noticeDeleteView);
                    }
                }
                // The choice is persisted, and init reads it back on the next start.
                SettingsStore.setAiNoticeEnabled(isChecked);
            }
        });

        //从缓存设置中读取
        noticeCb.setChecked(SettingsStore.isAiNoticeEnabled());

        // Runs after the listeners are attached so that restoring the checkbox state above has
        // already synced the hint visibility.
        restartCamera();//初始化摄像
        refreshRecommendList();//初始化智能推荐条
        refreshModelState();//刷新识别模型的状态

    }

    /**
     * 收到设备变化事件
     *
     * @param deviceEvent
     */
    @com.squareup.otto.Subscribe
    public void onDeviceChange(DeviceEvent deviceEvent) {
        // Delivered through the event bus registration made in init. Only device code 7 is
        // handled: types 1 and 4 re-read the model state and reconnect, and type 3 only marks the
        // stick as detached.
        LogUtil2.printLong("onDeviceChange event = " + deviceEvent);
        if (deviceEvent.getDevice() != 7) {
            return;
        }

        if (deviceEvent.getType() == 1) {
            refreshModelState();
        } else if (deviceEvent.getType() == 4) {
            refreshModelState();
        } else if (deviceEvent.getType() == 3) {
            UsbHostManager.getInstance().setDeviceAttached(false);
        }
    }

    /**
     * 刷新识别模型状态
     */
    private void refreshModelState() {
        // Called from init, from device events and when a capture finds the stick disconnected;
        // each call re-reads the setting and, if enabled, asks UsbHostManager to connect with
        // deviceListener.
        usbCalcEnabled = SettingsStore.isUsbComputeStickEnabled();
        if (usbCalcEnabled) {
            String status = AiCalculateRodsTable.getInstance().getRknnStatusText();
            modelTimeTv.setText(status);
            modelTimeTv.setVisibility(VISIBLE);
            UsbHostManager.getInstance().connect(deviceListener);
        } else {
            modelTimeTv.setVisibility(GONE);
            LogUtil2.printLong("jcs---->未设置使用计算棒");
        }
    }

    /**
     * 计算棒连接回调，可以从回调获知设备的插拔
     */
    private UsbHostManager.UsbConnectionCallback deviceListener = new UsbHostManager.UsbConnectionCallback() {
        @Override
        public void onConnectionChanged(boolean isConnected, boolean hasDevice) {
            // Three cases: connected with a device registers the model and recognition listeners;
            // no device shows a single warning dialog; a device that is present but not connected
            // only restores the button.
            if (isConnected && hasDevice) {
                UsbHostManager.getInstance().setModelListener(modelListener);//设备连接成功监听模型更新。 模型更新的结果会在modelListener回调
                UsbHostManager.getInstance().setRecognizeListener(resultListener);//设备连接成功监听识别结果。
            } else if (!hasDevice) {
                // A non-null alertDialog means a warning is already on screen, so repeated
                // disconnect callbacks do not stack dialogs; each way of closing it clears the
                // field again.
                if (alertDialog == null) {
                    alertDialog = WarningDialogFragment.ofMessage("请检查先插入usb计算棒，否则无法使用识别");
                    alertDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            resetDetectState();
                            alertDialog = null;
                        }

                        @Override
                        public void onConfirmCancel() {
                            resetDetectState();
                            alertDialog = null;
                        }

                        @Override
                        public void onSkipCancel() {
                            resetDetectState();
                            alertDialog = null;
                        }
                    });
                    alertDialog.showInActivity(activity);
                }
            } else if (!isConnected) {
                // The button is restored after the usual half-second delay, and no dialog is
                // shown.
                resetDetectState();
            }

        }
    };

    /**
     * 收到模型文件信息后显示模型更新窗口
     */
    private UsbHostManager.ModelListener modelListener = new UsbHostManager.ModelListener() {
        @Override
        public void onModelFilesReceived(List<AiModelFile> modelFiles) {
            // The stick reports its model files; the handling runs on the UI thread because it
            // creates a dialog.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //检查本地label_rknn.pbtxt frozen_inference_graph.rknn是否存在
                    File pbtxtFile = new File(PathConfig.AI_MODEL_DIR + "label_rknn.pbtxt");
                    File rknnFile = new File(PathConfig.AI_MODEL_DIR + "frozen_inference_graph.rknn");
                    LogUtil2.printLong("dddddd  pbtxtFile = " + pbtxtFile.lastModified());
                    LogUtil2.printLong("dddddd  rnkkFile = " + rknnFile.lastModified());
                    // Example: if both local model files exist and the reported list lacks the
                    // library zip, the flag ends false; if the zip is listed, or either local file
                    // is missing, it stays true.
                    boolean showDownloadDialog = true;
                    if (rknnFile.exists() && pbtxtFile.exists()) {
                        showDownloadDialog = false;
                        for (AiModelFile aiModelFile : modelFiles) {
                            if ("pspl_libusb.zip".equals(aiModelFile.getFileName())) {
                                showDownloadDialog = true;
                            }
                        }
                        LogUtil2.printLong("jcs---->本地有存在无需下载");
                    }

                    // The dialog is constructed and shown in every case; the flag only tells it
                    // whether downloading is needed.
                    new ModelDownloadDialog(activity, modelFiles, showDownloadDialog, R.style.TransParentDialogStyle, new ModelDownloadDialog.DownloadCallback() {
                        @Override
                        public void onAllDownloaded(List<AiModelFile> downloadFiles) {//下载成功
                            // After downloading, the model file takes precedence: if both the
                            // model and the library zip were downloaded, only the two model files
                            // are sent.
                            boolean hasModelFile = false;
                            boolean hasLibFile = false;
                            for (AiModelFile file : downloadFiles) {
                                if ("frozen_inference_graph.rknn".equals(file.getFileName())) {
                                    hasModelFile = true;
                                }
                                if ("pspl_libusb.zip".equals(file.getFileName())) {
                                    hasLibFile = true;
                                }
                            }
                            if (hasModelFile) {
                                File pbtxtFile = new File(PathConfig.AI_MODEL_DIR + "label_rknn.pbtxt");
                                File rknnFile = new File(PathConfig.AI_MODEL_DIR + "frozen_inference_graph.rknn");

                                LogUtil2.printLong("jcs---->pbtxtFile.lastModified = " + new Date(pbtxtFile.lastModified()));
                                LogUtil2.printLong("jcs---->rknnFile.lastModified = " + new Date(rknnFile.lastModified()));
                                // The status event is posted before sending so that listeners can
                                // show progress while the transfer runs.
                                BusProvider.getInstance().post(
                                        new DownloadEvent("准备传输数据给计算棒...", 0, 0));
                                UsbHostManager.getInstance().sendModelFiles(UsbHostManager.readFile(pbtxtFile),
                                        UsbHostManager.readFile(rknnFile));
                            } else if (hasLibFile) {
                                File libFile = new File(PathConfig.AI_MODEL_DIR + "pspl_libusb.zip");
                                UsbHostManager.getInstance().sendLibFile(UsbHostManager.readFile(libFile));
                            }
                        }

                        @Override
                        public void onSuccess(String message) {//拷贝文件成功
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //弹窗提示用户更新成功
                                    WarningDialogFragment.ofMessage(StringUtils.isValidString(message) ? message : "模型更新成功")
                                            .showInActivity(activity);
                                    // The status text is re-read after the copy, so it shows the
                                    // state the table now holds.
                                    String status = AiCalculateRodsTable.getInstance().getRknnStatusText();
                                    modelTimeTv.setText(status);
                                    modelTimeTv.setVisibility(VISIBLE);
                                    resetDetectState();
                                }
                            });

                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Failures are reported in a dialog and the button is
                                    // restored, so detection can still be tried with the previous
                                    // model.
                                    WarningDialogFragment.ofMessage("更新失败：" + errorMsg).showInActivity(activity);
                                    resetDetectState();
                                }
                            });
                        }
                    }).show();

                    //本地文件已存在时直接传输给计算棒
                    if (!showDownloadDialog) {
                        // With the local files already in place, they are pushed to the stick
                        // right after the dialog opens, the same way a fresh download is pushed.
                        BusProvider.getInstance().post(
                                new DownloadEvent("准备传输数据给计算棒...", 0, 0));
                        UsbHostManager.getInstance().sendModelFiles(UsbHostManager.readFile(pbtxtFile),
                                UsbHostManager.readFile(rknnFile));
                    }
                }
            });
        }
    };

    /**
     * 识别结束后恢复识别UI,隐藏pb等
     */
    private void resetDetectState() {
        // Restores the idle button state 500 ms later through the camera view's queue; it is used
        // after dialogs and model transfers end.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDetectingUi(true);
                    }
                });
            }
        }, 500);
    }

    /**
     * 追加log日志
     *
     * @param text
     */
    private void appendLog(String text) {
        // Resetting startTime here makes each entry a segment time. For example, a capture logged
        // 300 ms after the start shows 300, and a result arriving 1200 ms after the start then
        // shows 900.
        startTime = System.currentTimeMillis();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String logText = aicloudLogTv.getText().toString();
                // A newline is added only when the existing log is a valid string, so the first
                // entry has no leading blank line.
                logText = StringUtils.isValidString(logText) ? logText + "\n" : "";
                aicloudLogTv.setText(logText + text);
            }
        });
    }

    /**
     * 监听服务器接口回调
     *
     * @param data
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // Only responses tagged "imgDetect", the tag used by the upload in onBitmapReady, are
        // handled; other tagged responses are ignored.
        LogUtil2.printLong("onHttpRespond data = " + data.getTag());
        if ("imgDetect".equals(data.getTag())) {
            String aiNetTime = "服务器识别用时：" + (System.currentTimeMillis() - startTime) + "mm";
            appendLog(aiNetTime);
            String detectResultStr = data.getRaw();
            LogUtil2.printLong("aiDetect....." + detectResultStr);

            // Previous detection products are forgotten before parsing, so on failure the cart
            // keeps them but re-detect will no longer subtract them.
            detectedProducts.clear();
            if (detectResultStr != null) {
                detectResult = JsonUtils.parseObject(detectResultStr, AiDetect.class);
                // Unparseable JSON, a missing list and an empty list are all reported with the
                // same toast.
                if (detectResult == null || detectResult.getResult() == null || detectResult.getResult().size() <= 0) {
                    activity.showShortToastText("主机识别，识别失败2");
                } else {
                    // Thresholding and barcode lookup happen here as for stick results, and only
                    // the surviving results become cart products.
                    detectResult = filterByThreshold(detectResult);
                    //识别结果转成selectProduct，填充selling缓存
                    for (AiResult result : detectResult.getResult()) {
                        detectedProducts.add(new Product(result.getSdkProduct(), BigDecimal.ONE));
                    }

                    if (ListUtil.isNotNullOrEmpty(detectedProducts)) {
                        GlobalState.checkoutContext.addProducts(detectedProducts);
                        redrawOverlays();
                    } else {
                        activity.showShortToastText("主机识别，识别失败1");
                    }
                }
            } else {
                // A null raw body is treated as a timeout of the recognition host.
                WarningDialogFragment.ofMessage("请求超时。请重启识别主机再试试，如果重启后任然无法识别请检查识别主机网线是否连接正常")
                        .showInActivity(activity);
            }
            // Every handled response restores the button, whatever the outcome.
            setDetectingUi(true);
        }
    }

    /**
     * 重新开启摄像头
     */
    public void restartCamera() {
        // The camera is set up only when AppSettings.enableKitchenCopy is on, and a new helper is
        // built only when none exists or the current one no longer reports fresh frames.
        if (AppSettings.enableKitchenCopy) {
            if (cameraHelper == null || !cameraHelper.isFrameFresh()) {
                LogUtil2.printLong("Aicloud.......restartAiCloudCamera--->true");
                // Logs whether the device filter resource matches any attached camera, which helps
                // explain an empty preview.
                LogUtil2.printLong("jcs---->hasUsbCamera = " + ListUtil.isNotNullOrEmpty(DeviceFilter.getCameraDeviceList(PosApplication.getInstance(), R.xml.device_filter)));
                cameraHelper = new CameraPreviewManager(activity, cameraView);
                cameraHelper.attachCamera();
                //延迟开启预览
                customLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraHelper != null) {
                            cameraHelper.startPreview();
                        }
                    }
                }, 500);

                //配置监听回调
                cameraHelper.setCallback(new CaptureCallbacks.CaptureListener() {

                    @Override
                    public void onBitmapReady(final Bitmap photo) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Saving runs on its own thread, so it overlaps with the detection
                                // request.
                                saveBitmap(photo);//先保存图片到本地

                                if (usbCalcEnabled) {
                                    if (UsbHostManager.getInstance().isConnected()) {
                                        try {
                                            ByteArrayOutputStream bas = new ByteArrayOutputStream();
                                            // The bitmap is sent to the stick as JPEG at quality
                                            // 90; the result comes back through resultListener.
                                            photo.compress(Bitmap.CompressFormat.JPEG, 90, bas);
                                            // This log entry also resets startTime, so the later
                                            // recognition time counts from the moment of sending.
                                            String localTime = "拍摄处理用时：" + (System.currentTimeMillis() - startTime) + "mm";
                                            appendLog(localTime);
                                            UsbHostManager.getInstance().sendData(UsbHostManager.CMD_DETECT, bas.toByteArray());
                                            bas.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            setDetectingUi(true);
                                        }
                                    } else {
                                        // A stick that is enabled but not connected triggers a
                                        // reconnect through refreshModelState, and the button is
                                        // restored without sending anything.
                                        refreshModelState();
                                        setDetectingUi(true);
                                    }
                                } else {
                                    String localTime = "拍摄处理用时：" + (System.currentTimeMillis() - startTime) + "mm";
                                    appendLog(localTime);
                                    // A true return means the upload started and the answer will
                                    // arrive in onHttpRespond; false means nothing was sent, so
                                    // the button is restored here.
                                    if (!ProductImageUploader.uploadBase64Image("imgDetect", photo)) {
                                        PosApplication.getInstance().showToastShort(activity.getString(R.string.aicloud_no_config));
                                        setDetectingUi(true);//设置按钮可见
                                    }
                                }
                                //显示拍摄的图片
                                aiImgRl.removeAllViews();
                                // The photo becomes the background of aiImgRl, and customLayout is
                                // emptied so earlier boxes disappear until redrawOverlays runs for
                                // the new result.
                                aiImgRl.setBackground(new BitmapDrawable(getResources(), photo));
                                aiImgRl.setVisibility(View.VISIBLE);
                                customLayout.removeAllViews();
                                customLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onCaptureEmpty() {

                    }
                });
            }
        }
    }

    /**
     * 保存图片到本地
     *
     * @param bitmap
     */
    private void saveBitmap(Bitmap bitmap) {
        // Runs ProductImageUploader.saveResizedPhoto on a new thread for each capture, keeping
        // file work off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProductImageUploader.saveResizedPhoto(bitmap);
            }
        }).start();
    }

    /**
     * True from the moment releaseCamera starts until startPreview next runs; it stops a second
     * release from detaching the same helper twice.
     */
    private boolean cameraReleasing;

    /**
     * 开启预览
     */
    public void startPreview() {
        // After a release, the flag is cleared and the helper dropped, so the else branch below
        // rebuilds the camera through restartCamera.
        if (cameraReleasing) {
            cameraReleasing = false;
            cameraHelper = null;
        }
        if (cameraHelper != null) {
            cameraHelper.startPreview();
        } else {
            restartCamera();
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        // Preview stops at once, and the camera is released 200 ms later only if
        // KeyboardUtil.shouldReleaseCamera still agrees at that moment.
        if (cameraHelper != null) {
            cameraHelper.stopPreview();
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

    /**
     * Shows up to the products recommended in the last 14 days for the empty-barcode key, and the
     * menu icon reflects whether the list is open or closed.
     */
    public void refreshRecommendList() {
        boolean isShow = SettingsStore.isAiRecommendListShown();
        if (!isShow) {
            aicloudMenu.setBackground(getResources().getDrawable(R.drawable.ai_bottom_menu));
            listview.setVisibility(GONE);
            return;
        }
        aicloudMenu.setBackground(getResources().getDrawable(R.drawable.ai_bottom_menu_close));
        //查询近14天内的推荐商品
        String startTime = DateUtils.getDateTimeDaysAgo(14);
        // Only records stored under AiRecommendDao.emptyBarcodeKey and updated within the date
        // returned for 14 days ago are considered.
        List<AiRecommend> recommendList = AiRecommendDao.getInstance().queryRecommends("barcode=? AND updatedDatetime>=?", new String[]{AiRecommendDao.emptyBarcodeKey, startTime});
        // With no records, both the list and the menu toggle are hidden, so the user cannot reopen
        // an empty list.
        if (recommendList == null || recommendList.size() <= 0) {
            listview.setVisibility(GONE);
            aicloudMenu.setVisibility(GONE);
            return;
        }
        recommendedSdkProducts.clear();
        // The cap applies to recommendation records, not products: each record's barcode may match
        // several enabled products. For example, five records with two matches each give ten
        // entries.
        int maxCount = 5;//最多展示5个商品
        for (int i = 0; i < recommendList.size(); i++) {
            if (i != maxCount) {
                AiRecommend recommend = recommendList.get(i);
                LogUtil2.printLong("推荐的商品=" + recommend.getName() + ",条码=" + recommend.getReplaceBarcode() + ",推荐过的次数=" + recommend.getReplaceCount());

                List<SdkProduct> sdkProducts = ProductDao.getInstance().queryProducts("barcode=? AND enable=?", new String[]{recommend.getReplaceBarcode(), "1"});//查询限定条件的产品
                if (ListUtil.isNotNullOrEmpty(sdkProducts)) {
                    recommendedSdkProducts.addAll(sdkProducts);
                }
            } else {
                break;
            }
        }

        // A new adapter is created on each refresh over the same recommendedSdkProducts list,
        // which the click handlers below index by position.
        ProductAdapter2 productAdapter2 = new ProductAdapter2(activity, recommendedSdkProducts);
        listview.setAdapter(productAdapter2);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap adds one unit to the cart and upserts the recommendation record with count
                // 1, so the product stays in the recent list.
                SdkProduct sdkProduct = recommendedSdkProducts.get(position);
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                GlobalState.checkoutContext.addProduct(product);
                AiRecommendDao.getInstance().upsert(new AiRecommend(sdkProduct.getName(), AiRecommendDao.emptyBarcodeKey, sdkProduct.getBarcode(), 1));
            }
        });

        // After confirmation, the record for that product under the empty-barcode key is deleted
        // and the list is rebuilt; returning true stops the click from also firing.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //弹出对话框询问
                WarningDialogFragment alertDialog = WarningDialogFragment.ofMessageRes(R.string.aicloud_confirm_delete);
                alertDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        //删除相关
                        SdkProduct sdkProduct = recommendedSdkProducts.get(position);
                        AiRecommendDao.getInstance().delete(new AiRecommend(sdkProduct.getName(), AiRecommendDao.emptyBarcodeKey, sdkProduct.getBarcode(), 1));
                        refreshRecommendList();//刷新推荐列表
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });
                alertDialog.showInActivity(activity);
                return true;
            }
        });
        listview.setVisibility(VISIBLE);
        aicloudMenu.setVisibility(VISIBLE);
    }

    /**
     * 执行商品替换
     *
     * @param replace
     */
    public void applyReplacement(SdkProduct replace) {
        // Detection is switched off before the null check, so a call without a scene still leaves
        // it disabled.
        detectCallback.setDetectEnabled(false);

        if (currentScene == null) {
            return;
        }

        // The flag is set before either branch runs, so both a replacement and a manual add count
        // as user changes.
        replaceDone = true;
        //如果是替换那么currentScene = new AiCurrentScene(result,true);
        if (currentScene.isReplace()) {

            PosApplication.getInstance().showResToastShort(
                    R.string.aicloud_replace_success);
            //从识别集合AiCurrentScene上找到被替换的商品，然后用新商品替换
            AiResult originAiResult = currentScene.getAiResult();
            //购物车中有被替换的商品时减少其数量
            for (final Product product : GlobalState.checkoutContext.sellingData.products) {
                // Only the first cart line with the replaced barcode changes: a quantity above one
                // drops by one, otherwise the line is removed, and the break ends the loop right
                // after the list changes.
                if (product.getSdkProduct().getBarcode().equals(originAiResult.getSdkProduct().getBarcode())) {
                    if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                        product.setQty(product.getQty().subtract(BigDecimal.ONE));
                    } else {
                        GlobalState.checkoutContext.sellingData.products.remove(product);
                    }
                    // Totals are recalculated once, after the single adjustment.
                    GlobalState.checkoutContext.recalculateDelayed();
                    break;
                }
            }

            //查看是否是手动识别中的替换
            if (currentScene.isUserDetect()) {
                // Manual results and machine results are kept in separate lists, so the scene's
                // flag picks which list to search for the original result.
                if (userDetectResult.getResult() != null) {
                    for (AiResult result : userDetectResult.getResult()) {
                        // Results are matched with equals on AiResult; the first match gets the
                        // new product and the boxes are redrawn.
                        if (originAiResult.equals(result)) {//找到替换的商品
                            result.setSdkProduct(replace);
                            redrawOverlays();//重新绘制
                            break;
                        }
                    }
                }
            } else {
                //从识别集合AiCurrentScene上找到被替换的商品，然后用新商品替换
                if (detectResult.getResult() != null) {
                    for (AiResult result : detectResult.getResult()) {
                        if (originAiResult.equals(result)) {//找到替换的商品
                            result.setSdkProduct(replace);
                            redrawOverlays();//重新绘制
                            break;
                        }
                    }
                }
            }
        } else {
            //手动添加商品操作
            PosApplication.getInstance().showResToastShort(
                    R.string.aicloud_add_success);
            //从识别集合AiCurrentScene上找到被替换的商品，然后用新商品替换
            if (!currentScene.isUserDetect()) {
                // For a non-manual scene, the new product is attached to the matching machine
                // result only; nothing is added to the cart in this branch, and the method returns
                // whether or not a match was found.
                AiResult originAiResult = currentScene.getAiResult();
                for (AiResult result : detectResult.getResult()) {
                    if (originAiResult.equals(result)) {//找到替换的商品
                        result.setSdkProduct(replace);
                        redrawOverlays();
                        return;
                    }
                }
                return;
            }

            //手动识别集合为空时新建
            if (userDetectResult == null) {
                // Created on first use with a small list; restartDetect resets it to null, so
                // manual boxes last for one detection.
                List<AiResult> tempAiResultList = new ArrayList<>(2);//专门存一下
                userDetectResult = new AiDetect();
                userDetectResult.setResult(tempAiResultList);
            }

            AiResult resultTemp = new AiResult();
            //在点击位置生成一个Location
            resultTemp.setSdkProduct(replace);
            // The box is placed at the stored touch point with side boxSize, in view pixels, so
            // drawUserOverlays draws it without scaling.
            resultTemp.setLocation(new AiLocation(currentScene.getTouchX(), currentScene.getTouchY(), boxSize, boxSize));
            userDetectResult.getResult().add(resultTemp);

            // Only the manual boxes are drawn here, on top of whatever customLayout already holds;
            // the machine boxes are not redrawn.
            drawUserOverlays();
        }
    }

    //设置识别按钮与加载状态的显示
    private void setDetectingUi(boolean detecting) {
        // true puts the screen in the finished state: the button is clickable, loading is hidden
        // and the second button row shows. false shows the loading state used while a capture is
        // in flight.
        if (detecting) {
            identifyProductLl.setClickable(true);
            identifyProductTv.setText(getResources().getString(R.string.aicloud_detect_plu));
            loadingLl.setVisibility(GONE);
            identifyProductIv.setVisibility(VISIBLE);
            identifyProductLl.setVisibility(GONE);
            identifyProductLl2.setVisibility(VISIBLE);

            // The overlay and re-detect hints follow the notice checkbox only in the finished
            // state; in the loading state they are always hidden.
            noticeOverlayDetect.setVisibility(noticeCb.isChecked() ? VISIBLE : GONE);
            noticeReDetect.setVisibility(noticeCb.isChecked() ? VISIBLE : GONE);

        } else {
            identifyProductLl.setClickable(false);
            identifyProductTv.setText(getResources().getString(R.string.aicloud_identify));
            loadingLl.setVisibility(VISIBLE);
            identifyProductIv.setVisibility(GONE);
            identifyProductLl.setVisibility(VISIBLE);
            identifyProductLl2.setVisibility(GONE);

            noticeOverlayDetect.setVisibility(GONE);
            noticeReDetect.setVisibility(GONE);
        }

    }

    /**
     * 重置识别ui ui
     */
    public void resetView() {
        // Clears the three flags and hides the photo, the boxes and all hints, bringing back the
        // first identify button; the detection lists themselves are left as they are.
        replaceDone = false;
        allProductsRequested = false;//是否识别全部商品
        detectRequested = false;//是否是识别请求

        aiImgRl.setVisibility(GONE);
        customLayout.setVisibility(View.GONE);
        identifyProductLl.setVisibility(VISIBLE);
        identifyProductLl2.setVisibility(View.GONE);

        noticeOverlayDetect.setVisibility(View.GONE);
        noticeReDetect.setVisibility(View.GONE);
        noticeAdd.setVisibility(View.GONE);
    }

    /**
     * 根据阈值进行过滤
     *
     * @param detect
     */
    private AiDetect filterByThreshold(AiDetect detect) {
        // Keeps a result only if confidence × 100 reaches the uploader's threshold and its
        // category matches an enabled product barcode. For example, with a threshold of 80, a
        // confidence of 0.82 gives 82 and is kept if found, while 0.75 gives 75 and is dropped.
        List<AiResult> removeList = new ArrayList<>();
        // 根据阈值进行过滤
        for (final AiResult result : detect.getResult()) {
            final String productUid = result.getCategory();   //识别结果
            float thresholdValue = (float) (result.getConfidence() * 100);               //服务器返回的阈值confidence

            LogUtil2.printLong("aiDetect....." + "productUid=" + productUid + "....."
                    + "thresholdValue=" + thresholdValue);

            if (thresholdValue >= ProductImageUploader.getThreshold()) {
                // The category string is used directly as the barcode in the lookup, and only
                // enabled products match.
                SdkProduct product = ProductDao.getInstance().queryOneProduct("barcode=? AND enable=?", new String[]{productUid, "1"});
                if (product != null) {
                    result.setSdkProduct(product);//设置product对象
                } else {//找不到改商品
                    removeList.add(result);
                    // The toast is posted to the UI thread because this method also runs on the
                    // stick callback thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showShortToastText("找不到指定条码商品:" + productUid);
                        }
                    });
                }
            } else {
                removeList.add(result);
            }
        }
        // Removal happens after the loop so that the list is not changed while it is being
        // iterated; the same object is returned.
        detect.getResult().removeAll(removeList);
        return detect;
    }

    /**
     * With no result, a dialog offers to add a product, and confirming re-enables detection. With
     * a result, the replacement page is built from recommendation records for that result's
     * barcode.
     */
    public void showReplaceOptions(final boolean isUserDetect, final AiResult result) {
        //未识别到商品，提示是否添加商品
        if (result == null) {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.is_not_identified);
            warningDialogFragment.setOkText(activity.getString(R.string.add_product));
            warningDialogFragment.setCancelText(activity.getString(R.string.cancel));
            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    detectCallback.setDetectEnabled(true);
                }

                @Override
                public void onConfirmCancel() {

                }

                @Override
                public void onSkipCancel() {

                }
            });
            warningDialogFragment.showInActivity(activity);
            return;
        }

        //查找出推荐商品集合
        List<AiRecommend> recommendList = AiRecommendDao.getInstance().queryRecommends("barcode=?", new String[]{result.getSdkProduct().getBarcode()});
        // If no recommendations exist for the barcode, detection is re-enabled and no page opens.
        if (recommendList == null || recommendList.size() <= 0) {
            detectCallback.setDetectEnabled(true);
            return;
        }
        //转换成选择替换商品列表
        List<SdkProduct> replaceProducts = new ArrayList<>();
        // At most five records are read, and each can contribute several enabled products to the
        // replacement list.
        int maxCount = 5;//最多取5条推荐
        for (int i = 0; i < recommendList.size(); i++) {
            if (i != maxCount) {
                AiRecommend recommend = recommendList.get(i);
                LogUtil2.printLong("推荐的商品=" + recommend.getName() + ",条码=" + recommend.getReplaceBarcode() + ",推荐过的次数=" + recommend.getReplaceCount());
                List<SdkProduct> sdkProducts = ProductDao.getInstance().queryProducts("barcode=? AND enable=?", new String[]{recommend.getReplaceBarcode(), "1"});

                replaceProducts.addAll(sdkProducts);
            } else {
                break;
            }
        }

        // The replacement page receives the original barcode and the candidate products; its
        // callback below applies the user's choice.
        final AiReplaceProductFragment replaceProductFragment = AiReplaceProductFragment.newInstance(true, result.getSdkProduct().getBarcode(), replaceProducts);
        replaceProductFragment.setResultCallback(new AiReplaceProductFragment.ProductSelectListener() {
            @Override
            public void onProductSelected(SdkProduct product) {
                if (product == null) {
                    return;
                }
                replaceDone = true;
                PosApplication.getInstance().showResToastShort(
                        R.string.aicloud_replace_success);
                //遍历
                List<AiResult> list = isUserDetect ? userDetectResult.getResult() : detectResult.getResult();
                for (AiResult aiResult : list) {
                    if (result.equals(aiResult)) {
                        //填充对应的商品条码
                        for (final Product product1 : GlobalState.checkoutContext.sellingData.products) {
                            if (product1.getSdkProduct().getBarcode().equals(result.getSdkProduct().getBarcode())) {
                                if (product1.getQty().compareTo(BigDecimal.ONE) > 0) {
                                    product1.setQty(product1.getQty().subtract(BigDecimal.ONE));
                                } else {
                                    GlobalState.checkoutContext.sellingData.products.remove(product1);
                                }
                                GlobalState.checkoutContext.addProduct(new Product(product, BigDecimal.ONE));
                                // Only machine results are mirrored in detectedProducts; the first
                                // entry with the old barcode is swapped so that re-detect later
                                // subtracts the new product.
                                if (!isUserDetect) {
                                    for (int i = 0; i < detectedProducts.size(); i++) {
                                        if (detectedProducts.get(i).getSdkProduct().getBarcode().equals(result.getSdkProduct().getBarcode())) {
                                            detectedProducts.set(i, new Product(product, BigDecimal.ONE));
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        // The box is relabelled even if no cart line had the old barcode.
                        aiResult.setSdkProduct(product);
                        redrawOverlays();
                        return;
                    }
                }
            }

            @Override
            public void onGoAllSelected() {
                detectCallback.setDetectEnabled(true);
            }
        });
        // The replacement page replaces the content area; the result comes back through the
        // listener set above.
        activity.startFragmentInContent(replaceProductFragment, false);
    }

    /**
     * 重新绘制视图
     */
    private void redrawOverlays() {
        // Boxes are in the capture's coordinate space and are scaled to the view. For example, a
        // 1280-wide view over a 640-wide target gives a scale of 2, so a box at x 100 and width
        // 150 is drawn at 200 and 300.
        aiImgRl.removeAllViews();
        customLayout.removeAllViews();//清除添加的视图
        //摄像的拍摄截图在tv中的比例
        float scaleWidth = aiImgRl.getWidth() / (float) ProductImageUploader.TARGET_WIDTH;
        float scaleHeight = aiImgRl.getHeight() / (float) ProductImageUploader.TARGET_HEIGHT;
        LogUtil2.printLong("AiDetectView.....scaleWidth=" + scaleWidth + "...." + "scaleHeight=" + scaleHeight);
        if (detectResult != null) {
            List<AiResult> detectResults = detectResult.getResult();//识别结果
            for (int i = 0; i < detectResults.size(); i++) {
                final AiResult result = detectResults.get(i);
                AiLocation location = result.getLocation();
                int x = (int) (location.getX() * scaleWidth);
                int y = (int) (location.getY() * scaleHeight);
                int width = (int) ((location.getWidth()) * scaleWidth);
                int height = (int) ((location.getHeight()) * scaleHeight);
                //结果1显示替换提示框，结果2显示删除提示框

                if (i == 0) {
                    // Only the first result gets the replace hint and only the second gets the
                    // delete hint; both appear just when the notice checkbox is checked.
                    addReplaceNotice(x, y);
                } else if (i == 1) {
                    addDeleteNotice(x, y);
                }
                LogUtil2.printLong("aiDetect....." + "开始绘制视图" + "x=" + x + "," + "y=" + y + ","
                        + "width=" + width + ","
                        + "height=" + height);
                // Each box is a RelativeLayout sized to the scaled result and positioned with top
                // and left margins inside customLayout.
                RelativeLayout overlay = new RelativeLayout(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.setMargins(x, y, 0, 0);
                overlay.setLayoutParams(params);
                overlay.setBackground(getResources().getDrawable(R.drawable.aicloud_bg_shape)); //设置背景和边框样式
                //显示商品在框内
                drawProductLabel(result, overlay);//画商品的标签
                ImageView iv = new ImageView(activity); // 添加中心icon
                iv.setBackground(getResources().getDrawable(R.drawable.aicloud_replace_icon));
                RelativeLayout.LayoutParams ivRlp = new RelativeLayout.LayoutParams(ViewUtils.dimensionToPixelSize(activity,
                        R.dimen.replace_icon_width), ViewUtils.dimensionToPixelSize(
                        activity, R.dimen.replace_icon_width));
                ivRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv.setLayoutParams(ivRlp);
                overlay.addView(iv);
                // A tap records the time, sets the cashier sign to the result's barcode, stores a
                // replace scene and opens the replacement options for a machine result.
                overlay.setOnClickListener(new View.OnClickListener() { //设置点击事件
                    @Override
                    public void onClick(View v) {
                        if (KeyboardUtil.isFastClick()) {
                            return;
                        }
                        activity.showShortToastById(R.string.aicloud_choose_replace_product);
                        if (operateLog != null) {
                            operateLog.setReplaceProduct(DateUtils.formatDateTime(System.currentTimeMillis()));
                        }
                        GlobalState.checkoutContext.cashierSign = result.getSdkProduct().getBarcode();
                        currentScene = new AiCurrentScene(result, true, 0, 0, false);
                        //打开替换对话框
                        showReplaceOptions(false, result);
                    }
                });
                //长按事件
                overlay.setOnLongClickListener(new OnLongClickListener() {
                    // A long press deletes this machine result and takes one unit of it out of the
                    // cart.
                    @Override
                    public boolean onLongClick(View v) {
                        //删除结果
                        removeResult(false, result);
                        return true;
                    }
                });

                // Boxes are appended while the hints go to index 0, so the hints are drawn beneath
                // the boxes.
                customLayout.addView(overlay);
            }
        }

        //绘制手动识别的结果
        drawUserOverlays();

        //绘制界面耗时
        String drawTime = "本地绘图耗时：" + (System.currentTimeMillis() - startTime) + "mm";
        // Because appendLog reset startTime after the recognition log, this figure is only the
        // drawing time.
        appendLog(drawTime);
    }

    /**
     * Removes the result from its list, drops the first matching entry from detectedProducts for
     * machine results, takes one unit off the first matching cart line and redraws.
     */
    private void removeResult(boolean isFromUserDetect, AiResult result) {
        replaceDone = true;
        //删除识别结果
        if (isFromUserDetect) { //从手动操作识别
            userDetectResult.getResult().remove(result);
        } else { //识别结果再检测到
            detectResult.getResult().remove(result);
            // The break after the removal ends the loop as soon as the list has changed.
            if (ListUtil.isNotNullOrEmpty(detectedProducts)) {
                //找出条码相同的商品，移除
                for (Product product : detectedProducts) {
                    if (product.getSdkProduct().getBarcode().equals(result.getSdkProduct().getBarcode())) {
                        detectedProducts.remove(product);
                        break;
                    }
                }
            }
        }
        //遍历
        for (final Product product : GlobalState.checkoutContext.sellingData.products) {
            // Same rule as a replacement: a quantity above one drops by one, otherwise the line is
            // removed, and only the first matching line is touched.
            if (product.getSdkProduct().getBarcode().equals(result.getSdkProduct().getBarcode())) {

                if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                    product.setQty(product.getQty().subtract(BigDecimal.ONE));
                } else {
                    GlobalState.checkoutContext.sellingData.products.remove(product);
                }
                GlobalState.checkoutContext.recalculateDelayed();
                break;
            }
        }
        // A full redraw rebuilds the machine boxes, the hints and the manual boxes from the
        // updated lists.
        redrawOverlays();//重绘
    }

    /**
     * 绘制当前手动选择的结果商品,在指定的位置
     */
    private void drawUserOverlays() {
        // Manual boxes use their stored location as raw pixel margins with a fixed boxSize, with
        // no scaling, because the location came from a touch on this view.
        if (userDetectResult != null) {
            List<AiResult> aiResults = userDetectResult.getResult();
            if (aiResults != null && aiResults.size() > 0) {
                for (final AiResult result : aiResults) {
                    int x = result.getLocation().getX();
                    int y = result.getLocation().getY();
                    LogUtil2.printLong("aiDetect....." + "开始绘制视图" + "x=" + x + "," + "y=" + y + ","
                            + "width=" + boxSize + ","
                            + "height=" + boxSize);
                    RelativeLayout overlay = new RelativeLayout(activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boxSize, boxSize);
                    params.setMargins(x, y, 0, 0);
                    overlay.setLayoutParams(params);
                    overlay.setBackground(getResources().getDrawable(R.drawable.aicloud_bg_shape)); //设置背景和边框样式

                    //显示商品在框内
                    drawProductLabel(result, overlay);//画商品的标签
                    //添加中心icon效果
                    ImageView iv = new ImageView(activity);
                    iv.setBackground(getResources().getDrawable(R.drawable.aicloud_replace_icon)); // 设置你的中心图标
                    RelativeLayout.LayoutParams ivRlp = new RelativeLayout.LayoutParams(ViewUtils.dimensionToPixelSize(activity,
                            R.dimen.replace_icon_width), ViewUtils.dimensionToPixelSize(
                            activity, R.dimen.replace_icon_width));
                    ivRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    iv.setLayoutParams(ivRlp);
                    overlay.addView(iv);
                    //点击事件
                    overlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (KeyboardUtil.isFastClick()) {
                                return;
                            }
                            // Manual boxes clear the cashier sign and open the options with the
                            // manual flag set, so a replacement edits userDetectResult.
                            GlobalState.checkoutContext.cashierSign = null;
                            currentScene = new AiCurrentScene(result, true, 0, 0, true);
                            //打开替换对话框
                            showReplaceOptions(true, result);
                        }
                    });
                    //长按事件
                    overlay.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //删除结果
                            removeResult(true, result);
                            return true;
                        }
                    });
                    customLayout.addView(overlay);
                }
            }
        }
    }

    /**
     * 在视图框体实线布局上定位显示商品
     *
     * @param result 商品
     * @param rl
     */
    private void drawProductLabel(AiResult result, RelativeLayout rl) {
        // Results without a product get no label. Otherwise the label shows the name followed by
        // the formatted price, with the name larger and in black and the price in the green
        // colour.
        if (result.getSdkProduct() != null) {
            RelativeLayout rl2 = new RelativeLayout(activity);
            rl2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rl2.setBackground(getResources().getDrawable(R.drawable.aicloud_tv_shape)); //设置文字背景和边框样式
            TextView tv = new TextView(activity);
            // Long names are cut to two lines with an ending ellipsis, so the label does not spill
            // far outside small boxes.
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            //需要显示的价格和文字
            String name = result.getSdkProduct().getName();

            String price = Constants.currencySymbol + NumberUtil.format(result.getSdkProduct().getSellPrice());

            String text = name + price;
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan colorFirst = new ForegroundColorSpan(getResources().getColor(R.color.black));
            RelativeSizeSpan sizeFirst = new RelativeSizeSpan(1.2f);
            ForegroundColorSpan colorSecond = new ForegroundColorSpan(Color.parseColor("#007D61"));
            RelativeSizeSpan sizeSecond = new RelativeSizeSpan(1.0f); // 1.0f 原始大小

            // Span boundaries come from the name length, so the styling splits exactly where the
            // price begins. For example, a four-character name gives ranges 0–4 for the name and
            // 4–end for the price.
            ss.setSpan(colorFirst, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(sizeFirst, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(colorSecond, name.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(sizeSecond, name.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(ss);
            rl2.addView(tv);
            rl.addView(rl2);
        }
    }

    /**
     * 添加提示"替换"的视图
     *
     * @param x
     * @param y
     */
    private void addReplaceNotice(int x, int y) {
        // Hints are added only when the checkbox is checked, placed 50 px above the box's top-left
        // corner, and kept in a field so that unchecking can remove them.
        if (noticeCb.isChecked()) {
            noticeReplaceView = LayoutInflater.from(activity).inflate(R.layout.layout_aicloud_notice, null);
            TextView tv = noticeReplaceView.findViewById(R.id.notice_tv);
            tv.setText(activity.getResources().getString(R.string.aicloud_notice_replace));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(x, y - 50, 0, 0);
            noticeReplaceView.setLayoutParams(params);

            customLayout.addView(noticeReplaceView, 0);
        }
    }

    /**
     * 添加提示"删除"的视图
     *
     * @param x
     * @param y
     */
    private void addDeleteNotice(int x, int y) {
        // Same layout as the replace hint but with the delete text; each redraw inflates a new
        // view and the field keeps only the latest one.
        if (noticeCb.isChecked()) {
            noticeDeleteView = LayoutInflater.from(activity).inflate(R.layout.layout_aicloud_notice, null);
            TextView tv = noticeDeleteView.findViewById(R.id.notice_tv);
            tv.setText(activity.getResources().getString(R.string.aicloud_notice_delete));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(x, y - 50, 0, 0);
            noticeDeleteView.setLayoutParams(params);
            customLayout.addView(noticeDeleteView, 0);
        }
    }

    /**
     * 当从购物车中移除商品时调用,移除相关标签
     * 检测到的结果是否包含了
     *
     * @param sellingProduct
     */
    public void removeProduct(Product sellingProduct) {
        // Called when a cart line is removed: the first manual result with that barcode is
        // dropped, otherwise the first machine result, and the boxes are redrawn. Nothing happens
        // unless enableKitchenCopy is on.
        if (AppSettings.enableKitchenCopy) {
            boolean hasRemove = false;
            //是从手动添加中移除
            if (userDetectResult != null) {
                for (AiResult aiResult : userDetectResult.getResult()) {
                    if (sellingProduct.getSdkProduct().getBarcode().equals(
                            aiResult.getSdkProduct().getBarcode())) {
                        userDetectResult.getResult().remove(aiResult);
                        hasRemove = true;
                        break;
                    }
                }
            }
            if (detectResult != null && !hasRemove) {
                for (AiResult aiResult : detectResult.getResult()) {
                    if (sellingProduct.getSdkProduct().getBarcode().equals(
                            aiResult.getSdkProduct().getBarcode())) {
                        detectResult.getResult().remove(aiResult);
                        break;
                    }
                }
            }
            redrawOverlays();
        }
    }

    /**
     * 重新开启一次检测，调到usb相机拍摄，或者调用方法云端识别
     */
    public void restartDetect() {
        // Manual boxes are discarded, the timer and the log are reset, and the loading state is
        // shown before the capture is requested.
        userDetectResult = null;
        customLayout.removeAllViews();

        startTime = System.currentTimeMillis();
        aicloudLogTv.setText("");
        setDetectingUi(false);//设置识别中的UI
        // A missing helper or a false capturePhoto releases the camera, restores the button and
        // opens the camera error page; on success the flow continues in onBitmapReady.
        if (cameraHelper == null || !cameraHelper.capturePhoto()) {//拍摄失败时释放摄像头并显示异常页面
            releaseCamera();
            setDetectingUi(true);
            //显示异常页面
            Intent intent = new Intent(activity, AiCameraErrorRestartActivity.class);
            activity.startActivity(intent);
        }

    }

    @OnClick({R.id.aicloud_overlay_detect_ll, R.id.aicloud_re_detect_ll, R.id.aicloud_add, R.id.identify_product_ll, R.id.aicloud_notice_tv
            , R.id.aicloud_menu, R.id.aicloud_recommend_tv, R.id.aicloud_top_rl, R.id.recommend_rl, R.id.first_recommend_ll, R.id.second_recommend_ll, R.id.third_recommend_ll})
    public void onViewClicked(View view) {
        // Click handlers are wired by ButterKnife in init; the case order does not matter because
        // each case ends with break or return.
        switch (view.getId()) {
            case R.id.aicloud_overlay_detect_ll://重新识别
                if (operateLog != null) {
                    operateLog.setOverlayClick(DateUtils.formatDateTime(System.currentTimeMillis()));
                }
                restartDetect();
                break;
            case R.id.aicloud_add://全部商品识别
                if (operateLog != null) {
                    operateLog.setAllProductsClick(DateUtils.formatDateTime(System.currentTimeMillis()));
                }
                // Marks the cashier sign with the empty-barcode key, sets the all-products flag,
                // asks the helper to save the current picture if one exists and re-enables
                // detection.
                GlobalState.checkoutContext.cashierSign = AiRecommendDao.emptyBarcodeKey;
                allProductsRequested = true;//设置全部商品标志
                if (cameraHelper != null) {
                    cameraHelper.saveLocalPicture();
                }
                detectCallback.setDetectEnabled(true);
                break;
            case R.id.identify_product_ll://开始识别
                //需要限制下快速点击
                if (System.currentTimeMillis() - KeyboardUtil.lastClickTime < 2300) {
                    return;
                }
                detectRequested = true;       // 标记已识别过
                // A new operation log starts with each identify click, so the later timestamps
                // belong to this session.
                operateLog = new AiOperateLog();
                operateLog.setDetectClick(DateUtils.formatDateTime(System.currentTimeMillis()));
                restartDetect();
                break;
            case R.id.aicloud_notice_tv://展开log
                // The log toggles between visible and invisible, so its space stays reserved while
                // hidden.
                aicloudLogTv.setVisibility(aicloudLogTv.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.aicloud_menu:
                // The menu flips the stored preference and rebuilds the list, which reads that
                // preference back.
                boolean isShow = SettingsStore.isAiRecommendListShown();
                SettingsStore.setAiRecommendListShown(!isShow);
                refreshRecommendList();
                break;
            case R.id.aicloud_re_detect_ll:
                if (System.currentTimeMillis() - KeyboardUtil.lastClickTime < 2300) {
                    return;
                }
                detectRequested = true;       // 标记已识别过
                replaceDone = false;
                if (operateLog != null) {
                    operateLog.setRedetectClick(DateUtils.formatDateTime(System.currentTimeMillis()));
                }
                //重新识别需要删除之前通过识别加入的商品
                if (ListUtil.isNotNullOrEmpty(detectedProducts)) {
                    // Each detected product's quantity is subtracted from the first cart line with
                    // its barcode. For example, a cart quantity of 3 with a detected 1 becomes 2,
                    // while a cart quantity of 1 is removed.
                    for (Product product : detectedProducts) {
                        for (Product product1 : GlobalState.checkoutContext.sellingData.products) {
                            if (product1.getSdkProduct().getBarcode().equals(product.getSdkProduct().getBarcode())) {
                                if (product1.getQty().compareTo(product.getQty()) > 0) {
                                    product1.setQty(product1.getQty().subtract(product.getQty()));
                                } else {
                                    GlobalState.checkoutContext.sellingData.products.remove(product1);
                                }
                                break;
                            }
                        }
                    }
                    // Totals are recalculated once after all subtractions, and detectedProducts is
                    // cleared so the next detection starts fresh.
                    GlobalState.checkoutContext.recalculateDelayed();
                    detectedProducts.clear();
                }
                restartDetect();
                break;
            case R.id.aicloud_recommend_tv:
                // The recommendations are reloaded in the background each time the panel is
                // toggled; the Handler fills the panel when the load completes.
                loadRecommendations();
                if (recommendRl.getVisibility() == GONE) {
                    recommendRl.setVisibility(View.VISIBLE);
                } else {
                    recommendRl.setVisibility(GONE);
                }
                break;
            case R.id.recommend_rl:
                recommendRl.setVisibility(GONE);
                break;
            case R.id.first_recommend_ll:
                // Each slot adds the product at its index only when the list is long enough, and
                // the panel closes either way.
                if (ListUtil.isNotNullOrEmpty(recommendProducts)) {
                    GlobalState.checkoutContext.addProduct(recommendProducts.get(0));
                }
                recommendRl.setVisibility(GONE);
                break;
            case R.id.second_recommend_ll:
                if (ListUtil.isNotNullOrEmpty(recommendProducts) && recommendProducts.size() >= 2) {
                    GlobalState.checkoutContext.addProduct(recommendProducts.get(1));
                }
                recommendRl.setVisibility(GONE);
                break;
            case R.id.third_recommend_ll:
                if (ListUtil.isNotNullOrEmpty(recommendProducts) && recommendProducts.size() >= 3) {
                    GlobalState.checkoutContext.addProduct(recommendProducts.get(2));
                }
                recommendRl.setVisibility(GONE);
                break;
        }

    }

    //购物车推荐的商品
    List<Product> recommendProducts = new ArrayList<>();//当前
    /**
     * Message code used by loadRecommendations to wake the handler; messages with any other code
     * are ignored.
     */
    int recommendMessageWhat = 111;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * this view, and the panel views are updated there.
     */
    Handler recommendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != recommendMessageWhat) {
                return;
            }
            // The count badge is capped at three. For example, five recommendations show "3" and
            // two show "2".
            numTv.setText(recommendProducts.size() > 3 ? "3" : recommendProducts.size() + "");
            //先清空所有的
            secondRecommendLl.setVisibility(GONE);
            thirdRecommendLl.setVisibility(GONE);
            // With an empty list, the first slot shows one of two messages, depending on whether
            // any recommendation rules exist in the rule table.
            if (recommendProducts.size() > 0) {
                numTv.setVisibility(VISIBLE);
            } else {
                numTv.setVisibility(GONE);
                firstRecommendNameTv.setVisibility(GONE);
                if (ListUtil.isNullOrEmpty(RecommendationRuleDao.getInstance().query(null, null))) {
                    firstRecommendDetailTv.setText("系统尚未设置智能推荐规则，请前往云端设置：营销->推荐商品策略");
                } else {
                    firstRecommendDetailTv.setText("本次购物无可推荐商品，如需更改推荐规则，请前往云端设置：营销->推荐商品策略");
                }
            }

            // Only indices 0 to 2 fill slots; the second and third slots were hidden above and are
            // shown again only when filled.
            for (int i = 0; i < recommendProducts.size(); i++) {
                //最多显示3个推荐商品
                if (i > 2) {
                    break;
                }

                Product product = recommendProducts.get(i);
                // The name line uses the raw sell price, and the detail line falls back to the
                // no-details text when the description is blank.
                String productDescription = product.getSdkProduct().getName() + " " + Constants.currencySymbol + product.getSdkProduct().getSellPrice();
                String noDescription = activity.getString(R.string.no_product_details);
                switch (i) {
                    case 0: {
                        firstRecommendNameTv.setVisibility(VISIBLE);
                        firstRecommendNameTv.setText(productDescription);
                        String productStatement = noDescription;
                        if (!StringUtils.isBlank(product.getSdkProduct().getDescription())) {
                            productStatement = product.getSdkProduct().getDescription();
                        }
                        firstRecommendDetailTv.setText(productStatement);
                        break;
                    }
                    case 1: {
                        secondRecommendLl.setVisibility(VISIBLE);
                        secondRecommendNameTv.setText(productDescription);
                        String productStatement = noDescription;
                        if (!StringUtils.isBlank(product.getSdkProduct().getDescription())) {
                            productStatement = product.getSdkProduct().getDescription();
                        }
                        secondRecommendDetailTv.setText(productStatement);
                        break;
                    }
                    case 2: {
                        thirdRecommendLl.setVisibility(VISIBLE);
                        thirdRecommendNameTv.setText(productDescription);
                        String productStatement = noDescription;
                        if (!StringUtils.isBlank(product.getSdkProduct().getDescription())) {
                            productStatement = product.getSdkProduct().getDescription();
                        }
                        thirdRecommendDetailTv.setText(productStatement);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Time of the last accepted load; zero means no load has happened yet.
     */
    long lastRecommendTime = 0;

    /**
     * Calls within one second of the previous accepted load are dropped. The load runs on a new
     * thread and hands off to recommendHandler when done.
     */
    private void loadRecommendations() {
        if (lastRecommendTime != 0 && System.currentTimeMillis() - lastRecommendTime < 1000L) {
            return;
        }

        lastRecommendTime = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The list field is replaced on this background thread and then read by the
                // handler after the message is delivered.
                recommendProducts = GlobalState.checkoutContext.loadRecommendProducts2();
                LogUtil2.printLong("jcs---->recommendProducts.size=" + recommendProducts.size());
                recommendHandler.sendEmptyMessage(recommendMessageWhat);//通知更新推荐视图

            }
        }).start();
    }

    /**
     * 购物车有商品变化事件
     *
     * @param refreshEvent
     */
    @com.squareup.otto.Subscribe
    public void onCaculateEvent(RefreshEvent refreshEvent) {
        // Only refresh events of type 19 trigger a reload; other types are ignored.
        if (refreshEvent.getType() == 19) {
            loadRecommendations();
        }
    }

    /**
     * 释放摄像头、注销事件并释放计算棒连接
     */
    public void clearAll() {
        // Order matters: the camera is released while cameraHelper is still set, the event bus
        // registration made in init is removed, pending panel updates are cancelled, and then the
        // stick connection is released.
        releaseCamera();
        BusProvider.getInstance().unregister(this);
        aiImgRl = null;
        if (recommendHandler != null) {
            recommendHandler.removeMessages(recommendMessageWhat);
        }
        customLayout = null;
        cameraView = null;
        UsbHostManager.getInstance().release();

    }

    /**
     * 释放摄像头
     */
    private void releaseCamera() {
        // The flag makes repeated calls no-ops until startPreview clears it. The field is cleared
        // on the calling thread, so later calls see no helper, while detach and stopPreview run on
        // a new thread against the old helper.
        if (cameraReleasing) {
            return;
        }
        cameraReleasing = true;
        // Detach and stop run on a separate thread on the old helper; cameraHelper is cleared
        // before this returns.
        final CameraPreviewManager releasingHelper = cameraHelper;
        cameraHelper = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (releasingHelper != null) {
                    releasingHelper.detach();
                    releasingHelper.stopPreview();
                }
            }
        }).start();
    }

    /**
     * Lets the host screen switch detection on or off: this view passes false when a replacement
     * is applied and true when a dialog or the replacement page ends without a change.
     */
    public interface DetectCallback {
        void setDetectEnabled(boolean e);
    }
}
