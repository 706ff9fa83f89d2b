/*
 * Two tests of web orders that arrive through takeout polling. In the first, the takeout switches
 * are set before the cashier signs in, the simulated clock moves to the first poll, and the test
 * waits until the local row reaches state 8. It then checks the item count, the server state, the
 * order of the two order calls in the stub's request log, the saved next-query start time and the
 * new-order popup. In the second, a table web order for a dining area is polled onto a table; the
 * test opens it from the table page, marks it arrived and sees checkout enabled. Teardown puts
 * back the static settings and globals the tests change and drops any hung receipts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangWebGetFragment;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkRestaurantArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 外卖自动接单：收银主页启动的轮询服务（TakeOutPollingService）从服务器取到新订单，主页收到后交给
 * WebOrderHelper.processAutoOrders 存进本地 takeoutorder 表；开着“自动接单”时由主页启动的 WebOrderExecutor
 * 依次通知服务器已收到（NewOrderReceived）并确认接单（neworderconfirm），服务器和本地的订单都变为已接单（8）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class WebOrderAcceptJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    /**
     * JUnit builds a new instance for every test method, so these fields hold the globals as they
     * were before that test; closePages puts them back.
     */
    private final int industry = AppSettings.industryIndex;
    private final List<SdkRestaurantArea> areas = GlobalState.sdkRestaurantAreas;

    /**
     * Pages close before the executor stops and the hung receipts are removed.
     */
    @After
    public void closePages() {
        AppSettings.enableStockWarning = false;
        host.closeAll();
        WebOrderExecutor.getInstance().stop();
        // 桌上挂的网单、行业和内存里的桌台不留给后面的测试
        ManagerHangReceipt.removeHangReceipts(new ArrayList<>(GlobalState.hangReceipts), true);
        AppSettings.industryIndex = industry;
        GlobalState.sdkRestaurantAreas = areas;
    }

    @Test
    public void polledNewOrderIsSavedAndAcceptedOnTheServer() throws Exception {
        StartDriver.grantDevicePermissions();
        CashierLoginActivity login = host.signInShop(server.getStore());
        // 外卖设置（TakeOutOrderSettingFragment 保存的开关）：自动处理、自动接单、外卖轮询
        SettingsStore.setTakeOutAuto(true);
        SettingsStore.setAutoReceive(true);
        SettingsStore.setTakeOutPolling(true);
        final MainActivity main = (MainActivity) host.signInCashier(login, "1001", "1001", "100");

        // 第一次轮询在服务建立25秒后
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        final String orderNo = "202612160001001";
        final ProductOrderAndItems[] local = new ProductOrderAndItems[1];
        // The await result is not asserted; the asserts below report which step fell short.
        host.await(() -> {
            List<ProductOrderAndItems> rows = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 0);
            // The latest row is kept even before it reaches state 8, so on a timeout the asserts
            // report what was actually saved.
            local[0] = rows.isEmpty() ? null : rows.get(0);
            return local[0] != null && local[0].getState() == 8;
        }, 30000);

        assertNotNull("saved in takeoutorder", local[0]);
        assertEquals(2, local[0].getOrderItems().size());
        assertEquals("accepted locally", Integer.valueOf(8), local[0].getState());
        Map<String, Object> onServer = server.getStore().findTakeoutOrder(orderNo);
        assertEquals("accepted on the server", 8L, ((Number) onServer.get("state")).longValue());
        // Keeps only the order calls in the log and cuts out the step name. It starts 16
        // characters after the path, the length of "pos/v1_02/order/", and ends at the line's
        // first space.
        List<String> steps = new ArrayList<>();
        for (String line : server.getRequestLog()) {
            if (line.contains("pos/v1_02/order/")) {
                steps.add(line.substring(line.indexOf("pos/v1_02/order/") + 16, line.indexOf(' ')));
            }
        }
        // Both calls must appear exactly once and in this order: received first, then confirm.
        assertEquals("[NewOrderReceived, neworderconfirm]", steps.toString());
        // A non-empty saved start time is what the next poll starts from.
        assertTrue("the next poll starts where this one ended", SettingsStore.getNextQueryStartTime().length() > 0);

        // 主页顶上提示来了新网单，并排的“稍后提醒”和“查看”；点查看打开外卖订单页
        PopupWindow coming = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(coming.isShowing());
        TextView later = (TextView) coming.getContentView().findViewById(R.id.remind_later_tv);
        TextView view = (TextView) coming.getContentView().findViewById(R.id.view_tv);
        StartDriver.assertOnScreen(later, view);
        assertEquals("稍后提醒 查看", later.getText() + " " + view.getText());
        // Equal bottoms mean the two labels sit on the same row.
        assertEquals("side by side", later.getBottom(), view.getBottom());
        StartDriver.tap(view);
        assertTrue(host.await(() -> main.currentFragment instanceof TakeOutOrderFragment, 20000));
    }

    /**
     * 顾客在网上给大厅 A2 下的单（配送方式 1，货到付款）由外卖轮询带来，挂到 A2 上；在取单的桌台页打开它，
     * 点“到店”，服务器上的订单变为已到店（2），桌台页上可以收银了。
     */
    @Test
    public void tableWebOrderIsMarkedArrivedFromTheTablePage() throws Exception {
        StartDriver.grantDevicePermissions();
        DemoStore store = server.getStore();
        CashierLoginActivity login = host.signInShop(store);
        ((Spinner) login.findViewById(R.id.industry_sp)).setSelection(1);
        host.idle(100);
        SettingsStore.setTakeOutPolling(true);
        // The stub opens its dining areas and places the table web orders before the cashier signs
        // in, so they are waiting for the first poll.
        store.openDiningAreas();
        store.placeTableWebOrders();
        MainActivity main = (MainActivity) host.signInCashier(login, "1001", "1001", "100");
        // The restaurant areas must be in memory before the clock moves to the first poll.
        assertTrue(host.await(() -> ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas), 30000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // Exactly one hung order must carry this table uid; more than one would fail as well.
        assertTrue("网单挂到 A2；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                EncryptedDbHelper.countRows("hangOrder", "tableUids=?", new String[]{"9312"}) == 1, 30000));

        // 取单（购物车空时）打开桌台页，按单列出，点这张网单
        StartDriver.tap(main.findViewById(R.id.fun1_btn));
        // follow waits up to 10 s for the app to start the table page and builds it from the app's
        // own Intent.
        HangTableGetActivity tables = host.follow(HangTableGetActivity.class, 10000);
        host.idle(300);
        // list_tv switches the table page to a list of orders; the adapter must then hold exactly
        // this one web order.
        StartDriver.tap(tables.findViewById(R.id.list_tv));
        final ListView list = (ListView) tables.findViewById(R.id.area_ls);
        assertTrue(host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        // A click on position 0 opens the web-order detail fragment, which shown() waits for
        // before reading its buttons.
        list.performItemClick(null, 0, 0);
        HangWebGetFragment web = host.shown(tables, HangWebGetFragment.class);
        final Button arrive = (Button) web.getView().findViewById(R.id.delivery_btn);
        assertEquals("到店", arrive.getText().toString());
        StartDriver.assertOnScreen(arrive);
        StartDriver.tap(arrive);

        // State 2 on the server order is the arrived state the method comment names.
        assertTrue("到店；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                ((Number) store.findTakeoutOrder("202612160002001").get("state")).intValue() == 2, 30000));
        final Button checkout = (Button) web.getView().findViewById(R.id.checkout_btn);
        // Checkout turns enabled only after the arrive answer is handled, so it is polled for up
        // to 10 s.
        assertTrue(host.await(checkout::isEnabled, 10000));
    }
}
