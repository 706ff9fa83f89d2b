/*
 * Singleton that appends sync messages to the syncLog table and trims old ones. Each insert stores
 * the message type, JSON and next query time with a client timestamp taken at insert time. When
 * the message carries a next query time, it then deletes rows whose nextQueryTime is earlier than
 * three days before that time.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkSyncWrap;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SyncLogDao {
    private static SyncLogDao instance;
    private SQLiteDatabase database;
    private SyncLogDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static SyncLogDao getInstance() {
        if (instance == null) {
            instance = new SyncLogDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // There is no unique column, so every insert adds a new row.
        String cmd = "CREATE TABLE IF NOT EXISTS syncLog (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgType TEXT,"
                + "json TEXT,"
                + "nextQueryTime TEXT,"
                + "clientTime TEXT);";
        database.execSQL(cmd);
        return true;
    }
    /**
     * SyncLog插入
     *
     */
    public synchronized void insert(SdkSyncWrap syncWrap) {
        if (syncWrap == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgType", syncWrap.getMsgType());
        values.put("json", syncWrap.getJson());
        values.put("nextQueryTime", syncWrap.getNextQueryTime());
        // clientTime is the device's current time, formatted by DateUtils when the row is written,
        // not a value from the message.
        values.put("clientTime", DateUtils.formatDateTime(System.currentTimeMillis()));


        database.insert("syncLog", null, values);

        // Pruning runs only when a next query time is present and DateUtils returns a cutoff. The
        // < comparison is on text, and rows whose nextQueryTime is NULL never match, so they are
        // never deleted here.
        if (syncWrap.getNextQueryTime() != null) {
            String cTime = DateUtils.getThreeDaysBefore(syncWrap.getNextQueryTime());
            LogUtil2.printLong("jcs--->sync dateSubThree = "+cTime);
            if (cTime != null) {
                database.delete("syncLog", "nextQueryTime < ?", new String[]{cTime});
            }
        }
    }
}
