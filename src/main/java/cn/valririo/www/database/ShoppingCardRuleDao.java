/*
 * Lazily created singleton that owns the shoppingcardrule table in the database handed out by
 * EncryptedDbHelper. createTable defines the table and refreshes the cached handle. query reads
 * rows matching a caller-supplied where clause into SyncShoppingCardRule objects, using that
 * cached handle.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.log.LogUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ShoppingCardRuleDao {
    private static ShoppingCardRuleDao instance;
    private SQLiteDatabase database;

    private ShoppingCardRuleDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ShoppingCardRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardRuleDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-reads the handle here, so every later query call uses whatever EncryptedDbHelper
        // returns at table-creation time.
        database = EncryptedDbHelper.getDatabase();
        // IF NOT EXISTS makes repeated calls harmless, and UNIQUE(uid) rejects a second rule row
        // with the same uid.
        String cmd = "CREATE TABLE IF NOT EXISTS shoppingcardrule (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "name CHAR(64),"
                + "durationInDays INTEGER,"
                + "enable INT(2) DEFAULT '1',"
                + "UNIQUE(uid));";
        database.execSQL(cmd);
        return true;
    }

    public ArrayList<SyncShoppingCardRule> query(String searchKeywords, String[] values) {
        ArrayList<SyncShoppingCardRule> shoppingCardRules = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = shoppingcardrule, searchKeywords = " + searchKeywords + ", values = " + values);
        // Passing null columns selects every column in declaration order, so the positional reads
        // below map 1 to userId through 5 to enable, and column 0 (id) is skipped.
        Cursor cursor = database.query("shoppingcardrule", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    int durationInDays = cursor.getInt(4);
                    int enable = cursor.getInt(5);

                    SyncShoppingCardRule s = new SyncShoppingCardRule();
                    s.setUserId(userId);
                    s.setUid(uid);
                    s.setName(name);
                    s.setDurationInDays(durationInDays);
                    s.setEnable(enable);

                    shoppingCardRules.add(s);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not it had rows, and the returned list is never
            // null; it is simply empty when nothing matches.
            cursor.close();
        }
        return shoppingCardRules;
    }
}
