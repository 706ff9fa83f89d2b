package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.ProductOrderAndItems;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WebOrderAcceptJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        AppSettings.enableStockWarning = false;
        host.closeAll();
        WebOrderExecutor.getInstance().stop();
    }

    @Test
    public void polledNewOrderIsSavedAndAcceptedOnTheServer() throws Exception {
        StartDriver.grantDevicePermissions();
        CashierLoginActivity login = host.signInShop(server.getStore());
        // 外卖设置（TakeOutOrderSettingFragment 保存的开关）：自动处理、自动接单、外卖轮询
        SettingsStore.setTakeOutAuto(true);
        SettingsStore.setAutoReceive(true);
        SettingsStore.setTakeOutPolling(true);
        host.signInCashier(login, "1001", "1001", "100");

        // 第一次轮询在服务建立25秒后
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        final String orderNo = "202612160001001";
        final ProductOrderAndItems[] local = new ProductOrderAndItems[1];
        host.await(() -> {
            List<ProductOrderAndItems> rows = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 0);
            local[0] = rows.isEmpty() ? null : rows.get(0);
            return local[0] != null && local[0].getState() == 8;
        }, 30000);

        assertNotNull("saved in takeoutorder", local[0]);
        assertEquals(2, local[0].getOrderItems().size());
        assertEquals("accepted locally", Integer.valueOf(8), local[0].getState());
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
    }
}
