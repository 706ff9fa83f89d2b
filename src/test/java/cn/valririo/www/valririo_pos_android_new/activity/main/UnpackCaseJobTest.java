/*
 * Checks the unpack path: a retail product with no stock that is linked to a case product by a
 * caseProductItemForRetail rule. The test creates both products and the rule in the OwnServerRule
 * store, signs in so they are downloaded, and turns on caseProductState. It then enters the retail
 * barcode in keyword_et, presses Enter and waits for the retail line in the cart. Finally it
 * checks the single unpack record on the server and the local stocks written from the reply.
 * caseProductState is global, so it is reset in finally, together with closing the pages.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CaseProductItemForRetailDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 拆零：单瓶没有库存、但有整箱商品（拆零关系 caseProductItemForRetail）时，扫单瓶的条码由库存检查转到
 * MainActivity.deductFromCaseProduct，向服务器发 unPackByNeedStock；服务器拆开一箱，应答里两件商品的新库存写进本地
 * product 表，单瓶随后进了购物车。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class UnpackCaseJobTest {
    /**
     * Fixed uids for the case and retail products; the rule and the assertions both refer to them.
     */
    private static final long CASE_UID = 7710001L;
    private static final long RETAIL_UID = 7710002L;
    private static final String RETAIL_BARCODE = "6977100000028";

    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    /**
     * Copies an existing demo product row, taking all other fields from it, then overrides uid,
     * name, barcode and stock and stores the copy; the found row itself is not changed.
     */
    private static Map<String, Object> product(DemoStore store, long uid, String name, String barcode, int stock) {
        Map<String, Object> row = new LinkedHashMap<>(store.findProductByBarcode("6900000000011"));
        row.put("uid", uid);
        row.put("name", name);
        row.put("barcode", barcode);
        row.put("stock", stock);
        store.putProduct(row);
        return row;
    }

    /**
     * Reads stock by uid from the local product table, where the unpack reply is written.
     */
    private static BigDecimal localStock(long uid) {
        return ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + uid}).getStock();
    }

    @Test
    public void shortRetailProductIsUnpackedFromItsCaseAndSold() throws Exception {
        // 后台：整箱 5 箱，每箱 24 瓶；单瓶库存 0
        DemoStore store = server.getStore();
        product(store, CASE_UID, "矿泉水550ml整箱", "6977100000011", 5);
        product(store, RETAIL_UID, "矿泉水550ml单瓶", RETAIL_BARCODE, 0);
        // The rule says one case of CASE_UID holds 24 of RETAIL_UID, with unit uid 0 on both
        // sides, under the store user's id.
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("userId", store.getUserInfo().get("id"));
        rule.put("uid", 7710003L);
        rule.put("caseProductUid", CASE_UID);
        rule.put("caseProductUnitUid", 0L);
        rule.put("caseItemProductUid", RETAIL_UID);
        rule.put("caseItemProductUnitUid", 0L);
        rule.put("caseItemProductQuantity", 24);
        store.addCaseProductItemForRetail(rule);
        // The try lets finally reset the global flag and close the pages even when an assertion
        // fails.
        try {
            final MainActivity main = host.signInShopManager(store);

            // 拆零关系随首次下载到了本机
            assertEquals(1, CaseProductItemForRetailDao.getInstance()
                    .queryItems("caseItemProductUid=?", new String[]{"" + RETAIL_UID}).size());
            // 拆零模式（代码里没有地方开启它，这里像开关打开那样设为 1）
            GlobalState.checkoutContext.caseProductState = 1;

            EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
            // The whole barcode is set at once after focusing the field, and the Enter key events
            // trigger the lookup.
            keyword.requestFocus();
            keyword.setText(RETAIL_BARCODE);
            keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

            assertTrue("拆零后单瓶进了购物车；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> {
                        List<Product> lines = GlobalState.checkoutContext.sellingData.resultPlus;
                        // Exactly one cart line is expected, and it must be the retail product,
                        // not the case.
                        return lines.size() == 1 && lines.get(0).getSdkProduct().getUid() == RETAIL_UID;
                    }, 30000));

            // 服务器收到一次拆零：单瓶、至少需要 1 瓶，拆开 1 箱
            List<Map<String, Object>> unpacks = store.getStockRecords("unpack");
            // Exactly one unpack record means the scan sent a single request to the server.
            assertEquals(1, unpacks.size());
            assertEquals(RETAIL_UID, ((Number) unpacks.get(0).get("caseItemProductUid")).longValue());
            // Read through String.valueOf, so the value compares the same whether it arrives as an
            // integer or a decimal.
            assertEquals(0, BigDecimal.ONE.compareTo(new BigDecimal(String.valueOf(unpacks.get(0).get("atLeastNeedCaseItemProductStock")))));
            assertEquals(CASE_UID, ((Number) unpacks.get(0).get("caseProductUid")).longValue());
            // 本地库存按应答改写：整箱 4，单瓶 24
            assertEquals(0, new BigDecimal(4).compareTo(localStock(CASE_UID)));
            assertEquals(0, new BigDecimal(24).compareTo(localStock(RETAIL_UID)));
        } finally {
            // The flag lives in shared global state, so it goes back to 0 to keep later tests off
            // the unpack path.
            GlobalState.checkoutContext.caseProductState = 0;
            host.closeAll();
        }
    }
}
