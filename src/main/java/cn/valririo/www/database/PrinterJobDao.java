/*
 * Stores print jobs in the printerJob table of the database supplied by EncryptedDbHelper and
 * reads them back. One shared instance holds a Gson from JsonUtil and a database handle.
 * createTable fetches the handle again, and on a fresh database it must run before insert or
 * queryJobs. insert turns the job field into JSON text, and queryJobs reads rows sorted by
 * datetime and parses that text back as a list of strings.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkPrinterJob;
import cn.valririo.www.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class PrinterJobDao {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from each
     * building one.
     */
    private static PrinterJobDao instance;
    private final Gson GSON;
    /**
     * createTable assigns this again, so later calls use the handle that was current when the
     * table was created.
     */
    private SQLiteDatabase database;

    private PrinterJobDao() {
        GSON = JsonUtil.getInstance();
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized PrinterJobDao getInstance() {
        if (instance == null) {
            instance = new PrinterJobDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        StringBuilder sb = new StringBuilder();
        // queryJobs reads columns by position (uid is 1 through status is 7, id is 0), so columns
        // must keep this order. UNIQUE(uid) makes a second row with an existing uid fail to
        // insert.
        sb.append("CREATE TABLE IF NOT EXISTS printerJob").append(" (id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("uid INTEGER,").append("datetime CHAR(19),").append("job TEXT,")
                .append("printerName TEXT,").append("clazz TEXT,")
                .append("printerIndex INTEGER DEFAULT 0,").append("status INTEGER DEFAULT 0,")
                .append("UNIQUE(uid));");
        database.execSQL(sb.toString());
        return true;
    }

    public synchronized void insert(SdkPrinterJob data) {
        LogUtil2.printLong("DDDDD data = " + data);
        ContentValues cv = new ContentValues();
        cv.put("uid", data.getUid());
        cv.put("datetime", data.getDatetime());
        // The job is stored as JSON text, and queryJobs decodes it as a List of String.
        cv.put("job", GSON.toJson(data.getJob()));
        cv.put("printerName", data.getPrinterName());
        cv.put("clazz", data.getClazz());
        cv.put("printerIndex", data.getIndex());
        cv.put("status", data.getStatus());
        database.insert("printerJob", null, cv);
    }

    public List<SdkPrinterJob> queryJobs(String searchKeywords, String[] values) {
        List<SdkPrinterJob> items = new LinkedList<>();
        // searchKeywords is a WHERE clause whose ? marks are bound in order from values; a null
        // clause selects every row, sorted by the datetime text.
        Cursor c = database.query("printerJob", null, searchKeywords, values, null, null, "datetime");
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        long uid = c.getLong(1);
                        String datetime = c.getString(2);
                        String json = c.getString(3);
                        String printerName = c.getString(4);
                        String clazz = c.getString(5);
                        int index = c.getInt(6);
                        int status = c.getInt(7);
                        SdkPrinterJob item = new SdkPrinterJob();
                        item.setUid(uid);
                        item.setDatetime(datetime);
                        // The anonymous TypeToken subclass captures List<String>, so Gson builds a
                        // typed list instead of a raw one.
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        item.setJob(GSON.fromJson(json, type));
                        item.setPrinterName(printerName);
                        item.setClazz(clazz);
                        item.setIndex(index);
                        item.setStatus(status);
                        items.add(item);
                        c.moveToNext();
                    }
                }
            }
            // The cursor is closed whether or not any row matched.
            c.close();
        }
        return items;
    }
}
