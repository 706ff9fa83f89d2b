/*
 * Creates the userTicketTag table, with one row per tag uid and a groupUid linking each tag to a
 * group, and reads its rows into SyncUserTicketTag objects. datetime is kept as text and parsed
 * through DateUtils on read. Rows are read by column position, so the read order must follow the
 * createTable column order.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.util.DateUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class UserTicketTagDao {
    private static UserTicketTagDao instance;

    /**
     * Taken at construction and replaced on each createTable call; queryUserTicketTags reads
     * through it.
     */
    private SQLiteDatabase database;

    private UserTicketTagDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static UserTicketTagDao getInstance() {
        if (instance == null) {
            instance = new UserTicketTagDao();
        }

        return instance;
    }

    /**
     * UNIQUE(uid) allows only one row per tag uid. IF NOT EXISTS leaves an existing table as it
     * is, and the method returns true whenever execSQL does not throw.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS userTicketTag" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,name TEXT,enable INTEGER,datetime TEXT,groupUid INTEGER,UNIQUE(uid));";

        database.execSQL(sql);
        return true;
    }

    /**
     * searchKeywords is a where clause with ? placeholders bound from values, and null for both
     * returns every row. The result is an empty list, never null, when nothing matches.
     */
    public List<SyncUserTicketTag> queryUserTicketTags(String searchKeywords, String[] values) {
        List<SyncUserTicketTag> userTicketTags = new LinkedList<>();

        Cursor cursor = database.query("userTicketTag", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // i runs from id at 0 to groupUid at 6, the last column, which is read without
                    // incrementing.
                    int i = 0;
                    int id = cursor.getInt(i++);
                    int userId = cursor.getInt(i++);
                    long uid = cursor.getLong(i++);
                    String name = cursor.getString(i++);
                    int enable = cursor.getInt(i++);
                    String datetime = cursor.getString(i++);
                    long groupUid = cursor.getLong(i);

                    SyncUserTicketTag syncUserTicketTag = new SyncUserTicketTag();
                    syncUserTicketTag.setUserId(userId);
                    syncUserTicketTag.setUid(uid);
                    syncUserTicketTag.setName(name);
                    syncUserTicketTag.setEnable(enable);
                    // The stored text is converted by DateUtils.parseDateTime, so the datetime
                    // column must hold text in a form that parser accepts.
                    syncUserTicketTag.setDatetime(DateUtils.parseDateTime(datetime));
                    syncUserTicketTag.setGroupUid(groupUid);

                    userTicketTags.add(syncUserTicketTag);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed after copying on both the empty and the non-empty path.
            cursor.close();
        }

        return userTicketTags;
    }
}
