/*
 * Creates the promotionproductselectionrule table, holding only a unique uid and a user id for
 * each product selection rule. A single lazily created instance holds the handle, and createTable
 * takes it again before running the idempotent statement.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * @table  promotionproductselectionrule
 *
 */
public class  PromotionProductSelectionRuleTable {
    private static  PromotionProductSelectionRuleTable instance;

    public static synchronized  PromotionProductSelectionRuleTable getInstance() {
        if (instance == null) {
            instance = new  PromotionProductSelectionRuleTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private  PromotionProductSelectionRuleTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // Both uid and userId are NOT NULL, and uid must be unique.
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductselectionrule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19) NOT NULL,"
                + "userId INT(10) NOT NULL,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);
        return true;
    }
}
