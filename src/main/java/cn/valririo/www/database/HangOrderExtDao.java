/*
 * Persists the item rows of held orders in hangOrderItemRecord, linked to their order by
 * hangOrderUid. HangOrderDao.insert clears and refills an order's rows with deleteItems and
 * insertItems, and its query calls queryItems, which also loads each row's attributes from
 * HangOrderItemAttributeDao. The package-level helpers toText, getDecimal and getLong convert
 * BigDecimal and nullable long values to and from text and NULL columns, and HangOrderDao uses
 * them too.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.HangOrderItemRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂单记录的商品行（hangOrderItemRecord），随 HangOrderDao 的挂单记录写入、读取和删除
 */
public class HangOrderExtDao {
    /**
     * Lazily created singleton behind a synchronized getInstance.
     */
    private static HangOrderExtDao instance;
    private SQLiteDatabase database;

    private HangOrderExtDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized HangOrderExtDao getInstance() {
        if (instance == null) {
            instance = new HangOrderExtDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Takes the handle again so the table is made in the database EncryptedDbHelper currently
        // returns.
        database = EncryptedDbHelper.getDatabase();
        // There is no UNIQUE constraint here, so rows with the same uid can coexist;
        // HangOrderDao.insert avoids duplicates by calling deleteItems before insertItems.
        String sql = "CREATE TABLE IF NOT EXISTS hangOrderItemRecord ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "originItemUid BIGINT(19),"
                + "userId INTEGER,"
                + "hangOrderUid BIGINT(19),"
                + "manualDiscount DECIMAL(10,5),"
                + "productUid BIGINT(19),"
                + "barcode VARCHAR(64),"
                + "currPrice DECIMAL(10,5),"
                + "quantity DECIMAL(10,5),"
                + "sort INTEGER,"
                + "remarks TEXT,"
                + "totalAmount DECIMAL(10,5),"
                + "guiderUidList VARCHAR(256),"
                + "groupUid BIGINT(19),"
                + "flag INTEGER DEFAULT 0,"
                + "servingTime CHAR(19),"
                + "datetime CHAR(19),"
                + "lastOperate INTEGER DEFAULT 0,"
                + "updateDateTime CHAR(19),"
                + "updateCashierUid BIGINT(19),"
                + "operateRemark VARCHAR(256));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Inserts one row per item in list order; an empty list writes nothing and a null list throws
     * NullPointerException.
     */
    public synchronized void insertItems(List<HangOrderItemRecord> items) {
        for (HangOrderItemRecord item : items) {
            ContentValues cv = new ContentValues();
            cv.put("uid", item.getUid());
            cv.put("originItemUid", item.getOriginItemUid());
            cv.put("userId", item.getUserId());
            cv.put("hangOrderUid", item.getHangOrderUid());
            // Decimal fields go through toText, so null values become NULL columns and others
            // become plain number strings.
            cv.put("manualDiscount", toText(item.getManualDiscount()));
            cv.put("productUid", item.getProductUid());
            cv.put("barcode", item.getBarcode());
            cv.put("currPrice", toText(item.getCurrPrice()));
            cv.put("quantity", toText(item.getQuantity()));
            cv.put("sort", item.getSort());
            cv.put("remarks", item.getRemarks());
            cv.put("totalAmount", toText(item.getTotalAmount()));
            cv.put("guiderUidList", item.getGuiderUidList());
            cv.put("groupUid", item.getGroupUid());
            cv.put("flag", item.getFlag());
            cv.put("servingTime", item.getServingTime());
            cv.put("datetime", item.getDatetime());
            cv.put("lastOperate", item.getLastOperate());
            cv.put("updateDateTime", item.getUpdateDateTime());
            cv.put("updateCashierUid", item.getUpdateCashierUid());
            cv.put("operateRemark", item.getOperateRemark());
            database.insert("hangOrderItemRecord", null, cv);
        }
    }

    /**
     * 按挂单uid查询商品行，按 sort 排序，并带上各行的属性
     */
    public List<HangOrderItemRecord> queryItems(long hangOrderUid) {
        List<HangOrderItemRecord> items = new ArrayList<>();
        // The order uid is bound as text, e.g. 123 becomes "123". Ordering by sort puts rows with
        // a NULL sort first, since SQLite sorts NULL lowest in ascending order.
        Cursor cursor = database.query("hangOrderItemRecord", null, "hangOrderUid=?", new String[]{hangOrderUid + ""}, null, null, "sort");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HangOrderItemRecord item = new HangOrderItemRecord();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
                item.setOriginItemUid(getLong(cursor, "originItemUid"));
                // userId and sort are nullable Integers, so isNull is checked before getInt.
                item.setUserId(cursor.isNull(cursor.getColumnIndex("userId")) ? null : cursor.getInt(cursor.getColumnIndex("userId")));
                item.setHangOrderUid(cursor.getLong(cursor.getColumnIndex("hangOrderUid")));
                item.setManualDiscount(getDecimal(cursor, "manualDiscount"));
                item.setProductUid(getLong(cursor, "productUid"));
                item.setBarcode(cursor.getString(cursor.getColumnIndex("barcode")));
                item.setCurrPrice(getDecimal(cursor, "currPrice"));
                item.setQuantity(getDecimal(cursor, "quantity"));
                item.setSort(cursor.isNull(cursor.getColumnIndex("sort")) ? null : cursor.getInt(cursor.getColumnIndex("sort")));
                item.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                item.setTotalAmount(getDecimal(cursor, "totalAmount"));
                item.setGuiderUidList(cursor.getString(cursor.getColumnIndex("guiderUidList")));
                item.setGroupUid(getLong(cursor, "groupUid"));
                // flag and lastOperate are read as plain ints.
                item.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                item.setServingTime(cursor.getString(cursor.getColumnIndex("servingTime")));
                item.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                item.setLastOperate(cursor.getInt(cursor.getColumnIndex("lastOperate")));
                item.setUpdateDateTime(cursor.getString(cursor.getColumnIndex("updateDateTime")));
                item.setUpdateCashierUid(getLong(cursor, "updateCashierUid"));
                item.setOperateRemark(cursor.getString(cursor.getColumnIndex("operateRemark")));
                // One attribute query per item row, keyed by the item's uid, so an order with n
                // items costs n extra queries.
                item.setAttrs(HangOrderItemAttributeDao.getInstance().queryAttributes("hangOrderItemUid=?", new String[]{item.getUid() + ""}));
                items.add(item);
            }
            // Closed only after all rows and their attributes have been read.
            cursor.close();
        }
        return items;
    }

    /**
     * Removes every item row whose hangOrderUid matches; an unknown uid deletes nothing.
     */
    public synchronized void deleteItems(long hangOrderUid) {
        database.delete("hangOrderItemRecord", "hangOrderUid=?", new String[]{hangOrderUid + ""});
    }

    /**
     * toPlainString keeps scale and avoids exponents, e.g. 1E+3 is written as "1000" and 0.50 as
     * "0.50"; null stays null, so the column becomes NULL.
     */
    static String toText(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    /**
     * Reads the column as text and parses it, and NULL gives null; text that is not a number makes
     * the BigDecimal constructor throw NumberFormatException.
     */
    static BigDecimal getDecimal(Cursor cursor, String column) {
        String s = cursor.getString(cursor.getColumnIndex(column));
        return s == null ? null : new BigDecimal(s);
    }

    /**
     * Checks isNull first because getLong cannot tell a NULL apart from a stored number, so
     * callers get null rather than a number.
     */
    static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
