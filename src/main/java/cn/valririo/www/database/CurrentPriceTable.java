/*
 * Creates the currentPrice table of temporary price changes, holding a product's uid and barcode
 * with its old and current price at five decimal places. No column is unique, so one product can
 * have several rows. createTable refreshes the shared handle before it runs.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 临时调价
 */
public class CurrentPriceTable {

    private SQLiteDatabase database;

    private static CurrentPriceTable instance;

    private CurrentPriceTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CurrentPriceTable getInstance() {
        if (instance == null) {
            instance = new CurrentPriceTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        final String SQL_STR = "CREATE TABLE IF NOT EXISTS currentPrice (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid INTEGER,"
                + "productBarcode TEXT,"
                + "oldPrice decimal(10,5),"
                + "currentPrice decimal(10,5)" + ");";
        database.execSQL(SQL_STR);
        return true;
    }

}
