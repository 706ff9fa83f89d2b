/*
 * Lets a cashier sell a shopping card to a customer. It lists enabled, unexpired charge rules for
 * the customer's category from the local database, then takes a rule, a pay method, optional
 * guiders and a print choice, and sends the recharge to the server. Scan-based methods first
 * collect an auth code from a scanner activity and go to a unified payment endpoint. Other methods
 * post straight to the recharge endpoint, and some are first paid on external equipment. Responses
 * and loading-dialog events arrive over the Otto bus and are matched by tags built from this
 * fragment's tag. After a successful recharge the code queries the customer's cards, updates
 * cashier totals, prints, posts a CustomerEvent and closes the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.database.ChargeRuleGiftItemTable;
import cn.valririo.www.database.ChargeRuleTable;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.hardware.receipt.RechargeReceipt;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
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
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买/充值购物卡
 */

public class BuyShoppingCardFragment extends BaseFragment {
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.currency_symbol_tv)
    TextView currencySymbolTv;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.pass_product_list)
    ListView rechargeRuleList;
    @Bind(R.id.pass_product_ll)
    LinearLayout shoppingCardListLl;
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
     * Read from the arguments in onCreateView. It supplies the uid and category for the rule
     * query, the recharge request and the receipt.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Backs the rule ListView, so the position of a list item indexes straight into it. It is null
     * until the post in onCreateView runs.
     */
    private List<ChargeRule> shoppingCards;
    /**
     * Guiders picked in the popup. It stays null until the first selection and is replaced whole
     * on each later one.
     */
    private List<SdkGuider> guiders;
    private LoadingDialog loadingDialog;
    private PayMethodAdapter payMethodAdapter;
    /**
     * One list is shared by the pay-method adapter, its spacing decoration and submitRecharge,
     * which indexes it with the adapter's selected position.
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private ChargeRuleAdapter chargeRuleAdapter;
    /**
     * Null until a rule row is tapped. submitRecharge refuses to continue without it, and
     * doRecharge and the response handler read it.
     */
    private ChargeRule selectedChargeRule;
    private Integer customerRechargeToHeadquarter = GlobalState.userOption.getCustomerRechargeToHeadquarter();
    /**
     * Set in submitRecharge from the selected position. selectPayMethodByPayment may replace it
     * with the method that the payment equipment reports.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    /**
     * Holds the code returned by the scanner activity, which is passed on to doRecharge.
     */
    private String authCode = null;
    /**
     * Order number for the current attempt. It is redrawn on each rule selection and after a
     * confirmed cancel. It is sent as "uid" and, as text, as paymentId, and the same text is used
     * to cancel an online payment.
     */
    private long uid;
    /**
     * Cards returned by the post-recharge query, kept only when their rule is enabled locally.
     * They go onto the receipt and into the CustomerEvent.
     */
    private List<SdkShoppingCard> sdkShoppingCards = null;

    /**
     * The customer travels as a serializable argument, so onCreateView can read it back even after
     * the system recreates the fragment.
     */
    public static final BuyShoppingCardFragment newInstance(SdkCustomer sdkCustomer) {
        BuyShoppingCardFragment fragment = new BuyShoppingCardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkCustomer", sdkCustomer);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds views and registers on the bus before wiring the rule list and the pay-method strip.
     * Loading rules and choosing the default pay method wait for the first layout pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_shopping_card, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        sdkCustomer = (SdkCustomer) getArguments().getSerializable("sdkCustomer");
        currencySymbolTv.setText(Constants.currencySymbol);
        rechargeRuleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes shoppingCards, the same list the adapter was built
                // from, so row and rule stay aligned.
                selectedChargeRule = shoppingCards.get(position);
                priceTv.setText(NumberUtil.formatBigDecimal(selectedChargeRule.getRequireAmount()));

                StringBuilder stringBuilder = new StringBuilder(32);
                stringBuilder.append(ViewUtils.getString(R.string.recharge_str));
                stringBuilder.append(Constants.currencySymbol);
                // Every rule returned by getShoppingCards has chargeType 1, so these rules take
                // the else branch: the formatted amount followed by the card-rule name in
                // brackets, for example "100[X]" after the currency symbol.
                if(selectedChargeRule.getChargeType() == 0){
                    stringBuilder.append(NumberUtil.formatBigDecimal(selectedChargeRule.getRequireAmount()));
                }else{
                    stringBuilder.append(NumberUtil.formatBigDecimal(selectedChargeRule.getRequireAmount()) + "[" + selectedChargeRule.getChargeShoppingCardRuleName() + "]");
                }
                stringBuilder.append(ViewUtils.getString(R.string.gift_str));
                // Gift types 0 to 4 each choose the gift text. Any other type leaves nothing after
                // the gift label.
                if(selectedChargeRule.getGiftType() == 0){
                    stringBuilder.append(Constants.currencySymbol + NumberUtil.formatBigDecimal(selectedChargeRule.getGiftAmount()));
                }else if(selectedChargeRule.getGiftType() == 1){
                    stringBuilder.append(Constants.currencySymbol + NumberUtil.formatBigDecimal(selectedChargeRule.getGiftAmount()) + "[" + selectedChargeRule.getGiftShoppingCardRuleName() + "]");
                }else if(selectedChargeRule.getGiftType() == 2){
                    stringBuilder.append(NumberUtil.formatBigDecimal(selectedChargeRule.getGiftPoint()) + ViewUtils.getString(R.string.customer_gift_point));
                }else if(selectedChargeRule.getGiftType() == 3){
                    stringBuilder.append(ViewUtils.getString(R.string.customer_gift_coupons));
                }else if(selectedChargeRule.getGiftType() == 4){
                    stringBuilder.append(ViewUtils.getString(R.string.customer_gift_packs));
                }
                infoTv.setText(stringBuilder.toString());
                infoLl.setVisibility(View.VISIBLE);
                chargeRuleAdapter.toggleRule(selectedChargeRule);
                // A new uid per selection gives each chosen rule its own order number.
                uid = NumberUtil.generateUid();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(linearLayoutManager);

        // Cleared before refilling, because payMethods is a fragment field and a recreated view
        // would otherwise append a second copy of every method.
        payMethods.clear();
        GlobalState.collectPayMethods(BigDecimal.ONE, payMethods, true);
        // Both callbacks return true, so any position can be selected and every selection is
        // accepted.
        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.PositionChecker() {
            @Override
            public boolean canSelect(int position) {
                return true;
            }

            @Override
            public boolean onPositionSelected(int position) {
                return true;
            }
        });
        payMethodRv.setAdapter(payMethodAdapter);
        payMethodRv.addItemDecoration(new PayMethodAdapter.SpacingDecoration(payMethods));

        // findViewHolderForAdapterPosition finds a holder only after the RecyclerView has laid out
        // its children, so this work is posted to run after layout. Clicking item 0 makes the
        // first pay method the default, and the print box starts checked.
        rootView.post(new Runnable() {
                  @Override
                  public void run() {
                printCb.setChecked(true);

                shoppingCards = getShoppingCards();
                chargeRuleAdapter = new ChargeRuleAdapter(shoppingCards, getActivity(), rechargeRuleList);
                rechargeRuleList.setAdapter(chargeRuleAdapter);

                final RecyclerView.ViewHolder viewHolder = payMethodRv.findViewHolderForAdapterPosition(0);
                viewHolder.itemView.performClick();
                  }
              });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared before the base class tears down the view.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * A single handler serves every clickable view and dispatches on its id.
     */
    @OnClick({R.id.back_tv, R.id.guider_ll, R.id.print_tv, R.id.ok_btn, R.id.help_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.help_tv:
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;
            case R.id.ok_btn:
                submitRecharge();
                break;
            case R.id.guider_ll: {
                // The popup gets its own list, so its edits reach the guiders field only when the
                // listener below assigns the result.
                List<SdkGuider> infoGuiders = new ArrayList<>(1);
                if (ListUtil.isNotEmpty(guiders)) {
                    infoGuiders.addAll(guiders);
                }
                PopupGuiderSelector pgs = PopupGuiderSelector.newInstance(infoGuiders, !AppSettings.enableServiceFeeBase);
                pgs.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> selectedGuiders) {
                        guiders = selectedGuiders;
                        if (ListUtil.isNotEmpty(selectedGuiders)) {
                            StringBuilder stringBuilder = new StringBuilder(32);
                            for (SdkGuider guider : selectedGuiders) {
                                stringBuilder.append(guider.getName());
                                stringBuilder.append("(");
                                stringBuilder.append(guider.getJobNumber());
                                stringBuilder.append(")");
                                stringBuilder.append(',');
                                stringBuilder.append(" ");
                            }
                            // Every guider appends ", " after itself, so the last two characters
                            // are cut off. Guiders A(001) and B(002) give "A(001), B(002), ",
                            // which is trimmed to "A(001), B(002)".
                            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                            guiderTv.setText(stringBuilder.toString());
                        } else {
                            guiderTv.setText("");
                        }
                    }
                });

                ((BaseActivity) getActivity()).addFragment(pgs);

                break;
            }
            case R.id.print_tv:
                // Tapping the label toggles the checkbox the same way tapping the box does.
                printCb.performClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12356 is the request code doRecharge uses to launch the scanner. On RESULT_OK the
        // scanned code is kept and doRecharge runs again, this time past the scan step. Any other
        // result leaves the recharge unsent.
        if (requestCode == 12356) {
            if (resultCode == Activity.RESULT_OK) {
                authCode = data.getStringExtra("code");
                doRecharge(authCode);
            }
        } else if (requestCode == 16841) {
            // These results carry a PaymentResult. Only RESULT_OK with result code 0 counts as
            // paid: the method is switched to the one reported in "pay_type" and the recharge is
            // sent without an auth code.
            LogUtil2.d("resultCode = " + resultCode);
            PaymentResult result = (PaymentResult) data.getSerializableExtra("payResultData");
            if (Activity.RESULT_OK == resultCode) {
                if (result.getResultCode() == 0) {
                    showToastRes(R.string.pay_success);
                    SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                    selectPayMethodByPayment(sdkTicketPayment);
                    doRecharge(null);
                } else {
                    String error = result.getErrorMsg();
                    if (error != null) {
                        showToast(error);
                    } else {
                        showToastRes(R.string.pay_fail);
                    }
                }
            } else {
                showToast(result.getErrorMsg());
            }
        }
    }

    /**
     * Builds a raw SQL query over the chargerule table in the encrypted database and reads the
     * rows into ChargeRule objects.
     */
    private List<ChargeRule> getShoppingCards() {
        List<ChargeRule> data = new ArrayList<>();
        ChargeRuleTable chargeRuleDao = ChargeRuleTable.getInstance();

        SdkCustomerCategory area = sdkCustomer.getSdkCustomerCategory();
        StringBuffer sb1 = new StringBuffer(128);
        String tag2 = ")";
        // tag2 closes the parenthesis opened by "AND (cr.customerCategoryUid=0". With category uid
        // 5 the clause becomes (cr.customerCategoryUid=0 OR cr.customerCategoryUid=5). With no
        // category object and a uid of 0 it is just (cr.customerCategoryUid=0). The category
        // object's uid takes precedence over getCustomerCategoryUid.
        if(area != null){
            tag2 = " OR cr.customerCategoryUid=" + sdkCustomer.getSdkCustomerCategory().getUid() + ")";
        }else if(sdkCustomer.getCustomerCategoryUid() != 0){
            tag2 = " OR cr.customerCategoryUid=" + sdkCustomer.getCustomerCategoryUid() + ")";
        }
        sb1.append("SELECT cr.* FROM ");
        sb1.append("chargerule");
        sb1.append(" cr");
        // Keeps rules with no expiry date or one not yet passed. The comparison is between
        // strings, so it depends on stored dates sharing the format of getNowDateTimeString.
        sb1.append(" WHERE (expiredDate IS NULL OR expiredDate>='");
        sb1.append(DateUtils.getNowDateTimeString());
        sb1.append("')");
        sb1.append(" AND cr.enable=1");
        sb1.append(" AND cr.chargeType=1");
        sb1.append(" AND (cr.customerCategoryUid=0");
        sb1.append(tag2);
        // Rules are listed from the largest required amount to the smallest.
        sb1.append(" ORDER BY requireAmount DESC");
        String sql = sb1.toString();

        LogUtil2.d("sql = " + sql);

        Cursor cursor = EncryptedDbHelper.getDatabase().rawQuery(sql, null);
        LogUtil2.d("cursor = " + cursor.getCount());

        data = chargeRuleDao.readRules(cursor);
        return data;
    }

    /**
     * Chooses dialog type 1 for pay codes 11 and 13 or a general open-pay method, and 0 otherwise.
     * The dialog uses the recharge tag, so loading events for the recharge reach it.
     */
    private void showRechargeLoading(int payCode, SdkCustomerPayMethod sdkCustomerPayMethod) {
        int type = 0;
        if (payCode == 11 || payCode == 13 || (sdkCustomerPayMethod != null && sdkCustomerPayMethod.isGeneralOpenPay())) {
            type = 1;
        }
        loadingDialog = LoadingDialog.newInstanceWithType(tag + LOADING_TAG_RECHARGE, ViewUtils.getString(R.string.customer_recharge), type);
        loadingDialog.showInFragment(this);
    }

    /**
     * Sends the recharge for selectedChargeRule using sdkCustomerPayMethod, so both must be set
     * first. For a scan-based method with a blank auth code it sends nothing: it launches the
     * scanner and returns false, and onActivityResult calls back in with the code.
     */
    private boolean doRecharge(String authCode) {
        int payCode = sdkCustomerPayMethod.getCode();
        if ((payCode == 11 || payCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay())
                && StringUtils.isBlank(authCode)) {
            Intent intent = new Intent(getActivity(), WaitOnlinePayScannerActivity.class);
            startActivityForResult(intent, 12356);
            return false;
        }

        // The request, the handler tag and the loading dialog all use this tag, which is how
        // onHttpRespond and onLoadingEvent recognise the recharge.
        String tag = this.tag + LOADING_TAG_RECHARGE;
        // Starting from a new HashMap copy of the shared extras means the recharge fields below
        // are not added to ApiUrlConfig.extras itself.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);

        String requestMoney = NumberUtil.formatBigDecimal(selectedChargeRule.getRequireAmount());
        String giftMoney = NumberUtil.formatBigDecimal(selectedChargeRule.getGiftAmount());
        String payMethodName = sdkCustomerPayMethod.getApiName();
        // The CODE_WXPAY method sends a fixed name string instead of its API name.
        if (sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_WXPAY) {
            payMethodName = "微信";
        }

        params.put("customerUid", sdkCustomer.getUid());
        params.put("rechargeMoney", requestMoney);
        params.put("giftMoney", giftMoney);
        params.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        params.put("payMethod", payMethodName);
        params.put("datetime", DateUtils.getDateTime());
        params.put("chargeRuleUid", selectedChargeRule == null ? 0L : selectedChargeRule.getUid());
        params.put("uid", uid);
        params.put("payMethodCode", payCode);
        // With the service-fee base on, each guider becomes a sale guider with type RANDOM and one
        // commission entry whose source is SHOPPINGCARD_RECHARGE. With no guiders the list sent is
        // null.
        if (AppSettings.enableServiceFeeBase) {
            List<SdkSaleGuider> sdkSaleGuiders = null;
            if (ListUtil.isNotEmpty(guiders)) {
                sdkSaleGuiders = new ArrayList<>(guiders.size());
                for (SdkGuider guider : guiders) {
                    SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
                    sdkSaleGuider.setGuiderUid(guider.getUid());
                    sdkSaleGuider.setGuiderName(guider.getName());
                    sdkSaleGuider.setGuiderJobNumber(guider.getJobNumber());
                    sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSaleGuider.setAppendMode(0);

                    SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
                    sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.SHOPPINGCARD_RECHARGE.toString());
                    List<SdkSchemeCommission> sdkSchemeCommissions = new ArrayList<>(1);
                    sdkSchemeCommissions.add(sdkSchemeCommission);
                    sdkSaleGuider.setSdkSchemeCommissions(sdkSchemeCommissions);

                    sdkSaleGuiders.add(sdkSaleGuider);
                }
            }

            params.put("saleGuiderList", sdkSaleGuiders);
        } else {
            // Without the service-fee base, only the first guider's uid is sent.
            if (ListUtil.isNotEmpty(guiders)) {
                params.put("guiderUid", guiders.get(0).getUid());
            }
        }

        ApiRequest apiRequest;
        // Scan-based methods go to the unified payment endpoint. The payment method is sent under
        // its display name, the amount is the required amount only, and a long retry policy is
        // used.
        if (payCode == 11 || payCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay()) {
            payMethodName = sdkCustomerPayMethod.getName();
            String url2 = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
            LogUtil2.d("DDDDDD url = " + url2);
            Map<String, Object> params2 = new HashMap<>(ApiUrlConfig.extras);
            // The paymentId is the uid in decimal text, the same text onLoadingEvent passes to
            // cancelOnlinePayment.
            String rechargeOrderNo = "" + uid;
            params2.put("totalAmount", requestMoney);
            params2.put("paymentId", rechargeOrderNo);
            params2.put("paymethod", payMethodName);
            params2.put("code", authCode);
            // The whole recharge parameter map travels as JSON inside extraData, alongside the
            // payment fields.
            params2.put("extraData", JsonUtil.getInstance().toJson(params));
            params2.put("businessType", "customerrecharge");
            if(GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
                params2.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
            }
            params2.put("remark", KeyboardUtil.getSerialNumber());
            apiRequest = new ApiRequest(url2, params2, null, tag);
            apiRequest.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        } else {
            String url = ApiUrlConfig.buildApiUrl("auth/pad/customer/recharge/");
            LogUtil2.d("DDDDDD url = " + url);
            apiRequest = new ApiRequest(url, params, null, tag);
            // The direct recharge call uses the minute retry policy.
            apiRequest.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        }

        PosApplication.getRequestQueue().add(apiRequest);
        // The tag is registered right after queuing so onHttpRespond accepts the reply. The dialog
        // is shown last, and the method reports that a request was sent.
        addHandlerTag(tag);

        showRechargeLoading(payCode, sdkCustomerPayMethod);
        return true;
    }

    /**
     * Drives the recharge chain: recharge reply, then card query, then cashier totals, receipt and
     * success event. It also handles replies to a cancel request and all failures.
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        final String tag = apiRespondData.getTag();
        // Ignores replies whose tag this fragment never registered.
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // A successful recharge does not finish anything by itself; it starts the card query,
            // and that query's reply completes the sale.
            if (tag.contains(LOADING_TAG_RECHARGE)) {
                String tag2 = this.tag + TAG_GET_SHOPPING_CARD;
                CustomerApi.queryCustomerShoppingCards(sdkCustomer.getUid(), tag2);
                addHandlerTag(tag2);
            } else if (tag.contains(TAG_GET_SHOPPING_CARD)) {
                hideLoading();
                SdkShoppingCard[] appShoppingCards = (SdkShoppingCard[]) (apiRespondData.getResult());
                // Keeps only cards whose rule uid matches an enabled local shopping-card rule. A
                // null or empty reply becomes an empty list, so sorting and the receipt always get
                // a list.
                if (appShoppingCards != null && appShoppingCards.length > 0) {
                    sdkShoppingCards = new ArrayList<>(appShoppingCards.length);
                    ShoppingCardRuleDao shoppingCardRuleDao = ShoppingCardRuleDao.getInstance();
                    for (SdkShoppingCard appShoppingCard : appShoppingCards) {
                        if (shoppingCardRuleDao.query("uid=? AND enable=1", new String[]{"" + appShoppingCard.getShoppingCardRuleUid()}).size() > 0) {
                            sdkShoppingCards.add(appShoppingCard);
                        }
                    }
                } else {
                    sdkShoppingCards = new ArrayList<>(0);
                }

                CustomerApi.sortShoppingCards(sdkShoppingCards);

                BigDecimal money = selectedChargeRule.getRequireAmount();
                BigDecimal giftMoney = BigDecimal.ZERO;
                // For gift type 4, the gift money is the amount of the type-0 item among the
                // rule's gift items. With several such items the last one wins; with none it stays
                // zero. Other types use the rule's gift amount.
                if (selectedChargeRule.getGiftType() == 4) {
                    List<SyncChargeRuleGiftItem> syncChargeRuleGiftItems = ChargeRuleGiftItemTable.getInstance().queryGiftItems("chargeRuleUid=?", new String[]{"" + selectedChargeRule.getUid()});

                    for (int j = 0; j < syncChargeRuleGiftItems.size(); j++) {
                        if (syncChargeRuleGiftItems.get(j).getGiftType() == 0) {
                            giftMoney = syncChargeRuleGiftItems.get(j).getGiftAmount();
                        }
                    }
                } else {
                    giftMoney = selectedChargeRule.getGiftAmount();
                }

                // Records the required amount and the gift in the cashier's running totals for the
                // chosen method.
                GlobalState.cashierData.chargeCustomerMoney(money, giftMoney, sdkCustomerPayMethod);

                if (printCb.isChecked()) {
                    // Receipt data comes from the customer's current money, the charged amount,
                    // the gift, the guiders, the rule and the filtered cards.
                    RechargeReceipt receipt = new RechargeReceipt(GlobalState.cashierData, sdkCustomer, sdkCustomer.getMoney(), money, giftMoney);
                    receipt.setSdkGuiders(guiders);
                    receipt.setChargeRule(selectedChargeRule);
                    receipt.setSdkShoppingCards(sdkShoppingCards);
                    // A method without a display-name resource prints its API name.
                    if (sdkCustomerPayMethod.getDisplayNameId() == 0) {
                        receipt.setPayType(sdkCustomerPayMethod.getApiName());
                    } else {
                        receipt.setPayType(ViewUtils.getString(sdkCustomerPayMethod.getDisplayNameId()));
                    }
                    PrintService.getInstance().addPrintJob(receipt);
                }
                // 现金购卡开钱箱，打不打小票都开一次
                if (sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_CASH) {
                    NullPrintProtocol nullPrintProtocol = NullPrintProtocol.getInstance();
                    PrintService.getInstance().addPrintJob(nullPrintProtocol);
                }

                // Passes the amount, method, uid and a fixed label to CustomerApi.requestThirdPay.
                CustomerApi.requestThirdPay(selectedChargeRule.getRequireAmount(), sdkCustomerPayMethod, uid, "购物卡购买");

                // Status 1 on the recharge tag reports success through the dialog shown by
                // showRechargeLoading.
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(this.tag + LOADING_TAG_RECHARGE);
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);
                loadingEvent.setMsg(ViewUtils.getString(R.string.customer_recharge_success));
                BusProvider.getInstance().post(loadingEvent);
            } else if (tag.equals(this.tag + TAG_ONLINE_PAY_CANCEL)) {
                // The cancel tag is unregistered once answered, so a later reply with the same tag
                // is ignored.
                handlerTags.remove(tag);

                SdkOnlinePayCancelResult result = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                LogUtil2.d("cancelResult = " + result);
                LoadingEvent loadingEvent = new LoadingEvent();
                // A cancel reply that says the order was paid gives status 3. An unpaid or missing
                // result gives status 1. Tag, status and message are set only while a loading
                // dialog exists.
                if (result != null) {
                    if (result.isPayed()) {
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

                // Posted only while resumed; otherwise the event is stored in the inherited
                // loadingEvent field.
                if (isResumed) {
                    BusProvider.getInstance().post(loadingEvent);
                } else {
                    this.loadingEvent = loadingEvent;
                }
            }
        } else {
            // A network-level error closes the loading UI. It shows a warning dialog if the
            // fragment is resumed and a toast if not, and then stops.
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
            }

            // 查询购物卡失败时，错误显示在充值的加载框上
            String loadingTag = tag;
            if (tag.contains(TAG_GET_SHOPPING_CARD)) {
                loadingTag = this.tag + LOADING_TAG_RECHARGE;
            }

            // Status 2 carries every error message from the reply to the dialog with the chosen
            // tag.
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(loadingTag);
            loadingEvent.setStatus(2);
            loadingEvent.setType(0);
            loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
            BusProvider.getInstance().post(loadingEvent);
        }
    }

    /**
     * Reacts to callback and action codes coming back from the recharge and cancel dialogs.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        if (tag.contains(LOADING_TAG_RECHARGE)) {
            // Callback code 1 on the recharge dialog publishes the purchase with the customer and
            // cards. It then leaves the screen now, or sets popOnResume when the fragment is not
            // resumed.
            if (event.getCallBackCode() == 1) {
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(CustomerEvent.TYPE_BUY_SHOPPING_CARD);
                customerEvent.setSdkCustomer(sdkCustomer);
                customerEvent.setSdkShoppingCards(sdkShoppingCards);
                BusProvider.getInstance().post(customerEvent);
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            }

            // Action code 1 aborts an online payment. It cancels queued recharge requests, shows a
            // cancel dialog and asks the server to cancel the order identified by the uid.
            if (event.getActionCode() == 1) {
                PosApplication.getRequestQueue().cancelAll(this.tag + LOADING_TAG_RECHARGE);
                loadingDialog = LoadingDialog.newInstance(this.tag + TAG_ONLINE_PAY_CANCEL, ViewUtils.getString(R.string.cancel));
                loadingDialog.showInFragment(this);

                OnlinePaymentService.cancelOnlinePayment("" + uid, null, this.tag);
                addHandlerTag(this.tag + TAG_ONLINE_PAY_CANCEL);
            }
        } else if (tag.equals(this.tag + TAG_ONLINE_PAY_CANCEL)) {
            LogUtil2.d("TAG_ONLINE_PAY_CANCEL = " + event);
            int callBackCode = event.getCallBackCode();
            // Once a cancel is confirmed, a new uid means the next attempt does not reuse the
            // cancelled order number.
            if (callBackCode == 1) {
                uid = NumberUtil.generateUid();
            } else if (callBackCode == 4) {
                // Callback code 4 continues as if the recharge had succeeded, by querying cards.
                // showRechargeLoading(1, null) yields dialog type 0. When the fragment is not
                // resumed, the event is kept instead.
                if (isResumed) {
                    showRechargeLoading(1, null);

                    String tag2 = this.tag + TAG_GET_SHOPPING_CARD;
                    CustomerApi.queryCustomerShoppingCards(sdkCustomer.getUid(), tag2);
                    addHandlerTag(tag2);
                } else {
                    this.loadingEvent = event;
                }
            }
        }
    }

    /**
     * Entry point for the OK button. It needs a chosen rule and uses the pay method at the
     * adapter's first selected position, which onCreateView preselects.
     */
    private void submitRecharge() {
        if (selectedChargeRule != null) {
            sdkCustomerPayMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
            Integer payCode = sdkCustomerPayMethod.getCode();
            // Codes listed in rechargeExcludeCodes, when Defaults.enableSound is on, are paid
            // first through PayEquipmentLauncher with this fragment and the uid. All others go
            // straight to doRecharge.
            if (GlobalState.rechargeExcludeCodes.contains(payCode) && Defaults.enableSound) {
                PayEquipmentLauncher.startPay(getActivity(), this, uid, selectedChargeRule.getRequireAmount(), sdkCustomerPayMethod, null, null);
            } else {
                doRecharge(null);
            }
        } else {
            showToastRes(R.string.select_shopping_card_first);
        }
    }

    /**
     * Replaces sdkCustomerPayMethod with the first entry in GlobalState.payMethods whose code
     * matches the payment. A null payment or a code with no match leaves the current method in
     * place.
     */
    private void selectPayMethodByPayment(SdkTicketPayment payment) {
        if (payment != null) {
            int code = payment.getPayMethodCode();
            for (SdkCustomerPayMethod method : GlobalState.payMethods) {
                if (code == method.getCode()) {
                    sdkCustomerPayMethod = method;

                    LogUtil2.logError("chl", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                    break;
                }
            }
        }
    }

    /**
     * Suffixes appended to this fragment's tag. The recharge and card-query tags are matched with
     * contains; the cancel tag is matched with equals.
     */
    private static final String LOADING_TAG_RECHARGE = "customerRecharge";
    private static final String TAG_ONLINE_PAY_CANCEL = "onlinePayCancel";
    private static final String TAG_GET_SHOPPING_CARD = "getShoppingCard";
}
