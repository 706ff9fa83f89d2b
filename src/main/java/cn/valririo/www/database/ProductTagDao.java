/*
 * Creates the producttag table, which holds tags by uid with a name and an orderIndex. Apart from
 * the shared lazily made instance and its database handle, this class only creates the table.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductTagDao {
    private static ProductTagDao instance;
    private SQLiteDatabase database;

    private ProductTagDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ProductTagDao getInstance() {
        if (instance == null) {
            instance = new ProductTagDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) allows at most one row per tag uid.
        String sql = "CREATE TABLE IF NOT EXISTS producttag" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid LONG," +
                "name TEXT," +
                "orderIndex INTEGER," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
