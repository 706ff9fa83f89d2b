/*
 * Sells one prepaid card for cash from start to finish against a test server. After the shop
 * manager signs in, the test checks the card page layout, opens the guider selector to pick the
 * none row, enters the card number with Enter and checks the listed card's fields. Confirming and
 * paying must then flip the card to enabled on the server with balance 100 and record one cash
 * sale at 95. A second query of the same number must be answered with the already-active toast.
 * The driver is closed in finally so pages are closed even when an assertion fails.
 */
package cn.valririo.www.valririo_pos_android_new.activity.prepaidCard;

import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 预付卡激活：收银主页菜单第 22 项打开 PrepaidCardFragment，输入卡号回车查询（queryPrepaidCard），卡列出并选中，
 * 按售价确认后用现金支付（batchActivateCard）；服务器上这张卡从此是激活的，余额为规则的面值。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class PrepaidCardJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    @Test
    public void cardSoldForCashIsActivatedOnTheServer() throws Exception {
        final StartDriver host = new StartDriver(false);
        try {
            final DemoStore shop = server.getStore();
            final MainActivity main = host.signInShopManager(shop);

            main.handleMenuItem(22);
            // current returns the PrepaidCardFragment shown in main after menu item 22; its view
            // is kept as screen for the later lookups.
            final PrepaidCardFragment page = host.current(main, PrepaidCardFragment.class);
            View screen = page.getView();
            // 页头、卡号一行（清空、扫码、搜索有字）、导购员、打印和确定都在窗口里
            StartDriver.assertOnScreen(screen.findViewById(R.id.back_tv), screen.findViewById(R.id.help_tv),
                    screen.findViewById(R.id.keyword_et), screen.findViewById(R.id.clear_ib), screen.findViewById(R.id.scan_mode_ib),
                    screen.findViewById(R.id.search_btn), screen.findViewById(R.id.guider_ll), screen.findViewById(R.id.print_tv),
                    screen.findViewById(R.id.ok_tv));
            // 选导购员：不透明地盖住本页，搜索、清空、关闭、取消和确定在窗口里；关闭回到本页
            StartDriver.tap(screen.findViewById(R.id.guider_ll));
            PopupGuiderSelector guiders = host.shown(main, PopupGuiderSelector.class);
            // An opaque background means the card page below cannot show through the selector.
            assertEquals(PixelFormat.OPAQUE, guiders.getView().getBackground().getOpacity());
            StartDriver.assertOnScreen(guiders.getView().findViewById(R.id.input_et), guiders.getView().findViewById(R.id.clear_ib),
                    guiders.getView().findViewById(R.id.close_ib), guiders.getView().findViewById(R.id.cancel_btn),
                    guiders.getView().findViewById(R.id.ok_btn));
            // 导购员一行一位（工号、姓名、电话），点“无”那一行：它变蓝（activated），确定后本页写着它
            ListView guiderRows = (ListView) guiders.getView().findViewById(R.id.supplier_list);
            View guider = guiderRows.getChildAt(0);
            host.touch(guider);
            // The child is fetched again after the touch because the ListView may rebind or
            // replace its row views.
            guider = guiderRows.getChildAt(0);
            assertTrue("点过的导购员选中", guider.isActivated());
            assertEquals(0xFFCFE2FB, StartDriver.ground(guider));
            StartDriver.assertOnScreen(guider.findViewById(R.id.job_number_tv), guider.findViewById(R.id.name_tv));
            View jobNumber = guider.findViewById(R.id.job_number_tv);
            View name = guider.findViewById(R.id.name_tv);
            // Two views share a line when each top lies above the other's bottom; for example, job
            // number 10..40 and name 12..38 overlap, and the job number must also end at or left
            // of where the name starts.
            assertTrue("工号和姓名并排在一行", jobNumber.getTop() < name.getBottom() && name.getTop() < jobNumber.getBottom()
                    && jobNumber.getRight() <= name.getLeft());
            host.idle(700);
            StartDriver.tap(guiders.getView().findViewById(R.id.ok_btn));
            // Compared with == so that it is this same fragment instance that is current again,
            // not a new card page.
            assertTrue("回到预付卡页", host.await(() -> main.currentFragment == page, 10000));
            host.idle(600);
            String none = main.getString(R.string.null_str);
            // Both the guider's name and the part in brackets show the null_str text.
            assertEquals(none + "(" + none + ")", ((TextView) page.getView().findViewById(R.id.guider_tv)).getText().toString());

            // 扫码枪或键盘输入卡号后回车
            EditText keyword = (EditText) page.getView().findViewById(R.id.keyword_et);
            keyword.setText("P0000001");
            keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            final TextView count = (TextView) page.getView().findViewById(R.id.card_number_tv);
            // card_number_tv holds the count of selected cards, so "1" means the query returned
            // and the card was ticked; this is polled up to 20 s.
            assertTrue("卡已列出并选中；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> "1".equals(count.getText().toString()), 20000));
            // 规则售价 95
            assertTrue(StartDriver.visibleText(page.getView()),
                    ((TextView) page.getView().findViewById(R.id.amount_tv)).getText().toString().endsWith("95"));
            // 卡行一行在列头（卡号、有效期、面值、售价）下：勾上、卡号、面值 100、售价 95；张数和应付在窗口里
            View row = ((ListView) screen.findViewById(R.id.prepaid_card_list)).getChildAt(0);
            assertTrue("选中的卡打勾", row.findViewById(R.id.state_iv).isActivated());
            assertEquals("P0000001", ((TextView) row.findViewById(R.id.card_number_tv)).getText().toString());
            assertTrue(StartDriver.visibleText(row), ((TextView) row.findViewById(R.id.face_value_tv)).getText().toString().endsWith("100"));
            // 有效期读作“起至止”
            assertEquals("2026-01-01至2027-12-31", ((TextView) row.findViewById(R.id.expiry_date_tv)).getText().toString());
            StartDriver.assertOnScreen(row, row.findViewById(R.id.state_iv), row.findViewById(R.id.card_number_tv), row.findViewById(R.id.expiry_date_tv),
                    row.findViewById(R.id.face_value_tv), row.findViewById(R.id.sellprice_tv), StartDriver.text(screen, "卡号"),
                    StartDriver.text(screen, main.getString(R.string.face_value)), StartDriver.text(screen, main.getString(R.string.self_sell_price)),
                    count, screen.findViewById(R.id.amount_tv));

            host.idle(600);
            StartDriver.tap(page.getView().findViewById(R.id.ok_tv));
            assertTrue("支付确认框", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
            WarningDialogFragment warning = host.dialog(WarningDialogFragment.class);
            // The confirm dialog's button may be sure_btn or ok_btn; the first one present and
            // shown is tapped, and if neither is, the await below fails after 30 s.
            for (int id : new int[]{R.id.sure_btn, R.id.ok_btn}) {
                View button = warning.getDialog().findViewById(id);
                if (button != null && button.isShown()) {
                    StartDriver.tap(button);
                    break;
                }
            }

            assertTrue("服务器上卡已激活；最后的提示：" + StartDriver.latestToast(), host.await(
                    () -> ((Number) shop.findPrepaidCard("P0000001").get("enable")).intValue() == 1, 30000));
            // BigDecimal.compareTo ignores scale, so a stored 100.00 still equals 100; the balance
            // passes through String.valueOf so any numeric type can be read.
            assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(String.valueOf(shop.findPrepaidCard("P0000001").get("balance")))));
            List<Map<String, Object>> sales = shop.getPrepaidCardSales();
            assertEquals(1, sales.size());
            assertEquals(3401L, ((Number) sales.get(0).get("prepaidCardUid")).longValue());
            // sellPrice is cast straight to BigDecimal, so the store must keep it as that type.
            assertEquals(0, new BigDecimal("95").compareTo((BigDecimal) sales.get(0).get("sellPrice")));
            assertEquals("现金", sales.get(0).get("payMethod"));

            // 再查这张卡：已激活，不再列出
            keyword.setText("P0000001");
            // This time only ACTION_DOWN is sent; the toast must still arrive within 20 s.
            keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            final String active = main.getString(R.string.prepaid_card_is_active);
            assertTrue("提示已激活；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> active.equals(StartDriver.latestToast()), 20000));
        } finally {
            // Idles briefly so pending work settles, then closes every page the driver opened.
            host.idle(100);
            host.closeAll();
        }
    }
}
