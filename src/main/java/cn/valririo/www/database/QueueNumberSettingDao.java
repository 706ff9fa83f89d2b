/*
 * Creates the queuenumbersetting table holding queue settings, on the database from
 * EncryptedDbHelper. A single, lazily created instance holds the handle, and only table creation
 * is offered.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 排号设置表数据库类
 */
public class QueueNumberSettingDao {

    private static QueueNumberSettingDao inst;
    private SQLiteDatabase database;

    private QueueNumberSettingDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static QueueNumberSettingDao getInstance() {
        if (inst == null) {
            inst = new QueueNumberSettingDao();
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
        // UNIQUE(userId) allows one settings row per user, unlike the other tables here that are
        // keyed on uid.
        String sql = "CREATE TABLE IF NOT EXISTS queuenumbersetting "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT,"
                + "multipleClient INT,"
                + "repeatable INT,"
                + "repeatTimes INT,"
                + "UNIQUE(userId)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
