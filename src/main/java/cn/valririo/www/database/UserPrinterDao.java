/*
 * Stores printer entries in the userprinter table, one per unique uid. Each row becomes a
 * LocalUserPrinter that wraps a SyncUserPrinter and adds the local ip and deviceType.
 * updateUserPrinter rewrites only those two local fields of an existing row. queryUserPrinters
 * rebuilds objects by reading columns by position. createTable should run first, and it refreshes
 * the shared database handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class UserPrinterDao {
    private static UserPrinterDao instance;

    /**
     * Taken at construction and replaced on each createTable call; every query and update goes
     * through it.
     */
    private SQLiteDatabase database;

    private UserPrinterDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized UserPrinterDao getInstance() {
        if (instance == null) {
            instance = new UserPrinterDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) allows at most one row per printer uid. ip defaults to an empty string when
        // an insert leaves it out, and SQLite does not enforce the declared VARCHAR lengths.
        String sql = "CREATE TABLE IF NOT EXISTS userprinter (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,userId INT(10),uid INTEGER,name VARCHAR(10),printType INT(2),ip VARCHAR(15) DEFAULT '',deviceType INT(2),UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Finds the row by uid and writes ip and deviceType. uid is written back with the same value
     * it is matched on. When no row has that uid, nothing is inserted, and the affected-row count
     * is ignored.
     */
    public final void updateUserPrinter(LocalUserPrinter localUserPrinter) {
        ContentValues tmp = new ContentValues();
        tmp.put("uid", localUserPrinter.getSyncUserPrinter().getUid());
        tmp.put("ip", localUserPrinter.getIp());
        tmp.put("deviceType", localUserPrinter.getDeviceType());

        // Concatenating with an empty string turns the long uid into the String that the ?
        // placeholder needs.
        database.update("userprinter", tmp, "uid=?", new String[]{localUserPrinter.getSyncUserPrinter().getUid() + ""});
    }

    /**
     * 根据搜索条件从数据库中返回查询结果
     *
     * @param searchKeywords 查询条件
     * @param values         查询条件具体值。
     * @return 数据库中的查询结果
     */
    public ArrayList<LocalUserPrinter> queryUserPrinters(String searchKeywords, String[] values) {
        ArrayList<LocalUserPrinter> userPrinters = new ArrayList<>();

        // values is printed with Java's default array toString, so the log shows the array
        // reference, not its elements.
        LogUtil2.printLong("GGG database = " + database + ", tbname = userprinter, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("userprinter", null, searchKeywords, values, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Starts at 1 to skip id. userId is read at 1, uid at 2, name at 3, printType
                    // at 4, ip at 5 and deviceType at 6.
                    int i = 1;
                    int userId = cursor.getInt(i++);
                    long uid = cursor.getLong(i++);
                    String name = cursor.getString(i++);
                    int printType = cursor.getInt(i++);
                    String ip = cursor.getString(i++);
                    int deviceType = cursor.getInt(i++);
                    LogUtil2.printLong("deviceType = " + deviceType);

                    // userId, uid, name and printType go on the SyncUserPrinter, while ip and
                    // deviceType go on the wrapper. These are the same two fields
                    // updateUserPrinter writes.
                    SyncUserPrinter syncUserPrinter = new SyncUserPrinter();
                    syncUserPrinter.setUserId(userId);
                    syncUserPrinter.setUid(uid);
                    syncUserPrinter.setName(name);
                    syncUserPrinter.setPrintType(printType);

                    LocalUserPrinter localUserPrinter = new LocalUserPrinter();
                    localUserPrinter.setSyncUserPrinter(syncUserPrinter);
                    localUserPrinter.setIp(ip);
                    localUserPrinter.setDeviceType(deviceType);

                    userPrinters.add(localUserPrinter);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed after copying, whether or not any rows matched.
            cursor.close();
        }

        return userPrinters;
    }
}
