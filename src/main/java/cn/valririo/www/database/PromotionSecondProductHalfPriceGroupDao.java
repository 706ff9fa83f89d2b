/*
 * Creates the promotionsecondproducthalfpricegroup table, which holds one row per discount entry.
 * Each row belongs to a rule through promotionRuleUid and carries the discount value and a
 * same-product limit flag. A single, lazily created instance keeps the handle from
 * EncryptedDbHelper and offers table creation only.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 促销规则-买第N件半价数据库类
 */
public class PromotionSecondProductHalfPriceGroupDao {

    private static PromotionSecondProductHalfPriceGroupDao inst;
    private SQLiteDatabase database;

    private PromotionSecondProductHalfPriceGroupDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static PromotionSecondProductHalfPriceGroupDao getInstance() {
        if (inst == null) {
            inst = new PromotionSecondProductHalfPriceGroupDao();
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
        // secondProductDiscount is stored as DECIMAL(10,5). UNIQUE(uid) allows one row per entry
        // uid, while promotionRuleUid may repeat across entries of the same rule.
        String sql = "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfpricegroup "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"//所属用户ID
                + "promotionRuleUid INTEGER,"//所属优惠规则uid
                + "uid INTEGER,"
                + "secondProductDiscount DECIMAL(10,5),"
                + "LimitSameProduct SMALLINT(4),"//是否限制同商品
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
