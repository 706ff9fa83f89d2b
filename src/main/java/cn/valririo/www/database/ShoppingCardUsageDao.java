/*
 * Lazily created singleton over the shoppingcardusage table, which records amounts drawn from
 * shopping cards. Each row carries the ticket, customer and category it was used for, plus an
 * optional remaining balance and a validity window. insert writes one ShoppingCardCost, turning
 * its BigDecimal amounts into strings with NumberUtil. query reads matching rows back and parses
 * those strings into BigDecimal again. createTable also refreshes the cached database handle that
 * both methods use.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ShoppingCardCost;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShoppingCardUsageDao {
    private static ShoppingCardUsageDao instance;
    private SQLiteDatabase database;

    private ShoppingCardUsageDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ShoppingCardUsageDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardUsageDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // The unique key is the triple (uid, ticketUid, categoryUid), so one card may appear
        // several times on a ticket, once per category. categoryUid defaults to 0 when no category
        // is given.
        String cmd = "CREATE TABLE IF NOT EXISTS shoppingcardusage (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "amount DECIMAL(10,2),"
                + "ticketUid INTEGER,"
                + "customerUid INTEGER,"
                + "categoryUid INTEGER DEFAULT 0,"
                + "balance DECIMAL(10,2),"
                + "startUseDateTime CHAR(19),"
                + "expireDateTime CHAR(19),"
                + "name VARCHAR(200) DEFAULT '',"
                + "UNIQUE(uid, ticketUid, categoryUid));";
        database.execSQL(cmd);
        return true;
    }

    /**
     * Synchronized on the singleton so concurrent inserts do not interleave. A row whose uid,
     * ticketUid and categoryUid already exist breaks the unique constraint and is not added.
     */
    public synchronized void insert(ShoppingCardCost shoppingCardCost) {
        ContentValues values = new ContentValues();
        values.put("uid", shoppingCardCost.getUid());
        // Money values are stored as text from NumberUtil.bigDecimalToString and read back through
        // stringToBigDecimal in query, so both directions must stay on the same NumberUtil pair.
        values.put("amount", NumberUtil.bigDecimalToString(shoppingCardCost.getAmount()));
        values.put("ticketUid", shoppingCardCost.getTicketUid());
        values.put("customerUid", shoppingCardCost.getCustomerUid());
        values.put("categoryUid", shoppingCardCost.getCategoryUid());
        values.put("balance", NumberUtil.bigDecimalToString(shoppingCardCost.getBalance()));
        values.put("startUseDateTime", shoppingCardCost.getStartUseDateTime());
        values.put("expireDateTime", shoppingCardCost.getExpireDateTime());
        values.put("name", shoppingCardCost.getName());

        database.insert("shoppingcardusage", null, values);
    }

    public ArrayList<ShoppingCardCost> query(String searchKeywords, String[] values) {
        ArrayList<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = shoppingcardusage, searchKeywords = " + searchKeywords + ", values = " + values);
        // searchKeywords is a where clause whose ? placeholders are bound from values. All columns
        // are selected, so index 1 is uid and index 9 is name, in table order, while id at index 0
        // is skipped.
        Cursor cursor = database.query("shoppingcardusage", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);

                    BigDecimal amount = NumberUtil.stringToBigDecimal(cursor.getString(2));

                    long ticketUid = cursor.getLong(3);

                    long customerUid = cursor.getLong(4);

                    long categoryUid = cursor.getLong(5);

                    // The balance column may be NULL, and then the item's balance stays null
                    // rather than zero, so callers must allow for a missing balance.
                    BigDecimal balance = null;
                    if (!cursor.isNull(6)) {
                        balance = NumberUtil.stringToBigDecimal(cursor.getString(6));
                    }


                    String startUseDateTime = cursor.getString(7);
                    String expireDateTime = cursor.getString(8);
                    String name = cursor.getString(9);

                    ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                    shoppingCardCost.setUid(uid);
                    shoppingCardCost.setAmount(amount);
                    shoppingCardCost.setTicketUid(ticketUid);
                    shoppingCardCost.setCustomerUid(customerUid);
                    shoppingCardCost.setCategoryUid(categoryUid);
                    shoppingCardCost.setBalance(balance);
                    shoppingCardCost.setStartUseDateTime(startUseDateTime);
                    shoppingCardCost.setExpireDateTime(expireDateTime);
                    shoppingCardCost.setName(name);

                    LogUtil2.printLong("categoryUid = " + categoryUid);
                    shoppingCardCosts.add(shoppingCardCost);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return shoppingCardCosts;
    }

}
