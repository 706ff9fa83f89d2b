/*
 * Confirms a transfer into the store end to end. The test makes the server send 12 colas from a
 * sister store, pushes the resulting sync messages into the app and confirms the order from the
 * flow-sync list. Before that, it opens the refuse pop-up and cancels, then refuses while the
 * server is down and expects the network warning, which leaves the order open. After confirming,
 * it checks the local sync and product_ck rows, the server's transfer-in record and the disabled
 * button. Finally it pushes the later messages to check the cola stock.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.database.ProductCkDb;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkSync;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 确认调入单：别的门店调给本店 12 瓶可乐（同步消息 12 存进本地 sync、product_ck），收银主页菜单“流水同步”（case 13）
 * 打开 FlowSyncListActivity，选中的单子点确认：先查单据状态（queryStockFlowBySyncUid），再确认
 * （auth/pad/sync/update/confirmed/）；本地单据记为已确认已发送，服务器入库，新库存随商品同步消息到本地商品表。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class FlowSyncListJobTest {
    /**
     * Product uid of the cola, with the same digits as its barcode.
     */
    private static final long COLA = 6900000000028L;
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    /**
     * 服务器在游标之后记下的同步消息，像推送那样交给 SyncManager。
     */
    private static void pushChangesSince(DemoStore store, String cursor) {
        // Round-tripping each change map through Gson turns it into an SdkSync, the way a pushed
        // message would arrive; the cursor must be a decimal integer, and at most 100 changes
        // after it are delivered.
        Gson gson = new Gson();
        for (Map<String, Object> change : store.findSyncChangesAfter(Integer.parseInt(cursor), 100)) {
            SyncManager.getInstance().handleSync(gson.fromJson(gson.toJson(change), SdkSync.class), false);
        }
    }

    @Test
    public void incomingTransferIsConfirmedAndItsStockArrives() throws Exception {
        StartDriver host = new StartDriver(false);
        try {
            DemoStore store = server.getStore();
            // 店长在后台有“入库”权限（调入单确认不必再验证）
            MainActivity main = host.signInShopManager(store);

            Map<String, Object> category = new LinkedHashMap<>();
            category.put("uid", 4001L);
            category.put("name", "饮料");
            // The product row is copied before adding sdkCategory, so the store's own row is not
            // changed.
            Map<String, Object> product = new LinkedHashMap<>(store.findProductByBarcode("6900000000028"));
            product.put("sdkCategory", category);
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("sdkProduct", product);
            line.put("updateStock", 12);
            line.put("giftQuantity", 0);
            Map<String, Object> sister = new LinkedHashMap<>();
            sister.put("id", 1002L);
            sister.put("account", "demo2");
            sister.put("company", "演示二店");
            // The cursor is read before the transfer is sent, so the push below starts just before
            // the messages the transfer creates.
            String cursor = store.getSyncCursor();
            final long syncUid = store.sendStockToShop(sister, Collections.singletonList(line));
            pushChangesSince(store, cursor);
            // Exactly one product_ck row must exist for the new syncUid before the list is opened.
            assertEquals(1, ProductCkDb.getInstance().query("syncUid=?", new String[]{"" + syncUid}).size());

            main.handleMenuItem(13);
            FlowSyncListActivity flows = host.follow(FlowSyncListActivity.class, 10000);
            host.idle(300);
            android.view.View row = ((android.widget.ListView) flows.findViewById(R.id.product_ls)).getChildAt(0);
            assertEquals(product.get("name"), ((android.widget.TextView) row.findViewById(R.id.name_tv)).getText().toString());
            StartDriver.assertOnScreen(row.findViewById(R.id.name_tv), row.findViewById(R.id.qty_tv), row.findViewById(R.id.buy_price_tv));
            StartDriver.assertOnScreen(((android.widget.ListView) flows.findViewById(R.id.order_ls)).getChildAt(0), flows.findViewById(R.id.number_tv),
                    flows.findViewById(R.id.all_qty_tv), flows.findViewById(R.id.print_btn), flows.findViewById(R.id.refuse_btn), flows.findViewById(R.id.ok_btn));
            // 拒绝先要填原因：原因页盖在调货页上，取消回来
            StartDriver.tap(flows.findViewById(R.id.refuse_btn));
            android.view.View refuse = host.shown(flows, PopupSyncFlowRefuseRemark.class).getView();
            StartDriver.assertOnScreen(refuse.findViewById(R.id.remark_et), refuse.findViewById(R.id.close_ib),
                    refuse.findViewById(R.id.cancel_btn), refuse.findViewById(R.id.ok_btn));
            StartDriver.tap(refuse.findViewById(R.id.cancel_btn));
            host.idle(300);
            // 服务器宕机时填了原因拒绝：查单据状态失败，拒绝没有发出去，单据仍可处理
            server.stopServer();
            StartDriver.tap(flows.findViewById(R.id.refuse_btn));
            refuse = host.shown(flows, PopupSyncFlowRefuseRemark.class).getView();
            ((android.widget.EditText) refuse.findViewById(R.id.remark_et)).setText("数量不对");
            StartDriver.tap(refuse.findViewById(R.id.ok_btn));
            assertTrue(host.await(() -> host.dialog(NetWarningDialog.class) != null, 30000));
            StartDriver.tap(host.dialog(NetWarningDialog.class).getDialog().findViewById(R.id.cancel_btn));
            server.restartServer();
            host.idle(300);
            // Re-read after the restart so the final push starts after the messages already seen.
            cursor = store.getSyncCursor();
            StartDriver.tap(flows.findViewById(R.id.ok_btn));
            assertTrue("本地单据已确认；最后的提示：" + StartDriver.latestToast(), host.await(() -> {
                List<SdkSync> local = SyncDao.getInstance().query("uid=?", new String[]{"" + syncUid});
                // Both confirmed and hasSent must reach 1 on the local sync row.
                return local.get(0).getConfirmed() == 1 && local.get(0).getHasSent() == 1;
            }, 30000));
            // compareTo ignores scale, so 12.00 equals 12.
            assertEquals(0, new BigDecimal("12").compareTo(ProductCkDb.getInstance()
                    .query("syncUid=?", new String[]{"" + syncUid}).get(0).getActualQuantity()));
            assertEquals(1, ((Number) store.findTransferIn(syncUid).get("confirmed")).intValue());
            assertTrue("确认后按钮不可再点", !flows.findViewById(R.id.ok_btn).isEnabled());

            // 服务器入库后的新库存随商品更新（同步消息 11）到本地商品表
            pushChangesSince(store, cursor);
            // Stock is compared with compareTo, so its scale does not matter.
            assertEquals(0, new BigDecimal("92").compareTo(ProductDao.getInstance().getStock(COLA)));
        } finally {
            // Closes pages even when an assertion fails.
            host.closeAll();
        }
    }
}
