/*
 * Keeps one stock figure per product in productStocks and copies it onto the product table.
 * resetTable drops and recreates the table, and insertStocks fills it in a single transaction.
 * syncStockToProduct then overwrites product.stock from it, and queryNotExistProductUids lists
 * stocked uids that have no product row.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductStockDao {
    private static ProductStockDao instance;
    private SQLiteDatabase database;

    private ProductStockDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductStockDao getInstance() {
        if (instance == null) {
            instance = new ProductStockDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS productStocks" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "productUid INTEGER," +
                "stock DECIMAL(10,5)," +
                "UNIQUE(productUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Dropping and recreating empties the table, so a following insertStocks can load a full list
     * without clashing with earlier rows on UNIQUE(productUid).
     */
    public boolean resetTable() {
        if (EncryptedDbHelper.tableExists("productStocks")) {
            EncryptedDbHelper.dropTable("productStocks");
        }

        createTable();
        return true;
    }

    public synchronized void insertStocks(ProductStock[] productStocks) {
        // The whole array is written in one transaction, so the batch commits once instead of once
        // per row.
        database.beginTransaction();
        for (ProductStock productStock : productStocks) {
            ContentValues values = new ContentValues();
            values.put("productUid", productStock.getProductUid());
            values.put("stock", NumberUtil.formatStock(productStock.getStock()));
            database.insert("productStocks", null, values);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void syncStockToProduct() {
        // Every product row is updated. A product with no matching productStocks row gets NULL
        // stock from the subquery.
        String sql = "UPDATE product SET stock=(SELECT stock FROM productStocks WHERE product.uid=productStocks.productUid)";
        database.execSQL(sql);
    }

    public Cursor queryNotExistProductUids() {
        String SQL = "notExistProductUids";
        EncryptedDbHelper.dropTable(SQL);
        // The helper table is rebuilt on each call, so it reflects productStocks at that moment.
        // The caller receives an open cursor over it and is responsible for closing it.
        database.execSQL("CREATE TABLE notExistProductUids AS SELECT productUid FROM productStocks ps WHERE ps.productUid NOT IN (SELECT uid FROM product)");
        return database.query(SQL, null, null, null, null, null, null);
    }
}
