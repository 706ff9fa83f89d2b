/*
 * Creates the promotionCashBack table, one row per uid, linking a promotion rule to a required
 * amount and a back amount. The selection-rule, coupon and stackable-quantity columns default to
 * NULL. A single lazily made instance holds the database handle, and createTable refreshes it from
 * EncryptedDbHelper.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionCashBackDao {
    private static PromotionCashBackDao instance;
    private SQLiteDatabase database;

    private PromotionCashBackDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized PromotionCashBackDao getInstance() {
        if (instance == null) {
            instance = new PromotionCashBackDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS promotionCashBack" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "promotionRuleUid INTEGER," +
                "requireAmount DECIMAL(10,5)," +
                "backAmount DECIMAL(10,5)," +
                "promotionProductSelectionRuleUid INTEGER DEFAULT NULL," +
                "promotionCouponUid INTEGER DEFAULT NULL," +
                "stackableQuantity INT(10) DEFAULT NULL," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
