/*
 * Creates the productquickadd table and offers no reads or writes of its rows. uid has no UNIQUE
 * constraint, so several rows may share one uid.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductQuickAddDao {
    private static ProductQuickAddDao mInstance;

    private SQLiteDatabase database;

    private ProductQuickAddDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ProductQuickAddDao getInstance() {
        if (mInstance == null) {
            mInstance = new ProductQuickAddDao();
        }

        return mInstance;
    }

    /**
     * Reassigns the shared handle before creating the table; IF NOT EXISTS makes repeat calls
     * harmless.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS productquickadd (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "categoryName TEXT,"
                + "categoryUid INTEGER,"
                + "barcode TEXT,"
                + "uid INTEGER,"
                + "areaName TEXT);";
        database.execSQL(sql);

        return true;
    }


}
