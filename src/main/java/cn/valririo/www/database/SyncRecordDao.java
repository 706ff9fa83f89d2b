/*
 * Stores sync records in the syncRecords table of the shared database, one row per text key. A
 * single lazily created instance holds the database handle, and createTable must run before the
 * other methods so the table exists. insert, update and updateState each call query on the key
 * first: insert writes only when no row is found, while update and updateState write only when one
 * is. query turns each cursor row into an SdkSyncRecord by column position, so it depends on the
 * column order that createTable declares.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkSyncRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class SyncRecordDao {

    private static SyncRecordDao mInstance;
    /**
     * Handle used by every read and write; the constructor sets it and createTable sets it again.
     */
    private SQLiteDatabase db;

    private SyncRecordDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized SyncRecordDao getInstance() {
        if (mInstance == null) {
            mInstance = new SyncRecordDao();
        }
        return mInstance;
    }

    public boolean createTable() {
        // Fetches the database again so that this instance's later reads and writes use the handle
        // that was current when the table was created.
        db = EncryptedDbHelper.getDatabase();
        // key is the primary key, so there is at most one row per key; id and uid have no
        // uniqueness constraint, and state is 0 when an insert omits it.
        String sql = "CREATE TABLE IF NOT EXISTS syncRecords"
                + "("

                + "id INTEGER, "
                + "uid INTEGER, "
                + "key TEXT PRIMARY KEY, "
                + "toUserId INTEGER, "
                + "userId INTEGER, "
                + "state INTEGER DEFAULT 0, "
                + "datetime TEXT, "
                + "createDate TEXT"

                + ");";

        db.execSQL(sql);
        return true;
    }

    // 插入一条同步记录，如果存在则放弃
    public synchronized void insert(SdkSyncRecord sr) {
        // Existence check by key: if a row for key "a1" is already stored, insert returns without
        // writing, so an existing row is never overwritten here.
        ArrayList<SdkSyncRecord> es = query("key=?", new String[]{sr.getKey()});

        if (es.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", sr.getId());
        values.put("uid", sr.getUid());
        values.put("key", sr.getKey());
        values.put("toUserId", sr.getToUserId());
        values.put("userId", sr.getUserId());
        values.put("state", sr.getState());
        values.put("datetime", sr.getDatetime());
        values.put("createDate", sr.getCreateDate());

        db.insert("syncRecords", null, values);
    }

    // 更新一条同步记录，如果存在则更新
    public synchronized void update(SdkSyncRecord sr) {
        ArrayList<SdkSyncRecord> es = query("key=?", new String[]{sr.getKey()});

        // With no row for this key the method returns, so update never creates a row.
        if (es.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", sr.getId());
        values.put("uid", sr.getUid());
        values.put("key", sr.getKey());
        values.put("toUserId", sr.getToUserId());
        values.put("userId", sr.getUserId());
        values.put("state", sr.getState());
        values.put("datetime", sr.getDatetime());
        values.put("createDate", sr.getCreateDate());

        db.update("syncRecords", values, "key=?", new String[]{sr.getKey()});
    }

    // 更新一条同步记录的状态，如果存在则更新
    public synchronized void updateState(String recordKey, int state) {
        ArrayList<SdkSyncRecord> es = query("key=?", new String[]{recordKey});

        if (es.size() == 0) {
            return;
        }
        // Only key and state are written, and the other columns keep their stored values; for
        // example updateState("a1", 2) on an existing row sets its state to 2 and leaves datetime
        // and createDate unchanged.
        ContentValues values = new ContentValues();
        values.put("key", recordKey);
        values.put("state", state);

        db.update("syncRecords", values, "key=?", new String[]{recordKey});
    }

    // 查找同步记录
    public ArrayList<SdkSyncRecord> query(String searchKeywords, String[] values) {
        ArrayList<SdkSyncRecord> syncRecordList = new ArrayList<>();

        // A null column list selects every column in table order, which the index reads below rely
        // on (0 id, 1 uid, 2 key, through 7 createDate); a null selection matches all rows.
        Cursor cur = db.query("syncRecords", null, searchKeywords,
                values, null, null, null);
        // When no cursor comes back or it has no rows, the result is an empty list, never null.
        if (null != cur) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    final long id = cur.getLong(0);
                    final long uid = cur.getLong(1);
                    final String key = cur.getString(2);
                    final long toUserId = cur.getLong(3);
                    final long userId = cur.getLong(4);
                    final int state = cur.getInt(5);
                    final String datetime = cur.getString(6);
                    final String createDate = cur.getString(7);

                    final SdkSyncRecord syncRecord = new SdkSyncRecord();
                    syncRecord.setId(id);
                    syncRecord.setUid(uid);
                    syncRecord.setKey(key);
                    syncRecord.setToUserId(toUserId);
                    syncRecord.setUserId(userId);
                    syncRecord.setState(state);
                    syncRecord.setDatetime(datetime);
                    syncRecord.setCreateDate(createDate);

                    syncRecordList.add(syncRecord);
                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return syncRecordList;
    }
}
