/*
 * Reads and deletes self-service order item rows in selfServiceOrderItem; each row links to its
 * order through orderNo. query turns rows into SyncSelfServiceOrderItem objects and converts the
 * two decimal columns with NumberUtil.toBigDecimal. delete removes one item by its id, and the
 * attribute table keys its rows on that id.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SelfServiceOrderItemDao {
    private SQLiteDatabase database;
    private static SelfServiceOrderItemDao instance;

    public static SelfServiceOrderItemDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemDao();
        }
        return instance;
    }

    private SelfServiceOrderItemDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now.
        database = EncryptedDbHelper.getDatabase();

        // To SQLite, decimal(10,5) is only a type name that gives the column numeric affinity.
        // orderNo has no foreign key, so deleting an order does not remove its items.
        String CREATE_SUCCINCT_PRACTICE = "CREATE TABLE IF NOT EXISTS selfServiceOrderItem(id INTEGER PRIMARY KEY,orderNo TEXT,productUid INTEGER,productName TEXT,productQuantity decimal(10,5),comment TEXT,unit VARCHAR(32),packageNo INTEGER,packageUid INTEGER,packageCount decimal(10,5),packageGroupUid INTEGER);";
        database.execSQL(CREATE_SUCCINCT_PRACTICE);

        return true;
    }

    public synchronized int delete(SyncSelfServiceOrderItem syncSelfServiceOrderItem) {
        // Deletes by primary key, so at most one row goes; the return value is 1 or 0.
        return database.delete("selfServiceOrderItem", "id=?", new String[]{syncSelfServiceOrderItem.getId() + ""});
    }

    public ArrayList<SyncSelfServiceOrderItem> query(String searchKeywords, String[] values) {
        ArrayList<SyncSelfServiceOrderItem> syncSelfServiceOrderItems = new ArrayList<>();

        // There is no ORDER BY, so rows come back in SQLite's order.
        Cursor c = database.query("selfServiceOrderItem", null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int id = c.getInt(0);
                    String orderNo = c.getString(1);
                    long productUid = c.getLong(2);
                    String productName = c.getString(3);
                    // The quantity is read as text and converted by NumberUtil.toBigDecimal
                    // instead of being read with getDouble.
                    BigDecimal productQuantity = NumberUtil.toBigDecimal(c.getString(4));
                    String comment = c.getString(5);
                    String unit = c.getString(6);
                    // Positions 7 to 10 follow the schema order: packageNo, packageUid,
                    // packageCount, packageGroupUid.
                    long packageNo = c.getLong(7);
                    long packageUid = c.getLong(8);
                    BigDecimal packageCount = NumberUtil.toBigDecimal(c.getString(9));
                    long packageGroupUid = c.getLong(10);

                    SyncSelfServiceOrderItem syncSelfServiceOrderItem = new SyncSelfServiceOrderItem();
                    syncSelfServiceOrderItem.setId(id);
                    syncSelfServiceOrderItem.setOrderNo(orderNo);
                    syncSelfServiceOrderItem.setProductUid(productUid);
                    syncSelfServiceOrderItem.setProductName(productName);
                    syncSelfServiceOrderItem.setProductQuantity(productQuantity);
                    syncSelfServiceOrderItem.setComment(comment);
                    syncSelfServiceOrderItem.setUnit(unit);
                    syncSelfServiceOrderItem.setPackeageNo(packageNo);
                    syncSelfServiceOrderItem.setPackageUid(packageUid);
                    syncSelfServiceOrderItem.setPackeageCount(packageCount);
                    syncSelfServiceOrderItem.setPackeageGroupUid(packageGroupUid);

                    syncSelfServiceOrderItems.add(syncSelfServiceOrderItem);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return syncSelfServiceOrderItems;
    }
}
