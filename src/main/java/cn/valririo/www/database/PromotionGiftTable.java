/*
 * Creates the promotiongift table, where each row, unique by uid, ties a promotion rule uid to
 * basket and gift product lists stored as text, plus optional option quantities for each side. A
 * single lazily created instance holds the database handle, and createTable takes the handle again
 * before running the statement. IF NOT EXISTS makes repeated calls harmless.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionGiftTable {
    private static PromotionGiftTable instance;

    public static synchronized PromotionGiftTable getInstance() {
        if (instance == null) {
            instance = new PromotionGiftTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionGiftTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // Both option quantity columns default to NULL when an insert leaves them out.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotiongift ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "basketProductsAndCount TEXT,"
                + "giftProductsAndCount TEXT,"
                + "basketProductOptionQuantity INT(10) DEFAULT NULL,"
                + "giftProductOptionQuantity INT(10) DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");");

        return false;
    }
}
