/*
 * Singleton holder for the categorypointrule table, which keeps at most one point rule per product
 * category, since categoryUid is unique. Each rule has a rule type plus either a fixed point value
 * or a sell price percentage. The instance is built lazily, and createTable must run before the
 * table is used.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CategoryPointRuleTable {
    private SQLiteDatabase database;

    private static CategoryPointRuleTable instance;

    private CategoryPointRuleTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CategoryPointRuleTable getInstance() {
        if (instance == null) {
            instance = new CategoryPointRuleTable();
        }
        return instance;
    }

    public boolean createTable() {
        // Takes the handle again rather than relying on the one from the constructor, so the table
        // is created in the database current at this call.
        database = EncryptedDbHelper.getDatabase();
        final String SQL_STR = "CREATE TABLE IF NOT EXISTS categorypointrule (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10) NOT NULL," +
                "categoryUid BIGINT(19) NOT NULL," +
                "ruleType INT(2) NOT NULL," + // 规则类型
                "fixedPoint DECIMAL(10,2) NULL DEFAULT NULL," + // 固定的积分
                "sellPricePercent DECIMAL(5,2) NULL DEFAULT NULL," + // 售价百分比
                "UNIQUE(categoryUid)" +
                ");";
        database.execSQL(SQL_STR);
        return true;
    }


}
