/*
 * Creates the xmsmkWhiteList table of mobile entries; the class does nothing else.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class XmsmkWhiteListDao {
    private static XmsmkWhiteListDao instance;

    private SQLiteDatabase database;

    private XmsmkWhiteListDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized XmsmkWhiteListDao getInstance() {
        if (instance == null) {
            instance = new XmsmkWhiteListDao();
        }
        return instance;
    }

    /**
     * UNIQUE(mobile) keeps each mobile at most once, so a plain insert of a duplicate fails.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        //noinspection SpellCheckingInspection
        String sql = "CREATE TABLE IF NOT EXISTS xmsmkWhiteList ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "mobile TEXT,"
                + "updateTime TEXT,"
                + "UNIQUE(mobile));";
        database.execSQL(sql);
        return true;
    }
}
