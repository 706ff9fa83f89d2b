/*
 * Keeps product units in productUnit, one row per unit uid, and reads them back as SyncProductUnit
 * objects sorted by orderIndex. queryEnabledProductUnits narrows the general query to rows whose
 * enable column equals 1. The shared instance holds the handle from EncryptedDbHelper, and
 * createTable refreshes it.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.log.LogUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductUnitDao {
    private static ProductUnitDao instance;
    private SQLiteDatabase database;

    private ProductUnitDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductUnitDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS productUnit" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "name VARCHAR(32)," +
                "enable INTEGER," +
                "orderIndex INTEGER," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * @param searchKeywords selection clause
     * @param values         selection arguments; may be null when the clause has none
     * @return ArrayList<SyncProductUnit>
     */
    public ArrayList<SyncProductUnit> queryProductUnits(String searchKeywords, String[] values) {
        ArrayList<SyncProductUnit> productUnits = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = productUnit, searchKeywords = " + searchKeywords + ", values = " + values);
        // Sorting by orderIndex ascending returns units in that order. Rows with equal orderIndex
        // have no fixed order among themselves.
        Cursor cursor = database.query("productUnit", null, searchKeywords, values, null, null, "orderIndex ASC");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productUnitUid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    // enable and orderIndex are looked up by column name, while userId, uid and
                    // name are read at positions 1 to 3. Both ways agree with the column order in
                    // createTable.
                    Integer enable = cursor.getInt(cursor.getColumnIndex("enable"));
                    Integer orderIndex = cursor.getInt(cursor.getColumnIndex("orderIndex"));

                    SyncProductUnit productUnit = new SyncProductUnit();
                    productUnit.setUserId(userId);
                    productUnit.setUid(productUnitUid);
                    productUnit.setName(name);
                    productUnit.setEnable(enable);
                    productUnit.setOrderIndex(orderIndex);

                    productUnits.add(productUnit);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productUnits;
    }

    public ArrayList<SyncProductUnit> queryEnabledProductUnits() {
        // The argument is bound as the text '1'. Because the enable column has INTEGER affinity,
        // SQLite compares it numerically, so it matches a stored 1.
        return queryProductUnits("enable=?", new String[]{"1"});
    }
}
