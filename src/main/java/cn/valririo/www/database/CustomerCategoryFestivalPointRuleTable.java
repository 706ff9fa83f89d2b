/*
 * Creates the customercategoryfestivalpointrule table in the encrypted database. Each row ties a
 * customer category (categoryUid) to a points multiple that holds between a begin date and an end
 * date. Callers reach it through the shared instance from getInstance.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CustomerCategoryFestivalPointRuleTable {
    private static CustomerCategoryFestivalPointRuleTable instance;
    /**
     * Replaced by createTable with a fresh handle from EncryptedDbHelper.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    public static synchronized CustomerCategoryFestivalPointRuleTable getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryFestivalPointRuleTable();
        }
        return instance;
    }

    private CustomerCategoryFestivalPointRuleTable() {
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // IF NOT EXISTS lets this run repeatedly without losing rows. UNIQUE(uid) allows only one
        // row per rule uid. The dates are stored as text, and every listed column except id and
        // userId must be present.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS customercategoryfestivalpointrule (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "uid INTEGER NOT NULL," +
                        "userId INT(10)," +
                        "categoryUid INTEGER NOT NULL," +
                        "multiple DECIMAL(10,2) NOT NULL," +
                        "beginDate TEXT NOT NULL," +
                        "endDate TEXT NOT NULL,"+
                        "UNIQUE(uid)" +
                        ");"
        );

        return true;
    }
}
