/*
 * Creates the xmsmkCommData table, with at most one row per terminalMerchants value. This class
 * only creates the table; reads and writes happen elsewhere.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class XmsmkCommDataDao {
    private static XmsmkCommDataDao instance;

    private SQLiteDatabase database;

    private XmsmkCommDataDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized XmsmkCommDataDao getInstance() {
        if (instance == null) {
            instance = new XmsmkCommDataDao();
        }
        return instance;
    }

    /**
     * signPubKey and signPriKey are NULL unless set. The two lastHandover columns are declared
     * CHAR(14), but SQLite does not enforce that length.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        //noinspection SpellCheckingInspection
        String sql = "CREATE TABLE IF NOT EXISTS xmsmkCommData ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "terminalMerchants TEXT,"
                + "terminalNumber TEXT,"
                + "signPubKey TEXT DEFAULT NULL,"
                + "signPriKey TEXT DEFAULT NULL,"
                + "lastHandoverStartDatetime CHAR(14),"
                + "lastHandoverEndDatetime CHAR(14),"
                + "UNIQUE(terminalMerchants));";
        database.execSQL(sql);
        return true;
    }
}
