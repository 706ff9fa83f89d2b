/*
 * Stores payment records for orders in the orderPayInfos table of the database from
 * EncryptedDbHelper.getDatabase(), through a lazily created singleton. createTable issues the
 * schema and refreshes the shared db handle. query maps each row into an OrderPayInfo by column
 * position, and insertIfAbsent uses query to skip records whose id is already stored. Money
 * amounts travel as text: NumberUtil.toDecimalString on the way in, NumberUtil.toDecimal on the
 * way out.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.OrderPayInfo;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OrderPayInfoDao {
    /**
     * Shared by every method; set in the constructor and replaced each time createTable runs.
     */
    private SQLiteDatabase db;

    private OrderPayInfoDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    private static OrderPayInfoDao instance;

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    synchronized public static OrderPayInfoDao getInstance() {
        if (instance == null) {
            instance = new OrderPayInfoDao();
        }

        return instance;
    }

    public boolean createTable() {
        // Re-fetches the handle before the DDL, so later queries and inserts use the same database
        // the table was created in. IF NOT EXISTS makes repeated calls harmless, and the method
        // returns true whether or not the table was new.
        db = EncryptedDbHelper.getDatabase();

        db.execSQL("CREATE TABLE IF NOT EXISTS orderPayInfos (" +
                "id INTEGER PRIMARY KEY," +

                "userId INT(19) DEFAULT 0," +

                "productOrderId INTEGER," +

                "orderNo TEXT," +
                "datetime TEXT," +
                "payMethodCode INTEGER," +
                "payMethodName TEXT," +
                "payAmount decimal(10,5)," +
                "afterPayBalance decimal(10,5)," +

                "state INTEGER," +

                "UNIQUE(id));"
        );

        return true;
    }

    public List<OrderPayInfo> query(String where, String whereArgs[]) {
        List<OrderPayInfo> result = new ArrayList<>();

        // A null where returns every row; whereArgs fill the ? placeholders in order, e.g. where
        // "id=?" with {"42"} selects the row whose id is 42.
        Cursor cursor = db.query("orderPayInfos", null, where, whereArgs, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Positions 0 to 9 follow the column order of the CREATE TABLE above, since
                    // the query requests all columns; adding or reordering columns there must be
                    // mirrored here.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    int productOrderId = cursor.getInt(2);
                    String orderNo = cursor.getString(3);
                    String datetime = cursor.getString(4);
                    int payMethodCode = cursor.getInt(5);
                    String payMethodName = cursor.getString(6);
                    String payAmount = cursor.getString(7);
                    String afterPayBalance = cursor.getString(8);
                    int state = cursor.getInt(9);

                    OrderPayInfo orderPayInfo = new OrderPayInfo();
                    orderPayInfo.setId(id);
                    orderPayInfo.setUserId(userId);
                    orderPayInfo.setProductOrderId(productOrderId);
                    orderPayInfo.setOrderNo(orderNo);
                    orderPayInfo.setDatetime(datetime);
                    orderPayInfo.setPayMethodCode(payMethodCode);
                    orderPayInfo.setPayMethodName(payMethodName);
                    orderPayInfo.setPayAmount(NumberUtil.toDecimal(payAmount));
                    orderPayInfo.setAfterPayBalance(NumberUtil.toDecimal(afterPayBalance));

                    orderPayInfo.setState(state);

                    result.add(orderPayInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return result;
    }

    public void insertIfAbsent(OrderPayInfo orderPayInfo) {
        // The id comes from the caller rather than being generated, so it is looked up first; an
        // existing row with the same id leaves the table unchanged and the new values are dropped.
        List<OrderPayInfo> orderPayInfos = query("id=?", new String[]{"" + orderPayInfo.getId()});
        if (orderPayInfos.size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("id", orderPayInfo.getId());
        cv.put("userId", orderPayInfo.getUserId());
        cv.put("productOrderId", orderPayInfo.getProductOrderId());
        cv.put("orderNo", orderPayInfo.getOrderNo());
        cv.put("datetime", orderPayInfo.getDatetime());
        cv.put("payMethodCode", orderPayInfo.getPayMethodCode());
        cv.put("payMethodName", orderPayInfo.getPayMethodName());
        cv.put("payAmount", NumberUtil.toDecimalString(orderPayInfo.getPayAmount()));
        cv.put("afterPayBalance", NumberUtil.toDecimalString(orderPayInfo.getAfterPayBalance()));
        cv.put("state", orderPayInfo.getState());
        db.insert("orderPayInfos", null, cv);
    }

}
