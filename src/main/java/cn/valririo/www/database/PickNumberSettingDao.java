/*
 * Singleton that creates the pickNumberSetting table in the encrypted database, holding an enable
 * flag and a start and end number for each userId. Table creation is the only operation it offers.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 取餐号设置表数据库类（pickNumberSetting），每个用户一行
 */
public class PickNumberSettingDao {

    private static PickNumberSettingDao inst;
    private SQLiteDatabase database;

    private PickNumberSettingDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static PickNumberSettingDao getInstance() {
        if (inst == null) {
            inst = new PickNumberSettingDao();
        }
        return inst;
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        // Takes the database handle again so the statement runs on the database EncryptedDbHelper
        // currently returns.
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(userId) allows at most one row per user, and IF NOT EXISTS leaves an existing
        // table and its columns unchanged.
        String sql = "CREATE TABLE IF NOT EXISTS pickNumberSetting "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT,"
                + "enable INT,"
                + "startNumber INT,"
                + "endNumber INT,"
                + "UNIQUE(userId)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
