/*
 * Creates the promotionproductdiscount table, where each row, unique by uid, ties a product and a
 * promotion rule to a discount rate, a discount price and a discount type, plus an optional
 * product selection rule uid. A single lazily created instance holds the handle, and createTable
 * takes it again before running the statement.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 单品折扣表（n元购or打折）
 */

public class PromotionProductDiscountTable {
    private static PromotionProductDiscountTable instance;

    public static synchronized PromotionProductDiscountTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductDiscountTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionProductDiscountTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // The BIGINT and TINYINT declarations both get SQLite integer affinity, so they store the
        // same way as the INTEGER columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionproductdiscount ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "productUid INTEGER,"
                + "discount DECIMAL(10,5),"
                + "promotionRuleUid INTEGER,"
                + "promotionProductSelectionRuleUid BIGINT(19),"
                + "discountPrice DECIMAL(10,2),"
                + "discountType TINYINT(4),"
                + "UNIQUE(uid)"
                + ");");

        return false;
    }
}
