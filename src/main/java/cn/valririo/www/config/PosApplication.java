/*
 * Application entry point that, only in the main app process, sets up global state at startup. It
 * loads option.properties into static settings, opens the encrypted database and account data,
 * creates the shared Volley queue and image cache, and copies a bundled asset to storage. Other
 * code reaches these through static getters and the instance, which stays null in any other
 * process. It also owns app-wide helpers: exiting or killing the process, restarting
 * SystemService, throttled toasts, the foreground notification, and contexts with a changed
 * density or locale.
 */
package cn.valririo.www.config;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.config2.FlagConstants;
import cn.valririo.www.core.R;
import cn.valririo.www.db.DbInitTask;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.hardware.terminal.PaymentTerminal;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.OptionStore;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.clientdisplay.SocketSyncClient;
import cn.valririo.www.view.MemoryLruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.wcdb.CursorWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.util.Locale;
import java.util.Properties;

/**
 * 程序的Application入口，用于全局对象的初始化
 */
public abstract class PosApplication extends android.support.multidex.MultiDexApplication {

    /**
     * Set in onCreate only for the main process; the static getters, initAccountData and
     * buildNotification read it, so they need onCreate to have run.
     */
    protected static PosApplication instance;
    private static RequestQueue requestQueue;
    /**
     * Stays null when storage write permission was denied at startup, until reloadConfig builds
     * it.
     */
    private static ImageLoader imageLoader;
    private static MemoryLruCache memoryLruCache;

    // 软件类型，由option.properties的SOFTWARE覆盖
    public static String softwareName = "pad";

    public static String notificationTag = "acme-pos";

    public static int launchCounter = 0;
    public static PaymentTerminal hardwareManager;
    public static int startCounter = 0;
    public static float screenScale = -1;

    /**
     * Raised by exitApp and not cleared anywhere in this class; read through isExiting.
     */
    private static boolean exiting = false;
    /**
     * buildNotification reuses this once it is set, and on Android 8.0 and later
     * startForegroundNotification replaces it.
     */
    private static Notification foregroundNotification;

    private String processName;

    public final int retryDelayMs = 500;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the application, normally the main thread.
     */
    private Handler handler = new Handler();

    public Handler getHandler() {
        return handler;
    }

    public static PosApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Each call starts its own thread that sleeps for delayMs and then enqueues the request, so
     * the caller never blocks; if the queue is null at the start, the request is dropped silently.
     */
    public void addRequestDelayed(final ApiRequest request, final int delayMs) {
        if (requestQueue != null) {
            (new Thread(new Runnable() {
                public void run() {
                    SystemClock.sleep(delayMs);
                    if (requestQueue != null) {
                        requestQueue.add(request);
                    }
                }
            })).start();
        }
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static MemoryLruCache getMemoryLruCache() {
        return memoryLruCache;
    }

    /**
     * Empty hook that subclasses can override to receive API response data.
     */
    public void onApiData(ApiRespondData apiRespondData) {
    }

    @Override
    public void onCreate() {
        // LeakCanary runs its heap analysis in a separate process; returning here keeps all app
        // setup out of that process.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        processName = KeyboardUtil.getProcessName(this, Process.myPid());
        // Only the process named after the package continues, so every other process skips setup
        // and leaves instance null.
        if (StringUtils.isBlank(processName) || !processName.equals(getPackageName())) {
            return;
        }

        hardwareManager.onStop();
        // Must be set before initServices and initAccountData below, because they pass instance as
        // the context.
        instance = PosApplication.this;
        com.squareup.leakcanary.LeakCanary.install(this);

        // Posted rather than run inline, so crash reporting starts only after onCreate has
        // returned to the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initCrashReport();
            }
        });

        //初始化FileDownloader
        initFileDownloader();

        // savePetProtocol needs the PathConfig directories set up here, and fixCursorWindowSize
        // needs AppSettings.company loaded here, so this call must come before both.
        initServices();

        //将pet_protocol复制到存储目录
        savePetProtocol();

        fixCursorWindowSize();

        super.onCreate();
    }

    public void initServices() {
        // Directory setup errors are only printed, so later steps still run even when the
        // directories could not be created.
        try {
            PathConfig.initDirs(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before initAccountData because it sets AppSettings.resetDefaults, which chooses the
        // reset and load paths there.
        loadOptionProperties();

        initAccountData();
        Constants.initPromotionTypeMap();

        // Volley queue whose connections come from CustomHurlStack, which passes each URL through
        // HttpConfig.redirect first.
        requestQueue = Volley.newRequestQueue(instance, new CustomHurlStack());

        // The image cache is built only when storage write permission is granted; otherwise
        // imageLoader and memoryLruCache stay null until reloadConfig.
        if (!PermissionUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initImageLoader();
        }
    }

    public void fixCursorWindowSize() {
        // AppSettings.company comes from option.properties, so this only takes effect after
        // loadOptionProperties; any other company value changes nothing.
        if ("aiTflite".equals(AppSettings.company)) {
            try {
                //将CursorWindow大小调整为10MB
                Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
                field.setAccessible(true);
                // 10 * 1024 * 1024 = 10485760 bytes.
                field.set(null, 10 * 1024 * 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike initServices, an exception from initDirs is not caught here, and the image loader is
     * rebuilt without checking permission.
     */
    public void reloadConfig() {
        PathConfig.initDirs(instance, true);
        initImageLoader();
    }

    private void initImageLoader() {
        // One twelfth of the VM heap limit: with a 192 MB limit, 201326592 / 12 = 16777216, giving
        // a 16 MB cache; the int cast truncates.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 12);
        memoryLruCache = new MemoryLruCache(maxMemory);
        imageLoader = new ImageLoader(requestQueue, memoryLruCache);
    }

    private void loadOptionProperties() {
        InputStream is;
        try {
            is = getAssets().open("option.properties");
            Properties properties = new Properties();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            properties.load(reader);

            // These two flags come from FlagConstants, not from the file.
            AppSettings.enableLocalBackup = FlagConstants.printEnabled;
            AppSettings.resetDefaults = FlagConstants.debugMode;

            // Service endpoints are fixed here, whatever the file contains.
            ApiUrlConfig.companyUrl = "https://dispatch.acme.example/";
            ApiUrlConfig.apiUrl = "https://service.acme.example/acme-api/api/";
            ApiUrlConfig.storeApiUrl = "http://storeapi.acme.example/";

            // The second API base comes from apiUrl by swapping one path segment, so both share a
            // host; ticketAddUrl then appends a path to it.
            ApiUrlConfig.api2Url = ApiUrlConfig.apiUrl.replace("acme-api/api", "acme-api2");
            ApiUrlConfig.ticketAddUrl = ApiUrlConfig.api2Url + "pos/v1/ticket/add";

            SocketSyncClient.serverHost = "ws.acme.example";
            ApiUrlConfig.storeImageUrl = "http://acmestoreimg.acme.example/";
            ApiUrlConfig.URL_INVOICE = "http://stores.acme.example/";

            ApiUrlConfig.extUrl = "http://company.acme.example:28080/";

            LogUtil2.debugEnabled = FlagConstants.autoSync; //debug模式开关

            // Only these four keys are read from the file; an absent key yields null, which
            // replaces the earlier default, such as "pad" for softwareName.
            softwareName = properties.getProperty("SOFTWARE");
            AppSettings.company = properties.getProperty("COMPANY");
            AppSettings.defaultPrinterName = properties.getProperty("OEM_COMPANY_NAME");
            AppSettings.defaultCashierName = properties.getProperty("OEM_TEL");

            AppSettings.useDispatch = true;

            LogUtil2.printLong("D.DEBUG_SWITCH = " + LogUtil2.debugEnabled);
            LogUtil2.printLong("software = " + softwareName);
            LogUtil2.printLong("AppConfig.company = " + AppSettings.company);

            is.close();
        } catch (IOException ex) {
            LogUtil2.logException(ex);
        }
    }

    public static void exitApp() {
        LogUtil2.printLong("exitApp now");

        // Raised first so that code checking isExiting sees it during the teardown below.
        exiting = true;
        LedHelper.clear();
        // Exact class comparison: an instance of exactly ClientDisplayAdapter is left running,
        // while any other class, subclasses included, is stopped and cleared.
        if (GlobalState.displayDevice.getClass() != ClientDisplayAdapter.class) {
            GlobalState.displayDevice.stop();
            GlobalState.displayDevice.clear();
        }

        try {
            // A running background service is only asked to stop, and the process is not killed
            // here; the process is killed directly when there is no service or stopping throws.
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            } else {
                killProcess();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
            killProcess();
        }
    }

    public static boolean isExiting() {
        return exiting;
    }

    /**
     * Closes the database and drops two global references before System.exit(0) ends the VM.
     */
    public static void killProcess() {
        EncryptedDbHelper.close();
        GlobalState.userOption = null;
        GlobalState.sdkGuiders = null;
        System.exit(0);
    }

    /**
     * 登录账户初始化
     */
    public static void initAccountData() {
        OptionStore.init(instance);

        // When resetDefaults is on, the stored settings are reset only if SettingsStore.isReset
        // reports that no reset has happened yet.
        if (AppSettings.resetDefaults) {
            final boolean resetted = SettingsStore.isReset();
            if (!resetted) {
                SettingsStore.reset();
            }
        }
        // Read after any reset, so refreshAccount below checks the account as it stands after that
        // reset.
        GlobalState.valririoAccount = SettingsStore.getValririoAccount();

        OptionStore.init(instance);
        // The database is opened and its schema upgraded before DbInitTask and refreshAccount run.
        EncryptedDbHelper.open(instance);
        EncryptedDbHelper.upgradeSchema();

        new DbInitTask().execute();
        refreshAccount();

        GlobalState.loadUsbInfos();
    }

    public static void refreshAccount() {
        // With no account, or one that isCorrect rejects, nothing is loaded and extras gets no
        // account entry.
        if (GlobalState.valririoAccount == null || !GlobalState.valririoAccount.isCorrect()) {
            return;
        }

        // Normal mode loads all settings and reloads RAM data; reset mode loads only the user and
        // dispatch area configs, plus paper width and industry index from SettingsStore.
        if (!AppSettings.resetDefaults) {
            AppSettings.loadAllSettings();
            GlobalState.reloadRamData(false);
        } else {
            AppSettings.loadUserConfigs();
            AppSettings.loadDispatchAreaConfigs();
            AppSettings.paperWidth = SettingsStore.getPaperWidth();
            AppSettings.industryIndex = SettingsStore.getIndustryIndex();
        }
        ApiUrlConfig.extras.put("account", GlobalState.valririoAccount.getAccount());
    }

    /**
     * Toast throttling state shared by showResToast and showToast; one timestamp covers both kinds
     * of toast.
     */
    private long lastToastTime;
    private int lastToastResId = 0;
    private String lastToastText = "";
    private final int toastIntervalMs = 2000;

    private void showToastInternal(String msg, int length) {
        // Recorded for each toast actually shown, so the 2000 ms window counts from the last
        // displayed toast.
        lastToastTime = System.currentTimeMillis();

        final Context context = PosApplication.this;
        Toast toast = new Toast(context);
        View view = View.inflate(context, R.layout.toast, null);
        TextView tv = (TextView) view.findViewById(R.id.msg);
        tv.setText(msg);
        toast.setView(view);
        toast.setDuration(length);

        // Two company values get a centred toast; all others sit at the top, with a margin taken
        // from an integer resource.
        if ("siupo".equals(AppSettings.company) || "elc".equals(AppSettings.company)) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    getResources().getInteger(R.integer.toast_margin_top));
        }
        toast.show();
    }

    // 同一提示在间隔内不重复显示
    public void showResToast(int stringId, int length) {
        if (instance != null) {
            long now = System.currentTimeMillis();
            // Shows when the resource differs from the last one or 2000 ms have passed: the same
            // ID at 0 ms and 1500 ms shows once, then again at 2100 ms.
            if (stringId != lastToastResId || now - lastToastTime >= toastIntervalMs) {
                lastToastResId = stringId;
                // Clearing the text key means the next showToast has no previous message to match.
                lastToastText = "";

                showToastInternal(getString(stringId), length);
            }
        }
    }

    public void showResToastShort(int stringId) {
        showResToast(stringId, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int length) {
        // Null messages return before any throttle state changes.
        if (msg == null) {
            return;
        }

        if (instance != null) {
            long now = System.currentTimeMillis();
            // Same rule as showResToast but keyed on text; resetting lastToastResId lets the next
            // resource toast show at once.
            if (!msg.equals(lastToastText) || now - lastToastTime >= toastIntervalMs) {
                lastToastText = msg;
                lastToastResId = 0;

                showToastInternal(msg, length);
            }
        }
    }

    public void showToastShort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil2.printLong("ManagerApp onConfigurationChanged newConfig = " + newConfig);
        processName = KeyboardUtil.getProcessName(this, Process.myPid());
        // Other processes only forward to the superclass; the main process first refreshes the
        // language, currency symbol, promotion map and local language data.
        if (StringUtils.isBlank(processName) || !processName.equals(getPackageName())) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        AppSettings.languageCode = SettingsStore.getLanguageCode();
        int currencyIndex = SettingsStore.getCurrencyIndex();
        // Index 0 uses the device locale's currency symbol; any other index picks that entry of
        // R.array.currency_symbol, so index 2 gives the third entry.
        if (currencyIndex == 0) {
            Constants.currencySymbol = KeyboardUtil.getLocaleCurrencySymbol(this);
        } else {
            Constants.currencySymbol = getResources().getStringArray(R.array.currency_symbol)[currencyIndex];
        }
        Constants.initPromotionTypeMap();
        GlobalState.loadLocalLanguage(this);

        super.onConfigurationChanged(newConfig);
    }

    public void startAllService() {
        LogUtil2.printLong("startAllService");

        // Stop errors are logged and ignored, and the polling below still waits.
        try {
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        //等待真正把它销毁
        while (SystemService.getInstance() != null) {
            SystemClock.sleep(100);
        }

        // Reached only after polling every 100 ms finds getInstance() null, which blocks the
        // calling thread meanwhile; a new service starts only for an account that passes
        // isCorrect.
        if (GlobalState.valririoAccount != null) {
            if (GlobalState.valririoAccount.isCorrect()) {
                startService(new Intent(this, SystemService.class));
            }
        }

        LogUtil2.printLong("startAllService end");
    }

    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext());
        // With printEnabled set, Bugly reporting is switched off right after it is initialised.
        if (FlagConstants.printEnabled) {
            CrashReport.enableBugly(false);
        } else {
            com.d.a.b_2.eJ(false);
        }
    }

    private void initFileDownloader() {
        // Download connections use 15000 ms connect and read timeouts and bypass any system proxy.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                        .proxy(Proxy.NO_PROXY) // set proxy
                ))
                .commit();
    }

    public static Notification buildNotification(Context context) {
        // Built once and cached; later calls return the cached object whatever context is passed.
        if (foregroundNotification == null) {
            Bitmap largeIcon;
            int notificationIconResId;
            // Both branches use the same small icon and differ only in the large icon.
            if (AppSettings.resetDefaults) {
                largeIcon = BitmapFactory.decodeResource(PosApplication.getInstance().getResources(), R.drawable.icon_queue);
                notificationIconResId = R.drawable.ic_launcher_tr;
            } else {
                largeIcon = BitmapFactory.decodeResource(PosApplication.getInstance().getResources(),
                        R.mipmap.ic_launcher);
                notificationIconResId = R.drawable.ic_launcher_tr;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(PosApplication.getInstance().getPackageName());
            // Request code 0 and flags 0; tapping the notification opens the app's launch
            // activity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            foregroundNotification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("程序运行中")
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(notificationIconResId)
                    .setContentIntent(contentIntent)
                    .build();
        }
        return foregroundNotification;
    }

    public static void startForegroundNotification(Service service) {
        int notificationIconResId = R.drawable.ic_launcher_tr;
        String channelId = "acme";
        String channelName = "Acme收银通知";
        // On Android 8.0 and later a channel is required; its ID, name and small icon depend on
        // resetDefaults, and the notification is posted with NotificationManager.notify under ID
        // 5789 instead of startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppSettings.resetDefaults) {
                channelId = "queue";
                channelName = "Acme排队通知";
                notificationIconResId = R.drawable.icon_queue;
            }
            Intent intent = PosApplication.getInstance().getPackageManager()
                    .getLaunchIntentForPackage(PosApplication.getInstance().getPackageName());
            PendingIntent contentIntent = PendingIntent.getActivity(PosApplication.getInstance(), 0, intent, 0);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) PosApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(mChannel);
            // Replaces the cached notification, so later buildNotification calls return this
            // channel-based one.
            foregroundNotification = new Notification.Builder(PosApplication.getInstance(), channelId)
                    .setContentText("程序运行中")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(PosApplication.getInstance().getString(R.string.app_name))
                    .setSmallIcon(notificationIconResId)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .build();
            manager.notify(5789, foregroundNotification);
        } else {
            // Below 8.0 the service enters the foreground under the same ID 5789, with the cached
            // or newly built notification.
            service.startForeground(5789, PosApplication.buildNotification(service));
        }
    }

    private void savePetProtocol() {
        // PathConfig.rootDir must already be set by initDirs in initServices, which onCreate
        // ensures by calling this afterwards.
        String path = PathConfig.rootDir + "/pet_protocol";

        final File file = new File(path);
        // Copies only when the file does not exist yet, on a new thread so that the file write
        // does not hold up onCreate.
        if (!file.exists()) {
            LogUtil2.logError("dev", "savePetProtocolToSdcard========");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;

                    try {
                        fileOutputStream = new FileOutputStream(file);

                        inputStream = getAssets().open("pet_protocol");
                        byte[] bytes = new byte[1024];
                        int len;
                        // Copies the asset in 1024-byte chunks; read returns -1 at the end of the
                        // stream.
                        while ((len = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                        }

                        fileOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes whichever streams were opened, the output stream first.
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 创建指定density的ContextWrapper
     *
     * @param context context
     * @param density density
     * @return ContextWrapper
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ContextWrapper createDensityContext(Context context, int density) {
        LogUtil2.printLong("mConfiguration.densityDpi = " + density);
        // Sets densityDpi on the current resources' configuration and wraps a context built from
        // it, so resources resolved through it use that density.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.densityDpi = density;
        Context configurationContext = context.createConfigurationContext(configuration);
        return new ContextWrapper(configurationContext);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public Context createLocaleContext(Context context, Locale locale) {
        // Same approach as createDensityContext, but sets the locale instead; setLocale also
        // updates the layout direction.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
