/*
 * Runs member-card checkouts end to end against the local test server's store. Each test signs in,
 * opens one member's detail page and walks through the card list and its overlay pages. It then
 * chooses the member for the order, scans an item and checks out. The checkout helper taps
 * confirm, taps it once more if no ticket appears, then waits for the ticket locally and on the
 * server, so later assertions can read card balances and remaining uses straight from the server
 * store. All ticket lookups use customer uid 3002, so each test takes the first ticket for that
 * customer as its own.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.database.PaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.PopPassProductUseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPassProductFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.PopShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerShoppingCardFragment;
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
 * 会员的购物卡和次卡付款：会员详情页列出会员在服务器上的购物卡、次卡（queryAttachedInfo），选为本单会员后结账；
 * 购物卡抵付储值卡支付里它适用的零食部分（编码 19），次卡抵付抽纸（编码 4）。单据上传后服务器从卡上扣减。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class MemberCardPayJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Field initialisers run in declaration order, so the rule is already constructed when its
     * store is read here; the same store serves sign-in and the server-side checks.
     */
    private final DemoStore shop = server.getStore();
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
     * One fixed 700 ms pause is used between taps to let pages settle and to keep taps outside the
     * fast-click window.
     */
    private void settle() throws InterruptedException {
        host.idle(700);
    }

    /**
     * 结算页选编码为 code 的支付方式按确定；结账前向服务器重新查会员，查完收银员再按确定。返回本单存下的单据。
     */
    private Ticket checkout(int code) throws Exception {
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        // The method is chosen by its code; in these tests code 2 is stored value and code 1 is
        // cash.
        host.choosePayMethod(pay, code);
        View ok = pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn);
        StartDriver.tap(ok);
        // This first wait lasts only 5 s and its result is ignored: if the member re-query held
        // back the sale, no ticket exists yet and confirm is pressed again below.
        host.await(() -> !TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3002"}).isEmpty(), 5000);
        settle();
        // Re-tapping only when there is still no ticket means a sale that already completed is not
        // confirmed a second time.
        if (TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3002"}).isEmpty()) {
            StartDriver.tap(ok);
        }
        assertTrue("结账完成；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3002"}).isEmpty(), 30000));
        // get(0) is this sale's ticket only as long as no other ticket for customer 3002 was saved
        // earlier in the same test.
        final Ticket ticket = TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3002"}).get(0);
        // Waiting for the server's copy by the ticket's sn ensures the upload has reached the
        // store before card balances and uses are read from it.
        assertTrue("单据上传到服务器", host.await(() -> shop.findTicketBySn(ticket.getSdkTicket().getSn()) != null, 30000));
        return ticket;
    }

    /**
     * Scans the payment rows stored under the ticket's sn and returns the first one with the given
     * method code; with none it throws AssertionError, so a caller can use it as a check on its
     * own.
     */
    private SdkTicketPayment paidWith(Ticket ticket, int code) {
        for (SdkTicketPayment payment : PaymentDao.getInstance().query("sn=?", new String[]{ticket.getSdkTicket().getSn()})) {
            // The null check must come first, because == between a null Integer and an int unboxes
            // it and throws NullPointerException.
            if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == code) {
                return payment;
            }
        }
        throw new AssertionError("单据里没有编码 " + code + " 的支付");
    }

    /**
     * 关掉盖在卡列表上的使用页，从列表回到会员页，选这个会员。
     */
    private void closeAndChooseMember(View use, BaseFragment list, CustomerDetailFragment detail) throws Exception {
        // Settles before each tap so the fast-click guard does not drop it, and checks
        // currentFragment after each step so the next tap lands on the expected page.
        settle();
        StartDriver.tap(use.findViewById(R.id.close_ib));
        assertTrue(host.await(() -> main.currentFragment == list, 10000));
        settle();
        StartDriver.tap(list.getView().findViewById(R.id.back_tv));
        assertTrue(host.await(() -> main.currentFragment == detail, 10000));
        StartDriver.tap(detail.getView().findViewById(R.id.choose_ll));
        settle();
    }

    @Test
    public void shoppingCardPaysTheSnacks() throws Exception {
        main = host.signInShopManager(shop);
        // 李四有一张零食购物卡，余额 30
        CustomerDetailFragment detail = host.openMember(main, server, "M0002");
        // The count label is "1" joined with the unit string, so this proves one shopping card was
        // loaded for the member.
        assertEquals("1" + main.getString(R.string.unit_zhang), ((TextView) detail.getView().findViewById(R.id.shopping_card_tv)).getText().toString());
        // 购物卡列表里点这张卡：使用购物卡页不透明地盖住会员页，余额、应付、商品行的减一和加一、取消和确定在窗口里；关闭回到列表
        StartDriver.tap(detail.getView().findViewById(R.id.shopping_card_check_btn));
        CustomerShoppingCardFragment cards = host.shown(main, CustomerShoppingCardFragment.class);
        final ListView cardList = (ListView) cards.getView().findViewById(R.id.product_list);
        // The card list fills after the page opens, so the test waits for at least one row before
        // reading row 0.
        assertTrue(host.await(() -> cardList.getChildCount() > 0, 10000));
        settle();
        // 页头、列头和卡的一行（名称、适用分类、有效期、余额）、打印的字和“购买购物卡”在窗口里
        View cardsPage = cards.getView();
        View cardRow = cardList.getChildAt(0);
        assertEquals("零食购物卡", ((TextView) cardRow.findViewById(R.id.name_tv)).getText().toString());
        StartDriver.assertOnScreen(StartDriver.text(cardsPage, "购物卡"), StartDriver.text(cardsPage, "适用分类"), StartDriver.text(cardsPage, "有效期"),
                StartDriver.text(cardsPage, main.getString(R.string.customer_balance)), cardRow.findViewById(R.id.name_tv), cardRow.findViewById(R.id.area_tv),
                cardRow.findViewById(R.id.expiry_date_tv), cardRow.findViewById(R.id.balance_tv), cardsPage.findViewById(R.id.print_tv),
                StartDriver.text(cardsPage, main.getString(R.string.buy_prepaidcard)));
        // Clicking row 0 through the list's item-click path opens the use page for that card.
        cardList.performItemClick(cardList.getChildAt(0), 0, 0);
        View use = host.shown(main, PopShoppingCardFragment.class).getView();
        final ListView products = (ListView) use.findViewById(R.id.product_list);
        assertTrue(host.await(() -> products.getChildCount() > 0, 10000));
        // An opaque background means the overlay hides the member page beneath it instead of
        // letting it show through.
        assertEquals(PixelFormat.OPAQUE, use.getBackground().getOpacity());
        StartDriver.assertOnScreen(use.findViewById(R.id.balance_tv), use.findViewById(R.id.amount_tv), use.findViewById(R.id.close_ib),
                products.getChildAt(0).findViewById(R.id.subtract_ib), products.getChildAt(0).findViewById(R.id.add_ib),
                use.findViewById(R.id.cancel_btn), use.findViewById(R.id.ok_btn));
        // The overlay is closed without pressing its confirm button; the deduction checked below
        // comes from the checkout.
        closeAndChooseMember(use, cards, detail);

        // 薯片 6.50（零食），储值卡结账：购物卡抵付 6.50
        host.scan(main, "6900000000042");
        // Code 2 pays by stored value, and the shopping-card line with code 19 then covers the
        // 6.50 snack.
        Ticket ticket = checkout(2);
        assertEquals(0, new BigDecimal("6.50").compareTo(paidWith(ticket, 19).getAmount()));
        Map<String, Object> card = shop.findCustomerShoppingCards(3002L).get(0);
        // The card drops from 30 to 30 - 6.50 = 23.50, while the member's stored money stays 50
        // because the card covered the whole amount.
        assertEquals(0, new BigDecimal("23.50").compareTo(new BigDecimal(String.valueOf(card.get("balance")))));
        assertEquals(0, new BigDecimal("50").compareTo(new BigDecimal(String.valueOf(shop.findCustomer(3002L).get("money")))));
    }

    @Test
    public void shoppingCardIsBoughtFromTheCardList() throws Exception {
        main = host.signInShopManager(shop);
        // 李四的购物卡列表里点“购买购物卡”：列出按购物卡充值的规则（100 元零食购物卡）
        CustomerDetailFragment detail = host.openMember(main, server, "M0002");
        StartDriver.tap(detail.getView().findViewById(R.id.shopping_card_check_btn));
        final CustomerShoppingCardFragment cards = host.shown(main, CustomerShoppingCardFragment.class);
        StartDriver.tap(cards.getView().findViewById(R.id.buy_shopping_card_btn));
        BuyShoppingCardFragment buy = host.shown(main, BuyShoppingCardFragment.class);
        View page = buy.getView();
        final ListView rules = (ListView) page.findViewById(R.id.pass_product_list);
        // Waiting for exactly one rule row both waits for the load and checks that only one rule
        // is offered.
        assertTrue(host.await(() -> rules.getChildCount() == 1, 10000));
        // 页头、规则、导购员、支付方式、打印的字和确定在窗口里；选了规则，应付金额出来
        StartDriver.assertOnScreen(StartDriver.text(page, main.getString(R.string.buy_prepaidcard)), rules.getChildAt(0),
                StartDriver.text(page, main.getString(R.string.guider_str)), page.findViewById(R.id.guider_ll), StartDriver.text(page, main.getString(R.string.pay_type_str)),
                page.findViewById(R.id.print_cb), StartDriver.text(page, main.getString(R.string.buy_pass_product_print)), page.findViewById(R.id.ok_btn));
        rules.performItemClick(rules.getChildAt(0), 0, 0);
        settle();
        StartDriver.assertOnScreen(StartDriver.text(page, main.getString(R.string.have_to_pay)), page.findViewById(R.id.price_tv));
        // Selecting the rule fills in the amount to pay, 100 for this rule.
        assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(((TextView) page.findViewById(R.id.price_tv)).getText().toString())));
        // 现金（默认的第一种支付方式）确定：服务器上李四多了一张余额 100 的零食购物卡，储值余额不变；回到购物卡列表，两张卡
        StartDriver.tap(page.findViewById(R.id.ok_btn));
        assertTrue("服务器上李四有两张购物卡；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> shop.findCustomerShoppingCards(3002L).size() == 2, 30000));
        // Index 1 assumes the server lists the newly bought card after the existing one; 3851 is
        // the rule uid the test expects that card to carry.
        Map<String, Object> bought = shop.findCustomerShoppingCards(3002L).get(1);
        assertEquals(3851L, ((Number) bought.get("shoppingCardRuleUid")).longValue());
        assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(String.valueOf(bought.get("balance")))));
        // The card was paid in cash, so the stored money stays 50.
        assertEquals(0, new BigDecimal("50").compareTo(new BigDecimal(String.valueOf(shop.findCustomer(3002L).get("money")))));
        // getCount counts the adapter's items, not just the rows laid out on screen, so it
        // confirms both cards were reloaded into the list.
        assertTrue("回到购物卡列表；页面上是：" + StartDriver.visibleText(main), host.await(() -> main.currentFragment == cards
                && ((ListView) cards.getView().findViewById(R.id.product_list)).getCount() == 2, 20000));
    }

    @Test
    public void passProductPaysTheTissues() throws Exception {
        main = host.signInShopManager(shop);
        // 李四有一张抽纸10次卡，还剩 5 次
        CustomerDetailFragment detail = host.openMember(main, server, "M0002");
        assertEquals("1" + main.getString(R.string.unit_zhang), ((TextView) detail.getView().findViewById(R.id.pass_product_tv)).getText().toString());
        // 次卡列表里点“使用”：使用次卡页不透明地盖住会员页，剩余次数、使用次数的减一和加一、取消和确定在窗口里；关闭回到列表
        StartDriver.tap(detail.getView().findViewById(R.id.pass_product_check_btn));
        CustomerPassProductFragment passes = host.shown(main, CustomerPassProductFragment.class);
        final ListView passList = (ListView) passes.getView().findViewById(R.id.product_list);
        assertTrue(host.await(() -> passList.getChildCount() > 0, 10000));
        settle();
        // 页头、筛选（可用 选中）、列头和次卡的一行（名称、商品、总次数、剩余次数、消费）、退卡和购买次卡在窗口里
        View passesPage = passes.getView();
        View passRow = passList.getChildAt(0);
        // The list opens with the available filter selected; the row shows 10 uses in total and 5
        // left.
        assertTrue("筛选“可用”选中", passesPage.findViewById(R.id.enable_tv).isSelected());
        assertEquals("10", ((TextView) passRow.findViewById(R.id.original_time_tv)).getText().toString());
        assertEquals("5", ((TextView) passRow.findViewById(R.id.remainder_time_tv)).getText().toString());
        StartDriver.assertOnScreen(StartDriver.text(passesPage, main.getString(R.string.pay_type_pass_product)), StartDriver.text(passesPage, "可用"),
                StartDriver.text(passesPage, "已用完"), StartDriver.text(passesPage, "已过期"), StartDriver.text(passesPage, main.getString(R.string.pass_product_col_name)),
                StartDriver.text(passesPage, "总次数"), StartDriver.text(passesPage, "剩余次数"), passRow.findViewById(R.id.name_tv), passRow.findViewById(R.id.product_name_tv),
                passRow.findViewById(R.id.original_time_tv), passRow.findViewById(R.id.remainder_time_tv), passRow.findViewById(R.id.consume_btn),
                StartDriver.text(passesPage, main.getString(R.string.return_card)), StartDriver.text(passesPage, main.getString(R.string.buy_pass_product)));
        // 点这一行：它变色、打勾
        int unpicked = StartDriver.ground(passRow);
        passList.performItemClick(passRow, 0, 0);
        settle();
        // Row 0 is fetched again because the list may rebind or replace its child views after the
        // click.
        passRow = passList.getChildAt(0);
        assertTrue("选中的次卡打勾", passRow.findViewById(R.id.state_iv).isActivated());
        assertTrue("选中的次卡变色", StartDriver.ground(passRow) != unpicked);
        // The consume button on the selected row opens the pass use page as an opaque overlay.
        StartDriver.tap(passList.getChildAt(0).findViewById(R.id.consume_btn));
        View use = host.shown(main, PopPassProductUseFragment.class).getView();
        assertEquals(PixelFormat.OPAQUE, use.getBackground().getOpacity());
        StartDriver.assertOnScreen(use.findViewById(R.id.remainder_time_tv), use.findViewById(R.id.subtract_ib), use.findViewById(R.id.use_time_tv),
                use.findViewById(R.id.add_ib), use.findViewById(R.id.close_ib), use.findViewById(R.id.cancel_btn), use.findViewById(R.id.ok_btn));
        closeAndChooseMember(use, passes, detail);

        // 抽纸用次卡抵付，现金结账
        host.scan(main, "6900000000066");
        // Code 1 is cash, and the pass line with code 4 covers the tissues.
        Ticket ticket = checkout(1);
        // Called only for its check: it throws if the ticket has no payment with code 4.
        paidWith(ticket, 4);
        // After the upload one use is deducted on the server, so 5 remaining uses become 4.
        assertEquals(4, ((Number) shop.findCustomerPassProducts(3002L).get(0).get("availableTimes")).intValue());
    }
}

