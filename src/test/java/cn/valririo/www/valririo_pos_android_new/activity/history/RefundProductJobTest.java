/*
 * Two refund tests from the history flow. The first builds a cash sale straight into the local
 * database with CashSaleFixture and launches RefundProductActivity with that ticket as the
 * "ticket" extra, the way HistoryOrderActivity would; it then checks the refund ticket, the
 * restored stock and the activity result. The second drives a full WeChat member sale through
 * StartDriver and the in-process server, starts the refund from HistoryOrderActivity and chooses
 * cash at the refund prompt. Both find the refund ticket by the externalOrderNo held in
 * GlobalState.checkoutContext, read once the refund screen is open.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.WaitOnlinePayScannerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkProduct;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;

/**
 * 历史单据退货：一笔现金销售存进本地库后，按 HistoryOrderActivity 的方式打开 RefundProductActivity，
 * 整单数量确认退货，得到一张退货单据（refund=1），界面以 RESULT_OK 关闭。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class RefundProductJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    @Test
    public void cashSaleReturnedFromHistoryGivesRefundTicket() throws InterruptedException {
        // Account data and an open shift are prepared directly, with no sign-in and no
        // StartDriver, so the fixture can save a sale.
        PosApplication.initAccountData();
        CashSaleFixture.openShift(null);
        // Product 9101 is the one whose stock is tracked: 8 after selling two units, and back to
        // 10 after the refund of the same two.
        SdkProduct tea = CashSaleFixture.stockProduct(11L, "饮料", 9101L, "冰红茶", "6921317905038", "3.50", "1.20");
        long saleUid = 880001L;
        // Uid 880001 is fixed so the saved ticket can be read back by uid; 2 × 3.50 gives the 7.00
        // total.
        CashSaleFixture.sellForCash(saleUid, tea, "2", "7.00");
        assertEquals(0, new BigDecimal("8").compareTo(ProductDao.getInstance().getStock(9101L)));

        Ticket saved = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + saleUid}).get(0);
        // The ticket object itself is the extra. setup takes the activity through resume, and
        // idling the main looper runs posted work so the list rows exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundProductActivity.class);
        intent.putExtra("ticket", saved);
        RefundProductActivity activity = Robolectric.buildActivity(RefundProductActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 一行的数量、减、加和退货小计排在一行，都在窗口里
        View row = ((ListView) activity.findViewById(R.id.product_ls)).getChildAt(0);
        StartDriver.assertOnScreen(row.findViewById(R.id.subtract_ib), row.findViewById(R.id.qty_tv),
                row.findViewById(R.id.add_ib), row.findViewById(R.id.subtotal_tv), activity.findViewById(R.id.ok_btn));
        // 退货小计只显示不可点（代码设为不可用），字仍深、在白底上读得清（对比度不低于 4.5:1）
        TextView subtotal = (TextView) row.findViewById(R.id.subtotal_tv);
        // The regex drops a trailing dot and zeros, so "7", "7.0" and "7.00" all become "7", the
        // full 2 × 3.50.
        assertEquals("7", subtotal.getText().toString().replaceAll("\\.0+$", ""));
        assertFalse(subtotal.isEnabled());
        // The subtotal is disabled, yet its text colour must still reach a 4.5:1 contrast against
        // white.
        assertTrue(ColorUtils.calculateContrast(subtotal.getCurrentTextColor(), Color.WHITE) >= 4.5);

        // performClick skips StartDriver.tap; quantities are left at the full sale, so both units
        // are returned.
        activity.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The refund screen fills externalOrderNo, and exactly one ticket with that uid and refund
        // flag 1 must exist.
        long refundUid = GlobalState.checkoutContext.externalOrderNo;
        List<Ticket> refunds = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + refundUid});
        assertEquals(1, refunds.size());
        assertEquals(1, refunds.get(0).getSdkTicket().getRefund());
        // Stock rising from 8 to 10 shows both returned units were put back.
        assertEquals(0, new BigDecimal("10").compareTo(ProductDao.getInstance().getStock(9101L)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void memberSalePaidByWeChatIsRefundedInCashWhenCashIsChosen() throws Exception {
        // A local StartDriver, so the finally block owns its cleanup: it idles the looper, closes
        // pages and resets the fast-click state even when an assert fails.
        StartDriver host = new StartDriver(false);
        try {
            // 会员张三的一单，薯片 6.50 用微信（顾客出示付款码，编码 13）付
            MainActivity main = host.signInShopManager(server.getStore());
            // Member M0001 is chosen before scanning so the sale carries customer uid 3001, which
            // the later query uses to find it.
            CustomerDetailFragment detail = host.openMember(main, server, "M0001");
            StartDriver.tap(detail.getView().findViewById(R.id.choose_ll));
            host.idle(700);
            host.scan(main, "6900000000042");
            StartDriver.tap(main.findViewById(R.id.checkout_ll));
            PayFragment pay = host.shown(main, PayFragment.class);
            // Code 13 is WeChat with the customer's pay code; the scanner screen takes the code
            // through an Enter key down and up.
            host.choosePayMethod(pay, 13);
            StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
            WaitOnlinePayScannerActivity scanner = host.follow(WaitOnlinePayScannerActivity.class, 30000);
            EditText input = (EditText) scanner.findViewById(R.id.input_et);
            input.setText("284567890123456789");
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            // Returning to MainActivity means the scanner page closed; the await then polls the
            // database for the member's ticket.
            host.follow(MainActivity.class, 30000);
            assertTrue("结账完成；最后的提示：" + StartDriver.latestToast(), host.await(
                    () -> !TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3001"}).isEmpty(), 30000));
            Ticket sale = TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3001"}).get(0);
            assertEquals(13, (int) sale.getSdkTicketpayments().get(0).getPayMethodCode());

            // 历史单据里找到这一单，点退货，整单确定；问退回微信还是退现金时选退现金
            final HistoryOrderActivity history = (HistoryOrderActivity) host.open(new Intent(main, HistoryOrderActivity.class));
            final String sn = sale.getSdkTicket().getSn();
            ((EditText) history.findViewById(R.id.input_et)).setText(sn);
            // On this screen back_btn starts the refund; when it is enabled and number_tv contains
            // the serial, this ticket has loaded.
            assertTrue(host.await(() -> history.findViewById(R.id.back_btn).isEnabled()
                    && ((TextView) history.findViewById(R.id.number_tv)).getText().toString().contains(sn), 10000));
            KeyboardUtil.resetFastClick();
            StartDriver.tap(history.findViewById(R.id.back_btn));
            RefundProductActivity refund = host.follow(RefundProductActivity.class, 10000);
            // Read as soon as the refund screen is open; the refund ticket is later looked up by
            // this uid.
            long refundUid = GlobalState.checkoutContext.externalOrderNo;
            StartDriver.tap(refund.findViewById(R.id.ok_btn));
            host.idle(300);
            // The warning asks whether to refund to WeChat or in cash; cancel_btn is the cash
            // choice.
            WarningDialogFragment choice = host.dialog(WarningDialogFragment.class);
            StartDriver.tap(choice.getDialog().findViewById(R.id.cancel_btn));

            // 先向服务器重新查会员，再存退货单：退款记现金（编码 1）
            assertTrue("退货单存下；最后的提示：" + StartDriver.latestToast(), host.await(
                    () -> !TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + refundUid}).isEmpty(), 30000));
            // Payment code 1 on the refund shows cash was used even though the sale was paid with
            // code 13.
            Ticket back = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + refundUid}).get(0);
            assertEquals(1, (int) back.getSdkTicketpayments().get(0).getPayMethodCode());
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
            host.closeAll();
            KeyboardUtil.resetFastClick();
        }
    }
}
