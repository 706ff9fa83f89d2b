/*
 * Stores one row per product and unit pair in productUnitExchange, holding an exchange quantity
 * and the isBase, isRequest and enable flags, and reads rows back as SyncProductUnitExchange
 * objects. The query sorts by isBase descending, so for any filter the rows flagged as base come
 * first.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductUnitExchangeDao {
    private static ProductUnitExchangeDao instance;
    private SQLiteDatabase database;

    private ProductUnitExchangeDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductUnitExchangeDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitExchangeDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // A row inserted without the flags reads back with isBase 0, isRequest 0 and enable 1.
        // exchangeQuantity must be supplied.
        String sql = "CREATE TABLE IF NOT EXISTS productUnitExchange" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "productUid INTEGER," +
                "productUnitUid INTEGER," +
                "exchangeQuantity DECIMAL(10,2) NOT NULL," +
                "isBase INT(2) DEFAULT 0," +
                "isRequest INT(2) DEFAULT 0," +
                "enable INT(2) DEFAULT 1," +
                "UNIQUE(productUid, productUnitUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * @param searchKeywords selection clause
     * @param values         selection arguments; may be null when the clause has none
     * @return ArrayList<SyncProductUnitExchange>
     */
    public ArrayList<SyncProductUnitExchange> queryProductUnitExchanges(String searchKeywords, String[] values) {
        ArrayList<SyncProductUnitExchange> productUnitExchanges = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = productUnitExchange, searchKeywords = " + searchKeywords + ", values = " + values);
        // isBase DESC puts rows with isBase 1 ahead of the rest. For example, exchanges A with
        // isBase 0 and B with isBase 1 for one product come back as B, then A.
        Cursor cursor = database.query("productUnitExchange", null, searchKeywords, values, null, null, "isBase DESC");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Positions 1 to 7 follow the column order in createTable; the id at 0 is not
                    // read.
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    long productUnitUid = cursor.getLong(3);
                    String exchangeQuantityStr = cursor.getString(4);
                    BigDecimal exchangeQuantity = NumberUtil.parseDecimal(exchangeQuantityStr);
                    int isBase = cursor.getInt(5);
                    int isRequest = cursor.getInt(6);
                    int enable = cursor.getInt(7);

                    SyncProductUnitExchange productUnitExchange = new SyncProductUnitExchange();
                    productUnitExchange.setUserId(userId);
                    productUnitExchange.setProductUid(productUid);
                    productUnitExchange.setProductUnitUid(productUnitUid);
                    productUnitExchange.setExchangeQuantity(exchangeQuantity);
                    productUnitExchange.setIsBase(isBase);
                    productUnitExchange.setIsRequest(isRequest);
                    productUnitExchange.setEnable(enable);

                    productUnitExchanges.add(productUnitExchange);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productUnitExchanges;
    }
}
