/*
 * Reads second-screen advertisement rows from the secondscreenad table of the encrypted database
 * and turns them into SyncSecondScreenAD objects. createTable defines the schema, and query
 * depends on its fixed column positions. query logs its arguments, fetches rows in orderIndex
 * order and parses the stored date-time text back into Date values.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.StringUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import static cn.valririo.www.log.LogUtil2.printLong;

public class SecondScreenAdDao {
    private SQLiteDatabase database;
    private static SecondScreenAdDao instance;

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls build
     * only one.
     */
    public synchronized static SecondScreenAdDao getInstance() {
        if (instance == null) {
            instance = new SecondScreenAdDao();
        }
        return instance;
    }

    private SecondScreenAdDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now.
        database = EncryptedDbHelper.getDatabase();

        // UNIQUE(userId, uid) allows the same uid under different userId values. orderIndex,
        // startDateTime and endDateTime are the only columns that may be NULL.
        String CREATE_SUCCINCT_PRACTICE = "CREATE TABLE IF NOT EXISTS secondscreenad (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INT(10) NOT NULL,uid BIGINT(19) NOT NULL,title VARCHAR(32) NOT NULL,adType INT(2) NOT NULL,fileUrl VARCHAR(255) NOT NULL,orderIndex INT(2) NULL DEFAULT NULL,enabled INT(2) NOT NULL,createdDateTime DATETIME NOT NULL,rangeType INT(2) NOT NULL,startDateTime DATETIME NULL DEFAULT NULL,endDateTime DATETIME NULL DEFAULT NULL,UNIQUE(userId, uid));";
        database.execSQL(CREATE_SUCCINCT_PRACTICE);

        return true;
    }

    public ArrayList<SyncSecondScreenAD> query(String searchKeywords, String[] values) {
        ArrayList<SyncSecondScreenAD> syncSecondScreenADS = new ArrayList<>();

        // String concatenation prints the values array as its type and hash, not its elements, so
        // the selection arguments do not show in this log line.
        printLong("GGG database = " + database + ", tbname = secondscreenad, searchKeywords = " + searchKeywords + ", values = " + values);
        // Rows are sorted by orderIndex ascending, so the list comes back in the stored display
        // order.
        Cursor c = database.query("secondscreenad", null, searchKeywords, values, null, null, "orderIndex ASC");
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Columns 1 to 8, userId through createdDateTime, are read by fixed position;
                    // column 0, id, is skipped.
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    String title = c.getString(3);
                    int adType = c.getInt(4);
                    String fileUrl = c.getString(5);
                    int orderindex = c.getInt(6);
                    int enabled = c.getInt(7);
                    Date createdDateTime = null;
                    // A blank createdDateTime leaves the date null instead of passing it to
                    // DateUtils.parseDateTime.
                    if (!StringUtils.isBlank(c.getString(8))) {
                        createdDateTime = DateUtils.parseDateTime(c.getString(8));
                    }

                    // The last three columns are looked up by name, so these reads do not depend
                    // on column position.
                    int rangeType = c.getInt(c.getColumnIndex("rangeType"));
                    String startDateTime = c.getString(c.getColumnIndex("startDateTime"));
                    String endDateTime = c.getString(c.getColumnIndex("endDateTime"));

                    SyncSecondScreenAD SyncSecondScreenAD = new SyncSecondScreenAD();
                    SyncSecondScreenAD.setUserId(userId);
                    SyncSecondScreenAD.setUid(uid);
                    SyncSecondScreenAD.setTitle(title);
                    SyncSecondScreenAD.setAdType(adType);
                    SyncSecondScreenAD.setFileUrl(fileUrl);
                    SyncSecondScreenAD.setOrderIndex(orderindex);
                    SyncSecondScreenAD.setEnabled(enabled);
                    SyncSecondScreenAD.setCreatedDateTime(createdDateTime);

                    SyncSecondScreenAD.setRangeType(rangeType);
                    // Unlike createdDateTime, these values are checked only for null, so an empty
                    // string is still passed to parseDateTime.
                    if (startDateTime != null) {
                        SyncSecondScreenAD.setStartDateTime(DateUtils.parseDateTime(startDateTime));
                    }
                    if (endDateTime != null) {
                        SyncSecondScreenAD.setEndDateTime(DateUtils.parseDateTime(endDateTime));
                    }

                    syncSecondScreenADS.add(SyncSecondScreenAD);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return syncSecondScreenADS;
    }
}
