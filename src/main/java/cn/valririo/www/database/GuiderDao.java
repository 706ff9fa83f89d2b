/*
 * Keeps shop guiders in the guider table, keyed by uid, through a lazily created singleton.
 * insert, update and toggleEnable first query by uid and then write, and save chooses insert or
 * update from the same check. The three writers are synchronized on the instance, while query and
 * save are not. Every write stores userId as 0, whatever the guider holds.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkGuider;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GuiderDao {

    private SQLiteDatabase database;

    private static GuiderDao instance;

    private GuiderDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized GuiderDao getInstance() {
        if (instance == null) {
            instance = new GuiderDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("guider");
        // uid is unique and enable defaults to 1. The dates are kept as text exactly as the
        // SdkGuider supplies them.
        sql.append(" (")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("userId").append(" INTEGER,")
                .append("jobNumber").append(" TEXT,")
                .append("name").append(" TEXT,")
                .append("tel").append(" TEXT,")
                .append("createdDatetime").append(" TEXT,")
                .append("updatedDatetime").append(" TEXT,")
                .append("enable").append(" INTEGER DEFAULT 1,")
                .append("uid").append(" INTEGER,")
                .append("UNIQUE(")
                .append("uid").append(")")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public synchronized void insert(SdkGuider guider) {
        // A guider whose uid already exists is ignored, not overwritten; update or save is needed
        // to change it.
        if (query("uid=?", new String[]{guider.getUid() + ""}).size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("jobNumber", guider.getJobNumber());
        cv.put("name", guider.getName());
        cv.put("tel", guider.getTel());
        cv.put("createdDatetime", guider.getCreatedDatetime());
        cv.put("updatedDatetime", guider.getUpdatedDatetime());
        cv.put("enable", guider.getEnable());
        cv.put("uid", guider.getUid());

        database.insert("guider", null, cv);
    }

    /**
     * Only originGuider's uid is used. The stored row is reloaded, its enable flag is flipped, and
     * the reloaded object is written back, so other changes on originGuider are not saved.
     */
    public synchronized void toggleEnable(SdkGuider originGuider) {
        List<SdkGuider> guiders = query("uid=?", new String[]{originGuider.getUid() + ""});

        if (guiders.size() == 0) {
            return;
        }

        SdkGuider guider = guiders.get(0);
        // A stored -1 becomes 1, and any other value becomes -1. For example, 1 gives -1, and 0
        // also gives -1.
        int enable = guider.getEnable() == -1 ? 1 : -1;
        guider.setEnable(enable);
        update(guider);
    }

    public synchronized void update(SdkGuider guider) {
        // A uid with no row is ignored rather than inserted.
        if (query("uid=?", new String[]{guider.getUid() + ""}).size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("jobNumber", guider.getJobNumber());
        cv.put("name", guider.getName());
        cv.put("tel", guider.getTel());
        cv.put("createdDatetime", guider.getCreatedDatetime());
        cv.put("updatedDatetime", guider.getUpdatedDatetime());
        cv.put("enable", guider.getEnable());
        cv.put("uid", guider.getUid());
        // All columns, including uid, are rewritten for the row matched by uid. Any field the
        // guider leaves null overwrites the stored value with NULL.
        database.update("guider", cv, "uid=?", new String[]{guider.getUid() + ""});
    }

    public ArrayList<SdkGuider> query(String searchKeywords, String[] values) {
        ArrayList<SdkGuider> guiderList = new ArrayList<>();

        Cursor cursor = database.query("guider", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Indices follow createTable's order, with uid last at index 8. Index 1
                    // (userId) is read but not set on the guider.
                    int userId = cursor.getInt(1);
                    String jobNumber = cursor.getString(2);
                    String name = cursor.getString(3);
                    String tel = cursor.getString(4);
                    String createdDatetime = cursor.getString(5);
                    String updatedDatetime = cursor.getString(6);
                    int enable = cursor.getInt(7);
                    long uid = cursor.getLong(8);

                    SdkGuider guider = new SdkGuider(uid);
                    guider.setName(name);
                    guider.setJobNumber(jobNumber);
                    guider.setEnable(enable);
                    guider.setTel(tel);
                    guider.setCreatedDatetime(createdDatetime);
                    guider.setUpdatedDatetime(updatedDatetime);

                    guiderList.add(guider);
                }
            }

            cursor.close();
        }

        return guiderList;
    }

    /**
     * save queries once here, and insert or update then queries again before writing.
     */
    public void save(SdkGuider guider) {
        if (query("uid=?", new String[]{guider.getUid() + ""}).size() == 0) {
            insert(guider);
        } else {
            update(guider);
        }
    }
}
