package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.text.TextUtils;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CaseProductItemForRetailDao;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CheckHistoryDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaseProductItemEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentRequests;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInAdvanceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableHelper;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.customer.CaseProductService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;
import com.squareup.otto.Subscribe;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private LoadingDialog loadingDialog;

    private Product selectedProduct;
    /**
     * A negative value sends the product on through ProductSelectedEvent rather than adding it to
     * the checkout directly.
     */
    private int lastDownloadState;
    private String cashRecordCategory;
    private BigDecimal incomeExpenseAmount;
    private long cashRecordTime;
    private String cashRecordNote;
    private String cashRecordRemark;
    private int cashRecordCount;
    public boolean adVisible = false;
    private HangTableHelper hangController;

    public boolean deductFromCaseProduct(Product selectedProduct, int downloadState, BigDecimal additionalQty) {
        // Unpacking is only tried when case-product mode is on (state 1) and the stock-below-zero
        // option is 1. Otherwise the caller handles the sale.
        if (selectedProduct == null
                || GlobalState.checkoutContext.caseProductState != 1
                || GlobalState.userOption.getStockBelowZero() != 1) {
            return false;
        }

        List<SdkCaseProductItemForRetail> items = CaseProductItemForRetailDao.getInstance()
                .queryItems("caseItemProductUid=?", new String[]{"" + selectedProduct.getSdkProduct().getUid()});
        // Zero mappings, or more than one, leave the case product unknown, so nothing is split.
        if (items == null || items.size() != 1) {
            return false;
        }

        SdkCaseProductItemForRetail retailItem = items.get(0);
        long caseUid = retailItem.getCaseProductUid();
        SdkProduct caseProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + caseUid});
        // A case with no stock left cannot be opened, so null and non-positive stock both bail
        // out.
        if (caseProduct == null || caseProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }

        // Stored before the dialog opens because applyCaseProductStock reads both fields later to
        // re-add or re-post the product once the split finishes.
        this.selectedProduct = selectedProduct;
        this.lastDownloadState = downloadState;

        String tag = this.tag + "caseProductItemForRetail";
        this.loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.case_product_item_for_retail_warning));
        loadingDialog.showInActivity(this);

        BigDecimal cartQty = BigDecimal.ZERO;
        for (Product cartItem : GlobalState.checkoutContext.cart.resultPlus) {
            // Sums every cart line of this product, so the unpack covers the whole cart quantity.
            // For example, lines of 2 and 3 plus an additionalQty of 1 give needStock 6.
            if (cartItem.getSdkProduct().equals(selectedProduct.getSdkProduct())) {
                cartQty = cartQty.add(cartItem.getQty());
            }
        }
        BigDecimal needStock = cartQty.add(additionalQty);

        if (NetworkUtils.isNetworkAvailable()) {
            SdkCaseProductRequest request = new SdkCaseProductRequest();
            request.setUnPackUid(NumberUtil.generateUid());
            request.setCaseItemProductUid(selectedProduct.getSdkProduct().getUid());
            request.setAtLeastNeedCaseItemProductStock(needStock);

            CaseProductService.submitUnPackRequest(request, tag);
            addRequestTag(tag);
            // Online, true only means the request was queued. The stock change arrives later
            // through the response for this tag.
            return true;
        } else {
            // Offline, the split is computed locally from the same needStock. An empty result
            // falls through to false.
            List<SdkCaseProductResponse> responses = CaseProductService.calculateCaseSplit(
                    caseProduct, selectedProduct.getSdkProduct(), needStock, retailItem);
            if (ListUtil.isNotEmpty(responses)) {
                CaseProductService.checkCaseResults(responses);
                applyCaseProductStock(responses);
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                event.setStatus(1);
                event.setMsg(ViewUtils.getString(R.string.case_product_item_for_retail_complete));
                BusProvider.getInstance().post(event);
                return true;
            }
        }

        return false;
    }

    /**
     * Pushes the new stock from each response onto matching cart lines and the selected product,
     * then returns the selected product to the sale flow.
     */
    public void applyCaseProductStock(List<SdkCaseProductResponse> responses) {
        if (!ListUtil.isNotEmpty(responses)) {
            return;
        }
        LogUtil2.logError("chl", "caseProductResponses size >>>> " + responses.size());
        for (SdkCaseProductResponse response : responses) {
            long productUid = response.getProductUid();
            BigDecimal newStock = response.getStock();

            for (Product cartProduct : GlobalState.checkoutContext.cart.productList) {
                if (productUid == cartProduct.getSdkProduct().getUid()) {
                    cartProduct.getSdkProduct().setStock(newStock);
                }
            }

            if (selectedProduct != null && productUid == selectedProduct.getSdkProduct().getUid()) {
                selectedProduct.getSdkProduct().setStock(newStock);

                // The search and sell screens stay in place, and only the sell screen is told to
                // refresh. Any other screen is backed out of first.
                if (currentFragment.getClass() == MainSearchFragment.class
                        || currentFragment.getClass() == MainSellFragment.class) {
                    if (currentFragment.getClass() == MainSellFragment.class) {
                        BusProvider.getInstance().post(new CaseProductItemEvent());
                    }
                } else {
                    onBackPressed();
                }
                Product product = selectedProduct;
                if (currentFragment instanceof ProductDetailFragment) {
                    CaseProductItemEvent event1 = new CaseProductItemEvent();
                    event1.setProduct(selectedProduct);
                    BusProvider.getInstance().post(event1);
                } else {
                    // A non-negative download state re-adds the product directly. A negative one
                    // goes through ProductSelectedEvent with type 0.
                    if (lastDownloadState > -1) {
                        GlobalState.checkoutContext.addProduct(product, lastDownloadState, true, true);
                    } else {
                        ProductSelectedEvent event = new ProductSelectedEvent();
                        event.setType(0);
                        event.setProduct(product);
                        BusProvider.getInstance().post(event);
                    }
                }
            }
        }
    }

    /**
     * Retries the local split using only the selected product's own quantity, not the cart total.
     * The dialog is dismissed only when no split was applied, because success posts a completion
     * event for the same tag instead.
     */
    public void retryCaseProductDeduct() {
        if (selectedProduct != null) {
            List<SdkCaseProductItemForRetail> items = CaseProductItemForRetailDao.getInstance()
                    .queryItems("caseItemProductUid=?", new String[]{"" + selectedProduct.getSdkProduct().getUid()});
            if (items != null && items.size() == 1) {
                SdkCaseProductItemForRetail retailItem = items.get(0);
                long caseUid = retailItem.getCaseProductUid();
                SdkProduct caseProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + caseUid});
                if (caseProduct != null && caseProduct.getStock().compareTo(BigDecimal.ZERO) > 0) {
                    String tag = this.tag + "caseProductItemForRetail";
                    List<SdkCaseProductResponse> responses = CaseProductService.calculateCaseSplit(
                            caseProduct, selectedProduct.getSdkProduct(), selectedProduct.getQty(), retailItem);
                    if (ListUtil.isNotEmpty(responses)) {
                        CaseProductService.checkCaseResults(responses);
                        applyCaseProductStock(responses);
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(1);
                        event.setMsg(ViewUtils.getString(R.string.case_product_item_for_retail_complete));
                        BusProvider.getInstance().post(event);
                        return;
                    }
                }
            }
        }
        this.loadingDialog.dismissAllowingStateLoss();
    }

    public void addIncomeExpenseRecord(long cashierUid, BigDecimal amount, SdkSyncIncomeExpenseStyle style,
                                       String remark, int count) {
        // The timestamp is kept in a field and also sent as datetime, so the stored value matches
        // the request.
        this.cashRecordCategory = DateUtils.getNowDateTimeString();
        this.incomeExpenseAmount = amount;
        if (style != null) {
            this.cashRecordNote = style.getContent();
            this.cashRecordTime = style.getUid();
        } else {
            this.cashRecordNote = "";
            // Without a style the record goes out with typeUid 0 and an empty note.
            this.cashRecordTime = 0L;
        }
        this.cashRecordRemark = remark != null ? remark : "";
        this.cashRecordCount = count;

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/incomeExpenses/addRecord");
        // Copies the shared extras into a new map so the added keys stay out of
        // ApiUrlConfig.extras.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("cashierUid", cashierUid);
        params.put("amount", amount);
        params.put("datetime", cashRecordCategory);
        params.put("remark", cashRecordRemark);
        params.put("payMethodCode", 1);
        params.put("typeUid", cashRecordTime);

        String tag = this.tag + "add_cash_record";
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag);

        // The dialog uses the request's tag so the response for this tag can close it.
        loadingDialog = LoadingDialog.newInstance(tag,
                ViewUtils.getString(R.string.cash_income_expense_requesting));
        loadingDialog.showInActivity(this);
    }

    private void queryAreaDomain(String account) {
        // The account is trimmed before being appended to the query string.
        String url = ApiUrlConfig.companyUrl + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + account.trim();
        Object headers = ApiRequest.DEFAULT_HEADERS;
        Map<String, Object> params = new HashMap(0);
        ApiRequest request = new ApiRequest(url, params, AreaDomainConfig[].class, tag + "domain");
        // The domain lookup is not retried.
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag + "domain");
    }

    @Subscribe
    public void onToastEvent(final ToastEvent event) {
        if (event.getType() == 1) {
            // Bus events may be delivered off the main thread, so the toast is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Type 1 fills the message with data2 first and data1 second.
                    showToastText(getString(R.string.img_can_not_print, new Object[]{event.getData2(), event.getData1()}), 1);
                }
            });
        } else if (!TextUtils.isEmpty(event.getErrorMsg())) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToastText(event.getErrorMsg(), 1);
                }
            });
        }
    }

    /**
     * Returns true only when pass products are in the cart and no member is logged in. In that
     * case a dialog asks for a customer. With a member present it returns false even though pass
     * products exist.
     */
    public boolean checkPassProductCustomer() {
        boolean pending = false;

        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.cart.resultPlus)) {
            for (Product product : GlobalState.checkoutContext.cart.resultPlus) {
                if (product.getPromotionPassProductUid() != 0L) {
                    pending = true;
                } else if (ListUtil.isNotEmpty(GlobalState.checkoutContext.passProductList)) {
                    for (Product passProduct : GlobalState.checkoutContext.passProductList) {
                        if (passProduct.getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                            product.setPromotionPassProductUid(passProduct.getPromotionPassProductUid());
                            pending = true;
                        }
                    }
                }
            }
        }

        if (pending) {
            if (GlobalState.checkoutContext.cart.loginMember != null) {
                return false;
            }

            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).clearCustomerDisplay();
            }

            WarningDialogFragment dialog = WarningDialogFragment.ofResIds(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc);
            dialog.setOkText(getString(R.string.set_now));
            dialog.setCallback(new DialogCallback() {
                @Override
                public void onConfirmCancel() {
                    // Both dismiss paths finish a sale reset that was held back for this dialog,
                    // then hide the ad flag.
                    if (GlobalState.checkoutContext.sellResetPending) {
                        resetSellState();
                    }
                    adVisible = false;
                }

                @Override
                public void onResult(Intent data) {
                    FragmentNavigator.openLogin(MainActivity.this, 1);
                }

                @Override
                public void onSkipCancel() {
                    if (GlobalState.checkoutContext.sellResetPending) {
                        resetSellState();
                    }
                    adVisible = false;
                }
            });
            dialog.showInActivity(this);
        }

        return pending;
    }

    private void refreshStockBelowZero() {
        if (GlobalState.userOption.getStockBelowZero() == 1) {
            LogUtil2.logError("chl", "===========RamStatic.sellingMrg.funPLUs.size()  == " + GlobalState.checkoutContext.pendingProducts.size());
            if (GlobalState.checkoutContext.pendingProducts.size() > 0) {

                for (Product product : GlobalState.checkoutContext.pendingProducts) {
                    SdkProduct sdkProduct = product.getSdkProduct();
                    if (GlobalState.cachedSdkProducts.contains(sdkProduct)) {
                        // Adds the pending quantity back to stock. Stock 2 with quantity 3 gives
                        // 5. If minStock is 4, the product leaves the cached list. If minStock is
                        // 5 or more, it stays with stock 5.
                        BigDecimal stock = sdkProduct.getStock().add(product.getQty());

                        if (stock.compareTo(sdkProduct.getMinStock()) > 0) {
                            GlobalState.cachedSdkProducts.remove(product.getSdkProduct());
                        } else {
                            int of = GlobalState.cachedSdkProducts.indexOf(sdkProduct);
                            if (of > -1) {
                                GlobalState.cachedSdkProducts.get(of).setStock(stock);
                            }
                        }
                    }
                }
                // Pending products are cleared only after their stock is settled. The message
                // count then reflects the pruned list.
                GlobalState.checkoutContext.pendingProducts.clear();

                MessageHelper.updateStockCount(GlobalState.cachedSdkProducts.size());
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).resetHeaderDisplay();
                }
                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).refreshNoticeCount();
                }
            }
        }
    }

    public void refreshHangList() {
        hangController.fetchHangOrder();
    }

    public void clearCheckHistory(long categoryUid) {
        if (!GlobalState.checkoutContext.checkHistoryDisabled) {
            // -999 stands for every category. That branch drops and recreates the checkHistory
            // table instead of deleting per category.
            if (categoryUid != -999L) {
                ProductCheckDao.getInstance().delete("syncUid=? AND planUid ISNULL AND participantUid ISNULL",
                        new String[]{"" + categoryUid});
                boolean has1 = false;
                for (SdkProductCheckHistory history : GlobalState.productCheckHistories) {
                    // Only the first history entry for the category decides the outcome. State 1
                    // keeps the history record, and anything else deletes it.
                    if (history.getCategoryUid() == categoryUid) {
                        if (history.getState() == 1) {
                            has1 = true;
                        }
                        break;
                    }
                }

                if (!has1) {
                    SdkProductCheckHistory temp = new SdkProductCheckHistory();
                    temp.setCategoryUid(categoryUid);
                    CheckHistoryDao.getInstance().delete(temp);
                    GlobalState.productCheckHistories.remove(temp);
                }

            } else {
                ProductCheckDao.getInstance().delete("planUid ISNULL AND participantUid ISNULL", new String[0]);
                EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
                CheckHistoryDao.getInstance().createTable();
            }
        }
    }

    public void deleteCheckRecords() {
        // Deletes the same -1/-1 check rows that restoreLastCheck reads back, one pending product
        // at a time.
        for (Product product : GlobalState.checkoutContext.pendingProducts) {
            ProductCheckDao.getInstance().delete("uid=? AND planUid=-1 AND participantUid=-1",
                    new String[]{"" + product.getSdkProduct().getUid()});
        }
    }

    /**
     * Removes entries from the caller's list whose product is missing or disabled in the database.
     * The surviving items get current database stock, and their quantity is the recorded
     * updateStock.
     */
    public void loadCheckProducts(List<SdkProductCK> checkItems) {
        GlobalState.checkoutContext.pendingProducts.clear();
        Iterator<SdkProductCK> iterator = checkItems.iterator();
        while (iterator.hasNext()) {
            SdkProductCK checkItem = iterator.next();
            List<SdkProduct> dbProducts = ProductDao.getInstance()
                    .queryProducts("uid=? AND enable = 1", new String[]{"" + checkItem.getSdkProduct().getUid()});
            if (dbProducts.size() == 0) {
                iterator.remove();
            } else {
                BigDecimal stock = dbProducts.get(0).getStock();
                checkItem.getSdkProduct().setStock(stock);

                Product product = new Product(checkItem.getSdkProduct(), checkItem.getUpdateStock());
                product.setProductUnitName(checkItem.getUpdateUnitName());
                product.setProductUnitUid(checkItem.getProductUnitUid());
                GlobalState.checkoutContext.pendingProducts.add(product);
            }
        }


        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).refreshCartDisplay();
        }

        if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).refreshSaleList();
        }
    }

    public void promptLastCheck(final long categoryUid) {
        LogUtil2.printLong("getLastCheck categoryUid = " + categoryUid);
        ProductCheckDao productCheckDao = ProductCheckDao.getInstance();
        final List<SdkProductCK> checkItems;

        // Both 0 and -999 load unplanned records across all categories.
        if (categoryUid != -999L && categoryUid != 0) {
            checkItems = productCheckDao.queryList("syncUid=? AND planUid ISNULL AND participantUid ISNULL",
                    new String[]{"" + categoryUid});
        } else {
            checkItems = productCheckDao.queryList("planUid ISNULL AND participantUid ISNULL", null);
        }

        LogUtil2.printLong("getLastCheck funPLUs = " + GlobalState.checkoutContext.pendingProducts);
        if (checkItems.size() > 0) {
            WarningDialogFragment dialog = WarningDialogFragment.ofMessageRes(R.string.has_check_history);
            dialog.setSingleButton(false);
            dialog.setOkText(getString(R.string.continue_last_check));
            dialog.setClosable(false);
            dialog.setCancelMode(false);
            dialog.setCancelText(getString(R.string.reset_last_check));
            // Cancel and skip both discard the saved check. Only confirming restores it.
            dialog.setCallback(new DialogCallback() {
                @Override
                public void onConfirmCancel() {
                    clearCheckHistory(categoryUid);
                }

                @Override
                public void onResult(Intent data) {
                    loadCheckProducts(checkItems);
                }

                @Override
                public void onSkipCancel() {
                    clearCheckHistory(categoryUid);
                }
            });
            dialog.showInActivity(this);
        }
    }

    public void restoreLastCheck() {
        // When the index is 1, the list is rebuilt from categories with sellState 1, and each
        // product's quantity equals its current stock. Otherwise the saved rows with planUid and
        // participantUid of -1 are reloaded.
        if (AppSettings.defaultPrinterIndex == 1) {
            ArrayList<SyncCate> cates = CateDao.getInstance().queryCates("sellState=1", null);
            List<Product> temp = new ArrayList<>();
            for (SyncCate cate : cates) {
                List<SdkProduct> products = ProductDao.getInstance().queryProducts("uid=? AND enable = 1",
                        new String[]{"" + cate.getProductUid()});
                if (products.size() == 0) {
                    continue;
                }
                BigDecimal update = products.get(0).getStock();
                temp.add(new Product(products.get(0), update));
            }
            GlobalState.checkoutContext.pendingProducts.clear();
            GlobalState.checkoutContext.pendingProducts.addAll(temp);

            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).refreshCartDisplay();
            }

            if (currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment) currentFragment).refreshSaleList();
            }
        } else {
            List<SdkProductCK> checkItems = ProductCheckDao.getInstance().queryList("planUid=-1 AND participantUid=-1",
                    null);
            LogUtil2.printLong("getLastCheckZero funPLUs = " + GlobalState.checkoutContext.pendingProducts);
            loadCheckProducts(checkItems);
        }
    }

    public void clearPendingProducts() {
        // Each pending product is removed from the checkout before the list is cleared. Clearing
        // first would leave them in the checkout.
        for (Product pendingProduct : GlobalState.checkoutContext.pendingProducts) {
            GlobalState.checkoutContext.removeProduct(pendingProduct);
        }
        GlobalState.checkoutContext.pendingProducts.clear();

        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(1);
        }

        if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(1);
        }
    }

    @Subscribe
    public void onPrepayEvent(final PrepayEvent event) {
        // Only type 1 events complete appointments.
        if (event.getType() != 1) {
            return;
        }
        if (GlobalState.checkoutContext.cart.appointment != null) {
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.cart.appointments)) {
                for (Appointment item : GlobalState.checkoutContext.cart.appointments) {
                    AppointmentRequests.completeAppointment(this, item.getUid(), event.getTicketUid(), new ApiCallback() {
                        public void success(ApiRespondData respondData) {
                        }

                        public void error(ApiRespondData respondData) {
                        }
                    });

                }
                // With several appointments, the ticket is marked prepaid as soon as the requests
                // are queued, without waiting for any reply. A single appointment sets it only on
                // success.
                GlobalState.checkoutContext.setTicketPrepaid(true);
            } else {
                AppointmentRequests.completeAppointment(this, GlobalState.checkoutContext.cart.appointment.getUid(), event.getTicketUid(), new ApiCallback() {
                    public void success(ApiRespondData respondData) {
                        GlobalState.checkoutContext.setTicketPrepaid(true);
                    }

                    public void error(ApiRespondData respondData) {
                    }
                });
            }

        }
    }

    private void showFlowInAdvance() {
        PopupFlowInAdvanceFragment dialogFragment = PopupFlowInAdvanceFragment.newInstance();
        // The confirmed amount and category go straight to the confirmation step.
        dialogFragment.setResultCallback(new PopupFlowInAdvanceFragment.AmountConfirmListener() {
            @Override
            public void onAmountConfirmed(BigDecimal amount, String category) {
                showFlowInConfirm(amount, category);
            }
        });
        addFragment(dialogFragment);
    }
}
