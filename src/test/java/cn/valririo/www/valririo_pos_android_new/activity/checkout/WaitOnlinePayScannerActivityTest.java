package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.SearchQrCodeFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 等顾客付款码的页面（WaitOnlinePayScannerActivity，会员充值、购卡、次卡的在线支付打开它）：点扫码，
 * 摄像头扫码的页面盖在上面（content_ll）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WaitOnlinePayScannerActivityTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    @Test
    public void scanOpensTheCameraPageOverTheScreen() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        WaitOnlinePayScannerActivity wait = (WaitOnlinePayScannerActivity) host.open(new Intent(main, WaitOnlinePayScannerActivity.class));
        StartDriver.tap(wait.findViewById(R.id.scan_mode_ib));
        host.idle(300);
        assertTrue(wait.getSupportFragmentManager().findFragmentById(R.id.content_ll) instanceof SearchQrCodeFragment);
    }
}
