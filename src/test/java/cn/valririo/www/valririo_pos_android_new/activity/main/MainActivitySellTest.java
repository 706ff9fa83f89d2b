package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.KeyEvent;
import android.widget.EditText;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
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
 * 收银主页卖货：扫码枪把条码打进搜索框再回车，本地商品表里的商品进购物车，带上售价，合计随之更新。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainActivitySellTest {
    private final DemoStore shop = DemoStore.loadDefault();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    private void scan(MainActivity main, String barcode) {
        EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        keyword.requestFocus();
        keyword.setText(barcode);
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private Map<String, Object> product(String name) {
        for (Map<String, Object> row : shop.getRows("SyncProduct")) {
            if (name.equals(row.get("name"))) {
                return row;
            }
        }
        throw new AssertionError("演示店没有 " + name);
    }

    @Test
    public void scannedProductsLandInTheCartWithPriceAndTotal() throws Exception {
        StartDriver.startServer();
        StartDriver.grantDevicePermissions();
        Map<String, Object> manager = shop.getRows("SyncCashier").get(0);
        final MainActivity main = (MainActivity) host.signInCashier(host.signInShop(shop),
                String.valueOf(manager.get("jobNumber")), String.valueOf(manager.get("password")), "100");

        Map<String, Object> cola = product("可乐330ml");
        Map<String, Object> water = product("矿泉水550ml");
        scan(main, String.valueOf(cola.get("barcode")));
        scan(main, String.valueOf(water.get("barcode")));

        final BigDecimal expected = new BigDecimal(String.valueOf(cola.get("sellPrice")))
                .add(new BigDecimal(String.valueOf(water.get("sellPrice"))));
        assertTrue("两件商品进了购物车，合计 " + expected + "；页面上是：" + StartDriver.visibleText(main)
                        + "；最后的提示：" + StartDriver.latestToast(),
                host.await(new StartDriver.Condition() {
                    @Override
                    public boolean holds() {
                        BigDecimal amount = GlobalState.checkoutContext.sellingData.amount;
                        return GlobalState.checkoutContext.sellingData.resultPlus.size() == 2
                                && amount != null && amount.compareTo(expected) == 0;
                    }
                }, 30000));

        List<Product> lines = GlobalState.checkoutContext.sellingData.resultPlus;
        assertEquals(cola.get("name"), lines.get(0).getSdkProduct().getName());
        assertEquals(0, new BigDecimal(String.valueOf(cola.get("sellPrice"))).compareTo(lines.get(0).getSdkProduct().getSellPrice()));
        assertEquals(0, BigDecimal.ONE.compareTo(lines.get(0).getQty()));
        assertEquals(water.get("name"), lines.get(1).getSdkProduct().getName());
    }
}
