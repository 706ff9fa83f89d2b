/*
 * Persists cashier shift handover records in the handover table of the encrypted database and
 * rebuilds them as SdkHandover objects. insertHandover creates a row and returns its id.
 * updateCashierData then writes the shift totals from a CashierData into that row, and
 * updateStatus changes its status flag, both keyed by that id. Reads go through queryHandovers or
 * findLatestByCashierUid, which order by id descending and pass the cursor to cursorToList.
 * cursorToList decrypts the password, reattaches the cashier found through CashierDao and parses
 * the JSON payment and promotion columns. A single lazily created instance holds the database
 * handle that every method uses.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.security.cipher.CipherUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 交班数据
 */
public class HandoverDao {

    /**
     * Taken from EncryptedDbHelper in the constructor and taken again in createTable; every query
     * and write in this class goes through this handle.
     */
    private SQLiteDatabase database;
    /**
     * Lazily created sole instance, returned by getInstance.
     */
    private static HandoverDao handoverDao;

    private HandoverDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; later calls
     * return the same object.
     */
    public static synchronized HandoverDao getInstance() {
        if (handoverDao == null) {
            handoverDao = new HandoverDao();
        }
        return handoverDao;
    }

    /**
     * Creates the handover table when it is absent and always returns true. cursorToList reads the
     * first 32 columns by position (id is 0, cashierUid 1, up to rechargePayments at 31), so their
     * order here must not change. Because of IF NOT EXISTS, a table that already exists is left
     * exactly as it was.
     */
    public boolean createTable() {

        // Re-fetches the handle before the DDL, so this singleton then uses what EncryptedDbHelper
        // returns at table creation rather than what it returned when the instance was built.
        database = EncryptedDbHelper.getDatabase();
        // The columns marked 不保存 are never written by updateCashierData nor read by cursorToList.
        // Every JSON list column defaults to '[]', so a row that has only been inserted still
        // parses to an empty list.
        database.execSQL("CREATE TABLE IF NOT EXISTS handover (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cashierUid INT(19)," +
                "jobNumber VARCHAR(100)," +
                "password VARCHAR(100)," +
                "startDatetime CHAR(19)," +
                "endDatetime CHAR(19)," +
                "revolvingAmount DECIMAL(10,4)," +
                "action TINYINT(1)," +
                "oddNum INTEGER DEFAULT 0," +
                "saleAmount DECIMAL(10,4)," +
                "cashAmount DECIMAL(10,4)," +//不保存
                "uniomAmount DECIMAL(10,4)," +//不保存
                "customerAmount DECIMAL(10,4)," +//不保存
                "chargeAmount DECIMAL(10,4)," +
                "chargeCashAmount DECIMAL(10,4)," +
                "chargeUnionAmount DECIMAL(10,4)," +
                "chargeAlipayAmount DECIMAL(10,4)," +
                "onlinePayAmount DECIMAL(10,4)," +
                "customerPayments VARCHAR(1024) DEFAULT '[]'," +
                "giftAmount DECIMAL(10,4)," +
                "backAmount DECIMAL(10,4)," +
                "passProductAmount DECIMAL(10,4)," +//不保存
                "buyPassProductCashAmount DECIMAL(10,4)," +
                "buyPassProductUnionAmount DECIMAL(10,4)," +//不保存
                "creditAmount DECIMAL(10,4)," +
                "koolpayAmount DECIMAL(10,4)," +
                "status INT(2) DEFAULT '0'," +
                "promotionSummaries VARCHAR(2048) DEFAULT '[]'," +
                "backOddNum INTEGER DEFAULT 0," +
                "netOddNum INTEGER DEFAULT 0," +
                "chargeWxPayAmount DECIMAL(10,4)," +
                "rechargePayments VARCHAR(1024) DEFAULT '[]'," +
                "buyPassProductPayments VARCHAR(1024) DEFAULT '[]'," +
                "taxAmount DECIMAL(10,4) DEFAULT '0'," +
                "serviceAmount DECIMAL(10,4) DEFAULT '0'," +
                "takeOutOrderAmount DECIMAL(10,4)," +
                "realAmount DECIMAL(10,4)," +
                "isBlindHandover INTEGER(1) DEFAULT 0," +
                "incomeExpenseAmount TEXT," +
                "promotionPassProductData TEXT," +//优惠购买通票
                "prepayPayments VARCHAR(1024) DEFAULT '[]'," +
                "prepayTotalAmount TEXT," +
                "customerReturnAmount DECIMAL(10,4)," +
                "prepaidCardPayments VARCHAR(1024) DEFAULT '[]'," +
                "buyGiftPackagePayments VARCHAR(1024) DEFAULT '[]'," +
                "delOddNum INTEGER DEFAULT 0," +
                "delSaleAmount DECIMAL(10,4) DEFAULT '0'" +
                ");");

        return true;
    }

    /**
     * Inserts a new row for the logged-in cashier in GlobalState.cashierData and returns the id
     * from database.insert, which callers pass to updateCashierData and updateStatus. Only
     * identity, times, revolving amount and action are set here; the totals stay at their column
     * defaults until updateCashierData runs.
     */
    public synchronized long insertHandover(int action, String datetime) {

        LogUtil2.printLong("KKKK TableHandover insertData action = " + action);
        ContentValues cv = new ContentValues();
        SdkCashier loginCashier = GlobalState.cashierData.getLoginCashier();
        cv.put("cashierUid", loginCashier.getUid());
        cv.put("jobNumber", loginCashier.getJobNumber());

        try {
            // The password is stored encrypted. If CipherUtil.encrypt throws, the exception is
            // logged and the value is stored as given, which cursorToList copes with through its
            // decryption fallback.
            cv.put("password", CipherUtil.encrypt(loginCashier.getPassword()));
        } catch (Exception e) {
            LogUtil2.logException(e);
            cv.put("password", loginCashier.getPassword());
        }
        // Action 0 opens a shift: datetime becomes the start and the end is left blank. Any other
        // action closes one: the start comes from the login time held in GlobalState and datetime
        // becomes the end. For example, action 1 stores the login time as startDatetime and
        // datetime as endDatetime.
        if (action == 0) {
            cv.put("startDatetime", datetime);
            cv.put("endDatetime", "");
        } else {
            cv.put("startDatetime", GlobalState.cashierData.getLoginDatetime());
            cv.put("endDatetime", datetime);
        }
        // Amounts go in as strings from NumberUtil.decimalToString; cursorToList reads them with
        // getString and converts them back with stringToDecimal, so the two conversions must stay
        // paired.
        cv.put("revolvingAmount", NumberUtil.decimalToString(GlobalState.cashierData.getRevolvingAmount()));
        cv.put("action", action);

        return database.insert("handover", null, cv);
    }

    /**
     * Overwrites every saved total of row id with the values in cashierData, serializing lists to
     * JSON text and the boolean to 1 or 0. When no row has that id, the update matches nothing and
     * nothing changes.
     */
    public synchronized void updateCashierData(long id, CashierData cashierData) {
        LogUtil2.printLong("editCashierData id = " + id);
        ContentValues cv = new ContentValues();
        cv.put("revolvingAmount", NumberUtil.decimalToString(cashierData.getRevolvingAmount()));
        cv.put("oddNum", cashierData.getOddNum());
        cv.put("saleAmount", NumberUtil.decimalToString(cashierData.getSaleAmount()));
        cv.put("chargeAmount", NumberUtil.decimalToString(cashierData.getChargeAmount()));
        cv.put("chargeCashAmount", NumberUtil.decimalToString(cashierData.getChargeCashAmount()));
        cv.put("chargeUnionAmount", NumberUtil.decimalToString(cashierData.getChargeUnionAmount()));
        cv.put("chargeAlipayAmount", NumberUtil.decimalToString(cashierData.getChargeAlipayAmount()));
        cv.put("onlinePayAmount", NumberUtil.decimalToString(cashierData.getOnlinePayAmount()));
        cv.put("customerPayments", JsonUtil.getInstance().toJson(cashierData.getCashierTicketPayments()));
        cv.put("giftAmount", NumberUtil.decimalToString(cashierData.getGiftAmount()));
        cv.put("backAmount", NumberUtil.decimalToString(cashierData.getBackAmount()));
        cv.put("buyPassProductCashAmount", NumberUtil.decimalToString(cashierData.getBuyPassProductCashAmount()));
        cv.put("creditAmount", NumberUtil.decimalToString(cashierData.getCreditAmount()));
        // The koolpayAmount column holds the third-party payment amount; cursorToList reads it
        // back through setThirdPartyPaymentAmount.
        cv.put("koolpayAmount", NumberUtil.decimalToString(cashierData.getThirdPartyPaymentAmount()));
        cv.put("promotionSummaries", JsonUtil.getInstance().toJson(cashierData.getPromotionSummaries()));
        cv.put("backOddNum", cashierData.getBackOddNum());
        cv.put("netOddNum", cashierData.getNetOddNum());
        cv.put("chargeWxPayAmount", NumberUtil.decimalToString(cashierData.getChargeWxPayAmount()));
        cv.put("rechargePayments", JsonUtil.getInstance().toJson(cashierData.getRechargePayments()));
        cv.put("buyPassProductPayments", JsonUtil.getInstance().toJson(cashierData.getBuyPassProductPayments()));
        cv.put("taxAmount", NumberUtil.decimalToString(cashierData.getTaxAmount()));
        cv.put("serviceAmount", NumberUtil.decimalToString(cashierData.getServiceAmount()));
        cv.put("takeOutOrderAmount", NumberUtil.decimalToString(cashierData.getTakeOutOrderAmount()));
        // realAmount stores the value of getRealCash and is restored with setRealCash.
        cv.put("realAmount", NumberUtil.decimalToString(cashierData.getRealCash()));
        cv.put("isBlindHandover", cashierData.isBlindHandover() ? 1 : 0);
        cv.put("incomeExpenseAmount", NumberUtil.decimalToString(cashierData.getIncomeExpenseAmount()));
        cv.put("promotionPassProductData", JsonUtil.getInstance().toJson(cashierData.getPromotionPassProductData()));
        cv.put("prepayPayments", JsonUtil.getInstance().toJson(cashierData.getPrepayPayments()));
        cv.put("prepayTotalAmount", NumberUtil.decimalToString(cashierData.getPrepayTotalAmount()));
        cv.put("customerReturnAmount", NumberUtil.decimalToString(cashierData.getCustomerReturnAmount()));
        cv.put("prepaidCardPayments", JsonUtil.getInstance().toJson(cashierData.getPrepaidCardPayments()));
        cv.put("buyGiftPackagePayments", JsonUtil.getInstance().toJson(cashierData.getBuyGiftPackagePayments()));
        cv.put("delOddNum", cashierData.getDelOddNum());
        cv.put("delSaleAmount", NumberUtil.decimalToString(cashierData.getDelSaleAmount()));
        // The id is bound as text; the id=? match still works because SQLite applies the INTEGER
        // column's affinity to the bound value.
        database.update("handover", cv, "id=?", new String[]{id + ""});
    }

    /**
     * Changes only the status column of row id; cursorToList reads status from position 26 for
     * every row.
     */
    public synchronized void updateStatus(long id, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        database.update("handover", cv, "id=?", new String[]{id + ""});
    }

    /**
     * Turns every row of the cursor into an SdkHandover, closes the cursor and returns the list.
     * The list is empty when the cursor is null or has no rows. Rows keep the cursor's order, so
     * callers get id descending.
     */
    private List<SdkHandover> cursorToList(Cursor cursor) {
        List<SdkHandover> handovers = new LinkedList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Positions 0 to 7 follow the column order in createTable: id, cashierUid,
                    // jobNumber, password, startDatetime, endDatetime, revolvingAmount, action.
                    long id = cursor.getLong(0);
                    LogUtil2.printLong("id = " + id);
                    long cashierUid = cursor.getLong(1);
                    String jobNumber = cursor.getString(2);
                    String password;
                    try {
                        password = CipherUtil.decrypt(cursor.getString(3));
                    } catch (Exception e) {
                        LogUtil2.logException(e);
                        // Fall back to the stored value, which may have been saved unencrypted
                        password = cursor.getString(3);
                    }
                    String startDatetime = cursor.getString(4);
                    String endDatetime = cursor.getString(5);
                    BigDecimal revolvingAmount = NumberUtil.stringToDecimal(cursor.getString(6));
                    int action = cursor.getInt(7);

                    SdkHandover handover = new SdkHandover();
                    handover.setId(id);
                    handover.setCashierUid(cashierUid);
                    handover.setJobNumber(jobNumber);
                    handover.setPassword(password);
                    handover.setStartDatetime(startDatetime);
                    handover.setEndDatetime(endDatetime);
                    handover.setRevolvingAmount(revolvingAmount);
                    handover.setAction(action);

                    // Totals are rebuilt only when CashierDao still holds a cashier with this uid.
                    // Otherwise setCashierData is never called, and the handover carries only the
                    // fields set above plus its status.
                    List<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{cashierUid + ""});
                    if (cashiers.size() > 0) {
                        // Indexes 10, 11, 12, 21 and 23 are skipped because those columns are
                        // never written. From buyPassProductPayments onward, columns are found by
                        // name with getColumnIndex instead of by position.
                        int oddNum = cursor.getInt(8);
                        String saleAmount = cursor.getString(9);
                        String chargeAmount = cursor.getString(13);
                        String chargeCashAmount = cursor.getString(14);
                        String chargeUnionAmount = cursor.getString(15);
                        String chargeAlipayAmount = cursor.getString(16);
                        String onlinePayAmount = cursor.getString(17);
                        String customerPayments = cursor.getString(18);
                        String giftAmount = cursor.getString(19);
                        String backAmount = cursor.getString(20);
                        String buyPassProductCashAmount = cursor.getString(22);
                        String creditAmount = cursor.getString(24);
                        String koolpayAmount = cursor.getString(25);
                        String promotionSummaries = cursor.getString(27);
                        int backOddNum = cursor.getInt(28);
                        int netOddNum = cursor.getInt(29);
                        String chargeWxPayAmount = cursor.getString(30);
                        String rechargePayments = cursor.getString(31);
                        String buyPassProductPayments = cursor.getString(cursor.getColumnIndex("buyPassProductPayments"));
                        String taxAmount = cursor.getString(cursor.getColumnIndex("taxAmount"));
                        String serviceAmount = cursor.getString(cursor.getColumnIndex("serviceAmount"));
                        String takeOutOrderAmount = cursor.getString(cursor.getColumnIndex("takeOutOrderAmount"));
                        String realAmount = cursor.getString(cursor.getColumnIndex("realAmount"));
                        int isBlindHandover = cursor.getInt(cursor.getColumnIndex("isBlindHandover"));
                        String incomeExpenseAmount = cursor.getString(cursor.getColumnIndex("incomeExpenseAmount"));
                        String promotionPassProductData = cursor.getString(cursor.getColumnIndex("promotionPassProductData"));
                        String prepayPayments = cursor.getString(cursor.getColumnIndex("prepayPayments"));
                        String prepayTotalAmount = cursor.getString(cursor.getColumnIndex("prepayTotalAmount"));
                        String customerReturnAmount = cursor.getString(cursor.getColumnIndex("customerReturnAmount"));
                        String prepaidCardPayments = cursor.getString(cursor.getColumnIndex("prepaidCardPayments"));
                        String buyGiftPackagePayments = cursor.getString(cursor.getColumnIndex("buyGiftPackagePayments"));
                        int delOddNum = cursor.getInt(cursor.getColumnIndex("delOddNum"));
                        String delSaleAmount = cursor.getString(cursor.getColumnIndex("delSaleAmount"));

                        // Starts from the first matching cashier, then every field is overwritten
                        // from the row.
                        CashierData cashierData = new CashierData(cashiers.get(0));
                        cashierData.setOddNum(oddNum);
                        cashierData.setSaleAmount(NumberUtil.stringToDecimal(saleAmount));
                        cashierData.setChargeAmount(NumberUtil.stringToDecimal(chargeAmount));
                        cashierData.setChargeCashAmount(NumberUtil.stringToDecimal(chargeCashAmount));
                        cashierData.setChargeUnionAmount(NumberUtil.stringToDecimal(chargeUnionAmount));
                        cashierData.setChargeAlipayAmount(NumberUtil.stringToDecimal(chargeAlipayAmount));
                        cashierData.setOnlinePayAmount(NumberUtil.stringToDecimal(onlinePayAmount));

                        // Every JSON payment column uses this same list type. After parsing, each
                        // payment's display name id is replaced with that of the first
                        // GlobalState.payMethods entry whose code equals the payment's code, so
                        // labels follow the pay methods currently loaded. A payment with no
                        // matching code keeps whatever display name id came out of the JSON.
                        Type cashierTicketPaymentType = new TypeToken<List<CashierTicketPayment>>() {
                        }.getType();
                        List<CashierTicketPayment> payments = (List<CashierTicketPayment>) JsonUtil.getInstance().fromJson(customerPayments, cashierTicketPaymentType);
                        for (CashierTicketPayment cashierTicketPayment : payments) {
                            for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
                                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode().equals(sdkCustomerPayMethod.getCode())) {
                                    cashierTicketPayment.getSdkCustomerPayMethod().setDisplayNameId(sdkCustomerPayMethod.getDisplayNameId());
                                    break;
                                }
                            }
                        }

                        cashierData.setCashierTicketPayments(payments);

                        // Recharge payments get the same parsing and display name refresh as the
                        // ticket payments above.
                        payments = (List<CashierTicketPayment>) JsonUtil.getInstance().fromJson(rechargePayments, cashierTicketPaymentType);
                        for (CashierTicketPayment cashierTicketPayment : payments) {
                            for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
                                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode().equals(sdkCustomerPayMethod.getCode())) {
                                    cashierTicketPayment.getSdkCustomerPayMethod().setDisplayNameId(sdkCustomerPayMethod.getDisplayNameId());
                                    break;
                                }
                            }
                        }

                        cashierData.setRechargePayments(payments);

                        // Pass product purchase payments get the same parsing and display name
                        // refresh.
                        payments = (List<CashierTicketPayment>) JsonUtil.getInstance().fromJson(buyPassProductPayments, cashierTicketPaymentType);
                        for (CashierTicketPayment cashierTicketPayment : payments) {
                            for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
                                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode().equals(sdkCustomerPayMethod.getCode())) {
                                    cashierTicketPayment.getSdkCustomerPayMethod().setDisplayNameId(sdkCustomerPayMethod.getDisplayNameId());
                                    break;
                                }
                            }
                        }

                        cashierData.setBuyPassProductPayments(payments);

                        cashierData.setGiftAmount(NumberUtil.stringToDecimal(giftAmount));
                        cashierData.setBackAmount(NumberUtil.stringToDecimal(backAmount));
                        cashierData.setBuyPassProductCashAmount(NumberUtil.stringToDecimal(buyPassProductCashAmount));
                        cashierData.setCreditAmount(NumberUtil.stringToDecimal(creditAmount));
                        cashierData.setThirdPartyPaymentAmount(NumberUtil.stringToDecimal(koolpayAmount));
                        // The shift's start and end times become the login and logout times,
                        // mirroring how insertHandover took the start from the login time.
                        cashierData.setLoginDatetime(startDatetime);
                        cashierData.setLogoutDatetime(endDatetime);
                        Type listPromotionSummaryType = new TypeToken<List<PromotionSummary>>() {
                        }.getType();
                        // Promotion summaries are parsed with their own list type and get no
                        // display name refresh.
                        cashierData.setPromotionSummaries((List<PromotionSummary>) JsonUtil.getInstance().fromJson(promotionSummaries, listPromotionSummaryType));
                        // Reuses the value read from position 6 before the cashier lookup.
                        cashierData.setRevolvingAmount(revolvingAmount);
                        cashierData.setBackOddNum(backOddNum);
                        cashierData.setNetOddNum(netOddNum);
                        cashierData.setChargeWxPayAmount(NumberUtil.stringToDecimal(chargeWxPayAmount));
                        cashierData.setTaxAmount(NumberUtil.stringToDecimal(taxAmount));
                        cashierData.setServiceAmount(NumberUtil.stringToDecimal(serviceAmount));
                        cashierData.setTakeOutOrderAmount(NumberUtil.stringToDecimal(takeOutOrderAmount));
                        cashierData.setRealCash(NumberUtil.stringToDecimal(realAmount));
                        // A stored 1 means blind handover; 0 or any other value maps to false.
                        cashierData.setBlindHandover(isBlindHandover == 1 ? true : false);
                        cashierData.setIncomeExpenseAmount(NumberUtil.stringToDecimal(incomeExpenseAmount));
                        // promotionPassProductData has no column default, so a row never passed to
                        // updateCashierData gives null text here. Whenever parsing yields null, an
                        // empty PromotionPassProductData is used instead, so the cashier data
                        // never holds null for it.
                        PromotionPassProductData promotionPassProductData1 = JsonUtil.getInstance().fromJson(promotionPassProductData, PromotionPassProductData.class);
                        if (promotionPassProductData1 == null) {
                            promotionPassProductData1 = new PromotionPassProductData();
                        }
                        cashierData.setPromotionPassProductData(promotionPassProductData1);


                        // Prepay, prepaid card and gift package payment lists below each get the
                        // same display name refresh before being set.
                        payments = (List<CashierTicketPayment>) JsonUtil.getInstance().fromJson(prepayPayments, cashierTicketPaymentType);
                        for (CashierTicketPayment cashierTicketPayment : payments) {
                            for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
                                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode().equals(sdkCustomerPayMethod.getCode())) {
                                    cashierTicketPayment.getSdkCustomerPayMethod().setDisplayNameId(sdkCustomerPayMethod.getDisplayNameId());
                                    break;
                                }
                            }
                        }

                        cashierData.setPrepayPayments(payments);
                        cashierData.setPrepayTotalAmount(NumberUtil.stringToDecimal(prepayTotalAmount));
                        cashierData.setCustomerReturnAmount(NumberUtil.stringToDecimal(customerReturnAmount));

                        payments = (List<CashierTicketPayment>) JsonUtil.getInstance().fromJson(prepaidCardPayments, cashierTicketPaymentType);
                        for (CashierTicketPayment cashierTicketPayment : payments) {
                            for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
                                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode().equals(sdkCustomerPayMethod.getCode())) {
                                    cashierTicketPayment.getSdkCustomerPayMethod().setDisplayNameId(sdkCustomerPayMethod.getDisplayNameId());
                                    break;
                                }
                            }
                        }
                        cashierData.setPrepaidCardPayments(payments);

                        payments = (List<CashierTicketPayment>) JsonUtil.getInstance().fromJson(buyGiftPackagePayments, cashierTicketPaymentType);
                        for (CashierTicketPayment cashierTicketPayment : payments) {
                            for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
                                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode().equals(sdkCustomerPayMethod.getCode())) {
                                    cashierTicketPayment.getSdkCustomerPayMethod().setDisplayNameId(sdkCustomerPayMethod.getDisplayNameId());
                                    break;
                                }
                            }
                        }
                        cashierData.setBuyGiftPackagePayments(payments);

                        cashierData.setDelOddNum(delOddNum);
                        cashierData.setDelSaleAmount(NumberUtil.stringToDecimal(delSaleAmount));

                        handover.setCashierData(cashierData);
                    }

                    // Status is read for every row, including rows whose cashier no longer exists.
                    handover.setStatus(cursor.getInt(26));

                    handovers.add(handover);

                    cursor.moveToNext();
                }
            }
            // The cursor is closed here, so callers never receive it or have to close it.
            cursor.close();
        }

        return handovers;
    }

    /**
     * Returns matching handovers newest first (id DESC). whereClause and whereArgs go straight
     * into the query, so a null clause returns every row.
     */
    public List<SdkHandover> queryHandovers(String whereClause, String[] whereArgs) {
        Cursor cursor = database.query("handover", null, whereClause, whereArgs, null, null, "id DESC");
        return cursorToList(cursor);
    }

    public SdkHandover findLatestByCashierUid(long cashierUid) {
        // The limit "1" together with id DESC fetches only the most recently inserted row for that
        // cashier; null is returned when the cashier has none.
        Cursor cursor = database.query("handover", null, "cashierUid=?", new String[]{cashierUid + ""}, null, null, "id DESC", "1");
        List<SdkHandover> handovers = cursorToList(cursor);
        if (handovers.size() > 0) return handovers.get(0);
        else return null;
    }

}
