/*
 * Creates and reads the recommendationrule table, which holds a name per rule uid and owning user,
 * on the database from EncryptedDbHelper. A single, lazily created instance holds the handle.
 * query selects all columns and maps each row by position into an SdkRecommenDationRule.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkRecommenDationRule;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 推荐规则数据库类
 */
public class RecommendationRuleDao {

    private static RecommendationRuleDao inst;
    private SQLiteDatabase database;

    private RecommendationRuleDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public synchronized static RecommendationRuleDao getInstance() {
        if (inst == null) {
            inst = new RecommendationRuleDao();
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
        // Here userId comes before uid, the reverse of the criteria and product tables, and query
        // reads them at indexes 1 and 2 to match. UNIQUE(uid) allows one row per rule.
        String sql = "CREATE TABLE IF NOT EXISTS recommendationrule "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid LONG,"
                + "name TEXT,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);

        return true;
    }

    public ArrayList<SdkRecommenDationRule> query(String condition, String[] conditionArgs) {
        ArrayList<SdkRecommenDationRule> sdkRecommendationRules = new ArrayList<>();

        // No ordering clause. An empty result returns an empty list rather than null.
        Cursor c = database.query("recommendationrule", null, condition, conditionArgs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    String name = c.getString(3);

                    // The constructor takes uid before userId, the opposite of the column order
                    // just read.
                    SdkRecommenDationRule sdkRecommendationRule = new SdkRecommenDationRule(uid, userId, name);
                    sdkRecommendationRules.add(sdkRecommendationRule);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return sdkRecommendationRules;
    }

}
