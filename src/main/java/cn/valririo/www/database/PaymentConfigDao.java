/*
 * Keeps the display order and on/off state of payment methods in the paymentConfig table, with one
 * row per payment code. deleteAllData empties the table, and insertAll writes a list of
 * configurations inside one transaction by calling insert for each row. query returns the rows
 * sorted by enable and then by reorder. All methods share the handle held by the single lazily
 * created instance, and createTable refreshes that handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.SdkPaymentConfig;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式顺序配置数据库
 *
 */
public class PaymentConfigDao {

    /**
     * 数据库_表
     */
    private static final String TABLE_PAYMENT = "paymentConfig";

    /**
     * 支付方式
     */
    public static final String sCode = "code";

    /**
     * 是否启用
     */
    public static final String sEnable = "enable";

    /**
     * 排序
     */
    public static final String sOrder = "reorder";

    private SQLiteDatabase database;

    private static PaymentConfigDao instance;

    public static synchronized PaymentConfigDao getInstance() {
        if (instance == null) {
            instance = new PaymentConfigDao();
        }
        return instance;
    }

    private PaymentConfigDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    /**
     * 创建数据表
     */
    public boolean createTable() {

        database = EncryptedDbHelper.getDatabase();


        // The 9999 default only applies when a row is written without reorder, which would sort it
        // after explicitly ordered rows; insert below always supplies a value. UNIQUE(code) limits
        // the table to one row per payment code.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PAYMENT + " (id INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + sCode + " INTEGER NOT NULL"
                + "," + sEnable + " INT DEFAULT 1"
                + "," + sOrder + " INT DEFAULT 9999"
                + ",UNIQUE(" + sCode + "));";
        database.execSQL(sql);


        return true;
    }


    /**
     * A second insert with an existing code is refused by the UNIQUE constraint rather than
     * replacing the row. To change a configuration, clear the table with deleteAllData and insert
     * the row again.
     */
    public synchronized void insert(SdkPaymentConfig config) {

        ContentValues paymentValue = new ContentValues();
        paymentValue.put(sCode, config.getCode());
        paymentValue.put(sEnable, config.getEnable());
        paymentValue.put(sOrder, config.getOrder());
        database.insert(TABLE_PAYMENT, null, paymentValue);
    }

    public synchronized void deleteAllData() {
        database.delete(TABLE_PAYMENT, null, null);
    }

    /**
     * Every insert runs inside one transaction. setTransactionSuccessful must come before
     * endTransaction, because without that mark endTransaction rolls back all the rows. Calling
     * the synchronized insert from here re-enters the same instance lock, which Java allows.
     */
    public synchronized void insertAll(List<SdkPaymentConfig> list) {
        database.beginTransaction();
        for (SdkPaymentConfig config : list) {
            insert(config);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public ArrayList<SdkPaymentConfig> query(String searchKeywords, String[] values) {
        ArrayList<SdkPaymentConfig> payments = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database
                + ", tbname = " + TABLE_PAYMENT
                + ", searchKeywords = " + searchKeywords
                + ", values = " + values
        );

        // Example: rows (code 1, enable 1, reorder 2), (code 2, enable 0, reorder 5) and (code 3,
        // enable 1, reorder 1) come back as code 2, code 3, code 1, because enable 0 sorts first
        // and reorder breaks ties.
        String order = sEnable + " ASC, " + sOrder + " ASC";
        Cursor cursor = database.query(TABLE_PAYMENT,
                null,
                searchKeywords,
                values,
                null,
                null,
                order);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // Index 0 (id) is not read; 1 is code, 2 is enable and 3 is reorder, following
                    // the CREATE order.
                    int code = cursor.getInt(1);
                    int enable = cursor.getInt(2);
                    int orderInt = cursor.getInt(3);

                    SdkPaymentConfig config = new SdkPaymentConfig();
                    config.setCode(code);
                    config.setEnable(enable);
                    config.setOrder(orderInt);

                    payments.add(config);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        return payments;
    }


}
