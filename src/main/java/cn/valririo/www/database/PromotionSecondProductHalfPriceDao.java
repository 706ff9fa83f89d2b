/*
 * Creates the promotionsecondproducthalfprice table, one row per product in a rule. Each row is
 * tied to its rule by promotionRuleUid and to a detail entry by
 * promotionSecondProductHalfPriceGroupUid. A single, lazily created instance holds the handle from
 * EncryptedDbHelper and offers only table creation.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 促销规则-买第N件半价中的活动商品数据库类
 */
public class PromotionSecondProductHalfPriceDao {

    private static PromotionSecondProductHalfPriceDao inst;
    private SQLiteDatabase database;

    private PromotionSecondProductHalfPriceDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static PromotionSecondProductHalfPriceDao getInstance() {
        if (inst == null) {
            inst = new PromotionSecondProductHalfPriceDao();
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
        // Only uid is constrained, by UNIQUE. The link columns may repeat or be null, so one
        // product can appear under several rules or groups.
        String sql = "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfprice "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"//所属用户ID
                + "promotionRuleUid INTEGER,"
                + "productUid INTEGER,"
                + "promotionSecondProductHalfPriceGroupUid INTEGER,"//所属优惠规则明细uid
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
