/*
 * Reads per-user configuration values from the userconfig table, which holds one value per user
 * and config type. A lazily built singleton keeps the database handle, createTable creates the
 * table, and query maps each row to a SyncUserConfig.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserConfig;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class UserConfigDao {
    private static UserConfigDao userConfigDao;

    private SQLiteDatabase db;

    private UserConfigDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static synchronized UserConfigDao getInstance() {
        if (userConfigDao == null) {
            userConfigDao = new UserConfigDao();
        }
        return userConfigDao;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();

        // UNIQUE(userId, configTypeNumber) gives a user at most one value per config type;
        // configTypeNumber and configValue are NOT NULL, so every row has both.
        String sql = "CREATE TABLE IF NOT EXISTS userconfig"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "configTypeNumber INT(5) NOT NULL,"
                + "configValue VARCHAR(50) NOT NULL,"
                + "UNIQUE(userId, configTypeNumber)"
                + ");";
        db.execSQL(sql);

        return true;
    }

    public List<SyncUserConfig> query(String searchKeywords, String[] values) {
        // The LinkedList keeps rows in the order the cursor returns them.
        List<SyncUserConfig> userConfigs = new LinkedList<SyncUserConfig>();

        // A null column list returns columns in table order; id at index 0 is not read, and
        // indexes 1 to 3 map to userId, configTypeNumber and configValue.
        Cursor cur = db.query("userconfig", null, searchKeywords, values, null, null, null);
        if (null != cur) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    final Integer userId = cur.getInt(1);
                    final int configTypeNumber = cur.getInt(2);
                    final String configValue = cur.getString(3);

                    SyncUserConfig userConfig = new SyncUserConfig();
                    userConfig.setUserId(userId);
                    userConfig.setConfigTypeNumber(configTypeNumber);
                    userConfig.setConfigValue(configValue);

                    userConfigs.add(userConfig);
                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return userConfigs;
    }
}
