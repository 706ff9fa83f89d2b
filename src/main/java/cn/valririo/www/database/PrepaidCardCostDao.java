/*
 * Logs prepaid-card spending per order. Each row ties a uid and an order number (sn) to a card
 * number, the amount spent and the remaining balance, with money kept as decimal strings. save
 * removes duplicates on the sn and uid pair by calling query before inserting, which matches
 * UNIQUE(sn, uid). query turns the stored strings back into BigDecimal through NumberUtil. One
 * lazily created instance holds the database handle, and createTable refreshes it.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.PrepaidCardCost;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值卡消费记录
 *
 */
public class PrepaidCardCostDao {

    /**
     * uid
     */
    public static final String sUid = "uid";
    /**
     * 金额
     */
    public static final String sAmount = "amount";

    /**
     * 订单号
     */
    public static final String sSn = "sn";

    /**
     * 充值卡号
     */
    public static final String sCardNumber = "cardNumber";

    /**
     * 余额
     */
    public static final String sBalance = "balance";

    /**
     * 数据库_表
     */
    private static final String TABLE_PREPAID_CARD_COST = "prepaidcardcost";


    private SQLiteDatabase database;

    private static PrepaidCardCostDao instance;

    public static synchronized PrepaidCardCostDao getInstance() {
        if (instance == null) {
            instance = new PrepaidCardCostDao();
        }
        return instance;
    }

    private PrepaidCardCostDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * 创建数据表
     */
    public boolean createTable() {

        database = EncryptedDbHelper.getDatabase();


        // In SQLite, DECIMAL gives amount and balance numeric affinity, so text written by save
        // may be stored as a number. For example, "30.00" is stored as 30 and read back as "30".
        // Column order here fixes the indices used in query.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PREPAID_CARD_COST + " (id INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + sUid + " INTEGER"
                + "," + sAmount + " DECIMAL(10,9)"
                + "," + sSn + " TEXT"
                + "," + sCardNumber + " TEXT"
                + "," + sBalance + " DECIMAL(10,9)"
                + ",UNIQUE(" + sSn + ", " + sUid + "));";
        database.execSQL(sql);


        return true;
    }


    /**
     * The check and the insert both run under the instance lock. A second save with the same sn
     * and uid returns early and keeps the first row, even if amount or balance differ. uid is
     * bound as text, but the column's INTEGER affinity turns "42" into 42 before comparing, so the
     * lookup still matches. A null amount or balance throws NullPointerException before the
     * insert.
     */
    public synchronized void save(PrepaidCardCost prepaidCardCost) {
        List<PrepaidCardCost> prepaidCardCosts = query(sSn + "=? AND " + sUid + "=?",
                new String[]{prepaidCardCost.getSn(), prepaidCardCost.getUid() + ""});
        if (prepaidCardCosts.size() > 0) {
            return;
        }

        ContentValues paymentValue = new ContentValues();
        paymentValue.put(sUid, prepaidCardCost.getUid());
        paymentValue.put(sAmount, prepaidCardCost.getAmount().toPlainString());
        paymentValue.put(sSn, prepaidCardCost.getSn());
        paymentValue.put(sCardNumber, prepaidCardCost.getCardNumber());
        paymentValue.put(sBalance, prepaidCardCost.getBalance().toPlainString());

        database.insert(TABLE_PREPAID_CARD_COST, null, paymentValue);

    }

    /**
     * searchKeywords is a WHERE clause with ? placeholders filled from values, and null selects
     * every row. There is no ORDER BY, and a query with no matches returns an empty list.
     */
    public ArrayList<PrepaidCardCost> query(String searchKeywords, String[] values) {
        ArrayList<PrepaidCardCost> prepaidCardCosts = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database
                + ", tbname = " + TABLE_PREPAID_CARD_COST
                + ", searchKeywords = " + searchKeywords
                + ", values = " + values
        );
        Cursor cursor = database.query(TABLE_PREPAID_CARD_COST,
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

                    // Index 0 (id) is skipped; 1 is uid, 2 amount, 3 sn, 4 cardNumber and 5
                    // balance.
                    long uid = cursor.getLong(1);
                    BigDecimal amount = NumberUtil.stringToBigDecimal(cursor.getString(2));
                    String sn = cursor.getString(3);
                    String cardNumber = cursor.getString(4);
                    BigDecimal balance = NumberUtil.stringToBigDecimal(cursor.getString(5));

                    PrepaidCardCost prepaidCardCost = new PrepaidCardCost();
                    prepaidCardCost.setUid(uid);
                    prepaidCardCost.setAmount(amount);
                    prepaidCardCost.setSn(sn);
                    prepaidCardCost.setCardNumber(cardNumber);
                    prepaidCardCost.setBalance(balance);

                    prepaidCardCosts.add(prepaidCardCost);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        return prepaidCardCosts;
    }


}
