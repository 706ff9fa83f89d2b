/*
 * Creates the userTicketTagGroup table, with one row per group uid, and reads its rows into
 * SyncUserTicketTagGroup objects. Rows come back sorted by orderIndex. The reader goes by column
 * position, skipping id.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class UserTicketTagGroupDao {
    private static UserTicketTagGroupDao instance;

    /**
     * Taken at construction and replaced on each createTable call; the query reads through it.
     */
    private SQLiteDatabase database;

    private UserTicketTagGroupDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized UserTicketTagGroupDao getInstance() {
        if (instance == null) {
            instance = new UserTicketTagGroupDao();
        }
        return instance;
    }

    /**
     * name is NOT NULL, so an insert without a name fails. groupType defaults to 1, while
     * isRequired and orderIndex stay NULL unless they are set.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        //noinspection SpellCheckingInspection
        String sql = "CREATE TABLE IF NOT EXISTS userTicketTagGroup (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,name VARCHAR(255) NOT NULL" +
                ",groupType INT(2) DEFAULT 1,isRequired INT(2) DEFAULT NULL,orderIndex INT DEFAULT NULL,UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    public ArrayList<SyncUserTicketTagGroup> queryUserTicketTagGroups(String searchKeywords, String[] values) {
        ArrayList<SyncUserTicketTagGroup> userTicketTagGroups = new ArrayList<>();
        // The orderBy argument sorts ascending by orderIndex. SQLite places NULLs before any value
        // in ascending order, so groups without an orderIndex come first.
        Cursor cursor = database.query("userTicketTagGroup", null, searchKeywords, values, null, null, "orderIndex");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Starts at 1 to skip id. userId is read at 1 and orderIndex at 6, the last
                    // column.
                    int i = 1;
                    Integer userId = cursor.getInt(i++);
                    long uid = cursor.getLong(i++);
                    String name = cursor.getString(i++);
                    // getShort returns the stored number as a short, matching the short fields on
                    // SyncUserTicketTagGroup.
                    short groupType = cursor.getShort(i++);
                    short isRequired = cursor.getShort(i++);
                    short orderIndex = cursor.getShort(i++);

                    SyncUserTicketTagGroup syncUserTicketTagGroup = new SyncUserTicketTagGroup();
                    syncUserTicketTagGroup.setUserId(userId);
                    syncUserTicketTagGroup.setUid(uid);
                    syncUserTicketTagGroup.setName(name);
                    syncUserTicketTagGroup.setGroupType(groupType);
                    syncUserTicketTagGroup.setIsRequired(isRequired);
                    syncUserTicketTagGroup.setOrderIndex(orderIndex);

                    userTicketTagGroups.add(syncUserTicketTagGroup);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed once copying ends, whether or not any rows matched.
            cursor.close();
        }
        return userTicketTagGroups;
    }
}
