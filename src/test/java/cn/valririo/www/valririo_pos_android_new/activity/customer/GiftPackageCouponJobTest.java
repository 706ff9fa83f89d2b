/*
 * Two flows for members. The first buys a gift package for cash from the member detail page. It
 * checks the sale, the member's new balance and points in the store, and the cashier's payment
 * record, then opens point exchange. The second scans an item, applies a coupon code through the
 * coupon page and pays cash. It expects the halved total on the stored ticket, the coupon code
 * marked used, and a validate request in the log. After each test the driver idles briefly and
 * closes every page.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.CashierTicketPayment;

import org.junit.After;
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
 * 会员礼包与优惠券：会员详情点“购买礼包”（BuyGiftPackageFragment，礼包随首次下载到本地 giftPackage 表），现金买下
 * （pos/v1/customer/buyGiftPackage），服务器替身上会员得到礼包里的余额和积分；收银时输入优惠券码
 * （auth/promotioncoupon/validate/），合计按券减少，结账后券码标为已用（auth/promotioncouponcode/use/）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class GiftPackageCouponJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final DemoStore shop = server.getStore();
    private final StartDriver host = new StartDriver(false);

    /**
     * The 100 ms idle lets queued UI work finish before closeAll tears the pages down.
     */
    @After
    public void closePages() throws Exception {
        host.idle(100);
        host.closeAll();
    }

    @Test
    public void giftPackageBoughtForCashGivesTheMemberItsBalanceAndPoints() throws Exception {
        // 店长在后台拥有会员充值类权限（买礼包、次卡也要它）
        final MainActivity main = host.signInShopManager(shop);
        // 会员登录页按会员号找到王五（余额 0、积分 0），进入详情页，点“购买礼包”
        CustomerDetailFragment detail = host.openMember(main, server, "M0003");
        StartDriver.tap(detail.getView().findViewById(R.id.buy_gift_package_btn));
        final BuyGiftPackageFragment buy = host.current(main, BuyGiftPackageFragment.class);

        // 列表里是本地的礼包及其内容；选中后显示应付金额
        final View page = buy.getView();
        final ListView list = (ListView) page.findViewById(R.id.gift_package_list);
        // Exactly one package row is expected. The extra 300 ms lets the row lay out before its
        // text is read.
        assertTrue("礼包列表", host.await(() -> list.getCount() == 1, 10000));
        host.idle(300);
        View giftRow = list.getChildAt(0);
        String row = StartDriver.visibleText(giftRow);
        // The row's *60 and *100 are the same figures checked later as the member's money and
        // points after the purchase.
        assertTrue(row, row.contains("开卡礼包") && row.contains("*60") && row.contains("*100"));
        // 页头、列头、一行里的礼包和它的导购员（点击选择）、支付方式、打印小票的勾和它的字、确定都在窗口里
        StartDriver.assertOnScreen(StartDriver.text(page, main.getString(R.string.buy_gift_package)), StartDriver.text(page, "礼包名称"), StartDriver.text(page, "导购员"),
                giftRow.findViewById(R.id.name_tv), giftRow.findViewById(R.id.detail_tv), giftRow.findViewById(R.id.price_tv),
                StartDriver.text(giftRow, main.getString(R.string.click_select)), StartDriver.text(page, main.getString(R.string.pay_type_str)),
                page.findViewById(R.id.print_cb), StartDriver.text(page, main.getString(R.string.buy_pass_product_print)), page.findViewById(R.id.ok_btn));
        // The item click selects the package, and the page's price_tv then shows the amount due of
        // 50.
        list.performItemClick(giftRow, 0, 0);
        host.idle(300);
        assertEquals("50", ((TextView) page.findViewById(R.id.price_tv)).getText().toString());
        // 选中的一行变色，应付金额在窗口里
        giftRow = list.getChildAt(0);
        assertTrue("选中的礼包变色", giftRow.isActivated() && StartDriver.ground(giftRow) != Color.WHITE);
        View due = (View) StartDriver.text(page, main.getString(R.string.have_to_pay)).getParent();
        StartDriver.assertOnScreen(due, page.findViewById(R.id.price_tv));
        // visibleText joins the text pieces with " | ", so the due row must end with the label,
        // the currency sign and 50 in that order.
        assertTrue("应付一行：" + StartDriver.visibleText(due), StartDriver.visibleText(due).endsWith("应付 | ￥ | 50"));
        // 默认选中第一个支付方式（现金），点确定
        StartDriver.tap(buy.getView().findViewById(R.id.ok_btn));

        // The wait allows up to 20 s for the purchase to reach the store, then checks customer uid
        // 3003, total 50 and pay method code 1.
        assertTrue("服务器记下礼包购买；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> shop.getGiftPackageSells().size() == 1, 20000));
        Map<String, Object> sell = shop.getGiftPackageSells().get(0);
        assertEquals(3003L, ((Number) sell.get("customerUid")).longValue());
        assertEquals(0, new BigDecimal("50").compareTo(new BigDecimal(String.valueOf(sell.get("totalAmount")))));
        assertEquals(1, ((Number) sell.get("payMethodCode")).intValue());
        Map<String, Object> member = shop.findCustomer(3003L);
        // Starting from a balance of 0 and 0 points, the package adds 60 to money and 100 to
        // points.
        assertEquals(0, new BigDecimal("60").compareTo(new BigDecimal(String.valueOf(member.get("money")))));
        assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(String.valueOf(member.get("point")))));

        // 成功提示后回到会员详情，交班数据里记下现金买礼包 50
        CustomerDetailFragment back = host.current(main, CustomerDetailFragment.class);
        // The cashier's shift data must hold one gift package payment of 50 with method code 1,
        // matching the sale record.
        List<CashierTicketPayment> payments = GlobalState.cashierData.getBuyGiftPackagePayments();
        assertEquals(1, payments.size());
        assertEquals(1, payments.get(0).getSdkCustomerPayMethod().getCode().intValue());
        assertEquals(0, new BigDecimal("50").compareTo(payments.get(0).getAmount()));

        // 积分兑换：不透明地盖住会员详情，可用积分、关闭、取消和确定在窗口里
        host.idle(700);
        StartDriver.tap(back.getView().findViewById(R.id.exchange_btn));
        PopPointExProductFragment exchange = host.current(main, PopPointExProductFragment.class);
        assertEquals(PixelFormat.OPAQUE, exchange.getView().getBackground().getOpacity());
        StartDriver.assertOnScreen(exchange.getView().findViewById(R.id.max_point_tv), exchange.getView().findViewById(R.id.close_ib),
                exchange.getView().findViewById(R.id.cancel_btn), exchange.getView().findViewById(R.id.ok_btn));
    }

    @Test
    public void couponCodeHalvesTheChipsAndIsMarkedUsedAtCheckout() throws Exception {
        // 店长在后台拥有会员充值类权限（买礼包、次卡也要它）
        final MainActivity main = host.signInShopManager(shop);
        // Clears KeyboardUtil's fast-click state before the first scan and taps of this test.
        KeyboardUtil.resetFastClick();
        // 扫薯片（6.50）
        host.scan(main, "6900000000042");
        final TextView amount = (TextView) main.findViewById(R.id.amount_tv);
        // Either 6.50 or 6.5 is accepted, so the check does not depend on trailing zeros in the
        // total.
        assertTrue("合计 6.50；页面上是：" + StartDriver.visibleText(main), host.await(() -> amount.getText().toString().equals("6.50")
                || amount.getText().toString().equals("6.5"), 30000));

        // 点“优惠券”，输入券码回车，服务器验券后券进列表并选中；确定后合计按薯片半价券重算
        host.idle(700);
        StartDriver.tap(main.findViewById(R.id.coupon_ll));
        CouponSelectFragment select = host.shown(main, CouponSelectFragment.class);
        EditText code = (EditText) select.getView().findViewById(R.id.input_tv);
        code.setText("395100001");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        final View ok = select.getView().findViewById(R.id.ok_btn);
        // The OK button showing is taken as the sign that validation finished, with up to 20 s
        // allowed.
        assertTrue("券已验过；最后的提示：" + StartDriver.latestToast(), host.await(ok::isShown, 20000));
        host.idle(300);
        // 选择优惠券页不透明；关闭、清空有字；券一行（勾上、券名、有效期、优惠券详情）在窗口里
        View page = select.getView();
        // The opacity check is on the first child of the page root rather than the root itself.
        assertEquals(PixelFormat.OPAQUE, ((ViewGroup) page).getChildAt(0).getBackground().getOpacity());
        View couponRow = ((RecyclerView) page.findViewById(R.id.coupons_recycle_view)).getChildAt(0);
        assertTrue("验过的券打勾", couponRow.findViewById(R.id.select_iv).isActivated());
        StartDriver.assertOnScreen(page.findViewById(R.id.close_iv), StartDriver.text(page, main.getString(R.string.close)), page.findViewById(R.id.clear_ib),
                StartDriver.text(page, main.getString(R.string.clear)), couponRow.findViewById(R.id.coupon_name_tv), couponRow.findViewById(R.id.coupon_date_tv),
                StartDriver.text(couponRow, main.getString(R.string.coupon_detail_title)), ok);
        StartDriver.tap(ok);
        // The regex keeps new BigDecimal from throwing on a blank or formatted value. The expected
        // total is 6.50 halved, which is 3.25.
        assertTrue("合计 3.25；页面上是：" + StartDriver.visibleText(main), host.await(() -> amount.getText().toString().matches("[0-9.]+")
                && new BigDecimal("3.25").compareTo(new BigDecimal(amount.getText().toString())) == 0, 30000));

        // 结算，现金，确定：先向服务器核销券码，再结账
        host.idle(700);
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        // 收银页打开时取的单据号
        final String uid = "" + GlobalState.checkoutContext.externalOrderNo;
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        // The wait allows up to 30 s for a ticket with that uid to appear in the local table, then
        // requires its total to be 3.25.
        assertTrue("单据存进本地；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).isEmpty(), 30000));
        Ticket ticket = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).get(0);
        assertEquals(0, new BigDecimal("3.25").compareTo(ticket.getSdkTicket().getTotalAmount()));
        Map<String, Object> used = shop.findCouponCode("395100001");
        // The store must show the coupon code as used. The log must also contain the validate call
        // made when the code was entered.
        assertEquals(1, ((Number) used.get("used")).intValue());
        assertTrue(server.getRequestLog().toString().contains("auth/promotioncoupon/validate"));
    }
}
