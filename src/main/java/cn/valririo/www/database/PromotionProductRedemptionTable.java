/*
 * Creates the promotionproductredemption table, where each row, unique by uid, sets a required
 * total amount and a redemption price under a promotion rule, with the redeemable products and
 * counts kept as text. A single lazily created instance holds the handle, and createTable takes it
 * again.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 单品换购表
 */

public class PromotionProductRedemptionTable {
    private static PromotionProductRedemptionTable instance;

    public static synchronized PromotionProductRedemptionTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionProductRedemptionTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // userId is declared TEXT here, so numeric ids written to it are stored with text
        // affinity, unlike the integer userId columns in the other tables.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionproductredemption ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "requireTotalAmount DECIMAL(10,5),"
                + "redemptionPrice DECIMAL(10,5),"
                + "redemptionProductsAndCount TEXT,"
                + "userId TEXT,"
                + "UNIQUE(uid)"
                + ");");

        return false;
    }

}
