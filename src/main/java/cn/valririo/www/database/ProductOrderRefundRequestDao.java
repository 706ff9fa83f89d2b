/*
 * Stores refund requests for orders in productOrderRefundRequest. insert writes a full row with no
 * prior lookup. update changes only the state of the row with a given uid. queryLatest fetches at
 * most the newest row matching a caller's filter. readList turns a cursor over this table into
 * request objects and closes it.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductOrderRefundRequestDao {

    private static ProductOrderRefundRequestDao mInstance;

    private SQLiteDatabase database;

    private ProductOrderRefundRequestDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static ProductOrderRefundRequestDao getInstance() {
        if (mInstance == null) {
            mInstance = new ProductOrderRefundRequestDao();
        }

        return mInstance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // The NOT NULL columns, productOrderId, productOrderUserId and both datetimes, make an
        // insert that lacks any of them fail; state and comment carry defaults for rows written
        // without them.
        String sql = "CREATE TABLE IF NOT EXISTS productOrderRefundRequest (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid bigint(19),"
                + "productOrderId int(10) NOT NULL,"
                + "productOrderUserId int(10) NOT NULL,"
                + "state smallint(1) NOT NULL DEFAULT '0',"
                + "comment varchar(250) DEFAULT NULL,"
                + "createDateTime datetime NOT NULL,"
                + "updateDateTime datetime NOT NULL,"
                + "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * With no existence check, a uid that is already stored breaks UNIQUE(uid), and insert then
     * returns -1 instead of a row id, as it does for a NOT NULL violation.
     */
    public long insert(SyncProductOrderRefundRequest refundRequest) {
        ContentValues values = new ContentValues();
        values.put("uid", refundRequest.getUid());
        values.put("productOrderId", refundRequest.getProductOrderId());
        values.put("productOrderUserId", refundRequest.getProductOrderUserId());
        values.put("state", refundRequest.getState());
        values.put("comment", refundRequest.getComment());
        values.put("createDateTime", refundRequest.getCreateDateTime());
        values.put("updateDateTime", refundRequest.getUpdateDateTime());

        return database.insert("productOrderRefundRequest", null, values);
    }

    public synchronized void update(SyncProductOrderRefundRequest refundRequest) {
        ContentValues values = new ContentValues();
        // Only state changes; comment and both datetimes, updateDateTime included, keep their
        // stored values.
        values.put("state", refundRequest.getState());

        // A uid with no row updates nothing and raises no error.
        database.update("productOrderRefundRequest", values, "uid=?", new String[]{String.valueOf(refundRequest.getUid())});
    }

    public List<SyncProductOrderRefundRequest> queryLatest(String where, String[] whereValue) {
        Cursor cursor = database.query("productOrderRefundRequest",
                null, where, whereValue, null, null, "createDateTime desc", "1");

        return readList(cursor);
    }

    private List<SyncProductOrderRefundRequest> readList(Cursor cursor) {
        List<SyncProductOrderRefundRequest> refundRequests = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // 1为uid
                    long uid = cursor.getLong(1);
                    // productOrderId and productOrderUserId are read as long although they are
                    // declared int(10).
                    long productOrderId = cursor.getLong(2);
                    long productOrderUserId = cursor.getLong(3);
                    int state = cursor.getInt(4);
                    String comment = cursor.getString(5);
                    String createDateTime = cursor.getString(6);
                    String updateDateTime = cursor.getString(7);

                    SyncProductOrderRefundRequest refundRequest = new SyncProductOrderRefundRequest();
                    refundRequest.setUid(uid);
                    refundRequest.setProductOrderId(productOrderId);
                    refundRequest.setProductOrderUserId(productOrderUserId);
                    refundRequest.setState(state);
                    refundRequest.setComment(comment);
                    refundRequest.setCreateDateTime(createDateTime);
                    refundRequest.setUpdateDateTime(updateDateTime);

                    refundRequests.add(refundRequest);

                    cursor.moveToNext();
                }

            }
            // The cursor is closed here, so callers must not reuse the cursor they passed in.
            cursor.close();
        }
        return refundRequests;
    }
}
