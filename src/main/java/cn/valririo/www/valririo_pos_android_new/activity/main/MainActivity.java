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
import cn.valririo.www.update.ApkUpdater;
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
    private ApkUpdater apkUpdater;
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
    List<com.liulishuo.filedownloader.a_2> downloadTasks;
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
                    List<SdkProduct> sdkProducts = ProductDao.getInstance().searchProducts(scanString, 0, 0,
                            GlobalState.checkoutContext.searchMode);
                    if (sdkProducts.size() == 0) {
                        // Barcode search runs only when handleScanCode did not consume the string.
                        if (!handleScanCode(scanString)) {
                            searchBarcode(scanString);
                        }
                    } else if (sdkProducts.size() == 1) {
                        SdkProduct sdkProduct = sdkProducts.get(0);
                        // The new line starts at the product's minimum sell quantity, not at 1.
                        Product product = new Product(sdkProduct, sdkProduct.getSellMiniQty());
                        addProduct(product, true);
                    } else {
                        showProductSelector(scanString, sdkProducts);
                    }
                    // Cleared after dispatch so the next scan does not append to this one.
                    scanBuffer.delete(0, scanBuffer.length());
                }
            }
        };
        primarySign = 1;
        secondarySign = 1;
        tertiarySign = 1;
        signUp = 1;
        signNone = 0;
        signDown = -1;
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 0: {
                        // Message 0 also records the task's "tag" id in downloadedIds; message 1
                        // only counts.
                        downloadedIds.add(message.getData().getLong("tag"));
                        downloadedCount++;
                        // Integer percent of finished downloads: with 4 tasks, the third finished
                        // message gives 3 * 100 / 4 = 75. Both message types advance the same
                        // counter, so the bar reaches 100 once every task has reported either way.
                        int progress = downloadedCount * 100 / downloadTasks.size();
                        percent.setText("" + progress);
                        percentTv.setText(getString(R.string.download_second_ad_resourse) + progress + "%");
                        break;
                    }
                    case 1: {
                        downloadedCount++;
                        int progress = downloadedCount * 100 / downloadTasks.size();
                        if (progress == -1) {
                            llProgress.setVisibility(View.GONE);
                            break;
                        }
                        // At 100% the progress bar is hidden and event 3 goes both to the
                        // in-process bus and to the client display service.
                        if (progress == 100) {
                            llProgress.setVisibility(View.GONE);
                            ClientDisplayEvent event = new ClientDisplayEvent(3);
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
                refreshDownloadState();
            }
        };
        downloadedCount = 0;
        downloadTasks = new ArrayList<>();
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
            returnToWelcome();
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

        SyncManager.getInstance().start();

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
        return AppSettings.defaultPrinterIndex == 1
                || AppSettings.defaultPrinterIndex == 3
                || AppSettings.defaultPrinterIndex == 5
                || AppSettings.defaultPrinterIndex == 6
                || AppSettings.defaultPrinterIndex == 7;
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

            SdkCustomer loginMember = GlobalState.checkoutContext.session.loginMember;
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

        PosApplication.hardwareManager.attach(this);

        lastActivityTime = System.currentTimeMillis();
        // AI views refresh only on the sell screen and not for printer index 7; the input time is
        // reset first.
        if (currentFragment != null && currentFragment.getClass() == MainSellFragment.class
                && AppSettings.defaultPrinterIndex != 7) {
            KeyboardUtil.lastInputTime = System.currentTimeMillis();
            ((MainSellFragment) currentFragment).refreshAiViews();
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
        PosApplication.hardwareManager.detach();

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
}
