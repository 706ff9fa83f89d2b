/*
 * Declares the broadcastvoice table, with one row per voiceId; the class has no read or write
 * methods, so createTable is all it does. Its singleton and database handle follow the same
 * pattern as the other DAOs, with createTable refreshing the handle first.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class BroadcastVoiceDao {
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    private static BroadcastVoiceDao dao;

    private BroadcastVoiceDao() {
    }

    public synchronized static BroadcastVoiceDao getInstance() {
        if (dao == null) {
            dao = new BroadcastVoiceDao();
        }

        return dao;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS broadcastvoice ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "voiceId INTEGER,"
                        + "addTime TEXT,"
                        + "content TEXT,"
                        + "isSelect INTEGER,"
                        + "type INT(1),"
                        + "UNIQUE(voiceId)"
                        + ");");
        return true;
    }

}
