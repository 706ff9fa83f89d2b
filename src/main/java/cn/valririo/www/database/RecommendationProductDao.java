/*
 * Creates and reads the recommendationproduct table, which links recommendation rules (ruleUid) to
 * products (productUid), on the database from EncryptedDbHelper. A single, lazily created instance
 * holds the handle. query selects all columns and builds SdkRecommenDationProduct objects from
 * fixed column positions that mirror createTable.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkRecommenDationProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 推荐商品关联条件数据库类
 */
public class RecommendationProductDao {

    private static RecommendationProductDao inst;
    private SQLiteDatabase database;

    private RecommendationProductDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public synchronized static RecommendationProductDao getInstance() {
        if (inst == null) {
            inst = new RecommendationProductDao();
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
        // The LONG columns get NUMERIC affinity in SQLite, so integer uids keep their integer
        // values. UNIQUE(uid) allows one row per link, while a rule may have many rows.
        String sql = "CREATE TABLE IF NOT EXISTS recommendationproduct "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid LONG,"
                + "userId INTEGER,"
                + "ruleUid LONG,"
                + "productUid LONG,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);

        return true;
    }


    public ArrayList<SdkRecommenDationProduct> query(String condition, String[] conditionArgs) {
        ArrayList<SdkRecommenDationProduct> sdkRecommendationProduct = new ArrayList<>();

        // No ordering clause. A null cursor or zero rows give an empty list.
        Cursor c = database.query("recommendationproduct", null, condition, conditionArgs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    // Index 0 (id) is skipped. Indexes 1 to 4 are uid, userId, ruleUid and
                    // productUid, as declared in createTable.
                    long uid = c.getLong(1);
                    int userId = c.getInt(2);
                    long ruleUid = c.getLong(3);
                    long productUid = c.getLong(4);

                    SdkRecommenDationProduct recommendationProduct = new SdkRecommenDationProduct(uid, userId, ruleUid, productUid);
                    sdkRecommendationProduct.add(recommendationProduct);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return sdkRecommendationProduct;
    }
}
