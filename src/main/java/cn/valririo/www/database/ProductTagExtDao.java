/*
 * Stores an optional tax percentage per product tag in producttagext, with at most one row per
 * productTagUid, and reads rows back as SyncProductTagExt objects. createTable refreshes the
 * shared database handle from EncryptedDbHelper before creating the table. queryProductTagExts
 * logs its arguments, runs the query and maps each row by column position.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductTagExt;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductTagExtDao {
    private static ProductTagExtDao instance;
    private SQLiteDatabase database;

    private ProductTagExtDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ProductTagExtDao getInstance() {
        if (instance == null) {
            instance = new ProductTagExtDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // taxPercent has no default value and may be NULL; the query keeps such a NULL as null
        // rather than turning it into zero.
        String sql = "CREATE TABLE IF NOT EXISTS producttagext" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10)," +
                "productTagUid BIGINT(19) NOT NULL," +
                "taxPercent DECIMAL(7,2) DEFAULT NULL," +
                "UNIQUE(productTagUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * @param searchKeywords selection clause
     * @param values         selection arguments; may be null when the clause has none
     * @return ArrayList<SyncProductTagExt>
     */
    public ArrayList<SyncProductTagExt> queryProductTagExts(String searchKeywords, String[] values) {
        ArrayList<SyncProductTagExt> productTagExts = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = producttagext, searchKeywords = " + searchKeywords + ", values = " + values);
        // Fetching all columns in table order makes positions 1 to 3 line up with userId,
        // productTagUid and taxPercent.
        Cursor cursor = database.query("producttagext", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productTagUid = cursor.getLong(2);

                    SyncProductTagExt productTagExt = new SyncProductTagExt();
                    productTagExt.setUserId(userId);
                    productTagExt.setProductTagUid(productTagUid);

                    // isNull is checked first so that a missing tax percent stays null. A stored
                    // value such as '13.00' is passed to NumberUtil.parseDecimal.
                    if (cursor.isNull(3)) {
                        productTagExt.setTaxPercent(null);
                    } else {
                        String taxPercent = cursor.getString(3);
                        productTagExt.setTaxPercent(NumberUtil.parseDecimal(taxPercent));
                    }

                    productTagExts.add(productTagExt);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productTagExts;
    }
}
