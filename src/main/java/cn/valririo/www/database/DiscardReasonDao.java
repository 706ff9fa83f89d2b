/*
 * Creates the discardreason table and reads discard reasons from it as SyncDiscardReason objects
 * through a lazily built singleton. createTable refreshes the shared handle from
 * EncryptedDbHelper. query runs the caller's where clause and copies uid, detail and enable from
 * each row.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.log.LogUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class DiscardReasonDao {

    private SQLiteDatabase database;

    private static DiscardReasonDao instance;

    private DiscardReasonDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized DiscardReasonDao getInstance() {
        if (instance == null) {
            instance = new DiscardReasonDao();
        }

        return instance;
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("discardreason");
        // Every data column is NOT NULL and uid is unique. An insert that misses any field, or
        // repeats a uid, therefore fails at the database.
        sql.append(" (")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("uid").append(" INT(19) NOT NULL,")
                .append("userId").append(" INT(10) NOT NULL,")
                .append("detail").append(" VARCHAR(32) NOT NULL,")
                .append("enable").append(" TINYINT(2) NOT NULL,")
                .append("UNIQUE(")
                .append("uid").append(")")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public ArrayList<SyncDiscardReason> query(String searchKeywords, String[] values) {
        ArrayList<SyncDiscardReason> syncDiscardReasons = new ArrayList<>();

        LogUtil2.printLong("GGG database = " + database + ", tbname = discardreason, searchKeywords = " + searchKeywords + ", values = " + values);
        // With a null column list, all columns come back in createTable's order: 0 id, 1 uid, 2
        // userId, 3 detail, 4 enable.
        Cursor cursor = database.query("discardreason", null, searchKeywords, values, null, null, null);

        if (cursor != null) {

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Index 2 (userId) is not read, so the returned reasons carry no user id. An
                    // empty result gives an empty list.
                    long uid = cursor.getLong(1);
                    String detail = cursor.getString(3);
                    int enable = cursor.getInt(4);

                    SyncDiscardReason syncDiscardReason = new SyncDiscardReason();
                    syncDiscardReason.setUid(uid);
                    syncDiscardReason.setDetail(detail);
                    syncDiscardReason.setEnable(enable);

                    syncDiscardReasons.add(syncDiscardReason);
                }
            }

            cursor.close();
        }

        return syncDiscardReasons;
    }
}
