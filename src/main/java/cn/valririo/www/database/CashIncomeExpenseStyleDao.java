/*
 * Reads cash income and expense styles from the cashIncomeExpenseStyle table, one row per uid, and
 * maps each row to an SdkSyncIncomeExpenseStyle. Only table creation and querying are done here.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * Description: 现金收支样式表DAO
 */
public class CashIncomeExpenseStyleDao {
    private SQLiteDatabase database;

    private static CashIncomeExpenseStyleDao instance;

    private CashIncomeExpenseStyleDao() {
        super();
        database = EncryptedDbHelper.getDatabase();
    }

    public static CashIncomeExpenseStyleDao getInstance() {
        if (instance == null) {
            instance = new CashIncomeExpenseStyleDao();
        }

        return instance;
    }


    /**
     * UNIQUE(uid) keeps at most one style per uid, so a second insert with the same uid conflicts.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS cashIncomeExpenseStyle" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "enable INTEGER," +
                "datetime TEXT," +
                "content TEXT," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    public List<SdkSyncIncomeExpenseStyle> queryStyles(String searchKeywords, String[] values) {
        List<SdkSyncIncomeExpenseStyle> saveData = new LinkedList<>();

        // The selection and its arguments pass straight through; a null selection returns every
        // row.
        Cursor cursor = database.query("cashIncomeExpenseStyle", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns are read by position, index 1 through 5, matching the order in
                    // createTable; the id at index 0 is not read.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int enable = cursor.getInt(3);
                    String datetime = cursor.getString(4);
                    String content = cursor.getString(5);
                    SdkSyncIncomeExpenseStyle syncCashierExt = new SdkSyncIncomeExpenseStyle(userId, uid, enable, datetime, content);
                    saveData.add(syncCashierExt);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return saveData;
    }
}
