/*
 * Stores request headers in the flow_request table and keeps their line items in step through
 * ProductRequestItemDao, which holds items keyed by requestUid. insert and update first look a
 * header up by uid through query, so each uid maps to at most one header. insert writes the items
 * before the header. update replaces all stored items and then rewrites the header. query rebuilds
 * each header and attaches its items with a second lookup per row. The table exists only after
 * createTable has run.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductRequestItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FlowRequestDao {
    private static FlowRequestDao mInstance;

    /**
     * Fetched once in the constructor and fetched again by every createTable call, so a later
     * createTable swaps in whatever handle EncryptedDbHelper returns at that time.
     */
    private SQLiteDatabase database;

    private FlowRequestDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Lazily builds the single shared instance; synchronized so two first callers cannot each
     * construct one.
     */
    public synchronized static FlowRequestDao getInstance() {
        if (mInstance == null) {
            mInstance = new FlowRequestDao();
        }

        return mInstance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) makes SQLite itself reject a second header with the same uid; id is the
        // autoincrement key, which query skips.
        String sql = "CREATE TABLE IF NOT EXISTS flow_request (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "datetime TEXT,"
                + "remarks TEXT,"
                + "isSent INTEGER,"
                + "userId INTEGER,"
                + "UNIQUE(uid));";
        database.execSQL(sql);

        return true;
    }

    public synchronized void insert(SdkProductRequest productRequest) {
        String where = "uid=?";
        String whereValue = "" + productRequest.getUid();
        // An existing header with this uid makes insert a no-op, leaving both the header and its
        // stored items untouched.
        List<SdkProductRequest> productRequestList = query(where, new String[]{whereValue});
        if (productRequestList.size() > 0) {
            return;
        }

        ProductRequestItemDao productRequestItemDao = ProductRequestItemDao.getInstance();

        List<SdkProductRequestItem> requestItems = productRequest.getSdkProductRequestItems();
        LogUtil2.printLong("sdkProductRequestItems = " + requestItems);

        // When ListUtil.hasItems rejects the item list, nothing is written at all, neither items
        // nor header.
        if (ListUtil.hasItems(requestItems)) {
            // Items go in before the header row, so if an item insert throws, no header is written
            // for this uid.
            for (SdkProductRequestItem item : requestItems) {
                productRequestItemDao.insertItem(productRequest, item);
            }

            ContentValues insertData = new ContentValues();
            insertData.put("uid", productRequest.getUid());
            insertData.put("datetime", productRequest.getDatetime());
            insertData.put("remarks", productRequest.getRemarks());
            insertData.put("isSent", productRequest.getIsSent());
            insertData.put("userId", productRequest.getUserId());

            database.insert("flow_request", null, insertData);
        }
    }

    public synchronized void update(SdkProductRequest productRequest) {
        String where = "uid=?";

        String whereValue = "" + productRequest.getUid();
        List<SdkProductRequest> productRequestList = query(where, new String[]{whereValue});
        // update never creates a header; a uid with no stored header is ignored, so callers must
        // pick insert or update themselves.
        if (productRequestList.size() == 0) {
            return;
        }

        // 先clear掉所有已有item， 再插进新的item
        ProductRequestItemDao productRequestItemDao = ProductRequestItemDao.getInstance();
        // Stored items are found by requestUid and each is deleted before the current items are
        // inserted; this replace-all order means items dropped from the request also disappear
        // from storage.
        List<SdkProductRequestItem> productRequestItems = productRequestItemDao.queryItems("requestUid = ?", new String[]{productRequest.getUid() + ""});
        for (SdkProductRequestItem item : productRequestItems) {
            productRequestItemDao.deleteItem(productRequest, item);
        }
        List<SdkProductRequestItem> requestItems = productRequest.getSdkProductRequestItems();
        // Unlike insert, this loop has no emptiness check, so getSdkProductRequestItems must not
        // return null here; an empty list leaves the request with no items.
        for (SdkProductRequestItem item : requestItems) {
            productRequestItemDao.insertItem(productRequest, item);
        }

        ContentValues updateData = new ContentValues();
        updateData.put("uid", productRequest.getUid());
        updateData.put("datetime", productRequest.getDatetime());
        updateData.put("remarks", productRequest.getRemarks());
        updateData.put("isSent", productRequest.getIsSent());
        updateData.put("userId", productRequest.getUserId());
        // uid is written back with the same value it is matched on, so the row keeps its key.
        database.update("flow_request", updateData, where, new String[]{whereValue});
    }

    public ArrayList<SdkProductRequest> query(String where, String[] whereValue) {
        ArrayList<SdkProductRequest> productRequestslist = new ArrayList<>();

        // Sorting by datetime DESC compares the stored TEXT values, so newest-first order holds
        // only when all datetimes share one sortable format.
        Cursor flowRequest = database.query("flow_request", null, where, whereValue, null, null, "datetime DESC");

        if (flowRequest != null) {
            if (flowRequest.getCount() > 0) {
                flowRequest.moveToFirst();
                ProductRequestItemDao productRequestItemDao = ProductRequestItemDao.getInstance();
                while (!flowRequest.isAfterLast()) {
                    // id 为 0
                    long uid = flowRequest.getLong(1);
                    // Columns are read by position in createTable's order, so a new or reordered
                    // column there must be mirrored in these indexes.
                    String datetime = flowRequest.getString(2);
                    String remarks = flowRequest.getString(3);
                    int isSent = flowRequest.getInt(4);
                    long userId = flowRequest.getLong(5);

                    // The constructor gets null for the items, which are filled in just below from
                    // ProductRequestItemDao; userId is also set separately.
                    SdkProductRequest productRequest = new SdkProductRequest(uid, datetime, remarks, null, isSent);
                    // 查询请求明细
                    List<SdkProductRequestItem> productRequestItems = productRequestItemDao.queryItems("requestUid = ?", new String[]{uid + ""});

                    productRequest.setSdkProductRequestItems(productRequestItems);
                    productRequest.setUserId(userId);

                    productRequestslist.add(productRequest);


                    flowRequest.moveToNext();
                }

            }

            // The cursor is closed only after every row is copied out; a null or empty cursor
            // yields an empty list.
            flowRequest.close();
        }


        return productRequestslist;
    }

}
