/*
 * Drives one prepaid-card sale and its reversal end to end against the in-process server from
 * OwnServerRule. A shop manager signs in through StartDriver, scans an item and pays with method
 * code 48 on the prepaid card page, then voids the ticket from HistoryOrderActivity. The shared
 * DemoStore is read after each upload to check that the card balance moves from 100 to 93.50 and
 * back to 100. Each await polls for the effect of the step before it, so the steps must run in
 * this order; the before and after methods reset the fast-click state and close opened pages
 * around every test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.database.PaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.service.clientdisplay.DataUploader;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReverseTicketDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkTicketPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 预付卡付款和反结账：结算页选预付卡，输卡号找到卡并确认，结账；单据上传后服务器从卡上扣款。之后在历史单据里把这一单
 * 作废（反结账），反结上传（auth/tickets/reverse/v2）后服务器上单据记为已反结，钱退回卡上。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class PrepaidSaleReverseJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Taken from the rule when the test object is built, so the test reads the same store the
     * server serves; cardBalance depends on that sharing.
     */
    private final DemoStore shop = server.getStore();
    private final StartDriver host = new StartDriver(false);
    private MainActivity main;

    /**
     * Runs before each test so taps start from a reset fast-click state; the test resets it again
     * right before tapping the reverse button.
     */
    @Before
    public void resetClickGuard() {
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * Lets the host run for 700 ms between steps so pending UI work and server replies finish
     * before the next tap or read.
     */
    private void settle() throws InterruptedException {
        host.idle(700);
    }

    /**
     * Tries sure_btn first, then ok_btn, and taps the first that exists and is shown; if neither
     * is shown nothing is tapped and the later awaits time out.
     */
    private static void confirm(WarningDialogFragment warning) {
        for (int id : new int[]{R.id.sure_btn, R.id.ok_btn}) {
            View button = warning.getDialog().findViewById(id);
            if (button != null && button.isShown()) {
                StartDriver.tap(button);
                return;
            }
        }
    }

    /**
     * Reads card P0000002 straight from the server store; String.valueOf accepts any stored number
     * type, and the asserts use compareTo, which ignores scale, so 93.5 and 93.50 both match.
     */
    private BigDecimal cardBalance() {
        return new BigDecimal(String.valueOf(shop.findPrepaidCard("P0000002").get("balance")));
    }

    @Test
    public void prepaidCardSaleIsPaidFromTheCardAndItsReversalPaysItBack() throws Exception {
        // 店长（有作废单据的权限）登录；应用登录后 SystemService 运行 DataUploader，与服务器连着时上传
        main = host.signInShopManager(shop);

        // 薯片 6.50，结算页选预付卡，输卡号（余额 100）找到卡，确认
        host.scan(main, "6900000000042");
        settle();
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        // Choosing code 48 is what must bring up PrepaidCardPayFragment on the next line.
        host.choosePayMethod(pay, 48);
        PrepaidCardPayFragment cards = host.shown(main, PrepaidCardPayFragment.class);
        // 预付卡页不透明地盖住结算页
        assertEquals(android.graphics.PixelFormat.OPAQUE, cards.getView().getBackground().getOpacity());
        StartDriver.assertOnScreen(cards.getView().findViewById(R.id.keyword_et), cards.getView().findViewById(R.id.ok_btn),
                cards.getView().findViewById(R.id.close_ib), cards.getView().findViewById(R.id.clear_ib), cards.getView().findViewById(R.id.search_btn),
                cards.getView().findViewById(R.id.total_amount), cards.getView().findViewById(R.id.cancel_btn));
        EditText number = (EditText) cards.getView().findViewById(R.id.keyword_et);
        number.setText("P0000002");
        // Enter on the number field starts the card search; only the ACTION_DOWN event is sent.
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final TextView remain = (TextView) cards.getView().findViewById(R.id.reamin_amount);
        // A remaining amount of zero means the card covers the whole 6.50 bill, since its balance
        // of 100 exceeds it; up to 20 s are allowed because the search goes through the server.
        assertTrue("卡已列出，抵付全部；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> new BigDecimal(remain.getText().toString()).signum() == 0, 20000));
        // 卡的一行：卡号、有效期、余额和本次使用在窗口里，剩余也在；有效期一列的列头是“有效期至”，行里是截止日
        View row = ((ListView) cards.getView().findViewById(R.id.prepaid_card_list)).getChildAt(0);
        StartDriver.assertOnScreen(remain, row.findViewById(R.id.card_number_tv), row.findViewById(R.id.expiry_date_tv),
                row.findViewById(R.id.face_value_tv), row.findViewById(R.id.sellprice_tv),
                StartDriver.text(cards.getView(), main.getString(R.string.prepaid_card_valid_to)));
        assertEquals("2027-12-31", ((TextView) row.findViewById(R.id.expiry_date_tv)).getText().toString());
        settle();
        // Ok on the card page raises a confirmation warning; confirm answers it before the pay
        // page's own keyboard ok finishes the checkout.
        StartDriver.tap(cards.getView().findViewById(R.id.ok_btn));
        assertTrue("确认框", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        confirm(host.dialog(WarningDialogFragment.class));
        settle();
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));

        // 单据：预付卡 6.50；上传后服务器从卡上扣款
        assertTrue("结账完成；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !PaymentDao.getInstance().query("payMethodCode=?", new String[]{"48"}).isEmpty(), 30000));
        // The await above guarantees this list is not empty; the full 6.50 is paid by card, so the
        // card should drop to 100 − 6.50 = 93.50 once uploaded.
        SdkTicketPayment paid = PaymentDao.getInstance().query("payMethodCode=?", new String[]{"48"}).get(0);
        assertEquals(0, new BigDecimal("6.50").compareTo(paid.getAmount()));
        // The serial number comes from the first ticket that has a payment with code 48, found by
        // a subquery on the payment table.
        final String sn = TicketDao.getInstance().queryTickets("sn IN (SELECT sn FROM payment WHERE payMethodCode=?)",
                new String[]{"48"}).get(0).getSdkTicket().getSn();
        assertTrue("单据上传到服务器", host.await(() -> shop.findTicketBySn(sn) != null, 40000));
        // Checked only after the ticket reaches the server, since the deduction happens on upload:
        // 100 − 6.50 = 93.50.
        assertEquals(0, new BigDecimal("93.50").compareTo(cardBalance()));
        assertTrue("回到收银页", host.await(() -> !(main.currentFragment instanceof PayFragment), 20000));

        // 历史单据：按单号找到这一单，作废，填备注确认
        settle();
        // Menu item 4 opens the history screen; follow waits up to 20 s for it.
        main.handleMenuItem(4);
        final HistoryOrderActivity history = host.follow(HistoryOrderActivity.class, 20000);
        ((EditText) history.findViewById(R.id.input_et)).setText(sn);
        // An enabled reverse button together with number_tv containing the serial shows the typed
        // serial was looked up and this ticket loaded.
        assertTrue("找到这一单", host.await(() -> history.findViewById(R.id.reverse_btn).isEnabled()
                && ((TextView) history.findViewById(R.id.number_tv)).getText().toString().contains(sn), 10000));
        // Reset again so this tap is not swallowed by the state left from earlier taps.
        KeyboardUtil.resetFastClick();
        StartDriver.tap(history.findViewById(R.id.reverse_btn));
        host.idle(300);
        ReverseTicketDialog dialog = host.dialog(ReverseTicketDialog.class);
        assertNotNull("弹出反结账对话框", dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.remark_et)).setText("顾客退卡");
        StartDriver.tap(dialog.getDialog().findViewById(R.id.ok_btn));

        // 反结上传后服务器上单据已反结，钱退回卡上
        assertTrue("服务器上已反结", host.await(() -> {
            Map<String, Object> ticket = shop.findTicketBySn(sn);
            // The instanceof check makes a missing or non-numeric field yield false and keep
            // polling instead of throwing; the remark must equal the text typed into remark_et.
            return ticket.get("reversed") instanceof Number && ((Number) ticket.get("reversed")).intValue() == 1
                    && "顾客退卡".equals(ticket.get("reverRemark"));
        }, 40000));
        // The reversal returns the 6.50: 93.50 + 6.50 = 100.
        assertEquals(0, new BigDecimal("100").compareTo(cardBalance()));
        // Sent state 4 is the local mark for an uploaded reversal, polled for up to 20 s.
        assertTrue("本地记为反结已上传（4）", host.await(
                () -> TicketDao.getInstance().queryTickets("sn=?", new String[]{sn}).get(0).getSentState() == 4, 20000));
    }
}
