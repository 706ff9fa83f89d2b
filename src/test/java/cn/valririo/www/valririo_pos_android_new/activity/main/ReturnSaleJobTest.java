/*
 * Job tests for two cart actions on MainActivity, each signed in as shop manager against the
 * OwnServerRule store. The first switches to return mode with handleMenuItem(2) and scans a
 * product. It then refunds in cash through PayFragment and checks the stored ticket and the
 * restored stock. The second opens a cart line's ProductDetailFragment, adds one unit and waits
 * for the total to double. awaitShownTotal links both tests to the page: it waits until the cart
 * is non-empty and amount_tv shows the expected number.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 收银主页上的退货与改行：功能菜单第 2 项（退货）把收银台切到退货模式，扫码、结算、现金退款后存下一张退货单据，
 * 商品库存加回；卖货时点开购物车里的一行，在商品详情里把数量加一再确定，页面上的合计随之变化。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ReturnSaleJobTest {

    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Each test assigns this first thing, because awaitShownTotal reads it.
     */
    private MainActivity main;

    @Before
    public void resetClickGuard() {
        // Clears the fast-click guard before each test so its first taps are not ignored as too
        // close to an earlier click.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * 等收银页面上显示的合计成为 expected。
     */
    private void awaitShownTotal(final String expected) throws Exception {
        final TextView amount = (TextView) main.findViewById(R.id.amount_tv);
        // The regex check runs before new BigDecimal, so a non-numeric text makes the condition
        // false instead of throwing; compareTo ignores scale, so 9.9 matches 9.90.
        assertTrue("合计应为 " + expected + "，页面上是：" + StartDriver.visibleText(main) + "；最后的提示："
                + StartDriver.latestToast(), host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty()
                && amount.getText().toString().matches("[0-9.]+")
                && new BigDecimal(expected).compareTo(new BigDecimal(amount.getText().toString())) == 0, 30000));
    }

    @Test
    public void returnModeRefundsForCashAndPutsTheStockBack() throws Exception {
        main = host.signInShopManager(server.getStore());
        final long chocolate = 6900000000059L;
        // Stock is read before the scan; after the return it must be exactly one higher.
        BigDecimal before = ProductDao.getInstance().getStock(chocolate);

        // 功能菜单的“退货”（MenuPopup 交给 MainActivity 的第 2 项），收银员有退货权限，直接进入退货模式
        main.handleMenuItem(2);
        // Confirms that the menu item switched the shared checkout context into mode 2 before
        // anything is scanned.
        assertEquals(2, GlobalState.checkoutContext.sellMode);
        host.scan(main, "6900000000059");
        awaitShownTotal("9.90");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        // 收银页打开时取的单据号
        final String uid = "" + GlobalState.checkoutContext.externalOrderNo;
        // 默认选中的现金，按确定退款
        StartDriver.assertOnScreen(pay.getView().findViewById(R.id.back_tv),
                pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));

        // The ticket may be saved after the tap returns, so it is polled by uid for up to 30 s.
        assertTrue("退货单据存进本地；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                !TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).isEmpty(), 30000));
        Ticket refund = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).get(0);
        // getRefund 1 marks the ticket as a refund, and its totalAmount is the positive 9.90.
        assertEquals(1, refund.getSdkTicket().getRefund());
        assertEquals(0, new BigDecimal("9.90").compareTo(refund.getSdkTicket().getTotalAmount()));
        // before + 1: the returned unit goes back into stock, so 10 would become 11.
        assertEquals(0, before.add(BigDecimal.ONE).compareTo(ProductDao.getInstance().getStock(chocolate)));
    }

    @Test
    public void editingACartLineQuantityChangesTheShownTotal() throws Exception {
        main = host.signInShopManager(server.getStore());
        host.scan(main, "6900000000042");
        awaitShownTotal("6.50");

        ListView sale = (ListView) main.findViewById(R.id.sale_ls);
        // Builds a fresh view for row 0 and passes the adapter's id, so the click does not depend
        // on the list having laid out its children.
        sale.performItemClick(sale.getAdapter().getView(0, null, sale), 0, sale.getAdapter().getItemId(0));
        ProductDetailFragment detail = host.shown(main, ProductDetailFragment.class);
        StartDriver.assertOnScreen(detail.getView().findViewById(R.id.qty_et), detail.getView().findViewById(R.id.add_ib),
                detail.getView().findViewById(R.id.add_ll));
        StartDriver.tap(detail.getView().findViewById(R.id.add_ib));
        // A short idle lets the quantity change register before the confirm tap.
        host.idle(100);
        StartDriver.tap(detail.getView().findViewById(R.id.add_ll));

        // 6.50 × 2 = 13.00 once the quantity goes from 1 to 2.
        awaitShownTotal("13.00");
        // The first cart line in the shared state now holds quantity 2.
        assertEquals(0, new BigDecimal("2").compareTo(GlobalState.checkoutContext.sellingData.resultPlus.get(0).getQty()));
    }
}
