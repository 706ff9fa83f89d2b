/*
 * Creates the customercategorypointrule table in the encrypted database. Each row gives a customer
 * category (categoryUid) a normal points multiple and a birthday points multiple, and either one
 * may be NULL. Callers reach it through the shared instance from getInstance.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CustomerCategoryPointRuleTable {
    private static CustomerCategoryPointRuleTable instance;
    /**
     * Replaced by createTable with a fresh handle from EncryptedDbHelper.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    public static synchronized CustomerCategoryPointRuleTable getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryPointRuleTable();
        }
        return instance;
    }

    private CustomerCategoryPointRuleTable() {
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // IF NOT EXISTS keeps existing rows when this runs again. UNIQUE(uid) allows one row per
        // rule uid, and uid and categoryUid must be present. The column is spelled nomalMultiple
        // in the table itself, so queries must use that exact name.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS customercategorypointrule (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "uid INTEGER NOT NULL," +
                        "userId INT(10)," +
                        "categoryUid INTEGER NOT NULL," +
                        "nomalMultiple DECIMAL(10,2) DEFAULT NULL," +
                        "birthdayMultiple DECIMAL(10,2) DEFAULT NULL,"+
                        "UNIQUE(uid)" +
                        ");"
        );

        return true;
    }
}
