/*
 * Runs the jobs on a member's detail page end to end under Robolectric, against the server that
 * OwnServerRule supplies. Each test first calls signIn, which sets main. It then opens a member by
 * member number through StartDriver, does one job on the page, and checks the outcome twice: in
 * the records of the rule's DemoStore, and in what the page shows. Server calls finish
 * asynchronously, so most checks poll with host.await and a timeout rather than asserting at once.
 * Before each test the fast-click guard is reset, and after each test every page is closed, so no
 * state carries from one test into the next.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 会员详情页上的作业：修改资料（updateCustomer，等级随之不变）、优惠券（queryAttachedInfo 和充值后的 queryCustomerCouponCode）、
 * 积分兑换（pointexchange）、取存货（takeDepositSupportFromChainStore）、消费记录（queryCustomerHistoryTickets、
 * queryTicketDetails）。收银主页点“会员”按会员号查到会员进入详情页，结果记在服务器替身的库里，页面上也看得到。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class MemberJobsTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Java runs field initialisers in declaration order, so server already exists when getStore is
     * called here; moving this field above the rule field would call getStore on null.
     */
    private final DemoStore shop = server.getStore();
    private final StartDriver host = new StartDriver(false);
    /**
     * Set only by signIn; every test must call signIn before touching this field.
     */
    private MainActivity main;

    @Before
    public void resetClickGuard() {
        // Clears the click-guard state left by an earlier test, so the first tap of this test is
        // not dropped as a repeat.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        // @After runs even when a test fails, so activities and fragments opened by a failed test
        // are still closed.
        host.closeAll();
    }

    /**
     * 商户登录后店长（1001）登录到收银主页（他的权限随首次下载到本机）。
     */
    private void signIn() throws Exception {
        main = host.signInShopManager(shop);
    }

    /**
     * 两次点按之间等过防连点的间隔。
     */
    private void settle() throws InterruptedException {
        // The 700 ms pause has to stay longer than the click guard's interval, or the tap after
        // settle can be dropped as a double click.
        host.idle(700);
    }

    private static String text(Fragment page, int id) {
        // page.getView() is null before the fragment has built its view, which gives a
        // NullPointerException; the view under id must be a TextView or a subclass, or the cast
        // fails.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void memberDetailsAreChangedOnTheServer() throws Exception {
        signIn();
        // 周乙是金卡会员（等级折扣 90）；改了资料保存后等级和折扣不变
        final CustomerDetailFragment detail = host.openMember(main, server, "M0022");
        // The edit page is a separate activity, so host.follow waits for it to come up instead of
        // looking inside main.
        StartDriver.tap(detail.getView().findViewById(R.id.edit_tv));
        CustomerEditActivity edit = host.follow(CustomerEditActivity.class, 20000);
        // The form is filled in after it opens, so the test waits for the old name to appear
        // before typing; typing earlier could be overwritten when the data arrives.
        assertTrue("修改页带出会员资料", host.await(() -> "周乙".equals(((TextView) edit.findViewById(R.id.name_et)).getText().toString()), 20000));
        settle();
        StartDriver.assertOnScreen(edit.findViewById(R.id.level_sp), edit.findViewById(R.id.discount_tv), edit.findViewById(R.id.ok_btn));
        // Checks the discount of the member's level on the form before any change, so the later
        // checks can show that saving kept it.
        assertEquals("90", ((TextView) edit.findViewById(R.id.discount_tv)).getText().toString());
        StartDriver.type(edit, R.id.name_et, "周乙丰");
        StartDriver.type(edit, R.id.tel_et, "13900000011");
        StartDriver.type(edit, R.id.address_et, "东门路8号");
        StartDriver.tap(edit.findViewById(R.id.ok_btn));

        // Saving closes the edit activity; waiting for MainActivity to come back makes sure the
        // save round trip is done before the store is read.
        host.follow(MainActivity.class, 30000);
        // M0022 is the member number that the test opened, and 3022 is the uid under which the
        // store keeps that member.
        Map<String, Object> member = shop.findCustomer(3022L);
        assertEquals("周乙丰", member.get("name"));
        assertEquals("13900000011", member.get("tel"));
        assertEquals("东门路8号", member.get("address"));
        // Only name, phone and address were typed, so the level must remain category 3801; a save
        // that dropped the level would fail here.
        assertEquals(3801L, ((Number) member.get("customerCategoryUid")).longValue());
        assertTrue("详情页显示新名字；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> "周乙丰".equals(text(main.currentFragment, R.id.name_tv)), 20000));
        // level_sp and discount_tv on the refreshed detail page must still read 金卡 and 90 after
        // the save.
        assertEquals("金卡", text(main.currentFragment, R.id.level_sp));
        assertEquals("90", text(main.currentFragment, R.id.discount_tv));

        // 选为本单会员，可乐 3.50 打九折
        StartDriver.tap(main.currentFragment.getView().findViewById(R.id.choose_ll));
        settle();
        // Cola costs 3.50; with the member's discount of 90 the expected amount is 3.50 × 90 / 100
        // = 3.15.
        host.scan(main, "6900000000028");
        // compareTo is used because BigDecimal.equals also compares scale, so 3.15 and 3.150 would
        // not be equal.
        assertTrue("可乐按等级折扣 3.15；应收 " + GlobalState.checkoutContext.sellingData.amount,
                host.await(() -> new BigDecimal("3.15").compareTo(GlobalState.checkoutContext.sellingData.amount) == 0, 30000));
    }

    @Test
    public void memberTagIsPastedAndTakenOff() throws Exception {
        // Two rounds on the same member: in round 0 both tags are selected and saved, in round 1
        // both are cleared and saved.
        signIn();
        // 首次下载带来店里的两个标签；给张三贴上“常客”和“爱喝茶”，两个并排显示在详情页上，再打开他的详情页标签还在，再取下
        for (int round = 0; round < 2; round++) {
            // Lambdas can capture only effectively final locals, and round changes on each pass,
            // so it is copied into held; held is 0 in the first round and 1 in the second.
            final int held = round;
            // The page is reopened in every round, so round 1 reads the tags back from the server
            // rather than seeing what was left on screen.
            CustomerDetailFragment detail = host.openMember(main, server, "M0001");
            final RecyclerView tags = (RecyclerView) detail.getView().findViewById(R.id.tag_rv);
            // The detail list holds 2 × held tags: 0 before the first save, and 2 once round 0 has
            // saved.
            assertTrue("详情页的标签；页面上是：" + StartDriver.visibleText(main), host.await(() -> tags.getAdapter() != null
                    && tags.getAdapter().getItemCount() == 2 * held, 20000));
            StartDriver.tap(detail.getView().findViewById(R.id.tag_edit_btn));
            PopTagEditFragment edit = host.current(main, PopTagEditFragment.class);
            final GridView grid = (GridView) edit.getView().findViewById(R.id.tag_gv);
            assertTrue("两个标签列出；页面上是：" + StartDriver.visibleText(main), host.await(() -> grid.getChildCount() == 2, 10000));
            StartDriver.assertOnScreen(StartDriver.text(grid, "常客"), StartDriver.text(grid, "爱喝茶"), edit.getView().findViewById(R.id.ok_btn));
            for (String name : new String[]{"常客", "爱喝茶"}) {
                View cell = StartDriver.text(grid, name);
                // Before the click a tag is selected only if it is already saved, that is in round
                // 1; the click must flip that state.
                assertEquals(held == 1, cell.isSelected());
                // The text found in the grid sits inside a grid item, so the click goes to the
                // item (its parent), using the item's child index as the position.
                grid.performItemClick((View) cell.getParent(), grid.indexOfChild((View) cell.getParent()), 0);
                settle();
                assertEquals(held == 0, StartDriver.text(grid, name).isSelected());
            }
            StartDriver.tap(edit.getView().findViewById(R.id.ok_btn));
            host.current(main, CustomerDetailFragment.class);
            // The store's tag list after OK: in round 0 two records link the member to the two tag
            // uids; in round 1 the list is empty.
            assertEquals("最后的提示：" + StartDriver.latestToast(), held == 0 ? "[{customerTagUid=8121, userId=1001, customerUid=3001}, "
                    + "{customerTagUid=8122, userId=1001, customerUid=3001}]" : "[]", shop.findCustomerTags(3001L).toString());
            // Saved tags are expected to show side by side, joined by " | " in the visible text;
            // no tags give an empty string.
            final String shown = held == 0 ? "常客 | 爱喝茶" : "";
            assertTrue("详情页上的标签：" + StartDriver.visibleText(tags), host.await(() -> shown.equals(StartDriver.visibleText(tags)), 10000));
            if (held == 0) {
                StartDriver.assertOnScreen(StartDriver.text(tags, "常客"), StartDriver.text(tags, "爱喝茶"));
            }
            // Going back leaves the detail page, so the next round's openMember builds a new one.
            main.onBackPressed();
        }
    }

    @Test
    public void memberIsUpgradedToAPaidLevel() throws Exception {
        // The member starts with no level; 银卡 can be bought for 30, and 金卡 is not offered for a
        // paid upgrade.
        signIn();
        // 张三还没有等级；店里的银卡（折扣 95）可付 30 升级，金卡不开放付费升级
        CustomerDetailFragment detail = host.openMember(main, server, "M0001");
        StartDriver.tap(detail.getView().findViewById(R.id.update_btn));
        CustomerUpdateFragment update = host.current(main, CustomerUpdateFragment.class);
        final View page = update.getView();
        final ListView levels = (ListView) page.findViewById(R.id.pass_product_list);
        // Only 银卡 is offered, so exactly one row is expected; a second row would mean 金卡 was
        // wrongly listed.
        assertTrue("等级列出；页面上是：" + StartDriver.visibleText(main), host.await(() -> levels.getChildCount() == 1, 20000));
        settle();
        // 页头、列头（等级、折扣、价格）和银卡一行、支付方式、打印的字、确定在窗口里
        View row = levels.getChildAt(0);
        assertEquals("银卡", ((TextView) row.findViewById(R.id.level_tv)).getText().toString());
        assertEquals("95", ((TextView) row.findViewById(R.id.discount_tv)).getText().toString());
        assertEquals("30", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        StartDriver.assertOnScreen(StartDriver.text(page, main.getString(R.string.customer_pay_upgrade)), StartDriver.text(page, "等级"),
                StartDriver.text(page, main.getString(R.string.discount)), StartDriver.text(page, main.getString(R.string.price)), row.findViewById(R.id.level_tv),
                row.findViewById(R.id.discount_tv), row.findViewById(R.id.price_tv), StartDriver.text(page, main.getString(R.string.pay_type_str)),
                page.findViewById(R.id.print_cb), page.findViewById(R.id.print_tv), page.findViewById(R.id.ok_btn));
        // 点银卡：这一行变色；现金（默认的第一种支付方式）确定
        levels.performItemClick(row, 0, 0);
        settle();
        // Row 0 is read again after the click, so the check looks at the view now shown at that
        // position and not an old reference.
        row = levels.getChildAt(0);
        // A picked row must be activated, and its background must not be white.
        assertTrue("选中的等级变色", row.isActivated() && StartDriver.ground(row) != Color.WHITE);
        StartDriver.tap(page.findViewById(R.id.ok_btn));

        // A member with no level has no value under customerCategoryUid, so the null check comes
        // before unboxing; the poll ends once it is 3802.
        assertTrue("服务器上张三升为银卡；最后的提示：" + StartDriver.latestToast(), host.await(() -> shop.findCustomer(3001L).get("customerCategoryUid") != null
                && ((Number) shop.findCustomer(3001L).get("customerCategoryUid")).longValue() == 3802L, 20000));
        final CustomerDetailFragment upgraded = host.current(main, CustomerDetailFragment.class);

        // 银卡不在修改页的等级里；只改电话保存，服务器上张三仍是银卡，详情页也仍显示银卡
        assertTrue("详情页显示银卡；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> "银卡".equals(text(upgraded, R.id.level_sp)), 20000));
        settle();
        StartDriver.tap(upgraded.getView().findViewById(R.id.edit_tv));
        CustomerEditActivity edit = host.follow(CustomerEditActivity.class, 20000);
        assertTrue("修改页带出会员资料", host.await(() -> "张三".equals(((TextView) edit.findViewById(R.id.name_et)).getText().toString()), 20000));
        settle();
        // Only the phone is changed; 银卡 is not in the edit page's level list, so this save is the
        // risky case for keeping the level.
        StartDriver.type(edit, R.id.tel_et, "13900000019");
        StartDriver.tap(edit.findViewById(R.id.ok_btn));
        host.follow(MainActivity.class, 30000);
        assertEquals("13900000019", shop.findCustomer(3001L).get("tel"));
        // After the save, category 3802 must still be there on the server, so editing did not
        // reset a level that the edit page cannot list.
        assertEquals(3802L, ((Number) shop.findCustomer(3001L).get("customerCategoryUid")).longValue());
        assertTrue("详情页仍显示银卡；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> "银卡".equals(text(main.currentFragment, R.id.level_sp)), 20000));
    }

    @Test
    public void membersCouponsAreListedAndReloadedAfterARecharge() throws Exception {
        signIn();
        CustomerDetailFragment detail = host.openMember(main, server, "M0001");
        // 张三有一张未用的薯片半价券
        assertEquals("1", text(detail, R.id.coupon_tv));
        StartDriver.tap(detail.getView().findViewById(R.id.coupon_check_btn));
        CustomerCouponFragment coupons = host.current(main, CustomerCouponFragment.class);
        final RecyclerView list = (RecyclerView) coupons.getView().findViewById(R.id.coupon_recycler_view);
        assertTrue("券列出；页面上是：" + StartDriver.visibleText(main), host.await(
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 20000));
        @SuppressWarnings("unchecked")
        List<CustomerCoupon> listed = (List<CustomerCoupon>) coupons.getArguments().getSerializable("customerCoupons");
        assertEquals("395100002", listed.get(0).getCode());
        assertTrue("可用的券", listed.get(0).isValid());
        // The empty-state view must stay hidden while the list has one coupon.
        assertTrue("有券时不显示暂无可用优惠券", !coupons.getView().findViewById(R.id.empty_view).isShown());
        // 页头、输入券码和这张券在窗口里；点这张券，它那一行变色、打勾
        settle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        StartDriver.assertOnScreen(StartDriver.text(coupons.getView(), main.getString(R.string.customer_coupons)),
                coupons.getView().findViewById(R.id.input_tv), row, row.findViewById(R.id.select_iv));
        // The background is saved before the tap, so the check after the tap compares against this
        // row's own unpicked colour and not a fixed value.
        int unpicked = StartDriver.ground(row);
        StartDriver.tap(row);
        settle();
        // The view holder is looked up again after the tap, so the checks use the row shown now.
        row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue("选中的券打勾", row.findViewById(R.id.select_iv).isActivated());
        assertTrue("选中的券变色", StartDriver.ground(row) != unpicked);
        main.onBackPressed();

        // 充值后详情页重新查会员和会员的券
        detail = host.current(main, CustomerDetailFragment.class);
        StartDriver.tap(detail.getView().findViewById(R.id.recharge_btn));
        CustomerRechargeFragment recharge = host.current(main, CustomerRechargeFragment.class);
        ((TextView) recharge.getView().findViewById(R.id.recharge_tv)).setText("10");
        // A recharge amount of 10 is put straight into the field before confirming.
        settle();
        StartDriver.tap(recharge.getView().findViewById(R.id.ok_btn));
        final CustomerDetailFragment back = host.current(main, CustomerDetailFragment.class);
        // Polls the server's request log until the coupon query shows up, which proves the detail
        // page asked again after the recharge.
        assertTrue("重新查了会员的券", host.await(() -> server.getRequestLog().toString()
                .contains("pos/v1/promotionCoupon/queryCustomerCouponCode"), 20000));
        // Gives the reloaded coupon count time to reach the page before it is read.
        host.idle(1000);
        assertEquals("1", text(back, R.id.coupon_tv));
        // The store still has one coupon code for the member, so the recharge neither added nor
        // removed one.
        assertEquals(1, shop.findCustomerCouponCodes(3001L).size());
    }

    @Test
    public void pointsAreExchangedByHand() throws Exception {
        signIn();
        final CustomerDetailFragment detail = host.openMember(main, server, "M0001");
        // Starting points are 120; exchanging 20 should leave 120 − 20 = 100.
        assertEquals("120", text(detail, R.id.point_tv));
        StartDriver.tap(detail.getView().findViewById(R.id.exchange_btn));
        settle();
        PopPointExProductFragment exchange = null;
        // The exchange page is found among all fragments by type and by being resumed; if more
        // than one matches, the last one in the list is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PopPointExProductFragment && f.isResumed()) {
                exchange = (PopPointExProductFragment) f;
            }
        }
        assertNotNull("打开积分兑换；页面上是：" + StartDriver.visibleText(main), exchange);
        StartDriver.tap(exchange.getView().findViewById(R.id.manual_exchange));
        settle();
        ((TextView) exchange.getView().findViewById(R.id.point_tv)).setText("20");
        ((TextView) exchange.getView().findViewById(R.id.remark_et)).setText("兑换抽纸");
        StartDriver.tap(exchange.getView().findViewById(R.id.ok_btn));

        assertTrue("服务器上扣了积分；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> new BigDecimal("100").compareTo(new BigDecimal(String.valueOf(shop.findCustomer(3001L).get("point")))) == 0, 20000));
        // Index 0 is the first exchange the store recorded in this test, and it must carry the
        // remark that was typed.
        assertEquals("兑换抽纸", shop.getPointExchanges().get(0).get("remark"));
        assertTrue("详情页积分 100；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> "100".equals(text(detail, R.id.point_tv)), 20000));
    }

    @Test
    public void depositedProductIsTakenOut() throws Exception {
        signIn();
        CustomerDetailFragment detail = host.openMember(main, server, "M0001");
        StartDriver.tap(detail.getView().findViewById(R.id.customer_detail_deposit_out));
        final CustomerDepositFragment deposits = host.current(main, CustomerDepositFragment.class);
        final ListView rows = (ListView) deposits.getView().findViewById(R.id.deposit_list);
        // Rows load asynchronously, so the test waits until the juice row shows before looking for
        // it.
        assertTrue("存货列出", host.await(() -> StartDriver.visibleText(rows).contains("橙汁1L"), 20000));
        View juice = null;
        // Looks for the row whose visible text contains the juice; if several match, the last one
        // is used.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (StartDriver.visibleText(rows.getChildAt(i)).contains("橙汁1L")) {
                juice = rows.getChildAt(i);
            }
        }
        // 张三存的橙汁 2 瓶，取 1 瓶
        StartDriver.tap(juice.findViewById(R.id.deposit_take_btn));
        assertTrue("数量对话框", host.await(() -> host.dialog(BlindHandoverDialogFragment.class) != null, 10000));
        BlindHandoverDialogFragment qty = host.dialog(BlindHandoverDialogFragment.class);
        // The num_1 key enters quantity 1 in the dialog before confirming.
        StartDriver.tap(qty.getDialog().findViewById(R.id.num_1));
        host.idle(100);
        StartDriver.tap(qty.getDialog().findViewById(R.id.ok_btn));

        // Success is judged by the last toast matching the take-success string resource.
        assertTrue("取货成功；最后的提示：" + StartDriver.latestToast(), host.await(
                () -> main.getString(R.string.deposit_product_take_success).equals(StartDriver.latestToast()), 20000));
        // left stays null if the store has no deposit for this product, and the compareTo below
        // would then throw.
        BigDecimal left = null;
        for (Map<String, Object> deposit : shop.findProductDeposits(3001L)) {
            if (((Number) deposit.get("productUid")).longValue() == 6900000000035L) {
                left = new BigDecimal(String.valueOf(deposit.get("quantity")));
            }
        }
        // 2 bottles deposited minus 1 taken out leaves 1.
        assertEquals(0, BigDecimal.ONE.compareTo(left));
        // Reads the first entry of the member's deposit history and checks its type and product.
        Map<String, Object> latest = shop.findDepositHistory(3001L, 0, 1).get(0);
        assertEquals(2L, ((Number) latest.get("depositType")).longValue());
        assertEquals(6900000000035L, ((Number) latest.get("productUid")).longValue());
    }

    @Test
    public void membersSaleIsShownInTheirHistory() throws Exception {
        // The sale is paid by stored-value card, which uploads the ticket at checkout, so it can
        // show up in the member's history.
        signIn();
        // 张三用储值卡买一瓶可乐（储值卡的单据结账时就上传）
        CustomerDetailFragment detail = host.openMember(main, server, "M0001");
        StartDriver.tap(detail.getView().findViewById(R.id.choose_ll));
        settle();
        final EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        assertTrue(host.await(keyword::isEnabled, 30000));
        keyword.requestFocus();
        keyword.setText("6900000000028");
        // A key-down followed by a key-up of Enter submits the barcode typed into the search box,
        // as a scanner would.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.current(main, PayFragment.class);
        RecyclerView methods = (RecyclerView) pay.getView().findViewById(R.id.pay_method_rv);
        // Looks for the offered pay method with code 2 in the same list the pay page shows, so
        // index i matches the adapter position.
        List<SdkCustomerPayMethod> offered = GlobalState.getAvailablePayMethods(false);
        for (int i = 0; i < offered.size(); i++) {
            if (offered.get(i).getCode() == 2) {
                // Scrolling first is needed because findViewHolderForAdapterPosition returns null
                // for a position that is not laid out.
                methods.scrollToPosition(i);
                host.idle(100);
                StartDriver.tap(methods.findViewHolderForAdapterPosition(i).itemView);
            }
        }
        settle();
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        // 结账前向服务器重新查会员余额，查完收银员再按确定
        assertTrue("重新查了会员", host.await(() -> server.getRequestLog().toString()
                .split("pos/v1/customer/queryCustomerByUid", -1).length > 2, 30000));
        settle();
        // If no ticket exists for the member yet, the sale is waiting on the cashier's second OK
        // after the balance check, so it is tapped once more.
        if (TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3001"}).isEmpty()) {
            StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        }
        assertTrue("结账完成；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3001"}).isEmpty(), 30000));
        // The sale number of the local ticket is used to find the same ticket on the server and in
        // the history list.
        final String sn = TicketDao.getInstance().queryTickets("customerUid=?", new String[]{"3001"}).get(0).getSdkTicket().getSn();
        assertTrue("单据上传到服务器", host.await(() -> shop.findTicketBySn(sn) != null, 30000));
        // 结账完成后收银员点“完成”回到收银页
        settle();
        // The same OK key acts as Done once checkout is over and returns to the sale page.
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        assertTrue("回到收银页；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> !(main.currentFragment instanceof PayFragment), 20000));

        // 会员详情页点“消费记录”：列出这一单，右边是它的明细
        detail = host.openMember(main, server, "M0001");
        StartDriver.tap(detail.getView().findViewById(R.id.history_tv));
        final CustomerHistoryOrderActivityNew history = host.follow(CustomerHistoryOrderActivityNew.class, 20000);
        assertTrue("消费记录列出这一单；页面上是：" + StartDriver.visibleText(history), host.await(
                () -> sn.equals(((TextView) history.findViewById(R.id.sn_tv)).getText().toString()), 30000));
        ListView tickets = (ListView) history.findViewById(R.id.ticket_lv);
        // Only this one sale exists for the member, so the ticket list must have exactly one
        // entry.
        assertEquals(1, tickets.getCount());
        assertTrue(StartDriver.visibleText(history), StartDriver.visibleText(history).contains("可乐330ml"));
        // 左栏这一单（时间、金额），右栏它的单号、支付、商品一行（名称、数量、小计）和金额，页头的筛选，都在窗口里
        host.idle(300);
        // Row 0 of the product list on the right belongs to the selected ticket; its name,
        // quantity and subtotal must be on screen.
        View product = ((ListView) history.findViewById(R.id.product_lv)).getChildAt(0);
        StartDriver.assertOnScreen(history.findViewById(R.id.filter_rl), tickets.getChildAt(0).findViewById(R.id.datetime_tv),
                tickets.getChildAt(0).findViewById(R.id.amount_tv), history.findViewById(R.id.sn_tv), history.findViewById(R.id.pay_info_tv),
                product.findViewById(R.id.name_tv), product.findViewById(R.id.qty_tv), product.findViewById(R.id.subtotal_tv),
                history.findViewById(R.id.amount_info_tv));
        // 点“筛选”出来筛选条
        StartDriver.tap(history.findViewById(R.id.filter_rl));
        // Gives the filter bar time to open before its fields are checked.
        host.idle(300);
        StartDriver.assertOnScreen(history.findViewById(R.id.start_time_tv), history.findViewById(R.id.end_time_tv),
                history.findViewById(R.id.product_name_et), history.findViewById(R.id.search_btn), history.findViewById(R.id.clear_filter_iv));
    }
}
