/*
 * Runs an unattended self-checkout screen. A camera picture of the items on the counter is
 * recognised either by a USB compute stick or by a server upload. The recognised products are
 * drawn as tappable boxes and added to the shared GlobalState.checkoutContext cart, and the
 * customer pays by scanning a payment code or from a member's stored-value balance. Recognition
 * results, member lookups, coupon checks and payment replies all arrive asynchronously, through
 * bus subscribers and USB callbacks, and they share the fields busy, payInProgress,
 * memberSearching, customer and the two detection results. A sale normally runs startScanning, a
 * recognition callback that fills the cart, handleKeywordInput or the member keypad, startPayment
 * and showSaleSuccess, and ends with resetToStart, which returns every flag and view to the start
 * screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.alipayface.FaceAlipayPay;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CashierHandover;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.database.AiRecommendDao;
import cn.valririo.www.database.AiCalculateRodsTable;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.DownloadEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiQuickCashFragment2;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiReplaceProductFragment;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.CustomLayout;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.AiResultParser;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.ModelDownloadDialog;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.UsbHostManager;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.HandoverActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MenuPopup;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.product.FlowSyncListActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.SoundPlayer;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.view.CircleImageView;
import cn.valririo.www.vo.AiCurrentScene;
import cn.valririo.www.vo.AiDetect;
import cn.valririo.www.vo.AiLocation;
import cn.valririo.www.vo.AiRecommend;
import cn.valririo.www.vo.AiResult;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PosScanClientRespone;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import hardware.my_card_reader.UsbCardReader;
import hardware.printer.PrinterRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelfSaleMainActivity extends BaseActivity {

    /**
     * Refreshed from SettingsStore in onResume and refreshAiCloudState; when true, captured
     * pictures are sent to the USB compute stick instead of being uploaded to the server.
     */
    public boolean aiCloudEnabled = false;
    /**
     * Broadcast action that setNavigationBarState and openSettings send with a "state" extra of
     * "on" or "off" to show or hide the navigation bar.
     */
    private static String navigationBarStateAction = "android.navigationbar.state";
    /**
     * Cleared when a box or the captured image is tapped to edit products, and set back in
     * resetToStart; it is static, so every instance of this screen shares one value.
     */
    public static boolean touchEnabled = true;
    /**
     * Read from SettingsStore once, when the class loads; the long press on the bottom-left area
     * cycles it and writes it back.
     */
    public static int lightLevel = SettingsStore.getLightLevel();
    /**
     * Member attached to the current sale, found by uid or by scanned number; null means no
     * member, and resetCustomer and resetToStart set it back to null.
     */
    private SdkCustomer customer;
    /**
     * Set when a member is found by scanned number. The next CaculateEvent then compares the
     * recalculated amount with that member's balance, and either pays by stored-value card or
     * drops the member.
     */
    private boolean pendingBalanceCheck = false;
    /**
     * True while a uid lookup started in onInputEvent is pending. It blocks a second lookup and
     * keyword handling, and it makes onHttpRespond ignore server recognition replies until the
     * searchCustomers reply clears it.
     */
    private boolean memberSearching = false;
    /**
     * Set whenever the customer edits recognised products by hand; showSaleSuccess uses it to
     * choose "/images/modified/" instead of "/images/scan/" as the upload folder.
     */
    public boolean resultModified = false;
    @Bind(R.id.first_rl)
    RelativeLayout goRl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.left_bottom_ll)
    LinearLayout leftBottomLl;
    @Bind(R.id.amount_tv)
    TextView amountTv;

    @Bind(R.id.go_setting_ll)
    LinearLayout goSettingLl;

    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.balance_tv)
    TextView balanceTv;
    @Bind(R.id.confirm_pay_tv)
    TextView confirmPayTv;
    @Bind(R.id.face_restart_tv)
    TextView faceRestartTv;

    @Bind(R.id.cancel_tv)
    TextView cancelTv;

    @Bind(R.id.back_tv)
    TextView backTv;

    @Bind(R.id.line_tv)
    TextView lineTv;

    @Bind(R.id.loading_ll)
    LinearLayout loadingLl;

    @Bind(R.id.rl_content)
    RelativeLayout rlContent;

    @Bind(R.id.guide_ll)
    LinearLayout guideLl;

    @Bind(R.id.customer_name_tv)
    TextView customerNameTv;

    @Bind(R.id.customer_pay_amount)
    TextView customerPayAmount;

    @Bind(R.id.customer_civ)
    CircleImageView customerCiv;

    @Bind(R.id.num_0)
    TextView num0;
    @Bind(R.id.num_1)
    TextView num1;
    @Bind(R.id.num_2)
    TextView num2;
    @Bind(R.id.num_3)
    TextView num3;
    @Bind(R.id.num_4)
    TextView num4;
    @Bind(R.id.num_5)
    TextView num5;
    @Bind(R.id.num_6)
    TextView num6;
    @Bind(R.id.num_7)
    TextView num7;
    @Bind(R.id.num_8)
    TextView num8;
    @Bind(R.id.num_9)
    TextView num9;
    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.num_null)
    TextView numNull;

    @Bind(R.id.psw_0_tv)
    TextView psw0Tv;
    @Bind(R.id.psw_1_tv)
    TextView psw1Tv;
    @Bind(R.id.psw_2_tv)
    TextView psw2Tv;
    @Bind(R.id.psw_3_tv)
    TextView psw3Tv;

    @Bind(R.id.no_face_pay_ll)
    LinearLayout noFacePayLl;

    @Bind(R.id.phone_psw_ll)
    LinearLayout phonePswLl;

    @Bind(R.id.company_tv)
    TextView companyTv;

    @Bind(R.id.x_tv)
    TextView xTv;


    @Bind(R.id.ai_img_rl)
    RelativeLayout aiImgRl;

    @Bind(R.id.custom_layout)
    CustomLayout customLayout;


    @Bind(R.id.model_time_tv)
    TextView modelTimeTv;

    /**
     * Records what the last tap was about, either an existing box to replace or a new touch point,
     * so that applySelectedProduct knows what to do with the product chosen in the quick-cash
     * list.
     */
    private AiCurrentScene currentScene;


    @Bind(R.id.camera_view)
    UVCCameraTextureView cameraView;


    @Bind(R.id.surface_view)
    SurfaceView surfaceView;


    @Bind(R.id.coupon_gv)
    GridView couponGv;

    @Bind(R.id.coupon_dv)
    View couponDv;

    /**
     * Code of the coupon being validated or currently selected. The valid-coupon reply builds the
     * CustomerPromotionCoupon from it, and tapping the same coupon again sets it back to null.
     */
    private String couponCode;

    private String logoutDatetime;

    /**
     * Alias of GlobalState.checkoutContext.sellingData.promotionCoupons once a coupon validates;
     * each path that clears one also clears the other, so the two stay in step.
     */
    private List<CustomerPromotionCoupon> promotionCoupons = null;

    /**
     * Coupons the member can use right now, filled from the attached-info reply and capped at four
     * by that loop; CouponAdapter reads this list directly.
     */
    private ArrayList<CustomerCoupon> customerCoupons = new ArrayList<>(4);

    /**
     * True once a validated coupon is on the sale; clearCoupons removes the sale's coupon and
     * zeroes its points only when this is set.
     */
    private boolean couponApplied;

    @Bind(R.id.customer_close_iv)
    ImageView customerCloseIv;

    @Bind(R.id.hand_move_iv)
    ImageView handMoveIv;

    @Bind(R.id.face_pay_rl)
    RelativeLayout facePayRl;

    @Bind(R.id.face_camera_view)
    UVCCameraTextureView faceCameraView;

    @Bind(R.id.content_ll)
    FrameLayout contentLl;

    @Bind(R.id.content)
    RelativeLayout content;

    /**
     * Active camera, chosen in initCamera: either the USB presenter or the built-in surface
     * preview. stopPreview sets it to null, so callers check for null before using it.
     */
    private CameraPreviewContract aiCamera;

    @Bind(R.id.identify_ll)
    LinearLayout identifyLl;

    /**
     * Kept so that a model list arriving while the download dialog is still showing is ignored.
     */
    ModelDownloadDialog modelUpdateDialog;

    private MenuPopup mainMenuDialog;

    private String payMethodName;

    /**
     * Ticket for the payment in progress; startPayment replaces it, and the online-submit success
     * path prints its receipts.
     */
    private TicketUtil paymentTicket;

    /**
     * Whichever loading dialog is open for a payment or a handover, held so that reply handlers
     * can dismiss it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Non-null while the insert-the-stick warning is showing, so repeated USB status callbacks
     * don't stack more dialogs; each way of closing the dialog sets it back to null.
     */
    private WarningDialogFragment usbHintDialog;

    /**
     * Machine recognition of the last picture, with boxes in upload-image coordinates.
     * userDetectResult holds the boxes the customer added by tapping, in view coordinates, and
     * startScanning discards that list.
     */
    private AiDetect detectResult;

    private AiDetect userDetectResult;

    private UsbCardReader cardReader;
    UsbHostManager.RecognizeListener detectCallback = new UsbHostManager.RecognizeListener() {
        @Override
        public void onRecognized(List<byte[]> aiResults) {
            // Receives recognition results from the compute stick. The raw byte results are parsed
            // on the calling thread; every view and cart change is then posted to the UI thread.
            final List<AiResult> results = AiResultParser.parseResults(aiResults);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLl.setVisibility(View.GONE);
                    // An empty parse result ends this recognition attempt and returns to the start
                    // screen.
                    if (ListUtil.isEmpty(results)) {
                        showShortToastText("识别结果为空");

                        resetToStart();

                        return;
                    }
                    detectResult = new AiDetect();
                    detectResult.setResult(results);
                    // matchDetectedProducts removes low-confidence results and results whose
                    // category barcode has no local product, so each remaining result carries a
                    // product.
                    detectResult = matchDetectedProducts(detectResult);
                    List<Product> plus = new ArrayList<>();
                    for (AiResult result : detectResult.getResult()) {
                        plus.add(new Product(result.getSdkProduct(), BigDecimal.ONE));
                    }
                    // The cart is emptied before the new lines go in, so a re-scan replaces the
                    // previous recognition instead of adding to it. Each result becomes its own
                    // line of quantity one; two identical items give two results and two lines.
                    GlobalState.checkoutContext.clearSellingData(false);
                    refreshDetectViews();

                    GlobalState.checkoutContext.addProducts(plus);
                    // payCodeAudioPending is armed only when scanning starts from the start
                    // screen, so the payment prompt plays on the first recognition of a sale. The
                    // preview is stopped and any retry prompt is hidden at the same moment.
                    if (payCodeAudioPending) {
                        if (aiCamera != null) {
                            aiCamera.setPreviewEnabled(false);
                        }
                        if (getResources().getString(R.string.identify_retry_out).equals(faceRestartTv.getText())) {
                            faceRestartTv.setVisibility(View.GONE);
                        }
                        payCodeAudioPending = false;
                        SoundPlayer.playShort(SelfSaleMainActivity.this, "audio/show_pay_code.mp3");
                    }
                }
            });

        }

        @Override
        public void onError(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShortToastText(s);
                    loadingLl.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Reacts to the USB identification of the compute stick. If both IDs match, the model-list and
     * recognition listeners are installed. A product-ID mismatch shows a one-time warning, and a
     * vendor-ID-only mismatch just hides the loading view.
     */
    private UsbHostManager.UsbConnectionCallback usbConnectionCallback = new UsbHostManager.UsbConnectionCallback() {
        @Override
        public void onUsbStatus(boolean vendorIdMatch, boolean productIdMatch) {
            if (vendorIdMatch && productIdMatch) {
                // 连接的是计算棒，注册模型列表与识别结果的监听
                UsbHostManager.getInstance().setModelListener(modelListCallback);
                UsbHostManager.getInstance().setRecognizeListener(detectCallback);
            } else if (!productIdMatch) {
                if (usbHintDialog == null) {
                    usbHintDialog = WarningDialogFragment.ofMessage("请检查先插入usb计算棒，否则无法使用识别");
                    usbHintDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onSkipCancel() {
                            hideLoading();
                            usbHintDialog = null;
                        }

                        @Override
                        public void onConfirmCancel() {
                            hideLoading();
                            usbHintDialog = null;
                        }

                        @Override
                        public void onResult(Intent data) {
                            hideLoading();
                            usbHintDialog = null;
                        }
                    });
                    usbHintDialog.showInActivity(SelfSaleMainActivity.this);
                }
            } else if (!vendorIdMatch) {
                hideLoading();
            }
        }
    };

    /**
     * Posted to the UI thread because the USB and dialog callbacks that call this may run on other
     * threads.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles the list of model files that the stick reports. It decides whether the local model
     * pair is enough, shows ModelDownloadDialog, and after the downloads finishes it sends the
     * files to the stick.
     */
    UsbHostManager.ModelListener modelListCallback = new UsbHostManager.ModelListener() {
        @Override
        public void onModelListReceived(final List<AiModelFile> remoteModelList) {
            if (modelUpdateDialog != null && modelUpdateDialog.isShowing()) {
                // 正在执行更新
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final File pbtxtFile = new File(PathConfig.aiModelDir + "label_rknn.pbtxt");
                    final File rnkkFile = new File(PathConfig.aiModelDir + "frozen_inference_graph.rknn");
                    LogUtil2.printLong("dddddd  pbtxtFile = " + pbtxtFile.lastModified());
                    LogUtil2.printLong("dddddd  rnkkFile = " + rnkkFile.lastModified());
                    // 对比本地是否存在"label_rknn.pbtxt" 与 "frozen_inference_graph.rknn"
                    boolean allExists = rnkkFile.exists() && pbtxtFile.exists();

                    // zipExists stays true when either local model file is missing. When both are
                    // present, it becomes true only if the remote list offers pspl_libusb.zip.
                    // "Both local files present and no zip offered" is therefore the single case
                    // in which the local files are pushed to the stick directly below.
                    boolean zipExists = true;
                    if (allExists) {
                        zipExists = false;
                        for (AiModelFile aiModelFile : remoteModelList) {
                            if ("pspl_libusb.zip".equals(aiModelFile.getFileName())) {
                                zipExists = true;
                            }
                        }

                        LogUtil2.printLong("aix---->本地有存在无需下载");

                    }
                    // The dialog receives zipExists together with the remote list; how it uses
                    // them is up to ModelDownloadDialog.
                    modelUpdateDialog = new ModelDownloadDialog(SelfSaleMainActivity.this, remoteModelList, zipExists, R.style.TransParentDialogStyle, new ModelDownloadDialog.DownloadCallback() {


                        @Override
                        public void onAllDownloaded(List<AiModelFile> updateModelList) {
                            // 模型文件下载完成，开始导入usb
                            boolean hasPbtxt = false;
                            boolean hasZip = false;
                            // The first branch runs when the downloaded list contains
                            // frozen_inference_graph.rknn, and it reads both model files from the
                            // model folder and transfers them. Otherwise a downloaded
                            // pspl_libusb.zip is transferred as the library. If both were
                            // downloaded, this call transfers only the model files.
                            for (AiModelFile modelFile : updateModelList) {
                                if ("frozen_inference_graph.rknn".equals(modelFile.getFileName())) {
                                    hasPbtxt = true;
                                }
                                if ("pspl_libusb.zip".equals(modelFile.getFileName())) {
                                    hasZip = true;
                                }
                            }

                            if (hasPbtxt) {
                                final File pbtxtFile = new File(PathConfig.aiModelDir + "label_rknn.pbtxt");
                                final File rnkkFile = new File(PathConfig.aiModelDir + "frozen_inference_graph.rknn");

                                LogUtil2.printLong("aix---->pbtxtFile.lastModified = " + new Date(pbtxtFile.lastModified()));

                                LogUtil2.printLong("aix---->rknnFile.lastModified = " + new Date(rnkkFile.lastModified()));

                                BusProvider.getInstance().post(new DownloadEvent("准备传输数据给计算棒...", 0, 0));
                                UsbHostManager.getInstance().transferModelFiles(UsbHostManager.readFile(pbtxtFile), UsbHostManager.readFile(rnkkFile));
                            } else if (hasZip) {
                                final File downloadFile = new File(PathConfig.aiModelDir + "pspl_libusb.zip");

                                UsbHostManager.getInstance().transferLibrary(UsbHostManager.readFile(downloadFile));

                            }
                        }

                        @Override
                        public void onSuccess(final String msg) {
                            // Refreshes the model status text from AiCalculateRodsTable and shows
                            // the message, using a default success text when msg is not a valid
                            // string.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    modelTimeTv.setVisibility(View.VISIBLE);
                                    modelTimeTv.setText(AiCalculateRodsTable.getInstance().getRknnStatusText());

                                    WarningDialogFragment.ofMessage(StringUtils.isValidString(msg) ? msg : "模型更新成功").showInActivity(SelfSaleMainActivity.this);

                                    hideLoading();
                                }
                            });
                        }

                        @Override
                        public void onFailure(final String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WarningDialogFragment.ofMessage("更新失败：" + msg).showInActivity(SelfSaleMainActivity.this);
                                    hideLoading();
                                }
                            });

                        }
                    });
                    modelUpdateDialog.show();


                    // Both local model files exist and no zip was offered, so the current local
                    // pair is sent to the stick while the dialog is showing.
                    if (!zipExists) {
                        BusProvider.getInstance().post(new DownloadEvent("准备传输数据给计算棒...", 0, 0));
                        UsbHostManager.getInstance().transferModelFiles(UsbHostManager.readFile(pbtxtFile), UsbHostManager.readFile(rnkkFile));
                    }
                }
            });


        }
    };

    /**
     * Window in which isDoubleTap rejects another start tap, measured from the last accepted tap
     * or from onResume.
     */
    public final int doubleTapIntervalMs = 2500;
    private long lastTapTime = 0;



    /**
     * Builds the screen. When the base class sets restored, setup stops at once, so none of the
     * views, listeners or the card reader below exist for that instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_selfsale_main);
        ButterKnife.bind(this);


        // Registers with the event bus so that the @Subscribe methods in this class start
        // receiving events.
        registerBus();
        lineTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Marks self-sale mode globally and installs a fresh SellingManager, so any cart left in
        // GlobalState.checkoutContext by an earlier screen is discarded.
        AppSettings.managerCommFunction = 5;
        GlobalState.selfSaleActive = true;
        GlobalState.checkoutContext = new SellingManager();

        if (GlobalState.loginUser != null && GlobalState.loginUser.getCompany() != null) {
            xTv.setVisibility(View.VISIBLE);
            companyTv.setText(GlobalState.loginUser.getCompany());
        } else {
            xTv.setVisibility(View.GONE);
        }


        // TYPE_NULL keeps the soft keyboard hidden while the field still receives key events from
        // a hardware scanner, which ends each scan with ENTER.
        keywordEt.setInputType(InputType.TYPE_NULL);
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // 处理事件
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Quotes, line breaks and all spaces are removed before escaping, so a
                        // scan read as "12 34\r" becomes "1234". Only ACTION_DOWN acts; the up
                        // event of the same key is consumed too, so one ENTER triggers one lookup.
                        String scannedTrim = keywordEt.getText().toString().trim().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "").trim().replace(" ", "");
                        String safe = StringUtils.escapeSpecialChars(scannedTrim);

                        if (StringUtils.isValidString(safe)) {
                            handleKeywordInput(safe);
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });


        // A tap on the captured image outside every box starts a manual addition through the
        // quick-cash list. The listener returns false so the touch still reaches the child views.
        aiImgRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (KeyboardUtil.checkClick()) {
                    touchEnabled = false;
                    GlobalState.checkoutContext.cashierSign = AiRecommendDao.hasProductKey;
                    final int centerTouchX = (int) event.getX();
                    final int centerTouchY = (int) event.getY();
                    // The new box is centred on the touch only when the touch is more than half a
                    // box (125 px) from the left or top edge. For example, a touch at (400, 80)
                    // gives a top-left of (275, 80), because 80 is not above 125.
                    int touchX = centerTouchX > detectBoxSize / 2 ? centerTouchX - detectBoxSize / 2 : centerTouchX;
                    int touchY = centerTouchY > detectBoxSize / 2 ? centerTouchY - detectBoxSize / 2 : centerTouchY;

                    currentScene = new AiCurrentScene(null, false, touchX, touchY, true);
                    showProductReplacement(false, null);
                }
                return false;
            }
        });

        // The card reader starts here and is stopped in onDestroy or after a successful handover.
        cardReader = new UsbCardReader();
        cardReader.startRead();

        keywordEt.clearFocus();
        goRl.setVisibility(View.VISIBLE);


        // 长按进入菜单
        goSettingLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flow-sync count is refreshed just before the staff menu opens.
                MessageHelper.refreshFlowSyncCount();
                showMenu();
                return false;
            }
        });
        // 长按调整灯光影响度
        leftBottomLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Cycles the level through 4..10: at 9 a long press gives 10, and at 10 it wraps
                // to 4. A stored value below 4 climbs by one per press. Each new value is saved at
                // once.
                if (lightLevel < 10) {
                    lightLevel++;
                } else {
                    lightLevel = 4;
                }
                SettingsStore.setLightLevel(lightLevel);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToastText("灯光影响度设置为：" + lightLevel);
                    }
                });

                return false;
            }
        });
        // Tapping a coupon toggles it. Tapping the coupon whose code is current removes it from
        // the sale and recalculates; tapping another coupon sends it for validation, and the reply
        // in onHttpRespond applies it.
        couponGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (KeyboardUtil.checkClick()) {
                    return;
                }

                CustomerCoupon customerCoupon = customerCoupons.get(position);
                if (customerCoupon != null) {
                    if (customerCoupon.getCode().equals(couponCode)) {
                        couponCode = null;
                        promotionCoupons = null;
                        GlobalState.checkoutContext.sellingData.promotionCoupons = null;
                        GlobalState.checkoutContext.recalculateDelayed();
                        // A new adapter makes every row re-read its selected state.
                        couponGv.setAdapter(new CouponAdapter());
                    } else {
                        validateCoupon(customerCoupon.getCode());
                    }
                }
            }
        });

        startHandMoveAnimation();
    }


    @Override
    protected boolean onFirstWindowFocus() {
        refreshAiCloudState();

        return super.onFirstWindowFocus();
    }

    /**
     * 监听USB设备插拔回调事件
     *
     * @param event
     */
    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        LogUtil2.printLong("onDeviceChange event = " + event);
        // Only device 7 events are handled. Types 1 and 4 re-read the stick setting and
        // re-register the connection callback; type 3 marks the stick as disconnected, so the next
        // picture triggers a re-check instead of being sent.
        if (event.getDevice() == 7) {
            if (event.getType() == 1) {
                refreshAiCloudState();

            } else if (event.getType() == 4) {
                refreshAiCloudState();

            } else if (event.getType() == 3) {
                UsbHostManager.getInstance().setConnected(false);
            }
        }
    }


    /**
     * Reads the stick setting. When it is on, this shows the model status and registers
     * usbConnectionCallback, whose onUsbStatus installs the model and recognition listeners. It is
     * called on first focus, on device events, and when a picture arrives while the stick is not
     * connected.
     */
    private void refreshAiCloudState() {

        aiCloudEnabled = SettingsStore.isAiStickEnabled();

        if (aiCloudEnabled) {
            modelTimeTv.setText(AiCalculateRodsTable.getInstance().getRknnStatusText());
            modelTimeTv.setVisibility(View.VISIBLE);
            // 注册计算棒连接监听
            UsbHostManager.getInstance().setConnectionCallback(usbConnectionCallback);
        } else {
            modelTimeTv.setVisibility(View.GONE);
            LogUtil2.printLong("aix---->未设置使用计算棒");
        }
    }


    /**
     * 初始化手动识别手指的动画
     */
    public void startHandMoveAnimation() {
        // Plays R.anim.hand_move on the hand image with an accelerate-decelerate curve; how long
        // or how often it repeats comes from that resource.
        Animation animation = AnimationUtils.loadAnimation(SelfSaleMainActivity.this, R.anim.hand_move);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        handMoveIv.setAnimation(animation);
        handMoveIv.startAnimation(animation);
    }

    /**
     * 所有商品的选择入口
     *
     * @param isUserDefine
     */
    public void showProductReplacement(final boolean isUserDefine, final AiResult usbRespondData) {
        // Entry point for choosing a product. Without a result, meaning a tap on an empty area, it
        // opens the full quick-cash list. With a result, it looks up replacement recommendations
        // for that product's barcode and opens the replacement picker if there are any; otherwise
        // it opens the quick-cash list.
        if (usbRespondData == null) {
            showQuickCash();
        } else {
            // 查看替换商品的推荐
            List<AiRecommend> aiRecommends = AiRecommendDao.getInstance().queryRecommends("barcode=?", new String[]{usbRespondData.getSdkProduct().getBarcode()});


            if (aiRecommends != null && aiRecommends.size() > 0) {
                // 有商品推荐的时候跳转到半透明界面选择商品
                List<SdkProduct> sdkProducts = new ArrayList<>();
                for (int i = 0; i < aiRecommends.size(); i++) {
                    // The loop stops at index 5, so at most five recommendations are used. Each
                    // one may add zero or more local products that have its replacement barcode.
                    if (i == 5) {
                        break;
                    }
                    AiRecommend aiRecommend = aiRecommends.get(i);
                    // 通过条码查询本地对应的商品
                    LogUtil2.printLong("推荐的商品=" + aiRecommend.getName() + ",条码=" + aiRecommend.getReplaceBarcode() + ",推荐过的次数=" + aiRecommend.getReplaceCount());
                    sdkProducts.addAll(ProductDao.getInstance().queryProducts("barcode=?", new String[]{aiRecommend.getReplaceBarcode()}));
                }
                AiReplaceProductFragment aiReplaceProductFragment = AiReplaceProductFragment.newInstance(true, usbRespondData.getSdkProduct().getBarcode(), sdkProducts);
                aiReplaceProductFragment.setResultCallback(new AiReplaceProductFragment.ProductSelectListener() {
                    @Override
                    public void onProductSelected(SdkProduct sdkProduct) {
                        // The picker returned a product. The matching result is searched for in
                        // the user or the machine list, chosen by isUserDefine. One unit of the
                        // old barcode's first cart line is removed (the whole line if its quantity
                        // is one), one unit of the new product is added, and the box label is
                        // redrawn.
                        if (sdkProduct != null) {
                            PosApplication.getInstance().showResToastShort(R.string.aicloud_replace_success);


                            List<AiResult> results = null;
                            if (isUserDefine) {
                                results = userDetectResult.getResult();
                            } else {
                                results = detectResult.getResult();
                            }


                            for (AiResult result : results) {

                                if (usbRespondData.equals(result)) {
                                    // 移除一个数量为1的商品，并加入新选的商品
                                    List<Product> plus = GlobalState.checkoutContext.sellingData.products;
                                    for (Product product : plus) {
                                        if (product.getSdkProduct().getBarcode().equals(usbRespondData.getSdkProduct().getBarcode())) {
                                            if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                                                product.setQty(product.getQty().subtract(BigDecimal.ONE));
                                            } else {
                                                GlobalState.checkoutContext.sellingData.products.remove(product);
                                            }
                                            GlobalState.checkoutContext.addProduct(new Product(sdkProduct, BigDecimal.ONE));
                                            // The loop breaks straight after changing the list it
                                            // iterates, so the iterator is never advanced over the
                                            // modified list.
                                            break;
                                        }
                                    }


                                    result.setSdkProduct(sdkProduct);
                                    refreshDetectViews();
                                    resultModified = true;
                                    return;
                                }
                            }


                        }
                    }

                    @Override
                    public void onGoAllSelected() {
                        // "View all" in the picker opens the quick-cash list 300 ms later, on the
                        // UI thread.
                        contentLl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showQuickCash();
                                    }
                                });
                            }
                        }, 300);
                    }
                });
                startFragmentInContent(aiReplaceProductFragment, false);
            } else {
                showQuickCash();
            }
        }
    }

    /**
     * Opens the full product list. A returned product is added to the cart here, and then
     * applySelectedProduct updates the boxes according to currentScene.
     */
    private void showQuickCash() {
        AiQuickCashFragment2 aiQuickCashFragment = AiQuickCashFragment2.newInstance();
        aiQuickCashFragment.setResultCallback(new BaseFragment.ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    // The chosen product comes back as a Serializable extra named "sdkProduct".
                    SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                    if (sdkProduct != null) {
                        GlobalState.checkoutContext.addProduct(new Product(sdkProduct, BigDecimal.ONE));


                        applySelectedProduct(sdkProduct);

                        resultModified = true;
                    }

                }
            }
        });
        startFragmentInContent(aiQuickCashFragment, false);
    }

    /**
     * Both this method and onKeyboardEvent subscribe to InputEvent, so each event reaches both and
     * each filters by its own type. Type 8 carries a member uid. The lookup runs only when there
     * is no member and no payment in progress, and only one runs at a time; it sends the member
     * query and the attached-info (coupon) query, whose replies arrive in onHttpRespond.
     */
    @Subscribe
    public void onInputEvent(InputEvent event) {

        if (event.getType() == 8) {
            LogUtil2.printLong("TYPE_CUSTOMER_UID" + event.getData());

            // 会员正式开始查询逻辑
            if (customer == null && !busy) {
                if (memberSearching) {
                    return;
                }
                memberSearching = true;
                // The event data must be a plain decimal number, or Long.parseLong throws.
                long customerUid = Long.parseLong(event.getData());
                String tag = this.tag + "searchCustomers";
                CustomerApi.queryCustomerByUid(customerUid + "", tag);
                addRequestTag(tag);

                tag = this.tag + "customerAttachedInfo";
                CustomerApi.queryCustomerAttachedInfo(tag, customerUid, 0, 0, 1, 0, 0, 0);
                addRequestTag(tag);


                showDefaultLoading();
                return;
            }
        }
    }

    /**
     * Each resume hides the navigation bar again and re-reads the stick setting. It switches
     * between the face-pay area and the no-face layout using FaceController.isSupportFace(),
     * rebuilds the camera that onPause released, and restarts the double-tap timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.managerCommFunction = 5;
        applyImmersiveMode();

        setNavigationBarState(false);

        requestKeywordFocus();

        aiCloudEnabled = SettingsStore.isAiStickEnabled();
        if (aiCloudEnabled) {
            modelTimeTv.setText(AiCalculateRodsTable.getInstance().getRknnStatusText());
            modelTimeTv.setVisibility(View.VISIBLE);

        } else {
            modelTimeTv.setVisibility(View.GONE);
        }

        if (FaceController.isSupportFace()) {
            facePayRl.setVisibility(View.VISIBLE);
            lineTv.setVisibility(View.GONE);
            noFacePayLl.setVisibility(View.GONE);
        } else {
            facePayRl.setVisibility(View.GONE);
            lineTv.setVisibility(View.VISIBLE);
            noFacePayLl.setVisibility(View.VISIBLE);
        }

        initCamera();

        markActivity();
    }


    /**
     * 记录用户有操作时的时间
     */
    public void markActivity() {
        // isDoubleTap rejects a start tap that comes within doubleTapIntervalMs of the time stored
        // here.
        lastTapTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        // The camera is released by stopPreview on a worker thread, so pausing does not wait for
        // it.
        super.onPause();
        stopPreview();
    }

    /**
     * Time of the last accepted type-1 input event; events within 1000 ms of it are dropped.
     */
    private long lastKeyboardEventTime = 0;

    /**
     * Type-1 input is looked up as a member number, but only when the cart has lines and nothing
     * is busy. The one-second gap keeps a single read from firing repeated searches.
     */
    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        final String value = event.getData();
        if (event.getType() == 1) {
            if (cardReaderStopped || System.currentTimeMillis() - lastKeyboardEventTime < 1000) {
                return;
            }
            lastKeyboardEventTime = System.currentTimeMillis();


            if (value != null && !value.equals("")) {
                // Posted to cameraView so that the cart check and the request run on the UI
                // thread.
                cameraView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 && !busy) {
                            busy = true;

                            String tag = SelfSaleMainActivity.this.tag + "accurateSearchCustomers";
                            CustomerApi.searchCustomerByEqualNumber(value, tag);
                            addRequestTag(tag);
                            showDefaultLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs after each cart recalculation and copies the recalculated lines into both products and
     * resultPlus. If a scanned member is waiting, the sale is paid from the balance when amount ≤
     * balance; for example, 18.50 against 20.00 pays, while 20.01 drops the member. It then
     * removes an applied coupon that no longer fits the new cart.
     */
    @Subscribe
    public void refrushResult(CaculateEvent event) {
        List<Product> productList = event.getResultPlus();

        if (productList != null) {
            GlobalState.checkoutContext.sellingData.products.clear();
            GlobalState.checkoutContext.sellingData.products.addAll(productList);
            GlobalState.checkoutContext.sellingData.resultPlus.clear();
            GlobalState.checkoutContext.sellingData.resultPlus.addAll(productList);
            if (pendingBalanceCheck) {
                pendingBalanceCheck = false;
                if (GlobalState.checkoutContext.sellingData.amount.compareTo(customer.getMoney()) <= 0) {
                    startPayment("储值卡", null, null, null);
                } else {
                    showToastText(getString(R.string.hys_customer_balance_less) + NumberUtil.format(customer.getMoney()), 1);
                    busy = false;
                    resetCustomer();
                    return;
                }
            } else {
                refreshAmountDisplay();
                busy = false;
            }

            // If the cart has become empty, the coupon is dropped without a message. Otherwise it
            // stays only when the discount result lists its promotion-coupon uid among the coupons
            // it used, and the customer is told when it does not.
            if (ListUtil.isNotEmpty(promotionCoupons)) {
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() == 0) {
                    promotionCoupons = null;
                    GlobalState.checkoutContext.sellingData.promotionCoupons = null;
                    couponApplied = false;
                    return;
                } else {
                    List<Long> uids = GlobalState.checkoutContext.sellingData.discountResult.getCouponUids();
                    if (ListUtil.isNotEmpty(uids)) {
                        if (!uids.contains(promotionCoupons.get(0).getPromotionCouponUid())) {
                            couponApplied = false;
                            showShortToastText(getString(R.string.coupon_can_not_use, promotionCoupons.get(0).getCode()));
                            promotionCoupons = null;
                            GlobalState.checkoutContext.sellingData.promotionCoupons = null;
                        }

                    } else {
                        couponApplied = false;
                        showShortToastText(getString(R.string.coupon_can_not_use, promotionCoupons.get(0).getCode()));
                        promotionCoupons = null;
                        GlobalState.checkoutContext.sellingData.promotionCoupons = null;
                    }
                }
                // The adapter is reset so that the selection marks follow the change.
                couponGv.setAdapter(new CouponAdapter());
            }
        }
    }


    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        LogUtil2.printLong("DDDDDDDDD onSericeInitedOK");
        // Printers are registered when the init event has type 0.
        if (event.getType() == 0) {
            PrinterRegistry.registerPrinters();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps BACK from reaching the default handling, so
        // the key does not leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The member's coupon list is hidden and emptied on every call. The sale's coupon, its points
     * value and couponApplied are reset only when a coupon had been applied.
     */
    private void clearCoupons() {
        couponGv.setVisibility(View.GONE);
        couponDv.setVisibility(View.GONE);
        customerCoupons.clear();
        if (!couponApplied) {
            return;
        }

        promotionCoupons = null;
        GlobalState.checkoutContext.sellingData.promotionCoupons = null;
        GlobalState.checkoutContext.sellingData.payPoint = BigDecimal.ZERO;
        couponApplied = false;
    }


    /**
     * couponCode is stored before the request because the success path in onHttpRespond builds the
     * coupon from it.
     */
    private void validateCoupon(String code) {
        String tag = this.tag + "valid-coupon";
        couponCode = code;
        CustomerApi.validatePromotionCoupon(code, tag);
        addRequestTag(tag);

        showDefaultLoading();
    }

    /**
     * Reports a coupon as used after a finished sale. A successful reply only logs; a failed one
     * clears the local coupon references.
     */
    private void usePromotionCoupon(CustomerPromotionCoupon promotionCoupon) {
        LogUtil2.printLong("xxxxxxxxxxx");
        String tag = this.tag + "use-coupon";
        CustomerApi.usePromotionCoupon(promotionCoupon, tag);
        addRequestTag(tag);

        showDefaultLoading();
    }


    /**
     * 网络请求结束消息的处理
     *
     * @param data
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData data) {

        // Dispatches each HTTP reply by tag. Coupon replies are handled first and return, then
        // "imgDetect" replies from server recognition; every other tag goes through a single
        // success or failure branch. Most tags are this.tag plus a suffix; some are matched with
        // contains() and others with equals().
        String tag = data.getTag();
        if (tag.contains("valid-coupon") || tag.contains("use-coupon")) {
            dismissLoading();

            // 优惠券验证结果
            if (data.isSuccess()) {
                // Validation succeeded. The sale's coupon list is replaced by this single coupon,
                // points are zeroed and the cart recalculates; refrushResult then checks that the
                // discount result actually used the coupon.
                if (tag.equals(this.tag + "valid-coupon")) {
                    SdkPromotionCoupon sdkPromotionCoupon = (SdkPromotionCoupon) data.getResult();
                    CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(true, couponCode, sdkPromotionCoupon).create();
                    if (GlobalState.checkoutContext.sellingData.promotionCoupons == null) {
                        GlobalState.checkoutContext.sellingData.promotionCoupons = new ArrayList<CustomerPromotionCoupon>();
                    } else {
                        GlobalState.checkoutContext.sellingData.promotionCoupons.clear();
                    }


                    GlobalState.checkoutContext.sellingData.promotionCoupons.add(customerPromotionCoupon);
                    promotionCoupons = GlobalState.checkoutContext.sellingData.promotionCoupons;
                    GlobalState.checkoutContext.sellingData.payPoint = BigDecimal.ZERO;
                    couponApplied = true;

                    GlobalState.checkoutContext.recalculateDelayed();
                } else if (tag.equals(this.tag + "use-coupon")) {
                    // 优惠券使用结果
                    LogUtil2.printLong("cpn------>优惠券使用成功");
                }
            } else {
                LogUtil2.printLong("cpn-------->" + data.getAllErrorMessage());
                // A null VolleyError means the server answered with an error, whose message is
                // shown; a non-null one means the request itself failed, and a network warning is
                // shown instead.
                if (data.getVolleyError() == null) {
                    if (tag.equals(this.tag + "valid-coupon")) {
                        promotionCoupons = null;
                        GlobalState.checkoutContext.sellingData.promotionCoupons = null;

                        CouponResultDialog.newInstance(false, data.getAllErrorMessage()).showInActivity(this);
                    } else if (tag.equals(this.tag + "use-coupon")) {
                        promotionCoupons = null;
                        GlobalState.checkoutContext.sellingData.promotionCoupons = null;
                        LogUtil2.printLong("cpn------->优惠券使用失败");
                    }
                } else {
                    if (isActive()) {
                        NetWarningDialog.newInstance().showInActivity(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                }
            }
            return;
        } else if ("imgDetect".equals(tag)) {
            // Recognition replies are ignored while a payment or member lookup is in progress, so
            // a late result cannot replace a cart that is being paid. Otherwise this follows the
            // same steps as detectCallback: parse, filter, empty the cart, draw the boxes and add
            // one unit per result.
            if (!busy && !memberSearching) {
                String result = data.getRaw();
                LogUtil2.printLong("aiDetect....." + result);
                if (result != null) {
                    detectResult = JsonUtils.parseObject(result, AiDetect.class);
                    if (detectResult != null && detectResult.getResult() != null && detectResult.getResult().size() > 0) {

                        detectResult = matchDetectedProducts(detectResult);

                        List<Product> plus = new ArrayList<>();
                        for (AiResult result1 : detectResult.getResult()) {
                            plus.add(new Product(result1.getSdkProduct(), BigDecimal.ONE));
                        }
                        // After matching, every surviving result yields one line, so plus is empty
                        // exactly when all results were discarded; the raw reply is then shown in
                        // the toast.
                        if (ListUtil.isNotEmpty(plus)) {
                            GlobalState.checkoutContext.clearSellingData(false);

                            refreshDetectViews();

                            GlobalState.checkoutContext.addProducts(plus);

                            if (payCodeAudioPending) {
                                if (aiCamera != null) {
                                    aiCamera.setPreviewEnabled(false);
                                }
                                if (getResources().getString(R.string.identify_retry_out).equals(faceRestartTv.getText())) {
                                    faceRestartTv.setVisibility(View.GONE);
                                }
                                payCodeAudioPending = false;
                                SoundPlayer.playShort(this, "audio/show_pay_code.mp3");
                            }
                        } else {
                            // 没有匹配到合适的商品
                            resetToStart();

                            showShortToastText("识别失败1：" + result);
                        }
                    } else {
                        resetToStart();
                    }
                } else {
                    // A null raw body is reported as the server being offline, and the screen
                    // stays where it is.
                    showShortToastText("服务器离线，请重启服务器主机再试试");
                }
                loadingLl.setVisibility(View.GONE);
                return;
            } else {
                LogUtil2.printLong("aix---->正在付款或者正在搜索会员中");
                return;
            }
        }


        LogUtil2.printLong("data tag = " + data.getTag() + ", isSuccess = " + data.isSuccess() + ", msg = " + data.getAllErrorMessage());
        if (data.isSuccess()) {
            dismissLoading();
            // The payment code was accepted, and the returned external and local order numbers go
            // into the ticket. busy is cleared just before startPayment, which relies on
            // payInProgress to stop a second run.
            if (tag.contains("generalCodeCheckRequest")) {
                String externalOrderNo = null;
                String localOrderNo = null;
                PosScanClientRespone posScanClientRespone = (PosScanClientRespone) data.getResult();
                if (posScanClientRespone != null) {
                    externalOrderNo = posScanClientRespone.getExternalOrderNo();
                    localOrderNo = posScanClientRespone.getLocalOrderNo();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                busy = false;
                startPayment(payMethodName, null, externalOrderNo, localOrderNo);
                return;
            }

            // Member found by scanned number. Disabled or expired members are refused and busy is
            // cleared. A valid member is stored, pendingBalanceCheck is set, a new externalOrderNo
            // is made and the cart recalculates with the member's discount; refrushResult then
            // makes the payment decision.
            if (tag.contains("accurateSearchCustomers")) {
                SdkCustomerSearch resultCustomers = (SdkCustomerSearch) data.getResult();
                if (resultCustomers == null) {
                    showShortToastById(R.string.invalid_code);
                    busy = false;

                    return;
                }
                List<SdkCustomer> customers = resultCustomers.getSdkCustomers();
                if (customers == null || customers.size() == 0) {
                    showShortToastById(R.string.invalid_code);
                    busy = false;
                } else {
                    SdkCustomer customer = customers.get(0);
                    if (customer.getEnable() == 0) {
                        showShortToastById(R.string.customer_disable);
                        busy = false;
                        return;
                    }
                    String expiryDate = customer.getExpiryDate();
                    // Expiry is a string comparison with the current date-time text, which orders
                    // correctly only when both use the same zero-padded format. A blank expiry
                    // date means the member does not expire.
                    if (!StringUtils.isBlank(expiryDate) && expiryDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                        showShortToastById(R.string.customer_expired);
                        busy = false;
                        return;
                    }
                    this.customer = customer;
                    pendingBalanceCheck = true;
                    GlobalState.checkoutContext.sellingData.loginMember = this.customer;
                    GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();

                    GlobalState.checkoutContext.loadDiscountRate();
                    GlobalState.checkoutContext.recalculateDelayed();
                }
                return;
            }
            // The uid lookup reply is used only while no payment is running, and memberSearching
            // is cleared first so that keyword input works again. A valid member is shown on the
            // member panel, and the cart recalculates with the member's discount.
            if (tag.equals(this.tag + "searchCustomers")) {
                if (!busy) {
                    memberSearching = false;
                    SdkCustomer customer = (SdkCustomer) data.getResult();
                    if (customer == null) {
                        dismissLoading();
                        showShortToastById(R.string.search_no_customers);
                        return;
                    }

                    if (customer.getEnable() == 0) {
                        showShortToastById(R.string.customer_disable);
                        return;
                    }
                    String expiryDate = customer.getExpiryDate();
                    if (!StringUtils.isBlank(expiryDate) && expiryDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                        showShortToastById(R.string.customer_expired);
                        return;
                    }
                    this.customer = customer;

                    showCustomerInfo(customer);

                    GlobalState.checkoutContext.sellingData.loginMember = this.customer;
                    GlobalState.checkoutContext.loadDiscountRate();
                    GlobalState.checkoutContext.recalculateDelayed();
                }
            } else if (tag.equals(this.tag + "customerAttachedInfo")) {
                // Builds the member's coupon list. After CustomerApi.filterAndSortCoupons, each
                // coupon is matched to its promotion in GlobalState.promotionCoupons. It is kept
                // only if the promotion is enabled, today falls within its date range and the
                // current time within its daily window; a blank bound skips that check.
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) data.getResult();
                List<CustomerCoupon> coupons = customerAttachedInfo.getCustomerCoupons();
                if (ListUtil.isNotEmpty(coupons)) {
                    if (ListUtil.isNotEmpty(coupons)) {

                        String currentDateTime = DateUtils.getNowTime();
                        String currentDate = DateUtils.getToday();

                        CustomerApi.filterAndSortCoupons(coupons);
                        for (CustomerCoupon cc : coupons) {
                            SdkPromotionCoupon sdk = null;
                            for (SdkPromotionCoupon maybe : GlobalState.promotionCoupons) {
                                if (maybe.getUid() == cc.getPromotionCouponUid()) {
                                    sdk = maybe;
                                    break;
                                }
                            }

                            if (sdk != null) {
                                String startDate = sdk.getStartDate();
                                // Values with a time part are cut to their first 10 characters, so
                                // they compare against today's date text. Both range checks are
                                // plain string comparisons.
                                if (!StringUtils.isBlank(startDate) && startDate.length() > 10) {
                                    startDate = startDate.substring(0, 10);
                                }
                                String endDate = sdk.getEndDate();
                                if (!StringUtils.isBlank(endDate) && endDate.length() > 10) {
                                    endDate = endDate.substring(0, 10);
                                }
                                String startTime = sdk.getAvaliableBeginTime();
                                String endTime = sdk.getAvaliableEndTime();

                                if (sdk.getEnable() == 1
                                        && (StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate) || startDate.compareTo(currentDate) <= 0 && endDate.compareTo(currentDate) >= 0)
                                        && (StringUtils.isBlank(startTime) || StringUtils.isBlank(endTime) || startTime.compareTo(currentDateTime) <= 0 && endTime.compareTo(currentDateTime) >= 0)) {
                                    customerCoupons.add(cc);
                                }

                                // The size check is inside the null test, so a coupon without a
                                // matching promotion neither counts nor stops the loop; collection
                                // ends once four coupons are kept.
                                if (customerCoupons.size() >= 4) {
                                    break;
                                }
                            }
                        }

                        couponGv.setAdapter(new CouponAdapter());
                        if (ListUtil.isNotEmpty(customerCoupons)) {
                            couponGv.setVisibility(View.VISIBLE);
                            couponDv.setVisibility(View.VISIBLE);
                        } else {
                            couponGv.setVisibility(View.GONE);
                            couponDv.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (tag.contains("cancelStatus")) {
                // Reply to checkPayCancelStatus. If the server says the order was paid, the sale
                // is finished with the pay method and order numbers it returns; otherwise busy is
                // cleared and the customer can try again.
                busy = false;
                PayCancelData payCancelData = (PayCancelData) data.getResult();
                if (payCancelData != null) {
                    LogUtil2.printLong("payCancelData..." + payCancelData.toString());
                }
                if (payCancelData != null && payCancelData.isPayed() && payCancelData.getPayResult() != null && payCancelData.getPayResult().getPaymethod() != null) {

                    LogUtil2.printLong("payCancelData..." + payCancelData.toString());
                    // 取消支付时，已经支付成功的记录继续完成收银
                    startPayment(payCancelData.getPayResult().getPaymethod(), null, payCancelData.getPayResult().getExternalOrderNo(), payCancelData.getPayResult().getLocalOrderNo());
                }
                return;
            }
        } else {
            // Failure path. Loading is dismissed and the lookup flags set by the request are
            // cleared. A failed payment-code check triggers checkPayCancelStatus, because an order
            // that was already paid should still complete; busy stays set until the cancelStatus
            // reply clears it.
            VolleyError error = data.getVolleyError();
            dismissLoading();
            if (tag.equals(this.tag + "searchCustomers")) {
                memberSearching = false;
            }
            if (tag.contains("generalCodeCheckRequest")) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                checkPayCancelStatus();
            }
            if (tag.contains("accurateSearchCustomers")) {
                busy = false;
            }

            if (error == null) {
                showShortToastText(data.getAllErrorMessage());
            } else {
                // A timeout shows a message only for the two member lookups; timeouts of other
                // requests show nothing here.
                if (error.getClass() == TimeoutError.class) {
                    if (tag.contains("accurateSearchCustomers")) {
                        showShortToastById(R.string.self_customer_timeout);
                    } else if (tag.equals(this.tag + "searchCustomers")) {
                        showShortToastById(R.string.self_customer_timeout);
                    }
                } else {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showShortToastText(getString(R.string.net_error_warning));
                    } else {
                        showShortToastText(error.toString());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every box from scratch. Machine boxes are drawn first, then drawUserDetectViews
     * adds the customer's boxes on top. Sizes come from aiImgRl, so this must run after layout,
     * when getWidth() is no longer 0.
     */
    private void refreshDetectViews() {
        customLayout.removeAllViews();
        float widthRate = aiImgRl.getWidth();
        float heightRate = aiImgRl.getHeight();
        // Machine boxes are in upload-image coordinates and are scaled by container size over
        // ProductImageUploader.TARGET_WIDTH and TARGET_HEIGHT. For example, with a container twice
        // the target width, x = 100 and width 80 become 200 and 160.
        float widthRateCalculate = widthRate / ProductImageUploader.TARGET_WIDTH;
        float heightRateCalculate = heightRate / ProductImageUploader.TARGET_HEIGHT;
        LogUtil2.printLong("AiDetectView....." + "widthScale=" + widthRateCalculate + "....heightScale=" + heightRateCalculate);

        if (detectResult != null) {
            List<AiResult> results = detectResult.getResult();
            for (int i = 0; i < results.size(); i++) {
                // 绘制识别结果的view
                final AiResult aiResult = results.get(i);
                AiLocation rect = aiResult.getLocation();

                int x = (int) ((rect.getX() * widthRateCalculate));
                int y = (int) ((rect.getY() * heightRateCalculate));

                int width = (int) (rect.getWidth() * widthRateCalculate);
                int height = (int) (rect.getHeight() * heightRateCalculate);

                LogUtil2.printLong("aiDetect.....开始绘制视图x=" + x + ",y=" + y + ",width=" + width + ",height=" + height);

                RelativeLayout relativeLayout = new RelativeLayout(SelfSaleMainActivity.this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.setMargins(x, y, 0, 0);
                relativeLayout.setLayoutParams(layoutParams);
                relativeLayout.setBackground(getResources().getDrawable(R.drawable.aicloud_bg_shape));
                addProductLabel(aiResult, relativeLayout);


                // A tap edits this box through the replacement picker; a long press removes the
                // box and one unit of its product from the cart.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (KeyboardUtil.checkClick()) {
                            touchEnabled = false;
                            GlobalState.checkoutContext.cashierSign = aiResult.getSdkProduct().getBarcode();
                            currentScene = new AiCurrentScene(aiResult, true, 0, 0, false);
                            // 修改商品
                            showProductReplacement(false, aiResult);
                        }
                    }
                });
                relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        removeDetectResult(false, aiResult);
                        return true;
                    }
                });
                customLayout.addView(relativeLayout);
            }
        }
        drawUserDetectViews();
    }

    /**
     * Applies a product chosen in the quick-cash list; showQuickCash has already added one unit of
     * it to the cart. For a replacement, it removes one unit of the old barcode and relabels the
     * box. For an addition, it relabels a machine box or adds a 250×250 user box at the stored
     * touch point.
     */
    public void applySelectedProduct(SdkProduct sdkProduct) {
        // 通过currentScene判断是替换还是新增

        if (currentScene != null) {
            if (currentScene.isReplace()) {
                PosApplication.getInstance().showResToastShort(R.string.aicloud_replace_success);

                final AiResult aiResult = currentScene.getAiResult();
                // 移除一个数量为1的商品
                List<Product> plus = GlobalState.checkoutContext.sellingData.products;
                // Only the first cart line with the old barcode loses a unit, and the loop breaks
                // right after the change.
                for (Product product : plus) {
                    if (product.getSdkProduct().getBarcode().equals(aiResult.getSdkProduct().getBarcode())) {
                        if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                            product.setQty(product.getQty().subtract(BigDecimal.ONE));
                        } else {
                            GlobalState.checkoutContext.sellingData.products.remove(product);
                        }
                        GlobalState.checkoutContext.recalculateDelayed();
                        break;
                    }
                }


                if (currentScene.isUserDetect()) {
                    if (userDetectResult.getResult() != null) {
                        for (AiResult result : userDetectResult.getResult()) {


                            if (aiResult.equals(result)) {
                                result.setSdkProduct(sdkProduct);
                                refreshDetectViews();
                                return;
                            }
                        }
                    }
                } else {
                    if (detectResult.getResult() != null) {
                        for (AiResult result : detectResult.getResult()) {
                            if (aiResult.equals(result)) {
                                result.setSdkProduct(sdkProduct);
                                refreshDetectViews();
                                return;
                            }
                        }
                    }
                }
            } else {
                PosApplication.getInstance().showResToastShort(R.string.aicloud_add_success);
                if (!currentScene.isUserDetect()) {

                    final AiResult aiResult = currentScene.getAiResult();

                    for (AiResult result : detectResult.getResult()) {
                        if (aiResult.equals(result)) {
                            result.setSdkProduct(sdkProduct);
                            refreshDetectViews();
                            return;
                        }
                    }
                } else {
                    // The user list is created on the first manual addition and discarded by
                    // startScanning.
                    if (userDetectResult == null) {
                        List<AiResult> aiResults = new ArrayList<>(2);
                        userDetectResult = new AiDetect();
                        userDetectResult.setResult(aiResults);
                    }

                    AiResult aiResult = new AiResult();
                    aiResult.setSdkProduct(sdkProduct);
                    AiLocation rect = new AiLocation(currentScene.getTouchX(), currentScene.getTouchY(), detectBoxSize, detectBoxSize);
                    aiResult.setLocation(rect);

                    userDetectResult.getResult().add(aiResult);

                    drawUserDetectViews();
                }

            }
        }

    }

    /**
     * Draws the boxes the customer added, at their stored view coordinates and the fixed box size.
     * Tapping one edits it as a user result with cashierSign cleared; a long press removes it.
     */
    private void drawUserDetectViews() {
        if (userDetectResult != null) {
            List<AiResult> results = userDetectResult.getResult();
            if (results != null && results.size() > 0) {
                for (final AiResult aiResult : results) {

                    int x = aiResult.getLocation().getX();
                    int y = aiResult.getLocation().getY();
                    LogUtil2.printLong("aiDetect.....开始绘制视图x=" + x + ",y=" + y + ",width=" + detectBoxSize + ",height=" + detectBoxSize);

                    RelativeLayout relativeLayout = new RelativeLayout(SelfSaleMainActivity.this);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(detectBoxSize, detectBoxSize);
                    layoutParams.setMargins(x, y, 0, 0);
                    relativeLayout.setLayoutParams(layoutParams);
                    relativeLayout.setBackground(getResources().getDrawable(R.drawable.aicloud_bg_shape));
                    addProductLabel(aiResult, relativeLayout);
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (KeyboardUtil.checkClick()) {
                                touchEnabled = false;
                                GlobalState.checkoutContext.cashierSign = null;
                                currentScene = new AiCurrentScene(aiResult, true, 0, 0, true);
                                showProductReplacement(true, aiResult);
                            }
                        }
                    });
                    relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            removeDetectResult(true, aiResult);
                            return true;
                        }
                    });
                    customLayout.addView(relativeLayout);
                }
            }
        }
    }

    /**
     * 移除结果中的一个元素
     *
     * @param isUsersDefine
     * @param global
     */
    private void removeDetectResult(boolean isUsersDefine, AiResult global) {

        // Removes the box from its list, takes one unit of its barcode off the first matching cart
        // line (a line with quantity 3 drops to 2, a line with quantity 1 disappears),
        // recalculates and redraws the boxes.
        if (isUsersDefine) {
            userDetectResult.getResult().remove(global);
        } else {
            detectResult.getResult().remove(global);
        }

        // 移除一个数量为1的商品
        List<Product> plus = GlobalState.checkoutContext.sellingData.products;
        for (Product product : plus) {
            if (product.getSdkProduct().getBarcode().equals(global.getSdkProduct().getBarcode())) {
                if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                    product.setQty(product.getQty().subtract(BigDecimal.ONE));
                } else {
                    GlobalState.checkoutContext.sellingData.products.remove(product);
                }

                GlobalState.checkoutContext.recalculateDelayed();
                break;
            }
        }

        refreshDetectViews();

        resultModified = true;
    }

    /**
     * Side length in pixels of the boxes created by touch; it is used both to size the box and to
     * centre it on the touch point.
     */
    private final int detectBoxSize = 250;


    /**
     * Adds a label of name followed by price: the name is black at 1.2× size and the price green
     * at normal size. For a 4-character name and a 5-character price text, the spans cover [0,4)
     * and [4,9). A result without a product gets no label.
     */
    private void addProductLabel(final AiResult aiResult, RelativeLayout relativeLayout) {

        if (aiResult.getSdkProduct() != null) {

            RelativeLayout productLabelRl = new RelativeLayout(SelfSaleMainActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            productLabelRl.setLayoutParams(layoutParams);
            productLabelRl.setBackground(getResources().getDrawable(R.drawable.aicloud_tv_shape));

            TextView productLabel = new TextView(SelfSaleMainActivity.this);
            productLabel.setMaxLines(2);
            productLabel.setEllipsize(TextUtils.TruncateAt.END);
            String productName = aiResult.getSdkProduct().getName();
            String productPrice = Constants.currencySymbol + NumberUtil.format(aiResult.getSdkProduct().getSellPrice());
            String labelString = productName + productPrice;
            SpannableString spannableString = new SpannableString(labelString);
            ForegroundColorSpan productForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
            RelativeSizeSpan productRelativeSizeSpan = new RelativeSizeSpan(1.2f);

            ForegroundColorSpan priceForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#007D61"));
            RelativeSizeSpan priceRelativeSizeSpan0 = new RelativeSizeSpan(1.0f);

            spannableString.setSpan(productForegroundColorSpan, 0, productName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(productRelativeSizeSpan, 0, productName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(priceForegroundColorSpan, productName.length(), labelString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(priceRelativeSizeSpan0, productName.length(), labelString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


            productLabel.setMovementMethod(LinkMovementMethod.getInstance());
            productLabel.setText(spannableString);
            productLabelRl.addView(productLabel);
            relativeLayout.addView(productLabelRl);
        }
    }

    private AiDetect matchDetectedProducts(AiDetect detectResult) {
        // 筛选商品：低于阈值或本地找不到的结果被丢弃
        List<AiResult> discards = new ArrayList<>();
        for (AiResult aiResult : detectResult.getResult()) {
            String productUid = aiResult.getCategory();
            // Confidence becomes a percentage before it is compared with
            // ProductImageUploader.getThreshold(). For example, 0.83 becomes 83, which passes a
            // threshold of 80 but not 85. A passing result gets the local product whose barcode
            // equals its category.
            float thresholdValue = aiResult.getConfidence() * 100;
            LogUtil2.printLong("aiDetect....." + "productUid=" + productUid + "....." + "thresholdValue=" + thresholdValue);
            if (thresholdValue >= ProductImageUploader.getThreshold()) {
                // 根据条码查询数据库中的商品
                SdkProduct product = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{productUid});
                if (product != null) {
                    aiResult.setSdkProduct(product);
                } else {
                    discards.add(aiResult);
                }
            } else {
                discards.add(aiResult);
            }
        }
        // Rejected results are collected and removed after the loop, because removing them inside
        // the for-each would break the iteration. The object passed in is changed in place and
        // returned.
        detectResult.getResult().removeAll(discards);
        return detectResult;
    }

    /**
     * Cancels every request this screen has tagged, so no late payment reply arrives, and then
     * asks the payment service about the current externalOrderNo under the "cancelStatus" tag;
     * onHttpRespond uses the answer to decide whether the sale completes.
     */
    private void checkPayCancelStatus() {
        LogUtil2.printLong("cancelStatus");
        for (String requestTag : requestTags) {
            LogUtil2.printLong("showNetError tag = " + requestTag);
            PosApplication.getRequestQueue().cancelAll(requestTag);
        }
        requestTags.clear();

        String tag = this.tag + "cancelStatus";
        OnlinePaymentService.cancelUnifiedPayment(null, GlobalState.checkoutContext.externalOrderNo + "", tag);
        addRequestTag(tag);

        showShortToastById(R.string.validate_pay_result);
    }


    /**
     * Fills the member panel. The avatar URL is ApiUrlConfig.imageUrl plus the photo path, and the
     * default image is used when there is no valid path.
     */
    public void showCustomerInfo(SdkCustomer customer) {

        customerNameTv.setText(customer.getName() + "");
        balanceTv.setText("¥" + NumberUtil.format(customer.getMoney()));
        customerCiv.setDefaultImageResId(R.drawable.customer_img);
        customerCiv.setErrorImageResId(R.drawable.customer_img);
        String photoPath = customer.getPhotoPath();
        if (StringUtils.isValidString(photoPath)) {
            customerCiv.setImageUrl(ApiUrlConfig.imageUrl + photoPath, PosApplication.getImageLoader());
        } else {
            customerCiv.setImageResource(R.drawable.customer_img);
        }
        customerLl.setVisibility(View.VISIBLE);
        guideLl.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reply from the handover screen started with 12346. A successful handover stops the
        // camera and the card reader, opens login with "from" set to 1, and leaves self-sale mode.
        if (requestCode == 12346) {
            // 交接班后登出
            if (resultCode == RESULT_OK) {
                stopPreview();
                if (cardReader != null) {
                    cardReader.stopRead();
                }
                Intent intent = new Intent(this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                GlobalState.selfSaleActive = false;
            }
        } else if (requestCode == 12349) {
            // When the settings screen (12349) returns -12345, this screen closes and the welcome
            // screen starts with "relogin".
            if (resultCode == -12345) {
                finish();
                Intent intent = new Intent(SelfSaleMainActivity.this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }

        }
    }

    /**
     * Returns to the start screen. It re-enables the preview, clears the sale, member, payment and
     * keypad state, empties the cart, hides the captured image and boxes, and drops coupons. Both
     * payment flags are cleared here, so this is where a finished or abandoned sale unlocks new
     * input.
     */
    public void resetToStart() {
        if (aiCamera != null) {
            aiCamera.setPreviewEnabled(true);
        }
        resultModified = false;
        touchEnabled = true;
        memberSearching = false;
        customer = null;
        successShown = false;
        busy = false;
        GlobalState.checkoutContext.clearSellingData(true);
        refreshAmountDisplay();
        guideLl.setVisibility(View.VISIBLE);
        customerLl.setVisibility(View.GONE);
        phonePswLl.setVisibility(View.GONE);
        phoneDigits.setLength(0);
        refreshPinDots();
        goRl.setVisibility(View.VISIBLE);
        aiImgRl.setVisibility(View.GONE);
        customLayout.setVisibility(View.GONE);

        clearCoupons();

        payInProgress = false;
    }


    /**
     * Stops showSaleSuccess from running twice for one sale; it is cleared when the success page
     * returns and in resetToStart.
     */
    boolean successShown = false;

    /**
     * Uploads the last photo in the background and shows the success page; when that page returns,
     * an applied coupon is reported as used and the screen resets.
     */
    private void showSaleSuccess() {
        if (!successShown) {
            successShown = true;

            // 上传本次识别的图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file name repeats each barcode once per unit: barcode A with quantity 2
                    // and barcode B with quantity 1 give "A_A_B_", then a compact timestamp and
                    // ".jpg". Quantities become ints through their formatted text. Nothing is
                    // uploaded when the cart is empty.
                    String barcodes = "";
                    if (GlobalState.checkoutContext.sellingData.products.size() > 0) {
                        for (Product product : GlobalState.checkoutContext.sellingData.products) {
                            String barcode = product.getSdkProduct().getBarcode();
                            if (StringUtils.isValidString(barcode)) {
                                int count = NumberUtil.toInt(NumberUtil.format(product.getQty()));
                                for (int i = 0; i < count; i++) {
                                    barcodes += (barcode + "_");
                                }
                            }
                        }

                        String name = barcodes + DateUtils.getNowCompactString() + ".jpg";
                        LogUtil2.printLong("aix--->name=" + name);
                        // The folder is chosen by resultModified and then split by lowercased
                        // account name and by day.
                        ProductImageUploader.uploadResizedPhoto(name, (resultModified ? "/images/modified/" : "/images/scan/") + GlobalState.valririoAccount.getAccount().toLowerCase() + File.separator + DateUtils.getTodayCompact() + File.separator, null);
                    }
                }
            }).start();


            SelfSaleSuccessFragment selfSaleSuccessFragment = SelfSaleSuccessFragment.newInstance();
            selfSaleSuccessFragment.setResultCallback(new BaseFragment.ResultCallback() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    successShown = false;
                    if (ListUtil.isNotEmpty(promotionCoupons)) {
                        usePromotionCoupon(promotionCoupons.get(0));
                        promotionCoupons = null;
                        GlobalState.checkoutContext.sellingData.promotionCoupons = null;
                        couponApplied = false;
                    }
                    resetToStart();
                }
            });
            startFragmentInContent(selfSaleSuccessFragment, false);
        }
    }

    /**
     * Showing the start button also dismisses any payment loading dialog that is still open.
     */
    private void setStartButtonVisible(boolean visible) {
        goRl.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
        }
    }


    /**
     * 刷新页面显示的商品金额
     */
    private void refreshAmountDisplay() {
        // The same amount text goes into both total fields, and the start button shows only while
        // resultPlus is empty.
        String amount = Constants.currencySymbol + NumberUtil.format(GlobalState.checkoutContext.sellingData.amount);

        amountTv.setText(amount);
        customerPayAmount.setText(amount);
        setStartButtonVisible(GlobalState.checkoutContext.sellingData.resultPlus.size() <= 0);


        requestKeywordFocus();
    }

    /**
     * Posted so that it runs after pending view work; the field is emptied and focused so the next
     * hardware scan lands in it alone.
     */
    private void requestKeywordFocus() {
        rlContent.post(new Runnable() {
            @Override
            public void run() {

                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
            }
        });
        LogUtil2.printLong("keywordEtRequestFocus");
    }

    /**
     * busy is true from the start of a payment-code or member-number lookup until its outcome, and
     * it blocks keyword input, scanning and picture handling. payInProgress blocks a second
     * startPayment for the same sale until an online submit fails or resetToStart runs.
     */
    private boolean busy = false;
    private boolean payInProgress = false;

    /**
     * Routes one scan. GlobalState.classifyPayCode returns "other" for anything that is not a
     * payment code. A payment code needs lines in the cart; it completes as a cash sale when a
     * coupon brings the amount to zero, and otherwise it is sent for online payment with the
     * matching scan method. Any other text is looked up as a member number when the cart has
     * lines.
     */
    public void handleKeywordInput(String text) {
        LogUtil2.printLong("searchKeywords keyword = " + text);
        if (busy) {
            return;
        }
        // A visible loading view means a recognition is still running, so the scan is ignored.
        if (loadingLl.getVisibility() == View.VISIBLE) {
            return;
        }
        if (memberSearching) {
            showShortToastById(R.string.identifying_member);
            return;
        }

        // For payment codes the method returns before refocusing the keyword field; only the
        // member branch refocuses it at the end.
        String lower = GlobalState.classifyPayCode(text);
        if (!"other".equals(lower)) { // 是支付码，无论有没有输入会员都可以付款
            if (GlobalState.checkoutContext.sellingData.resultPlus.size() <= 0) { // 没有商品
                showShortToastById(R.string.pls_scan_plu);
            } else if (GlobalState.checkoutContext.sellingData.promotionCoupons != null && GlobalState.checkoutContext.sellingData.amount.compareTo(BigDecimal.ZERO) == 0) {
                // 优惠券全额抵扣
                busy = true;
                // A coupon that covers the whole amount needs no online payment, so the sale is
                // recorded as cash under a new order number.
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
                startPayment("现金", null, null, null);

            } else {
                SdkCustomerPayMethod payMethod = GlobalState.findScanPayMethod(lower);
                if (payMethod != null) {
                    busy = true;
                    payMethodName = payMethod.getName();
                    // This dialog stays open until the reply, and onHttpRespond dismisses it on
                    // either outcome.
                    loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.pending_payment));
                    loadingDialog.showInActivity(this);

                    // A new externalOrderNo is made for each attempt; checkPayCancelStatus later
                    // queries by this number.
                    GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();

                    String tag = this.tag + "generalCodeCheckRequest";
                    OnlinePaymentService.requestPosScanPayment(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, payMethodName, text, tag, ApiRequest.createRetryPolicy());
                    addRequestTag(tag);
                } else {
                    showShortToastById(R.string.cannot_pos_scan);
                }
            }
            return;
        } else { // 不是支付码，按会员号查询
            if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                busy = true;

                String tag = this.tag + "accurateSearchCustomers";
                CustomerApi.searchCustomerByEqualNumber(text, tag);
                addRequestTag(tag);
                showDefaultLoading();
            }
        }

        requestKeywordFocus();
    }


    /**
     * Records the sale. It needs lines in the cart and no payment already running. The ticket gets
     * one payment line for the named method, tax and service fee from the discount result, and the
     * order numbers. After checkout, a ticket whose isDeferSave() is true is submitted online
     * behind a counting loading dialog; otherwise the success page shows at once.
     */
    private void startPayment(String payMethod, String extraRemark, final String externalOrderNo, final String localOrderNo) {
        if (GlobalState.checkoutContext.sellingData.resultPlus.size() <= 0) {
            busy = false;
            showShortToastText("请先添加商品");
            return;
        }

        if (payInProgress) {
            return;
        }
        payInProgress = true;

        List<SdkTicketPayment> paymentList = new ArrayList<>(1);
        SdkTicketPayment payment = OnlinePaymentService.buildTicketPayment(payMethod);
        LogUtil2.printLong("XXXX payment = " + payment.getPayMethod() + ", code = " + payment.getPayMethodCode() + ", amount = " + payment.getAmount());
        paymentList.add(payment);
        paymentTicket = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, paymentList);
        // The cart lines are deep-copied, so later cart changes, such as resetToStart emptying it,
        // don't alter the ticket.
        List<Product> products = new ArrayList<>();
        for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
            products.add(product.deepCopy());
        }
        paymentTicket.setProducts(products);

        // Member balance details are attached only for stored-value card payments.
        if (customer != null && "储值卡".equals(payMethod)) {
            paymentTicket.setCustomerInfo(customer, customer.getMoney(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        paymentTicket.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
        paymentTicket.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());

        paymentTicket.setExtraRemark(extraRemark);
        paymentTicket.setExternalOrderNo(externalOrderNo);
        paymentTicket.setLocalOrderNo(localOrderNo);
        paymentTicket.checkout();
        if (paymentTicket.isDeferSave()) {
            loadingDialog = LoadingDialog.newInstanceWithCount(tag + "waitPay", getString(R.string.paying), 3, 30);
            loadingDialog.showInActivity(this);
            paymentTicket.submitOnline(new OperationCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Receipts print and the success page appears only if a loading dialog
                            // is still held when the submit succeeds.
                            if (loadingDialog != null) {
                                loadingDialog.dismissAllowingStateLoss();
                                if (paymentTicket != null) {
                                    paymentTicket.printReceipts();
                                }
                                showSaleSuccess();
                            }
                        }
                    });
                }

                @Override
                public void error() {
                    // A failed online submit releases both flags so the customer can try again;
                    // the cart and the member are kept.
                    payInProgress = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtils.isNetworkAvailable()) {
                                showShortToastById(R.string.net_error_warning);
                            } else {
                                showShortToastById(R.string.pay_fail);
                            }
                            busy = false;
                            loadingDialog.dismissAllowingStateLoss();
                        }
                    });
                }
            });
        } else {
            showSaleSuccess();
        }
    }


    /**
     * 显示收银主菜单
     */
    public void showMenu() {
        // Opens the staff menu; the chosen item number goes to handleMenuItem.
        mainMenuDialog = new MenuPopup(SelfSaleMainActivity.this, new MenuPopup.OnMenuItemListener() {
            @Override
            public void onMenuItemSelected(int item) {
                LogUtil2.printLong("onMenuItemClick = " + item);
                handleMenuItem(item);
            }
        });
        mainMenuDialog.show();
    }

    /**
     * Handles menu items by number. Item 4 opens order history and item 0 starts a handover, each
     * after cashier authorisation; item 13 opens flow sync without authorisation; item 12 opens
     * settings after authorisation requested with 222220L. Each authorised path first shows the
     * navigation bar, and onResume hides it again on return.
     */
    public void handleMenuItem(int which) {
        switch (which) {
            case 4:
                final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(-1L);
                authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {

                    @Override
                    public void onVerified(SdkCashier sdkCashier) {
                        setNavigationBarState(true);
                        Intent intent = new Intent(SelfSaleMainActivity.this, HistoryOrderActivity.class);
                        intent.putExtra("currentCashier", sdkCashier);
                        startActivityForResult(intent, 12347);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                authDialog.showInActivity(SelfSaleMainActivity.this);
                break;

            case 0:
                final CashierAuthDialog authDialog1 = CashierAuthDialog.newInstance(-1L);
                authDialog1.setCallback(new CashierAuthDialog.CashierAuthCallback() {

                    @Override
                    public void onVerified(SdkCashier sdkCashier) {
                        setNavigationBarState(true);
                        goToHandover(sdkCashier);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                authDialog1.showInActivity(SelfSaleMainActivity.this);

                break;
            case 13:
                Intent intent = new Intent(SelfSaleMainActivity.this, FlowSyncListActivity.class);
                startActivity(intent);
                break;
            case 12:
                final CashierAuthDialog authDialog2 = CashierAuthDialog.newInstance(222220L);
                authDialog2.setCallback(new CashierAuthDialog.CashierAuthCallback() {

                    @Override
                    public void onVerified(SdkCashier sdkCashier) {
                        // 授权成功
                        setNavigationBarState(true);
                        openSettings();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                authDialog2.showInActivity(SelfSaleMainActivity.this);

                break;
            default:
                break;
        }
    }


    /**
     * Sends the "on" broadcast directly, the same as setNavigationBarState(true), and waits for
     * result 12349, which onActivityResult handles.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(navigationBarStateAction);
        intent.putExtra("state", "on");
        sendBroadcast(intent);

        startActivityForResult(new Intent(SelfSaleMainActivity.this, SettingActivity.class), 12349);
    }

    /**
     * 处理收银员交接班
     */
    public void goToHandover(SdkCashier sdkCashier) {
        // Chooses the handover style by permission. The first permission opens the full handover
        // screen for result 12346, the second shows the blind handover dialog where counted cash
        // is typed in, and otherwise a confirmation warning appears.
        LogUtil2.printLong("go2Handover");


        // Both dialog paths store the logout time, open a loading dialog under the "handover" tag
        // and upload the handover. When the device is offline, or
        // EncryptedDbHelper.countSentTickets() is above zero, they post a status-3 LoadingEvent
        // with a message instead and skip the upload.
        if (sdkCashier.hasAuth(1369619075620681065L)) {
            startActivityForResult(new Intent(SelfSaleMainActivity.this, HandoverActivity.class), 12346);
        } else if (sdkCashier.hasAuth(1382324675028873891L)) {
            // 盲交接班：输入实收现金
            BlindHandoverDialogFragment.setCallback(new BlindHandoverDialogFragment.OnBlindHandoverListener() {
                @Override
                public void onConfirm(String amount) {
                    LogUtil2.print("hdv", "amount == " + amount);
                    // The typed amount is stored as real cash on GlobalState.cashierData, and it
                    // is also uploaded as a single CashierInputAmount of type 1.
                    GlobalState.cashierData.setRealCash(NumberUtil.toBigDecimal(amount));
                    GlobalState.cashierData.setBlindHandover(true);
                    logoutDatetime = DateUtils.getNowDateTimeString();
                    String tag = SelfSaleMainActivity.this.tag + "handover";
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(SelfSaleMainActivity.this);

                    if (!NetworkUtils.isNetworkAvailable()) {  // 无网络
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }

                    if (EncryptedDbHelper.countSentTickets() > 0) {
                        showToastById(R.string.receipt_update_next_time, 1);
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }

                    CashierData cashierData = GlobalState.cashierData;
                    CashierInputAmount inputAmount = new CashierInputAmount(1, NumberUtil.toBigDecimal(amount));
                    List<CashierInputAmount> inputAmounts = new ArrayList<>(1);
                    inputAmounts.add(inputAmount);
                    CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(),
                            cashierData.getRevolvingAmount(),
                            cashierData.getLoginDatetime(),
                            logoutDatetime, tag,
                            inputAmounts);
                }

                @Override
                public void onClose() {
                    LogUtil2.print("hdv", "close click!!!");
                }
            }).showInActivity(SelfSaleMainActivity.this);
        } else {
            // 普通交接班提示
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.handover_warning);
            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    logoutDatetime = DateUtils.getNowDateTimeString();

                    String tag = SelfSaleMainActivity.this.tag + "handover";
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(SelfSaleMainActivity.this);

                    if (!NetworkUtils.isNetworkAvailable()) {  // 无网络
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }

                    if (EncryptedDbHelper.countSentTickets() > 0) {
                        showToastById(R.string.receipt_update_next_time, 1);
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }

                    CashierData cashierData = GlobalState.cashierData;
                    CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(),
                            cashierData.getRevolvingAmount(),
                            cashierData.getLoginDatetime(),
                            logoutDatetime, tag);
                }

                @Override
                public void onConfirmCancel() {
                }

                @Override
                public void onSkipCancel() {
                }
            });
            warningDialogFragment.showInActivity(this);
        }
    }

    @Override
    protected View applyImmersiveMode() {
        // From API 19, sticky immersive mode hides both system bars and lets them come back only
        // briefly on a swipe; older versions only dim the bars and go full screen.
        View root = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 19) {
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        } else {
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        return root;
    }

    /**
     * Broadcasts "on" or "off" for the navigation bar; onResume sends "off", and the authorised
     * menu paths send "on".
     */
    private void setNavigationBarState(boolean isVisible) {
        Intent intent = new Intent();
        intent.setAction(navigationBarStateAction);
        intent.putExtra("state", isVisible ? "on" : "off");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Removes the Zoloz face-pay component and stops the card reader when the screen is
        // destroyed.
        super.onDestroy();
        FaceAlipayPay.uninstallZoloz();
        if (cardReader != null) {
            cardReader.stopRead();
        }
    }


    @OnClick({R.id.back_tv,
            R.id.cancel_tv,
            R.id.confirm_pay_tv,
            R.id.customer_close_iv,
            R.id.face_restart_tv,
            R.id.num_0,
            R.id.num_1,
            R.id.num_2,
            R.id.num_3,
            R.id.num_4,
            R.id.num_5,
            R.id.num_6,
            R.id.num_7,
            R.id.num_8,
            R.id.num_9,
            R.id.num_del,
            R.id.identify_ll,
            R.id.first_rl
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.first_rl:
                // A start tap within 2500 ms of the last accepted one, or of onResume, is ignored;
                // otherwise any earlier member is cleared and a picture is taken.
                if (isDoubleTap()) {
                    return;
                }
                resetCustomer();
                startScanning();
                break;
            case R.id.identify_ll:
                if (isDoubleTap()) {
                    return;
                }
                // A fresh scan counts as unmodified. When face pay is supported and fewer than two
                // USB cameras are attached, a hint asks for the face camera.
                resultModified = false;
                startScanning();


                List<UsbDevice> cameraList1 = DeviceFilter.getCameraDeviceList(PosApplication.getInstance(), R.xml.device_filter);


                if (FaceController.isSupportFace() && (ListUtil.isEmpty(cameraList1) || cameraList1.size() < 2)) {
                    faceRestartTv.setVisibility(View.VISIBLE);
                    faceRestartTv.setText(getString(R.string.pls_insert_face_camera));
                }
                break;
            case R.id.cancel_tv:
            case R.id.customer_close_iv:
                // Leaving the member panel clears the member and shows the retry text, which the
                // face_restart_tv handler later checks for.
                resetCustomer();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        faceRestartTv.setText(getString(R.string.identify_retry_out));
                        faceRestartTv.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.confirm_pay_tv:
                // Pay by member. With phone verification on, the keypad opens and input() checks
                // four digits; otherwise the balance is charged directly. Without a member the
                // guide is shown again.
                if (KeyboardUtil.checkQuickClick()) {
                    return;
                }

                if (customer != null) {
                    if (SettingsStore.isPhoneVerifyEnabled()) {
                        phonePswLl.setVisibility(View.VISIBLE);
                        customerLl.setVisibility(View.GONE);
                    } else {
                        payByStoredValueCard();
                    }
                } else {
                    guideLl.setVisibility(View.VISIBLE);
                    customerLl.setVisibility(View.GONE);
                }
                break;
            case R.id.num_1:
                input(1);
                break;
            case R.id.num_2:
                input(2);
                break;
            case R.id.num_3:
                input(3);
                break;
            case R.id.num_4:
                input(4);
                break;
            case R.id.num_5:
                input(5);
                break;
            case R.id.num_6:
                input(6);
                break;
            case R.id.num_7:
                input(7);
                break;
            case R.id.num_8:
                input(8);
                break;
            case R.id.num_9:
                input(9);
                break;
            case R.id.num_0:
                input(0);
                break;
            case R.id.num_del:
                deleteLastDigit();
                break;
            case R.id.face_restart_tv:
                // The button's role depends on its text. Showing the retry text, it hides itself
                // and disables the preview. Showing the camera hint, it opens the camera check
                // when at least two cameras are attached.
                if (getResources().getString(R.string.identify_retry_out).equals(faceRestartTv.getText())) {
                    faceRestartTv.setVisibility(View.GONE);
                    aiCamera.setPreviewEnabled(false);
                } else {
                    List<UsbDevice> cameraList = DeviceFilter.getCameraDeviceList(PosApplication.getInstance(), R.xml.device_filter);
                    if (ListUtil.isNotEmpty(cameraList) && cameraList.size() >= 2) {
                        startActivity(new Intent(SelfSaleMainActivity.this, CamerCheckActivity.class));
                    } else {
                        showShortToastText(getString(R.string.no_face_camera_detected));
                    }
                }
                break;
            case R.id.back_tv:
                if (KeyboardUtil.checkClick()) {
                    return;
                }
                resetToStart();
                break;
            default:
                break;
        }
    }


    /**
     * Builds a new camera on each resume. If any USB camera passes the device filter,
     * FaceCameraPresenter drives the two texture views and a hint appears when there is only one
     * camera. Otherwise the built-in surface preview is used.
     */
    public void initCamera() {

        LogUtil2.printLong("Aicloud.......restartAiCloudCamera--->true");

        List<UsbDevice> cameraList = DeviceFilter.getCameraDeviceList(PosApplication.getInstance(), R.xml.device_filter);
        if (ListUtil.isNotEmpty(cameraList)) {
            surfaceView.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);


            aiCamera = new FaceCameraPresenter(this, cameraView, faceCameraView);
            if (cameraList.size() <= 1) {
                faceRestartTv.setText(getString(R.string.pls_insert_face_camera));
                faceRestartTv.setVisibility(View.VISIBLE);
            } else {
                faceRestartTv.setText(getString(R.string.pls_insert_face_camera));
                faceRestartTv.setVisibility(View.GONE);
            }

        } else {
            surfaceView.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.GONE);
            SurfaceHolder holder = surfaceView.getHolder();
            LogUtil2.printLong("Aicloud.......startPreview22222");
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            aiCamera = new CameraPreview();
            // The cast requires CameraPreview to implement SurfaceHolder.Callback as well as the
            // camera contract, so that it learns when the surface is ready.
            holder.addCallback((SurfaceHolder.Callback) aiCamera);
        }

        aiCamera.resetState();

        // The preview starts 500 ms later and only if aiCamera still exists, because stopPreview
        // may have set it to null in the meantime.
        surfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (aiCamera != null) {
                    aiCamera.startPreview();
                }
            }
        }, 500);

        aiCamera.setListener(new CameraPreviewContract.PictureListener() {

            @Override
            public void onScreenStable() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startScanning();
                    }
                });
            }

            @Override
            public void onPictureReady(final Bitmap bm) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While busy, a new picture is discarded, so the cart being paid stays
                        // untouched.
                        if (busy) {
                            LogUtil2.printLong("aix---->正在付款中");
                            return;
                        }
                        saveBitmapAsync(bm);
                        // 使用计算棒识别
                        if (aiCloudEnabled) {
                            if (UsbHostManager.getInstance().isConnected()) {
                                ByteArrayOutputStream baos;
                                try {
                                    baos = new ByteArrayOutputStream();
                                    // The picture is sent as a JPEG at quality 90 under
                                    // IMAGE_DETECT, and the result comes back through
                                    // detectCallback. When the stick is not connected, the picture
                                    // is dropped and the connection is checked again.
                                    bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                    byte[] imgBytes = baos.toByteArray();
                                    UsbHostManager.getInstance().sendData(UsbHostManager.IMAGE_DETECT, imgBytes);
                                    baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // 重新检查计算棒连接情况
                                refreshAiCloudState();
                            }

                        }
                        // 上传图片到服务器识别
                        else {
                            // Server path: the reply arrives in onHttpRespond with the tag
                            // "imgDetect". If the upload cannot start, the loading view is hidden
                            // right away.
                            boolean isUploadServerImageSuccess = ProductImageUploader.uploadBase64Image("imgDetect", bm);

                            if (!isUploadServerImageSuccess) {
                                PosApplication.getInstance().showToastShort(getString(R.string.aicloud_no_config));

                                loadingLl.setVisibility(View.GONE);
                            }
                        }

                        // 显示拍摄的完整识别结果图
                        aiImgRl.setBackgroundColor(getResources().getColor(R.color.transparent));
                        aiImgRl.setVisibility(View.VISIBLE);
                        // 清空所有布局
                        customLayout.removeAllViews();
                        customLayout.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }


    /**
     * Saves a resized copy of the picture on a worker thread, so the UI-thread picture handler
     * returns at once.
     */
    private void saveBitmapAsync(final Bitmap bm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProductImageUploader.saveResizedPhoto(bm);
            }
        }).start();

    }


    public void stopPreview() {
        // The thread works on the camera taken here, so the one initCamera builds on resume is
        // never detached by it.
        final CameraPreviewContract camera = aiCamera;
        // The field is set to null before the worker starts, so delayed starts and tap handlers
        // that check aiCamera see no camera while it is being released.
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

    /**
     * Takes a picture for recognition. It is ignored while busy or when KeyboardUtil.checkClick()
     * returns true. Manual boxes from an earlier scan are dropped. If there is no camera, or
     * sendPicture() returns false, the camera check screen opens.
     */
    public void startScanning() {
        if (busy) {
            LogUtil2.printLong("aix---->正在付款中");
            return;
        }
        if (KeyboardUtil.checkClick()) {
            return;
        }

        if (goRl.getVisibility() == View.VISIBLE) {
            // A scan that starts from the visible start screen arms the payment-prompt sound for
            // its first recognition.
            payCodeAudioPending = true;
        }
        goRl.setVisibility(View.GONE);
        userDetectResult = null;
        boolean isPlayPhotoAudio = false;
        if (aiCamera != null) {
            isPlayPhotoAudio = aiCamera.sendPicture();
        }
        if (isPlayPhotoAudio) {

            loadingLl.setVisibility(View.VISIBLE);
        } else {
            // 相机不可用时进入相机检查
            startActivity(new Intent(SelfSaleMainActivity.this, CamerCheckActivity.class));
        }
    }

    /**
     * 重置用户
     */
    private void resetCustomer() {
        // Removes the member from the sale, hides the member and keypad panels, and clears the
        // typed digits and coupons. It then recalculates so member pricing goes away; the cart
        // lines stay.
        GlobalState.checkoutContext.clearLoginMember();
        customer = null;
        guideLl.setVisibility(View.VISIBLE);
        customerLl.setVisibility(View.GONE);
        phonePswLl.setVisibility(View.GONE);
        phoneDigits.setLength(0);
        refreshPinDots();
        clearCoupons();
        GlobalState.checkoutContext.recalculateDelayed();
    }

    /**
     * Starts true, so the first recognition after launch plays the prompt; recognition handlers
     * clear it, and startScanning re-arms it from the start screen.
     */
    private boolean payCodeAudioPending = true;

    /**
     * Up to four digits typed on the member keypad; refreshPinDots copies them into the four
     * boxes.
     */
    private StringBuilder phoneDigits = new StringBuilder(4);

    /**
     * Digits beyond four are ignored. At the fourth digit the string must appear somewhere in the
     * member's phone number, so "1234" matches a number ending in 1234 and also one containing it
     * elsewhere. A match charges the balance; a miss plays the error sound and clears the digits.
     */
    private void input(int digit) {
        if (phoneDigits.length() >= 4) {
            return;
        }

        phoneDigits.append(digit);
        refreshPinDots();
        if (phoneDigits.length() == 4) {
            String lastPhoneNum = phoneDigits.toString();
            LogUtil2.printLong("lastPhoneNum.....");
            if (customer.getTel().contains(lastPhoneNum)) { // 手机号码包含输入的四位数字
                payByStoredValueCard();
            } else {
                SoundPlayer.playShort(this, "audio/validation_error.mp3");
                showShortToastById(R.string.phone_validation_error);
                phoneDigits.setLength(0);
                refreshPinDots();
            }
        }
    }

    /**
     * An amount equal to the balance is allowed, because compareTo ≤ 0 passes. A smaller balance
     * is shown in a toast, the retry text appears and the member is removed, while the cart stays.
     */
    private void payByStoredValueCard() {
        if (GlobalState.checkoutContext.sellingData.amount.compareTo(customer.getMoney()) <= 0) {
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
            startPayment("储值卡", null, null, null);
        } else {
            showToastText(getString(R.string.hys_customer_balance_less) + NumberUtil.format(customer.getMoney()), 1);
            faceRestartTv.setText(getString(R.string.identify_retry_out));
            faceRestartTv.setVisibility(View.VISIBLE);
            resetCustomer();
        }
    }

    /**
     * Removes the last digit when there is one and redraws the boxes; with no digits it only
     * redraws.
     */
    private void deleteLastDigit() {
        if (phoneDigits.length() > 0) {
            phoneDigits.deleteCharAt(phoneDigits.length() - 1);
        }
        refreshPinDots();
    }


    /**
     * Empties the four boxes and then writes one digit per box; for example, "47" fills the first
     * two boxes and leaves the other two blank.
     */
    private void refreshPinDots() {
        psw0Tv.setText("");
        psw1Tv.setText("");
        psw2Tv.setText("");
        psw3Tv.setText("");
        for (int i = 0; i < phoneDigits.length(); i++) {
            if (i == 0) {
                psw0Tv.setText(String.valueOf(phoneDigits.charAt(0)));
            }
            if (i == 1) {
                psw1Tv.setText(String.valueOf(phoneDigits.charAt(1)));
            }
            if (i == 2) {
                psw2Tv.setText(String.valueOf(phoneDigits.charAt(2)));
            }
            if (i == 3) {
                psw3Tv.setText(String.valueOf(phoneDigits.charAt(3)));
            }
        }
    }


    /**
     * 检测本次点击是否双击
     *
     * @return
     */
    public boolean isDoubleTap() {
        // Returns true when the interval since the last accepted tap or resume is above 0 and
        // below 2500 ms. Rejected taps don't move the reference: after an accepted tap at t, a tap
        // at t+1000 is rejected and one at t+2600 is accepted and recorded.
        boolean doubleTap = false;
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastTapTime;
        if (0 < interval && interval < doubleTapIntervalMs) {
            doubleTap = true;
        } else {

            // 记录有效操作的时间戳
            markActivity();
        }
        return doubleTap;
    }




    /**
     * Shows customerCoupons in the grid. It reads the list live, so setting a new adapter after
     * any change refreshes every row.
     */
    class CouponAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public CouponAdapter() {
            inflater = LayoutInflater.from(instance);
        }

        @Override
        public int getCount() {
            return customerCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return customerCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no view is offered for reuse; the holder is read from
            // the row's tag and created when the tag is empty.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ai_customer_coupon_adapter, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            CustomerCoupon customerCoupon = customerCoupons.get(position);

            holder.bindCoupon(customerCoupon);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.select_iv)
            ImageView selectIv;

            @Bind(R.id.out_date_iv)
            ImageView outDateIv;

            @Bind(R.id.name_tv)
            TextView nameTv;

            @Bind(R.id.datetime_tv)
            TextView datetimeTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Finds this coupon's promotion by uid in GlobalState.promotionCoupons and marks the
             * row selected when promotionCoupons contains the coupon. It shows the end date cut to
             * its date part, and an expiring-soon icon when DateUtils.daysFromToday is 30 or less.
             * An unparsable date leaves the icon as it was, and so does a coupon with no matching
             * promotion, which also keeps its old name and date.
             */
            void bindCoupon(CustomerCoupon customerCoupon) {
                SdkPromotionCoupon promotionCoupon = null;
                for (SdkPromotionCoupon maybe : GlobalState.promotionCoupons) {
                    if (maybe.getUid() == customerCoupon.getPromotionCouponUid()) {
                        promotionCoupon = maybe;
                        break;
                    }
                }

                if (ListUtil.isNotEmpty(promotionCoupons)) {
                    if (promotionCoupons.contains(customerCoupon)) {
                        selectIv.setActivated(true);
                    } else {
                        selectIv.setActivated(false);
                    }
                } else {
                    selectIv.setActivated(false);
                }

                if (promotionCoupon != null) {
                    nameTv.setText(promotionCoupon.getName());

                    String end = promotionCoupon.getEndDate();
                    if (!StringUtils.isBlank(end) && end.length() > 10) {
                        end = end.substring(0, 10);
                    }
                    datetimeTv.setText(end + " 到期");

                    try {
                        long countdown = DateUtils.daysFromToday(end);
                        if (countdown <= 30) {
                            outDateIv.setVisibility(View.VISIBLE);
                        } else {
                            outDateIv.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Type 4 shows the retry text. Other events with a message appear as toasts on the UI thread,
     * except messages containing "图片中", which are dropped.
     */
    @Subscribe
    public void onToastEvent(final ToastEvent event) {
        if (event.getType() == 4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceRestartTv.setText(getString(R.string.identify_retry_out));
                    faceRestartTv.setVisibility(View.VISIBLE);
                }
            });
        } else if (!TextUtils.isEmpty(event.getErrorMsg())) {
            String errorMsg = event.getErrorMsg();
            if (errorMsg != null && errorMsg.contains("图片中")) {
                return;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastText(event.getErrorMsg(), 1);
                    }
                });
            }
        }
    }
}
