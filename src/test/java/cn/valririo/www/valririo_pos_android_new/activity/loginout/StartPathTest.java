/*
 * Walks through steps on the start path: relaunch, version-update offer, cancelling during
 * download, a splash screen waiting on a permission request, a refused cashier password,
 * loading-overlay text, handover, handover records, day-end totals and printer registration. Each
 * test works only through pages the app opens itself, driven by StartDriver against the store from
 * OwnServerRule. Before each test, device permissions are granted and the first SyncCashier row
 * becomes the cashier whose job number and password feed the sign-in helpers. Tests that change
 * AppSettings.company restore it in finally, and every page is closed after each test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher;
import cn.valririo.www.hardware.receipt.ReceiptJob;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.PermissionsActivity;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import hardware.my_payment_equipment.ActivityPayEquipment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * 启动路上的几件事，都经应用自己打开的页面完成（服务器替身在回环上）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class StartPathTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Field initializers run in declaration order, so the rule already exists when its store is
     * read here.
     */
    private final DemoStore shop = server.getStore();
    /**
     * Boolean.getBoolean gives true only when the start.print system property is set to "true";
     * otherwise it gives false.
     */
    private final StartDriver host = new StartDriver(Boolean.getBoolean("start.print"));
    private Map<String, Object> manager;

    @Before
    public void device() throws Exception {
        StartDriver.grantDevicePermissions();
        // job() and password() turn this row's fields into strings with String.valueOf, so a
        // missing key would come out as the text "null".
        manager = shop.getRows("SyncCashier").get(0);
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    private String job() {
        return String.valueOf(manager.get("jobNumber"));
    }

    private String password() {
        return String.valueOf(manager.get("password"));
    }

    @Test
    public void relaunchGoesStraightToCashierLogin() throws Exception {
        Activity first = host.signInShop(shop);
        // Finishing the first page ensures the relaunch starts with nothing left open.
        first.finish();

        // 进程重启时应用从本机存储读回账号和设置，再从启动页开始
        PosApplication.initAccountData();
        assertTrue(host.launch() instanceof WelcomeActivity);
        // follow without a class returns whichever page comes next, so the assertion can report
        // what actually opened.
        Activity next = host.follow(30000);
        assertTrue("再次启动不再要求账号登录或选择行业: " + next, next instanceof CashierLoginActivity);
    }

    /**
     * 服务器上有新版本时，启动页弹出版本更新：标题、新版本说明，取消和带字的更新并排；点更新下载安装包，md5 相符就交给
     * 系统安装；点取消照常进入账号登录。
     */
    @Test
    public void newerVersionIsOfferedAtStart() throws Exception {
        // These bytes are the released package. They are later compared byte for byte with the
        // downloaded file.
        byte[] apk = "演示安装包 9.9.9".getBytes("UTF-8");
        shop.releaseVersion("9.9.9", "修正了若干问题", apk);
        assertTrue(host.launch() instanceof WelcomeActivity);
        assertTrue("版本更新对话框", host.await(() -> host.dialog(UpdateDialog.class) != null, 30000));
        Dialog update = host.dialog(UpdateDialog.class).getDialog();
        View ok = update.findViewById(R.id.ok_btn);
        View cancel = update.findViewById(R.id.cancel_btn);
        StartDriver.assertOnScreen(ok, cancel, update.findViewById(R.id.update_tv));
        assertEquals("更新", ((TextView) ok.findViewById(R.id.btn_tv)).getText().toString());
        String shown = StartDriver.visibleText(update.getWindow().getDecorView());
        assertTrue(shown, shown.contains("发现新版本") && shown.contains("修正了若干问题"));
        StartDriver.tap(ok);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity waits for the intent without consuming it, and
        // getNextStartedActivity then takes it.
        assertTrue("下载完成后安装", host.await(() -> app.peekNextStartedActivity() != null, 30000));
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This is the standard MIME type for Android package archives, which the system installer
        // handles.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading the file behind the intent's URI proves that the download wrote exactly the
        // released bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Even after the install intent, cancel still leads on to account login.
        StartDriver.tap(cancel);
        host.follow(AccountLoginActivity.class, 30000);
    }

    /**
     * 点更新开始下载后马上点取消：对话框关掉，照常进入账号登录；下载随后的进度和完成不再碰已关掉的对话框。
     */
    @Test
    public void cancelDuringTheUpdateDownloadGoesOn() throws Exception {
        // 16 << 20 is 16 × 1,048,576 bytes, a 16 MiB package, large enough that the download is
        // still running when cancel is tapped.
        shop.releaseVersion("9.9.9", "修正了若干问题", new byte[16 << 20]);
        assertTrue(host.launch() instanceof WelcomeActivity);
        assertTrue("版本更新对话框", host.await(() -> host.dialog(UpdateDialog.class) != null, 30000));
        Dialog update = host.dialog(UpdateDialog.class).getDialog();
        StartDriver.tap(update.findViewById(R.id.ok_btn));
        host.idle(0);
        StartDriver.tap(update.findViewById(R.id.cancel_btn));
        host.follow(AccountLoginActivity.class, 30000);
    }

    /**
     * 有广告页的版本（公司 Valririo）：上次启动取回了广告页；这次启动时相机权限被收回了，权限页开着，广告倒计时
     * （2 秒）到了也不越过它，给了权限之后才照常进入收银员登录。
     */
    @Test
    @SuppressWarnings("unchecked")
    public void splashWaitsForThePermissionRequest() throws Exception {
        // The splash entry's start and end times span the test run, so launch treats it as
        // current. It is added to the store before the first sign-in.
        Map<String, Object> splash = new HashMap<>();
        splash.put("edition", "pad_1920*1080");
        splash.put("url", "http://www.valririo.cn/ad.html");
        splash.put("imageUrl", "http://www.valririo.cn/ad.png");
        splash.put("startDateTime", "2020-01-01 00:00:00");
        splash.put("endDateTime", "2099-12-31 23:59:59");
        ((List<Map<String, Object>>) shop.getSplashScreens()).add(splash);
        // AppSettings.company is static, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        String company = AppSettings.company;
        try {
            host.signInShop(shop).finish();
            AppSettings.company = "Valririo";
            PosApplication.initAccountData();
            // This first launch as the company with a splash screen is the one that fetches the
            // splash page. The cashier login it reaches is then finished.
            host.launch();
            host.follow(CashierLoginActivity.class, 30000).finish();

            PosApplication.initAccountData();
            // With CAMERA denied, the welcome page routes to PermissionsActivity instead of going
            // straight on.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            assertTrue(host.launch() instanceof WelcomeActivity);
            PermissionsActivity permissions = host.follow(PermissionsActivity.class, 10000);
            // 系统的权限弹窗
            assertNotNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Null means no further page opened within 4 seconds, twice the 2-second splash
            // countdown.
            assertNull("广告倒计时越过了权限页", host.follow(4000));
            StartDriver.grantDevicePermissions();
            // The system dialog is only recorded, so the grant result is delivered to the activity
            // by hand.
            permissions.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            host.follow(CashierLoginActivity.class, 30000);
        } finally {
            AppSettings.company = company;
        }
    }

    /**
     * 版本号逐段按数比较：本机 3.0.7，服务器上的 3.0.10 更新，启动页同样弹出版本更新。
     */
    @Test
    public void twoDigitVersionPartIsOfferedAtStart() throws Exception {
        // Compared as text, "10" sorts before "7"; compared as numbers, 10 is greater than 7. The
        // dialog appears only if the parts are compared numerically.
        shop.releaseVersion("3.0.10", "修正了若干问题", "演示安装包 3.0.10".getBytes("UTF-8"));
        assertTrue(host.launch() instanceof WelcomeActivity);
        assertTrue("版本更新对话框", host.await(() -> host.dialog(UpdateDialog.class) != null, 30000));
    }

    @Test
    public void wrongCashierPasswordIsRefused() throws Exception {
        final CashierLoginActivity login = host.signInShop(shop);
        StartDriver.type(login, R.id.account_tv, job());
        // Appending 9 to the stored password makes it wrong while keeping the job number valid.
        StartDriver.type(login, R.id.password_tv, password() + "9");
        StartDriver.tap(login.findViewById(R.id.login_btn));

        final String refused = login.getString(R.string.cashier_login_error);
        assertTrue("收银员登录失败的提示", host.await(new StartDriver.Condition() {
            @Override
            public boolean holds() {
                return refused.equals(StartDriver.latestToast());
            }
        }, 30000));
        // No new page opens within a second, and the login page is still the current one.
        assertNull(host.follow(1000));
        assertSame(login, host.current());
    }

    /**
     * 收银员登录一路连发几个请求，每个都再叫一次“加载中”：遮罩显示着的时候一直带着它的字。
     */
    @Test
    public void cashierLoginLoadingKeepsItsText() throws Exception {
        final CashierLoginActivity login = host.signInShop(shop);
        StartDriver.type(login, R.id.account_tv, job());
        StartDriver.type(login, R.id.password_tv, password());
        StartDriver.tap(login.findViewById(R.id.login_btn));

        // loadingPopup is a private field of BaseActivity, so it is read by reflection on every
        // poll.
        final Field field = BaseActivity.class.getDeclaredField("loadingPopup");
        field.setAccessible(true);
        // shown[0] records that the popup was seen showing. shown[1] records any poll where its
        // load_str text was hidden. Arrays are used because the lambda can only capture
        // effectively final locals.
        final boolean[] shown = {false, false};
        assertTrue("备用金对话框", host.await(() -> {
            PopupWindow loading = (PopupWindow) field.get(login);
            if (loading != null && loading.isShowing()) {
                shown[0] = true;
                shown[1] |= !loading.getContentView().findViewById(R.id.load_str).isShown();
            }
            // Polling stops once the revolving dialog appears, which follows the chain of login
            // requests.
            return host.dialog(RevolvingDialog.class) != null;
        }, 60000));
        assertTrue("登录时显示加载中", shown[0]);
        assertFalse("加载中的遮罩上没有字", shown[1]);
    }

    @Test
    public void handoverClosesTheShift() throws Exception {
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(shop), job(), password(), "100");
        // This is the uid of the first SyncCashier row, the cashier who just signed in. The open
        // handover record was created by that sign-in.
        long cashierUid = ((Number) manager.get("uid")).longValue();
        SdkHandover open = HandoverDao.getInstance().findLatestByCashierUid(cashierUid);
        assertNotNull(open);
        assertTrue(open.getEndDatetime() == null || open.getEndDatetime().isEmpty());

        // 主菜单“交班”
        main.handleMenuItem(0);
        HandoverActivity handover = host.follow(HandoverActivity.class, 10000);
        StartDriver.assertOnScreen(handover.findViewById(R.id.cashier_tv), handover.findViewById(R.id.amount_tv),
                handover.findViewById(R.id.cash_tv), handover.findViewById(R.id.handover_btn));
        StartDriver.tap(handover.findViewById(R.id.handover_btn));

        // 交班后回到收银员登录页；班次记下了交班记录（从登录时间到交班时间），下次登录开新班次
        host.follow(CashierLoginActivity.class, 60000);
        SdkHandover closed = HandoverDao.getInstance().findLatestByCashierUid(cashierUid);
        // The closed record is newer (it has a higher id) yet keeps the start time of the shift
        // that was open.
        assertTrue(closed.getId() > open.getId());
        assertEquals(open.getStartDatetime(), closed.getStartDatetime());
        assertFalse(closed.getEndDatetime() == null || closed.getEndDatetime().isEmpty());
    }

    /**
     * 拉卡拉版交班后打开收款设备页；收款设备页没交回结果就关了，交班照常结束，回到收银员登录页。
     */
    @Test
    public void handoverEndsWhenThePayEquipmentClosesWithoutAResult() throws Exception {
        String company = AppSettings.company;
        try {
            MainActivity main = (MainActivity) host.signInCashier(host.signInShop(shop), job(), password(), "100");
            // The company is changed only after sign-in, so only the handover flow sees it.
            AppSettings.company = "lakala";
            main.handleMenuItem(0);
            StartDriver.tap(host.follow(HandoverActivity.class, 10000).findViewById(R.id.handover_btn));
            // Finishing the payment equipment page without setting a result is the case under
            // test.
            host.follow(ActivityPayEquipment.class, 60000).finish();
            host.follow(CashierLoginActivity.class, 60000);
        } finally {
            AppSettings.company = company;
        }
    }

    /**
     * 收银员登录页的“交班记录”：输入工号和密码（密码不显示出来）点“获取”，列出这位收银员交过的班。
     */
    @Test
    public void handoverRecordIsListedOnTheCashierLogin() throws Exception {
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(shop), job(), password(), "100");
        main.handleMenuItem(0);
        StartDriver.tap(host.follow(HandoverActivity.class, 10000).findViewById(R.id.handover_btn));
        CashierLoginActivity login = host.follow(CashierLoginActivity.class, 60000);

        host.idle(600);
        StartDriver.tap(login.findViewById(R.id.history_handover_btn));
        host.idle(300);
        EditText jobNumber = (EditText) login.findViewById(R.id.cashier_et);
        EditText password = (EditText) login.findViewById(R.id.password_et);
        ListView records = (ListView) login.findViewById(R.id.handover_list);
        StartDriver.assertOnScreen(jobNumber, password, login.findViewById(R.id.get_btn), records);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        jobNumber.setText(job());
        password.setText(password());
        host.idle(600);
        StartDriver.tap(login.findViewById(R.id.get_btn));
        host.idle(300);
        // Exactly one record is expected: the handover made at the start of this test.
        assertEquals(1, records.getAdapter().getCount());
    }

    @Test
    public void dayEndShowsItsTotals() throws Exception {
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(shop), job(), password(), "100");
        main.handleMenuItem(0);
        HandoverActivity handover = host.follow(HandoverActivity.class, 10000);
        TextView dayEndEntry = (TextView) handover.findViewById(R.id.daily_statement_tv);
        StartDriver.assertOnScreen(dayEndEntry);
        assertEquals(handover.getString(R.string.daily_statement), dayEndEntry.getText().toString());
        StartDriver.tap(dayEndEntry);

        final DailyStatementActivity dayEnd = host.follow(DailyStatementActivity.class, 10000);
        assertTrue("日结汇总载入", host.await(new StartDriver.Condition() {
            @Override
            public boolean holds() {
                ListView list = (ListView) dayEnd.findViewById(R.id.list_view);
                // Waits until the day-end list has loaded at least one row.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }, 30000));
        String shown = StartDriver.visibleText(dayEnd);
        assertTrue(shown, shown.contains(dayEnd.getString(R.string.summaries_amount)));
    }

    @Test
    public void cashierLoginRegistersTheSavedPrinters() throws Exception {
        // 厨打设置页保存的桌台打印机和整单厨打地址
        SettingsStore.setTableIp("127.0.0.1");
        // Both printers point at the loopback address.
        SettingsStore.setKitchenIp("127.0.0.1");
        PrintService service = PrintService.getInstance();
        try {
            // 收银员登录页打开时硬件就绪（InitEvent 类型 0），登记打印机
            host.signInShop(shop);
            // A printer counts as registered when the service supports the receipt job class, or
            // the kitchen dispatcher class, with type 0.
            assertTrue(service.supports(new SupportPrintType(ReceiptJob.class, 0L)));
            assertTrue(service.supports(new SupportPrintType(KitchenReceiptDispatcher.class, 0L)));
        } finally {
            // Runs in finally so the printers registered here are not left in place for later
            // tests.
            StartDriver.removePrinters();
        }
    }
}
