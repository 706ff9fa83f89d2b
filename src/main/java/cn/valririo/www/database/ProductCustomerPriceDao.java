/*
 * Stores customer-specific product prices in productcustomerprice and picks the price that applies
 * to a given product, category and customer. queryPrice selects every column of the matching rows,
 * maps each one by position, and then looks only at the first row to decide whether to return it.
 * Whether a non-salable row still counts depends on GlobalState.isWholesaleIndustry. The singleton
 * keeps the database handle from EncryptedDbHelper, and createTable fetches it again before it
 * runs its DDL.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商品客户价格Dao.
 *
 */
public class ProductCustomerPriceDao {

    private SQLiteDatabase db;
    private static ProductCustomerPriceDao instance;

    public static synchronized ProductCustomerPriceDao getInstance() {
        if (instance == null) {
            instance = new ProductCustomerPriceDao();
        }

        return instance;
    }

    private ProductCustomerPriceDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        //创建普通表
        String sql = "CREATE TABLE IF NOT EXISTS productcustomerprice (id INTEGER PRIMARY KEY AUTOINCREMENT";
        sql += ",uid BIGINT(19) NOT NULL";
        sql += ",userId INT(10) NOT NULL";//2
        sql += ",productUid BIGINT(19) NOT NULL";//3
        sql += ",customerUserId INT(10) DEFAULT NULL";//4
        sql += ",categoryUid BIGINT(19) NOT NULL";//5
        sql += ",price DECIMAL(13,5)";//6
        // customerUid is at position 7, salable at 8, minQuantity at 9 and baseQuantity at 10,
        // following the numbered columns above.
        sql += ",customerUid INTEGER";
        sql += ",salable INT";
        sql += ",minQuantity DECIMAL";
        sql += ",baseQuantity DECIMAL";

        // uid must be unique, but the table does not stop several rows from sharing the same
        // product, category and customer.
        sql += ",UNIQUE(uid)";
        sql += ");";
        db.execSQL(sql);
        return true;
    }

    public SyncProductCustomerPrice queryPrice(long productUid, long categoryUid, long customerUid) {
        // The argument order matches the placeholders: product, category, then customer.
        String[] values = new String[]{"" + productUid, "" + categoryUid, "" + customerUid};
        ArrayList<SyncProductCustomerPrice> syncProductCustomerPrices = new ArrayList<>();
        Cursor cursor = db.query("productcustomerprice", null, "productUid=? AND categoryUid=? AND customerUid=?", values,
                null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long pProductUid = cursor.getLong(3);
                    // A NULL customerUserId reads as 0.
                    int customerUserId = cursor.getInt(4);
                    long pCategoryUid = cursor.getLong(5);
                    String priceStr = cursor.getString(6);
                    long customerUid1 = cursor.getLong(7);
                    int salable = cursor.getInt(8);
                    String minQuantityStr = cursor.getString(9);
                    String baseQuantityStr = cursor.getString(10);

                    //设置属性
                    SyncProductCustomerPrice productCustomerPrice = new SyncProductCustomerPrice();
                    productCustomerPrice.setId(id);
                    productCustomerPrice.setUid(uid);
                    productCustomerPrice.setUserId(userId);
                    productCustomerPrice.setProductUid(pProductUid);
                    productCustomerPrice.setCustomerUserId(customerUserId);
                    productCustomerPrice.setCategoryUid(pCategoryUid);
                    // A NULL price stays null, which the checks below treat as no usable price; a
                    // NULL minimum or base quantity defaults to 1.
                    productCustomerPrice.setPrice(priceStr == null ? null : NumberUtil.parseDecimal(priceStr));
                    productCustomerPrice.setCustomerUid(customerUid1);
                    productCustomerPrice.setSalable(salable);
                    productCustomerPrice.setMinQuantity(minQuantityStr == null ? BigDecimal.ONE : NumberUtil.parseDecimal(minQuantityStr));
                    productCustomerPrice.setBaseQuantity(baseQuantityStr == null ? BigDecimal.ONE : NumberUtil.parseDecimal(baseQuantityStr));

                    syncProductCustomerPrices.add(productCustomerPrice);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Only the first row is checked, and no ordering is given. A salable row with a price is
        // returned whatever the industry.
        if (ListUtil.isNotEmpty(syncProductCustomerPrices)) {
            SyncProductCustomerPrice productCustomerPrice = syncProductCustomerPrices.get(0);
            if (productCustomerPrice.getSalable() == 1 && productCustomerPrice.getPrice() != null) {
                return productCustomerPrice;
            }
        }
        // Reaching here means the first row is missing, not salable, or has no price. In wholesale
        // mode the same test is repeated, so such a row yields null. In other modes a price alone
        // is enough: a row with salable 0 and price 8.50 is returned.
        if (ListUtil.isNotEmpty(syncProductCustomerPrices)) {
            SyncProductCustomerPrice productCustomerPrice = null;
            productCustomerPrice = syncProductCustomerPrices.get(0);
            if (GlobalState.isWholesaleIndustry()) {// 客户价格
                if (productCustomerPrice.getSalable() == 1 && productCustomerPrice.getPrice() != null) {
                    return productCustomerPrice;
                }
            } else {
                if (productCustomerPrice.getPrice() != null) {
                    return productCustomerPrice;
                }
            }
        }
        // Null covers no matching rows as well as a first row that failed the checks above.
        return null;
    }

}
