/*
 * Creates the queuenumbertypesetting table. Each row defines one queue type with its party-size
 * range, table limit, table prefix and project. A single, lazily created instance keeps the handle
 * from EncryptedDbHelper and offers table creation only.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 排号类型设置表数据库类
 */
public class QueueNumberTypeSettingDao {

    private static QueueNumberTypeSettingDao inst;
    private SQLiteDatabase database;

    private QueueNumberTypeSettingDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static QueueNumberTypeSettingDao getInstance() {
        if (inst == null) {
            inst = new QueueNumberTypeSettingDao();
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
        // A party fits a type when its size lies between minPeopleNumber and maxPeopleNumber, as
        // the column names give them. UNIQUE(uid) keeps one row per type, while several types may
        // share a userId.
        String sql = "CREATE TABLE IF NOT EXISTS queuenumbertypesetting "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT,"
                + "uid INT,"
                + "minPeopleNumber INTEGER,"
                + "maxPeopleNumber INTEGER,"
                + "maxTableCount INTEGER,"
                + "tablePrefix TEXT,"
                + "projectName TEXT,"
                + "projectTime INT,"
                + "type INT(1),"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
