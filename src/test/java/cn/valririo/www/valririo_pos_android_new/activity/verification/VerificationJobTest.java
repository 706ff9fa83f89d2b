/*
 * Drives the cashier UI under Robolectric against the stub server from OwnServerRule. A shop
 * manager signs in, opens the verification page from the menu, opens and closes its settings
 * dialog, and types an order number on the on-screen keypad. The test then waits for the detail
 * fragment to show the looked-up order, taps confirm, waits for the success toast and reads the
 * order back from the stub store. The finally block drains pending main-thread work and then
 * closes every page StartDriver opened, whether the test passed or failed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/**
 * 核销：收银主页菜单第24项打开 VerificationFragment（网单核销），手工输入订单号确认；
 * WebOrderVerificationDetailFragment 用 queryOrderByNo 查出订单并列出商品，点“确认核销”发 completeOrder，
 * 服务器上的订单完成并记为已核销。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class VerificationJobTest {
    /**
     * JUnit applies the rule around each test method; getStore() is the data the app looks orders
     * up in and that the last assertions read back.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    /**
     * Returns the first WebOrderVerificationDetailFragment in getFragments order that already has
     * a view. It returns null until the lookup has attached one, and the await below polls for
     * that.
     */
    private static WebOrderVerificationDetailFragment detailOf(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebOrderVerificationDetailFragment && f.getView() != null) {
                return (WebOrderVerificationDetailFragment) f;
            }
        }
        return null;
    }

    /**
     * 点一下再让主线程跑一轮（ButterKnife 的点击在下一帧前不接受第二次点击）。
     */
    private static void tap(StartDriver host, View view) throws InterruptedException {
        StartDriver.tap(view);
        host.idle(50);
    }

    @Test
    public void typedOrderNumberIsLookedUpAndVerified() throws Exception {
        StartDriver host = new StartDriver(false);
        try {
            // 核销的提示音（assets/audio）像在设备上一样能播放
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
            // Returns the main cashier activity; every later step drives it through handleMenuItem
            // or reads its fragments.
            final MainActivity main = host.signInShopManager(server.getStore());

            // Item 24 opens the verification page. The assertion after the idle fails if the
            // fragment switch had not happened by then.
            main.handleMenuItem(24);
            host.idle(300);
            assertTrue(main.currentFragment instanceof VerificationFragment);
            View page = main.currentFragment.getView();
            StartDriver.assertOnScreen(page.findViewById(R.id.web_order_tv), page.findViewById(R.id.hand_input_tv), page.findViewById(R.id.help_tv));
            // “设置”：两个开关和“关闭”在铺满屏的设置页上
            tap(host, page.findViewById(R.id.help_tv));
            host.idle(300);
            // The settings page is a dialog fragment, so its controls are looked up in the dialog
            // window's decor view, not in page. If no VerificationSettingFragment is present,
            // settings stays null and the next lookup throws.
            View settings = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof VerificationSettingFragment) {
                    settings = ((VerificationSettingFragment) f).getDialog().getWindow().getDecorView();
                }
            }
            StartDriver.assertOnScreen(settings.findViewById(R.id.weborder_auto_verification_cb),
                    settings.findViewById(R.id.verification_auto_receive_cb), settings.findViewById(R.id.close_ib));
            tap(host, settings.findViewById(R.id.close_ib));
            // After the web-order tab and then hand input are tapped, the keypad and keyword field
            // must be on screen, as the checks below require.
            tap(host, page.findViewById(R.id.web_order_tv));
            tap(host, page.findViewById(R.id.hand_input_tv));
            // 页面上的数字键输入订单号
            final String orderNo = "202612160001001";
            // keys[d] is the button for digit d, so c - '0' maps each character to its key; for
            // example '6' gives keys[6], which is R.id.num_6. Only digit characters can be typed
            // this way; any other character would index outside the array.
            int[] keys = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7,
                    R.id.num_8, R.id.num_9};
            for (int key : keys) {
                StartDriver.assertOnScreen(page.findViewById(key));
            }
            StartDriver.assertOnScreen(page.findViewById(R.id.keyword_et), page.findViewById(R.id.ok_btn));
            for (char c : orderNo.toCharArray()) {
                tap(host, page.findViewById(keys[c - '0']));
            }
            // The field must hold all 15 digits in order, so a click dropped or doubled by the
            // keypad fails here.
            assertEquals(orderNo, ((TextView) page.findViewById(R.id.keyword_et)).getText().toString());
            tap(host, page.findViewById(R.id.ok_btn));

            final String confirm = main.getString(R.string.confirm_verification);
            // With a limit of 30000, waits for a detail fragment whose confirm_tv shows the
            // confirm_verification text; that text marks the lookup as finished. The message
            // carries the visible page text and the last toast.
            assertTrue("查出订单；页面上是：" + StartDriver.visibleText(main) + "；提示：" + StartDriver.latestToast(),
                    host.await(() -> detailOf(main) != null && confirm.equals(((TextView) detailOf(main).getView()
                            .findViewById(R.id.confirm_tv)).getText().toString()), 30000));
            View detail = detailOf(main).getView();
            StartDriver.assertOnScreen(detail.findViewById(R.id.order_content_tv), detail.findViewById(R.id.confirm_tv), detail.findViewById(R.id.close_ib));
            // 确认核销是一块有底色、够高的按钮
            assertTrue(detail.findViewById(R.id.confirm_tv).getBackground() != null && detail.findViewById(R.id.confirm_tv).getHeight() >= 48);
            String content = ((TextView) detail.findViewById(R.id.order_content_tv)).getText().toString();
            // The listed content is the failure message, so a mismatch shows what the page
            // actually listed.
            assertTrue(content, content.contains("可乐330ml") && content.contains("x2") && content.contains("薯片原味"));
            assertEquals("1", ((TextView) detail.findViewById(R.id.order_dayseq)).getText().toString());

            tap(host, detail.findViewById(R.id.confirm_tv));
            final String success = main.getString(R.string.verification_success);
            assertTrue("核销成功；提示：" + StartDriver.latestToast(),
                    host.await(() -> success.equals(StartDriver.latestToast()), 30000));
            // state and kdsState come back as Number of unknown width, so both are compared
            // through longValue().
            Map<String, Object> order = server.getStore().findTakeoutOrder(orderNo);
            assertEquals("服务器上订单已完成", 4L, ((Number) order.get("state")).longValue());
            assertEquals("记为已核销", 15L, ((Number) order.get("kdsState")).longValue());
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
            host.closeAll();
        }
    }
}
