/*
 * Creates the promotiongradientdiscountitem table. Each row, unique by uid, belongs to a gradient
 * discount rule through promotiongradientdiscountUid and gives a required quantity plus optional
 * discount, deduct amount or special amount. A single lazily created instance holds the handle,
 * and createTable takes it again; IF NOT EXISTS keeps repeated calls harmless.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 阶梯折扣规则具体折扣或扣款表
 */

public class PromotionGradientDiscountItemTable {
    private static PromotionGradientDiscountItemTable instance;

    public static synchronized PromotionGradientDiscountItemTable getInstance() {
        if (instance == null) {
            instance = new PromotionGradientDiscountItemTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionGradientDiscountItemTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // uid, the parent uid and requireQuantity are NOT NULL, so inserts without them fail. The
        // three amount columns default to NULL.
        String sql = "CREATE TABLE IF NOT EXISTS promotiongradientdiscountitem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER NOT NULL,"
                + "userId INT(10),"
                + "promotiongradientdiscountUid INTEGER NOT NULL,"
                + "requireQuantity DECIMAL(10,2) NOT NULL,"
                + "discount DECIMAL(10,5) DEFAULT NULL,"
                + "deductAmount DECIMAL(10,2) DEFAULT NULL,"
                + "specialAmount DECIMAL(10,2) DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);
        return true;
    }
}
