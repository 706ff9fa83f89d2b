/*
 * Stores quick-cash categories in the aiQuickCashCategory table of the database that
 * EncryptedDbHelper returns, with one row per uid. createTable has to run before the other methods
 * so that the table exists, and it also refreshes the shared database handle. insertIfAbsent reads
 * through queryCategories to skip uids that already have a row. The two delete methods remove
 * either every row or the row for one uid.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.AiQuickCashCategory;
import cn.valririo.www.util.ListUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AiQuickCashCategoryDao {

    /**
     * Captured when the singleton is built; createTable replaces it with the helper's current
     * database, and every other method uses whatever this field holds at the time.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();
    private static AiQuickCashCategoryDao instance;

    private AiQuickCashCategoryDao() {
    }

    /**
     * Lazily builds the one shared instance; synchronized so two threads cannot each create one.
     */
    public synchronized static AiQuickCashCategoryDao getInstance() {
        if (instance == null) {
            instance = new AiQuickCashCategoryDao();
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless but leaves an existing table's columns as they
     * are; UNIQUE(uid) backs the one-row-per-uid rule.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS aiQuickCashCategory ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "uid INTEGER,"
                        + "name TEXT,"
                        + "categoryOrder INTEGER DEFAULT 0,"
                        + "UNIQUE(uid)"
                        + ");"
        );
        return true;
    }

    public synchronized void insertIfAbsent(AiQuickCashCategory category) {
        String where = "uid=?";
        // The lookup keys on uid alone, so a category whose uid is already stored is dropped even
        // if its name or order differ.
        List<AiQuickCashCategory> queryBack = queryCategories(where, new String[]{category.getUid() + ""});
        if (ListUtil.isNotEmpty(queryBack)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", category.getUid());
        values.put("name", category.getName());
        values.put("categoryOrder", category.getCategoryOrder());
        database.insert("aiQuickCashCategory", null, values);
    }

    public synchronized void deleteAllData() {
        database.delete("aiQuickCashCategory", null, null);
    }

    public synchronized void deleteByUid(String uid) {
        String where = "uid=?";
        database.delete("aiQuickCashCategory", where, new String[]{uid + ""});
    }

    public List<AiQuickCashCategory> queryCategories(String where, String[] whereArgs) {
        List<AiQuickCashCategory> list = new ArrayList<>();
        String tableName = "aiQuickCashCategory";
        String[] columns = null;
        Cursor c = database.query(tableName, columns, where, whereArgs, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                for (; !c.isAfterLast(); c.moveToNext()) {
                    // Starts at 1 to skip the id column; uid, name and categoryOrder follow in
                    // createTable order, so a new column must be added in both places.
                    int index = 1;
                    long categoryUid = c.getLong(index++);
                    String name = c.getString(index++);
                    int categoryOrder = c.getInt(index++);

                    AiQuickCashCategory category = new AiQuickCashCategory();
                    category.setUid(categoryUid);
                    category.setName(name);
                    category.setCategoryOrder(categoryOrder);
                    list.add(category);
                }
            }
            c.close();
        }

        return list;
    }
}
