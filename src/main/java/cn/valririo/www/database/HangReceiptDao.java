/*
 * Stores held receipts in the hangOrder table of an encrypted WCDB database and rebuilds them as
 * HangReceipt objects with their products, customer and restaurant tables. Writes flatten a
 * receipt: table uids become one comma-joined string, guider and promotion data become JSON, and
 * money values are formatted. Products go to HangOrderItemDao, and the customer goes to
 * CustomerTable keyed by the receipt uid. query() reverses this, dropping receipts whose tables or
 * area can't be resolved, and refreshCache() rebuilds the GlobalState receipt list and lookup maps
 * from it before refreshing table states.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.cart.PromotionGroup;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton DAO. The mutating methods are synchronized on the instance, but query, initCache and
 * refreshCache are not.
 */
public class HangReceiptDao {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static HangReceiptDao instance;
    /**
     * Taken from EncryptedDbHelper in the constructor and fetched again by createTable, so later
     * calls use whichever handle was fetched most recently.
     */
    private SQLiteDatabase database;
    /**
     * Field initializers run before the constructor body, so both helper singletons are fetched
     * once, when this DAO is first built.
     */
    CustomerTable ticketCustomerManager = CustomerTable.getInstance();
    HangOrderItemDao hangItemDao = HangOrderItemDao.getInstance();

    private HangReceiptDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class so two threads calling at once can't each build an instance.
     */
    public static synchronized HangReceiptDao getInstance() {
        if (instance == null) {
            instance = new HangReceiptDao();
        }
        return instance;
    }

    /**
     * Fetches the database handle again before creating the table. query() reads the first 22
     * columns by position, id through showName, so columns must not be inserted or reordered
     * before showName; the later columns are read by name. UNIQUE(uid) makes the database reject a
     * second row for the same receipt. The method returns true whenever execSQL does not throw.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS hangOrder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "datetime TEXT,"
                + "markNO TEXT,"
                + "customerUid INTEGER,"
                + "tableUids TEXT default '',"
                + "cnt INTEGER default 0,"
                + "amount decimal(10,5) default 0,"
                + "sameId INTEGER default 0,"
                + "flag TINYINT(2) default 0,"
                + "servingTime CHAR(19),"
                + "cashierUid INTEGER DEFAULT 0,"
                + "remark VARCHAR(256),"
                + "CID VARCHAR(64) DEFAULT NULL,"
                + "edition VARCHAR(64) DEFAULT NULL,"
                + "expectedPromotionRuleMap TEXT DEFAULT NULL,"
                + "sdkGuider TEXT,"
                + "taxFee decimal(10,5) default 0,"
                + "serviceFee decimal(10,5) default 0,"
                + "expectedPromotions TEXT DEFAULT NULL,"
                + "webOrderNo VARCHAR(64),"
                + "showName TEXT,"
                + "appointmentUid INTEGER,"
                + "paymentInfo VARCHAR(256),"
                + "payFlag INT default 0,"
                + "customerPromotionInfo TEXT,"
                + "discount decimal(10,5) default 100,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);
        return true;
    }

    /**
     * Silently does nothing if the uid already exists. cashierUid is not written here, so a new
     * row takes the column default of 0 until update() sets it. A receipt without a customer
     * stores customerUid 0, which query() treats as having no customer.
     */
    public synchronized void insert(HangReceipt hangReceipt) {
        // 判断是否存在
        // The check reads the table directly, so rows that query() leaves out for unresolved
        // tables or area still count as existing.
        if (EncryptedDbHelper.countRows("hangOrder", "uid=?", new String[]{"" + hangReceipt.getUid()}) > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("uid", hangReceipt.getUid());
        cv.put("datetime", hangReceipt.getDatetime());
        cv.put("markNO", hangReceipt.getMarkNO());

        SdkCustomer sdkCustomer = hangReceipt.getSdkCustomer();
        long customerUid = 0;
        if (sdkCustomer != null) {
            customerUid = sdkCustomer.getUid();
        }
        cv.put("customerUid", customerUid);

        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
        if (tables != null && tables.size() > 0) {
            // Joins the table uids with commas and then drops the trailing comma; for example,
            // tables 12 and 7 give "12,7". This branch runs only for a non-empty list, so
            // deleteCharAt never sees an empty buffer.
            StringBuffer sb = new StringBuffer(20);
            for (SdkRestaurantTable table : tables) {
                sb.append(table.getUid());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            cv.put("tableUids", sb.toString());
        } else {
            cv.put("tableUids", "");
        }
        cv.put("cnt", hangReceipt.getCnt());
        cv.put("amount", NumberUtil.formatAmount(hangReceipt.getAmount()));
        cv.put("sameId", hangReceipt.getSameId());
        cv.put("flag", hangReceipt.getFlag());
        cv.put("servingTime", hangReceipt.getServingTime());
        cv.put("remark", hangReceipt.getRemark());
        cv.put("CID", hangReceipt.getCID());
        cv.put("edition", hangReceipt.getEdition());
        cv.put("expectedPromotionRuleMap", "");
        cv.put("sdkGuider", JsonUtil.getInstance().toJson(hangReceipt.getSdkGuider()));
        cv.put("taxFee", NumberUtil.formatAmount(hangReceipt.getTaxFee()));
        cv.put("serviceFee", NumberUtil.formatAmount(hangReceipt.getServiceFee()));
        cv.put("expectedPromotions", JsonUtil.getInstance().toJson(hangReceipt.getExpectPromotions()));
        cv.put("webOrderNo", hangReceipt.getWebOrderNo());
        cv.put("showName", hangReceipt.getShowName());
        cv.put("appointmentUid", hangReceipt.getAppointmentUid());
        cv.put("paymentInfo", hangReceipt.getPaymentInfo());
        cv.put("payFlag", hangReceipt.getPayFlag());
        cv.put("customerPromotionInfo", JsonUtil.getInstance().toJson(hangReceipt.getCustomerPromotionInfo()));
        cv.put("discount", NumberUtil.formatDiscount(hangReceipt.getDiscount()));

        // insertOrThrow throws on failure, so the product and customer writes below are skipped
        // when the receipt row can't be stored.
        database.insertOrThrow("hangOrder", null, cv);

        //插入产品
        hangItemDao.insertProducts(hangReceipt);

        // 插入挂单客户
        if (sdkCustomer != null) {
            // The customer row is tagged with the receipt uid as a string; query() later finds it
            // with sn equal to that uid.
            TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, hangReceipt.getUid() + "");
            CustomerTable.getInstance().insert(ticketCustomer);
        }
    }

    /**
     * Removes only the hangOrder row. Product rows in hangOrderItem and the customer row are left
     * as they are.
     */
    public synchronized void delete(HangReceipt hangReceipt) {
        // 判断是否存在
        // The check reads the table directly, so rows that query() leaves out are still removed.
        if (EncryptedDbHelper.countRows("hangOrder", "uid=?", new String[]{"" + hangReceipt.getUid()}) == 0) {
            return;
        }

        database.delete("hangOrder", "uid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /**
     * Removes every hangOrder row that shares this receipt's sameId, but removes hangOrderItem
     * rows only for the passed receipt's own uid.
     */
    public synchronized void deleteBySameId(HangReceipt hangReceipt) {
        database.delete("hangOrder", "sameId=?", new String[]{hangReceipt.getSameId() + ""});
        database.delete("hangOrderItem", "hangReceiptUid=?", new String[]{hangReceipt.getUid() + ""});

    }

    /**
     * Rewrites every stored column of the existing row, cashierUid included. There is no existence
     * check, so a uid that isn't stored simply updates zero rows.
     */
    public synchronized void update(HangReceipt hangReceipt) {
        SdkCustomer sdkCustomer = hangReceipt.getSdkCustomer();
        // The customer row is updated before the receipt row. When the receipt has no customer,
        // any old customer row stays, but customerUid is written as 0, so query() no longer looks
        // it up.
        if (sdkCustomer != null) {
            TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, "" + hangReceipt.getUid());
            ticketCustomerManager.update(ticketCustomer);
        }

        ContentValues cv = new ContentValues();
        cv.put("uid", hangReceipt.getUid());
        cv.put("datetime", hangReceipt.getDatetime());
        cv.put("markNO", hangReceipt.getMarkNO());
        long customerUid = 0;
        if (sdkCustomer != null) {
            customerUid = sdkCustomer.getUid();
        }
        cv.put("customerUid", customerUid);
        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
        if (tables != null && tables.size() > 0) {
            StringBuffer sb = new StringBuffer(20);
            for (SdkRestaurantTable table : tables) {
                sb.append(table.getUid());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            cv.put("tableUids", sb.toString());
        } else {
            cv.put("tableUids", "");
        }
        cv.put("cnt", hangReceipt.getCnt());
        cv.put("amount", NumberUtil.formatAmount(hangReceipt.getAmount()));
        cv.put("sameId", hangReceipt.getSameId());
        cv.put("flag", hangReceipt.getFlag());
        cv.put("servingTime", hangReceipt.getServingTime());
        cv.put("cashierUid", hangReceipt.getCashierUid());
        cv.put("remark", hangReceipt.getRemark());
        cv.put("CID", hangReceipt.getCID());
        cv.put("edition", hangReceipt.getEdition());
        cv.put("expectedPromotionRuleMap", "");
        cv.put("sdkGuider", JsonUtil.getInstance().toJson(hangReceipt.getSdkGuider()));
        cv.put("taxFee", NumberUtil.formatAmount(hangReceipt.getTaxFee()));
        cv.put("serviceFee", NumberUtil.formatAmount(hangReceipt.getServiceFee()));
        cv.put("expectedPromotions", JsonUtil.getInstance().toJson(hangReceipt.getExpectPromotions()));
        cv.put("webOrderNo", hangReceipt.getWebOrderNo());
        cv.put("showName", hangReceipt.getShowName());
        cv.put("appointmentUid", hangReceipt.getAppointmentUid());
        cv.put("paymentInfo", hangReceipt.getPaymentInfo());
        cv.put("payFlag", hangReceipt.getPayFlag());
        cv.put("customerPromotionInfo", JsonUtil.getInstance().toJson(hangReceipt.getCustomerPromotionInfo()));
        cv.put("discount", NumberUtil.formatDiscount(hangReceipt.getDiscount()));

        database.update("hangOrder", cv, "uid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /**
     * Sets payFlag to 10 and stores the payment info. Returns the number of rows changed, which is
     * 0 when no row has this uid.
     */
    public synchronized int updatePayment(long hangReceiptUID, String paymentInfo) {
        ContentValues cv = new ContentValues();
        cv.put("payFlag", 10);
        cv.put("paymentInfo", paymentInfo);
        return database.update("hangOrder", cv, "uid=?", new String[]{hangReceiptUID + ""});
    }

    /**
     * The existence check goes through query(), so a receipt whose tables or area can't be
     * resolved counts as missing and its count is not updated. Each check also loads the receipt's
     * products and customer.
     */
    public synchronized void updateCnt(HangReceipt hangReceipt) {
        // 判断是否存在
        List<HangReceipt> entities = query("uid=?", new String[]{"" + hangReceipt.getUid()});
        if (entities.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("cnt", hangReceipt.getCnt());
        database.update("hangOrder", cv, "uid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /**
     * Rebuilds the tableUids string the same way insert() does, for example "12,7". An empty or
     * null table list stores "", which query() reads back as a receipt with no tables. The same
     * query()-based existence check applies, so unresolved receipts are skipped.
     */
    public synchronized void updateTableUids(HangReceipt hangReceipt) {
        // 判断是否存在
        List<HangReceipt> entities = query("uid=?", new String[]{"" + hangReceipt.getUid()});
        if (entities.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
        if (tables != null && tables.size() > 0) {
            StringBuffer sb = new StringBuffer(20);
            for (SdkRestaurantTable table : tables) {
                sb.append(table.getUid());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            cv.put("tableUids", sb.toString());
        } else {
            cv.put("tableUids", "");
        }

        database.update("hangOrder", cv, "uid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /**
     * Changes only the flag column, after the same query()-based existence check used by
     * updateCnt.
     */
    public synchronized void updateFlag(HangReceipt hangReceipt) {
        // 判断是否存在
        List<HangReceipt> entities = query("uid=?", new String[]{"" + hangReceipt.getUid()});
        if (entities.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("flag", hangReceipt.getFlag());
        database.update("hangOrder", cv, "uid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /**
     * A null whereClause returns every row. Each row costs one product query, at most one customer
     * query and one RestaurantTableDao query per table uid. Rows whose tables or area can't be
     * resolved are left out of the result.
     */
    public List<HangReceipt> query(String whereClause, String[] whereArgs) {
        // whereClause:查询条件,如:"icon=? and name=?"
        // whereArgs:查询占位符的实际参数
        List<HangReceipt> list = new LinkedList<HangReceipt>();
        // 查询语句执行完返回的是一个结果集,这个结果集用Cursor来填充并返回
        Cursor cursor = database.query("hangOrder", null, whereClause, whereArgs, null,
                null, null);
        HangOrderItemDao itemDao = HangOrderItemDao.getInstance();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Positional indexes follow the column order in createTable.
                    long id = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    String datetime = cursor.getString(2);
                    String markNO = cursor.getString(3);
                    long customerUid = cursor.getLong(4);
                    String tableUidStrs = cursor.getString(5);
                    LogUtil2.printLong("tableUidStrs = " + tableUidStrs);
                    int cnt = cursor.getInt(6);
                    // The money columns default to 0 in the schema, and their string form is
                    // parsed directly into BigDecimal.
                    BigDecimal amount = new BigDecimal(cursor.getString(7));
                    long sameId = cursor.getLong(8);
                    int flag = cursor.getInt(9);
                    String servingTime = cursor.getString(10);
                    long cashierUid = cursor.getLong(11);
                    String remark = cursor.getString(12);
                    String cID = cursor.getString(13);
                    String cEdition = cursor.getString(14);
                    String expectRuleMap = cursor.getString(15);
                    String guiderString = cursor.getString(16);
                    BigDecimal taxFee = new BigDecimal(cursor.getString(17));
                    BigDecimal serviceFee = new BigDecimal(cursor.getString(18));
                    String expectPromotionsStr = cursor.getString(19);
                    String webOrderNo = cursor.getString(20);
                    String showName = cursor.getString(21);
                    // Columns after showName are looked up by name, so their position in the table
                    // does not matter.
                    long appointmentUid = cursor.getLong(cursor.getColumnIndex("appointmentUid"));
                    String paymentInfo = cursor.getString(cursor.getColumnIndex("paymentInfo"));
                    int payFlag = cursor.getInt(cursor.getColumnIndex("payFlag"));
                    String customerPromotionInfoStr = cursor.getString(cursor.getColumnIndex("customerPromotionInfo"));
                    String discountStr = cursor.getString(cursor.getColumnIndex("discount"));

                    SdkGuider guider = null;
                    if (StringUtils.isValidString(guiderString)) {
                        guider = JsonUtil.getInstance().fromJson(guiderString, SdkGuider.class);
                    }

                    // The anonymous TypeToken keeps the generic element type, so Gson builds a
                    // List of PromotionGroup instead of a list of generic maps.
                    Type typePromotion = new TypeToken<List<PromotionGroup>>() {
                    }.getType();
                    List<PromotionGroup> expectPromotions = (List<PromotionGroup>) JsonUtil.getInstance().fromJson(expectPromotionsStr, typePromotion);

                    List<Product> items = itemDao.queryProducts("hangReceiptUid=?", new String[]{uid + ""});

                    List<TicketCustomer> ticketCustomers = null;
                    SdkCustomer customer = null;
                    // A customerUid of 0 means the receipt has no customer, so the customer table
                    // is not queried.
                    if (customerUid != 0) {
                        ticketCustomers = ticketCustomerManager.queryCustomers("sn=?", new String[]{uid + ""});
                    }
                    RestaurantTableDao restaurantTableDao = RestaurantTableDao.getInstance();
                    List<SdkRestaurantTable> tables = new LinkedList<SdkRestaurantTable>();
                    // An empty string means a receipt without tables; it is kept, with an empty
                    // table list.
                    if (!tableUidStrs.equals("")) {
                        LogUtil2.printLong("XXXXXXXX");
                        String[] tableUids = tableUidStrs.split(",");
                        SdkRestaurantArea selectArea = null;
                        // Walkthrough for "12,7": table 12 is found and its area is matched
                        // against GlobalState.sdkRestaurantAreas. That area is then reused for
                        // table 7 without checking table 7's own area, so every table gets the
                        // first table's area name. If any uid returns no table, selectArea is
                        // reset to null and the whole receipt is dropped.
                        for (String tableUid : tableUids) {
                            LogUtil2.printLong("tableUid = " + tableUid);
                            List<SdkRestaurantTable> tmpTables = restaurantTableDao.query("uid = ?", new String[]{tableUid});
                            if (tmpTables.size() == 0) {
                                selectArea = null;
                                break;
                            }
                            if (selectArea == null) {
                                // The loop does not stop at the first match, so the last area with
                                // a matching uid wins.
                                for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
                                    if (sdkRestaurantArea.getUid() == tmpTables.get(0).getRestaurantAreaUid()) {
                                        selectArea = sdkRestaurantArea;
                                    }
                                }
                            }
                            LogUtil2.printLong("XXXXXX selectArea = " + selectArea);
                            if (selectArea == null) {
                                break;
                            }

                            for (SdkRestaurantTable table : tmpTables) {
                                table.setRestaurantAreaName(selectArea.getName());
                            }
                            if (tmpTables.size() > 0) {
                                tables.addAll(tmpTables);
                            }
                        }
                        // 找不到桌台或桌台所在区域时跳过该单据
                        if (selectArea == null) {
                            // The cursor must be advanced before continue, otherwise the while
                            // loop would read the same row forever.
                            cursor.moveToNext();
                            continue;
                        }
                    }

                    CustomerPromotionInfo customerPromotionInfo = null;
                    if (customerPromotionInfoStr != null) {
                        customerPromotionInfo = JsonUtil.getInstance().fromJson(customerPromotionInfoStr, CustomerPromotionInfo.class);
                    }

                    // When several customer rows share this sn, only the first one returned is
                    // used.
                    if (ticketCustomers != null && ticketCustomers.size() != 0) {
                        customer = ticketCustomers.get(0).getSdkCustomer();
                    }
                    HangReceipt hangReceipt = new HangReceipt(uid, datetime, markNO, items, customer, tables);
                    hangReceipt.setCnt(cnt);
                    hangReceipt.setAmount(amount);
                    hangReceipt.setSameId(sameId);
                    // Stores the raw comma-joined string alongside the resolved tables;
                    // refreshCache() compares receipts by this exact string.
                    hangReceipt.setTableUids(tableUidStrs);
                    hangReceipt.setFlag(flag);
                    hangReceipt.setServingTime(servingTime);
                    hangReceipt.setCashierUid(cashierUid);
                    hangReceipt.setRemark(remark);
                    hangReceipt.setCID(cID);
                    hangReceipt.setEdition(cEdition);
                    hangReceipt.setExpectPromotions(expectPromotions);
                    hangReceipt.setSdkGuider(guider);
                    hangReceipt.setTaxFee(taxFee);
                    hangReceipt.setServiceFee(serviceFee);
                    hangReceipt.setWebOrderNo(webOrderNo);
                    hangReceipt.setShowName(showName);
                    hangReceipt.setAppointmentUid(appointmentUid);
                    hangReceipt.setPaymentInfo(paymentInfo);
                    hangReceipt.setPayFlag(payFlag);
                    hangReceipt.setCustomerPromotionInfo(customerPromotionInfo);
                    // Parsed through NumberUtil.parseDecimal, with NumberUtil.DEFAULT_DISCOUNT
                    // passed as the fallback value.
                    hangReceipt.setDiscount(NumberUtil.parseDecimal(discountStr, NumberUtil.DEFAULT_DISCOUNT));

                    list.add(hangReceipt);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Loads every resolvable receipt but leaves both maps empty and does not refresh table states;
     * refreshCache() is what fills the maps.
     */
    public void initCache() {
        GlobalState.hangReceipts = HangReceiptDao.getInstance().query(null, null);
        GlobalState.tableUidMap = new HashMap<Long, List<Long>>();
        GlobalState.sameIdMap = new LinkedHashMap<Long, List<HangReceipt>>();
    }

    /**
     * When AppSettings.managerCommFunction is not 0, nothing is read: the globals become an empty
     * list and empty maps, and table states are still refreshed. Otherwise both maps are built
     * from the receipts that query() returns.
     */
    public void refreshCache() {
        Map<Long, List<Long>> tableUidMap = new LinkedHashMap<Long, List<Long>>();
        Map<Long, List<HangReceipt>> sameIdMap = new LinkedHashMap<Long, List<HangReceipt>>();

        List<HangReceipt> hangReceiptList = new LinkedList<HangReceipt>();
        if (AppSettings.managerCommFunction == 0) {
            hangReceiptList = query(null, null);

            List<String> tableUidsList = new LinkedList<String>();
            List<Long> sameIdList = new LinkedList<Long>();

            // The first argument requests DISTINCT, so each tableUids string is handled once,
            // however many receipts share it.
            Cursor cursor = database.query(true, "hangOrder", new String[]{"tableUids"}, null, null,
                    null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String tableUid = cursor.getString(0);
                        tableUidsList.add(tableUid);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            for (String tableUidsStr : tableUidsList) {
                if (tableUidsStr != null && !tableUidsStr.equals("")) {
                    String[] tableUids = tableUidsStr.split(",");
                    for (String chain : tableUids) {
                        RestaurantTableDao.getInstance().query("uid=?", new String[]{chain}).size();
                    }
                    LogUtil2.printLong("tableUidsStr = " + tableUidsStr);
                    // Receipts are matched by exact string equality with their stored tableUids,
                    // so a receipt dropped by query() adds nothing to the map. For example,
                    // receipt A with sameId 5 on "3,4" and receipt B with sameId 9 on "4" give
                    // table 3 the list [5] and table 4 both 5 and 9.
                    for (HangReceipt hangReceipt : hangReceiptList) {
                        if (tableUidsStr.equals(hangReceipt.getTableUids())) {
                            if (tableUidsStr.contains(",")) {
                                String[] multiTableUids = tableUidsStr.split(",");
                                for (String str : multiTableUids) {
                                    // Long.parseLong throws NumberFormatException if any
                                    // comma-separated piece is not a number, which would abort the
                                    // whole refresh.
                                    long t = Long.parseLong(str);
                                    List<Long> sameIds = tableUidMap.get(t);
                                    if (sameIds == null) {
                                        sameIds = new LinkedList<Long>();
                                        sameIds.add(hangReceipt.getSameId());
                                        tableUidMap.put(t, sameIds);
                                    } else {
                                        // The contains check keeps each sameId at most once per
                                        // table, even when several receipts in one group share
                                        // that table.
                                        if (!sameIds.contains(hangReceipt.getSameId())) {
                                            sameIds.add(hangReceipt.getSameId());
                                        }
                                    }
                                }
                            } else {
                                long t = Long.parseLong(tableUidsStr);
                                List<Long> sameIds = tableUidMap.get(t);
                                LogUtil2.printLong("getSameIds = " + sameIds);
                                if (sameIds == null) {
                                    sameIds = new LinkedList<Long>();
                                    sameIds.add(hangReceipt.getSameId());
                                    tableUidMap.put(t, sameIds);
                                } else {
                                    if (!sameIds.contains(hangReceipt.getSameId())) {
                                        sameIds.add(hangReceipt.getSameId());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The DISTINCT sameId query visits each group once, so no receipt is added to its
            // group list twice. Within a group, receipts keep the order in which query() returned
            // them.
            cursor = database.query(true, "hangOrder", new String[]{"sameId"}, null, null,
                    null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long sameId = cursor.getLong(0);
                        sameIdList.add(sameId);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            // With receipts A and C on sameId 5 and receipt B on sameId 9, the map becomes 5 to
            // [A, C] and 9 to [B].
            for (long sameId : sameIdList) {
                LogUtil2.printLong("OOXX sameId = " + sameId);
                for (HangReceipt hangReceipt : hangReceiptList) {
                    if (sameId == hangReceipt.getSameId()) {
                        LogUtil2.printLong("EQEQ sameId = " + sameId);
                        List<HangReceipt> getHangReceipts = sameIdMap.get(sameId);
                        LogUtil2.printLong("getHangReceipts = " + getHangReceipts);
                        if (getHangReceipts == null) {
                            getHangReceipts = new LinkedList<HangReceipt>();
                            getHangReceipts.add(hangReceipt);
                            sameIdMap.put(sameId, getHangReceipts);
                        } else {
                            getHangReceipts.add(hangReceipt);
                        }
                    }
                }
            }
        }

        // The new list and maps are built in locals and assigned only at the end, so GlobalState
        // never holds half-built maps.
        GlobalState.hangReceipts = hangReceiptList;
        GlobalState.tableUidMap = tableUidMap;
        GlobalState.sameIdMap = sameIdMap;

        // Runs only after all three globals have been replaced.
        ManagerHangReceipt.refreshTableStates();
    }

    /**
     * Returns the receipts booked under this appointment uid, excluding any whose tables or area
     * query() could not resolve.
     */
    public List<HangReceipt> queryByAppointmentUid(long appointmentUid) {
        return query("appointmentUid=?", new String[]{appointmentUid + ""});
    }
}
