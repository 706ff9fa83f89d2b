/*
 * Adjusts local product stock and sale history when tickets are sold or reversed, saves tickets
 * with their items, and turns a local Ticket into the SdkTicketAdd form used for upload. Both
 * stock methods subtract quantities when isSub is true and add them otherwise, and pass !isSub to
 * the sale history recorder. buildTicketAdds copies ticket fields, builds the table description
 * and merges shopping card costs by uid. It then hands a one-element list to fillTicketAddItems,
 * which normalises the reversal flag and payment names, loads the stored items by ticket uid and
 * attaches guider data to each item.
 */
package cn.valririo.www.hang;

import android.text.TextUtils;

import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SaleProductHistoryDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.service.guider.GuiderCommissionBuilder;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.SerializeUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.TicketStockFlowDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单同步
 */

public class TicketSync {
    /**
     * Each product takes one of four paths. Without a barcode, only sale history is recorded. A
     * combination product changes the stock of each component. A product with noStock == 1 only
     * records history. Any other product has its own stock read from the database, changed by its
     * quantity, and written back.
     */
    public static void adjustProductStock(List<Product> sdkProducts, boolean isSub) {
        ProductDao productDao = ProductDao.getInstance();
        SaleProductHistoryDao saleProductHistoryDao = SaleProductHistoryDao.getInstance();
        int cnt = sdkProducts.size();

        for (int i = 0; i < cnt; i++) {
            Product product = sdkProducts.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();

            // An empty barcode skips every stock change, so no lookup by uid is attempted for such
            // products.
            if (TextUtils.isEmpty(sdkProduct.getBarcode())) {
                saleProductHistoryDao.recordProduct(product, !isSub);
                continue;
            }

            List<Product> combineProducts = sdkProduct.getCaseProducts();

            if (ListUtil.isNotEmpty(combineProducts)) {
                for (Product cp : combineProducts) {
                    SdkProduct cSdkProduct = cp.getSdkProduct();
                    // A component's need is the parent quantity times the component quantity per
                    // unit, e.g. parent qty 2 and component qty 3 give 6, so stock 10 becomes 4 on
                    // sale or 16 on reversal.
                    BigDecimal needStock = product.getQty().multiply(cp.getQty());
                    // The component stock is taken from the in-memory SdkProduct rather than
                    // re-read from the database. Setting it on the object before the update keeps
                    // the object and the stored value equal.
                    BigDecimal cStock = cSdkProduct.getStock();

                    if (isSub) {
                        cStock = cStock.subtract(needStock);
                    } else {
                        cStock = cStock.add(needStock);
                    }

                    cSdkProduct.setStock(cStock);
                    productDao.updateStock(cSdkProduct.getUid(), cStock);
                }
            } else {
                // 不管理库存的商品只记录销售
                if (sdkProduct.getNoStock() == 1) {
                    saleProductHistoryDao.recordProduct(product, !isSub);
                    continue;
                }

                // Here the stock is read fresh from the database, so a stale in-memory value does
                // not matter, e.g. stored 5 with qty 2 gives 3 when subtracting.
                BigDecimal stock = productDao.getStock(sdkProduct.getUid());

                if (isSub) {
                    stock = stock.subtract(product.getQty());
                } else {
                    stock = stock.add(product.getQty());
                }

                // 2.更新产品库存
                sdkProduct.setStock(stock);
                productDao.updateStock(sdkProduct.getUid(), stock);
            }

            // 3.记录商品销售记录
            saleProductHistoryDao.recordProduct(product, !isSub);
        }
    }

    /**
     * Works on ticket items instead of Product objects. Each item's product is reloaded by uid,
     * its stock is changed by the item quantity, and the whole product row is written back through
     * updateProduct.
     */
    public static void adjustTicketItemStock(List<SdkTicketItem> ticketItems, boolean isSub) {
        ProductDao productDao = ProductDao.getInstance();
        SaleProductHistoryDao saleProductHistoryDao = SaleProductHistoryDao.getInstance();
        int countSale = ticketItems.size();

        for (int i = 0; i < countSale; i++) {
            SdkTicketItem ticketItem = ticketItems.get(i);
            // A blank barcode records only the sale history and leaves stock untouched.
            if (StringUtils.isBlank(ticketItem.getSdkProduct().getBarcode())) {
                saleProductHistoryDao.recordTicketItem(ticketItem, !isSub);
                continue;
            }

            String selectSql = "uid=?";
            String[] selectSqlArgs = {ticketItems.get(i).getSdkProduct().getUid() + ""};

            // When no product with that uid is stored, the item is skipped entirely, and no sale
            // history is recorded for it either.
            SdkProduct peoduct = productDao.queryOneProduct(selectSql, selectSqlArgs);
            if (peoduct != null) {
                BigDecimal stock = peoduct.getStock();

                if (isSub) {
                    stock = stock.subtract(ticketItem.getQuantity());
                } else {
                    stock = stock.add(ticketItem.getQuantity());
                }

                peoduct.setStock(stock);
                productDao.updateProduct(peoduct, 0);

                saleProductHistoryDao.recordTicketItem(ticketItem, !isSub);
            }
        }
    }

    /**
     * The item rows are inserted before the ticket row. fillTicketAddItems later finds items by
     * ticketUid, so both must be saved before a ticket is built for upload.
     */
    public static void saveTicketItems(Ticket ticket, List<SdkTicketItem> ticketItems) {
        TicketItemDao.getInstance().insertItems(ticketItems);
        TicketDao.getInstance().insertTicket(ticket);
    }

    /**
     * 根据sdkTicket来构建出支持接口的List<SdkTicketAdd>
     */
    public static List<SdkTicketAdd> buildTicketAdds(Ticket ticket) {
        List<SdkTicketAdd> sdkTicketAdds = new LinkedList<>();
        SdkTicket sdkTicket = ticket.getSdkTicket();

        SdkTicketAdd sdkTicketAdd = new SdkTicketAdd();
        sdkTicketAdd.setUid(sdkTicket.getUid());
        sdkTicketAdd.setSn(sdkTicket.getSn());
        // The ticket keeps its datetime as text, and it is parsed here into the form SdkTicketAdd
        // holds.
        sdkTicketAdd.setDatetime(DateUtils.parseDateTime(sdkTicket.getDatetime()));
        sdkTicketAdd.setTotalAmount(sdkTicket.getTotalAmount());
        sdkTicketAdd.setTotalProfit(sdkTicket.getTotalProfit());
        sdkTicketAdd.setDiscount(sdkTicket.getDiscount());
        sdkTicketAdd.setRounding(sdkTicket.getRounding());
        sdkTicketAdd.setReversed(sdkTicket.getReversed());// 是否是销售单时，true保存成false，后续有处理
        sdkTicketAdd.setLocked(sdkTicket.getLocked());
        sdkTicketAdd.setRefund(sdkTicket.getRefund());
        // The cashier and customer of the SdkTicket must be present, because their uids are read
        // without a null check.
        sdkTicketAdd.setCashierUid(sdkTicket.getSdkCashier().getUid());
        sdkTicketAdd.setCustomerUid(sdkTicket.getSdkCustomer().getUid());
        sdkTicketAdd.setWebOrderNo(sdkTicket.getWebOrderNo());
        sdkTicketAdd.setSellTicketUid(ticket.getSellTicketUid());
        sdkTicketAdd.setAlreadyCalculatePointToMoney(ticket.getAlreadyCalculatePointToMoney());
        sdkTicketAdd.setCustomerMoney(ticket.getCustomerBalance());
        sdkTicketAdd.setCustomerPoint(ticket.getCustomerPoint());
        sdkTicketAdd.setRemark(ticket.getRemark());
        sdkTicketAdd.setTaxFee(sdkTicket.getTaxFee());
        sdkTicketAdd.setServiceFee(sdkTicket.getServiceFee());
        sdkTicketAdd.setPeopleNum(sdkTicket.getPeopleNum());
        sdkTicketAdd.setSpendOutStore(sdkTicket.getSpendOutStore());

        List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
        String tableCardNo = ticket.getMarkNO();
        TicketOnTable ticketOnTable = null;

        // Uid, name, number and area are taken from the first table only. The card text lists the
        // first table's area name and then every table's name, separated by spaces, e.g. area "A"
        // with tables "1" and "2" gives "A 1 2".
        if (ListUtil.isNotEmpty(tables)) {
            ticketOnTable = new TicketOnTable();
            SdkRestaurantTable firstRt = tables.get(0);
            ticketOnTable.setTableUid(firstRt.getUid());
            ticketOnTable.setTableName(firstRt.getName());
            ticketOnTable.setTableNumber(firstRt.getNumber());
            ticketOnTable.setTableAreaUid(firstRt.getRestaurantAreaUid());

            StringBuilder sb = new StringBuilder(32);
            sb.append(firstRt.getRestaurantAreaName());
            sb.append(' ');
            for (SdkRestaurantTable table : tables) {
                sb.append(table.getName());
                sb.append(' ');
            }

            // The builder always ends with the separator added after the last name, so removing
            // one char drops that trailing space.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            ticketOnTable.setTableCardNo(sb.toString());
        } else if (StringUtils.isValidString(tableCardNo) && !tableCardNo.equals("0")) {
            ticketOnTable = new TicketOnTable();
            ticketOnTable.setTableCardNo(tableCardNo);
        }

        sdkTicketAdd.setTicketOnTable(ticketOnTable);
        sdkTicketAdd.setMoneyFromCustomerPoint(ticket.getAppliedMoneyFromCustomerPoint());
        sdkTicketAdd.setShippingFee(sdkTicket.getShippingFee());

        if (ticket.getSdkGuider() != null) {
            sdkTicketAdd.setGuiderUid(ticket.getSdkGuider().getUid());
        }

        if (!TextUtils.isEmpty(ticket.getExternalOrderNo())) {
            sdkTicketAdd.setExternalOrderNo(ticket.getExternalOrderNo());
        }

        if (!TextUtils.isEmpty(ticket.getLocalOrderNo())) {
            sdkTicketAdd.setLocalOrderNo(ticket.getLocalOrderNo());
        }

        sdkTicketAdd.setSdkTicketpayments(ticket.getSdkTicketpayments());

        // 合并同一购物卡的消费金额
        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();
        // Costs with the same uid are summed into the first one seen, e.g. uid 7 with 10 and 5
        // plus uid 8 with 3 gives [7:15, 8:3]. The first cost objects are changed in place, and
        // the ticket's shopping card list must not be null.
        List<ShoppingCardCost> copy = new ArrayList<>(shoppingCardCostList.size());
        for (ShoppingCardCost cost : shoppingCardCostList) {
            boolean flag = false;

            for (ShoppingCardCost copyOne : copy) {
                if (copyOne.getUid() == cost.getUid()) {
                    copyOne.setAmount(copyOne.getAmount().add(cost.getAmount()));
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                copy.add(cost);
            }
        }

        sdkTicketAdd.setShoppingCardCostList(copy);
        // The merged list also replaces the ticket's own list, so the ticket and the upload object
        // share the same merged entries.
        ticket.setShoppingCardCostList(copy);

        if (ListUtil.isNotEmpty(ticket.getUserTicketTagUids())) {
            sdkTicketAdd.setUserTicketTagUidList(ticket.getUserTicketTagUids());
        }

        sdkTicketAdd.setExtraCharge(ticket.getSurchargeAmount());

        // A stock flow is attached only in the wholesale industry. The warehouse user id is
        // narrowed to int.
        if (GlobalState.isWholesaleIndustry()) {
            TicketStockFlowDto stockFlow = new TicketStockFlowDto();
            stockFlow.setStockFlowType(ticket.getStockFlowType());
            stockFlow.setWarehouseUserId((int) ticket.getWarehouseUserId());
            sdkTicketAdd.setStockFlow(stockFlow);
        }

        sdkTicketAdd.setPrepaidCardCostList(ticket.getPrepaidCardCostList());
        sdkTicketAdd.setHangOrderTempUids(ticket.getHangOrderTempUids());
        sdkTicketAdd.setGratuity(ticket.getSdkTicket().getGratuity());
        sdkTicketAdd.setCreditAmount(ticket.getSdkTicket().getCreditAmount());

        sdkTicketAdds.add(sdkTicketAdd);


        // A new commission builder is made for each call. fillTicketAddItems changes the list in
        // place and returns the same list, so its return value is not needed here.
        GuiderCommissionBuilder builder = new GuiderCommissionBuilder();
        fillTicketAddItems(builder, sdkTicketAdds);

        return sdkTicketAdds;
    }

    /**
     * Each ticket add is completed in place: its reversal value, payment names or codes, items
     * loaded by ticket uid, and guider assignments on those items.
     */
    public static List<SdkTicketAdd> fillTicketAddItems(GuiderCommissionBuilder guiderCommissionBuilder, List<SdkTicketAdd> sdkTicketAdds) {
        for (SdkTicketAdd sdkTicketAdd : sdkTicketAdds) {
            // 反审核情况下，是否反结算
            if (sdkTicketAdd.getReversed() == 1) {
                // A reversed value of 1 is moved into reversedFlag and the field reset to 0. Any
                // other value is left as it is.
                sdkTicketAdd.setReversedFlag(true);
                sdkTicketAdd.setReversed(0);
            }

            List<SdkTicketPayment> ticketPayments = sdkTicketAdd.getSdkTicketpayments();
            for (SdkTicketPayment sdkTicketPayment : ticketPayments) {
                String payMethodName = sdkTicketPayment.getPayMethod();
                Integer payMethod = sdkTicketPayment.getPayMethodCode();
                // Payments with a null or zero code are matched by name, and the three
                // traditional-character names are replaced by their simplified forms. Other names
                // stay unchanged.
                if (payMethod == null || payMethod == 0) {
                    // 繁体支付方式名转为简体
                    if (payMethodName.equals("現金")) {
                        sdkTicketPayment.setPayMethod("现金");
                    }

                    if (payMethodName.equals("儲值卡")) {
                        sdkTicketPayment.setPayMethod("储值卡");
                    }

                    if (payMethodName.equals("銀聯卡") && (payMethod == null || payMethod == 0)) {
                        sdkTicketPayment.setPayMethod("银联卡");
                    }
                } else if (payMethod == -20000 || payMethod == -20001) {
                    sdkTicketPayment.setPayMethodCode(null);
                }
            }

            String selectSql = "ticketUid=?";
            String[] selectArgs = {sdkTicketAdd.getUid() + ""};
            // Items come from the database, not from the ticket object, so they must have been
            // inserted beforehand.
            List<SdkTicketAddItem> ticketAddItems = TicketItemDao.getInstance().queryAddItems(selectSql, selectArgs);

            List<SdkSaleGuider> guiders = sdkTicketAdd.getSaleGuiderList();
            // For a guider list, each guider not already on an item is deep-copied and given
            // commissions computed for that item, so items never share one guider object. The
            // single guiderUid is cleared only when at least one item exists.
            if (ListUtil.isNotEmpty(guiders)) {
                for (SdkTicketAddItem addItem : ticketAddItems) {
                    List<SdkSaleGuider> existsGuiders = addItem.getSdkSaleGuiders();
                    if (existsGuiders == null) {
                        existsGuiders = new ArrayList<>();
                    }

                    for (SdkSaleGuider saleGuider : guiders) {
                        if (!existsGuiders.contains(saleGuider)) {
                            SdkSaleGuider guider = SerializeUtils.deepCopy(saleGuider);
                            guider.setSdkSchemeCommissions(guiderCommissionBuilder.buildCommissionsFromTicketItem(addItem));
                            existsGuiders.add(guider);
                        }
                    }

                    addItem.setSdkSaleGuiders(existsGuiders);

                    sdkTicketAdd.setGuiderUid(null);
                }
            } else {
                Long guiderUid = sdkTicketAdd.getGuiderUid();

                // A nonzero single guider uid is added to each item's list unless it is already
                // there. A null list becomes a one-element array, e.g. [3, 5] with 7 becomes [3,
                // 5, 7], and with 5 stays the same.
                if (guiderUid != null && guiderUid != 0) {
                    for (SdkTicketAddItem addItem : ticketAddItems) {
                        Long[] guiderUidList = addItem.getGuiderUidList();
                        if (guiderUidList == null) {
                            addItem.setGuiderUidList(new Long[]{guiderUid});
                            continue;
                        }

                        boolean exists = false;
                        for (Long g : guiderUidList) {
                            if (g.equals(guiderUid)) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {
                            // The copy is one slot longer, and its last slot, which starts as
                            // null, is filled with the new uid.
                            guiderUidList = Arrays.copyOf(guiderUidList, guiderUidList.length + 1);
                            guiderUidList[guiderUidList.length - 1] = guiderUid;
                            addItem.setGuiderUidList(guiderUidList);
                        }
                    }
                }
            }

            LogUtil2.printLong("XXXXX ticketUid = " + sdkTicketAdd.getUid());
            LogUtil2.printLong("XXXXX ticketAddItems.size = " + ticketAddItems.size());

            // The items are attached only after the guider changes, so the upload carries the
            // updated guider lists.
            sdkTicketAdd.setTicketItems(ticketAddItems);
        }

        return sdkTicketAdds;
    }
}
