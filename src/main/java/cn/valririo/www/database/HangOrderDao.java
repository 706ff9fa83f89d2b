/*
 * Stores held orders in the hangOrderRecord table of the encrypted database and reads them back
 * with their item rows. insert writes the header row and then replaces the HangOrderExtDao rows
 * for the same uid; deleteByUid removes both. queryHangOrderRecords reads headers in id order and
 * then loads each one's items. updateUploadState changes only the status column by uid. The write
 * methods are synchronized on the singleton, while createTable and the query are not.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.HangOrderItemRecord;
import cn.valririo.www.vo.HangOrderRecord;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂单记录（hangOrderRecord）：等待上传到服务器的挂单及其商品行（HangOrderExtDao）。
 * status 0 为未上传，DataUploader 上传后改为 1 或 2。
 */
public class HangOrderDao {
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still build
     * only one instance.
     */
    private static HangOrderDao instance;
    /**
     * Handle taken from EncryptedDbHelper at construction and taken again in createTable.
     */
    private SQLiteDatabase database;

    private HangOrderDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized HangOrderDao getInstance() {
        if (instance == null) {
            instance = new HangOrderDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Fetches the handle again so the table is created, and later calls run, on the database
        // EncryptedDbHelper currently returns.
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) prevents a second header row for the same uid. Amount columns carry a
        // DECIMAL type name, but values are written as strings through toText and read back
        // through getDecimal.
        String sql = "CREATE TABLE IF NOT EXISTS hangOrderRecord ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid BIGINT(19),"
                + "cashierUid BIGINT(19),"
                + "discount DECIMAL(10,5),"
                + "datetime CHAR(19),"
                + "customerNumber VARCHAR(64),"
                + "areaUid BIGINT(19),"
                + "tableUid BIGINT(19),"
                + "peopleQty INTEGER,"
                + "totalAmount DECIMAL(10,5),"
                + "remark TEXT,"
                + "flag INTEGER DEFAULT 0,"
                + "payFlag INTEGER,"
                + "lastOperate INTEGER DEFAULT 0,"
                + "updateDateTime CHAR(19),"
                + "updateCashierUid BIGINT(19),"
                + "operateRemark VARCHAR(256),"
                + "markNo BIGINT(19),"
                + "status INTEGER DEFAULT 0,"
                + "UNIQUE(uid));";
        // IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old column
        // set.
        database.execSQL(sql);
        return true;
    }

    /**
     * 把挂单及其商品写成一条未上传（status 0）的挂单记录
     */
    public synchronized void insert(HangReceipt hangReceipt) {
        ContentValues cv = new ContentValues();
        cv.put("uid", hangReceipt.getUid());
        cv.put("cashierUid", hangReceipt.getCashierUid());
        // toPlainString avoids exponent notation, so a discount of 1E+1 is stored as "10"; a null
        // BigDecimal becomes SQL NULL.
        cv.put("discount", HangOrderExtDao.toText(hangReceipt.getDiscount()));
        cv.put("datetime", hangReceipt.getDatetime());
        // The customer number is written only when a customer is attached; otherwise the column
        // stays NULL.
        if (hangReceipt.getSdkCustomer() != null) {
            cv.put("customerNumber", hangReceipt.getSdkCustomer().getNumber());
        }
        // Only the first table in the list is recorded, so for a receipt with two tables the
        // second one is not stored in this row.
        if (ListUtil.isNotEmpty(hangReceipt.getSdkRestaurantTables())) {
            SdkRestaurantTable table = hangReceipt.getSdkRestaurantTables().get(0);
            cv.put("areaUid", table.getRestaurantAreaUid());
            cv.put("tableUid", table.getUid());
        }
        cv.put("peopleQty", hangReceipt.getCnt());
        cv.put("totalAmount", HangOrderExtDao.toText(hangReceipt.getAmount()));
        cv.put("remark", hangReceipt.getRemark());
        // A null flag falls back to HangOrderRecord.FLAG_EMPTY, so this column is never NULL for
        // rows written here.
        cv.put("flag", hangReceipt.getFlag() == null ? HangOrderRecord.FLAG_EMPTY : hangReceipt.getFlag());
        cv.put("payFlag", hangReceipt.getPayFlag());
        cv.put("lastOperate", 0);
        String markNO = hangReceipt.getMarkNO();
        // Stored only when it is 1 to 18 digits, which always fits in a long; "0042" becomes 42,
        // while "A12" or a 19-digit string leaves markNo NULL.
        if (markNO != null && markNO.matches("\\d{1,18}")) {
            cv.put("markNo", Long.parseLong(markNO));
        }
        // New rows start at status 0, not uploaded.
        cv.put("status", 0);
        database.insert("hangOrderRecord", null, cv);

        // Each product becomes an item row built from the product, its list index and the receipt
        // datetime; a null product list gives no items.
        List<HangOrderItemRecord> items = new ArrayList<>();
        List<Product> products = hangReceipt.getProducts();
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                items.add(new HangOrderItemRecord(products.get(i), i, hangReceipt.getDatetime()));
            }
        }
        // Existing item rows for this uid are removed before inserting, so calling insert again
        // for the same receipt does not duplicate its items.
        HangOrderExtDao.getInstance().deleteItems(hangReceipt.getUid());
        HangOrderExtDao.getInstance().insertItems(items);
    }

    /**
     * Changes only status; the uid is bound as text, e.g. 123 becomes "123", and an unknown uid
     * updates no row.
     */
    public synchronized void updateUploadState(long uid, int state) {
        ContentValues cv = new ContentValues();
        cv.put("status", state);
        database.update("hangOrderRecord", cv, "uid=?", new String[]{uid + ""});
    }

    /**
     * Removes the header row and then every item row whose hangOrderUid matches; an unknown uid
     * deletes nothing.
     */
    public synchronized void deleteByUid(long uid) {
        database.delete("hangOrderRecord", "uid=?", new String[]{uid + ""});
        HangOrderExtDao.getInstance().deleteItems(uid);
    }

    /**
     * Not synchronized itself, but it goes through the synchronized deleteByUid.
     */
    public void delete(HangReceipt hangReceipt) {
        deleteByUid(hangReceipt.getUid());
    }

    /**
     * Deletes each receipt separately, taking the lock once per receipt; an empty list does
     * nothing and a null list throws NullPointerException.
     */
    public void deleteOrders(List<HangReceipt> hangReceipts) {
        for (HangReceipt hangReceipt : hangReceipts) {
            deleteByUid(hangReceipt.getUid());
        }
    }

    /**
     * selection and selectionArgs are passed straight to SQLite, and a null selection returns
     * every row; the id ordering gives insertion order.
     */
    public ArrayList<HangOrderRecord> queryHangOrderRecords(String selection, String[] selectionArgs) {
        ArrayList<HangOrderRecord> records = new ArrayList<>();
        Cursor cursor = database.query("hangOrderRecord", null, selection, selectionArgs, null, null, "id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HangOrderRecord record = new HangOrderRecord();
                // id and uid are read as primitives, while nullable columns go through getLong,
                // getDecimal or an isNull check so that NULL becomes null instead of a number.
                record.setId(cursor.getInt(cursor.getColumnIndex("id")));
                record.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
                record.setCashierUid(HangOrderExtDao.getLong(cursor, "cashierUid"));
                record.setDiscount(HangOrderExtDao.getDecimal(cursor, "discount"));
                record.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                record.setCustomerNumber(cursor.getString(cursor.getColumnIndex("customerNumber")));
                record.setAreaUid(HangOrderExtDao.getLong(cursor, "areaUid"));
                record.setTableUid(HangOrderExtDao.getLong(cursor, "tableUid"));
                record.setPeopleQty(cursor.isNull(cursor.getColumnIndex("peopleQty")) ? null : cursor.getInt(cursor.getColumnIndex("peopleQty")));
                record.setTotalAmount(HangOrderExtDao.getDecimal(cursor, "totalAmount"));
                record.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                // flag and lastOperate are read as plain ints; insert always writes both columns.
                record.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                record.setPayFlag(cursor.isNull(cursor.getColumnIndex("payFlag")) ? null : cursor.getInt(cursor.getColumnIndex("payFlag")));
                record.setLastOperate(cursor.getInt(cursor.getColumnIndex("lastOperate")));
                record.setUpdateDateTime(cursor.getString(cursor.getColumnIndex("updateDateTime")));
                record.setUpdateCashierUid(HangOrderExtDao.getLong(cursor, "updateCashierUid"));
                record.setOperateRemark(cursor.getString(cursor.getColumnIndex("operateRemark")));
                record.setMarkNo(HangOrderExtDao.getLong(cursor, "markNo"));
                records.add(record);
            }
            // The cursor is closed before any item queries run, so only one cursor is open at a
            // time.
            cursor.close();
        }
        // Each record costs one more queryItems call, so n headers mean n further queries.
        for (HangOrderRecord record : records) {
            record.setItems(HangOrderExtDao.getInstance().queryItems(record.getUid()));
        }
        return records;
    }
}
