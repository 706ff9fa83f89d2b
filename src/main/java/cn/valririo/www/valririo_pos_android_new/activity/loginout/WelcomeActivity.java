/*
 * Runs the start screen: it decides whether to show a timed splash image, gathers runtime
 * permissions on each resume, then chains network calls whose answers all come back through
 * onHttpRespond, told apart by tag suffix. The chain is area-domain lookup, then login when no
 * token is stored, then the version check; the first two are skipped when no valid account is
 * stored. After the version step, checkUsbPrinters asks for access to each attached known printer
 * that lacks it, one at a time. The next screen opens only once both the splash timer and this
 * chain have ended, which the flags isSplashEnabled and loginFlowDone decide under the activity's
 * lock. It also picks and stores a screen density from a measured layout view, and caches server
 * splash data for later launches.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PermissionUtils;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.app.ValririoApp;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.PermissionsActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.ClientSplashScreen;
import cn.valririo.www.vo.SdkVersion;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;
import com.tencent.bugly.crashreport.CrashReport;

import hardware.secondary_display.PresentationService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面Activity
 */
public class WelcomeActivity extends BaseActivity {

    //广告页显示时长（毫秒）
    private int modifyPwdCount = 2000;
    /**
     * Full-screen background image; onDestroy recycles its bitmap when it is a BitmapDrawable.
     */
    @Bind(R.id.bg_iv)
    ImageView bgIv;
    /**
     * Splash image, loaded from the cached image URL with the default background shown while
     * loading and on error; a tap on it is handled by onClick.
     */
    @Bind(R.id.logo_iv)
    NetworkImageView logoIv;
    /**
     * Reference view whose laid-out width adjustScreenDensity compares against the rest of the
     * screen width to pick a density.
     */
    @Bind(R.id.measure_left_v)
    View measure_left_v;


    /**
     * Link opened by a tap on the splash image. It is read from settings in isSplashAvailable and
     * replaced in onHttpRespond by a server splash that matches the screen ratio; while it is
     * empty, taps do nothing.
     */
    private String splashUrl;
    /**
     * False for an instance started on top of an existing task without the relogin extra; such an
     * instance finishes in onCreate, and its onResume returns at once.
     */
    private boolean isTaskRoot;

    /**
     * Checked on every onResume. If any is denied, PermissionsActivity is launched for the whole
     * set, at most once until a later successful pass clears permissionRequested.
     */
    String[] requiredPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE", "android.permission.CAMERA"};


    /**
     * Holds the isDeviceSupported result. When it is false, onResume stops after immersive mode so
     * no login flow starts, and onFirstWindowFocus shows the exit dialog.
     */
    private boolean isVersionChecked = true;
    /**
     * True when no usable presentation display was found, or once request code 101 returns. While
     * it is true, onResume goes on without asking for overlay permission, so that request is made
     * only when a second display is present and overlay permission is denied.
     */
    private boolean needOverlayPermission = false;
    /**
     * Set when request code 102 returns, so onResume asks for the write-settings permission at
     * most once even if the user left it denied.
     */
    private boolean passwordVisibilityChanged = false;

    /**
     * 可选的屏幕密度
     */
    public static final int[] DENSITY_DPI_OPTIONS = new int[]{160, 240, 260, 280, 300, 320, 340, 360, 400, 420, 480, 560, 640};

    private boolean isSplashEnabled = false; // 是否有广告逻辑（倒计时结束后置为false）

    private boolean loginFlowDone = false; // 登录流程（权限、登录、版本更新、USB打印机）是否已走完

    /**
     * Set at the start of startLoginFlow; onResume checks it so that returning from a permission
     * or settings screen does not start the network chain a second time.
     */
    private boolean loginStarted = false;


    /**
     * 判断当前Activity是否有过一次获取权限操作
     */
    private boolean permissionRequested = false;
    /**
     * Time the version request was queued; proceedAfterDelay measures from it.
     */
    private long startTime;

    /**
     * 广告页面显示倒计时
     */
    Runnable modifyPwdRunner = new Runnable() {
        // Posted on logoIv, so it runs on the main thread modifyPwdCount ms after onCreate unless
        // onClick removes it first. It clears isSplashEnabled and reads loginFlowDone under the
        // same lock that loginFlowFinished takes. So whichever of the two runs second sees the
        // other's flag and opens the next page, and the one that runs first does not.
        @Override
        public void run() {
            // 倒计时结束时登录流程已走完才进入下一页，否则由流程走完时进入
            synchronized (WelcomeActivity.this) {
                isSplashEnabled = false;
                if (!loginFlowDone) {
                    return;
                }
            }
            goToNextPage();
        }
    };

    /**
     * 登录流程走完时调用：广告倒计时已结束（或没有广告）才返回true进入下一页，否则由倒计时结束时进入
     */
    private synchronized boolean loginFlowFinished() {
        // The flag is recorded before the check, so a timer that fires later finds the flow done;
        // callers open the next page only on true. Without a splash, isSplashEnabled is false from
        // onCreate on, so this returns true at once.
        loginFlowDone = true;
        return !isSplashEnabled;
    }

    /**
     * For two groups of configured company values, the device manufacturer must be present and
     * must match an expected name, ignoring case; a null manufacturer fails. Any other company
     * value passes.
     */
    private boolean isDeviceSupported() {
        if ((AppSettings.company.equals("posin")
                || AppSettings.company.equals("royalchicken")
                || AppSettings.company.equals("epos"))
                && (android.os.Build.MANUFACTURER == null || !android.os.Build.MANUFACTURER.equalsIgnoreCase("posin"))
                ) {
            return false;
        }
        if (AppSettings.company.equals("koolpos") && (android.os.Build.MANUFACTURER == null
                || !android.os.Build.MANUFACTURER.equalsIgnoreCase("koolpos")
        )) {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean isPresentationDisplayAvailable() {
        Display presentationDisplay = null;
        MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo info = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        try {
            // Any exception here only leaves the display null, which reports no second screen.
            presentationDisplay = info != null ? info.getPresentationDisplay() : null;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (presentationDisplay == null || !presentationDisplay.isValid()) {
            return false;
        }
        int type = 0;
        try {
            Class<?> clzz = presentationDisplay.getClass();
            Method method = clzz.getMethod("getType");
            method.setAccessible(true);
            type = (int) method.invoke(presentationDisplay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.printLong("presentationDisplay.type = " + type);
        if (type == 5) { // 类型为5时不作为副屏
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalState.loadLocalLanguage(PosApplication.getInstance());
        isTaskRoot = isTaskRoot();
        // A relogin extra makes this instance run the welcome flow even when it is not the root of
        // its task.
        boolean relogin = getIntent().getBooleanExtra("relogin", false);
        if (relogin) {
            isTaskRoot = true;
        }
        if (!isTaskRoot) {
            // Returns before setContentView and binding, so the bound views stay null in this
            // instance; onResume returns early and onDestroy null-checks what it touches.
            finish();
            return;
        }


        // 融合广告页，动态获取广告资源
        isSplashEnabled = isSplashAvailable();
        // With a splash, goToNextPage runs once both the modifyPwdCount ms timer and the login
        // flow have ended: whichever ends last opens the next page, so it is opened once.
        if (isSplashEnabled) {  //广告页
            setContentView(R.layout.activity_welcome);
            ButterKnife.bind(this);

            // The image comes from the URL cached by cacheSplashScreen on an earlier launch.
            logoIv.setImageUrl(SettingsStore.getSplashImageUrl(), PosApplication.getImageLoader());
            logoIv.setDefaultImageResId(R.drawable.welcome_bg);
            logoIv.setErrorImageResId(R.drawable.welcome_bg);
            // Posted on logoIv so that onClick can cancel it with logoIv.removeCallbacks.
            logoIv.postDelayed(modifyPwdRunner, modifyPwdCount);
        } else {
            setContentView(R.layout.activity_welcome_old);
            // Both layouts must contain bg_iv, logo_iv and measure_left_v, because the binder
            // looks each one up as required.
            ButterKnife.bind(this);
        }

        registerBus();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogUtil2.printLong("dm density = " + dm.density +
                ", densityDpi = " + dm.densityDpi + ", heightPixels = " + dm.heightPixels + ", widthPixels = " +
                dm.widthPixels + ", scaledDensity = " + dm.scaledDensity + ", xdpi = " + dm.xdpi + ", ydpi = " + dm.ydpi);

        isVersionChecked = isDeviceSupported();


        //判断外显是否后接双屏
        if (!isPresentationDisplayAvailable()) {
            needOverlayPermission = true;
        }

    }

    /**
     * The splash shows only for the listed companies, with a stored URL, while the current time is
     * inside the stored window (both ends inclusive). Before any splash is stored, start and end
     * read as 0 and the empty URL shows none.
     */
    private boolean isSplashAvailable() {
        if (!isSplashCompany()) { //不满足公司则
            return false;
        }

        Date currentTime = new Date();

        long start = NumberUtil.parseLong(SettingsStore.getSplashStartTime());
        long end = NumberUtil.parseLong(SettingsStore.getSplashEndTime());
        splashUrl = SettingsStore.getSplashUrl();
        //判断时间满足要求
        if (TextUtils.isEmpty(splashUrl) || currentTime.getTime() < start || currentTime.getTime() > end) {
            return false;
        }
        return true;
    }

    private boolean isSplashCompany() {
        // Two values must equal the configured company exactly; the other two need only appear
        // inside it.
        if ("Valririo".equals(AppSettings.company) || "vellerel".equals(AppSettings.company)
                || AppSettings.company.contains("sunmi") || AppSettings.company.contains("tyro")) {
            return true;
        }
        return false;
    }

    private void requestSplashScreen() {
        // The answer comes back to onHttpRespond under the splash tag, and recording the tag lets
        // that handler accept it. The result updates splashUrl and the cached splash for later
        // launches, but not the image already on screen.
        ApiRequest apiRequest = new ApiRequest<>(ApiUrlConfig.splashScreenUrl, ApiUrlConfig.extras, ClientSplashScreen[].class, tag + "splash", null);
        PosApplication.getRequestQueue().add(apiRequest);
        addRequestTag(tag + "splash");
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only after checkUsbPrinters has asked for USB permission; exceptions
        // from unregistering are only printed.
        if (usbPermissionReceiver != null) {
            try {
                unregisterReceiver(usbPermissionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The bitmap is removed from the view before it is recycled, so the view never draws a
        // recycled bitmap.
        if (bgIv != null && bgIv.getDrawable() != null && bgIv.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) bgIv.getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bgIv.setImageBitmap(null);
                bitmap.recycle();
                LogUtil2.printLong("jcs---->bgIv recycled success");
            }
        }

        super.onDestroy();
    }

    private void startLoginFlow() {
        // Set first so that no later onResume starts the chain again.
        loginStarted = true;

        if (isSplashCompany()) {
            // The splash request runs alongside the main chain and does not hold back the next
            // page.
            requestSplashScreen();
        }
        // A valid stored account goes through the area-domain lookup, then login if needed, then
        // the version check. Otherwise the chain starts at the version check, and goToNextPage
        // later opens account login.
        if (GlobalState.valririoAccount != null && GlobalState.valririoAccount.isCorrect()) {
            requestAreaDomain(GlobalState.valririoAccount.getAccount());
        } else {
            requestVersionUpdate();
        }
    }

    private void initAppData() {
        try {
            PathConfig.initPaths(PosApplication.getInstance(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onFirstWindowFocus() {
        if (!isVersionChecked) {
            if (AppSettings.company.equals("posin") || AppSettings.company.equals("royalchicken") || AppSettings.company.equals("epos")) {
                WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessageRes(R.string.posin_version_confirm);
                dialogFragment.setSingleButton(true);
                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirmCancel() {
                        stopService(new Intent(WelcomeActivity.this, PresentationService.class));
                        PosApplication.exitApp();
                    }

                    @Override
                    public void onResult(Intent data) {
                        stopService(new Intent(WelcomeActivity.this, PresentationService.class));
                        PosApplication.exitApp();
                    }

                    @Override
                    public void onSkipCancel() {
                        stopService(new Intent(WelcomeActivity.this, PresentationService.class));
                        PosApplication.exitApp();
                    }
                });
                dialogFragment.showInActivity(this);
            }

            if (AppSettings.company.equals("koolpos")) {
                WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessageRes(R.string.koolpos_version_confirm);
                dialogFragment.setSingleButton(true);
                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirmCancel() {
                        stopService(new Intent(WelcomeActivity.this, PresentationService.class));
                        PosApplication.exitApp();
                    }

                    @Override
                    public void onResult(Intent data) {
                        stopService(new Intent(WelcomeActivity.this, PresentationService.class));
                        PosApplication.exitApp();
                    }

                    @Override
                    public void onSkipCancel() {
                        stopService(new Intent(WelcomeActivity.this, PresentationService.class));
                        PosApplication.exitApp();
                    }
                });
                dialogFragment.showInActivity(this);
            }
        }
        return true;
    }

    /*******************
     * 根据屏幕比例调整密度
     *******************/

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void adjustScreenDensity() {
        // Below API 17 it returns here, before startCounter and screenScale are set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LogUtil2.printAll("metrics = ", metrics);

        // startCounter takes the current densityDpi and screenScale takes the screen's
        // width-to-height ratio; the steps below use both.
        PosApplication.startCounter = metrics.densityDpi;

        Point point = KeyboardUtil.getScreenSize(this);
        PosApplication.screenScale = point.x * 1.0F / point.y;


        LogUtil2.printAll("ManagerApp.originalDpi = ", PosApplication.startCounter);
        LogUtil2.printAll("ManagerApp.screenRatio = ", PosApplication.screenScale);

        // loginCashierNum holds the chosen density, which is saved through saveDensityDpi; any
        // value other than -1 means a density was already chosen, and nothing more is done.
        if (GlobalState.loginCashierNum != -1) { //只有最开始的时候会判断屏幕比例，并调整分辨率
            return;
        }

        //只有部分版本按屏幕比例调整密度
        if (!AppSettings.company.equals("Valririo") && !AppSettings.company.equals("aiLabel") && !AppSettings.company.equals("restaurantQuickCash")) {
            ((ValririoApp) ValririoApp.getInstance()).initDensityDpi();
            // For these companies, whatever loginCashierNum holds after initDensityDpi is saved,
            // without using the measured view.
            SettingsStore.saveDensityDpi(GlobalState.loginCashierNum);
            return;
        }

        /**
         * 以左侧测量视图的宽度作为参照
         */
        int leftWith = measure_left_v.getWidth();
        // Example: a screen 1920 wide with a 480-wide reference view gives rightWidth 1440 and
        // ratio 3.0.
        int rightWidth = point.x - leftWith;
        int newWidth = point.x;
        float ratio = rightWidth * 1.0F / leftWith;
        LogUtil2.printAll("leftSpaceWidth = ", leftWith, ", rightSpaceWidth = ", rightWidth, ", ratio = ", ratio);

        LogUtil2.printAll("mConfiguration.densityDpi = ", metrics.densityDpi);
        // The target ratio rises with the screen's aspect ratio. A 1920 by 1080 screen gives
        // screenScale of about 1.78, which is above 1.77, so the target is 3.0; the 3.0 example
        // above therefore keeps the current density.
        float magicRatio = 2.11F;
        if (PosApplication.screenScale > 2.1f) {
            magicRatio = 3.2f;
        } else if (PosApplication.screenScale > 1.77f) {
            magicRatio = 3.0f;
        } else if (PosApplication.screenScale > 1.5f) {
            magicRatio = 2.8f;
        }
        // Only a ratio more than 0.3 away from the target changes the density. Example: width
        // 1920, a 400-wide reference view and 240 dpi give ratio 3.8, which is off by 0.8, and
        // requestDensityDp = 1920 × 240 / (4.0 × 400) = 288.
        if (Math.abs(ratio - magicRatio) > 0.3F) {
            int requestDensityDp = (int) (newWidth * PosApplication.startCounter / ((1 + magicRatio) * leftWith));
            LogUtil2.printAll("requestDensityDp = ", requestDensityDp);
            int minAbs = 99999;
            // The loop relies on DENSITY_DPI_OPTIONS being ascending: the distance shrinks and
            // then grows, so it stops at the first option no closer than the best so far. For 288
            // the distances are 128, 48, 28, 8 and then 12 at 300, so 280 is chosen. On a tie,
            // such as 10 and 10 for 250, the lower option wins.
            for (int i : DENSITY_DPI_OPTIONS) {
                int abs = Math.abs(requestDensityDp - i);
                LogUtil2.printAll("i = ", i, ", abs = ", abs);
                if (abs >= minAbs) {
                    break;
                }
                minAbs = abs;
                GlobalState.loginCashierNum = i;
            }
            SettingsStore.saveDensityDpi(GlobalState.loginCashierNum);

        } else {
            LogUtil2.printAll("setDensityDpi densityDpi = ", GlobalState.loginCashierNum);
            GlobalState.loginCashierNum = metrics.densityDpi;
            SettingsStore.saveDensityDpi(GlobalState.loginCashierNum);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isTaskRoot) {
            return;
        }

        // Immersive mode is applied even on unsupported devices, before the isVersionChecked gate.
        applyImmersiveMode();

        if (!isVersionChecked) {
            return;
        }

        // True when the overlay permission is not denied; together with needOverlayPermission it
        // decides below whether the flow may go on.
        GlobalState.autoPrintEnabled = !PermissionUtils.isOverlayPermissionDenied(this);
        LogUtil2.logError("chl", "lackAlert >> " + GlobalState.autoPrintEnabled);

        LogUtil2.printLong("WelcomeActivity enterFullScreenMode");
        if (PermissionUtils.isAnyPermissionDenied(requiredPermissions)) {
            LogUtil2.printLong("lacksPermissions");
            if (!permissionRequested) {   //只请求一次权限
                permissionRequested = true;
                // Returning from this screen triggers onResume again, and permissionRequested then
                // takes the branch that reloads config and checks storage.
                PermissionsActivity.launch(this,getString(R.string.request_permission_msg),requiredPermissions);
            }
        } else if (GlobalState.autoPrintEnabled || needOverlayPermission) {
            // For one company, the write-settings permission is asked for first, and only until
            // passwordVisibilityChanged marks that request as done.
            if (AppSettings.company.equals("posin") && PermissionUtils.isWriteSettingsDenied(this) && !passwordVisibilityChanged) {
                PermissionUtils.requestWriteSettings(this);
            } else {
                LogUtil2.printLong("hasPermissions");
                // 所有权限都获取到以后才进入以下逻辑
                if (permissionRequested) {
                    // After a permission round, the config is reloaded and the storage root is
                    // created if it is missing. If the root still cannot be written, the app
                    // restarts from this activity instead of starting the chain.
                    PosApplication.getInstance().reloadConfig();
                    permissionRequested = false;
                    File dir = new File(PathConfig.ROOT_PATH);
                    dir.deleteOnExit();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (!PathConfig.canWrite(PathConfig.ROOT_PATH)) {
                        KeyboardUtil.restartApp(WelcomeActivity.class);
                    } else {
                        if (!loginStarted) {
                            initAfterPermissions();
                        }
                    }
                } else {
                    if (!loginStarted) {
                        initAfterPermissions();
                    }
                }
            }
        } else {
            // Reached only when overlay permission is denied and a usable second display was
            // found.
            PermissionUtils.requestOverlayPermission(this);
        }
    }

    private void initAfterPermissions() {
        // Posted on measure_left_v so that adjustScreenDensity reads the view's width after layout
        // rather than during onResume.
        measure_left_v.post(new Runnable() {
            @Override
            public void run() {
                adjustScreenDensity();
            }
        });
        // Paths are set up and the application is told that permissions are ready before any
        // request is queued.
        initAppData();

        ((ValririoApp) ValririoApp.getInstance()).onPermissionsReady();

        startLoginFlow();
    }

    private void requestVersionUpdate() {
        // The edition combines a fixed prefix with the company value; the server's answer arrives
        // under the update tag.
        Map<String, Object> extras = new HashMap<>(4);
        extras.put("edition", "android_pos_" + AppSettings.company);
        extras.put("clientVersion", KeyboardUtil.getVersionName());

        String url = ApiUrlConfig.buildApiUrl("version/get/");

        ApiRequest apiRequest = new ApiRequest<>(url, extras,
                SdkVersion.class, tag + "update", null);
        apiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(apiRequest);
        // Taken after queuing, so proceedAfterDelay can keep the start screen up for at least 3000
        // ms from here.
        startTime = System.currentTimeMillis();

        addRequestTag(tag + "update");
    }

    private void requestAreaDomain(String account) {
        // The account is trimmed, URL-encoded and appended as the query value.
        String encodedAccount;
        try {
            // Example: the account " a b " is sent as a+b, since URLEncoder turns a space into +.
            encodedAccount = URLEncoder.encode(account.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedAccount = account.trim();
        }
        String url = ApiUrlConfig.companyUrl + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + encodedAccount;

        Map<String, Object> extra = new HashMap<>(0);
        // The answer, an AreaDomainConfig array, comes back to onHttpRespond under the domain tag.
        ApiRequest request = new ApiRequest<>(url, extra, AreaDomainConfig[].class, tag + "domain", null);
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(request);

        addRequestTag(tag + "domain");
    }


    private void requestLogin() {
        String url = ApiUrlConfig.buildApiUrl("auth/user/signin/");
        Map<String, Object> bodyMap = new HashMap<>(3);
        // Reached only from the domain answer or the login retry button, both of which follow a
        // valid stored account, so valririoAccount is set here.
        bodyMap.put("account", GlobalState.valririoAccount.getAccount());
        bodyMap.put("terminalType", 200);
        bodyMap.put("clientDeviceUid", KeyboardUtil.getDeviceUid());

        String payload = JsonUtil.getInstance().toJson(bodyMap);
        // The JSON form of the same body is encrypted with the account password and passed as the
        // request's last argument. No result class is given, so onHttpRespond reads the token from
        // the raw response.
        String requestId = CryptoUtil.encrypt(payload, GlobalState.valririoAccount.getPassword());
        ApiRequest request = new ApiRequest<>(url, bodyMap, null, tag + "login", requestId);
        PosApplication.getRequestQueue().add(request);

        LogUtil2.printLong("xxxx checkLogin end");

        addRequestTag(tag + "login");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 112230 always stops PresentationService and exits; 12358 exits only when
        // the result code is 1.
        if (112230 == requestCode) {
            stopService(new Intent(WelcomeActivity.this, PresentationService.class));
            PosApplication.exitApp();
        } else if (requestCode == 12358) {
            if (resultCode == 1) {
                finish();
                PosApplication.exitApp();
            }
        } else if (requestCode == 101) {
            // Request 101 marks overlay handling as done, so the next onResume goes on whether or
            // not the permission was granted. On API 23 and up, autoPrintEnabled is refreshed from
            // canDrawOverlays.
            needOverlayPermission = true;
            if (Build.VERSION.SDK_INT > 22) {
                if (!Settings.canDrawOverlays(this)) {
                    GlobalState.autoPrintEnabled = false;

                } else {
                    LogUtil2.logError("chl", "canDrawOverlays!!");
                    GlobalState.autoPrintEnabled = true;
                }
            }
        } else if (requestCode == 102) {
            // Request 102 sets passwordVisibilityChanged so write-settings is not asked for again.
            // When it was granted and the company matches, the system show_password setting is set
            // to 0.
            passwordVisibilityChanged = true;
            if (!PermissionUtils.isWriteSettingsDenied(this) && AppSettings.company.equals("posin")) {
                LogUtil2.logError("chl", "输入密码不显示明文再隐藏!!!!");
                Settings.System.putInt(PosApplication.getInstance().getContentResolver(),
                        "show_password", 0);
            }
        }
    }

    private void proceedAfterDelay() {
        // Keeps the start screen up for at least 3000 ms after the version request. Example: an
        // answer after 1200 ms sleeps 1800 ms on a new thread, so checkUsbPrinters, and
        // goToNextPage if it is reached, then run off the main thread. At 3000 ms or more it runs
        // at once on the caller's thread.
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < 3000) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000 - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    checkUsbPrinters();
                }
            }).start();
        } else {
            checkUsbPrinters();
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData response) {
        // Only tags this activity registered through addRequestTag are accepted; the branches
        // below are chosen by tag suffix.
        if (!requestTags.contains(response.getTag())) {
            return;
        }

        // After finish, for example after a splash tap in onClick, late answers are dropped, so no
        // next page opens.
        if (isFinishing()) {
            return;
        }

        if (response.getTag().equals(tag + "update")) {
            if (response.isSuccess()) {
                final SdkVersion sdkVersion = (SdkVersion) response.getResult();
                // Versions are compared part by part, numerically where the parts are numbers.
                if (KeyboardUtil.compareVersions(sdkVersion.getNumber(), KeyboardUtil.getVersionName()) > 0) {
                    // A newer server version shows UpdateDialog. Only onConfirmCancel moves on: it
                    // exits when getQuiet() is 1 and otherwise continues through
                    // proceedAfterDelay.
                    UpdateDialog dialog = UpdateDialog.newInstance(sdkVersion);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirmCancel() {
                            if (sdkVersion.getQuiet() == 1) {
                                PosApplication.exitApp();
                            } else {
                                proceedAfterDelay();
                            }
                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onResult(Intent data) {

                        }
                    });
                    dialog.showInActivity(this);
                } else {
                    proceedAfterDelay();
                }
            } else {
                // A failed version check still continues, so the app starts even when the check
                // cannot be done.
                proceedAfterDelay();
            }
            return;
        }

        if (response.getTag().equals(tag + "domain")) {
            // On success, the domain configs replace the API domains and are saved. On failure
            // nothing changes, and the chain still goes on.
            if (response.isSuccess()) {
                List<AreaDomainConfig> areaDomainConfigs = Arrays.asList((AreaDomainConfig[]) response.getResult());
                ApiUrlConfig.updateDomains(areaDomainConfigs);
                SettingsStore.saveAreaDomainConfigs(areaDomainConfigs);
            }

            LogUtil2.logError("chl", "RamStatic.loginAccount.getValririoTocken() ===" + GlobalState.valririoAccount.getValririoTocken());

            // 登录状态 先请求登录
            if(GlobalState.valririoAccount.getValririoTocken()==null){  //说明还没有登录，先请求登录接口
                requestLogin();
            }else{
                requestVersionUpdate();
            }

        }

        if (response.getTag().equals(tag + "login")) {
            if (response.isSuccess()) {
                try {
                    // The raw body holds a token field whose value is itself JSON text, which is
                    // parsed into ValririoTocken, saved and set on the account. If parsing throws,
                    // nothing is saved, but the version check still runs.
                    JSONObject jsonObject = new JSONObject(response.getRaw());
                    String token = jsonObject.getString("token");
                    ValririoTocken valririoToken = JsonUtil.getInstance().fromJson(token, ValririoTocken.class);
                    LogUtil2.logError("chl", "login get accesstoken");
                    LogUtil2.logError("chl", "login get refreshtoken");

                    SettingsStore.saveToken(valririoToken);
                    GlobalState.valririoAccount.setValririoTocken(valririoToken);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestVersionUpdate();
            } else { //获取token失败

                // On failure, a dialog that cannot be dismissed offers retry, which calls
                // requestLogin again, or exit, and the chain waits on the user. A null error
                // message falls back to the update_token_fail string.
                String msg = response.getAllErrorMessage();
                if (msg == null) {
                    msg = ViewUtils.getString(R.string.update_token_fail);
                }
                WarningDialogFragment dialogFragmentRetry = WarningDialogFragment.ofTitleAndMessage(ViewUtils.getString(R.string.warning), msg);
                dialogFragmentRetry.setCancelText(getString(R.string.exit_app));
                dialogFragmentRetry.setOkText(getString(R.string.retry));
                dialogFragmentRetry.setClosable(false);
                dialogFragmentRetry.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirmCancel() {
                        showLoadingRes(R.string.exit_app);
                        PosApplication.exitApp();
                    }

                    @Override
                    public void onSkipCancel() {

                    }

                    @Override
                    public void onResult(Intent data) {
                        requestLogin();
                    }
                });
                dialogFragmentRetry.showInActivity(this);
            }
        }


        if (response.getTag().equals(tag + "splash")) {
            if (response.isSuccess()) {
                // A success with a null result ends here without caching anything.
                if ((ClientSplashScreen[]) response.getResult() == null) {
                    return;
                }

                List<ClientSplashScreen> list = Arrays.asList((ClientSplashScreen[]) response.getResult());

                // First pass: the first pad edition whose time window contains now and whose
                // rounded aspect ratio equals the screen's becomes the tap link and is cached.
                // Example: edition pad_1920*1080 gives 1.78, which matches a 1920 by 1080 screen.
                for (ClientSplashScreen screen : list) {
                    if (!screen.getEdition().contains("pad")) {
                        continue;
                    }

                    Date currentTime = new Date();
                    //判断时间满足要求
                    if (currentTime.getTime() >= screen.getStartDateTime().getTime() && currentTime.getTime() <= screen.getEndDateTime().getTime() && getScreenRatio() == getApiScale(screen.getEdition())) {
                        splashUrl = screen.getUrl();
                        cacheSplashScreen(screen);
                        return;
                    }
                }

                // Second pass, reached only when nothing matched above: each in-window pad entry
                // at ratio 1.78 is cached, overwriting the one before, so the last one wins;
                // splashUrl is not changed. Example: on a 1280 by 800 screen (1.6), a
                // pad_1920*1080 entry is cached here.
                for (ClientSplashScreen screen : list) { //设置rom默认的
                    if (!screen.getEdition().contains("pad")) {
                        continue;
                    }
                    Date currentTime = new Date();
                    //判断时间满足要求
                    if (currentTime.getTime() >= screen.getStartDateTime().getTime() && currentTime.getTime() <= screen.getEndDateTime().getTime() && getApiScale(screen.getEdition()) == 1.78) {
                        cacheSplashScreen(screen);
                    }
                }
                return;
            } else {
                LogUtil2.printLong("xxx ----->splash status error");
                return;
            }

        }
    }


    private void cacheSplashScreen(ClientSplashScreen screen) {
        // Saves what isSplashAvailable and onCreate read on the next launch, then prefetches the
        // image through the shared ImageLoader; the outcome is only logged.
        SettingsStore.saveSplashUrl(screen.getUrl());
        SettingsStore.saveSplashImageUrl(screen.getImageUrl());
        SettingsStore.saveSplashStartTime(screen.getStartDateTime().getTime());
        SettingsStore.saveSplashEndTime(screen.getEndDateTime().getTime());

        PosApplication.getImageLoader().get(screen.getImageUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                LogUtil2.printLong("xxx splash success--->");

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil2.printLong("xxx splash error--->" + error.getMessage());
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private double getScreenRatio() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        double scale = 1.00;
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        if (widthPixels > heightPixels) {
            BigDecimal bigDecimal = new BigDecimal(((float) widthPixels / (heightPixels)));
            scale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            BigDecimal bigDecimal = new BigDecimal(((float) heightPixels / (widthPixels)));
            scale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        System.out.println("scale===" + scale);
        return scale;
    }

    private double getApiScale(String edition) {
        // Expects text of the form prefix_width*height: the text between the first underscore and
        // the first asterisk is the width, and the text after the asterisk is the height. An
        // edition in another shape makes substring or parseInt throw. As in getScreenRatio, the
        // longer side is divided by the shorter and rounded, so equal rounded ratios compare equal
        // with ==.
        double apiScale = 1.00;
        int underline = edition.indexOf("_");
        int x = edition.indexOf("*");
        int width = Integer.parseInt(edition.substring(underline + 1, x));
        int height = Integer.parseInt(edition.substring(x + 1));
        if (height > width) {
            BigDecimal bigDecimal = new BigDecimal(((float) height / (width)));
            apiScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            BigDecimal bigDecimal = new BigDecimal(((float) width / (height)));
            apiScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        System.out.println("apiScale===" + apiScale);
        return apiScale;
    }


    @OnClick(R.id.logo_iv)
    public void onClick(View view) {
        if (view.getId() == R.id.logo_iv && !TextUtils.isEmpty(splashUrl)) {
            Intent intent = new Intent(this, SplashWebActivity.class);
            intent.putExtra("url", splashUrl);
            startActivity(intent);
            logoIv.removeCallbacks(modifyPwdRunner);
            finish();
        }
    }


    private void goToNextPage() {
        // Always finishes. With no valid account it goes to account login. Otherwise
        // industryIndex == -1 sends the user to industry selection first.
        if (GlobalState.valririoAccount == null || !GlobalState.valririoAccount.isCorrect()) { //说明没有account信息，就需要重新登录
            startActivity(new Intent(this, AccountLoginActivity.class));
        } else {
            // With an account, its name is attached to crash reports and also passed to
            // com.d.a.b_2.hg before the next screen opens.
            CrashReport.setUserId(GlobalState.valririoAccount.getAccount());
            com.d.a.b_2.hg(GlobalState.valririoAccount.getAccount());

            if (AppSettings.industryIndex == -1) {
                startActivity(new Intent(this, IndustrySelectorActivity.class));
            } else {
                startActivity(new Intent(WelcomeActivity.this, CashierLoginActivity.class));
            }
        }
        finish();
    }


    /**
     * Printer whose USB permission request is pending; the receiver compares the granted device
     * with it.
     */
    private SdkUsbInfo pendingUsbInfo;
    /**
     * Created and registered once, on the first permission request, and unregistered in onDestroy.
     */
    private UsbPermissionReceiver usbPermissionReceiver;

    private void checkUsbPrinters() {
        // Works on a copy of GlobalState.usbInfos, so a null list counts as no printers.
        List<SdkUsbInfo> printers = new ArrayList<>();

        if (null != GlobalState.usbInfos) {
            printers.addAll(GlobalState.usbInfos);
        }

        if (printers.size() == 0) {
            if (loginFlowFinished()) {
                goToNextPage();
            }
            return;
        }

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        Set<String> keySet = usbDevices.keySet();
        // Each known printer is compared with every attached device by vendor and product id. The
        // first match that still lacks permission gets a request, the method returns, and the
        // receiver calls it again after a grant. Example: with printers A and B attached and
        // unpermitted, the first round asks for A, the next asks for B, and the third finds none
        // left and finishes the flow.
        for (SdkUsbInfo printer : printers) {
            for (String key : keySet) {
                UsbDevice usbDevice = usbDevices.get(key);
                LogUtil2.printLong("usbDevices........VendorId="
                        + usbDevice.getVendorId() + "....ProductId=" + usbDevice.getProductId());
                if (printer.getVendorId() == usbDevice.getVendorId()
                        && printer.getProductId() == usbDevice.getProductId()) {
                    if (!usbManager.hasPermission(usbDevice)) {
                        pendingUsbInfo = printer;

                        if (usbPermissionReceiver == null) {
                            usbPermissionReceiver = new UsbPermissionReceiver();
                            String usbPermissionAction = "cn.valririo.www.action.USB_PERMISSION";
                            IntentFilter filter = new IntentFilter(usbPermissionAction);
                            registerReceiver(usbPermissionReceiver, filter);
                        }

                        String usbPermissionAction = "cn.valririo.www.action.USB_PERMISSION";
                        Intent usbPermissionIntent =
                                new Intent(usbPermissionAction);
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0,
                                usbPermissionIntent, 0);
                        usbManager.requestPermission(usbDevice, permissionIntent);
                        return;
                    }
                }
            }
        }

        // Reached when no matched device still needs permission, including when no known printer
        // is attached.
        if (loginFlowFinished()) {
            goToNextPage();
        }
    }

    /**
     * A grant for the pending printer reruns checkUsbPrinters to look for the next one. A denial
     * or a grant for another device shows a toast and ends the flow through loginFlowFinished, as
     * does a broadcast with no pending printer. A grant without a device extra does nothing
     * further.
     */
    class UsbPermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String usbPermissionAction = "cn.valririo.www.action.USB_PERMISSION";
            if (usbPermissionAction.equals(action)) {
                synchronized (this) {
                    if (pendingUsbInfo != null) {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbDevice != null) {
                                if (usbDevice.getVendorId() == pendingUsbInfo.getVendorId()
                                        && usbDevice.getProductId() == pendingUsbInfo.getProductId()) {
                                    showShortToastById(R.string.printer_permise_success);
                                    checkUsbPrinters();
                                } else {
                                    showShortToastById(R.string.printer_permise_fail);
                                    if (loginFlowFinished()) {
                                        goToNextPage();
                                    }
                                }
                            }
                        } else {
                            showShortToastById(R.string.printer_not_found);
                            if (loginFlowFinished()) {
                                goToNextPage();
                            }
                        }
                    } else {
                        if (loginFlowFinished()) {
                            goToNextPage();
                        }
                    }
                }
            }
        }
    }
}
