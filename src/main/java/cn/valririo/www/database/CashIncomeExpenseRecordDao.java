/*
 * Stores cash income and expense records in the cashIncomeExpenseRecord table through one lazily
 * created instance that holds a database handle from EncryptedDbHelper. The table exists only once
 * createTable has run, and createTable also refreshes the held handle. The amount travels as text:
 * insertRecord writes it through NumberUtil.formatDecimal and queryRecords rebuilds it with new
 * BigDecimal, so a stored string that BigDecimal cannot parse makes the query throw.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CashIncomeExpenseRecord;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: 现金收支记录表DAO
 */
public class CashIncomeExpenseRecordDao {
    /**
     * Set by the constructor and replaced by createTable, so later calls use whatever handle
     * EncryptedDbHelper returned at that point.
     */
    private SQLiteDatabase database;

    private static CashIncomeExpenseRecordDao instance;

    private CashIncomeExpenseRecordDao() {
        super();
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Builds the instance on the first call; every later call returns that same object.
     */
    public static CashIncomeExpenseRecordDao getInstance() {
        if (instance == null) {
            instance = new CashIncomeExpenseRecordDao();
        }

        return instance;
    }


    /**
     * IF NOT EXISTS makes repeat calls harmless; the method returns true whenever execSQL does not
     * throw. queryRecords reads columns by position, so this column order must stay as declared.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS cashIncomeExpenseRecord" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cashierUid INTEGER," +
                "amount TEXT," +
                "payMethodCode INTEGER," +
                "datetime TEXT," +
                "remark TEXT," +
                "typeUid INTEGER);";
        database.execSQL(sql);
        return true;
    }

    /**
     * The id is left out so AUTOINCREMENT assigns it; synchronized on the instance, so inserts and
     * deletes through this object do not interleave.
     */
    public synchronized void insertRecord(CashIncomeExpenseRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cashierUid", record.getCashierUid());
        LogUtil2.logWithTag("chl", ">>>>>" + NumberUtil.formatDecimal(record.getAmount()));
        contentValues.put("amount", NumberUtil.formatDecimal(record.getAmount()));
        contentValues.put("payMethodCode", record.getPayMethodCode());
        contentValues.put("datetime", record.getDatetime());
        contentValues.put("remark", record.getRemark());
        contentValues.put("typeUid", record.getTypeUid());
        database.insert("cashIncomeExpenseRecord", null, contentValues);
    }

    public synchronized void deleteByCashierUid(long cashierUid) {
        // Looks the rows up first and returns without issuing a DELETE when none match; the uid
        // goes in as a string argument, e.g. 42 becomes "42".
        List<CashIncomeExpenseRecord> searchData = queryRecords("cashierUid=?", new String[]{cashierUid + ""});
        if (searchData.size() == 0) {
            return;
        }

        database.delete("cashIncomeExpenseRecord", "cashierUid=?", new String[]{cashierUid + ""});
    }

    public List<CashIncomeExpenseRecord> queryRecords(String searchKeywords, String[] values) {
        List<CashIncomeExpenseRecord> saveData = new LinkedList<>();

        // Passing null for the columns selects every column in table order, so index 0 is id and
        // is skipped below.
        Cursor cursor = database.query("cashIncomeExpenseRecord", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long cashierUid = cursor.getLong(1);
                    // Turns the stored text back into an exact decimal, e.g. "12.50" becomes a
                    // BigDecimal with scale 2.
                    BigDecimal amount = new BigDecimal(cursor.getString(2));
                    int payMethodCode = cursor.getInt(3);
                    String datetime = cursor.getString(4);
                    String remark = cursor.getString(5);
                    long typeUid = cursor.getLong(6);
                    CashIncomeExpenseRecord record = new CashIncomeExpenseRecord(cashierUid, amount, payMethodCode, datetime, remark, typeUid);
                    saveData.add(record);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return saveData;
    }
}
