/*
 * Creates the promotionproductredemptionnew table. Each row, unique by uid, places a product or
 * option package in a redemption group through promotionProductRedemptionGroupUid, under a
 * promotion rule. A single lazily created instance holds the handle, and createTable takes it
 * again before running the statement.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 单品组合换购
 */

public class PromotionProductRedemptionNewTable {
    private static PromotionProductRedemptionNewTable instance;

    public static synchronized PromotionProductRedemptionNewTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionNewTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionProductRedemptionNewTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // Every column except id is nullable; under SQLite's UNIQUE rule, several rows may hold a
        // NULL uid.
        String manySql = "CREATE TABLE IF NOT EXISTS promotionproductredemptionnew ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10),"
                + "uid BIGINT(19),"
                + "promotionRuleUid BIGINT(19),"
                + "promotionProductRedemptionGroupUid BIGINT(19),"
                + "productUid BIGINT(19),"
                + "promotionOptionPackageUid BIGINT(19),"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(manySql);

        return true;
    }
}
