/*
 * Drives cashier login on the POS: an encrypted store-account signin, an optional server time
 * check, and a match of the typed job number and password against enabled local cashiers. After a
 * local match, three requests (user info, child store flag, commission info) run in parallel, each
 * setting a ready flag; the last to answer sends the cashier signin. The signin result, or an
 * offline fallback on network error, resumes or opens a handover and launches home. Every reply
 * arrives in onHttpRespond and is routed by tag. On first window focus, a pending database sync
 * runs first, and auto login is only scheduled (for selfSale) after that sync finishes.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.HandoverReceipt;
import cn.valririo.www.http.AccountSyncer;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.UsbHostManager;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.app.ValririoApp;
import cn.valririo.www.valririo_pos_android_new.base.ActivityNavigator;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.view.SoftKeyboardStateHelper;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SystemDatetime;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.upload.LogUploader;
import hardware.factory.HardwareFactory;
import hardware.printer.PrinterRegistry;
import hardware.my_card_reader.UsbCardReader;
import hardware.secondary_display.PresentationService;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierLoginActivity extends BaseActivity {

    /**
     * Suffixes appended to the activity's tag to form each request tag. onHttpRespond compares the
     * reply tag with tag plus one of these to decide which handler runs.
     */
    private final String handoverTag = "handover";
    private final String getUserTag = "getUser";
    private final String loginTag = "login";
    private final String accountLoginTag = "accountLogin";
    private final String systemTimeTag = "systemtime";
    private final String isChildStoreTag = "isChildStore";
    private final String commissionInfoTag = "queryCommisionDistributedInfo";
    /**
     * Filled by ButterKnife.bind in onCreate through the generated binder and set back to null by
     * its unbind.
     */
    @Bind(R.id.account_tv)
    FormEditText accountTv;
    @Bind(R.id.password_tv)
    FormEditText passwordTv;
    @Bind(R.id.login_btn)
    Button loginBtn;
    @Bind(R.id.login_ll)
    LinearLayout loginLl;
    @Bind(R.id.version_tv)
    TextView versionTv;
    @Bind(R.id.industry_sp)
    Spinner industrySp;
    @Bind(R.id.history_handover_btn)
    Button historyHandoverBtn;
    @Bind(R.id.bg_iv)
    NetworkImageView bgIv;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    /**
     * jobNumber and password are captured when the local match runs and reused when signin is
     * finally sent. loginDatetime is restamped just before that send.
     */
    private String loginDatetime;
    private String jobNumber;
    private String password;
    /**
     * Set by loginWithLocalCashier; restoreCashierSession reads its uid, and signin responses log
     * its name, so it must be set before any signin reply.
     */
    private SdkCashier sdkCashier;
    private IndustryAdapter industryAdapter;
    private UsbCardReader cardReader;
    /**
     * Top margin that would put the login panel just above the soft keyboard. It is computed on
     * keyboard open and compared with the login_img_top dimension on both open and close.
     */
    private int keyboardOffset = 20;
    /**
     * Starts from the saved setting and changes only when a different spinner item is chosen. It
     * is passed to the home screen and drives the adapter's highlight.
     */
    private int industryIndex = AppSettings.industryIndex;

    // 启动来源，取自Intent的"from"参数
    private int launchSource;

    // 是否需要默认账号登录的提醒
    private boolean needDefaultHint = SettingsStore.isDefaultHintNeeded();
    /**
     * Tap counter and window start for the hidden version-text relogin in setupVersionSecretLogin.
     */
    private int count = 0;
    private long lastVersionTapTime;


    /**
     * Set when a signin succeeds, so later login button presses do not start another round. It is
     * cleared again only when the user opens date settings from the clock warning.
     */
    private boolean loginResponded = false;
    // 用户信息、子门店、佣金信息三个请求都完成后才发起收银员登录
    private boolean userInfoReady = false;
    private boolean childStoreReady = false;
    private boolean commissionReady = false;

    /**
     * What 111 is the only message acted on; it runs autoLoginCashier on this handler's thread.
     * scheduleAutoLogin posts it either at once or after 500 ms.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                autoLoginCashier();
            }
        }
    };
    /**
     * True while a relogin started by the version taps is pending. The account signin reply then
     * only dismisses loading instead of continuing into cashier login.
     */
    private boolean isRelogin = false;

    @OnClick({R.id.login_btn, R.id.history_handover_btn})
    public void onClick(View view) {
        // Guards both buttons against rapid repeat taps and against any tap while isLoading is
        // set.
        if (KeyboardUtil.isFastClick() || isLoading) {
            return;
        }

        switch (view.getId()) {
            case R.id.login_btn:
                // 硬件组件尚未初始化完成，超过30秒则重新初始化
                if (GlobalState.defaultPrintMode == null) {
                    showShortToastById(R.string.component_init_ing);

                    // Times are in milliseconds. For example, a press 31 s after lastSyncTime also
                    // resets and resumes the hardware manager, while a press at 10 s only shows
                    // the toast.
                    if (System.currentTimeMillis() - GlobalState.lastSyncTime > 30000L) {
                        ValririoApp.hardwareManager.onReset();
                        ValririoApp.hardwareManager.onResume(this);
                    }

                } else if (GlobalState.defaultPrintMode == 0) {
                    // A print mode of 0 blocks login and shows the session tag text instead.
                    showShortToastText(GlobalState.sessionTag);
                } else {

                    // Starts the chain at the store account signin. It is skipped once a cashier
                    // signin has succeeded.
                    if (!loginResponded) {
                        requestAccountRelogin();
                    }
                }

                break;

            case R.id.history_handover_btn:
                addFragment(HistoryHandoverFragment.newInstance());
                break;

            default:
                break;
        }
    }

    /**
     * Reads both fields and queries enabled cashiers with exactly that job number and password. On
     * a match it hides the keyboard, shows loading and fires the three preparatory requests. With
     * no match it shows an error and returns focus to the password field.
     */
    private void loginWithLocalCashier() {
        jobNumber = accountTv.getText().toString();
        password = passwordTv.getText().toString();

        // 本地查找账号密码是否匹配
        ArrayList<SdkCashier> localCashiers = CashierDao.getInstance().query("jobNumber=? AND password=?"
                + " AND enable=?", new String[]{jobNumber, password, "1"});
        if (localCashiers.size() > 0) {
            KeyboardUtil.hideKeyboard(accountTv);
            showDefaultLoading();
            // If several rows match, only the first is used.
            sdkCashier = localCashiers.get(0);
            // The flags are cleared before the requests go out, so a true value left from an
            // earlier attempt cannot send signin before this round's replies arrive.
            userInfoReady = false;
            childStoreReady = false;
            commissionReady = false;

            requestUserInfo();

            requestChildStoreCheck();

            requestCommissionInfo();
            LogUtil2.printLong("sdkCashier = " + sdkCashier.getName());
        } else {
            dismissLoading();
            showShortToastById(R.string.cashier_login_error);
            passwordTv.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing from extra gives 0, which is the only value that lets this screen start the
        // app services here and in onServiceInitedOK.
        launchSource = getIntent().getIntExtra("from", 0);
        GlobalState.checkoutContext = new SellingManager();
        setContentView(R.layout.activity_cashier_login);
        // Must follow setContentView, because every listener below uses the bound fields.
        ButterKnife.bind(this);

        registerBus();

        setupVersionSecretLogin();

        ValririoApp.hardwareManager.onReset();
        ValririoApp.hardwareManager.onResume(this);
        UsbHostManager.enabled = true;
        GlobalState.cashierData = new CashierData(null);

        // Together with the password watcher, this keeps the login button enabled only while both
        // fields are non-empty. Each watcher checks its own text and the other field's length.
        accountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && passwordTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && accountTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordTv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter, D-pad center or numpad Enter on key down acts as a login button press.
                // Returning true consumes the event; other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    loginBtn.performClick();
                    return true;
                }

                return false;
            }
        });

        SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        helper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                LogUtil2.printLong("keyboardHeightInPx = " + keyboardHeightInPx);
                final int rlHeight = loginLl.getHeight();
                LogUtil2.printLong("rlHeight = " + rlHeight);
                final Point size = KeyboardUtil.getScreenSize(CashierLoginActivity.this);
                final int windowHeight = size.y;
                LogUtil2.printLong("windowHeight = " + windowHeight);
                // For example, a 1080 px window, a 400 px keyboard and a 300 px panel give 1080 -
                // 400 - 300 - 25 = 355. The panel moves only when this is below the login_img_top
                // dimension.
                keyboardOffset = windowHeight - keyboardHeightInPx - rlHeight - 25;
                if (keyboardOffset < getDimen(R.dimen.login_img_top)) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginLl.getLayoutParams();

                    // Animates the panel's top margin from login_img_top to the computed offset
                    // over 100 ms, reapplying the layout params on each frame.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(getDimen(R.dimen.login_img_top), keyboardOffset);
                    valueAnimator.setDuration(100);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            LogUtil2.printLong("animation.getAnimatedValue() = " + animation.getAnimatedValue());
                            params.topMargin = (int) animation.getAnimatedValue();
                            loginLl.setLayoutParams(params);
                        }
                    });

                    valueAnimator.start();
                }
            }

            @Override
            public void onSoftKeyboardFoucusChanged(View oldFoucusView, View newFoucusView) {
                LogUtil2.printLong("oldFocus = " + oldFoucusView + ", newFocus = " + newFoucusView);
            }

            @Override
            public void onSoftKeyboardClosed() {
                LogUtil2.printLong("onSoftKeyboardClosed");
                // Reuses the offset from the last keyboard open to tell whether the panel was
                // moved. If it was, the margin animates from its current value back to
                // login_img_top.
                if (keyboardOffset < getDimen(R.dimen.login_img_top)) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginLl.getLayoutParams();

                    ValueAnimator valueAnimator = ValueAnimator.ofInt(params.topMargin, getDimen(R.dimen.login_img_top));
                    valueAnimator.setDuration(100);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            LogUtil2.printLong("animation.getAnimatedValue() = " + animation.getAnimatedValue());
                            params.topMargin = (int) animation.getAnimatedValue();
                            loginLl.setLayoutParams(params);
                        }
                    });

                    valueAnimator.start();
                }
            }
        });

        // When the company is toocool, the industry spinner is hidden and gets no adapter or
        // listener, so industryIndex keeps its initial value.
        if ("toocool".equals(AppSettings.company)) {
            industrySp.setVisibility(View.GONE);
        } else {
            industryAdapter = new IndustryAdapter();
            industrySp.setAdapter(industryAdapter);
            industrySp.setSelection(AppSettings.industryIndex);
            industrySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Callbacks for the already-selected position are ignored, so the first
                    // selection report after setSelection changes nothing. A real change stores
                    // the new index, writes the settings shown and redraws the list to move the
                    // highlight.
                    if (industryIndex != position) {
                        industryIndex = position;
                        SettingsStore.setIndustryIndex(0);
                        AppSettings.managerCommFunction = 0;
                        industryAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Posted to the field's queue, so the panel is shown after the view is attached.
        accountTv.post(new Runnable() {
            @Override
            public void run() {
                loginLl.setVisibility(View.VISIBLE);
            }
        });

        // Services are started only for a launch without a from extra and only while SystemService
        // has no instance. On API 17 and later the presentation service is stopped and then
        // started again.
        if (launchSource == 0 && SystemService.getInstance() == null) {
            PosApplication.getInstance().startAllService();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                LogUtil2.printLong("PresentationService start");
                stopService(new Intent(this, PresentationService.class));
                startService(new Intent(this, PresentationService.class));
            }
        }

        accountTv.post(new Runnable() {
            @Override
            public void run() {
                // Shows the default-account hint as an error on the account field, unless the
                // company is sorting.
                if (needDefaultHint && !AppSettings.company.equals("sorting")) {
                    accountTv.setError(ViewUtils.getString(R.string.cashier_default_login));
                }
                String bgPath = null;
                // Uses the file URL of the first second-screen ad with type 0 and title bg (any
                // case) as the background. With no such ad, or a blank path, the bundled default
                // image is shown.
                if (ListUtil.isNotEmpty(GlobalState.secondScreenAds)) {
                    for (SyncSecondScreenAD ssAd : GlobalState.secondScreenAds) {
                        if (ssAd.getAdType() == 0 && ssAd.getTitle() != null && ssAd.getTitle().equalsIgnoreCase("bg")) {
                            bgPath = ssAd.getFileUrl();
                            break;
                        }
                    }
                }

                LogUtil2.printLong("bgPath = " + bgPath);
                if (StringUtils.isBlank(bgPath)) {
                    bgIv.setDefaultImageResId(R.drawable.default_bg);
                } else {
                    // The default image also covers a failed remote load. The ad path is appended
                    // to the store image base URL.
                    bgIv.setErrorImageResId(R.drawable.default_bg);
                    String imgUrl = ApiUrlConfig.getStoreImageUrl() + bgPath;
                    LogUtil2.printLong("imgUrl = " + imgUrl);
                    bgIv.setImageUrl(imgUrl, PosApplication.getImageLoader());
                }
            }
        });

        versionTv.setText(getString(R.string.cashier_login_version) + ": " + KeyboardUtil.getVersionName());

        // A card reader failure is logged and does not stop the screen. If the constructor throws,
        // cardReader stays null and the destroy call in onDestroy falls into its catch.
        try {
            cardReader = new UsbCardReader();
            cardReader.initDevice();
        } catch (Exception e) {
            OperateLogger.logCode4001("明泰读卡器初始化失败，" + e.getMessage());
            e.printStackTrace();
        }

        System.out.println("资源文件夹:" + getString(R.string.res_folder_name));


    }

    /**
     * Runs when the window first gains focus. It uploads logs, starts face detection and picks the
     * hardware device, then either syncs pending database entities or schedules auto login. The
     * version dialog and first-run flags are handled after that.
     */
    @Override
    protected boolean onFirstWindowFocus() {

        LogUploader.uploadLogs();

        FaceController.faceDetectInit();

        GlobalState.hardwareDevice = HardwareFactory.getHardware();

        if (ListUtil.isNotEmpty(EncryptedDbHelper.syncEntities)) {
            startDatabaseUpdate();
        } else {
            scheduleAutoLogin(true);
        }

        showVersionUpdateDialog();

        initFirstRunFlags();

        return super.onFirstWindowFocus();
    }

    /**
     * Does nothing unless the company is selfSale. The first-focus path posts with the 500 ms
     * delay; after a finished sync, onProgress posts at once.
     */
    private void scheduleAutoLogin(boolean delayed) {
        if ("selfSale".equals(AppSettings.company)) {
            if (delayed) {
                handler.sendEmptyMessageDelayed(111, 500);
            } else {
                handler.sendEmptyMessage(111);
            }
        }
    }

    /**
     * Looks up the last used job number among enabled cashiers, fills both fields and presses
     * login through onClick, so the fast-click and loading guards still apply. If no cashier is
     * found, a dialog names the job number; confirming repeats the lookup, and the cancel buttons
     * leave manual entry.
     */
    private void autoLoginCashier() {
        String lastJobNumber = SettingsStore.getLastJobNumber();
        ArrayList<SdkCashier> localCashiers = CashierDao.getInstance().query("jobNumber=?"
                + " AND enable=?", new String[]{lastJobNumber, "1"});
        if (localCashiers != null && localCashiers.size() > 0 && localCashiers.get(0) != null) {
            SdkCashier cashier = localCashiers.get(0);
            accountTv.setText(cashier.getJobNumber());
            passwordTv.setText(cashier.getPassword());
            onClick(loginBtn);
        } else {
            WarningDialogFragment dialog = WarningDialogFragment.ofMessage(getString(R.string.auto_login_notice, lastJobNumber));
            dialog.setOkText(getString(R.string.has_added));
            dialog.setCancelText(getString(R.string.choose_hand_input));
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {

                @Override
                public void onResult(Intent data) {
                    autoLoginCashier();
                }

                @Override
                public void onSkipCancel() {
                }

                @Override
                public void onConfirmCancel() {
                }
            });
            dialog.showInActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors from releasing the card reader are logged and swallowed, so super.onDestroy
            // always runs.
            cardReader.destroy();
        } catch (Exception e) {
            OperateLogger.logCode4001("明泰读卡器销毁失败，" + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Ends the current cashier's session after a handover reply. When managerCommFunction is 0 or
     * 4, it stamps the logout time and prints a handover receipt marked after-crash. It then
     * resets global cashier data, the saved account, the cache and device events, and blanks the
     * login time last.
     */
    private void clearCashierSession() {
        dismissLoading();
        if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 4) {
            GlobalState.cashierData.setLogoutDatetime(DateUtils.getNowDateTimeString());
            HandoverReceipt handoverReceipt = new HandoverReceipt(GlobalState.cashierData);
            handoverReceipt.setAfterCrash(true);
            PrintService.getInstance().print(handoverReceipt);
        }


        GlobalState.resetCashierData();
        SettingsStore.setAccount(null);
        SettingsStore.clearCache();
        GlobalState.deviceEvents.clear();
        GlobalState.cashierData.setLoginDatetime("");
    }

    private void showRevolvingAmountDialog() {
        RevolvingDialog revolvingDialog = RevolvingDialog.newInstance();
        // Only onResult moves on; both cancel callbacks do nothing, so home opens only after an
        // amount is returned.
        revolvingDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // The cast expects the dialog to put a BigDecimal under revolvingAmount. The
                // amount is saved before home is launched.
                BigDecimal revolvingAmount = (BigDecimal) data.getSerializableExtra("revolvingAmount");
                LogUtil2.printLong("revolvingAmount = " + revolvingAmount);
                GlobalState.cashierData.setRevolvingAmount(revolvingAmount);
                CashierData.saveCashierData();
                dismissLoading();
                ActivityNavigator.launchHome(CashierLoginActivity.this, industryIndex, needDefaultHint);
            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onConfirmCancel() {

            }
        });

        revolvingDialog.showInActivity(this);
    }

    /**
     * Resumes or starts a handover for sdkCashier. An unfinished handover is this cashier's latest
     * row with a blank end time, and its cashier data is reused. Otherwise new cashier data and a
     * new handover row are created. Home opens directly, except that a new session with
     * enablePrepayOnly first asks for the float amount.
     */
    private void restoreCashierSession(boolean handoverWithServer) {
        SdkHandover unfinished = HandoverDao.getInstance().findLatestByCashierUid(sdkCashier.getUid());
        boolean hasUnfinishedHandover = unfinished != null && StringUtils.isBlank(unfinished.getEndDatetime());

        if (hasUnfinishedHandover) {
            GlobalState.cashierData = unfinished.getCashierData();
            List<CashierTicketPayment> ctps = GlobalState.cashierData.getCashierTicketPayments();
            // Rebuilds the payment list with one entry per current pay method, copying amount and
            // count from the old entry with the same code, otherwise using zero. For example,
            // current methods A and B with old entries A=10 and C=5 give A=10 and B=0.
            ArrayList<CashierTicketPayment> latestCtps = new ArrayList<>(GlobalState.payMethods.size());
            for (SdkCustomerPayMethod payMethod : GlobalState.payMethods) {
                CashierTicketPayment ctp = new CashierTicketPayment();
                ctp.setSdkCustomerPayMethod(payMethod);
                ctp.setAmount(BigDecimal.ZERO);
                for (CashierTicketPayment oldCtp : ctps) {
                    if (payMethod.getCode().equals(oldCtp.getSdkCustomerPayMethod().getCode())) {
                        ctp.setAmount(oldCtp.getAmount());
                        ctp.setCount(oldCtp.getCount());
                        break;
                    }
                }

                latestCtps.add(ctp);
            }

            // Whether removeAll drops anything depends on CashierTicketPayment equality. When it
            // does, the old entries still left get their pay method's enable set to 2 and are
            // appended after the rebuilt ones.
            if (ctps.removeAll(latestCtps)) {
                for (CashierTicketPayment ctp : ctps) {
                    ctp.getSdkCustomerPayMethod().setEnable(2);
                }

                latestCtps.addAll(ctps);
            }

            GlobalState.cashierData.setCashierTicketPayments(latestCtps);
            // The resumed data is reassigned to the cashier who just signed in, and the unfinished
            // row becomes the current handover.
            GlobalState.cashierData.setLoginCashier(sdkCashier);
            GlobalState.handover = unfinished;
        } else {
            GlobalState.cashierData = new CashierData(sdkCashier);
            String loginDatetime = DateUtils.getNowDateTimeString();
            GlobalState.cashierData.setLoginDatetime(loginDatetime);

            // Only a non-negative id is used. Otherwise no handover is set and nothing is saved,
            // yet the login still continues to home.
            long handoverId = HandoverDao.getInstance().insertHandover(0, loginDatetime);
            if (handoverId > -1) {
                List<SdkHandover> newHandovers = HandoverDao.getInstance().queryHandovers("id=?", new String
                        []{handoverId + ""});
                GlobalState.handover = newHandovers.get(0);

                // The sync flag is 1 when the server accepted the signin and 0 for the offline
                // fallback.
                CashierData.saveCashierData(handoverId, handoverWithServer ? 1 : 0);
            }
        }

        if (!hasUnfinishedHandover && AppSettings.enablePrepayOnly) {
            // 记录备用金额的弹窗
            showRevolvingAmountDialog();
        } else {
            dismissLoading();
            ActivityNavigator.launchHome(this, industryIndex, needDefaultHint);
        }
    }

    /**
     * Single receiver for API replies; replies whose tag was never registered with addRequestTag
     * are ignored. The normal order is account signin, then optionally the system time check, then
     * the three parallel requests, then cashier signin.
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        if (tag.equals(this.tag + loginTag)) {
            if (apiRespondData.isSuccess()) {
                loginResponded = true;
                LogUtil2.printLong("onHttpRespond sdkCashier = " + sdkCashier.getName());
                SystemDatetime sytemDateTime = JsonUtil.getInstance().fromJson(apiRespondData.getRaw(), SystemDatetime.class);
                // When isOverTwelveHours flags the server time in a successful signin, the user is
                // asked to fix the clock. Going to settings re-arms the login button, while
                // continuing restores the session anyway.
                if (sytemDateTime != null && DateUtils.isOverTwelveHours(sytemDateTime.getServerTime())) {

                    dismissLoading();

                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.warning,
                            R.string.time_error_pls_update);
                    warningDialogFragment.setOkText(getString(R.string.time_error_to_setting));
                    warningDialogFragment.setCancelText(getString(R.string.time_error_goon));
                    warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            loginResponded = false;
                            Intent systemTimeIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                            startActivity(systemTimeIntent);
                        }

                        @Override
                        public void onConfirmCancel() {
                            restoreCashierSession(true);
                            OperateLogger.logCode2001("登录成功");
                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });
                    warningDialogFragment.showInActivity(this);
                    return;
                } else {
                    restoreCashierSession(true);
                    OperateLogger.logCode2001("登录成功");
                    dismissLoading();
                }
            } else {
                dismissLoading();
                // With no Volley error the server rejected the cashier, so its message is shown. A
                // Volley error falls back to an offline session saved with sync flag 0.
                if (apiRespondData.getVolleyError() == null) {
                    showShortToastText(apiRespondData.getAllErrorMessage());
                    KeyboardUtil.showKeyboard(accountTv);
                    OperateLogger.logCode2001("登录失败" + apiRespondData.getAllErrorMessage());
                } else {
                    showShortToastById(R.string.cashier_offline_login_success);
                    restoreCashierSession(false);
                    OperateLogger.logCode2001("离线登录成功");
                }
            }
        } else if (tag.equals(this.tag + getUserTag)) {
            if (apiRespondData.isSuccess()) {
                // The fetched user is cached in settings. If the request fails, that cache lets
                // login proceed; with no cached user the flow stops and shows the server message.
                GlobalState.loginUser = JsonUtil.getInstance().fromJson(apiRespondData.getRaw(), SdkUser.class);
                SettingsStore.saveLoginUser(GlobalState.loginUser);
                userInfoReady = true;
                // Each of the three handlers sets its own flag and sends signin only when the
                // other two are set, so signin goes out from whichever reply arrives last.
                if (childStoreReady && commissionReady) {
                    loginDatetime = DateUtils.getNowDateTimeString();
                    requestSignin(jobNumber, password, loginDatetime);
                }
            } else {
                GlobalState.loginUser = SettingsStore.getCachedLoginUser();
                if (GlobalState.loginUser == null) {
                    dismissLoading();
                    showShortToastText(apiRespondData.getAllErrorMessage());
                    KeyboardUtil.showKeyboard(accountTv);
                } else {
                    userInfoReady = true;
                    if (childStoreReady && commissionReady) {
                        loginDatetime = DateUtils.getNowDateTimeString();
                        requestSignin(jobNumber, password, loginDatetime);
                    }
                }
            }
        } else if (tag.equals(this.tag + handoverTag)) {
            if (apiRespondData.isSuccess()) {
                dismissLoading();

                String endDatetime = DateUtils.getNowDateTimeString();
                // Success and failure both record a handover row ending now and then clear the
                // session. The saved sync flag is 1 on success and 0 on failure, where an offline
                // toast is shown.
                long handoverId = HandoverDao.getInstance().insertHandover(1, endDatetime);
                if (handoverId > -1) {
                    CashierData.saveCashierData(handoverId, 1);
                }

                clearCashierSession();
            } else {
                showShortToastById(R.string.offline_handover_success);
                String endDatetime = DateUtils.getNowDateTimeString();
                long handoverId = HandoverDao.getInstance().insertHandover(1, endDatetime);
                if (handoverId > -1) {
                    CashierData.saveCashierData(handoverId, 0);
                }

                clearCashierSession();
            }
        } else if (tag.equals(this.tag + systemTimeTag)) {
            if (apiRespondData.isSuccess()) {
                SystemDatetime sytemDateTime = JsonUtil.getInstance().fromJson(apiRespondData.getRaw(), SystemDatetime
                        .class);
                // Unlike the signin check, this dialog offers only the settings button. Returning
                // here stops the chain before the local cashier match, until login is pressed
                // again.
                if (sytemDateTime != null && DateUtils.isOverTwelveHours(sytemDateTime.getSysteTime())) {
                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.warning,
                            R.string.time_error_pls_update);
                    warningDialogFragment.setOkText(getString(R.string.time_error_to_setting));
                    warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            Intent systemTimeIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                            startActivity(systemTimeIntent);
                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onConfirmCancel() {

                        }
                    });
                    warningDialogFragment.showInActivity(this);
                    return;
                }
                loginWithLocalCashier();
            } else {
                dismissLoading();
                // A failed time request stops the login chain. The network warning appears only
                // when the device reports no network.
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                }
            }
        } else if (tag.equals(this.tag + accountLoginTag)) {
            if (apiRespondData.isSuccess()) {
                // The token sits as a JSON string under the token key and is parsed a second time.
                // A parse failure is only printed.
                JSONObject tokenObj = null;
                try {
                    tokenObj = new JSONObject(apiRespondData.getRaw());
                    String tockenJson = tokenObj.getString("token");
                    ValririoTocken tocken = JsonUtil.getInstance().fromJson(tockenJson, ValririoTocken.class);
                    LogUtil2.logError("chl", "relogin get accesstoken present == " + (tocken.getAccessToken() != null));
                    LogUtil2.logError("chl", "relogin get refreshtoken present == " + (tocken.getRefreshToken() != null));
                    SettingsStore.saveToken(tocken);
                    GlobalState.valririoAccount.setValririoTocken(tocken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The chain continues whether or not the account signin succeeded.
            if (isRelogin) {
                isRelogin = false;
                dismissLoading();
            } else {
                // Unless skipSystemTimeCheck is set, the time query runs first, and its success
                // handler performs the local cashier match.
                if (!AppSettings.skipSystemTimeCheck) {
                    requestSystemTime();
                    return;
                }
                loginWithLocalCashier();
            }
        } else if (apiRespondData.getTag().equals(this.tag + isChildStoreTag)) {
            LogUtil2.printLong("isChildStore.raw = " + apiRespondData.getRaw());
            if (apiRespondData.isSuccess()) {
                // The cast matches the Integer.class the request was built with. Only a result of
                // 1 enables cashier printing, and any failure disables it; either way the value is
                // saved.
                Integer isChildStore = (Integer) apiRespondData.getResult();
                LogUtil2.printLong("isChildStore.result = " + isChildStore);
                AppSettings.enableCashierPrint = isChildStore != null && isChildStore.equals(1);
            } else {
                AppSettings.enableCashierPrint = false;
            }

            SettingsStore.setChildStore(AppSettings.enableCashierPrint);
            childStoreReady = true;
            if (userInfoReady && commissionReady) {
                loginDatetime = DateUtils.getNowDateTimeString();
                requestSignin(jobNumber, password, loginDatetime);
            }
        } else if (apiRespondData.getTag().equals(this.tag + commissionInfoTag)) {
            // A failure keeps whatever commission infos were already held but still marks the
            // request ready, so it never blocks signin.
            if (apiRespondData.isSuccess()) {
                GlobalState.allianceDistributeInfos = JsonUtils.parseList(apiRespondData.getRaw(), "data",
                        AllianceDistributeInfo.class);
            }

            commissionReady = true;
            if (userInfoReady && childStoreReady) {
                loginDatetime = DateUtils.getNowDateTimeString();
                requestSignin(jobNumber, password, loginDatetime);
            }
        }
    }

    @com.squareup.otto.Subscribe
    // 数据库更新进度事件
    public void onProgress(final ProgressEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LogUtil2.printLong("XXXXXX progress = " + event.getProgress());
                if (event.getProgress() == 100) {
                    dismissLoading();
                    showShortToastById(R.string.database_update_success);

                    EncryptedDbHelper.setVersion(58);
                    SettingsStore.setLastSyncTime(0);
                    SettingsStore.setSyncedVersion(KeyboardUtil.getVersionName());
                    EncryptedDbHelper.refreshCachedSettings();
                    EncryptedDbHelper.syncEntities.clear();

                    scheduleAutoLogin(false);
                } else if (event.getProgress() == -1) {
                    showShortToastById(R.string.database_update_fail);
                    stopService(new Intent(CashierLoginActivity.this, PresentationService.class));
                    PosApplication.exitApp();
                }
            }
        });
    }

    @com.squareup.otto.Subscribe
    // 硬件初始化事件
    public void onServiceInitedOK(final InitEvent event) {
        LogUtil2.printLong("onServiceInitedOK");
        int componentType = event.getType();

        if (componentType == 0) {
            PrinterRegistry.registerPrinters();
        }

        if (componentType == 1) {
            event.getStatus();
        }

        if (componentType == 3 && event.getStatus() == 0 && launchSource == 0) {
            PosApplication.getInstance().startAllService();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                LogUtil2.printLong("PresentationService start");
                stopService(new Intent(this, PresentationService.class));
                startService(new Intent(this, PresentationService.class));
            }
        }

        if (componentType == 6) {
            PosApplication.killProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK stops the presentation service and exits the app.
        if (requestCode == 112230 && resultCode == RESULT_OK) {
            stopService(new Intent(this, PresentationService.class));
            PosApplication.exitApp();
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment may consume back first. With an empty back stack an exit
        // confirmation appears; otherwise one fragment is popped and currentFragment becomes
        // whatever now fills content_ll.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {

            WarningDialogFragment dialog = WarningDialogFragment.ofResIds(R.string.warning,
                    R.string.exit_warning);
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {

                @Override
                public void onResult(Intent data) {
                    showLoadingRes(R.string.exit_app);
                    stopService(new Intent(CashierLoginActivity.this, PresentationService.class));
                    PosApplication.exitApp();
                }

                @Override
                public void onSkipCancel() {
                }

                @Override
                public void onConfirmCancel() {
                }
            });
            dialog.showInActivity(this);
        } else {
            fm.popBackStackImmediate();
            currentFragment = (BaseFragment) fm.findFragmentById(R.id.content_ll);
        }
    }

    /**
     * The sync needs network. Without it, an active screen shows a dialog that exits on every
     * button, and an inactive one exits after a toast. With network, AccountSyncer.sync runs on a
     * new thread while a loading message is shown.
     */
    private void startDatabaseUpdate() {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (isActive()) {
                showUpdateNeedNetDialog();
            } else {
                showShortToastById(R.string.net_error_warning);
                PosApplication.exitApp();
            }
        } else {
            KeyboardUtil.hideKeyboard(accountTv);
            showLoadingRes(R.string.database_update);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountSyncer.sync(GlobalState.valririoAccount, EncryptedDbHelper.syncEntities, true, null);
                }
            }).start();
        }
    }


    /**
     * Each request builder copies ApiUrlConfig.extras into a new map, so added params never touch
     * the shared map. Each also registers its full tag so onHttpRespond accepts the reply.
     */
    private void requestUserInfo() {
        String url = ApiUrlConfig.buildApiUrl("auth/user/get/info/");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        ApiRequest request = new ApiRequest(url, params, null, tag + getUserTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag + getUserTag);
    }

    private void requestChildStoreCheck() {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/user/isChildStore");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        ApiRequest request = new ApiRequest(url, params, Integer.class, tag + isChildStoreTag);
        // Uses the createNoRetryPolicy5s policy instead of the request's default; the commission
        // request does the same.
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(request);
        addRequestTag(this.tag + isChildStoreTag);
    }

    /**
     * Sends the edition, job number, password and login time to the cashier signin endpoint. The
     * reply comes back under the login tag and decides between an online session, an offline
     * session and rejection.
     */
    private void requestSignin(String job, String psw, String loginDatetime) {
        String url = ApiUrlConfig.buildApiUrl("auth/pad/cashier/signin/");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("edition", GlobalState.getEdition());
        params.put("cashierJobNumber", job);
        params.put("cashierPassword", psw);
        params.put("applyErrorReceive", 1);
        params.put("loginDatetime", loginDatetime);

        ApiRequest request = new ApiRequest(url, params, null, tag + loginTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(this.tag + loginTag);
    }

    private void requestSystemTime() {
        showDefaultLoading();
        String url = ApiUrlConfig.buildApiUrl("system/querySystemTime/");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        ApiRequest request = new ApiRequest(url, params, null, tag + systemTimeTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(this.tag + systemTimeTag);
    }

    private void requestCommissionInfo() {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/promotionCouponAlliance/queryCommisionDistributedInfo");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        ApiRequest request = new ApiRequest(url, params, null, tag + commissionInfoTag);
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(request);
        addRequestTag(this.tag + commissionInfoTag);
    }

    /**
     * The dialog cannot be cancelled and has a single button. All three callbacks stop the
     * presentation service and exit, so there is no way back to login without network.
     */
    public WarningDialogFragment showUpdateNeedNetDialog() {
        WarningDialogFragment dialog = WarningDialogFragment.ofResIds(R.string.warning, R.string.update_need_net);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {

            @Override
            public void onResult(Intent data) {
                stopService(new Intent(CashierLoginActivity.this, PresentationService.class));
                PosApplication.exitApp();
            }

            @Override
            public void onSkipCancel() {
                stopService(new Intent(CashierLoginActivity.this, PresentationService.class));
                PosApplication.exitApp();
            }

            @Override
            public void onConfirmCancel() {
                stopService(new Intent(CashierLoginActivity.this, PresentationService.class));
                PosApplication.exitApp();
            }
        });
        dialog.setCancelable(false);
        dialog.setSingleButton(true);
        dialog.showDialog(getSupportFragmentManager());
        return dialog;
    }

    // 10秒内连续点击版本号5次，重新进行账号登录
    private void setupVersionSecretLogin() {
        versionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window opens at the first tap. A tap more than 10 s after it restarts the
                // window and sets count to 0 without counting that tap. For example, taps at 0, 2,
                // 4, 6 and 8 s reach 5 and trigger relogin, while a tap at 12 s resets.
                if (lastVersionTapTime != 0L && System.currentTimeMillis() - lastVersionTapTime > 10000) {
                    lastVersionTapTime = System.currentTimeMillis();
                    count = 0;
                } else {
                    if (lastVersionTapTime == 0L) {
                        lastVersionTapTime = System.currentTimeMillis();
                    }
                    count++;
                    // Only the fifth tap triggers; later taps inside the same window go past 5 and
                    // do nothing.
                    if (count == 5) {
                        isRelogin = true;
                        LogUtil2.logError("chl","relogin!!!!");
                        requestAccountRelogin();
                    }
                }
                LogUtil2.logError("chl","count===="+count);
            }
        });
    }

    /**
     * Serialises the store account, terminal type and device uid to JSON and encrypts that text
     * with the account password via CryptoUtil. The request carries both the params map and the
     * encrypted string, and its reply is routed under the account login tag.
     */
    private void requestAccountRelogin() {
        LogUtil2.printLong("xxxx checkLogin");
        showDefaultLoading();
        String url = ApiUrlConfig.buildApiUrl("auth/user/signin/");

        Map<String, Object> params = new HashMap<>(3);
        params.put("account", GlobalState.valririoAccount.getAccount());
        params.put("terminalType", 200);
        params.put("clientDeviceUid", KeyboardUtil.getDeviceUid());
        String relogTag = tag + accountLoginTag;
        String content = JsonUtil.getInstance().toJson(params);
        String encryptStr = CryptoUtil.encrypt(content, GlobalState.valririoAccount.getPassword());
        ApiRequest request = new ApiRequest(url, params, null, relogTag, encryptStr);
        PosApplication.getRequestQueue().add(request);
        LogUtil2.printLong("xxxx checkLogin end");
        addRequestTag(relogTag);
    }

    private void showVersionUpdateDialog() {
        // Shows the update notice only when the version name is 2.9.5, the saved industry index is
        // 1 and settings still ask for it. Confirming clears that setting.
        if (!KeyboardUtil.getVersionName().equals("2.9.5")
                || AppSettings.industryIndex != 1
                || !SettingsStore.isVersionUpdateNeeded()) {
            return;
        }

        WarningDialogFragment dialog = WarningDialogFragment.ofResIds(R.string.warning,
                R.string.c_s_version_update);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                SettingsStore.setVersionUpdatePending(false);
            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onConfirmCancel() {

            }
        });
        dialog.showInActivity(instance);
    }

    private void initFirstRunFlags() {
        // Runs once, because the first-run flag is stored before any further check. On version
        // 2.9.7, with stock warning off, the version prompt is also marked as shown.
        if (SettingsStore.isFirstRunDone()) {
            return;
        }

        SettingsStore.markFirstRunDone(true);
        if (KeyboardUtil.getVersionName().equals("2.9.7")
                && !SettingsStore.isVersionPromptShown()
                && !AppSettings.enableStockWarning) {
            SettingsStore.setVersionPromptShown(true);
        }
    }


    /**
     * Lists the industry_versions string array for the spinner. Item ids are simply positions.
     */
    class IndustryAdapter extends BaseAdapter {

        private String[] industryVersions;

        public IndustryAdapter() {
            industryVersions = CashierLoginActivity.this.getResources().getStringArray(R.array.industry_versions);
        }

        @Override
        public int getCount() {
            return industryVersions.length;
        }

        @Override
        public Object getItem(int position) {
            return industryVersions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView as a TextView and creates a centred 40 dp item only when none is
            // given.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(CashierLoginActivity.this);
                textView.setMinHeight(ViewUtils.dpToPx(40));
                textView.setGravity(Gravity.CENTER);
            }

            textView.setText(industryVersions[position]);

            // The item equal to industryIndex is coloured blue, so notifyDataSetChanged after a
            // selection moves the highlight.
            if (position == industryIndex) {
                textView.setTextColor(ViewUtils.getColor(R.color.pp_blue));
            } else {
                textView.setTextColor(ViewUtils.getColor(R.color.spinner_item_text));
            }

            return textView;
        }
    }
}
