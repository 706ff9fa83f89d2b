package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Bind;
import butterknife.ButterKnife;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ProductActionChain;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableHelper;
import cn.valririo.www.valririo_pos_android_new.activity.hys.HysADActivity;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.service.clientdisplay.ClientDisplayStatus;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.verify.OrderVerifyDispatcher;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import com.android.volley.toolbox.NetworkImageView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.config.Constants;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInConfirmFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupStoreSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangMarkNoInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableCommitActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopNoCodeProduct;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.DiscardInventoryItem;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductRequestItem;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import java.text.DecimalFormat;
import android.os.Build;
import android.view.KeyEvent;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.util.FileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import hardware.secondary_display.PresentationService;
import java.io.File;
import static cn.valririo.www.config.GlobalState.checkoutContext;
import android.text.TextUtils;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.database.CaseProductItemForRetailDao;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CheckHistoryDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.otto.CaseProductItemEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentRequests;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInAdvanceFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.customer.CaseProductService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;
import com.squareup.otto.Subscribe;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.activityresult.DownloadFinishedEvent;
import cn.valririo.www.activityresult.DownloadHelper;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.http.request.ApiRequester;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.hang.TableCommitInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverCancelDialog2;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverGoodsTypeDialog;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUpgrade;
import java.util.Arrays;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.customer.CashierHandover;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PopPointExMoneyFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.HandoverActivity;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageCenterActivity;
import cn.valririo.www.valririo_pos_android_new.activity.pet.PetAreaActivity;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.FlowRequestListActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.FlowSyncListActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopCashIncomeExpenseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopCheckInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopDiscardInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopProduceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductFlowInActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.labelprint.LabelPrintMenuActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopLanguageChooseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.verification.VerificationFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.SelfOrderGetActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment.ResultCallback;
import cn.valririo.www.service.hardware.HardwareService;
import cn.valririo.www.vo.CashierInputAmount;
import java.util.LinkedList;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.hardware.receipt.PackageLabelProtocol;
import cn.valririo.www.hardware.receipt.ProductReceiptJob;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerAddActivity;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductSearchActivity;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkStockTaking;
import cn.valririo.www.vo.SdkStockTakingItem;
import cn.valririo.www.database.FlowRequestDao;
import cn.valririo.www.hardware.receipt.HandoverReceipt;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopupProductRequestRemark;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkEstimateProductDto;
import cn.valririo.www.vo.SdkEstimateProductItem;
import cn.valririo.www.vo.SdkSupplier;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.database.CashIncomeExpenseRecordDao;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.hardware.receipt.CashIncomeExpensePrint;
import cn.valririo.www.hardware.receipt.DiscardReceipt;
import cn.valririo.www.hardware.receipt.InventoryCheckPrinter;
import cn.valririo.www.hardware.receipt.ProductRequestReceipt;
import cn.valririo.www.hardware.receipt.StockFlowReceipt;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageListResponse;
import cn.valririo.www.vo.CashIncomeExpenseRecord;
import cn.valririo.www.vo.ValidateCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProductFlowEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeoutRefundFragment;
import cn.valririo.www.service.clientdisplay.HangMessages;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;
import hardware.printer.PrinterRegistry;
import android.media.AudioManager;
import cn.valririo.www.util.PrintFormatter;
import android.database.Cursor;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.database.AiRecommendDao;
import cn.valririo.www.hardware.payment_equipment.PaymentProcessor;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.hys.HysPayQrcodeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopMultiSpecificationInputFragment;
import cn.valririo.www.vo.AiRecommend;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * @Description 程序主Activity，业务处理逻辑入口
 */
public class MainActivity extends BaseActivity {

    public static String pendingInput = "";

    private boolean birthdayQueryEnabled;
    private boolean ticketQueryEnabled;
    private String savedText;
    private char lastKeyChar;
    private List<Long> downloadedIds;
    private Product pendingProduct;
    private long lastActivityTime;
    private MainController mainController;
    private String currentCode;
    private SdkProductRequest productRequest;
    private String pendingText;
    private Timer timer;
    private TimerTask timerTask;
    private String cachedValue;
    private String cachedExtra;
    private int cachedCount;
    private long cachedTime;
    private LoadingDialog loadingDialog;
    private List<CustomerPassProduct> customerPassProducts;
    private BigDecimal incomeExpenseAmount;
    private String logoutDatetime;
    private HangTableHelper hangController;

    public ProductActionChain cartManager;

    @Bind(R.id.content_ll)
    FrameLayout contentLayout;

    @Bind(R.id.ll_progress)
    LinearLayout llProgress;
    @Bind(R.id.percent)
    TextView percent;
    @Bind(R.id.percent_tv)
    TextView percentTv;

    private boolean haveToPlay = false;
    private SoundPool soundPool;
    private int soundId;
    public List<CheckedPassProduct> checkedPassProducts;
    private WebOrderPopup webOrderHelper;
    private String customerNumber = null;

    @Bind(R.id.bg_iv)
    NetworkImageView bgIv;

    private boolean memberSelected = false;

    private int stepCount = 0;
    private boolean firstLoad = true;
    private boolean allowProductAdd = false;
    public boolean pendingRefresh = false;
    public boolean pendingReset = false;
    public int currentCommFunction = AppSettings.managerCommFunction;
    private SdkCustomer pendingCustomer = null;
    private boolean needsNetworkCheck = false;
    private boolean needsFlushCheck = false;
    private int refreshIntervalMs = 180000;
    private long lastRefreshTime = 0L;
    private final int delayMillis;
    private int selectedPosition;
    private long lastClickTime;
    ProductDao productDao;
    private long lastKeyTime;
    private int keyInterval;
    private Handler mHandler;
    private StringBuffer scanBuffer;
    private Runnable qnKeyRunnable;
    private int primarySign;
    private int secondarySign;
    private int tertiarySign;
    private final int signUp;
    private final int signNone;
    private final int signDown;
    Handler downloadHandler;
    private int downloadedCount;
    List<BaseDownloadTask> downloadTasks;
    private int selectedIndex;

    public MainActivity() {
        delayMillis = 3000;
        selectedPosition = -1;
        lastClickTime = 0L;
        productDao = ProductDao.getInstance();
        lastKeyTime = 0L;
        keyInterval = 600;
        mHandler = new Handler();
        scanBuffer = new StringBuffer();
        // Handles one complete scanner string once keys stop arriving. Exactly one match goes
        // straight into the cart, several open a selector, and none is first offered to
        // handleScanCode.
        qnKeyRunnable = new Runnable() {
            @Override
            public void run() {
                if (scanBuffer.length() > 0) {
                    String scanString = scanBuffer.toString();
                    LogUtil2.print("dev", "scanString  ===== " + scanString);
                    List<SdkProduct> sdkProducts = ProductDao.getInstance().searchProductsForSale(scanString, 0, 0,
                            GlobalState.checkoutContext.sellMode);
                    if (sdkProducts.size() == 0) {
                        // Barcode search runs only when handleScanCode did not consume the string.
                        if (!handleScaleBarcode(scanString)) {
                            showProductNotFound(scanString);
                        }
                    } else if (sdkProducts.size() == 1) {
                        SdkProduct sdkProduct = sdkProducts.get(0);
                        // The new line starts at the product's minimum sell quantity, not at 1.
                        Product product = new Product(sdkProduct, sdkProduct.getSellMiniQty());
                        handleProductClick(product, true);
                    } else {
                        showProductSelect(scanString, sdkProducts);
                    }
                    // Cleared after dispatch so the next scan does not append to this one.
                    scanBuffer.delete(0, scanBuffer.length());
                }
            }
        };
        ctrlKeyState = 1;
        key134State = 1;
        displayMode = 1;
        signUp = 1;
        signNone = 0;
        signDown = -1;
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 0: {
                        // Message 0 also records the task's "tag" id in downloadedTags; message 1
                        // only counts.
                        downloadedTags.add(message.getData().getLong("tag"));
                        downloadedCount++;
                        // Integer percent of finished downloads: with 4 tasks, the third finished
                        // message gives 3 * 100 / 4 = 75. Both message types advance the same
                        // counter, so the bar reaches 100 once every task has reported either way.
                        int progress = downloadedCount * 100 / adDownloadTasks.size();
                        percent.setText("" + progress);
                        percentTv.setText(getString(R.string.download_second_ad_resourse) + progress + "%");
                        break;
                    }
                    case 1: {
                        downloadedCount++;
                        int progress = downloadedCount * 100 / adDownloadTasks.size();
                        if (progress == -1) {
                            llProgress.setVisibility(View.GONE);
                            break;
                        }
                        // At 100% the progress bar is hidden and event 3 goes both to the
                        // in-process bus and to the client display service.
                        if (progress == 100) {
                            llProgress.setVisibility(View.GONE);
                            ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_AD);
                            BusProvider.getInstance().post(event);
                            ClientDisplayClient.offerClientDisplayEvent(event);
                            break;
                        }
                        llProgress.setVisibility(View.VISIBLE);
                        percent.setText("" + progress);
                        percentTv.setText(getString(R.string.download_second_ad_resourse) + progress + "%");
                        break;
                    }
                    default:
                        break;
                }
                // Runs after every message, including unknown message types.
                checkAdDownloadResult();
            }
        };
        downloadedCount = 0;
        adDownloadTasks = new ArrayList<>();
        selectedIndex = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (restored) {
            return;
        }

        // Without a checkout context the activity returns to the welcome screen before any layout
        // exists. Setting restored makes onResume return early and onDestroy skip the sync sound
        // cleanup.
        if (GlobalState.isCheckoutUnset()) {
            restored = true;
            super.onCreate(savedInstanceState);
            // With saved state, BaseActivity.onCreate has already returned to the welcome screen.
            if (savedInstanceState == null) {
                returnToWelcome();
            }
            return;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Must follow setContentView; loadBackground and the listeners below use the bound views.
        ButterKnife.bind(this);

        registerBus();

        loadBackground();

        LogUtil2.printLong("MainActivity");
        // Printer indexes 1, 3, 5, 6 and 7 open the sell screen; any other value opens the search
        // screen.
        if (isSpecialMode()) {
            showSellFragment();
        } else {
            showSearchFragment();
        }
        LogUtil2.printLong("MainActivity end");

        // 自助收银 隐藏系统状态栏和导航栏
        setSystemUiListener();

        prepareCheckSyncSound();

        GlobalState.mainActivityCreated = true;

        cartManager = ProductActionChain.create(this);

        if (AppSettings.managerCommFunction == 0) {
            // 外卖轮询
            TakeOutPollingService.startIfEnabled(this);
        }

        // Web orders take precedence; order verification starts only when web orders are off.
        if (SettingsStore.isWebOrderEnabled()) {
            WebOrderExecutor.getInstance().start();
        } else if (SettingsStore.isOrderVerifyEnabled()) {
            OrderVerifyDispatcher.getInstance().start();
        }

        llProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (percentTv.isShown()) {
                    percentTv.setVisibility(View.GONE);
                    percent.setVisibility(View.VISIBLE);
                } else {
                    percentTv.setVisibility(View.VISIBLE);
                    percent.setVisibility(View.GONE);
                }
            }
        });

        // Ad download runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                // 开始广告下载
                startAdDownload();
                super.run();
            }
        }.start();

        webOrderHelper = new WebOrderPopup(this);

        birthdayQueryEnabled = AppSettings.enableMemberPrint;
        ticketQueryEnabled = AppSettings.enableReceiptEmail;

        SyncManager.getInstance().startSyncIfEnabled();

        // Mode 3 keeps one hang-table helper. Any other mode unregisters and drops an existing
        // one.
        if (AppSettings.managerCommFunction == 3) {
            if (hangController == null) {
                hangController = new HangTableHelper(MainActivity.this);
            }
        } else if (hangController != null) {
            hangController.unregister();
            hangController = null;
        }

        checkAppUpdate();
    }

    private boolean isSpecialMode() {
        return AppSettings.industryIndex == 1
                || AppSettings.industryIndex == 3
                || AppSettings.industryIndex == 5
                || AppSettings.industryIndex == 6
                || AppSettings.industryIndex == 7;
    }

    /**
     * Uses the first ad of type 0 titled "bg" (case-insensitive). Its file path is appended to the
     * store image base URL, and the default image shows while loading and on error.
     */
    private void loadBackground() {
        String adUrl = null;
        if (ListUtil.isNotEmpty(GlobalState.secondScreenAds)) {
            for (SyncSecondScreenAD ad : GlobalState.secondScreenAds) {
                if (ad.getAdType() == 0 && ad.getTitle() != null && ad.getTitle().equalsIgnoreCase("bg")) {
                    adUrl = ad.getFileUrl();
                    break;
                }
            }
        }

        //若有自定义背景图，则使用，否则使用默认背景
        if (StringUtils.isValidString(adUrl)) {
            bgIv.setDefaultImageResId(R.drawable.default_bg);
            bgIv.setErrorImageResId(R.drawable.default_bg);
            String adImgUrl = ApiUrlConfig.getStoreImageUrl() + adUrl;
            bgIv.setImageUrl(adImgUrl, PosApplication.getImageLoader());
        } else {
            bgIv.setDefaultImageResId(R.drawable.default_bg);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a queued scan so it cannot run against a destroyed activity.
        mHandler.removeCallbacks(qnKeyRunnable);

        // The check-sync sound is prepared only on a full onCreate, so it is stopped only then.
        if (!restored) {
            stopCheckSyncSound();
        }

        SyncManager.getInstance().destroy();

        if (apkUpdater != null) {
            apkUpdater.unregister();
        }

        super.onDestroy();
    }

    private int idleTimeoutMs = 0;

    /**
     * Levels 0 to 4 map to 30 s, 1 min, 3 min, 5 min and 10 min. Level 5 gives 0, which turns the
     * idle ad off in onResume. Unknown levels fall back to 1 min.
     */
    private void loadIdleTimeout() {
        int idleTime = SettingsStore.getIdleTimeoutLevel();
        switch (idleTime) {
            case 0:
                idleTimeoutMs = 30000;
                break;
            case 1:
                idleTimeoutMs = 60000;
                break;
            case 2:
                idleTimeoutMs = 180000;
                break;
            case 3:
                idleTimeoutMs = 300000;
                break;
            case 4:
                idleTimeoutMs = 600000;
                break;
            case 5:
                idleTimeoutMs = 0;
                break;
            default:
                idleTimeoutMs = 60000;
                break;
        }
    }

    /**
     * Self-rescheduling idle check. The chain ends when the mode leaves 4, the activity is paused,
     * or the ad page opens.
     */
    private void scheduleHysAdCheck(int checkIdleTime) {
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppSettings.managerCommFunction != 4) {
                    return;
                }

                if (!allowProductAdd) {
                    return;
                }

                long now = System.currentTimeMillis();
                long idleTime = now - lastActivityTime;
                if (idleTime > idleTimeoutMs) {
                    // 直接进入闲时广告页面
                    Intent adIntent = new Intent(MainActivity.this, HysADActivity.class);
                    startActivity(adIntent);
                } else {
                    // Waits only the time left: a 60000 ms timeout after 45000 ms idle rechecks in
                    // 15000 ms. User input moves lastActivityTime, so the chain keeps stretching.
                    int remainingIdleTime = (int) (idleTimeoutMs - idleTime);
                    scheduleHysAdCheck(remainingIdleTime);
                }
            }
        }, checkIdleTime);
    }

    /**
     * Same pattern with a fixed 2-minute threshold; when exceeded, the sync update warning is
     * shown.
     */
    private void scheduleFlushCheck(int checkFlushTime) {
        LogUtil2.printLong("checkFlushTime = " + checkFlushTime);
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil2.printLong("checkFlushTime isActive = " + allowProductAdd);
                if (!allowProductAdd) {
                    return;
                }
                long now = System.currentTimeMillis();
                long idleTime = now - lastActivityTime;
                if (idleTime > 1000 * 60 * 2) {
                    showSyncUpdateWarning();
                } else {
                    int remainingIdleTime = (int) (1000 * 60 * 2 - idleTime);
                    scheduleFlushCheck(remainingIdleTime);
                }
            }
        }, checkFlushTime);
    }

    boolean adVisible = false;

    @Override
    protected void onResume() {
        LogUtil2.printLong("MainActivity onResume");
        super.onResume();

        // Set before the restored check so the delayed idle checks can run. onPause clears it,
        // which ends both check chains at their next run.
        allowProductAdd = true;

        if (restored) {
            return;
        }

        syncMessagesAndBirthdays();

        if (AppSettings.managerCommFunction == 4) {
            loadIdleTimeout();
            if (idleTimeoutMs > 0) {
                // Idle time counts from this resume, not from an older interaction.
                lastActivityTime = System.currentTimeMillis();
                scheduleHysAdCheck(idleTimeoutMs);
            }
        } else {
            HysADActivity.releaseAudio();
        }

        startCheckSyncTask();

        // The warning is shown on every resume until the display status reads 1, which clears the
        // flag.
        if (needsNetworkCheck) {
            int pushStatus = ClientDisplayStatus.getStatus();
            if (pushStatus == 1) {
                needsNetworkCheck = false;
            } else {
                NetWarningDialog.newInstance().showInActivity(this);
            }
        }

        // One-shot flag: the logged-in member is re-queried by uid once, and a uid of 0 is
        // skipped.
        if (memberSelected) {
            memberSelected = false;

            SdkCustomer loginMember = GlobalState.checkoutContext.sellingData.loginMember;
            if (loginMember != null && loginMember.getUid() != 0) {
                String tag = this.tag + "searchCustomers";
                CustomerApi.queryCustomerByUid("" + loginMember.getUid(), tag);
                addRequestTag(tag);
            }
        }

        // One-shot: the warning is shown on this resume and the flag is cleared.
        if (needsFlushCheck) {
            needsFlushCheck = false;
            showSyncUpdateWarning();
        }

        PosApplication.hardwareManager.onResume(this);

        lastActivityTime = System.currentTimeMillis();
        // AI views refresh only on the sell screen and not for printer index 7; the input time is
        // reset first.
        if (currentFragment != null && currentFragment.getClass() == MainSellFragment.class
                && AppSettings.industryIndex != 7) {
            KeyboardUtil.lastInputTime = System.currentTimeMillis();
            ((MainSellFragment) currentFragment).updateAiViews();
        }
    }

    /**
     * The first call runs every query and clears enabled. Later calls act only when a setting
     * changed since the last call.
     */
    private void syncMessagesAndBirthdays() {
        // 首次同步消息、生日
        if (enabled) {
            enabled = false;
            MessageHelper.queryMessages(null, null, tag);
            addRequestTag(tag + "searchMessage");

            if (AppSettings.enableMemberPrint) {
                MessageHelper.requestBirthdayCustomers(1, 30, tag + "queryCustomerBirthday");
                addRequestTag(tag + "queryCustomerBirthday");
            }

            loadStockBelowZeroProducts();
            if (AppSettings.enableReceiptEmail) {
                reloadProductList();
            }
        } else {
            applyImmersiveMode();
            // 判断是否开启了生日提醒
            // 如果开启生日查询就去查询，关闭就将数据clear
            if (AppSettings.enableMemberPrint != birthdayQueryEnabled) {
                if (AppSettings.enableMemberPrint) {
                    MessageHelper.requestBirthdayCustomers(1, 30, tag + "queryCustomerBirthday");
                    addRequestTag(tag + "queryCustomerBirthday");
                } else {
                    MessageHelper.updateBirthdayCount(0);
                    MessageHelper.updateBirthdayCountInner(0);
                }
                // Stored so the same change is not handled again on the next resume.
                birthdayQueryEnabled = AppSettings.enableMemberPrint;
            }
            // 开启时重新查询，关闭时清零
            if (AppSettings.enableReceiptEmail != ticketQueryEnabled) {
                if (AppSettings.enableReceiptEmail) {
                    reloadProductList();
                } else {
                    MessageHelper.updateShelfLifeCount(0);
                }
                // Stored so the same change is not handled again on the next resume.
                ticketQueryEnabled = AppSettings.enableReceiptEmail;
            }
        }
    }

    @Override
    protected void onPause() {
        LogUtil2.printLong("MainActivity onPause");
        super.onPause();

        allowProductAdd = false;

        stopCheckSyncTask();

        // Hardware is attached in onResume and detached here, so the activity holds it only while
        // in the foreground.
        PosApplication.hardwareManager.onPause(this);

        if (currentFragment != null && currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).stopAiPreview();
        }
    }

    @Override
    protected boolean onFirstWindowFocus() {
        applyImmersiveMode();
        return super.onFirstWindowFocus();
    }

    @Override
    public void onUserInteraction() {
        LogUtil2.printLong("ActivityMain onUserInteraction");
        // Every touch or key restarts both the idle ad and flush timers.
        lastActivityTime = System.currentTimeMillis();

        super.onUserInteraction();
    }

    // 自助收银 隐藏系统状态栏和导航栏
    public void setSystemUiListener() {
        // Re-applies immersive mode whenever the system bars reappear, so they stay hidden on the
        // self-checkout screen.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                applyImmersiveMode();
            }
        });
    }

    private MenuPopup menuPopup;
    private boolean memberShownAfterModeSwitch = false;
    public boolean memberReloaded = false;
    public boolean memberReloadedOnReturn = false;
    /**
     * Snapshot of the mode when the activity was built. It is used to detect a mode change after
     * settings return.
     */
    public int lastManagerCommFunction = AppSettings.managerCommFunction;
    // When set, returning from the settings screen does not reload the category products
    private boolean skipCategoryReload = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.printLong("requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 12345) {
            if (resultCode == 9870) {
                if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                    this.searchCustomerByNumber(GlobalState.checkoutContext.sellingData.loginMember.getNumber());
                } else {
                    this.clearCustomerInfo();
                }
                this.memberReloaded = true;
            } else if (resultCode == 9871) {
                GlobalState.checkoutContext.currentHangReceipt = (HangReceipt)data.getSerializableExtra("addHangReceipt");
                // The receipt's customer replaces the login member only when it has one. Otherwise
                // the current member stays.
                if (GlobalState.checkoutContext.currentHangReceipt.getSdkCustomer() != null) {
                    GlobalState.checkoutContext.sellingData.loginMember = GlobalState.checkoutContext.currentHangReceipt.getSdkCustomer();
                }

                GlobalState.checkoutContext.sellingData.entireDiscount = GlobalState.checkoutContext.currentHangReceipt.getDiscount();
                // getClass() equality matches only the exact fragment class, so a subclass would
                // not be switched. The two checks are independent ifs, and at most one can match.
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(6);
                }

                if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(6);
                }
            } else if (resultCode == 1) {
                this.resetSellState();
            } else if (resultCode == 9874) {
                this.resetSellState();
            } else if (resultCode == 9869) {
                this.handleMemberResult();
            }
        } else if (requestCode == 12352) {
            if (resultCode == 9870) {
                if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                    this.searchCustomerByNumber(GlobalState.checkoutContext.sellingData.loginMember.getNumber());
                } else {
                    this.clearCustomerInfo();
                }

                this.memberReloaded = true;
            } else if (resultCode == 9873) {
                if (data != null) {
                    // A takeout payment opened from this result always starts with a zero price.
                    this.showDeliveryPayment(data.getStringExtra("hangWeborderNO"), data.getStringExtra("hangRemark"), (SdkTicketDeliveryType)data.getSerializableExtra("hangDelivery"), data.getStringExtra("hangWebReservationTime"), BigDecimal.ZERO);
                }
            } else if (resultCode == 9871) {
                // Under this request only the receipt's discount is copied. Unlike request 12345,
                // the receipt's customer is not set as the login member.
                GlobalState.checkoutContext.currentHangReceipt = (HangReceipt)data.getSerializableExtra("addHangReceipt");
                GlobalState.checkoutContext.sellingData.entireDiscount = GlobalState.checkoutContext.currentHangReceipt.getDiscount();
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(6);
                }

                if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(6);
                }
            } else if (resultCode == 9874) {
                this.resetSellState();
            } else if (resultCode == 9875) {
                SdkCustomer attachedCustomer = (SdkCustomer)data.getSerializableExtra("args_customer");
                if (attachedCustomer != null) {
                    this.attachCustomer(attachedCustomer);
                }
            } else if (resultCode == 9869) {
                this.handleMemberResult();
            }
        } else if (requestCode == 12353) {
            if (resultCode == -1) {
                this.resetSellState();
            }
        } else if (requestCode == 12346) {
            if (resultCode == -1) {
                // The login screen is started before this activity finishes. The session is marked
                // inactive last.
                Intent intent = new Intent(this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                this.startActivity(intent);
                this.finish();
                GlobalState.sessionActive = false;
            }
        } else if (requestCode == 12349) {
            if (resultCode == -1) {
                // Mode 4 only refreshes the currency symbol and display state. It skips the
                // category reload, weight page and header refresh done for other modes.
                if (AppSettings.managerCommFunction == 4) {
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        MainSellFragment fragment = (MainSellFragment)this.currentFragment;
                        // The hang helper is dropped before the fragment switches display mode. If
                        // the mode is still 3, it is rebuilt further down.
                        if (this.hangController != null) {
                            this.hangController.unregisterFromBus();
                            this.hangController = null;
                        }
                        fragment.refreshCurrencySymbol();
                        fragment.setDisplayMode(AppSettings.managerCommFunction);
                    } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                        MainSearchFragment fragment = (MainSearchFragment)this.currentFragment;
                        fragment.refreshCurrencySymbol();
                        fragment.setPageState(AppSettings.managerCommFunction);
                    }
                } else {
                    LogUtil2.printLong("onActivityResult SettingActivity currentFragment = " + this.currentFragment);
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        if (this.hangController != null) {
                            this.hangController.unregisterFromBus();
                            this.hangController = null;
                        }
                        ((MainSellFragment)this.currentFragment).refreshCurrencySymbol();
                        ((MainSellFragment)this.currentFragment).setDisplayMode(AppSettings.managerCommFunction);
                        if (!this.skipCategoryReload) {
                            ((MainSellFragment)this.currentFragment).reloadCategoryProduct(false, null);
                        }

                        ((MainSellFragment)this.currentFragment).refreshWeightPage();
                        ((MainSellFragment)this.currentFragment).applyModeToHeader();
                    }

                    if (this.currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment)this.currentFragment).refreshCurrencySymbol();
                        ((MainSearchFragment)this.currentFragment).setPageState(AppSettings.managerCommFunction);
                        ((MainSearchFragment)this.currentFragment).refreshWholesaleMode();
                    }
                }

                // Compared with the mode captured when the activity was built or at the last
                // settings return. A change forces a full category reload and drops the cached
                // menu popup so it is rebuilt for the new mode.
                if (AppSettings.managerCommFunction != this.lastManagerCommFunction) {
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment)this.currentFragment).reloadCategoryProduct(true, null);
                    }

                    // Updated only after the reload, so the next settings return compares against
                    // the mode now in effect.
                    this.lastManagerCommFunction = AppSettings.managerCommFunction;
                    this.menuPopup = null;
                }

                // hangController exists only while the mode is 3. It is created lazily here and
                // torn down for any other mode.
                if (AppSettings.managerCommFunction == 3) {
                    if (this.hangController == null) {
                        this.hangController = new HangTableHelper(this);
                    }
                } else if (this.hangController != null) {
                    this.hangController.unregister();
                    this.hangController = null;
                }
            }

            // Checked apart from the -1 branch. The activity finishes, and the welcome screen
            // starts with the relogin flag.
            if (resultCode == -12345) {
                this.finish();
                Intent i = new Intent(this, WelcomeActivity.class);
                i.putExtra("relogin", true);
                this.startActivity(i);
            }
        } else if (requestCode == 12347) {
            if (resultCode == 1110) {
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(2);
                } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(2);
                }
            }

            if (resultCode == 1111) {
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(1);
                } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(1);
                }

                // After switching to mode 1, the logged-in member is shown again in the new layout
                // and the flag records that this happened.
                if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                    this.memberShownAfterModeSwitch = true;
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment)this.currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
                    } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment)this.currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
                    }
                }
            }
        } else if (requestCode == 12355) {
            // After a successful customer payment the cart is cleared, and a sell fragment also
            // reloads its category products.
            if (resultCode == -1) {
                this.showShortToastById(R.string.customer_pay_success);
                this.resetSellState();
                if (this.currentFragment instanceof MainSellFragment) {
                    ((MainSellFragment)this.currentFragment).reloadCategoryProduct(false, null);
                }
            } else if (resultCode == 0) {
                this.showShortToastById(R.string.pay_fail);
            }
        } else if (requestCode == 1070) {
            if (resultCode == -1) {
                // Defaults to 0 when the extra is absent. Only a positive count lowers the system
                // message counter.
                int readCnt = data.getIntExtra("readCount", 0);
                LogUtil2.printLong("MessageCenterActivity readCnt = " + readCnt);
                if (readCnt > 0) {
                    MessageHelper.decrementSystemCount(readCnt);
                }
            } else if (resultCode == 1001) {
                // Posted so the menu action runs after onActivityResult returns, on the UI
                // thread's message queue.
                this.contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.handleMenuItem(16);
                    }
                });
            }
        } else if (requestCode == 12348) {
            if (resultCode == -1) {
                CustomerEvent event = new CustomerEvent();
                event.setType(CustomerEvent.TYPE_LOGIN);
                event.setLoginByCustomerAdd(true);
                BusProvider.getInstance().post(event);
            }
        } else if (requestCode == 1090) {
            if (resultCode == 0) {
                this.resetSellState();
            } else if (resultCode == 1) {
                // Posted. The customer's phone number is read when the runnable runs, not when the
                // result arrives.
                this.contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.searchCustomerByNumber(GlobalState.checkoutContext.sellingData.customer.getCustomerTel());
                    }
                });
            }
        } else if (requestCode == 6324) {
            if (resultCode == -1) {
                SdkCustomer attachedCustomer = (SdkCustomer)data.getSerializableExtra("args_customer");
                if (attachedCustomer != null) {
                    this.attachCustomer(attachedCustomer);
                }
            }
        } else if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = " + resultCode);
            // Read before the result code is checked, so failure still shows the error text
            // carried by the payment result.
            PaymentResult paymentResult = (PaymentResult)data.getSerializableExtra("payResultData");
            if (resultCode == -1) {
                SdkTicketPayment payType = (SdkTicketPayment)data.getSerializableExtra("pay_type");
                this.handlePaymentResult(paymentResult, payType);
                this.resetSellState();
            } else {
                this.showShortToastText(paymentResult.getErrorMsg());
                // A failed payment gets a fresh order number, so the next attempt does not reuse
                // the failed one.
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateOrderNo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void handleMemberResult() {
        if (GlobalState.checkoutContext.sellingData.loginMember != null) {
            this.searchCustomerByNumber(GlobalState.checkoutContext.sellingData.loginMember.getNumber());
        } else {
            this.clearCustomerInfo();
        }

        this.memberReloadedOnReturn = true;
    }

    /**
     * The pending payment, remark, guider and discount are cleared in every case. The discount
     * goes back to zero, not null. The visible cart is cleared only while the current fragment is
     * active.
     */
    public void resetSellState() {
        GlobalState.checkoutContext.sellingData.pendingPayments = null;
        GlobalState.checkoutContext.sellingData.pendingRemark = null;
        GlobalState.checkoutContext.sellingData.pendingGuider = null;
        GlobalState.checkoutContext.sellingData.pendingDiscount = BigDecimal.ZERO;
        if (this.currentFragment.isFragmentActive()) {
            if (this.currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment)this.currentFragment).clearSellingCart();
            }

            if (this.currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment)this.currentFragment).resetSale();
            }
        }

    }

    @Override
    public void onBackPressed() {
        LogUtil2.printLong("MainActivity onBackPressed");
        LogUtil2.printLong("getBackStackEntryCount = " + this.getSupportFragmentManager().getBackStackEntryCount());
        // One back stack entry means only the root fragment is shown. That fragment gets the first
        // chance to handle back.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            LogUtil2.printLong("onBackPressed currentFragment = " + this.currentFragment);
            if (!this.currentFragment.onBackPressed()) {
                LogUtil2.printLong("222 onBackPressed currentFragment = " + this.currentFragment);
                // A non-empty cart blocks the handover with a warning.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    this.showShortToastById(R.string.selling_warning);
                } else if (AppSettings.managerCommFunction != 3 && AppSettings.managerCommFunction != 4) {
                    this.startHandover(GlobalState.cashierData.getLoginCashier());
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(-1L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            MainActivity.this.startHandover(cashier);
                        }

                        // Cancelling leaves the cashier on the main screen.
                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.showInActivity(this);
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    public void showSellFragment() {
        this.replaceFragment(MainSellFragment.create());
    }

    public void showSearchFragment() {
        this.replaceFragment(MainSearchFragment.newInstance());
    }

    /**
     * pendingAction tells the detail fragment what to do after confirmation. The group variant
     * passes 0.
     */
    public void showMinimalConfirmDialog(Product product, int source, String title, int groupPosition, int comboType, int pendingAction) {
        ProductDetailFragment fragment = ProductDetailFragment.newInstance(product, source);
        fragment.setProduct(product);
        fragment.setPosition(source);
        fragment.setGroupName(title);
        fragment.setGroupPosition(groupPosition);
        fragment.setComboType(comboType);
        fragment.setPendingAction(pendingAction);
        this.addFragment(fragment);
    }

    public void showMinimalConfirmDialogSplitByGroup(Product product, int source, String title, int groupPosition, int comboType) {
        this.showMinimalConfirmDialog(product, source, title, groupPosition, comboType, 0);
    }

    /**
     * A plain confirm has no group title, uses group position -1 and combo type 0.
     */
    public void showConfirmDialog(Product product, int source, int sellType) {
        this.showMinimalConfirmDialog(product, source, null, -1, 0, sellType);
    }

    public void showConfirmDialogSplitByGroup(Product product, int source) {
        this.showConfirmDialog(product, source, 0);
    }

    /**
     * The combo list is stored in shared cart state rather than passed to the fragment. Each call
     * overwrites the previous list.
     */
    public ComboSelectFragment findPromotionSelector(String comboName, List<SdkPromotionCombo> combos, BigDecimal price, BigDecimal discount, int index) {
        GlobalState.checkoutContext.sellingData.promotionCombos = combos;
        ComboSelectFragment fragment = ComboSelectFragment.newInstance(comboName, price, discount);
        fragment.setGroupPosition(index);
        this.addFragment(fragment);
        return fragment;
    }

    public void showPayment() {
        // Available pay methods are filtered by whether posMode is 2. With none, payment is
        // refused with a toast.
        if (GlobalState.getAvailablePayMethods(GlobalState.checkoutContext.sellMode == 2).size() <= 0) {
            this.showShortToastById(R.string.payment_null_toast);
        } else if (this.currentFragment == null || !(this.currentFragment instanceof PayFragment)) {
            this.replaceFragment(PayFragment.newInstance());
            KeyboardUtil.hideKeyboard(this.contentLayout);
        }
    }

    public void showPayFragment(boolean isDeposit, BigDecimal amount) {
        if (GlobalState.getAvailablePayMethods(GlobalState.checkoutContext.sellMode == 2).size() <= 0) {
            this.showShortToastById(R.string.payment_null_toast);
        } else {
            PayFragment payFragment = PayFragment.newDepositInstance(isDeposit, amount);
            // The amount is written to the cart before the pay screen is shown.
            GlobalState.checkoutContext.sellingData.amount = amount;
            this.replaceFragment(payFragment);
        }

    }

    public void showDeliveryPayment(String number, String remark, SdkTicketDeliveryType delivery, String reservationTime, BigDecimal price) {
        if (GlobalState.getAvailablePayMethods(GlobalState.checkoutContext.sellMode == 2).size() <= 0) {
            this.showShortToastById(R.string.payment_null_toast);
        } else {
            this.replaceFragment(PayFragment.newTakeoutInstance(number, remark, delivery, reservationTime, price));
        }

    }

    public void showGuiderSelector(BaseFragment parent, List<SdkGuider> guiders, PopupGuiderSelector.OnGuidersSelectedListener listener, boolean useOrderNumberFirst) {
        PopupGuiderSelector popup = PopupGuiderSelector.newInstance(guiders, useOrderNumberFirst);
        popup.setListener(listener);
        // With no parent, the popup is added at activity level. Otherwise it is placed inside the
        // parent fragment.
        if (parent == null) {
            this.addFragment(popup);
        } else {
            parent.addContent(popup);
        }

    }

    public void showRemarkPopup(BaseFragment parent, String remark, PopupRemark.RemarkListener callback) {
        PopupRemark popup = PopupRemark.newInstance(remark);
        popup.setResultCallback(callback);
        if (parent == null) {
            this.addFragment(popup);
        } else {
            parent.addContent(popup);
        }

    }

    private boolean okFlag;
    private MenuPopup adStatusHelper;

    // 收银员交班
    public void startHandover(final SdkCashier sdkCashier) {
        LogUtil2.printLong("go2Handover");

        // The normal handover permission is checked first, so a cashier holding both permissions
        // gets the normal handover. A null cashier skips both branches and gets the warning
        // dialog.
        if (sdkCashier != null && sdkCashier.hasAuth(1369619075620681065L)) {
            // 走普通交班
            Intent intent = new Intent(this, HandoverActivity.class);
            startActivityForResult(intent, 12346);
        } else if (sdkCashier != null && sdkCashier.hasAuth(1382324675028873891L)) {
            // 走盲交班
            BlindHandoverDialogFragment.setCallback(new BlindHandoverDialogFragment.OnBlindHandoverListener() {
                @Override
                public void onConfirm(String amount) {
                    LogUtil2.logError("dev", "amount == " + amount);
                    //记录该收银员的当前实收金额
                    GlobalState.cashierData.setRealCash(NumberUtil.parseDecimal(amount));

                    //标记为盲交班
                    GlobalState.cashierData.setBlindHandover(true);
                    // The logout time is taken when the amount is confirmed, not when the dialog
                    // opened. It is then passed to the upload as the end of the shift.
                    logoutDatetime = DateUtils.getNowDateTimeString();
                    final String tag = MainActivity.this.tag + "handover";
                    // The tag is registered, and the loading dialog is created with the same tag.
                    // Every event posted below carries this tag, so it reaches that dialog.
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(MainActivity.this);

                    // With no network, nothing is uploaded. Only an event with the offline-success
                    // message is posted, and the method returns.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(event);
                        return;
                    }

                    // 判断是否有发送未完成的小票
                    if (cn.valririo.www.database.EncryptedDbHelper.countRows(
                            "ticket",
                            "sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=?",
                            new String[]{"1", "3", "5", "6", "7", "8"}) > 0L) {
                        showToastById(R.string.receipt_update_next_time, 1);

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        // 请求交班
                        CashierData cashierData = GlobalState.cashierData;
                        // The entered amount is sent as a one-item list with type 1. This is the
                        // only difference from the normal upload below.
                        CashierInputAmount cashierInputAmount = new CashierInputAmount(1, NumberUtil.parseDecimal(amount));
                        List<CashierInputAmount> cashierInputAmountList = new ArrayList<>(1);
                        cashierInputAmountList.add(cashierInputAmount);
                        CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, tag, cashierInputAmountList);
                    }

                }

                @Override
                public void onClose() {
                    LogUtil2.logError("dev", "close click!!!");
                }
            }).showInActivity(this);

        } else {
            // Reached when the cashier is null or lacks both permissions. The handover runs only
            // from onResult; both cancel callbacks do nothing.
            WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessageRes(R.string.handover_warning);
            dialogFragment.setCallback(new DialogCallback() {
                @Override
                public void onResult(Intent intent) {
                    logoutDatetime = DateUtils.getNowDateTimeString();
                    final String tag = MainActivity.this.tag + "handover";
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(MainActivity.this);

                    if (!NetworkUtils.isNetworkAvailable()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(event);
                        return;
                    }

                    // 判断是否有发送未完成的小票
                    if (cn.valririo.www.database.EncryptedDbHelper.countRows(
                            "ticket",
                            "sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=?",
                            new String[]{"1", "3", "5", "6", "7", "8"}) > 0L) {
                        showToastById(R.string.receipt_update_next_time, 1);

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        // 请求交班
                        CashierData cashierData = GlobalState.cashierData;

                        CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, tag);
                    }

                }

                @Override
                public void onConfirmCancel() {

                }

                @Override
                public void onSkipCancel() {

                }
            });
            dialogFragment.showInActivity(this);
        }
    }

    public void restartHardwareService() {
        // Restarts the hardware service with the null print protocol.
        HardwareService.getInstance().restart(NullPrintProtocol.getInstance());
    }

    // 生产
    public void showProduceFragment() {
        startFragmentInContent(new PopProduceFragment(), false);
    }

    // 进入商品选择界面
    public void showProductSelect(String type, List<SdkProduct> sdkProducts) {
        // Uses 1001 as the default request code for product selection.
        showProductSelectFragment(1001, type, sdkProducts);
    }

    // 进入商品选择界面
    public void showProductSelectFragment(int requestCode, String type, List<SdkProduct> sdkProducts) {
        // Repeated taps under the "go2ProductSelect" key are dropped, so only one selection
        // fragment is added.
        if (KeyboardUtil.isFastClick("go2ProductSelect")) {
            return;
        }

        ProductSelectFragment fragment = ProductSelectFragment.newInstance(requestCode, type, sdkProducts);
        addFragment(fragment);
    }

    // 进入一个商品的填写数量界面
    public void showCheckInputForProduct(SdkProduct sdkProduct) {
        // Compares exact classes, so the same popup is not stacked twice, though a subclass would
        // not match. currentFragment must be non-null here.
        if (currentFragment.getClass() == PopCheckInputFragment.class) {
            return;
        }

        Product product = new Product(sdkProduct, BigDecimal.ZERO);

        // 寻找BOM中原本这个商品的数量
        for (Product item : GlobalState.checkoutContext.funProducts) {
            if (item.getSdkProduct().equals(sdkProduct)) {
                product.setQty(item.getQty());
            }
        }

        // For products with getNoStock() == 1 the quantity popup is skipped. A selection event
        // with flag 0 and position -1 is posted at once instead.
        if (sdkProduct.getNoStock() == 1) {
            product.setFlag(0);

            ProductSelectedEvent selectedEvent = new ProductSelectedEvent();
            selectedEvent.setType(1);
            selectedEvent.setProduct(product);
            selectedEvent.setPosition(-1);
            BusProvider.getInstance().post(selectedEvent);
        } else {
            PopCheckInputFragment popCheckInputFragment = PopCheckInputFragment.newInstance(product, -1);

            addFragment(popCheckInputFragment);
        }
    }

    // 进入填写确认数量界面
    public void showCheckInput(Product product, int run) {
        if (currentFragment.getClass() == PopCheckInputFragment.class) {
            return;
        }
        addFragment(PopCheckInputFragment.newInstance(product, run));
    }

    // 进入一个商品的报损功能
    public void showDiscardInputForProduct(SdkProduct sdkProduct) {
        if (currentFragment.getClass() == PopDiscardInputFragment.class) {
            return;
        }
        LogUtil2.printLong("XXX go2DiscardInput");

        // Discard entry starts at quantity one, while check entry starts at zero or the BOM
        // quantity.
        Product product = new Product(sdkProduct, BigDecimal.ONE);

        addFragment(PopDiscardInputFragment.newInstance(product, -1));
    }

    // 进入填写报损商品数量界面
    public void showDiscardInput(Product product, int run) {
        if (currentFragment.getClass() == PopDiscardInputFragment.class) {
            return;
        }
        LogUtil2.printLong("XXX go2DiscardInput");
        addFragment(PopDiscardInputFragment.newInstance(product, run));
    }

    // 进入填写商品标签打印数量界面
    public void showLabelPrintInput(Product product, int run) {
        if (currentFragment.getClass() == PopupLabelPrintInputFragment.class) {
            return;
        }
        addFragment(PopupLabelPrintInputFragment.newInstance(product, run));
    }

    public void showFlowInput(Product product, int run) {
        LogUtil2.printLong("XXX go2FlowInput");
        if (currentFragment.getClass() == PopFlowInputFragment.class) {
            return;
        }
        addFragment(PopFlowInputFragment.newInstance(product, run));
    }

    public void openHangOrTable() {
        if (GlobalState.sdkRestaurantAreas.size() > 0) {
            // Shortcut: with printer index 7 and print-after-pay, if there is exactly one area
            // holding exactly one table, that table's hang receipts are resumed without opening
            // the table list.
            if (AppSettings.industryIndex == 7 && AppSettings.enablePrintAfterPay &&
                    GlobalState.tableUidMap != null && GlobalState.tableUidMap.size() == 1 &&
                    GlobalState.tableUidMap.get(GlobalState.tableUidMap.keySet().iterator().next()).size() == 1) {
                // 只有一个区域，并且只有一个餐桌
                Long sameId = GlobalState.tableUidMap.get(GlobalState.tableUidMap.keySet().iterator().next()).get(0);

                ManagerHangReceipt.resumeHangReceipts(GlobalState.sameIdMap.get(sameId));

                handleMemberResult();
            } else {
                Intent intent = new Intent(this, HangTableGetActivity.class);
                startActivityForResult(intent, 12352);
            }
        } else {
            // Under printer index 7 an empty hang list only shows a toast. The next branch
            // therefore always sees at least one receipt.
            if (AppSettings.industryIndex == 7 && ListUtil.isEmpty(GlobalState.hangReceipts)) {
                showShortToastById(R.string.no_hang_receipt);
            } else if (AppSettings.industryIndex == 7 && AppSettings.enablePrintAfterPay &&
                    GlobalState.hangReceipts.size() > 0) {

                HangReceipt receipt0 = GlobalState.hangReceipts.get(0);
                List<HangReceipt> hangReceiptList = new LinkedList<>();

                // 所有挂单的牌号相同时直接取单，否则进入挂单列表
                for (HangReceipt receipt : GlobalState.hangReceipts) {
                    // A null mark on a later receipt throws here. A null on the first receipt
                    // alone just makes the comparison false.
                    if (receipt.getMarkNO().equalsIgnoreCase(receipt0.getMarkNO())) {
                        hangReceiptList.add(receipt);
                    } else {
                        hangReceiptList.clear();
                        openHangGetActivity();
                        return;
                    }
                }

                ManagerHangReceipt.resumeHangReceipts(hangReceiptList);

                handleMemberResult();
            } else {
                openHangGetActivity();
            }
        }
    }

    public void openHangGetActivity() {
        Intent intent = new Intent(this, HangGetActivity.class);

        startActivityForResult(intent, 12345);
    }

    // 进入一个用于填写可以兑换金额的积分数的界面
    public void showPointExMoney(float costPoint, BigDecimal maxExMoney, BigDecimal maxPoint, final PopPointExMoneyFragment.ExMoneyCallback callback) {
        if (currentFragment.getClass() == PopPointExMoneyFragment.class) {
            return;
        }
        PopPointExMoneyFragment popPointExMoneyFragment = PopPointExMoneyFragment.newInstance(costPoint);
        popPointExMoneyFragment.setMaxExMoney(maxExMoney);
        popPointExMoneyFragment.setMaxPoint(maxPoint);
        popPointExMoneyFragment.setResultCallback(callback);

        addFragment(popPointExMoneyFragment);
    }

    // 外卖订单弹出层
    public void showTakeOutOrder() {
        if (currentFragment.getClass() == TakeOutOrderFragment.class) {
            return;
        }
        // The takeout page replaces the current fragment rather than stacking on it. The class
        // check prevents replacing it with itself.
        replaceFragment(TakeOutOrderFragment.newInstance());
    }

    // 自助网购订单页面
    public void openSelfOrderActivity() {
        Intent intent = new Intent(this, SelfOrderGetActivity.class);
        startActivityForResult(intent, 6324);
    }

    // 进入二维码弹出层，相机不可用时提示
    public void showQrCode(int status) {
        if (currentFragment.getClass() == QrCodeFragment.class) {
            return;
        }

        // The QR fragment opens only when logging is off and a camera is available. Either
        // condition failing shows the camera toast.
        if (!Defaults.enableLogging && KeyboardUtil.isCameraAvailable()) {
            addFragment(QrCodeFragment.newInstance(status));
        } else {
            showShortToastById(R.string.camera_not_working);
        }
    }

    // 检查是否有积分兑换商品
    // 如果有返回true, 没有返回false
    public boolean checkPointExProducts() {
        // Returns true when a confirmation dialog was shown. In that case checkout does not go on
        // here but from the dialog callback.
        for (Product product : GlobalState.checkoutContext.sellingData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();

            // A usePointEx of 0 means the question is still open. Each answer sets it to 1 or -1
            // and rescans. The rescan then finds it nonzero and reaches recalculateDelayed, so the
            // dialog appears once per open question.
            if (GlobalState.checkoutContext.canExchangeByPoint(sdkProduct) && GlobalState.checkoutContext.sellingData.usePointEx == 0) {
                WarningDialogFragment dialogFragment = WarningDialogFragment.ofResIds(R.string.warning, R.string.confirm_use_ex_product);
                dialogFragment.setCallback(new DialogCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        GlobalState.checkoutContext.sellingData.usePointEx = 1;
                        checkPointExProducts();
                    }

                    @Override
                    public void onSkipCancel() {
                        GlobalState.checkoutContext.sellingData.usePointEx = -1;
                        checkPointExProducts();
                    }

                    @Override
                    public void onConfirmCancel() {
                        GlobalState.checkoutContext.sellingData.usePointEx = -1;
                        checkPointExProducts();
                    }
                });
                dialogFragment.showInActivity(this);
                return true;
            }
        }

        GlobalState.checkoutContext.recalculateDelayed();

        return false;
    }

    private void resetSearchFragment() {
        // currentFragment may be null here. Refocusing applies only when its nested fragment is a
        // SearchFragment.
        if (currentFragment != null && currentFragment.currentFragment != null &&
                currentFragment.currentFragment instanceof SearchFragment) {
            ((SearchFragment) currentFragment.currentFragment).requestSearchFocus();
        }
    }

    // 没有找到对应条码的商品
    public void showProductNotFound(final String barcode) {
        LogUtil2.printLong("showNoSearchProduct");
        // The scanned barcode is written to the operation log before any dialog or toast.
        OperateLogger.logCode4001("找不到条码(" + barcode + ")对应的商品");

        // Only when allowProductAdd is true does the dialog offer adding the product. With
        // managerCommFunction 3 or 4 it has a single button and no add option.
        if (allowProductAdd) {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.product_not_found);
            if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                warningDialogFragment.setSingleButton(true);
            } else {
                warningDialogFragment.setCancelText(getString(R.string.menu_product_add));
            }
            warningDialogFragment.setCallback(new DialogCallback() {
                @Override
                public void onResult(Intent intent) {
                    resetSearchFragment();
                }

                @Override
                public void onSkipCancel() {
                    resetSearchFragment();
                }

                @Override
                public void onConfirmCancel() {
                    // The cancel callback opens product add for the unknown barcode. The other two
                    // callbacks only refocus the search.
                    MainActivity.this.openProductAdd(barcode);
                }
            });
            warningDialogFragment.showInActivity(this);
        } else {
            showShortToastById(R.string.product_not_found);
        }
    }

    private void setSellStateTwo() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(2);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(2);
        }
    }

    private void setSellStateThreeWithFlag(boolean test) {
        // The flag is stored before the mode switch, so it is already in place when mode 3 is
        // entered.
        GlobalState.checkoutContext.isCategoryCombined = test;
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(3);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(3);
        }

    }

    private void openFlowRequestList() {
        // Only acts from the main sell or search fragment. Starting from the fragment sends the
        // result to that fragment's onActivityResult.
        if (currentFragment.getClass() == MainSellFragment.class || currentFragment.getClass() == MainSearchFragment.class) {
            Intent intent = new Intent(this, FlowRequestListActivity.class);
            currentFragment.startActivityForResult(intent, 12350);
        }
    }

    private void setSellStateSeven() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(7);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(7);
        }
    }

    // 设置面板
    private void openSettingActivity() {
        {
            // A sale event of type 1 is posted before the settings activity starts.
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(1);
            BusProvider.getInstance().post(saleEvent);
        }
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 12349);
    }

    // 商品入库
    private void openProductFlowIn() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            // In the sell fragment, printer index 5 opens a separate activity. Otherwise, and
            // always in the search fragment, the fragment switches to mode 9.
            if (AppSettings.industryIndex == 5) {
                Intent intent = new Intent(this, ProductFlowInActivity.class);
                startActivity(intent);
            } else {
                ((MainSellFragment) currentFragment).switchMode(9);
            }
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(9);
        }
    }

    // 显示菜单
    public void showMenuPopup() {
        // The menu popup is built once, on first use, and reused afterwards.
        if (adStatusHelper == null) {
            adStatusHelper = new MenuPopup(this, new MenuPopup.OnMenuItemListener() {
                @Override
                public void onMenuItemSelected(int position) {
                    LogUtil2.printLong("onMenuItemClick = " + position);

                    MainActivity.this.handleMenuItem(position);
                }
            });
        }

        adStatusHelper.show();
    }

    // 关闭菜单
    public boolean closeMenuPopupIfShown() {
        // Returns true only when a shown menu was actually closed.
        if (adStatusHelper != null && adStatusHelper.isShown()) {
            adStatusHelper.close();
            return true;
        }

        return false;
    }

    // 打开消息中心
    public void openMessageCenter() {
        Intent intent = new Intent(this, MessageCenterActivity.class);
        startActivityForResult(intent, 1070);
    }

    public void openMessageCenterWithType(int msgType) {
        Intent intent = new Intent(this, MessageCenterActivity.class);
        intent.putExtra("msgType", msgType);
        startActivityForResult(intent, 1070);
    }

    public void openFlowSyncList() {
        Intent intent = new Intent(this, FlowSyncListActivity.class);
        startActivity(intent);
    }

    public void showCashIncomeExpense() {
        startFragmentInContent(new PopCashIncomeExpenseFragment(), false);
    }

    public void showLanguageChoose() {
        startFragmentInContent(new PopLanguageChooseFragment(), false);
    }

    public void showAppointment() {
        if (currentFragment.getClass() == AppointmentFragment.class) {
            return;
        }

        AppointmentFragment appointmentFragment = AppointmentFragment.newInstance();
        appointmentFragment.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(int requestCode, Intent intent) {
                // Request code 1 means the appointment's customer phone is used to look up the
                // member.
                if (requestCode == 1) {
                    // 按预约客户的电话搜索会员
                    contentLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            searchCustomerByNumber(GlobalState.checkoutContext.sellingData.appointment.getCustomerTel());
                        }
                    });

                }
            }
        });

        replaceFragment(appointmentFragment);
    }

    // 宠物管家
    public void openPetArea() {
        Intent intent = new Intent(this, PetAreaActivity.class);
        startActivityForResult(intent, 1090);
    }

    private void showPrepaidCard() {
        replaceFragment(PrepaidCardFragment.newInstance());
    }

    private void showVerification() {
        replaceFragment(VerificationFragment.newInstance());
    }

    // 商品标签打印
    private void openLabelPrintMenu() {
        Intent intent = new Intent(this, LabelPrintMenuActivity.class);
        startActivity(intent);
    }

    /**
     * Any index outside 0 to 26 falls through the switch and does nothing.
     */
    public void handleMenuItem(int index) {
        switch (index) {
            case 0:
                // When managerCommFunction is 3 or 4, the logged-in cashier is not used. Someone
                // must verify in a dialog created with -1L, and the verified cashier is passed on
                // instead.
                if (AppSettings.managerCommFunction != 3 && AppSettings.managerCommFunction != 4) {
                    startHandover(GlobalState.cashierData.getLoginCashier());
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(-1L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { startHandover(cashier); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            case 1:
                // If the logged-in cashier has this permission, the page opens directly. Otherwise
                // another cashier who holds it must verify.
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1356752315528154852L)) {
                    restartHardwareService();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1356752315528154852L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { restartHardwareService(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            case 2:
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1382324675028800625L)) {
                    setSellStateTwo();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1382324675028800625L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { setSellStateTwo(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            case 3: {
                // This entry is blocked by the enableTakeoutAuto switch before any permission
                // check.
                if (!AppSettings.enableTakeoutAuto) {
                    showShortToastText(getString(R.string.has_no_auth));
                    break;
                }
                // Here a true result from checkCashierAuth leads to the auth dialog, and false
                // opens the page directly.
                if (GlobalState.checkCashierAuth(1369619075620716938L)) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1369619075620716938L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) {
                            Intent addIntent = new Intent(MainActivity.this, CustomerAddActivity.class);
                            // Both paths use request code 12348, so results arrive the same way
                            // whether or not a dialog was shown.
                            startActivityForResult(addIntent, 12348);
                        }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else {
                    Intent addIntent = new Intent(this, CustomerAddActivity.class);
                    startActivityForResult(addIntent, 12348);
                }
                break;
            }
            case 4: { // 历史订单
                // Only managerCommFunction 4 requires verification here. That path also passes the
                // verified cashier as "currentCashier". The direct path sends no cashier extra.
                if (AppSettings.managerCommFunction == 4) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(-1L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) {
                            Intent it = new Intent(MainActivity.this, HistoryOrderActivity.class);
                            it.putExtra("currentCashier", cashier);
                            startActivityForResult(it, 12347);
                        }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else {
                    startActivityForResult(new Intent(this, HistoryOrderActivity.class), 12347);
                }
                break;
            }
            case 5: { // 商品录入
                openProductAdd(null);
                break;
            }
            case 6: {
                // Network is checked before the unsent-ticket count, so an offline device only
                // ever sees the network warning.
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                // While countSentTickets is above zero, only a single-button warning is shown. Its
                // callbacks do nothing, so the ticket action is not run at all.
                if (EncryptedDbHelper.countSentTickets() > 0L) {
                    WarningDialogFragment dialog = WarningDialogFragment.ofMessageRes(R.string.ticket_not_upload_warning);
                    dialog.setSingleButton(true);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override public void onResult(Intent intent) {}
                        @Override public void onConfirmCancel() {}
                        @Override public void onSkipCancel() {}
                    });
                    dialog.showInActivity(this);
                    break;
                }
                // Cases 6 and 7 differ only in this flag, which doTicketAction passes to
                // setSellStateThreeWithFlag.
                doTicketAction(false);
                break;
            }
            case 7: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                if (EncryptedDbHelper.countSentTickets() > 0L) {
                    WarningDialogFragment dialog = WarningDialogFragment.ofMessageRes(R.string.ticket_not_upload_warning);
                    dialog.setSingleButton(true);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override public void onResult(Intent intent) {}
                        @Override public void onConfirmCancel() {}
                        @Override public void onSkipCancel() {}
                    });
                    dialog.showInActivity(this);
                    break;
                }
                doTicketAction(true);
                break;
            }
            case 8: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235742745002815L)) {
                    openFlowRequestList();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235742745002815L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openFlowRequestList(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 9: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1369620170904171735L)) {
                    // This is an exact class match, so subclasses of either fragment are ignored.
                    // Any other current fragment is left unchanged.
                    if (currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment) currentFragment).switchMode(4);
                    } else if (currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment) currentFragment).switchMode(4);
                    }
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1369620170904171735L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) {
                            // The check is repeated inside the callback so it uses whatever
                            // fragment is current when verification finishes.
                            if (currentFragment.getClass() == MainSellFragment.class) {
                                ((MainSellFragment) currentFragment).switchMode(4);
                            } else if (currentFragment.getClass() == MainSearchFragment.class) {
                                ((MainSearchFragment) currentFragment).switchMode(4);
                            }
                        }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 10: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                showProduceFragment();
                break;
            }
            case 11: {
                // A true result from checkCashierAuth shows the dialog first. False switches state
                // directly.
                if (GlobalState.checkCashierAuth(1401955886445701772L)) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1401955886445701772L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { setSellStateSeven(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else {
                    setSellStateSeven();
                }
                break;
            }
            case 12: {
                // With managerCommFunction 3 or 4, settings always need verification, even for a
                // cashier with backend access. Otherwise an authBackend value of 1 opens settings
                // directly.
                if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(222220L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openSettingActivity(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else if (GlobalState.cashierData.getLoginCashier().getAuthBackend() == 1) {
                    openSettingActivity();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(222220L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openSettingActivity(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 13: // 流水同步
                startActivity(new Intent(this, FlowSyncListActivity.class));
                break;
            case 14:
                showTakeOutOrder();
                break;
            case 15:
                openMessageCenter();
                break;
            case 16: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                // Here a true result from checkCashierAuth opens the page directly. Only false
                // asks for verification.
                if (GlobalState.checkCashierAuth(1393235742745002816L)) {
                    openProductFlowIn();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235742745002816L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openProductFlowIn(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 17: // 标签打印
                // The label menu needs a device for ProductReceiptJob. Case 26 checks
                // PackageLabelProtocol instead, and both check the device with key 0L.
                if (PrintService.getInstance().hasDevice(ProductReceiptJob.class, 0L)) {
                    openLabelPrintMenu();
                } else {
                    showShortToastById(R.string.set_label_printer_first);
                }
                break;
            case 18:
                showCashIncomeExpense();
                break;
            case 19:
                showLanguageChoose();
                break;
            case 20:
                showAppointment();
                break;
            case 21:
                openPetArea();
                break;
            case 22:
                showPrepaidCard();
                break;
            case 23:
                dispatchFragmentAction();
                break;
            case 24:
                showVerification();
                break;
            case 25: // 商品搜索
                openProductSearch();
                break;
            case 26:
                if (PrintService.getInstance().hasDevice(PackageLabelProtocol.class, 0L)) {
                    updateSellFragment();
                } else {
                    showShortToastById(R.string.set_label_printer_first);
                }
                break;
        }
    }

    private void dispatchFragmentAction() {
        // Unlike case 9, instanceof is used here, so subclasses also match. MainSearchFragment is
        // tested first.
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620456481L)) {
            if (currentFragment instanceof MainSearchFragment) {
                ((MainSearchFragment) currentFragment).refreshStock();
            } else if (currentFragment instanceof MainSellFragment) {
                ((MainSellFragment) currentFragment).openStoreStock();
            }
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1369619075620456481L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    if (currentFragment instanceof MainSearchFragment) {
                        ((MainSearchFragment) currentFragment).refreshStock();
                    } else if (currentFragment instanceof MainSellFragment) {
                        ((MainSellFragment) currentFragment).openStoreStock();
                    }
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    public void openProductAdd(String barcode) {
        // The enableTakeoutPackaging switch is checked before any permission, so a disabled switch
        // never shows the auth dialog.
        if (!AppSettings.enableTakeoutPackaging) {
            showShortToastText(getString(R.string.has_no_auth));
            return;
        }
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            Intent it = new Intent(this, ProductAddActivity.class);
            // A null or empty barcode adds no extra. The key "defaut_barcode" is what
            // ProductAddActivity receives, so it must stay spelled as it is.
            if (!TextUtils.isEmpty(barcode)) {
                it.putExtra("defaut_barcode", barcode);
            }
            startActivity(it);
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235727077015344L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    Intent it = new Intent(MainActivity.this, ProductAddActivity.class);
                    if (!TextUtils.isEmpty(barcode)) {
                        it.putExtra("defaut_barcode", barcode);
                    }
                    startActivity(it);
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    private void openProductSearch() {
        // Gated by enableDiscountBase. It uses the same permission id as openProductAdd.
        if (!AppSettings.enableDiscountBase) {
            showShortToastText(getString(R.string.has_no_auth));
            return;
        }
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            startActivity(new Intent(this, ProductSearchActivity.class));
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235727077015344L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    Intent it = new Intent(MainActivity.this, ProductSearchActivity.class);
                    startActivity(it);
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    private void updateSellFragment() {
        // Only an exact MainSellFragment is switched, to mode 10. Any other fragment ignores the
        // request.
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(10);
        }
    }

    private void doTicketAction(boolean isPrintTicket) {
        // The flag is captured so the same value reaches setSellStateThreeWithFlag after a
        // deferred verification.
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235705915497972L)) {
            setSellStateThreeWithFlag(isPrintTicket);
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235705915497972L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    setSellStateThreeWithFlag(isPrintTicket);
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    /**
     * Builds one stock-taking item per product in stockTakingProducts and submits them all. An
     * empty list still submits a stock taking with no items. The Product objects themselves are
     * changed: their qty, and possibly their flag and unit, are overwritten.
     */
    public void buildStockTaking(boolean isZeroCheck, boolean isRandom) {
        SdkStockTaking sdkStockTaking = new SdkStockTaking();
        sdkStockTaking.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        List<SdkStockTakingItem> items = new ArrayList<>(GlobalState.checkoutContext.funProducts.size());
        for (Product product : GlobalState.checkoutContext.funProducts) {
            SdkStockTakingItem item = new SdkStockTakingItem();
            item.setProductUid(product.getSdkProduct().getUid());
            product.getFlag();
            BigDecimal newStock = BigDecimal.ZERO;
            // Only a zero check that is also random uses soldOutStock and marks the product with
            // flag -993684. A zero check without isRandom still takes the base-unit quantity
            // below.
            if (isZeroCheck && isRandom) {
                newStock = NumberUtil.soldOutStock;
                product.setFlag(-993684);
            } else {
                newStock = product.getBaseUnitQty();
                // The product's unit name and uid are replaced by the first base unit found. If no
                // unit is marked as base, the product keeps its previous unit fields, and those go
                // into the item.
                for (SdkProductUnit unit : product.getSdkProduct().getSdkProductUnits()) {
                    if (unit.isBase()) {
                        SyncProductUnit syncUnit = unit.getSyncProductUnit();
                        product.setProductUnitName(syncUnit.getName());
                        product.setProductUnitUid(syncUnit.getUid());
                        break;
                    }
                }
            }
            // The product's qty is set to the value that is sent, so the list mirrors what was
            // submitted.
            product.setQty(newStock);
            item.setNewStock(newStock);
            item.setTakingStockUnitUid(product.getProductUnitUid());
            item.setProductUnitName(product.getProductUnitName());
            // For a zero check, the same remark goes on every item and on the header below.
            if (isZeroCheck) {
                item.setRemark("沽清");
            }
            items.add(item);
        }
        sdkStockTaking.setSdkStockTakingItems(items);
        if (isZeroCheck) {
            sdkStockTaking.setRemark("沽清");
        }
        submitStockTaking(sdkStockTaking);
    }

    public void submitStockTaking(SdkStockTaking stocktaking) {
        // The service extras are copied into a new map, so adding sdkStockTaking does not change
        // ApiUrlConfig.extras.
        String requestUrl = ApiUrlConfig.buildApiUrl("auth/pad/stocktaking/add/");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("sdkStockTaking", stocktaking);
        // The same tag is used for the request, the activity's tag registry and the loading
        // dialog, so a response under this tag belongs to this submission.
        String reqTag = tag + "product-check";
        ApiRequest request = new ApiRequest<>(requestUrl, params, null, reqTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(reqTag);
        // The dialog text follows GlobalState.checkoutContext.isCategoryCombined, not the isZeroCheck
        // passed to buildStockTaking. Each call replaces the stored loadingDialog reference.
        loadingDialog = LoadingDialog.newInstance(reqTag, ViewUtils.getString(GlobalState.checkoutContext.isCategoryCombined ? R.string.check_zero_ing : R.string.check_ing));
        loadingDialog.showInActivity(this);
    }

    // 数据

    /**
     * loading dialog
     */

    /**
     * 待提交的要货申请
     */
    // 流入流出的公司或仓库
    private String company;


    public boolean fullScreenEnabled = false;


    /**
     * 弃置备注
     */
    private String discardReason;

    /**
     * 搜索客户时输入的关键字
     */

    /**
     * 选取的客户
     */
    private SdkCustomer selectedCustomer = null;


    //查询售罄
    public void checkEstimateProductStock() {
        SdkEstimateProductDto dto = new SdkEstimateProductDto();
        dto.setUid(NumberUtil.generateUid());
        // This needs a logged-in cashier.
        dto.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        dto.setRemark("沽清");
        dto.setDateTime(DateUtils.getDateTime());

        List<SdkEstimateProductItem> list = new ArrayList<>(GlobalState.checkoutContext.funProducts.size());
        dto.setEstimateProducts(list);

        for (Product product : GlobalState.checkoutContext.funProducts) {
            SdkEstimateProductItem item = new SdkEstimateProductItem();
            item.setProductUid(product.getSdkProduct().getUid());

            // The quantity is read in base units before the unit is switched, so the stock figure
            // and the unit sent with it agree.
            BigDecimal qty = product.getBaseUnitQty();
            // Only the first unit marked as base is used. If none is marked, the product keeps its
            // current unit while the quantity stays in base units.
            for (SdkProductUnit unit : product.getSdkProduct().getSdkProductUnits()) {
                if (unit.isBase()) {
                    SyncProductUnit unit2 = unit.getSyncProductUnit();
                    product.setProductUnitName(unit2.getName());
                    product.setProductUnitUid(unit2.getUid());
                    break;
                }
            }
            // The product's own quantity is overwritten here too, not just the item sent to the
            // server.
            product.setQty(qty);
            item.setTakingStock(qty);
            item.setTakingStockUnitUid(product.getProductUnitUid());
            list.add(item);
        }
        requestEstimateProductStock(dto);
    }

    //请求售罄接口
    public void requestEstimateProductStock(SdkEstimateProductDto dto) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/product/estimateProductStock");
        // This copies the shared extras, so keys added for this request stay out of
        // ApiUrlConfig.extras.
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("estimateProductDto", dto);
        LogUtil2.printLong("lll" + JsonUtil.getInstance().toJson(dto));

        String tag = this.tag + "product-food_check";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.check_zero_ing));
        loadingDialog.showInActivity(this);
    }

    //操作售罄数据回归记录
    public void resetProductFlagsAndRecover() {
        for (Product product : GlobalState.checkoutContext.funProducts) {
            // Every product in the cart gets the same flag before the recovery request is sent.
            product.setFlag(-993684);
        }
        recoverCateSellState();
    }

    //请求售罄数据回归接口
    public void recoverCateSellState() {
        // With an empty cart, an empty uid list is still sent.
        List uids = new ArrayList();

        for (Product product : GlobalState.checkoutContext.funProducts) {
            uids.add(product.getSdkProduct().getUid());

        }
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/product/updateCateSellStateToNormal");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("productUids", uids);

        String tag = this.tag + "product-food-check-recovery";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.check_zero_ing));
        loadingDialog.showInActivity(this);
    }

    //提交要货申请
    private void uploadProductRequest(SdkProductRequest request) {
        // The request is stored locally before the upload is queued, whether or not the upload
        // succeeds.
        FlowRequestDao.getInstance().insert(request);

        String url = ApiUrlConfig.buildApiUrl("auth/productrequest/add/");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("sdkProductRequestItems", request.getSdkProductRequestItems());
        map.put("remarks", request.getRemarks());

        String tag = this.tag + "product-request";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_in_ing));
        loadingDialog.showInActivity(this);
    }

    //流入流出接口
    public void submitStockFlowsIn(boolean printPrice, SyncUser toSdkUser, String flowType, String remark, BigDecimal paid, long batchNo) {
        List items = new ArrayList();
        for (Product product : GlobalState.checkoutContext.funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier supplier = sdkProduct.getSdkSupplier();
            StockFlowsInItem item = new StockFlowsInItem(sdkProduct.getUid(), sdkProduct.getName(), sdkProduct.getSdkCategory() == null ? 0L : sdkProduct.getSdkCategory().getUid(), product.getQty(), sdkProduct.getBuyPrice(), supplier == null ? 0L : supplier.getUid(), supplier == null ? null : supplier.getName(), sdkProduct.getBarcode(), sdkProduct.getSellPrice());
            item.setProductUnitUid(product.getProductUnitUid());
            item.setProductUnitName(product.getProductUnitName());
            items.add(item);
        }

        String url = ApiUrlConfig.buildApiUrl("auth/pad/stockflows/in/");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("confirmationRequired", printPrice);
        map.put("stockFlowsInItems", items);
        map.put("toSdkUser", toSdkUser);
        map.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        map.put("uid", batchNo);

        String tag;
        // Any flowType other than "flow-in" (in any letter case) takes the flow-out path. A null
        // flowType throws here.
        if (flowType.equalsIgnoreCase("flow-in")) {
            // Falls back to the previous company when there is no login user or it has no company.
            this.company = (GlobalState.loginUser != null && GlobalState.loginUser.getCompany() != null) ? GlobalState.loginUser.getCompany() : this.company;
            // If the remark still equals the placeholder text, it is sent as an empty string.
            remark = getString(R.string.flow_in_add_reamrk).equals(remark) ? "" : remark;
            map.put("paid", paid);
            map.put("remark", remark);
            // For flow-in this writes the same cashierUid again.
            map.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());

            tag = this.tag + "flow-in";
            // The dialog gets the same tag as the request it waits on.
            loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_in_going));
        } else {
            // toSdkUser must not be null on this path. Flow-in only passes it through into the
            // map.
            this.company = toSdkUser.getCompany();
            // The paid argument is ignored for flow-out, and a float zero is sent instead.
            map.put("paid", 0.0F);

            tag = this.tag + "flow-out";
            loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_out_ing));
        }
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog.showInActivity(this);
    }

    //显示要货备注
    public void showProductRequestRemark(SdkProductRequest request) {
        // The request is kept in a field so the popup callbacks can reach it in
        // saveProductRequestRemark. It must not be null when a callback fires.
        this.productRequest = request;
        PopupProductRequestRemark.RemarkListener listener = new PopupProductRequestRemark.RemarkListener() {
            @Override
            public void onRemarkConfirmed(String remark) {
                saveProductRequestRemark(remark, true);
            }

            @Override
            public void onRemarkSaved(String remark) {
                saveProductRequestRemark(remark, false);
            }
        };

        PopupProductRequestRemark remarkPopup = PopupProductRequestRemark.newInstance(request.getRemarks());
        remarkPopup.setResultCallback(listener);
        addFragment(remarkPopup);
    }

    /**
     * 提交了要货备注
     *
     * @param remark         备注
     * @param uploadedOnline 是否联网提交
     */
    private void saveProductRequestRemark(String remark, boolean uploadedOnline) {
        productRequest.setRemarks(remark);
        productRequest.setDatetime(DateUtils.getNowDateTimeString());

        // The online path inserts and uploads through uploadProductRequest and keeps
        // productRequest set. Only the offline path clears it.
        if (uploadedOnline) {
            uploadProductRequest(productRequest);
        } else {
            // Marked as not sent before the local insert.
            productRequest.setIsSent(0);
            FlowRequestDao.getInstance().insert(productRequest);

            ProductOperationEvent event = new ProductOperationEvent();
            event.setType(2);
            event.setResult(1);
            BusProvider.getInstance().post(event);
            productRequest = null;
        }
    }

    //弃置接口
    public void uploadDiscardInventory(long cashierUid, String reason, String datetime, List<DiscardInventoryItem> items) {
        // 上传废弃库存
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/discardInventory/add");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("cashierUid", cashierUid);
        map.put("remarks", reason);
        map.put("createdDateTime", datetime);
        map.put("items", items);

        String tag = this.tag + "upload-discard";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        this.requestTags.add(tag);
        // The reason is only remembered after the request has been queued.
        discardReason = reason;

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.discard_commit_ing));
        loadingDialog.showInActivity(this);
    }

    /**
     * 开始搜索客户
     *
     * @param customerNumber 客户号
     */
    public void searchCustomerByNumber(String customerNumber) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPage");

        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("number", customerNumber);

        String tag = this.tag + "customer-reload";
        ApiRequest req = new ApiRequest(url, map, SdkCustomerSearch.class, tag);
        PosApplication.getRequestQueue().add(req);
        // The search keyword is kept after queueing the request.
        this.customerNumber = customerNumber;
        addRequestTag(tag);
        showDefaultLoading();
    }

    /**
     * 清除客户信息
     */
    private void clearCustomerInfo() {
        // This resets usePassProductOption and the card, coupon, tag and pet lists.
        // applySelectedCustomer leaves those untouched.
        GlobalState.checkoutContext.sellingData.loginMember = null;
        GlobalState.checkoutContext.sellingData.memberDetail = null;
        GlobalState.checkoutContext.sellingData.sdkShoppingCards = null;
        GlobalState.checkoutContext.sellingData.customerCoupons = null;
        GlobalState.checkoutContext.sellingData.customerTagMappings = null;
        GlobalState.checkoutContext.sellingData.customerPets = null;
        GlobalState.checkoutContext.sellingData.usePointEx = 0;
        GlobalState.checkoutContext.sellingData.usePassProductOption = 0;
        GlobalState.checkoutContext.sellingData.memberUseFlag = 0;

        CustomerEvent event = new CustomerEvent();
        event.setType(CustomerEvent.TYPE_LOGOUT);
        BusProvider.getInstance().post(event);

        dismissLoading();
    }

    /**
     * 服务器查询客户成功
     */
    private void applySelectedCustomer() {
        // 使用该用户登录
        GlobalState.checkoutContext.sellingData.loginMember = attachedCustomer;
        GlobalState.checkoutContext.sellingData.usePointEx = 0;
        GlobalState.checkoutContext.sellingData.memberUseFlag = 0;

        // Only fullScreenEnabled is reset afterwards. adVisible stays as it was.
        if (this.adVisible || this.fullScreenEnabled) {
            handleHangReceipts();
            fullScreenEnabled = false;
        }

        // The loading dialog is closed before the type-0 event is posted. clearCustomerInfo posts
        // its event first and then closes the dialog.
        dismissLoading();

        CustomerEvent event = new CustomerEvent();
        event.setType(CustomerEvent.TYPE_LOGIN);
        BusProvider.getInstance().post(event);
    }

    private void logout() {
        // The handover receipt is printed only for these three managerCommFunction values, and
        // only when the cashier holds this permission.
        if (
                (AppSettings.managerCommFunction == 0
                || AppSettings.managerCommFunction == 1
                || AppSettings.managerCommFunction == 4)
                && GlobalState.cashierData.getLoginCashier().hasAuth(1382324675028873891L)
                ) {
            // The receipt is queued before the login data and login time are cleared below.
            HandoverReceipt handoverReceipt = new HandoverReceipt(GlobalState.cashierData);
            PrintService.getInstance().addPrintJob(handoverReceipt);
        }
        // Saves null and then clears the stored login.
        SettingsStore.saveLoginData(null);
        SettingsStore.clearLoginData();
        GlobalState.deviceEvents.clear();
        GlobalState.cashierData.setLoginDatetime("");

        // Counters are reported after the device events are cleared.
        GlobalState.reportSaleCounters();

        // Polling and web-order handling are stopped before switching to the login screen.
        TakeOutPollingService.stopService(this);
        WebOrderExecutor.getInstance().stop();

        Intent intent = new Intent(MainActivity.this, CashierLoginActivity.class);
        // Passing "from" = 1 tells CashierLoginActivity where it was opened from.
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        // finish() does not return early, so this line still runs.
        GlobalState.flagPl = false;
    }

    private String cashRecordNote;
    private Product selectedProduct;
    private String cashRecordCategory;
    private String cashRecordRemark;
    private int cashRecordCount;
    private long cashRecordTime;
    private List<CustomerPassProduct> checkoutItems;
    private int lastMessageState = 0;
    private boolean autoRefreshEnabled = true;
    private SdkCustomer attachedCustomer = null;

    /**
     * Dispatches every API reply on the bus by tag. Success branches post a LoadingEvent with
     * status 1 where a dialog is waiting, then print and update local data.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        final String respondTag = respond.getTag();
        LogUtil2.printLong("respondTag = " + respondTag + ", isSuccess = " + respond.isSuccess());
        // The event bus is shared, so any response whose tag this activity did not register is
        // ignored here.
        if (!requestTags.contains(respondTag)) {
            return;
        }

        // Any reply for a registered tag clears the pending network check.
        needsNetworkCheck = false;
        if (respond.isSuccess()) {
            if (respondTag.equals(tag + "product-check") || respondTag.equals(tag + "product-food_check")
                    || respondTag.equals(tag + "product-food-check-recovery")) {
                String message;
                // Zero checks use their own completion text.
                if (GlobalState.checkoutContext.isCategoryCombined) {
                    message = getString(R.string.checked_zero_finish);
                } else {
                    message = getString(R.string.checked_finish);
                }
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(message);
                BusProvider.getInstance().post(event);
                LogUtil2.printLong("BusProvider post " + respondTag);

                // Deep copies are taken before the stock write below, which overwrites each
                // product's stock with the counted quantity. Each copy keeps the pre-check stock
                // as old stock, so the receipt can show both values. Moving this after the update
                // would make old and new stock equal.
                List<Product> tempProducts = new LinkedList<>();
                Product tempProduct;
                for (Product product : GlobalState.checkoutContext.funProducts) {
                    tempProduct = product.deepCopy();
                    tempProduct.setOldStock(product.getSdkProduct().getStock());
                    tempProducts.add(tempProduct);
                }
                // The count receipt is queued only when autoRefreshEnabled is set. The database
                // update below runs either way.
                if (autoRefreshEnabled) {
                    InventoryCheckPrinter printer = new InventoryCheckPrinter(tempProducts, true, GlobalState.checkoutContext.isCategoryCombined);
                    PrintService.getInstance().addPrintJob(printer);
                }

                ProductDao pd = ProductDao.getInstance();
                CateDao cd = CateDao.getInstance();
                // All stock writes, or sell-state resets for the recovery tag, run in one
                // transaction. The recovery tag never writes stock.
                EncryptedDbHelper.getDatabase().beginTransaction();
                for (Product product : GlobalState.checkoutContext.funProducts) {
                    if (!respondTag.equals(tag + "product-food-check-recovery")) {
                        SdkProduct sp = product.getSdkProduct();
                        sp.setStock(product.getQty());
                        pd.updateProduct(sp, 0);
                    } else {
                        cd.resetSellState(product.getSdkProduct().getUid());
                    }
                }
                EncryptedDbHelper.getDatabase().setTransactionSuccessful();
                EncryptedDbHelper.getDatabase().endTransaction();

                // Zero-check bookkeeping is skipped when industryIndex is 1. A check of all
                // products deletes every check record and resets the flag, so the next check is
                // not treated as all. A partial check marks each selected product instead.
                if (GlobalState.checkoutContext.isCategoryCombined && (AppSettings.industryIndex != 1)) {
                    if (GlobalState.checkoutContext.needRefresh) {
                        deleteCheckRecords();

                        GlobalState.checkoutContext.needRefresh = false;
                    } else {
                        for (Product product : GlobalState.checkoutContext.funProducts) {
                            GlobalState.checkoutContext.saveFunProductDefault(product);
                        }
                    }
                }
                clearCheckHistory(-999L);

                return;
            }

            // 订货申请
            if (respondTag.equals(tag + "product-request")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.product_requested));
                BusProvider.getInstance().post(event);

                if (SettingsStore.isPrintProductRequest()) {
                    LogUtil2.logError("dev", "打印订货申请单");
                    //打印订货申请单
                    ProductRequestReceipt receipt = new ProductRequestReceipt(
                        productRequest);
                    PrintService.getInstance().addPrintJob(receipt);
                }

                // The request is marked sent and saved, so it is not offered for sending again.
                productRequest.setIsSent(1);
                FlowRequestDao.getInstance().update(productRequest);
                return;
            }

            // 出仓
            if (respondTag.equals(tag + "flow-out")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.flow_out_success));
                BusProvider.getInstance().post(event);

                if (SettingsStore.isPrintFlowOut()) {
                    //打印出仓单
                    StockFlowReceipt stockFlowReceipt = new StockFlowReceipt(
                        company, GlobalState.checkoutContext.funProducts, "");
                    PrintService.getInstance().addPrintJob(stockFlowReceipt);
                }
                // The supplier is cleared so the next flow does not reuse it.
                company = null;
                return;
            }

            // 进仓
            if (respondTag.equals(tag + "flow-in")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.flow_in_success));
                BusProvider.getInstance().post(event);

                if (SettingsStore.isPrintFlowIn()) {
                    LogUtil2.logError("dev", "打印进货单");
                    //打印进货单
                    StockFlowReceipt stockFlowReceipt = new StockFlowReceipt(
                        company, GlobalState.checkoutContext.funProducts, "");
                    // Type 1 is the only difference from the flow-out receipt.
                    stockFlowReceipt.setType(1);
                    PrintService.getInstance().addPrintJob(stockFlowReceipt);
                }
                company = null;
                // Only a flow-in refreshes the below-zero stock list.
                refreshStockBelowZero();
                return;
            }

            // 报损提交
            if (respondTag.equals(tag + "upload-discard")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.finish_discard));
                BusProvider.getInstance().post(event);

                // The discard receipt is printed on every successful discard, without a print
                // setting check.
                DiscardReceipt discardReceipt = new DiscardReceipt(GlobalState.checkoutContext.funProducts, discardReason);
                PrintService.getInstance().addPrintJob(discardReceipt);

                ProductDao pd = ProductDao.getInstance();
                for (Product p : GlobalState.checkoutContext.funProducts) {
                    SdkProduct sp = p.getSdkProduct();
                    // The discarded quantity is subtracted from local stock. For example, stock 10
                    // with 3 discarded leaves 7.
                    sp.setStock(sp.getStock().subtract(p.getQty()));
                    pd.updateProduct(sp, 0);
                }
                return;
            }

            //获取客户
            if (respondTag.equals(tag + "customer-reload")) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) respond.getResult();
                if (sdkCustomerSearch == null) {
                    showShortToastById(R.string.search_no_customers);

                    clearCustomerInfo();
                    // An empty result clears the attached customer. In ad or full-screen mode it
                    // also falls back to the hang receipts.
                    if (adVisible || fullScreenEnabled) {
                        handleHangReceipts();
                        fullScreenEnabled = false;
                    }
                    return;
                }
                List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                if (sdkCustomers == null || sdkCustomers.size() == 0) {
                    showShortToastById(R.string.search_no_customers);

                    clearCustomerInfo();
                    if (adVisible || fullScreenEnabled) {
                        handleHangReceipts();
                        fullScreenEnabled = false;
                    }
                    return;
                }

                //find a matching customer
                boolean found = false;
                Iterator<SdkCustomer> iterator = sdkCustomers.iterator();
                while (iterator.hasNext()) {
                    SdkCustomer customer = iterator.next();
                    // A customer matches on either member number or phone against the entered
                    // customerNumber. The first match is attached.
                    if (customer.getNumber().equals(customerNumber) || customer.getTel().equals(customerNumber)) {
                        attachCustomer(customer);
                        found = true;
                        break;
                    }
                }
                // With no match in ad or full-screen mode, the flow falls back to the hang
                // receipts and leaves full-screen mode.
                if (!found && (adVisible || fullScreenEnabled)) {
                    handleHangReceipts();
                    fullScreenEnabled = false;
                }
                // The entered number is cleared whether or not a customer matched.
                customerNumber = null;
                return;
            }

            if (respondTag.equals(tag + "searchCustomers")) {
                SdkCustomer customer = (SdkCustomer)respond.getResult();
                if (customer == null) {
                    showShortToastById(R.string.search_no_customers);

                    clearCustomerInfo();
                    return;
                }

                attachCustomer(customer);
                return;
            }

            if (respondTag.equals(tag + "customerAttachedInfo")) {
                CustomerAttachedInfo sdkCustomerAttachedInfo = (CustomerAttachedInfo) (respond.getResult());
                //次卡
                List<SyncCustomerPassProduct> passProducts = sdkCustomerAttachedInfo.getPassProducts();
                if (ListUtil.isNotEmpty(passProducts)) {
                    // Each pass product is saved locally while the array for matching is built.
                    SyncCustomerPassProduct[] passProductArr = new SyncCustomerPassProduct[passProducts.size()];
                    for (int i = 0; i < passProducts.size(); i++) {
                        passProductArr[i] = passProducts.get(i);

                        CustomerPassProductTable.getInstance().save(passProductArr[i]);
                    }

                    checkoutItems = CustomerApi.matchPassProducts(passProductArr);
                    CustomerApi.sortPassProducts(checkoutItems);

                    // The global list is cleared first, so the previous customer's pass products
                    // are not used while validation is outstanding.
                    GlobalState.checkoutContext.sellingData.checkedPassProducts = null;
                    checkedPassProducts = new ArrayList<>(checkoutItems.size());
                    // Usage-limited passes need a server check, and the tag must be registered or
                    // the reply is dropped by the tag filter at the top. Otherwise every matched
                    // pass is marked usable at once.
                    ArrayList<Long> customerPassUids = CustomerApi.collectUsageLimitedPassUids(checkoutItems);
                    if (ListUtil.isNotEmpty(customerPassUids)) {
                        CustomerApi.validatePassProducts(this.tag, attachedCustomer.getUid(), customerPassUids);
                        addRequestTag(this.tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                    } else {
                        for (CustomerPassProduct item : checkoutItems) {
                            CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                            checkedPassProduct.setPassProduct(item);
                            checkedPassProduct.setCanUse(1);
                            checkedPassProducts.add(checkedPassProduct);
                        }
                        GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;
                    }
                } else {
                    checkedPassProducts = null;
                    GlobalState.checkoutContext.sellingData.checkedPassProducts = null;
                }

                //购物卡
                List sdkShoppingCards = sdkCustomerAttachedInfo.getSdkShoppingCards();
                LogUtil2.printLong("sdkShoppingCards.szie = " + sdkShoppingCards);
                if (ListUtil.isNotEmpty(sdkShoppingCards)) {
                    CustomerApi.sortShoppingCards(sdkShoppingCards);

                    GlobalState.checkoutContext.sellingData.sdkShoppingCards = sdkShoppingCards;
                } else {
                    GlobalState.checkoutContext.sellingData.sdkShoppingCards = null;
                }

                //优惠券
                GlobalState.checkoutContext.sellingData.customerCoupons = sdkCustomerAttachedInfo.getCustomerCoupons();
                // The global coupon list is filtered and sorted in place.
                CustomerApi.filterAndSortCoupons(GlobalState.checkoutContext.sellingData.customerCoupons);

                // An empty but non-null checkedPassProducts with matched pass products means
                // applying waits for the VALIDATE_CUSTOMER_PASS_PRODUCT reply, unless in
                // full-screen or ad mode. A null list (no pass products), a filled one, or no
                // matched pass product applies the customer now.
                if (checkedPassProducts == null || checkedPassProducts.size() > 0 || ListUtil.isEmpty(checkoutItems) || fullScreenEnabled || adVisible) {
                    applySelectedCustomer();
                    dismissLoading();
                }
                return;
            }

            if (respondTag.equals(tag + "handover")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.handover_success));
                BusProvider.getInstance().post(event);
                return;
            }

            if (respondTag.equals(tag + "searchMessage")) {
                MessageListResponse response = (MessageListResponse) respond.getResult();
                int currentState = MessageHelper.countUnreadMessages(response.getMessages());
                MessageHelper.updateSystemCount(currentState);
                // The current fragment is redrawn only when the unread count changes.
                if (currentState != lastMessageState) {
                    refreshCurrentFragment();
                    lastMessageState = currentState;
                }
                return;
            }

            if (respondTag.equals(tag + "caseProductItemForRetail")) {
                SdkCaseProductResponse[] cpriResults = (SdkCaseProductResponse[]) respond
                        .getResult();
                // Arrays.asList gives a fixed-size view, so it is copied into a resizable
                // ArrayList before being handed on.
                List<SdkCaseProductResponse> cris = new ArrayList<>(Arrays.asList(cpriResults));
                if (ListUtil.isNotEmpty(cris)) {
                    CaseProductService.checkCaseResults(cris);
                    applyCaseProductStock(cris);
                }

                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.case_product_item_for_retail_complete));
                BusProvider.getInstance().post(event);

                return;
            }

            // 现金收入/支出
            if (respondTag.equals(tag + "add_cash_record")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.cash_income_expense_success));
                BusProvider.getInstance().post(event);

                // One receipt is printed per copy. A count of zero or less prints none.
                if (cashRecordCount > 0) {
                    for (int i = 0; i < cashRecordCount; i++) {
                        CashIncomeExpensePrint printer = new CashIncomeExpensePrint(
                            cashRecordCategory, cashRecordNote,
                            incomeExpenseAmount, cashRecordRemark);
                        PrintService.getInstance().addPrintJob(printer);
                    }
                }

                // The record is stored locally only after the server accepted it, and the
                // cashier's running income/expense amount is updated.
                CashIncomeExpenseRecord record = new CashIncomeExpenseRecord(GlobalState.cashierData.getLoginCashier().getUid(), incomeExpenseAmount, 1, cashRecordCategory,
                    cashRecordRemark, cashRecordTime);
                CashIncomeExpenseRecordDao.getInstance().insertRecord(record);

                GlobalState.cashierData.saveIncomeExpenseAmount(incomeExpenseAmount);
                return;
            }

            // 同步更新域名
            if (respondTag.equals(tag + "domain")) {
                // New domains are applied to the live URL config first, then persisted for later
                // starts.
                List<AreaDomainConfig> domains = Arrays.asList((AreaDomainConfig[]) respond.getResult());
                ApiUrlConfig.updateDomains(domains);
                SettingsStore.saveDomains(domains);
                return;
            }

            // 读取客户生日数据
            if (respondTag.equals(tag + "queryCustomerBirthday")) {
                SdkCustomerSearch response = (SdkCustomerSearch) respond.getResult();
                if (response != null) {
                    MessageHelper.updateBirthdayCount(response.getTotalSize());
                    MessageHelper.updateBirthdayCountInner(response.getTotalSize());
                    // With printer index 4 or 5 the lunar birthday query is skipped and the view
                    // refreshes now. Otherwise the refresh happens when the lunar reply arrives.
                    if (AppSettings.industryIndex == 5 || AppSettings.industryIndex == 4) {
                        refreshCurrentFragment();
                    } else {
                        MessageHelper.requestLunarBirthdayCustomers(1, 30, tag + "queryCustomerLunarBirthday");
                        addRequestTag(tag + "queryCustomerLunarBirthday");
                    }
                }

                return;
            }

            // 读取客户农历生日数据
            if (respondTag.equals(tag + "queryCustomerLunarBirthday")) {
                SdkCustomerSearch response = (SdkCustomerSearch) respond.getResult();
                if (response != null) {
                    // Lunar birthdays are added only while the solar count is below 30, the page
                    // size of the lunar request. For example, 12 solar plus 5 lunar gives 17,
                    // while a solar count of 30 stays as it is.
                    if (GlobalState.pendingMessages.getMsgBirthdayCount() < 30) {
                        int total = GlobalState.pendingMessages.getMsgBirthdayCount() + response.getTotalSize();
                        MessageHelper.updateBirthdayCount(total);
                        MessageHelper.updateBirthdayCountInner(total);
                    }

                    refreshCurrentFragment();
                }

                return;
            }

            if (respondTag.equals(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] checkResultArr = (ValidateCustomerPassProduct[]) respond.getResult();

                // Passes with usageLimitType 0 are always usable. Limited ones take canUse and the
                // count window from the result with the same customer pass product uid. The first
                // match wins.
                for (CustomerPassProduct item : checkoutItems) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(item);
                    if (item.getUsageLimitType() != 0) {
                        for (ValidateCustomerPassProduct result : checkResultArr) {
                            if (result.getCustomerPassproductUid() == item.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(result.getCanUse());
                                checkedPassProduct.setCountStartTime(result.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(result.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }

                    checkedPassProducts.add(checkedPassProduct);
                }
                GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;
                applySelectedCustomer();
                dismissLoading();
                return;
            }
        } else {
            // Every failure dismisses the loading indicator before the tag-specific handling.
            dismissLoading();

            if (respondTag.equals(tag + "handover")) {
                // No Volley error means the server answered with an error: status 2 with the
                // server message. A Volley error means the request never got through, and the
                // handover is reported with status 3 and the offline success text.
                if (respond.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(respond.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(3);
                    event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                    BusProvider.getInstance().post(event);
                }
            } else if (respondTag.contains("product-check") || respondTag.contains("product-food_check")
                    || respondTag.equals(tag + "product-food-check-recovery")) {
                LogUtil2.printLong("LoadingEvent STATUS_FAIL");
                if (respond.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(respond.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    // A network failure closes the dialog, then shows the warning dialog when
                    // allowProductAdd is set, or just a toast otherwise.
                    loadingDialog.dismissAllowingStateLoss();
                    if (allowProductAdd) {
                        NetWarningDialog.newInstance().showInActivity(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                }
            } else if (respondTag.contains("product-request") || respondTag.contains("upload-discard") ||
                    respondTag.contains("flow-out") || respondTag.contains("flow-in")
                    || respondTag.contains("add_cash_record")) {
                LogUtil2.printLong("LoadingEvent STATUS_FAIL");
                if (respond.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(respond.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    loadingDialog.dismissAllowingStateLoss();
                    if (allowProductAdd) {
                        NetWarningDialog.newInstance().showInActivity(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                }
            } else if (respondTag.equals(tag + "caseProductItemForRetail")) {
                if (respond.getVolleyError() == null) {
                    loadingDialog.dismissAllowingStateLoss();
                    showShortToastText(respond.getAllErrorMessage());
                    int errorCode = respond.getErrorCode();
                    LogUtil2.logError("dev", "errorCOde >>> " + errorCode);
                    // For error codes 5011 to 5016, the case results returned with the error are
                    // still checked. Code 5014 also deletes the local case item rows of the
                    // selected product.
                    if (errorCode == 5011 || errorCode == 5012 ||
                        errorCode == 5013 || errorCode == 5014 ||
                        errorCode == 5015 || errorCode == 5016) {
                        if (respond.getResult() != null) {
                            SdkCaseProductResponse[] cpriResults = (SdkCaseProductResponse[])
                                    respond.getResult();
                            List<SdkCaseProductResponse> cris = new ArrayList<>(Arrays.asList(cpriResults));
                            if (ListUtil.isNotEmpty(cris)) {
                                CaseProductService.checkCaseResults(cris);
                            }
                        }
                        // The local case item delete needs a selected product to key on.
                        if (errorCode == 5014 && selectedProduct != null) {
                            CaseProductItemForRetailDao dao = CaseProductItemForRetailDao.getInstance();
                            dao.delete("caseItemProductUid=?", new String[]{
                                "" + selectedProduct.getSdkProduct().getUid()
                            });
                        }
                    }
                } else {
                    // A network failure retries the case product deduction instead of showing an
                    // error.
                    retryCaseProductDeduct();
                }
            } else {
                if (respondTag.equals(tag + "customer-reload") || respondTag.equals(tag + "customerAttachedInfo")) {
                    if (adVisible || fullScreenEnabled) {
                        handleHangReceipts();
                        fullScreenEnabled = false;
                    }
                } else if (respond.getVolleyError() != null) {
                    if (allowProductAdd) {
                        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                        netWarningDialog.showInActivity(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                } else {
                    showShortToastText(respond.getAllErrorMessage());
                }
            }
        }

        // Every handled success branch returns, so this is reached only for failures and for
        // success tags with no branch above.
        productRequest = null;
    }

    // minimum interval between sync update warnings
    private static final long FLUSH_CHECK_DELAY_MS = 120000L;

    /**
     * This is the base time for the flush check. The warning waits until FLUSH_CHECK_DELAY_MS has
     * passed since this moment.
     */
    /**
     * This gates the UI reactions to self-service orders and the sync warning. When false, counts
     * update but nothing is shown.
     */
    /**
     * This is set when a sync data refresh arrives and cleared once the warning has been shown.
     */

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        LogUtil2.printLong(event);
        String tag = event.getTag();
        // Only tags registered through addRequestTag are handled. Loading events from other
        // screens pass through untouched.
        if (!requestTags.contains(tag)) {
            return;
        }

        int callBackCode = event.getCallBackCode();
        if (tag.contains("handover")) {
            if (1 == callBackCode) {
                long handoverId = HandoverDao.getInstance().insertHandover(1, logoutDatetime);
                // A negative id means the handover row was not stored. CashierData is skipped, but
                // logout still runs.
                if (handoverId > -1) {
                    CashierData.saveCashierData(handoverId, 1);
                }
                logout();
            }
            // Code 4 records the same handover but saves CashierData with flag 0 instead of 1.
            if (4 == callBackCode) {
                long parseUserId = HandoverDao.getInstance().insertHandover(1, logoutDatetime);
                if (parseUserId > -1) {
                    CashierData.saveCashierData(parseUserId, 0);
                }
                logout();
            }
        }

        // The first two tags match anywhere in the string. The recovery tag must carry this
        // activity's prefix exactly. All three report the same result: ProductOperationEvent type
        // 1, result 1.
        if ((tag.contains("product-check")
                || tag.contains("product-food_check")
                || tag.equals(this.tag + "product-food-check-recovery"))
                && callBackCode == 1) {
            ProductOperationEvent productOperationEvent = new ProductOperationEvent();
            productOperationEvent.setType(1);
            productOperationEvent.setResult(1);
            BusProvider.getInstance().post(productOperationEvent);
        }

        if (tag.contains("product-request") && callBackCode == 1) {
            ProductOperationEvent productOperationEvent = new ProductOperationEvent();
            productOperationEvent.setType(2);
            productOperationEvent.setResult(1);
            BusProvider.getInstance().post(productOperationEvent);
        }

        // Flow-out and flow-in both end in SaleEvent type 5.
        if (tag.contains("flow-out") && callBackCode == 1) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            BusProvider.getInstance().post(saleEvent);
        }

        if (tag.contains("flow-in") && callBackCode == 1) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            BusProvider.getInstance().post(saleEvent);
        }

        if (tag.contains("upload-discard") && callBackCode == 1) {
            ProductOperationEvent productOperationEvent = new ProductOperationEvent();
            productOperationEvent.setType(4);
            productOperationEvent.setResult(1);
            BusProvider.getInstance().post(productOperationEvent);
        }

        // This is an exact match on this activity's prefix, unlike the contains() checks above. On
        // callback 1 the cart is cleared. Otherwise, action code 2 starts the hang-add flow and
        // then records the host order.
        if (tag.equals(this.tag + "clientHang")) {
            LogUtil2.printLong("TAG_HANG");
            if (callBackCode == 1) {
                // getClass() equality is used, so only these exact fragment classes match, never
                // subclasses.
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).clearSellingCart();
                }
                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).resetSale();
                }
            } else if (event.getActionCode() == 2) {
                startClientHangAdd();
                ManagerHangReceipt.addHangHostOrderNow();
            }
        }

        if (tag.equals(this.tag + "clientHangAdd")) {
            LogUtil2.printLong("TAG_HANG_ADD");
            if (event.getCallBackCode() == 1) {
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).clearSellingCart();
                }

                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).resetSale();
                }
            }
        }
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // Only type 13 is handled. It shows the logged-in member on the sell or search screen.
        if (customerEvent.getType() == 13) {
            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
            } else if (currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
            }
        }
    }

    private void reloadProductList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The expiry query runs off the UI thread. The window comes from MessageHelper's
                // next reminder days.
                int dayRange = MessageHelper.getNextRemindDays();
                LogUtil2.logError("chl", "dayRange ============== " + dayRange);
                List<SdkProduct> all = ProductDao.getInstance().queryExpiring(dayRange);
                // The same count goes to both the shelf-life counter and its inner copy.
                MessageHelper.updateShelfLifeCount(all.size());
                MessageHelper.updateShelfLifeCountInner(all.size());
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).resetHeaderDisplay();
                }
                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).refreshNoticeCount();
                }
            }
        }).start();
    }

    private void loadStockBelowZeroProducts() {
        // Without user options, or when the option is not 1, the count is forced to 0 and no query
        // runs.
        if (GlobalState.userOption == null || GlobalState.userOption.getStockBelowZero() != 1) {
            MessageHelper.updateStockCount(0);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The low-stock result is kept in GlobalState.cachedSdkProducts and shared
                    // beyond this screen.
                    GlobalState.cachedSdkProducts = ProductDao.getInstance().queryLowStock();
                    MessageHelper.updateStockCount(GlobalState.cachedSdkProducts.size());
                    if (currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment) currentFragment).resetHeaderDisplay();
                    }
                    if (currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment) currentFragment).refreshNoticeCount();
                    }
                }
            }).start();
        }
    }

    private void handleProductFlowEvent(ProductFlowEvent productFlowEvent) {
        // Type 2 flow events update counts silently. Every other type may play the sync sound.
        if (productFlowEvent.getType() != 2) {
            playSyncSoundIfDue();
        }
        // Counts are refreshed only while the sell or search screen is current. Other screens
        // leave them untouched.
        if (currentFragment.getClass() == MainSellFragment.class) {
            MessageHelper.refreshFlowSyncCount();
            ((MainSellFragment) currentFragment).resetHeaderDisplay();
        }
        if (currentFragment.getClass() == MainSearchFragment.class) {
            MessageHelper.refreshFlowSyncCount();
            ((MainSearchFragment) currentFragment).refreshNoticeCount();
        }
    }

    private void showWebOrderMessage(final String str) {
        // This posts to the UI thread, so it may be called from any bus thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webOrderHelper.showDefault(getWindow().getDecorView(), str);
            }
        });
    }

    private void handleWebOrderRefund(WebOrderEvent webOrderEvent) {
        // Only the first refund request in the event is shown, so the list must hold at least one
        // entry.
        final SyncProductOrderRefundRequest productOrderRefundRequest = webOrderEvent.getProductOrderRefundRequests().get(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webOrderHelper.showWithListener(getWindow().getDecorView(), getString(R.string.refund_application_coming), new WebOrderPopup.Listener() {
                    @Override
                    public void onViewOrder() {
                        long productOrderId = productOrderRefundRequest.getProductOrderId();
                        ProductOrderAndItems queryById = TakeoutOrderDao.getInstance().queryById(productOrderId);
                        if (queryById != null) {
                            // The refund request is attached to the stored order before it is
                            // opened, so the order screen can show it.
                            queryById.setProductOrderRefundRequest(productOrderRefundRequest);
                            String orderNo = queryById.getOrderNo();
                        }
                        FragmentNavigator.openWebOrder(instance, queryById);
                    }

                    @Override
                    public void onRemindLater() {
                    }
                });
            }
        });
    }

    private void refreshCurrentFragment() {
        playSyncSoundIfDue();
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).resetHeaderDisplay();
        }
        if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).refreshNoticeCount();
        }
    }

    @Subscribe
    public void onProductFlowEvent(ProductFlowEvent productFlowEvent) {
        LogUtil2.printLong("onProductFlowEvent");
        handleProductFlowEvent(productFlowEvent);
    }

    @Subscribe
    public void onWebOrderEvent(WebOrderEvent webOrderEvent) {
        LogUtil2.printLong("onWebOrderEvent");
        // A type 3 refund notice is not shown while the refund screen is already open. Other types
        // always end with onNewWebOrderArrived, whichever screen is current.
        if (webOrderEvent.getType() == 3) {
            if (currentFragment.getClass() != TakeoutRefundFragment.class) {
                handleWebOrderRefund(webOrderEvent);
            }
        } else {
            playSyncSoundIfDue();
            // Forwarding needs both the exact class and an active fragment. A hidden takeout
            // screen gets nothing.
            if (currentFragment.getClass() == TakeOutOrderFragment.class && currentFragment.isFragmentActive()) {
                ((TakeOutOrderFragment) currentFragment).onWebOrderEvent(webOrderEvent);
            }
            onNewWebOrderArrived();
        }
    }

    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent takeOutOrderEvent) {
        LogUtil2.logError("chl", "onTakeOutOrderEvent!!!");
        List<ProductOrderAndItems> localProductOrderAndItems = new ArrayList<>();
        List<ProductOrderAndItems> netProductOrderAndItems = takeOutOrderEvent.getProductOrderAndItemsList();
        List<ProductOrderAndItems> insertProductOrders = null;
        // When the takeout screen is active it receives the orders itself. insertProductOrders
        // then stays null, so no sound or handling happens below.
        if (currentFragment.getClass() == TakeOutOrderFragment.class && currentFragment.isFragmentActive()) {
            ((TakeOutOrderFragment) currentFragment).onNetOrdersReceived(netProductOrderAndItems);
        } else {
            LogUtil2.logError("chl", "net productOrderAndItemses size == " + netProductOrderAndItems.size());
            // localProductOrderAndItems starts empty and goes to insertNewOrders. The cancellation
            // message below appears only if it holds entries afterwards.
            insertProductOrders = WebOrderHelper.processAutoOrders(netProductOrderAndItems, localProductOrderAndItems);
            LogUtil2.logError("chl", "=========TakeOut insertProductOrders size == " + insertProductOrders.size());
        }

        if (ListUtil.isNotEmpty(insertProductOrders)) {
            playSyncSoundIfDue();
            WebOrderHelper.hangTableOrders(insertProductOrders);
            onNewWebOrderArrived();
        } else if (localProductOrderAndItems.size() > 0) {
            showWebOrderMessage(ViewUtils.getString(R.string.deal_with_web_order_canceled));
        }
    }

    @Subscribe
    public void onSericeInitedOK(final InitEvent initEvent) {
        LogUtil2.printLong("DDDDDDDDD onSericeInitedOK");
        int type = initEvent.getType();
        if (type == 0) {
            // Printers are registered only for init type 0.
            PrinterRegistry.registerPrinters();
        }
        if (type == 1) {
            initEvent.getStatus();
        }
    }

    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        // Hang results are turned into LoadingEvents on the UI thread. The loading indicator is
        // always dismissed first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                int type = hangEvent.getType();
                // 112233 marks a successful hang result
                if (hangEvent.getResult() == 112233) {
                    if (type == 0) {
                        String tagClientHang = MainActivity.this.tag + "clientHang";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHang);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.client_hanged));

                        BusProvider.getInstance().post(loadingEvent);
                        // The tag is registered so the later LoadingEvent carrying this tag gets
                        // past the requestTags filter in onLoadingEvent.
                        addRequestTag(tagClientHang);
                    } else if (type == 2) {
                        String tagClientHangAdd = MainActivity.this.tag + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHangAdd);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.client_add_to_success));

                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(tagClientHangAdd);
                    } else if (type == 3) {
                    } else if (type == 4) {
                    } else if (type == 5) {
                    }
                } else {
                    if (type == 0) {
                        String msg = hangEvent.getMsg();
                        LogUtil2.printLong("XXXXX errorMsg = " + msg + ", ? = " + msg.equals(HangMessages.hangAccountError));
                        String tagClientHang = MainActivity.this.tag + "clientHang";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHang);
                        loadingEvent.setStatus(2);
                        // A "repeat" failure is replaced by a message built from the current
                        // markNo and marked type 1. Other failures pass their text through
                        // unchanged.
                        if (msg.equals("repeat")) {
                            loadingEvent.setMsg(getString(R.string.markno_repeat_loading, GlobalState.checkoutContext.sellingData.markNo));
                            loadingEvent.setType(1);
                        } else {
                            loadingEvent.setMsg(msg);
                        }

                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(tagClientHang);
                    } else if (type == 2) {
                        String msg = hangEvent.getMsg();
                        String tagClientHangAdd = MainActivity.this.tag + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHangAdd);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(msg);
                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(tagClientHangAdd);
                    } else if (type == 3) {
                    } else if (type == 4) {
                    } else if (type == 5) {
                    }
                }
            }
        });
    }

    private void showSyncUpdateWarning() {
        LogUtil2.printLong("syncFlusher");
        // The flag is cleared before the UI work is posted, so a further sync event arms a fresh
        // check.
        needsFlushCheck = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToastById(R.string.main_update_warning);
                // A null parent category is passed, so the whole product list is reloaded.
                if (currentFragment != null && currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).reloadCategoryProduct(true, null);
                }
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(final RefreshEvent refreshEvent) {
        int type = refreshEvent.getType();
        LogUtil2.printLong("onRefreshEvent type = " + type);
        // A finishing activity ignores every refresh event.
        if (!isFinishing()) {
            // Types 10, 11, 12, 16, 17 and 22 all take the flush-check branch at the bottom. Every
            // other type is dispatched here.
            if (type != 12 && type != 10 && type != 11 && type != 16 && type != 17 && type != 22) {
                if (type == 26) {
                    if (GlobalState.valririoAccount != null && GlobalState.valririoAccount.isCorrect()) {
                        // The area domain is queried only for an account that reports isCorrect.
                        queryAreaDomain(GlobalState.valririoAccount.getAccount());
                    }
                } else if (type == 27) {
                    if (currentFragment != null && currentFragment.getClass() == MainSellFragment.class) {
                        List<SdkCategory> sdkCategories = refreshEvent.getSdkCategories();
                        SdkCategory parentCategory = null;
                        if (ListUtil.isNotEmpty(sdkCategories)) {
                            // Only the first category in the event is used as the parent. An empty
                            // or missing list reloads with no parent.
                            parentCategory = sdkCategories.get(0);
                        }
                        ((MainSellFragment) currentFragment).reloadCategoryProduct(true, parentCategory);
                    }
                } else if (type == 28) {
                    // The ad download runs on its own thread to keep the UI thread free.
                    new Thread() {
                        @Override
                        public void run() {
                            startAdDownload();
                            super.run();
                        }
                    }.start();
                } else {
                    if (type == 32) {
                        // Self-service orders are handled only when industryIndex is 1.
                        // Otherwise type 32 does nothing.
                        if (AppSettings.industryIndex == 1) {
                            List<SyncSelfServiceOrder> syncSelfServiceOrders = refreshEvent.getSyncSelfServiceOrders();
                            // Entries are removed from the event's own list in place. Orders
                            // without a restaurant table name never raise a notice.
                            Iterator<SyncSelfServiceOrder> it = syncSelfServiceOrders.iterator();
                            // drop self-service orders without a table
                            while (it.hasNext()) {
                                if (it.next().getRestaurantTableName() == null) {
                                    it.remove();
                                }
                            }
                            if (ListUtil.isNotEmpty(syncSelfServiceOrders)) {
                                if (SettingsStore.isSelfServiceOrderAutoAccept()) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            OrderProcessHelper.fillSelfServiceCustomers(refreshEvent.getSyncSelfServiceOrders());
                                        }
                                    }.start();
                                } else {
                                    // The 50 ms delay runs on the application handler.
                                    // allowProductAdd is read again when the runnable fires, not
                                    // when the event arrives.
                                    PosApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (allowProductAdd) {
                                                playSyncSoundIfDue();
                                                if (currentFragment.getClass() == MainSellFragment.class) {
                                                    MessageHelper.refreshSelfServiceOrderCount();
                                                    ((MainSellFragment) currentFragment).resetHeaderDisplay();
                                                }
                                                webOrderHelper.show(getWindow().getDecorView(), getString(R.string.new_self_order_coming), 2);
                                            }
                                        }
                                    }, 50L);
                                }
                            }
                        }
                    } else if (type == 33) {
                        // The self-service count is refreshed in both branches. The header is
                        // redrawn only when products may be added and the sell screen is current.
                        if (allowProductAdd) {
                            if (currentFragment.getClass() == MainSellFragment.class) {
                                MessageHelper.refreshSelfServiceOrderCount();
                                ((MainSellFragment) currentFragment).resetHeaderDisplay();
                            }
                        } else {
                            MessageHelper.refreshSelfServiceOrderCount();
                        }
                    } else if (type == 37) {
                        showWebOrderMessage(ViewUtils.getString(R.string.order_cancel_deliver));
                    } else if (refreshEvent.getType() == 38) {
                        String content = refreshEvent.getContent();
                        // content is matched against logisticsOrderUid. Only the first row of the
                        // result is marked state 2 and passed to WebOrderExecutor.
                        List<ProductOrderAndItems> queryList = TakeoutOrderDao.getInstance().queryList("logisticsOrderUid=?", new String[]{"" + content}, 1);
                        if (ListUtil.isNotEmpty(queryList)) {
                            ProductOrderAndItems productOrderAndItems = queryList.get(0);
                            productOrderAndItems.setState(2);
                            ArrayList<ProductOrderAndItems> productOrderAndItemsList = new ArrayList<>();
                            productOrderAndItemsList.add(productOrderAndItems);
                            WebOrderExecutor.getInstance().addOrders(productOrderAndItemsList);
                        }
                    } else if (refreshEvent.getType() == 39) {
                        chooseShunFengCargoType(refreshEvent.getContent());
                    } else if (refreshEvent.getType() == 40) {
                        chooseDeliveryType(refreshEvent.getContent());
                    }
                }
            } else {
                LogUtil2.printLong("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + allowProductAdd);
                // The flag is set even when allowProductAdd is false, so the pending check
                // survives until the screen allows it. showSyncUpdateWarning clears it.
                needsFlushCheck = true;
                if (allowProductAdd) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Only the time since lastActivityTime counts. For example, with activity
                    // 45000 ms ago the check is rescheduled for 120000 - 45000 = 75000 ms. Past
                    // 120000 ms the warning shows at once. The difference is at most 120000 in the
                    // else branch, so the int cast cannot overflow.
                    if (currentTimeMillis - lastActivityTime > FLUSH_CHECK_DELAY_MS) {
                        showSyncUpdateWarning();
                    } else {
                        scheduleFlushCheck((int) (FLUSH_CHECK_DELAY_MS - (currentTimeMillis - lastActivityTime)));
                    }
                }
            }
        }
    }

    /**
     * 消息提醒间隔（毫秒），-1 表示关闭
     */
    private int defaultIdleTimeoutMs = 3 * 60 * 1000;
    /**
     * 上次播放提示音的时间
     */
    private long lastIdleResetTime = 0;
    private TimerTask flushTimerTask;
    private Timer flushTimer;



    /**
     * 处理挂单
     */
    public void handleHangReceipts() {
        if (GlobalState.checkoutContext.hangReceipts == null
                || GlobalState.checkoutContext.hangReceipts.size() == 0) {
            // With no hang receipts the cart is left unchanged.
            return;
        }

        if (GlobalState.checkoutContext.sellingData.loginMember != null) {
            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
            } else if (currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
            }
        }

        LogUtil2.printLong("XXXXXX handleHangReceipts");
        GlobalState.checkoutContext.hasHangReceipt = true;

        List<Product> products = new ArrayList<>();
        List<SdkRestaurantTable> tables = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal qty = BigDecimal.ZERO;
        GlobalState.checkoutContext.sellingData.expectPromotions = new ArrayList<>(8);
        int totalCnt = 0;
        int multipleCustomerCount = 0;
        String lastDateTime = null;
        SdkCustomer loginMember = null;
        for (HangReceipt a : GlobalState.checkoutContext.hangReceipts) {
            List<Product> temp = a.getProducts();
            for (Product t : temp) {
                // The hang uids are reset before the merge comparison and the copy, so merged
                // lines and copies carry 0 as well.
                t.setHangItemUid(0);
                t.setHangReceiptUid(0);
                qty = qty.add(t.getQty());
                // Separate-bill mode merges equal lines into deep copies, so adding quantities
                // never changes the receipt's own Product objects. Otherwise the receipt's objects
                // go into the cart as they are.
                if (AppSettings.enableSeparateBill) {
                    int pos = -1;
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).isHangMergeEquals(t)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        products.get(pos).setQty(products.get(pos).getQty().add(t.getQty()));
                    } else {
                        products.add(t.deepCopy());
                    }
                } else {
                    products.add(t);
                }
            }

            if (a.getSdkRestaurantTables() != null) {
                tables.addAll(a.getSdkRestaurantTables());
            }

            // Once two different customers are seen, the flag stays set and later receipts no
            // longer affect the member, so the merged cart gets no member from the receipts.
            if (multipleCustomerCount == 0 && a.getSdkCustomer() != null) {
                if (loginMember == null) {
                    loginMember = a.getSdkCustomer();
                    if (lastDateTime == null) {
                        lastDateTime = a.getDatetime();
                    }
                } else if (!loginMember.equals(a.getSdkCustomer())) {
                    loginMember = null;
                    lastDateTime = null;
                    multipleCustomerCount = 1;
                } else if (lastDateTime.compareTo(a.getDatetime()) < 0) {
                    lastDateTime = a.getDatetime();
                }
            }

            totalCnt += a.getCnt();
            amount = amount.add(a.getAmount());

            ManagerHangReceipt.mergeExpectPromotions(a);

            // 设置导购员
            SdkGuider g = a.getSdkGuider();
            // The last receipt with a guider sets it.
            if (g != null) {
                GlobalState.checkoutContext.sellingData.guider = g;
            }
        }

        // One receipt uses its single table number, or its mark number when it has no table.
        // Several tables or several receipts get the merged-table label.
        if (GlobalState.checkoutContext.hangReceipts.size() == 1) {
            if (ListUtil.isNotEmpty(tables)) {
                if (tables.size() == 1) {
                    GlobalState.checkoutContext.sellingData.orderNo = tables.get(0).getNumber();
                } else {
                    GlobalState.checkoutContext.sellingData.orderNo = "并桌";
                }
            } else {
                GlobalState.checkoutContext.sellingData.orderNo = GlobalState.checkoutContext.hangReceipts.get(0).getMarkNO();
            }
        } else if (GlobalState.checkoutContext.hangReceipts.size() > 1) {
            GlobalState.checkoutContext.sellingData.orderNo = "并桌";
        }

        GlobalState.checkoutContext.sellingData.totalQty = qty;
        GlobalState.checkoutContext.sellingData.amount = amount;
        GlobalState.checkoutContext.sellingData.heldProducts.clear();
        GlobalState.checkoutContext.sellingData.heldProducts.addAll(products);
        GlobalState.checkoutContext.sellingData.resultPlus.clear();
        GlobalState.checkoutContext.sellingData.resultPlus.addAll(products);
        // A null result keeps whatever member the cart already had, such as the one shown above.
        if (loginMember != null) {
            GlobalState.checkoutContext.sellingData.loginMember = loginMember;
        }

        GlobalState.checkoutContext.sellingData.cnt = totalCnt;
        GlobalState.checkoutContext.sellingData.sdkRestaurantTables = tables;

        // Only the first receipt's whole-order discount is used.
        GlobalState.checkoutContext.sellingData.entireDiscount = GlobalState.checkoutContext.hangReceipts.get(0).getDiscount();

        if (loginMember != null && lastDateTime != null) {
            long lastTime = DateUtils.parseToUnixSeconds(lastDateTime);
            long curTime = System.currentTimeMillis() / 1000;

            // 挂单超过6小时，重新查询会员
            if (curTime - lastTime > 6 * 60 * 60) {
                searchCustomerByNumber(loginMember.getNumber());
            } else {
                // A recent hang pushes the stored member to the customer display without a new
                // lookup.
                ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CUSTOMER);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(loginMember.getUid());
                cdCustomer.setName(loginMember.getName());
                cdCustomer.setMoney(loginMember.getMoney());
                cdCustomer.setPoint(loginMember.getPoint());
                cdCustomer.setNumber(loginMember.getNumber());
                event.setCDCustomer(cdCustomer);

                BusProvider.getInstance().post(event);
                ClientDisplayClient.offerClientDisplayEvent(event);
            }
        } else {
            // With no single member, this sends a null customer to clear the display.
            ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CUSTOMER);
            event.setCDCustomer(null);

            BusProvider.getInstance().post(event);
            ClientDisplayClient.offerClientDisplayEvent(event);
        }

        showLoadingRes(R.string.handle_hang_order);
        GlobalState.checkoutContext.recalculateDelayed();
    }

    /**
     * 开始请求保存新增的挂单任务
     */
    public void startClientHang() {
        // The dialog and the request tag share this string so they can be matched.
        String tag = this.tag + "clientHang";
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.client_hanging));
        loadingDialog.showInActivity(this);
        addRequestTag(tag);
    }

    /**
     * 开始请求保存添加到已有挂单的任务
     */
    public void startClientHangAdd() {
        String tag = this.tag + "clientHangAdd";
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.client_hang_adding));
        loadingDialog.showInActivity(this);
        addRequestTag(tag);
    }

    /**
     * 开启待处理消息监测任务
     */
    public void startCheckSyncTask() {
        LogUtil2.printLong("checkSyncTask");
        int type = SettingsStore.getSyncIntervalOption();
        // Options map to 0 off, 1 one minute, 2 two, 3 three, 4 five, 5 ten. Any other value keeps
        // the current interval, which starts at 3 minutes.
        switch (type) {
            case 0:
                defaultIdleTimeoutMs = -1;
                // Off returns before any timer is created.
                return;
            case 1:
                defaultIdleTimeoutMs = 1 * 60 * 1000;
                break;
            case 2:
                defaultIdleTimeoutMs = 2 * 60 * 1000;
                break;
            case 3:
                defaultIdleTimeoutMs = 3 * 60 * 1000;
                break;
            case 4:
                defaultIdleTimeoutMs = 5 * 60 * 1000;
                break;
            case 5:
                defaultIdleTimeoutMs = 10 * 60 * 1000;
                break;
        }

        LogUtil2.printLong("notifyIntervalTime = " + defaultIdleTimeoutMs);
        if (defaultIdleTimeoutMs != -1) {
            flushTimer = new Timer("check-sync", true);
            flushTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil2.printLong("timerTask run");
                    MessageHelper.refreshWebOrderCount();
                    int webOrderCount = GlobalState.pendingMessages.getMsgWebOrderCount();
                    LogUtil2.logError("chl", "timerTask run + web count " + webOrderCount);
                    int flowCount = GlobalState.pendingMessages.getMsgFlowSyncCount();
                    LogUtil2.logError("chl", "timerTask run + flow  count " + flowCount);
                    int selfServiceCount = GlobalState.pendingMessages.getmMsgSelfServiceOrderCount();
                    if (webOrderCount > 0 || flowCount > 0 || selfServiceCount > 0) {

                        if (soundPool != null) {
                            soundPool.play(soundId, 1, 1, 0, 0, 1);
                            // This flag covers a play attempted before the sample loaded; the load
                            // listener replays it.
                            haveToPlay = true;
                            LogUtil2.printLong("checkSyncTask play");
                            // This records the time of this play so playSyncSoundIfDue can avoid
                            // playing again within 3 s of it.
                            lastIdleResetTime = System.currentTimeMillis();
                            if (currentFragment.getClass() == MainSellFragment.class) {
                                ((MainSellFragment) currentFragment).refreshHeaderModeView();
                            }
                            if (currentFragment.getClass() == MainSearchFragment.class) {
                                ((MainSearchFragment) currentFragment).shakeNotice();
                            }
                        }
                    }
                }
            };

            // The task runs on a daemon timer thread, first after 1 s and then every interval,
            // with fixed delay between runs.
            flushTimer.schedule(flushTimerTask, 1000, defaultIdleTimeoutMs);
        }
    }

    /**
     * 准备提示音资源
     */
    public void prepareCheckSyncSound() {
        LogUtil2.printLong("prepareCheckSyncSound");
        // This allows up to 3 simultaneous streams on the notification stream. The load is
        // asynchronous, so soundId is valid before the sample is ready.
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        soundId = soundPool.load(this, R.raw.dingdong, 0);

        LogUtil2.printLong("checkSyncTask soundId = " + soundId);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                LogUtil2.printLong("checkSyncTask haveToPlay = " + haveToPlay);
                // play() does nothing until the sample has finished loading. haveToPlay lets a
                // play requested during loading happen here once loading completes.
                if (haveToPlay) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    haveToPlay = false;
                }
            }
        });
    }

    /**
     * 停止提示音播放
     */
    private void stopCheckSyncSound() {
        LogUtil2.printLong("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(soundId);
            soundPool.release();
            // The null lets the timer task skip playing after release.
            soundPool = null;
        }
    }

    /**
     * 关闭监测任务
     */
    public void stopCheckSyncTask() {
        LogUtil2.printLong("stopCheckSyncTask");
        // A cancelled Timer cannot be rescheduled, so startCheckSyncTask always builds a new one.
        if (flushTimerTask != null) flushTimerTask.cancel();
        if (flushTimer != null) flushTimer.cancel();
        // This stops a later load completion from playing the sound.
        haveToPlay = false;
    }

    /**
     * 手动播放声音
     */
    public void playSyncSoundIfDue() {
        // Only a value of 0 allows a manual play.
        if (AppSettings.managerCommFunction != 0) {
            return;
        }

        long timeMillis = System.currentTimeMillis();
        LogUtil2.printLong("playSyncTaskCurrent lastPlayTime = " + lastIdleResetTime);
        LogUtil2.printLong("playSyncTaskCurrent notifyIntervalTime = " + defaultIdleTimeoutMs);
        LogUtil2.printLong("playSyncTaskCurrent timeMillis = " + timeMillis);
        // Play only if the last play is more than 3 s ago and the next timer play is more than 3 s
        // away, or if nothing has played yet. Example with a 60000 ms interval and the last play
        // at 0: this plays only for now between 3000 and 57000.
        if ((timeMillis - lastIdleResetTime > 3000 && lastIdleResetTime + defaultIdleTimeoutMs - timeMillis > 3000)
                || lastIdleResetTime == 0) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
            haveToPlay = true;
            lastIdleResetTime = timeMillis;
        }
    }

    /**
     * 处理称重条码
     */
    public boolean handleScaleBarcode(String barcode) {
        // Scale barcodes are handled only in sale modes 1, 2 and 6.
        if (GlobalState.checkoutContext.sellMode != 1
                && GlobalState.checkoutContext.sellMode != 2
                && GlobalState.checkoutContext.sellMode != 6) {
            return false;
        }

        // If the setting equals the first default string, scale barcode handling is off.
        if (PrintFormatter.getDefaultStrings()[0].equals(AppSettings.scaleBaudRate)) {
            return false;
        }

        // Only 13- and 18-character codes are accepted. Formats ending in NNNNNC or EEEEEC without
        // a third field need 13 characters, and the three-field formats need 18.
        if (barcode == null || (barcode.length() != 13 && barcode.length() != 18)) {
            return false;
        }

        // 条码长度与条码格式不符
        if ("FFWWWWWEEEEEC".equals(AppSettings.scaleBaudRate)
                || "FFWWWWWNNNNNC".equals(AppSettings.scaleBaudRate)) {
            if (barcode.length() == 18) {
                return false;
            }

        } else if ("FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleBaudRate)
                || "FFWWWWWEEEEENNNNNC".equals(AppSettings.scaleBaudRate)) {
            if (barcode.length() == 13) {
                return false;
            }
        }

        // Chars 2-7 are the WWWWW product code. A fuzzy search matches it anywhere in a stored
        // barcode. For 2012345001508 it searches %12345%, while accurate search requires the exact
        // first 7 chars, 2012345.
        String realBarcode = "%" + barcode.substring(2, 7) + "%";
        String selection = "barcode like ? AND enable=?";
        if (AppSettings.isScaleAccurateSearch) {
            realBarcode = barcode.substring(0, 7);
            selection = "barcode=? AND enable=?";
        }

        LogUtil2.printLong("realBarcode = " + realBarcode);

        List<SdkProduct> products = ProductDao.getInstance().queryProducts(selection, new String[]{realBarcode, "1"});
        // 如果找不到商品，则不作任何处理直接往下走
        if (products.size() < 1) {
            return false;
        }

        // The variable names follow the 13-digit layout only: weight always holds chars 7-12 and
        // originPrice chars 12-17, and each format below decides whether a field means weight or
        // price. In FFWWWWWNNNNNEEEEEC the first field becomes scalePrice and the second becomes
        // weight.
        String weight = barcode.substring(7, 12);
        String originPrice = null;

        // 18位条码
        if (barcode.length() == 18) {
            originPrice = barcode.substring(12, 17);
        }

        if ("FFWWWWWEEEEEC".equals(AppSettings.scaleBaudRate)) {
            try {
                GlobalState.checkoutContext.sellingData.weight = new BigDecimal(weight);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalState.checkoutContext.sellingData.weight = null;
                showShortToastById(R.string.scale_barcode_error);
                return false;
            }
        } else if ("FFWWWWWNNNNNC".equals(AppSettings.scaleBaudRate)
                || "FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleBaudRate)) {
            try {
                GlobalState.checkoutContext.sellingData.scalePrice = new BigDecimal(weight);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalState.checkoutContext.sellingData.scalePrice = null;
                showShortToastById(R.string.scale_barcode_error);
                return false;
            }

            if (originPrice != null) {
                try {
                    GlobalState.checkoutContext.sellingData.weight = new BigDecimal(originPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalState.checkoutContext.sellingData.weight = null;
                    GlobalState.checkoutContext.sellingData.scalePrice = null;
                    showShortToastById(R.string.scale_barcode_error);
                    return false;
                }
            }
        } else if ("FFWWWWWEEEEENNNNNC".equals(AppSettings.scaleBaudRate)) {
            try {
                GlobalState.checkoutContext.sellingData.weight = new BigDecimal(weight);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalState.checkoutContext.sellingData.weight = null;
                showShortToastById(R.string.scale_barcode_error);
                return false;
            }

            if (originPrice != null) {
                try {
                    GlobalState.checkoutContext.sellingData.scalePrice = new BigDecimal(originPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalState.checkoutContext.sellingData.weight = null;
                    GlobalState.checkoutContext.sellingData.scalePrice = null;
                    showShortToastById(R.string.scale_barcode_error);
                    return false;
                }
            }
        }

        // 重量和价格必须大于零
        if ((GlobalState.checkoutContext.sellingData.weight != null && GlobalState.checkoutContext.sellingData.weight.compareTo(BigDecimal.ZERO) <= 0)
                || (GlobalState.checkoutContext.sellingData.scalePrice != null && GlobalState.checkoutContext.sellingData.scalePrice.compareTo(BigDecimal.ZERO) <= 0)) {
            GlobalState.checkoutContext.sellingData.weight = null;
            GlobalState.checkoutContext.sellingData.scalePrice = null;
            showShortToastById(R.string.scale_barcode_error);
            return false;
        }

        // Raw digits are divided by the configured scales to get units.
        if (GlobalState.checkoutContext.sellingData.weight != null) {
            GlobalState.checkoutContext.sellingData.weight = GlobalState.checkoutContext.sellingData.weight.divide(NumberUtil.weightScale);
        }
        if (GlobalState.checkoutContext.sellingData.scalePrice != null) {
            GlobalState.checkoutContext.sellingData.scalePrice = GlobalState.checkoutContext.sellingData.scalePrice.divide(NumberUtil.moneyScale);
        }

        // 如果码能匹配到多个商品，进入商品选择界面
        if (products.size() == 1) {
            Product p = buildScaleProduct(products.get(0));
            GlobalState.checkoutContext.sellingData.weight = null;
            GlobalState.checkoutContext.sellingData.scalePrice = null;
            if (p == null) {
                return false;
            }

            cartManager.dispatchDefault(p);
        } else {
            showProductSelect(barcode, products);
        }
        // This returns true whenever any product matched, including when the choice is left to the
        // selection screen.
        return true;
    }

    ProductDao productQuery;
    /**
     * 记录上次点击时间， 为了规避双击
     */


    private int currentProgressPercent;



    /**
     * 处理商品点击
     *
     * @param product         要处理的商品，为单一商品
     */
    public void handleProductClick(Product product, boolean canPrintBarcode) {
        int sellMode = GlobalState.checkoutContext.sellMode;
        // Sell modes 1, 6 and 2 are handled entirely inside this block, which ends in a return, so
        // the mode-specific handling further down only runs for other modes.
        if (sellMode == 1 || sellMode == 6 || sellMode == 2) {
            SdkProduct sdkProduct = product.getSdkProduct();
            product.setDisableMergeAndSplit(sdkProduct.ignoreMergeOrSplit() ? 1 : 0);
            BigDecimal miniQty = sdkProduct.getMiniQty();
            // The quantity is raised to the product's minimum and never lowered. For example, qty
            // 0.5 with miniQty 1 becomes 1, while qty 3 stays 3.
            if (product.getQty().compareTo(miniQty) < 0) {
                product.setQty(miniQty);
            }
            // 检查是否是正常销售
            if (((GlobalState.checkoutContext.sellMode == 1) || (GlobalState.checkoutContext.sellMode == 6)) && sdkProduct.isWeighting()) {
                // 是称重商品
                if (currentFragment.getClass() == ProductDetailFragment.class) {
                    cartManager.dispatchDefault(product);
                } else  if (GlobalState.checkoutContext.sellingData.weighAmount != null
                        || GlobalState.checkoutContext.sellingData.weighUnitPrice != null) {
                    // 称重商品的条码标签
                    Product weightedProduct = buildScaleProduct(product.getSdkProduct());
                    if (weightedProduct != null) {
                        cartManager.dispatchDefault(weightedProduct);
                    }
                } else if (GlobalState.checkoutContext.sellingData.scaleWeight != null) {
                    // 称重商品并且已正常获取重量
                    Product weightedProduct = buildWeighedProduct(product.getSdkProduct());
                    if (weightedProduct != null) {
                        cartManager.dispatchDefault(weightedProduct);
                    }
                } else if (AppSettings.industryIndex == 7) {
                    showShortToastById(R.string.no_scale_data);
                } else {
                    cartManager.dispatchDefault(product);
                }
            } else {
                // 非称重商品
                cartManager.dispatchDefault(product);
            }

            //如果是AI智能识别则需要缓存每个点击的商品
            if(SettingsStore.isAiRecommendListShown() && currentFragment.getClass() == MainSellFragment.class && (GlobalState.checkoutContext.sellMode==1)) {
                AiRecommendDao.getInstance().upsert(new AiRecommend(product.getSdkProduct().getName(), GlobalState.checkoutContext.cashierSign, product.getSdkProduct().getBarcode(), 1));
                // The clicked product replaces the recognised one unless cashierSign is the empty
                // key, in which case the detect view is reset instead. Nothing happens when
                // detectView is null.
                if (((MainSellFragment) currentFragment).detectView != null && GlobalState.checkoutContext.cashierSign != AiRecommendDao.emptyBarcodeKey) {
                    ((MainSellFragment) currentFragment).detectView.applyReplacement(product.getSdkProduct());
                } else if (((MainSellFragment) currentFragment).detectView != null && GlobalState.checkoutContext.cashierSign == AiRecommendDao.emptyBarcodeKey) {
                    ((MainSellFragment) currentFragment).detectView.resetView();
                }
            }

            return;
        }

        // Outside modes 1, 6 and 2, picks are accepted only from the main sell or search fragment.
        if (!(currentFragment instanceof MainSellFragment) && !(currentFragment instanceof cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment)) {
            // 其他模式只能在搜索或者主页面选货
            return;
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        // 检查当前的状态
        int currentMode = GlobalState.checkoutContext.sellMode;
        LogUtil2.printLong("currentMode = " + currentMode);

        if (currentMode == 3) {
            // Case products cannot be picked in mode 3. A single-button warning lists their
            // sub-product names instead.
            if (sdkProduct.getIsCaseProduct() == 1) {
                // 装箱商品无法自选
                String tip = getString(R.string.is_case_product_title, sdkProduct.getName());
                List<Product> subProducts = sdkProduct.getCaseProducts();
                StringBuilder builder = new StringBuilder(64);
                for (Product subProduct : subProducts) {
                    builder.append(subProduct.getSdkProduct().getName());
                    builder.append(", ");
                }
                // Each name is followed by ", ", so deleting the last two characters strips the
                // trailing separator. For example, "A, B, " becomes "A, B". An empty sub-product
                // list leaves the builder empty and skips the deletion.
                if (builder.length() > 0) {
                    // 移除末尾的逗号及空格
                    builder.deleteCharAt(builder.length() - 1);
                    builder.deleteCharAt(builder.length() - 1);
                }
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage(tip,
                        builder.toString());
                warningDialogFragment.setSingleButton(true);
                warningDialogFragment.showInActivity(this);
            } else {
                // The product goes straight into funProducts only when categories are not
                // combined, checkCount is 1 and the search fragment is showing. Otherwise a count
                // input is shown.
                if ((!GlobalState.checkoutContext.isCategoryCombined)
                        && (AppSettings.checkCount == 1)
                        && (currentFragment instanceof MainSearchFragment)) {
                    GlobalState.checkoutContext.addFunProduct(product);
                    ((MainSearchFragment) currentFragment).refreshAfterChange(currentMode);
                } else {
                    showCheckInputForProduct(sdkProduct);
                }
            }
            return;
        }

        if (currentMode == 7) {
            showDiscardInputForProduct(sdkProduct);
            return;
        }

        if (currentMode == 10) {
            // Mode 10 allows a single product. The first pick is always accepted. Later picks are
            // accepted only if they equal the first entry and are not scale-weighing.
            if (ListUtil.isNullOrEmpty(GlobalState.checkoutContext.funProducts)) {
                addWeighedProduct(product);
            } else {
                if (GlobalState.checkoutContext.funProducts.get(0).equals(product) && (!product.isScaleWeighing())) {
                    addWeighedProduct(product);
                } else {
                    showShortToastById(R.string.only_one_product_package);
                }
            }
            return;
        }

        if (currentMode == 5 || currentMode == 4 || currentMode == 9 || currentMode == 8) {
            // Only the clicked product is set to 1. An existing entry found below keeps its own
            // quantity.
            product.setQty(BigDecimal.ONE);

            Product pplus = product;
            int pos = -1;
            // The search finds the first entry with the same SdkProduct. When there is none, pos
            // stays -1 and pplus remains the clicked product.
            for (int i = 0, size = GlobalState.checkoutContext.funProducts.size(); i < size; i++) {
                Product tempPlus = GlobalState.checkoutContext.funProducts.get(i);
                if (sdkProduct.equals(tempPlus.getSdkProduct())) {
                    pplus = tempPlus;
                    pos = i;
                    break;
                }
            }

            if (currentMode == 8) {
                // Mode 8 clears the quantity so the label-print input starts empty.
                pplus.setQty(null);

                showLabelPrintInput(pplus, pos);
            } else {
                // A quantity dialog is used in special mode, in mode 5, or when quick add is off.
                // Otherwise the quantity is bumped directly.
                if (isSpecialMode() || currentMode == 5 || AppSettings.enableQuickFlowAdd != 1) {
                    // 弹出对话框输入数量
                    showFlowInput(pplus, pos);
                } else {
                    addProductAtPosition(pplus, pos);
                }
            }
        }
    }

    /**
     * 添加称重商品到选货清单(取自条码秤)
     *
     * @param product 要添加的商品
     */
    private void addWeighedProduct(Product product) {
        // A weighted product needs a live scale weight, or nothing is added. A non-weighted
        // product is always added with qty 1. Both cases post a type 1 event with position -1.
        if (product.getSdkProduct().isWeighting()) {
            if (GlobalState.checkoutContext.sellingData.scaleWeight != null) { // 有获取重量
                Product weighedProduct = buildWeighedProduct(product.getSdkProduct());
                if (weighedProduct != null) {
                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(1);
                    event.setProduct(weighedProduct);
                    event.setPosition(-1);
                    BusProvider.getInstance().post(event);
                }
            } else {
                showShortToastById(R.string.no_scale_data);
            }
        } else {
            product.setQty(BigDecimal.ONE);

            // 添加到清单中
            ProductSelectedEvent event = new ProductSelectedEvent();
            event.setType(1);
            event.setProduct(product);
            event.setPosition(-1);
            BusProvider.getInstance().post(event);
        }
    }

    /***
     * 在指定位置添加商品
     *
     * @param product 要添加的商品
     */
    private void addProductAtPosition(Product product, int position) {
        // An existing line (position 0 or more) grows by one, e.g. 3 becomes 4. A new line at -1
        // keeps the quantity its caller set.
        if (position > -1) {
            product.setQty(product.getQty().add(BigDecimal.ONE));
        }

        ProductSelectedEvent event = new ProductSelectedEvent();
        event.setType(1);
        event.setProduct(product);
        event.setPosition(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * 创建称重商品
     *
     * @param sdkProduct 商品
     * @return 要加入清单中的商品对象
     */
    private Product buildScaleProduct(SdkProduct sdkProduct) {
        Product product = PrintFormatter.createScaleProduct(sdkProduct, GlobalState.checkoutContext.sellingData.weighAmount
                , GlobalState.checkoutContext.sellingData.weighUnitPrice);
        return product;
    }

    /**
     * 创建称重商品
     *
     * @param product 商品
     * @return 要加入清单中的商品对象
     */
    private Product buildWeighedProduct(SdkProduct product) {
        // This returns null, and adds nothing, when there is no weight or the net weight is not
        // positive. A toast is shown only for the zero and negative cases.
        BigDecimal weight = GlobalState.checkoutContext.sellingData.scaleWeight;
        if (weight == null) {
            return null;
        }

        if (AppSettings.enableScaleSearch) {
            // With scale search on, tare is subtracted first. For example, 1.250 gross minus 0.050
            // tare gives 1.200.
            weight = weight.subtract(GlobalState.checkoutContext.sellingData.tareWeight);
        }

        if (weight.signum() == 0) {
            showShortToastById(R.string.no_scale_data);
            return null;
        }

        if (weight.signum() < 0) {
            showShortToastById(R.string.error_scale_data);
            return null;
        }

        return PrintFormatter.createUnitProduct(product, weight);
    }

    public void onPluGridClick(int position) {
        LogUtil2.printLong("pluGridClick position = " + position);
        // A repeat click on the same position within 15 ms of lastClickTime is ignored.
        if ((this.currentProgressPercent == position) && (System.currentTimeMillis() - lastClickTime) < 15) {
            return;
        }
        this.currentProgressPercent = position;
        lastClickTime = System.currentTimeMillis();

        // While the master sale is blocked, no grid click selects anything.
        if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
            return;
        }

        // 根据当前模式进行不同的手性处理
        Product product = GlobalState.pendingProducts.get(position);
        int sellMode = GlobalState.checkoutContext.sellMode;
        if (sellMode != 1 && sellMode != 6 && sellMode != 2) {
            // For a multi-spec product with noStock 1, every matching sub-product is added to
            // funProducts with qty 0 and a type 5 event is posted. Otherwise the spec picker is
            // opened.
            if (product.isHasMore()) { // 有多个选货规格
                if (product.getSdkProduct().getNoStock() == 1) {
                    String keyword = product.getShowBarcode();

                    String keywordType = product.getSdkProduct().getAttribute5();

                    // When attribute5 is set, the search uses it with type 5. Otherwise it
                    // searches the shown barcode with type 1.
                    List<SdkProduct> subProducts = TextUtils.isEmpty(keywordType) ? GlobalState.checkoutContext.searchProducts(keyword, 1) : GlobalState.checkoutContext.searchProducts(keywordType, 5);
                    for (SdkProduct item : subProducts) {
                        Product newProduct = new Product(item, BigDecimal.ZERO);
                        GlobalState.checkoutContext.funProducts.add(newProduct);
                    }
                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(5);
                    event.setProduct(product);
                    BusProvider.getInstance().post(event);
                } else {
                    addFragment(PopMultiSpecificationInputFragment.newInstance(product));
                }
            } else { // 只有一种货
                handleProductClick(product, false);
            }
        } else if (product.isHasMore()) {
            String keyword = product.getShowBarcode();

            String keywordType = product.getSdkProduct().getAttribute5();

            if (TextUtils.isEmpty(keywordType)) {
                showProductSelect(keyword, GlobalState.checkoutContext.searchProducts(keyword, 1));
            } else {
                List<SdkProduct> subProducts = GlobalState.checkoutContext.searchProducts(keywordType, 5);
                showProductSelectFragment(1002, product.getSdkProduct().getName(), subProducts);
            }
        } else {
            handleProductClick(product, false);
        }

    }

    public void onProductGridClickByUid(long uid) {
        LogUtil2.printLong("productGridClickByUid uid = " + uid);

        // 防止用户双击选货
        if ((System.currentTimeMillis() - lastClickTime) < 15) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
            return;
        }

        Product product = SellingManager.getProductByUid(uid);
        if (product == null) {
            showShortToastText(getString(R.string.product_not_exist));
            return;
        }

        // 根据当前模式进行不同的手性处理
        int sellMode = GlobalState.checkoutContext.sellMode;
        if (sellMode != 1 && sellMode != 6 && sellMode != 2) {
            if (product.isHasMore()) { // 有多个选货规格
                if (product.getSdkProduct().getNoStock() == 1) {
                    String keyword = product.getShowBarcode();

                    String keywordType = product.getSdkProduct().getAttribute5();

                    List<SdkProduct> subProducts = TextUtils.isEmpty(keywordType) ? GlobalState.checkoutContext.searchProducts(keyword, 1) : GlobalState.checkoutContext.searchProducts(keywordType, 5);
                    for (SdkProduct item : subProducts) {
                        Product newProduct = new Product(item, BigDecimal.ZERO);
                        GlobalState.checkoutContext.funProducts.add(newProduct);
                    }
                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(5);
                    event.setProduct(product);
                    BusProvider.getInstance().post(event);
                } else {
                    addFragment(PopMultiSpecificationInputFragment.newInstance(product));
                }
            } else { // 只有一种货
                handleProductClick(product, false);
            }
        } else {
            SdkProduct sdkProduct = product.getSdkProduct();
            String barcode = sdkProduct.getFirstPartBarcode();

            String keywordType = product.getSdkProduct().getAttribute5();

            Cursor cursor = null;
            if (!TextUtils.isEmpty(keywordType)) {
                cursor = productDao.searchCursor(sdkProduct.getAttribute5(), 5, GlobalState.checkoutContext.sellMode);
            } else {
                int type = 1;
                // A barcode without "-" is searched with type 4, and one containing "-" with type
                // 1.
                if (!barcode.contains("-")) {
                    type = 4;
                }
                cursor = productDao.searchCursor(barcode, type, GlobalState.checkoutContext.sellMode);
            }
            if (cursor != null) {
                LogUtil2.printLong("cursor.getCount() = " + cursor.getCount());
                // More than one match opens a chooser. Zero or one match adds the clicked product
                // directly. A null cursor means nothing happens.
                if (cursor.getCount() > 1) {
                    List<SdkProduct> sdkProducts = productDao.cursorToProducts(cursor, true);
                    if (TextUtils.isEmpty(keywordType)) {
                        showProductSelect(barcode, sdkProducts);
                    } else {
                        showProductSelectFragment(1002, product.getSdkProduct().getName(), sdkProducts);
                    }
                } else {
                    handleProductClick(product, false);
                }
                cursor.close();
            }
        }
    }

    private void startPayment() {
        // A new externalOrderNo is generated on every attempt, and that same value is passed to
        // startPay. Without a processor or pay method, the code falls through to the toast.
        if ("vellerelERP".equals(AppSettings.company)) {
            PaymentProcessor paymentProcessor = PosApplication.hardwareManager.createEquipment(this);
            if (paymentProcessor != null) {
                SdkCustomerPayMethod customerPayMethod = paymentProcessor.getCustomerPayMethod();
                if (customerPayMethod != null) {
                    GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateOrderNo();
                    String orderInfo = GlobalState.checkoutContext.buildThirdPayJson(customerPayMethod.getName());

                    LogUtil2.logError("chl", "orderInfo = " +orderInfo);

                    PayEquipmentLauncher.startPay(this, GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, customerPayMethod, GlobalState.checkoutContext.sellingData.remark, orderInfo);
                    return;
                }
            }

            showShortToastText("找不到相关的支付方式!");
        } else {
            Intent intent = new Intent(this, HysPayQrcodeActivity.class);
            // The result returns under request code 12355.
            startActivityForResult(intent, 12355);
        }
    }

    private void showHangMarkDialog() {
        HangMarkNoInputFragment fragment = HangMarkNoInputFragment.newInstance("", "", 1);
        fragment.setResultCallback(new HangMarkNoInputFragment.MarkNoConfirmListener() {
            @Override
            public void onConfirm(String markNo, String remark, SdkGuider guider) {
                GlobalState.checkoutContext.sellingData.markNo = markNo;
                GlobalState.checkoutContext.sellingData.remark = remark;
                // The mark-no dialog is closed before payment starts.
                onBackPressed();
                if (AppSettings.enableKeyboardInput) {
                    startPayment();
                } else {
                    showPayment();
                }
            }
        });

        addFragment(fragment);
    }

    public boolean commitHang() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable();
        // Without a network connection nothing is hung and false is returned.
        if (!networkAvailable) {
            NetWarningDialog.newInstance().showInActivity(this);
            return false;
        }
        int sellMode = GlobalState.checkoutContext.sellMode;
        // With auto print on, the hang waits until the remark dialog is saved, yet true is
        // returned at once.
        if (sellMode == 6) { // 客户端挂单
            if (AppSettings.enableAutoPrintTicket) {
                PopupRemark fragment = PopupRemark.newInstance("");
                fragment.setResultCallback(new PopupRemark.RemarkListener() {
                    @Override
                    public void onRemarkSaved(String remark) {
                        // The remark is stored before hangFromReceipt, so the reprint data carries
                        // it.
                        startClientHangAdd();

                        // 保存挂单时的备注
                        GlobalState.checkoutContext.sellingData.remark = remark;
                        // 生成挂单重印需要的数据
                        ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData);
                    }
                });
                addFragment(fragment);
            } else {
                startClientHangAdd();
                // 生成挂单重印需要的数据
                ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData);
            }
        } else {
            // Hanging is refused, returning false, at the first line carrying a point-exchange
            // discount.
            if (GlobalState.checkoutContext.sellingData.usePointEx == 1) {
                // 不允许挂兑换
                for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
                    if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT) || product.getDiscountTypes().contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                        // 积分兑换的不能挂单
                        showShortToastById(R.string.hang_can_not_ex);
                        return false;
                    }
                }
            }

            // When restaurant areas exist, the order always goes through the table flow and true
            // is returned.
            if (GlobalState.sdkRestaurantAreas != null && GlobalState.sdkRestaurantAreas.size() > 0) {// 后台已设置区域
                if (AppSettings.managerCommFunction == 3) {
                    hangController.hangOrder();
                } else {
                    Intent intent = new Intent(this, HangTableCommitActivity.class);
                    startActivityForResult(intent, 12353);
                }

                return true;
            } else {
                if (AppSettings.industryIndex == 0
                        && AppSettings.enableWeighedTicket) {
                    // 自动生成挂单号, 不需要输入
                    commitHangOrder(HangMarkNoInputFragment.generateMarkNo(), null, null);
                    return true;
                }

                // The third argument is 1 when auto print is off and 0 when it is on.
                HangMarkNoInputFragment fragment = HangMarkNoInputFragment.newInstanceWithGuider("", "", !AppSettings.enableAutoPrintTicket?1:
                        0, true);
                fragment.setResultCallback(new HangMarkNoInputFragment.MarkNoConfirmListener() {
                    @Override
                    public void onConfirm(String markNo, String remark, SdkGuider guider) {
                        commitHangOrder(markNo, remark, guider);
                        onBackPressed();
                    }
                });
                addFragment(fragment);
            }
        }

        return true;
    }

    /**
     * 执行挂单操作
     *
     * @param sellingStatus 挂单号
     * @param guider 服务员
     */
    private void commitHangOrder(String sellingStatus, String remark, SdkGuider guider) {
        startClientHang();

        if (guider != null) {
            GlobalState.checkoutContext.sellingData.guider = guider;
        }

        // 设置挂单号
        GlobalState.checkoutContext.sellingStatus = sellingStatus;
        // 设置挂单时的备注
        GlobalState.checkoutContext.sellingData.remark = remark;
        // 生成挂单重印需要的数据
        ManagerHangReceipt.hangSimple(sellingStatus, GlobalState.checkoutContext.sellingData, 0);
    }

    public static String hangMarkNo = "";


    /**
     * 结算或提交当前单据，按收银模式和单据类型分别处理
     */
    public void goToPay() {
        // Cart and selection are both empty. Only sell modes 3, 7, 4 and 5 show a message here;
        // any other mode does nothing.
        if (GlobalState.checkoutContext.sellingData.resultPlus.size() <= 0 && GlobalState.checkoutContext.funProducts.size() <= 0) {
            if (GlobalState.checkoutContext.funProducts.size() == 0) {
                if (GlobalState.checkoutContext.sellMode == 3) {
                    if (GlobalState.checkoutContext.isCategoryCombined) {
                        showShortToastById(R.string.check_zero_car_empty);
                    } else {
                        showShortToastById(R.string.check_car_empty);
                    }
                } else if (GlobalState.checkoutContext.sellMode == 7) {
                    showShortToastById(R.string.discard_car_empty);
                } else if (GlobalState.checkoutContext.sellMode == 5 || GlobalState.checkoutContext.sellMode == 4) {
                    showShortToastById(R.string.flow_car_empty);
                }
            }
        } else {
            // Mode 4 always returns from this block and never reaches the sell-mode handling
            // below. A non-positive amount or no network stops it before any payment screen.
            if (AppSettings.managerCommFunction == 4) {
                if (GlobalState.checkoutContext.sellingData.amount.compareTo(BigDecimal.ZERO) <= 0) {
                    showShortToastById(R.string.hys_money_more_than_zero);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    return;
                }
                LogUtil2.printLong("1111 AppConfig.helpYourselfInitiative = " + SettingsStore.isHelpYourselfInitiative());
                LogUtil2.printLong("1111 AppConfig.hysNoInput = " + SettingsStore.isHysNoInput());
                if (!SettingsStore.isHelpYourselfInitiative()) {
                    // With offline pay disabled, at least one online pay method is required.
                    if (!SettingsStore.isHysSupportCustomerPay() && GlobalState.onlinePayMethods.size() == 0) {
                        showShortToastById(R.string.no_online_pay_error);
                        return;
                    }
                    if (SettingsStore.isHysNoInput()) {
                        startPayment();
                    } else {
                        startPayment();
                    }
                } else {
                    // The "vellerelERP" company setting is exempt from the empty pay-method check.
                    if (GlobalState.clientScanPayMethods.size() == 0 && !SettingsStore.isHysSupportCustomerPay()
                            && !"vellerelERP".equals(AppSettings.company)) {
                        showShortToastById(R.string.hys_no_payments);
                        return;
                    }
                    if (SettingsStore.isHysNoInput()) {
                        startPayment();
                    } else {
                        showHangMarkDialog();
                    }
                }
                return;
            }
            if (!GlobalState.checkoutContext.skipCashierAuth && AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
                commitHang();
                return;
            }
            if (AppSettings.managerCommFunction == 3) {
                if (NetworkUtils.isNetworkAvailable()) {
                    LogUtil2.printLong("YYYYYY FUN_BYS ");
                    showLoadingRes(R.string.bys_sending);
                    ManagerHangReceipt.hangSimple("" + new DecimalFormat("000").format(SettingsStore.getNextMarkNo()),
                            GlobalState.checkoutContext.sellingData, 0);
                    LogUtil2.printLong("YYYYYY end FUN_BYS ");
                } else {
                    NetWarningDialog.newInstance().showInActivity(this);
                }
                return;
            }
            int sellMode = GlobalState.checkoutContext.sellMode;
            // Modes 1 and 2 go to payment in the else branch below; every other mode submits a
            // document instead of taking payment.
            if (sellMode != 1 && sellMode != 2) {
                if (sellMode == 6) {
                    // Adding to a hung order needs at least one cart result. Preparing must come
                    // before committing.
                    if (GlobalState.checkoutContext.sellingData.resultPlus.size() == 0) {
                        showShortToastById(R.string.no_hang_add_product);
                    } else {
                        sendSecondScreenRefresh();
                        submitCartToHost();
                    }
                } else if (sellMode == 3) {
                    if (GlobalState.checkoutContext.isCategoryCombined) {
                        showCheckWarning();
                    } else if (GlobalState.checkCashierAuth(1473430314500210940L)) {
                        WarningDialogFragment warningDialog = WarningDialogFragment.ofResIds(R.string.cashier_auth_title, R.string.check_commit_auth_warning);
                        warningDialog.setConfirmText(getString(R.string.save));
                        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirmCancel() {
                                // Cancelling the warning refreshes the sell page only when it is
                                // the current page.
                                if (MainActivity.this.currentFragment.getClass() == MainSellFragment.class) {
                                    MainActivity.this.updateSellFragment();
                                }
                            }

                            @Override
                            public void onResult(Intent intent) {
                                CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1473430314500210940L);
                                cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                    @Override
                                    public void onVerified(SdkCashier authCashier) {
                                        MainActivity.this.showCheckWarning();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                cashierAuthDialog.showInActivity(MainActivity.this);
                            }

                            @Override
                            public void onSkipCancel() {
                            }
                        });
                        warningDialog.showInActivity(this);
                    } else {
                        showCheckWarning();
                    }
                } else if (sellMode == 4) {
                    PopupStoreSelector selector = PopupStoreSelector.newInstance();
                    selector.setListener(new PopupStoreSelector.StoreSelectListener() {
                        @Override
                        public void onStoreSelected(SyncUser user) {
                            // The chosen store receives a "flow-out" submission with verification
                            // on, no remark and a zero input amount.
                            MainActivity.this.submitStockFlowsIn(true, user, "flow-out", null, BigDecimal.ZERO, GlobalState.checkoutContext.externalOrderNo);
                        }
                    });
                    addFragment(selector);
                } else if (sellMode == 9) {
                    showFlowInAdvance();
                } else if (sellMode == 5) {
                    List<SdkProductRequestItem> list = new ArrayList<>();
                    // Every selected product needs an SDK supplier; a null supplier throws
                    // NullPointerException here.
                    for (Product product : GlobalState.checkoutContext.funProducts) {
                        SdkProduct sdkProduct = product.getSdkProduct();
                        SdkProductRequestItem item = new SdkProductRequestItem(sdkProduct.getUid(), product.getQty(),
                                sdkProduct.getSdkSupplier().getUid(), sdkProduct.getName(), sdkProduct.getAttribute1(),
                                sdkProduct.getAttribute2(), sdkProduct.getBuyPrice(), sdkProduct.getSellPrice());
                        item.setProductUnitUid(product.getProductUnitUid());
                        item.setProductUnitName(product.getProductUnitName());
                        list.add(item);
                    }
                    showProductRequestRemark(new SdkProductRequest(NumberUtil.generateUid(), DateUtils.getDateTimeStr(), "", list, 0));
                } else if (sellMode == 7) {
                    // The discard list is built only after the remark is entered, so it reflects
                    // the selection at that moment.
                    showRemarkPopup(null, "", new PopupRemark.RemarkListener() {
                        @Override
                        public void onRemarkSaved(String remark) {
                            long uid = GlobalState.cashierData.getLoginCashier().getUid();
                            List<DiscardInventoryItem> list = new ArrayList<>();
                            for (Product product : GlobalState.checkoutContext.funProducts) {
                                DiscardInventoryItem item = new DiscardInventoryItem();
                                SdkProduct sdkProduct = product.getSdkProduct();
                                item.setProductUid(sdkProduct.getUid());
                                item.setBarcode(sdkProduct.getBarcode());
                                item.setName(sdkProduct.getName());
                                item.setBuyPrice(sdkProduct.getBuyPrice());
                                item.setSellPrice(sdkProduct.getSellPrice());
                                // Every product needs an SDK category; a null one throws
                                // NullPointerException.
                                item.setCategory(sdkProduct.getSdkCategory().getName());
                                item.setQuantity(product.getQty());
                                SyncDiscardReason syncDiscardReason = product.getSyncDiscardReason();
                                // Reason and reason uid stay unset for products without a discard
                                // reason.
                                if (syncDiscardReason != null) {
                                    item.setReason(syncDiscardReason.getDetail());
                                    item.setReasonUid(syncDiscardReason.getUid());
                                }
                                list.add(item);
                            }
                            MainActivity.this.uploadDiscardInventory(uid, remark, DateUtils.getDateTimeStr(), list);
                        }
                    });
                }
            } else {
                // Unless auth is skipped or the cashier has authFrontend 1, payment waits for
                // verification under permission 222221. Cancelling leaves the cart as it is.
                if (!GlobalState.checkoutContext.skipCashierAuth && GlobalState.cashierData.getLoginCashier().getAuthFrontend() != 1) {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222221L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier authCashier) {
                            // When checkPointExProducts returns true, payment is not started.
                            if (!MainActivity.this.checkPointExProducts()) {
                                MainActivity.this.showPayment();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInActivity(this);
                } else if (!checkPointExProducts()) {
                    showPayment();
                }
                // This is logged even when payment is still waiting on the auth dialog.
                LogUtil2.printLong("has go2Pay");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is saved with every instance state, so a restore from this bundle can be told
        // apart from a fresh start.
        outState.putBoolean("destroyBySystem", true);
    }

    /**
     * 处理“免条码商品”获取权限
     */
    public void addNoCodeProduct() {
        // The same permission uid is both checked and passed to the auth dialog. Cancelling the
        // dialog adds nothing.
        if (GlobalState.checkCashierAuth(1369635735297559806L)) {
            CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1369635735297559806L);
            cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {

                @Override
                public void onVerified(SdkCashier authCashier) {
                    PopNoCodeProduct popNoCodeProduct = PopNoCodeProduct.create();
                    addFragment(popNoCodeProduct);
                }

                @Override
                public void onCancel() {

                }
            });
            cashierAuthDialog.showInActivity(this);
        } else {
            addFragment(PopNoCodeProduct.create());
        }
    }

    /**
     * 挂单码重复时交给当前页面处理
     *
     * @param markNo 挂单码
     * @param remark 挂单备注
     */
    private void updateCurrentFragment(String markNo, String remark) {
        // Pages other than the sell and search pages ignore a repeated mark number.
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).onMarkNoRepeat(markNo, remark);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).confirmHangRepeat(markNo, remark);
        }
    }

    /**
     * 挂单准备
     */
    public void hangOrder() {
        // An empty cart makes this a no-op.
        if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
            // When restaurant areas exist, hanging goes through table selection instead, with
            // request code 12353.
            if (GlobalState.sdkRestaurantAreas.size() > 0) {
                Intent intent = new Intent(MainActivity.this, HangTableCommitActivity.class);
                startActivityForResult(intent, 12353);
            } else {
                // With printer index 0 or 7 and weighed tickets enabled, the mark-number input is
                // skipped and a generated mark number is hung at once.
                if (AppSettings.industryIndex == 0 || AppSettings.industryIndex == 7) {
                    if (AppSettings.enableWeighedTicket) {
                        commitHang(HangMarkNoInputFragment.generateMarkNo(), null, null);
                        return;
                    }
                }
                // Type is 1 when automatic ticket printing is off, otherwise 0.
                int type = !AppSettings.enableAutoPrintTicket ? 1 : 0;
                HangMarkNoInputFragment r = HangMarkNoInputFragment.newInstanceWithGuider("", hangMarkNo, type, true);
                r.setResultCallback(new HangMarkNoInputFragment.MarkNoConfirmListener() {

                    @Override
                    public void onConfirm(String markNo, String remark, SdkGuider sdkGuider) {
                        // The back press runs before commitHang so the input page is dismissed
                        // before the hang is committed.
                        onBackPressed();
                        commitHang(markNo, remark, sdkGuider);
                    }
                });
                addFragment(r);
            }
        }
    }

    /**
     * @param markNo 挂单码
     */
    private void commitHang(String markNo, String remark, SdkGuider guider) {
        // A null guider keeps the guider already on the cart.
        if (guider != null) {
            GlobalState.checkoutContext.sellingData.guider = guider;
        }

        // Only in mode 0 is the mark number checked for duplicates, case-insensitively, against
        // the held receipts. On the first match nothing is hung: the match is stored in
        // matchedReceipt and the current page decides what to do.
        if (AppSettings.managerCommFunction == 0) {
            boolean mark = false;
            for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
                if (hangReceipt.getMarkNO().equalsIgnoreCase(markNo)) {
                    GlobalState.checkoutContext.currentHangReceipt = hangReceipt;
                    updateCurrentFragment(markNo, remark);
                    mark = true;
                    break;
                }
            }

            if (!mark) {
                // The remark must be on the cart before hangSimple so the hung receipt carries it.
                GlobalState.checkoutContext.sellingData.remark = remark;
                ManagerHangReceipt.hangSimple(markNo, GlobalState.checkoutContext.sellingData, 0);
                showShortToastById(R.string.hang_myself_success);
                resetSellState();
            }
        } else {
            GlobalState.checkoutContext.sellingData.remark = remark;
            ManagerHangReceipt.hangSimple(markNo, GlobalState.checkoutContext.sellingData, 0);
            startClientHang();
        }
    }

    /**
     * 当前页面选中的商品位置，未选中为 -1
     */
    private int getSelectedPosition() {
        // Returns -1 unless the current page is the sell or search page.
        int selectedPosition = -1;
        if (currentFragment.getClass() == MainSellFragment.class) {
            selectedPosition = ((MainSellFragment) currentFragment).getSelectedPosition();
        }
        if (currentFragment.getClass() == MainSearchFragment.class) {
            selectedPosition = ((MainSearchFragment) currentFragment).getSelectedPosition();
        }
        return selectedPosition;
    }

    /**
     * @param editType 编辑类型
     */
    private void editSelectedProduct(int editType) {
        int position = this.getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);//未选择商品
            return;
        }

        if (currentFragment instanceof MainSellFragment) {
            // An index past the grouped rows is ignored silently.
            if (position >= GlobalState.checkoutContext.groupProducts.size()) {

                return;
            }
            GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);
            final Product child = groupProduct.getMainProduct();
            if (child != null) {
                showConfirmDialog(child, position, editType);//跳到 编辑商品 editProduct
            } else if (groupProduct.getGroupType().equals("PROMOTION_COMBO")) {
                Long ruleUid = groupProduct.getGroupUid();
                SdkPromotionComboGroup selected = null;
                for (SdkPromotionComboGroup comboGroup : GlobalState.checkoutContext.comboGroups) {
                    if (comboGroup.getSdkPromotionRule().getUid() == ruleUid.longValue()) {
                        selected = comboGroup;
                        break;
                    }
                }

                if (selected == null) {
                    showShortToastById(R.string.combo_not_exist);
                    return;
                }
                // The combos are read from the database by rule uid and stored on the cart before
                // the selector opens.
                List combos = PromotionComboDao.getInstance().queryPromotionCombos("promotionRuleUid=?", new String[]{"" + ruleUid});
                if (combos.size() == 0) {
                    showShortToastById(R.string.combo_product_not_exist);
                    return;
                }

                LogUtil2.printLong("comboGroup = " + selected);
                GlobalState.checkoutContext.sellingData.promotionCombos = combos;
                findPromotionSelector(selected.getComboName(), combos, selected.getComboPrice(), selected.getComboPriceMax(), position);
            }
        } else {
            // Outside the sell page the position indexes cart products, not grouped rows.
            Product child = GlobalState.checkoutContext.sellingData.products.get(position);
            showConfirmDialog(child, position, editType);//跳到 editProduct
        }

    }

    /**
     * 改数量
     */
    private void changeSelectedQty() {
        // Edit types follow ProductDetailFragment's pendingAction: 1 price, 2 discount, 3 quantity.
        this.editSelectedProduct(3);
    }

    /**
     * 改价格
     */
    private void changeSelectedPrice() {
        this.editSelectedProduct(1);
    }

    /**
     * 改折扣
     */
    private void changeSelectedDiscount() {
        this.editSelectedProduct(2);
    }

    /**
     * 删除选择的
     */
    private void deleteSelectedProduct() {
        int position = this.getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);
            return;
        }
        if (position >= GlobalState.checkoutContext.groupProducts.size()) {
            return;
        }
        GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);
        Product child = groupProduct.getMainProduct();
        // A single-product row removes just that product; a group row is removed as a whole.
        if (child != null) {
            GlobalState.checkoutContext.removeAt(position);
        } else {
            GlobalState.checkoutContext.removeGroupProducts(position, true);
        }
    }

    /**
     * 数量 加
     */
    private void increaseSelectedQty() {
        int position = this.getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);
            return;
        }
        BigDecimal qty;
        SdkProduct sdkProduct;
        if (currentFragment instanceof MainSellFragment) {
            if (position >= GlobalState.checkoutContext.groupProducts.size()) {
                return;
            }
            GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);
            Product child = groupProduct.getMainProduct();
            if (child != null) {
                sdkProduct = child.getSdkProduct();
                // A stock shortfall shows a toast and leaves the quantity unchanged. Otherwise the
                // quantity goes up by exactly one.
                if (!GlobalState.checkoutContext.hasStock(sdkProduct, sdkProduct.getSellMiniQty())) {
                    PosApplication.getInstance().showResToastShort(R.string.stock_not_enough);
                    return;
                }
                child.setQty(child.getQty().add(BigDecimal.ONE));
                GlobalState.checkoutContext.updateProduct(child, position);
            } else {
                // A group row is increased by adding its products again.
                GlobalState.checkoutContext.addProducts(groupProduct.getGroupProducts());
            }
        } else {
            qty = GlobalState.checkoutContext.sellingData.products.get(position).getQty();
            if (qty.compareTo(NumberUtil.minQtyThreshold) > 0) {
                return;
            }
            Product child = GlobalState.checkoutContext.sellingData.products.get(position);
            sdkProduct = child.getSdkProduct();
            if (!GlobalState.checkoutContext.hasStock(sdkProduct, sdkProduct.getSellMiniQty())) {
                PosApplication.getInstance().showResToastShort(R.string.stock_not_enough);
                return;
            }
            child.setQty(qty.add(BigDecimal.ONE));
            GlobalState.checkoutContext.setProductAtPosition(child, position, true, true);
        }
    }

    /**
     * 盘点提交前的确认提示
     */
    private void showCheckWarning() {
        String message = GlobalState.checkoutContext.isCategoryCombined ?
                ViewUtils.getString(R.string.check_zero_warning) :
                ViewUtils.getString(R.string.check_warning);
        WarningDialogFragment r = WarningDialogFragment.ofMessage(message);
        r.setPrintOption(true);
        r.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // When the result carries no "need_print" extra it counts as true. A null result
                // keeps the current value.
                if (data != null) {
                    autoRefreshEnabled = data.getBooleanExtra("need_print", true);
                }
                // With printer index 1 and a zero cart, the estimated stock is checked first
                // instead of building the stock-taking directly.
                if (AppSettings.industryIndex == 1 && GlobalState.checkoutContext.isCategoryCombined) {
                    checkEstimateProductStock();
                } else {
                    buildStockTaking(GlobalState.checkoutContext.isCategoryCombined, false);
                }
            }

            @Override
            public void onConfirmCancel() {
            }

            @Override
            public void onSkipCancel() {
            }
        });
        r.showInActivity(this);
    }

    /**
     * 流入 确认
     */
    private void showFlowInConfirm(final BigDecimal inputSum, final String remark) {
        // Cost total is the sum of buy price × qty over the selected products, e.g. 2 × 3.50 + 1 ×
        // 10.00 = 17.00.
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : GlobalState.checkoutContext.funProducts) {
            total = total.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
        }
        // The cost total is shown with the currency symbol only when checkCashierAuth returns
        // true; otherwise it is masked as "***".
        String message = GlobalState.checkCashierAuth(1376879633495704861L)
                ? getString(R.string.flow_in_commit_affirm, "" + GlobalState.checkoutContext.funProducts.size(), GlobalState.checkoutContext.getFunProductQty(), Constants.currencySymbol + total)
                : getString(R.string.flow_in_commit_affirm, "" + GlobalState.checkoutContext.funProducts.size(), GlobalState.checkoutContext.getFunProductQty(), "***");
        PopupFlowInConfirmFragment resultFragment = PopupFlowInConfirmFragment.newInstanceWithNotice(message);
        resultFragment.setResultCallback(new PopupFlowInConfirmFragment.ConfirmListener() {
            @Override
            public void onConfirmed(boolean enableSignIn) {
                // The verification flag is the inverse of the same kind of permission check.
                boolean needVerification = !GlobalState.checkCashierAuth(1356752396878970742L);
                submitStockFlowsIn(needVerification, null, "flow-in", remark, inputSum, GlobalState.checkoutContext.externalOrderNo);
            }
        });

        addFragment(resultFragment);
    }

    private void decreaseSelectedProductQty() {
        int position = getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);
        } else {
            if (!(currentFragment instanceof MainSellFragment)) {
                if (position < checkoutContext.sellingData.products.size()) {
                    BigDecimal oldQty = checkoutContext.sellingData.products.get(position).getQty();
                    BigDecimal newQty = oldQty.subtract(BigDecimal.ONE);
                    if (oldQty.compareTo(BigDecimal.ONE) >= 0) {

                        if (newQty.compareTo(BigDecimal.ZERO) == 0) {
                            checkoutContext.removeAt(position);
                        } else {
                            Product p = checkoutContext.sellingData.products.get(position);
                            p.setQty(newQty);
                            checkoutContext.setProductAtPosition(p, position, true, true);
                        }
                    }
                }
            } else {
                if (position < checkoutContext.groupProducts.size()) {
                    Product mainProduct = checkoutContext.groupProducts.get(position).getMainProduct();
                    if (mainProduct != null) {
                        BigDecimal qty = mainProduct.getQty();
                        if (qty.compareTo(BigDecimal.ONE) > 0) {
                            mainProduct.setQty(qty.subtract(BigDecimal.ONE));
                            checkoutContext.updateProductInGroup(mainProduct, position);
                        } else {
                            checkoutContext.removeGroup(position);
                        }
                    } else {
                        checkoutContext.removeGroupProducts(position, true);
                    }
                }
            }
        }
    }

    private int keyRepeatIntervalMs; // 定义的最小重复按键间隔，单位ms
    private Runnable runnable;
    private StringBuffer sb;

    private List<Long> downloadedTags;
    List<BaseDownloadTask> adDownloadTasks;

    private boolean isKeyRepeatAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastKeyTime > keyInterval) {
            lastKeyTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public void clearKeyBuffer() {
        mHandler.removeCallbacks(qnKeyRunnable);
        if (scanBuffer.length() > 0) {
            scanBuffer.delete(0, scanBuffer.length());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (currentFragment != null && currentFragment instanceof MainSellFragment && currentFragment.isVisible()) {
            // sell mode
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (currentFragment.currentFragment != null && currentFragment.currentFragment instanceof SearchFragment) {
                    return super.dispatchKeyEvent(event);
                }

                ((MainSellFragment) currentFragment).handleKeyChar('\n');
                return true;
            }

            if (handleComboKey(event)) return true;
        } else if (currentFragment != null && currentFragment instanceof MainSearchFragment && currentFragment.isVisible()) {
            // product search mode
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (((MainSearchFragment) currentFragment).findSideCustomerKey('\n') == 2) { return true; }
            }

            if (handleComboKey(event)) return true;

            if (event.getDeviceId() == 1) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int k = event.getKeyCode();
                    if (k >= 7 && k <= 16) {
                        ((MainSearchFragment) currentFragment).appendDigitKey(k);
                        return true;
                    } else if (k >= 29 && k <= 54) {
                        LogUtil2.printLong("A..Z");
                        return true;
                    } else if (k == KeyEvent.KEYCODE_ENTER || k == KeyEvent.KEYCODE_NUMPAD_ENTER || k == KeyEvent.KEYCODE_DPAD_CENTER) {
                        ((MainSearchFragment) currentFragment).searchCurrentKeyword();
                        return true;
                    }
                }

            }
        } else if (currentFragment != null && currentFragment instanceof TakeOutOrderFragment) {
            // 网络订单
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private int ctrlKeyState;

    private int key134State;

    private int displayMode;

    private boolean handleComboKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // 检测组合键
        if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (action == KeyEvent.ACTION_DOWN) {
                ctrlKeyState = 0;
            } else if (action == KeyEvent.ACTION_UP) {
                ctrlKeyState = 1;
            }
        } else if (keyCode == 134) {
            if (action == KeyEvent.ACTION_DOWN) {
                key134State = 0;
            } else if (action == KeyEvent.ACTION_UP) {
                key134State = 1;
            }
        } else if (keyCode == 135) {
            if (action == KeyEvent.ACTION_DOWN) {
                displayMode = 0;
            } else if (action == KeyEvent.ACTION_UP) {
                displayMode = 1;
            }
        }

        if (ctrlKeyState == 0 && key134State == 0) {
            LogUtil2.logError("chl", "组合键  CTRL + F4");

            if (currentFragment instanceof SearchStoreStockFragment) {

            }

            return true;
        }

        if (ctrlKeyState == 0 && displayMode == 0) {
            dispatchFragmentAction();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (currentFragment == null) {
            return super.onKeyDown(keyCode, event);
        }

        if ((currentFragment instanceof MainSellFragment || currentFragment instanceof MainSearchFragment) && currentFragment.isVisible()) {
            if (keyCode < 131 || keyCode > 142) {
                if (keyCode >= 144 && keyCode <= 153) {
                    return true;
                }
            } else {
                if (isKeyRepeatAllowed()) {
                    lastKeyTime = System.currentTimeMillis();

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_F1:
                            if (checkoutContext.sellMode == 1) {
                                if (checkoutContext.sellingData.resultPlus.size() > 0) {
                                    showShortToastById(R.string.selling_warning);
                                } else {
                                    showMenuPopup();
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F2:
                            if (SellingManager.isSellModeType(checkoutContext.sellMode)) {
                                changeSelectedQty();
                            }

                            break;
                        case KeyEvent.KEYCODE_F3:
                            if (SellingManager.isSellModeType(checkoutContext.sellMode)) {
                                changeSelectedPrice();
                            }

                            break;
                        case KeyEvent.KEYCODE_F4:
                            if (SellingManager.isSellModeType(checkoutContext.sellMode)) {
                                changeSelectedDiscount();
                            }

                            break;
                        case 135:
                            if (currentFragment instanceof MainSellFragment ||
                                    (currentFragment instanceof MainSearchFragment && (checkoutContext.sellMode == 1 || checkoutContext.sellMode == 6) && checkoutContext.sellingData.resultPlus.size() > 0)) {

                                if (checkoutContext.hasHangReceipt) {
                                    showShortToastById(R.string.hang_repeat_warn);
                                } else {
                                    if (AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
                                        commitHang();
                                    } else {
                                        hangOrder();
                                    }
                                }
                            }

                            break;
                        case 136:
                            if ((currentFragment instanceof MainSellFragment || currentFragment instanceof MainSearchFragment)
                                    && (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1)
                                    && checkoutContext.sellMode == 1
                                    && checkoutContext.sellingData.resultPlus.size() == 0) {
                                openHangOrTable();
                            }

                            break;
                        case KeyEvent.KEYCODE_F7:
                            handleMenuItem(1);
                            break;
                        case KeyEvent.KEYCODE_F8:
                            if (checkoutContext.sellMode == 1) {
                                if (ListUtil.isNullOrEmpty(checkoutContext.sellingData.products)) {
                                    handleMenuItem(3);
                                } else {
                                    showShortToastById(R.string.selling_warning);
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F9:
                            if (checkoutContext.sellMode == 1) {
                                if (checkoutContext.sellingData.loginMember != null) {
                                    FragmentNavigator.openCustomerDetail(this, checkoutContext.sellingData.loginMember);
                                } else {
                                    FragmentNavigator.openDefaultLogin(this);
                                }

                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F10:
                            if (checkoutContext.sellMode == 1) {
                                if (ListUtil.isNullOrEmpty(checkoutContext.sellingData.products)) {
                                    handleMenuItem(4);
                                } else {
                                    showShortToastById(R.string.selling_warning);
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F11:
                            if (checkoutContext.sellMode == 1) {
                                if (ListUtil.isNullOrEmpty(checkoutContext.sellingData.products)) {
                                    handleMenuItem(2);
                                } else {
                                    showShortToastById(R.string.selling_warning);
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F12:
                            if (checkoutContext.sellingData.resultPlus.size() > 0 || checkoutContext.funProducts.size() > 0) {
                                WarningDialogFragment dialogFragment = WarningDialogFragment.ofResIds(R.string.warning, R.string.clear_product_warning);
                                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onResult(Intent result) {
                                        resetSellState();
                                    }

                                    @Override
                                    public void onConfirmCancel() {
                                    }

                                    @Override
                                    public void onSkipCancel() {
                                    }
                                });

                                dialogFragment.showInActivity(this);
                            }

                            break;
                        default:
                            break;
                    }
                }

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (!KeyboardUtil.isInputBlocked()) {
                    goToPay();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                if (isKeyRepeatAllowed()) {
                    deleteSelectedProduct();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
                if (scanBuffer.length() > 0) {
                    scanBuffer.append('-');
                    return true;
                }

                if (isKeyRepeatAllowed()) {
                    decreaseSelectedProductQty();
                }

                return true;
            } else if (keyCode != KeyEvent.KEYCODE_EQUALS && keyCode != KeyEvent.KEYCODE_PLUS && keyCode != KeyEvent.KEYCODE_NUMPAD_ADD) {
                if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                    lastKeyChar = (char) (keyCode + 'a' - KeyEvent.KEYCODE_A);
                } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    lastKeyChar = (char) (keyCode + '0' - KeyEvent.KEYCODE_0);
                } else if (keyCode != KeyEvent.KEYCODE_PERIOD) {
                    if (keyCode != KeyEvent.KEYCODE_BACKSLASH) {
                        if (keyCode != KeyEvent.KEYCODE_SLASH) {
                            lastKeyChar = '\u0000';
                        } else {
                            lastKeyChar = '/';
                        }
                    } else {
                        lastKeyChar = 92;
                    }
                } else {
                    lastKeyChar = '.';
                }

                if (lastKeyChar != '\u0000') {
                    if (currentFragment instanceof MainSellFragment) {
                        // sell mode
                        if (((MainSellFragment) currentFragment).handleKeyChar(lastKeyChar) == 0) {
                            scanBuffer.append(lastKeyChar);
                            mHandler.removeCallbacks(qnKeyRunnable);
                            mHandler.postDelayed(qnKeyRunnable, 500L);
                        }

                        return true;
                    } else if (currentFragment instanceof MainSearchFragment) {
                        if (((MainSearchFragment) currentFragment).findSideCustomerKey(lastKeyChar) == 0) {
                            scanBuffer.append(lastKeyChar);
                            LogUtil2.printLong("MainSearchFragment append char: " + scanBuffer);
                            mHandler.removeCallbacks(qnKeyRunnable);

                            mHandler.postDelayed(qnKeyRunnable, 500L);
                        }

                        return true;
                    }
                }
            } else {
                if (isKeyRepeatAllowed()) {
                    increaseSelectedQty();
                }

                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    private void sendSecondScreenRefresh() {
        OperateLogger.logHangReceiptChange(3, checkoutContext.currentHangReceipt, null, null, null, null, null);
    }

    private void checkAdDownloadResult() {
        boolean isCompleted = adDownloadTasks.size() == downloadedCount;
        if (isCompleted) {
            llProgress.setVisibility(View.GONE);
            if (ListUtil.isNotNullOrEmpty(downloadedTags)) {
                // 下载中存在文件未成功，提示下载失败
                StringBuilder sb = new StringBuilder(64);
                for (Long download_tag : downloadedTags) {
                    for (SyncSecondScreenAD syncSecondScreenAD : GlobalState.secondScreenAds) {
                        if (syncSecondScreenAD.getUid() == download_tag) {
                            sb.append("\"").append(syncSecondScreenAD.getTitle()).append('"').append(',');
                        }
                    }
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                String msg = getString(R.string.ad_download_fail, sb.toString());
                if (allowProductAdd) {
                    WarningDialogFragment fragment = WarningDialogFragment.ofMessage(msg);
                    fragment.setSingleButton(true);
                    fragment.setClosable(false);
                    fragment.showInActivity(MainActivity.this);
                } else {
                    showShortToastText(msg);
                }
            } else {
                // 下载完成，重新加载文件
                showShortToastById(R.string.download_file_ok);
                loadBackground();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                LogUtil2.printLong("PresentationService start");
                stopService(new Intent(this, PresentationService.class));
                startService(new Intent(this, PresentationService.class));
            }

            if (GlobalState.displayDevice.getClass() != ClientDisplayAdapter.class) {
                GlobalState.displayDevice.stop();
                GlobalState.displayDevice.init();
                GlobalState.displayDevice.start();
            }

        }
    }

    private void startAdDownload() {
        downloadedCount = 0;
        if (downloadedTags != null) {
            downloadedTags.clear();
        }

        if (adDownloadTasks != null) {
            adDownloadTasks.clear();
        }

        boolean deleted = false;

        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void started(BaseDownloadTask task) {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtil2.printLong("queueTarget progress task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int retry_times, int total) {
                LogUtil2.printLong("queueTarget retry = " + retry_times);

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                LogUtil2.printLong("queueTarget completed = " + task);
                Message message = Message.obtain();
                message.what = 1;
                downloadHandler.sendMessage(message);
            }


            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtil2.printLong("queueTarget paused = " + task);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                LogUtil2.printLong("queueTarget error = " + e);
                Message message = Message.obtain();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putLong("tag", (Long) task.getTag());
                message.setData(bundle);
                downloadHandler.sendMessage(message);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                LogUtil2.printLong("queueTarget warn = " + task);
                Message message = Message.obtain();
                message.what = -1;
                downloadHandler.sendMessage(message);
            }
        };

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);

        adDownloadTasks.clear();
        // 删除云端已不存在的本地广告图片
        File fileFolder = new File(PathConfig.adImagePath);
        if (fileFolder.exists() && fileFolder.isDirectory()) {
            File[] files = fileFolder.listFiles();
            for (File file : files) {
                if (file.isFile() && FileUtils.isPicture(file)) {
                    String path = file.getAbsolutePath();
                    LogUtil2.printLong("startADDownload...本地存在的图片=" + path);

                    boolean bfound = false;
                    for (SyncSecondScreenAD ssad : GlobalState.secondScreenAds) {
                        String netFile = StringUtils.getFileName(ssad.getFileUrl());
                        if (ssad.getAdType() == 0 && ssad.getRangeType() == 0) {
                            LogUtil2.printLong("startADDownload...云端存在的图片路径=" + netFile);
                            if (path.contains(netFile)) {
                                bfound = true;
                                break;
                            }

                        }
                    }

                    if (!bfound) {
                        LogUtil2.printLong("startADDownload...云端不存在的图片路径=" + path);
                        file.delete();
                        deleted = true;
                    }
                }
            }

        }

        if (deleted) {
            ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_AD);
            BusProvider.getInstance().post(clientDisplayEvent);
            ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);
        }

        for (SyncSecondScreenAD syncSecondScreenAD : GlobalState.secondScreenAds) {
            String imgUrl = syncSecondScreenAD.getFileUrl();
            String downloadPath;
            if (syncSecondScreenAD.getAdType() == 0) {
                downloadPath = PathConfig.adImagePath + StringUtils.getFileName(imgUrl);
            } else {
                downloadPath = PathConfig.adFilePath + StringUtils.getFileName(imgUrl);
            }

            String fullUrl = ApiUrlConfig.getStoreImageUrl() + imgUrl;
            LogUtil2.printLong("startADDownload...url = " + fullUrl);
            LogUtil2.printLong("startADDownload...path = " + downloadPath);
            File adFile = new File(downloadPath);
            if (syncSecondScreenAD.getEnabled() == 1 && syncSecondScreenAD.getRangeType() == 0) {
                if (!adFile.exists() || adFile.isDirectory()) {
                    BaseDownloadTask task = FileDownloader.getImpl()
                            .create(fullUrl)
                            .setPath(downloadPath)
                            .setTag(syncSecondScreenAD.getUid());
                    adDownloadTasks.add(task);
                }
            } else if (adFile.exists()) {
                adFile.delete();
            }
        }

        if (ListUtil.isNotNullOrEmpty(adDownloadTasks)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llProgress.setVisibility(View.VISIBLE);
                    percentTv.setText(getString(R.string.download_second_ad_resourse) + "0%");
                }

            });

            queueSet.disableCallbackProgressTimes();
            queueSet.setAutoRetryTimes(1);
            LogUtil2.printLong("start download ads");
            FileDownloader.setup(this);
            queueSet.downloadTogether(adDownloadTasks);
            downloadedTags = new ArrayList<>(adDownloadTasks.size() / 2);
            queueSet.start();

        }
    }

    /**
     * A negative value sends the product on through ProductSelectedEvent rather than adding it to
     * the checkout directly.
     */
    private int lastDownloadState;

    public boolean deductFromCaseProduct(Product selectedProduct, int downloadState, BigDecimal additionalQty) {
        // Unpacking is only tried when case-product mode is on (state 1) and the stock-below-zero
        // option is 1. Otherwise the caller handles the sale.
        if (selectedProduct == null
                || GlobalState.checkoutContext.caseProductState != 1
                || GlobalState.userOption.getStockBelowZero() != 1) {
            return false;
        }

        List<SdkCaseProductItemForRetail> items = CaseProductItemForRetailDao.getInstance()
                .queryItems("caseItemProductUid=?", new String[]{"" + selectedProduct.getSdkProduct().getUid()});
        // Zero mappings, or more than one, leave the case product unknown, so nothing is split.
        if (items == null || items.size() != 1) {
            return false;
        }

        SdkCaseProductItemForRetail retailItem = items.get(0);
        long caseUid = retailItem.getCaseProductUid();
        SdkProduct caseProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + caseUid});
        // A case with no stock left cannot be opened, so null and non-positive stock both bail
        // out.
        if (caseProduct == null || caseProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }

        // Stored before the dialog opens because applyCaseProductStock reads both fields later to
        // re-add or re-post the product once the split finishes.
        this.selectedProduct = selectedProduct;
        this.lastDownloadState = downloadState;

        String tag = this.tag + "caseProductItemForRetail";
        this.loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.case_product_item_for_retail_warning));
        loadingDialog.showInActivity(this);

        BigDecimal cartQty = BigDecimal.ZERO;
        for (Product cartItem : GlobalState.checkoutContext.sellingData.resultPlus) {
            // Sums every cart line of this product, so the unpack covers the whole cart quantity.
            // For example, lines of 2 and 3 plus an additionalQty of 1 give needStock 6.
            if (cartItem.getSdkProduct().equals(selectedProduct.getSdkProduct())) {
                cartQty = cartQty.add(cartItem.getQty());
            }
        }
        BigDecimal needStock = cartQty.add(additionalQty);

        if (NetworkUtils.isNetworkAvailable()) {
            SdkCaseProductRequest request = new SdkCaseProductRequest();
            request.setUnPackUid(NumberUtil.generateUid());
            request.setCaseItemProductUid(selectedProduct.getSdkProduct().getUid());
            request.setAtLeastNeedCaseItemProductStock(needStock);

            CaseProductService.requestUnpackByNeedStock(request, tag);
            addRequestTag(tag);
            // Online, true only means the request was queued. The stock change arrives later
            // through the response for this tag.
            return true;
        } else {
            // Offline, the split is computed locally from the same needStock. An empty result
            // falls through to false.
            List<SdkCaseProductResponse> responses = CaseProductService.calculateCaseSplit(
                    caseProduct, selectedProduct.getSdkProduct(), needStock, retailItem);
            if (ListUtil.isNotEmpty(responses)) {
                CaseProductService.checkCaseResults(responses);
                applyCaseProductStock(responses);
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.case_product_item_for_retail_complete));
                BusProvider.getInstance().post(event);
                return true;
            }
        }

        return false;
    }

    /**
     * Pushes the new stock from each response onto matching cart lines and the selected product,
     * then returns the selected product to the sale flow.
     */
    public void applyCaseProductStock(List<SdkCaseProductResponse> responses) {
        if (!ListUtil.isNotEmpty(responses)) {
            return;
        }
        LogUtil2.logError("chl", "caseProductResponses size >>>> " + responses.size());
        for (SdkCaseProductResponse response : responses) {
            long productUid = response.getProductUid();
            BigDecimal newStock = response.getStock();

            for (Product cartProduct : GlobalState.checkoutContext.sellingData.products) {
                if (productUid == cartProduct.getSdkProduct().getUid()) {
                    cartProduct.getSdkProduct().setStock(newStock);
                }
            }

            if (selectedProduct != null && productUid == selectedProduct.getSdkProduct().getUid()) {
                selectedProduct.getSdkProduct().setStock(newStock);

                // The search and sell screens stay in place, and only the sell screen is told to
                // refresh. Any other screen is backed out of first.
                if (currentFragment.getClass() == MainSearchFragment.class
                        || currentFragment.getClass() == MainSellFragment.class) {
                    if (currentFragment.getClass() == MainSellFragment.class) {
                        BusProvider.getInstance().post(new CaseProductItemEvent());
                    }
                } else {
                    onBackPressed();
                }
                Product product = selectedProduct;
                if (currentFragment instanceof ProductDetailFragment) {
                    CaseProductItemEvent event1 = new CaseProductItemEvent();
                    event1.setProduct(selectedProduct);
                    BusProvider.getInstance().post(event1);
                } else {
                    // A non-negative download state re-adds the product directly. A negative one
                    // goes through ProductSelectedEvent with type 0.
                    if (lastDownloadState > -1) {
                        GlobalState.checkoutContext.setProductAtPosition(product, lastDownloadState, true, true);
                    } else {
                        ProductSelectedEvent event = new ProductSelectedEvent();
                        event.setType(0);
                        event.setProduct(product);
                        BusProvider.getInstance().post(event);
                    }
                }
            }
        }
    }

    /**
     * Retries the local split using only the selected product's own quantity, not the cart total.
     * The dialog is dismissed only when no split was applied, because success posts a completion
     * event for the same tag instead.
     */
    public void retryCaseProductDeduct() {
        if (selectedProduct != null) {
            List<SdkCaseProductItemForRetail> items = CaseProductItemForRetailDao.getInstance()
                    .queryItems("caseItemProductUid=?", new String[]{"" + selectedProduct.getSdkProduct().getUid()});
            if (items != null && items.size() == 1) {
                SdkCaseProductItemForRetail retailItem = items.get(0);
                long caseUid = retailItem.getCaseProductUid();
                SdkProduct caseProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + caseUid});
                if (caseProduct != null && caseProduct.getStock().compareTo(BigDecimal.ZERO) > 0) {
                    String tag = this.tag + "caseProductItemForRetail";
                    List<SdkCaseProductResponse> responses = CaseProductService.calculateCaseSplit(
                            caseProduct, selectedProduct.getSdkProduct(), selectedProduct.getQty(), retailItem);
                    if (ListUtil.isNotEmpty(responses)) {
                        CaseProductService.checkCaseResults(responses);
                        applyCaseProductStock(responses);
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(1);
                        event.setMsg(ViewUtils.getString(R.string.case_product_item_for_retail_complete));
                        BusProvider.getInstance().post(event);
                        return;
                    }
                }
            }
        }
        this.loadingDialog.dismissAllowingStateLoss();
    }

    public void addIncomeExpenseRecord(long cashierUid, BigDecimal amount, SdkSyncIncomeExpenseStyle style,
                                       String remark, int count) {
        // The timestamp is kept in a field and also sent as datetime, so the stored value matches
        // the request.
        this.cashRecordCategory = DateUtils.getNowDateTimeString();
        this.incomeExpenseAmount = amount;
        if (style != null) {
            this.cashRecordNote = style.getContent();
            this.cashRecordTime = style.getUid();
        } else {
            this.cashRecordNote = "";
            // Without a style the record goes out with typeUid 0 and an empty note.
            this.cashRecordTime = 0L;
        }
        this.cashRecordRemark = remark != null ? remark : "";
        this.cashRecordCount = count;

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/incomeExpenses/addRecord");
        // Copies the shared extras into a new map so the added keys stay out of
        // ApiUrlConfig.extras.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("cashierUid", cashierUid);
        params.put("amount", amount);
        params.put("datetime", cashRecordCategory);
        params.put("remark", cashRecordRemark);
        params.put("payMethodCode", 1);
        params.put("typeUid", cashRecordTime);

        String tag = this.tag + "add_cash_record";
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag);

        // The dialog uses the request's tag so the response for this tag can close it.
        loadingDialog = LoadingDialog.newInstance(tag,
                ViewUtils.getString(R.string.cash_income_expense_requesting));
        loadingDialog.showInActivity(this);
    }

    private void queryAreaDomain(String account) {
        // The account is trimmed before being appended to the query string.
        String url = ApiUrlConfig.companyUrl + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + account.trim();
        Map<String, Object> params = new HashMap(0);
        ApiRequest request = new ApiRequest(url, params, AreaDomainConfig[].class, tag + "domain");
        // The domain lookup is not retried.
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag + "domain");
    }

    @Subscribe
    public void onToastEvent(final ToastEvent event) {
        if (event.getType() == 1) {
            // Bus events may be delivered off the main thread, so the toast is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Type 1 fills the message with data2 first and data1 second.
                    showToastText(getString(R.string.img_can_not_print, new Object[]{event.getData2(), event.getData1()}), 1);
                }
            });
        } else if (!TextUtils.isEmpty(event.getErrorMsg())) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToastText(event.getErrorMsg(), 1);
                }
            });
        }
    }

    /**
     * Returns true only when pass products are in the cart and no member is logged in. In that
     * case a dialog asks for a customer. With a member present it returns false even though pass
     * products exist.
     */
    public boolean checkPassProductCustomer() {
        boolean pending = false;

        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.resultPlus)) {
            for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
                if (product.getPromotionPassProductUid() != 0L) {
                    pending = true;
                } else if (ListUtil.isNotEmpty(GlobalState.checkoutContext.passProductItems)) {
                    for (Product passProduct : GlobalState.checkoutContext.passProductItems) {
                        if (passProduct.getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                            product.setPromotionPassProductUid(passProduct.getPromotionPassProductUid());
                            pending = true;
                        }
                    }
                }
            }
        }

        if (pending) {
            if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                return false;
            }

            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).clearCustomerDisplay();
            }

            WarningDialogFragment dialog = WarningDialogFragment.ofResIds(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc);
            dialog.setOkText(getString(R.string.set_now));
            dialog.setCallback(new DialogCallback() {
                @Override
                public void onConfirmCancel() {
                    // Both dismiss paths finish a sale reset that was held back for this dialog,
                    // then hide the ad flag.
                    if (GlobalState.checkoutContext.sellResetPending) {
                        resetSellState();
                    }
                    adVisible = false;
                }

                @Override
                public void onResult(Intent data) {
                    FragmentNavigator.openLogin(MainActivity.this, 1);
                }

                @Override
                public void onSkipCancel() {
                    if (GlobalState.checkoutContext.sellResetPending) {
                        resetSellState();
                    }
                    adVisible = false;
                }
            });
            dialog.showInActivity(this);
        }

        return pending;
    }

    private void refreshStockBelowZero() {
        if (GlobalState.userOption.getStockBelowZero() == 1) {
            LogUtil2.logError("chl", "===========RamStatic.sellingMrg.funPLUs.size()  == " + GlobalState.checkoutContext.pendingProducts.size());
            if (GlobalState.checkoutContext.pendingProducts.size() > 0) {

                for (Product product : GlobalState.checkoutContext.pendingProducts) {
                    SdkProduct sdkProduct = product.getSdkProduct();
                    if (GlobalState.cachedSdkProducts.contains(sdkProduct)) {
                        // Adds the pending quantity back to stock. Stock 2 with quantity 3 gives
                        // 5. If minStock is 4, the product leaves the cached list. If minStock is
                        // 5 or more, it stays with stock 5.
                        BigDecimal stock = sdkProduct.getStock().add(product.getQty());

                        if (stock.compareTo(sdkProduct.getMinStock()) > 0) {
                            GlobalState.cachedSdkProducts.remove(product.getSdkProduct());
                        } else {
                            int of = GlobalState.cachedSdkProducts.indexOf(sdkProduct);
                            if (of > -1) {
                                GlobalState.cachedSdkProducts.get(of).setStock(stock);
                            }
                        }
                    }
                }
                // Pending products are cleared only after their stock is settled. The message
                // count then reflects the pruned list.
                GlobalState.checkoutContext.pendingProducts.clear();

                MessageHelper.updateStockCount(GlobalState.cachedSdkProducts.size());
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).resetHeaderDisplay();
                }
                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).refreshNoticeCount();
                }
            }
        }
    }

    public void refreshHangList() {
        hangController.fetchHangOrder();
    }

    public void clearCheckHistory(long categoryUid) {
        if (!GlobalState.checkoutContext.checkHistoryDisabled) {
            // -999 stands for every category. That branch drops and recreates the checkHistory
            // table instead of deleting per category.
            if (categoryUid != -999L) {
                ProductCheckDao.getInstance().delete("syncUid=? AND planUid ISNULL AND participantUid ISNULL",
                        new String[]{"" + categoryUid});
                boolean keepHistory = false;
                for (SdkProductCheckHistory history : GlobalState.productCheckHistories) {
                    // Only the first history entry for the category decides the outcome. State 1
                    // keeps the history record, and anything else deletes it.
                    if (history.getCategoryUid() == categoryUid) {
                        if (history.getState() == 1) {
                            keepHistory = true;
                        }
                        break;
                    }
                }

                if (!keepHistory) {
                    SdkProductCheckHistory temp = new SdkProductCheckHistory();
                    temp.setCategoryUid(categoryUid);
                    CheckHistoryDao.getInstance().delete(temp);
                    GlobalState.productCheckHistories.remove(temp);
                }

            } else {
                ProductCheckDao.getInstance().delete("planUid ISNULL AND participantUid ISNULL", new String[0]);
                EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
                CheckHistoryDao.getInstance().createTable();
            }
        }
    }

    public void deleteCheckRecords() {
        // Deletes the same -1/-1 check rows that restoreLastCheck reads back, one pending product
        // at a time.
        for (Product product : GlobalState.checkoutContext.pendingProducts) {
            ProductCheckDao.getInstance().delete("uid=? AND planUid=-1 AND participantUid=-1",
                    new String[]{"" + product.getSdkProduct().getUid()});
        }
    }

    /**
     * Removes entries from the caller's list whose product is missing or disabled in the database.
     * The surviving items get current database stock, and their quantity is the recorded
     * updateStock.
     */
    public void loadCheckProducts(List<SdkProductCK> checkItems) {
        GlobalState.checkoutContext.pendingProducts.clear();
        Iterator<SdkProductCK> iterator = checkItems.iterator();
        while (iterator.hasNext()) {
            SdkProductCK checkItem = iterator.next();
            List<SdkProduct> dbProducts = ProductDao.getInstance()
                    .queryProducts("uid=? AND enable = 1", new String[]{"" + checkItem.getSdkProduct().getUid()});
            if (dbProducts.size() == 0) {
                iterator.remove();
            } else {
                BigDecimal stock = dbProducts.get(0).getStock();
                checkItem.getSdkProduct().setStock(stock);

                Product product = new Product(checkItem.getSdkProduct(), checkItem.getUpdateStock());
                product.setProductUnitName(checkItem.getUpdateUnitName());
                product.setProductUnitUid(checkItem.getProductUnitUid());
                GlobalState.checkoutContext.pendingProducts.add(product);
            }
        }


        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).refreshCheckCart();
        }

        if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).refreshSaleList();
        }
    }

    public void promptLastCheck(final long categoryUid) {
        LogUtil2.printLong("getLastCheck categoryUid = " + categoryUid);
        ProductCheckDao productCheckDao = ProductCheckDao.getInstance();
        final List<SdkProductCK> checkItems;

        // Both 0 and -999 load unplanned records across all categories.
        if (categoryUid != -999L && categoryUid != 0) {
            checkItems = productCheckDao.queryList("syncUid=? AND planUid ISNULL AND participantUid ISNULL",
                    new String[]{"" + categoryUid});
        } else {
            checkItems = productCheckDao.queryList("planUid ISNULL AND participantUid ISNULL", null);
        }

        LogUtil2.printLong("getLastCheck funPLUs = " + GlobalState.checkoutContext.pendingProducts);
        if (checkItems.size() > 0) {
            WarningDialogFragment dialog = WarningDialogFragment.ofMessageRes(R.string.has_check_history);
            dialog.setSingleButton(false);
            dialog.setOkText(getString(R.string.continue_last_check));
            dialog.setClosable(false);
            dialog.setCancelMode(false);
            dialog.setCancelText(getString(R.string.reset_last_check));
            // Cancel and skip both discard the saved check. Only confirming restores it.
            dialog.setCallback(new DialogCallback() {
                @Override
                public void onConfirmCancel() {
                    clearCheckHistory(categoryUid);
                }

                @Override
                public void onResult(Intent data) {
                    loadCheckProducts(checkItems);
                }

                @Override
                public void onSkipCancel() {
                    clearCheckHistory(categoryUid);
                }
            });
            dialog.showInActivity(this);
        }
    }

    public void restoreLastCheck() {
        // When the index is 1, the list is rebuilt from categories with sellState 1, and each
        // product's quantity equals its current stock. Otherwise the saved rows with planUid and
        // participantUid of -1 are reloaded.
        if (AppSettings.industryIndex == 1) {
            ArrayList<SyncCate> cates = CateDao.getInstance().queryCates("sellState=1", null);
            List<Product> temp = new ArrayList<>();
            for (SyncCate cate : cates) {
                List<SdkProduct> products = ProductDao.getInstance().queryProducts("uid=? AND enable = 1",
                        new String[]{"" + cate.getProductUid()});
                if (products.size() == 0) {
                    continue;
                }
                BigDecimal update = products.get(0).getStock();
                temp.add(new Product(products.get(0), update));
            }
            GlobalState.checkoutContext.pendingProducts.clear();
            GlobalState.checkoutContext.pendingProducts.addAll(temp);

            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).refreshCheckCart();
            }

            if (currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment) currentFragment).refreshSaleList();
            }
        } else {
            List<SdkProductCK> checkItems = ProductCheckDao.getInstance().queryList("planUid=-1 AND participantUid=-1",
                    null);
            LogUtil2.printLong("getLastCheckZero funPLUs = " + GlobalState.checkoutContext.pendingProducts);
            loadCheckProducts(checkItems);
        }
    }

    public void clearPendingProducts() {
        // Each pending product is removed from the checkout before the list is cleared. Clearing
        // first would leave them in the checkout.
        for (Product pendingProduct : GlobalState.checkoutContext.pendingProducts) {
            GlobalState.checkoutContext.removeProduct(pendingProduct);
        }
        GlobalState.checkoutContext.pendingProducts.clear();

        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(1);
        }

        if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(1);
        }
    }

    @Subscribe
    public void onPrepayEvent(final PrepayEvent event) {
        // Only type 1 events complete appointments.
        if (event.getType() != 1) {
            return;
        }
        if (GlobalState.checkoutContext.sellingData.appointment != null) {
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.appointments)) {
                for (Appointment item : GlobalState.checkoutContext.sellingData.appointments) {
                    AppointmentRequests.completeAppointment(this, item.getUid(), event.getTicketUid(), new ApiCallback() {
                        public void success(ApiRespondData respondData) {
                        }

                        public void error(ApiRespondData respondData) {
                        }
                    });

                }
                // With several appointments, the ticket is marked prepaid as soon as the requests
                // are queued, without waiting for any reply. A single appointment sets it only on
                // success.
                GlobalState.checkoutContext.setTicketPrepaid(true);
            } else {
                AppointmentRequests.completeAppointment(this, GlobalState.checkoutContext.sellingData.appointment.getUid(), event.getTicketUid(), new ApiCallback() {
                    public void success(ApiRespondData respondData) {
                        GlobalState.checkoutContext.setTicketPrepaid(true);
                    }

                    public void error(ApiRespondData respondData) {
                    }
                });
            }

        }
    }

    private void showFlowInAdvance() {
        PopupFlowInAdvanceFragment dialogFragment = PopupFlowInAdvanceFragment.newInstance();
        // The confirmed amount and category go straight to the confirmation step.
        dialogFragment.setResultCallback(new PopupFlowInAdvanceFragment.AmountConfirmListener() {
            @Override
            public void onAmountConfirmed(BigDecimal amount, String category) {
                showFlowInConfirm(amount, category);
            }
        });
        addFragment(dialogFragment);
    }

    private DownloadHelper apkUpdater;
    boolean quietUpgrade;

    private void attachCustomer(SdkCustomer sdkCustomer) {
        if (sdkCustomer.getEnable() == 0) {
            showShortToastById(R.string.customer_disable);
            clearCustomerInfo();
            if (adVisible || fullScreenEnabled) {
                handleHangReceipts();
                fullScreenEnabled = false;
            }

            return;
        }

        String expireDate = sdkCustomer.getExpiryDate();
        if (!StringUtils.isBlank(expireDate)) {
            if (expireDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                showShortToastById(R.string.customer_expired);
                clearCustomerInfo();
                if (adVisible || fullScreenEnabled) {
                    handleHangReceipts();
                    fullScreenEnabled = false;
                }

                return;
            }
        }

        attachedCustomer = sdkCustomer;
        GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;

        CustomerApi.queryCustomerAttachedInfo(tag, sdkCustomer.getUid());
        addRequestTag(tag + "customerAttachedInfo");

        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CUSTOMER);
        CDCustomer cdCustomer = new CDCustomer();
        cdCustomer.setId(sdkCustomer.getUid());
        cdCustomer.setName(sdkCustomer.getName());
        cdCustomer.setMoney(sdkCustomer.getMoney());
        cdCustomer.setPoint(sdkCustomer.getPoint());
        cdCustomer.setNumber(sdkCustomer.getNumber());
        clientDisplayEvent.setCDCustomer(cdCustomer);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);
    }

    /**
     * 有新的网络订单的处理
     */
    private void onNewWebOrderArrived() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            MessageHelper.refreshWebOrderCount();
            ((MainSellFragment) currentFragment).resetHeaderDisplay();

            if (SettingsStore.isWebOrderNotifyEnabled()) {
                showWebOrderMessage(ViewUtils.getString(R.string.new_web_order_coming));
            }
        }

        if (currentFragment.getClass() == MainSearchFragment.class) {
            MessageHelper.refreshWebOrderCount();
            ((MainSearchFragment) currentFragment).refreshNoticeCount();

            if (SettingsStore.isWebOrderNotifyEnabled()) {
                showWebOrderMessage(ViewUtils.getString(R.string.new_web_order_coming));
            }
        }
    }

    /**
     * 提交到Host处理
     */
    public void submitCartToHost() {
        if (!AppSettings.enableDelayedPrint) {
            if (AppSettings.managerCommFunction == 0
                    || AppSettings.managerCommFunction == 4) {
                ManagerHangReceipt.appendToReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData, true);

                resetSellState();
                showShortToastById(R.string.host_add_to_success);
            } else {
                ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData);
                showShortToastById(R.string.host_add_to_success);
            }
        } else {
            List<SdkRestaurantTable> tables = GlobalState.checkoutContext.currentHangReceipt.getSdkRestaurantTables();

            String markNO;
            if (ListUtil.isNotEmpty(tables)) {
                StringBuilder tableNames = new StringBuilder(32);

                tableNames.append(tables.get(0).getRestaurantAreaName());
                tableNames.append(" -- ");

                for (SdkRestaurantTable tmpTable : tables) {
                    tableNames.append(tmpTable.getName());
                    tableNames.append(",");
                }

                if (tableNames.length() > 0) {
                    tableNames.deleteCharAt(tableNames.length() - 1);
                }

                if (!TextUtils.isEmpty(GlobalState.checkoutContext.currentHangReceipt.getShowName())) {
                    tableNames.append("(");
                    tableNames.append(GlobalState.checkoutContext.currentHangReceipt.getShowName());
                    tableNames.append(")");
                }

                markNO = tableNames.toString();
            } else {
                markNO = GlobalState.checkoutContext.currentHangReceipt.getMarkNO();
            }

            final boolean zeroCountEnable = !AppSettings.enableAutoPrintTicket;
            TableCommitInputFragment tableCommitInputFragment = TableCommitInputFragment.newInstance(GlobalState.checkoutContext.currentHangReceipt.getCnt(), markNO, zeroCountEnable ? 1 : 0);
            //不能修改就餐人数
            tableCommitInputFragment.setPeopleCntEditable(false);
            tableCommitInputFragment.setAllowZeroCount(true);
            tableCommitInputFragment.setWaitFlag(GlobalState.checkoutContext.currentHangReceipt.getFlag() == 5);

            if (GlobalState.sdkRestaurantAreas.size() == 0) {
                tableCommitInputFragment.setPeopleCntVisible(false);
            }

            tableCommitInputFragment.setResultCallback(new TableCommitInputFragment.CommitListener() {
                @Override
                public void onCommit(int cnt, String remark, SdkGuider chooseGuider, String orderName, boolean waitForFood, boolean quickPrint) {
                    GlobalState.checkoutContext.sellingData.remark = remark;
                    GlobalState.checkoutContext.sellingData.showName = orderName;
                    GlobalState.checkoutContext.sellingData.guider = chooseGuider;

                    for (Product tmpProduct : GlobalState.checkoutContext.sellingData.resultPlus) {
                        List<SdkGuider> guiders = tmpProduct.getSdkGuiders();
                        if (guiders == null) {
                            guiders = new ArrayList<>();
                        }

                        if (chooseGuider != null) {
                            guiders.add(chooseGuider);
                            tmpProduct.setSdkGuiders(guiders);
                        }
                    }


                    if (AppSettings.managerCommFunction == 0
                            || AppSettings.managerCommFunction == 4) {
                        ManagerHangReceipt.appendToReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData, quickPrint);
                        resetSellState();
                        showShortToastById(R.string.host_add_to_success);

                    } else {
                        ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData);
                        showShortToastById(R.string.host_add_to_success);
                    }
                }
            });
            addFragment(tableCommitInputFragment);
        }
    }

    private void chooseShunFengCargoType(final String orderNo) {
        WebOrderHelper.queryPlatformConstants("ShunFeng", 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                if (!result.isSuccess()) {
                    String[] messages = result.getMessages();
                    LogUtil2.logError("chl", " error message : " + Arrays.toString(messages));
                    if (messages != null && messages.length > 0) {
                        PosApplication.getInstance().showToast(messages[0]);
                    }
                    return;
                }

                DeliverGoodsType deliverGoodsType = (DeliverGoodsType) result.getResult();

                if (deliverGoodsType != null && !ListUtil.isEmpty(deliverGoodsType.getCargoTypes())) {
                    List<DeliverGoodsType.CargoTypesBean> cargoTypesBeans = deliverGoodsType.getCargoTypes();
                    ArrayList<DeliverGoodsType.CargoTypesBean> tmps = new ArrayList<>();
                    tmps.addAll(cargoTypesBeans);
                    DeliverGoodsTypeDialog deliverGoodsTypeDialog = DeliverGoodsTypeDialog.newInstance(tmps);
                    deliverGoodsTypeDialog.showInActivity(instance);
                    deliverGoodsTypeDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            int cargoTypeId = data.getIntExtra("type_id", -1);
                            List<ProductOrderAndItems> list = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 1);
                            if (ListUtil.isNotEmpty(list)) {
                                ProductOrderAndItems orderAndItems = list.get(0);
                                orderAndItems.setState(102);
                                orderAndItems.setCargoType(cargoTypeId);

                                ArrayList<ProductOrderAndItems> orders = new ArrayList<>();
                                orders.add(orderAndItems);
                                WebOrderExecutor.getInstance().addOrders(orders);
                            }
                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onConfirmCancel() {

                        }
                    });
                } else {
                    showShortToastById(R.string.can_not_get_message);
                }
            }

            @Override
            public void error(ApiRespondData result) {
            }
        });
    }

    private void chooseDeliveryType(final String orderNo) {
        DeliverCancelDialog2 deliverCancelDialog2 = DeliverCancelDialog2.newInstance(GlobalState.deliverBeans);
        deliverCancelDialog2.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                int typeId = data.getIntExtra("type_id", -1);
                if (typeId == 0 || typeId == 2) {
                    List<ProductOrderAndItems> list = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 1);
                    if (ListUtil.isNotEmpty(list)) {
                        ProductOrderAndItems orderAndItems = list.get(0);
                        orderAndItems.setState(103);
                        orderAndItems.setCargoType(null);

                        ArrayList<ProductOrderAndItems> orders = new ArrayList<>();
                        orders.add(orderAndItems);
                        WebOrderExecutor.getInstance().addOrders(orders);
                    }
                } else if (typeId == 4) {
                    // 选择顺丰，则展示二级弹框
                    chooseShunFengCargoType(orderNo);
                } else {
                    // 选择其他配送方式
                    List<ProductOrderAndItems> list = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 1);
                    if (ListUtil.isNotEmpty(list)) {
                        ProductOrderAndItems orderAndItems = list.get(0);
                        orderAndItems.setState(102);
                        orderAndItems.setCargoType(null);

                        ArrayList<ProductOrderAndItems> orders = new ArrayList<>();
                        orders.add(orderAndItems);
                        WebOrderExecutor.getInstance().addOrders(orders);
                    }
                }
            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onConfirmCancel() {

            }
        });
        deliverCancelDialog2.showInActivity(instance);
    }

    private void handlePaymentResult(PaymentResult res, SdkTicketPayment sdkTicketPayment) {
        int sentState = res.getResultCode();

        if (sentState == 0) {
            showShortToastById(R.string.pay_success);
        } else {
            String errorString = res.getErrorMsg();
            if (errorString != null) {
                showShortToastText(errorString);
            } else {
                showShortToastById(R.string.order_pay_unconfirm_warning);
            }
        }

        // 获取第三方支付
        List<SdkThirdPartyPayment> sdkThirdPartyPayments = res.getThirdPartyPayments();
        if (ListUtil.isNotEmpty(sdkThirdPartyPayments)) {
            SdkThirdPartyPayment thirdPartyPayment = sdkThirdPartyPayments.get(0);
            String thirdPaySn = thirdPartyPayment.getSn();
            LogUtil2.logError("chl", "thirdPaySn >>> " + thirdPaySn);

            GlobalState.checkoutContext.sellingData.remark = GlobalState.checkoutContext.sellingData.remark != null
                    ? GlobalState.checkoutContext.sellingData.remark + "(" + thirdPaySn + ")" : thirdPaySn;
        }

        // 创建小票Entity
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
        sdkTicketPayments.add(sdkTicketPayment);
        TicketUtil ticketUtil = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, sdkTicketPayments);
        List<Product> tmpProducts = new ArrayList<>();
        for (Product p : GlobalState.checkoutContext.sellingData.resultPlus) {
            tmpProducts.add(p.deepCopy());
        }

        ticketUtil.setProducts(tmpProducts);

        // 第三方支付
        ticketUtil.setThirdPartyPayments(sdkThirdPartyPayments);

        if (ListUtil.isNotEmpty(sdkTicketPayments) && (sdkTicketPayments.size() == 1
                && (OnlinePaymentService.isVellerelErpPayMethod(sdkTicketPayments.get(0).getPayMethodCode())
                || OnlinePaymentService.isDuplicatePaymentError(sdkTicketPayments.get(0).getPayMethodCode()))
                || OnlinePaymentService.isFuiouPayMethod(sdkTicketPayments.get(0).getPayMethodCode()))) {
            ticketUtil.setChangeAmount(sdkTicketPayments.get(0).getAmount());
        }

        // 设置会员信息
        if (GlobalState.checkoutContext.sellingData.loginMember != null) {
            SdkCustomer customer = null;
            try {
                customer = GlobalState.checkoutContext.sellingData.loginMember.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (customer != null) {
                BigDecimal customerMemberPointCat = GlobalState.checkoutContext.sellingData.appliedCustomerPoint.add(BigDecimal.ZERO);
                BigDecimal customerMoneyCat = GlobalState.checkoutContext.sellingData.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                ticketUtil.setCustomerInfo(customer, BigDecimal.ZERO, customerMemberPointCat, BigDecimal.ZERO, customerMoneyCat);
            }
        }

        // 流水号
        String markNo = GlobalState.checkoutContext.sellingData.markNo;

        if (!AppSettings.enableCardPayment) {
            if (AppSettings.enableTicketPreview) {
                long tmpMarkNo = 1;
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    tmpMarkNo = GlobalState.cashierSeq + 1;
                }

                DecimalFormat df = new DecimalFormat("00");
                String tmpS = df.format(tmpMarkNo);
                if (AppSettings.managerCommFunction == 4) {
                    tmpS = AppSettings.tableNoText + tmpS;
                }
                markNo = tmpS;
            } else {
                long hangNo = SettingsStore.getNextMarkNo();
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    hangNo = GlobalState.pendingSyncCount;
                }

                markNo = hangNo + "";
            }
        }

        ticketUtil.setMarkNO(markNo);
        ticketUtil.setRemark(GlobalState.checkoutContext.sellingData.remark);

        if (GlobalState.checkoutContext.sellingData.discountResult != null) {
            ticketUtil.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
            ticketUtil.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
            ticketUtil.setRounding(GlobalState.checkoutContext.sellingData.discountResult.getRounding());
        }

        ticketUtil.setSentState(sentState);
        ticketUtil.checkout();
    }


    /**
     * 检查App更新
     */
    private void checkAppUpdate() {
        Map<String, Object> checkAppVarsMap = new HashMap<>(3);
        String clientType = "ANDROID_PAD_" + "aiSelfCheckout".toUpperCase();
        checkAppVarsMap.put("clientType", clientType);
        checkAppVarsMap.put("account", GlobalState.valririoAccount.getAccount());

        String json = JsonUtil.getInstance().toJson(checkAppVarsMap);
        String sign = CryptoUtil.sign(json, GlobalState.valririoAccount.getPassword());

        final String requestUrl = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/version/queryLatestUserUpdateVersion");
        ApiRequester.sendWithSignature(requestUrl, this, checkAppVarsMap, SdkUpgrade.class, null, sign, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                if (result.isSuccess()) {
                    final SdkUpgrade upgrade = (SdkUpgrade) result.getResult();

                    if (upgrade == null) {
                        LogUtil2.printLong("云端未配置该账号UserUpdateVersion或该更新已过期");
                        return;
                    }

                    String currentEdition = KeyboardUtil.getVersionName();
                    String expiredDateTime = KeyboardUtil.getNowDateTime();

                    if (KeyboardUtil.compareVersions(upgrade.getEdition(), currentEdition) <= 0 || upgrade.getExpiredDateTime().compareTo(expiredDateTime) <= 0) {
                        LogUtil2.printLong("已经是最新版本了");
                        return;
                    }

                    apkUpdater = new DownloadHelper("cn.valririo.www.valririo_pos_android_new.aiSelfCheckout");

                    // 查询到更新版本
                    if (upgrade.getQuiet() != null && upgrade.getQuiet() == 1) {
                        quietUpgrade = true;
                        apkUpdater.download(upgrade.getUrl(), upgrade.getEdition(), KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
                    } else {
                        String message = upgrade.getNews();
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.app_upgrade, KeyboardUtil.getAppName());
                        }

                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage(getString(R.string.title_new_vsesion), message);
                        warningDialogFragment.setOkText(getString(R.string.text_app_upgrade));
                        warningDialogFragment.showInActivity(instance);
                        warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                showShortToastById(R.string.app_updating);

                                apkUpdater.download(upgrade.getUrl(), upgrade.getEdition(), KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
                            }

                            @Override
                            public void onSkipCancel() {

                            }

                            @Override
                            public void onConfirmCancel() {

                            }
                        });
                    }
                } else {
                    showShortToastText(getString(R.string.query_new_version_error));
                }
            }

            @Override
            public void error(ApiRespondData result) {
                showShortToastText(getString(R.string.query_new_version_error));
            }
        });
    }

    @Subscribe
    public void onApkDownloadCompleteEvent(DownloadFinishedEvent downloadFinishedEvent) {
        if (!quietUpgrade) {
            apkUpdater.installApk();
        } else {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessage(getString(R.string.message_install_app));
            warningDialogFragment.showInActivity(this);
            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    apkUpdater.installApk();
                }

                @Override
                public void onSkipCancel() {

                }

                @Override
                public void onConfirmCancel() {

                }
            });
        }
    }

    public void showPassProductUseDialog() {
        LogUtil2.logError("chl", "========showPassProductUseDialog==========");
        if (!allowProductAdd || GlobalState.checkoutContext.sellingData.usePassProductOption != 0) {
            return;
        }

        boolean hasPassProductCost = false;
        for (Product p : GlobalState.checkoutContext.sellingData.resultPlus) {
            if (p.getSdkCustomerPassProductCost() != null) {
                hasPassProductCost = true;
                break;
            }
        }

        if (!hasPassProductCost) {
            return;
        }

        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.confirm_use_pass_product);
        warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                GlobalState.checkoutContext.sellingData.usePassProductOption = 1;
            }

            @Override
            public void onSkipCancel() {
                GlobalState.checkoutContext.sellingData.usePassProductOption = -1;
                GlobalState.checkoutContext.recalculate();
            }

            @Override
            public void onConfirmCancel() {
                GlobalState.checkoutContext.sellingData.usePassProductOption = -1;
                GlobalState.checkoutContext.recalculate();
            }
        });
        warningDialogFragment.showInActivity(instance);
    }
}
