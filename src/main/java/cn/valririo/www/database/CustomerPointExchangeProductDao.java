/*
 * Keeps per-product point exchange values in the CustomerPointExchangeProduct table and reads them
 * back as ProductPointExchange objects. A lazily created singleton holds a database handle, and
 * createTable refreshes it from EncryptedDbHelper before issuing CREATE TABLE IF NOT EXISTS. query
 * runs the caller's where clause and arguments and copies only the product uid and point value
 * from each row.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomerPointExchangeProductDao {

    private SQLiteDatabase database;

    private static CustomerPointExchangeProductDao instance;

    private CustomerPointExchangeProductDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CustomerPointExchangeProductDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointExchangeProductDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("CustomerPointExchangeProduct");
        // The unique key is the pair of productUid and pointExchangeOneProduct, so one product may
        // appear in several rows with different point values. The point column is nullable and
        // SQLite treats NULLs as distinct, so rows with a NULL point value are not deduplicated.
        sql.append(" (")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("userId").append(" INT(10) NOT NULL,")
                .append("productUid").append(" INT(19) NOT NULL,")
                .append("pointExchangeOneProduct").append(" DECIMAL(10,2),")
                .append("UNIQUE(")
                .append("productUid").append(", ")
                .append("pointExchangeOneProduct").append(")")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public ArrayList<ProductPointExchange> query(String searchKeywords, String[] values) {
        ArrayList<ProductPointExchange> productPointExchanges = new ArrayList<>();

        LogUtil2.printLong("GGG database = " + database + ", tbname = CustomerPointExchangeProduct, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("CustomerPointExchangeProduct", null, searchKeywords, values, null, null, null);

        if (cursor != null) {

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Indices follow createTable's column order. Index 0 (id) and index 1 (userId)
                    // are not read, so the returned objects carry no user.
                    long productUid = cursor.getLong(2);
                    BigDecimal pointExchangeOneProduct = NumberUtil.toBigDecimal(cursor.getString(3));

                    ProductPointExchange productPointExchange = new ProductPointExchange();
                    productPointExchange.setProductUid(productUid);
                    productPointExchange.setPointExchangeOneProduct(pointExchangeOneProduct);

                    productPointExchanges.add(productPointExchange);
                }
            }

            cursor.close();
        }

        return productPointExchanges;
    }
}
