/*
 * Creates and reads the recommendationcriteria table on the database from EncryptedDbHelper
 * through a single, lazily created instance. Each row ties a recommendation rule (ruleUid) to an
 * entity, given by entityType and entityKey, with an includeType flag. query selects every column
 * and rebuilds SdkRecommenDationCriteria objects by column position, so its indexes depend on the
 * column order in createTable.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkRecommenDationCriteria;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 推荐条件数据库类
 */
public class RecommendationCriteriaDao {

    private static RecommendationCriteriaDao inst;
    private SQLiteDatabase database;

    private RecommendationCriteriaDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public synchronized static RecommendationCriteriaDao getInstance() {
        if (inst == null) {
            inst = new RecommendationCriteriaDao();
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
        // LONG is not a SQLite type keyword. Under SQLite's affinity rules such columns get
        // NUMERIC affinity, so integer uids are still stored as integers. UNIQUE(uid) allows one
        // row per criterion.
        String sql = "CREATE TABLE IF NOT EXISTS recommendationcriteria "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid LONG,"
                + "userId INTEGER,"
                + "ruleUid LONG,"
                + "entityType TEXT,"
                + "entityKey LONG,"
                + "includeType INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);

        return true;
    }

    public ArrayList<SdkRecommenDationCriteria> query(String condition, String[] conditionArgs) {
        ArrayList<SdkRecommenDationCriteria> sdkRecommendationCriteria = new ArrayList<>();

        // No ordering clause. A null cursor or zero rows both return an empty list.
        Cursor c = database.query("recommendationcriteria", null, condition, conditionArgs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    // Index 0 (id) is skipped; indexes 1 to 6 follow the createTable column order.
                    long uid = c.getLong(1);
                    int userId = c.getInt(2);
                    long ruleUid = c.getLong(3);
                    String entityType = c.getString(4);
                    long entityKey = c.getLong(5);
                    int includeType = c.getInt(6);

                    SdkRecommenDationCriteria recommendationCriteria = new SdkRecommenDationCriteria(uid, userId, ruleUid, entityType, entityKey, includeType);
                    sdkRecommendationCriteria.add(recommendationCriteria);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return sdkRecommendationCriteria;
    }
}
