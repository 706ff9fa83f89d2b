/*
 * Only creates the SceneMarketingRewardRule table through a lazily created singleton. createTable
 * refreshes the singleton's handle from EncryptedDbHelper before running the statement.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SceneMarketingRewardRuleDao {

    private static SceneMarketingRewardRuleDao instance;
    private SQLiteDatabase database;

    public static synchronized SceneMarketingRewardRuleDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingRewardRuleDao();
        }
        return instance;
    }

    private SceneMarketingRewardRuleDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "SceneMarketingRewardRule" + " ("
                + "`id`" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`uid`" + " BIGINT(19) NOT NULL,"
                + "`ruleUserId`" + " INT(10) NOT NULL,"
                + "`ruleUid`" + " BIGINT(19) NOT NULL,"
                + "`giftType`" + " TINYINT(2) NOT NULL,"
                + "`giftUserId`" + " INT(10) NULL DEFAULT NULL,"
                + "`giftUid`" + " BIGINT(19) NULL DEFAULT NULL,"
                + "`giftQuantity`" + " DECIMAL(10,2) NOT NULL,"
                + "UNIQUE(uid));";

        // giftUserId and giftUid may be null, while every other data column is NOT NULL.
        // giftQuantity's DECIMAL(10,2) gets NUMERIC affinity, so SQLite does not enforce the two
        // decimal places.
        database.execSQL(creatSql);
        return true;
    }
}
