/*
 * Counts how often one barcode was replaced by another, in the aiRecommend table, with one row per
 * (barcode, replaceBarcode) pair. upsert reads the pair through queryRecommends and then either
 * adds the incoming count to the stored one or inserts a new row, stamping the current time from
 * DateUtils in both cases. queryRecommends orders rows by replaceCount descending, so the most
 * frequent replacements come first. createTable must run before the other methods and also
 * refreshes the shared database handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.AiRecommend;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class AiRecommendDao {
    /**
     * Public key strings; nothing in this class reads them.
     */
    public static String hasProductKey = "hasProduct";
    public static String emptyBarcodeKey = "emptyBarcode";

    /**
     * Set at construction and replaced by createTable with the helper's current database; all
     * queries and writes go through it.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    private static AiRecommendDao aiRecommendDao;

    private AiRecommendDao() {
    }

    public synchronized static AiRecommendDao getInstance() {
        if (aiRecommendDao == null) {
            aiRecommendDao = new AiRecommendDao();
        }

        return aiRecommendDao;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS aiRecommend ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name TEXT,"
                        + "barcode TEXT,"
                        + "replaceBarcode TEXT,"
                        + "replaceCount INTEGER,"
                        + "updatedDatetime TEXT,"
                        + "UNIQUE(barcode, replaceBarcode)"
                        + ");");

        return true;
    }

    /**
     * Accumulates rather than overwrites. If the pair is stored with replaceCount 3 and the
     * argument carries 2, the row is rewritten with 5 and a fresh updatedDatetime. Without a
     * stored row, a new one is inserted with the argument's own count.
     */
    public synchronized void upsert(AiRecommend aiRecommend) {
        String where = "barcode=? AND replaceBarcode=?";
        ArrayList<AiRecommend> queryBack = queryRecommends(where, new String[]{aiRecommend.getBarcode() + "", aiRecommend.getReplaceBarcode() + ""});
        if (queryBack.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("name", aiRecommend.getName());
            values.put("barcode", aiRecommend.getBarcode());
            values.put("replaceBarcode", aiRecommend.getReplaceBarcode());
            // Only the first match is read; UNIQUE(barcode, replaceBarcode) allows at most one row
            // per pair anyway.
            int replaceCount = queryBack.get(0).getReplaceCount() + aiRecommend.getReplaceCount();
            values.put("replaceCount", replaceCount);
            values.put("updatedDatetime", DateUtils.getNowDateTimeString());
            // The update matches on the same pair as the lookup, so it touches exactly the row
            // that was just read.
            database.update("aiRecommend", values, where, new String[]{aiRecommend.getBarcode() + "", aiRecommend.getReplaceBarcode() + ""});

            LogUtil2.printLong("TableAiRecommend....次数=" + replaceCount);
        } else {
            LogUtil2.printLong("TableAiRecommend....次数=" + 1);
            ContentValues values = new ContentValues();
            values.put("name", aiRecommend.getName());
            values.put("barcode", aiRecommend.getBarcode());
            values.put("replaceBarcode", aiRecommend.getReplaceBarcode());
            values.put("replaceCount", aiRecommend.getReplaceCount());
            values.put("updatedDatetime", DateUtils.getNowDateTimeString());
            database.insert("aiRecommend", null, values);
        }
    }

    /**
     * Matches only on the pair; name, count and time on the argument play no part.
     */
    public synchronized void delete(AiRecommend aiRecommend) {
        String where = "barcode=? AND replaceBarcode=?";
        database.delete("aiRecommend", where, new String[]{aiRecommend.getBarcode() + "", aiRecommend.getReplaceBarcode() + ""});
    }

    public ArrayList<AiRecommend> queryRecommends(String where, String[] whereArgs) {
        ArrayList<AiRecommend> aiRecommendArrayList = new ArrayList<>();
        String tableName = "aiRecommend";
        String[] columns = null;
        // Highest counts first. In upsert the filter hits a single pair, so the order matters only
        // to callers passing wider filters or a null where, which returns every row.
        String orderBy = "replaceCount DESC";
        Cursor c = database.query(tableName, columns, where, whereArgs, null, null, orderBy);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                for (; !c.isAfterLast(); c.moveToNext()) {
                    // Index 1 skips id; name, barcode, replaceBarcode, replaceCount and
                    // updatedDatetime are then read in createTable column order.
                    int index = 1;
                    String name = c.getString(index++);
                    String barcode = c.getString(index++);
                    String replaceBarcode = c.getString(index++);
                    int replaceCount = c.getInt(index++);
                    String updatedDatetime = c.getString(index++);

                    AiRecommend aiRecommend = new AiRecommend();
                    aiRecommend.setName(name);
                    aiRecommend.setBarcode(barcode);
                    aiRecommend.setReplaceBarcode(replaceBarcode);
                    aiRecommend.setReplaceCount(replaceCount);
                    aiRecommend.setUpdatedDatetime(updatedDatetime);
                    aiRecommendArrayList.add(aiRecommend);
                }
            }
            c.close();
        }

        return aiRecommendArrayList;
    }
}
