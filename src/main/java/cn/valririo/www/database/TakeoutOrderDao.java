/*
 * Stores takeout orders in one encrypted table and converts each row to and from a
 * ProductOrderAndItems model. Item and extra-fee lists are kept as JSON text, and dates as epoch
 * milliseconds. Writes go through toContentValues and reads go through fromCursor, which depends
 * on the column order fixed by createTable; fromCursor also loads the order's payment records from
 * OrderPayInfoDao. Most write methods first look up the row with queryList and return false when
 * it is absent or present, as the case needs. save chooses between insert and a partial update by
 * comparing stored and incoming state, and syncSocketOrders copies socket orders into this table
 * through insert; refund lookups join this table with productOrderRefundRequest and filter on the
 * request's state.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SocketOrder;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.ProductorderExtraFee;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkSocketOrderItem;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Lazy singleton. Write methods are synchronized on this one instance, so writes made through it
 * from different threads run one at a time; the query methods are not synchronized.
 */
public class TakeoutOrderDao {

    /**
     * Handle taken from EncryptedDbHelper in the constructor and taken again by createTable, so
     * later calls use whichever handle was current at that point.
     */
    private SQLiteDatabase database;
    private static TakeoutOrderDao instance = null;

    private TakeoutOrderDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Creates the instance on the first call; synchronized so two threads cannot each build their
     * own.
     */
    public static synchronized TakeoutOrderDao getInstance() {
        if (instance == null) {
            instance = new TakeoutOrderDao();
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old columns, so
     * adding a column here does not change an installed database. Keep the column order in step
     * with the fixed indices in fromCursor, which reads id at 0 through taxpayerId at 55.
     */
    public boolean createTable() {
        // Re-fetch the handle so the table is created on the helper's current database.
        database = EncryptedDbHelper.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS takeoutorder("
                + " id INTEGER NOT NULL PRIMARY KEY,"
                + "datetime INTEGER,"
                + "totalQuantity decimal(10,5),"
                + "time INTEGER,"
                + "millisecond INTEGER,"
                + "state INTEGER,"
                + "storeId INTEGER,"
                + "customerAddress TEXT,"
                + "customerTel TEXT,"
                + "customerName TEXT,"
                + "customerId INTEGER,"
                + "customerNumber TEXT,"
                + "orderNo TEXT,"
                + "comment TEXT,"
                + "paymentMethod TEXT,"
                + "isOnlinePaymentCompleted INTEGER,"
                + "deliveryType INTEGER,"
                + "totalAmount decimal(10,5),"
                + "reservationTime INTEGER,"
                + "syncUid INT(19),"
                + "taxFee decimal(10,5),"
                + "serviceFee decimal(10,5),"
                + "shippingFee decimal(10,5),"
                + "orderSource TEXT,"
                + "orderSourceKey TEXT,"
                + "orderSourceSn TEXT,"
                + "originalPrice decimal(10,5),"
                + "refundStauts INTEGER,"
                + "hasInvoiced INTEGER,"
                + "invoiceTitle TEXT,"
                + "deliveryTime INTEGER,"
                + "payType INTEGER,"
                + "updateTime INTEGER,"
                + "packageFee decimal(10,5),"
                + "totalProfit decimal(10,5),"
                + "discount decimal(10,5),"
                + "customerMoneyAfterPayment decimal(10,5),"
                + "usedPoint decimal(10,5),"
                + "pointAfterUsed decimal(10,5),"
                + "pointToMoney decimal(10,5),"
                + "poiReceive decimal(10,5),"
                + "guiderUid INT(19),"
                + "daySeq TEXT,"
                + "orderItems TEXT DEFAULT '[]',"
                + "extraFees TEXT DEFAULT '[]',"
                + "cancelReason TEXT,"
                + "refundReason TEXT,"
                + "restaurantAreaName TEXT,"
                + "restaurantTableName TEXT,"
                + "logisticsOrderUid INTEGER,"
                + "logisticsPlatform TEXT,"
                + "logisticsOrderType INTEGER,"
                + "webOrderNo TEXT,"
                + "subscribeHangReceipt INT,"
                + "subscribeKdsPrint INT,"
                + "taxpayerId VARCHAR(64));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Builds a full row from the model. Dates become epoch milliseconds, with 0 for null, which
     * fromCursor turns back into null. Decimals go through NumberUtil.decimalToString and are read
     * back with new BigDecimal, so the two must agree on format. Item and extra-fee lists are
     * written as JSON.
     */
    private ContentValues toContentValues(ProductOrderAndItems order) {
        ContentValues cv = new ContentValues();
        cv.put("id", order.getId());
        cv.put("datetime", order.getDatetime() == null ? 0 : order.getDatetime().getTime());
        cv.put("totalQuantity", NumberUtil.decimalToString(order.getTotalQuantity()));
        cv.put("time", order.getTime() == null ? 0 : order.getTime().getTime());
        cv.put("millisecond", order.getMillisecond());
        cv.put("state", order.getState());
        cv.put("storeId", order.getStoreId());
        cv.put("customerAddress", order.getCustomerAddress());
        cv.put("customerTel", order.getCustomerTel());
        cv.put("customerName", order.getCustomerName());
        cv.put("customerId", order.getCustomerId());
        cv.put("customerNumber", order.getCustomerNumber());
        cv.put("orderNo", order.getOrderNo());
        cv.put("comment", order.getComment());
        cv.put("paymentMethod", order.getPaymentMethod());
        cv.put("isOnlinePaymentCompleted", order.getIsOnlinePaymentCompleted());
        cv.put("deliveryType", order.getDeliveryType());
        cv.put("totalAmount", NumberUtil.decimalToString(order.getTotalAmount()));
        cv.put("reservationTime", order.getReservationTime() == null ? 0 : order.getReservationTime().getTime());
        cv.put("syncUid", order.getSyncUid());
        cv.put("taxFee", NumberUtil.decimalToString(order.getTaxFee()));
        cv.put("serviceFee", NumberUtil.decimalToString(order.getServiceFee()));
        cv.put("shippingFee", NumberUtil.decimalToString(order.getShippingFee()));
        cv.put("orderSource", order.getOrderSource());
        cv.put("orderSourceKey", order.getOrderSourceKey());
        cv.put("orderSourceSn", order.getOrderSourceSn());
        cv.put("originalPrice", NumberUtil.decimalToString(order.getOriginalPrice()));
        cv.put("refundStauts", order.getRefundStauts());
        cv.put("hasInvoiced", order.getHasInvoiced());
        cv.put("invoiceTitle", order.getInvoiceTitle());
        cv.put("deliveryTime", order.getDeliveryTime() == null ? 0 : order.getDeliveryTime().getTime());
        cv.put("payType", order.getPayType());
        cv.put("updateTime", order.getUpdateTime() == null ? 0 : order.getUpdateTime().getTime());
        cv.put("packageFee", NumberUtil.decimalToString(order.getPackageFee()));
        cv.put("totalProfit", NumberUtil.decimalToString(order.getTotalProfit()));
        cv.put("discount", NumberUtil.decimalToString(order.getDiscount()));
        cv.put("customerMoneyAfterPayment", NumberUtil.decimalToString(order.getCustomerMoneyAfterPayment()));
        cv.put("usedPoint", NumberUtil.decimalToString(order.getUsedPoint()));
        cv.put("pointAfterUsed", NumberUtil.decimalToString(order.getPointAfterUsed()));
        cv.put("pointToMoney", NumberUtil.decimalToString(order.getPointToMoney()));
        cv.put("poiReceive", NumberUtil.decimalToString(order.getPoiReceive()));
        cv.put("guiderUid", order.getGuiderUid());
        cv.put("daySeq", order.getDaySeq());
        // Stored as JSON text and parsed again in fromCursor with a TypeToken for a List of
        // ProductOrderItem.
        cv.put("orderItems", JsonUtil.getInstance().toJson(order.getOrderItems()));
        cv.put("extraFees", JsonUtil.getInstance().toJson(order.getExtraFees()));
        cv.put("cancelReason", order.getCancelReason());
        cv.put("refundReason", order.getRefundReason());
        cv.put("restaurantAreaName", order.getRestaurantAreaName());
        cv.put("restaurantTableName", order.getRestaurantTableName());
        cv.put("logisticsOrderUid", order.getLogisticsOrderUid());
        cv.put("logisticsPlatform", order.getLogisticsPlatform());
        cv.put("logisticsOrderType", order.getLogisticsOrderType());
        cv.put("webOrderNo", order.getWebOrderNo());
        cv.put("subscribeHangReceipt", order.getSubscribeHangReceipt());
        cv.put("subscribeKdsPrint", order.getSubscribeKdsPrint());
        cv.put("taxpayerId", order.getTaxpayerId());
        return cv;
    }

    /**
     * Returns true only when a new row was written. An id already present returns false without
     * touching the row, which lets callers such as syncSocketOrders run repeatedly; a null item
     * list is refused and logged.
     */
    public synchronized boolean insert(ProductOrderAndItems order) {
        FileLogger.getInstance().log("开始插入数据库：id: " + order.getId());
        //判断该订单是否已经在数据库
        List<ProductOrderAndItems> list = queryList("id=?", new String[]{"" + order.getId()}, 0);
        // The duplicate check runs first, so an existing id never reaches database.insert, where
        // the primary key conflict would make the insert fail.
        if (list.size() > 0) {
            return false;
        }

        if (order.getOrderItems() == null) {
            FileLogger.getInstance().log("开始插入数据库：id: " + order.getId() + ", OrderItems是NULL");
            return false;
        }

        // 订单支付信息
        List<OrderPayInfo> orderPayInfos = order.getOrderPayinfos();
        // Payment records go to their own table before the order row; insertIfAbsent keeps a
        // record that is already stored from being written twice.
        if (ListUtil.isNotEmpty(orderPayInfos)) {
            for (OrderPayInfo info : orderPayInfos) {
                OrderPayInfoDao.getInstance().insertIfAbsent(info);
            }
        }

        long result = database.insert("takeoutorder", null, toContentValues(order));
        FileLogger.getInstance().log("插入数据库结果：id: " + order.getId() + ";Insert结果: " + result);
        // SQLiteDatabase.insert reports failure as -1 instead of throwing, which is why the result
        // is compared rather than caught.
        if (result == -1) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites every column of an existing row with the model's values, including the JSON
     * lists. Returns false when the id is not stored or no row changed.
     */
    public synchronized boolean update(ProductOrderAndItems order) {
        LogUtil2.logError("chl", "QQQQQQQ TablePrinterImage editData = ");
        //判断该订单是否已经在数据库
        List<ProductOrderAndItems> list = queryList("id=?", new String[]{"" + order.getId()}, 0);

        if (list.size() == 0) {
            return false;
        }

        ContentValues cv = toContentValues(order);
        int rowsNum = database.update("takeoutorder", cv, "id=?", new String[]{"" + order.getId()});
        LogUtil2.logError("chl", "rowsNum === " + rowsNum);
        if (rowsNum > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes only the state column of one order found by id; all other columns keep their stored
     * values.
     */
    public synchronized boolean updateState(int orderId, int state) {
        LogUtil2.logError("chl", "QQQQQQQ TablePrinterImage editData = ");
        //判断该订单是否已经在数据库
        List<ProductOrderAndItems> list = queryList("id=?", new String[]{"" + orderId}, 0);

        if (list.size() == 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("state", state);
        int rowsNum = database.update("takeoutorder", values, "id=?", new String[]{"" + orderId});
        LogUtil2.logError("chl", "rowsNum === " + rowsNum);
        if (rowsNum > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Replaces only the comment column of one order found by id; the other columns stay as stored.
     */
    public synchronized boolean updateComment(int orderId, String comment) {
        //判断该订单是否已经在数据库
        List<ProductOrderAndItems> list = queryList("id=?", new String[]{"" + orderId}, 0);

        if (list.size() == 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("comment", comment);
        int rowsNum = database.update("takeoutorder", values, "id=?", new String[]{"" + orderId});
        LogUtil2.logError("chl", "rowsNum === " + rowsNum);
        if (rowsNum > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets state and refund status in a single update statement, so both columns are written
     * together.
     */
    public synchronized boolean updateStateAndRefund(int orderId, int state, int refundStatus) {
        LogUtil2.logError("chl", "QQQQQQQ TablePrinterImage editData = ");
        //判断该订单是否已经在数据库
        List<ProductOrderAndItems> list = queryList("id=?", new String[]{"" + orderId}, 0);

        if (list.size() == 0) {
            return false;
        }


        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("refundStauts", refundStatus);
        int rowsNum = database.update("takeoutorder", values, "id=?", new String[]{"" + orderId});
        LogUtil2.logError("chl", "rowsNum === " + rowsNum);
        if (rowsNum > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches on orderNo instead of id, so every row sharing that orderNo gets the new state.
     * Returns true when at least one row changed.
     */
    public synchronized boolean updateStateByOrderNo(String orderNo, int state) {
        LogUtil2.logError("chl", "QQQQQQQ TablePrinterImage editData = ");
        //判断该订单是否已经在数据库
        List<ProductOrderAndItems> list = queryList("orderNo=?", new String[]{orderNo}, 0);

        if (list.size() == 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("state", state);
        int rowsNum = database.update("takeoutorder", values, "orderNo=?", new String[]{orderNo});
        LogUtil2.logError("chl", "rowsNum === " + rowsNum);
        if (rowsNum > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts by running the full query and reading the cursor size. Returns 0 when the database is
     * closed or no cursor comes back.
     */
    public int countRows(String selection, String[] selectionArgs) {
        if (database.isOpen()) {
            LogUtil2.logError("chl", "takeout search!!!!!!!!!!!!!!");
            Cursor cursor = database.query("takeoutorder", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                int rows = cursor.getCount();
                cursor.close();
                return rows;
            }
        }
        return 0;
    }

    /**
     * Returns the matching orders and never returns null; no match gives an empty list. The limit
     * is passed through the orderBy argument, so a positive limit also sorts newest id first. For
     * example, limit 5 gives "id DESC LIMIT 5", while 0 or less leaves both order and size
     * unrestricted.
     */
    public List<ProductOrderAndItems> queryList(String selection, String[] selectionArgs, int limit) {
        List<ProductOrderAndItems> productOrders = new LinkedList<ProductOrderAndItems>();

        String limitstr = null;
        if (limit > 0) {
            limitstr = "id DESC LIMIT " + limit;
        }

        // A null column list selects all columns in table order, which the fixed indices in
        // fromCursor rely on.
        Cursor cursor = database.query("takeoutorder", null, selection, selectionArgs, null, null, limitstr);

        // moveToFirst followed by the isAfterLast loop visits each row once; the cursor is closed
        // whether or not it had rows.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProductOrderAndItems productOrder = fromCursor(cursor);
                    productOrders.add(productOrder);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productOrders;
    }

    /**
     * Returns null for a null or empty orderNo, or when nothing matches. If several rows share the
     * orderNo, only the first row the cursor yields is returned.
     */
    public ProductOrderAndItems queryByOrderNo(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            Cursor cursor = database.query("takeoutorder", null, "orderNo=?", new String[]{orderNo}, null, null, null);

            if (cursor != null) {
                ProductOrderAndItems productOrder = null;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    productOrder = fromCursor(cursor);
                }
                cursor.close();
                return productOrder;
            }
        }
        return null;
    }

    /**
     * Returns the order with this id, or null when there is none or no cursor comes back.
     */
    public ProductOrderAndItems queryById(long id) {
        Cursor cursor = database.query("takeoutorder", null, "id=?", new String[]{"" + id}, null, null, null);

        if (cursor != null) {
            ProductOrderAndItems productOrder = null;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                productOrder = fromCursor(cursor);
            }
            cursor.close();

            return productOrder;
        }
        return null;
    }

    /**
     * Reads the current cursor row by position, so it works both on plain table queries and on the
     * refund join, where too.* comes first and keeps indices 0 to 55 unchanged. Zero timestamps
     * become null dates, decimal columns are parsed from their text, and the two JSON columns are
     * turned back into lists.
     */
    private ProductOrderAndItems fromCursor(Cursor cursor) {
        ProductOrderAndItems productOrderAndItems = new ProductOrderAndItems();
        int orderId = cursor.getInt(0);
        long datetime = cursor.getLong(1);
        // Decimal columns are read as strings, matching how toContentValues wrote them.
        BigDecimal totalQuantity = new BigDecimal(cursor.getString(2));
        long time = cursor.getLong(3);
        int millisecond = cursor.getInt(4);
        int state = cursor.getInt(5);
        int storeId = cursor.getInt(6);
        String customerAddress = cursor.getString(7);
        String customerTel = cursor.getString(8);
        String customerName = cursor.getString(9);
        int customerId = cursor.getInt(10);
        String customerNumber = cursor.getString(11);
        String orderNo = cursor.getString(12);
        String comment = cursor.getString(13);
        String paymentMethod = cursor.getString(14);
        int isOnlinePaymentCompleted = cursor.getInt(15);
        int deliveryType = cursor.getInt(16);
        BigDecimal totalAmount = new BigDecimal(cursor.getString(17));
        long reservationTime = cursor.getLong(18);
        long syncUid = cursor.getLong(19);
        BigDecimal taxFee = new BigDecimal(cursor.getString(20));
        BigDecimal serviceFee = new BigDecimal(cursor.getString(21));
        BigDecimal shippingFee = new BigDecimal(cursor.getString(22));
        String orderSource = cursor.getString(23);
        String orderSourceKey = cursor.getString(24);
        String orderSourceSn = cursor.getString(25);
        BigDecimal originalPrice = new BigDecimal(cursor.getString(26));
        int refundStauts = cursor.getInt(27);
        int hasInvoiced = cursor.getInt(28);
        String invoiceTitle = cursor.getString(29);
        long deliveryTime = cursor.getLong(30);
        int payType = cursor.getInt(31);
        long updateTime = cursor.getLong(32);
        BigDecimal packageFee = new BigDecimal(cursor.getString(33));
        BigDecimal totalProfit = new BigDecimal(cursor.getString(34));
        BigDecimal discount = new BigDecimal(cursor.getString(35));
        BigDecimal customerMoneyAfterPayment = new BigDecimal(cursor.getString(36));
        BigDecimal usedPoint = new BigDecimal(cursor.getString(37));
        BigDecimal pointAfterUsed = new BigDecimal(cursor.getString(38));
        BigDecimal pointToMoney = new BigDecimal(cursor.getString(39));
        BigDecimal poiReceive = new BigDecimal(cursor.getString(40));
        long guiderUid = cursor.getLong(41);
        String daySeq = cursor.getString(42);
        String orderItemsJson = cursor.getString(43);
        String extraFeesJson = cursor.getString(44);
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so the JSON
        // parser knows to build ProductOrderItem objects.
        Type itemsType = new TypeToken<List<ProductOrderItem>>(){}.getType();
        List<ProductOrderItem> items = JsonUtil.getInstance().fromJson(orderItemsJson, itemsType);
        Type feesType = new TypeToken<List<ProductorderExtraFee>>(){}.getType();
        List<ProductorderExtraFee> fees = JsonUtil.getInstance().fromJson(extraFeesJson, feesType);
        String cancelReason = cursor.getString(45);
        String refundReason = cursor.getString(46);
        String restaurantAreaName = cursor.getString(47);
        String restaurantTableName = cursor.getString(48);
        long logisticsOrderUid = cursor.getLong(49);
        String logisticsPlatform = cursor.getString(50);
        int logisticsOrderType = cursor.getInt(51);
        String webOrderNo = cursor.getString(52);
        int subscribeHangReceipt = cursor.getInt(53);
        int subscribeKdsPrint = cursor.getInt(54);
        String taxpayerId = cursor.getString(55);


        productOrderAndItems.setId(orderId);
        // 0 is the value toContentValues writes for a missing date, so it maps back to null here.
        productOrderAndItems.setDatetime(datetime == 0 ? null : new Date(datetime));
        productOrderAndItems.setTotalQuantity(totalQuantity);
        productOrderAndItems.setTime(time == 0 ? null : new Date(time));
        productOrderAndItems.setMillisecond(millisecond);
        productOrderAndItems.setState(state);
        productOrderAndItems.setStoreId(storeId);
        productOrderAndItems.setCustomerAddress(customerAddress);
        productOrderAndItems.setCustomerTel(customerTel);
        productOrderAndItems.setCustomerName(customerName);
        productOrderAndItems.setCustomerId(customerId);
        productOrderAndItems.setCustomerNumber(customerNumber);
        productOrderAndItems.setOrderNo(orderNo);
        productOrderAndItems.setComment(comment);
        productOrderAndItems.setPaymentMethod(paymentMethod);
        productOrderAndItems.setIsOnlinePaymentCompleted(isOnlinePaymentCompleted);
        productOrderAndItems.setDeliveryType(deliveryType);
        productOrderAndItems.setTotalAmount(totalAmount);
        productOrderAndItems.setReservationTime(reservationTime == 0 ? null : new Date(reservationTime));
        productOrderAndItems.setSyncUid(syncUid);
        productOrderAndItems.setTaxFee(taxFee);
        productOrderAndItems.setServiceFee(serviceFee);
        productOrderAndItems.setShippingFee(shippingFee);
        productOrderAndItems.setOrderSource(orderSource);
        productOrderAndItems.setOrderSourceKey(orderSourceKey);
        productOrderAndItems.setOrderSourceSn(orderSourceSn);
        productOrderAndItems.setOriginalPrice(originalPrice);
        productOrderAndItems.setRefundStauts(refundStauts);
        productOrderAndItems.setHasInvoiced(hasInvoiced);
        productOrderAndItems.setInvoiceTitle(invoiceTitle);
        productOrderAndItems.setDeliveryType(deliveryType);
        productOrderAndItems.setDeliveryTime(deliveryTime == 0 ? null : new Date(deliveryTime));
        productOrderAndItems.setPayType(payType);
        productOrderAndItems.setUpdateTime(updateTime == 0 ? null : new Date(updateTime));
        productOrderAndItems.setPackageFee(packageFee);
        productOrderAndItems.setTotalProfit(totalProfit);
        productOrderAndItems.setDiscount(discount);
        productOrderAndItems.setCustomerMoneyAfterPayment(customerMoneyAfterPayment);
        productOrderAndItems.setUsedPoint(usedPoint);
        productOrderAndItems.setPointAfterUsed(pointAfterUsed);
        productOrderAndItems.setPointToMoney(pointToMoney);
        productOrderAndItems.setPoiReceive(poiReceive);
        productOrderAndItems.setGuiderUid(guiderUid);
        productOrderAndItems.setDaySeq(daySeq);
        productOrderAndItems.setOrderItems(items);
        productOrderAndItems.setExtraFees(fees);
        productOrderAndItems.setCancelReason(cancelReason);
        productOrderAndItems.setRefundReason(refundReason);
        productOrderAndItems.setRestaurantAreaName(restaurantAreaName);
        productOrderAndItems.setRestaurantTableName(restaurantTableName);
        productOrderAndItems.setLogisticsOrderUid(logisticsOrderUid);
        productOrderAndItems.setLogisticsPlatform(logisticsPlatform);
        productOrderAndItems.setLogisticsOrderType(logisticsOrderType);
        productOrderAndItems.setWebOrderNo(webOrderNo);
        productOrderAndItems.setSubscribeHangReceipt(subscribeHangReceipt);
        productOrderAndItems.setSubscribeKdsPrint(subscribeKdsPrint);
        productOrderAndItems.setTaxpayerId(taxpayerId);

        // 查询支付信息
        productOrderAndItems.setOrderPayinfos(OrderPayInfoDao.getInstance()
                .query("productOrderId=?", new String[]{String.valueOf(productOrderAndItems.getId())}));
        return productOrderAndItems;
    }

    /**
     * Returns 1 when a new order was inserted, 0 when an existing one was updated, and -1 when the
     * insert failed or the change was rejected. For an existing order, only state, refund status
     * and the two reason fields are written, and the checks below decide whether that write
     * happens at all.
     */
    public synchronized int save(ProductOrderAndItems order) {
        List<ProductOrderAndItems> list = queryList("id=?", new String[]{"" + order.getId()}, 0);

        if (list.size() == 0) {
            if (insert(order)) {
                return 1;
            } else {
                return -1;
            }
        } else {
            FileLogger.getInstance().log("开始更新数据库：id: " + order.getId() + "；state：" +order.getState());
            ProductOrderAndItems dataBaseOrder = list.get(0);
            // Both states are boxed Integers, so the checks below use equals to compare values
            // rather than references.
            Integer dataBaseOrderState = dataBaseOrder.getState();
            Integer orderState = order.getState();

            // An incoming copy with the same state and refund status as the stored row would
            // change nothing, so it is rejected.
            if (dataBaseOrder.getRefundStauts().equals(order.getRefundStauts())
                    && dataBaseOrderState.equals(orderState)) {
                LogUtil2.logError("chl", "已经存在了");
                return -1;
            }

            // A stored state of 100, 101 or -1 refuses incoming state 8 or 5. For example, stored
            // 100 with incoming 5 returns -1, while incoming 4 goes on to the next check.
            if (dataBaseOrderState.equals(100) || dataBaseOrderState.equals(101) || dataBaseOrderState.equals(-1)) {
                if (orderState.equals(8) || orderState.equals(5)) {
                    return -1;
                }
            }

            // A stored state of 4 accepts only incoming state 3; stored 4 with incoming 2 returns
            // -1.
            if (dataBaseOrderState.equals(4) && !orderState.equals(3)) {
                return -1;
            }

            // A stored state of 3 accepts no further change and always returns -1.
            if (dataBaseOrderState.equals(3)) {
                return -1;
            }

            // Only these four columns change; items, amounts and customer fields keep their stored
            // values.
            ContentValues values = new ContentValues();
            values.put("state", order.getState());
            values.put("refundStauts", order.getRefundStauts());
            values.put("cancelReason", order.getCancelReason());
            values.put("refundReason", order.getRefundReason());
            int rowsNum = database.update("takeoutorder", values, "id=?", new String[]{"" + order.getId()});
            LogUtil2.logError("chl", "rowsNum === " + rowsNum);
            if (rowsNum > 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Copies each socket order, with its items, into this table as a new order. Ids already
     * present are skipped by insert, so the method can run again without duplicating rows. A query
     * error on the socket table is printed and treated as having no orders.
     */
    public void syncSocketOrders() {
        List<SocketOrder> socketOrders;
        SocketOrderDao dao = SocketOrderDao.getInstance();
        try {
            socketOrders = dao.query(null, null);
        } catch (SQLException e) {
            e.printStackTrace();
            socketOrders = null;
        }
        if (ListUtil.isNotEmpty(socketOrders)) {
            SdkSocketOrder socketOrder;
            ProductOrderAndItems item;
            // One formatter serves the whole loop; both date strings must match year-month-day
            // hour:minute:second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (SocketOrder order : socketOrders) {
                socketOrder = order.getSdkSocketOrder();
                item = new ProductOrderAndItems();
                // The socket id is cast to int to fit the model's id.
                item.setId((int) socketOrder.getId());
                // Both dates share one try block, so a datetime that fails to parse also leaves
                // the reservation time unset.
                try {
                    if (!TextUtils.isEmpty(socketOrder.getDatetime())) {
                        item.setDatetime(sdf.parse(socketOrder.getDatetime()));
                    }
                    if (!TextUtils.isEmpty(socketOrder.getReservationTime())) {
                        item.setReservationTime(sdf.parse(socketOrder.getReservationTime()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                item.setCustomerName(socketOrder.getCustomerName());
                item.setCustomerNumber(socketOrder.getCustomerNumber());
                // customerUid may be null; the model's customer id is set only when a value is
                // present.
                if (socketOrder.getCustomerUid() != null) {
                    item.setCustomerId(socketOrder.getCustomerUid().intValue());
                }
                item.setCustomerTel(socketOrder.getCustomerTel());
                item.setCustomerAddress(socketOrder.getCustomerAddress());
                item.setDiscount(NumberUtil.toBigDecimal(socketOrder.getDiscount()));
                item.setTotalAmount(NumberUtil.toBigDecimal(socketOrder.getTotalAmount()));
                item.setTotalProfit(NumberUtil.toBigDecimal(socketOrder.getTotalProfit()));
                item.setTotalQuantity(NumberUtil.toBigDecimal(socketOrder.getTotalQuantity()));
                item.setOrderNo(socketOrder.getOrderNo());
                item.setPaymentMethod(socketOrder.getPaymentMethod());
                item.setComment(socketOrder.getComment());
                item.setDeliveryType(socketOrder.getDeliveryType());
                // Maps the socket state to this table's state: 0 becomes 1, 1 or 4 become 2, 3
                // becomes 4, and any other value, such as 2, becomes 3.
                int state = order.getState();
                int newState = 3;
                if (state == 0) {
                    newState = 1;
                } else if (state == 1 || state == 4) {
                    newState = 2;
                } else if (state == 3) {
                    newState = 4;
                }
                item.setState(newState);
                // Fixed source tag given to every order copied from the socket tables.
                item.setOrderSource("ZIYING_WAIMAI");
                // A payment method of Cash gives payType 1; any other value, including null, gives
                // 2.
                if ("Cash".equals(socketOrder.getPaymentMethod())) {
                    item.setPayType(1);
                } else {
                    item.setPayType(2);
                }
                item.setDaySeq(socketOrder.getDaySeq());
                // Items are looked up by the socket order id. If none are found, the item list is
                // not set on the model.
                List<SdkSocketOrderItem> orderItems = SocketOrderItemDao.getInstance().query("orderid=?", new String[]{"" + socketOrder.getId()});
                if (ListUtil.isNotEmpty(orderItems)) {
                    List<ProductOrderItem> items = new ArrayList<ProductOrderItem>();
                    ProductOrderItem newItem;
                    for (SdkSocketOrderItem itemTemp : orderItems) {
                        newItem = new ProductOrderItem();
                        newItem.setProductName(itemTemp.getProductName());
                        newItem.setProductBarcode(itemTemp.getProductBarcode());
                        newItem.setProductUid(itemTemp.getProductUid());
                        newItem.setProductPrice(NumberUtil.toBigDecimal(itemTemp.getProductPrice()));
                        // The same source price fills both price and sell price, and the same
                        // discount fills both product and manual discount.
                        newItem.setProductSellPrice(NumberUtil.toBigDecimal(itemTemp.getProductPrice()));
                        newItem.setProductQuantity(NumberUtil.toBigDecimal(itemTemp.getProductQuantity()));
                        newItem.setProductDiscount(NumberUtil.toBigDecimal(itemTemp.getProductDiscount()));
                        newItem.setManualDiscount(NumberUtil.toBigDecimal(itemTemp.getProductDiscount()));
                        newItem.setProductTotalAmount(NumberUtil.toBigDecimal(itemTemp.getProductTotalAmount()));
                        newItem.setProductTotalProfit(NumberUtil.toBigDecimal(itemTemp.getProductTotalProfit()));
                        newItem.setIsCustomerDiscount(itemTemp.getIsCustomerDiscount());
                        newItem.setCustomerDiscount(itemTemp.getCustomerDiscount());
                        newItem.setCustomerPrice(itemTemp.getCustomerPrice());
                        newItem.setPromotionRuleUid(itemTemp.getPromotionRuleUid());
                        newItem.setCustomerPoint(itemTemp.getIsCustomerPoint());
                        List<SdkProductAttribute> attributes = itemTemp.getSdkProductAttributes();
                        // Joins non-empty attribute names with commas into the item comment; for
                        // example, names Hot, an empty name and Large give "Hot,Large". The
                        // comment is set only when the item has attributes.
                        StringBuilder sb = new StringBuilder();
                        if (ListUtil.isNotEmpty(attributes)) {
                            for (int i = 0; i < attributes.size(); i++) {
                                String name = attributes.get(i).getAttributeName();
                                if (!TextUtils.isEmpty(name)) {
                                    if (i != attributes.size() - 1) {
                                        sb.append(name);
                                        sb.append(",");
                                    } else {
                                        sb.append(name);
                                    }
                                }
                            }

                            newItem.setComment(sb.toString());
                        }
                        items.add(newItem);
                    }
                    item.setOrderItems(items);
                }

                // The boolean result is ignored, so this method reports nothing for each order
                // copied or skipped.
                insert(item);
            }
        }
    }

    /**
     * Returns orders joined with their refund requests, filtered on the request's state rather
     * than the order's. A null OrderState applies no filter, while states 1 and 2 give "where
     * porr.state=1 or porr.state=2". Results are ordered newest order id first.
     */
    public List<ProductOrderAndItems> queryByOrderState(OrderState orderState) {
        List<ProductOrderAndItems> list = new ArrayList<ProductOrderAndItems>();

        String stateString = "";
        if (orderState != null) {
            List<Integer> orderStates = orderState.getOrderState();
            int size = orderStates.size();
            StringBuilder sb = new StringBuilder();
            // The last state gets no trailing " or ", which keeps the clause well formed.
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    sb.append("porr.state=");
                    sb.append(orderStates.get(i));
                } else {
                    sb.append("porr.state=");
                    sb.append(orderStates.get(i));
                    sb.append(" or ");
                }
            }

            // The where keyword is added here because queryWithRefundRequests inserts the
            // condition text exactly as given.
            stateString = "where " + sb;
        }

        list = queryWithRefundRequests(stateString);


        return list;
    }

    /**
     * The condition string is placed between the join and the ORDER BY, so it must be empty or a
     * full WHERE clause. The inner join drops orders with no refund request and yields one row per
     * request, so an order with two requests appears twice, each with its own request attached.
     */
    private List<ProductOrderAndItems> queryWithRefundRequests(String condition) {
        List<ProductOrderAndItems> list = new ArrayList<ProductOrderAndItems>();
        String rawplus = "select too.*, porr.uid puid, porr.productOrderId pproductOrderId, porr.productOrderUserId pproductOrderUserId," +
                "porr.state pstate, porr.comment pcomment, porr.createDateTime pcreateDateTime, porr.updateDateTime pupdateDateTime from takeoutorder too INNER JOIN productOrderRefundRequest porr ON too.id=porr.productOrderId " + condition + " order by too.id DESC";
        // Uses the helper's current handle rather than the field.
        Cursor cursor = EncryptedDbHelper.getDatabase().rawQuery(rawplus, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // fromCursor reads too.* by position. The refund columns are fetched by their
                    // p-prefixed aliases, which keeps them apart from the order's own state and
                    // comment columns.
                    ProductOrderAndItems productOrderAndItems = fromCursor(cursor);
                    long uid = cursor.getLong(cursor.getColumnIndex("puid"));
                    long productOrderId = cursor.getLong(cursor.getColumnIndex("pproductOrderId"));
                    long productOrderUserId = cursor.getLong(cursor.getColumnIndex("pproductOrderUserId"));
                    int pstate = cursor.getInt(cursor.getColumnIndex("pstate"));
                    String pcomment = cursor.getString(cursor.getColumnIndex("pcomment"));
                    String pcreateDateTime = cursor.getString(cursor.getColumnIndex("pcreateDateTime"));
                    String pupdateDateTime = cursor.getString(cursor.getColumnIndex("pupdateDateTime"));

                    SyncProductOrderRefundRequest productOrderRefundRequest = new SyncProductOrderRefundRequest();
                    productOrderRefundRequest.setUid(uid);
                    productOrderRefundRequest.setProductOrderId(productOrderId);
                    productOrderRefundRequest.setProductOrderUserId(productOrderUserId);
                    productOrderRefundRequest.setState(pstate);
                    productOrderRefundRequest.setComment(pcomment);
                    productOrderRefundRequest.setCreateDateTime(pcreateDateTime);
                    productOrderRefundRequest.setUpdateDateTime(pupdateDateTime);

                    productOrderAndItems.setProductOrderRefundRequest(productOrderRefundRequest);

                    list.add(productOrderAndItems);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Counts the same joined rows that queryByOrderState would return, building an identical WHERE
     * clause. Each refund request counts once, so an order with two requests counts twice.
     */
    public int countByOrderState(OrderState orderState) {

        String stateString = "";
        if (orderState != null) {
            List<Integer> orderStates = orderState.getOrderState();
            int size = orderStates.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    sb.append("porr.state=");
                    sb.append(orderStates.get(i));
                } else {
                    sb.append("porr.state=");
                    sb.append(orderStates.get(i));
                    sb.append(" or ");
                }
            }

            stateString = "where " + sb;
        }

        int count = 0;
        // Same query text as queryWithRefundRequests; change both together or the count and the
        // list will differ.
        String rawplus = "select too.*, porr.uid puid, porr.productOrderId pproductOrderId, porr.productOrderUserId pproductOrderUserId," +
                "porr.state pstate, porr.comment pcomment, porr.createDateTime pcreateDateTime, porr.updateDateTime pupdateDateTime from takeoutorder too INNER JOIN productOrderRefundRequest porr ON too.id=porr.productOrderId " + stateString + " order by too.id DESC";
        Cursor cursor = EncryptedDbHelper.getDatabase().rawQuery(rawplus, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
