/*
 * Runs the screen where a cashier recharges a member's balance, or runs a refund when built with a
 * refund amount, then submits it, prints a receipt and notifies other subscribers. onCreateView
 * reads the customer, shopping cards and refund amount from the arguments and fills the pay method
 * strip. It also wires text watchers that re-query matching charge rules from the local chargerule
 * table as the amount changes; tapping a rule fills the amount and gift. The OK button leads to
 * startRecharge, which either hands off to payment equipment or calls submitRecharge, and scanned
 * online payments first detour through a scanner activity and come back through onActivityResult.
 * Server replies arrive on the Otto bus in onHttpRespond, matched by tag, after which
 * finishRecharge records the charge on GlobalState.cashierData, prints and calls
 * CustomerApi.requestThirdPay. selectedRule, uid and sdkCustomerPayMethod are shared across all
 * these steps and must stay unchanged between submit and reply.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayMethodAdapter.SpacingDecoration;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.WaitOnlinePayScannerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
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

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员充值，同样适用于shoppingCard购物卡充值
 *
 */
public class CustomerRechargeFragment extends BaseFragment {


    /**
     * Builds the fragment for a normal recharge. The card list is stored so that finishRecharge
     * can print it when no new shopping card has to be fetched. The list object must really be
     * Serializable at runtime, because the cast only satisfies the compiler.
     */
    public static CustomerRechargeFragment createWithShoppingCards(SdkCustomer sdkCustomer, List<SdkShoppingCard> shoppingCards) {

        CustomerRechargeFragment tmpFragment = new CustomerRechargeFragment();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        args.putSerializable("shoppingCard", (Serializable) shoppingCards);
        tmpFragment.setArguments(args);
        return tmpFragment;
    }

    /**
     * Builds the fragment in refund mode. A non-null returnCardAmount switches the labels in
     * onCreateView and sends rechargeType 1 to both the server and the receipt. No card list is
     * put in the arguments, so shoppingCards is read back as null in this mode.
     */
    public static CustomerRechargeFragment createForRefund(SdkCustomer sdkCustomer, String returnCardAmount) {

        CustomerRechargeFragment tmpFragment = new CustomerRechargeFragment();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        args.putString("returnCardAmount", returnCardAmount);
        tmpFragment.setArguments(args);
        return tmpFragment;
    }

    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.symbol_1_tv)
    TextView symbol1Tv;
    @Bind(R.id.recharge_tv)
    TextView rechargeTv;
    @Bind(R.id.recharge_ll)
    LinearLayout rechargeLl;
    @Bind(R.id.gift_ll)
    LinearLayout giftLl;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.gift_tv)
    TextView giftTv;
    @Bind(R.id.symbol_2_tv)
    TextView symbol2Tv;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.pass_product_list)
    ListView rechargeRuleList;
    @Bind(R.id.recharge_rule_dv)
    View rechargeRuleDv;
    @Bind(R.id.pass_product_ll)
    LinearLayout rechargeRuleListLl;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.normal_ll)
    LinearLayout normalLl;
    @Bind(R.id.currency_symbol_tv)
    TextView currencySymbolTv;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.info_ll)
    LinearLayout infoLl;
    @Bind(R.id.regular_ll)
    LinearLayout regularLl;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.category_tv)
    TextView categoryTv;
    @Bind(R.id.recharge_title_tv)
    TextView rechargeTitleTv;
    @Bind(R.id.choose_regular_tv)
    TextView chooseRegularTv;
    @Bind(R.id.back_tv)
    TextView backTv;

    /**
     * A single keypad popup serves both the amount and the gift fields. onClick rebinds it to
     * whichever field was tapped.
     */
    private NumberKeyboardPopup numberKeypad;
    private ChargeRuleAdapter rechargeRuleAdapter;
    /**
     * The rule picked in the list, or null. When set, its gift replaces the typed gift in
     * submitRecharge and finishRecharge, and in dispatch mode it also supplies the amount.
     */
    private ChargeRule selectedRule;
    private LoadingDialog loadingDialog;
    /**
     * Serial number of the current attempt. It is regenerated in startRecharge and after a
     * confirmed online-pay cancel. It is sent as uid and as paymentId, and it identifies the
     * payment to cancel.
     */
    private long uid;
    private PayMethodAdapter payMethodAdapter;
    /**
     * Guiders picked in the selector. It stays null until the selector first returns.
     */
    private List<SdkGuider> guiders;

    /**
     * 顾客自选的支付方式
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    /**
     * Filled by GlobalState.collectPayMethods and handed to payMethodAdapter, so the selected
     * position read in startRecharge is used as an index into this list.
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    /**
     * Non-null only in refund mode. It drives the labels, the rechargeType value and the success
     * message.
     */
    private String refundAmount;
    /**
     * Result of the last rule query. List tap positions index into it, so it must always be
     * replaced together with rechargeRuleAdapter.
     */
    private List<ChargeRule> chargeRules;
    private List<SdkShoppingCard> shoppingCards;

    // 充值的顾客
    private SdkCustomer sdkCustomer;
    /**
     * Set while a rule tap writes the amount and gift. The text watchers check it so they do not
     * re-query rules and clear the selection that triggered the write.
     */
    private boolean isSelectingRule = false;
    //为1时充值到总部
    private Integer customerRechargeToHeadquarter = GlobalState.userOption.getCustomerRechargeToHeadquarter();

    /**
     * Returns enabled rules with chargeType 0 that have not expired and are for all categories
     * (uid 0) or for the customer's category, with the highest requireAmount first. A nonzero gift
     * skips the query and returns an empty list, which the callers treat as no rules. Example: a
     * customer in category 7 with amount 150 gets rules for category 0 or 7 whose requireAmount is
     * at most 150.
     */
    private List<ChargeRule> queryChargeRules(boolean needAccurateSearch, BigDecimal rechargeAmount, BigDecimal giftAmount) {
        List<ChargeRule> chargeRules = new ArrayList<ChargeRule>();
        // NumberUtil.isZero gates the query; any other gift returns the empty list created above.
        if (NumberUtil.isZero(giftAmount)) {
            ChargeRuleTable chargeRuleTable = ChargeRuleTable.getInstance();

            // The category object wins over the bare category uid. Each branch appends exactly one
            // ')', closing the '(cr.customerCategoryUid=0' opened in the main query, so any new
            // branch must do the same.
            SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
            StringBuffer customerCategorySql = new StringBuffer(128);

            if (sdkCustomerCategory != null) {
                customerCategorySql.append(" OR cr.customerCategoryUid=");
                customerCategorySql.append(sdkCustomer.getSdkCustomerCategory().getUid());
                customerCategorySql.append(")");
            } else if (sdkCustomer.getCustomerCategoryUid() != 0) {
                customerCategorySql.append(" OR cr.customerCategoryUid=");
                customerCategorySql.append(sdkCustomer.getCustomerCategoryUid());
                customerCategorySql.append(")");
            } else {
                // With no category, only rules for all categories (uid 0) match.
                customerCategorySql.append(")");
            }


            StringBuffer normalSql = new StringBuffer(128);
            // 金额为0或需要精确搜索时不按金额过滤
            if (needAccurateSearch || rechargeAmount.compareTo(BigDecimal.ZERO) == 0) {

                normalSql.append("SELECT cr.* FROM ");
                normalSql.append("chargerule");
                normalSql.append(" cr");
                // Rules with no expiry always pass; others must expire at or after now. The
                // comparison is done on text, so the stored column and
                // DateUtils.getNowDateTimeString must use the same sortable format.
                normalSql.append(" WHERE (expiredDate IS NULL OR expiredDate>='");
                normalSql.append(DateUtils.getNowDateTimeString());
                normalSql.append("')");
                normalSql.append(" AND cr.enable=1");
                normalSql.append(" AND cr.chargeType=0");
                normalSql.append(" AND (cr.customerCategoryUid=0");
                normalSql.append(customerCategorySql);
                // Highest requirement first, so the largest rule the amount qualifies for heads
                // the list.
                normalSql.append(" ORDER BY requireAmount DESC");

            } else {
                // The amount is pasted into the SQL as text, so it must come from formatDecimal as
                // a plain number string.
                String priceStr = NumberUtil.formatDecimal(rechargeAmount);
                normalSql.append("SELECT cr.* FROM ");
                normalSql.append("chargerule");
                normalSql.append(" cr");
                normalSql.append(" WHERE (expiredDate IS NULL OR expiredDate>='");
                normalSql.append(DateUtils.getNowDateTimeString());
                normalSql.append("')");
                // The amount filter: a typed 150 lists a rule needing 100 but not one needing 200.
                normalSql.append(" AND cr.requireAmount<=");
                normalSql.append(priceStr);
                normalSql.append(" AND cr.enable=1");
                normalSql.append(" AND cr.chargeType=0");
                normalSql.append(" AND (cr.customerCategoryUid=0");
                normalSql.append(customerCategorySql);
                normalSql.append(" ORDER BY requireAmount DESC");
            }

            LogUtil2.printLong("sql = " + normalSql);
            // The raw cursor goes to readRules, which turns the rows into ChargeRule objects.
            Cursor ruleCursor = EncryptedDbHelper.getDatabase().rawQuery(normalSql.toString(), null);
            LogUtil2.printLong("cursor = " + ruleCursor.getCount());
            chargeRules = chargeRuleTable.readRules(ruleCursor);
        }

        return chargeRules;
    }

    /**
     * Returns no view when the fragment is marked restored or checkout state is unset. Otherwise
     * it inflates the layout, binds views and registers on the bus before reading the arguments,
     * because the watchers and handlers below depend on all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (isRestored) {
            return null;
        }

        if (GlobalState.isCheckoutUnset()) {
            // Marking the fragment restored makes any later call return null as well.
            isRestored = true;
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_customer_recharge, container, false);
        // Binding must come first, because every field used below is set by it. registerBus is
        // what lets onHttpRespond and onLoadingEvent receive events.
        ButterKnife.bind(this, rootView);
        registerBus();

        sdkCustomer = (SdkCustomer) (getArguments().getSerializable("sdkCustomer"));
        shoppingCards = (List<SdkShoppingCard>) getArguments().getSerializable("shoppingCard");
        refundAmount = getArguments().getString("returnCardAmount");


        // When recharges go to headquarters the gift field cannot be edited. The rule tap handler
        // applies this again after it re-enables the field.
        if (customerRechargeToHeadquarter == 1) {
            giftLl.setEnabled(false);
        }

        symbol1Tv.setText(Constants.currencySymbol);
        symbol2Tv.setText(Constants.currencySymbol);
        currencySymbolTv.setText(Constants.currencySymbol);

        // Refund mode pre-fills the amount with the refund value and relabels the title, back
        // text, print option and OK button.
        if (refundAmount != null) {
            rechargeTv.setText(refundAmount);
            rechargeTitleTv.setText(R.string.payment_amount);
            backTv.setText(getString(R.string.customer_refund_str));
            printTv.setText(getString(R.string.customer_print_after_refund));
            okBtn.setText(getString(R.string.comfirm_refund));
        }

        // With takeout dispatch on, the regular layout shows the picked rule's details and OK uses
        // the rule's amount. Otherwise the normal layout takes a typed amount and gift.
        if (AppSettings.enableTakeoutDispatch) {
            normalLl.setVisibility(View.GONE);
            regularLl.setVisibility(View.VISIBLE);
        } else {
            regularLl.setVisibility(View.GONE);
            normalLl.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // 设置布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(linearLayoutManager);

        // Cleared first so that a recreated view does not append a second copy of every method.
        payMethods.clear();
        GlobalState.collectPayMethods(BigDecimal.ONE, payMethods, true);
        // The checker accepts every position and every selection, so any pay method can be chosen.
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


        // Each amount edit resets the gift to 0, drops any selected rule and re-queries rules for
        // the new amount. Setting giftTv to "0" also fires the gift watcher synchronously, which
        // repeats the zero-gift query.
        rechargeTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set before the fragment is resumed is ignored, so the first rule list comes
                // from the runnable posted at the end of onCreateView.
                if (!isResumed) {
                    return;
                }

                // A rule tap sets this field itself; without this guard the watcher would clear
                // the rule that was just chosen.
                if (isSelectingRule) {
                    return;
                }

                giftTv.setText("0");

                if (categoryTv.getVisibility() == View.VISIBLE) {
                    categoryTv.setVisibility(View.GONE);
                }

                if (rechargeRuleAdapter != null) {
                    selectedRule = null;
                    rechargeRuleAdapter.clearSelection();
                }

                String rechargeMoneyStr = rechargeTv.getText().toString();
                BigDecimal rechargeMoney = NumberUtil.parseDecimal(rechargeMoneyStr);
                // In dispatch mode needAccurateSearch is true, so every matching rule is listed
                // whatever the amount.
                chargeRules = queryChargeRules(AppSettings.enableTakeoutDispatch, rechargeMoney, BigDecimal.ZERO);
                // A new adapter drops any previous list selection, so selectedRule is cleared to
                // match.
                if (chargeRules.size() > 0) {
                    selectedRule = null;
                    rechargeRuleAdapter = new ChargeRuleAdapter(chargeRules, getActivity(), rechargeRuleList);
                    rechargeRuleList.setAdapter(rechargeRuleAdapter);

                    // 充值规则列表显示调整
                    if (rechargeRuleListLl.getVisibility() == View.INVISIBLE) {
                        rechargeRuleListLl.setVisibility(View.VISIBLE);
                        rechargeRuleDv.setVisibility(View.VISIBLE);
                    }
                } else {
                    selectedRule = null;
                    // Hidden with INVISIBLE rather than GONE, because the show branches test for
                    // INVISIBLE. A view set to GONE elsewhere would not be shown again by them.
                    if (rechargeRuleListLl.getVisibility() == View.VISIBLE) {
                        rechargeRuleList.setAdapter(null);
                        rechargeRuleListLl.setVisibility(View.INVISIBLE);
                        rechargeRuleDv.setVisibility(View.INVISIBLE);
                    }
                }

                // Typing -50 marks the pay method adapter negative; 0 or any positive amount
                // clears the mark.
                payMethodAdapter.setNegative(rechargeMoney.compareTo(BigDecimal.ZERO) < 0);
            }
        });

        // A zero gift re-runs the amount-based query. Any nonzero gift empties and hides the rule
        // list and drops the rule, because queryChargeRules offers no rules alongside a typed
        // gift.
        giftTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isResumed) {
                    return;
                }

                if (isSelectingRule) {
                    return;
                }

                String giftMoneyStr = giftTv.getText().toString();
                BigDecimal giftMoney = NumberUtil.parseDecimal(giftMoneyStr);
                LogUtil2.printLong("giftMoneyStr = " + giftMoneyStr);
                LogUtil2.printLong("giftMoney = " + giftMoney);
                // compareTo is used so that 0 and 0.00 both count as zero, which equals on
                // BigDecimal would not do.
                if (giftMoney.compareTo(BigDecimal.ZERO) == 0) {
                    String rechargeMoneyStr = rechargeTv.getText().toString();
                    BigDecimal rechargeMoney = NumberUtil.parseDecimal(rechargeMoneyStr);
                    chargeRules = queryChargeRules(AppSettings.enableTakeoutDispatch, rechargeMoney, giftMoney);
                    if (chargeRules.size() > 0) {
                        selectedRule = null;
                        rechargeRuleAdapter = new ChargeRuleAdapter(chargeRules, getActivity(), rechargeRuleList);
                        rechargeRuleList.setAdapter(rechargeRuleAdapter);

                        // 充值规则列表显示调整
                        if (rechargeRuleListLl.getVisibility() == View.INVISIBLE) {
                            rechargeRuleListLl.setVisibility(View.VISIBLE);
                            rechargeRuleDv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        selectedRule = null;
                        if (rechargeRuleListLl.getVisibility() == View.VISIBLE) {
                            rechargeRuleList.setAdapter(null);
                            rechargeRuleListLl.setVisibility(View.INVISIBLE);
                            rechargeRuleDv.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    selectedRule = null;
                    if (rechargeRuleListLl.getVisibility() == View.VISIBLE) {
                        rechargeRuleList.setAdapter(null);
                        rechargeRuleListLl.setVisibility(View.INVISIBLE);
                        rechargeRuleDv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // toggleRule's result is treated as "this rule is now selected". On false the rule was
        // deselected, and selectedRule is set back to null at the end.
        rechargeRuleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes chargeRules, the same list the current adapter was built from.
                selectedRule = chargeRules.get(position);
                boolean selectedChange = rechargeRuleAdapter.toggleRule(selectedRule);

                if (AppSettings.enableTakeoutDispatch) {
                    if (selectedChange) {
                        priceTv.setText(NumberUtil.formatDecimal(selectedRule.getRequireAmount()));
                        StringBuilder sb = new StringBuilder(32);
                        sb.append(ViewUtils.getString(R.string.recharge_str));
                        sb.append(Constants.currencySymbol);
                        // chargeType 0 shows the plain amount; other types add the charged
                        // shopping card rule name in brackets. Example: amount 100 with a type 0
                        // gift of 50 reads recharge label, symbol, formatted 100, gift label,
                        // symbol, formatted 50.
                        if (selectedRule.getChargeType() == 0) {
                            sb.append(NumberUtil.formatDecimal(selectedRule.getRequireAmount()));
                        } else {
                            sb.append(NumberUtil.formatDecimal(selectedRule.getRequireAmount()) + "[" + selectedRule.getChargeShoppingCardRuleName() + "]");
                        }

                        sb.append(ViewUtils.getString(R.string.gift_str));
                        // Gift types 0, 2, 3 and 4 each get their own wording. Any other type is
                        // shown as money followed by the gift shopping card rule name in brackets.
                        if (selectedRule.getGiftType() == 0) {
                            sb.append(Constants.currencySymbol + NumberUtil.formatDecimal(selectedRule.getGiftAmount()));
                        } else if (selectedRule.getGiftType() == 2) {
                            sb.append(NumberUtil.formatDecimal(selectedRule.getGiftPoint()) + ViewUtils.getString(R.string.customer_gift_point));
                        } else if (selectedRule.getGiftType() == 3) {
                            sb.append(ViewUtils.getString(R.string.customer_gift_coupons));
                        } else if (selectedRule.getGiftType() == 4) {
                            sb.append(ViewUtils.getString(R.string.customer_gift_packs));
                        } else {
                            sb.append(Constants.currencySymbol + NumberUtil.formatDecimal(selectedRule.getGiftAmount()) + "[" + selectedRule.getGiftShoppingCardRuleName() + "]");
                        }
                        infoTv.setText(sb.toString());

                        infoLl.setVisibility(View.VISIBLE);
                    } else {
                        infoLl.setVisibility(View.INVISIBLE);
                    }

                } else {
                    if (selectedChange) {
                        // Set before writing the two fields so that both watchers return early and
                        // keep this rule selected.
                        isSelectingRule = true;
                        rechargeTv.setText(NumberUtil.formatDecimal(selectedRule.getRequireAmount()));
                        giftTv.setText(NumberUtil.formatDecimal(selectedRule.getGiftAmount()));
                        if (StringUtils.isBlank(selectedRule.getGiftShoppingCardRuleName())) {
                            categoryTv.setText("");
                            categoryTv.setVisibility(View.GONE);
                        } else {
                            categoryTv.setText("[" + selectedRule.getGiftShoppingCardRuleName() + "]");
                            categoryTv.setVisibility(View.VISIBLE);
                        }
                        // The gift comes from the rule, so it is locked while a rule is selected
                        // and unlocked again on deselect.
                        giftLl.setEnabled(false);
                    } else {
                        giftTv.setText("0");
                        giftLl.setEnabled(true);
                        categoryTv.setVisibility(View.GONE);
                    }

                    //总部充值的时候  充值赠送不可点击修改
                    if (customerRechargeToHeadquarter == 1) {
                        giftLl.setEnabled(false);
                    }

                    // Cleared only after both setText calls, since setText runs the watchers
                    // synchronously before returning.
                    isSelectingRule = false;
                }

                if (!selectedChange) {
                    selectedRule = null;
                }

            }
        });

        // Deferred until after the first layout so that the pay method list has a view holder at
        // position 0. Clicking it selects the first pay method by default.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                printCb.setChecked(true);

                // A zero amount lists every matching rule without an amount filter, and a zero
                // gift lets the query run.
                chargeRules = queryChargeRules(AppSettings.enableTakeoutDispatch, BigDecimal.ZERO, BigDecimal.ZERO);
                rechargeRuleAdapter = new ChargeRuleAdapter(chargeRules, getActivity(), rechargeRuleList);
                rechargeRuleList.setAdapter(rechargeRuleAdapter);
                // In dispatch mode an empty rule list replaces the prompt with a no-rules message.
                if (AppSettings.enableTakeoutDispatch && ListUtil.isEmpty(chargeRules)) {
                    chooseRegularTv.setText(R.string.no_recharge_rules);
                }

                // 充值规则列表显示调整
                if (rechargeRuleListLl.getVisibility() == View.INVISIBLE) {
                    rechargeRuleListLl.setVisibility(View.VISIBLE);
                    rechargeRuleDv.setVisibility(View.VISIBLE);
                }


                // The click goes through the adapter's own item handling, which leaves a selected
                // position for startRecharge to read.
                RecyclerView.ViewHolder viewHolder = payMethodRv.findViewHolderForAdapterPosition(0);
                viewHolder.itemView.performClick();
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Nulls all bound fields before the base teardown runs, so no callback may touch them
        // after this point.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.help_tv, R.id.back_tv, R.id.recharge_ll, R.id.gift_ll, R.id.guider_ll, R.id.ok_btn, R.id.print_tv})
    public void onClick(View view) {
        // Inactive fragments and rapid repeat taps are ignored before the switch on view id.
        if (!isFragmentActive() || KeyboardUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.help_tv:

                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;

            case R.id.recharge_ll:
                // The keypad is created on first use for whichever field was tapped and rebound on
                // later taps. The number input type is set only at creation and is shared by both
                // fields.
                if (numberKeypad == null) {
                    numberKeypad = new NumberKeyboardPopup(rechargeTv);
                    numberKeypad.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    numberKeypad.bindInputView(rechargeTv);
                }

                numberKeypad.setAnchorView(rechargeLl);
                numberKeypad.show();
                break;
            case R.id.gift_ll:
                if (numberKeypad == null) {
                    numberKeypad = new NumberKeyboardPopup(giftTv);
                    numberKeypad.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    numberKeypad.bindInputView(giftTv);
                }

                numberKeypad.setAnchorView(giftLl);
                numberKeypad.show();
                break;
            case R.id.guider_ll: {
                List<SdkGuider> selectedGuiders = new ArrayList<>(1);
                if (ListUtil.isNotEmpty(guiders)) {
                    selectedGuiders.addAll(guiders);
                }
                // The selector starts from a copy of the current guiders, so its changes reach
                // this fragment only through onGuidersSelected. The second argument is true when
                // service-fee-base is off.
                PopupGuiderSelector guiderSelector = PopupGuiderSelector.newInstance(selectedGuiders, !AppSettings.enableServiceFeeBase);
                guiderSelector.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> guiders) {
                        // Replaces the whole selection; a null or empty list clears the label.
                        CustomerRechargeFragment.this.guiders = guiders;
                        if (ListUtil.isNotEmpty(guiders)) {
                            StringBuilder builder = new StringBuilder(32);
                            for (SdkGuider guider : guiders) {
                                builder.append(guider.getName())
                                        .append("(")
                                        .append(guider.getJobNumber())
                                        .append(")")
                                        .append(',')
                                        .append(" ");
                            }

                            // Removes the trailing comma and space. Two guiders X with number 1
                            // and Y with number 2 end up as "X(1), Y(2)".
                            builder.delete(builder.length() - 2, builder.length());
                            guiderTv.setText(builder.toString());
                        } else {
                            guiderTv.setText("");
                        }
                    }
                });

                ((BaseActivity) getActivity()).addFragment(guiderSelector);
            }
            break;
            case R.id.ok_btn: {
                String rechargeAmount = null;
                // In dispatch mode the amount comes only from the selected rule. With no rule
                // picked, OK does nothing.
                if (AppSettings.enableTakeoutDispatch) {
                    if (selectedRule != null) {
                        rechargeAmount = NumberUtil.formatDecimal(selectedRule.getRequireAmount());
                    } else {
                        break;
                    }
                } else {
                    rechargeAmount = rechargeTv.getText().toString();
                }

                startRecharge(rechargeAmount);
            }
            break;
            case R.id.print_tv: {
                printCb.performClick();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Two request codes continue a recharge. 12356 returns the customer's scanned pay code from
     * WaitOnlinePayScannerActivity, and submitRecharge runs again with it. 16841 carries a
     * PaymentResult under payResultData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String rechargeAmount = null;
        if (requestCode == 12356 && resultCode == Activity.RESULT_OK) {
            // The amount is worked out the same way as in onClick, because only the selected rule
            // or the amount field keeps it across the activity round trip.
            if (AppSettings.enableTakeoutDispatch) {
                if (selectedRule != null) {
                    rechargeAmount = NumberUtil.formatDecimal(selectedRule.getRequireAmount());
                }
            } else {
                rechargeAmount = rechargeTv.getText().toString();
            }

            String code = data.getStringExtra("code");
            submitRecharge(rechargeAmount, code);

        } else if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = " + resultCode);
            PaymentResult payResultData = (PaymentResult) data.getSerializableExtra("payResultData");
            if (Activity.RESULT_OK == resultCode) {
                // A result code of 0 inside the payload means paid. The pay method is then
                // replaced by the one recorded in pay_type before the server submit.
                if (payResultData.getResultCode() == 0) {
                    showToastRes(R.string.pay_success);
                    if (AppSettings.enableTakeoutDispatch) {
                        if (selectedRule != null) {
                            rechargeAmount = NumberUtil.formatDecimal(selectedRule.getRequireAmount());
                        }
                    } else {
                        rechargeAmount = rechargeTv.getText().toString();
                    }

                    // Looks up the method by its code in GlobalState.payMethods. With no payment
                    // or no match, the method chosen in startRecharge stays.
                    restorePayMethod((SdkTicketPayment) data.getSerializableExtra("pay_type"));

                    // No pay code is passed; submitRecharge chooses the endpoint from the method
                    // set just above.
                    submitRecharge(rechargeAmount, null);
                } else {
                    String product_pay_result = payResultData.getErrorMsg();
                    if (product_pay_result != null) {
                        showToast(product_pay_result);
                    } else {
                        showToastRes(R.string.pay_fail);
                    }

                }
            } else {
                // A non-OK result shows the payload's error message as it is.
                String product_pay_outline = payResultData.getErrorMsg();
                showToast(product_pay_outline);
            }
        }
    }

    /**
     * Shows the recharge loading dialog. Type 1 is used for Alipay, WeChat or general open pay,
     * and type 0 for every other method.
     */
    private void showRechargeLoading(int payMethodCode, SdkCustomerPayMethod sdkCustomerPayMethod) {
        int loadingType = 0;
        if (payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY || (sdkCustomerPayMethod != null && sdkCustomerPayMethod.isGeneralOpenPay())) {
            loadingType = 1;
        }

        // Uses the same tag as the request built in submitRecharge, and also the tag that
        // onLoadingEvent matches with contains("customerRecharge").
        loadingDialog = LoadingDialog.newInstanceWithType(tag + "customerRecharge", ViewUtils.getString(R.string.customer_recharge), loadingType);
        loadingDialog.showInFragment(this);
    }


    /**
     * 提交充值信息
     */
    private void submitRecharge(String rechargeMoney, String payCode) {
        // sdkCustomerPayMethod must already be set by startRecharge or restorePayMethod; its code
        // picks both the scanner detour and the endpoint.
        Integer payMethodCode = sdkCustomerPayMethod.getCode();
        //微信支付宝 扫码刷卡 走到支付服务下单
        if (payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY || sdkCustomerPayMethod.isGeneralOpenPay()) {
            //如果没有支付码，跳转到扫描界面
            if (StringUtils.isBlank(payCode)) {
                // Without a pay code nothing is sent yet. The scanner's result comes back through
                // onActivityResult with the code, and the same uid is kept for the real submit.
                Intent it = new Intent(getActivity(), WaitOnlinePayScannerActivity.class);
                startActivityForResult(it, 12356);
                return;
            }
        }

        // The body starts from the shared ApiUrlConfig.extras and adds the recharge fields on top.
        Map<String, Object> body = new HashMap<>(ApiUrlConfig.extras);
        String giftMoney;
        // A selected rule's gift overrides whatever the gift field shows.
        if (selectedRule == null) {
            giftMoney = giftTv.getText().toString();
        } else {
            giftMoney = NumberUtil.formatDecimal(selectedRule.getGiftAmount());
        }

        String payMethod = sdkCustomerPayMethod.getApiName();
        // WeChat is sent with a fixed name in place of its api name.
        if (sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_WXPAY) {
            payMethod = "微信";
        }
        body.put("customerUid", sdkCustomer.getUid());
        body.put("rechargeMoney", rechargeMoney);
        body.put("giftMoney", giftMoney);
        body.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        body.put("payMethod", payMethod);
        body.put("datetime", DateUtils.getDateTime());
        // 0 stands for no rule.
        body.put("chargeRuleUid", selectedRule == null ? 0L : selectedRule.getUid());
        body.put("uid", uid);
        body.put("payMethodCode", payMethodCode);

        // With service-fee-base on, every guider becomes a sale guider entry with one
        // customer-recharge commission scheme, and an empty selection sends a null saleGuiderList.
        // Otherwise only the first guider's uid is sent.
        if (AppSettings.enableServiceFeeBase) {
            List<SdkSaleGuider> sdkSaleGuiders = null;
            if (ListUtil.isNotEmpty(guiders)) {
                sdkSaleGuiders = new ArrayList<>(guiders.size());
                for (SdkGuider g : guiders) {
                    SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
                    sdkSaleGuider.setGuiderUid(g.getUid());
                    sdkSaleGuider.setGuiderName(g.getName());
                    sdkSaleGuider.setGuiderJobNumber(g.getJobNumber());
                    sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSaleGuider.setAppendMode(0);

                    SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
                    sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.CUSTOMER_RECHARGE.toString());

                    ArrayList<SdkSchemeCommission> sdkSchemeCommissions = new ArrayList<>(1);
                    sdkSchemeCommissions.add(sdkSchemeCommission);
                    sdkSaleGuider.setSdkSchemeCommissions(sdkSchemeCommissions);

                    sdkSaleGuiders.add(sdkSaleGuider);
                }
            }
            body.put("saleGuiderList", sdkSaleGuiders);
        } else {
            if (ListUtil.isNotEmpty(guiders)) {
                body.put("guiderUid", guiders.get(0).getUid());
            }
        }
        // 0 for a recharge and 1 for a refund; finishRecharge gives the receipt the same values.
        if (refundAmount == null) {
            body.put("rechargeType", 0);
        } else {
            body.put("rechargeType", 1);
        }

        String rechargeTag = tag + "customerRecharge";
        ApiRequest apiRequest;
        // Online methods post to the unified-payment endpoint, with the whole recharge body
        // serialized into extraData. Every other method posts the body straight to the recharge
        // endpoint.
        if (payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY || sdkCustomerPayMethod.isGeneralOpenPay()) {
            String paymentTypeName = sdkCustomerPayMethod.getName();
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
            LogUtil2.printLong("DDDDDD url = " + url);

            Map<String, Object> bodyTmp = new HashMap<>();
            bodyTmp.putAll(ApiUrlConfig.extras);
            String paymentId = uid + "";  // 流水号
            String totalAmount = rechargeMoney;  // 金额

            bodyTmp.put("totalAmount", totalAmount);  // 充值用于支付的金额
            bodyTmp.put("paymentId", paymentId); // 订单流水号
            bodyTmp.put("paymethod", paymentTypeName); // 支付方式名称
            bodyTmp.put("code", payCode); // 顾客支付码
            bodyTmp.put("extraData", JsonUtil.getInstance().toJson(body)); // 线上支付透传数据
            bodyTmp.put("businessType", "customerrecharge"); // 业务类型 会员充值：customerrecharge
            if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
                bodyTmp.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
            }
            bodyTmp.put("remark", KeyboardUtil.getSerialNumber());

            apiRequest = new ApiRequest<>(url, bodyTmp, null, rechargeTag);
            // The online path gets the long retry policy and the direct path the minute policy.
            // Both requests share rechargeTag.
            apiRequest.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        } else {
            String url = ApiUrlConfig.buildApiUrl("auth/pad/customer/recharge/");
            LogUtil2.printLong("DDDDDD url = " + url);
            apiRequest = new ApiRequest<>(url, body, null, rechargeTag);
            apiRequest.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        }

        // The tag is registered straight after queuing, because onHttpRespond drops replies whose
        // tags it has not registered.
        PosApplication.getRequestQueue().add(apiRequest);
        addHandlerTag(rechargeTag);
        showRechargeLoading(payMethodCode, sdkCustomerPayMethod);
    }

    /**
     * 充值成功后更新收银数据并打印小票
     */
    private void finishRecharge(List<SdkShoppingCard> sdkShoppingCards) {
        // Amounts are read again from the selected rule and the fields, so neither may change
        // between submit and reply.
        BigDecimal rechargeAmount;
        // Dispatch mode with a rule takes the rule's amount; otherwise the typed amount is parsed
        // again.
        if (AppSettings.enableTakeoutDispatch && selectedRule != null) {
            rechargeAmount = selectedRule.getRequireAmount();
        } else {
            String rechargeAmountStr = rechargeTv.getText().toString();
            rechargeAmount = NumberUtil.parseDecimal(rechargeAmountStr);
        }

        BigDecimal giftAmount = BigDecimal.ZERO;
        if (selectedRule == null) {
            String giftAmountStr = giftTv.getText().toString();
            giftAmount = NumberUtil.parseDecimal(giftAmountStr);
        } else if (selectedRule.getGiftType() == 4) {
            String chargeRuleUid = "" + selectedRule.getUid();
            List<SyncChargeRuleGiftItem> values = ChargeRuleGiftItemTable.getInstance().queryGiftItems("chargeRuleUid=?", new String[]{chargeRuleUid});
            for (int k = 0; k < values.size(); k++) {
                if (values.get(k).getGiftType() == 0) {
                    giftAmount = values.get(k).getGiftAmount();
                }

            }
        } else {
            giftAmount = selectedRule.getGiftAmount();
        }

        GlobalState.cashierData.chargeCustomerMoney(rechargeAmount, giftAmount, sdkCustomerPayMethod);

        if (printCb.isChecked()) {
            // The receipt is built only when printing is ticked; cash still opens the drawer below
            // either way.
            RechargeReceipt receipt = new RechargeReceipt(GlobalState.cashierData, sdkCustomer, sdkCustomer.getMoney(), rechargeAmount, giftAmount);
            receipt.setSdkGuiders(guiders);
            receipt.setChargeRule(selectedRule);
            receipt.setSdkShoppingCards(sdkShoppingCards);

            // A display name id of 0 means there is no string resource, so the api name is printed
            // instead.
            int payMethodNameId = sdkCustomerPayMethod.getDisplayNameId();
            if (payMethodNameId == 0) {
                receipt.setPayType(sdkCustomerPayMethod.getApiName());
            } else {
                receipt.setPayType(ViewUtils.getString(payMethodNameId));
            }

            // Same values as rechargeType in submitRecharge: 0 for a recharge, 1 for a refund.
            if (refundAmount == null) {
                receipt.setRechargeType(0);
            } else {
                receipt.setRechargeType(1);
            }

            PrintService printService = PrintService.getInstance();
            printService.print(receipt);
        }
        // 现金充值开钱箱（小票只带支付方式名称，打印机认不出现金），打不打小票都开一次
        if (sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_CASH) {
            NullPrintProtocol nullPrintProtocol = NullPrintProtocol.getInstance();
            PrintService printService = PrintService.getInstance();
            printService.print(nullPrintProtocol);
        }

        // The amount is worked out a third time, by the same rule as in onClick, for the
        // requestThirdPay call.
        String rechargeAmount2 = null;
        if (AppSettings.enableTakeoutDispatch) {
            if (selectedRule != null) {
                rechargeAmount2 = NumberUtil.formatDecimal(selectedRule.getRequireAmount());
            }
        } else {
            rechargeAmount2 = rechargeTv.getText().toString();
        }

        CustomerApi.requestThirdPay(NumberUtil.parseDecimal(rechargeAmount2), sdkCustomerPayMethod, uid, "会员充值");
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Acts only on tags this fragment registered through addHandlerTag; every other reply on
        // the bus is ignored.
        String tag = apiRespondData.getTag();
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // contains is used because each tag is the fragment tag plus a suffix.
            if (tag.contains("customerRecharge")) {
                boolean getShoppingCard = false;
                if (selectedRule != null) {
                    // A gift of type 1, or a pack (type 4) holding an item of type 1, means new
                    // shopping cards. This is the same test as in ruleGivesShoppingCard.
                    if (selectedRule.getGiftType() == 4) {
                        String chargeRuleUid = "" + selectedRule.getUid();
                        List<SyncChargeRuleGiftItem> values = ChargeRuleGiftItemTable.getInstance().queryGiftItems("chargeRuleUid=?", new String[]{chargeRuleUid});
                        for (int k = 0; k < values.size(); k++) {
                            if (values.get(k).getGiftType() == 1) {
                                getShoppingCard = true;
                            }
                        }
                    } else if (selectedRule.getGiftType() == 1) {
                        getShoppingCard = true;
                    }
                }

                // When cards must be fetched, the loading dialog stays up and finishRecharge waits
                // for the card reply.
                if (getShoppingCard) {
                    String shoppingCardTag = this.tag + "getShoppingCard";
                    CustomerApi.queryCustomerShoppingCards(sdkCustomer.getUid(), shoppingCardTag);
                    addHandlerTag(shoppingCardTag);
                } else {
                    finishRecharge(shoppingCards);

                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    // Status 1 reports success with either the recharge or the refund message,
                    // chosen by refundAmount.
                    loadingEvent.setStatus(1);
                    loadingEvent.setType(0);

                    String msg = ViewUtils.getString(R.string.customer_recharge_success);
                    loadingEvent.setMsg(refundAmount != null ? ViewUtils.getString(R.string.customer_refund_success) : msg);
                    BusProvider.getInstance().post(loadingEvent);
                }
            } else if (tag.contains("getShoppingCard")) {
                hideLoading();
                // The result is cast to an array; a null or empty array gives an empty list.
                SdkShoppingCard[] shoppingCards = (SdkShoppingCard[]) apiRespondData.getResult();
                List<SdkShoppingCard> sdkShoppingCards;
                if (shoppingCards != null && shoppingCards.length > 0) {
                    sdkShoppingCards = new ArrayList<>(shoppingCards.length);

                    ShoppingCardRuleDao shoppingCardRuleDao = ShoppingCardRuleDao.getInstance();
                    for (SdkShoppingCard shoppingCard : shoppingCards) {
                        // Only cards whose rule is still enabled in the local table are kept, so
                        // the receipt and the event list only those.
                        if (shoppingCardRuleDao.query("uid=? AND enable=1", new String[]{shoppingCard.getShoppingCardRuleUid() + ""}).size() > 0) {
                            sdkShoppingCards.add(shoppingCard);
                        }
                    }
                } else {
                    sdkShoppingCards = new ArrayList<>(0);
                }
                CustomerApi.sortShoppingCards(sdkShoppingCards);

                finishRecharge(sdkShoppingCards);

                CustomerEvent customerEvent = new CustomerEvent();
                // Type 6 carries the refreshed card list to other subscribers.
                customerEvent.setType(6);
                customerEvent.setSdkShoppingCards(sdkShoppingCards);
                BusProvider.getInstance().post(customerEvent);

                LoadingEvent loadingEvent = new LoadingEvent();
                // The success event uses the recharge tag rather than this reply's tag, so it
                // reaches the recharge loading flow.
                loadingEvent.setTag(this.tag + "customerRecharge");
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);

                String msg = ViewUtils.getString(R.string.customer_recharge_success);
                loadingEvent.setMsg(refundAmount != null ? ViewUtils.getString(R.string.customer_refund_success) : msg);
                BusProvider.getInstance().post(loadingEvent);
            } else if (tag.equals(this.tag + "onlinePayCancel")) {
                handlerTags.remove(tag);

                // A cancel that finds the payment already made is reported with status 3. A cancel
                // that went through, or an empty result, is reported with status 1. When not
                // resumed, the event is kept in loadingEvent.
                SdkOnlinePayCancelResult sdkOnlinePayCancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                LogUtil2.printLong("cancelResult = " + sdkOnlinePayCancelResult);
                LoadingEvent loadingEvent = new LoadingEvent();
                if (sdkOnlinePayCancelResult != null) {
                    if (sdkOnlinePayCancelResult.isPayed()) {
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

                if (isResumed) {
                    BusProvider.getInstance().post(loadingEvent);
                } else {
                    this.loadingEvent = loadingEvent;
                }
            }
        } else {
            // A network failure closes the loading and shows a warning dialog when resumed, or a
            // toast when not.
            if (apiRespondData.getVolleyError() != null) {
                hideLoading();
                loadingDialog.dismissAllowingStateLoss();
                if (isResumed) {
                    NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                    netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onResult(Intent data) {

                        }
                    });
                    netWarningDialog.showInFragment(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                // Failures of the card fetch or of generalCustomerPurchase are reported under the
                // recharge tag, so the recharge flow shows the error.
                if (tag.contains("getShoppingCard") || tag.contains("generalCustomerPurchase")) {
                    tag = this.tag + "customerRecharge";
                }

                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                // Status 2 marks a failure and carries every server error message.
                loadingEvent.setStatus(2);
                loadingEvent.setType(0);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();
        // Handles two flows: the recharge or refund loading tag, and the online-pay cancel tag.
        if (tag.contains("customerRecharge")) {
            // 退款或充值支付流程
            if (loadingEvent.getCallBackCode() == 1) {
                // callBackCode 1 on the recharge tag closes the screen, deferred through
                // popOnResume when not resumed, and announces TYPE_RECHARGE to other subscribers.
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }

                CustomerEvent event = new CustomerEvent();
                event.setType(CustomerEvent.TYPE_RECHARGE);
                BusProvider.getInstance().post(event);
            }

            // actionCode 1 cancels the online payment. Queued recharge requests are dropped, a
            // cancel dialog is shown, and the cancel is sent for the current uid.
            if (loadingEvent.getActionCode() == 1) {
                PosApplication.getRequestQueue().cancelAll(this.tag + "customerRecharge");
                loadingDialog = LoadingDialog.newInstance(this.tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                loadingDialog.showInFragment(this);
                OnlinePaymentService.cancelOnlinePayment(uid + "", null, this.tag);
                addHandlerTag(this.tag + "onlinePayCancel");
            }
        } else if (tag.equals(this.tag + "onlinePayCancel")) {
            LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            int callbackCode = loadingEvent.getCallBackCode();
            // callBackCode 1 on the cancel tag takes a new uid, so the next attempt does not reuse
            // the cancelled serial.
            if (callbackCode == 1) {
                uid = NumberUtil.generateUid();
            } else if (callbackCode == 4) {
                LogUtil2.printLong("selectedChargeRule = " + selectedRule);
                if (isResumed) {
                    showRechargeLoading(1, null);

                    if (ruleGivesShoppingCard()) {
                        String shoppingCardTag = this.tag + "getShoppingCard";
                        CustomerApi.queryCustomerShoppingCards(sdkCustomer.getUid(), shoppingCardTag);
                        addHandlerTag(shoppingCardTag);
                    } else {
                        finishRecharge(shoppingCards);

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(this.tag + "customerRecharge");
                        event.setStatus(1);
                        event.setType(0);

                        String msg = ViewUtils.getString(R.string.customer_recharge_success);
                        event.setMsg(refundAmount != null ? ViewUtils.getString(R.string.customer_refund_success) : msg);
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    this.loadingEvent = loadingEvent;
                }

            }
        }
    }

    /**
     * Reads the first selected position, so a pay method must be selected; the click posted in
     * onCreateView sets this up. It then takes a new uid for the attempt and parses the amount.
     */
    private void startRecharge(String rechargeMoneyStr) {
        int index = payMethodAdapter.getSelectedPositions().get(0);
        sdkCustomerPayMethod = payMethods.get(index);
        // One uid per OK press, kept through scanning, equipment payment, submit and any cancel.
        uid = NumberUtil.generateUid();

        BigDecimal rechargeAmount = NumberUtil.parseDecimal(rechargeMoneyStr);
        Integer payMethodCode = sdkCustomerPayMethod.getCode();
        // Pay codes in rechargeExcludeCodes go through the payment equipment when
        // Defaults.enableSound is set. The reply comes back in onActivityResult.
        if (GlobalState.rechargeExcludeCodes.contains(payMethodCode) && Defaults.enableSound) {
            PayEquipmentLauncher.startPay(getActivity(), this, uid, rechargeAmount, sdkCustomerPayMethod, null, null);
        } else {
            submitRecharge(rechargeMoneyStr, null);
        }
    }

    /**
     * True when the selected rule gives a shopping card directly (gift type 1) or through a pack
     * item of type 1. False when no rule is selected.
     */
    private boolean ruleGivesShoppingCard() {
        if (selectedRule == null) {
            return false;
        }
        if (selectedRule.getGiftType() == 1) {
            return true;
        }
        if (selectedRule.getGiftType() == 4) {
            List<SyncChargeRuleGiftItem> values = ChargeRuleGiftItemTable.getInstance().queryGiftItems("chargeRuleUid=?", new String[]{"" + selectedRule.getUid()});
            for (SyncChargeRuleGiftItem value : values) {
                if (value.getGiftType() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    // 恢复支付方式
    private void restorePayMethod(SdkTicketPayment ticketPayment) {
        // A null payment leaves the method unchanged; otherwise the first method with a matching
        // code is used.
        if (ticketPayment != null) {
            int payMethodCode = ticketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod pm : GlobalState.payMethods) {
                if (payMethodCode == pm.getCode()) {
                    sdkCustomerPayMethod = pm;
                    LogUtil2.logError("xyz", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                    return;
                }
            }
        }
    }
}
