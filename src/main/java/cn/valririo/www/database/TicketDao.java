/*
 * Stores point-of-sale tickets as single rows of one SQLite table and rebuilds them for display,
 * upload and promotion reports. insertTicket and updateTicket flatten a Ticket and its SdkTicket
 * into one row: money goes in as decimal text, and nested objects and lists go in as JSON.
 * insertTicket also hands the ticket's customer snapshot, payments and card costs to their own
 * DAOs, keyed by sn or uid. Three cursor readers of rising detail turn rows back into objects:
 * readTicketsBrief, readTickets and queryTicketAdds. The first two read many columns by position,
 * so they depend on the column order in createTable, and the table must exist before any query.
 * One shared singleton owns the database handle and a static insert timestamp.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.TicketStockFlowDto;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton DAO. The methods that write are synchronized on the instance, and so is the sent-state
 * count. The query methods are not synchronized, so they can run while a write is in progress on
 * another thread.
 */
public class TicketDao {
    /**
     * The single instance, created lazily by getInstance and kept for the life of the process.
     */
    private static TicketDao instance = null;
    /**
     * The handle is taken from EncryptedDbHelper in the constructor and taken again in
     * createTable, so every later call uses whatever handle the helper returned at that point.
     */
    private SQLiteDatabase database;
    /**
     * Epoch milliseconds of the previous insert attempt, shared through the class. It starts at 0,
     * so the first logged interval equals the current epoch time rather than a real gap between
     * inserts.
     */
    private static long lastInsertMillis = 0l;

    private TicketDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build an
     * instance and keep different handles.
     */
    public static synchronized TicketDao getInstance() {
        if (instance == null) {
            instance = new TicketDao();
        }
        return instance;
    }

    /**
     * Creates the ticket table only when it is absent, so columns added to this statement never
     * reach an existing table. The positional reads in readTickets, readTicketsBrief and
     * queryTicketAdds rely on this exact order, from id at 0 through surchargeAmount at 40. New
     * columns therefore belong after creditAmount and should be read by name. UNIQUE(uid) makes a
     * second row with the same uid fail at insert time. The method returns true unconditionally;
     * any failure can only surface from execSQL itself.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        final String ticket = "CREATE TABLE IF NOT EXISTS ticket " +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "deliveryId INTEGER," +
                "sn TEXT," +
                "datetime TEXT," +
                "totalAmount decimal(10,5)," +
                "totalProfit decimal(10,5)," +
                "discount decimal(10,5)," +
                "rounding decimal(10,5)," +
                "payMethod TEXT," +
                "reversed INTEGER DEFAULT 0," +
                "locked INTEGER DEFAULT 0," +
                "refund INTEGER DEFAULT 0," +
                "cashierUid INTEGER," +
                "customerUid INTEGER," +
                "takeMoney decimal(10,5)," +
                "changeMoney decimal(10,5)," +
                "customerBalance decimal(10,5)," +
                "customerPoint decimal(10,5)," +
                "sentState INTEGER," +
                "printState INTEGER," +
                "webOrderNo TEXT," +
                "lakalaOrderNo TEXT," +
                "remark VCHAR(256)," +
                "sellTicketUid INT(19)," +
                "alreadyCalculatePointToMoney TINYINT(2) DEFAULT 0," +
                "customerRewardPoint decimal(10,5) DEFAULT 0," +
                "reverCashierUid INT(19) DEFAULT 0," +
                "reverTime VARCHAR(19)," +
                "reverRemark VARCHAR(200)," +
                "appliedMoneyFromCustomerPoint decimal(10,5) DEFAULT 0," +
                "markNo VARCHAR(32) DEFAULT ''," +
                "tables TEXT DEFAULT '[]'," +
                "taxFee decimal(10,5)," +
                "serviceFee decimal(10,5)," +
                "peopleNum INTEGER DEFAULT NULL," +
                "spendOutStore INT(2) DEFAULT 0," +
                "sdkGuider TEXT DEFAULT NULL," +
                "userTicketTagUids TEXT DEFAULT NULL," +
                "surchargeAmount decimal(10,5)," +
                "stockFlowType INT DEFAULT 1," +
                "prePay INTEGER DEFAULT 0," +
                "warehouseUserId INTEGER," +
                "warehouseUserName TEXT," +
                "externalOrderNo TEXT," +
                "localOrderNo TEXT," +
                "isHangReceipt INT DEFAULT 0," +
                "shippingFee decimal(10,5)," +
                "pickupType TINYINT DEFAULT 0," +
                "saleGuiderList TEXT DEFAULT NULL," +
                "hangOrderTempUids TEXT DEFAULT NULL," +
                "gratuity decimal(10,5)," +
                "creditAmount decimal(10,2)," +
                "UNIQUE(uid)" +
                ");";

        database.execSQL(ticket);
        return true;
    }

    /**
     * Writes a new ticket and its related rows. If any stored row already has the same sn, nothing
     * at all is written: no customer, payments or card costs. The check and the insert both run
     * under this instance's lock, so two concurrent calls for one sn cannot both get past the
     * check. getSdkCustomer() must be non-null, because its uid is read without a guard.
     */
    public synchronized void insertTicket(Ticket data) {
        SdkTicket sdkTicket = data.getSdkTicket();
        LogUtil2.printLong("JJJJJ insertTicket uid = " + sdkTicket.getUid());
        LogUtil2.printLong("JJJJJ insertTicket sn = " + sdkTicket.getSn());
        // The match is on sn, not uid. A ticket with a new sn but an already stored uid passes
        // this check and is then refused by UNIQUE(uid) at the insert further down.
        if (queryTickets("sn=?", new String[]{"" + sdkTicket.getSn()}).size() > 0) {
            return;
        }

        // A customer snapshot keyed by sn is stored only for a real customer, meaning a uid other
        // than 0. readTickets looks the snapshot up by sn only when customerUid is non-zero, so
        // the two sides match.
        if (sdkTicket.getSdkCustomer().getUid() != 0) {
            CustomerTable.getInstance().insert(new TicketCustomer(sdkTicket.getSdkCustomer(), sdkTicket.getSn()));
        }

        // Payments, shopping-card costs and prepaid-card costs are each written through their own
        // DAO, before the ticket row itself. A null or empty list writes nothing. Payments are
        // linked to the ticket by sn, which is how both readers find them again.
        List<SdkTicketPayment> ticketPayments = data.getSdkTicketpayments();
        if (ticketPayments != null && ticketPayments.size() > 0) {
            LogUtil2.printLong("QQQQQQ insert payments");
            PaymentDao paymentDao = PaymentDao.getInstance();
            for (SdkTicketPayment ticketPayment : ticketPayments) {
                paymentDao.save(ticketPayment, data.getSdkTicket().getSn());
            }
        }

        List<ShoppingCardCost> shoppingCardCostList = data.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            for (ShoppingCardCost shoppingCardCost : shoppingCardCostList) {
                ShoppingCardUsageDao.getInstance().insert(shoppingCardCost);
            }
        }

        List<PrepaidCardCost> prepaidCardCostList = data.getPrepaidCardCostList();
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                PrepaidCardCostDao.getInstance().save(prepaidCardCost);
            }
        }

        // These column values mirror the ones in updateTicket. A column added here must also be
        // added there and to the readers. userId is written as 0 in both methods.
        ContentValues cV = new ContentValues();
        cV.put("userId", 0);
        cV.put("uid", sdkTicket.getUid());
        LogUtil2.printLong("QQQQQQ deliveryId = " + sdkTicket.getSdkTicketDeliveryType());
        // A missing delivery type is stored as 0. readTickets later maps the stored number back
        // through SdkTicketDeliveryTypeEnum.
        cV.put("deliveryId", (sdkTicket.getSdkTicketDeliveryType() != null) ? sdkTicket.getSdkTicketDeliveryType().getId() : 0L);
        cV.put("sn", sdkTicket.getSn());
        cV.put("datetime", sdkTicket.getDatetime());
        // Money is stored as text from NumberUtil.toDbString. The readers rebuild it with new
        // BigDecimal(String), which accepts only numeric text, so these columns must never hold
        // anything else.
        cV.put("totalAmount", NumberUtil.toDbString(sdkTicket.getTotalAmount()));
        cV.put("totalProfit", NumberUtil.toDbString(sdkTicket.getTotalProfit()));
        cV.put("discount", NumberUtil.toDbString(sdkTicket.getDiscount()));
        cV.put("rounding", NumberUtil.toDbString(sdkTicket.getRounding()));
        cV.put("payMethod", sdkTicket.getPayMethod());
        cV.put("reversed", sdkTicket.getReversed());
        cV.put("locked", sdkTicket.getLocked());
        cV.put("refund", sdkTicket.getRefund());

        // With no cashier, the key is left out of the ContentValues and the column stays NULL.
        if (sdkTicket.getSdkCashier() != null) {
            cV.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        }

        LogUtil2.printLong("DDDDDD getSdkCustomer.uid=" + sdkTicket.getSdkCustomer().getUid());
        cV.put("customerUid", sdkTicket.getSdkCustomer().getUid());

        cV.put("takeMoney", NumberUtil.toDbString(data.getTakeMoney()));
        cV.put("changeMoney", NumberUtil.toDbString(data.getChangeMoney()));
        cV.put("customerBalance", NumberUtil.toDbString(data.getCustomerBalance()));
        cV.put("customerPoint", NumberUtil.toDbString(data.getCustomerPoint()));
        cV.put("sentState", data.getSentState());
        cV.put("printState", data.getPrintedState());

        LogUtil2.printLong("KKKKKKKDDD webOrderNo = " + sdkTicket.getWebOrderNo());
        cV.put("webOrderNo", sdkTicket.getWebOrderNo());
        cV.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());
        cV.put("sellTicketUid", data.getSellTicketUid());
        cV.put("alreadyCalculatePointToMoney", data.getAlreadyCalculatePointToMoney());
        cV.put("customerRewardPoint", NumberUtil.toDbString(data.getCustomerRewardPoint()));
        cV.put("reverCashierUid", data.getReverCashierUid());
        cV.put("reverTime", data.getReverTime());
        cV.put("reverRemark", data.getReverRemark());
        cV.put("appliedMoneyFromCustomerPoint", NumberUtil.toDbString(data.getAppliedMoneyFromCustomerPoint()));
        cV.put("markNo", data.getMarkNO());
        // Restaurant tables, guider, tag uids, sale guiders and hang-order temp uids are stored as
        // JSON text. The readers parse them back with Gson TypeTokens. The '[]' default of tables
        // is replaced by whatever toJson returns here.
        cV.put("tables", JsonUtil.getInstance().toJson(data.getSdkRestaurantTables()));
        cV.put("remark", data.getRemark());
        cV.put("taxFee", NumberUtil.toDbString(sdkTicket.getTaxFee()));
        cV.put("serviceFee", NumberUtil.toDbString(sdkTicket.getServiceFee()));
        cV.put("peopleNum", sdkTicket.getPeopleNum());
        cV.put("spendOutStore", sdkTicket.getSpendOutStore());
        cV.put("sdkGuider", JsonUtil.getInstance().toJson(data.getSdkGuider()));
        cV.put("userTicketTagUids", JsonUtil.getInstance().toJson(data.getUserTicketTagUids()));
        // surchargeAmount is the one money column written with toDbValue instead of toDbString.
        // The readers parse it with NumberUtil.toBigDecimal rather than the BigDecimal
        // constructor.
        cV.put("surchargeAmount", NumberUtil.toDbValue(data.getSurchargeAmount()));
        cV.put("stockFlowType", data.getStockFlowType());
        cV.put("prePay", data.getPrePay());
        LogUtil2.logError("dev", "insert ticket  prepay = == " + data.getPrePay());
        cV.put("warehouseUserId", data.getWarehouseUserId());
        cV.put("warehouseUserName", data.getWarehouseUserName());
        cV.put("externalOrderNo", data.getExternalOrderNo());
        cV.put("localOrderNo", data.getLocalOrderNo());
        cV.put("isHangReceipt", data.getIsHangReceipt());
        cV.put("shippingFee", NumberUtil.toDbString(sdkTicket.getShippingFee()));
        cV.put("pickupType", data.getPickupType());
        cV.put("saleGuiderList", JsonUtil.getInstance().toJson(data.getSaleGuiderList()));
        cV.put("hangOrderTempUids", JsonUtil.getInstance().toJson(data.getHangOrderTempUids()));
        cV.put("gratuity", NumberUtil.toDbString(sdkTicket.getGratuity()));
        cV.put("creditAmount", NumberUtil.toDbString(sdkTicket.getCreditAmount()));

        // insert returns the new row id, or -1 when the row is refused. A duplicate uid under
        // UNIQUE(uid) is one such case.
        long row = database.insert("ticket", null, cV);

        // A failed insert is also reported through OperateLogger. Every attempt, failed or not,
        // goes to FileLogger with the uid, the result and the gap since the previous attempt. For
        // example, row 57 written 1200 ms after the last insert logs result 57 and interval 1200.
        if (row == -1) {
            OperateLogger.logCode9001("单据插入：" + (data.getSdkTicket().getUid()) + " ;Result：" + row + " ;间隔时间：" + (System.currentTimeMillis() - lastInsertMillis));
        }
        FileLogger.getInstance().log("单据插入：" + (data.getSdkTicket().getUid()) + " ;Result：" + row + " ;间隔时间：" + (System.currentTimeMillis() - lastInsertMillis));
        // Updated only after an insert was attempted. An early return for a duplicate sn leaves
        // the timestamp where it was.
        lastInsertMillis = System.currentTimeMillis();
    }

    /**
     * Removes the ticket row by sn and its item rows by ticket uid. Only the ticket and ticketitem
     * tables are changed by this method.
     */
    public synchronized void deleteTicket(Ticket data) {
        database.delete("ticket", "sn=?", new String[]{data.getSdkTicket().getSn()});
        database.delete("ticketitem", "ticketUid=?", new String[]{"" + data.getSdkTicket().getUid()});
    }


    /**
     * Matches on sn. If no row has that sn, nothing changes and no error is raised.
     * deleteExpiredTickets purges only rows with sentState 0, 2 or 4, so the value set here
     * decides whether the ticket can be purged later.
     */
    public synchronized void updateSentState(SdkTicketAdd sdkTicketAdd, int state) {
        ContentValues cV = new ContentValues();
        cV.put("sentState", state);
        database.update("ticket", cV, "sn=?", new String[]{sdkTicketAdd.getSn()});
    }

    /**
     * Rewrites every column of a stored ticket from the given Ticket, and writes nothing when no
     * row has its sn. Existence is checked by sn but the update matches on uid, so both must point
     * at the same stored row. Unlike insertTicket, this method writes no customer, payment or
     * card-cost rows.
     */
    public synchronized void updateTicket(Ticket data) {
        SdkTicket sdkTicket = data.getSdkTicket();

        LogUtil2.printLong("RRRRR editData, uid = " + sdkTicket.getUid());
        LogUtil2.printLong("DDDDDD NNNN state = " + data.getSentState());

        // The existence check goes through the full readTickets reader. For each matching row that
        // reader runs the related cashier, customer, payment and card queries.
        List<Ticket> tickets = queryTickets("sn=?", new String[]{"" + sdkTicket.getSn()});

        if (tickets.size() == 0) {
            LogUtil2.printLong("DDDDDD NNNN");
            return;
        }

        ContentValues cV = new ContentValues();
        cV.put("userId", 0);
        cV.put("uid", sdkTicket.getUid());
        // Same mapping as insertTicket: no delivery type becomes 0.
        cV.put("deliveryId", sdkTicket.getSdkTicketDeliveryType() == null ? 0L : sdkTicket.getSdkTicketDeliveryType().getId());
        cV.put("sn", sdkTicket.getSn());
        cV.put("datetime", sdkTicket.getDatetime());
        cV.put("totalAmount", NumberUtil.toDbString(sdkTicket.getTotalAmount()));
        cV.put("totalProfit", NumberUtil.toDbString(sdkTicket.getTotalProfit()));
        cV.put("discount", NumberUtil.toDbString(sdkTicket.getDiscount()));
        cV.put("rounding", NumberUtil.toDbString(sdkTicket.getRounding()));
        cV.put("payMethod", sdkTicket.getPayMethod());
        cV.put("reversed", sdkTicket.getReversed());
        cV.put("locked", sdkTicket.getLocked());
        cV.put("refund", sdkTicket.getRefund());

        // With no cashier, cashierUid is left out of the update, so the stored cashier stays as it
        // was.
        if (sdkTicket.getSdkCashier() != null) {
            cV.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        }

        LogUtil2.printLong("DDDPK customerUid = " + sdkTicket.getSdkCustomer().getUid());
        cV.put("customerUid", sdkTicket.getSdkCustomer().getUid());

        cV.put("takeMoney", NumberUtil.toDbString(data.getTakeMoney()));
        cV.put("changeMoney", NumberUtil.toDbString(data.getChangeMoney()));
        cV.put("customerBalance", NumberUtil.toDbString(data.getCustomerBalance()));
        cV.put("customerPoint", NumberUtil.toDbString(data.getCustomerPoint()));
        // Overwrites the sent state with the Ticket's value, so a Ticket read before an
        // updateSentState call would put the old state back.
        cV.put("sentState", data.getSentState());
        cV.put("printState", data.getPrintedState());
        cV.put("webOrderNo", sdkTicket.getWebOrderNo());
        cV.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());
        cV.put("sellTicketUid", data.getSellTicketUid());
        cV.put("alreadyCalculatePointToMoney", data.getAlreadyCalculatePointToMoney());
        cV.put("customerRewardPoint", NumberUtil.toDbString(data.getCustomerRewardPoint()));
        cV.put("reverCashierUid", data.getReverCashierUid());
        cV.put("reverTime", data.getReverTime());
        cV.put("reverRemark", data.getReverRemark());
        cV.put("appliedMoneyFromCustomerPoint", NumberUtil.toDbString(data.getAppliedMoneyFromCustomerPoint()));
        cV.put("markNo", data.getMarkNO());
        cV.put("tables", JsonUtil.getInstance().toJson(data.getSdkRestaurantTables()));
        cV.put("remark", data.getRemark());
        cV.put("taxFee", NumberUtil.toDbString(sdkTicket.getTaxFee()));
        cV.put("serviceFee", NumberUtil.toDbString(sdkTicket.getServiceFee()));
        cV.put("peopleNum", sdkTicket.getPeopleNum());
        cV.put("spendOutStore", sdkTicket.getSpendOutStore());
        cV.put("sdkGuider", JsonUtil.getInstance().toJson(data.getSdkGuider()));
        cV.put("userTicketTagUids", JsonUtil.getInstance().toJson(data.getUserTicketTagUids()));
        cV.put("surchargeAmount", NumberUtil.toDbValue(data.getSurchargeAmount()));
        cV.put("stockFlowType", data.getStockFlowType());
        cV.put("prePay", data.getPrePay());
        cV.put("warehouseUserId", data.getWarehouseUserId());
        cV.put("warehouseUserName", data.getWarehouseUserName());
        cV.put("externalOrderNo", data.getExternalOrderNo());
        cV.put("localOrderNo", data.getLocalOrderNo());
        cV.put("isHangReceipt", data.getIsHangReceipt());
        cV.put("shippingFee", NumberUtil.toDbString(sdkTicket.getShippingFee()));
        cV.put("pickupType", data.getPickupType());
        cV.put("saleGuiderList", JsonUtil.getInstance().toJson(data.getSaleGuiderList()));
        cV.put("hangOrderTempUids", JsonUtil.getInstance().toJson(data.getHangOrderTempUids()));
        cV.put("gratuity", NumberUtil.toDbString(sdkTicket.getGratuity()));
        cV.put("creditAmount", NumberUtil.toDbString(sdkTicket.getCreditAmount()));

        // Matches on uid. Because uid is UNIQUE, at most one row changes. If the sn exists but
        // under another uid, no row changes.
        database.update("ticket", cV, "uid=?", new String[]{"" + sdkTicket.getUid()});
    }

    /**
     * Turns each cursor row into a full Ticket and closes the cursor at the end. A null or empty
     * cursor gives an empty list. Every row triggers further queries on the cashier, customer,
     * payment, shopping-card and prepaid-card tables. The cursor must cover all ticket columns in
     * createTable order, because indices 2 to 40 are read by position.
     */
    private List<Ticket> readTickets(Cursor c) {
        List<Ticket> dataList = new LinkedList<Ticket>();
        if (c != null) {
            if (c.getCount() > 0) {
                SdkTicket sdkTicket;
                Ticket data;
                LogUtil2.printLong("DDDDD cursor.getCount() = " + c.getCount());
                c.moveToFirst();
                CashierDao cashierDao = CashierDao.getInstance();
                while (!c.isAfterLast()) {
                    // Positions follow createTable: 2 uid, 3 deliveryId, 4 sn, 5 datetime, 6 to 9
                    // totalAmount, totalProfit, discount and rounding, 10 payMethod, 11 to 13
                    // reversed, locked and refund, 14 cashierUid, 15 customerUid, then 16 to 19
                    // the tendered, change, balance and point amounts.
                    long uid = c.getLong(2);

                    int delivery = c.getInt(3);
                    String sn = c.getString(4);
                    String datetime = c.getString(5);
                    // Each money column read with the constructor must hold numeric text, as
                    // insertTicket writes through toDbString. Any other value makes the
                    // constructor throw, which stops the whole list.
                    BigDecimal totalAmount = new BigDecimal(c.getString(6));
                    BigDecimal totalProfit = new BigDecimal(c.getString(7));
                    BigDecimal discount = new BigDecimal(c.getString(8));
                    BigDecimal rounding = new BigDecimal(c.getString(9));
                    String payMethod = c.getString(10);
                    int reversed = c.getInt(11);
                    int locked = c.getInt(12);
                    int refund = c.getInt(13);
                    long cashierUid = c.getLong(14);
                    long customerUid = c.getLong(15);

                    BigDecimal takeMoney = new BigDecimal(c.getString(16));
                    BigDecimal changeMoney = new BigDecimal(c.getString(17));
                    BigDecimal customerBalance = new BigDecimal(c.getString(18));
                    BigDecimal customerPoint = new BigDecimal(c.getString(19));
                    int sentState = c.getInt(20);
                    int printState = c.getInt(21);
                    String webOrderNo = c.getString(22);
                    String lakalaOrderNo = c.getString(23);
                    String remark = c.getString(24);
                    long sellTicketUid = c.getLong(25);
                    // Index 26, alreadyCalculatePointToMoney, is skipped, so it is not restored by
                    // this reader. queryTicketAdds does read it.
                    BigDecimal customerRewardPoint = new BigDecimal(c.getString(27));
                    Long reverCashierUid = c.getLong(28);
                    String reverTime = c.getString(29);
                    String reverRemark = c.getString(30);
                    BigDecimal appliedMoneyFromCustomerPoint = new BigDecimal(c.getString(31));
                    String markNo = c.getString(32);
                    String tables = c.getString(33);
                    BigDecimal taxFee = new BigDecimal(c.getString(34));
                    BigDecimal serviceFee = new BigDecimal(c.getString(35));
                    // isNull is checked first so that a NULL peopleNum or spendOutStore comes back
                    // as null instead of 0.
                    Integer peopleNum = !c.isNull(36) ? c.getInt(36) : null;
                    Integer spendOutStore = !c.isNull(37) ? c.getInt(37) : null;
                    String sdkGuider = c.getString(38);
                    SdkGuider guider = null;
                    // The guider is parsed only when the stored text is a valid string. Otherwise
                    // it stays null.
                    if (StringUtils.isValidString(sdkGuider)) {
                        guider = JsonUtil.getInstance().fromJson(sdkGuider, SdkGuider.class);
                    }
                    String userTicketTagUids = c.getString(39);
                    String surchargeAmount = c.getString(40);
                    // From here on, columns are found by name, so their position in the table does
                    // not matter for these reads.
                    int stockFlowType = c.getInt(c.getColumnIndex("stockFlowType"));
                    int prePay = c.getInt(c.getColumnIndex("prePay"));
                    long warehouseUserId = c.getLong(c.getColumnIndex("warehouseUserId"));
                    String warehouseUserName = c.getString(c.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = c.getString(c.getColumnIndex("externalOrderNo"));
                    String localOrderNo = c.getString(c.getColumnIndex("localOrderNo"));
                    int isHangReceipt = c.getInt(c.getColumnIndex("isHangReceipt"));
                    BigDecimal shippingFee = new BigDecimal(c.getString(c.getColumnIndex("shippingFee")));
                    int pickupType = c.getInt(c.getColumnIndex("pickupType"));
                    String saleGuiderList = c.getString(c.getColumnIndex("saleGuiderList"));
                    String hangOrderTempUids = c.getString(c.getColumnIndex("hangOrderTempUids"));
                    BigDecimal gratuity = new BigDecimal(c.getString(c.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = new BigDecimal(c.getString(c.getColumnIndex("creditAmount")));

                    SdkCashier sdkCashier = null;
                    // The cashier is fetched from the current cashier table by the stored uid, not
                    // from a snapshot. If no cashier matches, it stays null. A found cashier gets
                    // an empty auth list instead of its stored one.
                    ArrayList<SdkCashier> sdkCashiers = cashierDao.query("uid=?",
                            new String[]{"" + cashierUid});
                    if (sdkCashiers.size() > 0) {
                        sdkCashier = sdkCashiers.get(0);
                        sdkCashier.setSdkCashierAuths(new ArrayList<>());
                    }

                    // Both branches give the ticket a non-null SdkCustomer. A stored snapshot is
                    // used only when customerUid is non-zero and one exists for this sn. Otherwise
                    // the customer is a placeholder with uid 0 and an epoch created date. Because
                    // it is never null, a Ticket from this reader can go back through insertTicket
                    // or updateTicket, which read getSdkCustomer().getUid().
                    SdkCustomer sdkCustomer;
                    CustomerTable customerTable = CustomerTable.getInstance();
                    if (customerUid != 0) {
                        List<TicketCustomer> tmp = customerTable.queryCustomers("sn=?", new String[]{sn});
                        if (tmp.size() > 0) {
                            sdkCustomer = tmp.get(0).getSdkCustomer();
                        } else {
                            sdkCustomer = new SdkCustomer(0L);
                            sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                        }
                    } else {
                        sdkCustomer = new SdkCustomer(0L);
                        sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                    }

                    // The integer read from deliveryId is mapped back to a delivery type object
                    // through the enum.
                    SdkTicketDeliveryType type = SdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType(delivery);
                    sdkTicket = new SdkTicket(uid, sdkCashier, sdkCustomer,
                            type, sn, datetime, totalAmount,
                            totalProfit, discount, rounding,
                            payMethod, refund, reversed, locked,
                            webOrderNo, lakalaOrderNo);
                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setPeopleNum(peopleNum);
                    sdkTicket.setSpendOutStore(spendOutStore);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setGratuity(gratuity);
                    sdkTicket.setCreditAmount(creditAmount);
                    data = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printState);
                    data.setCustomerRewardPoint(customerRewardPoint);
                    data.setReverCashierUid(reverCashierUid);
                    data.setReverTime(reverTime);
                    data.setReverRemark(reverRemark);
                    data.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
                    data.setMarkNO(markNo);

                    Type sdkRestaurantTableListType = new TypeToken<List<SdkRestaurantTable>>() {
                    }.getType();
                    // Tables are parsed without a validity check. The '[]' that insert normally
                    // stores yields an empty list.
                    List<SdkRestaurantTable> sdkRestaurantTables = JsonUtil.getInstance().fromJson(tables, sdkRestaurantTableListType);
                    data.setSdkRestaurantTables(sdkRestaurantTables);
                    data.setRemark(remark);

                    // Payments are found by sn, while shopping-card costs are found by ticket uid.
                    // Each matches the key that insertTicket's DAOs were given.
                    data.setSdkTicketpayments(PaymentDao.getInstance().query("sn=?", new String[]{sn}));
                    data.setShoppingCardCostList(ShoppingCardUsageDao.getInstance().query("ticketUid=?", new String[]{"" + uid}));
                    data.setSdkGuider(guider);

                    if (StringUtils.isValidString(userTicketTagUids)) {
                        Type sdkUserTicketTagListType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> tagUids = JsonUtil.getInstance().fromJson(userTicketTagUids, sdkUserTicketTagListType);
                        data.setUserTicketTagUids(tagUids);
                    }

                    data.setSurchargeAmount(NumberUtil.toBigDecimal(surchargeAmount));
                    data.setStockFlowType(stockFlowType);
                    data.setPrePay(prePay);
                    data.setWarehouseUserId(warehouseUserId);
                    data.setWarehouseUserName(warehouseUserName);
                    data.setExternalOrderNo(externalOrderNo);
                    data.setLocalOrderNo(localOrderNo);
                    data.setSellTicketUid(sellTicketUid);
                    data.setIsHangReceipt(isHangReceipt);

                    // The prepaid list is set only when non-empty, so an empty result leaves the
                    // Ticket's own value untouched.
                    ArrayList<PrepaidCardCost> prepaidCardCostList = PrepaidCardCostDao.getInstance().query("sn=?", new String[]{sn});
                    if (ListUtil.isNotEmpty(prepaidCardCostList)) {
                        data.setPrepaidCardCostList(prepaidCardCostList);
                    }

                    data.setPickupType(pickupType);

                    // Sale guiders and temp uids, like the tag uids above, are parsed only when
                    // the stored JSON text is a valid string.
                    if (StringUtils.isValidString(saleGuiderList)) {
                        data.setSaleGuiderList(JsonUtil.getInstance().fromJson(saleGuiderList, new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType()));
                    }

                    if (StringUtils.isValidString(hangOrderTempUids)) {
                        Type sdkHangOrderTempListType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> tempUids = JsonUtil.getInstance().fromJson(hangOrderTempUids, sdkHangOrderTempListType);
                        data.setHangOrderTempUids(tempUids);
                    }


                    dataList.add(data);
                    c.moveToNext();
                } // end of while
            }  // end of count > 0

            c.close();
        }

        return dataList;
    }

    /*
     * Reads tickets with their payments only, without cashier, customer and delivery type.
     */
    private List<Ticket> readTicketsBrief(Cursor c) {
        // Builds its SdkTicket with null cashier, customer and delivery type. These Tickets must
        // not be passed to insertTicket or updateTicket, which call getSdkCustomer().getUid()
        // without a null check. Remark, JSON columns, surcharge and stock-flow fields are not read
        // either. The only extra query per row is for payments by sn, which keeps
        // queryRecentTickets' list of up to 100 rows cheap.
        List<Ticket> dataList = new LinkedList<Ticket>();
        if (c != null) {
            if (c.getCount() > 0) {
                LogUtil2.printLong("DDDDD cursor.getCount() = " + c.getCount());
                c.moveToFirst();

                Ticket data;
                while (!c.isAfterLast()) {
                    long uid = c.getLong(2);
                    String sn = c.getString(4);
                    String datetime = c.getString(5);
                    // Same rule as readTickets: these money columns must hold numeric text, or the
                    // constructor throws and the whole list is lost.
                    BigDecimal totalAmount = new BigDecimal(c.getString(6));
                    BigDecimal totalProfit = new BigDecimal(c.getString(7));
                    BigDecimal discount = new BigDecimal(c.getString(8));
                    BigDecimal rounding = new BigDecimal(c.getString(9));
                    String payMethod = c.getString(10);
                    int reversed = c.getInt(11);
                    int locked = c.getInt(12);
                    int refund = c.getInt(13);

                    BigDecimal takeMoney = new BigDecimal(c.getString(16));
                    BigDecimal changeMoney = new BigDecimal(c.getString(17));
                    BigDecimal customerBalance = new BigDecimal(c.getString(18));
                    BigDecimal customerPoint = new BigDecimal(c.getString(19));
                    int sentState = c.getInt(20);
                    int printState = c.getInt(21);
                    String webOrderNo = c.getString(22);
                    String lakalaOrderNo = c.getString(23);
                    long sellTicketUid = c.getLong(25);
                    BigDecimal taxFee = new BigDecimal(c.getString(34));
                    BigDecimal serviceFee = new BigDecimal(c.getString(35));
                    BigDecimal shippingFee = new BigDecimal(c.getString(c.getColumnIndex("shippingFee")));
                    BigDecimal gratuity = new BigDecimal(c.getString(c.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = new BigDecimal(c.getString(c.getColumnIndex("creditAmount")));
                    // Column 32 is markNo, the same position readTickets reads it from.
                    String markNo = c.getString(32);
                    SdkTicket sdkTicket = new SdkTicket(uid, null, null,
                            null, sn, datetime, totalAmount,
                            totalProfit, discount, rounding,
                            payMethod, refund, reversed, locked,
                            webOrderNo, lakalaOrderNo);
                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setGratuity(gratuity);
                    sdkTicket.setCreditAmount(creditAmount);
                    data = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printState);
                    data.setSdkTicketpayments(PaymentDao.getInstance().query("sn=?", new String[]{sn}));
                    data.setMarkNO(markNo);
                    data.setSellTicketUid(sellTicketUid);
                    dataList.add(data);
                    c.moveToNext();
                } // end of while
            } // end of count > 0

            c.close();
        }

        return dataList;
    }

    /**
     * where and keys are passed straight through as selection and selection arguments. A null
     * where returns every row. The null projection selects all columns, which the positional reads
     * in readTickets require.
     */
    public List<Ticket> queryTickets(String where, String[] keys) {
        Cursor cursor = database.query("ticket", null, where, keys, null, null, null);
        return readTickets(cursor);
    }

    /**
     * Sorts by sentState descending, then datetime descending, and caps the result at 100 rows.
     * datetime is compared as text, which is chronological only while every value uses the same
     * fixed-width, year-first layout, such as the one deleteExpiredTickets builds.
     */
    public List<Ticket> queryRecentTickets(String where, String[] keys) {
        Cursor cursor = database.query("ticket", null, where, keys, null, null, "sentState desc, datetime desc", "100");
        return readTicketsBrief(cursor);
    }

    /**
     * Builds one upload DTO per matching row from the stored columns plus payments, merged
     * shopping-card costs and prepaid costs. Each row needs three related queries. Early amounts
     * go through NumberUtil.toBigDecimal, while tax, service, shipping, gratuity, credit and point
     * money use the constructor and so must be numeric text.
     */
    public List<SdkTicketAdd> queryTicketAdds(String where, String[] keys) {
        List<SdkTicketAdd> sdkTicketAdds = new LinkedList<SdkTicketAdd>();
        Cursor c = database.query("ticket", null, where, keys, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                LogUtil2.printLong("DDDDD cursor.getCount() = " + c.getCount());
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    long uid = c.getLong(2);
                    int delivery = c.getInt(3);
                    String sn = c.getString(4);
                    String datetime = c.getString(5);
                    BigDecimal totalAmount = NumberUtil.toBigDecimal(c.getString(6));
                    BigDecimal totalProfit = NumberUtil.toBigDecimal(c.getString(7));
                    BigDecimal discount = NumberUtil.toBigDecimal(c.getString(8));
                    BigDecimal rounding = NumberUtil.toBigDecimal(c.getString(9));
                    String payMethod = c.getString(10);
                    int reversed = c.getInt(11);
                    int locked = c.getInt(12);
                    int refund = c.getInt(13);
                    long cashierUid = c.getLong(14);
                    long customerUid = c.getLong(15);

                    BigDecimal takeMoney = NumberUtil.toBigDecimal(c.getString(16));
                    BigDecimal changeMoney = NumberUtil.toBigDecimal(c.getString(17));
                    BigDecimal customerMoney = NumberUtil.toBigDecimal(c.getString(18));
                    BigDecimal customerPoint = NumberUtil.toBigDecimal(c.getString(19));
                    String webOrderNo = c.getString(22);
                    String lakalaOrderNo = c.getString(23);
                    String remark = c.getString(24);
                    long sellTicketUid = c.getLong(25);
                    // Index 26 is read only here among the readers; it sets the DTO's
                    // alreadyCalculatePointToMoney.
                    int alreadyCalculatePointToMoney = c.getInt(26);
                    BigDecimal taxFee = new BigDecimal(c.getString(34));
                    BigDecimal serviceFee = new BigDecimal(c.getString(35));
                    String sdkGuider = c.getString(38);
                    SdkGuider guider = null;
                    if (StringUtils.isValidString(sdkGuider)) {
                        guider = JsonUtil.getInstance().fromJson(sdkGuider, SdkGuider.class);
                    }

                    String saleGuiderList = c.getString(c.getColumnIndex("saleGuiderList"));
                    Integer peopleNum = !c.isNull(36) ? c.getInt(36) : null;
                    Integer spendOutStore = !c.isNull(37) ? c.getInt(37) : null;
                    String userTicketTagUids = c.getString(39);
                    String surchargeAmount = c.getString(40);
                    int stockFlowType = c.getInt(c.getColumnIndex("stockFlowType"));
                    long warehouseUserId = c.getLong(c.getColumnIndex("warehouseUserId"));
                    String warehouseUserName = c.getString(c.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = c.getString(c.getColumnIndex("externalOrderNo"));
                    String localOrderNo = c.getString(c.getColumnIndex("localOrderNo"));
                    BigDecimal shippingFee = new BigDecimal(c.getString(c.getColumnIndex("shippingFee")));
                    String hangOrderTempUids = c.getString(c.getColumnIndex("hangOrderTempUids"));
                    BigDecimal gratuity = new BigDecimal(c.getString(c.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = new BigDecimal(c.getString(c.getColumnIndex("creditAmount")));

                    // Column 32 is markNo. It serves as the table card number when no restaurant
                    // tables are stored.
                    String tableCardNo = c.getString(32);
                    String tables = c.getString(33);
                    TicketOnTable ticketOnTable = null;
                    // Tables count as present only when the JSON text is a valid string and not
                    // "[]". If the text is present but parses to an empty list, ticketOnTable
                    // stays null and markNo is not consulted.
                    boolean tablesOK = false;
                    if (StringUtils.isValidString(tables)) {
                        if (!"[]".equals(tables)) {
                            tablesOK = true;
                        }
                    }
                    if (tablesOK) {
                        Type sdkRestaurantTableListType = new TypeToken<List<SdkRestaurantTable>>() {
                        }.getType();
                        List<SdkRestaurantTable> sdkRestaurantTables = JsonUtil.getInstance().fromJson(tables, sdkRestaurantTableListType);
                        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                            ticketOnTable = new TicketOnTable();
                            // The first table supplies the uid, name, number and area. The card
                            // number is that table's area name followed by every table name,
                            // joined with spaces, with the final space removed.
                            SdkRestaurantTable yuanshitable = sdkRestaurantTables.get(0);
                            ticketOnTable.setTableUid(yuanshitable.getUid());
                            ticketOnTable.setTableName(yuanshitable.getName());
                            ticketOnTable.setTableNumber(yuanshitable.getNumber());
                            ticketOnTable.setTableAreaUid(yuanshitable.getRestaurantAreaUid());
                            // For example, area Hall with tables A1 and A2 builds "Hall A1 A2 "
                            // and then trims it to "Hall A1 A2".
                            StringBuilder sb = new StringBuilder(32);
                            sb.append(yuanshitable.getRestaurantAreaName()).append(' ');
                            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                                sb.append(sdkRestaurantTable.getName()).append(' ');
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            ticketOnTable.setTableCardNo(sb.toString());
                        }
                    } else {
                        // The markNo fallback is skipped when the value is "0", as well as when it
                        // is not a valid string.
                        if (StringUtils.isValidString(tableCardNo) && !tableCardNo.equals("0")) {
                            ticketOnTable = new TicketOnTable();
                            ticketOnTable.setTableCardNo(tableCardNo);
                        }
                    }

                    // Index 31 is appliedMoneyFromCustomerPoint. It is sent as money from customer
                    // points.
                    BigDecimal moneyFromCustomerPoint = new BigDecimal(c.getString(31));

                    SdkTicketAdd sdkTicketAdd = new SdkTicketAdd();
                    sdkTicketAdd.setUid(uid);
                    sdkTicketAdd.setSn(sn);
                    // The stored datetime text is turned back into a date by
                    // DateUtils.parseDateTime.
                    sdkTicketAdd.setDatetime(DateUtils.parseDateTime(datetime));
                    sdkTicketAdd.setTotalAmount(totalAmount);
                    sdkTicketAdd.setTotalProfit(totalProfit);
                    sdkTicketAdd.setDiscount(discount);
                    sdkTicketAdd.setRounding(rounding);
                    sdkTicketAdd.setReversed(reversed);
                    sdkTicketAdd.setLocked(locked);
                    sdkTicketAdd.setRefund(refund);
                    sdkTicketAdd.setCashierUid(cashierUid);
                    sdkTicketAdd.setCustomerUid(customerUid);
                    sdkTicketAdd.setWebOrderNo(webOrderNo);
                    sdkTicketAdd.setSellTicketUid(sellTicketUid);
                    sdkTicketAdd.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);
                    sdkTicketAdd.setCustomerMoney(customerMoney);
                    sdkTicketAdd.setCustomerPoint(customerPoint);
                    sdkTicketAdd.setRemark(remark);
                    sdkTicketAdd.setTaxFee(taxFee);
                    sdkTicketAdd.setServiceFee(serviceFee);
                    sdkTicketAdd.setPeopleNum(peopleNum);
                    sdkTicketAdd.setSpendOutStore(spendOutStore);
                    sdkTicketAdd.setTicketOnTable(ticketOnTable);
                    sdkTicketAdd.setMoneyFromCustomerPoint(moneyFromCustomerPoint);
                    sdkTicketAdd.setShippingFee(shippingFee);
                    sdkTicketAdd.setGratuity(gratuity);
                    sdkTicketAdd.setCreditAmount(creditAmount);

                    // Only the guider's uid goes into the DTO, not the whole guider.
                    if (guider != null) {
                        sdkTicketAdd.setGuiderUid(guider.getUid());
                    }

                    if (StringUtils.isValidString(saleGuiderList)) {
                        sdkTicketAdd.setSaleGuiderList(JsonUtil.getInstance().fromJson(saleGuiderList, new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType()));
                    }

                    // External and local order numbers are set only when non-empty. An empty
                    // string leaves the DTO's own value in place.
                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        sdkTicketAdd.setExternalOrderNo(externalOrderNo);
                    }

                    if (!TextUtils.isEmpty(localOrderNo)) {
                        sdkTicketAdd.setLocalOrderNo(localOrderNo);
                    }

                    // The payment objects are changed in place before the list is attached to the
                    // DTO.
                    List<SdkTicketPayment> sdkTicketPayments = PaymentDao.getInstance().query("sn=?", new String[]{sn});
                    for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
                        // a pay method code of 0 is sent as null
                        if (sdkTicketPayment.getPayMethodCode() != null && sdkTicketPayment.getPayMethodCode() == 0) {
                            sdkTicketPayment.setPayMethodCode(null);
                        }
                    }
                    sdkTicketAdd.setSdkTicketpayments(sdkTicketPayments);

                    // Cost entries with a matching uid are merged into the first one, and their
                    // amounts are summed. For example, uid 5 at 10.00, uid 7 at 3.00 and uid 5 at
                    // 2.50 become uid 5 at 12.50 and uid 7 at 3.00. Order follows the first
                    // appearance of each uid. Each entry scans the list built so far.
                    List<ShoppingCardCost> shoppingCardCostList = ShoppingCardUsageDao.getInstance().query("ticketUid=?", new String[]{"" + uid});
                    List<ShoppingCardCost> compressCards = new ArrayList<>(shoppingCardCostList.size());
                    for (ShoppingCardCost shoppingCardCost : shoppingCardCostList) {
                        boolean added = false;
                        for (ShoppingCardCost compressCard : compressCards) {
                            if (compressCard.getUid() != shoppingCardCost.getUid()) {
                                continue;
                            }

                            compressCard.setAmount(compressCard.getAmount().add(shoppingCardCost.getAmount()));
                            added = true;
                            break;
                        }

                        if (!added) {
                            compressCards.add(shoppingCardCost);
                        }
                    }
                    sdkTicketAdd.setShoppingCardCostList(compressCards);

                    if (StringUtils.isValidString(userTicketTagUids)) {
                        Type sdkUserTicketTagListType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> tagUids = JsonUtil.getInstance().fromJson(userTicketTagUids, sdkUserTicketTagListType);
                        // The tag list is attached only when it parses to a non-empty list.
                        if (ListUtil.isNotEmpty(tagUids)) {
                            sdkTicketAdd.setUserTicketTagUidList(tagUids);
                        }
                    }

                    sdkTicketAdd.setExtraCharge(NumberUtil.toBigDecimal(surchargeAmount));

                    // A stock-flow block is attached only in the wholesale industry mode. The long
                    // warehouse user id is narrowed to int by the cast.
                    if (GlobalState.isWholesaleIndustry()) {
                        TicketStockFlowDto stockFlow = new TicketStockFlowDto();
                        stockFlow.setStockFlowType(stockFlowType);
                        stockFlow.setWarehouseUserId((int) warehouseUserId);
                        sdkTicketAdd.setStockFlow(stockFlow);
                    }

                    // Unlike readTickets, the prepaid list is attached even when empty.
                    List<PrepaidCardCost> prepaidCardCosts = PrepaidCardCostDao.getInstance().query("sn=?", new String[]{sn});
                    sdkTicketAdd.setPrepaidCardCostList(prepaidCardCosts);

                    if (StringUtils.isValidString(hangOrderTempUids)) {
                        Type sdkHangOrderTempListType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> tempUids = JsonUtil.getInstance().fromJson(hangOrderTempUids, sdkHangOrderTempListType);
                        sdkTicketAdd.setHangOrderTempUids(tempUids);
                    }

                    sdkTicketAdds.add(sdkTicketAdd);
                    c.moveToNext();
                } // end of while
            } // end of count > 0

            c.close();
        }

        return sdkTicketAdds;
    }


    /**
     * Selects only the id column and counts the rows whose sentState equals the argument. It
     * returns 0 when the query gives no cursor.
     */
    public synchronized int getTicketCountBySentState(int sentState) {
        String[] cols = new String[]{"id"};
        String where = "sentState=?";
        String[] keys = new String[]{"" + sentState};
        Cursor c = database.query("ticket", cols, where, keys, null, null, null);
        if (c != null) {
            int ticketConut = c.getCount();
            c.close();

            System.out.println("getTicketConut = " + ticketConut);
            return ticketConut;
        }

        return 0;
    }

    /**
     * 指定日期范围内的促销活动统计（按活动汇总）
     */
    public List<PromotionSummary> queryPromotionSummaries(String startTime, String endTime) {
        // Sums item amounts and quantities per promotion name for items whose ticket datetime
        // falls in the half-open range [startTime, endTime). Each promotion also counts the
        // distinct tickets it appears on. The range is compared as text, so both bounds need the
        // stored datetime layout.
        List<PromotionSummary> steps = new ArrayList<>(14);
        // Rows are kept only when discountTypes is non-null, non-empty, not an empty JSON array
        // and not the array holding just NONE.
        Cursor cursor = database.query("ticket t JOIN ticketitem ti ON t.uid=ti.ticketUid", new String[]{"t.uid", "t.reversed", "t.refund", "ti.totalAmount", "ti.quantity", "ti.discountTypes"},
                "t.datetime>=? AND t.datetime<? AND (ti.discountTypes IS NOT NULL AND ti.discountTypes<>'' AND ti.discountTypes<>'[]' AND ti.discountTypes<>'[\"NONE\"]')", new String[]{startTime, endTime}, null, null, null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                LogUtil2.printLong("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                Type ArrayListType = new TypeToken<List<String>>() {
                }.getType();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(0);
                    int reversed = cursor.getInt(1);
                    int refund = cursor.getInt(2);
                    BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getString(3));
                    BigDecimal quantity = NumberUtil.toBigDecimal(cursor.getString(4));
                    List<String> discountTypes = JsonUtil.getInstance().fromJson(cursor.getString(5), ArrayListType);
                    if (ListUtil.isNotEmpty(discountTypes)) {
                        // Amount and quantity are negated when reversed plus refund is odd. For
                        // example, reversed 1 and refund 0 gives a sum of 1, so the values are
                        // negated; reversed 1 and refund 1 gives 2, so they stay positive.
                        if ((reversed + refund) % 2 == 1) {
                            totalAmount = totalAmount.negate();
                            quantity = quantity.negate();
                        }
                        // An item carrying several promotion names adds its full amount and
                        // quantity to each of them.
                        for (String promotionName : discountTypes) {
                            PromotionSummary temp = new PromotionSummary();
                            temp.setPromotionName(promotionName);
                            // indexOf relies on PromotionSummary equality. A name merges into an
                            // earlier entry only if that equality compares promotion names. Each
                            // lookup scans the list.
                            int index = steps.indexOf(temp);
                            if (index == -1) {
                                temp.setAmount(totalAmount);
                                temp.setItemQty(quantity);
                                temp.setReceiptCnt(1);
                                temp.getReceiptUids().add(uid);
                                steps.add(temp);
                            } else {
                                PromotionSummary exist = steps.get(index);
                                exist.setAmount(exist.getAmount().add(totalAmount));
                                exist.setItemQty(exist.getItemQty().add(quantity));
                                List<Long> uids = exist.getReceiptUids();
                                // The receipt count rises once per distinct ticket uid. For
                                // example, two items of ticket 9 under the same promotion add both
                                // amounts but count one receipt.
                                if (!uids.contains(uid)) {
                                    uids.add(uid);
                                    exist.setReceiptCnt(exist.getReceiptCnt() + 1);
                                }
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return steps;
    }


    /**
     * Deletes tickets older than the configured retention period, together with their items, but
     * only those whose sentState is 0, 2 or 4.
     */
    public void deleteExpiredTickets() {
        int requestSaveTime = -7;
        // Retention in days is 10 for setting 1, 15 for setting 2 and 30 for setting 3. Any other
        // value keeps the default of 7. For example, setting 2 gives -15, so the cutoff is
        // midnight of the date 15 days back.
        int ticketSaveTimeState = SettingsStore.getTicketSaveTime();
        switch (ticketSaveTimeState) {
            case 1:
                requestSaveTime = -10;
                break;
            case 2:
                requestSaveTime = -15;
                break;
            case 3:
                requestSaveTime = -30;
                break;
        }

        LogUtil2.printLong("dev---->ticketSaveTimeValue=" + requestSaveTime);
        String day = DateUtils.getDateAfterDays(requestSaveTime);
        // The day string is concatenated into the subquery instead of being passed as an argument.
        String deleteItems = " ticketUid IN (SELECT uid FROM ticket WHERE datetime<'" + day + " 00:00:00' AND (sentState=0 OR sentState=2 OR sentState=4))";
        // Items are deleted first because their subquery selects ticket uids from the ticket
        // table. If the tickets were removed first, the subquery would find nothing and the items
        // would remain.
        database.delete("ticketitem", deleteItems, null);
        // The same cutoff and states as the item subquery, passed as bound arguments.
        database.delete("ticket", "datetime<? AND (sentState=? OR sentState=? OR sentState=?)", new String[]{day + " 00:00:00", String.valueOf(0), String.valueOf(2), String.valueOf(4)});
    }
}
