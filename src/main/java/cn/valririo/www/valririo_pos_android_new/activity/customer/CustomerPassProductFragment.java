/*
 * Shows a customer's pass products in a list filtered into usable, used-up and expired tabs, and
 * lets the cashier consume, buy or return them. onCreateView reads the customer and the list from
 * the arguments, filterBy fills filteredPassProducts from passProducts, and PassProductAdapter
 * renders that filtered list with the selected product activated. A return starts in onClick and
 * goes through startReturn to one of two HTTP requests. It finishes in onHttpRespond, which
 * updates the lists, posts a CustomerEvent on the bus, records the refund in cashierData and can
 * print a receipt. registerBus runs in onCreateView so that purchases and HTTP replies reach the
 * @Subscribe methods.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.hardware.receipt.PassProductProtocol;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.HairRefundCustomerPassProductItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.ValidateCustomerPassProduct;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 顾客计次卡/套餐中心
 */
public class CustomerPassProductFragment extends BaseFragment {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.product_list)
    ListView cardList;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.buy_btn)
    Button buyBtn;
    @Bind(R.id.back_card_btn)
    Button backCardBtn;
    @Bind(R.id.enable_tv)
    TextView enableTv;
    @Bind(R.id.used_tv)
    TextView usedTv;
    @Bind(R.id.expired_tv)
    TextView expiredTv;

    private SdkCustomer sdkCustomer;
    /**
     * Full list from the arguments. Purchases, returns and validation mutate it in place, and the
     * same instance is posted in update events.
     */
    private List<CheckedPassProduct> passProducts;
    /**
     * Tab last applied by filterBy: 1 usable, 2 used up, 3 expired. It is reapplied after
     * purchases and consumption.
     */
    private int filterType = 1;
    /**
     * Created once and then only cleared and refilled, so the adapter keeps reading the same list
     * instance.
     */
    private List<CheckedPassProduct> filteredPassProducts;
    /**
     * Product picked by an item click. The adapter compares it by reference to mark the activated
     * row, and returns act on it. It is set to null after a finished return or when a consumption
     * leaves zero times.
     */
    private CustomerPassProduct selectedPassProduct;
    private CheckedPassProduct selectedCheckedPassProduct;
    private CustomerPassProductFragment.PassProductAdapter adapter;
    /**
     * Amount and count entered for a beauty-industry refund. They are kept until the reply arrives
     * so finishRefund can record and print them.
     */
    private String refundAmount;
    private int refundTimes;
    /**
     * Captured once when the fragment is created. Every expiry check compares the product barcode
     * string to this text with compareTo, and a non-blank value sorting below it counts as
     * expired.
     */
    private String datetime = DateUtils.getNowDateTimeString();

    /**
     * Packs both values into the arguments Bundle. The list is cast to Serializable, so a list
     * implementation that is not serializable throws ClassCastException here.
     */
    public static CustomerPassProductFragment newInstance(SdkCustomer sdkCustomer, List<CheckedPassProduct> ownPassProducts) {
        CustomerPassProductFragment fragment = new CustomerPassProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        args.putSerializable("ownPassProducts", (Serializable) ownPassProducts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_pass_product, container, false);
        // Views must be bound before filterBy below, which sets the selected state of the tab
        // views.
        ButterKnife.bind(this, rootView);
        registerBus();

        sdkCustomer = (SdkCustomer) getArguments().getSerializable("sdkCustomer");
        //noinspection unchecked
        passProducts = (List<CheckedPassProduct>) getArguments().getSerializable("ownPassProducts");

        // Runs before the adapter exists. filterBy skips notifying while adapter is null, and the
        // adapter created later reads the list already filled here.
        filterBy(1);
        printCb.setChecked(true);
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                LogUtil2.log("CustomerPassProductFragment = " + position);
                // The position indexes filteredPassProducts, the list the adapter shows, not
                // passProducts.
                CheckedPassProduct checkedPassProduct = filteredPassProducts.get(position);
                CustomerPassProduct customerPassProduct = checkedPassProduct.getPassProduct();
                String string = customerPassProduct.getProductBarcode();
                // A row can be picked only when it is enabled, has times left and has a blank or
                // not-yet-passed expiry string. Picking it redraws the list so the row becomes
                // activated.
                if (customerPassProduct.getEnable() != 0
                        && customerPassProduct.getAvailableTimes() > 0
                        && (StringUtils.isBlank(string) || string.compareTo(datetime) >= 0)) {
                    selectedCheckedPassProduct = checkedPassProduct;
                    selectedPassProduct = customerPassProduct;
                    adapter.notifyDataSetChanged();
                } else {
                    // Only the first failing reason is toasted, checked in the same order as the
                    // selection test.
                    if (customerPassProduct.getEnable() == 0) {
                        showToastRes(R.string.pass_product_invalid);
                    } else if (customerPassProduct.getAvailableTimes() == 0) {
                        showToastRes(R.string.pass_product_cnt_zero);
                    } else if (!StringUtils.isBlank(string) && string.compareTo(datetime) < 0) {
                        showToastRes(R.string.pass_product_expired);
                    }
                }
            }
        });
        adapter = new PassProductAdapter();
        cardList.setAdapter(adapter);

        return rootView;
    }

    /**
     * Rebuilds filteredPassProducts from passProducts for one tab and marks that tab selected. Tab
     * 1 keeps enabled products with times left and no past expiry. Tab 2 keeps products with zero
     * or fewer times. Tab 3 keeps products with a non-blank expiry string below datetime. Any
     * other type leaves the list empty. Example: an enabled product with 0 times and an expiry
     * below datetime appears in tabs 2 and 3 but not in tab 1.
     */
    public void filterBy(int type) {
        filterType = type;

        if (filteredPassProducts == null) {
            filteredPassProducts = new ArrayList<>();
        }

        filteredPassProducts.clear();

        enableTv.setSelected(type == 1);
        usedTv.setSelected(type == 2);
        expiredTv.setSelected(type == 3);

        for (CheckedPassProduct cpp : passProducts) {
            CustomerPassProduct cc = cpp.getPassProduct();
            String string = cc.getProductBarcode();
            switch (type) {
                case 1:
                    enableTv.setSelected(true);
                    if (cc.getEnable() != 0
                            && cc.getAvailableTimes() > 0
                            && (StringUtils.isBlank(string) || string.compareTo(datetime) >= 0)) {
                        filteredPassProducts.add(cpp);
                    }
                    break;
                case 2:
                    usedTv.setSelected(true);
                    if (cc.getAvailableTimes() <= 0) {
                        filteredPassProducts.add(cpp);
                    }
                    break;
                case 3:
                    expiredTv.setSelected(true);
                    if (!StringUtils.isBlank(string) && string.compareTo(datetime) < 0) {
                        filteredPassProducts.add(cpp);
                    }
                    break;
                default:
            }
        }

        // adapter is null only during the first call from onCreateView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the base class tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Single handler for the eight clickable views wired by the ViewBinder; it dispatches on the
     * view id.
     */
    @OnClick({R.id.help_tv, R.id.back_tv, R.id.enable_tv, R.id.used_tv, R.id.expired_tv, R.id.buy_btn, R.id.back_card_btn, R.id.print_tv})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.help_tv:
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;
            case R.id.enable_tv:
                filterBy(1);
                break;
            case R.id.used_tv:
                filterBy(2);
                break;
            case R.id.expired_tv:
                filterBy(3);
                break;
            case R.id.print_tv:
                // The label toggles the checkbox by simulating a click on it, so the checkbox's
                // own click handling runs.
                printCb.performClick();
                break;
            case R.id.buy_btn:
                // Opens the purchase screen directly when the logged-in cashier holds this
                // permission. Otherwise a CashierAuthDialog asks for a cashier who does and opens
                // the screen after verification; cancelling does nothing.
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1376285462371437378L)) {
                    FragmentNavigator.openBuyPassProduct((BaseActivity) getActivity(), sdkCustomer);
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1376285462371437378L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            FragmentNavigator.openBuyPassProduct((BaseActivity) getActivity(), sdkCustomer);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                }
                break;
            case R.id.back_card_btn:
                // A return needs a product picked by an item click first, and only usable products
                // can be picked.
                if (selectedPassProduct == null) {
                    showToastRes(R.string.select_pass_product_first);
                    return;
                }
                // Same permission gate as buying, with its own permission id, leading to
                // startReturn.
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620298463L)) {
                    startReturn();
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1369619075620298463L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            startReturn();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                }
                break;
        }
    }

    /**
     * Beauty-industry stores enter a refund amount and a count of times, seeded with the product's
     * available times, and send a partial refund. Other stores confirm a warning dialog and then
     * delete the whole pass product.
     */
    private void startReturn() {
        if (GlobalState.isBeautyIndustry()) {
            PassProductInputFragment passProductInputFragment = PassProductInputFragment.newInstance(selectedPassProduct.getAvailableTimes());
            addContent(passProductInputFragment);
            passProductInputFragment.setListener(new PassProductInputFragment.RefundListener() {
                @Override
                public void onRefund(String amount, int times) {
                    // Stored here because onHttpRespond and finishRefund read them after the reply
                    // arrives.
                    refundAmount = amount;
                    refundTimes = times;
                    requestHairRefund(sdkCustomer.getUid(), selectedPassProduct.getCustomerPassProductUid(), amount, times);
                }
            });
        } else {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessage(getString(R.string.confirm_return_pass_product,
                    selectedPassProduct.getDescription()));
            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    requestBackPassProduct(sdkCustomer.getUid(), selectedPassProduct.getCustomerPassProductUid());
                }

                @Override
                public void onConfirmCancel() {
                }

                @Override
                public void onSkipCancel() {
                }
            });
            warningDialogFragment.showInFragment(this);
        }
    }

    /**
     * Sends the whole-product deletion with the shared extra params, the logged-in cashier and the
     * current time. Registering the tag with addHandlerTag is what lets onHttpRespond accept the
     * reply, and it matches this tag with contains on backPassProduct.
     */
    private void requestBackPassProduct(long customerUid, long customerPassproductUid) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/passproduct/deleteCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("customerPassProductUid", customerPassproductUid);
        params.put("delCashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        params.put("delDate", DateUtils.getNowDateTimeString());

        String backTag = tag + "backPassProduct";
        ApiRequest apiRequest = new ApiRequest(url, params, null, backTag);
        apiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy90s());
        PosApplication.getRequestQueue().add(apiRequest);
        addHandlerTag(backTag);
        showDefaultLoading();
    }

    /**
     * Sends one refund item for the selected product with the parsed amount, pay method code 1,
     * the refunded count and a freshly generated refund uid.
     */
    private void requestHairRefund(long customerUid, long customerPassProductUid, String refundAmount, int refundTimes) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/passProduct/refundCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("refundDate", DateUtils.getNowDateTimeString());
        params.put("refundCashierUid", GlobalState.cashierData.getLoginCashier().getUid());

        List<HairRefundCustomerPassProductItem> refundItems = new ArrayList<>();
        HairRefundCustomerPassProductItem refundItem = new HairRefundCustomerPassProductItem();
        refundItem.setCustomerPassProductUid(customerPassProductUid);
        refundItem.setRefundAmount(NumberUtil.parseDecimal(refundAmount));
        refundItem.setRefundPayMethodCode(1);
        refundItem.setRefundTimes(refundTimes);
        refundItem.setRefundUid(NumberUtil.generateUid());
        refundItems.add(refundItem);
        params.put("refundItems", refundItems);

        // This local tag shadows the field. Its value, the field tag plus hairRefundPassProduct,
        // is what onHttpRespond compares with equals.
        String tag = this.tag + "hairRefundPassProduct";
        ApiRequest apiRequest = new ApiRequest(url, params, null, tag);
        apiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy90s());
        PosApplication.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);
        showDefaultLoading();
    }

    /**
     * After a purchase, the list contents are replaced in place, keeping the same instance, and
     * the current tab is refiltered. A null product list only redraws, and other event types are
     * ignored.
     */
    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        switch (event.getType()) {
            case CustomerEvent.TYPE_BUY_PASS_PRODUCT:
                if (event.getPassProducts() != null) {
                    passProducts.clear();
                    passProducts.addAll(event.getPassProducts());

                    filterBy(filterType);
                }

                adapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    /**
     * Handles only replies whose tag this fragment registered, and hides loading first. Success
     * replies branch by tag. Failures show the server message; for the validation request only,
     * the refund is still finished, because validation is sent only after the refund succeeded.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        if (handlerTags.contains(respondTag)) {
            hideLoading();

            if (apiRespondData.isSuccess()) {
                if (respondTag.contains("backPassProduct")) {
                    showToastRes(R.string.refund_pass_product_success);
                    // The whole product is gone, so it is dropped from both lists before redrawing
                    // and posting the updated full list.
                    filteredPassProducts.remove(selectedCheckedPassProduct);
                    passProducts.remove(selectedCheckedPassProduct);
                    LogUtil2.log("ownPassProducts.size = " + filteredPassProducts.size());
                    adapter.notifyDataSetChanged();
                    CustomerEvent customerEvent = new CustomerEvent();
                    customerEvent.setType(CustomerEvent.TYPE_UPDATE_PASS_PRODUCT);
                    customerEvent.setPassProducts(passProducts);
                    BusProvider.getInstance().post(customerEvent);
                    // The refund is the unused share of the price: price times remaining times
                    // divided by usage count, at nine decimals, rounding half up. Example: price
                    // 100 with 3 of 10 times left gives 100 × 3 / 10 = 30.000000000. A null
                    // remaining count gives zero.
                    Integer integer = selectedPassProduct.getAvailableTimes();
                    BigDecimal bigDecimal = BigDecimal.ZERO;
                    if (integer != null) {
                        bigDecimal = new BigDecimal(integer);
                    }
                    BigDecimal productUsageCount = new BigDecimal(selectedPassProduct.getProductUsageCount());
                    BigDecimal refundAmount = selectedPassProduct.getPrice().multiply(bigDecimal).divide(productUsageCount, 9, BigDecimal.ROUND_HALF_UP);
                    String payMethod = selectedPassProduct.getPayMethod();
                    GlobalState.cashierData.refundPpassProduct(refundAmount, payMethod);

                    if (printCb.isChecked()) {
                        try {
                            // The receipt prints from a clone whose count is set to the remaining
                            // times and whose price is the computed refund, with the pay method
                            // translated to a display name.
                            CustomerPassProduct cpp = (CustomerPassProduct) selectedPassProduct.clone();
                            cpp.setProductUsageCount(integer);
                            cpp.setPrice(refundAmount);
                            PassProductProtocol passProductProtocol = new PassProductProtocol(GlobalState.cashierData.deepCopy(),
                                    sdkCustomer, cpp, translatePayMethod(payMethod));
                            passProductProtocol.setRefund(true);
                            PrintService.getInstance().print(passProductProtocol);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    selectedPassProduct = null;
                } else if (respondTag.equals(tag + "hairRefundPassProduct")) {
                    showToastRes(R.string.refund_pass_product_success);
                    // A partial refund lowers the selected product's available times by the
                    // refunded count, and the row leaves the filtered list only when exactly zero
                    // remain. Example: 5 left and 2 refunded leaves 3, so the row stays.
                    CustomerPassProduct customerPassProduct = selectedPassProduct;
                    int availableTimes = customerPassProduct.getAvailableTimes();
                    availableTimes -= refundTimes;
                    customerPassProduct.setAvailableTimes(availableTimes);
                    if (availableTimes == 0) {
                        filteredPassProducts.remove(selectedCheckedPassProduct);
                    }

                    // Usage-limited products are revalidated after a refund. If none of the
                    // customer's products are usage limited, the refund completes at once.
                    List<CustomerPassProduct> customerPassProducts = new ArrayList<>(passProducts.size());
                    for (CheckedPassProduct cp : passProducts) {
                        customerPassProducts.add(cp.getPassProduct());
                    }

                    ArrayList<Long> ids = CustomerApi.collectUsageLimitedPassUids(customerPassProducts);
                    if (ListUtil.isNotEmpty(ids)) {
                        CustomerApi.validatePassProducts(tag, sdkCustomer.getUid(), ids);
                        // This tag must equal the one the validation reply carries, because the
                        // branch below compares with equals.
                        addHandlerTag(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        showDefaultLoading();
                    } else {
                        finishRefund();
                    }
                } else if (respondTag.equals(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                    // Copies the server's can-use flag, count start time and uses since that time
                    // onto each usage-limited product whose uid matches. Products with limit type
                    // 0, or with no matching entry, keep their values.
                    ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) apiRespondData.getResult();
                    for (CheckedPassProduct cp : passProducts) {
                        CustomerPassProduct customerPassProduct = cp.getPassProduct();
                        int limitType = customerPassProduct.getUsageLimitType();
                        if (limitType != 0) {
                            long uid = customerPassProduct.getCustomerPassProductUid();
                            for (ValidateCustomerPassProduct vcpp : validateCustomerPassProducts) {
                                if (vcpp.getCustomerPassproductUid() == uid) {
                                    cp.setCanUse(vcpp.getCanUse());
                                    cp.setCountStartTime(vcpp.getCountStartTime());
                                    cp.setUseTimesFromCountStartTime(vcpp.getUseTimesFromCountStartTime());
                                    break;
                                }
                            }
                        }
                    }
                    finishRefund();
                }
            } else {
                showToast(apiRespondData.getAllErrorMessage());
                if (respondTag.equals(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                    finishRefund();
                }
            }
        }
    }

    /**
     * Completes a beauty-industry refund. It redraws the list, posts the updated full product
     * list, records the entered amount in cashierData without a pay method, and prints a receipt
     * when the print box is checked. The receipt clone carries the refunded count, the entered
     * amount and a fixed pay-method label.
     */
    private void finishRefund() {
        adapter.notifyDataSetChanged();
        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(CustomerEvent.TYPE_UPDATE_PASS_PRODUCT);
        customerEvent.setPassProducts(passProducts);
        BusProvider.getInstance().post(customerEvent);
        // 记录退卡
        GlobalState.cashierData.refundPpassProduct(NumberUtil.parseDecimal(refundAmount), null);

        if (printCb.isChecked()) {
            try {
                CustomerPassProduct cpp = (CustomerPassProduct) selectedPassProduct.clone();
                cpp.setProductUsageCount(refundTimes);
                cpp.setPrice(NumberUtil.parseDecimal(refundAmount));
                PassProductProtocol passProductProtocol = new PassProductProtocol(GlobalState.cashierData.deepCopy(),
                        sdkCustomer, cpp, "现金");
                passProductProtocol.setRefund(true);
                PrintService.getInstance().print(passProductProtocol);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Clears the selection, so another return needs a new pick.
        selectedPassProduct = null;
    }

    /**
     * Maps seven in-store and scan pay codes to the alipay, wxpay or jdpay string resource; any
     * other code is returned unchanged.
     */
    private String translatePayMethod(String payMethod) {
        if (payMethod.equals("alipayInStore")) {
            payMethod = PosApplication.getInstance().getString(R.string.alipay);
        } else if (payMethod.equals("wxpayInStore")) {
            payMethod = PosApplication.getInstance().getString(R.string.wxpay);
        } else if (payMethod.equals("jdpayInStore")) {
            payMethod = PosApplication.getInstance().getString(R.string.jdpay);
        } else if (payMethod.equals("posScanJdPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.jdpay);
        } else if (payMethod.equals("clientScanAliPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.alipay);
        } else if (payMethod.equals("clientScanWxPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.wxpay);
        } else if (payMethod.equals("clientScanJdPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.jdpay);
        }
        return payMethod;
    }

    /**
     * Renders filteredPassProducts, and getCount returns zero while that list is null.
     * lastPosition is set by popUseListener to the row whose remaining times just changed, and
     * getView resets it after redrawing that row.
     */
    class PassProductAdapter extends BaseAdapter {

        /**
         * -1 means no row is waiting for a remainder refresh.
         */
        private int lastPosition = -1;

        @Override
        public int getCount() {
            return filteredPassProducts == null ? 0 : filteredPassProducts.size();
        }

        @Override
        public Object getItem(int i) {
            return filteredPassProducts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_pass_product, null);
            }

            // A recycled view keeps its holder in its tag, and a fresh view gets a new holder.
            holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }

            CheckedPassProduct checkedPassProduct = filteredPassProducts.get(position);
            // Rebinds only when the holder shows a different product, or always for
            // beauty-industry stores. Otherwise the texts from the earlier bind are kept.
            if (holder.boundProduct == null
                    || holder.boundProduct != checkedPassProduct
                    || GlobalState.isBeautyIndustry()) {
                holder.bindData(position);
                convertView.setTag(holder);
            }

            final CheckedPassProduct checkedPassProductActivated = filteredPassProducts.get(position);
            // The selected row is activated by reference equality with selectedPassProduct. Other
            // rows are enabled only if usable under the same rule as item clicks.
            if (filteredPassProducts.get(position).getPassProduct() == selectedPassProduct) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);

                String string = checkedPassProductActivated.getPassProduct().getProductBarcode();
                LogUtil2.log("expireDate = " + string);
                LogUtil2.log("isNullOrEmpty = " + StringUtils.isBlank(string));
                if (checkedPassProductActivated.getPassProduct().getEnable() != 0
                        && checkedPassProductActivated.getPassProduct().getAvailableTimes() > 0
                        && (StringUtils.isBlank(string) || string.compareTo(datetime) >= 0)) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
            }

            // The rebind above is skipped while the same product is still bound, so after a
            // consumption the remaining count is refreshed here once for the changed row. Example:
            // row 2 drops from 5 to 4 times, lastPosition is 2, the text becomes 4 and
            // lastPosition returns to -1.
            if (position == lastPosition) {
                final Integer timeLimitable = filteredPassProducts.get(position).getPassProduct().getTimeLimitable();
                if ((timeLimitable != null) && (timeLimitable != 1)) {
                    holder.remainderTimeTv.setText(ViewUtils.getString(R.string.not_limit_times));
                } else {
                    holder.remainderTimeTv.setText("" + filteredPassProducts.get(position).getPassProduct().getAvailableTimes());
                }
                lastPosition = -1;
            }

            return convertView;
        }

        /**
         * Caches a row's child views. boundProduct is the product last bound, which getView
         * compares by reference to decide whether to skip rebinding.
         */
        class ViewHolder2 {
            CheckedPassProduct boundProduct;
            ImageView stateIv;
            TextView nameTv;
            TextView originalTimeTv;
            TextView remainderTimeTv;
            TextView productNameTv;
            Button consumeBtn;

            ViewHolder2(View convertView) {
                stateIv = (ImageView) convertView.findViewById(R.id.state_iv);
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                productNameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
                originalTimeTv = (TextView) convertView.findViewById(R.id.original_time_tv);
                remainderTimeTv = (TextView) convertView.findViewById(R.id.remainder_time_tv);
                consumeBtn = (Button) convertView.findViewById(R.id.consume_btn);
            }

            void bindData(int position) {
                CheckedPassProduct checkedPassProduct = filteredPassProducts.get(position);
                CustomerPassProduct customerPassProduct = checkedPassProduct.getPassProduct();
                LogUtil2.log("selectedPassProduct.getProductName() = " + customerPassProduct.getProductName());

                Integer integer = customerPassProduct.getAvailableTimes();

                nameTv.setText(customerPassProduct.getDescription());
                productNameTv.setText(customerPassProduct.getProductName());

                // The position travels in the button's tag so the shared listener knows which row
                // was pressed.
                consumeBtn.setTag(R.id.tag_position, position);
                consumeBtn.setOnClickListener(consumeClickListener);

                final Integer timeLimitable = filteredPassProducts.get(position).getPassProduct().getTimeLimitable();
                // A non-null timeLimitable other than 1 shows the not-limited text for both
                // counts. Null or 1 shows the usage count and the available times.
                if ((timeLimitable != null) && (timeLimitable != 1)) {
                    originalTimeTv.setText(ViewUtils.getString(R.string.not_limit_times));
                    remainderTimeTv.setText(ViewUtils.getString(R.string.not_limit_times));
                } else {
                    originalTimeTv.setText("" + customerPassProduct.getProductUsageCount());
                    remainderTimeTv.setText("" + integer);
                }

                boundProduct = checkedPassProduct;
            }
        }

        /**
         * Guards a consumption. It ignores fast repeated clicks, refuses while the checkout cart
         * holds items, and refuses when a usage-limited product's uses since the count start
         * already reach its limit. Example: with limit 3, 3 uses shows the limit toast and stops,
         * while 2 uses continues.
         */
        View.OnClickListener consumeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                List<?> shoppingCart = GlobalState.checkoutContext.sellingData.resultPlus;
                if (shoppingCart.size() > 0) {
                    showToastRes(R.string.selling_warning);
                    return;
                }

                Integer position = (Integer) v.getTag(R.id.tag_position);
                LogUtil2.log("consumeClickListener position = " + position);

                if (position != null) {
                    CheckedPassProduct checkedPassProduct = filteredPassProducts.get(position);
                    CustomerPassProduct customerPassProduct = checkedPassProduct.getPassProduct();
                    int usageLimitType = customerPassProduct.getUsageLimitType();
                    if (usageLimitType != 0) {
                        int usageLimitTimes = customerPassProduct.getUsageLimitTimes();
                        int useTimesFromCountStartTime = checkedPassProduct.getUseTimesFromCountStartTime();
                        if (useTimesFromCountStartTime >= usageLimitTimes) {
                            StringBuilder sb = new StringBuilder(32);
                            sb.append("使用限制：");
                            // Types 1, 2 and 3 add a period label, and other non-zero types add
                            // none.
                            switch (usageLimitType) {
                                case 1:
                                    sb.append("每日限制使用");
                                    break;
                                case 2:
                                    sb.append("每星期限制使用");
                                    break;
                                case 3:
                                    sb.append("每月限制使用");
                                    break;
                            }
                            sb.append(usageLimitTimes).append("次").append("，已经使用").append(useTimesFromCountStartTime).append("次");
                            showToast(sb.toString());
                            return;
                        }
                    }

                    // The popup opens only for products with times left and no past expiry, and it
                    // gets the print checkbox state. Otherwise the click does nothing.
                    String expireDate = customerPassProduct.getProductBarcode();
                    if (customerPassProduct.getAvailableTimes() > 0) {
                        if (StringUtils.isBlank(expireDate) || expireDate.compareTo(datetime) >= 0) {
                            FragmentNavigator.showPopPassProductUse((BaseActivity) getActivity(),
                                    sdkCustomer, position, checkedPassProduct, popUseListener, printCb.isChecked());
                        }
                    }
                }
            }
        };

        /**
         * Called by the popup with the new remaining count. It writes the count to the product,
         * marks the row for a remainder refresh and refilters the current tab. Zero remaining
         * clears the selection and the refresh mark, since the product then leaves the usable tab.
         */
        private PopPassProductUseFragment.UseTimesChangedListener popUseListener = new PopPassProductUseFragment.UseTimesChangedListener() {
            @Override
            public void onRemainingChanged(int position, int remainingTimes) {
                filteredPassProducts.get(position).getPassProduct().setAvailableTimes(remainingTimes);

                lastPosition = position;
                if (remainingTimes == 0) {
                    lastPosition = -1;
                    selectedPassProduct = null;
                }
                filterBy(filterType);
            }
        };
    }
}
