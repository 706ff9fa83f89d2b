/*
 * Covers hanging a sale and taking it back. Three tests drive the UI: hanging a sale with a mark
 * number, and the take page with its detail, item popup, whole-order discount and settings panel.
 * Two of them re-edit a hung order and pay it, checking that the ticket is new and, in one case,
 * that it keeps the member. One test calls ManagerHangReceipt and the database directly, without
 * any screen. Hung sales are kept in GlobalState.hangReceipts and in the database, so @After
 * removes all of them, or a sale left by one test would change the counts that later tests assert.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * 挂单与取单：收银台挂单（MainActivity 的 hangSimple），重启后从库里读回，取单（HangGetFragment 的
 * resumeHangReceipts），结账后挂单删除（PayFragment 的 flushPendingReceipts）；从收银主页挂单后点“取单”，
 * 取单页（HangGetActivity）左边列出挂单，右边（detail_ll）显示所选挂单的详情；详情的“帮助”打开挂单设置，勾的改动下次还在。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class HangOrderJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    /**
     * Runs even after a failed test, so hung sales never leak into the next one.
     */
    @After
    public void closePages() {
        host.closeAll();
        // 挂下的单不留给后面的测试（取单页“删除”在零售版做的）
        ManagerHangReceipt.removeHangReceipts(new ArrayList<>(GlobalState.hangReceipts), true);
    }

    @Test
    public void takingHungSaleShowsItsDetail() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        // 扫一件商品，点挂单，填牌号确定
        final EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        // The search box is enabled only after sign-in work is done, so the test waits before
        // typing the barcode.
        assertTrue("搜索框可用", host.await(keyword::isEnabled, 30000));
        keyword.requestFocus();
        keyword.setText("6900000000059");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
        // The Enter key was just handled, so the click guard is reset before tapping hang;
        // otherwise the tap could be dropped.
        KeyboardUtil.resetFastClick();
        StartDriver.tap(main.findViewById(R.id.hang_btn));
        host.idle(300);
        // The mark-number input is a fragment placed in content_ll, so it is read from there and
        // not from a dialog.
        Fragment markNo = main.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue("牌号输入打开", markNo instanceof HangMarkNoInputFragment);
        // 标题行的关闭写着“关闭”，点它关上牌号输入、不挂单；再点挂单重新打开
        View closeMark = markNo.getView().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(closeMark, StartDriver.text(markNo.getView(), "关闭"));
        assertEquals("关闭", StartDriver.visibleText((View) closeMark.getParent()));
        StartDriver.tap(closeMark);
        host.idle(300);
        // Closing the input must neither leave it on screen nor hang the sale, so the count stays
        // 0.
        assertTrue("牌号输入关上", !(main.getSupportFragmentManager().findFragmentById(R.id.content_ll) instanceof HangMarkNoInputFragment));
        assertEquals(0, GlobalState.hangReceipts.size());
        StartDriver.tap(main.findViewById(R.id.hang_btn));
        host.idle(300);
        markNo = main.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue("牌号输入再打开", markNo instanceof HangMarkNoInputFragment);
        ((EditText) markNo.getView().findViewById(R.id.mark_no_et)).setText("8");
        StartDriver.tap(markNo.getView().findViewById(R.id.ok_btn));
        // Both conditions are needed: one hung sale, and the cart emptied by hanging.
        assertTrue("挂单存下", host.await(() -> GlobalState.hangReceipts.size() == 1
                && GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 10000));

        // 购物车空了，同一个按钮取单
        KeyboardUtil.resetFastClick();
        // With an empty cart the hang button opens the take page instead.
        StartDriver.tap(main.findViewById(R.id.hang_btn));
        final HangGetActivity get = host.follow(HangGetActivity.class, 10000);
        Fragment detail = get.getSupportFragmentManager().findFragmentById(R.id.detail_ll);
        assertTrue("详情在 detail_ll 里", detail instanceof HangGetFragment);
        // 重算之后详情列出挂单的商品
        assertTrue("详情列出挂单的商品；页面上是：" + StartDriver.visibleText(get),
                host.await(() -> StartDriver.visibleText(detail.getView()).contains("巧克力"), 10000));
        // One product line with quantity 1 shows as one kind, 1.00 pieces.
        assertTrue("一行一件：" + StartDriver.visibleText(detail.getView()), StartDriver.visibleText(detail.getView()).contains("共1款，1.00件"));
        ListView orders = (ListView) get.findViewById(R.id.order_list);
        assertEquals(1, orders.getCount());
        StartDriver.assertOnScreen(get.findViewById(R.id.back_tv), get.findViewById(R.id.search_et), orders,
                orders.getChildAt(0), detail.getView().findViewById(R.id.checkout_btn));
        StartDriver.assertOnScreen(get.findViewById(R.id.search_clear_ib));
        // 挂单一行：牌号、金额、挂单时间各有名称
        View row = orders.getChildAt(0);
        StartDriver.assertOnScreen(StartDriver.text(row, "牌号"), row.findViewById(R.id.number_tv), StartDriver.text(row, get.getString(R.string.amount)),
                row.findViewById(R.id.amount_tv), StartDriver.text(row, "挂单时间"), row.findViewById(R.id.datetime_tv));

        // 点挂单里的商品：单项操作盖在取单页上，点“关闭”回去
        ExpandableListView items = (ExpandableListView) detail.getView().findViewById(R.id.hang_order_els);
        KeyboardUtil.resetFastClick();
        // Clicks child 1 of the expandable list, using flat position 1, to open the single-item
        // popup.
        items.performItemClick(items.getChildAt(1), 1, 0);
        host.idle(300);
        Fragment itemPop = get.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue("单项操作打开：" + itemPop, itemPop instanceof PopHangProductHandleFragment);
        View pop = itemPop.getView();
        StartDriver.assertOnScreen(pop.findViewById(R.id.title_tv), pop.findViewById(R.id.close_ib), pop.findViewById(R.id.qty_ll),
                pop.findViewById(R.id.amount_ll), pop.findViewById(R.id.discard_btn), pop.findViewById(R.id.cancel_btn), pop.findViewById(R.id.ok_btn));
        // 数量填 0.00 点确定：和 0 一样不收，商品不会不经删除确认就没了
        ((TextView) pop.findViewById(R.id.qty_tv)).setText("0.00");
        StartDriver.tap(pop.findViewById(R.id.ok_btn));
        host.idle(300);
        // A quantity of 0.00 is refused just like 0, so the hung sale still has its one product.
        assertEquals(1, GlobalState.hangReceipts.size());
        assertEquals(1, GlobalState.hangReceipts.get(0).getProducts().size());
        StartDriver.tap(pop.findViewById(R.id.close_ib));
        host.idle(300);

        // 整单折扣：按折扣/按金额、输入的数、键盘的确定和关闭在面板里
        StartDriver.tap(detail.getView().findViewById(R.id.discount_btn));
        host.idle(300);
        Fragment discountPop = get.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue("整单折扣打开：" + discountPop, discountPop instanceof PopHangEntireDiscount);
        pop = discountPop.getView();
        StartDriver.assertOnScreen(pop.findViewById(R.id.close_ib), pop.findViewById(R.id.discount_rl), pop.findViewById(R.id.amount_rl),
                pop.findViewById(R.id.discount_tv), pop.findViewById(R.id.num_ok));
        StartDriver.tap(pop.findViewById(R.id.close_ib));
        host.idle(300);

        // 帮助：挂单设置面板，标题、关闭，三个勾各有说明（拆单在主机模式显示）；点“开台输入就餐人数”，关闭后再来仍是所点的
        StartDriver.tap(detail.getView().findViewById(R.id.help_tv));
        HangSettingActivity setting = host.follow(HangSettingActivity.class, 10000);
        CheckBox people = (CheckBox) setting.findViewById(R.id.need_table_cnt_cb);
        StartDriver.assertOnScreen(StartDriver.text(setting.getWindow().getDecorView(), "设置"), setting.findViewById(R.id.close_tv),
                setting.findViewById(R.id.hang_add_merge_cb), people, setting.findViewById(R.id.split_cb));
        // The visible text must start with the title, close, and the three options in this order.
        assertTrue(StartDriver.visibleText(setting), StartDriver.visibleText(setting).startsWith("设置 | 关闭 | 取单合并相同商品 | 开台输入就餐人数 | 拆单"));
        boolean before = people.isChecked();
        // Toggles the option once; reopening the settings must show the opposite of the starting
        // state, which proves the change is saved.
        people.performClick();
        StartDriver.tap(setting.findViewById(R.id.close_tv));
        host.follow(HangGetActivity.class, 10000);
        StartDriver.tap(detail.getView().findViewById(R.id.help_tv));
        setting = host.follow(HangSettingActivity.class, 10000);
        // Comparing with the starting value rather than a fixed value keeps the test valid
        // whichever state the option had at sign-in.
        assertEquals(!before, ((CheckBox) setting.findViewById(R.id.need_table_cnt_cb)).isChecked());
        StartDriver.tap(setting.findViewById(R.id.close_tv));
    }

    @Test
    public void reEditedHungOrderPaysAsItsOwnTicket() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        // 挂一单巧克力，取单 → 结账 → 提示框上“重新编辑”：挂单回到购物车
        hangChocolate(main, "9");
        reEdit(main);
        // 加一瓶可乐，现金支付：单据上传到服务器，uid 是它自己的，没有所属的原单
        int before = server.getStore().getTickets().size();
        host.scan(main, "6900000000028");
        host.payCash(main);
        assertTrue("单据上传到服务器", host.await(() -> server.getStore().getTickets().size() == before + 1, 30000));
        Map<String, Object> ticket = server.getStore().getTickets().get(before);
        // Two items: the chocolate from the hung sale and the cola added after re-editing.
        assertEquals(2, ((List<?>) ticket.get("ticketItems")).size());
        // A non-zero uid shows that the re-edited sale was uploaded as its own ticket.
        assertTrue("uid：" + ticket.get("uid"), ((Number) ticket.get("uid")).longValue() != 0);
        // The ticket must not point to an earlier ticket: sellTicketUid is either absent or 0.
        assertTrue("原单：" + ticket.get("sellTicketUid"), ticket.get("sellTicketUid") == null || ((Number) ticket.get("sellTicketUid")).longValue() == 0);
    }

    /**
     * 扫一块巧克力，点挂单，填牌号 mark 确定：挂单存下。
     */
    private void hangChocolate(MainActivity main, String mark) throws Exception {
        host.scan(main, "6900000000059");
        KeyboardUtil.resetFastClick();
        StartDriver.tap(main.findViewById(R.id.hang_btn));
        // Waits for the mark-number input to show before typing into it.
        HangMarkNoInputFragment markNo = host.shown(main, HangMarkNoInputFragment.class);
        ((EditText) markNo.getView().findViewById(R.id.mark_no_et)).setText(mark);
        StartDriver.tap(markNo.getView().findViewById(R.id.ok_btn));
        // The helper expects no other hung sale: it checks that the count is exactly 1.
        assertTrue("挂单存下", host.await(() -> GlobalState.hangReceipts.size() == 1, 10000));
    }

    /**
     * 取单 → 结账 → 提示框上“重新编辑”：回到收银主页。
     */
    private void reEdit(MainActivity main) throws Exception {
        KeyboardUtil.resetFastClick();
        StartDriver.tap(main.findViewById(R.id.hang_btn));
        // The take page is a separate activity; its detail fragment must be shown before checkout
        // is tapped.
        HangGetFragment detail = host.shown(host.follow(HangGetActivity.class, 10000), HangGetFragment.class);
        StartDriver.tap(detail.getView().findViewById(R.id.checkout_btn));
        assertTrue("结账提示", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        // The dialog's cancel button carries the re-edit text; tapping it brings the sale back
        // instead of paying it.
        Button edit = (Button) host.dialog(WarningDialogFragment.class).getDialog().findViewById(R.id.cancel_btn);
        assertEquals("重新编辑", edit.getText().toString());
        StartDriver.tap(edit);
        // Re-editing ends back on the main activity, with the hung sale in the cart.
        host.follow(MainActivity.class, 10000);
    }

    @Test
    public void reEditedHungOrderKeepsItsMember() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        // 点“会员”按会员号查到张三，选为本单会员，扫一块巧克力挂单
        CustomerDetailFragment member = host.openMember(main, server, "M0001");
        StartDriver.tap(member.getView().findViewById(R.id.choose_ll));
        final TextView name = (TextView) main.findViewById(R.id.customer_name_tv);
        assertTrue("主页显示张三", host.await(() -> name.getText().toString().contains("张三"), 10000));
        // Waits past the click guard after choosing the member, before the scan and hang taps.
        host.idle(700);
        hangChocolate(main, "10");
        // Hanging clears the member from the sale page along with the cart.
        assertTrue("挂单后主页不再显示会员", host.await(() -> name.getText().length() == 0, 10000));
        // 取单 → 结账 → “重新编辑”：挂单和它的会员回到收银主页
        reEdit(main);
        // Both the name on screen and loginMember of the selling data must be restored, so the
        // member is really attached and not just shown.
        assertTrue("主页显示张三；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> name.getText().toString().contains("张三") && GlobalState.checkoutContext.sellingData.loginMember != null, 20000));
        // 加一瓶可乐，仍是张三的单；现金支付：上传的单据记着张三
        host.scan(main, "6900000000028");
        assertTrue(name.getText().toString(), name.getText().toString().contains("张三"));
        host.payCash(main);
        // 3001 is the uid of member M0001 in the store; one ticket recorded for that member,
        // holding two items, proves the member stayed on the re-edited sale.
        assertTrue("张三的单据上传到服务器", host.await(() -> server.getStore().findCustomerTickets(3001L, null, null).size() == 1, 30000));
        assertEquals(2, ((List<?>) server.getStore().findCustomerTickets(3001L, null, null).get(0).get("ticketItems")).size());
    }

    @Test
    public void hungSaleIsStoredResumedAndClearedAfterCheckout() throws InterruptedException {
        // Sets the global state by hand that a signed-in session would have, since no screen runs
        // in this test.
        PosApplication.initAccountData();
        AppSettings.managerCommFunction = 0;
        GlobalState.cashierData = new CashierData(new SdkCashier(7L));
        SyncUserOption userOption = new SyncUserOption();
        // Tax and service fees are set to zero, so the recalculated sale contains only the
        // products.
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        // 账号登录后 reloadRamData 注册促销库并载入挂单
        GlobalState.initCheckoutPassFilter();
        // Loads whatever hung sales the database already holds into GlobalState before the test
        // adds one.
        HangReceiptDao.getInstance().initCache();
        GlobalState.checkoutContext = new SellingManager();
        SellingManager selling = GlobalState.checkoutContext;

        SdkProduct tea = new SdkProduct(9001L);
        tea.setName("冰红茶");
        tea.setSellPrice(new BigDecimal("3.50"));
        // 加入购物车后后台重算，结果经 CaculateEvent 回到售卖界面（MainSearchFragment.refrushResult）
        final List<Product> calculated = new ArrayList<>();
        // Stands in as a bus subscriber and collects the recalculated lines that the sale screen
        // would normally receive.
        Object saleScreen = new Object() {
            @Subscribe
            public void refrushResult(CaculateEvent event) {
                calculated.addAll(event.getResultPlus());
            }
        };
        BusProvider.getInstance().register(saleScreen);
        selling.addProduct(new Product(tea, new BigDecimal("2")));
        // Runs the main looper and sleeps 10 ms per pass, up to 500 passes, so the wait is about 5
        // seconds at most before giving up.
        for (int i = 0; i < 500 && calculated.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Unregistering stops later events from adding more lines to calculated.
        BusProvider.getInstance().unregister(saleScreen);
        // The recalculated lines are put into resultPlus, which is the part of the selling data
        // that is hung.
        selling.sellingData.resultPlus.addAll(calculated);

        ManagerHangReceipt.hangSimple("8", selling.sellingData, 0);
        // Clears the cart, as checkout does after hanging, so the resumed data must come from the
        // stored sale.
        selling.clearSellingData(true);

        // 重新从数据库载入（应用启动时 reloadRamData 的做法）
        HangReceiptDao.getInstance().initCache();
        // Reading the cache again from the database proves the hung sale was stored and not only
        // kept in memory.
        assertEquals(1, GlobalState.hangReceipts.size());
        HangReceipt hung = GlobalState.hangReceipts.get(0);
        assertEquals("8", hung.getMarkNO());
        assertEquals(1, hung.getProducts().size());
        assertEquals(9001L, hung.getProducts().get(0).getSdkProduct().getUid());
        // compareTo ignores scale, so a quantity stored as 2.00 still equals 2.
        assertEquals(0, new BigDecimal("2").compareTo(hung.getProducts().get(0).getQty()));

        // Resuming gives the selling manager the hung sale; a copy of the list is passed here too.
        ManagerHangReceipt.resumeHangReceipts(new ArrayList<>(GlobalState.hangReceipts));
        assertTrue(selling.hasHangReceipt);
        assertEquals(1, selling.hangReceipts.size());
        assertEquals(9001L, selling.hangReceipts.get(0).getProducts().get(0).getSdkProduct().getUid());

        ManagerHangReceipt.flushPendingReceipts();
        // After the flush, reloading from the database must find no hung sale.
        HangReceiptDao.getInstance().initCache();
        assertTrue(GlobalState.hangReceipts.isEmpty());
    }
}
