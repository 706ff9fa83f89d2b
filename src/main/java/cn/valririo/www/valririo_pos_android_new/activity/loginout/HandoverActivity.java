/*
 * Shows a cashier's shift summary before handover and then carries out the handover. onCreate
 * passes GlobalState.cashierData to setCashierData, which builds several sections; each section
 * has a header total and a list drawn by HandoverAdapter, with one bar per row sized against a
 * total. The handover button opens a loading dialog and either uploads the handover or posts a
 * warning LoadingEvent. Bus events then reach onHttpRespond and onLoadingEvent, which store the
 * handover locally and then either open the payment-equipment screen, whose result arrives in
 * onActivityResult, or call finishHandover directly. finishHandover prints the receipt if the box
 * is ticked, stops polling, clears session state and finishes with RESULT_OK.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CashierHandover;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.receipt.HandoverReceipt;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CashierListData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.verify.OrderVerifyDispatcher;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 交款页面
 */
public class HandoverActivity extends BaseActivity {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.time_tv)
    TextView timeTv;
    @Bind(R.id.cashier_tv)
    TextView cashierTv;
    @Bind(R.id.radio_button)
    SmoothCheckBox checkbox;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.product_list_tv)
    Button productListBtn;
    @Bind(R.id.handover_btn)
    Button handoverBtn;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.detail_ll)
    LinearLayout detailLl;

    @Bind(R.id.odd_tv)
    AutofitTextView oddTv;
    @Bind(R.id.odd_ls)
    ListView oddLs;
    @Bind(R.id.odd_ll)
    LinearLayout oddLl;

    @Bind(R.id.business_actual_total_tv)
    AutofitTextView business_actual_total_tv;
    @Bind(R.id.business_actual_ls)
    ListView business_actual_ls;
    @Bind(R.id.business_actual_ll)
    LinearLayout business_actual_ll;

    @Bind(R.id.amount_tv)
    AutofitTextView amountTv;
    @Bind(R.id.amount_ls)
    ListView amountLs;
    @Bind(R.id.amount_ll)
    LinearLayout amountLl;

    @Bind(R.id.cash_tv)
    AutofitTextView cashTv;
    @Bind(R.id.cash_ls)
    ListView cashLs;
    @Bind(R.id.cash_ll)
    LinearLayout cashLl;

    @Bind(R.id.recharge_tv)
    TextView rechargeTv;
    @Bind(R.id.recharge_ls)
    ListView rechargeLs;
    @Bind(R.id.recharge_ll)
    LinearLayout rechargeLl;

    @Bind(R.id.daily_statement_tv)
    TextView dailyStatementTv;

    @Bind(R.id.prepay_tv)
    AutofitTextView prepayTv;
    @Bind(R.id.prepay_ls)
    ListView prepayLs;

    @Bind(R.id.prepaid_card_tv)
    AutofitTextView prepaidCardTv;
    @Bind(R.id.prepaid_card_list)
    ListView prepaidCardLs;

    @Bind(R.id.buy_gift_package_tv)
    AutofitTextView buyGiftPackageTv;
    @Bind(R.id.buy_gift_package_list)
    ListView buyGiftPackageList;

    private boolean handoverInProgress = false;

    /**
     * Set once per handover attempt when the handover button is pressed. The same value is sent as
     * the logout time in the upload and passed to HandoverDao.insertHandover in onLoadingEvent, so
     * both records agree. It is null before the first press.
     */
    private String logoutDatetime;
    /**
     * Non-null while a handover attempt is open. The handover button returns early while it is
     * set. Only the FAIL callback in onLoadingEvent clears it, which allows a retry; the success
     * and warning paths leave it set.
     */
    private LoadingDialog loadingDialog;

    /**
     * Returns before the layout is set when restored is set, so no bound view or bus
     * registration exists in that case. The print checkbox starts checked, so the handover receipt
     * prints unless the user unticks it. With no cashier data the screen stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_handover);
        ButterKnife.bind(this);
        // The bus must be registered before any handover starts, because onHttpRespond and
        // onLoadingEvent only receive events as @Subscribe methods of a registered object.
        registerBus();
        checkbox.setChecked(true);

        CashierData cashierData = GlobalState.cashierData;
        if (cashierData == null) {
            return;
        }
        setCashierData(cashierData);
    }

    /**
     * Fills every summary section from the shift's cashier data. Each section gets a header total
     * and a list whose bars are measured against the total passed to HandoverAdapter. For the
     * sale-amount list this also rewrites entries of the shared GlobalState payment list:
     * duplicates are dropped for vellerelERP, and scan-payment amounts and counts are replaced.
     */
    private void setCashierData(CashierData cashierData) {
        System.out.println("setCashierData data = " + cashierData);
        SdkCashier sdkCashier = cashierData.getLoginCashier();
        // Calls getName on the login cashier with no null check, so cashierData must carry a login
        // cashier. The label has the form "<label>: name/jobNumber".
        String cashierName = ViewUtils.getString(R.string.handover_cashier) + ": " + sdkCashier.getName() + "/" + sdkCashier.getJobNumber();
        cashierTv.setText(cashierName);

        StringBuilder timeStringBuilder = new StringBuilder(64);
        timeStringBuilder.append(ViewUtils.getString(R.string.handover_login_time) + ": ");
        String startDateTime = cashierData.getLoginDatetime();
        String endDateTime = cashierData.getLogoutDatetime();
        timeStringBuilder.append(startDateTime);

        // The logout time is appended only when it is present and differs from the login time. For
        // example, login 09:00 and logout 17:30 show "09:00 -- 17:30", while an empty logout time,
        // or one equal to the login time, shows only "09:00".
        if (!StringUtils.isNullOrEmpty(endDateTime) && !endDateTime.equals(startDateTime)) {
            timeStringBuilder.append(" -- ");
            timeStringBuilder.append(endDateTime);
        }

        timeTv.setText(timeStringBuilder.toString());

        List<CashierListData> oddListData = new ArrayList<>(3);
        //门店货款
        CashierListData shopCashierListData = new CashierListData();
        shopCashierListData.setName(ViewUtils.getString(R.string.store));
        shopCashierListData.setAmount(new BigDecimal(cashierData.getOddNum()));
        oddListData.add(shopCashierListData);
        //电子商城货款
        CashierListData estoreCashierListData = new CashierListData();
        estoreCashierListData.setName(ViewUtils.getString(R.string.estore));
        estoreCashierListData.setAmount(new BigDecimal(cashierData.getNetOddNum()));
        oddListData.add(estoreCashierListData);
        //退货货款
        CashierListData backcCashierListData = new CashierListData();
        backcCashierListData.setName(ViewUtils.getString(R.string.return_goods));
        backcCashierListData.setAmount(new BigDecimal(cashierData.getBackOddNum()));
        oddListData.add(backcCashierListData);
        // 删除订单数
        {
            CashierListData delCountCashierListData = new CashierListData();
            delCountCashierListData.setName(ViewUtils.getString(R.string.del_receipt_cnt));
            delCountCashierListData.setAmount(new BigDecimal(cashierData.getDelOddNum()));
            oddListData.add(delCountCashierListData);
        }
        // 删除订单总金额
        {
            CashierListData delAmountCashierListData = new CashierListData();
            delAmountCashierListData.setName(ViewUtils.getString(R.string.del_receipt_amount));
            delAmountCashierListData.setAmount(cashierData.getDelSaleAmount());
            oddListData.add(delAmountCashierListData);
        }

        //货款合计
        BigDecimal oddTotal = new BigDecimal(cashierData.getOddNum());

        oddTv.setText((cashierData.getOddNum() + cashierData.getNetOddNum()) + "");
        oddLs.setAdapter(new HandoverAdapter(oddTotal, oddListData));

        // 营业实收
        BigDecimal business_actual_total = BigDecimal.ZERO;
        List<CashierListData> business_actual_listData = new ArrayList<>(4);

        // 商品实收
        CashierListData actualAmountListData = new CashierListData();
        actualAmountListData.setName(ViewUtils.getString(R.string.business_actual_product));
        actualAmountListData.setAmount(cashierData.getActualAmount());
        business_actual_listData.add(actualAmountListData);
        business_actual_total = business_actual_total.add(actualAmountListData.getAmount());

        // 购买卡包收入
        CashierListData buyPassProduct = new CashierListData();
        buyPassProduct.setName(ViewUtils.getString(R.string.business_actual_pass_product));
        List<CashierTicketPayment> ticketPaymentList = cashierData.getBuyPassProductPayments();
        BigDecimal buyPassProductAmount = BigDecimal.ZERO;
        // The list is summed only when ListUtil.isNotEmpty passes; otherwise this row shows zero.
        if (ListUtil.isNotEmpty(ticketPaymentList)) {
            for (CashierTicketPayment cashierTicketPayment : ticketPaymentList) {
                buyPassProductAmount = buyPassProductAmount.add(cashierTicketPayment.getAmount());
            }
        }

        buyPassProduct.setAmount(buyPassProductAmount);
        business_actual_listData.add(buyPassProduct);
        business_actual_total = business_actual_total.add(buyPassProduct.getAmount());


        // 顾客充值
        CashierListData customerCharge = new CashierListData();
        customerCharge.setName(ViewUtils.getString(R.string.business_actual_customer_recharge));
        customerCharge.setAmount(cashierData.getChargeAmount());
        business_actual_listData.add(customerCharge);
        business_actual_total = business_actual_total.add(customerCharge.getAmount());

        // 其它
        CashierListData otherCashierListData = new CashierListData();
        otherCashierListData.setName(ViewUtils.getString(R.string.business_actual_other));


        // The "other" row adds up the gift-package, prepaid-card and prepay payment lists. Any of
        // these lists that fails the non-empty check adds nothing.
        BigDecimal otherCashierListData_total = BigDecimal.ZERO;

        //购买提货礼包收款总数
        List<CashierTicketPayment> buyGiftPackagePaymentList = cashierData.getBuyGiftPackagePayments();
        if (ListUtil.isNotEmpty(buyGiftPackagePaymentList)) {
            for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePaymentList) {
                otherCashierListData_total = otherCashierListData_total.add(buyGiftPackagePayment.getAmount());
            }
        }

        //储值消费总数
        List<CashierTicketPayment> prepaidCardPaymentList = cashierData.getPrepaidCardPayments();
        if (ListUtil.isNotEmpty(prepaidCardPaymentList)) {
            for (CashierTicketPayment prepaidCardPayment : prepaidCardPaymentList) {
                otherCashierListData_total = otherCashierListData_total.add(prepaidCardPayment.getAmount());
            }
        }

        //预点单提货总数
        List<CashierTicketPayment> prepayPaymentList = cashierData.getPrepayPayments();
        if (ListUtil.isNotEmpty(prepayPaymentList)) {
            for (CashierTicketPayment prepayPayment : prepayPaymentList) {
                otherCashierListData_total = otherCashierListData_total.add(prepayPayment.getAmount());
            }
        }


        otherCashierListData.setAmount(otherCashierListData_total);
        business_actual_listData.add(otherCashierListData);
        business_actual_total = business_actual_total.add(otherCashierListData.getAmount());


        business_actual_total_tv.setText(NumberUtil.formatAmount(business_actual_total));
        business_actual_ls.setAdapter(new HandoverAdapter(business_actual_total, business_actual_listData));


        //实收款

        List<CashierListData> cashierListDatas = new ArrayList<>(GlobalState.cashierData.getCashierTicketPayments().size() - 4);
        // contains relies on CashierTicketPayment.equals, so whatever that method treats as equal
        // counts as a duplicate. The first occurrence is kept and the order is preserved. Writing
        // the list back changes the shared data that later readers use, such as the
        // HandoverReceipt built in finishHandover.
        boolean isVellerelErp = "vellerelERP".equals(AppSettings.company);
        //去重复支付方式
        if (isVellerelErp) {
            List<CashierTicketPayment> cashierTicketPaymentList = new ArrayList<>();
            for (CashierTicketPayment payment : GlobalState.cashierData.getCashierTicketPayments()) {
                if (!cashierTicketPaymentList.contains(payment)) {
                    cashierTicketPaymentList.add(payment);
                }
            }
            GlobalState.cashierData.setCashierTicketPayments(cashierTicketPaymentList);
        }

        for (CashierTicketPayment payment : GlobalState.cashierData.getCashierTicketPayments()) {
            // && binds tighter than ||. A row is built when enable is anything other than 0, 3 or
            // 5, or, when the company value checked above matches, when the amount is positive.
            // All other payments go to buildExtraPayItem, which may return null.
            int enable = payment.getSdkCustomerPayMethod().getEnable();
            //vellerelERP 需显示金额>0的支付信息
            if (enable != 0 && enable != 3 && enable != 5
                    || isVellerelErp && payment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                CashierListData cashierListData = new CashierListData();
                int nameId = payment.getSdkCustomerPayMethod().getDisplayNameId();
                System.out.println("displayNameId = " + nameId);
                String name;
                // A displayNameId of 0 means there is no string resource to show, so the API name
                // is used as the label.
                if (nameId != 0) {

                    name = getString(nameId);
                    System.out.println("name = " + name);
                } else {
                    name = payment.getSdkCustomerPayMethod().getApiName();
                }
                cashierListData.setName(name);

                int code = payment.getSdkCustomerPayMethod().getCode();

                //扫码支付单独统计
                switch (code) {
                    // These three codes fall through to default on purpose. The block first
                    // overwrites this payment's amount and count with the total of its own
                    // scan payments (LKL for -10003, Fuiou for -30002, Union for -30003), and
                    // default then copies those values into the row.
                    case -10003:
                    case -30002:
                    case -30003: {
                        BigDecimal passScanProductAmount = BigDecimal.ZERO;
                        int passScanCount = 0;
                        // Scans the whole payment list for matching scan payments and sums them.
                        // Zero amounts add nothing and are also left out of the count. Example:
                        // matching payments of 12 and 0 give amount 12 and count 1.
                        for (CashierTicketPayment object : GlobalState.cashierData.getCashierTicketPayments()) {
                            SdkCustomerPayMethod payMethod = object.getSdkCustomerPayMethod();
                            if (code == -10003 && payMethod.isLklPayScan() || code == -30002 && payMethod.isFuiouScan() || code == -30003 && payMethod.isUnionScan()) {
                                passScanProductAmount = passScanProductAmount.add(object.getAmount());
                                //金额为0的不计数
                                if (object.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                                    passScanCount++;
                                }
                            }
                        }
                        // These setters change the shared payment object itself, so the summed
                        // amount and count stay in GlobalState.cashierData after this screen
                        // closes.
                        payment.setAmount(passScanProductAmount);
                        payment.setCount(passScanCount);
                        LogUtil2.log("dev", "count ============ " + passScanCount);
                    }
                    default: {
                        cashierListData.setAmount(payment.getAmount());
                        cashierListData.setCount(payment.getCount());
                        cashierListDatas.add(cashierListData);
                        break;
                    }
                }
            } else {
                CashierListData listData = buildExtraPayItem(payment);
                if (listData != null) {
                    cashierListDatas.add(listData);
                }
            }
        }

        //添加在线收款
        if (GlobalState.cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            // This row is added only when the amount is positive. The takeout and prepay rows
            // below are added for any non-zero amount, so negative values can appear in those
            // rows.
            CashierListData listData = new CashierListData();
            listData.setName(ViewUtils.getString(R.string.web_order_earning));
            listData.setAmount(GlobalState.cashierData.getOnlinePayAmount());
            cashierListDatas.add(listData);
        }
        //添加业务单收款
        if (GlobalState.cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) != 0) {
            CashierListData listData = new CashierListData();
            listData.setName(ViewUtils.getString(R.string.takeout_order_earning));
            listData.setAmount(GlobalState.cashierData.getTakeOutOrderAmount());
            cashierListDatas.add(listData);
        }
        //添加预点单收款
        if (GlobalState.cashierData.getPrepayTotalAmount().compareTo(BigDecimal.ZERO) != 0) {
            CashierListData listData = new CashierListData();
            listData.setName(ViewUtils.getString(R.string.prepay_money));
            listData.setAmount(GlobalState.cashierData.getPrepayTotalAmount());
            cashierListDatas.add(listData);
        }
        // The bar total here is the sale amount from cashierData, not the sum of the rows above,
        // so each row's bar is its share of that sale amount.
        BigDecimal amount = cashierData.getSaleAmount();
        amountTv.setText(NumberUtil.formatAmount(amount));
        amountLs.setAdapter(new HandoverAdapter(amount, cashierListDatas));

        //现金收款
        List<CashierTicketPayment> rechargePaymentList = GlobalState.cashierData.getRechargePayments();
        // cashTotal adds up the cash rows built below, and the header and bars of the cash section
        // use it. The customer return row is the exception: it is only added at the prepay step.
        BigDecimal cashTotal = BigDecimal.ZERO;
        List<CashierListData> cashListData = new ArrayList<>(4);

        //订单现金收款
        CashierListData cashierListData = new CashierListData();
        cashierListData.setName(ViewUtils.getString(R.string.pay_by_cash));
        BigDecimal cashAmount = OnlinePaymentService.getCashAmount(cashierData.getCashierTicketPayments());
        cashierListData.setAmount(cashAmount);
        cashListData.add(cashierListData);
        cashTotal = cashTotal.add(cashierListData.getAmount());

        //找零
        CashierListData revolvingListData = new CashierListData();
        revolvingListData.setName(ViewUtils.getString(R.string.resolve_money));
        BigDecimal revolvingAmount = cashierData.getRevolvingAmount();
        revolvingListData.setAmount(revolvingAmount);
        cashListData.add(revolvingListData);
        cashTotal = cashTotal.add(revolvingListData.getAmount());

        //充值现金收款
        CashierListData rechargeCashListData = new CashierListData();
        rechargeCashListData.setName(ViewUtils.getString(R.string.recharge_by_cash));
        BigDecimal rechargeCash = BigDecimal.ZERO;
        // Only the first payment whose method code is 1 counts. The loop stops there, so any later
        // code-1 entries are ignored.
        for (CashierTicketPayment payment : rechargePaymentList) {
            if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                rechargeCash = payment.getAmount();
                break;
            }
        }
        rechargeCashListData.setAmount(rechargeCash);
        cashListData.add(rechargeCashListData);
        cashTotal = cashTotal.add(rechargeCashListData.getAmount());

        //退还会员
        if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
            // This row appears only for a negative return amount, and it is not added to cashTotal
            // here. The amount is added to cashTotal in the prepay step instead.
            CashierListData customerReturnListData = new CashierListData();
            customerReturnListData.setName(getString(R.string.customer_reverse_recharge));
            customerReturnListData.setAmount(cashierData.getCustomerReturnAmount());
            cashListData.add(customerReturnListData);
        }

        //购买卡包
        {
            CashierListData buyPassProductListData = new CashierListData();
            buyPassProductListData.setName(ViewUtils.getString(R.string.buy_pass_product));
            BigDecimal buyPassProductCash = cashierData.getBuyPassProductCashAmount();
            buyPassProductListData.setAmount(buyPassProductCash);
            cashListData.add(buyPassProductListData);
            cashTotal = cashTotal.add(buyPassProductListData.getAmount());
        }

        //收入支出
        BigDecimal incomeExpenseAmount = cashierData.getIncomeExpenseAmount();
        CashierListData incomeExpenseListData = new CashierListData();
        incomeExpenseListData.setName(ViewUtils.getString(R.string.cash_income_expense));
        incomeExpenseListData.setAmount(incomeExpenseAmount);
        cashListData.add(incomeExpenseListData);
        cashTotal = cashTotal.add(incomeExpenseListData.getAmount());

        //预点现金收款
        BigDecimal prepayCash = BigDecimal.ZERO;
        // Unlike the recharge, prepaid-card and gift-package loops, this loop sums every code-1
        // prepay payment.
        for (CashierTicketPayment payment : prepayPaymentList) {
            if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                prepayCash = prepayCash.add(payment.getAmount());
            }
        }
        CashierListData prepayCashListData = new CashierListData();
        prepayCashListData.setName(ViewUtils.getString(R.string.prepay_money));
        prepayCashListData.setAmount(prepayCash);
        cashListData.add(prepayCashListData);
        // The customer return amount is added here whatever its sign; a zero adds nothing, and a
        // positive amount adds without any row of its own. Example: cash 200, revolving 50,
        // recharge 100, income -20, prepay 30 and return -10, with the other rows at zero, give
        // 350.
        cashTotal = cashTotal.add(prepayCashListData.getAmount()).add(cashierData.getCustomerReturnAmount());

        //储值现金收款
        BigDecimal prepaidCardCash = BigDecimal.ZERO;
        // As with the recharge cash, only the first code-1 payment is used.
        for (CashierTicketPayment payment : prepaidCardPaymentList) {
            if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                prepaidCardCash = payment.getAmount();
                break;
            }
        }
        CashierListData prepaidCardCashListData = new CashierListData();
        prepaidCardCashListData.setName(ViewUtils.getString(R.string.pay_type_prepaidcard));
        prepaidCardCashListData.setAmount(prepaidCardCash);
        cashListData.add(prepaidCardCashListData);
        cashTotal = cashTotal.add(prepaidCardCashListData.getAmount());

        //购买提货套餐
        BigDecimal buyGiftPackageCash = BigDecimal.ZERO;
        for (CashierTicketPayment payment : buyGiftPackagePaymentList) {
            if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                buyGiftPackageCash = payment.getAmount();
                break;
            }
        }
        CashierListData buyGiftPackageCashListData = new CashierListData();
        buyGiftPackageCashListData.setName(getString(R.string.buy_gift_package));
        buyGiftPackageCashListData.setAmount(buyGiftPackageCash);
        cashListData.add(buyGiftPackageCashListData);
        cashTotal = cashTotal.add(buyGiftPackageCashListData.getAmount());

        cashTv.setText(NumberUtil.formatAmount(cashTotal));
        cashLs.setAdapter(new HandoverAdapter(cashTotal, cashListData));


        //充值详情
        {
            // Lists every recharge payment by its display name or API name. The bars are measured
            // against getChargeAmount, and a negative return row, when added, draws its bar in the
            // secondary layer.
            List<CashierListData> cashierListDataList = new ArrayList<>(4);
            for (CashierTicketPayment payment : rechargePaymentList) {
                CashierListData listData = new CashierListData();
                int nameId = payment.getSdkCustomerPayMethod().getDisplayNameId();
                if (nameId == 0) {
                    listData.setName(payment.getSdkCustomerPayMethod().getApiName());
                } else {
                    listData.setName(getString(nameId));
                }
                listData.setAmount(payment.getAmount());
                cashierListDataList.add(listData);
            }

            if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
                CashierListData listData = new CashierListData();
                listData.setName(getString(R.string.customer_reverse_recharge));
                listData.setAmount(cashierData.getCustomerReturnAmount());
                cashierListDataList.add(listData);
            }

            rechargeTv.setText(NumberUtil.formatAmount(cashierData.getChargeAmount()));
            rechargeLs.setAdapter(new HandoverAdapter(cashierData.getChargeAmount(), cashierListDataList));
        }


        //预点单支付详情
        {
            // The header and the bar total are both the sum of the listed rows, so the bars split
            // the full bar between the rows. Names come from getName here, not from displayNameId.
            List<CashierListData> cashierListDataList = new ArrayList<>(4);
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (CashierTicketPayment payment : prepayPaymentList) {
                CashierListData listData = new CashierListData();
                listData.setName(payment.getSdkCustomerPayMethod().getName());
                listData.setAmount(payment.getAmount());
                listData.setCount(payment.getCount());
                cashierListDataList.add(listData);
                totalAmount = totalAmount.add(payment.getAmount());
            }

            prepayTv.setText(NumberUtil.formatAmount(totalAmount));
            prepayLs.setAdapter(new HandoverAdapter(totalAmount, cashierListDataList));

        }

        //储值消费详情
        {
            List<CashierListData> cashierListDataList = new ArrayList<>(4);
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (CashierTicketPayment payment : prepaidCardPaymentList) {
                CashierListData listData = new CashierListData();
                listData.setName(payment.getSdkCustomerPayMethod().getName());
                listData.setAmount(payment.getAmount());
                listData.setCount(payment.getCount());
                cashierListDataList.add(listData);
                totalAmount = totalAmount.add(payment.getAmount());
            }

            prepaidCardTv.setText(NumberUtil.formatAmount(totalAmount));
            prepaidCardLs.setAdapter(new HandoverAdapter(totalAmount, cashierListDataList));

        }

        //购买提货套餐
        {
            List<CashierListData> cashierListDataList = new ArrayList<>(4);
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (CashierTicketPayment payment : buyGiftPackagePaymentList) {
                CashierListData listData = new CashierListData();
                SdkCustomerPayMethod payMethod = payment.getSdkCustomerPayMethod();

                int nameId = payMethod.getDisplayNameId();
                if (nameId == 0) {
                    listData.setName(payMethod.getApiName());
                } else {
                    listData.setName(getString(nameId));
                }

                listData.setAmount(payment.getAmount());
                listData.setCount(payment.getCount());
                cashierListDataList.add(listData);
                totalAmount = totalAmount.add(payment.getAmount());
            }

            buyGiftPackageTv.setText(NumberUtil.formatAmount(totalAmount));
            buyGiftPackageList.setAdapter(new HandoverAdapter(totalAmount, cashierListDataList));

        }

    }

    /**
     * One handler serves all six clickable views wired by the binder and chooses its action by
     * view id.
     */
    @OnClick({R.id.back_tv, R.id.help_tv, R.id.print_tv, R.id.product_list_tv, R.id.daily_statement_tv, R.id.handover_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;
            case R.id.print_tv:
                // Tapping the label toggles the checkbox through performClick, so the label and
                // the box act as one control for the receipt-print choice in finishHandover.
                checkbox.performClick();
                break;
            case R.id.product_list_tv:
                Intent intent = new Intent(this, HistoryProductActivity.class);
                startActivity(intent);
                break;
            case R.id.daily_statement_tv:
                // When checkCashierAuth returns true for this id, a cashier must pass
                // CashierAuthDialog before the daily statement opens, and cancelling does nothing.
                // Otherwise the statement opens directly. Either way, its result comes back to
                // onActivityResult under request code 10060.
                if (GlobalState.checkCashierAuth(1356752338915953766L)) {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1356752338915953766L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier authCashier) {
                            Intent intent1 = new Intent(HandoverActivity.this, DailyStatementActivity.class);
                            startActivityForResult(intent1, 10060);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInActivity(HandoverActivity.this);
                } else {
                    Intent intent2 = new Intent(HandoverActivity.this, DailyStatementActivity.class);
                    startActivityForResult(intent2, 10060);
                }
                break;
            case R.id.handover_btn:
                // Three guards block a second attempt: a fast repeat tap, isLoading from the base
                // class, and an already open loadingDialog.
                if (KeyboardUtil.isFastClick() || isLoading) {
                    return;
                }

                if (loadingDialog != null) {
                    return;
                }
                // The logout time is fixed when the button is pressed, so the upload and the local
                // HandoverDao record both use this value.
                logoutDatetime = DateUtils.getNowDateTimeString();
                // The tag ties together the dialog, the request and the bus events of this
                // attempt. onHttpRespond acts only on tags found in requestTags, and addRequestTag
                // adds this tag there after the upload starts.
                final String loadingTag = tag + "handover";
                loadingDialog = LoadingDialog.newInstance(loadingTag, ViewUtils.getString(R.string.handover_ing));
                loadingDialog.showInActivity(this);

                // With no network, a WARNING event with this tag is posted after 500 ms;
                // onLoadingEvent treats a warning as an offline handover.
                if (!NetworkUtils.isNetworkAvailable()) {
                    handoverBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(loadingTag);
                            event.setStatus(LoadingEvent.STATUS_WARNING);
                            event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                            BusProvider.getInstance().post(event);
                        }
                    }, 500);
                } else {

                    // When countSentTickets is above zero, no upload is made. A warning event is
                    // posted after 500 ms and the method returns.
                    if (EncryptedDbHelper.countSentTickets() > 0) {
                        handoverBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(loadingTag);
                                event.setStatus(LoadingEvent.STATUS_WARNING);
                                event.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                                BusProvider.getInstance().post(event);
                            }
                        }, 500);
                        return;
                    }


                    // The network is checked a second time. If that check fails, or cashierData is
                    // null, neither a request nor an event is sent.
                    if (NetworkUtils.isNetworkAvailable()) {
                        CashierData cashierData = GlobalState.cashierData;
                        if (cashierData != null) {
                            CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(),
                                    cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, loadingTag);
                            addRequestTag(loadingTag);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 完成交款流程
     */
    private void finishHandover() {
        // The receipt is printed only for these four managerCommFunction values, and only while
        // the print box is ticked.
        if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 4 || AppSettings.managerCommFunction == 5) {
            if (checkbox.isChecked()) {
                HandoverReceipt handoverReceipt = new HandoverReceipt(GlobalState.cashierData);
                PrintService.getInstance().addPrintJob(handoverReceipt);
            }
        }
        //停止外卖轮询
        TakeOutPollingService.stopService(this);
        //停止网络订单轮询
        if (SettingsStore.isWebOrderEnabled()) {
            // Web order polling is stopped when that setting is on. The order-verify dispatcher is
            // stopped only when web orders are off, so with both settings on it is not stopped
            // here.
            WebOrderExecutor.getInstance().stop();
        } else if (SettingsStore.isOrderVerifyEnabled()) {
            OrderVerifyDispatcher.getInstance().stop();
        }

        // Session state is cleared here before the screen closes.
        SettingsStore.setCachedValue(null);

        SettingsStore.clearSession();
        GlobalState.deviceEvents.clear();

        // Only the login time is emptied. The rest of GlobalState.cashierData, including the
        // payment lists changed in setCashierData, stays as it is.
        GlobalState.cashierData.setLoginDatetime("");

        GlobalState.reportSaleCounters();
        GlobalState.checkoutContext.clearSellingData(true);
        // RESULT_OK tells the caller the handover completed. The back label and the back key both
        // return RESULT_CANCELED instead.
        setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Replaces the default back handling so that leaving this way always reports RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shows one row per CashierListData with its name, its amount, an optional count and a bar.
     * totalAmount is fixed when the adapter is built, and each section builds its own adapter with
     * its own total.
     */
    class HandoverAdapter extends BaseAdapter {

        private BigDecimal totalAmount;
        private List<CashierListData> items;

        HandoverAdapter(BigDecimal totalAmount, List<CashierListData> data) {
            this.totalAmount = totalAmount;
            items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view keeps its ViewHolder2 in its tag. bindData runs only when the holder's
         * stored position differs from the requested one, so a view that last showed this same
         * position is reused as it is.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_cashier_data, null);
            }

            ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder2(convertView);
            }

            if (viewHolder.position != position) {
                viewHolder.bindData(position);
                convertView.setTag(viewHolder);
            }

            return convertView;
        }

        class ViewHolder2 {
            /**
             * A value of -1 means the holder has not been bound yet, so a new holder always binds
             * on its first use.
             */
            int position = -1;
            View itemView;
            TextView nameTv;
            TextView dataTv;
            ProgressBar progressBar;
            TextView countTv;

            ViewHolder2(View view) {
                this.itemView = view;
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                dataTv = (TextView) view.findViewById(R.id.data_tv);
                progressBar = (ProgressBar) view.findViewById(R.id.percent_pb);
                countTv = (TextView) view.findViewById(R.id.count_tv);
            }

            private void bindData(int position) {
                CashierListData data = items.get(position);
                BigDecimal amount = data.getAmount();
                nameTv.setText(data.getName());
                dataTv.setText(NumberUtil.formatAmount(amount));

                // The bar value is amount × PERCENT_BASE / total, rounded half-up to a whole
                // number; for example, 30 of a total of 120 gives a quarter of PERCENT_BASE. A
                // negative amount fills the secondary progress with the absolute value instead. A
                // zero total skips the division, which would otherwise throw ArithmeticException.
                if (totalAmount.compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal amountProgress = amount.multiply(NumberUtil.PERCENT_BASE).divide(totalAmount, 0, BigDecimal.ROUND_HALF_UP);
                    if (amount.signum() == -1) {
                        progressBar.setSecondaryProgress(amountProgress.abs().intValue());
                        progressBar.setProgress(0);
                    } else {
                        progressBar.setProgress(amountProgress.intValue());
                        progressBar.setSecondaryProgress(0);
                    }
                } else {
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(0);
                }

                //扫码支付单独统计
                if (data.getCount() > 0) {
                    // The count cell is filled only for a positive count. A count of zero leaves
                    // it blank, which is the case for rows that never set a count.
                    countTv.setText(data.getCount() + "");
                    LogUtil2.log("dev", "count >>>>>>>>> " + data.getCount());
                } else {
                    countTv.setText("");
                }

                // The row state shows the sign of the amount. Negative is enabled but not
                // activated, and positive is enabled and activated. Zero is disabled, and
                // activated is not touched, so it keeps whatever value the recycled view had.
                if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    itemView.setActivated(false);
                    itemView.setEnabled(true);
                } else if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    itemView.setActivated(true);
                    itemView.setEnabled(true);
                } else {
                    itemView.setEnabled(false);
                }


                this.position = position;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 from the daily statement clicks the back label, which cancels and finishes
        // this screen as well.
        if (requestCode == 10060) {
            if (resultCode == 1) {
                backTv.performClick();
            }
        } else if (requestCode == 16841) {

            //返回支付结果
            // The equipment screen may close without returning data; the handover still finishes.
            PaymentResult result = data == null ? null : (PaymentResult) data.getSerializableExtra("payResultData");
            // A success toast is shown on RESULT_OK; otherwise the error message is shown when a
            // result is present. finishHandover runs in every case, so a failed settlement still
            // completes the handover.
            if (resultCode == RESULT_OK) {
                showShortToastText("结算成功");
            } else if (result != null) {
                showShortToastText(result.getErrorMsg());
            }
            finishHandover();
        }
    }


    /**
     * Only responses whose tag this activity registered are handled. Success posts a SUCCESS
     * event. A failure without a Volley error posts FAIL with all the error messages. A failure
     * with a Volley error is treated as an offline handover and posts WARNING.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String loadingTag = apiRespondData.getTag();
        if (requestTags.contains(loadingTag)) {
            if (apiRespondData.isSuccess()) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(loadingTag);
                event.setStatus(LoadingEvent.STATUS_SUCCESS);
                event.setMsg(ViewUtils.getString(R.string.handover_success));
                BusProvider.getInstance().post(event);

            } else {

                // Loading is dismissed only on the failure branch.
                dismissLoading();

                if (apiRespondData.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(loadingTag);
                    event.setStatus(LoadingEvent.STATUS_FAIL);
                    event.setMsg(apiRespondData.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(loadingTag);
                    event.setStatus(LoadingEvent.STATUS_WARNING);
                    event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                    BusProvider.getInstance().post(event);
                }
            }
        }
    }


    /**
     * Acts on getCallBackCode. Success and warning both store the handover through HandoverDao
     * using logoutDatetime. When the insert returns zero or more, cashier data is saved under that
     * value, with flag 1 after success and 0 after a warning. Any other callback code is ignored.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        switch (event.getCallBackCode()) {
            case LoadingEvent.CALL_BACK_SUCCESS:
                // For the two company values checked below, the payment-equipment screen opens;
                // otherwise finishHandover runs at once.
                long saveRes = HandoverDao.getInstance().insertHandover(1, logoutDatetime);
                if (saveRes > -1) {
                    CashierData.saveCashierData(saveRes, 1);
                }
                // vellerelERP、lakala 需跳转支付设备页面
                if (AppSettings.company.equals("vellerelERP") || AppSettings.company.equals("lakala")) {
                    PayEquipmentLauncher.openPayEquipment(this);
                } else {
                    finishHandover();
                }
                break;

            case LoadingEvent.CALL_BACK_FAIL:
                // Clearing the dialog reference lets the handover button start a new attempt.
                loadingDialog = null;
                break;

            case LoadingEvent.CALL_BACK_WARNING:
                long offlineSave = HandoverDao.getInstance().insertHandover(1, logoutDatetime);
                if (offlineSave > -1) {
                    CashierData.saveCashierData(offlineSave, 0);

                }
                if (AppSettings.company.equals("vellerelERP") || AppSettings.company.equals("lakala")) {
                    PayEquipmentLauncher.openPayEquipment(this);
                } else {
                    finishHandover();
                }
                break;
        }
    }

    /**
     * 构建额外类型的支付手段
     *
     * @param payment 支付数据
     * @return 转换后的数据
     */
    private CashierListData buildExtraPayItem(CashierTicketPayment payment) {
        int code = payment.getSdkCustomerPayMethod().getCode();
        // Only these four codes yield a row, and only for a non-zero amount. A zero amount falls
        // out of the switch and returns null, and the caller skips null.
        switch (code) {
            case 39:
            case 40:
            case 41:
            case -193:
                BigDecimal amount = payment.getAmount();
                if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    CashierListData item2 = new CashierListData();
                    item2.setName(payment.getSdkCustomerPayMethod().getName());
                    item2.setAmount(amount);
                    return item2;
                }

        }

        return null;
    }
}
