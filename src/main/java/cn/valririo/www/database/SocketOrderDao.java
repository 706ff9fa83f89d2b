/*
 * Singleton over the socketorder table, which holds orders as SocketOrder objects: an
 * SdkSocketOrder plus a saved serial string and an integer state. update rewrites a row only when
 * a row with the same id already exists. query takes a raw where clause, and queryByKeyword runs a
 * substring search over customer and time fields. Both reading paths share parseCursor, which
 * rebuilds each SdkSocketOrder from the columns by position and wraps it with savedSn and state.
 * createTable refreshes the cached database handle used by the other methods.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SocketOrder;
import cn.valririo.www.vo.SdkSocketOrder;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class SocketOrderDao {
    private static SocketOrderDao instance;
    private SQLiteDatabase database;

    private SocketOrderDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static SocketOrderDao getInstance() {
        if (instance == null) {
            instance = new SocketOrderDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // discount defaults to 100 and reservationTime to the empty string. Column order here
        // fixes the indices parseCursor reads, so new columns must be added at the end or the
        // reads renumbered.
        String cmd = "CREATE TABLE IF NOT EXISTS socketorder (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "datetime TEXT,"
                + "customerNumber TEXT,"
                + "customerName TEXT,"
                + "customerTel TEXT,"
                + "customerAddress TEXT,"
                + "discount decimal(10,5) DEFAULT 100,"
                + "totalAmount decimal(10,5),"
                + "totalProfit decimal(10,5),"
                + "totalQuantity decimal(10,5),"
                + "orderNo TEXT,"
                + "savedSn TEXT,"
                + "state INTEGER,"
                + "paymentMethod TEXT,"
                + "comment TEXT,"
                + "deliveryType INTEGER DEFAULT 0,"
                + "reservationTime CHAR(19) DEFAULT '',"
                + "UNIQUE(id));";
        database.execSQL(cmd);
        return true;
    }

    public synchronized void update(SocketOrder socketOrder) {
        SdkSocketOrder sdkSocketOrder = socketOrder.getSdkSocketOrder();

        // The existence check by id means update never creates a row. For an unknown id it returns
        // without writing anything.
        List<SocketOrder> socketOrders = query("id=?", new String[]{sdkSocketOrder.getId() + ""});
        if (socketOrders.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", sdkSocketOrder.getId());
        // uid is always written as 0 whatever the order holds.
        values.put("uid", 0);
        values.put("datetime", sdkSocketOrder.getDatetime());
        values.put("customerNumber", sdkSocketOrder.getCustomerNumber());
        values.put("customerName", sdkSocketOrder.getCustomerName());
        values.put("customerTel", sdkSocketOrder.getCustomerTel());
        values.put("customerAddress", sdkSocketOrder.getCustomerAddress());
        // A null or empty discount is stored as "100", the same value as the column default, so
        // rows never hold an empty discount after an update.
        values.put("discount", (sdkSocketOrder.getDiscount() == null || sdkSocketOrder.getDiscount().equals("")) ? "100" : sdkSocketOrder.getDiscount());
        values.put("totalAmount", sdkSocketOrder.getTotalAmount());
        values.put("totalProfit", sdkSocketOrder.getTotalProfit());
        values.put("totalQuantity", sdkSocketOrder.getTotalQuantity());
        values.put("orderNo", sdkSocketOrder.getOrderNo());
        // savedSn and state come from the SocketOrder wrapper, while every other field comes from
        // the wrapped SdkSocketOrder.
        values.put("savedSn", socketOrder.getSavedSn());
        values.put("state", socketOrder.getState());
        values.put("paymentMethod", sdkSocketOrder.getPaymentMethod());
        values.put("comment", sdkSocketOrder.getComment());
        values.put("deliveryType", sdkSocketOrder.getDeliveryType());
        values.put("reservationTime", sdkSocketOrder.getReservationTime());
        database.update("socketorder", values, "id=?", new String[]{sdkSocketOrder.getId() + ""});
    }

    private List<SocketOrder> parseCursor(Cursor cursor) {
        List<SocketOrder> socketOrders = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                SocketOrderItemDao socketOrderItemDao = SocketOrderItemDao.getInstance();
                while (!cursor.isAfterLast()) {
                    // Columns are read by position in table order, from 0 (id) to 17
                    // (reservationTime), and the cursor is closed before the list is returned,
                    // even when it is empty.
                    long id = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    String datetime = cursor.getString(2);
                    String customerNumber = cursor.getString(3);
                    String customerName = cursor.getString(4);
                    String customerTel = cursor.getString(5);
                    String customerAddress = cursor.getString(6);
                    String discount = cursor.getString(7);

                    String totalAmount = cursor.getString(8);
                    String totalProfit = cursor.getString(9);
                    String totalQuantity = cursor.getString(10);
                    String orderNo = cursor.getString(11);
                    String savedSn = cursor.getString(12);
                    int state = cursor.getInt(13);
                    String paymentMethod = cursor.getString(14);
                    String comment = cursor.getString(15);
                    // Column 16 is the deliveryType column; its integer is passed to
                    // setDeliveryType below.
                    int deliveryFee = cursor.getInt(16);
                    String reservationTime = cursor.getString(17);

                    LogUtil2.printLong("KKKKK orderNo = " + orderNo);
                    SdkSocketOrder sdkSocketOrder = new SdkSocketOrder(id, datetime, customerNumber, customerName, customerTel, customerAddress, null, discount,
                            totalAmount, totalProfit, totalQuantity, orderNo, paymentMethod, comment);
                    sdkSocketOrder.setDeliveryType(deliveryFee);
                    sdkSocketOrder.setReservationTime(reservationTime);
                    SocketOrder order = new SocketOrder(sdkSocketOrder, savedSn, state);

                    socketOrders.add(order);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return socketOrders;
    }

    public List<SocketOrder> query(String searchKeywords, String[] values) {
        Cursor cursor = database.query("socketorder", null, searchKeywords, values, null, null, null);
        return parseCursor(cursor);
    }

    public final List<SocketOrder> queryByKeyword(String kw) {
        // The keyword is wrapped in % wildcards, so "138" becomes "%138%" and matches a
        // customerTel of "13800001111". A null kw becomes "%null%" through string concatenation,
        // and any % or _ inside kw also acts as a wildcard.
        String like = "%" + kw + "%";
        String whereClause = " customerNumber like ? OR customerTel like ? OR customerName like ? OR reservationTime like ? OR datetime like ?";
        // The same pattern is bound once for each of the five placeholders. Results sort by
        // reservationTime, then datetime, ascending as text, so rows with the default empty
        // reservationTime come first.
        Cursor cursor = database.query("socketorder", null, whereClause, new String[]{like, like, like, like, like}, null, null, "reservationTime ASC, datetime ASC");
        return parseCursor(cursor);
    }
}
