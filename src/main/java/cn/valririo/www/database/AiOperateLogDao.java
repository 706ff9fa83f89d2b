/*
 * Records one row in the aiOperateLog table for each AiOperateLog passed in, using the database
 * that EncryptedDbHelper hands out. getInstance builds a single shared instance lazily.
 * createTable should run before insertLog so that the table exists, and it also replaces the
 * database handle the instance holds.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.mo.AiOperateLog;

import com.tencent.wcdb.database.SQLiteDatabase;

public class AiOperateLogDao {
    private static AiOperateLogDao instance;

    private SQLiteDatabase database;

    private AiOperateLogDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each construct their own
     * instance.
     */
    public static synchronized AiOperateLogDao getInstance() {
        if (instance == null) {
            instance = new AiOperateLogDao();
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes repeat calls do nothing to an existing table. The method returns true
     * whenever execSQL does not throw.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        //noinspection SpellCheckingInspection
        String sql = "CREATE TABLE IF NOT EXISTS aiOperateLog ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "detectClick TEXT,"
                + "redetectClick TEXT,"
                + "quickCashClick TEXT,"
                + "allProductsClick TEXT,"
                + "checkoutClick TEXT,"
                + "totalTime TEXT,"
                + "isAutoCash INTEGER,"
                + "replaceProduct TEXT,"
                + "overlayClick TEXT"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * A null log is dropped silently. id is left out of the values, so SQLite assigns the next
     * AUTOINCREMENT key. The row id that insert returns, which is -1 on failure, is discarded.
     */
    public synchronized void insertLog(AiOperateLog log) {
        if (log == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("detectClick", log.getDetectClick());
        contentValues.put("redetectClick", log.getRedetectClick());
        contentValues.put("quickCashClick", log.getQuickCashClick());
        contentValues.put("allProductsClick", log.getAllProductsClick());
        contentValues.put("checkoutClick", log.getCheckoutClick());
        contentValues.put("totalTime", log.getTotalTime());
        contentValues.put("isAutoCash", log.getIsAutoCash());
        contentValues.put("replaceProduct", log.getReplaceProduct());
        contentValues.put("overlayClick", log.getOverlayClick());
        // Synchronized on the same instance, so concurrent inserts through this DAO run one at a
        // time.
        database.insert("aiOperateLog", null, contentValues);
    }


}
