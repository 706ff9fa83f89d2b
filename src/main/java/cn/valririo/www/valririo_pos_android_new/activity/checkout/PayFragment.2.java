package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DiscountUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {

    @Bind(R.id.original_amount_tv)
    AlignTextView originalAmountTv;
    @Bind(R.id.discount_amount_et)
    AlignTextView discountAmountEt;
    @Bind(R.id.pay_method_1_et)
    AlignTextView payMethod1Et;
    @Bind(R.id.discount_tv)
    AlignTextView discountEt;
    @Bind(R.id.coupon_amount_et)
    AlignTextView couponAmountEt;
    @Bind(R.id.pay_method_2_et)
    AlignTextView payMethod2Et;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    @Bind(R.id.surcharge_amount_tv)
    TextView surchargeAmountTv;
    @Bind(R.id.real_take_et)
    TextView realTakeEt;
    @Bind(R.id.use_point_tv)
    TextView usePointTv;
    @Bind(R.id.ex_point_ll)
    LinearLayout exPointLl;
    @Bind(R.id.real_take_ll)
    LinearLayout realTakeLl;

    private PayMethodAdapter payMethodAdapter;

    private BigDecimal cannotDiscountAmount = BigDecimal.ZERO;
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    private BigDecimal payMethod1Amount;
    private BigDecimal payMethod2Amount = BigDecimal.ZERO;
    private BigDecimal payableAmount = BigDecimal.ZERO;
    private BigDecimal prepaidCardAmount = BigDecimal.ZERO;
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;

    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
    private float exchangedPoint = 0.0F;

    private SellingManager sellingManager;

    private boolean serviceFeeApplied = false;
    private SalesSession salesSession;
    private BigDecimal surchargeAmount = BigDecimal.ZERO;
    private BigDecimal originalAmount;
    private BigDecimal discount = NumberUtil.DEFAULT_DISCOUNT;
    private BigDecimal discountAmount;
    private boolean pointExchangeDisabled = false;
    private boolean memberPayDisabled;
    private boolean isCreditCustomer;

    /* 计算可折扣与不可折扣金额 */
    public void calculateAmountAboutDiscount() {
        LogUtil2.printLong("KKKKK caculateAmountAboutDiscount");
        // Both sums are rebuilt from zero so that repeated calls do not accumulate.
        cannotDiscountAmount = BigDecimal.ZERO;
        canDiscountAmount = BigDecimal.ZERO;
        for (Product product : salesSession.resultPlus) {
            // A discount-disabled product counts in full as non-discountable unless the customer
            // pass discount was applied to it. Other products add only their tag prices that opt
            // out of the discount.
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) && product.getSdkProduct().isDisableDiscountProduct()) {
                LogUtil2.printLong("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());
                cannotDiscountAmount = cannotDiscountAmount.add(product.getAmount());
            } else {
                List<SdkProductAttribute> tags = product.getTags();
                if (CollectionUtil.isNotEmpty(tags)) {
                    BigDecimal allTagPrice = BigDecimal.ZERO;
                    for (SdkProductAttribute tag : tags) {
                        BigDecimal tagPrice = NumberUtil.toBigDecimal(tag.getAttributeValue());
                        if (tagPrice.compareTo(BigDecimal.ZERO) != 0 && !tag.enjoyDiscount()) {
                            // Each non-discounted tag price is charged per unit. For example, a
                            // tag of 2 on qty 3 adds 6. Zero-priced tags are skipped.
                            allTagPrice = allTagPrice.add(tagPrice.multiply(product.getQty()));
                        }
                    }
                    LogUtil2.printLong("allTagPrice = " + allTagPrice);

                    cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice);
                }
            }
        }
        // Service and extra fees stay out of the discountable base unless fees are computed on the
        // discounted result. With no discount result, nothing is added.
        if (!AppSettings.serviceFeeBaseOnDiscountResult && salesSession.discountResult != null) {
            cannotDiscountAmount = cannotDiscountAmount.add(salesSession.discountResult.getServiceFee()).add(salesSession.discountResult.getExtraFee());
        }
        // The rest of the session amount is discountable. For example, an amount of 100 with 30
        // non-discountable gives 70.
        canDiscountAmount = salesSession.amount.subtract(cannotDiscountAmount);

        LogUtil2.printLong("KKKKKK cannotDiscountAmount = " + cannotDiscountAmount + ", canDiscountAmount = " + canDiscountAmount);
    }

    private void setPayData() {
        // payMethod1Amount, originalAmount and discountAmount have no initial value and must be
        // set before this runs.
        LogUtil2.printLong("setPayData originalAmount = " + originalAmount);
        // 设置附加费
        if (surchargeAmount.compareTo(BigDecimal.ZERO) != 0) {
            String surchargeText = getString(R.string.pay_surcharge_amount, NumberUtil.format(surchargeAmount));
            surchargeAmountTv.setText(surchargeText);
            surchargeAmountTv.setVisibility(View.VISIBLE);
        } else {
            surchargeAmountTv.setVisibility(View.GONE);
        }

        if (sellingManager.relatedPrepay && salesSession.prepayTicket != null) {
            // 关联预售单
            if (surchargeAmountTv.getVisibility() == View.GONE) {
                surchargeAmountTv.setVisibility(View.VISIBLE);
                surchargeAmountTv.setText(getString(R.string.pay_prepay_amount, Constants.currencySymbol + NumberUtil.format(salesSession.prepayTicket.getAmount())));
            }
        }

        // Runs last on the shared label, so a positive prepaid card amount overwrites both the
        // surcharge and the prepay text.
        if (prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(getString(R.string.prepaid_card_amount, Constants.currencySymbol + NumberUtil.format(prepaidCardAmount)));
        }

        originalAmountTv.setText(NumberUtil.format(originalAmount));
        couponAmountEt.setText(NumberUtil.format(originalAmount));
        discountAmountEt.setText(NumberUtil.format(discountAmount));
        // The real take is the sum of both method amounts. Change always starts at zero.
        realTakeEt.setText(NumberUtil.format(payMethod1Amount.add(payMethod2Amount)));

        payMethod1Et.setText(NumberUtil.format(payMethod1Amount));
        payMethod2Et.setText(NumberUtil.format(payMethod2Amount));
        discountEt.setText(NumberUtil.format(DiscountUtil.toDisplayDiscount(discount)));
        changeTv.setText(NumberUtil.format(BigDecimal.ZERO));

        updateCustomerDisplay(BigDecimal.ZERO, payMethod1Amount.add(payMethod2Amount), discountAmount, "s2");
        sendClientDisplayPayment("s2");
    }

    private void resetPayMethod() {
        realTakeLl.performClick();
        exchangedPoint = 0.0F;

        // 在初始获取客户信息后，初始化支付方式和设置使用积分时，重置为0
        salesSession.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        usePointTv.setVisibility(View.GONE);

        // The point exchange row appears only when all of these hold: member pay is allowed,
        // points are enabled with exchange type 1, some exchange amount is configured, the member
        // has positive points and exchange is not disabled. INVISIBLE keeps its space in the
        // layout.
        if (!memberPayDisabled && GlobalState.pointSetting != null && GlobalState.pointSetting.getEnable() == 1 && GlobalState.pointSetting.getPointExchangeType() == 1
                && (GlobalState.pointSetting.getPointExchangeAmount().compareTo(BigDecimal.ZERO) > 0 || CollectionUtil.isNotEmpty(GlobalState.pointExchangeAmounts))
                && salesSession.loginMember != null && salesSession.loginMember.getPoint().signum() > 0 && !pointExchangeDisabled) {
            exPointLl.setVisibility(View.VISIBLE);
        } else {
            exPointLl.setVisibility(View.INVISIBLE);
        }

        // A nonzero sellTicketUid reuses the first recorded ticket payment, so ticketPayments must
        // hold at least one entry. The list and the combine box are locked even when no method
        // code matches.
        if (sellingManager.sellTicketUid != 0) {
            SdkTicketPayment ticketPayment = sellingManager.ticketPayments.get(0);
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod customerPayMethod = payMethods.get(i);
                if (customerPayMethod.getCode().equals(ticketPayment.getPayMethodCode())) {
                    selectPayMethod(i);
                    break;
                }
            }

            payMethodRv.setEnabled(false);
            combinePayCb.setEnabled(false);
        } else {
            if (salesSession.loginMember != null) {
                selectCustomerDefaultPayMethod();
            } else {
                if (payMethods != null && payMethods.size() > 0) {
                    LogUtil2.printLong("resetDefault = " + payMethods.get(0).getCode());

                    // Without a member, the first method is preselected unless its code is 48, in
                    // which case the second is used. If that is the only method, the list is
                    // hidden and a non-closable dialog leaves the screen on every outcome.
                    if (payMethods.get(0).getCode() != 48) {
                        selectPayMethod(0);
                    } else {
                        if (payMethods.size() > 1) {
                            selectPayMethod(1);
                        } else {
                            payMethodRv.setVisibility(View.INVISIBLE);

                            WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.payment_null_toast);
                            warningDialog.setSingleButton(true);
                            warningDialog.setClosable(false);
                            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onConfirmCancel() {
                                    getActivity().onBackPressed();
                                }

                                @Override
                                public void onResult(Intent data) {
                                    getActivity().onBackPressed();
                                }

                                @Override
                                public void onSkipCancel() {
                                    getActivity().onBackPressed();
                                }
                            });
                            warningDialog.showInFragment(this);
                        }
                    }
                }
            }
        }
    }


    private void selectCustomerDefaultPayMethod() {
        /* 会员可用余额 */
        BigDecimal realBalance = salesSession.loginMember.getMoney();

        BigDecimal voucherMoney = BigDecimal.ZERO;

        // Positive member money is topped up with the shopping card equivalent. Zero or negative
        // money is ignored, and only the card equivalent counts. For example, 50 and 20 give 70,
        // while 0 and 20 give 20. voucherMoney is always zero here.
        if (realBalance.compareTo(BigDecimal.ZERO) > 0) {
            realBalance = realBalance.add(equivalentShoppingCardMoney);
        } else {
            realBalance = equivalentShoppingCardMoney.add(voucherMoney);
        }

        LogUtil2.printLong("realBalance = " + realBalance);

        if (!memberPayDisabled && payableAmount.compareTo(realBalance) > 0) {
            isCreditCustomer = salesSession.loginMember.getCredit() == 1;
            // Credit customers and label preview mode skip the shortfall handling and fall through
            // to the default selection below.
            if (!isCreditCustomer && !AppSettings.enableLabelPreview) {
                if (realBalance.compareTo(BigDecimal.ZERO) > 0 && !hasSurchargeMethod()) {
                    showToastRes(R.string.customer_balance_not_enough_combine_pay);
                    // There is no return when combine pay is already checked, so the default
                    // selection below still runs.
                    if (!combinePayCb.isChecked()) {
                        combinePayCb.performClick();
                        return;
                    }
                } else {
                    // With no balance, or when a surcharge method exists, the first method whose
                    // code is not 2 is chosen instead.
                    for (int i = 0; i < payMethods.size(); i++) {
                        SdkCustomerPayMethod payMethod = payMethods.get(i);
                        if (payMethod.getCode() != 2) {
                            selectPayMethod(i);
                            return;
                        }
                    }
                }
            }
        }

        // 已选中的支付方式中优先使用编码为19的支付方式
        int defPNdex = -1;
        // Keeps the first selected position whose method code is 19. If the last selected entry is
        // reached without a match, or nothing is selected, the result is -1.
        for (int index = 0; index < payMethodAdapter.getSelectedPositions().size(); index++) {
            defPNdex = (int) payMethodAdapter.getSelectedPositions().get(index);
            SdkCustomerPayMethod pm = payMethods.get(defPNdex);
            if (pm.getCode() == 19) {
                break;
            }
            if (index == payMethodAdapter.getSelectedPositions().size() - 1) {
                defPNdex = -1;
            }
        }

        if (defPNdex > -1) {
            selectPayMethod(defPNdex);
        } else {
            defPNdex = 0;
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(i);
                if (payMethod.getCode() == 2) {
                    defPNdex = i;
                    break;
                }
            }

            // Falls back to the code 2 method, or to position 0 when no method has that code. With
            // combine pay on, the first method not coded 2 is selected as well.
            selectPayMethod(defPNdex);
            if (combinePayCb.isChecked()) {
                for (int i = 0; i < payMethods.size(); i++) {
                    SdkCustomerPayMethod payMethod = payMethods.get(i);
                    if (payMethod.getCode() != 2) {
                        selectPayMethod(i);
                        return;
                    }
                }
            }
        }
    }

    private void selectPayMethod(int payTypePosition) {
        // Selection does nothing while the fragment is inactive or before the adapter exists.
        if (!isFragmentActive()) {
            return;
        }
        if (payMethodAdapter != null) {
            payMethodAdapter.selectPosition(payTypePosition);
        }
    }

    private void startCheckout() {
        showDefaultLoading();

        // A null delivery type is treated like a current-only checkout.
        if (sdkTicketDeliveryType == null || sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
            // 仅结账
            sellingManager.checkout();
        } else {
            // 存在配送
            sellingManager.checkoutWithDelivery();
        }
    }

    private void checkoutWithServiceFee() {
        LogUtil2.logError("chl", "serviceFeeRate >>> " + GlobalState.userOption.getServiceFeeRate());
        // Does nothing, not even show the loading indicator, unless the service fee rate is
        // positive. serviceFeeApplied is set before checkout starts.
        if (GlobalState.userOption.getServiceFeeRate().compareTo(BigDecimal.ZERO) > 0) {
            serviceFeeApplied = true;

            showDefaultLoading();

            // Unlike startCheckout, this does not handle a null delivery type, so the field must
            // be non-null here.
            if (sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
                // 仅结账
                sellingManager.checkout();
            } else {
                // 存在配送
                sellingManager.checkoutWithDelivery();
            }
        }
    }

}
