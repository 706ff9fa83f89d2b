/*
 * Creates the productColorSizeBase table through a lazily built singleton that keeps the database
 * handle from EncryptedDbHelper; createTable fetches that handle again before it runs its DDL.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductColorSizeBaseDao {
    private static ProductColorSizeBaseDao instance;
    private SQLiteDatabase db;

    private ProductColorSizeBaseDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static ProductColorSizeBaseDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeBaseDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        //创建普通表
        String sql = "CREATE TABLE IF NOT EXISTS productColorSizeBase (id INTEGER PRIMARY KEY";
        sql += ",userId INTEGER";
        sql += ",name TEXT";
        sql += ",pinyin TEXT";
        sql += ",type INTEGER DEFAULT 1";
        sql += ",number NVARCHAR";
        sql += ");";
        db.execSQL(sql);

        return true;
    }
}
