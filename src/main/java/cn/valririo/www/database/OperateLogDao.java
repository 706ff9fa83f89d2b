/*
 * Stores operation log entries in the operateLogs table, one row per uid, and supports inserting a
 * log, deleting a log by uid and reading all logs. A lazily created singleton holds the database
 * handle, and createTable fetches that handle again before creating the table.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.OperateLog;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class OperateLogDao {
    private static OperateLogDao instance;
    private SQLiteDatabase database;

    private OperateLogDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    synchronized public static OperateLogDao getInstance() {
        if (null == instance) {
            instance = new OperateLogDao();
        }

        return instance;
    }

    /**
     * Under SQLite's type-affinity rules the declared type LONG gives NUMERIC affinity, and the
     * values are read back with getLong. queryAll reads columns by index in this order.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS operateLogs " +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid LONG," +
                "operateDateTime TEXT," +
                "operateContent TEXT," +
                "operateType TEXT," +
                "cashierUid LONG," +
                "guiderUid LONG," +
                "keyContent TEXT," +
                "UNIQUE(uid)" +
                ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * The result of insert is ignored. Under UNIQUE(uid), a log whose uid is already stored is not
     * added again.
     */
    public synchronized void insertLog(OperateLog operateLog) {
        ContentValues cv = new ContentValues();
        cv.put("uid", operateLog.getUid());
        cv.put("operateDateTime", operateLog.getOperateDateTime());
        cv.put("operateContent", operateLog.getOperateContent());
        cv.put("operateType", operateLog.getOperateType());
        cv.put("cashierUid", operateLog.getCashierUid());
        cv.put("guiderUid", operateLog.getGuiderUid());
        cv.put("keyContent", operateLog.getKeyContent());

        database.insert("operateLogs", null, cv);
    }

    /**
     * A null log is ignored. Otherwise the row is matched on uid alone.
     */
    public synchronized void deleteLog(OperateLog operateLog) {
        if(operateLog == null) return;
        String sql = "uid=?";
        String[] kws = new String[]{ operateLog.getUid()+""};
        database.delete("operateLogs", sql, kws);
    }

    /**
     * Reads the whole table with no filter and no ORDER BY, so the query sets no order for the
     * returned list.
     */
    public synchronized ArrayList<OperateLog> queryAll() {
        ArrayList<OperateLog> operateLogs = new ArrayList<>();

        Cursor cursor = database.query("operateLogs", null, null, null, null, null, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is the id column and is skipped; the order follows createTable.
                    long uid = cursor.getLong(1);
                    String operateDateTime = cursor.getString(2);
                    String operateContent = cursor.getString(3);
                    String operateType = cursor.getString(4);
                    long cashierUid = cursor.getLong(5);
                    long guiderUid = cursor.getLong(6);
                    String keyContent = cursor.getString(7);


                    OperateLog operateLog = new OperateLog();
                    operateLog.setUid(uid);
                    operateLog.setOperateDateTime(operateDateTime);
                    operateLog.setOperateType(operateType);
                    operateLog.setOperateContent(operateContent);
                    operateLog.setCashierUid(cashierUid);
                    operateLog.setGuiderUid(guiderUid);
                    operateLog.setKeyContent(keyContent);
                    operateLogs.add(operateLog);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return operateLogs;
    }
}
