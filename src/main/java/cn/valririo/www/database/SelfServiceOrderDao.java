/*
 * Reads and deletes self-service orders in the selfServiceOrder table, where orderNo is unique.
 * query and queryWithLimit both sort by createTime, newest first, and hand their cursor to
 * toOrderList. toOrderList maps each row to a SyncSelfServiceOrder and closes the cursor.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class SelfServiceOrderDao {
    private SQLiteDatabase database;
    private static SelfServiceOrderDao instance;

    public static SelfServiceOrderDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderDao();
        }
        return instance;
    }

    private SelfServiceOrderDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now.
        database = EncryptedDbHelper.getDatabase();

        // UNIQUE(orderNo) means a delete by orderNo removes at most one row, and the column order
        // matches the positions 1 to 11 that toOrderList reads.
        String CREATE_SUCCINCT_PRACTICE = "CREATE TABLE IF NOT EXISTS selfServiceOrder (id INTEGER PRIMARY KEY AUTOINCREMENT,orderNo TEXT,customerNumber TEXT,customerTel TEXT,customerName TEXT,peopleNum INTEGER,restaurantAreaName TEXT,restaurantTableName TEXT,comment TEXT,createTime TEXT,guiderUid INTEGER,status INT(2),UNIQUE(orderNo));";
        database.execSQL(CREATE_SUCCINCT_PRACTICE);

        return true;
    }

    public synchronized int delete(SyncSelfServiceOrder syncSelfServiceOrder) {
        // Returns the number of rows removed, which is 0 when no order has that orderNo.
        return database.delete("selfServiceOrder", "orderNo=?", new String[]{syncSelfServiceOrder.getOrderNo()});
    }

    public ArrayList<SyncSelfServiceOrder> query(String searchKeywords, String[] values) {
        // The createTime ordering compares text, so it is only as chronological as the stored
        // string format.
        Cursor c = database.query("selfServiceOrder", null, searchKeywords, values, null, null, "createTime desc");
        return toOrderList(c);
    }

    public ArrayList<SyncSelfServiceOrder> queryWithLimit(String searchKeywords, String[] values, int limit) {
        // The limit is passed as text and applied after sorting, so a limit of 5 returns the five
        // newest matching orders.
        Cursor c = database.query("selfServiceOrder", null, searchKeywords, values, null, null, "createTime desc", limit + "");
        return toOrderList(c);
    }

    /**
     * Takes ownership of the cursor and closes it after reading, so callers must not use c
     * afterwards. A null cursor or an empty result gives an empty list.
     */
    private ArrayList<SyncSelfServiceOrder> toOrderList(Cursor c) {
        ArrayList<SyncSelfServiceOrder> orders = new ArrayList<>();

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Position 0, id, is skipped; positions 1 to 11 follow the column order in
                    // CREATE_TABLE.
                    String orderNo = c.getString(1);
                    String customerNumber = c.getString(2);
                    String customerTel = c.getString(3);
                    String customerName = c.getString(4);
                    int peopleNum = c.getInt(5);
                    String restaurantAreaName = c.getString(6);
                    String restaurantTableName = c.getString(7);
                    String comment = c.getString(8);
                    String createTime = c.getString(9);
                    long guiderUid = c.getLong(10);
                    int status = c.getInt(11);

                    SyncSelfServiceOrder syncSelfServiceOrder = new SyncSelfServiceOrder();
                    syncSelfServiceOrder.setOrderNo(orderNo);
                    syncSelfServiceOrder.setCustomerNumber(customerNumber);
                    syncSelfServiceOrder.setCustomerTel(customerTel);
                    syncSelfServiceOrder.setCustomerName(customerName);
                    syncSelfServiceOrder.setPeopleNum(peopleNum);
                    syncSelfServiceOrder.setRestaurantAreaName(restaurantAreaName);
                    syncSelfServiceOrder.setRestaurantTableName(restaurantTableName);
                    syncSelfServiceOrder.setComment(comment);
                    syncSelfServiceOrder.setCreateTime(createTime);
                    syncSelfServiceOrder.setGuiderUid(guiderUid);
                    syncSelfServiceOrder.setStatus(status);

                    orders.add(syncSelfServiceOrder);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return orders;
    }
}
