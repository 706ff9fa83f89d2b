/*
 * Links locally held hang receipts to the server's hang order records. Receipts live in
 * GlobalState: tableUidMap maps a table uid to a list of same-id keys, and sameIdMap maps each key
 * to the receipts that share it. getTableHangReceipts reads those maps. saveHangOrder turns a
 * receipt into a SelfHangOrderTemp with its order and items serialized to JSON and queues it on
 * the application request queue, and the other senders queue their own requests the same way.
 * saveHangOrder, updateSameIdAmounts, deleteHangOrders, updateOrderStatus and getSelfOrderUids do
 * nothing, or return an empty list, unless takeout receipts are enabled and restaurant areas are
 * loaded.
 */
package cn.valririo.www.hang;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SelfHangCustomer;
import cn.valririo.www.mo.SelfHangOrder;
import cn.valririo.www.mo.SelfHangOrderContent;
import cn.valririo.www.mo.SelfHangOrderItem;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.mo.SelfHangRestaurantArea;
import cn.valririo.www.mo.SelfHangRestaurantTable;
import cn.valririo.www.cart.CartCalculator;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 挂单与服务器之间的同步处理
 */
public class SelfHangOrderSync {

    /**
     * Given a table, gathers every receipt under each same-id key listed for that table and
     * dedupes them; a table with no keys gives an empty list. Given null, it collects receipts
     * across all tables when areas exist, and otherwise dedupes the global receipt list.
     */
    public static List<HangReceipt> getTableHangReceipts(SdkRestaurantTable sdkRestaurantTable) {
        List<Long> sameIds = new LinkedList<>();
        List<HangReceipt> hangReceipts = new ArrayList<>();
        if (sdkRestaurantTable != null) {
            List<Long> hangReceiptUids = GlobalState.tableUidMap.get(sdkRestaurantTable.getUid());
            if (ListUtil.isNotEmpty(hangReceiptUids)) {
                List<HangReceipt> allHangReceipts = new ArrayList<>();
                for (Long sameId : hangReceiptUids) {
                    LogUtil2.printLong("XXXXX sameId = " + sameId);
                    List<HangReceipt> sameHangReceipts = GlobalState.sameIdMap.get(sameId);
                    if (sameHangReceipts != null) {
                        allHangReceipts.addAll(sameHangReceipts);
                    }
                }
                LogUtil2.printLong("hangReceipts = " + allHangReceipts);
                hangReceipts = ManagerHangReceipt.dedupeReceipts(allHangReceipts);
            }
        } else {
            if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                List<HangReceipt> allHangReceipts = new ArrayList<>();
                for (Long tableUid : GlobalState.tableUidMap.keySet()) {
                    List<Long> longs = GlobalState.tableUidMap.get(tableUid);
                    // sameIds remembers the keys already gathered, so a table whose whole key list
                    // was seen under an earlier table is skipped. For example, if tables A and B
                    // both map to [7], the receipts of key 7 are added once, through A. A list
                    // that was only partly seen is added in full, and the combined list then
                    // passes through dedupeReceipts.
                    if (!sameIds.containsAll(longs)) {
                        for (Long sameHangReceiptUid : longs) {
                            List<HangReceipt> sameHangReceipts = GlobalState.sameIdMap.get(sameHangReceiptUid);
                            if (sameHangReceipts != null) {
                                allHangReceipts.addAll(sameHangReceipts);
                            }
                        }
                        sameIds.addAll(longs);
                    }
                }
                hangReceipts = ManagerHangReceipt.dedupeReceipts(allHangReceipts);
            } else {
                hangReceipts = ManagerHangReceipt.dedupeReceipts(GlobalState.hangReceipts);
            }
        }
        return hangReceipts;
    }

    public static void saveHangOrder(HangReceipt hangReceipt, String tag) {
        if (AppSettings.enableTakeoutReceipt && ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            SelfHangOrderTemp hangOrderTemp = new SelfHangOrderTemp();
            hangOrderTemp.setUid(hangReceipt.getUid());
            // Only the receipt's first table is used. Its uid, with a trailing semicolon, is
            // written both as tableNo and as the order's tableUId.
            SdkRestaurantTable sdkRestaurantTable = hangReceipt.getSdkRestaurantTables().get(0);
            hangOrderTemp.setTableNo(sdkRestaurantTable.getUid() + ";");
            hangOrderTemp.setHangTime(DateUtils.getNowDateTimeString());
            hangOrderTemp.setStatus(0);
            hangOrderTemp.setOrderNo(hangReceipt.getSelfOrderNo());
            SelfHangOrderContent selfHangOrderContent = new SelfHangOrderContent();
            SelfHangOrder order = new SelfHangOrder();
            // This uid identifies the order and is copied into every item's hangOrderUId below,
            // which links the items to their order.
            long tiemStamp = NumberUtil.generateUid();
            order.setUId(tiemStamp);
            order.setDatetime(DateUtils.getNowDateTimeString());
            SdkRestaurantArea sdkRestaurantArea = new SdkRestaurantArea(0L);
            // Looks for the area that owns the table. If none matches, the area sent has uid 0;
            // only a match copies its name and uid into the fresh area object that is serialized.
            for (SdkRestaurantArea sdkRestaurantArea1 : GlobalState.sdkRestaurantAreas) {
                if (sdkRestaurantArea1.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                    sdkRestaurantArea = sdkRestaurantArea1;
                    break;
                }
            }
            SdkRestaurantArea restaurantArea = new SdkRestaurantArea(0L);
            if (sdkRestaurantArea.getUid() != 0L) {
                restaurantArea.setName(sdkRestaurantArea.getName());
                restaurantArea.setUid(sdkRestaurantArea.getUid());
            }
            order.setAreaUId("" + restaurantArea.getUid());
            order.setAreaJson(JsonUtil.getInstance().toJson(restaurantArea));
            SelfHangRestaurantArea selfHangRestaurantArea = new SelfHangRestaurantArea(restaurantArea.getUid(), restaurantArea.getName());
            order.setRestaurantArea(selfHangRestaurantArea);
            order.setTableJson(JsonUtil.getInstance().toJson(hangReceipt.getSdkRestaurantTables()));
            order.setTableUId(sdkRestaurantTable.getUid() + ";");
            SelfHangRestaurantTable restaurantTable = new SelfHangRestaurantTable();
            restaurantTable.setUId(sdkRestaurantTable.getUid());
            restaurantTable.setEnable(sdkRestaurantTable.getEnable());
            restaurantTable.setName(sdkRestaurantTable.getName());
            restaurantTable.setNumber(sdkRestaurantTable.getNumber());
            restaurantTable.setRestaurantAreaUId(selfHangRestaurantArea.getUId());
            restaurantTable.setCreatedDatetime(sdkRestaurantTable.getCreatedDatetime());
            restaurantTable.setUpdatedDatetime(sdkRestaurantTable.getUpdatedDatetime());
            ArrayList<SelfHangRestaurantTable> restaurantTables = new ArrayList<>(1);
            restaurantTables.add(restaurantTable);
            order.setRestaurantTable(restaurantTables);
            // The receipt's same id becomes the order's mark number, and the discount is always
            // the full discount. The total is the receipt's own amount, which updateSameIdAmounts
            // may have set to the group total or to zero.
            order.setMarkNo(hangReceipt.getSameId());
            order.setCashierUId(GlobalState.cashierData.getLoginCashier().getUid());
            order.setDiscount(NumberUtil.FULL_DISCOUNT);
            BigDecimal hangTotalAmount = hangReceipt.getAmount();
            order.setTotalAmount(hangTotalAmount);
            order.setPeopleQty(hangReceipt.getCnt());
            order.setRemark(hangReceipt.getRemark());
            order.setAppointmentUid(hangReceipt.getAppointmentUid());
            order.setByName(hangReceipt.getShowName());
            // A guider on the receipt is sent as a single-entry list with type RANDOM and append
            // mode 0.
            if (hangReceipt.getSdkGuider() != null) {
                List<SdkSaleGuider> saleGuiderList = new ArrayList<>();
                SdkSaleGuider guider = new SdkSaleGuider();
                guider.setGuiderUid(hangReceipt.getSdkGuider().getUid());
                guider.setGuiderName(hangReceipt.getSdkGuider().getName());
                guider.setGuiderJobNumber(hangReceipt.getSdkGuider().getJobNumber());
                guider.setGuiderType(SaleGuiderType.RANDOM.toString());
                guider.setAppendMode(0);
                saleGuiderList.add(guider);
                order.setSaleGuiderList(saleGuiderList);
            }
            order.setAllowCustomerBalance(true);
            if (hangReceipt.getSdkCustomer() != null) {
                order.setCustomerNumber(hangReceipt.getSdkCustomer().getNumber());
                order.setCustomer(toCustomerJson(hangReceipt.getSdkCustomer()));
            }
            selfHangOrderContent.setOrder(order);
            //明细
            List<SelfHangOrderItem> selfHangOrderItemList = new ArrayList<>();
            List<Product> products = hangReceipt.getProducts();
            for (Product product : products) {
                SelfHangOrderItem item = new SelfHangOrderItem();
                // Each item gets its own generated uid, and its sort is always 0.
                item.setUId(NumberUtil.generateUid());
                item.setHangOrderUId(tiemStamp);
                item.setProductUId(product.getSdkProduct().getUid());
                item.setQuantity(product.getQty());
                item.setBarcode(product.getSdkProduct().getBarcode());
                item.setRemarks(product.getRemarks());
                item.setSort(0);
                item.setGroupUId(product.getGroupUid());
                // Tags and attribute packages are cleared on the receipt's own product object
                // before it is serialized as belongProduct, so they stay cleared on that product
                // after this call.
                product.getSdkProduct().setAllTags(null);
                product.getSdkProduct().setAttributePackages(null);
                item.setBelongProduct(product.getSdkProduct());
                item.setDisableMergeAndSplit(product.getDisableMergeAndSplit() == 1);
                item.setDatetime(DateUtils.getNowDateTimeString());
                // A missing package is sent as the literal string null rather than being omitted;
                // the tag list below is handled the same way.
                if (product.getTicketItemPackage() != null) {
                    item.setPackage(JsonUtil.getInstance().toJson(product.getTicketItemPackage()));
                } else {
                    item.setPackage("null");
                }
                item.setGroupBatchUId(product.getGroupBatchUId());
                item.setManualDiscount(product.getManualDiscount());
                //设置单价
                BigDecimal price = product.getSdkProduct().getSellPrice();
                // Without a line amount, the unit price is the product's sell price.
                if (product.getAmount() != null) {
                    // The unit price is the line amount divided by quantity, rounded HALF_EVEN to
                    // two decimals. For example, 10.00 / 3 gives 3.33.
                    price = product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_EVEN);
                    //如果手动定死的价格
                    if (product.getManualDiscount().compareTo(NumberUtil.FULL_DISCOUNT) != 0) {
                        // When the manual discount is anything other than the full discount, the
                        // computed price is dropped and the sell price is sent instead.
                        price = product.getSdkProduct().getSellPrice();
                    }
                }
                if (product.getTags() != null) {
                    item.setTags(JsonUtil.getInstance().toJson(product.getTags()));
                    // For a line that is not a package, the summed attribute values are taken off
                    // the unit price. For example, a price of 12.00 with attribute values 2 and
                    // 1.5 becomes 8.50.
                    if (product.getTicketItemPackage() == null) {
                        BigDecimal amount = BigDecimal.ZERO;
                        SdkProductAttribute mTag;
                        for (SdkProductAttribute productTag : product.getTags()) {
                            mTag = productTag;
                            BigDecimal attributePrices = NumberUtil.toBigDecimal(mTag.getAttributeValue());
                            amount = amount.add(attributePrices);
                        }
                        price = price.subtract(amount);
                    }
                } else {
                    item.setTags("null");
                }
                // The same price is sent as both the current and the promotional price.
                item.setCurrPrice(price);
                item.setPromotionalPrice(price);
                selfHangOrderItemList.add(item);
            }
            selfHangOrderContent.setHangOrderItems(selfHangOrderItemList);
            // The whole order and its item list travel as one JSON string inside hangOrderTemp.
            // That object is added to a new map copied from the extras, so the extras map itself
            // is not changed.
            hangOrderTemp.setDetails(JsonUtil.getInstance().toJson(selfHangOrderContent));
            String hangOrderTempForPos = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/hangOrder/saveHangOrder");
            Map paramsMap = new HashMap<>(ApiUrlConfig.extras);
            paramsMap.put("hangOrderTemp", hangOrderTemp);
            // The response is mapped to SelfHangOrderTemp, and the caller's tag is passed with the
            // request.
            ApiRequest apiRequest = new ApiRequest<>(hangOrderTempForPos, paramsMap, SelfHangOrderTemp.class, tag);
            PosApplication.getRequestQueue().add(apiRequest);
        }
    }

    /**
     * Prices all products of the receipts sharing this receipt's same id together, using the
     * mode-1 calculator and this receipt's customer, and places the promoted total on this
     * receipt. The other receipts are set to zero and re-saved, and this one is saved last. For
     * example, receipts of 30 and 20 under one id leave this receipt holding the group total and
     * the other holding 0. The same id must have an entry in sameIdMap.
     */
    public static void updateSameIdAmounts(HangReceipt hangReceipt) {
        if (AppSettings.enableTakeoutReceipt && ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            //计算价格
            List<HangReceipt> sameIdHangReceipts = GlobalState.sameIdMap.get(hangReceipt.getSameId());
            List<Product> productList = new ArrayList<>();
            for (HangReceipt sameIdHangReceipt : sameIdHangReceipts) {
                productList.addAll(sameIdHangReceipt.getProducts());
            }
            BigDecimal hangTotalAmount = ManagerHangReceipt.calcPromotionResult(
                    CartCalculator.forMode(1)
                            .calculateDiscount(productList, hangReceipt.getSdkCustomer(), false),
                    productList).getTotalAmount();
            hangReceipt.setAmount(hangTotalAmount);
            //金额更新
            for (HangReceipt sameIdHangReceipt : sameIdHangReceipts) {
                // Receipts are matched by uid, so this receipt is skipped here and saved after the
                // loop.
                if (sameIdHangReceipt.getUid() != hangReceipt.getUid()) {
                    sameIdHangReceipt.setAmount(BigDecimal.ZERO);
                    SelfHangOrderSync.saveHangOrder(sameIdHangReceipt, "ManagerHangReceipt-addHangOrder");
                }
            }
            SelfHangOrderSync.saveHangOrder(hangReceipt, "ManagerHangReceipt-addHangOrder");
        }
    }

    public static void deleteHangOrders(List<HangReceipt> hangReceipts) {
        // Each receipt gets its own delete request, all with the same tag; an empty or null list
        // sends nothing.
        if (ListUtil.isNotEmpty(hangReceipts) && AppSettings.enableTakeoutReceipt && ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            for (HangReceipt hangReceipt : hangReceipts) {
                deleteHangOrderTemp(hangReceipt.getUid(), "delHangOrderTempByUid");
            }
        }
    }

    /**
     * Unlike the other senders, this one is not gated on the takeout setting or on areas, and no
     * response type is given.
     */
    public static void deleteHangOrderTemp(long uid, String tag) {
        String hangOrderTempForPos = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/hangOrder/delHangOrderTempByUid");
        Map paramsMap = new HashMap<>(ApiUrlConfig.extras);
        paramsMap.put("hangOrderUid", uid);
        ApiRequest apiRequest = new ApiRequest<>(hangOrderTempForPos, paramsMap, null, tag);
        PosApplication.getRequestQueue().add(apiRequest);
    }

    /**
     * Copies the customer's fields into a SelfHangCustomer and serializes it, with createdDatetime
     * taking the same created date value. A null customer gives null.
     */
    public static String toCustomerJson(SdkCustomer sdkCustomer) {
        if (sdkCustomer != null) {
            SelfHangCustomer customer = new SelfHangCustomer();
            customer.setNumber(sdkCustomer.getNumber());
            customer.setPoint(sdkCustomer.getPoint());
            customer.setDiscount(sdkCustomer.getDiscount());
            customer.setMoney(sdkCustomer.getMoney());
            customer.setBirthday(sdkCustomer.getBirthday());
            customer.setQq(sdkCustomer.getQq());
            customer.setEmail(sdkCustomer.getEmail());
            customer.setCreatedDate(sdkCustomer.getCreatedDate());
            customer.setRemarks(sdkCustomer.getRemarks());
            customer.setCredit(sdkCustomer.getCredit());
            customer.setCreditLimit(sdkCustomer.getCreditLimit());
            customer.setActive(sdkCustomer.getActive());
            customer.setAccount(sdkCustomer.getAccount());
            customer.setPassword(sdkCustomer.getPassword());
            customer.setCustomerCategoryUId(sdkCustomer.getCustomerCategoryUid());
            customer.setSdkCustomerCategory(sdkCustomer.getSdkCustomerCategory());
            customer.setAddress(sdkCustomer.getAddress());
            customer.setUId(sdkCustomer.getUid());
            customer.setName(sdkCustomer.getName());
            customer.setTel(sdkCustomer.getTel());
            customer.setCreatedDatetime(sdkCustomer.getCreatedDate());
            return JsonUtil.getInstance().toJson(customer);
        }
        return null;
    }


    /**
     * Sends the self-service order number together with the new status.
     */
    public static void updateOrderStatus(String selfOrderNo, int status) {
        if (AppSettings.enableTakeoutReceipt && ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            String paySelfOrder = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/selfServiceOrder/updateSelfServiceOrderStatus");
            Map paramsMap = new HashMap<>(ApiUrlConfig.extras);
            paramsMap.put("orderNo", selfOrderNo);
            paramsMap.put("status", status);
            ApiRequest apiRequest = new ApiRequest<>(paySelfOrder, paramsMap, null, "updateSelfServiceOrderStatus");
            PosApplication.getRequestQueue().add(apiRequest);
        }
    }

    /**
     * Returns the uids to look up for the given receipts: a receipt's self order uids when it has
     * any, and otherwise its own uid. For example, a receipt holding [11, 12] and one with none
     * and uid 5 give [11, 12, 5].
     */
    public static List<Long> getSelfOrderUids(List<HangReceipt> existedHangReceipts) {
        List<Long> hangReceiptUids = new ArrayList<>();
        if (AppSettings.enableTakeoutReceipt && ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            if (ListUtil.isNotEmpty(existedHangReceipts)) {
                for (HangReceipt existedHangReceipt : existedHangReceipts) {
                    if (ListUtil.isNotEmpty(existedHangReceipt.getSelfOrderUids())) {
                        hangReceiptUids.addAll(existedHangReceipt.getSelfOrderUids());
                    } else {
                        hangReceiptUids.add(existedHangReceipt.getUid());
                    }
                }
            }
        }
        return hangReceiptUids;
    }
}
