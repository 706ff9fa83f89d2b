/*
 * Keeps a store's option settings in the UserOption table and maps them to and from
 * SyncUserOption. saveUserOption replaces whatever the table holds with a single row.
 * queryUserOptions reads matching rows back by column position, so the column order in createTable
 * and the read order there must stay in step. Decimal settings are stored as NumberUtil string
 * forms and parsed back with NumberUtil on read. createTable should run first, because it creates
 * the table and refreshes the database handle both other methods use.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class UserOptionDao {
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static UserOptionDao instance;

    /**
     * Taken at construction and replaced on every createTable call. saveUserOption,
     * clearUserOptions and queryUserOptions all go through it.
     */
    private SQLiteDatabase database;

    private UserOptionDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so the first concurrent calls cannot build two instances with separate handles.
     */
    public static synchronized UserOptionDao getInstance() {
        if (instance == null) {
            instance = new UserOptionDao();
        }

        return instance;
    }

    /**
     * The declared column order is the order queryUserOptions reads by index, because query with a
     * null column list returns all columns in table order. IF NOT EXISTS leaves an existing
     * table's columns as they are, so a column added here does not appear in a table that already
     * exists. Returns true whenever execSQL does not throw.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        //noinspection SpellCheckingInspection
        String sql = "CREATE TABLE IF NOT EXISTS UserOption (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,amountExchangePoint decimal(10,2),pointExchangeAmount decimal(10,2)" +
                ",populateFromStore INTEGER DEFAULT '0',weeklySalesTarget DECIMAL(10,2),ticketPrinterTemplate VARCHAR(2048),ticketPrinterTemplate80 VARCHAR(2048),selectedTicketPrinterTemplate INTEGER" +
                ",barcodeProductPoint INTEGER DEFAULT '1',stockBelowZero INTEGER DEFAULT '0',balanceKeepWindow INTEGER DEFAULT '0',balanceWipeZeroJiao INTEGER DEFAULT '0',balanceWipeZeroFen INTEGER DEFAULT '0',balanceRoundingYuan INTEGER DEFAULT '0',balanceRoundingJiao INTEGER DEFAULT '0',balanceRoundingFen INTEGER" +
                ",ticketReceiptMessage  VARCHAR(300),webOrderRewarning INTEGER DEFAULT '1',customerPayAuth INTEGER,customerPaidSendSms INTEGER,labelMessage VARCHAR(300),shareCustomer INTEGER  DEFAULT '1',customerRechargeToHeadquarter INTEGER  DEFAULT '0',taxFeeRate DECIMAL(10,5),serviceFeeRate DECIMAL(10,5)" +
                ",kitchenPrinterTemplate58 VARCHAR(1024),kitchenPrinterTemplate80 VARCHAR(1024),chitPrinterTemplate58 VARCHAR(2048),chitPrinterTemplate80 VARCHAR(2048),ticketPrinterTemplate110 VARCHAR(2048),UNIQUE(id));";

        database.execSQL(sql);
        return true;
    }


    /**
     * Builds values for every column except id, so the AUTOINCREMENT key is assigned by SQLite. It
     * then swaps the table contents inside a single transaction.
     */
    public synchronized void saveUserOption(SyncUserOption userOption) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", userOption.getUserId());
        // Decimal fields go through NumberUtil.decimalToString, and queryUserOptions turns them
        // back with NumberUtil.stringToDecimal.
        contentValues.put("amountExchangePoint", NumberUtil.decimalToString(userOption.getAmountExchangePoint()));
        contentValues.put("pointExchangeAmount", NumberUtil.decimalToString(userOption.getPointExchangeAmount()));
        contentValues.put("populateFromStore", userOption.getPopulateFromStore());
        contentValues.put("weeklySalesTarget", NumberUtil.decimalToString(userOption.getWeeklySalesTarget()));
        contentValues.put("ticketPrinterTemplate", userOption.getTicketPrinterTemplate());
        contentValues.put("ticketPrinterTemplate80", userOption.getTicketPrinterTemplate80());
        contentValues.put("selectedTicketPrinterTemplate", userOption.getSelectedTicketPrinterTemplate());
        contentValues.put("barcodeProductPoint", userOption.getBarcodeProductPoint());
        contentValues.put("stockBelowZero", userOption.getStockBelowZero());
        contentValues.put("balanceKeepWindow", userOption.getBalanceKeepWindow());
        contentValues.put("balanceWipeZeroJiao", userOption.getBalanceWipeZeroJiao());
        contentValues.put("balanceWipeZeroFen", userOption.getBalanceWipeZeroFen());
        contentValues.put("balanceRoundingYuan", userOption.getBalanceRoundingYuan());
        contentValues.put("balanceRoundingJiao", userOption.getBalanceRoundingJiao());
        contentValues.put("balanceRoundingFen", userOption.getBalanceRoundingFen());
        contentValues.put("ticketReceiptMessage", userOption.getTicketReceiptMessage());
        contentValues.put("webOrderRewarning", userOption.getWebOrderRewarning());
        contentValues.put("customerPayAuth", userOption.getCustomerPayAuth());
        contentValues.put("customerPaidSendSms", userOption.getCustomerPaidSendSms());
        contentValues.put("labelMessage", userOption.getLabelMessage());
        contentValues.put("shareCustomer", userOption.getShareCustomer());
        contentValues.put("customerRechargeToHeadquarter", userOption.getCustomerRechargeToHeadquarter());
        contentValues.put("taxFeeRate", NumberUtil.decimalToString(userOption.getTaxFeeRate()));
        contentValues.put("serviceFeeRate", NumberUtil.decimalToString(userOption.getServiceFeeRate()));
        // The column names ending in 58 are filled from the getters without a suffix (kitchen and
        // chit templates). queryUserOptions maps them back to the matching setters.
        contentValues.put("kitchenPrinterTemplate58", userOption.getKitchenPrinterTemplate());
        contentValues.put("kitchenPrinterTemplate80", userOption.getKitchenPrinterTemplate80());
        contentValues.put("chitPrinterTemplate58", userOption.getChitPrinterTemplate());
        contentValues.put("chitPrinterTemplate80", userOption.getChitPrinterTemplate80());
        contentValues.put("ticketPrinterTemplate110", userOption.getTicketPrinterTemplate110());

        // 每次保存都先清空表中已有的数据
        database.beginTransaction();
        // The delete and the insert share one transaction. insert returns -1 on failure, which
        // skips setTransactionSuccessful, so endTransaction rolls back and the delete is undone
        // along with it. The previous row therefore survives a failed save, and a successful save
        // leaves exactly this one row.
        try {
            // clearUserOptions is synchronized on this same instance. The monitor is already held
            // here and Java monitors are reentrant, so the call does not block.
            clearUserOptions(null);
            if (database.insert("UserOption", null, contentValues) != -1) {
                database.setTransactionSuccessful();
            }
        } finally {
            // Placed in finally so an exception from the delete or the insert still ends the
            // transaction. Because it was never marked successful, that ending is a rollback.
            database.endTransaction();
        }
    }

    /**
     * Deletes every row of UserOption; a null where clause matches all rows.
     */
    public synchronized void clearUserOptions(SyncUserOption option) {
        database.delete("UserOption", null, null);
    }

    /**
     * searchKeywords is an SQL where clause with ? placeholders, filled from values in order.
     * Passing null for both returns every row. The result is an empty list when nothing matches,
     * never null.
     */
    public List<SyncUserOption> queryUserOptions(String searchKeywords, String[] values) {
        List<SyncUserOption> userOptionList = new LinkedList<>();
        // A null column list selects all columns in declared order, which the positional reads
        // below depend on.
        Cursor cursor = database.query("UserOption", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // i restarts at 0 for each row and advances after every read, so the k-th read
                    // takes column k: id is 0, userId is 1, amountExchangePoint is 2, and so on.
                    int i = 0;
                    int id = cursor.getInt(i++);
                    int userId = cursor.getInt(i++);
                    BigDecimal amountExchangePoint = NumberUtil.stringToDecimal(cursor.getString(i++));
                    BigDecimal pointExchangeAmount = NumberUtil.stringToDecimal(cursor.getString(i++));
                    int populateFromStore = cursor.getInt(i++);
                    BigDecimal weeklySalesTarget = NumberUtil.stringToDecimal(cursor.getString(i++));

                    String ticketPrinterTemplate = cursor.getString(i++);
                    String ticketPrinterTemplate80 = cursor.getString(i++);

                    int selectedTicketPrinterTemplate = cursor.getInt(i++);
                    int barcodeProductPoint = cursor.getInt(i++);
                    int stockBelowZero = cursor.getInt(i++);
                    int balanceKeepWindow = cursor.getInt(i++);
                    int balanceWipeZeroJiao = cursor.getInt(i++);
                    int balanceWipeZeroFen = cursor.getInt(i++);
                    int balanceRoundingYuan = cursor.getInt(i++);
                    int balanceRoundingJiao = cursor.getInt(i++);
                    int balanceRoundingFen = cursor.getInt(i++);

                    String ticketReceiptMessage = cursor.getString(i++);
                    int webOrderRewarning = cursor.getInt(i++);
                    int customerPayAuth = cursor.getInt(i++);
                    int customerPaidSendSms = cursor.getInt(i++);
                    String labelMessage = cursor.getString(i++);

                    int shareCustomer = cursor.getInt(i++);
                    int customerRechargeToHeadquarter = cursor.getInt(i++);
                    BigDecimal taxFeeRate = NumberUtil.stringToDecimal(cursor.getString(i++));
                    BigDecimal serviceFeeRate = NumberUtil.stringToDecimal(cursor.getString(i++));

                    String kitchenPrinterTemplate = cursor.getString(i++);
                    String kitchenPrinterTemplate80 = cursor.getString(i++);
                    String chitPrinterTemplate = cursor.getString(i++);
                    String chitPrinterTemplate80 = cursor.getString(i++);
                    // After 30 increments, i equals 30, the position of ticketPrinterTemplate110,
                    // which is the 31st and last column. If the existing table lacks that column,
                    // getColumnIndex returns -1 and the field stays null.
                    String ticketPrinterTemplate110 = null;
                    if (cursor.getColumnIndex("ticketPrinterTemplate110") != -1) {
                        ticketPrinterTemplate110 = cursor.getString(i);
                    }


                    SyncUserOption userOption = new SyncUserOption();
                    userOption.setAmountExchangePoint(amountExchangePoint);
                    userOption.setBalanceKeepWindow(balanceKeepWindow);
                    userOption.setBalanceRoundingFen(balanceRoundingFen);
                    userOption.setBalanceRoundingJiao(balanceRoundingJiao);
                    userOption.setBalanceRoundingYuan(balanceRoundingYuan);
                    userOption.setBalanceWipeZeroFen(balanceWipeZeroFen);
                    userOption.setBalanceWipeZeroJiao(balanceWipeZeroJiao);
                    userOption.setBarcodeProductPoint(barcodeProductPoint);
                    userOption.setCustomerPaidSendSms(customerPaidSendSms);
                    userOption.setCustomerPayAuth(customerPayAuth);
                    userOption.setLabelMessage(labelMessage);
                    userOption.setPointExchangeAmount(pointExchangeAmount);
                    // The int is narrowed to byte for the setter. Values such as 0 and 1 pass
                    // through unchanged, while values outside -128..127 would wrap.
                    userOption.setPopulateFromStore((byte) populateFromStore);
                    userOption.setSelectedTicketPrinterTemplate(selectedTicketPrinterTemplate);
                    userOption.setShareCustomer(shareCustomer);
                    userOption.setStockBelowZero(stockBelowZero);
                    userOption.setTicketPrinterTemplate(ticketPrinterTemplate);
                    userOption.setTicketPrinterTemplate80(ticketPrinterTemplate80);
                    userOption.setTicketReceiptMessage(ticketReceiptMessage);
                    userOption.setUserId(userId);
                    userOption.setWebOrderRewarning(webOrderRewarning);
                    userOption.setWeeklySalesTarget(weeklySalesTarget);
                    userOption.setCustomerRechargeToHeadquarter(customerRechargeToHeadquarter);
                    userOption.setTaxFeeRate(taxFeeRate);
                    userOption.setServiceFeeRate(serviceFeeRate);
                    userOption.setKitchenPrinterTemplate(kitchenPrinterTemplate);
                    userOption.setKitchenPrinterTemplate80(kitchenPrinterTemplate80);
                    userOption.setChitPrinterTemplate(chitPrinterTemplate);
                    userOption.setChitPrinterTemplate80(chitPrinterTemplate80);
                    userOption.setTicketPrinterTemplate110(ticketPrinterTemplate110);

                    userOptionList.add(userOption);

                    // Stepping past the last row makes isAfterLast true, which ends the loop.
                    cursor.moveToNext();
                }
            }
            // The cursor is closed once all rows are copied, on both the empty and the non-empty
            // path.
            cursor.close();
        }

        return userOptionList;
    }
}
