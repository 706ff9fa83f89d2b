package cn.valririo.www.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.vo.SdkProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

/**
 * The local database as the app opens it: PosApplication.initAccountData opens ValririoNew.db through
 * EncryptedDbHelper and DatabaseUpgrader brings the schema to version 58.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedDbHelperTest {

    @Test
    public void schemaComesUpAtVersion58() {
        PosApplication.initAccountData();

        assertEquals(58, EncryptedDbHelper.getDatabase().getVersion());
        for (String table : new String[]{"product", "category", "cashier", "ticket", "ticketitem", "hangOrder",
                "hangOrderItem", "payment", "promotionrule", "hangOrderRecord", "hangOrderItemRecord",
                "pickNumberSetting", "xmsmkTicket"}) {
            assertTrue(table, EncryptedDbHelper.tableExists(table));
        }
    }

    @Test
    public void savedProductIsFoundByBarcodeAndByKeyword() {
        PosApplication.initAccountData();
        // 收银员登录后才有购物车（CashierLoginActivity），商品搜索按它的销售模式过滤
        GlobalState.checkoutContext = new SellingManager();
        SdkProduct product = new SdkProduct(9001L);
        product.setName("冰红茶500ml");
        product.setBarcode("6921317905038");
        product.setPinyin("bhc");
        product.setSellPrice(new BigDecimal("3.50"));
        product.setEnable(1);
        product.setCategoryUid(11L);
        product.setCreatedDatetime("2026-01-01 08:00:00");
        ProductDao.getInstance().insertProduct(product, 0, false);

        // 扫码：只匹配条码；搜索框：条码、名称、拼音都匹配（MainSearchFragment 的调用）
        List<SdkProduct> scanned = ProductDao.getInstance().searchProductsForSale("6921317905038", 1, 0, 1);
        List<SdkProduct> searched = ProductDao.getInstance().searchProductsForSale("红茶", 0, 0, 1);
        List<SdkProduct> byPinyin = ProductDao.getInstance().searchProductsForSale("bhc", 0, 0, 1);

        assertEquals(1, scanned.size());
        assertEquals(9001L, scanned.get(0).getUid());
        assertEquals(0, new BigDecimal("3.5").compareTo(scanned.get(0).getSellPrice()));
        assertEquals(1, searched.size());
        assertEquals("冰红茶500ml", searched.get(0).getName());
        assertEquals(1, byPinyin.size());
        assertTrue(ProductDao.getInstance().searchProductsForSale("绿茶", 0, 0, 1).isEmpty());
    }

    @Test
    public void upgradeFromAnOlderVersionKeepsRows() {
        PosApplication.initAccountData();
        // A ticket table as an older release left it: no tax or service fee columns, schema 50,
        // saved app version 2.0.0. The schema changes here and in the upgrade run inside a
        // transaction: on this one open handle Android drops its cached statements (columnExists's
        // SELECT * FROM ticket) only for schema changes made while a transaction holds the
        // connection; at a real start the upgrade runs on a freshly opened file.
        EncryptedDbHelper.getDatabase().beginTransaction();
        EncryptedDbHelper.dropTable("ticket");
        EncryptedDbHelper.getDatabase().execSQL("CREATE TABLE ticket (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                + " sn TEXT, totalAmount DECIMAL(10,5), sentState INTEGER, UNIQUE(uid))");
        EncryptedDbHelper.getDatabase().execSQL("INSERT INTO ticket (uid, sn, totalAmount, sentState) VALUES (?, ?, ?, ?)",
                new Object[]{77L, "20260101080000001", "12.50", 1});
        EncryptedDbHelper.getDatabase().setTransactionSuccessful();
        EncryptedDbHelper.getDatabase().endTransaction();
        EncryptedDbHelper.setVersion(50);
        SettingsStore.setLocalVersion("2.0.0");

        EncryptedDbHelper.getDatabase().beginTransaction();
        EncryptedDbHelper.upgradeSchema();
        EncryptedDbHelper.getDatabase().setTransactionSuccessful();
        EncryptedDbHelper.getDatabase().endTransaction();

        assertEquals(58, EncryptedDbHelper.getDatabase().getVersion());
        assertTrue(EncryptedDbHelper.columnExists("ticket", "taxFee"));
        assertTrue(EncryptedDbHelper.columnExists("ticket", "serviceFee"));
        Cursor cursor = EncryptedDbHelper.getDatabase().rawQuery("SELECT sn, totalAmount, taxFee FROM ticket WHERE uid=?", new String[]{"77"});
        assertTrue(cursor.moveToFirst());
        assertEquals("20260101080000001", cursor.getString(0));
        assertEquals(0, new BigDecimal("12.5").compareTo(new BigDecimal(cursor.getString(1))));
        assertEquals(0, BigDecimal.ZERO.compareTo(new BigDecimal(cursor.getString(2))));
        cursor.close();
    }
}
