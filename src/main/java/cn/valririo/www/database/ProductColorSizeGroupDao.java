/*
 * Creates the productColorSizeGroup table through a lazily built singleton that keeps the database
 * handle from EncryptedDbHelper; createTable fetches that handle again before it runs its DDL.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductColorSizeGroupDao {
    private static ProductColorSizeGroupDao instance;
    private SQLiteDatabase db;

    private ProductColorSizeGroupDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static ProductColorSizeGroupDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeGroupDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        //创建普通表
        String sql = "CREATE TABLE IF NOT EXISTS productColorSizeGroup (uid INTEGER PRIMARY KEY";
        sql += ",type INTEGER DEFAULT 1";
        sql += ",groupName TEXT";
        sql += ",pinyin TEXT";
        sql += ",orderNumber INTEGER";
        sql += ");";
        db.execSQL(sql);

        return true;
    }
}
