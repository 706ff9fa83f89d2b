/*
 * Creates the promotiongradientdiscount table, which links each gradient discount (unique by uid)
 * to a promotion rule and an optional product selection rule, with discount and preferential type
 * codes. A single lazily created instance holds the handle, and createTable takes it again before
 * running the statement.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 阶梯折扣规则表
 */

public class PromotionGradientDiscountTable {
    private static PromotionGradientDiscountTable instance;

    public static synchronized PromotionGradientDiscountTable getInstance() {
        if (instance == null) {
            instance = new PromotionGradientDiscountTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionGradientDiscountTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // discountType is NOT NULL with no default, so every insert must supply it;
        // preferentialType falls back to 0 when omitted.
        String sql = "CREATE TABLE IF NOT EXISTS promotiongradientdiscount ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER NOT NULL,"
                + "userId INT(10),"
                + "promotionRuleUid INTEGER NOT NULL,"
                + "promotionProductSelectionRuleUid INTEGER DEFAULT NULL,"
                + "discountType TINYINT(2) NOT NULL,"
                + "preferentialType TINYINT(2) NOT NULL DEFAULT 0,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);
        return true;
    }
}
