/*
 * Singleton over the socketorderitem table, which holds the line items of socket orders. query
 * rebuilds each row into an SdkSocketOrderItem by column position. It parses the customer price
 * into a BigDecimal and decodes the orderItemAttributes column from a JSON list into
 * SdkProductAttribute objects with Gson. createTable refreshes the cached database handle that
 * query uses.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkSocketOrderItem;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class SocketOrderItemDao {
    private static SocketOrderItemDao instance;
    private SQLiteDatabase database;

    private SocketOrderItemDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static SocketOrderItemDao getInstance() {
        if (instance == null) {
            instance = new SocketOrderItemDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // There is no UNIQUE constraint, so the same product can appear in several rows. The
        // orderId column keeps the order id alongside each item, and orderItemAttributes holds
        // attributes as JSON text.
        String cmd = "CREATE TABLE IF NOT EXISTS socketorderitem (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productName TEXT,"
                + "productBarcode TEXT,"
                + "productQuantity decimal(10,5),"
                + "productPrice decimal(10,5),"
                + "productDiscount decimal(10,5),"
                + "productTotalAmount decimal(10,5),"
                + "productTotalProfit decimal(10,5),"
                + "orderId INTEGER,"
                + "isCustomerDiscount INTEGER,"
                + "customerDiscount decimal(10,5),"
                + "customerPrice decimal(10,5),"
                + "promotionRuleUid INTEGER,"
                + "isCustomerPoint INTEGER,"
                + "comment TEXT,"
                + "orderItemAttributes TEXT);";
        database.execSQL(cmd);
        return true;
    }

    public List<SdkSocketOrderItem> query(String searchKeywords, String[] values) {
        List<SdkSocketOrderItem> socketOrderItems = new LinkedList<>();
        // searchKeywords is a where clause with ? placeholders bound from values. Every column is
        // selected, so the reads below use the table order from 0 (id) to 15
        // (orderItemAttributes).
        Cursor cursor = database.query("socketorderitem", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    String productName = cursor.getString(1);
                    String productBarcode = cursor.getString(2);
                    String productQuantity = cursor.getString(3);
                    String productPrice = cursor.getString(4);
                    String productDiscount = cursor.getString(5);
                    String productTotalAmount = cursor.getString(6);
                    String productTotalProfit = cursor.getString(7);
                    long orderId = cursor.getLong(8);
                    // Flags are stored as integers and only the value 1 reads as true. Any other
                    // stored value gives false.
                    boolean isCustomerDiscount = cursor.getInt(9) == 1;

                    // column 10, the customer discount, has no field in the item and is not used
                    // as the customer price
                    BigDecimal customerPrice = null;
                    String customerPrice_ = cursor.getString(11);
                    // A null or empty price leaves customerPrice null. Any other text goes to the
                    // BigDecimal constructor, which throws NumberFormatException if the text is
                    // not a number.
                    if (customerPrice_ != null && !customerPrice_.equals("")) {
                        customerPrice = new BigDecimal(customerPrice_);
                    }
                    long promotionRuleUid = cursor.getLong(12);
                    boolean isCustomerPoint = cursor.getInt(13) == 1;
                    String comment = cursor.getString(14);

                    SdkSocketOrderItem socketOrderItem = new SdkSocketOrderItem(productName, productBarcode, productPrice, productQuantity, productDiscount, productTotalAmount, productTotalProfit,
                            isCustomerDiscount, customerPrice, null, promotionRuleUid, isCustomerPoint, comment);

                    String socketOrderItemAttributes = cursor.getString(15);
                    List<SdkProductAttribute> attributes = null;
                    // A null or empty attributes column leaves the item's attributes null rather
                    // than an empty list.
                    if (socketOrderItemAttributes != null && !socketOrderItemAttributes.equals("")) {
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<SdkProductAttribute>, so Gson builds a list of SdkProductAttribute
                        // and not generic maps.
                        Type attributetype = new TypeToken<List<SdkProductAttribute>>() {
                        }.getType();
                        attributes = JsonUtil.getInstance().fromJson(socketOrderItemAttributes, attributetype);
                    }
                    socketOrderItem.setSdkProductAttributes(attributes);
                    socketOrderItems.add(socketOrderItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return socketOrderItems;
    }
}
