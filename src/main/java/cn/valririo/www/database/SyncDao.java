/*
 * Singleton over the sync table, which stores sync records between two users, each with a JSON
 * payload and confirmation and sent flags. The from and to users are flattened into id, account
 * and company columns. insert adds a record only when its uid is new, and update rewrites a record
 * only when its uid exists; both probe with query first. query rebuilds SdkUser and SdkSync
 * objects, newest first, and count returns how many rows match. createTable refreshes the database
 * handle the other methods use.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class SyncDao {
    private static SyncDao instance;
    private SQLiteDatabase database;

    private SyncDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static SyncDao getInstance() {
        if (instance == null) {
            instance = new SyncDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) makes uid the logical key that insert and update look up. syncTypeNumber,
        // confirmed and hasSent default to 0.
        String cmd = "CREATE TABLE IF NOT EXISTS sync (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "stockFlowId INTEGER,"
                + "fromUserId INTEGER,"
                + "toUserId INTEGER,"
                + "syncTypeNumber INTEGER DEFAULT 0,"
                + "json TEXT,"
                + "datetime TEXT,"
                + "remarks TEXT,"
                + "confirmed INTEGER DEFAULT 0,"
                + "hasSent INTEGER DEFAULT 0,"
                + "fromUser TEXT,"
                + "toUser TEXT,"
                + "fromUserCompany TEXT,"
                + "toUserCompany TEXT,"
                + "UNIQUE(uid));";
        database.execSQL(cmd);
        return true;
    }

    public synchronized void insert(SdkSync sync) {
        // The probe and the insert run inside one synchronized method on the singleton, so two
        // threads cannot both see the uid as missing. A record whose uid already exists is
        // silently ignored.
        List<SdkSync> syncs = query("uid=?", new String[]{sync.getUid() + ""});
        if (syncs.size() > 0) {
            return;
        }
        SdkUser fromSdkUser = sync.getFromSdkUser();
        SdkUser toSdkUser = sync.getToSdkUser();
        ContentValues values = new ContentValues();
        // The id column is written from the object rather than left to AUTOINCREMENT.
        values.put("id", sync.getId());
        values.put("uid", sync.getUid());
        values.put("stockFlowId", sync.getStockFlowId());
        // Both users must be non-null, since their id, account and company are read without
        // checks.
        values.put("fromUserId", fromSdkUser.getId());
        values.put("toUserId", toSdkUser.getId());
        values.put("syncTypeNumber", sync.getSyncTypeNumber());
        values.put("json", sync.getJson());
        values.put("datetime", sync.getDatetime());
        values.put("remarks", sync.getRemarks());
        values.put("confirmed", sync.getConfirmed());
        values.put("hasSent", sync.getHasSent());
        values.put("fromUser", fromSdkUser.getAccount());
        values.put("toUser", toSdkUser.getAccount());

        values.put("fromUserCompany", fromSdkUser.getCompany());
        values.put("toUserCompany", toSdkUser.getCompany());

        database.insert("sync", null, values);
    }

    public synchronized void update(SdkSync sync) {
        // Rows are matched by uid, not id. For an unknown uid this returns without writing, so
        // update never inserts.
        List<SdkSync> syncs = query("uid=?", new String[]{sync.getUid() + ""});
        if (syncs.size() == 0) {
            return;
        }
        SdkUser fromSdkUser = sync.getFromSdkUser();
        SdkUser toSdkUser = sync.getToSdkUser();
        ContentValues values = new ContentValues();
        values.put("id", sync.getId());
        values.put("uid", sync.getUid());
        values.put("stockFlowId", sync.getStockFlowId());
        values.put("fromUserId", fromSdkUser.getId());
        values.put("toUserId", toSdkUser.getId());
        values.put("syncTypeNumber", sync.getSyncTypeNumber());
        values.put("json", sync.getJson());
        values.put("datetime", sync.getDatetime());
        values.put("remarks", sync.getRemarks());
        values.put("confirmed", sync.getConfirmed());
        values.put("hasSent", sync.getHasSent());

        values.put("fromUser", fromSdkUser.getAccount());
        values.put("toUser", toSdkUser.getAccount());

        values.put("fromUserCompany", fromSdkUser.getCompany());
        values.put("toUserCompany", toSdkUser.getCompany());

        database.update("sync", values, "uid=?", new String[]{sync.getUid() + ""});
    }

    public List<SdkSync> query(String searchKeywords, String[] values) {
        List<SdkSync> syncs = new LinkedList<>();
        // Rows are ordered newest first by datetime text. That ordering is chronological only
        // while every row stores datetime in the same fixed-width format.
        Cursor cursor = database.query("sync", null, searchKeywords, values, null, null, "datetime DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    long stockFlowId = cursor.getLong(2);
                    long fromUserId = cursor.getLong(3);
                    long toUserId = cursor.getLong(4);
                    int syncTypeNumber = cursor.getInt(5);
                    String json = cursor.getString(6);
                    String dateTime = cursor.getString(7);
                    String remarks = cursor.getString(8);
                    int confirmed = cursor.getInt(9);
                    int hasSent = cursor.getInt(10);

                    String fromUserAccount = cursor.getString(11);
                    String toUserAccount = cursor.getString(12);

                    String fromUserCompany = cursor.getString(13);
                    String toUserCompany = cursor.getString(14);
                    Integer confirmStatus = null;
                    if (!cursor.isNull(13)) {
                        confirmStatus = cursor.getInt(13);
                    }

                    // Only id, account and company are stored for each user, so the rebuilt
                    // SdkUser gets a fixed "1970-01-01 00:00:00" created datetime in place of the
                    // real one.
                    SdkUser fromUser = new SdkUser(fromUserId);
                    fromUser.setAccount(fromUserAccount);
                    fromUser.setCompany(fromUserCompany);
                    fromUser.setCreatedDatetime("1970-01-01 00:00:00");
                    SdkUser toUser = new SdkUser(toUserId);
                    toUser.setCreatedDatetime("1970-01-01 00:00:00");
                    toUser.setAccount(toUserAccount);
                    toUser.setCompany(toUserCompany);

                    // The constructor takes remarks before dateTime, which is the reverse of the
                    // column order.
                    SdkSync sync = new SdkSync(id, uid, stockFlowId, fromUser, toUser, syncTypeNumber, json, remarks, dateTime, confirmed, hasSent);
                    syncs.add(sync);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return syncs;
    }

    public int count(String searchKeywords, String[] values) {
        int count = 0;
        // All matching rows are fetched and only the cursor's row count is kept. The result is 0
        // when the cursor is null.
        Cursor cursor = database.query("sync", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
