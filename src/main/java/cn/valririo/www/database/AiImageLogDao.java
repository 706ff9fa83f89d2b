/*
 * Records AI image file names in the aiImageLog table of the encrypted database, with a uid, a
 * creation time and a labeled flag for each row. createTable must run before the other calls so
 * the table exists. insertImage adds rows with labeled 0, markLabeled sets the newest matching row
 * to 1, and deleteExpired removes rows by creation time. Every read goes through queryImageNames,
 * which returns only the imgName column, newest first.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * AI图片记录
 */

public class AiImageLogDao {
    private SQLiteDatabase database;
    private static AiImageLogDao instance;

    /**
     * Creates the single instance on first use; synchronized so that two first calls at the same
     * time still build only one.
     */
    public synchronized static AiImageLogDao getInstance() {
        if (instance == null) {
            instance = new AiImageLogDao();
        }
        return instance;
    }

    private AiImageLogDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now, not the one captured by the constructor.
        database = EncryptedDbHelper.getDatabase();

        // UNIQUE(uid,imgName) makes the database refuse a second row with the same pair, and IF
        // NOT EXISTS lets this run on every start.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS aiImageLog (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,imgName TEXT,createDatetime TEXT,labeled INTEGER,UNIQUE(uid,imgName));";
        database.execSQL(CREATE_TABLE);

        return true;
    }

    /**
     * 向AiImageLog表中添加图片文件名
     */
    public synchronized void insertImage(String imgName) {
        long uid = NumberUtil.generateUid();

        // The uid comes fresh from NumberUtil.generateUid, so this lookup stops the insert only if
        // that uid is already in the table.
        List<String> imgLists = queryImageNames("uid=?", new String[]{uid + ""});

        if (ListUtil.isNotEmpty(imgLists)) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("uid", uid);
        values.put("imgName", imgName);
        values.put("createDatetime", DateUtils.getNowDateTimeString());
        values.put("labeled", 0);

        database.insert("aiImageLog", null, values);
    }

    /**
     * 确认AI识别图片信息
     */
    public synchronized void markLabeled(String imgName) {
        // Matches any stored name that ends with imgName, so a bare file name finds a row stored
        // with a longer prefix; a '%' or '_' inside imgName also acts as a wildcard.
        List<String> imgLists = queryImageNames("imgName LIKE ?", new String[]{"%" + imgName});

        if (ListUtil.isEmpty(imgLists)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("labeled", 1);

        // Updates by the exact name of the first hit, which is the newest because queryImageNames
        // sorts by createDatetime descending; every row with that exact name is marked.
        database.update("aiImageLog", values, "imgName=?", new String[]{imgLists.get(0)});
    }

    /**
     * 删除已过期的AI识别图片信息
     */
    public synchronized void deleteExpired() {
        // The cutoff is 60 days before now. The comparison below is on text, so a row is deleted
        // when its createDatetime string sorts before the cutoff string.
        String lastTime = DateUtils.getDateTimeDaysAgo(60);
        database.delete("aiImageLog", "createDatetime<?", new String[]{lastTime + ""});
    }

    public List<String> queryImageNames(String selection, String[] values) {
        List<String> imgNames = new ArrayList<>();
        Cursor cursor = database.query("aiImageLog", null, selection, values, null, null, "createDatetime DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 2 is imgName in the schema order id, uid, imgName, createDatetime,
                    // labeled.
                    imgNames.add(cursor.getString(2));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return imgNames;
    }
}
