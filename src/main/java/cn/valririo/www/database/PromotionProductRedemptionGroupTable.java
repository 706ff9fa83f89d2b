/*
 * Creates the promotionproductredemptiongroup table, where each group, unique by uid, sets a
 * required total amount and a redemption price under a promotion rule, with an optional coupon uid
 * and product selection rule uid. A single lazily created instance holds the handle, and
 * createTable takes it again before running the statement.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 单品组合换购
 */

public class PromotionProductRedemptionGroupTable {
    private static PromotionProductRedemptionGroupTable instance;

    public static synchronized PromotionProductRedemptionGroupTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionGroupTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionProductRedemptionGroupTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // userId, uid, requireTotalAmount and redemptionPrice are NOT NULL, so inserts must supply
        // them; enjoyCustomerDiscount falls back to 0.
        String createRedemptionGroupSql = "CREATE TABLE IF NOT EXISTS promotionproductredemptiongroup ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10) NOT NULL,"
                + "uid BIGINT(19) NOT NULL,"
                + "promotionRuleUid BIGINT(19),"
                + "requireTotalAmount DECIMAL(10,2) NOT NULL,"
                + "redemptionPrice DECIMAL(10,2) NOT NULL,"
                + "promotionCouponUid BIGINT(19),"
                + "enjoyCustomerDiscount TINYINT(2) DEFAULT 0,"
                + "promotionProductSelectionRuleUid BIGINT(19),"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(createRedemptionGroupSql);

        return false;
    }
}
