/*
 * Walks the app from the launcher icon to the cashier home, saving a screenshot and printing the
 * text of every page. Unlike the job tests, it has no per-test rule: startServer starts the shared
 * stub or reuses whatever address is already set. It then loads the default demo store and signs
 * in with its first cashier row. Last, it opens the two self-checkout home pages by Intent, each
 * of which is shot and then closed back to the page below.
 */
package cn.valririo.www.valririo_pos_android_new.start;

import android.app.Activity;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * 应用的启动（README 的启动命令：mvn -B test -Dtest=AppStartHost）。
 * 服务器替身在回环上启动，应用经自己的清单启动（Application 为 ValririoApp，启动页 WelcomeActivity），
 * 权限像设备上那样授予；之后应用自己打开哪个页面就跟到哪个页面：欢迎页 → 商户账号登录（替身演示店的账号）
 * → 首次全量下载 → 选择行业 → 收银员登录（备用金）→ 收银主页 MainActivity；
 * 之后按 Intent 启动本版本里没有页面打开的自助收银主页（SelfMainActivity、SelfSaleMainActivity）。
 * 每个页面的截图在 target/start/，页面文字打印在输出里（以 [start] 开头）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class AppStartHost {

    /**
     * true turns on the PNG files and the [start] text output in show().
     */
    private final StartDriver host = new StartDriver(true);

    @After
    public void closePages() {
        host.closeAll();
    }

    @Test
    public void startsFromLaunchToTheCashierHome() throws Exception {
        // Starts the stub and sets the server property only when no address is set yet; either way
        // the address in use is printed.
        System.out.println("[start] 服务器替身: " + StartDriver.startServer());
        StartDriver.grantDevicePermissions();
        DemoStore shop = DemoStore.loadDefault();

        CashierLoginActivity cashierLogin = host.signInShop(shop);

        // The first SyncCashier row supplies the login. String.valueOf is used because the row
        // values are plain Objects.
        Map<String, Object> cashier = shop.getRows("SyncCashier").get(0);
        Activity home = host.signInCashier(cashierLogin, String.valueOf(cashier.get("jobNumber")),
                String.valueOf(cashier.get("password")), "100");
        assertEquals(StartDriver.HOME, home.getClass().getName());
        System.out.println("[start] 到达收银主页: " + home.getClass().getName());

        // 自助收银的两个主页：本版本里没有页面打开它们，宿主按 Intent 启动
        host.startByIntent("cn.valririo.www.valririo_pos_android_new.activity.main.SelfMainActivity", "10-self-main");
        host.startByIntent("cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout.SelfSaleMainActivity",
                "11-self-sale-main");
    }
}
