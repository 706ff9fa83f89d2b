/*
 * Creates the customertag table and reads customer tags from it as SyncCustomerTag objects,
 * through a singleton that lazily takes its handle from EncryptedDbHelper. query applies a
 * caller-supplied where clause. getCount returns the number of rows in the whole table.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.log.LogUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class CustomerTagDao {

    private SQLiteDatabase database;

    private static CustomerTagDao instance;

    private CustomerTagDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CustomerTagDao getInstance() {
        if (instance == null) {
            instance = new CustomerTagDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("customertag");
        // Tags are unique per (userId, uid) pair, so the same uid may exist for different users.
        // orderIndex is stored, but query does not sort by it, so rows come back in whatever order
        // SQLite returns them.
        sql.append(" (")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("userId").append(" INTEGER,")
                .append("uid").append(" INTEGER,")
                .append("name").append(" VARCHAR(32),")
                .append("orderIndex").append(" INTEGER,")
                .append("UNIQUE(")
                .append("userId").append(", ")
                .append("uid").append(")")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public ArrayList<SyncCustomerTag> query(String searchKeywords, String[] values) {
        ArrayList<SyncCustomerTag> syncCustomerTags = new ArrayList<>();

        LogUtil2.printLong("GGG database = " + database + ", tbname = customertag, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("customertag", null, searchKeywords, values, null, null, null);

        if (cursor != null) {

            // A null cursor or an empty result leaves the list empty.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Indices follow createTable's order; index 0 (id) is skipped.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    int orderIndex = cursor.getInt(4);

                    SyncCustomerTag syncCustomerTag = new SyncCustomerTag();
                    syncCustomerTag.setUserId(userId);
                    syncCustomerTag.setUid(uid);
                    syncCustomerTag.setName(name);
                    syncCustomerTag.setOrderIndex(orderIndex);

                    syncCustomerTags.add(syncCustomerTag);
                }
            }

            cursor.close();
        }

        return syncCustomerTags;
    }

    public int getCount() {
        // getCount fetches a handle from EncryptedDbHelper on each call instead of using the
        // field. It counts every row by selecting id with no filter, so an empty table yields 0.
        SQLiteDatabase db = EncryptedDbHelper.getDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM customertag", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
