/*
 * Runs two stock jobs as the shop manager against a test server and checks what the server
 * recorded. Both go through scanColaWithQuantity, which scans the cola barcode and types a
 * quantity on the pop-up keypad, and both end in awaitBackToSale. The request test adds a remark
 * and also checks that the local copy is marked sent. The transfer test picks the first store
 * offered and checks the receiving account. Each test resets the fast-click state before it runs
 * and closes all pages after.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.FlowRequestDao;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupStoreSelector;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkProductRequest;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 要货与调出：收银主页菜单“要货”（8）打开要货单列表，新增后回到主页的要货模式（5），扫码、输数量、提交到
 * auth/productrequest/add/；菜单“调出”（9）进入出仓模式（4），扫码、输数量、下一步选门店（门店列表取自
 * auth/pad/usergroups/users/get/），提交到 auth/pad/stockflows/in/。服务器替身记下单据。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class FlowRequestJobTest {
    /**
     * Index i holds the keypad id for digit i, so DIGITS[c - '0'] maps a character from '0' to '9'
     * to its key; any other character falls outside the array and throws.
     */
    private static final int[] DIGITS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
            R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Set by each test at sign-in, before the helpers use it.
     */
    private MainActivity main;

    @Before
    public void resetState() {
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * 扫可乐的条码，在弹出的数量框里输入数量并确定。
     */
    private void scanColaWithQuantity(String digits) throws Exception {
        EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        assertTrue("搜索框可用", host.await(keyword::isEnabled, 30000));
        keyword.requestFocus();
        keyword.setText("6900000000028");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Enter on the barcode must open PopFlowInputFragment, whose keypad takes the digits one
        // tap at a time with a 50 ms pause, so "12" taps num_1 then num_2 before num_ok.
        View keyboard = host.shown(main, PopFlowInputFragment.class).getView().findViewById(R.id.keyboard_ll);
        for (char c : digits.toCharArray()) {
            StartDriver.tap(keyboard.findViewById(DIGITS[c - '0']));
            host.idle(50);
        }
        StartDriver.tap(keyboard.findViewById(R.id.num_ok));
        host.idle(300);
    }

    /**
     * Asserts that the list under name holds exactly one entry and returns it; a missing key or a
     * non-list value throws instead.
     */
    private static Map<?, ?> onlyItem(Map<String, Object> document, String name) {
        List<?> items = (List<?>) document.get(name);
        assertEquals(1, items.size());
        return (Map<?, ?>) items.get(0);
    }

    /**
     * 单据提交成功后回到收银模式，功能列表清空（下一个测试从干净的收银状态开始）。
     */
    private void awaitBackToSale() throws Exception {
        // GlobalState.checkoutContext is static state, so both sellMode 1 and an empty funProducts
        // are polled for up to 30 s.
        assertTrue("回到收银模式；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                GlobalState.checkoutContext.sellMode == 1 && GlobalState.checkoutContext.funProducts.isEmpty(), 30000));
    }

    @Test
    public void productRequestGoesToHeadOfficeAndIsKeptAsSent() throws Exception {
        // 店长在后台有这些权限（随首次下载到本机）：要货、查看库存
        main = host.signInShopManager(server.getStore());
        main.handleMenuItem(8);
        FlowRequestListActivity list = host.follow(FlowRequestListActivity.class, 10000);
        // 新增要货单（页头的“新增”）：列表页关闭，主页转为要货模式
        StartDriver.assertOnScreen(StartDriver.text(list.findViewById(R.id.add_ll), "新增"));
        StartDriver.tap(list.findViewById(R.id.add_ll));
        host.follow(MainActivity.class, 10000);
        assertEquals(5, GlobalState.checkoutContext.sellMode);

        scanColaWithQuantity("12");
        // In request mode the checkout button opens the remark pop-up.
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PopupProductRequestRemark remark = host.shown(main, PopupProductRequestRemark.class);
        StartDriver.assertOnScreen(remark.getView().findViewById(R.id.ok_btn));
        ((EditText) remark.getView().findViewById(R.id.remark_et)).setText("周末补货");
        StartDriver.tap(remark.getView().findViewById(R.id.ok_btn));

        assertTrue("要货单提交到服务器；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getStockRecords("productrequest").size() == 1, 30000));
        Map<String, Object> request = server.getStore().getStockRecords("productrequest").get(0);
        assertEquals("周末补货", request.get("remarks"));
        Map<?, ?> item = onlyItem(request, "items");
        // productUid is expected to carry the same digits as the scanned barcode.
        assertEquals(6900000000028L, ((Number) item.get("productUid")).longValue());
        // Quantity goes through String.valueOf into BigDecimal and compareTo, so 12, 12.0 or "12"
        // from the server all match.
        assertEquals(0, new BigDecimal("12").compareTo(new BigDecimal(String.valueOf(item.get("quantity")))));
        // 本机要货单记为已发送
        assertTrue("本地要货单已发送", host.await(() -> {
            for (SdkProductRequest local : FlowRequestDao.getInstance().query("remarks=?", new String[]{"周末补货"})) {
                if (local.getIsSent() == 1) {
                    return true;
                }
            }
            return false;
        }, 10000));
        awaitBackToSale();
    }

    @Test
    public void transferOutGoesToTheChosenSisterStore() throws Exception {
        // 店长在后台有这些权限（随首次下载到本机）：调出、查看库存
        main = host.signInShopManager(server.getStore());
        main.handleMenuItem(9);
        // Mode 4 is set as soon as the menu item is handled, with no page to follow.
        assertEquals(4, GlobalState.checkoutContext.sellMode);

        scanColaWithQuantity("5");
        StartDriver.tap(main.findViewById(R.id.next_step_tv));
        PopupStoreSelector selector = host.shown(main, PopupStoreSelector.class);
        final ListView stores = (ListView) selector.getView().findViewById(R.id.store_list);
        // The adapter stays null until the store list arrives from the server, so it is polled up
        // to 30 s.
        assertTrue("门店列表已取回", host.await(() -> stores.getAdapter() != null, 30000));
        // 本店不在列表里：同组的二店、三店
        assertEquals(2, stores.getAdapter().getCount());
        host.idle(300);
        // 门店列表、打印、取消、确定和关闭都在盖住页面的面板上
        View panel = selector.getView();
        StartDriver.assertOnScreen(stores.getChildAt(0), panel.findViewById(R.id.print_cb), panel.findViewById(R.id.cancel_btn),
                panel.findViewById(R.id.ok_btn), panel.findViewById(R.id.close_ib));
        // performItemClick with a null view selects position 0 as a click would; only that row may
        // then be activated.
        stores.performItemClick(null, 0, 0);
        host.idle(100);
        // 点中的门店那一行标出来（activated 的底色），另一行不标
        assertTrue("点中的门店标出", stores.getChildAt(0).isActivated() && !stores.getChildAt(1).isActivated());
        StartDriver.tap(selector.getView().findViewById(R.id.ok_btn));

        assertTrue("调出单提交到服务器；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getStockRecords("stockflow").size() == 1, 30000));
        Map<String, Object> flow = server.getStore().getStockRecords("stockflow").get(0);
        // Row 0 was picked, so the flow must be addressed to the account demo2.
        assertEquals("demo2", ((Map<?, ?>) flow.get("toSdkUser")).get("account"));
        Map<?, ?> item = onlyItem(flow, "stockFlowsInItems");
        assertEquals(6900000000028L, ((Number) item.get("productUid")).longValue());
        assertEquals(0, new BigDecimal("5").compareTo(new BigDecimal(String.valueOf(item.get("productQuantity")))));
        awaitBackToSale();
    }
}
