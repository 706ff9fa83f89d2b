/*
 * Gathers static helpers used across the app: soft keyboard control, click and key debouncing,
 * discount and currency display, app and device queries, screen metrics and small string and map
 * helpers. Debounce times live in static fields and keyboard visibility in keyboardShowing, shared
 * by every caller in the process; init and resetFastClick clear the click state. System services
 * are reached through the application instance from app(). Many public methods are one-line
 * aliases, so logic changes belong in the method they forward to.
 */
package cn.valririo.www.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.JsonElement;

import java.io.File;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;

/**
 * 键盘、防连点、设备与应用信息等常用静态方法
 */
public class KeyboardUtil {

    /** 两次点击的最小间隔（毫秒） */
    private static final long CLICK_INTERVAL = 500;
    /** 同一次点击的处理里两次询问的最大间隔（毫秒）：处理一次点击的代码可能先后问两次 */
    private static final long SAME_CLICK_INTERVAL = 50;
    /** 按键、输入的最小间隔（毫秒） */
    private static final long INPUT_INTERVAL = 300;

    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Dot-separated labels of 1 to 63 letters, digits or hyphens, each starting and ending with a
     * letter or digit.
     */
    private static final Pattern HOST = Pattern.compile(
            "^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");

    /**
     * A value of 0 means nothing recorded yet, so the next check passes; being public, other code
     * can read or reset these times directly.
     */
    public static long lastClickTime;
    public static long lastActionTime;
    public static long lastInputTime;
    /**
     * Entries are removed only by init and resetFastClick, so each distinct tag stays until one of
     * those runs.
     */
    private static final Map<String, Long> tagClickTimes = new HashMap<>();
    /**
     * Records only what these methods last asked for, not the real input method state;
     * hideKeyboard() relies on it because a toggle would open a hidden keyboard.
     */
    private static boolean keyboardShowing;

    /**
     * Clears all debounce times, tag timers and the keyboard flag, so the next click, key or
     * action check passes.
     */
    public static void init() {
        lastClickTime = 0;
        lastActionTime = 0;
        lastInputTime = 0;
        tagClickTimes.clear();
        keyboardShowing = false;
    }

    private static Context app() {
        return PosApplication.getInstance();
    }

    // ---------------------------------------------------------------- 软键盘

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The flag is cleared even when the input method service is missing.
        keyboardShowing = false;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // The decor view is used when nothing has focus, so a window token is still available.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    /**
     * 收起当前显示的软键盘
     */
    public static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so it runs only when the flag says shown.
        if (imm != null && keyboardShowing) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        keyboardShowing = false;
    }

    public static void closeSoftInput() {
        hideKeyboard();
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void hideSoftKeyboard(View view) {
        hideKeyboard(view);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            // Moves the cursor to the end of existing text before the keyboard opens.
            et.setSelection(et.getText().length());
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        keyboardShowing = true;
    }

    public static void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        keyboardShowing = true;
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void showSystemKeyboard(View view) {
        showKeyboard(view);
    }

    public static boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    // ---------------------------------------------------------------- 防连点

    /**
     * 距上次点击不足 500 毫秒时返回 true；否则记下本次时间并返回 false
     */
    public static boolean isFastClick() {
        return isFastClick(CLICK_INTERVAL);
    }

    /**
     * Uses the per-tag timer, not the shared lastClickTime.
     */
    public static boolean isFastClick(String tag) {
        return isFastDoubleClick(tag);
    }

    private static boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        // 同一次点击的处理里再问一次（相隔不到 SAME_CLICK_INTERVAL）不算连点，也不重新计时
        long elapsed = now - lastClickTime;
        // Trace with lastClickTime at 1000: a check at 1020 (20 ms) returns false and keeps 1000,
        // a check at 1300 returns true, and a check at 1600 (600 ms) passes and records 1600.
        if (SAME_CLICK_INTERVAL <= elapsed && elapsed < interval) {
            return true;
        }
        // A negative elapsed time, as when the clock moves back, also restarts the timer, so
        // clicks are not blocked until the clock catches up.
        if (elapsed < 0 || elapsed >= SAME_CLICK_INTERVAL) {
            lastClickTime = now;
        }
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    /**
     * 按标记分别计时的防连点
     */
    public static boolean isFastDoubleClick(String tag) {
        long now = System.currentTimeMillis();
        Long last = tagClickTimes.get(tag);
        // Unlike the untagged check there is no 50 ms grace, and a blocked click does not refresh
        // the time: clicks with the same tag at 0, 300 and 600 ms give false, true, false. A null
        // tag is a valid key of its own.
        if (last != null && now - last < CLICK_INTERVAL) {
            return true;
        }
        tagClickTimes.put(tag, now);
        return false;
    }

    public static boolean checkClick() {
        return isFastClick();
    }

    public static boolean checkQuickClick() {
        return isFastClick();
    }

    public static boolean isRapidClick() {
        return isFastClick();
    }

    public static void resetFastClick() {
        // Setting the time to 0 makes the next untagged click pass.
        lastClickTime = 0;
        tagClickTimes.clear();
    }

    /**
     * 回车等按键在 300 毫秒内重复时返回 true
     */
    public static boolean isKeyLocked() {
        // Uses lastInputTime, separate from lastActionTime, so key presses and shortcut actions
        // never block each other.
        long now = System.currentTimeMillis();
        if (now - lastInputTime < INPUT_INTERVAL) {
            return true;
        }
        lastInputTime = now;
        return false;
    }

    /**
     * 快捷键动作在 300 毫秒内重复时返回 true
     */
    public static boolean isInputBlocked() {
        long now = System.currentTimeMillis();
        if (now - lastActionTime < INPUT_INTERVAL) {
            return true;
        }
        lastActionTime = now;
        return false;
    }

    public static boolean isKeyboardAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    // ---------------------------------------------------------------- 折扣与货币

    /**
     * 英文等版本按“减去的百分比”显示折扣（八折显示为 20）
     */
    public static boolean useReversedDiscount() {
        // Any app language other than zh counts, not only English.
        return isEnLocalVersion();
    }

    public static boolean isDiscountByReduction() {
        return useReversedDiscount();
    }

    /**
     * 存储的折扣（百分比，100 为不打折）与显示值互转；反向显示时为 100 减去它
     */
    public static BigDecimal convertDiscount(BigDecimal discount) {
        if (discount == null) {
            // A null discount is replaced by NumberUtil.DEFAULT_DISCOUNT before any conversion.
            discount = NumberUtil.DEFAULT_DISCOUNT;
        }
        if (useReversedDiscount()) {
            // Reversed mode shows a stored 80 as 20 and 100 as 0; the same call converts back,
            // since 100 - (100 - d) = d.
            return NumberUtil.HUNDRED.subtract(discount);
        }
        return discount;
    }

    public static BigDecimal normalizeDiscount(BigDecimal discount) {
        return convertDiscount(discount);
    }

    public static BigDecimal toDiscountValue(BigDecimal discount) {
        return convertDiscount(discount);
    }

    public static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static BigDecimal toPlainString(BigDecimal discount) {
        return convertDiscount(discount);
    }

    public static boolean isEnLocalVersion() {
        return !"zh".equals(getLanguage());
    }

    public static String getLanguage() {
        // Falls back to the JVM default locale when no application instance exists yet.
        Locale locale = app() == null ? Locale.getDefault() : app().getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static boolean isCurrencyYuan() {
        // Compares Constants.currencySymbol with two fixed symbol characters; a null symbol gives
        // false.
        return "\uffe5".equals(Constants.currencySymbol) || "\u00a5".equals(Constants.currencySymbol);
    }

    public static boolean useYuanUnit() {
        return isCurrencyYuan();
    }

    /**
     * 应用语言所在区域对应的货币符号；语言不带区域（zh 以外，如 English）时取系统区域的
     */
    public static String getCurrencySymbol(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A locale with no country, such as plain English, is swapped for the system locale so
        // Currency has a country to map; a plain zh locale is kept and handled below.
        if (locale.getCountry().length() == 0 && !"zh".equals(locale.getLanguage())) {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        try {
            // China, or zh with no country, returns the fixed symbol; otherwise Currency is asked,
            // and a locale it cannot map throws and falls back to Constants.currencySymbol.
            if (Locale.CHINA.getCountry().equals(locale.getCountry()) || "zh".equals(locale.getLanguage()) && locale.getCountry().length() == 0) {
                return "\uffe5";
            }
            return Currency.getInstance(locale).getSymbol(locale);
        } catch (Exception e) {
            return Constants.currencySymbol;
        }
    }

    public static String getLocaleCurrencySymbol(Context context) {
        return getCurrencySymbol(context);
    }

    public static String getCurrencyUnit(Context context) {
        // The context is not used; the stored symbol is returned as is.
        return Constants.currencySymbol;
    }

    // ---------------------------------------------------------------- 设置

    public static boolean isSimpleMode() {
        return SettingsStore.isCompactLayout();
    }

    public static boolean isReceiveHidden() {
        // This and isDeliveryAutoAccept read the same setting.
        return SettingsStore.isAutoReceive();
    }

    public static boolean isDeliveryAutoAccept() {
        return SettingsStore.isAutoReceive();
    }

    /**
     * 链接、电话等只在中文版打开；type 0 网址，其他类型要带上地址
     */
    public static boolean isAllowed(int type, String uri) {
        // Type 0 with a null or empty uri passes this check, while any other type without a uri is
        // refused in every language; otherwise the result is true only in zh.
        if (type != 0 && (uri == null || uri.length() == 0)) {
            return false;
        }
        return !isEnLocalVersion();
    }

    // ---------------------------------------------------------------- 应用

    private static PackageInfo packageInfo() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // A missing package info or version name gives an empty string rather than null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号逐段按数比较（3.0.10 新于 3.0.7），缺的段按 0；非数字的段按字符串比较。
     */
    public static int compareVersions(String a, String b) {
        // a and b must not be null. Trace: "3.0.10" against "3.0.7" compares 10 with 7 and is
        // positive; "1.2" against "1.2.0" is 0; "1.0.beta" against "1.0.1" compares "beta" with
        // "1" as strings. Use only the sign of the result.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static String getPackageName() {
        return app().getPackageName();
    }

    public static String getAppName() {
        try {
            return app().getApplicationInfo().loadLabel(app().getPackageManager()).toString();
        } catch (Exception e) {
            // Falls back to PosApplication.softwareName when the label cannot be loaded.
            return PosApplication.softwareName;
        }
    }

    public static String P(Context context) {
        return AppSettings.company;
    }

    public static String getProcessName(Context context, int pid) {
        // Returns null when the manager or process list is missing or no process has that pid.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return null;
    }

    public static boolean hasActivityForAction(String action) {
        if (action == null) {
            return false;
        }
        // Checks whether any activity resolves an implicit intent carrying only this action.
        List<?> list = app().getPackageManager().queryIntentActivities(new Intent(action), 0);
        return list != null && !list.isEmpty();
    }

    public static boolean isActionAvailable(String action) {
        return hasActivityForAction(action);
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // The lookup throwing NameNotFoundException is what marks the package as absent.
            app().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean bindService(Intent intent, ServiceConnection connection) {
        return app().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void launchActivity(Class<?> cls) {
        Intent intent = new Intent(app(), cls);
        // NEW_TASK allows starting from the application context, and CLEAR_TASK drops the existing
        // back stack so cls is the only activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app().startActivity(intent);
    }

    /**
     * 从指定界面重新开始，并结束当前进程
     */
    public static void restartApp(Class<?> cls) {
        launchActivity(cls);
        // The process is killed right after the start request, so no code after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 安装 apk：完整路径，或下载目录里的文件名
     */
    public static void installApk(String apkName) {
        // A name starting with / is used as a full path; anything else is looked up inside
        // PathConfig.downloadDir.
        File file = apkName.startsWith("/") ? new File(apkName) : new File(PathConfig.downloadDir, apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        app().startActivity(intent);
    }

    public static void logMemoryUsage() {
        Runtime rt = Runtime.getRuntime();
        // Used memory is total heap minus free heap, reported in KB with integer division.
        LogUtil2.printLong("memory used = " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "KB, max = " + rt.maxMemory() / 1024 + "KB");
    }

    public static void logMemoryInfo() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // If the service is missing, info keeps its default values and is still logged.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        LogUtil2.printLong("memory avail = " + info.availMem / 1024 + "KB, low = " + info.lowMemory);
        logMemoryUsage();
    }

    // ---------------------------------------------------------------- 设备

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is reached by reflection; any failure, or a null result, yields
            // defaultValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object value = c.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
            return value == null ? defaultValue : value.toString();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        String sn = getSystemProperty("ro.serialno", "");
        // Falls back to Build.SERIAL when the property is empty or Build.UNKNOWN; a null from
        // there becomes "", so the result is never null.
        if (sn.length() == 0 || Build.UNKNOWN.equals(sn)) {
            sn = Build.SERIAL;
        }
        return sn == null ? "" : sn;
    }

    public static String getDeviceSn() {
        return getSerialNumber();
    }

    public static String getDeviceNumber() {
        return getSerialNumber();
    }

    /**
     * 设备唯一标识：序列号，取不到时用 ANDROID_ID
     */
    public static String getDeviceUid() {
        String sn = getSerialNumber();
        // Checked again because the Build.SERIAL fallback can itself be empty or UNKNOWN;
        // ANDROID_ID is then used.
        if (sn.length() == 0 || Build.UNKNOWN.equals(sn)) {
            sn = android.provider.Settings.Secure.getString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return sn == null ? "" : sn;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isEmulator() {
        // Matches the fingerprint prefixes and model texts that emulator builds commonly report.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
            // skipped, and no match or an exception yields "".
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return "";
    }

    public static String getDeviceIp() {
        return getLocalIpAddress();
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IP.matcher(ip.trim()).matches();
    }

    public static boolean isIpAddress(String ip) {
        return isValidIp(ip);
    }

    public static boolean isValidHost(String host) {
        // Passes when either the IP pattern or the host pattern matches the trimmed text.
        return host != null && (isValidIp(host) || HOST.matcher(host.trim()).matches());
    }

    public static int getCameraCount() {
        try {
            // Throwable is caught so any error from the camera API reports zero cameras.
            return Camera.getNumberOfCameras();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean hasCamera() {
        return getCameraCount() > 0;
    }

    public static boolean isCameraAvailable() {
        return hasCamera();
    }

    public static boolean supportsCameraScan() {
        return hasCamera();
    }

    public static boolean isScanEnabled() {
        return hasCamera();
    }

    /**
     * 只有一个摄像头时，停止预览后要释放它，供别处使用
     */
    public static boolean needReleaseCamera() {
        // Zero cameras also returns true.
        return getCameraCount() <= 1;
    }

    public static boolean shouldReleaseCamera() {
        return needReleaseCamera();
    }

    public static boolean hasFlash() {
        return app().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean hasFlashLight() {
        return hasFlash();
    }

    // ---------------------------------------------------------------- 屏幕

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        // getRealSize gives the full display size, including areas such as system bars, not only
        // the app window.
        display.getRealSize(point);
        return point;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // The size bits of screenLayout are masked out; LARGE and XLARGE both count as tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 最小宽度不足 600dp 的屏用紧凑布局
     */
    public static boolean isCompactLayout(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For 1280x800 pixels at density 1.5, the smaller side is about 533 dp, so the layout is
        // compact; at density 1.0 it is 800 dp and not compact.
        float smallest = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return smallest < 600;
    }

    /**
     * 弹窗时给父布局加一层半透明遮罩
     */
    public static void applyDim(ViewGroup parent, float alpha) {
        android.graphics.drawable.Drawable dim = new android.graphics.drawable.ColorDrawable(android.graphics.Color.BLACK);
        // Bounds come from the parent's current size, so before layout (size 0) the dim covers
        // nothing; alpha 0.5 gives 127.
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * alpha));
        parent.getOverlay().add(dim);
    }

    public static void clearDim(ViewGroup parent) {
        // Removes every drawable in the overlay, not only ones added by applyDim.
        parent.getOverlay().clear();
    }

    // ---------------------------------------------------------------- 其他

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static String getDateTimeStr() {
        // A new formatter is built on each call, so callers never share a SimpleDateFormat
        // instance.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String getNowDateTime() {
        return getDateTimeStr();
    }

    /**
     * 对象转成请求参数表：字段名为键，简单值取其文本，对象和数组取其 JSON，null 字段不放
     */
    public static Map<String, String> toParamMap(Object obj) {
        Map<String, String> map = new HashMap<>();
        // Uses the shared Gson, so keys follow its field naming and dates its pattern; a null obj
        // or a non-object value gives an empty map.
        JsonElement tree = JsonUtil.getInstance().toJsonTree(obj);
        if (tree != null && tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value == null || value.isJsonNull()) {
                    continue;
                }
                // For an object with id 5, name "a" and tags ["x"], the map holds "5", "a" and the
                // JSON text ["x"].
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return map;
    }

    public static Map<String, String> toCouponMap(Object coupon) {
        return toParamMap(coupon);
    }
}
