/*
 * Creates the logisticsorderdistributioninfo table and nothing more: the singleton takes the
 * database handle when it is built, and createTable fetches that handle again before running
 * CREATE TABLE IF NOT EXISTS. The table has no UNIQUE constraint, so several rows can share one
 * logisticsOrderUid.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class LogisticsOrderDistributionDao {
    private static LogisticsOrderDistributionDao instance;
    private SQLiteDatabase database;

    private LogisticsOrderDistributionDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    synchronized public static LogisticsOrderDistributionDao getInstance() {
        if (null == instance) {
            instance = new LogisticsOrderDistributionDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS logisticsorderdistributioninfo( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"    +
                "userId INTEGER,"                    +
                "logisticsOrderUid INTEGER,"         +
                "updateTime TEXT,"        +
                "deliverName TEXT," +
                "deliverTel TEXT," +
                "currentStatus INTEGER," +
                "content TEXT" +
                ");";
        database.execSQL(sql);
        return true;
    }


}
