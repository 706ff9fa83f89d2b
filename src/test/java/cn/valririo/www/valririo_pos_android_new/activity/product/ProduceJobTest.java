/*
 * Drives the cash register's main page under Robolectric against the OwnServerRule store, signed
 * in as shop manager, and checks each stock change both in the server's SyncProduct rows and in
 * the local ProductDao. The produce test sets a quantity of three on the single listed item and
 * submits it. It then expects one "produce" record and the finished product's stock raised by
 * three on both sides. The sold-out test switches industryIndex to 1 and keys 12 for the cola
 * barcode on the popup keypad. After it confirms the warning dialog, it expects one "estimate"
 * record, both stocks at 12 and a return to sell mode 1 with an empty list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.ProductStockSync;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.util.KeyboardUtil;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 生产与沽清：收银主页功能菜单的“生产”（10）列出服务器配置的半成品，加数量后提交，成品库存在服务器和本机都增加；
 * 餐饮店的“沽清”（7，盘点模式 3 的沽清）扫码输入预估数量后提交预估库存，服务器和本机的库存都成为预估数。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ProduceJobTest {
    /**
     * Barcodes that double as product uids: serverStock matches them against the "uid" column, and
     * ProductDao.getStock looks stock up by them.
     */
    private static final long ORANGE_JUICE = 6900000000035L;
    private static final long COLA = 6900000000028L;

    /**
     * closePages calls closeAll on this driver after every test, so pages opened by one test do
     * not stay open into the next.
     */
    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Read when JUnit builds the test instance, before any test body runs, so closePages can put
     * back the value that the sold-out test overwrites with 1.
     */
    private final int previousIndustry = AppSettings.industryIndex;
    private MainActivity main;

    @Before
    public void resetState() {
        // These statics live for the whole JVM, so values left by an earlier test would otherwise
        // carry into this one; they are reset before every test.
        ProductStockSync.lastUid = 0;
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
        // Runs after closeAll, so the industry setting is only restored once the pages that read
        // it are gone.
        AppSettings.industryIndex = previousIndustry;
    }

    /**
     * Scans the server store's SyncProduct rows for the first row whose uid matches. The stock is
     * parsed through String.valueOf, so an Integer, Double or String cell all become an exact
     * BigDecimal.
     */
    private BigDecimal serverStock(long uid) {
        for (Map<String, Object> row : server.getStore().getRows("SyncProduct")) {
            if (((Number) row.get("uid")).longValue() == uid) {
                return new BigDecimal(String.valueOf(row.get("stock")));
            }
        }
        // An unknown uid fails the test here instead of returning null into a later compareTo.
        throw new AssertionError("服务器没有商品 " + uid);
    }

    /**
     * Polls for up to 30 s until the local stock equals expected by compareTo, so "13" also
     * matches 13.00. The failure message is built before await starts, so it reports the stock and
     * toast as they were when waiting began.
     */
    private void awaitLocalStock(final long uid, final String expected) throws Exception {
        assertTrue("本地库存应为 " + expected + "，现在是 " + ProductDao.getInstance().getStock(uid) + "；最后的提示："
                + StartDriver.latestToast(), host.await(() -> {
            BigDecimal stock = ProductDao.getInstance().getStock(uid);
            // A null stock (no local row yet) counts as not ready, so the polling continues
            // instead of throwing.
            return stock != null && stock.compareTo(new BigDecimal(expected)) == 0;
        }, 30000));
    }

    @Test
    public void produceAddsToTheFinishedProductsStock() throws Exception {
        main = host.signInShopManager(server.getStore());
        // Read before submitting, so the expected value is before + 3; for example, a stock of 10
        // must become 13 on both sides.
        BigDecimal before = serverStock(ORANGE_JUICE);
        main.handleMenuItem(10);
        PopProduceFragment produce = host.shown(main, PopProduceFragment.class);
        final ListView list = (ListView) produce.getView().findViewById(R.id.product_list);
        // Exactly one child means that only one configured item is listed.
        assertTrue("服务器配置的半成品列出来了", host.await(() -> list.getChildCount() == 1, 30000));
        // 半成品一行：名称是本机商品表里的苹果，按三次加号
        assertEquals("苹果", ((TextView) list.getChildAt(0).findViewById(R.id.product_name_tv)).getText().toString());
        // 生产页不透明地盖住主页，加号和确定在窗口里
        assertEquals(android.graphics.PixelFormat.OPAQUE, produce.getView().getBackground().getOpacity());
        // Later steps look the row up again with list.getChildAt(0) after each tap, rather than
        // reusing this reference.
        View row = list.getChildAt(0);
        StartDriver.assertOnScreen(row.findViewById(R.id.subtract_ib), row.findViewById(R.id.qty_tv), row.findViewById(R.id.add_ib),
                produce.getView().findViewById(R.id.ok_btn));
        // −、数量、+ 在名称右边的一行上，按钮上有字
        int[] minus = new int[2], qty = new int[2], plus = new int[2];
        row.findViewById(R.id.subtract_ib).getLocationOnScreen(minus);
        row.findViewById(R.id.qty_tv).getLocationOnScreen(qty);
        row.findViewById(R.id.add_ib).getLocationOnScreen(plus);
        // Equal y values and increasing x values put −, quantity and + on one line, in that order
        // from left to right.
        assertTrue(minus[1] == qty[1] && qty[1] == plus[1] && minus[0] < qty[0] && qty[0] < plus[0]);
        assertEquals("苹果 | − | 0 | +", StartDriver.visibleText(row));
        // 按加号选上又按减号：回到 0，不再算进生产
        StartDriver.tap(row.findViewById(R.id.add_ib));
        host.idle(100);
        StartDriver.tap(list.getChildAt(0).findViewById(R.id.subtract_ib));
        host.idle(100);
        assertEquals("苹果 | − | 0 | +", StartDriver.visibleText(list.getChildAt(0)));
        for (int i = 0; i < 3; i++) {
            StartDriver.tap(list.getChildAt(0).findViewById(R.id.add_ib));
            host.idle(100);
        }
        StartDriver.tap(produce.getView().findViewById(R.id.ok_btn));

        // Exactly one produce record is expected, so a double submit would fail this wait.
        assertTrue("生产提交到服务器", host.await(() -> server.getStore().getStockRecords("produce").size() == 1, 30000));
        // Takes the first produceItems entry of that record; its quantity may be any number type,
        // so it is compared through String.valueOf and BigDecimal.
        Map<?, ?> item = (Map<?, ?>) ((List<?>) server.getStore().getStockRecords("produce").get(0).get("produceItems")).get(0);
        assertEquals(0, new BigDecimal("3").compareTo(new BigDecimal(String.valueOf(item.get("quantity")))));
        // The server stock is read again only after the record exists, so it must already include
        // the +3.
        assertEquals(0, before.add(new BigDecimal("3")).compareTo(serverStock(ORANGE_JUICE)));
        awaitLocalStock(ORANGE_JUICE, before.add(new BigDecimal("3")).toPlainString());
        // 生产成功的提示之后弹出页面关上
        assertTrue("生产页面关上", host.await(() -> !produce.isAdded(), 30000));
    }

    @Test
    public void soldOutSendsTheEstimatedStockAndKeepsIt() throws Exception {
        // 店长在后台有这些权限（随首次下载到本机）：盘点（沽清也用它）
        main = host.signInShopManager(server.getStore());
        // 餐饮店（行业 1）的沽清提交预估库存：收银页点“菜单”，餐饮版菜单里点“盘零”
        AppSettings.industryIndex = 1;
        // The menu popup is shown in a PopupWindow, so the grid is reached through the latest
        // popup window rather than through the activity's views.
        StartDriver.tap(main.findViewById(R.id.menu_ll));
        host.idle(300);
        GridView menu = (GridView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_gv);
        TextView soldOut = StartDriver.text(menu, main.getString(R.string.menu_product_check_zero));
        // The clickable grid cell is two levels above the label; performItemClick needs that cell
        // and its position in the adapter.
        View cell = (View) soldOut.getParent().getParent();
        StartDriver.assertOnScreen(soldOut, cell);
        int position = menu.getPositionForView(cell);
        menu.performItemClick(cell, position, position);
        final EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        // The search box is only used once it is enabled.
        assertTrue("搜索框可用", host.await(keyword::isEnabled, 30000));
        keyword.requestFocus();
        keyword.setText("6900000000028");
        // Enter is sent as a down event followed by an up event; together they submit the barcode
        // and open the quantity input popup.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        View keyboard = host.shown(main, PopCheckInputFragment.class).getView().findViewById(R.id.keyboard_ll);
        StartDriver.tap(keyboard.findViewById(R.id.num_1));
        host.idle(50);
        StartDriver.tap(keyboard.findViewById(R.id.num_2));
        host.idle(50);
        StartDriver.tap(keyboard.findViewById(R.id.num_ok));
        host.idle(300);
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        assertTrue("提交前的确认框", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        WarningDialogFragment warning = host.dialog(WarningDialogFragment.class);
        // The dialog may show either sure_btn or ok_btn; the first visible one is tapped, and only
        // once.
        for (int id : new int[]{R.id.sure_btn, R.id.ok_btn}) {
            View button = warning.getDialog().findViewById(id);
            if (button.isShown()) {
                StartDriver.tap(button);
                break;
            }
        }

        // Exactly one estimate record must arrive within 30 s.
        assertTrue("预估库存提交到服务器", host.await(() -> server.getStore().getStockRecords("estimate").size() == 1, 30000));
        Map<?, ?> estimate = server.getStore().getStockRecords("estimate").get(0);
        assertEquals("沽清", estimate.get("remark"));
        List<?> items = (List<?>) estimate.get("estimateProducts");
        assertEquals(1, items.size());
        Map<?, ?> item = (Map<?, ?>) items.get(0);
        // The only estimate item must be cola, identified by productUid.
        assertEquals(COLA, ((Number) item.get("productUid")).longValue());
        assertEquals(0, new BigDecimal("12").compareTo(new BigDecimal(String.valueOf(item.get("takingStock")))));
        // 可乐没有计量单位，单位 uid 不带
        assertNull(item.get("takingStockUnitUid"));
        assertEquals(0, new BigDecimal("12").compareTo(serverStock(COLA)));
        // 应答后本机库存也记成预估数，沽清的清单清空，回到收银模式
        awaitLocalStock(COLA, "12");
        // Sell mode 1 with an empty funProducts list is the state this test treats as being back
        // at the checkout.
        assertTrue("回到收银模式", host.await(() -> GlobalState.checkoutContext.sellMode == 1
                && GlobalState.checkoutContext.funProducts.isEmpty(), 30000));
    }
}
