/*
 * Drives the dining-table pages end to end under Robolectric. A shared setup switches to the
 * dining industry, replays the stub server's sync changes so the hall and its tables exist, and
 * puts two units of a product in the cart through the event bus. The first test hangs that cart on
 * the first free table with a head count typed on the pop-up keypad, checks that tapping the
 * occupied table opens a choice box, then swaps the order to the second table and verifies the
 * database rows and the reloaded table states. The second test signs in with scan-to-order on and
 * checks the unit price sent in the save request. The industry index, table areas and takeout flag
 * are captured per test instance and put back in closePages.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.MessageDialog2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkSync;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 餐桌：收银台挂单时有区域就选桌（HangTableCommitActivity，点空桌、填人数确认，单机模式本机挂单），
 * 取单的桌台页（HangTableGetActivity / HangTableGetFragment）里“换桌”：先点有单的桌，再点空桌，
 * 本地 hangOrder 行改记到新桌上，重新载入后原桌空闲、新桌有单。开了扫码点餐时，挂到桌上的单连同单价同步给服务器。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class HangTableExchangeJobTest {
    /**
     * Per-test stub server whose store supplies the sync changes and config rows, and whose
     * request log the second test searches.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Opens the activities under test and is closed in closePages after each test.
     */
    private final StartDriver host = new StartDriver(false);
    /**
     * Captured when JUnit creates the instance for a test method, before the test body changes
     * them, so closePages can restore the global values the setup overwrites.
     */
    private final int previousIndustry = AppSettings.industryIndex;
    private final List<SdkRestaurantArea> previousAreas = GlobalState.sdkRestaurantAreas;
    private final boolean previousTakeout = AppSettings.enableTakeoutReceipt;

    @After
    public void closePages() {
        // 跑完主线程上排着的（ButterKnife 点击后的恢复），再关页面
        shadowOf(Looper.getMainLooper()).idle();
        host.closeAll();
        // 本测试把模拟时钟拨快了，防连点的上次点击时间留给后面的测试会挡住它们的第一次点击；
        // 行业和内存里的桌台也不留给后面的测试
        KeyboardUtil.resetFastClick();
        AppSettings.industryIndex = previousIndustry;
        GlobalState.sdkRestaurantAreas = previousAreas;
        AppSettings.enableTakeoutReceipt = previousTakeout;
    }

    /**
     * Scans the support fragment manager and returns the first fragment of the given type, or null
     * when none is attached, which callers turn into an assertNotNull failure carrying the latest
     * toast.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * 点桌台格子；两次点击之间停一下（页面有防连点）。
     */
    private void tapTable(GridView grid, int position) throws InterruptedException {
        // Advances the simulated main-looper clock by a second and also sleeps 600 ms of real
        // time, so the gap since the previous click exists on both clocks; the pause comes first
        // so two tapTable calls in a row are spaced out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(600);
        // No child view is passed, and the row id is given the same value as the position.
        grid.performItemClick(null, position, position);
        // Lets work posted by the click run before the caller inspects the page.
        host.idle(100);
    }

    /**
     * 餐饮行业、单机模式，后台开出大厅的桌台 A1、A2，收银台上卖了两份 product。
     */
    private void sellTwoInDiningHall(SdkProduct product) throws Exception {
        PosApplication.initAccountData();
        AppSettings.managerCommFunction = 0;
        // 行业选“餐饮”（IndustrySelectorActivity 的做法）
        SettingsStore.setIndustry(1);
        // Read back through SettingsStore after setting it, so the in-memory index matches the
        // stored choice.
        AppSettings.industryIndex = SettingsStore.getIndustryIndex();
        GlobalState.cashierData = new CashierData(new SdkCashier(7L));
        SyncUserOption userOption = new SyncUserOption();
        // Zero tax and service rates keep the recalculated total equal to price times quantity,
        // for example 2 × 18.00 = 36.00 as checked on the new table.
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        GlobalState.initCheckoutPassFilter();
        // 后台开出大厅的桌台 A1、A2：服务器推来同步消息 111（推送连接 SocketSyncClient 把它交给 SyncManager），
        // 登录后 reloadRamData 载入
        DemoStore store = server.getStore();
        // The cursor is read before openDiningAreas so only the changes that call produces are
        // replayed below, at most 100 of them.
        String cursor = store.getSyncCursor();
        store.openDiningAreas();
        Gson gson = new Gson();
        for (Map<String, Object> change : store.findSyncChangesAfter(Integer.parseInt(cursor), 100)) {
            // Each change map is turned into an SdkSync by serialising it to JSON and parsing it
            // back, then handled as a pushed message would be.
            SyncManager.getInstance().handleSync(gson.fromJson(gson.toJson(change), SdkSync.class), false);
        }
        // Loads the synced areas and tables into GlobalState.sdkRestaurantAreas, the field
        // closePages restores.
        GlobalState.reloadRamData(false);
        GlobalState.checkoutContext = new SellingManager();

        // The cart recalculates off the calling path and posts a CaculateEvent; this bus
        // subscriber collects the result lines of that event.
        final List<Product> calculated = new ArrayList<>();
        Object saleScreen = new Object() {
            @Subscribe
            public void refrushResult(CaculateEvent event) {
                calculated.addAll(event.getResultPlus());
            }
        };
        BusProvider.getInstance().register(saleScreen);
        GlobalState.checkoutContext.addProduct(new Product(product, new BigDecimal("2")));
        // Polls up to 500 times with 10 ms idles, about five seconds, until the first event
        // arrives; if none comes the list stays empty and the hang steps later fail.
        for (int i = 0; i < 500 && calculated.isEmpty(); i++) {
            host.idle(10);
        }
        // Unregistered before copying so later events do not keep appending to the list.
        BusProvider.getInstance().unregister(saleScreen);
        // Puts the recalculated lines into the selling data, so the cart holds them when the table
        // pages hang it.
        GlobalState.checkoutContext.sellingData.resultPlus.addAll(calculated);
    }

    @Test
    public void orderOnTableMovesToFreeTable() throws Exception {
        SdkProduct noodles = new SdkProduct(9321L);
        noodles.setName("牛肉面");
        noodles.setSellPrice(new BigDecimal("18.00"));
        // Two units at 18.00 give the 36.00 amount expected later on the second table.
        sellTwoInDiningHall(noodles);

        // 收银台挂单：有区域时打开选桌页（MainActivity.hangOrder）；点空桌 A1，输入人数 4 确认
        HangTableCommitActivity commit = (HangTableCommitActivity) host.open(
                new Intent(RuntimeEnvironment.getApplication(), HangTableCommitActivity.class));
        GridView tableGrid = (GridView) commit.findViewById(R.id.hang_table_gv);
        host.idle(100);
        StartDriver.assertOnScreen(commit.findViewById(R.id.back_tv), commit.findViewById(R.id.split_tv), commit.findViewById(R.id.combine_tv),
                commit.findViewById(R.id.help_tv), tableGrid.getChildAt(0), tableGrid.getChildAt(1));
        // Position 0 is A1, whose hang row is stored with table uid 9311; position 1 is A2, stored
        // as 9312.
        tapTable(tableGrid, 0);
        TableCommitInputFragment input = fragment(commit, TableCommitInputFragment.class);
        assertNotNull("空桌要先填人数；页面结束了吗：" + commit.isFinishing() + "；提示：" + StartDriver.latestToast(), input);
        // 人数用弹出的数字键盘输入
        PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StartDriver.tap(keypad.getContentView().findViewById(R.id.num_4));
        StartDriver.tap(keypad.getContentView().findViewById(R.id.num_ok));
        assertEquals("4", ((TextView) input.getView().findViewById(R.id.people_cnt_et)).getText().toString());
        StartDriver.assertOnScreen(input.getView().findViewById(R.id.people_cnt_ll), input.getView().findViewById(R.id.input_people_cnt_ll), input.getView().findViewById(R.id.ok_btn));
        StartDriver.tap(input.getView().findViewById(R.id.ok_btn));
        host.idle(100);
        // Confirming finishes the commit page and leaves exactly one hangOrder row for A1 with cnt
        // 4.
        assertTrue(commit.isFinishing());
        assertEquals(1, EncryptedDbHelper.countRows("hangOrder", "tableUids=? AND cnt=?", new String[]{"9311", "4"}));

        // 再挂单时点有单的 A1：提示框问怎么处理，拆单提交/并台提交、取消和关闭都在框里
        HangTableCommitActivity again = (HangTableCommitActivity) host.open(
                new Intent(RuntimeEnvironment.getApplication(), HangTableCommitActivity.class));
        host.idle(100);
        tapTable((GridView) again.findViewById(R.id.hang_table_gv), 0);
        MessageDialog2 occupied = fragment(again, MessageDialog2.class);
        assertNotNull("有单的桌弹出提示；提示：" + StartDriver.latestToast(), occupied);
        View box = occupied.getDialog().getWindow().getDecorView();
        StartDriver.assertOnScreen(box.findViewById(R.id.msg_tv), box.findViewById(R.id.close_ib), box.findViewById(R.id.cancel_btn),
                box.findViewById(R.id.middle_btn), box.findViewById(R.id.ok_btn));
        // The box is closed without choosing split or combine and the page is finished by hand, so
        // A1 still carries its single order for the exchange step.
        StartDriver.tap(box.findViewById(R.id.close_ib));
        again.finish();

        // 取单的桌台页：换桌，先点 A1（有单）再点 A2（空桌）
        HangTableGetActivity tablesPage = (HangTableGetActivity) host.open(
                new Intent(RuntimeEnvironment.getApplication(), HangTableGetActivity.class));
        HangTableGetFragment grid = fragment(tablesPage, HangTableGetFragment.class);
        assertNotNull(grid);
        host.idle(100);
        StartDriver.assertOnScreen(tablesPage.findViewById(R.id.area_ls), tablesPage.findViewById(R.id.ll_self_order),
                grid.getView().findViewById(R.id.exchange_btn), grid.getView().findViewById(R.id.hang_table_gv));
        // The exchange button switches the grid to exchange mode; the next two taps pick the
        // source table and then the target.
        StartDriver.tap(grid.getView().findViewById(R.id.exchange_btn));
        GridView tables = (GridView) grid.getView().findViewById(R.id.hang_table_gv);
        tapTable(tables, 0);
        tapTable(tables, 1);
        // Mode 0 is browse mode; after the second tap the grid has left exchange mode.
        assertEquals("换桌后回到浏览模式", 0, grid.getMode());

        // The one row moved as a whole: none is left on 9311, and the row on 9312 still has cnt 4.
        assertEquals(0, EncryptedDbHelper.countRows("hangOrder", "tableUids=?", new String[]{"9311"}));
        assertEquals(1, EncryptedDbHelper.countRows("hangOrder", "tableUids=? AND cnt=?", new String[]{"9312", "4"}));
        // 重新启动时从库里载入：A1 空闲，A2 上是那张单
        GlobalState.reloadRamData(false);
        // Keeps the area with uid 9301, whose first two tables are A1 and A2.
        SdkRestaurantArea hall = null;
        for (SdkRestaurantArea area : GlobalState.sdkRestaurantAreas) {
            if (area.getUid() == 9301L) {
                hall = area;
            }
        }
        assertNotNull(hall);
        // showState 0 marks the free table and 1 the table holding an order.
        assertEquals(0, hall.getSdkRestaurantTables().get(0).getShowState());
        assertEquals(1, hall.getSdkRestaurantTables().get(1).getShowState());
        // compareTo ignores scale, so 36.00 matches however many decimals the amount carries;
        // 36.00 = 2 × 18.00.
        assertEquals(0, new BigDecimal("36.00").compareTo(hall.getSdkRestaurantTables().get(1).getAmount()));
        // Both units stay together as a single product line on the moved order.
        assertEquals(1, HangReceiptDao.getInstance().query("tableUids=?", new String[]{"9312"}).get(0).getProducts().size());
    }

    @Test
    public void hungTableOrderSendsUnitPriceWithCents() throws Exception {
        // 店在后台开了扫码点餐（配置 147，登录时下载，即 enableTakeoutReceipt），挂到桌上的单同步给服务器
        Map<String, Object> takeout = new HashMap<>();
        // Added before signInShop so the configs downloaded at sign-in include it; closeAll then
        // shuts the pages sign-in left open.
        takeout.put("userId", 1001L);
        takeout.put("configTypeNumber", 147L);
        takeout.put("configValue", "1");
        server.getStore().getRows("SyncUserConfig").add(takeout);
        StartDriver.grantDevicePermissions();
        host.signInShop(server.getStore());
        host.closeAll();
        SdkProduct tea = new SdkProduct(9322L);
        tea.setName("柠檬茶");
        // 9.99 gives the unit price cents: two units total 19.98, and the request is checked for
        // 9.99 per unit.
        tea.setSellPrice(new BigDecimal("9.99"));
        sellTwoInDiningHall(tea);
        assertTrue(AppSettings.enableTakeoutReceipt);

        HangTableCommitActivity commit = (HangTableCommitActivity) host.open(
                new Intent(RuntimeEnvironment.getApplication(), HangTableCommitActivity.class));
        host.idle(100);
        tapTable((GridView) commit.findViewById(R.id.hang_table_gv), 0);
        TableCommitInputFragment input = fragment(commit, TableCommitInputFragment.class);
        assertNotNull("空桌要先填人数；提示：" + StartDriver.latestToast(), input);
        PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Head count 2 this time; only the outgoing request is checked, not the local row.
        StartDriver.tap(keypad.getContentView().findViewById(R.id.num_2));
        StartDriver.tap(keypad.getContentView().findViewById(R.id.num_ok));
        StartDriver.tap(input.getView().findViewById(R.id.ok_btn));
        // The save request is sent off the test thread, so the request log is polled for up to 30
        // seconds.
        assertTrue("挂单同步到服务器", host.await(() -> server.getRequestLog().toString().contains("hangOrder/saveHangOrder"), 30000));
        // Every logged saveHangOrder request is checked, not only the first match.
        for (String request : server.getRequestLog()) {
            if (request.contains("hangOrder/saveHangOrder")) {
                // 两份共 19.98，单价是 9.99
                assertTrue(request, request.contains("currPrice\\\":9.99,"));
            }
        }
    }
}
