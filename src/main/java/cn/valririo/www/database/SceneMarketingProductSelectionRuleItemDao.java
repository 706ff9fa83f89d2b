/*
 * Only creates the SceneMarketingProductSelectionRuleItem table, through a lazily created
 * singleton holding the database handle from EncryptedDbHelper. It has no read or write methods.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SceneMarketingProductSelectionRuleItemDao {

    private static SceneMarketingProductSelectionRuleItemDao instance;
    private SQLiteDatabase database;

    public static synchronized SceneMarketingProductSelectionRuleItemDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingProductSelectionRuleItemDao();
        }
        return instance;
    }

    private SceneMarketingProductSelectionRuleItemDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "SceneMarketingProductSelectionRuleItem" + " ("
                + "`id`" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`uid`" + " BIGINT(19) NOT NULL,"
                + "`ruleUserId`" + " INT(10) NOT NULL,"
                + "`ruleUid`" + " BIGINT(19) NOT NULL,"
                + "`entityType`" + " VARCHAR(32) NOT NULL,"
                + "`entityKey`" + " BIGINT(19) NOT NULL,"
                + "`includeType`" + " TINYINT(2) NOT NULL,"
                + "UNIQUE(uid));";

        // SQLite accepts the backquoted names and sized types such as BIGINT(19) and TINYINT(2).
        // It ignores the sizes and gives INTEGER affinity to any type containing INT, while
        // VARCHAR(32) gets TEXT affinity with no length limit.
        database.execSQL(creatSql);
        return true;
    }
}
