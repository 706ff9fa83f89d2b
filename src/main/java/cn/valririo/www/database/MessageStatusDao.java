/*
 * Stores one integer status per message uid in the msgStatus table. saveStatus looks the uid up
 * and then calls insertStatus or updateStatus. Each of those checks again for an existing row, so
 * an insert on an existing uid and an update on a missing uid both do nothing. queryStatuses reads
 * rows back into MessageStatus objects.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.MessageStatus;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MessageStatusDao {
    private static MessageStatusDao instance;
    private SQLiteDatabase database;

    private MessageStatusDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    synchronized public static MessageStatusDao getInstance() {
        if (null == instance) {
            instance = new MessageStatusDao();
        }

        return instance;
    }

    /**
     * UNIQUE(msgUid) allows at most one status row per message.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        final String sql = "CREATE TABLE IF NOT EXISTS msgStatus " +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgUid INTEGER," +
                "status INT(2) DEFAULT 0,"+
                "UNIQUE(msgUid)" +
                ");";
        database.execSQL(sql);

        return true;
    }

    /**
     * Keeps the first status written: if a row already exists, the method returns and the new
     * status is dropped.
     */
    public synchronized void insertStatus(long msgUid, int status) {
        final String sql = "msgUid=?";
        final String[] keywords = new String[] {""+msgUid};
        final List<MessageStatus> statuses = queryStatuses(sql, keywords);
        if(statuses.size() > 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("msgUid", msgUid);
        cv.put("status", status);

        database.insert("msgStatus", null, cv);
    }

    /**
     * Changes only an existing row. For example, with 7→0 stored, updateStatus(7, 1) leaves 7→1,
     * while updateStatus(8, 1) with no row for 8 writes nothing.
     */
    public synchronized void updateStatus(long msgUid, int status) {
        String sql = "msgUid=?";
        String[] kws = new String[]{"" + msgUid};
        List<MessageStatus> statuses = queryStatuses(sql, kws);
        if(statuses.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgUid", msgUid );
        values.put("status", status);

        sql = "msgUid=?";
        kws = new String[]{"" + msgUid};
        database.update("msgStatus", values, sql, kws);
    }

    /**
     * Reads columns 1 and 2 by index and skips the id column. A null otherSql returns every row.
     */
    public ArrayList<MessageStatus> queryStatuses(String otherSql, String[] kws) {
        ArrayList<MessageStatus> statuses = new ArrayList<>();

        Cursor cursor = database.query("msgStatus", null, otherSql, kws, null, null, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long msgUid = cursor.getLong(1);
                    int status = cursor.getInt(2);
                    MessageStatus messageStatus = new MessageStatus();
                    messageStatus.setMsgUid(msgUid);
                    messageStatus.setStatus(status);
                    statuses.add(messageStatus);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return statuses;
    }

    /**
     * Upserts the status. saveStatus(42, 1) with no row inserts 42→1, and a later saveStatus(42,
     * 2) updates it to 2.
     */
    public void saveStatus(long msgUid, int status) {
        String sql = "msgUid=?";
        String[] kws = new String[] {""+msgUid};

        List<MessageStatus> statuses = queryStatuses(sql, kws);
        if(statuses.size() == 0) {
            insertStatus(msgUid, status);
        } else {
            updateStatus(msgUid, status);
        }
    }
}
