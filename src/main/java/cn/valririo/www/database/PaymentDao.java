/*
 * Records the payments made against each order number (sn) in the payment table and reads them
 * back as SdkTicketPayment objects. save first calls query to look for a row with the same sn and
 * payMethod, and inserts only when none exists, which matches the UNIQUE(sn, payMethod)
 * constraint. Amounts are written as plain decimal strings and turned back into BigDecimal through
 * NumberUtil when read. One lazily created instance holds the database handle, and createTable
 * refreshes it.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkTicketPayment;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式数据库
 *
 */
public class PaymentDao {

    /**
     * 数据库_表
     */
    private static final String TABLE_PAYMENT = "payment";

    /**
     * 支付方式
     */
    public static final String sPayMethod = "payMethod";

    /**
     * 付款金额
     */
    public static final String sAmount = "amount";

    /**
     * 订单号
     */
    public static final String sSn = "sn";

    /**
     * 支付方式的code
     */
    public static final String sPayMethodCode = "payMethodCode";

    /**
     * 支付方式name
     */
    public static final String sPayName = "payName";

    private SQLiteDatabase database;

    private static PaymentDao instance;

    public static synchronized PaymentDao getInstance() {
        if (instance == null) {
            instance = new PaymentDao();
        }
        return instance;
    }

    private PaymentDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    /**
     * 创建数据表
     */
    public boolean createTable() {

        database = EncryptedDbHelper.getDatabase();


        // In SQLite, DECIMAL gives a column numeric affinity, so the amount text written by save
        // can be stored as a number. For example, "12.50" is stored as 12.5 and "12.00" as 12, and
        // query then reads back "12.5" or "12".
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PAYMENT + " (id INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + sPayMethod + " TEXT"
                + "," + sAmount + " DECIMAL(10,9)"
                + "," + sSn + " TEXT"
                + "," + sPayMethodCode + " INT"
                + "," + sPayName + " TEXT"
                + ",UNIQUE(" + sSn + ", " + sPayMethod + "));";
        database.execSQL(sql);


        return true;
    }


    /**
     * The check and the insert both run under the instance lock, so two saves on this instance
     * cannot interleave between them. A repeat save for the same sn and payMethod keeps the first
     * row even if the amount differs. A null amount throws NullPointerException at toPlainString
     * before anything is written.
     */
    public synchronized void save(SdkTicketPayment payment, String sn) {
        List<SdkTicketPayment> paymentes = query(sSn + "=? AND " + sPayMethod + "=?",
                new String[]{sn, payment.getPayMethod()});
        if (paymentes.size() > 0) {
            return;
        }

        ContentValues paymentValue = new ContentValues();
        paymentValue.put(sPayMethod, payment.getPayMethod());
        // toPlainString avoids exponent notation: new BigDecimal("1E+2") is written as "100", not
        // "1E+2".
        paymentValue.put(sAmount, payment.getAmount().toPlainString());
        paymentValue.put(sSn, sn);
        paymentValue.put(sPayMethodCode, payment.getPayMethodCode());
        paymentValue.put(sPayName, payment.getName());

        database.insert(TABLE_PAYMENT, null, paymentValue);

    }

    /**
     * searchKeywords is a WHERE clause with ? placeholders filled from values, and null selects
     * every row. There is no ORDER BY, and a query with no matches returns an empty list.
     */
    public ArrayList<SdkTicketPayment> query(String searchKeywords, String[] values) {
        ArrayList<SdkTicketPayment> payments = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database
                + ", tbname = " + TABLE_PAYMENT
                + ", searchKeywords = " + searchKeywords
                + ", values = " + values
        );
        Cursor cursor = database.query(TABLE_PAYMENT,
                null,
                searchKeywords,
                values,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // Positions follow the CREATE order: 1 payMethod, 2 amount, 4 payMethodCode, 5
                    // payName. Index 3, the sn, is not copied onto the result.
                    String payMethod = cursor.getString(1);
                    BigDecimal amount = NumberUtil.stringToBigDecimal(cursor.getString(2));
                    int payMethodCode = cursor.getInt(4);
                    String payName = cursor.getString(5);

                    SdkTicketPayment payment = new SdkTicketPayment();
                    payment.setPayMethod(payMethod);
                    payment.setAmount(amount);
                    payment.setPayMethodCode(payMethodCode);
                    payment.setName(payName);

                    payments.add(payment);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        return payments;
    }


}
