/*
 * Stores the items that make up a case product in caseproductitem: for each item uid, which case
 * product it belongs to and which product, quantity and unit it needs. insertIfAbsent, deleteByUid
 * and update each look the uid up through queryItems first and act only when the row is absent or
 * present as they require. saveOrUpdate picks between insert and update with the same lookup.
 * Quantities are written as text by NumberUtil.toQuantityString and parsed back into BigDecimal.
 * The userId column is declared but neither written nor read here.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCaseProductItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 这个是item数据储存的接口
 */

public class SdkCaseProductItemDao {
    /**
     * Replaced by createTable with the helper's current database; every query and write uses
     * whatever this holds.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    private static SdkCaseProductItemDao dao;

    private SdkCaseProductItemDao() {
    }

    public synchronized static SdkCaseProductItemDao getInstance() {
        if (dao == null) {
            dao = new SdkCaseProductItemDao();
        }
        return dao;
    }

    /**
     * The inline column notes give each column's role; UNIQUE(uid) allows one row per item.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS caseproductitem ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId INTEGER,"
                        + "uid INTEGER," /*item主键*/
                        + "caseProductUid INTEGER," /*包装来自哪个caseProduct*/
                        + "caseItemProductUid INTEGER," /*这个包装需要的产品主键*/
                        + "caseItemProductQuantity decimal(10,5)," /*这个包装需要的产品数量*/
                        + "caseItemProductUnitUid INTEGER," /*这个包装需要的产品的单位*/
                        + "UNIQUE(uid)"
                        + ");");

        return true;
    }

    /**
     * Returns without writing when the uid exists, so existing rows are never overwritten here;
     * update or saveOrUpdate handle changes.
     */
    public synchronized void insertIfAbsent(SdkCaseProductItem item) {

        String where = "uid=?";

        ArrayList<SdkCaseProductItem> queryItems = queryItems(where, new String[]{item.getUid() + ""});
        if (queryItems.size() > 0) {
            return;
        }

        // userId is not put, so new rows leave that column NULL.
        ContentValues values = new ContentValues();
        values.put("uid", item.getUid());
        values.put("caseProductUid", item.getCaseProductUid());
        values.put("caseItemProductUid", item.getCaseItemProductUid());
        values.put("caseItemProductQuantity", NumberUtil.toQuantityString(item.getCaseItemProductQuantity()));
        values.put("caseItemProductUnitUid", item.getCaseItemProductUnitUid());

        database.insert("caseproductitem", null, values);
    }

    /**
     * The lookup only skips a delete that would match nothing.
     */
    public synchronized void deleteByUid(SdkCaseProductItem item) {

        String where = "uid=?";

        ArrayList<SdkCaseProductItem> queryItems = queryItems(where, new String[]{item.getUid() + ""});
        if (queryItems.size() == 0) {
            return;
        }

        database.delete("caseproductitem", where, new String[]{item.getUid() + ""});
    }

    /**
     * Does nothing for an unknown uid; otherwise every item column, uid included, is rewritten on
     * the row matched by that same uid.
     */
    public synchronized void update(SdkCaseProductItem item) {

        String where = "uid=?";
        ArrayList<SdkCaseProductItem> queryItems = queryItems(where, new String[]{item.getUid() + ""});
        if (queryItems.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", item.getUid());
        values.put("caseProductUid", item.getCaseProductUid());
        values.put("caseItemProductUid", item.getCaseItemProductUid());
        values.put("caseItemProductQuantity", NumberUtil.toQuantityString(item.getCaseItemProductQuantity()));
        values.put("caseItemProductUnitUid", item.getCaseItemProductUnitUid());
        database.update("caseproductitem", values, where, new String[]{item.getUid() + ""});
    }

    /**
     * A null where returns every row; orderBy is null, so rows come in the order SQLite returns
     * them.
     */
    public ArrayList<SdkCaseProductItem> queryItems(String where, String[] whereArgs) {
        ArrayList<SdkCaseProductItem> items = new ArrayList<>();

        String tableName = "caseproductitem";
        String[] columns = null;
        String orderBy = null;
        Cursor c = database.query(tableName, columns, where, whereArgs, null,
                null, orderBy);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                for (; !c.isAfterLast(); c.moveToNext()) {
                    // Starts at 2 to skip both id and userId; uid, caseProductUid,
                    // caseItemProductUid, quantity text and unit uid then follow in createTable
                    // order.
                    int index = 2;
                    long uid = c.getLong(index++);
                    long caseProductUid = c.getLong(index++);
                    long caseItemProductUid = c.getLong(index++);
                    // Parses the text written by toQuantityString; a value that does not parse
                    // makes the constructor throw NumberFormatException.
                    BigDecimal caseItemProductQuantity = new BigDecimal(c.getString(index++));
                    long caseItemProductUnitUid = c.getLong(index++);

                    SdkCaseProductItem item = new SdkCaseProductItem();
                    item.setUid(uid);
                    item.setCaseProductUid(caseProductUid);
                    item.setCaseItemProductUid(caseItemProductUid);
                    item.setCaseItemProductQuantity(caseItemProductQuantity);
                    item.setCaseItemProductUnitUid(caseItemProductUnitUid);

                    items.add(item);
                }
            }
            c.close();
        }


        return items;
    }

    /**
     * This method holds no lock itself, but both inner calls repeat the lookup under the lock. A
     * row added in between therefore makes insertIfAbsent return without writing, and a row
     * removed in between makes update do nothing.
     */
    public void saveOrUpdate(SdkCaseProductItem item) {
        String where = "uid=?";
        ArrayList<SdkCaseProductItem> queryItems = queryItems(where, new String[]{item.getUid() + ""});
        if (queryItems.size() == 0) {
            insertIfAbsent(item);
        } else {
            update(item);
        }
    }
}
