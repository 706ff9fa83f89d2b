/*
 * Creates the promotionrulecustomercategory table, which links a promotion rule (ruleUserId,
 * ruleUid) to a customer category (customerUserId, customerCategoryUid) on the database from
 * EncryptedDbHelper. A single, lazily created instance holds the handle, and the class offers
 * nothing beyond table creation.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 促销规则会员分类表数据库类
 */
public class PromotionRuleCustomerCategoryDao {

    private static PromotionRuleCustomerCategoryDao inst;
    private SQLiteDatabase database;

    private PromotionRuleCustomerCategoryDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static PromotionRuleCustomerCategoryDao getInstance() {
        if (inst == null) {
            inst = new PromotionRuleCustomerCategoryDao();
        }
        return inst;
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // Every link column is NOT NULL, so a row cannot be written with either side missing.
        // UNIQUE(uid) keeps one row per link uid.
        String sql = "CREATE TABLE IF NOT EXISTS promotionrulecustomercategory "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER NOT NULL,"
                + "ruleUserId INT(10) NOT NULL,"
                + "ruleUid INTEGER NOT NULL,"
                + "customerUserId INT(10) NOT NULL,"
                + "customerCategoryUid INTEGER NOT NULL,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
