/*
 * Creates the xmsmkTicket table, which holds one row per transaction keyed by a unique txnId. The
 * class only creates the table.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class XmsmkTicketDao {
    private static XmsmkTicketDao instance;

    private SQLiteDatabase database;

    private XmsmkTicketDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized XmsmkTicketDao getInstance() {
        if (instance == null) {
            instance = new XmsmkTicketDao();
        }
        return instance;
    }

    /**
     * UNIQUE(txnId) makes a second plain insert with the same txnId fail with a constraint error.
     * txnAmt and sentState are stored as integers.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        //noinspection SpellCheckingInspection
        String sql = "CREATE TABLE IF NOT EXISTS xmsmkTicket ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "txnId INTEGER,"
                + "userUid TEXT,"
                + "bizType TEXT,"
                + "txnAmt INTEGER,"
                + "payTime TEXT,"
                + "payType TEXT,"
                + "txnChannel TEXT,"
                + "sentState INTEGER,"
                + "phoneMd5 TEXT,"
                + "respCode TEXT,"
                + "payResult TEXT,"
                + "settleDate TEXT,"
                + "UNIQUE(txnId));";
        database.execSQL(sql);
        return true;
    }
}
