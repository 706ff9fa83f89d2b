package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.ProductOrderAndItems;

import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 外卖自动接单：轮询服务（TakeOutPollingService）从服务器取到新订单，主界面收到后交给
 * WebOrderHelper.processAutoOrders 存进本地 takeoutorder 表；开着“自动接单”时由 WebOrderExecutor
 * 依次通知服务器已收到（NewOrderReceived）并确认接单（neworderconfirm），服务器和本地的订单都变为已接单（8）。
 */
@RunWith(RobolectricTestRunner.class)
public class WebOrderAcceptJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    @Test
    public void polledNewOrderIsSavedAndAcceptedOnTheServer() throws Exception {
        PosApplication.initAccountData();
        ValririoAccount account = new ValririoAccount("demo", "demo123", true);
        account.setValririoTocken(JsonUtil.getInstance().fromJson(
                JsonUtil.getInstance().toJson(server.getStore().openSession().toToken()), ValririoTocken.class));
        GlobalState.valririoAccount = account;
        ApiUrlConfig.extras.put("account", "demo");

        // 外卖设置（TakeOutOrderSettingFragment 保存的开关）：自动处理、自动接单、外卖轮询
        SettingsStore.setTakeOutAuto(true);
        SettingsStore.setAutoReceive(true);
        SettingsStore.setTakeOutPolling(true);
        // 主界面启动时：开着自动处理就启动网单执行器
        assertTrue(SettingsStore.isWebOrderEnabled());
        WebOrderExecutor.getInstance().start();

        // 主界面收到轮询结果时（外卖页面未打开）所做的
        final List<ProductOrderAndItems> saved = new ArrayList<>();
        Object mainScreen = new Object() {
            @Subscribe
            public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
                saved.addAll(WebOrderHelper.processAutoOrders(event.getProductOrderAndItemsList(),
                        new ArrayList<ProductOrderAndItems>()));
            }
        };
        BusProvider.getInstance().register(mainScreen);
        ServiceController<TakeOutPollingService> polling = Robolectric.buildService(TakeOutPollingService.class).create();
        try {
            // 第一次轮询在服务创建25秒后
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
            String orderNo = "202612160001001";
            ProductOrderAndItems local = null;
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                List<ProductOrderAndItems> rows = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 0);
                local = rows.isEmpty() ? null : rows.get(0);
                if (local != null && local.getState() == 8) {
                    break;
                }
            }

            assertEquals("only the new order comes in (the completed one is not polled)", 1, saved.size());
            assertEquals(orderNo, saved.get(0).getOrderNo());
            assertNotNull("saved in takeoutorder", local);
            assertEquals(2, local.getOrderItems().size());
            assertEquals("accepted locally", Integer.valueOf(8), local.getState());
            Map<String, Object> onServer = server.getStore().findTakeoutOrder(orderNo);
            assertEquals("accepted on the server", 8L, ((Number) onServer.get("state")).longValue());
            List<String> steps = new ArrayList<>();
            for (String line : server.getRequestLog()) {
                if (line.contains("pos/v1_02/order/")) {
                    steps.add(line.substring(line.indexOf("pos/v1_02/order/") + 16, line.indexOf(' ')));
                }
            }
            assertEquals("[NewOrderReceived, neworderconfirm]", steps.toString());
            assertTrue("the next poll starts where this one ended", SettingsStore.getNextQueryStartTime().length() > 0);
        } finally {
            polling.destroy();
            BusProvider.getInstance().unregister(mainScreen);
            WebOrderExecutor.getInstance().stop();
        }
    }
}
