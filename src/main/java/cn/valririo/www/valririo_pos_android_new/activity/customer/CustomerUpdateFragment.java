/*
 * Handles paying for a customer's move to another customer category. onCreateView binds the views,
 * fills a horizontal list of pay methods and requests the categories. The ok button checks the
 * choice and runs startPayment, which hands off to a payment device, opens a scanner screen for a
 * pay code, or submits the upgrade directly. Requests, loading dialogs and LoadingEvents are
 * matched by tags built from this.tag. The bus handlers onHttpRespond and onLoadingEvent then
 * print the receipt, report success or errors, cancel online payments and close the screen, while
 * the fields sdkCustomerPayMethod, selectedCategory and uid carry the current attempt between
 * these steps.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.content.Intent;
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

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.hardware.receipt.UpgradeReceipt;
import cn.valririo.www.mo.CustomerUpgrade;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayMethodAdapter.SpacingDecoration;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.WaitOnlinePayScannerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * rootView, tag, handlerTags, isResumed, loadingEvent, popOnResume and the loading and toast
 * helpers are not declared here and come from BaseFragment.
 */
public class CustomerUpdateFragment extends BaseFragment {

    @Bind(R.id.back_tv)
    TextView backTv;

    @Bind(R.id.help_tv)
    TextView helpTv;

    @Bind(R.id.title_rl)
    RelativeLayout titleRl;

    @Bind(R.id.tittle_dv)
    View tittleDv;

    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;

    @Bind(R.id.ok_btn)
    Button okBtn;

    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;

    @Bind(R.id.pass_product_list)
    ListView upgradeList;

    @Bind(R.id.pass_product_ll)
    LinearLayout rechargeRuleListLl;

    @Bind(R.id.print_tv)
    TextView printTv;

    /**
     * Its getSelectedPositions gives startPayment the chosen pay method.
     */
    private PayMethodAdapter payMethodAdapter;

    private SdkCustomer sdkCustomer;

    /**
     * Category tapped in the list; it stays null until a row is tapped, and ok_btn refuses to
     * continue while it is null.
     */
    private SdkCustomerCategory selectedCategory;

    private CategoryAdapter categoryAdapter;

    /**
     * Pay method of the current attempt. startPayment sets it, applyPaymentResult may replace it
     * with the method the device reports, and printReceipt and both upgrade requests read it.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;

    /**
     * Positions in this list match the adapter positions, so a selected position indexes it
     * directly.
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);

    /**
     * The same list instance is handed to CategoryAdapter, so clearing and refilling it changes
     * what the list shows.
     */
    private List<SdkCustomerCategory> categories = new ArrayList<>();

    /**
     * Most recent loading dialog; showLoading and the cancel branch of onLoadingEvent replace it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Id of the current payment attempt. It is sent as paymentId and used to cancel an online
     * payment; startPayment renews it, as does a cancel event with callback code 1.
     */
    private long uid;

    /**
     * The customer travels in the arguments Bundle, which the fragment keeps when it is recreated;
     * onCreateView reads it back under the same key.
     */
    public static CustomerUpdateFragment newInstance(SdkCustomer sdkCustomer) {
        CustomerUpdateFragment customerUpdateFragment = new CustomerUpdateFragment();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        customerUpdateFragment.setArguments(args);
        return customerUpdateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_update, container, false);
        ButterKnife.bind(this, rootView);

        registerBus();

        sdkCustomer = (SdkCustomer)getArguments().getSerializable("sdkCustomer");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(layoutManager);
        // Cleared first because the field outlives the view, and a recreated view would otherwise
        // append the methods a second time.
        payMethods.clear();
        GlobalState.collectPayMethods(BigDecimal.ONE, payMethods, true);
        // Neither callback ever vetoes, so any pay method can be chosen.
        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.PayMethodChecker() {
            @Override
            public boolean canSelect(int position) {
                return true;
            }

            @Override
            public boolean onSelected(int position) {
                return true;
            }
        });
        payMethodRv.setAdapter(payMethodAdapter);
        payMethodRv.addItemDecoration(new SpacingDecoration(payMethods));
        // Tapping a row only records and highlights the category; nothing is sent until ok_btn is
        // pressed.
        upgradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categories directly, which holds because the adapter wraps that
                // same list.
                selectedCategory = categories.get(position);
                categoryAdapter.setSelectedCategory(selectedCategory);
            }
        });
        loadCustomerCategories();

        //默认选中第一种支付方式
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout; before that the RecyclerView has no holder for
                // position 0 to click.
                RecyclerView.ViewHolder holder = payMethodRv.findViewHolderForAdapterPosition(0);
                holder.itemView.performClick();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the base class tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.ok_btn, R.id.back_tv, R.id.help_tv, R.id.print_tv})
    public void onClick(View view) {
        // Clicks are ignored while the fragment is not active or when KeyboardUtil reports a fast
        // repeat.
        if (isFragmentActive() && !KeyboardUtil.isFastClick()) {
            switch (view.getId()) {
                case R.id.back_tv:
                    getActivity().onBackPressed();
                    break;
                case R.id.help_tv:
                    ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                    break;
                case R.id.ok_btn:
                    if (selectedCategory == null) {
                        showToastRes(R.string.please_select_customer_level);
                        return;
                    }

                    SdkCustomerCategory originCategory = sdkCustomer.getSdkCustomerCategory();
                    // compareTo is -1 when the current category's discount value is below the
                    // chosen one. For example, current 0.8 and chosen 0.9 shows the warning, and
                    // payment starts only if the dialog returns a result. Equal values or a higher
                    // current value go straight to startPayment.
                    if (originCategory != null && originCategory.getDiscount().compareTo(selectedCategory.getDiscount()) == -1) {
                        WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessage(getString(R.string.current_discount_better));
                        // The host activity must be a MainActivity for this cast.
                        dialogFragment.showInActivity((MainActivity) getActivity());
                        dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                startPayment();
                            }

                            @Override
                            public void onConfirmCancel() {

                            }

                            @Override
                            public void onSkipCancel() {

                            }
                        });
                        // Returns so that payment starts only through the dialog callback, not
                        // twice.
                        return;
                    }

                    startPayment();
                    break;
                case R.id.print_tv:
                    // The text next to the checkbox toggles it as if the box itself were tapped.
                    printCb.performClick();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12356 is the scanner screen that startPayment opens; on OK its code extra is sent with
        // the online pay request.
        if (requestCode == 12356 && resultCode == Activity.RESULT_OK) {
            String payCode = data.getStringExtra("code");
            requestUpgradeWithCode(payCode);
            return;
        }
        // 16841 carries a PaymentResult under payResultData. An OK result with result code 0
        // counts as paid; otherwise the error message or a generic failure text is shown.
        if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = " + resultCode);
            PaymentResult payResult = (PaymentResult) data.getSerializableExtra("payResultData");
            if (Activity.RESULT_OK == resultCode) {
                if (payResult.getResultCode() == 0) {
                    showToastRes(R.string.pay_success);
                    // The device may report the method actually used; applyPaymentResult switches
                    // to it before the upgrade is submitted without a pay code.
                    SdkTicketPayment ticketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                    applyPaymentResult(ticketPayment);
                    requestUpgradeWithCode(null);
                } else {
                    String msg = payResult.getErrorMsg();
                    if (msg != null) {
                        showToast(msg);
                    } else {
                        showToastRes(R.string.pay_fail);
                    }
                }
            } else {
                showToast(payResult.getErrorMsg());
            }
            return;
        }
    }

    private void startPayment() {
        // Uses the first selected pay method position and makes a fresh uid for this attempt.
        // Methods in GlobalState.rechargeExcludeCodes go to the payment device with the category's
        // purchase amount, but only while Defaults.enableSound is set. Codes 11 and 13, and
        // general open-pay methods, open the scanner screen for a code. Any other method submits
        // the upgrade right away.
        sdkCustomerPayMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
        uid = NumberUtil.generateUid();
        BigDecimal amount = selectedCategory.getPurchaseAmount();
        Integer code = sdkCustomerPayMethod.getCode();
        if (GlobalState.rechargeExcludeCodes.contains(code) && Defaults.enableSound) {
            PayEquipmentLauncher.startPay(getActivity(), this, uid, amount, sdkCustomerPayMethod, null, null);
        } else if (code == 11 || code == 13 || sdkCustomerPayMethod.isGeneralOpenPay()) {
            Intent intent = new Intent(getActivity(), WaitOnlinePayScannerActivity.class);
            startActivityForResult(intent, 12356);
        } else {
            requestUpgradeWithCode(null);
        }
    }

    /**
     * Without a pay code, the upgrade goes straight to payUpgradeCategory under the
     * upgradeCustomerCategory tag. With a code, the same upgrade record is wrapped as JSON in
     * extraData and sent as a PosScanClient payment to the pay server under the posScanClient tag.
     */
    private void requestUpgradeWithCode(String payCode) {
        ApiRequest payRequest = null;
        Integer code = sdkCustomerPayMethod.getCode();
        String upgradeTag = tag + "upgradeCustomerCategory";


        if (payCode == null) {
            showLoading(code, sdkCustomerPayMethod, upgradeTag);
            submitUpgrade(upgradeTag);
        } else {
            String posPayTag = tag + "posScanClient";
            showLoading(code, sdkCustomerPayMethod, posPayTag);
            Map<String, Object> apiParams = new HashMap<>(ApiUrlConfig.commonParams);
            CustomerUpgrade customerUpgrade = new CustomerUpgrade();
            // The upgrade record gets its own uid, separate from the attempt uid used as
            // paymentId.
            customerUpgrade.setUid(NumberUtil.generateUid());
            customerUpgrade.setCustomerUid(sdkCustomer.getUid());
            customerUpgrade.setUpgradePayAmount(selectedCategory.getPurchaseAmount());
            customerUpgrade.setPayMethodCode(sdkCustomerPayMethod.getCode());
            customerUpgrade.setDatetime(KeyboardUtil.getDateTimeStr());
            customerUpgrade.setCustomerCategoryUid(selectedCategory.getUid());
            customerUpgrade.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
            apiParams.put("payUpGradeCategoryDto", customerUpgrade);

            if (code == 11 || code == 13 || sdkCustomerPayMethod.isGeneralOpenPay()) {
                String paymethod = sdkCustomerPayMethod.getName();
                String payUrl = ApiUrlConfig.joinPath(ApiUrlConfig.payServerUrl, "pos/v1/UnifiedPayment/PosScanClient");
                LogUtil2.printLong("DDDDDD url = " + payUrl);
                Map<String, Object> params = new HashMap<>(ApiUrlConfig.commonParams);
                // paymentId is this attempt's uid as text; the cancel call in onLoadingEvent sends
                // the same value.
                String paymentId = "" + uid;
                BigDecimal pay = selectedCategory.getPurchaseAmount();
                params.put("totalAmount", pay);
                params.put("paymentId", paymentId);
                params.put("paymethod", paymethod);
                params.put("code", payCode);
                params.put("extraData", JsonUtil.getInstance().toJson(apiParams));
                // The upgrade record rides along in extraData with business type
                // customerupgradecategory, so this single request carries both the payment and the
                // upgrade.
                params.put("businessType", "customerupgradecategory");
                if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
                    params.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
                }
                params.put("remark", KeyboardUtil.getSerialNumber());
                payRequest = new ApiRequest(payUrl, params, null, posPayTag);
                // Uses ApiRequest's long retry policy instead of the default used by the other
                // requests here.
                payRequest.setRetryPolicy(ApiRequest.createLongRetryPolicy());
            }

            PosApplication.getRequestQueue().add(payRequest);
            // Registering the tag lets onHttpRespond accept the response; responses under
            // unregistered tags are dropped.
            addHandlerTag(posPayTag);
        }

    }

    /**
     * Online methods (codes 11 and 13, or general open pay) get loading type 1 and every other
     * method gets 0. The dialog is created with the request's tag, which the LoadingEvents posted
     * later also carry.
     */
    private void showLoading(Integer code, SdkCustomerPayMethod payMethod, String tag) {
        int loadingType = 0;
        if (code == 11 || code == 13 || (payMethod != null && payMethod.isGeneralOpenPay())) {
            loadingType = 1;
        }
        loadingDialog = LoadingDialog.newInstanceWithType(tag, ViewUtils.getString(R.string.customer_upgrade), loadingType);
        loadingDialog.showInFragment(this);
    }

    /**
     * A display name id of 0 means no string resource, so the API name is printed instead. Code 1
     * (cash) queues a NullPrintProtocol job, ticked or not. requestThirdPay runs whether
     * or not anything prints.
     */
    private void printReceipt() {
        if (printCb.isChecked()) {
            UpgradeReceipt upgradeReceipt = new UpgradeReceipt(GlobalState.cashierData.getLoginCashier(), sdkCustomer, selectedCategory);
            int payNameId = sdkCustomerPayMethod.getDisplayNameId();
            if (payNameId == 0) {
                upgradeReceipt.setPayType(sdkCustomerPayMethod.getApiName());
            } else {
                upgradeReceipt.setPayType(ViewUtils.getString(payNameId));
            }
            // Only a ticked checkbox queues the receipt; the cash drawer and third-party call
            // below do not depend on it.
            PrintService.getInstance().addJob(upgradeReceipt);
        }
        // 现金付费开钱箱，打不打小票都开一次
        int paymethodCode = sdkCustomerPayMethod.getCode();
        if (paymethodCode == 1) {
            NullPrintProtocol nullPrintProtocol = NullPrintProtocol.getInstance();
            PrintService.getInstance().addJob(nullPrintProtocol);
        }
        // Reports this attempt's uid, amount and method once the upgrade has succeeded or the
        // cancel step found it already paid.
        CustomerApi.requestThirdPay(selectedCategory.getPurchaseAmount(), sdkCustomerPayMethod, uid, "会员付费升级");
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Only tags this fragment registered through addHandlerTag are handled; every other
        // response on the bus is ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }
        if (apiRespondData.isSuccess()) {
            // Cancel response: isPayed means the payment went through anyway, which gives status
            // 3. Otherwise, or when the result is null, it is reported as cancelled with status 1.
            // The tag is removed so a repeated response is ignored.
            if (tag.equals(this.tag + "onlinePayCancel")) {
                handlerTags.remove(tag);
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                LogUtil2.printLong("cancelResult = " + cancelResult);
                LoadingEvent loadingEvent = new LoadingEvent();
                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        if (loadingDialog != null) {
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(ViewUtils.getString(R.string.pay_success_already));
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(ViewUtils.getString(R.string.pay_cancel_already));
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(getString(R.string.pay_cancel_already));
                    }
                }
                // While the fragment is not resumed, the event is kept in the inherited
                // loadingEvent field instead of being posted now.
                if (isResumed) {
                    BusProvider.getInstance().post(loadingEvent);
                } else {
                    this.loadingEvent = loadingEvent;
                }
            } else if (tag.contains(this.tag + "getCustomerCategories")) {
                hideLoading();
                // The request was made with SdkCustomerCategory[].class, so the result is an
                // array. It is copied into categories because the Arrays.asList view has a fixed
                // size and the filter below removes items.
                List<SdkCustomerCategory> customerCategories = Arrays.asList((SdkCustomerCategory[]) apiRespondData.getResult());
                categories.clear();
                categories.addAll(customerCategories);
                // keep only pay-upgradable categories other than the customer's current one
                for (Iterator<SdkCustomerCategory> it = categories.iterator(); it.hasNext(); ) {
                    SdkCustomerCategory category = it.next();
                    // Example: a customer in category uid 5 is offered every category with
                    // payUpgrade 1 except uid 5. A customer with no category is offered all
                    // categories with payUpgrade 1.
                    if (category.getPayUpgrade() == 1 && (sdkCustomer.getSdkCustomerCategory() == null || sdkCustomer.getSdkCustomerCategory().getUid() != category.getUid())) {
                        continue;
                    }
                    it.remove();
                }
                // A new adapter is made for each response, so no row is highlighted until the next
                // tap.
                categoryAdapter = new CategoryAdapter(categories);
                upgradeList.setAdapter(categoryAdapter);
            } else if (tag.contains(this.tag + "posScanClient") || tag.contains(this.tag + "upgradeCustomerCategory")) {
                // Success on either upgrade route prints, then posts status 1, type 0, with the
                // success message under the request's tag.
                printReceipt();
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);
                loadingEvent.setMsg(ViewUtils.getString(R.string.customer_upgrade_success));
                BusProvider.getInstance().post(loadingEvent);
            }
        } else {
            // A network-level error hides the loading, dismisses the dialog and shows a network
            // warning dialog, or a toast when the fragment is not resumed. It then returns before
            // any tag-specific handling.
            if (apiRespondData.getVolleyError() != null) {
                hideLoading();
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                if (isResumed) {
                    NetWarningDialog dialog = NetWarningDialog.newInstance();
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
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
                    dialog.showInFragment(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
                return;
            }
            // For server-side errors, category loading only hides the loading. The upgrade routes
            // post status 2 with every error message from the response.
            if (tag.contains(this.tag + "getCustomerCategories")) {
                hideLoading();
            } else if (tag.contains(this.tag + "upgradeCustomerCategory") || tag.contains(this.tag + "posScanClient")) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(2);
                loadingEvent.setType(0);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String eventTag = loadingEvent.getTag();
        // Events whose tag names neither upgrade request are acted on only when the tag is exactly
        // this fragment's onlinePayCancel tag.
        if (!eventTag.contains("upgradeCustomerCategory") && !eventTag.contains("posScanClient")) {
            if (eventTag.equals(this.tag + "onlinePayCancel")) {
                LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
                int cancelType = loadingEvent.getCallBackCode();
                // Callback code 1 after a cancel gives a new uid, so the next attempt is not
                // confused with the cancelled payment.
                if (cancelType == 1) {
                    uid = NumberUtil.generateUid();
                } else if (cancelType == 4) {
                    if (isResumed) {
                        showLoading(1, null, this.tag + "upgradeCustomerCategory");
                        printReceipt();
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(this.tag + "upgradeCustomerCategory");
                        event.setStatus(1);
                        event.setType(0);
                        event.setMsg(ViewUtils.getString(R.string.customer_upgrade_success));
                        BusProvider.getInstance().post(event);
                    } else {
                        this.loadingEvent = loadingEvent;
                    }
                }
            }
        } else {
            // For the upgrade tags, callback code 1 closes the screen, or sets popOnResume to do
            // so on resume. It then posts a CustomerEvent of TYPE_UPGRADE.
            if (loadingEvent.getCallBackCode() == 1) {
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(CustomerEvent.TYPE_UPGRADE);
                BusProvider.getInstance().post(customerEvent);
            }
            // Action code 1 opens a cancel dialog and asks for the online payment to be cancelled
            // under the same uid sent as paymentId. The onlinePayCancel tag is registered so that
            // onHttpRespond accepts the reply.
            if (loadingEvent.getActionCode() == 1) {
                loadingDialog = LoadingDialog.newInstance(this.tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                loadingDialog.showInFragment(this);
                OnlinePaymentService.cancelOnlinePayment("" + uid, null, this.tag);
                addHandlerTag(this.tag + "onlinePayCancel");
            }
        }
    }

    /**
     * A null payment leaves the chosen method in place. Otherwise the first method in
     * GlobalState.payMethods with the same code replaces it, and when nothing matches the method
     * is unchanged.
     */
    private void applyPaymentResult(SdkTicketPayment ticketPayment) {
        if (ticketPayment != null) {
            int payCode = ticketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
                if (payCode == sdkCustomerPayMethod.getCode()) {
                    this.sdkCustomerPayMethod = sdkCustomerPayMethod;
                    LogUtil2.logError("chl", " sdkCustomerPayMethod name = " + this.sdkCustomerPayMethod.getName());
                    break;
                }
            }
        }
    }

    /**
     * Needs sdkCustomer, selectedCategory, sdkCustomerPayMethod and a logged-in cashier to be set.
     * Each call creates a new upgrade uid, so repeated calls send separate records. The response
     * arrives under the given tag.
     */
    public void submitUpgrade(String tag) {
        String url = ApiUrlConfig.buildApiUrl("auth/customer/payUpgradeCategory");
        CustomerUpgrade customerUpgrade = new CustomerUpgrade();
        customerUpgrade.setUid(NumberUtil.generateUid());
        customerUpgrade.setCustomerUid(sdkCustomer.getUid());
        customerUpgrade.setUpgradePayAmount(selectedCategory.getPurchaseAmount());
        customerUpgrade.setPayMethodCode(sdkCustomerPayMethod.getCode());
        customerUpgrade.setDatetime(KeyboardUtil.getDateTimeStr());
        customerUpgrade.setCustomerCategoryUid(selectedCategory.getUid());
        customerUpgrade.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.commonParams);
        params.put("payUpGradeCategoryDto", customerUpgrade);
        ApiRequest upgradeCustomerCategoryRequest = new ApiRequest(url, params, null, tag);
        PosApplication.getRequestQueue().add(upgradeCustomerCategoryRequest);
        addHandlerTag(tag);
    }

    /**
     * The response is parsed as SdkCustomerCategory[] and filtered in onHttpRespond. The loading
     * shown here is hidden by both the success and the error branch there.
     */
    private void loadCustomerCategories() {
        String getCustomerCategoriesUrl = ApiUrlConfig.buildApiUrl("auth/customercategories/get/");
        Map<String, Object> apiParams = new HashMap<>(ApiUrlConfig.commonParams);
        ApiRequest getCustomerCategoriesRequest = new ApiRequest<>(getCustomerCategoriesUrl, apiParams, SdkCustomerCategory[].class, tag + "getCustomerCategories");
        PosApplication.getRequestQueue().add(getCustomerCategoriesRequest);
        addHandlerTag(tag + "getCustomerCategories");
        showLoadingRes(R.string.get_customer_category);
    }

    /**
     * Shows the category rows and marks the selected one as activated; selection is set from the
     * fragment's item click listener.
     */
    class CategoryAdapter extends BaseAdapter {

        private List<SdkCustomerCategory> categories;

        private SdkCustomerCategory selectedCategory;

        public CategoryAdapter(List<SdkCustomerCategory> categories) {
            this.categories = categories;
        }

        public void setSelectedCategory(SdkCustomerCategory selectedCategory) {
            this.selectedCategory = selectedCategory;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as an empty list.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_customer_update, null);
            }

            // The holder stays attached as the view's tag. A new holder starts with uid -1, so it
            // always binds the first time unless a category uid is -1.
            CategoryHolder holder = (CategoryHolder) convertView.getTag();
            if (holder == null) {
                holder = new CategoryHolder(convertView);
            }

            SdkCustomerCategory category = categories.get(position);
            // Text is rebound only when the row's category uid differs from the one last bound, so
            // a recycled view showing the same uid keeps its text.
            if (holder.uid != category.getUid()) {
                holder.bind(category);
                convertView.setTag(holder);
            }

            // Compares by identity, so a category object from a reloaded list never matches an
            // older selection, even when the uid is the same.
            if (selectedCategory != null && selectedCategory == category) {
                convertView.setActivated(true);
            } else {
                // The activated state is reset on every call because recycled views keep their
                // earlier state.
                convertView.setActivated(false);
            }

            return convertView;
        }
    }

    /**
     * Keeps a row's three text views and the uid of the category last bound; -1 means nothing has
     * been bound yet.
     */
    class CategoryHolder {

        private final TextView levelTv;
        private final TextView discountTv;
        private final TextView priceTv;
        private long uid = -1;

        CategoryHolder(View convertView) {
            levelTv = (TextView) convertView.findViewById(R.id.level_tv);
            discountTv = (TextView) convertView.findViewById(R.id.discount_tv);
            priceTv = (TextView) convertView.findViewById(R.id.price_tv);
        }

        void bind(SdkCustomerCategory category) {
            levelTv.setText(category.getName());
            // toPlainString avoids exponent notation; for example, a value of 1E+2 prints as 100.
            discountTv.setText(category.getDiscount().toPlainString());
            priceTv.setText(category.getPurchaseAmount().toPlainString());
            uid = category.getUid();
        }
    }
}
