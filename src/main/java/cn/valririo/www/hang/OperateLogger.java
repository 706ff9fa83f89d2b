/*
 * Builds operation-log records and stores them through OperateLogDao. Each public logging helper
 * formats a remark and a type code, then calls writeOperateLog, which adds the logged-in cashier's
 * name and uses buildOperateLog to fill in the uid, timestamp and cashier uid. For hang receipts,
 * tags 0 and 1 of logHangReceiptChange also store an OperateDtoRecord. Tag 0 first copies the
 * receipt, and one other receipt with the same sameId, into hangOrderRecord. The code reads shared
 * static state (GlobalState.cashierData, GlobalState.hangReceipts, the checkout context's
 * resultPlus and AppSettings.managerCommFunction), while convertLogsToMaps turns stored logs back
 * into flat maps.
 */
package cn.valririo.www.hang;

import cn.valririo.www.database.HangOrderDao;
import cn.valririo.www.database.OperateDtoDao;
import cn.valririo.www.database.OperateLogDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.OperateDtoRecord;
import cn.valririo.www.vo.OperateLog;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作日志的记录与转换
 */
public class OperateLogger {

    /**
     * Type code "2001", with no guide uid and no key content; writeOperateLog adds the cashier
     * prefix.
     */
    public static void logCode2001(String message) {
        writeOperateLog(message, "2001", null, null);
    }

    /**
     * tagId picks the remark: 0 cancels the whole receipt, 1 cancels one item, 2 describes a
     * quantity or price change, and 3 lists the checkout's resultPlus items; any other value gives
     * "tag=<id>". A null receipt writes nothing. For tags 1 and 2 product must be non-null, and
     * for tag 2 all four BigDecimals must be non-null.
     */
    public static void logHangReceiptChange(int tagId, HangReceipt currentHangReceipt, Product product, BigDecimal oldQty, BigDecimal newQty, BigDecimal oldPrice, BigDecimal newPrice) {
        if (currentHangReceipt == null) {
            return;
        }

        String cancelMarkNo = null;

        // Only the first table is used, and the text ends with a comma: area "A" and table "3"
        // give "A(3),". When a table is present it replaces the card number in both the JSON and
        // the remark.
        if (currentHangReceipt.getSdkRestaurantTables() != null && currentHangReceipt.getSdkRestaurantTables().size() > 0) {
            cancelMarkNo = currentHangReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaName() + "("
                    + currentHangReceipt.getSdkRestaurantTables().get(0).getName() + "),";
        }
        String markNO = currentHangReceipt.getMarkNO();
        String remark2 = null;
        // Cases 0 and 1 store an OperateDtoRecord before the log line is written; cases 2 and 3
        // only build text.
        switch (tagId) {
            case 0:
                remark2 = "删除挂单[" + currentHangReceipt.getUid() + "]。";
                //删除挂单
                cancelHangReceipt(currentHangReceipt);
                break;
            case 1:
                //删除挂单商品
                remark2 = "删除挂单商品(" + product.getSdkProduct().getName() + ")。";
                cancelHangDish(currentHangReceipt, product);
                break;
            case 2:
                // compareTo ignores scale, so 1.0 and 1.00 count as unchanged. When both quantity
                // and price differ, one combined sentence is written instead of two.
                if (newQty.compareTo(oldQty) != 0 && newPrice.compareTo(oldPrice) != 0) {
                    remark2 = "修改挂单商品(" + product.getSdkProduct().getName() + ")数量由"
                            + oldQty + "改为" + newQty
                            + ",价格由" + oldPrice + "改为" + newPrice + "。";
                } else if (newQty.compareTo(oldQty) != 0) {
                    remark2 = "修改挂单商品(" + product.getSdkProduct().getName() + ")数量由"
                            + oldQty + "改为" + newQty + "。";
                } else if (newPrice.compareTo(oldPrice) != 0) {
                    remark2 = "修改挂单商品(" + product.getSdkProduct().getName() + ")价格由"
                            + oldPrice + "改为" + newPrice + "。";
                }
                //修改菜品数量或者价格
                break;
            case 3:
                String prodNames = "";
                // Names are joined with commas: items "X" and "Y" give "追加菜品(X,Y)到挂单。", and an
                // empty list gives "追加菜品()到挂单。".
                for (int i = 0; i < GlobalState.checkoutContext.sellingData.resultPlus.size(); i++) {
                    prodNames += GlobalState.checkoutContext.sellingData.resultPlus.get(i).getSdkProduct().getName();
                    if (i < GlobalState.checkoutContext.sellingData.resultPlus.size() - 1) {
                        prodNames += ",";
                    }
                }
                prodNames += ")到挂单。";
                remark2 = "追加菜品(" + prodNames;
                //追加菜品
                break;
            default:
                remark2 = "tag=" + tagId;
                break;
        }
        String keyObj = null;
        // A managerCommFunction of 0 labels the action as from the host (主机); any other value
        // labels it as from a sub-terminal (分机).
        if (AppSettings.managerCommFunction == 0) {
            keyObj = "主机" + remark2;
        } else {
            keyObj = "分机" + remark2;
        }
        // The keyContent JSON holds exactly one field, tableName or tableCardNo, which
        // convertLogsToMaps later spreads into the result map. A JSONException is only printed,
        // and the log is still written.
        JSONObject jsonObject = new JSONObject();
        try {
            if (cancelMarkNo != null) {
                jsonObject.put("tableName", cancelMarkNo);
                keyObj += "桌号:" + cancelMarkNo;
            } else {
                jsonObject.put("tableCardNo", markNO);
                keyObj += "牌号:" + markNO;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil2.printLong("keyContent...." + jsonObject.toString());
        writeOperateLog(keyObj, "3001", null, jsonObject.toString());
    }

    /**
     * 主机/分机 操作日志
     */
    public static void logHostOrSlaveKey(String remark) {
        // Uses the same host/sub-terminal prefix, but keyContent here is plain text rather than
        // JSON. convertLogsToMaps therefore fails to parse it, prints the exception, and keeps
        // only the fixed fields.
        String keyObj = null;
        if (AppSettings.managerCommFunction == 0) {
            keyObj = "主机" + remark;
        } else {
            keyObj = "分机" + remark;
        }
        LogUtil2.printLong("keyContent...." + keyObj);
        writeOperateLog(keyObj, "3001", null, keyObj);
    }

    public static void logCode4001(String message) {
        writeOperateLog(message, "4001", null, null);
    }

    public static void logCode9001(String message) {
        writeOperateLog(message, "9001", null, null);
    }

    public static void logFaceDetect(int totalCnt, int detectedCnt, int usedCnt) {
        LogUtil2.printLong("faceDetectLog: totalCnt = " + totalCnt + ", detectedCnt = " + detectedCnt + ", usedCnt = " + usedCnt);
        // Built by hand with unquoted keys: counts 10, 8 and 5 give
        // "{totalCnt:10,detectedCnt:8,usedCnt:5}". It is stored as the remark, not as keyContent.
        String faceDetectLogStr = "{totalCnt:" + totalCnt + ",detectedCnt:" + detectedCnt + ",usedCnt:" + usedCnt + "}";
        writeOperateLog(faceDetectLogStr, "9002", null, null);
    }

    public static void logSellPriceChange(String barCode, String oldSellPrice, String newSellPrice) {
        LogUtil2.printLong("editSellPriceLog: barCode = " + barCode + ", originalPrice = " + oldSellPrice + ", currentPrice = " + newSellPrice);
        // Prices arrive as strings and are inserted verbatim before the "元" unit text; no
        // formatting or rounding is applied.
        String editSellPriceLogStr = "修改商品系统售价 商品：" + barCode + "  修改前" + oldSellPrice + "元   --> 修改后" + newSellPrice + "元";
        writeOperateLog(editSellPriceLogStr, "9004", null, null);
    }

    public static void logPurchasePriceChange(String barCode, String oldPurchasePrice, String newPurchasePrice) {
        LogUtil2.printLong("editSellPriceLog: barCode = " + barCode + ", originalPrice = " + oldPurchasePrice + ", currentPrice = " + newPurchasePrice);
        String editPurchasePriceLogStr = "修改商品进价 商品：" + barCode + "  修改前" + oldPurchasePrice + "元   --> 修改后" + newPurchasePrice + "元";
        writeOperateLog(editPurchasePriceLogStr, "9005", null, null);
    }

    /**
     * Codes 9004, 9005 and 9006 keep sell-price, purchase-price and stock edits apart.
     */
    public static void logStockChange(String barCode, String oldStock, String newStock) {
        LogUtil2.printLong("editSellPriceLog: barCode = " + barCode + ", originalStock = " + oldStock + ", currentStock = " + newStock);
        String editStockLogStr = "修改商品库存 商品：" + barCode + "  修改前" + oldStock + "   --> 修改后" + newStock;
        writeOperateLog(editStockLogStr, "9006", null, null);
    }


    /**
     * 记录单据状态，状态为 9 时记为发送失败并删除该单据
     */
    public static void logTicketStatus(Ticket ticket, int status) {
        // ticket and its SdkTicket must be non-null. A missing customer, or one whose uid is 0, is
        // written as "null"; otherwise the customer's phone number is used. This method only
        // writes the log line.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        StringBuilder remark = new StringBuilder(64);
        remark.append("流水号[");
        remark.append(sdkTicket.getSn());
        remark.append("]会员[");
        SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
        if (sdkCustomer == null || sdkCustomer.getUid() == 0) {
            remark.append("null");
        } else {
            remark.append(sdkCustomer.getTel());
        }
        // Status 9 with serial S1 and no member gives "流水号[S1]会员[null]单据发送失败，删除该单据。"; status 2
        // ends with "单据状态：2".
        if (status == 9) {
            remark.append("]单据发送失败，删除该单据。");
        } else {
            remark.append("]单据状态：");
            remark.append(status);
        }
        writeOperateLog(remark.toString(), "3002", null, null);
    }

    /**
     * @param remark  描述
     * @param logType 日志类型
     */
    public static void writeOperateLog(String remark, String logType, Long guilderUid, String keyContent) {
        // GlobalState.cashierData is dereferenced here without a null check, unlike in
        // buildOperateLog. With no login the remark keeps no name prefix.
        if (GlobalState.cashierData.getLoginCashier() != null) {
            remark = "收银员[" + GlobalState.cashierData.getLoginCashier().getName() + "]" + remark;
        }
        OperateLogDao.getInstance().insertLog(buildOperateLog(remark, logType, guilderUid, keyContent));
    }

    /**
     * Uses raw List and Map types. Null entries are skipped, so the result can be shorter than the
     * input. JSON keys are added after the fixed fields, so a key such as "uid" would overwrite
     * them. optString makes every JSON value a string, and malformed JSON still leaves the fixed
     * fields in the map.
     */
    public static List convertLogsToMaps(List<OperateLog> logs) {
        List mylist = new ArrayList();
        for (int i = 0; i < logs.size(); i++) {
            OperateLog log = logs.get(i);
            if (log != null) {

                Map map = new HashMap();
                map.put("uid", log.getUid());
                map.put("operateType", log.getOperateType());
                map.put("operateDateTime", log.getOperateDateTime());
                map.put("operateContent", log.getOperateContent());
                map.put("cashierUid", log.getCashierUid());
                map.put("guiderUid", log.getGuiderUid());

                //将keyContent里面的item转成key，value添加到map中去
                String keyContent = log.getKeyContent();
                if (keyContent != null && keyContent.length() > 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(keyContent);
                        Iterator<String> keys = jsonObj.keys();
                        String key = null;
                        String value = null;
                        while (keys.hasNext()) {
                            key = keys.next();
                            value = jsonObj.optString(key);
                            LogUtil2.printLong("keyContent....." + key + "...." + value);
                            map.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mylist.add(map);
            }
        }
        return mylist;
    }

    public static OperateLog buildOperateLog(String remark, String logType, Long guilderUid, String keyContent) {
        OperateLog operateLog = new OperateLog();
        // The uid is milliseconds times 1,000,000 plus a random 0..999998. For example, millis
        // 1000 gives a value from 1,000,000,000 to 1,000,999,998, which spreads apart logs written
        // in the same millisecond.
        long nanoTime = System.currentTimeMillis() * 1000000L + new Random().nextInt(999999);
        String currentDate = DateUtils.getNowDateTimeString();
        operateLog.setOperateDateTime(currentDate);
        operateLog.setOperateContent(remark);
        operateLog.setOperateType(logType);
        operateLog.setUid(nanoTime);
        // Cashier uid 0 marks a log written while no cashier is logged in.
        if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
            operateLog.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        } else {
            operateLog.setCashierUid(0L);
        }
        operateLog.setGuiderUid(guilderUid);
        operateLog.setKeyContent(keyContent);
        return operateLog;
    }

    /**
     * 将同一 sameId 下的另一张挂单及本挂单写入 hangOrderRecord（尚无记录时）
     *
     * @param hangReceipt 挂单
     */
    public static void deleteSameHangReceipt(HangReceipt hangReceipt) {
        // sameId links receipts that belong together; this method only inserts records and deletes
        // nothing.
        HangOrderDao instance = HangOrderDao.getInstance();
        long sameId = hangReceipt.getSameId();
        for (HangReceipt obj : GlobalState.hangReceipts) {
            if (obj.getSameId() == sameId && obj.getUid() != hangReceipt.getUid()) {
                // Only the first other receipt in GlobalState.hangReceipts with the same sameId
                // is examined, because the loop breaks after it. It is copied only if its uid is
                // not already in hangOrderRecord.
                if (obj.getUid() != hangReceipt.getUid() && EncryptedDbHelper.countRows("hangOrderRecord", "uid=?", new String[]{obj.getUid() + ""}) == 0) {
                    instance.insert(obj);
                }
                break;
            }
        }
        // The row-count check keeps repeated calls from inserting the same receipt twice.
        if (EncryptedDbHelper.countRows("hangOrderRecord", "uid=?", new String[]{hangReceipt.getUid() + ""}) == 0) {
            instance.insert(hangReceipt);
        }
    }

    /**
     * 整张挂单【撤单】操作 0
     */
    private static void cancelHangReceipt(HangReceipt hangReceipt) {
        // The receipt is copied into hangOrderRecord before the cancel record is written. A
        // logged-in cashier is required, because getLoginCashier() is dereferenced.
        deleteSameHangReceipt(hangReceipt);
        OperateDtoRecord operateDto = new OperateDtoRecord();
        operateDto.setHangOrderUid(hangReceipt.getUid());
        operateDto.setUpdateCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        operateDto.setUpdateDateTime(DateUtils.getNowDateTimeString());
        operateDto.setOperateRemark("撤单");

        // For a type-0 whole-receipt cancel, the cancel set holds the receipt's own uid. addItems
        // is an empty list rather than null.
        Set<Long> cancelUids = new HashSet<Long>(1);
        cancelUids.add(hangReceipt.getUid());
        operateDto.setCancelItemUidSet(cancelUids);
        operateDto.setAddItems(new ArrayList<>(0));
        operateDto.setType(0);
        OperateDtoDao.getInstance().insertRecord(operateDto);
    }

    /**
     * 单个菜【撤菜】操作 1
     */
    private static void cancelHangDish(HangReceipt hangReceipt, Product product) {
        OperateDtoRecord operateDto = new OperateDtoRecord();
        operateDto.setHangOrderUid(hangReceipt.getUid());
        operateDto.setUpdateCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        operateDto.setUpdateDateTime(DateUtils.getNowDateTimeString());
        operateDto.setOperateRemark("撤菜");
        Set<Long> cancelUids = new HashSet<Long>(1);
        // For a type-1 cancel, the set holds the item's hang item uid instead of the receipt uid.
        cancelUids.add(product.getHangItemUid());
        operateDto.setCancelItemUidSet(cancelUids);
        operateDto.setAddItems(new ArrayList<>(0));
        operateDto.setType(1);
        OperateDtoDao.getInstance().insertRecord(operateDto);
    }

    /**
     * 拆单
     *
     * @param orgReceipt 原单
     * @param products   拆分时选择的菜品列表
     */
    public static void logSplitReceipt(HangReceipt orgReceipt, List<Product> products) {
        String markNO = null;
        // markNO stays null without tables, so the remark reads "将null挂单商品…". Unlike
        // logHangReceiptChange, it has no trailing comma and is stored as plain-text keyContent.
        if (ListUtil.isNotEmpty(orgReceipt.getSdkRestaurantTables())) {
            markNO = orgReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaName() + "("
                    + orgReceipt.getSdkRestaurantTables().get(0).getName() + ")";
        }
        StringBuilder remark = new StringBuilder();
        remark.append("将");
        remark.append(markNO);
        remark.append("挂单商品 [");
        // Names are comma-joined with no trailing comma: "X" and "Y" give "[X,Y] 拆单".
        for (int i = 0; i < products.size(); i++) {
            if (i != products.size() - 1) {
                remark.append(products.get(i).getSdkProduct().getName());
                remark.append(",");
            } else {
                remark.append(products.get(i).getSdkProduct().getName());
            }
        }
        remark.append("] 拆单");
        // The remark also goes to LogUtil2.logError under the tag "chl", in addition to the stored
        // log.
        LogUtil2.logError("chl", "拆单====" + remark.toString());
        writeOperateLog(remark.toString(), "3001", null, markNO);
    }

    /**
     * Type code "1003", with no guide uid and no key content.
     */
    public static void logCode1003(String str) {
        writeOperateLog(str, "1003", null, null);
    }
}
