/*
 * Keeps two last-modified time strings per user, one shown with a "model@" label and one with a
 * "code@" label, and turns them into short status labels. A single lazily created instance holds a
 * database handle taken at construction and taken again by createTable, which creates the table if
 * needed. saveRods writes a user's times, inserting a row when none exists and otherwise updating
 * only the fields it is given. queryRods maps rows to AiCalculateRods objects. The three text
 * getters read the row for the user in GlobalState.userOption and wrap its times in parenthesised
 * labels.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.AiCalculateRods;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AiCalculateRodsTable {
    /**
     * Shared instance; getInstance is synchronized, so concurrent first calls create only one
     * object.
     */
    private static AiCalculateRodsTable instance;

    public static synchronized AiCalculateRodsTable getInstance() {
        if (instance == null) {
            instance = new AiCalculateRodsTable();
        }

        return instance;
    }

    /**
     * Handle used by every method here; createTable replaces it with the one EncryptedDbHelper
     * currently returns.
     */
    private SQLiteDatabase database;

    private AiCalculateRodsTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // UNIQUE(userId) allows at most one row per user, which lets saveRods decide between
        // update and insert from a single lookup.
        String sql = "CREATE TABLE IF NOT EXISTS tableAiCalculateRods ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "rknnLastModifiedTime TEXT,"
                + "codeLastModifiedTime TEXT,"
                + "UNIQUE(userId)"
                + ");";

        database.execSQL(sql);
        return true;
    }

    /**
     * Synchronized so two threads saving through this instance cannot both see no row and both
     * insert. On the update path, only the times that StringUtils.isNotEmpty accepts are written;
     * for example, an empty model time and a code time of "t2" on an existing row change only
     * codeLastModifiedTime. On the insert path, all three columns are written as given, nulls
     * included.
     */
    public synchronized void saveRods(AiCalculateRods aiCalculateRods) {
        if (ListUtil.isNotEmpty(queryRods("userId=?", new String[]{aiCalculateRods.getUserId() + ""}))) {
            ContentValues values = new ContentValues();
            if (StringUtils.isNotEmpty(aiCalculateRods.getRknnLastModifiedTime())) {
                values.put("rknnLastModifiedTime", aiCalculateRods.getRknnLastModifiedTime());
            }
            if (StringUtils.isNotEmpty(aiCalculateRods.getCodeLastModifiedTime())) {
                values.put("codeLastModifiedTime", aiCalculateRods.getCodeLastModifiedTime());
            }
            // When neither time qualifies, no update is issued and the stored row is left as it
            // was.
            if (values.size() > 0) {
                database.update("tableAiCalculateRods", values, "userId=?", new String[]{aiCalculateRods.getUserId() + ""});
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("userId", aiCalculateRods.getUserId());
            values.put("rknnLastModifiedTime", aiCalculateRods.getRknnLastModifiedTime());
            values.put("codeLastModifiedTime", aiCalculateRods.getCodeLastModifiedTime());
            database.insert("tableAiCalculateRods", null, values);
        }
    }

    /**
     * Selection and args go straight to the query, so a null selection returns every row. Columns
     * are read by position (1 to 3, matching the CREATE order, with id at 0 skipped), so
     * reordering the schema would break this mapping. Returns an empty list when the cursor is
     * null or has no rows, and closes the cursor before returning.
     */
    public List<AiCalculateRods> queryRods(String selection, String[] selectionArgs) {
        List<AiCalculateRods> aiCalculateRodsList = new ArrayList<>();
        Cursor cursor = database.query("tableAiCalculateRods", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    String rknnLastModifiedTime = cursor.getString(2);
                    String codeLastModifiedTime = cursor.getString(3);
                    AiCalculateRods aiCalculateRods = new AiCalculateRods();
                    aiCalculateRods.setUserId(userId);
                    aiCalculateRods.setRknnLastModifiedTime(rknnLastModifiedTime);
                    aiCalculateRods.setCodeLastModifiedTime(codeLastModifiedTime);
                    aiCalculateRodsList.add(aiCalculateRods);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return aiCalculateRodsList;
    }

    /**
     * Uses the first row for the current user. This method does not check the time for null, so a
     * row whose model time is null yields "(model@null)" through string concatenation.
     */
    public String getRknnStatusText() {

        List<AiCalculateRods> aiCalculateRodsList = queryRods("userId=?", new String[]{GlobalState.userOption.getUserId() + ""});
        if (ListUtil.isNotEmpty(aiCalculateRodsList)) {
            return "(model@" + aiCalculateRodsList.get(0).getRknnLastModifiedTime() + ")";
        } else {
            return "(model@Not updated)";
        }
    }

    /**
     * Returns a single space both when the user has no row and when the model time is null.
     */
    public String getRknnModelText() {
        List<AiCalculateRods> aiCalculateRodsList = queryRods("userId=?", new String[]{GlobalState.userOption.getUserId() + ""});
        if (ListUtil.isNotEmpty(aiCalculateRodsList)) {
            String rknnLastModifiedTime = aiCalculateRodsList.get(0).getRknnLastModifiedTime();
            if (rknnLastModifiedTime != null) {
                return "(model@" + rknnLastModifiedTime + ")";
            } else {
                return " ";
            }
        } else {
            return " ";
        }
    }

    /**
     * Same pattern as getRknnModelText, but for the code time with a "code@" label.
     */
    public String getCodeLastModifiedTime() {
        List<AiCalculateRods> aiCalculateRodsList = queryRods("userId=?", new String[]{GlobalState.userOption.getUserId() + ""});
        if (ListUtil.isNotEmpty(aiCalculateRodsList)) {
            String codeLastModifiedTime = aiCalculateRodsList.get(0).getCodeLastModifiedTime();
            if (codeLastModifiedTime != null) {
                return "(code@" + codeLastModifiedTime + ")";
            } else {
                return " ";
            }
        } else {
            return " ";
        }
    }
}
