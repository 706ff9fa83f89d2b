/*
 * Signs a cashier in through the stub server, opens the self-checkout screen by Intent, and checks
 * that starting recognition on a machine with no camera goes through CamerCheckActivity and comes
 * back with the not-detected toast. The test first checks that the screen's views are in the
 * window. It then waits out the click guard, taps the start area, follows to the check page and
 * follows back to SelfSaleMainActivity. The @After hook closes every page the driver opened.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.content.Intent;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * AI 自助收银：顾客点开始页开始拍照识别；这台机器没有接 USB 摄像头，于是打开摄像头检查页，
 * 它提示未检测到摄像头后关闭，回到自助收银页。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class SelfSaleIdentifyTest {
    private final DemoStore shop = DemoStore.loadDefault();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    @Test
    public void startWithoutCameraOpensTheCameraCheck() throws Exception {
        StartDriver.startServer();
        StartDriver.grantDevicePermissions();
        // Credentials come from the first SyncCashier row of the default demo store;
        // String.valueOf turns a missing field into the text null instead of throwing.
        Map<String, Object> manager = shop.getRows("SyncCashier").get(0);
        host.signInCashier(host.signInShop(shop), String.valueOf(manager.get("jobNumber")),
                String.valueOf(manager.get("password")), "100");
        // 本版本里没有页面打开它，像宿主那样按 Intent 启动
        SelfSaleMainActivity self = (SelfSaleMainActivity) host.open(
                new Intent(RuntimeEnvironment.getApplication(), SelfSaleMainActivity.class));
        StartDriver.assertOnScreen(self.findViewById(R.id.amount_tv), self.findViewById(R.id.keyword_et),
                self.findViewById(R.id.guide_ll), self.findViewById(R.id.identify_ll), self.findViewById(R.id.back_tv));
        // 拍下的识别图（ai_img_rl，拍照后才显示）铺满左边的画面区，点图上的商品可替换
        StartDriver.assertOnScreen(self.findViewById(R.id.rl_content));

        // 顾客点开始页（first_rl）开始识别；页面对 2.5 秒内的连点不作反应
        StartDriver.assertOnScreen(self.findViewById(R.id.first_rl));
        host.idle(2600);
        // Besides idling past the 2.5 s window, the fast-click state in KeyboardUtil is reset so
        // that an earlier click cannot make the page ignore this tap.
        KeyboardUtil.resetFastClick();
        StartDriver.tap(self.findViewById(R.id.first_rl));
        CamerCheckActivity check = host.follow(CamerCheckActivity.class, 10000);
        assertTrue(StartDriver.visibleText(check), StartDriver.visibleText(check).contains(check.getString(R.string.camera_checking)));
        host.follow(SelfSaleMainActivity.class, 10000);
        assertTrue(String.valueOf(StartDriver.latestToast()), check.getString(R.string.camera_not_detect).equals(StartDriver.latestToast()));
    }
}
