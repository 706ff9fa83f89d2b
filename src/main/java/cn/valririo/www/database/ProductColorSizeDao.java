/*
 * Creates the productColorSize table through a lazily built singleton that keeps the database
 * handle from EncryptedDbHelper; createTable fetches that handle again before it runs its DDL.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductColorSizeDao {
    private static ProductColorSizeDao instance;
    private SQLiteDatabase db;

    private ProductColorSizeDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static ProductColorSizeDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        //创建普通表
        String sql = "CREATE TABLE IF NOT EXISTS productColorSize (id INTEGER PRIMARY KEY AUTOINCREMENT";
        sql += ",name TEXT";
        sql += ",pinyin TEXT";
        sql += ",orderNumber INTEGER";
        sql += ",type INTEGER DEFAULT 1";
        sql += ",groupUid INTEGER";
        sql += ",number NVARCHAR";
        sql += ");";
        db.execSQL(sql);

        return true;
    }
}
