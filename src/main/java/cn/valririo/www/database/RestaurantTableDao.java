/*
 * Persists restaurant tables keyed by uid. Each table is tied to an area uid and carries a number,
 * name, enable flag, timestamps and a display order. insert, update and save follow a
 * check-then-write pattern built on query, while delete removes by uid without any lookup. query
 * returns rows sorted by tableOrder ascending whatever filter the caller passes. It rebuilds each
 * table through the constructor plus a separate setTableOrder call.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkRestaurantTable;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * restaurantTable 数据库访问对象
 *
 */
public class RestaurantTableDao {

    private static RestaurantTableDao instance;
    /**
     * Set in the constructor and refreshed by createTable, so the table is created on the handle
     * the other methods then use.
     */
    private SQLiteDatabase database;

    public static synchronized RestaurantTableDao getInstance() {
        if (instance == null) {
            instance = new RestaurantTableDao();
        }
        return instance;
    }

    private RestaurantTableDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "restaurantTable" + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "restaurantAreaUid INTEGER,"
                + "number TEXT,"
                + "name TEXT,"
                + "enable INTEGER default 1,"
                + "createdDatetime TEXT,"
                + "updatedDatetime TEXT,"
                + "tableOrder INTEGER DEFAULT 0,"
                + "UNIQUE(uid));";

        // enable defaults to 1 and tableOrder to 0 only for inserts that omit those columns, and
        // insert here always names both.
        database.execSQL(creatSql);

        return true;
    }

    public synchronized void insert(SdkRestaurantTable sdkRestaurantTable) {
        List<SdkRestaurantTable> existingSdkRestaurantTables = query("uid=?",
                new String[]{sdkRestaurantTable.getUid() + ""});
        // An existing uid returns without writing, and save sends that case to update instead.
        if (existingSdkRestaurantTables.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", sdkRestaurantTable.getUid());
        values.put("restaurantAreaUid",
                sdkRestaurantTable.getRestaurantAreaUid());
        values.put("number", sdkRestaurantTable.getNumber());
        values.put("name", sdkRestaurantTable.getName());
        values.put("enable", sdkRestaurantTable.getEnable());
        values.put("createdDatetime",
                sdkRestaurantTable.getCreatedDatetime());
        values.put("updatedDatetime",
                sdkRestaurantTable.getUpdatedDatetime());
        // tableOrder is the sort key that query applies to every result.
        values.put("tableOrder",
                sdkRestaurantTable.getTableOrder());

        database.insert("restaurantTable", null, values);
    }

    public synchronized void delete(SdkRestaurantTable sdkRestaurantTable) {
        // Deleting a uid that is not stored affects no rows and raises no error.
        database.delete("restaurantTable", "uid=?", new String[]{sdkRestaurantTable
                .getUid() + ""});
    }

    public synchronized void update(SdkRestaurantTable sdkRestaurantTable) {
        List<SdkRestaurantTable> SdkRestaurantTables = query("uid=?",
                new String[]{sdkRestaurantTable.getUid() + ""});
        if (SdkRestaurantTables.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // uid is rewritten with the same value it is matched on, so update never changes the key.
        values.put("uid", sdkRestaurantTable.getUid());
        values.put("restaurantAreaUid",
                sdkRestaurantTable.getRestaurantAreaUid());
        values.put("number", sdkRestaurantTable.getNumber());
        values.put("name", sdkRestaurantTable.getName());
        values.put("enable", sdkRestaurantTable.getEnable());
        values.put("createdDatetime",
                sdkRestaurantTable.getCreatedDatetime());
        values.put("updatedDatetime",
                sdkRestaurantTable.getUpdatedDatetime());
        values.put("tableOrder",
                sdkRestaurantTable.getTableOrder());

        database.update("restaurantTable", values, "uid=?",
                new String[]{sdkRestaurantTable.getUid() + ""});
    }


    public ArrayList<SdkRestaurantTable> query(String searchKeywords, String[] values) {
        ArrayList<SdkRestaurantTable> SdkRestaurantTables = new ArrayList<SdkRestaurantTable>();
        // A null selection with null arguments returns every table. The orderBy applies either
        // way, so tables with equal tableOrder, such as two left at 0, come back in no defined
        // order.
        Cursor c = database.query("restaurantTable", null, searchKeywords,
                values, null, // groupBy
                null, // having
                "tableOrder ASC" // orderBy
        );
        if (c == null) {
            return SdkRestaurantTables;
        }

        int cnt = c.getCount();
        if (cnt > 0) {
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                c.getLong(0);
                long uid = c.getLong(1);
                long sdkRestaurantAreaUid = c.getLong(2);
                String number = c.getString(3);
                String name = c.getString(4);
                int enable = c.getInt(5);
                String createdDateTime = c.getString(6);
                String updatedDateTime = c.getString(7);
                Integer tableOrder = c.getInt(8);
                SdkRestaurantTable sdkRestaurantTable = new SdkRestaurantTable(uid,
                        sdkRestaurantAreaUid, number, name, enable, createdDateTime, updatedDateTime);
                // The constructor takes the other seven fields, and tableOrder is applied
                // afterwards through this setter.
                sdkRestaurantTable.setTableOrder(tableOrder);
                SdkRestaurantTables.add(sdkRestaurantTable);

                c.moveToNext();
            }
        }
        c.close();

        return SdkRestaurantTables;
    }

    public void save(SdkRestaurantTable sdkRestaurantTable) {
        // The check runs outside the lock. insert and update repeat it under their own lock, so
        // concurrent saves of the same new uid produce one row.
        List<SdkRestaurantTable> SdkRestaurantTables = query("uid=?",
                new String[]{sdkRestaurantTable.getUid() + ""});
        if (SdkRestaurantTables.size() == 0) {
            insert(sdkRestaurantTable);
        } else {
            update(sdkRestaurantTable);
        }
    }
}
