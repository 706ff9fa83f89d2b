/*
 * Runs a stored-value card checkout (pay method 2) end to end under Robolectric against the server
 * that OwnServerRule provides. The test first seeds a member who has a balance and a pay password,
 * then signs in and selects that member from the detail page. It scans one item, pays with method
 * 2 and passes the password dialog. It then waits for the local ticket and for the upload that
 * lowers the member's balance on the server. StartDriver does the sign-in, taps, waits and idling,
 * and assertions read the shared checkout context in GlobalState. The @Before and @After hooks
 * reset the fast-click guard, the static pay-password flag and the saved rows, so later tests
 * start clean.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.PaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPasswordDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收银台的会员类支付：储值卡（编码 2）—— 选会员、扫商品、结算页选储值卡，会员输支付密码后结账，单据带着会员上传，
 * 服务器按上传的单据从会员余额里扣款。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class MemberPayJobTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule and
     * its own server store.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Closed in closePages after each test, so no activity or dialog opened here outlives the
     * test.
     */
    private final StartDriver host = new StartDriver(false);
    private MainActivity main;
    /**
     * Serial numbers of the tickets this test saved. awaitSavedTicket adds them and closePages
     * deletes their ticket and payment rows.
     */
    private final List<String> savedSns = new ArrayList<>();

    @Before
    public void resetClickGuard() {
        // The UI ignores an OK pressed right after another one. Resetting the guard keeps the
        // first tap here from being dropped because of a recent tap in another test.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
        // 会员支付密码的开关随店铺设置留在静态状态里，不留给后面的测试
        if (GlobalState.userOption != null) {
            // Setting it to 0 turns off the member pay-password prompt again. The check skips the
            // reset when no user options were loaded.
            GlobalState.userOption.setCustomerPayAuth(0);
        }
        // 本测试存下的单据不留给后面的测试
        for (String sn : savedSns) {
            // Ticket and payment rows share the sn key, so both are removed. Otherwise later
            // queries by customer or pay method could match this test's rows.
            EncryptedDbHelper.getDatabase().execSQL("DELETE FROM ticket WHERE sn=?", new Object[]{sn});
            EncryptedDbHelper.getDatabase().execSQL("DELETE FROM payment WHERE sn=?", new Object[]{sn});
        }
    }

    /**
     * Polls TicketDao with a one-argument where clause for up to 30000 ms, and on timeout fails
     * with the visible page text and the last toast. Then it queries again, takes the first match
     * and records its sn for cleanup. An empty result fails the assertion before get(0) can throw.
     */
    private Ticket awaitSavedTicket(final String where, final String value) throws Exception {
        assertTrue("单据存进本地；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !TicketDao.getInstance().queryTickets(where, new String[]{value}).isEmpty(), 30000));
        Ticket ticket = TicketDao.getInstance().queryTickets(where, new String[]{value}).get(0);
        savedSns.add(ticket.getSdkTicket().getSn());
        return ticket;
    }

    /**
     * Expected arithmetic: a balance of 80.00 minus one item at 6.50 leaves 73.50 on the server
     * after upload.
     */
    @Test
    public void storedValuePaymentIsChargedToTheMemberOnUpload() throws Exception {
        // 店铺设置：会员消费要输支付密码；会员赵储值，余额 80，支付密码 6688
        server.getStore().getRows("SyncUserOption").get(0).put("customerPayAuth", 1);
        // A discount of 100 means this member gets no discount, so the item is charged its full
        // 6.50.
        Map<String, Object> row = new HashMap<>();
        row.put("uid", 3091L);
        row.put("number", "M0091");
        row.put("name", "赵储值");
        row.put("tel", "13900000091");
        row.put("money", new BigDecimal("80.00"));
        row.put("point", 0);
        row.put("discount", 100);
        row.put("password", "6688");
        row.put("enable", 1);
        // addCustomer reports success as a boolean. Asserting it stops the test at once if the
        // seed row was rejected.
        assertTrue(server.getStore().addCustomer(row));
        main = host.signInShopManager(server.getStore());

        // 会员详情页点“选择”，会员成为本单会员
        SdkCustomer member = JsonUtil.getInstance().fromJson(
                JsonUtil.getInstance().toJson(server.getStore().findCustomer(3091L)), SdkCustomer.class);
        // The member object comes from the server's customer map turned into JSON and read back as
        // SdkCustomer, so the detail page gets the same fields the server holds.
        FragmentNavigator.openCustomerDetail(main, member);
        CustomerDetailFragment detail = host.shown(main, CustomerDetailFragment.class);
        StartDriver.tap(detail.getView().findViewById(R.id.choose_ll));
        host.idle(700);
        // The ticket query later filters on customerUid 3091, so selection must land in the
        // checkout context before the item is scanned.
        assertEquals(3091L, GlobalState.checkoutContext.sellingData.loginMember.getUid());

        // 薯片 6.50（会员不打折），结算，选储值卡，确定
        host.scan(main, "6900000000042");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        // Pay method code 2 is the stored-value card, and the payment row later must carry the
        // same code.
        host.choosePayMethod(pay, 2);
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));

        // 结账前向服务器重新查会员余额；查完（界面防连点，刚按过确定时接着的确定不作反应）收银员再按确定，会员输支付密码
        assertTrue("重新查了会员", host.await(() -> server.getRequestLog().toString()
                .split("pos/v1/customer/queryCustomerByUid", -1).length > 2, 30000));
        // The await above counts occurrences. split with limit -1 returns one piece more than the
        // number of matches, so more than 2 pieces means queryCustomerByUid was requested at least
        // twice (2 requests give 3 pieces).
        host.idle(700);
        // The first OK may have been swallowed by the fast-click guard. When no password dialog
        // has appeared yet, OK is tapped once more.
        if (host.dialog(CustomerPasswordDialog.class) == null) {
            StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        }
        assertTrue("要会员的支付密码；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> host.dialog(CustomerPasswordDialog.class) != null, 30000));
        host.idle(700);
        CustomerPasswordDialog password = host.dialog(CustomerPasswordDialog.class);
        View close = password.getDialog().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(password.getDialog().findViewById(R.id.name_tv),
                password.getDialog().findViewById(R.id.password_tv), password.getDialog().findViewById(R.id.ok_btn), close);
        // The close button's parent must also hold a visible close label, not just the icon.
        assertNotNull(StartDriver.text((View) close.getParent(), "关闭"));
        // 输错密码不结账，提示会员密码错误；输对的密码，屏幕上画出的是遮住的圆点，看不到数字
        EditText typed = (EditText) password.getDialog().findViewById(R.id.password_tv);
        // 1234 differs from the seeded 6688, so the expected result is a toast and no ticket.
        typed.setText("1234");
        StartDriver.tap(password.getDialog().findViewById(R.id.ok_btn));
        assertEquals("会员密码错误", StartDriver.latestToast());
        host.idle(300);
        typed.setText("6688");
        host.idle(300);
        StartDriver.assertOnScreen(typed);
        // Four U+2022 bullets for four digits. The rendered layout text is masked while the field
        // still holds 6688.
        assertEquals("\u2022\u2022\u2022\u2022", typed.getLayout().getText().toString());
        StartDriver.tap(password.getDialog().findViewById(R.id.ok_btn));

        // 本地单据：会员张单，储值卡支付 6.50，待上传
        Ticket ticket = awaitSavedTicket("customerUid=?", "3091");
        final String sn = ticket.getSdkTicket().getSn();
        assertEquals(3091L, ticket.getSdkTicket().getSdkCustomer().getUid());
        List<SdkTicketPayment> paid = PaymentDao.getInstance().query("sn=?", new String[]{ticket.getSdkTicket().getSn()});
        assertEquals(1, paid.size());
        assertEquals(Integer.valueOf(2), paid.get(0).getPayMethodCode());
        // compareTo ignores scale, so a stored 6.5 and the expected 6.50 still count as equal.
        assertEquals(0, new BigDecimal("6.50").compareTo(paid.get(0).getAmount()));
        assertTrue(server.getRequestLog().toString().contains("pos/v1/customer/queryCustomerByUid"));

        // 上传（应用登录后由 SystemService 运行的 DataUploader）：服务器收下单据，按储值卡支付扣会员余额
        assertTrue("单据上传到服务器", host.await(() -> {
            // Scans the server's received tickets for this sn and returns false until the upload
            // has arrived.
            for (Map<String, Object> t : server.getStore().getTickets()) {
                if (sn.equals(t.get("sn"))) {
                    return true;
                }
            }
            return false;
        }, 30000));
        // The balance goes through String.valueOf into BigDecimal, so any numeric type the store
        // holds compares by value against 80.00 − 6.50 = 73.50.
        assertEquals(0, new BigDecimal("73.50").compareTo(
                new BigDecimal(String.valueOf(server.getStore().findCustomer(3091L).get("money")))));
    }
}
