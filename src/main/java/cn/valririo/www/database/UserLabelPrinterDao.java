/*
 * Keeps label printers in the userlabelprinter table, one row per uid. save is the combined entry
 * point: it queries by uid and calls insert for a new printer or update for an existing one.
 * insert checks again and skips a uid that already exists, while update writes only name and
 * address. query maps each row, including its id, to an SdkUserLabelPrinter.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.vo.SdkUserLabelPrinter;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserLabelPrinterDao {

    private static UserLabelPrinterDao instance;

    private SQLiteDatabase db;

    private UserLabelPrinterDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static UserLabelPrinterDao getInstance() {
        if (instance == null) {
            instance = new UserLabelPrinterDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) limits the table to one row per uid; name and address are declared VARCHAR
        // without a length.
        String sql = "CREATE TABLE IF NOT EXISTS userlabelprinter"
                + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "name VARCHAR,"
                + "address VARCHAR,"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(sql);

        return true;
    }

    public synchronized void insert(SdkUserLabelPrinter printer) {
        // The uid is bound as text (7 becomes "7"), and the column's integer affinity lets it
        // match a stored 7.
        List<SdkUserLabelPrinter> users = query("uid=?", new String[]{"" + printer.getUid()});
        if (users.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userId", printer.getUserId());
        values.put("uid", printer.getUid());
        values.put("name", printer.getName());
        values.put("address", printer.getAddress());

        // id is left out so that SQLite assigns the next autoincrement value.
        db.insert("userlabelprinter", null, values);
    }

    public List<SdkUserLabelPrinter> query(String searchKeywords, String[] values) {
        List<SdkUserLabelPrinter> printers = new ArrayList<>();

        Cursor cur = db.query("userlabelprinter", null, searchKeywords,
                values, null, null, null);
        if (null != cur) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    // Column 0 is read as well, so the returned printers carry their row id.
                    int id = cur.getInt(0);
                    int userId = cur.getInt(1);
                    long uid = cur.getLong(2);
                    String name = cur.getString(3);
                    String address = cur.getString(4);

                    SdkUserLabelPrinter printer = new SdkUserLabelPrinter();
                    printer.setId(id);
                    printer.setUserId(userId);
                    printer.setUid(uid);
                    printer.setName(name);
                    printer.setAddress(address);

                    printers.add(printer);
                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return printers;
    }

    /**
     * Changes only name and address on the row with this uid, keeping userId; if no row has the
     * uid, nothing changes.
     */
    public void update(SdkUserLabelPrinter printer) {
        ContentValues values = new ContentValues();
        values.put("name", printer.getName());
        values.put("address", printer.getAddress());

        db.update("userlabelprinter", values, "uid=?", new String[]{printer.getUid() + ""});
    }

    // 不存在则插入，存在则更新
    public synchronized void save(SdkUserLabelPrinter printer) {
        // The call runs while this instance's monitor is held, and Java monitors are reentrant, so
        // the nested synchronized insert does not block. For example, the first save for uid 7
        // inserts a row, and a later save with a new name updates that row's name.
        List<SdkUserLabelPrinter> printers = query("uid=?", new String[]{"" + printer.getUid()});
        if (printers.size() == 0) {
            insert(printer);
        } else {
            update(printer);
        }
    }
}
