/*
 * Robolectric tests run three stock jobs from the main page's menu (stock-taking, stock-in and
 * discard) by scanning the cola barcode, keying a quantity on the pop-up keyboard and submitting.
 * Each outcome is checked in two places: the local ProductDao stock, polled until it matches, and
 * the stock in the server rule's SyncProduct rows, along with the record the server stored for the
 * job. The key helper maps typed digits to key ids through a table, and scan waits for the keyword
 * box to be enabled before typing. Static state is put back around each test: the stock-fetch
 * marker and click guard before, and the sync poll interval after.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.ProductStockSync;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInAdvanceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInConfirmFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInRemarkActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * 库存作业：收银主页功能菜单进入盘点（6，模式3）、商品入库（16，模式9）、报损（11，模式7），扫码后在弹出的
 * 数量框里用数字键盘输入并确定，下一步提交到服务器；本地商品表和服务器替身的库存都随之改变。盘点时在弹出的两项里选扫码模式。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class StockJobTest {
    /**
     * Indexed by digit value, so DIGITS[c - '0'] maps '7' to num_7; only the characters 0 to 9 fit
     * in it.
     */
    private static final int[] DIGITS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
            R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};
    /**
     * Used both as the product uid in server rows and for local stock lookups; scan types the same
     * digits as the barcode string.
     */
    private static final long COLA = 6900000000028L;
    /**
     * Read once when the class is initialised, before any test shortens it, so teardown can
     * restore the starting value.
     */
    private static final long POLL_INTERVAL = SyncManager.pollIntervalMs;

    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Set by each test when it signs in; scan and chooseScanMode read views from it, so they must
     * run after that.
     */
    private MainActivity main;

    @Before
    public void resetState() {
        // 本次启动还没取过库存
        ProductStockSync.lastUid = 0;
        // 防连点记下的点击时间不带进本测试（模拟时钟每个测试重新开始）
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
        // pollIntervalMs is static; the stock-in test sets it to 1000, and without this the next
        // test would keep polling every second.
        SyncManager.pollIntervalMs = POLL_INTERVAL;
    }

    private void scan(String barcode) throws Exception {
        final EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        // Typing waits until the box is enabled, for up to 30 s, since the mode switch from the
        // menu may still be in progress.
        assertTrue("搜索框可用", host.await(keyword::isEnabled, 30000));
        keyword.requestFocus();
        keyword.setText(barcode);
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * 在弹出页面的数字键盘上按数字，再按确定（ButterKnife 的点击监听在主线程下一轮之前不接受第二次点击）。
     */
    private void key(Fragment popup, String digits) throws Exception {
        View keyboard = popup.getView().findViewById(R.id.keyboard_ll);
        // All digit keys and OK are checked on screen before any is tapped, so a hidden key fails
        // the test before the quantity has changed.
        for (char c : digits.toCharArray()) {
            StartDriver.assertOnScreen(keyboard.findViewById(DIGITS[c - '0']));
        }
        StartDriver.assertOnScreen(keyboard.findViewById(R.id.num_ok));
        for (char c : digits.toCharArray()) {
            // Keys are tapped in order, so "75" presses 7 and then 5, with a short idle after each
            // so that the next tap is accepted.
            StartDriver.tap(keyboard.findViewById(DIGITS[c - '0']));
            host.idle(50);
        }
        StartDriver.tap(keyboard.findViewById(R.id.num_ok));
    }

    private BigDecimal serverStock(long uid) {
        // Scans every SyncProduct row for the uid. The uid may come back as any Number type, hence
        // longValue, and the stock goes through its string form into BigDecimal. A missing product
        // fails the test instead of returning null.
        for (Map<String, Object> row : server.getStore().getRows("SyncProduct")) {
            if (((Number) row.get("uid")).longValue() == uid) {
                return new BigDecimal(String.valueOf(row.get("stock")));
            }
        }
        throw new AssertionError("服务器没有商品 " + uid);
    }

    private void awaitLocalStock(final String expected) throws Exception {
        // The message is built once, before waiting, so the stock it quotes is the value when the
        // wait starts, not the value at the timeout.
        assertTrue("本地库存应为 " + expected + "，现在是 " + ProductDao.getInstance().getStock(COLA) + "；最后的提示："
                + StartDriver.latestToast(), host.await(() -> {
            BigDecimal stock = ProductDao.getInstance().getStock(COLA);
            // A null stock means the product is not stored locally yet, which keeps the wait going
            // instead of ending it with an exception.
            return stock != null && stock.compareTo(new BigDecimal(expected)) == 0;
        }, 30000));
    }

    /**
     * 点模式栏的扫码模式，弹出的两行（各 48dp，写着它的模式）里 current 是选中的样子；点 choice，弹窗关上。
     */
    private void chooseScanMode(int choice, int current) throws Exception {
        // current is the row expected to look selected now and choice is the row to tap; in the
        // body, chosen holds current and other holds choice.
        StartDriver.tap(main.findViewById(R.id.scan_mode_rl));
        host.idle(300);
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View chosen = pop.getContentView().findViewById(current);
        View other = pop.getContentView().findViewById(choice);
        StartDriver.assertOnScreen(chosen, other);
        assertEquals(main.getString(R.string.scan_mode_auto_add), StartDriver.visibleText(pop.getContentView().findViewById(R.id.auto_add_ll)));
        assertEquals(main.getString(R.string.scan_mode_manual), StartDriver.visibleText(pop.getContentView().findViewById(R.id.manual_ll)));
        // 48 px equals 48 dp here because the test config is mdpi, where one dp is one pixel.
        assertEquals(48, chosen.getHeight());
        assertTrue(chosen.isActivated() && !other.isActivated());
        assertNotEquals(other.getBackground().getCurrent().getConstantState(), chosen.getBackground().getCurrent().getConstantState());
        StartDriver.tap(other);
        // The popup is checked as closed only after an idle, because the dismissal may land on a
        // later looper turn.
        host.idle(300);
        assertFalse(pop.isShowing());
    }

    @Test
    public void stockTakingSetsTheCountedStockHereAndOnTheServer() throws Exception {
        // 店长在后台有这些权限（随首次下载到本机）：盘点、查看库存
        main = host.signInShopManager(server.getStore());
        // 功能菜单的“盘点”（MenuPopup 交给 MainActivity 的第 6 项）
        main.handleMenuItem(6);
        // 扫码模式：弹出两行带字的选项，当前的“扫码手动确认”底色不同；选“扫码自动加入”，模式栏跟着变，再打开时它是当前的；选回手动
        host.idle(300);
        chooseScanMode(R.id.auto_add_ll, R.id.manual_ll);
        assertEquals(main.getString(R.string.scan_mode_auto_add), ((TextView) main.findViewById(R.id.scan_mode_tv)).getText().toString());
        // The mode is stored as well as shown: auto-add reads back as 1.
        assertEquals(1, SettingsStore.getCheckMode());
        // Calling the helper again with the roles swapped checks that auto-add is now the current
        // row and puts the mode back to manual before the scan.
        chooseScanMode(R.id.manual_ll, R.id.auto_add_ll);
        assertEquals(main.getString(R.string.scan_mode_manual), ((TextView) main.findViewById(R.id.scan_mode_tv)).getText().toString());
        scan("6900000000028");
        // In manual mode the scan opens the stock-taking quantity box.
        Fragment taking = host.shown(main, PopCheckInputFragment.class);
        // 数量框标题行的关闭写着“关闭”
        View close = taking.getView().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(close, StartDriver.text((View) close.getParent(), "关闭"));
        // Keys 7 then 5, so the counted quantity becomes 75.
        key(taking, "75");
        host.idle(300);
        StartDriver.assertOnScreen(main.findViewById(R.id.sale_ls), main.findViewById(R.id.checkout_ll));
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        assertTrue("提交前的确认框", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        WarningDialogFragment warning = host.dialog(WarningDialogFragment.class);
        // The warning shows one of two confirm buttons. The first one that is shown gets tapped,
        // sure_btn before ok_btn, and the loop stops there. If neither is shown, nothing is tapped
        // and the stock wait below fails.
        for (int id : new int[]{R.id.sure_btn, R.id.ok_btn}) {
            View button = warning.getDialog().findViewById(id);
            if (button.isShown()) {
                StartDriver.tap(button);
                break;
            }
        }

        // Stock-taking sets rather than adds: local and server stock both become exactly 75,
        // whatever they were before.
        awaitLocalStock("75");
        assertEquals(0, new BigDecimal("75").compareTo(serverStock(COLA)));
        List<Map<String, Object>> takings = server.getStore().getStockRecords("stocktaking");
        // One stocktaking record for this single submission.
        assertEquals(1, takings.size());
    }

    @Test
    public void minusOnARowCountedAtZeroKeepsItAtZero() throws Exception {
        main = host.signInShopManager(server.getStore());
        main.handleMenuItem(6);
        host.idle(300);
        scan("6900000000028");
        // Keying "0" counts the cola at zero.
        key(host.shown(main, PopCheckInputFragment.class), "0");
        host.idle(300);
        // 数过是 0 的那行再按减号：数量仍是 0，不成负数
        View row = ((ListView) main.findViewById(R.id.sale_ls)).getChildAt(0);
        StartDriver.tap(row.findViewById(R.id.subtract_ib));
        host.idle(300);
        // The quantity is read from the shared checkout context's first product, not from the
        // row's text; compareTo treats 0 and 0.00 alike.
        assertEquals(0, BigDecimal.ZERO.compareTo(GlobalState.checkoutContext.funProducts.get(0).getQty()));
    }

    @Test
    public void stockInAddsToTheServerStockAndThePollBringsItHere() throws Exception {
        // 店长在后台有这些权限（随首次下载到本机）：入库、入库不需审核、查看库存；店铺开着同步轮询（选项 506），这里每秒一次
        SyncManager.pollIntervalMs = 1000;
        main = host.signInShopManager(server.getStore());
        // Read before the stock-in, so that the expected value is relative to the starting stock
        // rather than fixed.
        BigDecimal before = serverStock(COLA);
        main.handleMenuItem(16);
        // 入库不是卖货模式：模式栏上没有无码商品、快速收银（连字也没有）
        host.idle(300);
        // A width of zero means the label and its button take no space, not merely that the text
        // is hidden.
        assertEquals(0, StartDriver.text(main.findViewById(R.id.mode_ll), "无码商品").getWidth());
        assertEquals(0, StartDriver.text(main.findViewById(R.id.mode_ll), "快速收银").getWidth());
        scan("6900000000028");
        // These 24 pieces are what the server stock must gain below.
        key(host.shown(main, PopFlowInputFragment.class), "24");
        host.idle(300);
        // 列表里这一行的减一、加一
        View row = ((android.widget.ListView) main.findViewById(R.id.sale_ls)).getChildAt(0);
        StartDriver.assertOnScreen(row.findViewById(R.id.subtract_ib), row.findViewById(R.id.add_ib), main.findViewById(R.id.next_step_tv));
        StartDriver.tap(main.findViewById(R.id.next_step_tv));
        PopupFlowInAdvanceFragment advance = host.shown(main, PopupFlowInAdvanceFragment.class);
        // 已付款金额、备注一行、关闭都在盖住入库页的面板上；没填备注，单据的备注为空
        View panel = advance.getView();
        StartDriver.assertOnScreen(panel.findViewById(R.id.qty_tv), panel.findViewById(R.id.remark_ll), panel.findViewById(R.id.close_ib));
        // 备注页：标题、备注框和提交；不填就提交，回到这里
        StartDriver.tap(panel.findViewById(R.id.remark_ll));
        // The remark page is a separate activity; committing with an empty box returns to
        // MainActivity, where the advance panel is still open and takes the next keys.
        PopupFlowInRemarkActivity remarkPage = host.follow(PopupFlowInRemarkActivity.class, 10000);
        StartDriver.assertOnScreen(remarkPage.findViewById(R.id.name_tv), remarkPage.findViewById(R.id.remark_et),
                remarkPage.findViewById(R.id.commit_tv), remarkPage.findViewById(R.id.close_ib));
        StartDriver.tap(remarkPage.findViewById(R.id.commit_tv));
        host.follow(MainActivity.class, 10000);
        // Keys 3 then 0 on the advance panel, then OK, which leads to the confirm panel.
        key(advance, "30");
        panel = host.shown(main, PopupFlowInConfirmFragment.class).getView();
        StartDriver.assertOnScreen(panel.findViewById(R.id.tv_notice), panel.findViewById(R.id.print_cb),
                panel.findViewById(R.id.cancel_btn), panel.findViewById(R.id.close_ib), panel.findViewById(R.id.ok_btn));
        StartDriver.tap(panel.findViewById(R.id.ok_btn));

        assertTrue("入库提交到服务器", host.await(() -> server.getStore().getStockRecords("stockflow").size() == 1, 30000));
        // The empty remark reaches the server as an empty string under the key "remark".
        assertEquals("", server.getStore().getStockRecords("stockflow").get(0).get("remark"));
        // toPlainString keeps the expected value in plain digits (for example, a before of 80
        // gives "104") and never an exponent form, because the value is reused as text in
        // awaitLocalStock.
        final String after = before.add(new BigDecimal("24")).toPlainString();
        assertEquals(0, new BigDecimal(after).compareTo(serverStock(COLA)));
        // 入库完成后回到收银模式；服务器把新库存作为商品更新发来，收银机的同步轮询把它带到本地
        assertTrue("回到收银模式", host.await(() -> GlobalState.checkoutContext.sellMode == 1, 30000));
        // The local value changes only through the sync poll, set to run every second above, so
        // this wait can span several poll rounds.
        awaitLocalStock(after);
        // 菜单“查询库存”（第 23 项）的页面上，搜到的可乐显示这个库存
        main.handleMenuItem(23);
        final View stockPage = host.shown(main, SearchStoreStockFragment.class).getView();
        ((EditText) stockPage.findViewById(R.id.input_et)).setText("可乐");
        final android.widget.ListView products = (android.widget.ListView) stockPage.findViewById(R.id.product_list);
        assertTrue("搜到可乐", host.await(() -> products.getChildCount() > 0, 10000));
        TextView stock = (TextView) products.getChildAt(0).findViewById(R.id.stock_tv);
        // The stock column must show the same value as local and server, compared numerically.
        assertEquals(0, new BigDecimal(after).compareTo(new BigDecimal(stock.getText().toString())));
        StartDriver.assertOnScreen(stock, stockPage.findViewById(R.id.clear_ib), stockPage.findViewById(R.id.close_ib));
        // 本店不是分店：行里的“门店库存”和页头的“返回”连同字都不显示
        assertEquals(0, StartDriver.text(products.getChildAt(0), "门店库存").getWidth());
        assertEquals(0, StartDriver.text(stockPage, "返回").getWidth());
    }

    @Test
    public void discardTakesTheQuantityOutWithItsReason() throws Exception {
        // 报损不查权限
        main = host.signInShopManager(server.getStore());
        main.handleMenuItem(11);
        scan("6900000000028");
        Fragment discarding = host.shown(main, PopDiscardInputFragment.class);
        // 数量框标题行的关闭写着“关闭”
        View close = discarding.getView().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(close, StartDriver.text((View) close.getParent(), "关闭"));
        // Discarding 3 moves the stock down by 3, the opposite direction to a stock-in.
        key(discarding, "3");
        host.idle(300);
        StartDriver.assertOnScreen(main.findViewById(R.id.checkout_ll));
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        // Submitting a discard asks for a remark in PopupRemark rather than showing the warning
        // dialog.
        PopupRemark remark = host.shown(main, PopupRemark.class);
        StartDriver.assertOnScreen(remark.getView().findViewById(R.id.remark_et), remark.getView().findViewById(R.id.ok_btn));
        ((EditText) remark.getView().findViewById(R.id.remark_et)).setText("冷柜故障");
        StartDriver.tap(remark.getView().findViewById(R.id.ok_btn));

        // 77 is the seeded cola stock minus 3, the same seed of 80 that the other expected values
        // imply.
        awaitLocalStock("77");
        assertEquals(0, new BigDecimal("77").compareTo(serverStock(COLA)));
        Map<String, Object> discard = server.getStore().getStockRecords("discard").get(0);
        // The discard record keeps the note under "remarks", unlike the "remark" key on stock-in
        // records.
        assertEquals("冷柜故障", discard.get("remarks"));
        // 数量框里默认选的第一个报损原因随商品上报
        assertEquals("过期", ((Map<?, ?>) ((List<?>) discard.get("items")).get(0)).get("reason"));
    }
}
