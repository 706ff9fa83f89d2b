/*
 * Creates the nutrient table, holding one row per uid because of UNIQUE(uid), through a lazily
 * created singleton that fetches the database handle again before running CREATE TABLE IF NOT
 * EXISTS.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class NutrientDao {
    private static NutrientDao instance;
    private SQLiteDatabase database;

    private NutrientDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static NutrientDao getInstance() {
        if (null == instance) {
            instance = new NutrientDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS nutrient " +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "name TEXT," +
                "unitName TEXT," +
                "standardQuantity decimal(10,5)," +
                "UNIQUE(uid)" +
                ");";
        database.execSQL(sql);
        return true;
    }

}
