/*
 * Drives a full cash sale through the real screens under Robolectric. It signs in against a local
 * test server, scans two items, opens the pay page, adds a remark through the keyboard, keys in a
 * tendered amount and confirms past the mismatch dialog. It then checks the saved ticket and
 * payment rows in the local database. Each step waits for the screen the previous tap should open,
 * so a failure points at the first page that did not appear. The fast-click guard is reset before
 * the test and all pages are closed after it, so nothing from one test carries into the next.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.PaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.PayMarkNoInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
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
import java.util.List;

/**
 * 现金结账：收银主页扫薯片（6.50）和巧克力（9.90），点结账，结算页上应收 16.40、默认现金；键盘上点“备注”填上备注，在键盘上输 20（替换实收框里的应收），
 * 找零显示 3.60（金额两位小数）；按确定，实收与应收不等的核对提示上点“直接结账”，单据存下：应收 16.40、找零 3.60，
 * 现金支付 16.40。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class CashCheckoutJobTest {
    /**
     * A JUnit rule starts the local test server for each test; the store it provides is the one
     * the shop manager signs in to below.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    private MainActivity main;

    @Before
    public void resetClickGuard() {
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * Checks the key is visible before tapping it, then idles 100 ms so the pay page can update
     * its amount fields before the next key or assertion.
     */
    private void key(View keyboard, int id) throws Exception {
        StartDriver.assertOnScreen(keyboard.findViewById(id));
        StartDriver.tap(keyboard.findViewById(id));
        host.idle(100);
    }

    @Test
    public void cashSaleWithChangeIsSaved() throws Exception {
        main = host.signInShopManager(server.getStore());
        host.scan(main, "6900000000042");
        host.scan(main, "6900000000059");
        StartDriver.assertOnScreen(main.findViewById(R.id.checkout_ll));
        StartDriver.tap(main.findViewById(R.id.checkout_ll));

        PayFragment pay = host.shown(main, PayFragment.class);
        // Reads the order number while the pay page is open; concatenating with an empty string
        // turns it into the text that the ticket's uid column is queried with later.
        final String uid = "" + GlobalState.checkoutContext.externalOrderNo;
        View screen = pay.getView();
        View keyboard = screen.findViewById(R.id.keyboard_ll);
        TextView change = (TextView) screen.findViewById(R.id.change_tv);
        StartDriver.assertOnScreen(screen.findViewById(R.id.original_amount_tv), screen.findViewById(R.id.pay_method_rv),
                screen.findViewById(R.id.single_pay_tv), screen.findViewById(R.id.real_take_ll), change);
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // "16.4" would fail against 16.40 even though the amounts match.
        assertEquals(0, new BigDecimal("16.40").compareTo(
                new BigDecimal(((TextView) screen.findViewById(R.id.original_amount_tv)).getText().toString())));
        // 键盘上的“备注”：备注页不透明地盖住结算页，备注框和确定在窗口里；填上备注确定，回到结算页
        key(keyboard, R.id.remark_btn);
        PayMarkNoInputFragment remark = host.shown(main, PayMarkNoInputFragment.class);
        assertEquals(PixelFormat.OPAQUE, remark.getView().getBackground().getOpacity());
        StartDriver.assertOnScreen(remark.getView().findViewById(R.id.remark_et), remark.getView().findViewById(R.id.confirm_btn),
                remark.getView().findViewById(R.id.close_ib));
        ((TextView) remark.getView().findViewById(R.id.remark_et)).setText("少冰");
        // The pause keeps the confirm tap outside the fast-click window opened by the remark key,
        // which otherwise could ignore it.
        host.idle(700);
        StartDriver.tap(remark.getView().findViewById(R.id.confirm_btn));
        assertTrue("回到结算页", host.await(() -> main.currentFragment instanceof PayFragment, 10000));
        assertEquals("少冰", GlobalState.checkoutContext.sellingData.remark);
        host.idle(700);
        // 实收框里先是应收金额：第一个键替换它，输 20
        key(keyboard, R.id.num_2);
        key(keyboard, R.id.num_0);
        // The exact text "20" shows the first key replaced the prefilled 16.40 instead of
        // appending to it; the change is then 20 - 16.40 = 3.60.
        assertEquals("20", ((TextView) screen.findViewById(R.id.real_take_et)).getText().toString());
        // 金额按两位小数显示
        assertEquals("3.60", change.getText().toString());
        // 界面防连点：刚按过键时紧接着的确定不作反应
        host.idle(700);
        key(keyboard, R.id.ok_btn);
        // 实收与应收不等，先要核对：提示框上点“直接结账”
        assertTrue("核对金额的提示；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        host.idle(300);
        WarningDialogFragment check = host.dialog(WarningDialogFragment.class);
        View direct = check.getDialog().findViewById(R.id.cancel_btn);
        StartDriver.assertOnScreen(check.getDialog().findViewById(R.id.msg_tv), direct,
                check.getDialog().findViewById(R.id.ok_btn));
        // The dialog's cancel button carries the direct-checkout label, so tapping it is what
        // skips the amount check and completes the sale.
        assertEquals(main.getString(R.string.checkout_direct), ((TextView) direct).getText().toString());
        StartDriver.tap(direct);

        assertTrue("单据存进本地；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).isEmpty(), 30000));
        // Exactly one ticket row with this uid must hold total 16.40 and change 3.60; a duplicate
        // save would make the count 2.
        assertEquals(1, EncryptedDbHelper.countRows("ticket", "uid=? AND totalAmount=? AND changeMoney=?",
                new String[]{uid, "16.40", "3.60"}));
        Ticket ticket = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).get(0);
        List<SdkTicketPayment> saved = PaymentDao.getInstance().query("sn=?", new String[]{ticket.getSdkTicket().getSn()});
        assertEquals(1, saved.size());
        // Integer.valueOf keeps both arguments boxed, so assertEquals compares them as objects;
        // code 1 is the cash payment.
        assertEquals(Integer.valueOf(1), saved.get(0).getPayMethodCode());
        assertEquals(0, new BigDecimal("16.40").compareTo(saved.get(0).getAmount()));
    }
}
