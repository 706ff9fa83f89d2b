/*
 * Only creates the SceneMarketingRuleCustomerCategory table, through a singleton whose createTable
 * refreshes its handle from EncryptedDbHelper first.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SceneMarketingRuleCustomerCategoryDao {
    private static SceneMarketingRuleCustomerCategoryDao instance;
    private SQLiteDatabase database;

    public static synchronized SceneMarketingRuleCustomerCategoryDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingRuleCustomerCategoryDao();
        }
        return instance;
    }

    private SceneMarketingRuleCustomerCategoryDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "SceneMarketingRuleCustomerCategory" + " ("
                + "`id`" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`uid`" + " BIGINT(19) NOT NULL,"
                + "`ruleUserId`" + " INT(10) NOT NULL,"
                + "`ruleUid`" + " BIGINT(19) NOT NULL,"
                + "`customerUserId`" + " INT(10) NOT NULL,"
                + "`customerCategoryUid`" + " BIGINT(19) NOT NULL,"
                + "UNIQUE(uid));";

        // All five data columns are NOT NULL with no defaults, so any insert must supply each one.
        // UNIQUE(uid) allows one row per uid.
        database.execSQL(creatSql);
        return true;
    }
}
