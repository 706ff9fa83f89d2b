/*
 * Manages the cate table, which holds one row of selling settings per product: a self-help flag,
 * printer uid strings, a weighing flag, a sell state and label printer uid strings. queryCates
 * maps rows to SyncCate, countCates counts matching rows, and resetSellState writes sellState 0
 * for one product.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.log.LogUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class CateDao {
    private SQLiteDatabase database;

    private static CateDao instance;

    private CateDao() {
        super();
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CateDao getInstance() {
        if (instance == null) {
            instance = new CateDao();
        }

        return instance;
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(productUid) allows one settings row per product, so resetSellState changes at
        // most one row.
        String sql = "CREATE TABLE IF NOT EXISTS cate (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10)," +
                "productUid INTEGER," +
                "canSelfHelp INT(2)," +
                "printerUids VARCHAR(200)," +
                "isWeighing INTEGER," +
                "sellState INT," +
                "labelPrinterUids VARCHAR(200)," +
                "UNIQUE(productUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Columns are read by position 1 to 7, in the order createTable declares; the id is skipped.
     */
    public ArrayList<SyncCate> queryCates(String searchKeywords, String[] values) {
        ArrayList<SyncCate> sdkCateList = new ArrayList<>();

        LogUtil2.printLong("GGG database = " + database + ", tbname = cate, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("cate", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    int canSelfHelp = cursor.getInt(3);
                    // Printer uid lists are kept as the raw stored strings and are not split here.
                    String lpUids = cursor.getString(4);
                    int isWeighing = cursor.getInt(5);
                    int sellState = cursor.getInt(6);
                    String labelPrinterUids = cursor.getString(7);
                    SyncCate syncCate = new SyncCate();
                    syncCate.setUserId(userId);
                    syncCate.setProductUid(productUid);
                    syncCate.setCanSelfHelp(canSelfHelp);
                    syncCate.setPrinterUids(lpUids);
                    syncCate.setIsWeighing(isWeighing);
                    syncCate.setSellState(sellState);
                    syncCate.setLabelPrinterUids(labelPrinterUids);
                    sdkCateList.add(syncCate);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return sdkCateList;
    }

    public int countCates(String searchKeywords, String[] values) {
        // Counts by running the full query and reading the cursor's row count; a null cursor
        // yields 0.
        Cursor cursor = database.query("cate", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        return 0;
    }


    /**
     * Updates an existing row only: a product with no cate row is left without one. productUid is
     * rewritten with the value it is matched on.
     */
    public void resetSellState(long productUid) {
        ContentValues values = new ContentValues();
        values.put("productUid", productUid);
        values.put("sellState", 0);
        database.update("cate", values, "productUid=?", new String[]{productUid + ""});
    }


}
