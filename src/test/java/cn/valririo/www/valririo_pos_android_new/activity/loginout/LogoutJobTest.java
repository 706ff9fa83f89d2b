/*
 * Exercises three logout flows end to end: cashier logout through handover, handover while offline
 * with an unsent sale, and shop-account logout from the settings page. Each test signs in through
 * StartDriver against the server from OwnServerRule, then drives menu items and the confirmation
 * dialog through the shared confirm helper. Afterwards it checks the latest local HandoverDao
 * record, what the server store received, and the global login state. The fast-click timer is
 * reset before each test and the driver's pages are closed after it, so no click time or open
 * activity carries into the next test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * 收银员退出（交班后回到收银员登录页）和设置-账户里的商户账号注销（回到商户账号登录）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class LogoutJobTest {
    /**
     * JUnit builds a new test instance, and with it this rule, for every test method. Each test
     * therefore reads handovers and tickets from its own server store.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @Before
    public void resetClicks() {
        // KeyboardUtil remembers the time of the last click to block rapid repeats. Without this
        // reset, a click from an earlier test could make the first tap here count as a repeat.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * 确认框上显示的确认按钮
     */
    private void confirm() throws Exception {
        // Waits up to 10 seconds for the warning dialog. The layout may show any one of three
        // confirm buttons, so the loop taps the first visible one after checking that it and the
        // message are on screen.
        assertTrue("确认框", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        WarningDialogFragment warning = host.dialog(WarningDialogFragment.class);
        for (int id : new int[]{R.id.sure_btn, R.id.ok_btn, R.id.confirm_btn}) {
            View button = warning.getDialog().findViewById(id);
            if (button.isShown()) {
                StartDriver.assertOnScreen(warning.getDialog().findViewById(R.id.msg_tv), button);
                StartDriver.tap(button);
                return;
            }
        }
        // Reached only when none of the three buttons is shown.
        throw new AssertionError("确认框上没有确认按钮");
    }

    @Test
    public void cashierLogoutHandsOverAndShowsCashierLogin() throws Exception {
        // 收银员小王（1002）登录
        StartDriver.grantDevicePermissions();
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(server.getStore()), "1002", "1002", "100");
        // The uid is captured while the cashier is still signed in. Afterwards it is used to find
        // the handover both locally and on the server.
        long cashierUid = GlobalState.cashierData.getLoginCashier().getUid();

        // 主菜单“交班”：小王没有交班明细和盲交班权限，确认提示后直接交班并退出
        main.handleMenuItem(0);
        confirm();
        CashierLoginActivity login = host.follow(CashierLoginActivity.class, 60000);

        // The default of 0 means that a missing "from" extra fails this check rather than passing
        // by accident.
        assertEquals(1, login.getIntent().getIntExtra("from", 0));
        assertTrue(main.isFinishing());
        // 本机记下交班（已上传），服务器收到这个收银员的交班，登录会话清空
        SdkHandover closed = HandoverDao.getInstance().findLatestByCashierUid(cashierUid);
        assertEquals(1, closed.getAction());
        assertEquals(1, closed.getStatus());
        assertFalse(closed.getEndDatetime() == null || closed.getEndDatetime().isEmpty());
        boolean uploaded = false;
        for (Map<String, Object> h : server.getStore().getHandovers()) {
            // The OR makes the check pass if any uploaded handover carries this cashier's uid.
            // Reading the value through Number accepts either an Integer or a Long from the parsed
            // request.
            uploaded |= ((Number) h.get("cashierUid")).longValue() == cashierUid;
        }
        assertTrue("服务器收到交班", uploaded);
        assertEquals("", GlobalState.cashierData.getLoginDatetime());
    }

    /**
     * 网断了：现金卖的一单留在本机待上传，交班时先显示“正在交班”，随即是离线交班成功，交班结束回到收银员登录页。
     */
    @Test
    public void handoverOfflineWithAPendingSaleEnds() throws Exception {
        // 收银员小王（1002）：确认提示后直接交班
        StartDriver.grantDevicePermissions();
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(server.getStore()), "1002", "1002", "100");
        long cashierUid = GlobalState.cashierData.getLoginCashier().getUid();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection, so the cash sale
        // that follows cannot upload.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        host.scan(main, "6900000000042");
        host.payCash(main);
        // The assertion treats ticket rows with sentState 1 as the sales still waiting for upload.
        assertTrue("待上传的单据", EncryptedDbHelper.countRows("ticket", "sentState=?", new String[]{"1"}) > 0);

        main.handleMenuItem(0);
        confirm();
        assertTrue("正在交班", host.await(() -> host.dialog(LoadingDialog.class) != null, 10000));
        final LoadingDialog loading = host.dialog(LoadingDialog.class);
        final String offline = main.getString(R.string.offline_handover_success);
        // Polls the loading dialog's visible text for up to 10 seconds until it contains the
        // offline-handover success string.
        assertTrue("离线交班成功", host.await(() -> StartDriver.visibleText(loading.getDialog().getWindow().getDecorView())
                .contains(offline), 10000));
        CashierLoginActivity login = host.follow(CashierLoginActivity.class, 30000);

        assertEquals(1, login.getIntent().getIntExtra("from", 0));
        SdkHandover closed = HandoverDao.getInstance().findLatestByCashierUid(cashierUid);
        assertEquals(1, closed.getAction());
        // The server store has no tickets because the network stays off for the whole test.
        assertTrue(server.getStore().getTickets().isEmpty());
    }

    @Test
    public void accountLogoutForgetsTheShopAccount() throws Exception {
        // 店长在后台有“账号切换”权限（注销账号要它）
        MainActivity main = host.signInShopManager(server.getStore());
        // 收银员登录时应用启动的后台总服务在运行
        assertNotNull(SystemService.getInstance());
        // This is the same instance the driver sees as a running service, so the later null check
        // proves that this particular service ended.
        assertSame(SystemService.getInstance(), StartDriver.service(SystemService.class));

        // 主菜单“设置”（店长有后台权限）→ 左侧“账户”→ 注销并确认
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 10000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        int account = -1;
        // The account entry is found by its label rather than by a fixed index, so the test does
        // not depend on the order of the settings menu.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (settings.getString(R.string.menu_account).equals(menu.getAdapter().getItem(i))) {
                account = i;
            }
        }
        menu.performItemClick(menu.getAdapter().getView(account, null, menu), account, account);
        // The short idle lets the account pane show before the logout button inside it is tapped.
        host.idle(300);
        StartDriver.tap(settings.findViewById(R.id.logout));
        confirm();

        // 交班被接受后清理账号，最后请后台服务停止（stopSelf），系统停掉它（onDestroy）
        assertTrue("后台服务停止", host.await(() -> SystemService.getInstance() == null, 60000));

        // 设置页以 -12345 结束，主页回到启动页，没有账号就到商户账号登录
        host.follow(AccountLoginActivity.class, 60000);
        // A null result means no shop account is left in local storage.
        assertNull(SettingsStore.loadAccount());
        assertFalse(server.getStore().getHandovers().isEmpty());

        // 下次启动（进程重启时从本机存储读回）也要求商户账号登录；登录下载后载入的是注销时恢复的出厂设置：钱箱开着
        host.closeAll();
        // This reloads settings from local storage the way a process restart would. Only
        // signInShop runs between the two cash-drawer checks, so the change from false to true
        // comes from signing in again.
        PosApplication.initAccountData();
        assertFalse(AppSettings.enableCashDrawer);
        host.signInShop(server.getStore());
        assertTrue(AppSettings.enableCashDrawer);
    }
}
