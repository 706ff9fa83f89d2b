/*
 * Stores restaurant areas in restaurantArea and keeps each area's tables in step through
 * RestaurantTableDao. query rebuilds each area with its tables, looked up by restaurantAreaUid,
 * and sets the area name on every table. insert writes a new area and saves the tables it carries,
 * and delete removes the area row and the tables it carries. update rewrites the area row and then
 * swaps every stored table of that area for the ones it carries. save picks insert or update by
 * whether the uid already exists. A single, lazily created instance holds the handle from
 * EncryptedDbHelper.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐饮区域数据库类。
 */
public class RestaurantAreaDao {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static RestaurantAreaDao inst;
    private SQLiteDatabase database;

    private RestaurantAreaDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public synchronized static RestaurantAreaDao getInstance() {
        if (inst == null) {
            inst = new RestaurantAreaDao();
        }
        return inst;
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        // Re-reads the handle from EncryptedDbHelper, so this instance's later calls use the
        // database it returns now.
        database = EncryptedDbHelper.getDatabase();
        // Column order is what query reads by index: 1 uid, 2 name, 3 userId, 4 areaType.
        // UNIQUE(uid) allows one row per area.
        String sql = "CREATE TABLE IF NOT EXISTS restaurantArea "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"//自动编号
                + "uid INTEGER,"
                + "name TEXT,"
                + "userId INTEGER,"
                + "areaType INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);

        return true;
    }

    /**
     * 在数据库中保存一份SdkRestaurantArea对象
     *
     * @param area 保存的SdkRestaurantArea对象
     */
    public synchronized void insert(SdkRestaurantArea area) {
        // Returns early when the uid already exists, so insert never overwrites an area or touches
        // its tables; changes go through update or save.
        List<SdkRestaurantArea> areas = query("uid=?", new String[]{"" + area.getUid()});
        if (areas.size() > 0) {
            return;
        }

        ContentValues cursor = new ContentValues();
        cursor.put("uid", area.getUid());
        cursor.put("name", area.getName());
        cursor.put("userId", area.getUserId());
        cursor.put("areaType", area.getAreaType());
        database.insert("restaurantArea", null, cursor);

        // Each table carried by the area is passed to RestaurantTableDao.save. A null or empty
        // list saves none.
        List<SdkRestaurantTable> sdkRestaurantTables = area.getSdkRestaurantTables();
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            RestaurantTableDao tableDao = RestaurantTableDao.getInstance();
            for (SdkRestaurantTable table : sdkRestaurantTables) {
                tableDao.save(table);
            }
        }
    }

    /**
     * 根据uid删除SdkRestaurantArea对象
     *
     * @param sdkRestaurantArea 要删除的SdkRestaurantArea对象
     */
    public synchronized void delete(SdkRestaurantArea sdkRestaurantArea) {
        // An unknown uid returns before anything is deleted, including the carried tables.
        List<SdkRestaurantArea> areas = query("uid=?", new String[]{"" + sdkRestaurantArea.getUid()});
        if (areas.size() == 0) {
            return;
        }

        database.delete("restaurantArea", "uid=?", new String[]{"" + sdkRestaurantArea.getUid()});

        // Only tables attached to the passed object are deleted. Stored tables of this area that
        // are missing from that list are left in place.
        List<SdkRestaurantTable> sdkRestaurantTables = sdkRestaurantArea.getSdkRestaurantTables();
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            RestaurantTableDao tableDao = RestaurantTableDao.getInstance();
            for (SdkRestaurantTable table : sdkRestaurantTables) {
                tableDao.delete(table);
            }
        }
    }

    /**
     * 根据uid更新SdkRestaurantArea对象
     *
     * @param sdkRestaurantArea 用于更新的SdkRestaurantArea对象
     */
    public synchronized void update(SdkRestaurantArea sdkRestaurantArea) {
        List<SdkRestaurantArea> areas = query("uid=?", new String[]{"" + sdkRestaurantArea.getUid()});
        if (areas.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("uid", sdkRestaurantArea.getUid());
        cv.put("name", sdkRestaurantArea.getName());
        cv.put("userId", sdkRestaurantArea.getUserId());
        cv.put("areaType", sdkRestaurantArea.getAreaType());

        // Matches on uid and rewrites name, userId and areaType; uid is written back unchanged.
        database.update("restaurantArea", cv, "uid=?", new String[]{"" + sdkRestaurantArea.getUid()});

        RestaurantTableDao tableDao = RestaurantTableDao.getInstance();
        // Old tables are read from the database by restaurantAreaUid rather than taken from the
        // passed object. Every stored table of the area is therefore removed before the new list
        // goes in, and an area passed with an empty list ends up with no tables.
        List<SdkRestaurantTable> oldRestaurantTables = tableDao.query("restaurantAreaUid=?", new String[]{"" + sdkRestaurantArea.getUid()});
        if (oldRestaurantTables != null && oldRestaurantTables.size() > 0) {
            for (SdkRestaurantTable table : oldRestaurantTables) {
                tableDao.delete(table);
            }
        }

        List<SdkRestaurantTable> sdkRestaurantTables = sdkRestaurantArea.getSdkRestaurantTables();
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            for (SdkRestaurantTable restaurantTable : sdkRestaurantTables) {
                // Uses insert rather than save, because the area's old tables were deleted just
                // above.
                tableDao.insert(restaurantTable);
            }
        }
    }

    /**
     * 根据条件查询出符合条件的SdkRestaurantArea对象
     *
     * @param condition     条件语句 （例如: uid=10 AND name="xxx" ）
     * @param conditionArgs 参数列表，代替条件语句中的 ? (例如：new String[]{"10", "xxx"}，注意List中的顺序与条件语句中? 的顺序对应)
     * @return 符合条件的ArrayList<SdkRestaurantArea>对象；如果未查到数据则返回的list的size为0
     */
    public ArrayList<SdkRestaurantArea> query(String condition, String[] conditionArgs) {
        ArrayList<SdkRestaurantArea> areas = new ArrayList<SdkRestaurantArea>();

        // No ordering clause. A null cursor or zero rows give an empty list.
        Cursor c = database.query("restaurantArea", null, condition, conditionArgs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                // Fetched once and reused for every row's table lookup.
                RestaurantTableDao tableDao = RestaurantTableDao.getInstance();
                while (!c.isAfterLast()) {
                    c.getLong(0);
                    long uid = c.getLong(1);
                    String name = c.getString(2);
                    long userId = c.getLong(3);
                    int areaType = c.getInt(4);
                    // Runs one table query per area row, so reading 5 areas issues 6 queries in
                    // all.
                    List<SdkRestaurantTable> sdkRestaurantTables = tableDao.query("restaurantAreaUid=?", new String[]{"" + uid});

                    for (SdkRestaurantTable table : sdkRestaurantTables) {
                        // Each table gets this area's name, so callers can show it without another
                        // lookup.
                        table.setRestaurantAreaName(name);
                    }

                    areas.add(new SdkRestaurantArea(uid, name, userId, areaType, sdkRestaurantTables));
                    c.moveToNext();
                }
            }

            c.close();
        }

        return areas;
    }

    /**
     * 在数据库中保存一份SdkRestaurantArea对象。本方法会根据uid判断更新或插入
     *
     * @param area 保存的SdkRestaurantArea对象
     */
    public void save(SdkRestaurantArea area) {
        // Routes by whether the uid exists: no match goes to insert, a match goes to update, and
        // each of them repeats the same lookup before writing.
        List<SdkRestaurantArea> areas = query("uid=?", new String[]{"" + area.getUid()});
        if (areas.size() == 0) {
            insert(area);
        } else {
            update(area);
        }
    }
}
