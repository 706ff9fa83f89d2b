/*
 * Feeds server push messages straight into SyncManager.handleSync, then checks the local tables
 * through the DAOs and the in-memory lists in GlobalState. One more test drives the poll loop
 * against the rule's server instead. Before each test the encrypted database is opened and the
 * tables these messages write to are created. After each test the SyncManager singleton is
 * destroyed. push builds the SdkSync envelope with only the id, the type number and the JSON body
 * set. The poll test changes static settings (pollIntervalMs, AppSettings.enableCashierShift) and
 * puts them back in its finally block, so later tests see the defaults.
 */
package cn.valririo.www.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.database.SyncRecordDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Messages pushed by the server, handed to SyncManager the way SocketSyncClient hands them on.
 * The app (ValririoApp) opens the local database at start.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    /**
     * The poll test reads this rule's store three times: for the session token, for the product it
     * changes, and for the key of the sync change it expects to be recorded.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    @Before
    public void openDatabase() {
        // Opened against the Robolectric application before any DAO call, so the units,
        // categories, products, images and sync records tables exist before handleSync writes into
        // them.
        EncryptedDbHelper.open(RuntimeEnvironment.getApplication());
        SyncRecordDao.getInstance().createTable();
        ProductUnitDao.getInstance().createTable();
        CategoryDao.getInstance().createTable();
        ProductDao.getInstance().createTables();
        ProductImageDao.getInstance().createTable();
    }

    @After
    public void destroySyncManager() {
        // Runs after every test. The poll test starts polling and never stops it itself, so it
        // relies on this teardown.
        SyncManager.getInstance().destroy();
    }

    /**
     * The id fills both of the first two fields, and the type number and JSON go in their slots;
     * the rest are zero or null. For example, push(140, 5, definition) passes 5, 5, 0, null, null,
     * 140, definition.
     */
    private static SdkSync push(int typeNumber, int id, String json) {
        return new SdkSync(id, id, 0, null, null, typeNumber, json, null, null, 0, 0);
    }

    @Test
    public void pushedDefinitionIsConsumedIntoItsTableAndTheCacheRefreshes() {
        // An insert of a unit, then an update of the same row by its 19-digit uid; the name holds
        // a quote, which must reach the table as a value, not as SQL.
        String definition = "{\"version\":\"android_pos_58\",\"syncDefinitionItems\":["
                + "{\"id\":1,\"actionName\":\"insert\",\"entityName\":\"SyncProductUnit\",\"assignExpressions\":["
                + "{\"field\":{\"name\":\"uid\"},\"parameter\":1234567890123456789,\"parameterType\":\"java.lang.Long\"},"
                + "{\"field\":{\"name\":\"userId\"},\"parameter\":7},"
                + "{\"field\":{\"name\":\"name\"},\"parameter\":\"箱\"},"
                + "{\"field\":{\"name\":\"enable\"},\"parameter\":1}]},"
                + "{\"id\":2,\"actionName\":\"update\",\"entityName\":\"SyncProductUnit\",\"assignExpressions\":["
                + "{\"field\":{\"name\":\"name\"},\"parameter\":\"大'箱\"}],"
                + "\"condition\":{\"conditionExpressions\":[{\"field\":{\"name\":\"uid\"},\"operator\":\"=\","
                + "\"serializedParameter\":\"1234567890123456789\",\"parameterType\":\"java.lang.Long\"}]}}]}";

        // The assertions read the table and the cache right after this call, with no looper
        // idling, so the definition has to be applied by the time handleSync returns.
        SyncManager.getInstance().handleSync(push(140, 5, definition), false);

        // The uid is compared as the full 19-digit string. If it had passed through JSON as a
        // double it would become 1234567890123456768, and no row would match.
        List<SyncProductUnit> units = ProductUnitDao.getInstance()
                .queryProductUnits("uid=?", new String[]{"1234567890123456789"});
        assertEquals(1, units.size());
        // The update item found the inserted row by uid, so the name is the one with the quote
        // rather than the inserted one. The value arrives unchanged, quote included.
        assertEquals("大'箱", units.get(0).getName());
        // The cache is checked apart from the table. A match needs both the uid and the updated
        // name, so a cached copy still holding the inserted name does not count.
        boolean cached = false;
        for (SyncProductUnit unit : GlobalState.productUnits) {
            cached |= unit.getUid() == 1234567890123456789L && "大'箱".equals(unit.getName());
        }
        assertTrue(cached);
    }

    @Test
    public void aFailingItemSkipsOnlyItselfAndTheRestOfTheDefinitionIsApplied() {
        // A hang order marked without its pay method code, then a new unit in the same definition.
        String definition = "{\"version\":\"android_pos_58\",\"syncDefinitionItems\":["
                + "{\"id\":1,\"actionName\":\"update\",\"entityName\":\"SyncHangOrder\",\"assignExpressions\":["
                + "{\"field\":{\"name\":\"hangOrderUid\"},\"serializedParameter\":\"123\",\"parameterType\":\"java.lang.Long\"}]},"
                + "{\"id\":2,\"actionName\":\"insert\",\"entityName\":\"SyncProductUnit\",\"assignExpressions\":["
                + "{\"field\":{\"name\":\"uid\"},\"parameter\":1234567890123450001,\"parameterType\":\"java.lang.Long\"},"
                + "{\"field\":{\"name\":\"userId\"},\"parameter\":7},"
                + "{\"field\":{\"name\":\"name\"},\"parameter\":\"托\"},"
                + "{\"field\":{\"name\":\"enable\"},\"parameter\":1}]}]}";

        // The first item cannot be applied; the test then checks that the second item's unit still
        // reached the cache.
        SyncManager.getInstance().handleSync(push(140, 8, definition), false);

        // Checked first so that a null list fails this assertion instead of throwing in the loop
        // below.
        assertTrue(GlobalState.productUnits != null);
        boolean cached = false;
        for (SyncProductUnit unit : GlobalState.productUnits) {
            cached |= unit.getUid() == 1234567890123450001L && "托".equals(unit.getName());
        }
        assertTrue(cached);
    }

    @Test
    public void pushedProductChangeLandsInTheProductTable() {
        // Two messages with different type numbers carry the same uid 880001. Afterwards exactly
        // one row must exist, holding the second message's name.
        SyncManager.getInstance().handleSync(push(10, 6,
                "[{\"uid\":880001,\"name\":\"可乐\",\"barcode\":\"6901234567890\",\"sellPrice\":3.5,\"enable\":1}]"), false);
        SyncManager.getInstance().handleSync(push(11, 7,
                "[{\"uid\":880001,\"name\":\"可乐 330ml\",\"barcode\":\"6901234567890\",\"sellPrice\":4,\"enable\":1}]"), false);

        List<SdkProduct> products = ProductDao.getInstance().queryProducts("uid=?", new String[]{"880001"});
        assertEquals(1, products.size());
        assertEquals("可乐 330ml", products.get(0).getName());
    }

    @Test
    public void pollAppliesTheProductsChangedOnTheServer() throws Exception {
        // Account data is initialised, then an account with a token is set on GlobalState. The
        // token is the session the store opens, passed through JSON to turn it into a
        // ValririoTocken.
        PosApplication.initAccountData();
        ValririoAccount account = new ValririoAccount("demo", "demo123", true);
        account.setValririoTocken(JsonUtil.getInstance().fromJson(
                JsonUtil.getInstance().toJson(server.getStore().openSession().toToken()), ValririoTocken.class));
        GlobalState.valririoAccount = account;
        ApiUrlConfig.extras.put("account", "demo");
        // Saved so the finally block can restore it; the field is static and would otherwise stay
        // at 300 ms for later tests.
        long interval = SyncManager.pollIntervalMs;
        try {
            // 店铺开着506选项时，主界面（MainActivity）启动轮询：先取轮询初始数据，应答后每 pollIntervalMs 查一次
            AppSettings.enableCashierShift = true;
            SyncManager.pollIntervalMs = 300;
            SyncManager.getInstance().startSyncIfEnabled();
            long end = System.currentTimeMillis() + 30000;
            // Between checks the main looper is idled and the thread sleeps 20 ms, so queued
            // main-thread work from the start can run. One 30-second deadline, end, covers this
            // wait and the product wait below.
            while (!SyncManager.getInstance().isPolling() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            // 后台改了可乐的名称和售价
            Map<String, Object> cola = server.getStore().findProductByBarcode("6900000000028");
            // The store's product is changed and written back with putProduct. The next poll has
            // to bring the new name and price into the local table.
            cola.put("name", "可乐330ml罐装");
            cola.put("sellPrice", 4.2);
            server.getStore().putProduct(cola);

            List<SdkProduct> products = ProductDao.getInstance().queryProducts("uid=?", new String[]{"6900000000028"});
            // The query is repeated on each pass until the new name appears or the deadline
            // passes. In the latter case the asserts below report the last query's result.
            while ((products.isEmpty() || !"可乐330ml罐装".equals(products.get(0).getName()))
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                products = ProductDao.getInstance().queryProducts("uid=?", new String[]{"6900000000028"});
            }
            assertEquals(1, products.size());
            assertEquals("可乐330ml罐装", products.get(0).getName());
            // compareTo ignores scale, so a stored 4.20 still equals 4.2.
            assertEquals(0, new BigDecimal("4.2").compareTo(products.get(0).getSellPrice()));
            // 轮询处理过的键记为1，等待确认
            String key = (String) server.getStore().findSyncChangesAfter(0, 1).get(0).get("key");
            // Exactly one local sync record must carry the store's change key with state 1. A
            // missing or duplicated record fails.
            assertEquals(1, SyncRecordDao.getInstance().query("key=? AND state=?", new String[]{key, "1"}).size());
        } finally {
            // Restored in finally so that a failed assertion does not leave the short interval or
            // cashier shift switched on for other tests.
            SyncManager.pollIntervalMs = interval;
            AppSettings.enableCashierShift = false;
        }
    }
}
