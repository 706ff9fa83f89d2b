package cn.valririo.www.hang;

import android.content.Context;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.cart.CartCalculator;
import cn.valririo.www.cart.PromotionGroup;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.AppointmentDao;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HangOrderDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.HangOrderItemDao;
import cn.valririo.www.database.ProductAttributeDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.PromotionComboGroupTable;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.ExchangeTableProtocol;
import cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher;
import cn.valririo.www.hardware.receipt.PreTicketPrinter;
import cn.valririo.www.hardware.receipt.ReceiptJob;
import cn.valririo.www.hardware.receipt.TemplateTicketPrintStrings;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemPackage;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All shown members are static apart from the nested PromotionResult holder, so every method works
 * on the shared GlobalState collections and the DAO singletons rather than on instance state;
 * callers must keep tableUidMap, sameIdMap, hangReceipts and the area tables consistent by going
 * through these methods.
 */
public class ManagerHangReceipt {
  private static final Gson GSON = JsonUtil.getInstance();

  /**
   * Persistence for HangReceipt rows; every insert, update, cnt update, table-uid update and
   * delete done in this class goes either through this field or through
   * HangReceiptDao.getInstance().
   */
  private static HangReceiptDao receiptDao = HangReceiptDao.getInstance();
  private static HangReceipt pendingReceipt;

  /**
   * Registers a brand-new receipt that starts its own group: assigns a show name, inserts the row,
   * and in table mode creates the sameId group, links the sameId to the receipt's tables and
   * updates the matching area table's display state, finally appending the receipt to the flat
   * list. Callers must give the receipt a sameId that no existing group uses, as hangOrder and
   * saveHangOrderLocally do with NumberUtil.nextUid().
   */
  public static void addReceipt(HangReceipt hangReceipt) {
    // Runs before the insert and before the new sameId is linked to the table, so the stored row
    // carries the show name and assignShowName counts only the groups that were already on the
    // table.
    assignShowName(hangReceipt);
    receiptDao.insert(hangReceipt);
    List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
    int cnt = hangReceipt.getCnt();
    String datetime = hangReceipt.getDatetime();
    long sameId = hangReceipt.getSameId();

    // A non-empty area list is what switches the class into table mode; without areas the receipt
    // only goes into the database and the flat list.
    if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
      List<HangReceipt> tmpHangReceipts = new ArrayList<HangReceipt>();
      tmpHangReceipts.add(hangReceipt);
      // The group is created with this receipt alone and put unconditionally, so a sameId that
      // already had a group would lose its earlier receipts from the map.
      GlobalState.sameIdMap.put(sameId, tmpHangReceipts);

      if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
        SdkRestaurantTable comparedSdkRestaurantTable = sdkRestaurantTables.get(0);

        // The sameId list is keyed by the uid of the first table. When the table has none yet, one
        // new list object is stored under every table of the receipt, so for a combined order all
        // those tables share the same list; when a list exists, the sameId is appended only to the
        // first table's list.
        List<Long> sameIds = GlobalState.tableUidMap.get(comparedSdkRestaurantTable.getUid());
        if (sameIds == null) {
          sameIds = new ArrayList<>();
          sameIds.add(sameId);

          for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
            GlobalState.tableUidMap.put(sdkRestaurantTable.getUid(), sameIds);
          }
        } else {
          sameIds.add(sameId);
        }

        // Finds the area that owns the first table; the table objects held by that area are the
        // ones the table screen reads, not the receipt's own table objects.
        SdkRestaurantArea sdkRestaurantArea = null;
        for (SdkRestaurantArea tmpSdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
          if (tmpSdkRestaurantArea.getUid() == comparedSdkRestaurantTable.getRestaurantAreaUid()) {
            sdkRestaurantArea = tmpSdkRestaurantArea;
            break;
          }
        }

        // Without a matching area the method returns before the receipt is added to
        // GlobalState.hangReceipts, although the row and both map entries were already written.
        if (sdkRestaurantArea == null) {
          return;
        }

        List<SdkRestaurantTable> sdkRestaurantTables2 = sdkRestaurantArea.getSdkRestaurantTables();
        // One table: the display state moves NONE to SINGLE (values copied from this receipt),
        // SINGLE to SPLIT (guest count and amount summed), and SPLIT keeps summing. For example, a
        // SINGLE table with 2 guests and 30 that gets a receipt with 3 guests and 20 becomes SPLIT
        // with 5 guests and 50. Tables in any other state only get the service state set.
        if (sdkRestaurantTables.size() == 1) {
          for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables2) {
            if (sdkRestaurantTable.getUid() == comparedSdkRestaurantTable.getUid()) {
              if (sdkRestaurantTable.getShowState() == SdkRestaurantTable.SHOW_STATE_NONE) {
                sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_SINGLE);
                sdkRestaurantTable.setCnt(cnt);
                sdkRestaurantTable.setAmount(hangReceipt.getAmount());
                sdkRestaurantTable.setDatetime(datetime);
                // The table object gets a fresh uid as its sameId here, not the receipt's sameId;
                // the receipt-to-table link lives only in tableUidMap.
                sdkRestaurantTable.setSameId(NumberUtil.nextUid());
                sdkRestaurantTable.setShowName(hangReceipt.getShowName());
              } else if (sdkRestaurantTable.getShowState() == SdkRestaurantTable.SHOW_STATE_SINGLE) {
                sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_SPLIT);
                sdkRestaurantTable.setCnt(cnt + sdkRestaurantTable.getCnt());
                sdkRestaurantTable.setAmount(hangReceipt.getAmount().add(sdkRestaurantTable.getAmount()));
                sdkRestaurantTable.setDatetime(datetime);
                sdkRestaurantTable.setSameId(NumberUtil.nextUid());
              } else if (sdkRestaurantTable.getShowState() == SdkRestaurantTable.SHOW_STATE_SPLIT) {
                sdkRestaurantTable.setCnt(cnt + sdkRestaurantTable.getCnt());
                sdkRestaurantTable.setAmount(hangReceipt.getAmount().add(sdkRestaurantTable.getAmount()));
                sdkRestaurantTable.setDatetime(datetime);
                sdkRestaurantTable.setSameId(NumberUtil.nextUid());
              }
              sdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_ING);
              break;
            }
          }
        } else {
          // Several tables mean a combined order: each matching area table becomes COMBINE, adds
          // this receipt's guests to its count but takes this receipt's amount as its total, and
          // the first table of the receipt is marked host while the others show the host table's
          // name as their combine message.
          for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
            for (SdkRestaurantTable sdkRestaurantTable2 : sdkRestaurantTables2) {
              if (sdkRestaurantTable2.getUid() == sdkRestaurantTable.getUid()) {
                sdkRestaurantTable2.setShowState(SdkRestaurantTable.SHOW_STATE_COMBINE);
                sdkRestaurantTable2.setCnt(sdkRestaurantTable2.getCnt() + cnt);
                sdkRestaurantTable2.setAmount(hangReceipt.getAmount());
                sdkRestaurantTable2.setDatetime(datetime);
                boolean b = comparedSdkRestaurantTable.getUid() == sdkRestaurantTable2.getUid();
                sdkRestaurantTable2.setIsHost(b);
                sdkRestaurantTable2.setCombineMsg(b ? "" : comparedSdkRestaurantTable.getName());
                sdkRestaurantTable2.setServiceState(SdkRestaurantTable.SERVICE_STATE_ING);
                break;
              }
            }
          }
        }
      }
    }

    GlobalState.hangReceipts.add(hangReceipt);
  }

  /**
   * Hangs the current checkout cart locally, as the host device does when managerCommFunction is
   * 0: stamps every cart product with a fresh item uid and the new receipt uid, builds a receipt
   * that starts its own group, registers it with addReceipt, prints it and saves it through
   * SelfHangOrderSync.
   */
  public static void hangOrder(String markNO, SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables, boolean haveToPaid, boolean haveToPrintKitchen) {
    List<Product> result = salesSession.resultPlus;
    SdkCustomer loginMember = salesSession.loginMember;
    List<Product> hangProducts = new ArrayList<>();
    long hangReceiptUid = NumberUtil.nextUid();
    // The session's own Product objects are modified and put into the receipt; the stamped
    // hangReceiptUid is what recalcReceiptsAfterPromotion later uses to route repriced products
    // back to this receipt.
    for (Product product : result) {
      product.setHangItemUid(NumberUtil.nextUid());
      product.setHangReceiptUid(hangReceiptUid);
      hangProducts.add(product);
    }

    String datetime = DateUtils.getNowDateTimeString();

    HangReceipt hangReceipt = new HangReceipt(hangReceiptUid, datetime, markNO, hangProducts, loginMember, sdkRestaurantTables);
    hangReceipt.setAmount(salesSession.amount);
    hangReceipt.setCnt(cnt);
    // A fresh sameId makes this receipt the first and only member of a new group.
    hangReceipt.setSameId(NumberUtil.nextUid());
    hangReceipt.setSdkRestaurantTables(sdkRestaurantTables);
    hangReceipt.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
    hangReceipt.setRemark(salesSession.remark);
    hangReceipt.setSdkGuider(salesSession.guider);
    hangReceipt.setTaxFee(salesSession.discountResult.getTaxFee());
    hangReceipt.setServiceFee(salesSession.discountResult.getServiceFee());
    hangReceipt.setCustomerRewardPoint(salesSession.discountResult.getCustomerRewardPoint());
    hangReceipt.setShowName(salesSession.showName);

    if (salesSession.selfServiceOrder != null) {
      hangReceipt.setSelfOrderNo(salesSession.selfServiceOrder.getOrderNo());
    }

    // A paid hang is stored with flag 5 and status 10; status 10 is one of the three statuses for
    // which printHangReceipt prints the template ticket and the customer receipt. Flag 5 is also
    // the only flag value the socket builders pass on unchanged.
    if (haveToPaid) {
      hangReceipt.setFlag(5);
      hangReceipt.setStatus(10);
    } else {
      hangReceipt.setFlag(0);
    }

    // Snapshot of the session's points, pass-product and coupon choices, taken so they can be
    // reapplied when the receipt is resumed.
    hangReceipt.setCustomerPromotionInfo(buildPromotionInfo(salesSession));
    if (GlobalState.checkoutContext.sellingData.appointment != null) {
      hangReceipt.setAppointmentUid(GlobalState.checkoutContext.sellingData.appointment.getUid());
    }
    hangReceipt.setDiscount(salesSession.entireDiscount);
    // addReceipt must run before printing, since it may assign the show name that buildTicket
    // copies onto the printed ticket.
    addReceipt(hangReceipt);
    // isAdd false lets the kitchen branch run when haveToPrintKitchen is true, and isPaied false
    // means the customer receipt is not skipped for being paid.
    printHangReceipt(hangReceipt, false, false, haveToPrintKitchen);

    SelfHangOrderSync.saveHangOrder(hangReceipt, "ManagerHangReceipt-saveHangOrder");
  }

  /**
   * Registers an order that arrived over the socket as a new group: isAdd false keeps the order's
   * guest count. printReceipt passes its third argument into printHangReceipt's isPaied slot and
   * always asks for kitchen printing.
   */
  public static void addSocketHangOrder(SocketHangOrder socketHangOrder) {
    HangReceipt hangReceipt = socketOrderToReceipt(socketHangOrder, false);
    addReceipt(hangReceipt);
    printReceipt(hangReceipt, false, true);
    SelfHangOrderSync.saveHangOrder(hangReceipt, "ManagerHangReceipt-saveHangOrder");
  }

  /**
   * Adds a receipt to an existing sameId group and reprices the whole group: the combined products
   * of all group members are run through the discount calculation, the results are split back per
   * receipt, and the area table total is rebuilt from this group's new total plus every other
   * group on the table. isAdd picks calculator mode 2 instead of 1. Outside table mode the receipt
   * is only inserted and appended to the flat list.
   */
  private static void mergeReceiptIntoTable(HangReceipt hangReceipt, boolean isAdd) {
    SdkCustomer sdkCustomer = hangReceipt.getSdkCustomer();

    // The row is inserted first so that the later receiptDao.update calls in
    // recalcReceiptsAfterPromotion find it.
    receiptDao.insert(hangReceipt);

    if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
      // The appended receipt carries the target group's sameId; a missing group is created with
      // this receipt alone.
      List<HangReceipt> hangReceipts = GlobalState.sameIdMap.get(hangReceipt.getSameId());
      if (hangReceipts == null) {
        hangReceipts = new ArrayList<>();
        hangReceipts.add(hangReceipt);

        GlobalState.sameIdMap.put(hangReceipt.getSameId(), hangReceipts);
      } else {
        hangReceipts.add(hangReceipt);
      }

      List<Product> resultPlus = new LinkedList<>();
      // The session's expected combo promotions are replaced with an empty list and refilled by
      // mergeExpectPromotions from every group member, so the discount calculation sees the combos
      // already stored on the hung receipts; whatever the session held before is lost.
      GlobalState.checkoutContext.sellingData.expectPromotions = new ArrayList<>(1);

      // Each product is re-stamped with the uid of the receipt that holds it, because the repriced
      // products are later matched back to receipts only by hangReceiptUid.
      for (HangReceipt hangReceipt1 : hangReceipts) {
        List<Product> products = hangReceipt1.getProducts();
        for (Product product : products) {
          product.setHangReceiptUid(hangReceipt1.getUid());
        }

        resultPlus.addAll(products);
        // The first customer found in group order is the one the whole group is priced for.
        if (sdkCustomer == null && hangReceipt1.getSdkCustomer() != null) {
          sdkCustomer = hangReceipt1.getSdkCustomer();
        }

        mergeExpectPromotions(hangReceipt1);
      }

      DiscountCalculation discountCalculation = (isAdd ? CartCalculator.forMode(2) :
              CartCalculator.forMode(1)).calculateDiscount(
              resultPlus, sdkCustomer, false);
      PromotionResult promotionResult = calcPromotionResult(discountCalculation, resultPlus);
      LogUtil2.printLong("refreshPromotionResults amount = " + promotionResult.getTotalAmount());

      SdkRestaurantArea sdkRestaurantArea = null;

      // Passing null as the old product makes this a pure redistribution: every receipt gets its
      // repriced products and product-sum amount, fees are zeroed, and the first receipt absorbs
      // the group's tax and service fee.
      recalcReceiptsAfterPromotion(hangReceipts, null, promotionResult);

      GlobalState.sameIdMap.put(hangReceipt.getSameId(), hangReceipts);

      // Receipts left without any product after repricing are logged with operation code 3001; the
      // uids are joined with commas and the trailing comma is removed before the prefix is added.
      StringBuffer sb = new StringBuffer(128);
      for (HangReceipt receipt : hangReceipts) {
        if (ListUtil.isEmpty(receipt.getProducts())) {
          sb.append(receipt.getUid());
          sb.append(',');
        }
      }

      if (sb.length() > 0) {
        sb.deleteCharAt(sb.length() - 1);
        // The prefix text differs only by whether this device runs with managerCommFunction 0 or
        // any other value.
        if (AppSettings.managerCommFunction == 0) {
          sb.insert(0, "\u4e3b\u673a\u7ed3\u675f\u8ffd\u52a0\u6302\u5355[");
        } else {
          sb.insert(0, "\u5206\u673a\u7ed3\u675f\u8ffd\u52a0\u6302\u5355[");
        }

        OperateLogger.writeOperateLog(sb.append("]\u5355\u636e\u5546\u54c1\u4e3a\u7a7a").toString(), "3001", null, "");
      }

      List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
      // The receipt must carry at least one table here, since its first table decides both the
      // area and the sameId list.
      SdkRestaurantTable comparedSdkRestaurantTable = sdkRestaurantTables.get(0);
      for (SdkRestaurantArea tmpSdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
        if (tmpSdkRestaurantArea.getUid() == comparedSdkRestaurantTable.getRestaurantAreaUid()) {
          sdkRestaurantArea = tmpSdkRestaurantArea;
          break;
        }
      }

      if (sdkRestaurantArea == null) {
        return;
      }

      // The table total starts from this group's repriced total and adds the stored amounts of the
      // receipts of every other group on the table; receipts of this group are skipped because
      // they are already in the repriced total. For example a new group total of 80 with another
      // group holding 20 and 15 gives 115. The table must already have a sameId list, as
      // addReceipt creates.
      List<Long> sameIds = GlobalState.tableUidMap.get(comparedSdkRestaurantTable.getUid());
      BigDecimal tableAmount = promotionResult.getTotalAmount().add(BigDecimal.ZERO);
      for (Long sameId : sameIds) {
        hangReceipts = GlobalState.sameIdMap.get(sameId);
        for (HangReceipt receipt : hangReceipts) {
          if (receipt.getSameId() != hangReceipt.getSameId()) {
            tableAmount = tableAmount.add(receipt.getAmount());
          }
        }
      }

      List<SdkRestaurantTable> sdkRestaurantTables2 = sdkRestaurantArea.getSdkRestaurantTables();
      // With one table only that table is updated; with several tables each matching area table
      // receives the same combined total.
      if (sdkRestaurantTables.size() == 1) {
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables2) {
          if (sdkRestaurantTable.getUid() == comparedSdkRestaurantTable.getUid()) {
            sdkRestaurantTable.setAmount(tableAmount);
            LogUtil2.printLong("sdkRestaurantTable.setAmount = " + tableAmount);
            break;
          }
        }
      } else {
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
          for (SdkRestaurantTable sdkRestaurantTable2 : sdkRestaurantTables2) {
            if (sdkRestaurantTable2.getUid() == sdkRestaurantTable.getUid()) {
              sdkRestaurantTable2.setAmount(tableAmount);
              LogUtil2.printLong("areaTable.setAmount = " + tableAmount);
              break;
            }
          }
        }
      }

      // Only this temporary list is emptied; the receipts keep the product lists they were given
      // during redistribution.
      resultPlus.clear();
    }

    // The appended receipt joins the flat list in both modes.
    GlobalState.hangReceipts.add(hangReceipt);
  }

  /**
   * Appends the current cart to an existing receipt's group locally: the new receipt copies the
   * target's mark, tables, guest count, sameId and flag, gets status 9 and the session's totals,
   * is printed, then merged and repriced with the group by mergeReceiptIntoTable, and finally the
   * group's amounts are synced through SelfHangOrderSync.
   */
  public static void appendToReceipt(HangReceipt hangReceipt, SalesSession salesSession, boolean haveToPrintKitchen) {
    List<Product> productList = new ArrayList<Product>();
    for (Product product : salesSession.resultPlus) {
      // Only the item uid is stamped here; mergeReceiptIntoTable sets the receipt uid on every
      // product of the group before repricing.
      product.setHangItemUid(NumberUtil.nextUid());
      productList.add(product);
    }
    SdkCustomer customer = salesSession.loginMember;

    LogUtil2.printLong("addHangeReceipt targetHangReceipt.uid = " + hangReceipt.getUid());
    HangReceipt hangReceipt1 = new HangReceipt(NumberUtil.nextUid(), DateUtils.getNowDateTimeString(), hangReceipt.getMarkNO(), productList, customer,
            hangReceipt.getSdkRestaurantTables());

    hangReceipt1.setAmount(salesSession.amount);

    long sameId = hangReceipt.getSameId();
    // The appended receipt carries the target's guest count, whereas appendSocketHangOrder sets 0
    // for appended socket orders.
    hangReceipt1.setCnt(hangReceipt.getCnt());
    hangReceipt1.setSameId(sameId);
    hangReceipt1.setFlag(hangReceipt.getFlag());
    // Status 9 falls into the NORMAL kitchen order state in printHangReceipt and is one of the
    // statuses that also print the template ticket and customer receipt.
    hangReceipt1.setStatus(9);
    hangReceipt1.setRemark(salesSession.remark);
    hangReceipt1.setSdkGuider(salesSession.guider);
    hangReceipt1.setTaxFee(salesSession.discountResult.getTaxFee());
    hangReceipt1.setServiceFee(salesSession.discountResult.getServiceFee());
    hangReceipt1.setCustomerRewardPoint(salesSession.discountResult.getCustomerRewardPoint());
    hangReceipt1.setShowName(salesSession.showName);

    if (salesSession.selfServiceOrder != null) {
      hangReceipt1.setSelfOrderNo(salesSession.selfServiceOrder.getOrderNo());
    }

    hangReceipt1.setDiscount(salesSession.entireDiscount);

    LogUtil2.printLong("hangReceipt.sameId = " + hangReceipt1.getSameId());
    // Printing happens before the merge, so the printout shows the session's amount for the new
    // items, not the group's repriced figures.
    printHangReceipt(hangReceipt1, false, false, haveToPrintKitchen);
    mergeReceiptIntoTable(hangReceipt1, false);

    SelfHangOrderSync.updateSameIdAmounts(hangReceipt1);
  }

  /**
   * Socket counterpart of appendToReceipt: the order is converted with isAdd true, which already
   * zeroes the guest count so the appended part adds no guests, marked status 9, printed, and
   * merged into its group with calculator mode 2.
   */
  public static void appendSocketHangOrder(SocketHangOrder socketHangOrder) {
    HangReceipt hangReceipt = socketOrderToReceipt(socketHangOrder, true);
    hangReceipt.setCnt(0);
    hangReceipt.setStatus(9);

    LogUtil2.printLong("addHangReceipt.sameId = " + hangReceipt.getSameId());
    printReceipt(hangReceipt, false, true);
    mergeReceiptIntoTable(hangReceipt, true);

    SelfHangOrderSync.updateSameIdAmounts(hangReceipt);
  }

  /**
   * Builds one combined view of a group for checkout or printing. Identity fields (uid, sameId,
   * mark, tables, date, guest count, flag, appointment, discount) come from the first receipt,
   * products are deep copies so edits to the view leave the originals alone, amounts, tax, service
   * fees and reward points are summed with null fees skipped, and the first non-null customer is
   * used. Returns null for a null or empty list.
   */
  public static HangReceipt mergeReceipts(List<HangReceipt> hangReceipts) {
    if (hangReceipts != null && hangReceipts.size() > 0) {
      HangReceipt result = new HangReceipt();
      HangReceipt firstHangReceipt = hangReceipts.get(0);

      result.setCnt(firstHangReceipt.getCnt());
      result.setDatetime(firstHangReceipt.getDatetime());
      result.setMarkNO(firstHangReceipt.getMarkNO());
      result.setSameId(firstHangReceipt.getSameId());
      result.setSdkCustomer(firstHangReceipt.getSdkCustomer());
      result.setSdkRestaurantTables(firstHangReceipt.getSdkRestaurantTables());
      result.setTableUids(firstHangReceipt.getTableUids());

      result.setUid(firstHangReceipt.getUid());

      result.setProducts(new LinkedList<Product>());

      BigDecimal totalAmount = BigDecimal.ZERO;
      SdkGuider lastGuider = null;
      StringBuilder sb = new StringBuilder(256);
      BigDecimal totalTaxFee = BigDecimal.ZERO;
      BigDecimal totalServiceFee = BigDecimal.ZERO;
      BigDecimal customerRewardPoint = BigDecimal.ZERO;

      // Collects the uid of every merged receipt, in input order, so the combined view still knows
      // which receipts it stands for.
      List<Long> selfOrderUids = new ArrayList<>(hangReceipts.size());
      result.setSelfOrderUids(selfOrderUids);

      for (HangReceipt hangReceipt : hangReceipts) {
        selfOrderUids.add(hangReceipt.getUid());
        totalAmount = totalAmount.add(hangReceipt.getAmount());
        // The first receipt's customer wins; a later receipt's customer is used only while none
        // has been found.
        if (result.getSdkCustomer() == null && hangReceipt.getSdkCustomer() != null) {
          result.setSdkCustomer(hangReceipt.getSdkCustomer());
        }

        List<Product> products = hangReceipt.getProducts();
        for (Product product : products) {
          result.getProducts().add(product.deepCopy());
        }

        // Non-blank remarks are joined with commas; for example "no ice", " " and "spicy" give "no
        // ice,spicy" once the trailing comma is removed below.
        String remark = hangReceipt.getRemark();
        if (remark != null && remark.trim().length() > 0) {
          sb.append(remark).append(",");
        }

        // The last receipt that has a guider decides the guider of the combined view.
        SdkGuider sdkGuider = hangReceipt.getSdkGuider();
        if (sdkGuider != null) {
          lastGuider = sdkGuider;
        }


        BigDecimal taxFee2 = hangReceipt.getTaxFee();
        BigDecimal serviceFee2 = hangReceipt.getServiceFee();

        if (taxFee2 != null) {
          totalTaxFee = totalTaxFee.add(taxFee2);
        }

        if (serviceFee2 != null) {
          totalServiceFee = totalServiceFee.add(serviceFee2);
        }

        BigDecimal tmpCustomerRewardPoint = hangReceipt.getCustomerRewardPoint();
        if (tmpCustomerRewardPoint != null) {
          customerRewardPoint = customerRewardPoint.add(tmpCustomerRewardPoint);
        }
      }

      if (sb.length() > 0) {
        sb.delete(sb.length() - 1, sb.length());
      }

      result.setRemark(sb.toString());

      // When the new object carries no cashier uid, the first receipt's cashier is used.
      if (result.getCashierUid() == 0) {
        result.setCashierUid(firstHangReceipt.getCashierUid());
      }

      result.setAmount(totalAmount);
      // Expected promotions come from the current checkout session rather than from the receipts,
      // so anything that must appear here has to be in sellingData.expectPromotions before this
      // call, as mergeExpectPromotions arranges during a group merge.
      result.setExpectPromotions(GlobalState.checkoutContext.sellingData.expectPromotions);
      result.setSdkGuider(lastGuider);
      result.setTaxFee(totalTaxFee);
      result.setServiceFee(totalServiceFee);
      result.setCustomerRewardPoint(customerRewardPoint);
      result.setFlag(firstHangReceipt.getFlag());


      // The first receipt's show name is written onto the first table of the combined view's table
      // list.
      List<SdkRestaurantTable> tables = result.getSdkRestaurantTables();
      if (ListUtil.isNotEmpty(tables)) {
        SdkRestaurantTable table = tables.get(0);
        table.setShowName(firstHangReceipt.getShowName());
      }

      result.setAppointmentUid(firstHangReceipt.getAppointmentUid());
      result.setDiscount(firstHangReceipt.getDiscount());

      return result;
    }
    return null;
  }

  /**
   * Deletes receipts in mark-number mode, matching entries of the flat list by markNO, ignoring
   * case. With attachedOnTable every entry with the same mark goes; otherwise only the first entry
   * with the same mark and datetime. Matching rows and their hangOrderItem rows are deleted and
   * the entries leave the flat list; sameIdMap and tableUidMap are not touched.
   */
  public static void removeHangReceipts(List<HangReceipt> hangReceipts, boolean attachedOnTable) {
    for (HangReceipt hangReceipt : hangReceipts) {
      String markNO = hangReceipt.getMarkNO();
      String datetime = hangReceipt.getDatetime();

      List<HangReceipt> tmpHangReceipts = new ArrayList<HangReceipt>();
      for (HangReceipt tmpHangReceipt : GlobalState.hangReceipts) {
        if (attachedOnTable) {
          if (tmpHangReceipt.getMarkNO().equalsIgnoreCase(markNO)) {
            tmpHangReceipts.add(tmpHangReceipt);
          }
        } else {
          if (tmpHangReceipt.getMarkNO().equalsIgnoreCase(markNO) && tmpHangReceipt.getDatetime().equals(datetime)) {
            tmpHangReceipts.add(tmpHangReceipt);
            break;
          }
        }
      }

      if (tmpHangReceipts.size() > 0) {
        for (HangReceipt tmpHangReceipt : tmpHangReceipts) {
          receiptDao.delete(tmpHangReceipt);
          // Item rows are removed by the receipt uid they point to, so no orphaned items remain
          // for the deleted receipt.
          EncryptedDbHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + tmpHangReceipt.getUid()});
        }
        GlobalState.hangReceipts.removeAll(tmpHangReceipts);
      }
    }
  }

  /**
   * Cancels one receipt of a group and always updates the table display afterwards.
   */
  public static void removeReceipt(HangReceipt cancelHangReceipt, boolean isAdd) {
    removeReceiptFromTable(cancelHangReceipt, isAdd, true);
  }

  /**
   * Cancels one receipt out of its sameId group. A group of one is deleted outright through
   * deleteHangReceipts; otherwise the receipt's guests may move to the second group member, its
   * rows are deleted, the remaining members are repriced together and written back, and, when
   * attachedOnTable is true, the table amounts and guest counts are updated. The group must exist
   * in sameIdMap.
   */
  public static void removeReceiptFromTable(HangReceipt cancelHangReceipt, boolean isAdd, boolean attachedOnTable) {
    long sameId = cancelHangReceipt.getSameId();
    List<HangReceipt> hangReceipts = GlobalState.sameIdMap.get(sameId);
    boolean cntMoved = false;

    // The last receipt of a group takes the whole group with it, which also clears or rebalances
    // the table.
    if (hangReceipts.size() == 1) {
      deleteHangReceipts(hangReceipts);
      return;
    } else if (hangReceipts.size() > 1) {
      // A cancelled receipt that holds guests hands its count to the second group member. For a
      // group [A with 4 guests, B, C] cancelling A gives B 4 guests and cntMoved true, so the
      // table count is not reduced later; if the cancelled receipt is itself the second member,
      // cntMoved stays false and its guests are subtracted from the table.
      if (cancelHangReceipt.getCnt() != 0) {
        HangReceipt hangReceipt2 = hangReceipts.get(1);
        hangReceipt2.setCnt(cancelHangReceipt.getCnt());
        cntMoved = hangReceipt2.getUid() != cancelHangReceipt.getUid();

        receiptDao.updateCnt(hangReceipt2);

        if (hangReceipts.size() > 2) {
          for (int i = 2; i < hangReceipts.size(); ++i) {
            HangReceipt hangReceipt = hangReceipts.get(i);
          }
        }
      }
    }

    // The receipt row and its item rows are deleted before the in-memory group is changed.
    receiptDao.delete(cancelHangReceipt);
    EncryptedDbHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + cancelHangReceipt.getUid()});

    List<HangReceipt> delHangReceipts = new ArrayList<>();
    // Removal is by uid rather than object identity, so a different instance of the same receipt
    // is removed too.
    for (HangReceipt hangReceipt : hangReceipts) {
      if (hangReceipt.getUid() == cancelHangReceipt.getUid()) {
        delHangReceipts.add(hangReceipt);
      }
    }
    hangReceipts.removeAll(delHangReceipts);

    GlobalState.sameIdMap.put(sameId, hangReceipts);

    List<SdkRestaurantTable> sdkRestaurantTables = cancelHangReceipt.getSdkRestaurantTables();
    SdkRestaurantArea sdkRestaurantArea = null;
    // The area comes from the cancelled receipt's first table; with no matching area the method
    // returns after the deletion but before repricing the rest of the group.
    for (SdkRestaurantArea tmpSdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
      if (tmpSdkRestaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
        sdkRestaurantArea = tmpSdkRestaurantArea;
        break;
      }
    }

    if (sdkRestaurantArea == null) {
      return;
    }

    // The remaining members' products are combined and re-stamped with their receipt uid so the
    // repriced products can be split back per receipt.
    List<Product> p3 = new LinkedList<>();
    SdkCustomer sdkCustomer = null;
    for (HangReceipt hangReceipt : hangReceipts) {
      List<Product> products = hangReceipt.getProducts();
      for (Product product : products) {
        product.setHangReceiptUid(hangReceipt.getUid());
      }

      p3.addAll(products);
      // The first remaining receipt with a customer decides the customer used for pricing.
      if (sdkCustomer == null && hangReceipt.getSdkCustomer() != null) {
        sdkCustomer = hangReceipt.getSdkCustomer();
      }
    }

    DiscountCalculation discountCalculation = (isAdd ? CartCalculator.forMode(2) :
            CartCalculator.forMode(1)).calculateDiscount(p3, sdkCustomer, false);
    PromotionResult promotionResult = calcPromotionResult(discountCalculation, p3);
    LogUtil2.printLong("refreshPromotionResults amount = " + String.valueOf(promotionResult.getTotalAmount()));

    // Each remaining receipt gets exactly the repriced products stamped with its uid and their
    // summed amount; unlike recalcReceiptsAfterPromotion no tax or service fee is added, and the
    // item rows are rewritten through HangOrderItemDao as well as the receipt row.
    for (HangReceipt hangReceipt : hangReceipts) {
      long hangReceiptUid = hangReceipt.getUid();

      List<Product> p5 = new ArrayList<>(10);
      BigDecimal amount = BigDecimal.ZERO;
      for (Product product : promotionResult.getProducts()) {
        if (product.getHangReceiptUid() == hangReceiptUid) {
          p5.add(product);
          amount = amount.add(product.getAmount());
        }
      }
      hangReceipt.setProducts(p5);
      hangReceipt.setAmount(amount);

      receiptDao.update(hangReceipt);
      HangOrderItemDao.getInstance().updateProducts(hangReceipt);
    }

    GlobalState.sameIdMap.put(cancelHangReceipt.getSameId(), hangReceipts);
    // With attachedOnTable false the table display is left as it was.
    if (!attachedOnTable) {
      return;
    }

    for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
      List<Long> sameIds = GlobalState.tableUidMap.get(sdkRestaurantTable.getUid());
      List<SdkRestaurantTable> sdkRestaurantTables2 = sdkRestaurantArea.getSdkRestaurantTables();

      // If this group is the only one on the table, the table shows the repriced total. Otherwise
      // cancelled guests not moved to another receipt of the group are subtracted, and the amount
      // is summed over all groups on the table. Example: 6 guests minus a cancelled receipt of 2
      // whose guests were not moved gives 4. Every sameId in the table's list
      // must have a group in sameIdMap.
      if (sameIds.size() == 1) {
        for (SdkRestaurantTable areaTable : sdkRestaurantTables2) {
          if (areaTable.getUid() == sdkRestaurantTable.getUid()) {
            areaTable.setAmount(promotionResult.getTotalAmount());
          }
        }
      } else if (sameIds.size() > 1) {
        for (SdkRestaurantTable areaTable : sdkRestaurantTables2) {
          if (areaTable.getUid() == sdkRestaurantTable.getUid()) {
            areaTable.setCnt(areaTable.getCnt() - (cntMoved ? 0 : cancelHangReceipt.getCnt()));
            BigDecimal amount1 = BigDecimal.ZERO;
            for (Long sameId1 : sameIds) {
              List<HangReceipt> hangReceipts1 = GlobalState.sameIdMap.get(sameId1);
              for (HangReceipt hangReceipt : hangReceipts1) {
                amount1 = amount1.add(hangReceipt.getAmount());
              }
            }
            areaTable.setAmount(amount1);
          }
        }
      }
    }
  }

  /**
   * Deletes whole groups: for each given receipt, every member of its sameId group is removed from
   * the database and the flat list and the group leaves sameIdMap. Each table of the receipt is
   * then updated: a table with only this group is reset to empty and dropped from tableUidMap, and
   * a table shared with other groups loses this receipt's guests and this sameId from its list.
   */
  public static void deleteHangReceipts(List<HangReceipt> hangReceipts) {
    for (HangReceipt hangReceipt : hangReceipts) {
      long sameId = hangReceipt.getSameId();

      List<HangReceipt> delHangReceipts = GlobalState.sameIdMap.get(sameId);

      // A group that is already gone is skipped, so passing several receipts of the same group, as
      // removeBySameIds does, deletes it only once.
      if (ListUtil.isNotEmpty(delHangReceipts)) {
        LogUtil2.printLong("delHangReceipts.size = " + delHangReceipts.size());
        for (HangReceipt delHangReceipt : delHangReceipts) {
          receiptDao.delete(delHangReceipt);
          EncryptedDbHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + delHangReceipt.getUid()});
        }

        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        SdkRestaurantArea sdkRestaurantArea = null;
        for (SdkRestaurantArea tmpSdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
          if (tmpSdkRestaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
            sdkRestaurantArea = tmpSdkRestaurantArea;
            break;
          }
        }

        // With no matching area the method returns at once: later receipts in the argument are not
        // processed and the maps keep this group, although its rows were already deleted.
        if (sdkRestaurantArea == null) {
          return;
        }

        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
          List<Long> sameIds = GlobalState.tableUidMap.get(sdkRestaurantTable.getUid());
          // A table with no sameId list is left untouched.
          if (sameIds == null) {
            continue;
          }

          List<SdkRestaurantTable> sdkRestaurantTables2 = sdkRestaurantArea.getSdkRestaurantTables();

          // The only group on the table: the table returns to the empty display state with sameId
          // -1 and its map entry is removed.
          if (sameIds.size() == 1) {
            for (SdkRestaurantTable areaTable : sdkRestaurantTables2) {
              if (areaTable.getUid() == sdkRestaurantTable.getUid()) {
                areaTable.setAmount(BigDecimal.ZERO);
                areaTable.setCnt(0);
                areaTable.setDatetime("");
                areaTable.setSameId(-1);
                areaTable.setShowState(SdkRestaurantTable.SHOW_STATE_NONE);
                areaTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_NONE);
                areaTable.setShowName("");
              }
            }

            GlobalState.tableUidMap.remove(sdkRestaurantTable.getUid());
          } else if (sameIds.size() > 1) {
            for (SdkRestaurantTable areaTable : sdkRestaurantTables2) {
              if (areaTable.getUid() == sdkRestaurantTable.getUid()) {
                // The receipt's own guest count is subtracted, not the group's sum.
                areaTable.setCnt(areaTable.getCnt() - hangReceipt.getCnt());
                // When exactly one other group remains, the table takes that group's summed amount
                // and first show name and shows SINGLE, unless it is a web order table. For
                // example a table with 6 guests losing a group of 2, with the other group holding
                // 30 and 12, ends with 4 guests, 42 and SINGLE. With three or more groups only the
                // count changes here.
                if (sameIds.size() == 2) {
                  long otherSameId = -1;
                  for (Long tmpSameId : sameIds) {
                    if (hangReceipt.getSameId() != tmpSameId) {
                      otherSameId = tmpSameId;
                      break;
                    }
                  }

                  List<HangReceipt> tmpHangReceipts = GlobalState.sameIdMap.get(otherSameId);
                  BigDecimal bigDecimal = BigDecimal.ZERO;
                  for (HangReceipt tmpHangReceipt : tmpHangReceipts) {
                    bigDecimal = bigDecimal.add(tmpHangReceipt.getAmount());
                  }

                  if (ListUtil.isNotEmpty(tmpHangReceipts)) {
                    areaTable.setShowName(tmpHangReceipts.get(0).getShowName());
                  }

                  areaTable.setAmount(bigDecimal);

                  if (areaTable.getShowState() != SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                    areaTable.setShowState(SdkRestaurantTable.SHOW_STATE_SINGLE);
                  }
                }
              }
            }

            // The long boxes to Long, so this removes the sameId value from the list rather than
            // an element at an index.
            sameIds.remove(hangReceipt.getSameId());
          }
        }

        GlobalState.sameIdMap.remove(hangReceipt.getSameId());
        GlobalState.hangReceipts.removeAll(delHangReceipts);
      }
    }
  }

  /**
   * Removes the groups with the given sameIds and reports whether anything was removed. In table
   * mode the whole groups are deleted and SelfHangOrderSync is told; in mark-number mode the
   * receipts with those sameIds are collected together with every other flat-list entry sharing
   * their mark. Unless skipPrint, a merged view is printed with status 1, after which the rows are
   * deleted and the receipts leave the flat list.
   */
  public static final boolean removeBySameIds(List<Long> sameIds, boolean skipPrint) {
    List<HangReceipt> delete = new ArrayList<>(10);
    if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
      for (Long sameId : sameIds) {
        // Every listed sameId must have a group in sameIdMap, since its list is added wholesale.
        delete.addAll(GlobalState.sameIdMap.get(sameId));
      }
      deleteHangReceipts(delete);
      SelfHangOrderSync.deleteHangOrders(delete);
    } else {
      for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
        if (sameIds.contains(hangReceipt.getSameId()) && !delete.contains(hangReceipt)) {
          delete.add(hangReceipt);
        }
      }

      // Receipts under the same mark but another sameId are pulled in, so a mark is cleared as a
      // whole in mark-number mode.
      List<HangReceipt> list2 = new ArrayList<>(10);
      for (HangReceipt hangReceipt : delete) {
        String markNO = hangReceipt.getMarkNO();
        for (HangReceipt tmpHangReceipt : GlobalState.hangReceipts) {
          if (!delete.contains(tmpHangReceipt) && markNO.equals(tmpHangReceipt.getMarkNO())) {
            list2.add(tmpHangReceipt);
          }
        }
      }

      delete.addAll(list2);
    }

    if (ListUtil.isNotEmpty(delete) && !skipPrint) {
      // Status 1 makes printHangReceipt send the kitchen a DEL order state with refund 1, and it
      // is outside the statuses that print a customer receipt.
      HangReceipt mergeReceipts = mergeReceipts(delete);
      mergeReceipts.setStatus(1);
      printReceipt(mergeReceipts, false, false);
    }

    // In table mode these rows were already deleted by deleteHangReceipts; the delete is issued
    // again for each receipt.
    for (HangReceipt hangReceipt : delete) {
      LogUtil2.printLong("removeHangReceiptBySameIds delHangReceipt");
      HangReceiptDao.getInstance().delete(hangReceipt);
    }
    GlobalState.hangReceipts.removeAll(delete);
    boolean result = ListUtil.isNotEmpty(delete);

    delete.clear();

    return result;
  }

  /**
   * Builds a KitchenOrder for one printer and hands it to PrintService. Lines come from products
   * when that list is non-empty, otherwise from ticket items. The order uid, order state, customer
   * summary and table or number label are then derived from the ticket and the requested
   * orderState.
   */
  public static void printKitchenOrder(Ticket ticket, List<Product> products, List<SdkTicketItem> sdkTicketItems, long printerUid, int orderState, String CID, String edition) {
    final SdkTicket sdkTicket = ticket.getSdkTicket();

    // A Stack is used only as a list here; items are added in input order.
    List<SdkKitchenProductItem> productItems = new Stack<SdkKitchenProductItem>();
    LogUtil2.printLong("products = " + products);
    LogUtil2.printLong("ticketItems = " + sdkTicketItems);

    if (products != null && products.size() > 0) {
      LogUtil2.printLong("products.size = " + products.size());
      for (Product product : products) {
        SdkKitchenProductItem productItem = new SdkKitchenProductItem();
        SdkProduct sdkProduct = product.getSdkProduct();

        long hangItemUid = product.getHangItemUid();
        // Products that never got an item uid get a fresh one, so every kitchen line has a
        // non-zero uid.
        if (hangItemUid == 0) {
          hangItemUid = NumberUtil.nextUid();
        }

        productItem.setUid(hangItemUid);
        productItem.setName(SellingManager.getProductName(sdkProduct, true));

        productItem.setPrice(product.getAmount());
        // Deleted lines print quantity 0; a return prints the removed amount, old minus current,
        // so an old 5 now 3 prints 2; any other state prints the current quantity.
        if (orderState == KitchenOrder.ORDER_STATE_DEL_BY_ITEM || orderState == KitchenOrder.ORDER_STATE_DEL_ITEM) {
          productItem.setQty(BigDecimal.ZERO);
        } else if (orderState == KitchenOrder.ORDER_STATE_RETURN_ITEM) {
          productItem.setQty(product.getOldQty().subtract(product.getQty()));
        } else {
          productItem.setQty(product.getQty());
        }

        productItem.setRemarks(product.getRemarks());
        productItem.setSdkProductAttributes(product.getTags());
        productItem.setOrderUid(sdkTicket.getUid());

        productItem.setDatetime(sdkTicket.getDatetime());
        productItem.setProductUid(sdkProduct.getUid());


        // For combo items the combo name is looked up among the checkout's combo groups by the
        // product's promotion uid; no match leaves the name unset.
        if (product.getDiscountTypes() != null && product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && ListUtil.isNotEmpty(GlobalState.checkoutContext.comboGroups)) {
          long comboUid = product.getPromotionUid();
          LogUtil2.printLong("XXX111 comboUid = " + comboUid);
          SdkPromotionComboGroup sdkPromotionComboGroup = null;
          for (SdkPromotionComboGroup tmpSdkPromotionComboGroup : GlobalState.checkoutContext.comboGroups) {
            if (tmpSdkPromotionComboGroup.getSdkPromotionRule().getUid() == comboUid) {
              sdkPromotionComboGroup = tmpSdkPromotionComboGroup;
              break;
            }
          }

          if (sdkPromotionComboGroup != null) {
            productItem.setComboName(sdkPromotionComboGroup.getComboName());
          }
        }

        productItems.add(productItem);
      }
    } else if (sdkTicketItems != null && sdkTicketItems.size() > 0) {
      LogUtil2.printLong("ticketItems.size = " + sdkTicketItems.size());
      for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
        SdkKitchenProductItem productItem = new SdkKitchenProductItem();
        SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();

        long uid = sdkTicketItem.getUid();
        if (uid == 0) {
          uid = NumberUtil.nextUid();
        }
        productItem.setUid(uid);
        productItem.setName(sdkProduct.getName());

        productItem.setPrice(sdkTicketItem.getTotalAmount());
        if (orderState == KitchenOrder.ORDER_STATE_DEL_BY_ITEM || orderState == KitchenOrder.ORDER_STATE_DEL_ITEM) {
          productItem.setQty(BigDecimal.ZERO);
        } else if (orderState == KitchenOrder.ORDER_STATE_RETURN_ITEM) {
          productItem.setQty(sdkTicketItem.getOldQty().subtract(sdkTicketItem.getQuantity()));
        } else {
          productItem.setQty(sdkTicketItem.getQuantity());
        }

        productItem.setRemarks(sdkTicketItem.getRemarks());
        productItem.setSdkProductAttributes(sdkTicketItem.getSdkProductAttributes());
        productItem.setOrderUid(sdkTicket.getUid());

        productItem.setDatetime(sdkTicket.getDatetime());
        productItem.setProductUid(sdkProduct.getUid());


        // Ticket items hold discount types as strings, so the enum name is compared here instead
        // of the enum.
        if (sdkTicketItem.getDiscountTypes() != null && sdkTicketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name()) && ListUtil.isNotEmpty(GlobalState.checkoutContext.comboGroups)) {
          long comboUid = sdkTicketItem.getSdkPromotionRule().getUid();
          LogUtil2.printLong("XXXX222 comboUid = " + comboUid);
          SdkPromotionComboGroup sdkPromotionComboGroup = null;
          for (SdkPromotionComboGroup tmpSdkPromotionComboGroup : GlobalState.checkoutContext.comboGroups) {
            if (tmpSdkPromotionComboGroup.getSdkPromotionRule().getUid() == comboUid) {
              sdkPromotionComboGroup = tmpSdkPromotionComboGroup;
              break;
            }
          }

          if (sdkPromotionComboGroup != null) {
            productItem.setComboName(sdkPromotionComboGroup.getComboName());
          }
        }

        productItems.add(productItem);
      }
    }

    Context ctx = PosApplication.getInstance();

    KitchenOrder kitchenOrder = new KitchenOrder();
    kitchenOrder.setProductItems(productItems);

    long uid = 0;

    // The uid is chosen from the requested state before it is remapped below. Deletions and
    // returns use the sell ticket uid, which buildTicket sets to the receipt uid; web reversals
    // parse everything after the first four characters of the web order number, so "WEB-1001"
    // gives 1001 and a non-numeric tail throws NumberFormatException.
    if (orderState == KitchenOrder.ORDER_STATE_DEL || orderState == KitchenOrder.ORDER_STATE_RETURN_ITEM) {
      uid = ticket.getSellTicketUid();

    } else if (orderState == KitchenOrder.ORDER_STATE_REVERSE_WEB) {
      uid = Long.parseLong(sdkTicket.getWebOrderNo().substring(4, sdkTicket.getWebOrderNo().length()));
    } else {
      uid = sdkTicket.getUid();
    }
    LogUtil2.printLong("333 SellTicketUid = " + ticket.getSellTicketUid());
    kitchenOrder.setUid(uid);

    kitchenOrder.setAccount(GlobalState.valririoAccount.getAccount());
    kitchenOrder.setCashierName(sdkTicket.getSdkCashier().getName());
    kitchenOrder.setMealnotice(0);
    kitchenOrder.setPayMethods(ticket.getSdkTicketpayments());
    kitchenOrder.setDatetime(sdkTicket.getDatetime());

    // Item deletions and returns reach the kitchen as modifications, and reversals of either kind
    // as a full deletion.
    if (orderState == KitchenOrder.ORDER_STATE_DEL_BY_ITEM || orderState == KitchenOrder.ORDER_STATE_DEL_ITEM || orderState == KitchenOrder.ORDER_STATE_RETURN_ITEM) {
      orderState = KitchenOrder.ORDER_STATE_MDF;
    } else if (orderState == KitchenOrder.ORDER_STATE_REVERSE || orderState == KitchenOrder.ORDER_STATE_REVERSE_WEB) {
      orderState = KitchenOrder.ORDER_STATE_DEL;
    }

    kitchenOrder.setOrderState(orderState);
    kitchenOrder.setMarkNo(ticket.getSameId());
    SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
    String orderTypeName = null;
    // Plain hang orders print no order type; only other delivery types, such as subscribe or self
    // order, put their name on the kitchen order.
    if (sdkTicketDeliveryType == null || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType()) {
      orderTypeName = null;
    } else {
      orderTypeName = sdkTicketDeliveryType.getName();

    }

    kitchenOrder.setOrderType(orderTypeName);


    SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
    // Customer summary is "name/category", or "name/category/discount" plus the discount suffix
    // resource when the discount is not 100; a customer without a category uses the null_str
    // resource text in place of the category name. A null discount or 100 counts as no discount.
    if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
      SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
      String infoStr;
      if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
        BigDecimal customerDiscount = sdkCustomer.getDiscount();
        if (customerDiscount == null || customerDiscount.compareTo(NumberUtil.HUNDRED) == 0) {
          infoStr = ctx.getString(R.string.null_str);
        } else {
          infoStr = ctx.getString(R.string.null_str) + "/" + NumberUtil.formatDiscount(customerDiscount) + ctx.getString(R.string.dst_str);
        }
      } else {
        BigDecimal categoryDiscount = sdkCustomerCategory.getDiscount();

        if (categoryDiscount == null || categoryDiscount.compareTo(NumberUtil.HUNDRED) == 0) {
          infoStr = sdkCustomerCategory.getName();
        } else {
          infoStr = sdkCustomerCategory.getName() + "/" + NumberUtil.formatDiscount(categoryDiscount) + ctx.getString(R.string.dst_str);
        }
      }

      infoStr = sdkCustomer.getName() + "/" + infoStr;
      kitchenOrder.setCustomerInfo(infoStr);
    }

    List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
    String numberName;
    if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
      // Sorts the ticket's own table list in place by the tables' natural order, so adjacent
      // tables of one area are grouped for the label.
      Collections.sort(sdkRestaurantTables);

      StringBuilder stringBuilder = new StringBuilder(32);
      String lastRestaurantAreaName = "";
      // The label writes an area name only when it differs from the previous table's, followed by
      // each table name with its show name in parentheses. Tables A1 and A2 in Hall and B1 with
      // show name 02 in Patio give "Hall-A1,A2,Patio-B1(02)". Missing area names are read from
      // RestaurantAreaDao.
      for (int i = 0; i < sdkRestaurantTables.size(); ++i) {
        SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
        String restaurantAreaName = sdkRestaurantTable.getRestaurantAreaName();
        if (restaurantAreaName == null || restaurantAreaName.equals("")) {
          long restaurantAreaUid = sdkRestaurantTable.getRestaurantAreaUid();
          List<SdkRestaurantArea> areas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + restaurantAreaUid});
          if (areas != null && areas.size() > 0) {
            restaurantAreaName = areas.get(0).getName();
          } else {
            restaurantAreaName = "";
          }
        }

        if (i == 0 || !lastRestaurantAreaName.equals(restaurantAreaName)) {
          stringBuilder.append(restaurantAreaName).append("-");
          lastRestaurantAreaName = restaurantAreaName;
        }

        if (!TextUtils.isEmpty(sdkRestaurantTable.getShowName())) {
          stringBuilder.append(sdkRestaurantTable.getName()).append("(").append(sdkRestaurantTable.getShowName()).append(")" + ",");
        } else {
          stringBuilder.append(sdkRestaurantTable.getName()).append(",");
        }
      }

      // Drops the comma after the last table.
      if (stringBuilder.length() > 0) {
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
      }

      LogUtil2.printLong("SBSBSBSBSSB:" + stringBuilder);
      numberName = stringBuilder.toString();
    } else {
      // Without tables the mark number is the label; an empty mark or "0" falls back to the ticket
      // serial right-aligned to width 4 when ticket preview is on, otherwise to the null_str
      // resource text.
      numberName = ticket.getMarkNO();
      if ((numberName == null || numberName.equals("")) || numberName.equals("0")) {
        if (AppSettings.enableTicketPreview) {
          numberName = StringUtils.alignRight(sdkTicket.getSn(), 4);
        } else {
          numberName = PosApplication.getInstance().getString(R.string.null_str);
        }
      }
    }

    kitchenOrder.setNumberName(numberName);
    kitchenOrder.setCID(CID);
    kitchenOrder.setEdition(edition);
    kitchenOrder.setRemarks(ticket.getRemark());
    kitchenOrder.setOrderSn(sdkTicket.getSn());
    kitchenOrder.setWebOrderNo(sdkTicket.getWebOrderNo());

    PrintService.getInstance().dispatchKitchenOrder(kitchenOrder, printerUid);
    LogUtil2.printLong("kitchenOrder index = " + printerUid);
    LogUtil2.printLong("kitchenOrder = " + kitchenOrder.toPrintStrings(null));
  }

  /**
   * Prints everything a hang event needs. When isAdd is false and haveToPrintKitchen is true, the
   * receipt status is mapped to a kitchen order state and the products are routed to kitchen
   * printers. Then, for statuses 0, 9 and 10 only, the template ticket and product labels are
   * printed, followed by the customer receipt unless the settings checks below skip it.
   */
  public static void printHangReceipt(HangReceipt hangReceipt, boolean isAdd, boolean isPaied, boolean haveToPrintKitchen) {
    PrintService printService = PrintService.getInstance();

    Ticket ticket = buildTicket(hangReceipt);
    SdkTicket sdkTicket = ticket.getSdkTicket();
    // A receipt with a web order number prints as a self order instead of a hang.
    if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
      sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
    }
    List<Product> products = hangReceipt.getProducts();
    if (!isAdd && haveToPrintKitchen) {
      int status = hangReceipt.getStatus();

      String CID = hangReceipt.getCID();
      String edition = hangReceipt.getEdition();
      Integer flag = hangReceipt.getFlag();

      // Status 1 is DEL, 2 and 6 MDF, 3 QUICK, 4 DEL_BY_ITEM, 5 DEL_ITEM, anything else NORMAL.
      // Statuses 4 and 5 are then treated as 1 for the dispatcher mode and the refund flag, so
      // status 4 gives a DEL_BY_ITEM order state with zero quantities, dispatcher mode 1 and
      // refund 1.
      int orderState;
      if (status == 1) {
        orderState = KitchenOrder.ORDER_STATE_DEL;
      } else if (status == 2 || status == 6) {
        orderState = KitchenOrder.ORDER_STATE_MDF;
      } else if (status == 3) {
        orderState = KitchenOrder.ORDER_STATE_QUICK;
      } else if (status == 4) {
        orderState = KitchenOrder.ORDER_STATE_DEL_BY_ITEM;
      } else if (status == 5) {
        orderState = KitchenOrder.ORDER_STATE_DEL_ITEM;
      } else {
        orderState = KitchenOrder.ORDER_STATE_NORMAL;
      }

      if (status == 4 || status == 5) {
        status = 1;
      }
      sdkTicket.setRefund(status == 1 ? 1 : 0);

      String kitchenPrinterTemplate = AppSettings.isW58Kitchen ? AppSettings.kitchenPrinterTemplate : AppSettings.kitchenPrinterTemplate80;
      StringUtils.isValidString(kitchenPrinterTemplate);

      // Fixed-kitchen mode: attribute2, attribute3 and attribute4 set to "y" select kitchens 1, 2
      // and 3, and list p gets each flagged product once for printer index 0. A product flagged
      // for kitchens 1 and 3 goes to p1, p3 and once to p.
      if (!SettingsStore.isKitchenPrintByCategory()) {
        //所有
        List<Product> p = new ArrayList<>();
        //厨房1
        List<Product> p1 = new ArrayList<>();
        //厨房2
        List<Product> p2 = new ArrayList<>();
        //厨房3
        List<Product> p3 = new ArrayList<>();

        for (Product product : products) {
          int indexAll = 0;
          String attribute2 = product.getSdkProduct().getAttribute2();
          if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
            p1.add(product);
            p.add(product);
            indexAll = 1;
          }

          String attribute3 = product.getSdkProduct().getAttribute3();
          if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
            p2.add(product);
            if (indexAll == 0) {
              p.add(product);
              indexAll = 1;
            }
          }

          String attribute4 = product.getSdkProduct().getAttribute4();
          if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
            p3.add(product);
            if (indexAll == 0) {
              p.add(product);
            }
          }
        }

        // The two support probes are reused and their index changed before each kitchen block, so
        // every block checks support at its own index; each kitchen may receive a KitchenOrder, a
        // KitchenReceiptDispatcher job, both or neither.
        SupportPrintType supportTypeKitchen = new SupportPrintType(KitchenReceiptDispatcher.class, 1L);
        SupportPrintType supportTypeOrder = new SupportPrintType(KitchenOrder.class, 1L);

        // 厨房1/2/3单独打印
        if (p1.size() > 0) {

          if (printService.supports(supportTypeOrder)) {
            printKitchenOrder(ticket, p1, null, 1L, orderState, CID, edition);
          }

          if (printService.supports(supportTypeKitchen)) {
            KitchenReceiptDispatcher kitchenReceiptJob1 = new KitchenReceiptDispatcher(ticket, p1, 1L);
            kitchenReceiptJob1.setMode(status);
            kitchenReceiptJob1.setFlag(flag);
            printService.dispatch(kitchenReceiptJob1, 1L);
          }
        }

        if (p2.size() > 0) {
          supportTypeKitchen.setIndex(2L);
          supportTypeOrder.setIndex(2L);

          if (printService.supports(supportTypeOrder)) {
            printKitchenOrder(ticket, p2, null, 2L, orderState, CID, edition);
          }

          if (printService.supports(supportTypeKitchen)) {
            KitchenReceiptDispatcher kitchenReceiptJob = new KitchenReceiptDispatcher(ticket, p2, 2L);
            kitchenReceiptJob.setMode(status);
            kitchenReceiptJob.setFlag(flag);
            printService.dispatch(kitchenReceiptJob, 2L);
          }
        }

        if (p3.size() > 0) {
          supportTypeKitchen.setIndex(3L);
          supportTypeOrder.setIndex(3L);

          if (printService.supports(supportTypeOrder)) {
            printKitchenOrder(ticket, p3, null, 3L, orderState, CID, edition);
          }

          if (printService.supports(supportTypeKitchen)) {
            KitchenReceiptDispatcher kitchenReceiptJob2 = new KitchenReceiptDispatcher(ticket, p3, 3L);
            kitchenReceiptJob2.setMode(status);
            kitchenReceiptJob2.setFlag(flag);
            printService.dispatch(kitchenReceiptJob2, 3L);
          }
        }

        // 全部打印
        if (p.size() > 0) {
          supportTypeKitchen.setIndex(0L);
          supportTypeOrder.setIndex(0L);

          if (printService.supports(supportTypeOrder)) {
            printKitchenOrder(ticket, p, null, 0L, orderState, CID, edition);
          }

          if (printService.supports(supportTypeKitchen)) {
            KitchenReceiptDispatcher kitchenReceiptJob = new KitchenReceiptDispatcher(ticket, p, 0L);
            kitchenReceiptJob.setMode(status);
            kitchenReceiptJob.setFlag(flag);
            printService.dispatch(kitchenReceiptJob, 0L);
          }

        }
      } else {
        // Printing by category, the route comes from the product's categories: each category's
        // comma-separated printerUids, all of which must parse as longs.
        CateDao cateDao = CateDao.getInstance();
        // Category mode: each product is deep-copied once per printer uid listed on each of its
        // categories, so a product whose categories list "3,5" and "5" gives printer 3 one copy
        // and printer 5 two copies.
        Map<Long, List<Product>> printerUIDMap = new HashMap<>();
        for (Product product : products) {
          List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
          if (cates.size() > 0) {
            for (SyncCate cate : cates) {
              String printerUids = cate.getPrinterUids();
              if (printerUids != null && !printerUids.equals("")) {
                String[] strings = printerUids.split(",");
                for (String str : strings) {
                  Long uid = Long.parseLong(str);
                  List<Product> p4 = printerUIDMap.get(uid);
                  if (p4 == null) {
                    p4 = new ArrayList<Product>(5);
                  }

                  p4.add(product.deepCopy());
                  printerUIDMap.put(uid, p4);
                }
              }
            }
          }
        }

        Set<Long> printerUIDs = printerUIDMap.keySet();
        for (Long printerUid : printerUIDs) {
          List<Product> tmpProducts = printerUIDMap.get(printerUid);
          if (tmpProducts == null || tmpProducts.size() == 0) {
            continue;
          }

          // A printer uid is used only when a configured local printer has the same uid; device
          // type 0 receives a dispatcher job, any other type a KitchenOrder, and uids with no
          // local printer print nothing.
          for (LocalUserPrinter localUserPrinter : GlobalState.localUserPrinters) {
            long realPrinterUid = localUserPrinter.getSyncUserPrinter().getUid();
            if (realPrinterUid == printerUid) {
              if (localUserPrinter.getDeviceType() == 0) {
                KitchenReceiptDispatcher kitchenReceiptJob3 = new KitchenReceiptDispatcher(ticket, tmpProducts, printerUid);
                kitchenReceiptJob3.setMode(status);
                kitchenReceiptJob3.setFlag(flag);
                printService.dispatch(kitchenReceiptJob3, printerUid);
              } else {
                printKitchenOrder(ticket, tmpProducts, null, realPrinterUid, orderState, CID, edition);
              }
              break;
            }
          }
        }
      }
    }

    // Statuses 0, 9 and 10 are the ones that print the template ticket and product labels with the
    // receipt's products.
    if (hangReceipt.getStatus() == 0 || hangReceipt.getStatus() == 9
            || hangReceipt.getStatus() == 10) {
      TemplateTicketPrintStrings templateReceiptJob = new TemplateTicketPrintStrings(ticket, products, 0L);
      printService.submit(templateReceiptJob);
      GlobalState.printProductLabels(ticket, products, 0);

      // No customer receipt is printed in three cases: a paid hang in host mode without auto
      // search, industryIndex 0, or industryIndex 5 with kitchen printing off. The
      // template ticket and labels above are still printed in all of them.
      if (AppSettings.managerCommFunction == 0 && !AppSettings.enableAutoSearch) {
        if (isPaied) {
          return;
        }
      }

      if (AppSettings.industryIndex == 0) {
        return;
      }
      if (AppSettings.industryIndex == 5) {
        if (!SettingsStore.isKitchenPrintOn()) {
          return;
        }
      }
      ReceiptJob receiptJob = new ReceiptJob(ticket, products);
      printService.submit(receiptJob);
    }
  }

  /**
   * The third argument goes into printHangReceipt's isPaied slot, and kitchen printing is always
   * requested.
   */
  public static void printReceipt(HangReceipt hangReceipt, boolean isAdd, boolean haveToPrintKitchen) {
    printHangReceipt(hangReceipt, isAdd, haveToPrintKitchen, true);
  }

  /**
   * Wraps a receipt in the Ticket the printers take. The cashier is looked up by the receipt's
   * cashier uid, falling back to the logged-in cashier; delivery type 3 prints as a subscribe
   * order and anything else as a hang; the sell ticket uid is the receipt uid, which
   * printKitchenOrder uses for deletions and returns.
   */
  private static Ticket buildTicket(HangReceipt hangReceipt) {
    SdkTicket ticket = new SdkTicket(hangReceipt.getUid());
    ticket.setDatetime(hangReceipt.getDatetime());
    SdkCashier loginCashier = GlobalState.cashierData.getLoginCashier();

    long cashierUid = hangReceipt.getCashierUid();
    List<SdkCashier> sdkCashiers = CashierDao.getInstance().query("uid=?", new String[]{"" + cashierUid});
    SdkCashier cashier = null;
    if (sdkCashiers != null && sdkCashiers.size() > 0) {
      cashier = sdkCashiers.get(0);
    } else {
      cashier = loginCashier;
    }
    ticket.setSdkCashier(cashier);
    ticket.setSdkCustomer(hangReceipt.getSdkCustomer());

    ticket.setTotalAmount(hangReceipt.getAmount());

    SdkTicketDeliveryType sdkTicketDeliveryType = null;
    if (hangReceipt.getDeliverType() == 3) {
      sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
    } else {
      sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType();
    }

    ticket.setSdkTicketDeliveryType(sdkTicketDeliveryType);

    ticket.setPeopleNum(hangReceipt.getCnt());
    ticket.setTaxFee(hangReceipt.getTaxFee());
    ticket.setServiceFee(hangReceipt.getServiceFee());

    BigDecimal discount = hangReceipt.getDiscount();

    // A receipt without a whole-order discount prints with 100, the value that means no discount.
    ticket.setDiscount(discount == null ? NumberUtil.HUNDRED : discount);
    ticket.setSdkCustomer(hangReceipt.getSdkCustomer());
    ticket.setTaxFee(hangReceipt.getTaxFee());
    ticket.setServiceFee(hangReceipt.getServiceFee());

    Ticket ticket2 = new Ticket(ticket, null, null, null, null, 0, 0);
    ticket2.setSdkRestaurantTables(hangReceipt.getSdkRestaurantTables());
    ticket2.setMarkNO(hangReceipt.getMarkNO());
    ticket2.setSameId(hangReceipt.getSameId());
    ticket2.setRemark(hangReceipt.getRemark());
    ticket2.setSdkGuider(hangReceipt.getSdkGuider());
    ticket2.setCustomerRewardPoint(hangReceipt.getCustomerRewardPoint());
    ticket2.setSellTicketUid(hangReceipt.getUid());
    ticket2.setShowName(hangReceipt.getShowName());
    return ticket2;
  }

  /**
   * Prints a pre-check for a receipt; a non-null amount replaces the receipt total on the printed
   * ticket only.
   */
  public static void printPreTicket(HangReceipt hangReceipt, BigDecimal amount) {
    Ticket ticket = buildTicket(hangReceipt);
    if (amount != null) {
      ticket.getSdkTicket().setTotalAmount(amount);
    }
    SdkTicket sdkTicket = ticket.getSdkTicket();
    if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
      sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
    }
    List<Product> products = hangReceipt.getProducts();
    PreTicketPrinter preTicketPrinter = new PreTicketPrinter(ticket, products);
    PrintService.getInstance().submit(preTicketPrinter);
  }

  /**
   * Same rules as the customer-receipt part of printHangReceipt, with b in the role of isPaied,
   * except that industryIndex 5 always skips here.
   */
  public static void printCustomerReceipt(HangReceipt hangReceipt, boolean b) {
    // The receipt is skipped for a paid hang on a host with auto search off, and always for
    // industry index 0 or 5.
    if (AppSettings.managerCommFunction == 0 && !AppSettings.enableAutoSearch && b) {
      return;
    }
    if (AppSettings.industryIndex == 0) {
      return;
    }
    if (AppSettings.industryIndex == 5) {
      return;
    }

    Ticket ticket = buildTicket(hangReceipt);
    SdkTicket sdkTicket = ticket.getSdkTicket();
    if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
      sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
    }
    List<Product> products = hangReceipt.getProducts();
    ReceiptJob receiptJob = new ReceiptJob(ticket, products);
    PrintService.getInstance().submit(receiptJob);
  }

  /**
   * Runs only the kitchen part of printHangReceipt, with no isAdd or haveToPrintKitchen gate and
   * without the template ticket, labels or customer receipt; status mapping and printer routing
   * are the same.
   */
  public static void printKitchenTickets(HangReceipt hangReceipt) {
    PrintService printService = PrintService.getInstance();

    Ticket ticket = buildTicket(hangReceipt);
    SdkTicket sdkTicket = ticket.getSdkTicket();
    if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
      sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
    }

    List<Product> products = hangReceipt.getProducts();

    int kitchenStatus = hangReceipt.getStatus();
    String cid = hangReceipt.getCID();
    String edition = hangReceipt.getEdition();

    int orderState;
    // Same status mapping as printHangReceipt: 4 and 5 keep their item-deletion order states but
    // are treated as 1 for the dispatcher mode and refund flag.
    if (kitchenStatus == 1) {
      orderState = KitchenOrder.ORDER_STATE_DEL;
    } else if (kitchenStatus == 2 || kitchenStatus == 6) {
      orderState = KitchenOrder.ORDER_STATE_MDF;
    } else if (kitchenStatus == 3) {
      orderState = KitchenOrder.ORDER_STATE_QUICK;
    } else if (kitchenStatus == 4) {
      orderState = KitchenOrder.ORDER_STATE_DEL_BY_ITEM;
    } else if (kitchenStatus == 5) {
      orderState = KitchenOrder.ORDER_STATE_DEL_ITEM;
    } else {
      orderState = KitchenOrder.ORDER_STATE_NORMAL;
    }

    if (kitchenStatus == 4 || kitchenStatus == 5) {
      kitchenStatus = 1;
    }
    sdkTicket.setRefund(kitchenStatus == 1 ? 1 : 0);

    String printerTemplate = AppSettings.isW58Kitchen ? AppSettings.kitchenPrinterTemplate : AppSettings.kitchenPrinterTemplate80;

    // Fixed-kitchen routing by attribute2/3/4 flags, with each flagged product added once to the
    // all-kitchens list for index 0.
    if (!SettingsStore.isKitchenPrintByCategory()) {
      List<Product> p = new ArrayList<>();
      List<Product> products2 = new ArrayList<>();
      List<Product> products2_1 = new ArrayList<>();
      List<Product> products2_2 = new ArrayList<>();
      for (Product product : products) {
        int indexAll = 0;
        String attribute2 = product.getSdkProduct().getAttribute2();
        if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
          products2.add(product);
          p.add(product);
          indexAll = 1;
        }

        String attribute3 = product.getSdkProduct().getAttribute3();
        if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
          products2_1.add(product);
          if (indexAll == 0) {
            p.add(product);
            indexAll = 1;
          }
        }

        String attribute4 = product.getSdkProduct().getAttribute4();
        if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
          products2_2.add(product);
          if (indexAll == 0) {
            p.add(product);
          }
        }
      }

      SupportPrintType supportTypeKitchen = new SupportPrintType(KitchenReceiptDispatcher.class, 1L);
      SupportPrintType supportTypeOrder = new SupportPrintType(KitchenOrder.class, 1L);

      if (products2.size() > 0) {
        if (printService.supports(supportTypeOrder)) {
          printKitchenOrder(ticket, products2, null, 1L, orderState, cid, edition);
        }

        if (printService.supports(supportTypeKitchen)) {
          KitchenReceiptDispatcher kitchenReceiptJob2 = new KitchenReceiptDispatcher(ticket, products2, 1L);
          kitchenReceiptJob2.setMode(kitchenStatus);
          kitchenReceiptJob2.setFlag(hangReceipt.getFlag());
          printService.dispatch(kitchenReceiptJob2, 1L);
        }
      }

      if (products2_1.size() > 0) {
        supportTypeKitchen.setIndex(2L);
        supportTypeOrder.setIndex(2L);

        if (printService.supports(supportTypeOrder)) {
          printKitchenOrder(ticket, products2_1, null, 2L, orderState, cid, edition);
        }

        if (printService.supports(supportTypeKitchen)) {
          KitchenReceiptDispatcher kitchenReceiptJob = new KitchenReceiptDispatcher(ticket, products2_1, 2L);
          kitchenReceiptJob.setMode(kitchenStatus);
          kitchenReceiptJob.setFlag(hangReceipt.getFlag());
          printService.dispatch(kitchenReceiptJob, 2L);
        }
      }

      if (products2_2.size() > 0) {
        supportTypeKitchen.setIndex(3L);
        supportTypeOrder.setIndex(3L);

        if (printService.supports(supportTypeOrder)) {
          printKitchenOrder(ticket, products2_2, null, 3L, orderState, cid, edition);
        }

        if (printService.supports(supportTypeKitchen)) {
          KitchenReceiptDispatcher kitchenReceiptJob3 = new KitchenReceiptDispatcher(ticket, products2_2, 3L);
          kitchenReceiptJob3.setMode(kitchenStatus);
          kitchenReceiptJob3.setFlag(hangReceipt.getFlag());
          printService.dispatch(kitchenReceiptJob3, 3L);
        }
      }

      if (p.size() > 0) {
        supportTypeKitchen.setIndex(0L);
        supportTypeOrder.setIndex(0L);

        if (printService.supports(supportTypeOrder)) {
          printKitchenOrder(ticket, p, null, 0L, orderState, cid, edition);
        }

        if (printService.supports(supportTypeKitchen)) {
          KitchenReceiptDispatcher kitchenReceiptJob = new KitchenReceiptDispatcher(ticket, p, 0L);
          kitchenReceiptJob.setMode(kitchenStatus);
          kitchenReceiptJob.setFlag(hangReceipt.getFlag());
          printService.dispatch(kitchenReceiptJob, 0L);
        }
      }
    } else {
      // Category routing: each product is copied once per printer uid listed on each of its
      // categories, and every uid must parse as a long.
      CateDao cateDao = CateDao.getInstance();
      Map<Long, List<Product>> printerUIDMap = new HashMap<>();
      for (Product product : products) {
        List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
        if (cates.size() > 0) {
          for (SyncCate cate : cates) {
            String printerUids = cate.getPrinterUids();
            if (printerUids != null && !printerUids.equals("")) {
              String[] uids = printerUids.split(",");
              for (String uid : uids) {
                Long l = Long.parseLong(uid);
                List<Product> products1 = printerUIDMap.get(l);
                if (products1 == null) {
                  products1 = new ArrayList<Product>(5);
                }

                products1.add(product.deepCopy());
                printerUIDMap.put(l, products1);
              }
            }
          }
        }
      }

      Set<Long> uids = printerUIDMap.keySet();
      for (Long uid : uids) {
        List<Product> tmpProducts = printerUIDMap.get(uid);
        if (tmpProducts == null || tmpProducts.size() == 0) {
          continue;
        }

        for (LocalUserPrinter localUserPrinter : GlobalState.localUserPrinters) {
          long realPrinterUid = localUserPrinter.getSyncUserPrinter().getUid();
          if (realPrinterUid == uid) {
            if (localUserPrinter.getDeviceType() == 0) {
              KitchenReceiptDispatcher kitchenReceiptJob = new KitchenReceiptDispatcher(ticket, tmpProducts, uid);
              kitchenReceiptJob.setMode(kitchenStatus);
              kitchenReceiptJob.setFlag(hangReceipt.getFlag());
              printService.dispatch(kitchenReceiptJob, uid);
            } else {
              printKitchenOrder(ticket, tmpProducts, null, realPrinterUid, orderState, cid, edition);
            }
            break;
          }
        }


      }
    }
  }

  /**
   * Reprints only the template ticket and product labels, and only for status 0 or 8; the
   * receipt's status value is passed as the template copy count and to the label printer.
   */
  public static void refreshKitchenItems(HangReceipt hangReceipt) {
    if (!(hangReceipt.getStatus() == 0 || hangReceipt.getStatus() == 8)) {
      return;
    }

    Ticket ticket = buildTicket(hangReceipt);
    SdkTicket sdkTicket = ticket.getSdkTicket();
    if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
      sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
    }

    List<Product> products = hangReceipt.getProducts();

    TemplateTicketPrintStrings templateReceiptJob = new TemplateTicketPrintStrings(ticket, products, 0L);
    templateReceiptJob.setCopies(hangReceipt.getStatus());
    PrintService.getInstance().submit(templateReceiptJob);

    GlobalState.printProductLabels(ticket, products, hangReceipt.getStatus());
  }

  /**
   * Sends the current checkout cart to the host as a new hang order instead of storing it here:
   * every cart product becomes a SocketHangOrderItem, the order is wrapped in a HangTicket of type
   * S_ADD_HANG_ORDER under the session's selling status as mark, and the ticket is enqueued on
   * HangSocketClient. No local state changes.
   */
  public static void addHangHostOrder(int printKitchenTicket) {
    LogUtil2.printLong("XXXXXXXX add hang host order 222");
    SellingManager sellingManager = GlobalState.checkoutContext;
    SalesSession salesSession = sellingManager.sellingData;
    String sellingStatus = sellingManager.sellingStatus;

    List<Product> products = salesSession.resultPlus;
    SdkCustomer customer = salesSession.loginMember;


    List<SdkRestaurantTable> sdkRestaurantTables = salesSession.sdkRestaurantTables;

    List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<SocketHangOrderItem>();

    long uid = NumberUtil.nextUid();

    // Customer discount starts at 100; a customer with a category whose uid is not 0 sends the
    // category discount, otherwise the customer's own.
    BigDecimal customerDiscount2 = new BigDecimal(100);
    String nowDateTimeString = DateUtils.getNowDateTimeString();

    if (customer != null) {
      SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
      if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
        customerDiscount2 = customer.getDiscount();
      } else {
        customerDiscount2 = sdkCustomerCategory.getDiscount();
      }
    }

    for (Product product : products) {
      SdkProduct sdkProduct = product.getSdkProduct();
      LogUtil2.printLong("999111 dst = " + product.getManualDiscount());

      List<SdkProductAttribute4Hang> sdkProductAttributes = new ArrayList<>();
      if (product.getTags() != null && product.getTags().size() > 0) {
        for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
          sdkProductAttributes.add(new SdkProductAttribute4Hang(sdkProductAttribute));
        }
      }

      List<Long> guiderUids = new ArrayList<>();
      List<SdkGuider> sdkGuiders = product.getSdkGuiders();
      if (ListUtil.isNotEmpty(sdkGuiders)) {
        for (SdkGuider sdkGuider : sdkGuiders) {
          guiderUids.add(sdkGuider.getUid());
        }
      }

      // The session guider is appended to each item's guider uids unless it is already there.
      if (salesSession.guider != null) {
        if (!guiderUids.contains(salesSession.guider.getUid())) {
          guiderUids.add(salesSession.guider.getUid());
        }
      }

      // Manual discount type 0 is sent as a positive discount and any other type as the negated
      // value; toProduct and socketOrderToReceipt decode it by sign, so type 1 with 15 travels as
      // -15 and comes back as type 1 with 15.
      SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
              product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate(), customerDiscount2,
              product.getAmount(), null, uid, sdkProduct.getBuyPrice(),
              sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(),
              sdkProduct.getName(), sdkProduct.getSellPrice(),
              sdkProduct.getUid(), product.getPromotionUid(),
              product.getQty(), NumberUtil.nextUid(), product.getRemarks(), sdkProductAttributes, 0, null, guiderUids);

      socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
      socketHangOrderItem.setTaxFee(product.getTaxFee());

      socketHangOrderItems.add(socketHangOrderItem);
    }

    // Only flag 5 is passed on from the receipt being worked on; any other value or no current
    // receipt sends 0.
    Integer flag = 0;
    if (GlobalState.checkoutContext.currentHangReceipt != null) {
      flag = GlobalState.checkoutContext.currentHangReceipt.getFlag();
      if (flag == null || flag.intValue() != 5) {
        flag = 0;
      }
    }

    // The order goes out with a fresh order uid and sameId 0, with printKitchenTicket in the
    // argument position that buildHangTicket fills with the guest count.
    SocketHangOrder socketHangOrder = new SocketHangOrder(
            GlobalState.cashierData.getLoginCashier().getUid(), DateUtils.getNowDateTimeString(),
            salesSession.entireDiscount, null, socketHangOrderItems, 0, null, null,
            salesSession.amount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, sellingStatus,
            NumberUtil.nextUid(), customer, sdkRestaurantTables, printKitchenTicket, 0L, flag, null);

    socketHangOrder.setRemark(salesSession.remark);
    socketHangOrder.setCID(PushManager.getInstance().getClientid(PosApplication.getInstance()));
    socketHangOrder.setEdition("android_phone");

    socketHangOrder.setTaxFee(salesSession.discountResult.getTaxFee());
    socketHangOrder.setServiceFee(salesSession.discountResult.getServiceFee());

    // The area sent along is a fresh object holding only the uid and name of the area that owns
    // the first table; no tables, or no matching area, send an area with uid 0.
    if (sdkRestaurantTables == null || sdkRestaurantTables.size() == 0) {
      socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
    } else {
      SdkRestaurantArea localSdkRestaurantArea = new SdkRestaurantArea(0L);
      for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
        if (sdkRestaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
          localSdkRestaurantArea = sdkRestaurantArea;
          break;
        }
      }

      SdkRestaurantArea sdkRestaurantArea2 = new SdkRestaurantArea(0L);
      if (localSdkRestaurantArea.getUid() != 0) {
        sdkRestaurantArea2.setName(localSdkRestaurantArea.getName());
        sdkRestaurantArea2.setUid(localSdkRestaurantArea.getUid());
      }

      socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea2);
    }


    HangTicket hangTicket = new HangTicket();
    hangTicket.setAccount(GlobalState.valririoAccount.getAccount());
    hangTicket.setType(HangJob.S_ADD_HANG_ORDER);
    hangTicket.setMarkNO(sellingStatus);
    hangTicket.setSdkSocketOrder(socketHangOrder);

    HangSocketClient.enqueue(hangTicket);
  }

  public static void addHangHostOrderNow() {
    addHangHostOrder(0);
  }

  /**
   * Rebuilds a cart Product from a socket item. A known product is loaded by uid and its sell
   * price replaced by the item's specified price when present, changing the loaded object; an
   * unknown product becomes a placeholder named with the no_code_product resource, priced at the
   * specified price, with stock 1. Quantities, discount, net amount, guiders, group fields and any
   * combo package JSON are copied across.
   */
  public static Product toProduct(SocketHangOrderItem socketHangOrderItem) {
    LogUtil2.printLong("77889XXXX socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
    List<SdkProduct> sdkProducts = ProductDao.getInstance().queryProducts("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
    LogUtil2.printLong("sdkProducts.s = " + sdkProducts.size());

    SdkProduct sdkProduct;
    if (sdkProducts.size() > 0) {
      sdkProduct = sdkProducts.get(0);
      BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
      if (specifiedPrice != null) {
        sdkProduct.setSellPrice(specifiedPrice);
      }
    } else {
      sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());
      sdkProduct.setName(PosApplication.getInstance().getString(R.string.no_code_product));

      BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();

      sdkProduct.setSellPrice(specifiedPrice);
      sdkProduct.setBuyPrice(specifiedPrice);

      sdkProduct.setBarcode("");
      sdkProduct.setIsPoint(0);
      sdkProduct.setStock(BigDecimal.ONE);
    }

    LogUtil2.printLong("sdkProduct.n = " + sdkProduct.getName());
    Product product = new Product(sdkProduct, socketHangOrderItem.getQuantity());
    product.setRemarks(socketHangOrderItem.getRemark());
    product.setTags(toProductAttributes(socketHangOrderItem.getExistingRemarks()));
    // Decodes the signed discount: negative means manual discount type 1, and the stored discount
    // is its absolute value.
    product.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);
    product.setManualDiscount(NumberUtil.toAbsPercent(socketHangOrderItem.getDiscount()));
    product.setAmount(socketHangOrderItem.getNetAmount());
    product.setFlag(socketHangOrderItem.getFlag());
    product.setServingTime(socketHangOrderItem.getServingtime());
    product.setHangItemUid(socketHangOrderItem.getUid());
    product.setHangReceiptUid(socketHangOrderItem.getOrderUid());

    List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
    // Guiders are read one uid at a time; uids with no guider row add nothing.
    if (ListUtil.isNotEmpty(guiderUids)) {
      List<SdkGuider> sdkGuiders = new ArrayList<>(guiderUids.size());
      for (Long uid : guiderUids) {
        sdkGuiders.addAll(GuiderDao.getInstance().query("uid=?", new String[]{"" + uid}));
      }
      product.setSdkGuiders(sdkGuiders);
    }
    product.setDisableMergeAndSplit(socketHangOrderItem.isDisableMergeAndSplit() ? 1 : 0);
    product.setGroupUid(socketHangOrderItem.getGroupUId());
    product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());

    if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
      product.setTicketItemPackage(JsonUtil.getInstance().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
    }
    return product;
  }

  /**
   * Converts a socket order into a receipt, used for the flat list and groups a peer sends. Items
   * become products through toProduct. When the order carries no expected promotions, or once an
   * item with a combo package has been seen, items with a group uid and no package are collected
   * into basket items per group, and groups that map to a promotion rule become the receipt's
   * expected promotions.
   */
  public static HangReceipt toHangReceipt(SocketHangOrder socketHangOrder) {
    boolean hasExpectPromotions = ListUtil.isNotEmpty(socketHangOrder.getExpectPromotions());
    List<SocketHangOrderItem> socketHangOrderItems = socketHangOrder.getItems();

    List<Product> products = new ArrayList<Product>();

    Map<Long, List<BasketItem>> groupBasketItemsMap = new HashMap<>();
    for (SocketHangOrderItem tmpSocketHangOrderItem : socketHangOrderItems) {
      Product tmpProduct = toProduct(tmpSocketHangOrderItem);

      products.add(tmpProduct);

      // Any item with a package clears the flag for the rest of the loop, so later grouped items
      // are rebuilt and the order's own promotions are not copied unless rebuilt groups replace
      // them.
      if (!TextUtils.isEmpty(tmpSocketHangOrderItem.getPackage())) {
        hasExpectPromotions = false;
      }

      if (!hasExpectPromotions && tmpSocketHangOrderItem.getGroupUId() > 0) {
        if (TextUtils.isEmpty(tmpSocketHangOrderItem.getPackage())) {
          BasketItem newBasketItem = CartCalculator.buildBasketItem(tmpProduct, socketHangOrder.getSdkCustomer());
          if (newBasketItem != null) {
            long groupUId = tmpSocketHangOrderItem.getGroupUId();
            if (groupBasketItemsMap.containsKey(groupUId)) {
              List<BasketItem> basketItemList = groupBasketItemsMap.get(groupUId);
              basketItemList.add(newBasketItem);
            } else {
              List<BasketItem> basketItemList = new ArrayList<>();
              basketItemList.add(newBasketItem);
              groupBasketItemsMap.put(groupUId, basketItemList);
            }
          }
        }
      }
    }

    {
      // Groups whose uid maps to no promotion rule are dropped. For items X and Y in group 7 and Z
      // in group 9, with group 7 mapped to rule 55 and group 9 unmapped, one promotion group for
      // rule 55 holding X and Y results.
      if (groupBasketItemsMap.size() > 0) {
        List<PromotionGroup> expectPromotions = new ArrayList<>();
        PromotionGroup expectPromotionGroup;
        long promotionRuleUid;
        for (Long groupUid : groupBasketItemsMap.keySet()) {
          expectPromotionGroup = new PromotionGroup();
          promotionRuleUid = PromotionComboGroupTable.getInstance().getPromotionRuleUid(groupUid);
          if (promotionRuleUid > 0) {
            expectPromotionGroup.setPromotionRuleUid(promotionRuleUid);
            expectPromotionGroup.setBasketItems(groupBasketItemsMap.get(groupUid));
            expectPromotions.add(expectPromotionGroup);
          }
        }

        socketHangOrder.setExpectPromotions(expectPromotions);
        hasExpectPromotions = true;
      }
    }


    List<SdkRestaurantTable> sdkRestaurantTables = socketHangOrder.getSdkRestaurantTables();
    SdkRestaurantArea sdkRestaurantArea = socketHangOrder.getSdkRestaurantArea();
    // Every table takes the order's area name and uid, and a table without a number uses its name
    // as number.
    if (sdkRestaurantArea != null && sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
      for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
        sdkRestaurantTable.setRestaurantAreaName(sdkRestaurantArea.getName());
        sdkRestaurantTable.setRestaurantAreaUid(sdkRestaurantArea.getUid());
        if (sdkRestaurantTable.getNumber() == null) {
          sdkRestaurantTable.setNumber(sdkRestaurantTable.getName());
        }
      }
    }

    LogUtil2.printLong("YYYYYY socketHangOrder.getMarkNO() = " + socketHangOrder.getMarkNO());

    HangReceipt hangReceipt = new HangReceipt(socketHangOrder.getUid(), socketHangOrder.getDatetime(), socketHangOrder.getMarkNO(), products, socketHangOrder.getSdkCustomer(), sdkRestaurantTables);

    sdkRestaurantArea = socketHangOrder.getSdkRestaurantArea();
    sdkRestaurantTables = socketHangOrder.getSdkRestaurantTables();
    if (sdkRestaurantArea != null && sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
      for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
        sdkRestaurantTable.setRestaurantAreaUid(sdkRestaurantArea.getUid());
      }
    }


    hangReceipt.setSdkRestaurantTables(sdkRestaurantTables);

    hangReceipt.setCnt(socketHangOrder.getCount());
    hangReceipt.setAmount(socketHangOrder.getNetAmount());
    hangReceipt.setSameId(socketHangOrder.getSameId());
    hangReceipt.setFlag(socketHangOrder.getFlag());
    hangReceipt.setServingTime(socketHangOrder.getServingTime());
    hangReceipt.setCashierUid(socketHangOrder.getCashierUid());
    hangReceipt.setRemark(socketHangOrder.getRemark());

    hangReceipt.setCID(socketHangOrder.getCID());
    hangReceipt.setEdition(socketHangOrder.getEdition());
    hangReceipt.setTaxFee(socketHangOrder.getTaxFee());
    hangReceipt.setServiceFee(socketHangOrder.getServiceFee());
    hangReceipt.setWebOrderNo(socketHangOrder.getWebOrderNo());
    hangReceipt.setShowName(socketHangOrder.getShowName());
    hangReceipt.setPayFlag(socketHangOrder.getPayFlag());
    hangReceipt.setPaymentInfo(socketHangOrder.getPaymentInfo());
    // Expected promotions are copied only when the order had them and no package item cleared the
    // flag, or when groups were rebuilt above.
    if (hasExpectPromotions) {
      hangReceipt.setExpectPromotions(socketHangOrder.getExpectPromotions());
    }
    hangReceipt.setDiscount(socketHangOrder.getDiscount());
    return hangReceipt;
  }

  /**
   * Builds the HangTicket of type S_HANG_ORDER that asks the host to hang the current cart with
   * the given action. Items carry group and combo package fields, the order gets a fresh uid and a
   * fresh sameId, the flag is 5 for a paid hang and 0 otherwise, and the expected promotions are
   * rebuilt from the basket items of every cart product.
   */
  private static HangTicket buildHangTicket(int hangAction, String markNO, SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables, boolean isPaied) {
    List<Product> products = salesSession.resultPlus;
    SdkCustomer customer = salesSession.loginMember;

    List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<SocketHangOrderItem>();

    long uid = NumberUtil.nextUid();

    BigDecimal customerDiscount2 = new BigDecimal(100);
    String nowDateTimeString = DateUtils.getNowDateTimeString();

    if (customer != null) {
      SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
      if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
        customerDiscount2 = customer.getDiscount();
      } else {
        customerDiscount2 = sdkCustomerCategory.getDiscount();
      }
    }

    List<BasketItem> basketItems = new ArrayList<>();
    for (Product p : products) {
      SdkProduct sdkProduct = p.getSdkProduct();
      LogUtil2.printLong("999000 dst = " + p.getManualDiscount());

      List<SdkProductAttribute4Hang> sdkProductAttributes = new ArrayList<>();
      if (p.getTags() != null && p.getTags().size() > 0) {
        for (SdkProductAttribute sdkProductAttribute : p.getTags()) {
          sdkProductAttributes.add(new SdkProductAttribute4Hang(sdkProductAttribute));
        }
      }

      List<Long> guiderUids = new ArrayList<>();
      List<SdkGuider> sdkGuiders = p.getSdkGuiders();
      if (ListUtil.isNotEmpty(sdkGuiders)) {
        for (SdkGuider guider : sdkGuiders) {
          guiderUids.add(guider.getUid());
        }
      }

      if (salesSession.guider != null) {

        if (!guiderUids.contains(salesSession.guider.getUid())) {
          guiderUids.add(salesSession.guider.getUid());
        }
      }

      SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
              p.getManualDiacountType() == 0 ? p.getManualDiscount() : p.getManualDiscount().negate(), customerDiscount2,
              p.getAmount(), null, uid, sdkProduct.getBuyPrice(),
              sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(),
              sdkProduct.getName(), sdkProduct.getSellPrice(),
              sdkProduct.getUid(), p.getPromotionUid(),
              p.getQty(), NumberUtil.nextUid(), p.getRemarks(), sdkProductAttributes, 0, null, guiderUids);

      socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
      socketHangOrderItem.setTaxFee(p.getTaxFee());
      socketHangOrderItem.setGroupUId(p.getGroupUid());
      socketHangOrderItem.setGroupBatchUId(p.getGroupBatchUId());
      if (p.getTicketItemPackage() != null) {
        socketHangOrderItem.setPackage(JsonUtil.getInstance().toJson(p.getTicketItemPackage()));
      }

      socketHangOrderItems.add(socketHangOrderItem);


      BasketItem newBasketItem = CartCalculator.buildBasketItem(p, customer);
      if (newBasketItem != null) {
        basketItems.add(newBasketItem);
      }
    }

    SocketHangOrder socketHangOrder = new SocketHangOrder(
            GlobalState.cashierData.getLoginCashier().getUid(), DateUtils.getNowDateTimeString(),
            salesSession.entireDiscount, null, socketHangOrderItems, 0, null, null,
            salesSession.amount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNO,
            NumberUtil.nextUid(), customer, sdkRestaurantTables, cnt, NumberUtil.nextUid(), isPaied ? 5 : 0, null);

    socketHangOrder.setRemark(salesSession.remark);
    socketHangOrder.setCID(PushManager.getInstance().getClientid(PosApplication.getInstance()));
    socketHangOrder.setEdition("android_phone");

    socketHangOrder.setTaxFee(salesSession.discountResult.getTaxFee());
    socketHangOrder.setServiceFee(salesSession.discountResult.getServiceFee());
    socketHangOrder.setShowName(salesSession.showName);
    if (sdkRestaurantTables == null || sdkRestaurantTables.size() == 0) {
      socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
    } else {
      // The area lookup here tolerates no match by starting from null, and sends uid 0 in that
      // case.
      SdkRestaurantArea localSdkRestaurantArea = null;
      for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
        if (sdkRestaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
          localSdkRestaurantArea = sdkRestaurantArea;
          break;
        }
      }

      SdkRestaurantArea sdkRestaurantArea2 = new SdkRestaurantArea(0L);
      if (localSdkRestaurantArea != null && localSdkRestaurantArea.getUid() != 0) {
        sdkRestaurantArea2.setName(localSdkRestaurantArea.getName());
        sdkRestaurantArea2.setUid(localSdkRestaurantArea.getUid());
      }

      socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea2);
    }

    // Combo grouping of the whole cart is left to the checkout context's mergeComboItems.
    if (basketItems.size() > 0) {
      socketHangOrder.setExpectPromotions(GlobalState.checkoutContext.mergeComboItems(basketItems));
    }

    HangTicket hangTicket = new HangTicket();
    hangTicket.setAccount(GlobalState.valririoAccount.getAccount());
    hangTicket.setType(HangJob.S_HANG_ORDER);
    hangTicket.setHangAction(hangAction);
    hangTicket.setMarkNO(markNO);
    hangTicket.setSdkSocketOrder(socketHangOrder);
    return hangTicket;
  }

  /**
   * managerCommFunction 0 stores the hang on this device; 1 or 3 send it to the host as a
   * single-order hang; any other value does nothing.
   */
  public static void hangByMode(String markNO, SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables, boolean isPaied, boolean haveToPrintKitchen) {
    if (AppSettings.managerCommFunction == 0) {
      hangOrder(markNO, salesSession, cnt, sdkRestaurantTables, isPaied, haveToPrintKitchen);
    } else if (AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
      LogUtil2.printLong("XXXXXXXX add hang host order 444");
      HangTicket hangTicket = buildHangTicket(HangJob.HANGACTION_SINGLE, markNO, salesSession, cnt, sdkRestaurantTables, isPaied);
      HangSocketClient.enqueue(hangTicket);
    }
  }

  /**
   * Asks the host to hang the cart as a split order; the mark is "0" because table orders are not
   * keyed by mark.
   */
  public static void splitHang(SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables, boolean isPaied) {
    String markNO = "0";
    HangTicket hangTicket = buildHangTicket(HangJob.HANGACTION_SPLIT, markNO, salesSession, cnt, sdkRestaurantTables, isPaied);
    HangSocketClient.enqueue(hangTicket);
  }

  /**
   * Asks the host to hang the cart as a combined order across the given tables, again with mark
   * "0".
   */
  public static void combineHang(SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables, boolean isPaied) {
    String markNO = "0";
    HangTicket hangTicket = buildHangTicket(HangJob.HANGACTION_COMBINE, markNO, salesSession, cnt, sdkRestaurantTables, isPaied);
    HangSocketClient.enqueue(hangTicket);
  }

  /**
   * Mark-only hang without tables, not paid, with kitchen printing.
   */
  public static void hangSimple(String markNO, SalesSession salesSession, int cnt) {
    hangByMode(markNO, salesSession, cnt, null, false, true);
  }

  public static void hangWithTables(String markNO, SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables) {
    hangByMode(markNO, salesSession, cnt, sdkRestaurantTables, false, true);
  }

  /**
   * Table hang with mark "0", passing the paid and kitchen choices through.
   */
  public static void hangWithFlags(SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables, boolean isPaied, boolean haveToPrintKitchen) {
    hangByMode("0", salesSession, cnt, sdkRestaurantTables, isPaied, haveToPrintKitchen);
  }

  public static void hangWithTableList(SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables) {
    hangByMode("0", salesSession, cnt, sdkRestaurantTables, false, true);
  }

  /**
   * Asks the host to append the current cart to an existing receipt's group: the socket order
   * reuses that receipt's mark, tables, guest count and sameId, and is enqueued as
   * S_ADD_HANG_ORDER. A null receipt sends nothing.
   */
  public static void hangFromReceipt(HangReceipt hangReceipt, SalesSession salesSession) {
    LogUtil2.printLong("XXXXXXXX add hang host order");
    if (hangReceipt == null) {
      return;
    }

    List<Product> products = salesSession.resultPlus;
    SdkCustomer customer = salesSession.loginMember;


    List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<SocketHangOrderItem>();

    // One uid serves both as each item's order uid and as the order's uid.
    long uid = NumberUtil.nextUid();

    BigDecimal customerDiscount2 = new BigDecimal(100);
    String nowDateTimeString = DateUtils.getNowDateTimeString();

    if (customer != null) {
      SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
      if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
        customerDiscount2 = customer.getDiscount();
      } else {
        customerDiscount2 = sdkCustomerCategory.getDiscount();
      }
    }

    for (Product product : products) {
      SdkProduct sdkProduct = product.getSdkProduct();
      LogUtil2.printLong("999111 dst = " + product.getManualDiscount());

      List<SdkProductAttribute4Hang> sdkProductAttributes = new ArrayList<>();
      if (product.getTags() != null && product.getTags().size() > 0) {
        for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
          sdkProductAttributes.add(new SdkProductAttribute4Hang(sdkProductAttribute));
        }
      }

      List<Long> guiderUids = new ArrayList<>();
      List<SdkGuider> sdkGuiders = product.getSdkGuiders();
      if (ListUtil.isNotEmpty(sdkGuiders)) {
        for (SdkGuider sdkGuider : sdkGuiders) {
          guiderUids.add(sdkGuider.getUid());
        }
      }

      if (salesSession.guider != null) {
        // Here the session guider is compared as an object against the product's guider list, not
        // by uid as in the other builders.
        if (sdkGuiders == null || !sdkGuiders.contains(salesSession.guider)) {
          guiderUids.add(salesSession.guider.getUid());
        }
      }

      SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
              product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate(), customerDiscount2,
              product.getAmount(), null, uid, sdkProduct.getBuyPrice(),
              sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(),
              sdkProduct.getName(), sdkProduct.getSellPrice(),
              sdkProduct.getUid(), product.getPromotionUid(),
              product.getQty(), NumberUtil.nextUid(), product.getRemarks(), sdkProductAttributes, 0, null, guiderUids);

      socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
      socketHangOrderItem.setTaxFee(product.getTaxFee());
      socketHangOrderItem.setGroupUId(product.getGroupUid());
      socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
      if (product.getTicketItemPackage() != null) {
        socketHangOrderItem.setPackage(JsonUtil.getInstance().toJson(product.getTicketItemPackage()));
      }

      socketHangOrderItems.add(socketHangOrderItem);
    }

    String markNO = hangReceipt.getMarkNO();
    Integer flag2 = hangReceipt.getFlag();
    // A null flag is sent as null; any value other than 5 becomes 0.
    if (flag2 != null && flag2 != 5) {
      flag2 = 0;
    }

    SocketHangOrder socketHangOrder = new SocketHangOrder(
            GlobalState.cashierData.getLoginCashier().getUid(), DateUtils.getNowDateTimeString(),
            salesSession.entireDiscount, null, socketHangOrderItems, 0, null, null,
            salesSession.amount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNO,
            uid, customer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag2, null);

    socketHangOrder.setRemark(salesSession.remark);
    socketHangOrder.setCID(PushManager.getInstance().getClientid(PosApplication.getInstance()));
    socketHangOrder.setEdition("android_phone");

    // Tax and service fee are copied only when the session has a discount result.
    if (salesSession.discountResult != null) {
      socketHangOrder.setTaxFee(salesSession.discountResult.getTaxFee());
      socketHangOrder.setServiceFee(salesSession.discountResult.getServiceFee());
    }

    List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
    if (sdkRestaurantTables == null || sdkRestaurantTables.size() == 0) {
      socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
    } else {
      SdkRestaurantArea localSdkRestaurantArea = new SdkRestaurantArea(0L);
      for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
        if (sdkRestaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
          localSdkRestaurantArea = sdkRestaurantArea;
          break;
        }
      }

      SdkRestaurantArea sdkRestaurantArea2 = new SdkRestaurantArea(0L);
      if (localSdkRestaurantArea.getUid() != 0) {
        sdkRestaurantArea2.setName(localSdkRestaurantArea.getName());
        sdkRestaurantArea2.setUid(localSdkRestaurantArea.getUid());
      }
      socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea2);
    }

    HangTicket hangTicket = new HangTicket();
    hangTicket.setAccount(GlobalState.valririoAccount.getAccount());
    hangTicket.setType(HangJob.S_ADD_HANG_ORDER);
    hangTicket.setMarkNO(markNO);
    hangTicket.setSdkSocketOrder(socketHangOrder);

    HangSocketClient.enqueue(hangTicket);
  }

  /**
   * Turns the hang form of product attributes back into SdkProductAttribute. Each attribute is
   * looked up by uid: a stored attribute supplies the original value and package uid, otherwise
   * the sent price doubles as the original value. The list argument must not be null.
   */
  public static List<SdkProductAttribute> toProductAttributes(List<SdkProductAttribute4Hang> productAttribute4Hangs) {
    List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>();

    for (SdkProductAttribute4Hang sdkProductAttribute4Hang : productAttribute4Hangs) {
      SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();

      long uid = sdkProductAttribute4Hang.getId();
      sdkProductAttribute.setUid(uid);
      sdkProductAttribute.setAttributeName(sdkProductAttribute4Hang.getName());
      sdkProductAttribute.setAttributeGroup(sdkProductAttribute4Hang.getGroup());
      sdkProductAttribute.setAttributeValue(sdkProductAttribute4Hang.getPrice());

      ArrayList<SdkProductAttribute> sdkProductAttributes1 = ProductAttributeDao.getInstance().query("uid=?", new String[]{"" + uid});
      if (ListUtil.isNotEmpty(sdkProductAttributes1)) {
        SdkProductAttribute sdkProductAttribute2 = sdkProductAttributes1.get(0);
        sdkProductAttribute.setOriginalAttributeValue(sdkProductAttribute2.getOriginalAttributeValue());
        sdkProductAttribute.setPackageUid(sdkProductAttribute2.getPackageUid());
      } else {
        sdkProductAttribute.setOriginalAttributeValue(sdkProductAttribute.getAttributeValue());
      }

      sdkProductAttributes.add(sdkProductAttribute);
    }
    return sdkProductAttributes;
  }

  /**
   * Converts a socket order into a receipt for registration on this device. Products are loaded by
   * uid, with unknown ones built from the item's own name and prices; attributes, signed discount,
   * guiders, tax, net amount, group fields and combo package are copied; expected promotions
   * follow the same rebuild rules as toHangReceipt, and grouped products also get their promotion
   * rule uid. isAdd sets the guest count to 0.
   */
  public static HangReceipt socketOrderToReceipt(SocketHangOrder socketHangOrder, boolean isAdd) {
    List<SocketHangOrderItem> socketHangOrderItems = socketHangOrder.getItems();
    List<Product> products = new ArrayList<Product>();

    ProductDao productDao = ProductDao.getInstance();
    boolean hasExpectPromotions = ListUtil.isNotEmpty(socketHangOrder.getExpectPromotions());
    Map<Long, List<BasketItem>> groupBasketItemsMap = new HashMap<>();
    for (SocketHangOrderItem socketHangOrderItem : socketHangOrderItems) {
      LogUtil2.printLong("77889ZZZZ socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
      List<SdkProduct> sdkProducts2 = productDao.queryProducts("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
      LogUtil2.printLong("sdkProducts.s = " + sdkProducts2.size());
      SdkProduct sdkProduct;
      if (sdkProducts2.size() > 0) {
        sdkProduct = sdkProducts2.get(0);
        BigDecimal specifiedPrice2 = socketHangOrderItem.getSpecifiedPrice();
        if (specifiedPrice2 != null) {
          sdkProduct.setSellPrice(specifiedPrice2);
        }
        LogUtil2.printLong("sdkProduct.n = " + sdkProduct.getName());
      } else {
        // An unknown product takes the item's specified price, or the item's selling price when
        // none is specified.
        sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());
        sdkProduct.setName(socketHangOrderItem.getProductName());

        BigDecimal specifiedPrice2 = socketHangOrderItem.getSpecifiedPrice();
        if (specifiedPrice2 != null) {
          sdkProduct.setSellPrice(specifiedPrice2);
        } else {
          sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
        }

        sdkProduct.setBuyPrice(socketHangOrderItem.getProductBuyingPrice());
        sdkProduct.setBarcode("");
      }

      Product product = new Product(sdkProduct, socketHangOrderItem.getQuantity());
      product.setRemarks(socketHangOrderItem.getRemark());
      List<SdkProductAttribute> sdkProductAttributes = toProductAttributes(socketHangOrderItem.getExistingRemarks());
      BigDecimal attributesPrice = BigDecimal.ZERO;
      if (ListUtil.isNotEmpty(sdkProductAttributes)) {
        for (SdkProductAttribute sdkProductAttribute1 : sdkProductAttributes) {
          attributesPrice = attributesPrice.add(NumberUtil.toDecimal(sdkProductAttribute1.getAttributeValue()));
        }
      }

      product.setTags(sdkProductAttributes);

      // Negative discount marks manual discount type 1; the stored discount is always made
      // non-negative.
      product.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);
      product.setManualDiscount(socketHangOrderItem.getDiscount().signum() >= 0 ? socketHangOrderItem.getDiscount() : socketHangOrderItem.getDiscount().negate());

      // Price times quantity, scaled by the manual discount when it is not 100, plus the attribute
      // prices per unit; 10 times 2 at 90 gives 18, and an attribute price of 3 adds 6 for 24.
      // Dividing by 100 always terminates, so the exact divide cannot throw.
      BigDecimal amount = sdkProduct.getSellPrice().multiply(product.getQty());
      if (product.getManualDiscount().compareTo(NumberUtil.HUNDRED) != 0) {
        amount = amount.multiply(product.getManualDiscount()).divide(NumberUtil.HUNDRED);
      }

      if (attributesPrice.compareTo(BigDecimal.ZERO) != 0) {
        amount = amount.add(attributesPrice.multiply(product.getQty()));

      }

      product.setHangItemUid(socketHangOrderItem.getUid());
      product.setHangReceiptUid(socketHangOrder.getUid());

      product.setAmount(amount);

      List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
      if (ListUtil.isNotEmpty(guiderUids)) {
        List<SdkGuider> sdkGuiders = new ArrayList<>(guiderUids.size());
        for (Long uid : guiderUids) {
          sdkGuiders.addAll(GuiderDao.getInstance().query("uid=?", new String[]{"" + uid}));
        }
        product.setSdkGuiders(sdkGuiders);
      }

      product.setTaxFee(socketHangOrderItem.getTaxFee());

      // The net amount sent by the peer is what the product finally carries.
      product.setAmount(socketHangOrderItem.getNetAmount());
      product.setGroupUid(socketHangOrderItem.getGroupUId());
      product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());

      if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
        product.setTicketItemPackage(JsonUtil.getInstance().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
      }

      if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
        hasExpectPromotions = false;
      }

      if (!hasExpectPromotions && socketHangOrderItem.getGroupUId() > 0) {
        if (TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
          BasketItem newBasketItem = CartCalculator.buildBasketItem(product, socketHangOrder.getSdkCustomer());
          if (newBasketItem != null) {
            long groupUId = socketHangOrderItem.getGroupUId();
            if (groupBasketItemsMap.containsKey(groupUId)) {
              List<BasketItem> basketItemList = groupBasketItemsMap.get(groupUId);
              basketItemList.add(newBasketItem);
            } else {
              List<BasketItem> basketItemList = new ArrayList<>();
              basketItemList.add(newBasketItem);
              groupBasketItemsMap.put(groupUId, basketItemList);
            }

            // Grouped products take the promotion rule uid of their group, or whatever the table
            // returns when the group has no rule.
            product.setPromotionUid(PromotionComboGroupTable.getInstance().getPromotionRuleUid(groupUId));
          }
        }
      }

      products.add(product);
    }

    List<PromotionGroup> expectPromotions = new ArrayList<>();
    {
      if (groupBasketItemsMap.size() > 0) {
        PromotionGroup expectPromotionGroup;
        long promotionRuleUid;
        for (Long groupUid : groupBasketItemsMap.keySet()) {
          expectPromotionGroup = new PromotionGroup();
          promotionRuleUid = PromotionComboGroupTable.getInstance().getPromotionRuleUid(groupUid);
          if (promotionRuleUid > 0) {
            expectPromotionGroup.setPromotionRuleUid(promotionRuleUid);
            expectPromotionGroup.setBasketItems(groupBasketItemsMap.get(groupUid));
            expectPromotions.add(expectPromotionGroup);
          }
        }

        socketHangOrder.setExpectPromotions(expectPromotions);
        hasExpectPromotions = true;
      }
    }


    List<SdkRestaurantTable> sdkRestaurantTables = socketHangOrder.getSdkRestaurantTables();
    SdkRestaurantArea sdkRestaurantArea = socketHangOrder.getSdkRestaurantArea();
    if (sdkRestaurantArea != null && sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
      for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
        sdkRestaurantTable.setRestaurantAreaName(sdkRestaurantArea.getName());
        sdkRestaurantTable.setRestaurantAreaUid(sdkRestaurantArea.getUid());
      }
    }

    HangReceipt hangReceipt = new HangReceipt(socketHangOrder.getUid(), socketHangOrder.getDatetime(), socketHangOrder.getMarkNO(), products, socketHangOrder.getSdkCustomer(), sdkRestaurantTables);

    hangReceipt.setAmount(socketHangOrder.getNetAmount());
    hangReceipt.setFlag(socketHangOrder.getFlag());
    hangReceipt.setServingTime(socketHangOrder.getServingTime());
    hangReceipt.setCashierUid(socketHangOrder.getCashierUid());

    // Appended orders add no guests; new orders keep the sent count.
    if (isAdd) {
      hangReceipt.setCnt(0);
    } else {
      hangReceipt.setCnt(socketHangOrder.getCount());
    }

    hangReceipt.setSameId(socketHangOrder.getSameId());
    hangReceipt.setRemark(socketHangOrder.getRemark());

    hangReceipt.setCID(socketHangOrder.getCID());
    hangReceipt.setEdition(socketHangOrder.getEdition());
    if (hasExpectPromotions) {
      hangReceipt.setExpectPromotions(socketHangOrder.getExpectPromotions());
    }
    hangReceipt.setDiscount(socketHangOrder.getDiscount());
    return hangReceipt;
  }

  /**
   * Converts each group of socket orders back into receipts, keyed by the same sameId; a null map
   * gives an empty map and empty groups stay as empty lists.
   */
  private static Map<Long, List<HangReceipt>> socketOrdersToReceipts(Map<Long, List<SocketHangOrder>> socketOrders) {
    Map<Long, List<HangReceipt>> hangReceiptsMap = new HashMap<Long, List<HangReceipt>>();

    if (socketOrders != null) {
      Set<Long> keys = socketOrders.keySet();

      Iterator<Long> iterator = keys.iterator();

      while (iterator.hasNext()) {
        Long sameId = iterator.next();

        List<SocketHangOrder> hangOrders = socketOrders.get(sameId);
        List<HangReceipt> hangReceipts = new LinkedList<HangReceipt>();
        for (SocketHangOrder socketHangOrder : hangOrders) {
          HangReceipt net2Local = toHangReceipt(socketHangOrder);
          if (net2Local == null) {
            LogUtil2.printLong("net2Local == null");
            continue;
          }

          hangReceipts.add(net2Local);
        }

        hangReceiptsMap.put(sameId, hangReceipts);
      }
    }

    return hangReceiptsMap;
  }

  /**
   * Replaces local hang state with a peer's. The mark-number version rebuilds and sorts the flat
   * list; the table version replaces tableUidMap and sameIdMap wholesale and recomputes every
   * table's display, leaving the flat list as it was.
   */
  public static void applyHangRespond(SocketHangReceiptRespond socketHangReceiptRespond) {
    if (socketHangReceiptRespond.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {
      List<SocketHangOrder> socketHangOrders = socketHangReceiptRespond.getSocketHangOrders();
      List<HangReceipt> hangReceipts = new LinkedList<HangReceipt>();
      if (socketHangOrders != null && socketHangOrders.size() > 0) {
        for (SocketHangOrder socketHangOrder : socketHangOrders) {
          LogUtil2.printLong("XXXXX socketHangOrder.markNO = " + socketHangOrder.getMarkNO());
          HangReceipt net2Local = toHangReceipt(socketHangOrder);
          if (net2Local == null) {
            LogUtil2.printLong("net2Local == null");
            continue;
          }

          hangReceipts.add(net2Local);
        }
      }

      Collections.sort(hangReceipts);
      GlobalState.hangReceipts = hangReceipts;
    } else {
      GlobalState.tableUidMap = socketHangReceiptRespond.getTableUidMap();
      GlobalState.sameIdMap = socketOrdersToReceipts(socketHangReceiptRespond.getSameIdMap());
      refreshTableStates();
    }
  }

  /**
   * Converts receipts into socket orders for a response. Unlike the cart builders, item uids keep
   * the products' hang item uids so the peer sees the same items, the order uid and sameId are the
   * receipt's, the flag keeps only 5, and expected promotions are the receipt's own or, when it
   * has none, rebuilt from its products.
   */
  private static List<SocketHangOrder> receiptsToSocketOrders(List<HangReceipt> hangReceipts, final int versionType) {
    List<SocketHangOrder> result = new ArrayList<SocketHangOrder>();
    for (HangReceipt hangReceipt : hangReceipts) {
      SdkCustomer customer = hangReceipt.getSdkCustomer();

      BigDecimal customerDiscount2 = new BigDecimal(100);
      if (customer != null) {
        SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();

        if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
          customerDiscount2 = customer.getDiscount();
        } else {
          customerDiscount2 = sdkCustomerCategory.getDiscount();
        }
      }

      List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<SocketHangOrderItem>();

      long uid = hangReceipt.getUid();

      List<Product> products = hangReceipt.getProducts();

      BigDecimal totalAmount = BigDecimal.ZERO;

      List<BasketItem> basketItems = new ArrayList<>();
      for (Product p : products) {
        SdkProduct sdkProduct = p.getSdkProduct();
        LogUtil2.printLong("999000 dst = " + p.getManualDiscount());

        List<SdkProductAttribute4Hang> sdkProductAttributes = new ArrayList<>();
        if (p.getTags() != null && p.getTags().size() > 0) {
          for (SdkProductAttribute sdkProductAttribute : p.getTags()) {
            sdkProductAttributes.add(new SdkProductAttribute4Hang(sdkProductAttribute));
          }
        }

        List<Long> guiderUids = new ArrayList<>();
        List<SdkGuider> sdkGuiders = p.getSdkGuiders();
        if (ListUtil.isNotEmpty(sdkGuiders)) {
          for (SdkGuider guider : sdkGuiders) {
            guiderUids.add(guider.getUid());
          }
        }

        SdkGuider sdkGuider = hangReceipt.getSdkGuider();
        if (sdkGuider != null) {
          if (!guiderUids.contains(sdkGuider.getUid())) {
            guiderUids.add(sdkGuider.getUid());
          }
        }

        SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
                p.getManualDiacountType() == 0 ? p.getManualDiscount() : p.getManualDiscount().negate(), customerDiscount2,
                p.getAmount(), null, uid, sdkProduct.getBuyPrice(),
                sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(),
                sdkProduct.getName(), sdkProduct.getSellPrice(),
                sdkProduct.getUid(), p.getPromotionUid(),
                p.getQty(), NumberUtil.nextUid(), p.getRemarks(), sdkProductAttributes, 0, null, guiderUids);

        socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
        socketHangOrderItem.setFlag(p.getFlag());
        socketHangOrderItem.setServingtime(p.getServingTime());
        socketHangOrderItem.setUid(p.getHangItemUid());
        socketHangOrderItem.setTaxFee(p.getTaxFee());
        socketHangOrderItem.setGroupUId(p.getGroupUid());
        socketHangOrderItem.setGroupBatchUId(p.getGroupBatchUId());
        if (p.getTicketItemPackage() != null) {
          socketHangOrderItem.setPackage(JsonUtil.getInstance().toJson(p.getTicketItemPackage()));
        }
        socketHangOrderItems.add(socketHangOrderItem);

        if (ListUtil.isEmpty(hangReceipt.getExpectPromotions())) {
          BasketItem newBasketItem = CartCalculator.buildBasketItem(p, customer);
          if (newBasketItem != null) {
            basketItems.add(newBasketItem);
          }
        }
      }

      totalAmount = totalAmount.add(hangReceipt.getAmount());

      // Any flag other than 5, including null, is sent as 0.
      Integer flag = hangReceipt.getFlag() == null || hangReceipt.getFlag() != 5 ? 0 : hangReceipt.getFlag();
      SocketHangOrder socketHangOrder = new SocketHangOrder(
              hangReceipt.getCashierUid(), hangReceipt.getDatetime(),
              hangReceipt.getDiscount(), null, socketHangOrderItems, 0, null, null,
              totalAmount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, hangReceipt.getMarkNO(),
              uid, customer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);

      socketHangOrder.setRemark(hangReceipt.getRemark());
      socketHangOrder.setCID(PushManager.getInstance().getClientid(PosApplication.getInstance()));
      socketHangOrder.setEdition("android_phone");

      socketHangOrder.setTaxFee(hangReceipt.getTaxFee());
      socketHangOrder.setServiceFee(hangReceipt.getServiceFee());

      socketHangOrder.setWebOrderNo(hangReceipt.getWebOrderNo());
      socketHangOrder.setShowName(hangReceipt.getShowName());

      List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
      if (sdkRestaurantTables == null || sdkRestaurantTables.size() == 0) {
        socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
      } else {
        SdkRestaurantArea localSdkRestaurantArea = new SdkRestaurantArea(0L);
        for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
          if (sdkRestaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
            localSdkRestaurantArea = sdkRestaurantArea;
            break;
          }
        }

        SdkRestaurantArea sdkRestaurantArea2 = new SdkRestaurantArea(0L);
        if (localSdkRestaurantArea.getUid() != 0) {
          sdkRestaurantArea2.setName(localSdkRestaurantArea.getName());
          sdkRestaurantArea2.setUid(localSdkRestaurantArea.getUid());
        }

        socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea2);
      }

      if (ListUtil.isNotEmpty(hangReceipt.getExpectPromotions())) {
        socketHangOrder.setExpectPromotions(hangReceipt.getExpectPromotions());
      } else {
        if (basketItems.size() > 0) {
          socketHangOrder.setExpectPromotions(GlobalState.checkoutContext.mergeComboItems(basketItems));
        }
      }

      result.add(socketHangOrder);
    }

    if (result.size() > 1) {
      // Mark-number responses sort by mark, then datetime, and table responses by datetime; both
      // compare strings, so mark "10" sorts before "9".
      Collections.sort(result, new Comparator<SocketHangOrder>() {

        @Override
        public int compare(SocketHangOrder socketHangOrder1, SocketHangOrder socketHangOrder2) {
          if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
            int result = socketHangOrder1.getMarkNO().compareTo(socketHangOrder2.getMarkNO());
            if (result == 0) {
              result = socketHangOrder1.getDatetime().compareTo(socketHangOrder2.getDatetime());
            }

            return result;
          } else {
            return socketHangOrder1.getDatetime().compareTo(socketHangOrder2.getDatetime());
          }
        }
      });
    }

    return result;
  }

  /**
   * Converts every group to socket orders with the table version, keeping the sameId keys.
   */
  private static Map<Long, List<SocketHangOrder>> sameIdMapToSocketOrders(Map<Long, List<HangReceipt>> sameIdMap) {
    Map<Long, List<SocketHangOrder>> result = new HashMap<Long, List<SocketHangOrder>>();
    Set<Long> sameIds = sameIdMap.keySet();

    Iterator<Long> iterator = sameIds.iterator();

    while (iterator.hasNext()) {
      Long sameId = iterator.next();
      List<HangReceipt> hangReceipts = sameIdMap.get(sameId);

      List<SocketHangOrder> socketHangOrders = receiptsToSocketOrders(hangReceipts, HangJob.VERSIONTYPE_TABLE);
      result.put(sameId, socketHangOrders);

    }
    return result;
  }

  /**
   * Builds a success response carrying the full hang state: the mark-number version sends the flat
   * list as socket orders and no maps, the table version sends the converted groups and the live
   * tableUidMap object.
   */
  public static SocketHangReceiptRespond buildHangRespond(final int versionType) {
    SocketHangReceiptRespond socketHangReceiptRespond = new SocketHangReceiptRespond();
    socketHangReceiptRespond.setAccount(GlobalState.valririoAccount.getAccount());
    socketHangReceiptRespond.setStatus("success");
    socketHangReceiptRespond.setType(1);
    socketHangReceiptRespond.setMessage("success");
    socketHangReceiptRespond.setVersionType(versionType);

    if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
      socketHangReceiptRespond.setSocketHangOrders(receiptsToSocketOrders(GlobalState.hangReceipts, HangJob.VERSIONTYPE_PAIHAO));
      socketHangReceiptRespond.setSameIdMap(null);
      socketHangReceiptRespond.setTableUidMap(null);
    } else {
      socketHangReceiptRespond.setSocketHangOrders(null);
      socketHangReceiptRespond.setSameIdMap(sameIdMapToSocketOrders(GlobalState.sameIdMap));
      socketHangReceiptRespond.setTableUidMap(GlobalState.tableUidMap);

    }

    return socketHangReceiptRespond;
  }

  /**
   * Puts the same payload as buildHangRespond into a response the caller already made, leaving its
   * account, status, type and message alone.
   */
  public static void fillHangRespond(final SocketHangReceiptRespond socketHangReceiptRespond, final int versionType) {

    if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
      socketHangReceiptRespond.setSocketHangOrders(receiptsToSocketOrders(GlobalState.hangReceipts, HangJob.VERSIONTYPE_PAIHAO));
      socketHangReceiptRespond.setSameIdMap(null);
      socketHangReceiptRespond.setTableUidMap(null);
    } else {
      socketHangReceiptRespond.setSocketHangOrders(null);
      socketHangReceiptRespond.setSameIdMap(sameIdMapToSocketOrders(GlobalState.sameIdMap));
      socketHangReceiptRespond.setTableUidMap(GlobalState.tableUidMap);
    }

  }

  /**
   * Recomputes every area table's display purely from tableUidMap and sameIdMap, as needed after
   * applyHangRespond replaces them. Null areas or map change nothing; an empty area list or empty
   * map resets every table. Each sameId a table lists must have a non-empty group in sameIdMap
   * when it is the table's only group.
   */
  public static void refreshTableStates() {
    if (GlobalState.sdkRestaurantAreas == null || GlobalState.tableUidMap == null) {
      return;
    }
    if (GlobalState.sdkRestaurantAreas.size() == 0 || GlobalState.tableUidMap.size() == 0) {
      for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantArea.getSdkRestaurantTables()) {
          sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_NONE);
          sdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_NONE);
          sdkRestaurantTable.setCnt(0);
          sdkRestaurantTable.setAmount(BigDecimal.ZERO);
          sdkRestaurantTable.setCombineMsg("");
          sdkRestaurantTable.setDatetime("");
          sdkRestaurantTable.setIsHost(false);
          sdkRestaurantTable.setSameId(-1);
          sdkRestaurantTable.setShowName("");
        }
      }
      return;
    }

    {
      Map<Long, List<Long>> tableUidMap2 = GlobalState.tableUidMap;
      Map<Long, List<HangReceipt>> sameIdMap2 = GlobalState.sameIdMap;

      for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantArea.getSdkRestaurantTables()) {
          LogUtil2.printLong("sdkRestaurantTable = " + sdkRestaurantArea.getName() + sdkRestaurantTable.getName());
          long tableUid = sdkRestaurantTable.getUid();
          List<Long> getSameIds = tableUidMap2.get(tableUid);
          LogUtil2.printLong("getSameIds = " + getSameIds);

          if (getSameIds != null) {
            // One group: the amount is summed over its receipts and the other fields come from its
            // first receipt; a receipt on several tables shows COMBINE with its first table as
            // host, otherwise SINGLE, or WEB_ORDER when the first receipt has a web order number.
            if (getSameIds.size() == 1) {
              List<HangReceipt> receipts = sameIdMap2.get(getSameIds.get(0));
              BigDecimal amount = BigDecimal.ZERO;
              LogUtil2.printLong("receipts = " + receipts);
              for (HangReceipt hangReceipt : receipts) {
                LogUtil2.printLong("hangReceipt.getAmount() = " + hangReceipt.getAmount());
                amount = amount.add(hangReceipt.getAmount());
              }

              HangReceipt comparedHangReceipt = receipts.get(0);
              sdkRestaurantTable.setDatetime(comparedHangReceipt.getDatetime());
              sdkRestaurantTable.setCnt(comparedHangReceipt.getCnt());
              sdkRestaurantTable.setAmount(amount);
              sdkRestaurantTable.setShowName(comparedHangReceipt.getShowName());
              sdkRestaurantTable.setPayFlag(comparedHangReceipt.getPayFlag());
              sdkRestaurantTable.setPaymentInfo(comparedHangReceipt.getPaymentInfo());
              List<SdkRestaurantTable> sdkRestaurantTables = comparedHangReceipt.getSdkRestaurantTables();

              LogUtil2.printLong("XXXXXX tables.size() = " + sdkRestaurantTables.size());
              if (sdkRestaurantTables.size() > 1) {
                sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_COMBINE);
                sdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_ING);
                boolean b = sdkRestaurantTables.get(0).getUid() == tableUid;
                sdkRestaurantTable.setIsHost(b);
                sdkRestaurantTable.setCombineMsg(b ? "" : sdkRestaurantTables.get(0).getName());
              } else {
                if (TextUtils.isEmpty(comparedHangReceipt.getWebOrderNo())) {
                  sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_SINGLE);
                } else {
                  sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_WEB_ORDER);
                }
                sdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_ING);
              }

              LogUtil2.printLong("XXXX sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
            } else if (getSameIds.size() > 1) {
              int accumulatedCount = 0;
              sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_SPLIT);
              sdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_ING);
              BigDecimal amount = BigDecimal.ZERO;
              for (Long sameId : getSameIds) {
                List<HangReceipt> singleReceipts = sameIdMap2.get(sameId);
                if (singleReceipts != null) {
                  if (singleReceipts.size() > 0) {
                    HangReceipt firstReceipt = singleReceipts.get(0);
                    sdkRestaurantTable.setShowName(firstReceipt.getShowName());
                  }
                  for (HangReceipt hangReceipt : singleReceipts) {
                    accumulatedCount += hangReceipt.getCnt();
                    amount = amount.add(hangReceipt.getAmount());
                    if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                      sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_WEB_ORDER);
                    }
                  }
                }
              }

              sdkRestaurantTable.setCnt(accumulatedCount);
              sdkRestaurantTable.setAmount(amount);
              LogUtil2.printLong("YYYY sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
            } else {
              sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_NONE);
              sdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_NONE);
              sdkRestaurantTable.setCnt(0);
              sdkRestaurantTable.setAmount(BigDecimal.ZERO);
              sdkRestaurantTable.setCombineMsg("");
              sdkRestaurantTable.setDatetime("");
              sdkRestaurantTable.setIsHost(false);
              sdkRestaurantTable.setSameId(-1);
              sdkRestaurantTable.setShowName("");
            }
          } else {
            sdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_NONE);
            sdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_NONE);
            sdkRestaurantTable.setCnt(0);
            sdkRestaurantTable.setAmount(BigDecimal.ZERO);
            sdkRestaurantTable.setCombineMsg("");
            sdkRestaurantTable.setDatetime("");
            sdkRestaurantTable.setIsHost(false);
            sdkRestaurantTable.setSameId(-1);
            sdkRestaurantTable.setShowName("");
          }
        }
      }
    }
  }

  /**
   * Result of repricing a product list: the discounted total, the repriced products in cart order,
   * and the tax and service fee of the calculation.
   */
  public static class PromotionResult {
    private BigDecimal totalAmount;
    private List<Product> products;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;

    public BigDecimal getTotalAmount() {
      return totalAmount;
    }

    public void setTotalAmount2(BigDecimal totalAmount) {
      this.totalAmount = totalAmount;
    }

    public List<Product> getProducts() {
      return products;
    }

    public void setProducts(List<Product> products) {
      this.products = products;
    }

    public BigDecimal getTaxFee() {
      return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
      this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
      return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
      this.serviceFee = serviceFee;
    }
  }

  /**
   * Turns a discount calculation into ordered products. Single products keep their group index at
   * position 0; members of a combo group get the group index, their position, the group uid, one
   * batch uid and one package id per group, and a TicketItemPackage built from the combo group.
   * The list is then sorted by each product's order field. An empty source gives total 0 and no
   * products but still takes tax and service fee from the calculation.
   */
  public static PromotionResult calcPromotionResult(DiscountCalculation discountCalculation, List<Product> sourceProducts) {
    BigDecimal totalAmount = BigDecimal.ZERO;
    List<Product> resultPlus = new LinkedList<Product>();
    if (sourceProducts.size() > 0) {
      totalAmount = discountCalculation.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();

      LogUtil2.printLong("amount = " + totalAmount);

      CopyOnWriteArrayList<GroupProduct> groupProducts = SellingManager.buildGroupProducts(discountCalculation, sourceProducts);

      int size = groupProducts.size();
      for (int i = 0; i < size; i++) {
        GroupProduct gp = groupProducts.get(i);

        Product mainProduct = gp.getMainProduct();

        if (mainProduct != null) {
          mainProduct.setGroupIndex(i);
          mainProduct.setGroupPosition(0);
          resultPlus.add(mainProduct);
        } else {
          // A group without a main product is a combo and must have a promotion combo group, since
          // its combo price is read for every member.
          List<Product> groupProduts = gp.getGroupProducts();
          long batchUid = NumberUtil.nextUid();
          String ticketPackageId = UUID.randomUUID().toString();
          SdkPromotionComboGroup sdkPromotionComboGroup = gp.getPromotionComboGroup();
          for (int j = 0; j < groupProduts.size(); j++) {
            Product resultProduct = groupProduts.get(j);
            resultProduct.setGroupIndex(i);
            resultProduct.setGroupPosition(j);
            resultProduct.setGroupUid(gp.getGroupUid());
            resultProduct.setGroupBatchUId(batchUid);

            TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(sdkPromotionComboGroup, gp.getGroupQty(), ticketPackageId, sdkPromotionComboGroup.getComboPrice());
            resultProduct.setTicketItemPackage(ticketItemPackage);

            resultPlus.add(resultProduct);
          }
        }
      }

      // Collections.sort is stable, so products with equal order values keep their group order.
      Collections.sort(resultPlus, new Comparator<Product>() {
        @Override
        public int compare(Product lhs, Product rhs) {
          int order1 = lhs.getOrder();
          int order2 = rhs.getOrder();
          if (order1 < order2) {
            return -1;
          }
          if (order1 > order2) {
            return 1;
          }
          return 0;
        }
      });
    }

    PromotionResult promotionResult = new PromotionResult();
    promotionResult.setTotalAmount2(totalAmount);
    promotionResult.setProducts(resultPlus);
    promotionResult.setTaxFee(discountCalculation.getTaxFee());
    promotionResult.setServiceFee(discountCalculation.getServiceFee());

    return promotionResult;
  }

  /**
   * Prints a table-change notice to every kitchen that has items from the new table. It reads
   * tableUidMap under the new table uid, so the mapping must already be moved; the by-category
   * branch also needs at least one receipt there.
   */
  private static void printTableTransfer(SdkRestaurantTable oldSdkRestaurantTable, SdkRestaurantTable newSdkRestaurantTable) {
    // Every product of every group on the new table is collected, and h is the first receipt of
    // the first group; h supplies the ticket used in category mode.
    List<Product> finalPs = new ArrayList<>(16);
    long tableUid = newSdkRestaurantTable.getUid();
    List<Long> sameIds = GlobalState.tableUidMap.get(tableUid);
    Iterator<Long> iterator = sameIds.iterator();
    HangReceipt h = null;
    int kitchen1HaveToPrint = 0;
    while (iterator.hasNext()) {
      Long sameId = iterator.next();
      List<HangReceipt> tmpHangReceipts = GlobalState.sameIdMap.get(sameId);
      if (h == null) {
        h = tmpHangReceipts.get(0);
      }

      for (HangReceipt hangReceipt : tmpHangReceipts) {
        finalPs.addAll(hangReceipt.getProducts());
      }
    }

    // Fixed-kitchen mode: each kitchen whose attribute flag appears on any product gets the
    // notice, and index 0 gets it whenever at least one kitchen does.
    if (!SettingsStore.isKitchenPrintByCategory()) {
      int kitchen2HaveToPrint = 0;
      int kitchen3HaveToPrint = 0;
      for (Product product : finalPs) {
        if (kitchen1HaveToPrint == 0) {
          String attribute2 = product.getSdkProduct().getAttribute2();
          if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
            kitchen1HaveToPrint = 1;
            LogUtil2.printLong("kitchen1HaveToPrint");
          }
        }
        if (kitchen2HaveToPrint == 0) {
          String attribute3 = product.getSdkProduct().getAttribute3();
          if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
            kitchen2HaveToPrint = 1;
            LogUtil2.printLong("kitchen2HaveToPrint");
          }
        }
        if (kitchen3HaveToPrint == 0) {
          String attribute4 = product.getSdkProduct().getAttribute4();
          if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
            kitchen3HaveToPrint = 1;
            LogUtil2.printLong("kitchen3HaveToPrint");
          }
        }
      }

      if (kitchen1HaveToPrint != 0) {
        PrintService.getInstance().dispatch(new ExchangeTableProtocol(oldSdkRestaurantTable, newSdkRestaurantTable, 1L), 1L);
      }

      if (kitchen2HaveToPrint != 0) {
        PrintService.getInstance().dispatch(new ExchangeTableProtocol(oldSdkRestaurantTable, newSdkRestaurantTable, 2L), 2L);
      }

      if (kitchen3HaveToPrint != 0) {
        PrintService.getInstance().dispatch(new ExchangeTableProtocol(oldSdkRestaurantTable, newSdkRestaurantTable, 3L), 3L);
      }

      if (kitchen1HaveToPrint != 0 || kitchen2HaveToPrint != 0 || kitchen3HaveToPrint != 0) {
        PrintService.getInstance().dispatch(new ExchangeTableProtocol(oldSdkRestaurantTable, newSdkRestaurantTable, 0L), 0L);
      }
    } else {
      // The ticket here is built like buildTicket but with discount 100 and no show name, and it
      // turns into a self order when h has a web order number.
      Ticket ticket = null;
      CateDao cateDao = CateDao.getInstance();
      List<Long> printerUIDs = new ArrayList<>(6);
      for (Product product : finalPs) {
        List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
        if (cates.size() > 0) {
          for (SyncCate cate : cates) {
            String printerUids = cate.getPrinterUids();
            if (printerUids != null && !printerUids.equals("")) {
              String[] uids = printerUids.split(",");
              for (String uid : uids) {
                Long l = Long.parseLong(uid);
                if (!printerUIDs.contains(l)) {
                  printerUIDs.add(l);
                  LogUtil2.printLong("realPrinterUid = " + l);
                }
              }
            }
          }
        }
      }

      SdkTicket sdkTicket = new SdkTicket(h.getUid());
      sdkTicket.setDatetime(h.getDatetime());
      SdkCashier loginCashier = GlobalState.cashierData.getLoginCashier();

      long cashierUid = h.getCashierUid();
      List<SdkCashier> sdkCashiers = CashierDao.getInstance().query("uid=?", new String[]{"" + cashierUid});
      SdkCashier cashier;
      if (sdkCashiers != null && sdkCashiers.size() > 0) {
        cashier = sdkCashiers.get(0);
      } else {
        cashier = loginCashier;
      }
      sdkTicket.setSdkCashier(cashier);

      sdkTicket.setSdkCustomer(h.getSdkCustomer());

      sdkTicket.setTotalAmount(h.getAmount());

      SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType();
      sdkTicket.setSdkTicketDeliveryType(sdkTicketDeliveryType);

      sdkTicket.setPeopleNum(h.getCnt());
      sdkTicket.setTaxFee(h.getTaxFee());
      sdkTicket.setServiceFee(h.getServiceFee());

      sdkTicket.setDiscount(NumberUtil.HUNDRED);
      sdkTicket.setSdkCustomer(h.getSdkCustomer());
      sdkTicket.setTaxFee(h.getTaxFee());
      sdkTicket.setServiceFee(h.getServiceFee());

      ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
      ticket.setSdkRestaurantTables(h.getSdkRestaurantTables());
      ticket.setMarkNO(h.getMarkNO());
      ticket.setSameId(h.getSameId());
      ticket.setRemark(h.getRemark());
      ticket.setSdkGuider(h.getSdkGuider());
      ticket.setCustomerRewardPoint(h.getCustomerRewardPoint());
      ticket.setSellTicketUid(h.getUid());

      if (!TextUtils.isEmpty(h.getWebOrderNo())) {
        sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
      }

      // Category mode: each distinct printer uid that matches a local printer gets either the
      // table-change notice (device type 0) or a kitchen order with state 4 listing all collected
      // products.
      for (Long realPrinterUid : printerUIDs) {
        for (LocalUserPrinter localUserPrinter : GlobalState.localUserPrinters) {
          long index = localUserPrinter.getSyncUserPrinter().getUid();
          if (realPrinterUid == index) {
            if (localUserPrinter.getDeviceType() == 0) {
              PrintService.getInstance().dispatch(new ExchangeTableProtocol(oldSdkRestaurantTable, newSdkRestaurantTable, realPrinterUid), realPrinterUid);
            } else {
              printKitchenOrder(ticket, finalPs, null, realPrinterUid, 4, h.getCID(), h.getEdition());
            }
            break;
          }
        }
      }
    }
  }

  /**
   * Moves a single-group table to an empty table and returns 0; otherwise returns 1 when the old
   * table is empty, 2 when it is combined, 3 when it is split, and 4 when the new table is
   * occupied. Every receipt of the old table's groups is given a list holding only the new table
   * and saved, the map entry moves to the new uid, the display fields move across, and the
   * kitchens are notified.
   */
  public static int exchangeTables(SdkRestaurantTable oldSdkRestaurantTable, SdkRestaurantTable newSdkRestaurantTable) {
    LogUtil2.printLong("DDDDDD exchangeTables");

    if (oldSdkRestaurantTable.getShowState() == SdkRestaurantTable.SHOW_STATE_NONE) {
      return 1;
    } else if (oldSdkRestaurantTable.getShowState() == SdkRestaurantTable.SHOW_STATE_COMBINE) {
      return 2;
    } else if (oldSdkRestaurantTable.getShowState() == SdkRestaurantTable.SHOW_STATE_SPLIT) {
      return 3;
    }

    if (newSdkRestaurantTable.getShowState() != SdkRestaurantTable.SHOW_STATE_NONE) {
      return 4;
    }

    long oldTableUid = oldSdkRestaurantTable.getUid();
    List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
    // All moved receipts share this one list object holding the new table.
    sdkRestaurantTables.add(newSdkRestaurantTable);

    List<Long> sameIds = GlobalState.tableUidMap.get(oldTableUid);
    for (Long sameId : sameIds) {
      List<HangReceipt> hangReceipts = GlobalState.sameIdMap.get(sameId);
      if (hangReceipts != null) {
        for (HangReceipt hangReceipt : hangReceipts) {
          hangReceipt.setSdkRestaurantTables(sdkRestaurantTables);
          receiptDao.updateTableUids(hangReceipt);
        }
      }
    }

    // The map entry must move before printTableTransfer, which reads the groups under the new
    // table uid.
    GlobalState.tableUidMap.remove(oldTableUid);
    GlobalState.tableUidMap.put(newSdkRestaurantTable.getUid(), sameIds);

    // Show state, service state, amount, guests and date move to the new table; its show name and
    // sameId are not copied.
    newSdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_SINGLE);
    newSdkRestaurantTable.setServiceState(oldSdkRestaurantTable.getServiceState());
    newSdkRestaurantTable.setAmount(oldSdkRestaurantTable.getAmount());
    newSdkRestaurantTable.setCnt(oldSdkRestaurantTable.getCnt());
    newSdkRestaurantTable.setDatetime(oldSdkRestaurantTable.getDatetime());

    oldSdkRestaurantTable.setShowState(SdkRestaurantTable.SHOW_STATE_NONE);
    oldSdkRestaurantTable.setServiceState(SdkRestaurantTable.SERVICE_STATE_NONE);
    oldSdkRestaurantTable.setAmount(BigDecimal.ZERO);
    oldSdkRestaurantTable.setCnt(0);
    oldSdkRestaurantTable.setDatetime("");

    printTableTransfer(oldSdkRestaurantTable, newSdkRestaurantTable);

    LogUtil2.printLong("DDDDDD exchangeTables success");
    return 0;
  }

  /**
   * Flattens all groups on a table into one new list in the order of its sameIds; returns null
   * outside table mode or when the table has no groups, and skips sameIds without a group.
   */
  public static List<HangReceipt> getTableReceipts(SdkRestaurantTable sdkRestaurantTable) {
    if (GlobalState.sdkRestaurantAreas == null || GlobalState.sdkRestaurantAreas.size() == 0) {
      return null;
    }

    List<Long> sameIds = GlobalState.tableUidMap.get(sdkRestaurantTable.getUid());

    if (sameIds == null || sameIds.size() <= 0) {
      return null;
    }

    List<HangReceipt> hangReceipts = new ArrayList<>();

    for (Long sameId : sameIds) {
      LogUtil2.printLong("XXXXX sameId = " + sameId);
      List<HangReceipt> tmpHangReceipts = GlobalState.sameIdMap.get(sameId);
      if (tmpHangReceipts != null) {
        hangReceipts.addAll(tmpHangReceipts);
      }
    }

    LogUtil2.printLong("hangReceipts = " + hangReceipts);
    return hangReceipts;
  }

  /**
   * Keeps one receipt per group: in table mode receipts must have tables in a known area and are
   * matched by sameId, in mark-number mode receipts with tables are dropped and the rest are
   * matched by mark ignoring case. When a later duplicate has guests and the kept one has 0, the
   * kept receipt takes that count. For [A sameId 1 with 0 guests, B sameId 1 with 4, C sameId 2]
   * the result is [A with 4 guests, C].
   */
  public static List<HangReceipt> dedupeReceipts(List<HangReceipt> oldHangReceipts) {
    List<HangReceipt> hangReceipts = new LinkedList<HangReceipt>();

    if (oldHangReceipts == null || oldHangReceipts.size() == 0) {
      return hangReceipts;
    }

    int count = oldHangReceipts.size();
    LogUtil2.printLong("XXXXX oldReceipts.size = " + count);
    for (int i = 0; i < count; ++i) {
      HangReceipt hangReceipt = oldHangReceipts.get(i);
      LogUtil2.printLong("XXXXXXXX hangReceipt.getSdkRestaurantTables() = " + hangReceipt.getSdkRestaurantTables());
      LogUtil2.printLong("XXXXXXXX hangReceipt.getExpectPromotions() = " + hangReceipt.getExpectPromotions());
      List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
      if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
        // In table mode a receipt without tables, or whose first table's area is not loaded, is
        // left out.
        if (!ListUtil.isNotEmpty(sdkRestaurantTables)) {
          continue;
        } else {
          long areaUid = hangReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaUid();

          int found = 0;

          int size2 = GlobalState.sdkRestaurantAreas.size();

          for (int j = 0; j < size2; ++j) {
            SdkRestaurantArea sdkRestaurantArea = GlobalState.sdkRestaurantAreas.get(j);

            if (sdkRestaurantArea.getUid() == areaUid) {
              found = 1;
              break;
            }
          }

          if (found == 0) {
            continue;
          }
        }
      } else {
        // without restaurant areas, receipts bound to tables are skipped
        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
          continue;
        }
      }


      if (hangReceipts.size() == 0) {
        LogUtil2.printLong("XXXXX hangReceipt.sameId = " + hangReceipt.getSameId());
        hangReceipts.add(hangReceipt);
      } else {
        int size = hangReceipts.size();
        int k;
        for (k = 0; k < size; ++k) {
          HangReceipt tmpHangReceipt = hangReceipts.get(k);

          if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            if (tmpHangReceipt.getSameId() == hangReceipt.getSameId()) {
              if (tmpHangReceipt.getCnt() == 0 && hangReceipt.getCnt() != 0) {
                tmpHangReceipt.setCnt(hangReceipt.getCnt());
              }

              break;
            }
          } else {
            if (tmpHangReceipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
              if (tmpHangReceipt.getCnt() == 0 && hangReceipt.getCnt() != 0) {
                tmpHangReceipt.setCnt(hangReceipt.getCnt());
              }

              break;
            }
          }
        }

        // The inner loop ran to the end without a match, so the receipt starts a new group in the
        // result.
        if (size == k) {
          LogUtil2.printLong("YYYYY hangReceipt.sameId = " + hangReceipt.getSameId());
          hangReceipts.add(hangReceipt);
        }
      }
    }

    return hangReceipts;
  }

  /**
   * Prints a single-product copy of a receipt with the given status, through the kitchen path and,
   * for statuses 0, 9 and 10, the customer path; nothing is stored.
   */
  public static void addProductReceipt(HangReceipt hangReceipt, Product product, int status) {
    HangReceipt newHangReceipt = hangReceipt.deepCloneWithoutProducts();
    List<Product> productList = new ArrayList<>();
    productList.add(product.deepCopy());
    newHangReceipt.setProducts(productList);
    newHangReceipt.setStatus(status);

    printReceipt(newHangReceipt, false, false);
  }

  /**
   * Returns the receipts belonging with the given one: in table mode the live group list from
   * sameIdMap, which is null when the group is missing and changes the map if edited, and in
   * mark-number mode a new list of every flat-list entry with the same mark ignoring case. The
   * first receipt's missing customer is filled from the first group member that has one.
   */
  public static List<HangReceipt> getSameReceipts(HangReceipt firstHangReceipt) {
    LogUtil2.printLong("firstHangReceipt.getSameId = " + firstHangReceipt.getSameId());
    List<HangReceipt> hangReceipts;

    if (GlobalState.sdkRestaurantAreas != null && GlobalState.sdkRestaurantAreas.size() > 0) {
      LogUtil2.printLong("ManagerComm.sameIdMap = " + GlobalState.sameIdMap);
      hangReceipts = GlobalState.sameIdMap.get(firstHangReceipt.getSameId());

      if (ListUtil.isNotEmpty(hangReceipts) && firstHangReceipt.getSdkCustomer() == null) {
        for (HangReceipt hangReceipt : hangReceipts) {
          if (hangReceipt.getSdkCustomer() != null) {
            firstHangReceipt.setSdkCustomer(hangReceipt.getSdkCustomer());
            break;
          }
        }
      }
    } else {
      hangReceipts = new LinkedList<HangReceipt>();

      for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
        if (hangReceipt.getMarkNO().equalsIgnoreCase(firstHangReceipt.getMarkNO())) {
          hangReceipts.add(hangReceipt);

          if (firstHangReceipt.getSdkCustomer() == null && hangReceipt.getSdkCustomer() != null) {
            firstHangReceipt.setSdkCustomer(hangReceipt.getSdkCustomer());
          }
        }
      }
    }

    return hangReceipts;
  }

  /**
   * Appends a receipt's expected promotions to the checkout session's list, creating the list when
   * absent; mergeReceipts later reads this session list.
   */
  public static void mergeExpectPromotions(HangReceipt hangReceipt1) {
    if (GlobalState.checkoutContext.sellingData.expectPromotions == null) {
      GlobalState.checkoutContext.sellingData.expectPromotions = new ArrayList<>(1);
    }

    if (ListUtil.isNotEmpty(hangReceipt1.getExpectPromotions())) {
      GlobalState.checkoutContext.sellingData.expectPromotions.addAll(hangReceipt1.getExpectPromotions());
    }
  }

  //oldHangProduct有值，会搜索是否有新增的product和oldHangProduct相同，返回相同项
  public static Product recalcReceiptsAfterPromotion(List<HangReceipt> hangReceipts, Product oldHangProduct, PromotionResult promotionResult) {
    // Distributes repriced products back to their receipts by hangReceiptUid, sets each receipt's
    // amount to the sum of its products and its fees to 0, then adds the group's service fee, and
    // the tax when cash-and-card is off and the tax is non-null, to the first receipt. With
    // receipts at 50 and 30, tax 4 and service 6, the first becomes 60 and the second stays 30.
    // The list must be non-empty and the service fee non-null.
    List<Product> promotionProducts = promotionResult.getProducts();

    Product oldHangProductNew = null;

    for (HangReceipt hangReceipt : hangReceipts) {
      long hangReceiptUid = hangReceipt.getUid();
      boolean copied = false;

      LogUtil2.printLong("receiptUid = " + hangReceiptUid);

      List<Product> p5 = new ArrayList<>(10);
      BigDecimal receiptAmount = BigDecimal.ZERO;
      for (Product product : promotionProducts) {
        LogUtil2.printLong("product = " + product.getSdkProduct().getName() + ", qty = " + product.getQty());
        if (product.getHangReceiptUid() == hangReceiptUid) {
          LogUtil2.printLong("receiptUid same");
          p5.add(product);
          receiptAmount = receiptAmount.add(product.getAmount());
        }

        // The match flag resets for every receipt, so the returned copy is the one made during the
        // last receipt's pass.
        if (oldHangProduct != null && product.getHangReceiptUid() == oldHangProduct.getHangReceiptUid()
                && product.getHangItemUid() == oldHangProduct.getHangItemUid()
                && !copied) {
          oldHangProductNew = product.deepCopy();
          copied = true;
        }
      }

      LogUtil2.printLong("receiptAmount = " + receiptAmount);

      hangReceipt.setProducts(p5);
      hangReceipt.setAmount(receiptAmount);
      hangReceipt.setTaxFee(BigDecimal.ZERO);
      hangReceipt.setServiceFee(BigDecimal.ZERO);

      HangReceiptDao.getInstance().update(hangReceipt);
    }

    {
      BigDecimal taxFee = promotionResult.getTaxFee();
      BigDecimal serviceFee = promotionResult.getServiceFee();
      HangReceipt firstHangReceipt = hangReceipts.get(0);
      BigDecimal firstHangReceiptAmount = firstHangReceipt.getAmount();

      if (!AppSettings.enableCashAndCard && taxFee != null) {
        firstHangReceiptAmount = firstHangReceiptAmount.add(taxFee);
      }

      firstHangReceiptAmount = firstHangReceiptAmount.add(serviceFee);
      firstHangReceipt.setAmount(firstHangReceiptAmount);

      firstHangReceipt.setTaxFee(taxFee);
      firstHangReceipt.setServiceFee(serviceFee);


      HangReceiptDao.getInstance().update(firstHangReceipt);
    }

    return oldHangProductNew;
  }

  /**
   * Deletes the receipts the checkout resumed, once a resumed hang is done: mark-number mode
   * removes every entry with their mark, table mode deletes their whole groups, then the hang
   * order rows go and the checkout list is emptied.
   */
  public static void flushPendingReceipts() {
    if (GlobalState.checkoutContext.hasHangReceipt) {
      if (KeyboardUtil.isEmpty(GlobalState.sdkRestaurantAreas)) {
        removeHangReceipts(GlobalState.checkoutContext.hangReceipts, true);
      } else {
        deleteHangReceipts(GlobalState.checkoutContext.hangReceipts);
      }
      HangOrderDao.getInstance().deleteOrders(GlobalState.checkoutContext.hangReceipts);
      GlobalState.checkoutContext.hangReceipts.clear();
    }
  }

  /**
   * Numbers a new receipt for a table that already has groups, when it has one table and no show
   * name yet. The first receipt of the table's last group gives the base: a numeric name plus 1,
   * otherwise the group count plus 1, as two digits. With last name "02" the result is "03"; with
   * name "A" and two groups, also "03". The name is written to the receipt and its table object.
   */
  private static void assignShowName(HangReceipt hangReceipt) {
    List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
    if (sdkRestaurantTables != null && sdkRestaurantTables.size() == 1) {
      SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);
      List<Long> sameIds = GlobalState.tableUidMap.get(sdkRestaurantTable.getUid());
      if (!ListUtil.isNotEmpty(sameIds) || !TextUtils.isEmpty(hangReceipt.getShowName())) {
        return;
      }

      int size = sameIds.size();
      Long lastSameId = sameIds.get(size - 1);

      List<HangReceipt> lastHangReceipts = GlobalState.sameIdMap.get(lastSameId);
      HangReceipt firstReceipt = lastHangReceipts.get(0);

      String showName = firstReceipt.getShowName();
      if (TextUtils.isEmpty(showName)) {
        showName = String.format(Locale.CHINA, "%02d", (size + 1));
      } else {
        try {
          int newShowName = Integer.parseInt(showName);
          showName = String.format(Locale.CHINA, "%02d", (newShowName + 1));
        } catch (NumberFormatException e) {
          e.printStackTrace();
          showName = String.format(Locale.CHINA, "%02d", (size + 1));
        }
      }

      hangReceipt.setShowName(showName);
      sdkRestaurantTable.setShowName(showName);

    }
  }

  /**
   * Stores the cart as a new group exactly like hangOrder but without printing, syncing, promotion
   * info or paid status; the flag is always 0.
   */
  public static void saveHangOrderLocally(String markNO, SalesSession salesSession, int cnt, List<SdkRestaurantTable> sdkRestaurantTables) {
    List<Product> result = salesSession.resultPlus;

    SdkCustomer loginMember = salesSession.loginMember;
    List<Product> hangProducts = new ArrayList<>();
    long hangReceiptUid = NumberUtil.nextUid();
    for (Product product : result) {
      product.setHangItemUid(NumberUtil.nextUid());
      product.setHangReceiptUid(hangReceiptUid);

      hangProducts.add(product);
    }

    String datetime = DateUtils.getNowDateTimeString();

    HangReceipt hangReceipt = new HangReceipt(hangReceiptUid, datetime, markNO, hangProducts, loginMember, sdkRestaurantTables);
    hangReceipt.setAmount(salesSession.amount);
    hangReceipt.setCnt(cnt);
    hangReceipt.setSameId(NumberUtil.nextUid());
    hangReceipt.setSdkRestaurantTables(sdkRestaurantTables);
    hangReceipt.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
    hangReceipt.setRemark(salesSession.remark);
    hangReceipt.setSdkGuider(salesSession.guider);
    hangReceipt.setTaxFee(salesSession.discountResult.getTaxFee());
    hangReceipt.setServiceFee(salesSession.discountResult.getServiceFee());
    hangReceipt.setCustomerRewardPoint(salesSession.discountResult.getCustomerRewardPoint());
    hangReceipt.setShowName(salesSession.showName);
    hangReceipt.setFlag(0);
    hangReceipt.setDiscount(salesSession.entireDiscount);
    if (GlobalState.checkoutContext.sellingData.appointment != null) {
      hangReceipt.setAppointmentUid(GlobalState.checkoutContext.sellingData.appointment.getUid());
    }
    addReceipt(hangReceipt);
  }

  /**
   * Marks every in-memory receipt with this uid as paid, with pay flag 10 and the payment info,
   * then returns the DAO's result of saving the payment; a positive pay flag is what
   * hasPaidReceipts looks for.
   */
  public static int markReceiptPaid(long receiptUid, String paymentInfo) {
    if (GlobalState.sameIdMap != null) {
      Set<Map.Entry<Long, List<HangReceipt>>> entries = GlobalState.sameIdMap.entrySet();
      for (Map.Entry<Long, List<HangReceipt>> entry : entries) {
        List<HangReceipt> hangReceipts = entry.getValue();
        for (HangReceipt hangReceipt : hangReceipts) {
          if (receiptUid == hangReceipt.getUid()) {
            hangReceipt.setPayFlag(10);
            hangReceipt.setPaymentInfo(paymentInfo);
          }
        }
      }
    }

    return HangReceiptDao.getInstance().updatePayment(receiptUid, paymentInfo);
  }

  /**
   * Copies the session's points, pass-product and coupon selections into a new info object stored
   * on the receipt.
   */
  private static CustomerPromotionInfo buildPromotionInfo(SalesSession session) {
    CustomerPromotionInfo customerPromotionInfo = new CustomerPromotionInfo();
    customerPromotionInfo.setPayPoint(session.payPoint);
    customerPromotionInfo.setUsePointEx(session.usePointEx);
    customerPromotionInfo.setUsePassProductOption(session.usePassProductOption);
    customerPromotionInfo.setExpectedCustomerPassProductUids(session.expectedPassProductUids);
    customerPromotionInfo.setPromotionCoupons(session.promotionCoupons);
    return customerPromotionInfo;
  }

  //判断桌台是否付款
  public static boolean hasPaidReceipts(SdkRestaurantTable sdkRestaurantTable) {
    // Any receipt in any group on the table with a positive pay flag makes the table count as
    // paid; each listed sameId must have a group in sameIdMap.
    long uid = sdkRestaurantTable.getUid();
    List<Long> sameIds = GlobalState.tableUidMap.get(uid);

    if (sameIds != null && sameIds.size() > 0) {
      for (Long sameId : sameIds) {
        List<HangReceipt> hangReceipts = GlobalState.sameIdMap.get(sameId);
        for (HangReceipt hangReceipt : hangReceipts) {
          if (hangReceipt.getPayFlag() > 0) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Loads a group into the checkout for payment or editing: the list must be non-empty. The remark
   * and whole discount come from the first receipt, the group is merged into one receipt that
   * becomes the checkout's only hang receipt, and its appointment, when found, is applied.
   * mergeReceipts reads the session's expected promotions, so those must be set before this call.
   */
  public static void resumeHangReceipts(List<HangReceipt> hangReceipts) {
    HangReceipt firstHangReceipt = hangReceipts.get(0);
    GlobalState.checkoutContext.hasHangReceipt = true;
    GlobalState.checkoutContext.sellingData.remark = firstHangReceipt.getRemark();

    HangReceipt hangReceipt = mergeReceipts(hangReceipts);
    if (hangReceipt.getAppointmentUid() != 0) {
      List<Appointment> appointments = AppointmentDao.getInstance().queryByUid(hangReceipt.getAppointmentUid());
      if (ListUtil.isNotEmpty(appointments)) {
        GlobalState.checkoutContext.applyAppointment(appointments.get(0));
      }
    }
    GlobalState.checkoutContext.hangReceipts = new ArrayList<>();
    GlobalState.checkoutContext.hangReceipts.add(hangReceipt);
    GlobalState.checkoutContext.sellingData.entireDiscount = firstHangReceipt.getDiscount();
  }
}
