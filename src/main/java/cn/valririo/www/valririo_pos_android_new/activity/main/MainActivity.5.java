package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.FlowRequestDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.HandoverReceipt;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopupProductRequestRemark;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.DiscardInventoryItem;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkEstimateProductDto;
import cn.valririo.www.vo.SdkEstimateProductItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序的主界面
 */
public class MainActivity extends BaseActivity {


    // 数据

    /**
     * loading dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * 待提交的要货申请
     */
    private SdkProductRequest productRequest;
    // 流入流出的公司或仓库
    private String company;

    public boolean adVisible = false;

    public boolean fullScreenEnabled = false;


    /**
     * 弃置备注
     */
    private String discardReason;

    /**
     * 搜索客户时输入的关键字
     */
    private String customerNumber = null;

    /**
     * 选取的客户
     */
    private SdkCustomer selectedCustomer = null;


    //查询售罄
    public void checkEstimateProductStock() {
        SdkEstimateProductDto dto = new SdkEstimateProductDto();
        dto.setUid(NumberUtil.generateUid());
        // This needs a logged-in cashier.
        dto.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        dto.setRemark("沽清");
        dto.setDateTime(DateUtils.getDateTime());

        List<SdkEstimateProductItem> list = new ArrayList<>(GlobalState.checkoutContext.bom.size());
        dto.setEstimateProducts(list);

        for (Product product : GlobalState.checkoutContext.bom) {
            SdkEstimateProductItem item = new SdkEstimateProductItem();
            item.setProductUid(product.getSdkProduct().getUid());

            // The quantity is read in base units before the unit is switched, so the stock figure
            // and the unit sent with it agree.
            BigDecimal qty = product.getBaseUnitQty();
            // Only the first unit marked as base is used. If none is marked, the product keeps its
            // current unit while the quantity stays in base units.
            for (SdkProductUnit unit : product.getSdkProduct().getSdkProductUnits()) {
                if (unit.isBase()) {
                    SyncProductUnit unit2 = unit.getSyncProductUnit();
                    product.setProductUnitName(unit2.getName());
                    product.setProductUnitUid(unit2.getUid());
                    break;
                }
            }
            // The product's own quantity is overwritten here too, not just the item sent to the
            // server.
            product.setQty(qty);
            item.setTakingStock(qty);
            item.setTakingStockUnitUid(product.getProductUnitUid());
            list.add(item);
        }
        requestEstimateProductStock(dto);
    }

    //请求售罄接口
    public void requestEstimateProductStock(SdkEstimateProductDto dto) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/product/estimateProductStock");
        // This copies the shared extras, so keys added for this request stay out of
        // ApiUrlConfig.extras.
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("estimateProductDto", dto);
        LogUtil2.printLong("lll" + JsonUtil.getInstance().toJson(dto));

        String tag = this.tag + "product-food_check";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.check_zero_ing));
        loadingDialog.showLoading(this);
    }

    //操作售罄数据回归记录
    public void resetProductFlagsAndRecover() {
        for (Product product : GlobalState.checkoutContext.bom) {
            // Every product in the cart gets the same flag before the recovery request is sent.
            product.setFlag(-993684);
        }
        recoverCateSellState();
    }

    //请求售罄数据回归接口
    public void recoverCateSellState() {
        // With an empty cart, an empty uid list is still sent.
        List uids = new ArrayList();

        for (Product product : GlobalState.checkoutContext.bom) {
            uids.add(product.getSdkProduct().getUid());

        }
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/product/updateCateSellStateToNormal");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("productUids", uids);

        String tag = this.tag + "product-food-check-recovery";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.check_zero_ing));
        loadingDialog.showLoading(this);
    }

    //提交要货申请
    private void uploadProductRequest(SdkProductRequest request) {
        // The request is stored locally before the upload is queued, whether or not the upload
        // succeeds.
        FlowRequestDao.getInstance().insert(request);

        String url = ApiUrlConfig.buildApiUrl("auth/productrequest/add/");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("sdkProductRequestItems", request.getSdkProductRequestItems());
        map.put("remarks", request.getRemarks());

        String tag = this.tag + "product-request";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_in_ing));
        loadingDialog.showLoading(this);
    }

    //流入流出接口
    public void submitStockFlowsIn(boolean printPrice, SyncUser toSdkUser, String flowType, String remark, BigDecimal paid, long batchNo) {
        List items = new ArrayList();
        for (Product product : GlobalState.checkoutContext.bom) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier supplier = sdkProduct.getSdkSupplier();
            StockFlowsInItem item = new StockFlowsInItem(sdkProduct.getUid(), sdkProduct.getName(), sdkProduct.getSdkCategory() == null ? 0L : sdkProduct.getSdkCategory().getUid(), product.getQty(), sdkProduct.getBuyPrice(), supplier == null ? 0L : supplier.getUid(), supplier == null ? null : supplier.getName(), sdkProduct.getBarcode(), sdkProduct.getSellPrice());
            item.setProductUnitUid(product.getProductUnitUid());
            item.setProductUnitName(product.getProductUnitName());
            items.add(item);
        }

        String url = ApiUrlConfig.buildApiUrl("auth/pad/stockflows/in/");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("confirmationRequired", printPrice);
        map.put("stockFlowsInItems", items);
        map.put("toSdkUser", toSdkUser);
        map.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        map.put("uid", batchNo);

        String tag;
        // Any flowType other than "flow-in" (in any letter case) takes the flow-out path. A null
        // flowType throws here.
        if (flowType.equalsIgnoreCase("flow-in")) {
            // Falls back to the previous company when there is no login user or it has no company.
            this.company = (GlobalState.loginUser != null && GlobalState.loginUser.getCompany() != null) ? GlobalState.loginUser.getCompany() : this.company;
            // If the remark still equals the placeholder text, it is sent as an empty string.
            remark = getString(R.string.flow_in_add_reamrk).equals(remark) ? "" : remark;
            map.put("paid", paid);
            map.put("remark", remark);
            // For flow-in this writes the same cashierUid again.
            map.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());

            tag = this.tag + "flow-in";
            // The dialog gets the same tag as the request it waits on.
            loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_in_going));
        } else {
            // toSdkUser must not be null on this path. Flow-in only passes it through into the
            // map.
            this.company = toSdkUser.getCompany();
            // The paid argument is ignored for flow-out, and a float zero is sent instead.
            map.put("paid", 0.0F);

            tag = this.tag + "flow-out";
            loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_out_ing));
        }
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        addRequestTag(tag);

        loadingDialog.showLoading(this);
    }

    //显示要货备注
    public void showProductRequestRemark(SdkProductRequest request) {
        // The request is kept in a field so the popup callbacks can reach it in
        // saveProductRequestRemark. It must not be null when a callback fires.
        this.productRequest = request;
        PopupProductRequestRemark.RemarkListener listener = new PopupProductRequestRemark.RemarkListener() {
            @Override
            public void onRemarkConfirmed(String remark) {
                saveProductRequestRemark(remark, true);
            }

            @Override
            public void onRemarkSaved(String remark) {
                saveProductRequestRemark(remark, false);
            }
        };

        PopupProductRequestRemark remarkPopup = PopupProductRequestRemark.newInstance(request.getRemarks());
        remarkPopup.setResultCallback(listener);
        showFragment(remarkPopup);
    }

    /**
     * 提交了要货备注
     *
     * @param remark         备注
     * @param uploadedOnline 是否联网提交
     */
    private void saveProductRequestRemark(String remark, boolean uploadedOnline) {
        productRequest.setRemarks(remark);
        productRequest.setDatetime(DateUtils.getNowDateTimeString());

        // The online path inserts and uploads through uploadProductRequest and keeps
        // productRequest set. Only the offline path clears it.
        if (uploadedOnline) {
            uploadProductRequest(productRequest);
        } else {
            // Marked as not sent before the local insert.
            productRequest.setIsSent(0);
            FlowRequestDao.getInstance().insert(productRequest);

            ProductOperationEvent event = new ProductOperationEvent();
            event.setType(2);
            event.setResult(1);
            BusProvider.getInstance().post(event);
            productRequest = null;
        }
    }

    //弃置接口
    public void uploadDiscardInventory(long cashierUid, String reason, String datetime, List<DiscardInventoryItem> items) {
        // 上传废弃库存
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/discardInventory/add");
        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("cashierUid", cashierUid);
        map.put("remarks", reason);
        map.put("createdDateTime", datetime);
        map.put("items", items);

        String tag = this.tag + "upload-discard";
        ApiRequest req = new ApiRequest(url, map, null, tag);
        PosApplication.getRequestQueue().add(req);
        this.requestTags.add(tag);
        // The reason is only remembered after the request has been queued.
        discardReason = reason;

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.discard_commit_ing));
        loadingDialog.showLoading(this);
    }

    /**
     * 开始搜索客户
     *
     * @param customerNumber 客户号
     */
    public void searchCustomerByNumber(String customerNumber) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPage");

        Map map = new HashMap(ApiUrlConfig.extras);
        map.put("number", customerNumber);

        String tag = this.tag + "customer-reload";
        ApiRequest req = new ApiRequest(url, map, SdkCustomerSearch.class, tag);
        PosApplication.getRequestQueue().add(req);
        // The search keyword is kept after queueing the request.
        this.customerNumber = customerNumber;
        addRequestTag(tag);
        showDefaultLoading();
    }

    /**
     * 清除客户信息
     */
    private void clearCustomerInfo() {
        // This resets usePassProductOption and the card, coupon, tag and pet lists.
        // applySelectedCustomer leaves those untouched.
        GlobalState.checkoutContext.sellingData.loginMember = null;
        GlobalState.checkoutContext.sellingData.memberDetail = null;
        GlobalState.checkoutContext.sellingData.sdkShoppingCards = null;
        GlobalState.checkoutContext.sellingData.customerCoupons = null;
        GlobalState.checkoutContext.sellingData.customerTagMappings = null;
        GlobalState.checkoutContext.sellingData.customerPets = null;
        GlobalState.checkoutContext.sellingData.usePointEx = 0;
        GlobalState.checkoutContext.sellingData.usePassProductOption = 0;
        GlobalState.checkoutContext.sellingData.memberUseFlag = 0;

        CustomerEvent event = new CustomerEvent();
        event.setType(1);
        BusProvider.getInstance().post(event);

        dismissLoading();
    }

    /**
     * 服务器查询客户成功
     */
    private void applySelectedCustomer() {
        // 使用该用户登录
        GlobalState.checkoutContext.sellingData.loginMember = selectedCustomer;
        GlobalState.checkoutContext.sellingData.usePointEx = 0;
        GlobalState.checkoutContext.sellingData.memberUseFlag = 0;

        // Only fullScreenEnabled is reset afterwards. adVisible stays as it was.
        if (this.adVisible || this.fullScreenEnabled) {
            handleHangReceipts();
            fullScreenEnabled = false;
        }

        // The loading dialog is closed before the type-0 event is posted. clearCustomerInfo posts
        // its event first and then closes the dialog.
        dismissLoading();

        CustomerEvent event2 = new CustomerEvent();
        event2.setType(0);
        BusProvider.getInstance().post(event2);
    }

    private void logout() {
        // The handover receipt is printed only for these three managerCommFunction values, and
        // only when the cashier holds this permission.
        if (
                (AppSettings.managerCommFunction == 0
                || AppSettings.managerCommFunction == 1
                || AppSettings.managerCommFunction == 4)
                && GlobalState.cashierData.getLoginCashier().hasAuth(1382324675028873891L)
                ) {
            // The receipt is queued before the login data and login time are cleared below.
            HandoverReceipt handoverReceipt = new HandoverReceipt(GlobalState.cashierData);
            PrintService.getInstance().addPrintJob(handoverReceipt);
        }
        // Saves null and then clears the stored login.
        SettingsStore.saveLoginData(null);
        SettingsStore.clearLoginData();
        GlobalState.deviceEvents.clear();
        GlobalState.cashierData.setLoginDatetime("");

        // Counters are reported after the device events are cleared.
        GlobalState.reportSaleCounters();

        // Polling and web-order handling are stopped before switching to the login screen.
        TakeOutPollingService.stopService(this);
        WebOrderExecutor.getInstance().stop();

        Intent intent = new Intent(MainActivity.this, CashierLoginActivity.class);
        // Passing "from" = 1 tells CashierLoginActivity where it was opened from.
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        // finish() does not return early, so this line still runs.
        GlobalState.flagPl = false;
    }

}
