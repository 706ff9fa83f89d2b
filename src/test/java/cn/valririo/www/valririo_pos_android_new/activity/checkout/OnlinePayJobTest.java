/*
 * Covers the online payment flows reached from the pay page: the customer shows a payment code
 * (method 13) and the till scans it, or the till shows a QR code (method 14) that the customer
 * scans. A last test covers the self-help page that shows the till's code. scanAndPayWith shared
 * by the first two: scan, check out, note the external order number, pick the method and press OK.
 * Each test then follows the activities the flow opens. awaitPaid and onlinePayment compare the
 * local payment row with the order recorded on the server's payment side.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.PaymentDao;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.hys.HysPayQrcodeActivity;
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
import java.util.Map;

/**
 * 在线支付的两种收款：顾客出示付款码（微信，收银机扫码后 PayOnline 扣款）；顾客扫收银机上的码（微信主扫，
 * QrCodePayment/Generate 生成二维码，等顾客付款 WaitForUserPaying）。付款成功后结账，单据记这种支付方式。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class OnlinePayJobTest {
    /**
     * A fresh rule per test method, so each test sees only its own online payment records.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    private MainActivity main;

    @Before
    public void resetClickGuard() {
        // Clears the fast-click guard so the first OK on the pay page is handled.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        // Only pages are closed here. Saved payment rows are not deleted by this class.
        host.closeAll();
    }

    /**
     * 结账存下的、用编码 code 付的那一笔。
     */
    private SdkTicketPayment awaitPaid(final int code) throws Exception {
        // Polls for up to 30000 ms for any payment row with this method code, then returns the
        // first one. The failure message carries the page text and the last toast.
        assertTrue("结账完成；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !PaymentDao.getInstance().query("payMethodCode=?", new String[]{"" + code}).isEmpty(), 30000));
        return PaymentDao.getInstance().query("payMethodCode=?", new String[]{"" + code}).get(0);
    }

    private Map<String, Object> onlinePayment(String localOrderNo) {
        // Looks up the order by the number captured on the pay page and asserts it exists before
        // fields are read.
        Map<String, Object> payment = server.getStore().findOnlinePayment(localOrderNo);
        assertNotNull("支付服务上有这一笔 " + localOrderNo, payment);
        return payment;
    }

    /**
     * 收银主页扫一件商品，结算，选编码为 code 的支付方式后按确定；返回本单在支付服务上的订单号。
     */
    private String scanAndPayWith(String barcode, int code) throws Exception {
        host.scan(main, barcode);
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        // Captured once the pay page is shown. Concatenating with "" gives a String that the
        // server lookup can use.
        String orderNo = "" + GlobalState.checkoutContext.externalOrderNo;
        host.choosePayMethod(pay, code);
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        return orderNo;
    }

    @Test
    public void customersPaymentCodeIsChargedAndTheSaleFinishes() throws Exception {
        // 演示店开通了微信（顾客出示付款码，编码 13）
        main = host.signInShopManager(server.getStore());

        // 薯片 6.50，结算，选微信，确定后等顾客的付款码
        String orderNo = scanAndPayWith("6900000000042", 13);
        // Waits up to 30000 ms for the code-entry activity that opens after OK.
        WaitOnlinePayScannerActivity scanner = host.follow(WaitOnlinePayScannerActivity.class, 30000);
        EditText input = (EditText) scanner.findViewById(R.id.input_et);
        StartDriver.assertOnScreen(scanner.findViewById(R.id.hint_tv), input, scanner.findViewById(R.id.close_ll));
        // The digits are typed into the field. The ENTER down and up events below submit them as a
        // scanner's trailing Enter would.
        input.setText("284567890123456789");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Returning to MainActivity shows that the charge finished and the scanner page closed.
        host.follow(MainActivity.class, 30000);

        // 扣款成功后结账：单据记微信 6.50；支付服务上这一笔已付
        SdkTicketPayment paid = awaitPaid(13);
        assertEquals(0, new BigDecimal("6.50").compareTo(paid.getAmount()));
        Map<String, Object> payment = onlinePayment(orderNo);
        // Checks both sides: the server marks the order paid for the 6.50 total, and the local row
        // was matched above.
        assertEquals("paid", payment.get("state"));
        assertEquals(0, new BigDecimal("6.50").compareTo(new BigDecimal(String.valueOf(payment.get("totalAmount")))));
        // The sale list empties only after checkout completes, so this also confirms the sale
        // finished.
        assertTrue("购物车清空；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
    }

    @Test
    public void customerScansTheTillsCodeAndTheSaleFinishes() throws Exception {
        // 演示店开通了微信主扫（顾客扫码付款，编码 14）
        main = host.signInShopManager(server.getStore());

        // 可乐 3.50，结算，选微信主扫：收银机显示付款二维码
        String orderNo = scanAndPayWith("6900000000028", 14);
        // After OK with method 14, the QR code popup activity should open within 30000 ms.
        PopupPayQrCodeActivity qrCode = host.follow(PopupPayQrCodeActivity.class, 30000);
        // The hint must be the scan-with-WeChat string resource that belongs to method 14.
        assertEquals(qrCode.getString(R.string.scan_weixin),
                ((android.widget.TextView) qrCode.findViewById(R.id.hint_tv)).getText().toString());
        StartDriver.assertOnScreen(qrCode.findViewById(R.id.pay_code_iv), qrCode.findViewById(R.id.hint_tv), qrCode.findViewById(R.id.close_ll));

        // 顾客付款后二维码页关闭，结账：单据记微信主扫 3.50；支付服务上这一笔已付
        host.follow(MainActivity.class, 30000);
        // The popup closing alone proves nothing, so the method 14 payment row is awaited
        // separately.
        SdkTicketPayment paid = awaitPaid(14);
        assertEquals(0, new BigDecimal("3.50").compareTo(paid.getAmount()));
        Map<String, Object> payment = onlinePayment(orderNo);
        assertEquals("paid", payment.get("state"));
        // The server records this order as customer-scanned WeChat pay, which is distinct from
        // method 13.
        assertEquals("clientScanWxPay", payment.get("paymethod"));
        assertEquals(0, new BigDecimal("3.50").compareTo(new BigDecimal(String.valueOf(payment.get("totalAmount")))));
    }

    @Test
    public void selfHelpPayPageShowsTheTillsCode() throws Exception {
        // 自助收银的付款页（HysPayQrcodeActivity）：按开通的顾客扫码方式（微信主扫）取码，码显示在页面上
        main = host.signInShopManager(server.getStore());
        host.scan(main, "6900000000028");
        // The self-help page is opened directly after one scan, without going through the pay
        // page.
        HysPayQrcodeActivity page = (HysPayQrcodeActivity) host.open(new Intent(main, HysPayQrcodeActivity.class));
        GridView codes = (GridView) page.findViewById(R.id.payment_gv);
        // Waits up to 10000 ms for the grid's first cell to have a drawable in its QR image,
        // meaning a code was fetched and drawn.
        assertTrue(host.await(() -> codes.getChildCount() > 0
                && ((ImageView) codes.getChildAt(0).findViewById(R.id.qrcode_iv)).getDrawable() != null, 10000));
        StartDriver.assertOnScreen(page.findViewById(R.id.hint_tv), codes.getChildAt(0).findViewById(R.id.qrcode_iv), page.findViewById(R.id.cancel_btn));
    }
}
