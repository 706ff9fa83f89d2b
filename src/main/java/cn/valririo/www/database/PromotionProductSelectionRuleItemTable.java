/*
 * Creates the promotionproductselectionruleitem table. Each item, unique by uid, belongs to a
 * product selection rule through productSelectionRuleUid and names one entity by type and key,
 * with an include type. A single lazily created instance holds the handle, and createTable takes
 * it again; IF NOT EXISTS keeps repeated calls harmless.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * @table  promotionproductselectionruleitem
 *
 */
public class  PromotionProductSelectionRuleItemTable {
    private static  PromotionProductSelectionRuleItemTable instance;

    public static synchronized  PromotionProductSelectionRuleItemTable getInstance() {
        if (instance == null) {
            instance = new  PromotionProductSelectionRuleItemTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private  PromotionProductSelectionRuleItemTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // All columns other than id are NOT NULL, so an insert missing any of them fails.
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductselectionruleitem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19) NOT NULL,"
                + "userId INT(10) NOT NULL,"
                + "productSelectionRuleUid BIGINT(19) NOT NULL,"
                + "entityType VARCHAR(32) NOT NULL,"
                + "entityKey BIGINT(19) NOT NULL,"
                + "includeType INT(2) NOT NULL,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);
        return true;
    }
}
