/*
 * Only defines the SceneMarketingRule table, through a singleton whose createTable refreshes its
 * database handle before running. Each rule row carries a marketing type, a required value, a
 * start and end datetime, an optional cron expression and excluded datetimes.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 场景营销
 */
public class SceneMarketingRuleDao {
    private static SceneMarketingRuleDao instance;
    private SQLiteDatabase database;

    public static synchronized SceneMarketingRuleDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingRuleDao();
        }
        return instance;
    }

    private SceneMarketingRuleDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "SceneMarketingRule" + " ("
                + "`id`" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId`" + " INT(10),"
                + "`uid`" + " BIGINT(19) NOT NULL,"
                + "`marketingType`" + " TINYINT(4) NOT NULL,"
                + "`requireValue`" + " DECIMAL(10,2) NOT NULL,"
                + "`limitDay`" + " INT(10) NULL DEFAULT NULL,"
                + "`startDatetime`" + " DATETIME NOT NULL,"
                + "`endDatetime`" + " DATETIME NOT NULL,"
                + "`cronExpression`" + " VARCHAR(200) NULL DEFAULT NULL,"
                + "`excludeDateTime`" + " VARCHAR(500) NULL DEFAULT NULL,"
                + "`doubleReward`" + " TINYINT(4) NULL DEFAULT NULL,"
                + "`createDateTime`" + " DATETIME NOT NULL,"
                + "`enable`" + " TINYINT(4) NOT NULL,"
                + "UNIQUE(uid));";

        // The DATETIME and DECIMAL columns get NUMERIC affinity in SQLite. userId, limitDay,
        // cronExpression, excludeDateTime and doubleReward may be null. marketingType,
        // requireValue, both window datetimes, createDateTime and enable must be given.
        database.execSQL(creatSql);

        return true;
    }
}
