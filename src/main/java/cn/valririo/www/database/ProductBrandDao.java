/*
 * Handles the productBrand table: createTable defines it with one row per uid, and query turns
 * matching rows into SdkProductBrand objects. One instance is created lazily on the first
 * getInstance call and keeps the handle from EncryptedDbHelper; createTable fetches that handle
 * again.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkProductBrand;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 品牌Dao
 */

public class ProductBrandDao {
    private static ProductBrandDao instance;
    private SQLiteDatabase database;

    private ProductBrandDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Builds the single instance on first use and returns the same one after that.
     */
    public static ProductBrandDao getInstance() {
        if (instance == null) {
            instance = new ProductBrandDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS productBrand")
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("userId INTEGER,")
                .append("uid BIGINT(19),")
                .append("name TEXT,")
                .append("UNIQUE(uid)")
                .append(");");
        database.execSQL(sb.toString());
        return true;
    }

    public ArrayList<SdkProductBrand> query(String searchKeywords, String[] values) {
        ArrayList<SdkProductBrand> productBrands = new ArrayList<SdkProductBrand>();
        // The selection string and values go straight to the query; null for both returns every
        // brand, in no fixed order.
        Cursor cursor = database.query("productBrand", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Unlike the other readers in this package, this one also copies the row id
                    // from column 0; userId, uid and name follow in columns 1 to 3.
                    final int id = cursor.getInt(0);
                    final int userId = cursor.getInt(1);
                    final long uid = cursor.getLong(2);
                    final String name = cursor.getString(3);

                    SdkProductBrand item = new SdkProductBrand();
                    item.setId(id);
                    item.setUserId(userId);
                    item.setUid(uid);
                    item.setName(name);

                    productBrands.add(item);

                    cursor.moveToNext();
                }
            }
            // Closed after reading so the cursor is released even when it has no rows.
            cursor.close();
        }
        return productBrands;
    }
}
