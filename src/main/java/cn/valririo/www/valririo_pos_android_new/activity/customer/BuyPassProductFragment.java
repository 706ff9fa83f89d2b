/*
 * Sells a pass product to a customer. onCreateView filters the global pass list into
 * availablePassProducts, fills the list and the payment-method row, and selects the first method.
 * A row tap sets selectedPassProduct and a fresh uid. confirmPay goes either to
 * PayEquipmentLauncher or to submitPayment, which may first fetch an auth code through the scanner
 * activity. Bus replies in onHttpRespond record the sale, reload the customer's passes and
 * validate usage-limited ones. onLoadingEvent closes the screen on success or cancels the online
 * payment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.hardware.receipt.PassProductProtocol;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayMethodAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.WaitOnlinePayScannerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ValidateCustomerPassProduct;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyPassProductFragment extends BaseFragment {

    /**
     * Stores the customer under the "sdkCustomer" key. onCreateView reads that key back and
     * dereferences the arguments, so the fragment must be created through this method.
     */
    public static final BuyPassProductFragment newInstance(SdkCustomer sdkCustomer) {
        BuyPassProductFragment f = new BuyPassProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        f.setArguments(args);
        return f;
    }

    @Bind(R.id.back_tv)
    TextView backTv;

    @Bind(R.id.help_tv)
    TextView helpTv;

    @Bind(R.id.title_rl)
    RelativeLayout titleRl;

    @Bind(R.id.tittle_dv)
    View tittleDv;

    @Bind(R.id.currency_symbol_tv)
    TextView currencySymbolTv;

    @Bind(R.id.price_tv)
    TextView priceTv;

    @Bind(R.id.info_tv)
    TextView infoTv;

    @Bind(R.id.pass_product_list)
    ListView passProductList;

    @Bind(R.id.pass_product_ll)
    LinearLayout passProductLl;

    @Bind(R.id.recharge_rule_dv)
    View rechargeRuleDv;

    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;

    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;

    @Bind(R.id.print_tv)
    TextView printTv;

    @Bind(R.id.guider_tv)
    TextView guiderTv;

    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;

    @Bind(R.id.ok_btn)
    Button okBtn;

    @Bind(R.id.info_ll)
    LinearLayout infoLl;

    /**
     * Holds the dialog most recently shown, either the purchase dialog or the cancel dialog. The
     * cancel-reply branch only fills in its event while this is non-null.
     */
    private LoadingDialog loadingDialog;
    private SdkCustomer sdkCustomer;
    /**
     * Filled once in onCreateView. List positions index straight into it, both in the item click
     * listener and in PassProductAdapter.
     */
    private List<CustomerPassProduct> availablePassProducts;
    /**
     * Positions match payMethodAdapter. confirmPay turns the adapter's selected position into
     * sdkCustomerPayMethod through this list.
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private PayMethodAdapter payMethodAdapter;
    /**
     * Assigned on every row tap, before the date check runs. confirmPay only tests it for null.
     */
    private CustomerPassProduct selectedPassProduct;
    /**
     * Set in confirmPay, and replaced by restorePayMethod with the method the equipment reports
     * after a device payment.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    private PassProductAdapter passProductAdapter;
    /**
     * Client id for one purchase attempt. It is sent as uid and paymentId, used as the local
     * record's uid, and passed to the online-payment cancel. A new one is made on each row tap and
     * after cancel callback 1.
     */
    private long uid;
    private SdkGuider selectedGuider;
    /**
     * Matched list of the customer's passes after a purchase. The validation reply reads it again
     * to build the checks.
     */
    private List<CustomerPassProduct> fetchedPassProducts;
    /**
     * One check per fetched pass. It is sent in the CustomerEvent when the purchase dialog reports
     * callback 1.
     */
    private List<CheckedPassProduct> checkedPassProducts;
    private boolean passProductChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_pass_product, container, false);
        // Fills the @Bind fields, so it must run before any view setup below.
        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle args = getArguments();
        sdkCustomer = (SdkCustomer) args.getSerializable("sdkCustomer");

        availablePassProducts = new ArrayList<>(GlobalState.passProducts.size());
        for (CustomerPassProduct passProduct : GlobalState.passProducts) {
            // Keeps a pass only if it is not already in the checkout, is enabled, and has a null
            // or 1 sellable-times value or a nonzero promotion rule uid. Example: an enabled pass
            // with sellableTimes 2 and promotionRuleUid 0 is dropped; with promotionRuleUid 5 it
            // is kept.
            if (!GlobalState.checkoutContext.containsPassProduct(passProduct) && passProduct.getEnable() == 1 && (passProduct.getSellableTimes() == null || passProduct.getSellableTimes() == 1 || passProduct.getPromotionRuleUid() != 0)) {
                availablePassProducts.add(passProduct);
            }
        }

        currencySymbolTv.setText(Constants.currencySymbol);

        passProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up because the adapter shows availablePassProducts in order.
                selectedPassProduct = availablePassProducts.get(position);

                String enableStartStr = selectedPassProduct.getProductBarcode();
                Timestamp enableEndTimeTs = selectedPassProduct.getLimitEndDateTime();
                String enableEndStr = null;
                if (enableEndTimeTs != null) {
                    enableEndStr = DateUtils.formatDefault(enableEndTimeTs);
                }
                // PassProductAdapter.bindProduct sets this flag while drawing rows: a pass whose
                // product is missing gets 0, so tapping that row changes nothing.
                if (selectedPassProduct.getEnable() == 1) {
                    if (((!StringUtils.isBlank(enableStartStr)) && DateUtils.getNowDateTimeString().compareTo(enableStartStr) > 0) ||
                            ((!StringUtils.isBlank(enableEndStr)) && DateUtils.getNowDateTimeString().compareTo(enableEndStr) > 0)) {
                        showToastRes(R.string.pass_product_expired);
                    } else {
                        priceTv.setText(NumberUtil.formatPrice(selectedPassProduct.getPrice()));
                        StringBuilder sb = new StringBuilder(32);
                        // The summary reads name, two spaces, usage count, then the localized
                        // unit. Example: name "Swim" with count 10 gives "Swim  10" followed by
                        // the unit text.
                        sb.append(selectedPassProduct.getProductName()).append("  ").append(selectedPassProduct.getProductUsageCount() + ViewUtils.getString(R.string.unit_ci));
                        infoTv.setText(sb.toString());
                        infoLl.setVisibility(View.VISIBLE);
                        // Redraws the list so the tapped row is shown activated.
                        passProductAdapter.setSelectedPosition(position);
                        // Each selection gets its own payment id, so two attempts never share one.
                        uid = NumberUtil.generateUid();
                    }
                }
            }
        });

        // Created before any tap can happen, so passProductAdapter is non-null when the click
        // listener uses it.
        passProductAdapter = new PassProductAdapter();
        passProductList.setAdapter(passProductAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(mLayoutManager);

        // payMethods belongs to the fragment instance, so clearing it first keeps a recreated view
        // from doubling the entries.
        payMethods.clear();
        GlobalState.collectPayMethods(BigDecimal.ONE, payMethods, false);

        // Accepts every position, so any payment method can be selected.
        PayMethodAdapter.PositionChecker checker = new PayMethodAdapter.PositionChecker() {
            @Override
            public boolean canSelect(int position) {
                return true;
            }

            @Override
            public boolean onPositionSelected(int position) {
                return true;
            }
        };

        payMethodAdapter = new PayMethodAdapter(payMethods, checker);
        payMethodRv.setAdapter(payMethodAdapter);

        PayMethodAdapter.SpacingDecoration decoration = new PayMethodAdapter.SpacingDecoration(payMethods);
        payMethodRv.addItemDecoration(decoration);

        // Posted to run after the first layout. The RecyclerView has no view holders before then,
        // and clicking position 0 makes the first payment method the default. Printing starts
        // ticked.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                printCb.setChecked(true);

                payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (passProductChanged) {
            CustomerEvent customerEvent = new CustomerEvent();
            customerEvent.setType(CustomerEvent.TYPE_BUY_PASS_PRODUCT);
            customerEvent.setSdkCustomer(sdkCustomer);
            BusProvider.getInstance().post(customerEvent);
        }

        super.onDestroyView();
        // Nulls the bound views; anything that runs after this must not touch them.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.print_tv, R.id.guider_ll, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.help_tv:
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;
            case R.id.print_tv:
                // Tapping the label toggles the checkbox exactly as tapping the box would.
                printCb.performClick();
                break;
            case R.id.guider_ll:
                // Seeds the popup with the current guider, if there is one, so it opens with that
                // choice.
                List<SdkGuider> selected = new ArrayList(1);
                if (selectedGuider != null) {
                    selected.add(selectedGuider);
                }

                PopupGuiderSelector popupGuiderSelector = PopupGuiderSelector.newInstance(selected, true);
                popupGuiderSelector.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> guiders) {
                        // Only the first returned guider is kept and shown as name(jobNumber).
                        // Example: name "A" with job number 7 shows "A(7)".
                        selectedGuider = guiders.get(0);
                        StringBuilder sb = new StringBuilder(16);
                        sb.append(selectedGuider.getName()).append("(").append(selectedGuider.getJobNumber()).append(")");
                        guiderTv.setText(sb.toString());
                    }
                });
                ((BaseActivity) getActivity()).addFragment(popupGuiderSelector);
                break;
            case R.id.ok_btn:
                confirmPay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12356: pay code scanned
        if (requestCode == 12356 && resultCode == Activity.RESULT_OK) {
            // The scanned code goes back into submitPayment, which now passes its blank check and
            // sends the online request.
            String payCode = data.getStringExtra("code");
            submitPayment(payCode);
            return;
        }

        // 16841: payment equipment finished
        if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = " + resultCode);
            PaymentResult paymentResult = (PaymentResult) data.getSerializableExtra("payResultData");
            if (Activity.RESULT_OK == resultCode) {
                // Success needs both RESULT_OK and a PaymentResult code of 0. The method the
                // device actually used then replaces the selected one before submitting with no
                // auth code.
                if (paymentResult.getResultCode() == 0) {
                    showToastRes(R.string.pay_success);

                    SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                    restorePayMethod(sdkTicketPayment);

                    submitPayment(null);
                } else {
                    String errorMsg = paymentResult.getErrorMsg();
                    if (errorMsg != null) {
                        showToast(errorMsg);
                    } else {
                        showToastRes(R.string.pay_fail);
                    }
                }
            } else {
                // On a non-OK result, the equipment's error message is shown as-is.
                String errorMsg = paymentResult.getErrorMsg();
                showToast(errorMsg);
            }
            return;
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // Routes by tag: tags containing "buyPassProduct" come from the purchase dialog, and tag
        // plus "onlinePayCancel" comes from the cancel dialog.
        String tag = loadingEvent.getTag();

        if (tag.contains("buyPassProduct")) {
            // Callback 1 posts the checked passes to listeners, hides loading and leaves the
            // screen. While paused, it sets popOnResume instead of pressing back.
            if (loadingEvent.getCallBackCode() == 1) {
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(CustomerEvent.TYPE_BUY_PASS_PRODUCT);
                customerEvent.setPassProducts(checkedPassProducts);
                BusProvider.getInstance().post(customerEvent);


                hideLoading();

                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            }

            // Action 1 aborts the purchase: it cancels queued requests with the purchase tag,
            // shows a cancel dialog, asks for the payment identified by uid to be cancelled, and
            // registers the cancel tag so onHttpRespond accepts the reply.
            if (loadingEvent.getActionCode() == 1) {
                PosApplication.getRequestQueue().cancelAll(BuyPassProductFragment.this.tag + "buyPassProduct");
                loadingDialog = LoadingDialog.newInstance(BuyPassProductFragment.this.tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                loadingDialog.showInFragment(this);
                OnlinePaymentService.cancelOnlinePayment(uid + "", null, BuyPassProductFragment.this.tag);
                addHandlerTag(BuyPassProductFragment.this.tag + "onlinePayCancel");
            }
        } else if (tag.equals(BuyPassProductFragment.this.tag + "onlinePayCancel")) {
            LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            int callBackCode = loadingEvent.getCallBackCode();

            // Callback 4 reloads the customer's passes under a new purchase dialog. When not
            // resumed, the event is kept in loadingEvent instead.
            if (callBackCode == 4) {
                if (isResumed) {
                    showPayLoading(1, null);
                    String tag2 = BuyPassProductFragment.this.tag + "getPassProduct";
                    CustomerApi.queryAvailableTimes(sdkCustomer.getUid(), tag2);
                    addHandlerTag(tag2);
                } else {
                    this.loadingEvent = loadingEvent;
                }
            } else if (callBackCode == 1) {
                // A fresh uid keeps a retried purchase from reusing the cancelled payment id.
                uid = NumberUtil.generateUid();
            }
        }
    }

    /**
     * Codes 11 and 13, or a general open-pay method, get dialog type 1; everything else gets 0.
     * The "buyPassProduct" tag sends this dialog's events to the first branch of onLoadingEvent.
     * The call after cancel passes 1 and null, which gives type 0.
     */
    private void showPayLoading(int payMethod, SdkCustomerPayMethod payMethodItem) {
        int type = 0;
        if (payMethod == 11 || payMethod == 13 || (payMethodItem != null && payMethodItem.isGeneralOpenPay())) {
            type = 1;
        }

        loadingDialog = LoadingDialog.newInstanceWithType(tag + "buyPassProduct", ViewUtils.getString(R.string.buy_pass_product), type);
        loadingDialog.showInFragment(this);
    }

    /**
     * Builds and queues the purchase request. Codes 11, 12 and 13 and general open pay need an
     * auth code: with a blank one, the method opens the scanner and returns, and onActivityResult
     * calls it again with the scanned code.
     */
    private void submitPayment(String authCode) {
        Integer payCode = sdkCustomerPayMethod.getCode();
        if (payCode == 11 || payCode == 13 || payCode == 12 || sdkCustomerPayMethod.isGeneralOpenPay()) {
            if (StringUtils.isBlank(authCode)) {
                Intent intent = new Intent(getActivity(), WaitOnlinePayScannerActivity.class);
                startActivityForResult(intent, 12356);
                return;
            }
        }

        // Starts from a copy of the shared extras, so the entries added below stay out of the
        // global map.
        Map<String, Object> apiMap = new HashMap<>(ApiUrlConfig.extras);
        String payMethod = sdkCustomerPayMethod.getApiName();
        // For code 13, a fixed literal replaces the method's API name.
        if (payCode == 13) {
            payMethod = "微信";
        }

        // This map is the body of the direct purchase; for online methods it is serialized into
        // extraData.
        apiMap.put("uid", uid);
        apiMap.put("customerUid", sdkCustomer.getUid());
        apiMap.put("passProductUid", selectedPassProduct.getUid());
        apiMap.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        apiMap.put("payMethod", payMethod);
        apiMap.put("guiderUid", selectedGuider != null ? selectedGuider.getUid() : 0);
        apiMap.put("payMethodCode", payCode);

        String tagKey = tag + "buyPassProduct";
        ApiRequest apiRequest;
        // Same condition as the scanner check above, so authCode is non-blank inside this branch.
        if (payCode == 11 || payCode == 13 || payCode == 12 || sdkCustomerPayMethod.isGeneralOpenPay()) {
            // For general open pay, paymethod carries the method's name. apiMap was filled
            // earlier, so its payMethod keeps the earlier value.
            if (sdkCustomerPayMethod.isGeneralOpenPay()) {
                payMethod = sdkCustomerPayMethod.getName();
            }

            String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
            LogUtil2.logError("chl", "online url = " + url);
            Map<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
            // The pass price is the charged amount, and uid doubles as the payment id that a later
            // cancel refers to.
            BigDecimal totalAmount = selectedPassProduct.getPrice();
            String paymentId = uid + "";
            map.put("totalAmount", totalAmount);
            map.put("paymentId", paymentId);
            map.put("paymethod", payMethod);
            map.put("code", authCode);
            map.put("extraData", JsonUtil.getInstance().toJson(apiMap));
            map.put("businessType", "passproductpurchase");
            // cashierNumber is added only when a logged-in cashier is present.
            if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
                map.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
            }
            map.put("remark", KeyboardUtil.getSerialNumber());
            apiRequest = new ApiRequest(url, map, null, tagKey);
            // The online call gets the long retry policy; the direct call below gets the minute
            // policy.
            apiRequest.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        } else {
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/passproduct/buyPassProduct");
            LogUtil2.logError("chl", "other url = " + url);
            apiRequest = new ApiRequest(url, apiMap, null, tagKey);
            apiRequest.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        }

        PosApplication.getRequestQueue().add(apiRequest);
        // Registering the tag lets onHttpRespond handle the reply. The loading dialog shown next
        // carries the same tag.
        addHandlerTag(tagKey);
        showPayLoading(payCode, sdkCustomerPayMethod);
    }

    /**
     * Records a finished sale locally: it saves a customer-pass row keyed by uid with the pass's
     * usage count, passes price and method to cashierData.buyPassProduct, queues a receipt if
     * printing is ticked, queues a drawer job for cash, and calls requestThirdPay. It runs after a
     * successful buy reply and when a cancel reply reports the payment as already made.
     */
    private void recordPassProductSale() {
        SyncCustomerPassProduct customerPassProduct = new SyncCustomerPassProduct();
        customerPassProduct.setUid(uid);
        customerPassProduct.setAvailableTimes(selectedPassProduct.getProductUsageCount());
        customerPassProduct.setPassProductUid(selectedPassProduct.getUid());
        customerPassProduct.setCustomerUid(sdkCustomer.getUid());
        customerPassProduct.setChargeUserId(0);
        customerPassProduct.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        customerPassProduct.setBuyDate(DateUtils.getDateTime());
        customerPassProduct.setPayMethod(sdkCustomerPayMethod.getName());
        CustomerPassProductTable.getInstance().save(customerPassProduct);

        GlobalState.cashierData.buyPassProduct(selectedPassProduct.getPrice(), sdkCustomerPayMethod);

        if (printCb.isChecked()) {
            // Uses the display-name resource when its id is nonzero, otherwise the API name.
            String payName = sdkCustomerPayMethod.getApiName();
            int payNameResourceId = sdkCustomerPayMethod.getDisplayNameId();
            if (payNameResourceId != 0) {
                payName = ViewUtils.getString(payNameResourceId);
            }
            PassProductProtocol passProductProtocol = new PassProductProtocol(GlobalState.cashierData, sdkCustomer, selectedPassProduct, payName);

            // Holds zero or one guider, matching the single selection.
            List<SdkGuider> guiders = new ArrayList(1);
            if (selectedGuider != null) {
                guiders.add(selectedGuider);
            }
            passProductProtocol.setSdkGuiders(guiders);
            PrintService.getInstance().addPrintJob(passProductProtocol);
        }
        // 现金购买开钱箱，打不打小票都开一次
        if (sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_CASH) {
            NullPrintProtocol nullPrintProtocol = NullPrintProtocol.getInstance();
            PrintService.getInstance().addPrintJob(nullPrintProtocol);
        }

        CustomerApi.requestThirdPay(selectedPassProduct.getPrice(), sdkCustomerPayMethod, uid, "次卡购买");
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Only tags this fragment registered through addHandlerTag are handled; other replies on
        // the bus are ignored.
        if (handlerTags.contains(tag)) {
            if (apiRespondData.isSuccess()) {
                if (tag.contains("buyPassProduct")) {
                    passProductChanged = false;
                    recordPassProductSale();

                    // Reloads the customer's passes after the purchase so listeners get the
                    // updated list.
                    String tagKey = this.tag + "getPassProduct";
                    CustomerApi.queryAvailableTimes(sdkCustomer.getUid(), tagKey);
                    addHandlerTag(tagKey);
                    return;
                } else if (tag.contains("getPassProduct")) {
                    SyncCustomerPassProduct[] resultArr = (SyncCustomerPassProduct[]) apiRespondData.getResult();
                    // Every returned row is saved to the local table before matching.
                    for (SyncCustomerPassProduct syncPassProduct : resultArr) {
                        CustomerPassProductTable.getInstance().save(syncPassProduct);
                    }

                    fetchedPassProducts = CustomerApi.matchPassProducts(resultArr);
                    CustomerApi.sortPassProducts(fetchedPassProducts);
                    checkedPassProducts = new ArrayList<>(fetchedPassProducts.size());

                    // Only usage-limited passes need server validation. With none, each pass is
                    // marked usable and success is posted at once.
                    ArrayList<Long> passProductUids = CustomerApi.collectUsageLimitedPassUids(fetchedPassProducts);

                    if (ListUtil.isNotEmpty(passProductUids)) {
                        CustomerApi.validatePassProducts(this.tag, sdkCustomer.getUid(), passProductUids);
                        addHandlerTag(this.tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                    } else {
                        for (CustomerPassProduct passProduct : fetchedPassProducts) {
                            CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                            checkedPassProduct.setPassProduct(passProduct);
                            checkedPassProduct.setCanUse(1);
                            checkedPassProducts.add(checkedPassProduct);
                        }

                        // Posted on the bus with the purchase dialog's tag, status 1 and the
                        // success message.
                        LoadingEvent le = new LoadingEvent();
                        le.setTag(this.tag + "buyPassProduct");
                        le.setStatus(1);
                        le.setType(0);
                        le.setMsg(ViewUtils.getString(R.string.buy_pass_product_success));
                        BusProvider.getInstance().post(le);
                    }

                    return;
                } else if (tag.equals(this.tag + "onlinePayCancel")) {
                    // Removing the tag makes a repeated cancel reply fall outside handlerTags.
                    handlerTags.remove(tag);
                    SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                    LogUtil2.printLong("cancelResult = " + cancelResult);
                    LoadingEvent le = new LoadingEvent();

                    // A null result or an unpaid result gives status 1 with the already-cancelled
                    // text. A paid result records the sale after all and gives status 3. Tag and
                    // status are set only while loadingDialog is non-null.
                    if (cancelResult != null) {
                        if (!cancelResult.isPayed()) {
                            if (loadingDialog != null) {
                                le.setTag(tag);
                                le.setStatus(1);
                                le.setMsg(ViewUtils.getString(R.string.pay_cancel_already));
                            }
                        } else {
                            recordPassProductSale();

                            if (loadingDialog != null) {
                                le.setTag(tag);
                                le.setStatus(3);
                                le.setMsg(ViewUtils.getString(R.string.pay_success_already));
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            le.setTag(tag);
                            le.setStatus(1);
                            le.setMsg(getString(R.string.pay_cancel_already));
                        }
                    }

                    // While paused, the event is stored in loadingEvent instead of being posted.
                    if (isResumed) {
                        BusProvider.getInstance().post(le);
                    } else {
                        this.loadingEvent = le;
                    }
                    return;
                } else if (tag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                    ValidateCustomerPassProduct[] validateCPPs = (ValidateCustomerPassProduct[]) apiRespondData.getResult();

                    // Each fetched pass gets one check. A usage-limited pass copies canUse and the
                    // count window from the validation entry with the same customer-pass uid; if
                    // no entry matches, setCanUse is not called. Other passes are set usable.
                    for (CustomerPassProduct customerPassProduct : fetchedPassProducts) {
                        CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                        checkedPassProduct.setPassProduct(customerPassProduct);
                        if (customerPassProduct.getUsageLimitType() != 0) {
                            for (ValidateCustomerPassProduct validateCPP : validateCPPs) {
                                if (validateCPP.getCustomerPassproductUid() == customerPassProduct.getCustomerPassProductUid()) {
                                    checkedPassProduct.setCanUse(validateCPP.getCanUse());
                                    checkedPassProduct.setCountStartTime(validateCPP.getCountStartTime());
                                    checkedPassProduct.setUseTimesFromCountStartTime(validateCPP.getUseTimesFromCountStartTime());
                                    break;
                                }
                            }
                        } else {
                            checkedPassProduct.setCanUse(1);
                        }

                        checkedPassProducts.add(checkedPassProduct);
                    }

                    LoadingEvent le = new LoadingEvent();
                    le.setTag(BuyPassProductFragment.this.tag + "buyPassProduct");
                    le.setStatus(1);
                    le.setType(0);
                    le.setMsg(ViewUtils.getString(R.string.buy_pass_product_success));
                    BusProvider.getInstance().post(le);

                    return;
                }
            } else {
                // A Volley error means a network failure: loading is hidden, then a net warning
                // dialog is shown if resumed, or a toast otherwise.
                if (apiRespondData.getVolleyError() != null) {
                    hideLoading();
                    loadingDialog.dismissAllowingStateLoss();
                    if (isResumed) {
                        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                        netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                            }

                            @Override
                            public void onConfirmCancel() {
                            }

                            @Override
                            public void onSkipCancel() {
                            }
                        });
                        netWarningDialog.showInFragment(this);
                    } else {
                        showToastRes(R.string.net_error_warning);
                    }
                    return;
                } else {
                    // Failures of the follow-up queries are retagged to the purchase tag, so the
                    // purchase dialog receives status 2 with the server's messages.
                    if (tag.contains("getPassProduct") || tag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                        tag = this.tag + "buyPassProduct";
                    }

                    LoadingEvent le = new LoadingEvent();
                    le.setTag(tag);
                    le.setStatus(2);
                    le.setType(0);
                    le.setMsg(apiRespondData.getAllErrorMessage());
                    BusProvider.getInstance().post(le);
                }
            }
        }
    }

    /**
     * Needs a selected pass. It takes the first selected payment position; codes in
     * rechargeExcludeCodes go to PayEquipmentLauncher when Defaults.enableSound is on, and
     * everything else goes to submitPayment.
     */
    private void confirmPay() {
        if (selectedPassProduct != null) {
            Integer position = payMethodAdapter.getSelectedPositions().get(0);
            sdkCustomerPayMethod = payMethods.get(position);
            Integer code = sdkCustomerPayMethod.getCode();
            if (GlobalState.rechargeExcludeCodes.contains(code) && Defaults.enableSound) {
                PayEquipmentLauncher.startPay(getActivity(), this, uid, selectedPassProduct.getPrice(), sdkCustomerPayMethod, null, null);
            } else {
                submitPayment(null);
            }
        } else {
            showToastRes(R.string.select_pass_product_first);
        }
    }

    /**
     * Picks the configured method whose code matches the one paid on the device. A null payment or
     * no match leaves the current method unchanged.
     */
    private void restorePayMethod(SdkTicketPayment sdkTicketPayment) {
        if (sdkTicketPayment != null) {
            int code = sdkTicketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod sdkCustomerPayMethod1 : GlobalState.payMethods) {
                if (code == sdkCustomerPayMethod1.getCode()) {
                    sdkCustomerPayMethod = sdkCustomerPayMethod1;
                    LogUtil2.logError("chl", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                    break;
                }
            }
        }
    }

    /**
     * Reads availablePassProducts directly. selectedPosition -1 means no row is highlighted.
     */
    class PassProductAdapter extends BaseAdapter {
        private int selectedPosition = -1;

        @Override
        public int getCount() {
            return availablePassProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return availablePassProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_buy_pass_product, null);
            }

            // The holder travels as the view's tag. It is rebound only when the row now shows a
            // different pass object (compared by reference), so a recycled view showing the same
            // pass skips the database lookup.
            PassProductHolder holder = (PassProductHolder) convertView.getTag();
            if (holder == null) {
                holder = new PassProductHolder(convertView);
            }

            CustomerPassProduct passProduct = availablePassProducts.get(position);
            if (holder.passProduct == null || holder.passProduct != passProduct) {
                holder.bindProduct(position);
                convertView.setTag(holder);
            }

            // Set on every call because recycled views keep their previous activated state.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;

            // Redraws the rows so the highlight moves to the new position.
            notifyDataSetChanged();
        }

        class PassProductHolder {
            TextView nameTv;
            TextView detailTv;
            TextView useTimeTv;
            TextView priceTv;

            CustomerPassProduct passProduct;

            PassProductHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                detailTv = (TextView) convertView.findViewById(R.id.detail_tv);
                useTimeTv = (TextView) convertView.findViewById(R.id.use_time_tv);
                priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            }

            /**
             * Besides filling the row, it sets the enable flag that the item click listener
             * checks. The flag is 1 when the linked product is found in ProductDao or, with no
             * product uid, when a product name exists. Otherwise it is 0, with struck-through
             * not-exist text and empty time and price.
             */
            void bindProduct(int position) {
                CustomerPassProduct passProduct = availablePassProducts.get(position);
                this.passProduct = passProduct;

                nameTv.setText(passProduct.getDescription());

                if (passProduct.getProductUid() != 0) {
                    SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{passProduct.getProductUid() + ""});
                    LogUtil2.printLong("XXXXXX passProduct.getProductUid() = " + passProduct.getProductUid());
                    LogUtil2.printLong("XXXXXX sdkProduct = " + sdkProduct);

                    if (sdkProduct != null) {
                        detailTv.setText(sdkProduct.getName());
                        // Clears flags because a recycled view may still carry the strike-through
                        // from a missing product.
                        detailTv.getPaint().setFlags(0);

                        // A non-null timeLimitable other than 1 shows the no-limit text; null or 1
                        // shows the usage count. Example: 0 shows not-limited, while 1 with count
                        // 10 shows "10".
                        if (passProduct.getTimeLimitable() != null && passProduct.getTimeLimitable() != 1) {
                            useTimeTv.setText(ViewUtils.getString(R.string.not_limit_times));
                        } else {
                            useTimeTv.setText(passProduct.getProductUsageCount() + "");
                        }
                        // toPlainString avoids exponent notation, so a price of 12.50 shows as the
                        // currency symbol followed by 12.50.
                        priceTv.setText(Constants.currencySymbol + passProduct.getPrice().toPlainString());
                        passProduct.setEnable(1);
                    } else {
                        detailTv.setText(R.string.product_not_exist);
                        detailTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        useTimeTv.setText("");
                        priceTv.setText("");
                        passProduct.setEnable(0);
                    }
                } else {
                    String intro = passProduct.getProductName();
                    if (intro != null) {
                        detailTv.setText(intro);
                        detailTv.getPaint().setFlags(0);

                        // Same time-limit rule as the product branch above.
                        if (passProduct.getTimeLimitable() != null && passProduct.getTimeLimitable() != 1) {
                            useTimeTv.setText(ViewUtils.getString(R.string.not_limit_times));
                        } else {
                            useTimeTv.setText(passProduct.getProductUsageCount() + "");
                        }
                        priceTv.setText(Constants.currencySymbol + passProduct.getPrice().toPlainString());
                        // A pass with no product uid but a name counts as sellable, so its flag is
                        // set to 1.
                        passProduct.setEnable(1);
                    } else {
                        detailTv.setText(R.string.product_not_exist);
                        detailTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        useTimeTv.setText("");
                        priceTv.setText("");
                        passProduct.setEnable(0);
                    }
                }
            }
        }
    }

}
