/*
 * Creates the clearCheck table, which keeps at most one stock record per product, since productUid
 * is unique. Each record carries the cashier, the time and an isReset state. The singleton is
 * built lazily, and createTable must run before the table is used.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ClearCheckTable {

    private SQLiteDatabase database;

    private static ClearCheckTable instance;

    private ClearCheckTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ClearCheckTable getInstance() {
        if (instance == null) {
            instance = new ClearCheckTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        final String SQL_STR = "CREATE TABLE IF NOT EXISTS clearCheck (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "datetime VARCHAR(19),"
                + "cashierUid INT(10),"
                + "productUid INTEGER,"
                + "stock DECIMAL(6),"
                + "isReset INT(2)," //0 无处理，1 重置为0，2重置为0之后又变更库存
                + "UNIQUE(productUid)" + ");";
        database.execSQL(SQL_STR);
        return true;
    }
}
