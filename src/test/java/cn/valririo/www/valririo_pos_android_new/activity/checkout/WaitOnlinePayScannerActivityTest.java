/*
 * Opens the payment-code waiting page directly after sign-in and checks its scan control. Without
 * a usable camera the scan button is gone, and its label takes no space. A tap on it should still
 * put the camera scan fragment (SearchQrCodeFragment) into content_ll.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class WaitOnlinePayScannerActivityTest {
    /**
     * A fresh server store for this test's sign-in.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        // Closes the main page and the waiting page after the test.
        host.closeAll();
    }

    @Test
    public void scanOpensTheCameraPageOverTheScreen() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        WaitOnlinePayScannerActivity wait = (WaitOnlinePayScannerActivity) host.open(new Intent(main, WaitOnlinePayScannerActivity.class));
        // 这里没有可用的摄像头，“扫码”藏起：它的字跟着不占地方，页面上不留点了没反应的字
        View scan = wait.findViewById(R.id.scan_mode_ib);
        // Lets layout run, because the label's width and height are read just below.
        host.idle(100);
        // The label is taken as the second child of the button's parent.
        View word = ((ViewGroup) scan.getParent()).getChildAt(1);
        // A hidden button whose label measures zero by zero leaves no dead text on the page.
        assertTrue(scan.getVisibility() == View.GONE && word.getWidth() == 0 && word.getHeight() == 0);
        // The tap goes straight to the hidden button's view. The next check expects the camera
        // scan fragment in content_ll.
        StartDriver.tap(scan);
        host.idle(300);
        assertTrue(wait.getSupportFragmentManager().findFragmentById(R.id.content_ll) instanceof SearchQrCodeFragment);
    }
}
