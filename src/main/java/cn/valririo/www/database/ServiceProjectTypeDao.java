/*
 * Stores service project types in serviceProjectType and reads them back sorted by their order
 * column. createTable defines the schema whose column positions query depends on. query maps each
 * row, id included, into a SyncServiceProjectType.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncServiceProjectType;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ServiceProjectTypeDao {
    private SQLiteDatabase database;
    private static ServiceProjectTypeDao instance;

    public static ServiceProjectTypeDao getInstance() {
        if (instance == null) {
            instance = new ServiceProjectTypeDao();
        }
        return instance;
    }

    private ServiceProjectTypeDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now.
        database = EncryptedDbHelper.getDatabase();

        // ORDER is an SQL keyword, so the column name is bracket-quoted here and in query's ORDER
        // BY; UNIQUE(uid) allows only one row per uid.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS serviceProjectType (id INTEGER PRIMARY KEY,userId INTEGER,uid INTEGER,enable INT(1),typeName TEXT,[order] INTEGER,UNIQUE(uid));";
        database.execSQL(CREATE_TABLE);

        return true;
    }

    public List<SyncServiceProjectType> query(String searchKeywords, String[] values) {
        List<SyncServiceProjectType> syncServiceProjectTypes = new ArrayList<>();

        // Sorting ascending by the order column returns the list in its configured display order.
        Cursor c = database.query("serviceProjectType", null, searchKeywords, values, null, null, "[order] asc");
        // Rows are read only when there are any; the cursor is closed in a separate check below,
        // so an empty cursor is still closed.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // id is read at position 0 as an int and boxed to Integer for setId.
                Integer id = c.getInt(0);
                int userId = c.getInt(1);
                long uid = c.getLong(2);
                int enable = c.getInt(3);
                String typeName = c.getString(4);
                int order = c.getInt(5);

                SyncServiceProjectType syncServiceProjectType = new SyncServiceProjectType();
                syncServiceProjectType.setId(id);
                syncServiceProjectType.setUserId(userId);
                syncServiceProjectType.setUid(uid);
                syncServiceProjectType.setEnable(enable);
                syncServiceProjectType.setTypeName(typeName);
                syncServiceProjectType.setOrder(order);

                syncServiceProjectTypes.add(syncServiceProjectType);
                c.moveToNext();
            }

        }
        if (c != null) {
            c.close();
        }

        return syncServiceProjectTypes;
    }
}
