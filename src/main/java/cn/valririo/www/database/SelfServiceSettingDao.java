/*
 * Defines the selfServiceSetting table in the encrypted database. Only schema creation is here,
 * and uid is the primary key, so there is one settings row per uid.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SelfServiceSettingDao {
    private SQLiteDatabase database;
    private static SelfServiceSettingDao instance;

    public static SelfServiceSettingDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceSettingDao();
        }
        return instance;
    }

    private SelfServiceSettingDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle first; CREATE TABLE IF NOT EXISTS leaves an existing table and its
        // data untouched.
        database = EncryptedDbHelper.getDatabase();

        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS selfServiceSetting(uid INTEGER PRIMARY KEY,serviceMode INT,orderMode INT,payMode INT,seatsPrice DECIMAL(10,5),payMethodOptionJson TEXT,originOrderNumber INT);";
        database.execSQL(CREATE_TABLE);

        return true;
    }
}
