/*
 * Reads API configuration rows from the apiconfig table. Each row holds a custom JSON string for
 * one type number of one user, and UNIQUE(userId, typeNumber) allows one row per pair.
 * queryConfigs maps the columns by position into SyncApiConfig; the class performs no writes, and
 * createTable must run first and refreshes the shared handle.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncApiConfig;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * api配置数据访问对象
 */
public class SyncApiConfigDao {
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();
    private static SyncApiConfigDao instance;

    private SyncApiConfigDao() {
    }

    public  synchronized static  SyncApiConfigDao getInstance() {
        if (instance == null) {
            instance = new SyncApiConfigDao();
        }
        return instance;
    }

    /**
     * typeNumber is NOT NULL and customJson defaults to NULL; SQLite does not enforce the
     * VARCHAR(1024) length.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS apiconfig ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId INTEGER,"
                        + "typeNumber INT(10) NOT NULL,"
                        + "customJson VARCHAR(1024) DEFAULT NULL,"
                        + "UNIQUE(userId, typeNumber)"
                        + ");");

        return true;
    }

    /**
     * where and whereArgs come from the caller; a null where returns every row.
     */
    public List<SyncApiConfig> queryConfigs(String where, String[] whereArgs){

        List<SyncApiConfig> list = new LinkedList<SyncApiConfig>();

        String tableName = "apiconfig";
        String[] columns = null;
        Cursor c = database.query(tableName, columns, where, whereArgs, null,
                null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                for (; !c.isAfterLast(); c.moveToNext()) {
                    // Index 1 skips id. userId is read as an int and boxed into Integer, and
                    // typeNumber and customJson follow in createTable order.
                    int index = 1;
                    Integer userId = c.getInt(index++);

                    int typeNumber = c.getInt(index++);

                    String customJson = c.getString(index++);

                    SyncApiConfig config = new SyncApiConfig();
                    config.setUserId(userId);
                    config.setTypeNumber(typeNumber);
                    config.setCustomJson(customJson);
                    list.add(config);
                }
            }
            c.close();
        }

        return list;
    }
}
