/*
 * Checks two member pricing rules at the till, using a member (uid 3021) that the shown code reads
 * from the server store rather than adding. The first test scans an item without a member price
 * and one with a member price, and waits for the running amount to match. The second test pays
 * part of a 15.00 sale with 500 points at 100 points per yuan. It checks the points row and the
 * title bar layout, reopens the points page through its modify control, and settles the rest in
 * cash through the confirmation dialog. Finally it waits for the uploaded ticket to lower the
 * member's points on the server. Setup, cleanup and the saved-sn list work as in the stored-value
 * test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.PaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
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
import java.util.List;

/**
 * 会员收银：会员价（有会员价的商品按会员价，没有的按售价）；会员用积分抵一部分货款（店铺的积分规则：100 积分抵 1 元）。
 * 会员周九：积分 5000，不打折。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class MemberPriceAndPointsJobTest {
    /**
     * A new rule instance per test method, so each test has its own server store.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Drives sign-in, taps, touches and waits, and is closed in closePages.
     */
    private final StartDriver host = new StartDriver(false);
    private MainActivity main;
    /**
     * Filled in the points test and emptied into DELETE statements in closePages.
     */
    private final List<String> savedSns = new ArrayList<>();

    @Before
    public void resetClickGuard() {
        // Clears the fast-click guard so the first OK tap in each test is not ignored.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
        // 本测试存下的单据不留给后面的测试
        for (String sn : savedSns) {
            // Removes both the ticket and its payments by sn, so the customerUid query in a later
            // run cannot pick up this test's old ticket.
            EncryptedDbHelper.getDatabase().execSQL("DELETE FROM ticket WHERE sn=?", new Object[]{sn});
            EncryptedDbHelper.getDatabase().execSQL("DELETE FROM payment WHERE sn=?", new Object[]{sn});
        }
    }

    /**
     * 登录到收银主页，会员详情页点“选择”，周九成为本单会员。
     */
    private void signInWithMember() throws Exception {
        // Both tests call this first, so each one starts from a freshly signed-in main page with
        // the member selected.
        main = host.signInShopManager(server.getStore());
        SdkCustomer member = JsonUtil.getInstance().fromJson(
                JsonUtil.getInstance().toJson(server.getStore().findCustomer(3021L)), SdkCustomer.class);
        FragmentNavigator.openCustomerDetail(main, member);
        CustomerDetailFragment detail = host.shown(main, CustomerDetailFragment.class);
        StartDriver.tap(detail.getView().findViewById(R.id.choose_ll));
        host.idle(700);
        // Later amounts depend on member pricing, which needs the member in the checkout context
        // before any scan.
        assertEquals(3021L, GlobalState.checkoutContext.sellingData.loginMember.getUid());
    }

    @Test
    public void memberPaysMemberPriceWhereThereIsOneAndTheListPriceOtherwise() throws Exception {
        signInWithMember();
        // 巧克力 9.90 没有会员价（不参与会员折扣）：按售价
        host.scan(main, "6900000000059");
        // After the first scan the amount should be the list price, 9.90.
        assertTrue("巧克力按售价 9.90；应收 " + GlobalState.checkoutContext.sellingData.amount,
                host.await(() -> new BigDecimal("9.90").compareTo(GlobalState.checkoutContext.sellingData.amount) == 0, 30000));
        // 酸奶 6.00，会员价 5.00
        host.scan(main, "6900000000073");
        // The total becomes 9.90 + 5.00 = 14.90 only if the yogurt was charged its member price of
        // 5.00 instead of 6.00.
        assertTrue("酸奶按会员价 5.00；应收 " + GlobalState.checkoutContext.sellingData.amount,
                host.await(() -> new BigDecimal("14.90").compareTo(GlobalState.checkoutContext.sellingData.amount) == 0, 30000));
    }

    @Test
    public void memberPaysPartOfASaleWithPoints() throws Exception {
        signInWithMember();
        // 抽纸 15.00，结算
        host.scan(main, "6900000000066");
        // Lets the scan settle before checkout, so the 15.00 item is in the sale when the pay page
        // opens.
        host.idle(700);
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);

        // 结算页点“使用积分”，积分框里输 500（5000 积分里的一部分），确定
        StartDriver.tap(pay.getView().findViewById(R.id.ex_point_ll));
        PopPointExMoneyFragment points = host.shown(main, PopPointExMoneyFragment.class);
        TextView pointTv = (TextView) points.getView().findViewById(R.id.point_tv);
        // At 100 points per yuan, 500 points should apply 5.00 of the 15.00.
        pointTv.setText("500");
        host.idle(700);
        assertTrue("500 积分抵 5.00；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> new BigDecimal("5").compareTo(GlobalState.checkoutContext.sellingData.appliedMoneyFromCustomerPoint) == 0, 30000));
        StartDriver.tap(points.getView().findViewById(R.id.ok_btn));
        // 结算页上积分一栏显示抵扣的 5 元
        final TextView exPoint = (TextView) pay.getView().findViewById(R.id.ex_point_tv);
        // Only the last character is checked, so the test holds whatever prefix or format the row
        // puts before the amount.
        assertTrue("积分抵扣 5 元；那一栏是 " + exPoint.getText(), host.await(() -> exPoint.getText().toString().endsWith("5"), 30000));
        // Gives the pay page time to lay out the updated points row before the bounds checks.
        host.idle(1500);

        // 积分一栏旁显示“修改”（字就在 point_edit_iv 的位置上），手指点在它上面重开积分抵现，确定后仍抵 5 元；
        // 标题栏上支付宝刷脸的按钮写着“刷脸支付”
        View screen = pay.getView();
        View edit = screen.findViewById(R.id.point_edit_iv);
        TextView modify = StartDriver.text(screen.findViewById(R.id.ex_point_ll), main.getString(R.string.modify));
        assertNotNull("积分一栏旁没有“修改”", modify);
        StartDriver.assertOnScreen(exPoint, edit, modify);
        // Equal global rectangles mean the modify word sits exactly over the edit icon, so a touch
        // on the icon lands on the word.
        assertEquals(bounds(edit), bounds(modify));
        View face = screen.findViewById(R.id.alipay_brush_face_iv);
        TextView faceWord = StartDriver.text(screen.findViewById(R.id.title_rl), main.getString(R.string.pay_face));
        assertNotNull("标题栏上没有“刷脸支付”", faceWord);
        StartDriver.assertOnScreen(face, faceWord);
        // The face-pay word must lie fully inside its button's visible rectangle.
        assertTrue("“刷脸支付”在它的按钮上", bounds(face).contains(bounds(faceWord)));
        host.touch(edit);
        // reopened skips the first points fragment object, so the wait succeeds only once a new
        // page is resumed.
        assertTrue("点“修改”重开积分抵现；页面上是：" + StartDriver.visibleText(main), host.await(() -> reopened(points) != null, 30000));
        host.idle(700);
        // Confirming without typing should keep the 500 points applied, which the next two checks
        // verify.
        StartDriver.tap(reopened(points).getView().findViewById(R.id.ok_btn));
        host.idle(1500);
        assertTrue("仍抵 5 元；那一栏是 " + exPoint.getText(), exPoint.getText().toString().endsWith("5"));
        assertEquals(0, new BigDecimal("5").compareTo(GlobalState.checkoutContext.sellingData.appliedMoneyFromCustomerPoint));

        // 余下的 10.00 付现金：确定；实收与打开结算页时的应收（15.00）不同，收银员在确认框里点“直接结账”
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        // Cash due is 15.00 − 5.00 = 10.00. The amount now differs from the 15.00 shown when the
        // page opened, so a confirmation dialog is expected.
        assertTrue("确认结账；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> host.dialog(WarningDialogFragment.class) != null, 30000));
        host.idle(700);
        // In that dialog, cancel_btn is the button that settles right away.
        StartDriver.tap(host.dialog(WarningDialogFragment.class).getDialog().findViewById(R.id.cancel_btn));
        assertTrue("单据存进本地；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3021"}).isEmpty(), 30000));
        Ticket ticket = TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3021"}).get(0);
        savedSns.add(ticket.getSdkTicket().getSn());
        // The ticket itself records the 5.00 taken from points, apart from its payment rows.
        assertEquals(0, new BigDecimal("5.00").compareTo(ticket.getAppliedMoneyFromCustomerPoint()));
        List<SdkTicketPayment> paid = PaymentDao.getInstance().query("sn=?", new String[]{ticket.getSdkTicket().getSn()});
        // Adds up only the payment rows with method code 1, which the cash check needs. The
        // comparison unboxes the code.
        BigDecimal cash = BigDecimal.ZERO;
        for (SdkTicketPayment payment : paid) {
            if (payment.getPayMethodCode() == 1) {
                cash = cash.add(payment.getAmount());
            }
        }
        // The payment list is the failure message, so a mismatch shows every row. After this, the
        // wait below expects 5000 − 500 = 4500 points on the server within 60000 ms.
        assertEquals(paid.toString(), 0, new BigDecimal("10.00").compareTo(cash));
        // 单据上传后，服务器上周九的积分少了这 500
        assertTrue("服务器上的积分：" + server.getStore().findCustomer(3021L).get("point"), host.await(() -> new BigDecimal("4500")
                .compareTo(new BigDecimal(String.valueOf(server.getStore().findCustomer(3021L).get("point")))) == 0, 60000));
    }

    /**
     * Fills a rectangle with the view's visible area in window coordinates. The boolean result is
     * ignored, and on-screen is asserted beforehand.
     */
    private static Rect bounds(View view) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        return r;
    }


    /**
     * 又打开的积分抵现页（不是先前那一个）。
     */
    private PopPointExMoneyFragment reopened(PopPointExMoneyFragment before) {
        // Returns a different resumed PopPointExMoneyFragment that has a view, or null when there
        // is none yet. The caller polls this through await.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PopPointExMoneyFragment && f != before && f.isResumed() && f.getView() != null) {
                return (PopPointExMoneyFragment) f;
            }
        }
        return null;
    }
}
