/*
 * Drives the self-checkout page end to end with simulated scanner key presses. It starts the stub
 * server, signs in the shop and the first SyncCashier row, saves the weight range and then
 * launches SelfMainActivity. The barcode of the second SyncProduct row is typed digit by digit and
 * ended with Enter. The test waits for one list row and a total equal to that product's sellPrice.
 * It then types a payment code the same way, follows SelfPaySuccessActivity, checks the amount,
 * the bought row and the column headers, and goes back to SelfMainActivity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.Constants;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.math.BigDecimal;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 自助收银（称重核对）：顾客扫商品条码，扫码枪把条码逐键打进获得焦点的 keyword_et，以回车结束；
 * 商品进入列表，合计显示其售价。顾客再出示微信付款码付款，付款成功页（SelfPaySuccessActivity）显示付款金额，点返回回到自助收银页。这台机器没有接秤（scaleType 不是 8）：不发秤的指令，读到的重量为 0。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class SelfMainActivityScanTest {
    /**
     * Default demo data read directly; this class uses no OwnServerRule, so the test starts the
     * server itself with startServer.
     */
    private final DemoStore shop = DemoStore.loadDefault();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * One keystroke is a down event followed by an up event, both sent through the activity's
     * dispatchKeyEvent the way hardware keys arrive.
     */
    private static void press(SelfMainActivity self, int keyCode) {
        self.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        self.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void scannedProductShowsInTheListWithItsPrice() throws Exception {
        StartDriver.startServer();
        StartDriver.grantDevicePermissions();
        // 付款成功的提示音（assets/audio）像在设备上一样能播放
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // The first SyncCashier row supplies the jobNumber and password used to sign in.
        Map<String, Object> manager = shop.getRows("SyncCashier").get(0);
        host.signInCashier(host.signInShop(shop), String.valueOf(manager.get("jobNumber")),
                String.valueOf(manager.get("password")), "100");
        // 店员在设置里给称重核对设的重量范围（WeightInputFragment 保存）
        SettingsStore.saveMarkNo("0.05");
        // 自助收银主页：本版本里没有页面打开它，像宿主那样按 Intent 启动
        final SelfMainActivity self = (SelfMainActivity) host.open(
                new Intent(RuntimeEnvironment.getApplication(), SelfMainActivity.class));

        Map<String, Object> cola = shop.getRows("SyncProduct").get(1);
        // Pins the row index: if the demo data order changes, the test fails here instead of at
        // the price check.
        assertEquals("可乐330ml", cola.get("name"));
        for (char digit : String.valueOf(cola.get("barcode")).toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so '7' maps to KEYCODE_0 + 7; this only
            // works for all-digit codes.
            press(self, KeyEvent.KEYCODE_0 + (digit - '0'));
        }
        press(self, KeyEvent.KEYCODE_ENTER);

        final ListView list = (ListView) self.findViewById(R.id.sale_ls);
        // The expected total is the currency symbol plus format(sellPrice), compared as an exact
        // string with amount_tv.
        final String total = Constants.currencySymbol + NumberUtil.format(new BigDecimal(String.valueOf(cola.get("sellPrice"))));
        final TextView amount = (TextView) self.findViewById(R.id.amount_tv);
        assertTrue("列表里一件可乐，合计 " + total + "；页面上是：" + StartDriver.visibleText(self)
                        + "；最后的提示：" + StartDriver.latestToast(),
                host.await(new StartDriver.Condition() {
                    @Override
                    public boolean holds() {
                        return list.getAdapter() != null && list.getAdapter().getCount() == 1
                                && total.equals(amount.getText().toString());
                    }
                }, 30000));
        assertTrue(StartDriver.visibleText(list), StartDriver.visibleText(list).contains("可乐330ml"));
        // 列表和它的一行、清空、确定在窗口里
        host.idle(100);
        StartDriver.assertOnScreen(list, list.getChildAt(0), self.findViewById(R.id.clear_tv), self.findViewById(R.id.confirm_pay_tv), amount);

        // 顾客出示微信付款码（18 位、13 开头），扫码枪打进来；付款成功页显示付款金额和返回。
        // 顾客拿出付款码要一会儿：离上一次回车（按真实时钟）不到 300 毫秒的回车，应用当作重复按键不理（KeyboardUtil.isKeyLocked）
        host.idle(400);
        for (char digit : "134567890123456789".toCharArray()) {
            press(self, KeyEvent.KEYCODE_0 + (digit - '0'));
        }
        press(self, KeyEvent.KEYCODE_ENTER);
        SelfPaySuccessActivity paid = host.follow(SelfPaySuccessActivity.class, 30000);
        // The success page is checked with formatAmount, not the format used for the checkout
        // total, so the two expected strings are built differently.
        assertEquals(Constants.currencySymbol + NumberUtil.formatAmount(new BigDecimal(String.valueOf(cola.get("sellPrice")))),
                ((TextView) paid.findViewById(R.id.amount_tv)).getText().toString());
        StartDriver.assertOnScreen(paid.findViewById(R.id.amount_tv), paid.findViewById(R.id.sale_ls), paid.findViewById(R.id.back_tv));
        // 买下的商品一行在列头下面：商品名称、价格、折扣、数量、小计
        ListView bought = (ListView) paid.findViewById(R.id.sale_ls);
        host.idle(100);
        // The short idle lets the list lay out row 0 before it is checked on screen.
        StartDriver.assertOnScreen(bought.getChildAt(0));
        for (String head : new String[]{"商品名称", "价格", "折扣", "数量", "小计"}) {
            // text searches content_ll for a view showing that header, and null means the header
            // is not shown.
            TextView shown = StartDriver.text(paid.findViewById(R.id.content_ll), head);
            assertTrue("列头 " + head + "；页面上是：" + StartDriver.visibleText(paid), shown != null);
            StartDriver.assertOnScreen(shown);
        }
        StartDriver.tap(paid.findViewById(R.id.back_tv));
        // The back tap must return to the self-checkout page within 10 s.
        host.follow(SelfMainActivity.class, 10000);
    }
}
