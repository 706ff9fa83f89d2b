package cn.valririo.www.valririo_pos_android_new.activity.main;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CaseProductService;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.CashIncomeExpenseRecordDao;
import cn.valririo.www.database.CaseProductItemForRetailDao;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.FlowRequestDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.CashIncomeExpensePrint;
import cn.valririo.www.hardware.receipt.DiscardReceipt;
import cn.valririo.www.hardware.receipt.InventoryCheckPrinter;
import cn.valririo.www.hardware.receipt.ProductRequestReceipt;
import cn.valririo.www.hardware.receipt.StockFlowReceipt;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageListResponse;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.CashIncomeExpenseRecord;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.ValidateCustomerPassProduct;
import com.squareup.otto.Subscribe;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Fields such as company, discardReason, productRequest, selectedProduct and the cashRecord values
 * hold the inputs of the request in flight. The reply handler reads them to print receipts and
 * update local data.
 */
public class MainActivity extends BaseActivity {
    private String cashRecordNote;
    private Product selectedProduct;
    private String company;
    private SdkProductRequest productRequest;
    private String discardReason;
    private String cashRecordCategory;
    private String cashRecordRemark;
    private int cashRecordCount;
    private long cashRecordTime;
    private LoadingDialog loadingDialog;
    public List<CheckedPassProduct> checkedPassProducts;
    private List<CustomerPassProduct> checkoutItems;
    private BigDecimal incomeExpenseAmount;
    private int lastMessageState = 0;
    private boolean autoRefreshEnabled = true;
    private boolean allowProductAdd = false;
    public boolean adVisible = false;
    public boolean fullScreenEnabled = false;
    private String customerNumber = null;
    private SdkCustomer attachedCustomer = null;
    private boolean needsNetworkCheck = false;

    /**
     * Dispatches every API reply on the bus by tag. Success branches post a LoadingEvent with
     * status 1 where a dialog is waiting, then print and update local data.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        final String respondTag = respond.getTag();
        LogUtil2.printLong("respondTag = " + respondTag + ", isSuccess = " + respond.isSuccess());
        // The event bus is shared, so any response whose tag this activity did not register is
        // ignored here.
        if (!requestTags.contains(respondTag)) {
            return;
        }

        // Any reply for a registered tag clears the pending network check.
        needsNetworkCheck = false;
        if (respond.isSuccess()) {
            if (respondTag.equals(tag + "product-check") || respondTag.equals(tag + "product-food_check")
                    || respondTag.equals(tag + "product-food-check-recovery")) {
                String message;
                // Zero checks use their own completion text.
                if (GlobalState.checkoutContext.zeroCheck) {
                    message = getString(R.string.checked_zero_finish);
                } else {
                    message = getString(R.string.checked_finish);
                }
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(message);
                BusProvider.getInstance().post(event);
                LogUtil2.printLong("BusProvider post " + respondTag);

                // Deep copies are taken before the stock write below, which overwrites each
                // product's stock with the counted quantity. Each copy keeps the pre-check stock
                // as old stock, so the receipt can show both values. Moving this after the update
                // would make old and new stock equal.
                List<Product> tempProducts = new LinkedList<>();
                Product tempProduct;
                for (Product product : GlobalState.checkoutContext.selectedProducts) {
                    tempProduct = product.deepCopy();
                    tempProduct.setOldStock(product.getSdkProduct().getStock());
                    tempProducts.add(tempProduct);
                }
                // The count receipt is queued only when autoRefreshEnabled is set. The database
                // update below runs either way.
                if (autoRefreshEnabled) {
                    InventoryCheckPrinter printer = new InventoryCheckPrinter(tempProducts, true, GlobalState.checkoutContext.zeroCheck);
                    PrintService.getInstance().addPrintJob(printer);
                }

                ProductDao pd = ProductDao.getInstance();
                CateDao cd = CateDao.getInstance();
                // All stock writes, or sell-state resets for the recovery tag, run in one
                // transaction. The recovery tag never writes stock.
                EncryptedDbHelper.getDatabase().beginTransaction();
                for (Product product : GlobalState.checkoutContext.selectedProducts) {
                    if (!respondTag.equals(tag + "product-food-check-recovery")) {
                        SdkProduct sp = product.getSdkProduct();
                        sp.setStock(product.getQty());
                        pd.updateProduct(sp, 0);
                    } else {
                        cd.resetSellState(product.getSdkProduct().getUid());
                    }
                }
                EncryptedDbHelper.getDatabase().setTransactionSuccessful();
                EncryptedDbHelper.getDatabase().endTransaction();

                // Zero-check bookkeeping is skipped when defaultPrinterIndex is 1. A check of all
                // products deletes every check record and resets the flag, so the next check is
                // not treated as all. A partial check marks each selected product instead.
                if (GlobalState.checkoutContext.zeroCheck && (AppSettings.defaultPrinterIndex != 1)) {
                    if (GlobalState.checkoutContext.zeroCheckAll) {
                        deleteCheckRecords();

                        GlobalState.checkoutContext.zeroCheckAll = false;
                    } else {
                        for (Product product : GlobalState.checkoutContext.selectedProducts) {
                            GlobalState.checkoutContext.markZeroChecked(product);
                        }
                    }
                }
                clearCheckHistory(-999L);

                return;
            }

            // 订货申请
            if (respondTag.equals(tag + "product-request")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.product_requested));
                BusProvider.getInstance().post(event);

                if (SettingsStore.isPrintProductRequest()) {
                    LogUtil2.logError("dev", "打印订货申请单");
                    //打印订货申请单
                    ProductRequestReceipt receipt = new ProductRequestReceipt(
                        productRequest);
                    PrintService.getInstance().addPrintJob(receipt);
                }

                // The request is marked sent and saved, so it is not offered for sending again.
                productRequest.setIsSent(1);
                FlowRequestDao.getInstance().update(productRequest);
                return;
            }

            // 出仓
            if (respondTag.equals(tag + "flow-out")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.flow_out_success));
                BusProvider.getInstance().post(event);

                if (SettingsStore.isPrintFlowOut()) {
                    //打印出仓单
                    StockFlowReceipt stockFlowReceipt = new StockFlowReceipt(
                        company, GlobalState.checkoutContext.selectedProducts, "");
                    PrintService.getInstance().addPrintJob(stockFlowReceipt);
                }
                // The supplier is cleared so the next flow does not reuse it.
                company = null;
                return;
            }

            // 进仓
            if (respondTag.equals(tag + "flow-in")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.flow_in_success));
                BusProvider.getInstance().post(event);

                if (SettingsStore.isPrintFlowIn()) {
                    LogUtil2.logError("dev", "打印进货单");
                    //打印进货单
                    StockFlowReceipt stockFlowReceipt = new StockFlowReceipt(
                        company, GlobalState.checkoutContext.selectedProducts, "");
                    // Type 1 is the only difference from the flow-out receipt.
                    stockFlowReceipt.setType(1);
                    PrintService.getInstance().addPrintJob(stockFlowReceipt);
                }
                company = null;
                // Only a flow-in refreshes the below-zero stock list.
                refreshStockBelowZero();
                return;
            }

            // 报损提交
            if (respondTag.equals(tag + "upload-discard")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.finish_discard));
                BusProvider.getInstance().post(event);

                // The discard receipt is printed on every successful discard, without a print
                // setting check.
                DiscardReceipt discardReceipt = new DiscardReceipt(GlobalState.checkoutContext.selectedProducts, discardReason);
                PrintService.getInstance().addPrintJob(discardReceipt);

                ProductDao pd = ProductDao.getInstance();
                for (Product p : GlobalState.checkoutContext.selectedProducts) {
                    SdkProduct sp = p.getSdkProduct();
                    // The discarded quantity is subtracted from local stock. For example, stock 10
                    // with 3 discarded leaves 7.
                    sp.setStock(sp.getStock().subtract(p.getQty()));
                    pd.updateProduct(sp, 0);
                }
                return;
            }

            //获取客户
            if (respondTag.equals(tag + "customer-reload")) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) respond.getResult();
                if (sdkCustomerSearch == null) {
                    showShortToastById(R.string.search_no_customers);

                    clearCustomerInfo();
                    // An empty result clears the attached customer. In ad or full-screen mode it
                    // also falls back to the hang receipts.
                    if (adVisible || fullScreenEnabled) {
                        handleHangReceipts();
                        fullScreenEnabled = false;
                    }
                    return;
                }
                List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                if (sdkCustomers == null || sdkCustomers.size() == 0) {
                    showShortToastById(R.string.search_no_customers);

                    clearCustomerInfo();
                    if (adVisible || fullScreenEnabled) {
                        handleHangReceipts();
                        fullScreenEnabled = false;
                    }
                    return;
                }

                //find a matching customer
                boolean found = false;
                Iterator<SdkCustomer> iterator = sdkCustomers.iterator();
                while (iterator.hasNext()) {
                    SdkCustomer customer = iterator.next();
                    // A customer matches on either member number or phone against the entered
                    // customerNumber. The first match is attached.
                    if (customer.getNumber().equals(customerNumber) || customer.getTel().equals(customerNumber)) {
                        attachCustomer(customer);
                        found = true;
                        break;
                    }
                }
                // With no match in ad or full-screen mode, the flow falls back to the hang
                // receipts and leaves full-screen mode.
                if (!found && (adVisible || fullScreenEnabled)) {
                    handleHangReceipts();
                    fullScreenEnabled = false;
                }
                // The entered number is cleared whether or not a customer matched.
                customerNumber = null;
                return;
            }

            if (respondTag.equals(tag + "searchCustomers")) {
                SdkCustomer customer = (SdkCustomer)respond.getResult();
                if (customer == null) {
                    showShortToastById(R.string.search_no_customers);

                    clearCustomerInfo();
                    return;
                }

                attachCustomer(customer);
                return;
            }

            if (respondTag.equals(tag + "customerAttachedInfo")) {
                CustomerAttachedInfo sdkCustomerAttachedInfo = (CustomerAttachedInfo) (respond.getResult());
                //次卡
                List<SyncCustomerPassProduct> passProducts = sdkCustomerAttachedInfo.getPassProducts();
                if (ListUtil.isNotEmpty(passProducts)) {
                    // Each pass product is saved locally while the array for matching is built.
                    SyncCustomerPassProduct[] passProductArr = new SyncCustomerPassProduct[passProducts.size()];
                    for (int i = 0; i < passProducts.size(); i++) {
                        passProductArr[i] = passProducts.get(i);

                        CustomerPassProductTable.getInstance().save(passProductArr[i]);
                    }

                    checkoutItems = CustomerApi.matchPassProducts(passProductArr);
                    CustomerApi.sortPassProducts(checkoutItems);

                    // The global list is cleared first, so the previous customer's pass products
                    // are not used while validation is outstanding.
                    GlobalState.checkoutContext.customerAssets.checkedPassProducts = null;
                    checkedPassProducts = new ArrayList<>(checkoutItems.size());
                    // Usage-limited passes need a server check, and the tag must be registered or
                    // the reply is dropped by the tag filter at the top. Otherwise every matched
                    // pass is marked usable at once.
                    ArrayList<Long> customerPassUids = CustomerApi.collectUsageLimitedPassUids(checkoutItems);
                    if (ListUtil.isNotEmpty(customerPassUids)) {
                        CustomerApi.validatePassProducts(this.tag, attachedCustomer.getUid(), customerPassUids);
                        addRequestTag(this.tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                    } else {
                        for (CustomerPassProduct item : checkoutItems) {
                            CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                            checkedPassProduct.setPassProduct(item);
                            checkedPassProduct.setCanUse(1);
                            checkedPassProducts.add(checkedPassProduct);
                        }
                        GlobalState.checkoutContext.customerAssets.checkedPassProducts = checkedPassProducts;
                    }
                } else {
                    checkedPassProducts = null;
                }

                //购物卡
                List sdkShoppingCards = sdkCustomerAttachedInfo.getSdkShoppingCards();
                LogUtil2.printLong("sdkShoppingCards.szie = " + sdkShoppingCards);
                if (ListUtil.isNotEmpty(sdkShoppingCards)) {
                    CustomerApi.sortShoppingCards(sdkShoppingCards);

                    GlobalState.checkoutContext.customerAssets.sdkShoppingCards = sdkShoppingCards;
                } else {
                    GlobalState.checkoutContext.customerAssets.sdkShoppingCards = null;
                }

                //优惠券
                GlobalState.checkoutContext.customerAssets.customerCoupons = sdkCustomerAttachedInfo.getCustomerCoupons();
                // The global coupon list is filtered and sorted in place.
                CustomerApi.filterAndSortCoupons(GlobalState.checkoutContext.customerAssets.customerCoupons);

                // An empty but non-null checkedPassProducts means applying waits for the
                // VALIDATE_CUSTOMER_PASS_PRODUCT reply, unless in full-screen or ad mode. This
                // also happens when no pass product matched. A null list (no pass products) or a
                // filled one applies the customer now.
                if (checkedPassProducts == null || checkedPassProducts.size() > 0 || fullScreenEnabled || adVisible) {
                    applySelectedCustomer();
                    dismissLoading();
                }
                return;
            }

            if (respondTag.equals(tag + "handover")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.handover_success));
                BusProvider.getInstance().post(event);
                return;
            }

            if (respondTag.equals(tag + "searchMessage")) {
                MessageListResponse response = (MessageListResponse) respond.getResult();
                int currentState = MessageHelper.countUnreadMessages(response.getMessages());
                MessageHelper.updateSystemCount(currentState);
                // The current fragment is redrawn only when the unread count changes.
                if (currentState != lastMessageState) {
                    refreshCurrentFragment();
                    lastMessageState = currentState;
                }
                return;
            }

            if (respondTag.equals(tag + "caseProductItemForRetail")) {
                SdkCaseProductResponse[] cpriResults = (SdkCaseProductResponse[]) respond
                        .getResult();
                // Arrays.asList gives a fixed-size view, so it is copied into a resizable
                // ArrayList before being handed on.
                List<SdkCaseProductResponse> cris = new ArrayList<>(Arrays.asList(cpriResults));
                if (ListUtil.isNotEmpty(cris)) {
                    CaseProductService.checkCaseResults(cris);
                    applyCaseProductStock(cris);
                }

                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.case_product_item_for_retail_complete));
                BusProvider.getInstance().post(event);

                return;
            }

            // 现金收入/支出
            if (respondTag.equals(tag + "add_cash_record")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.cash_income_expense_success));
                BusProvider.getInstance().post(event);

                // One receipt is printed per copy. A count of zero or less prints none.
                if (cashRecordCount > 0) {
                    for (int i = 0; i < cashRecordCount; i++) {
                        CashIncomeExpensePrint printer = new CashIncomeExpensePrint(
                            cashRecordCategory, cashRecordNote,
                            incomeExpenseAmount, cashRecordRemark);
                        PrintService.getInstance().addPrintJob(printer);
                    }
                }

                // The record is stored locally only after the server accepted it, and the
                // cashier's running income/expense amount is updated.
                CashIncomeExpenseRecord record = new CashIncomeExpenseRecord(GlobalState.cashierData.getLoginCashier().getUid(), incomeExpenseAmount, 1, cashRecordCategory,
                    cashRecordRemark, cashRecordTime);
                CashIncomeExpenseRecordDao.getInstance().insertRecord(record);

                GlobalState.cashierData.saveIncomeExpenseAmount(incomeExpenseAmount);
                return;
            }

            // 同步更新域名
            if (respondTag.equals(tag + "domain")) {
                // New domains are applied to the live URL config first, then persisted for later
                // starts.
                List<AreaDomainConfig> domains = Arrays.asList((AreaDomainConfig[]) respond.getResult());
                ApiUrlConfig.updateDomains(domains);
                SettingsStore.saveDomains(domains);
                return;
            }

            // 读取客户生日数据
            if (respondTag.equals(tag + "queryCustomerBirthday")) {
                SdkCustomerSearch response = (SdkCustomerSearch) respond.getResult();
                if (response != null) {
                    MessageHelper.updateBirthdayCount(response.getTotalSize());
                    MessageHelper.updateBirthdayCountInner(response.getTotalSize());
                    // With printer index 4 or 5 the lunar birthday query is skipped and the view
                    // refreshes now. Otherwise the refresh happens when the lunar reply arrives.
                    if (AppSettings.defaultPrinterIndex == 5 || AppSettings.defaultPrinterIndex == 4) {
                        refreshCurrentFragment();
                    } else {
                        MessageHelper.requestLunarBirthdayCustomers(1, 30, tag + "queryCustomerLunarBirthday");
                        addRequestTag(tag + "queryCustomerLunarBirthday");
                    }
                }

                return;
            }

            // 读取客户农历生日数据
            if (respondTag.equals(tag + "queryCustomerLunarBirthday")) {
                SdkCustomerSearch response = (SdkCustomerSearch) respond.getResult();
                if (response != null) {
                    // Lunar birthdays are added only while the solar count is below 30, the page
                    // size of the lunar request. For example, 12 solar plus 5 lunar gives 17,
                    // while a solar count of 30 stays as it is.
                    if (GlobalState.pendingMessages.getMsgBirthdayCount() < 30) {
                        int total = GlobalState.pendingMessages.getMsgBirthdayCount() + response.getTotalSize();
                        MessageHelper.updateBirthdayCount(total);
                        MessageHelper.updateBirthdayCountInner(total);
                    }

                    refreshCurrentFragment();
                }

                return;
            }

            if (respondTag.equals(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] checkResultArr = (ValidateCustomerPassProduct[]) respond.getResult();

                // Passes with usageLimitType 0 are always usable. Limited ones take canUse and the
                // count window from the result with the same customer pass product uid. The first
                // match wins.
                for (CustomerPassProduct item : checkoutItems) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(item);
                    if (item.getUsageLimitType() != 0) {
                        for (ValidateCustomerPassProduct result : checkResultArr) {
                            if (result.getCustomerPassproductUid() == item.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(result.getCanUse());
                                checkedPassProduct.setCountStartTime(result.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(result.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }

                    checkedPassProducts.add(checkedPassProduct);
                }
                GlobalState.checkoutContext.customerAssets.checkedPassProducts = checkedPassProducts;
                applySelectedCustomer();
                dismissLoading();
                return;
            }
        } else {
            // Every failure dismisses the loading indicator before the tag-specific handling.
            dismissLoading();

            if (respondTag.equals(tag + "handover")) {
                // No Volley error means the server answered with an error: status 2 with the
                // server message. A Volley error means the request never got through, and the
                // handover is reported with status 3 and the offline success text.
                if (respond.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(respond.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(3);
                    event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                    BusProvider.getInstance().post(event);
                }
            } else if (respondTag.contains("product-check") || respondTag.contains("product-food_check")
                    || respondTag.equals(tag + "product-food-check-recovery")) {
                LogUtil2.printLong("LoadingEvent STATUS_FAIL");
                if (respond.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(respond.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    // A network failure closes the dialog, then shows the warning dialog when
                    // allowProductAdd is set, or just a toast otherwise.
                    loadingDialog.dismissAllowingStateLoss();
                    if (allowProductAdd) {
                        NetWarningDialog.newInstance().showDialog(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                }
            } else if (respondTag.contains("product-request") || respondTag.contains("upload-discard") ||
                    respondTag.contains("flow-out") || respondTag.contains("flow-in")
                    || respondTag.contains("add_cash_record")) {
                LogUtil2.printLong("LoadingEvent STATUS_FAIL");
                if (respond.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(respond.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    loadingDialog.dismissAllowingStateLoss();
                    if (allowProductAdd) {
                        NetWarningDialog.newInstance().showDialog(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                }
            } else if (respondTag.equals(tag + "caseProductItemForRetail")) {
                if (respond.getVolleyError() == null) {
                    loadingDialog.dismissAllowingStateLoss();
                    showShortToastText(respond.getAllErrorMessage());
                    int errorCode = respond.getErrorCode();
                    LogUtil2.logError("dev", "errorCOde >>> " + errorCode);
                    // For error codes 5011 to 5016, the case results returned with the error are
                    // still checked. Code 5014 also deletes the local case item rows of the
                    // selected product.
                    if (errorCode == 5011 || errorCode == 5012 ||
                        errorCode == 5013 || errorCode == 5014 ||
                        errorCode == 5015 || errorCode == 5016) {
                        if (respond.getResult() != null) {
                            SdkCaseProductResponse[] cpriResults = (SdkCaseProductResponse[])
                                    respond.getResult();
                            List<SdkCaseProductResponse> cris = new ArrayList<>(Arrays.asList(cpriResults));
                            if (ListUtil.isNotEmpty(cris)) {
                                CaseProductService.checkCaseResults(cris);
                            }
                        }
                        // The local case item delete needs a selected product to key on.
                        if (errorCode == 5014 && selectedProduct != null) {
                            CaseProductItemForRetailDao dao = CaseProductItemForRetailDao.getInstance();
                            dao.delete("caseItemProductUid=?", new String[]{
                                "" + selectedProduct.getSdkProduct().getUid()
                            });
                        }
                    }
                } else {
                    // A network failure retries the case product deduction instead of showing an
                    // error.
                    retryCaseProductDeduct();
                }
            } else {
                if (respondTag.equals("customer-reload") || respondTag.equals("customerAttachedInfo")) {
                    if (adVisible || fullScreenEnabled) {
                        handleHangReceipts();
                        fullScreenEnabled = false;
                    }
                } else if (respond.getVolleyError() != null) {
                    if (allowProductAdd) {
                        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                        netWarningDialog.showDialog(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                } else {
                    showShortToastText(respond.getAllErrorMessage());
                }
            }
        }

        // Every handled success branch returns, so this is reached only for failures and for
        // success tags with no branch above.
        productRequest = null;
    }
}
