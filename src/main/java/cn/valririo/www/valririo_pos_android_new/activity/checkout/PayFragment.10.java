package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.Bind;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.ExternalPayment;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.RechargeDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    @Bind(R.id.discount_tv)
    AlignTextView discountEt;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    private WarningDialogFragment errorDialog;
    private NetWarningDialog networkErrorDialog;
    private PopupWindow discountPopup;
    private BigDecimal discount = NumberUtil.DEFAULT_DISCOUNT;
    private BigDecimal discountAmount;
    private BigDecimal payableAmount = BigDecimal.ZERO;
    private BigDecimal firstPayAmount;
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    private BigDecimal originalAmount;
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    private SalesSession checkoutData2;
    private List<CustomerPromotionCoupon> promotionCoupons;
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private boolean checkoutStarted = false;
    private boolean exPointApplied = false;
    private boolean couponApplied2 = false;
    private String localOrderNo;
    private String onlinePayCode;
    private LoadingDialog loadingDialog;
    private PayMethodAdapter payMethodSelector;
    private CheckoutKeyboardFragment keyboardFragment;
    private TicketUtil payOrder;
    private SdkCustomerPayMethod selectedPayMethod = null;
    /**
     * Local copy of the global rounding, restored when an ordinary discount is picked.
     */
    private RoundingType roundingType = GlobalState.roundingType;
    private boolean isOnlinePaying = false;
    private Integer lowestDiscount;
    private boolean prepayMode = false;

    private boolean changeSaveSkipped = false;
    private BigDecimal changeSave = BigDecimal.ZERO;
    private int inputType;
    private boolean balanceCheckDisabled;
    private boolean generalOpenPayChecked;
    private boolean isKeyboardShown;
    private boolean needCustomerPassword;
    private boolean useCredit;
    private boolean isEditingAmount;

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag2 = loadingEvent.getTag();

        if (tag2 == null) {
            return;
        }

        if (tag2.equals(tag + "waitPay")) {
            // Receipts print and pending receipts flush before the screen is finished. When not
            // resumed, the event is kept on the fragment instead.
            if (loadingEvent.getCallBackCode() == 1) {
                if (payOrder != null) {
                    payOrder.printReceipts();
                }
                ManagerHangReceipt.flushPendingReceipts();
                if (isResumed) {
                    finishSaveTicket();
                } else {
                    this.loadingEvent = loadingEvent;
                }
            } else if (loadingEvent.getCallBackCode() == 2) {
                // The flag is cleared and the UI re-enabled so checkout can be started again.
                checkoutStarted = false;
                enableCheckoutUi();
            }
        } else if (tag2.equals(tag + "onlinePay") || tag2.equals(tag + "generalCodeCheckRequest")) {
            if (loadingEvent.getCallBackCode() == 1) {
                exPointApplied = true;
                onlinePayCode = null;
                InputEvent event = new InputEvent();
                event.setType(4);
                event.setData("OK");
                onKeyboardEvent(event);
            } else if (loadingEvent.getCallBackCode() == 2) {
                onlinePayCode = null;
                keyboardFragment.enableKeyboard();
            } else if (loadingEvent.getActionCode() == 3) {
                startOnlinePay(30);
            } else if (loadingEvent.getActionCode() == 5) {
                showTradeNoInputDialog(tag2);
            } else if (loadingEvent.getActionCode() == 1) {
                errorDialog = WarningDialogFragment.ofMessageRes(R.string.online_cancel_warning);
                errorDialog.setClosable(false);
                errorDialog.setCancelText(getString(R.string.online_pay_cancel));
                errorDialog.setOkText(getString(R.string.online_pay_continue));
                errorDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // Continuing drops the pending request and its tag before a new online
                        // payment starts with 0.
                        PosApplication.getRequestQueue().cancelAll(tag2);
                        handlerTags.remove(tag2);
                        startOnlinePay(0);
                    }

                    @Override
                    public void onSkipCancel() {

                    }

                    @Override
                    public void onConfirmCancel() {
                        // Cancelling issues a cancel request under a new tag, which is added to
                        // handlerTags so a network error can cancel it too.
                        PosApplication.getRequestQueue().cancelAll(tag2);
                        handlerTags.remove(tag2);

                        loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel",
                                ViewUtils.getString(R.string.cancel));
                        loadingDialog.showInFragment(PayFragment.this);

                        queryPayResult();
                        addHandlerTag(tag + "onlinePayCancel");
                    }
                });
                errorDialog.showInFragment(this);
            }
        } else if (tag2.equals(tag + "onlinePayCancel")) {
            LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            int suc = loadingEvent.getCallBackCode();
            if (suc == 1) {
                // A confirmed cancel gets a new pre-ticket uid before the keyboard is re-enabled.
                initPreTicketUid();
                keyboardFragment.enableKeyboard();
                onlinePayCode = null;
            } else if (suc == 2) {
                keyboardFragment.enableKeyboard();
                onlinePayCode = null;
            } else if (suc == 4) {
                exPointApplied = true;
                onlinePayCode = null;
                InputEvent event = new InputEvent();
                event.setType(4);
                event.setData("OK");
                onKeyboardEvent(event);
            }
        } else if (tag2.equals(tag + "customerRecharge")) {
            if (loadingEvent.getCallBackCode() == 1) {
                // 找零存入会员余额
                checkoutData2.loginMember.setMoney(checkoutData2.loginMember.getMoney().add(changeSave));
                SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                payMethod.setName("现金");
                payMethod.setDisplayNameId(R.string.pay_type_cash);
                payMethod.setApiName("现金");
                payMethod.setCode(1);
                GlobalState.cashierData.chargeCustomerMoney(changeSave, BigDecimal.ZERO, payMethod);

                // 充值完成，直接结账
                changeSaveSkipped = true;

                InputEvent event = new InputEvent();
                event.setType(4);
                event.setData("OK");
                onKeyboardEvent(event);
            }
        }
    }

    private void queryPayResult() {
        if (generalOpenPayChecked) {
            if (localOrderNo != null) {
                OnlinePaymentService.cancelPaymentByOrder(localOrderNo, null, null, tag);
            } else {
                OnlinePaymentService.cancelPaymentByOrder(null, Long.valueOf(GlobalState.checkoutContext.externalOrderNo),
                        selectedPayMethod.getCode(), tag);
            }
        } else {
            OnlinePaymentService.cancelOnlinePayment(GlobalState.checkoutContext.externalOrderNo + "", null, tag);
        }
    }

    /**
     * 小票中的优惠券信息发生变化
     */
    @Subscribe
    public void onSaleEvent(SaleEvent event) {
        if (event.getType() == 2) {
            // The coupons are copied into this fragment's own list rather than shared with the
            // session. An empty session list resets coupon state.
            if (ListUtil.isNotEmpty(checkoutData2.promotionCoupons)) {
                couponApplied2 = true;
                if (promotionCoupons == null) {
                    promotionCoupons = new ArrayList<>();
                } else {
                    promotionCoupons.clear();
                }
                promotionCoupons.addAll(checkoutData2.promotionCoupons);
                updateCouponVisibility();
            } else {
                resetCoupon();
                updateCouponVisibility();
            }

            inputType = 6;
        }
    }

    private void showNetworkError() {
        // Only one network error dialog is shown at a time.
        if (networkErrorDialog != null && networkErrorDialog.isAdded()) {
            return;
        }

        isKeyboardShown = false;
        networkErrorDialog = NetWarningDialog.newInstance();
        networkErrorDialog.setCallback(new BaseDialogFragment.DialogCallback() {

            @Override
            public void onResult(Intent data) {
                // 取消所有进行中的请求
                for (String handlerTag : handlerTags) {
                    LogUtil2.printLong("showNetError tag = " + handlerTag);
                    PosApplication.getRequestQueue().cancelAll(handlerTag);
                }
                handlerTags.clear();

                isKeyboardShown = true;
                // Starts the five-minute window that onDeviceChange measures before reporting
                // failure.
                lastTicketId = System.currentTimeMillis();
                networkErrorDialog.dismiss();
                showLoadingRes(R.string.checking_network);
            }

            @Override
            public void onSkipCancel() {
                startOnlinePay(30);
            }

            @Override
            public void onConfirmCancel() {
                startOnlinePay(30);
            }
        });
        networkErrorDialog.showInFragment(this);
    }

    private long lastTicketId;

    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        LogUtil2.printLong("onDeviceChange event = " + event);
        if (event.getDevice() == 5) {
            final int type = event.getType();

            // Runs on the main thread through the root view. Only events for device 5 reach here,
            // and only while resumed.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (isResumed) {
                        // Type 1 retries the payment only while this fragment is waiting on the
                        // network check.
                        if (type == 1) {
                            if (isKeyboardShown) {
                                hideLoading();
                                isKeyboardShown = false;

                                startOnlinePay(30);
                            }
                        } else {
                            if (isKeyboardShown) {
                                // lastTicketId holds a millisecond time, not an id. It starts at
                                // 0, so before the first retry confirmation this five-minute test
                                // passes on the first event that is not type 1.
                                if (System.currentTimeMillis() - lastTicketId > 5 * 60 * 1000) {
                                    hideLoading();
                                    showToastRes(R.string.online_pay_fail);
                                    if (isResumed) {
                                        showNetworkError();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void onPaySuccess(final ExternalPayment externalPayment) {
        // The flag and the disabled UI block a second submission while this payment is recorded.
        checkoutStarted = true;
        disableCheckoutUi();

        // 在线支付成功，金额变化
        final String paymethodName = externalPayment.paymethod;
        BigDecimal allPayAmount = firstPayAmount.add(secondPayAmount);
        // With first 80, second 20 and discount 10, the display gets 90, 100 and 10.
        // discountAmount must already be set here.
        updateCustomerDisplay(allPayAmount.subtract(discountAmount), allPayAmount, discountAmount, "s4");
        List<SdkTicketPayment> sdkTicketPayments = buildTicketPayments(null);

        // Prepay mode hands on only the first payment, with customer uid 0 when no member is
        // logged in, then leaves the screen without submitting.
        if (prepayMode) {
            PrepayEvent prepayEvent = new PrepayEvent();
            prepayEvent.setType(0);
            prepayEvent.setSdkTicketPayment(sdkTicketPayments.get(0));
            prepayEvent.setCustomerUid(checkoutData2.loginMember == null ? 0 : checkoutData2.loginMember.getUid());
            BusProvider.getInstance().post(prepayEvent);

            getActivity().onBackPressed();
        } else {
            submitPayment(sdkTicketPayments);
        }
    }

    private void showDiscountPopup() {
        String originalDiscount = discountEt.getText().toString();

        // A blank field selects the neutral item: 0 when discounting by reduction, 100 otherwise.
        if (StringUtils.isBlank(originalDiscount)) {
            if (KeyboardUtil.isDiscountByReduction()) {
                originalDiscount = "0";
            } else {
                originalDiscount = "100";
            }
        }

        LogUtil2.printLong("showRecommondDiscount originalDiscount = " + originalDiscount);
        discountPopup = new ActivityPopupWindow();
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.checkout_pop_discount, null);
        final GridView recommondDisGv = (GridView) baseView.findViewById(R.id.discount_gv);
        recommondDisGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View itemView, final int position, long id) {
                if (position == GlobalState.dstValues.length - 1) {
                    if (!NumberUtil.isZero(checkoutData2.amount)) {
                        // intValue truncates, so 123.45 becomes 123. Original, discount and
                        // payable amounts are all set to that whole value.
                        BigDecimal originalAmount2 = new BigDecimal(checkoutData2.amount.intValue());

                        originalAmount = originalAmount2;
                        discountAmount = originalAmount2;
                        payableAmount = originalAmount2;

                        // 移除优惠立刻结账
                        if (secondPayAmount.compareTo(BigDecimal.ZERO) > 0) {
                            secondPayAmount = originalAmount2.subtract(firstPayAmount);
                        } else {
                            firstPayAmount = originalAmount2;
                        }

                        inputType = 6;
                        updatePayUi("s2");
                        isOnlinePaying = true;
                        // Rounding is forced on both the local copy and the global. Any other grid
                        // item restores the global from the local copy.
                        roundingType = GlobalState.roundingType = RoundingType.WIPE_ZERO_JIAO;
                        goToNextStep();

                        // inputType is 6 only while the UI is refreshed and the next step runs,
                        // then returns to 1.
                        inputType = 1;
                    }
                    discountPopup.dismiss();
                } else {
                    GlobalState.roundingType = roundingType;
                    final String buttonStr = GlobalState.dstValues[position];
                    discount = NumberUtil.parse(buttonStr, NumberUtil.DEFAULT_DISCOUNT);
                    if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
                        showToast(getString(R.string.lowest_discount_warning, String.valueOf(lowestDiscount),
                                NumberUtil.format(discount)));
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222222);
                        cashierAuthDialog.setThreshold(discount);
                        cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier cashier) {
                                lowestDiscount = cashier.getLowestDiscount();
                                // Re-clicking the same position re-runs the lowest-discount check
                                // with the verified cashier's limit. If that limit is still above
                                // the chosen discount, the auth dialog appears again.
                                recommondDisGv.performItemClick(null, position, 0L);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        cashierAuthDialog.showInFragment(PayFragment.this);
                        return;
                    }
                    // Normalizing happens after the lowest-discount check, which compares the
                    // parsed button value.
                    discount = KeyboardUtil.normalizeDiscount(discount);
                    discountEt.setText(buttonStr);
                    // The expected total is cleared so the entire discount drives the new total.
                    checkoutData2.expectedEntireTotal = null;
                    checkoutData2.entireDiscount = discount;

                    // 重置积分使用
                    checkoutData2.payPoint = BigDecimal.ZERO;
                    LogUtil2.printLong("sellingData.payPoint = " + checkoutData2.payPoint);
                    discountPopup.dismiss();

                    applyMemberDiscount();
                    goToNextStep();
                }
            }
        });

        DiscountAdapter adapter = new DiscountAdapter();
        adapter.setSelectedText(originalDiscount);
        recommondDisGv.setAdapter(adapter);

        // 计算弹窗宽度
        int[] location = new int[2];
        discountLl.getLocationOnScreen(location);
        Point point = KeyboardUtil.getScreenSize(getActivity());
        // The popup spans from the left edge of discountLl to 50dp short of the screen's right
        // edge.
        int width = point.x - location[0] - ViewUtils.dpToPx(50);

        discountPopup.setContentView(baseView);
        discountPopup.setWidth(width);
        discountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        discountPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(android.R.color.transparent)));
        discountPopup.setOutsideTouchable(true);

        discountPopup.showAsDropDown(discountLl);
    }

    private void checkCustomerPayAuth() {
        needCustomerPassword = false;
        // A password is needed only when the option equals 1 and the member has a non-blank
        // password.
        if (GlobalState.userOption.getCustomerPayAuth() == 1 && checkoutData2.loginMember != null
                && !StringUtils.isBlank(checkoutData2.loginMember.getPassword())) {
            needCustomerPassword = true;
        }
    }

    /**
     * 检查会员余额是否足够，不足时切换支付方式或弹出充值提示
     */
    private boolean checkCustomerBalance(BigDecimal needBalance, BaseDialogFragment.DialogCallback callback) {
        if (needBalance == null) {
            needBalance = BigDecimal.ZERO;
            List<Integer> selectedPositions = payMethodSelector.getSelectedPositions();
            // With combined payment and one method selected, balance covers the rest: payable 100,
            // first 60 → 40. With two selected, it covers the first part. Otherwise it covers the
            // whole payable.
            if (combinePayCb.isChecked()) {
                if (selectedPositions.size() == 1) {
                    needBalance = payableAmount.subtract(firstPayAmount);
                } else if (selectedPositions.size() == 2) {
                    needBalance = firstPayAmount.add(BigDecimal.ZERO);
                }
            } else {
                needBalance = payableAmount.add(BigDecimal.ZERO);
            }
        }
        LogUtil2.printLong("needBalance = " + needBalance);
        boolean balanceOnly = isBalanceOnly();
        BigDecimal money = checkoutData2.loginMember.getMoney();
        BigDecimal realBalance = BigDecimal.ZERO;
        // A negative member balance never adds to the usable balance. Outside balance-only mode,
        // the shopping-card equivalent is added as well.
        if (!balanceOnly) {
            if (money.compareTo(BigDecimal.ZERO) > 0) {
                realBalance = money.add(equivalentShoppingCardMoney);
            } else {
                realBalance = equivalentShoppingCardMoney.add(BigDecimal.ZERO);
            }
        } else if (money.compareTo(BigDecimal.ZERO) > 0) {
            realBalance = money;
        }
        LogUtil2.printLong("realBalance = " + realBalance);
        if (!balanceCheckDisabled && needBalance.compareTo(realBalance) > 0) {
            useCredit = checkoutData2.loginMember.getCredit() == 1;
            if (!useCredit && !AppSettings.rechargeOnShortBalance) {
                // Nothing usable, or a surcharge on code 2, switches straight to the first method
                // whose code is not 2. The result is false even when no such method exists.
                if (realBalance.compareTo(BigDecimal.ZERO) <= 0 || customerPayHasSurcharge()) {
                    // 切换到第一个非余额支付方式
                    for (int i = 0; i < payMethods.size(); i++) {
                        if (payMethods.get(i).getCode() != 2) {
                            selectPayMethod(i);
                            return false;
                        }
                    }
                    return false;
                }
                // Combined payment is switched on once, with a non-balance method picked. If it is
                // already on, the result is false with no message.
                if (!combinePayCb.isChecked()) {
                    combinePayCb.performClick();
                    for (int i = 0; i < payMethods.size(); i++) {
                        if (payMethods.get(i).getCode() != 2) {
                            selectPayMethod(i);
                            break;
                        }
                    }
                    showToastRes(R.string.customer_balance_not_enough_combine_pay);
                    return false;
                }
                return false;
            }
            if (money.compareTo(BigDecimal.ZERO) <= 0) {
                // A balance of zero or below is folded back in, so the recharge also covers any
                // debt. With money −20, a card equivalent of 50 and need 100: realBalance goes 50
                // → 30 and the recharge asked is 70.
                realBalance = realBalance.add(money);
            }
            BigDecimal rechargeAmount = needBalance.subtract(realBalance);
            LogUtil2.printLong("rechargeAmount = " + rechargeAmount);
            StringBuilder builder = new StringBuilder(16);
            builder.append(ViewUtils.getString(R.string.customer_balance_need_recharge,
                    Constants.currencySymbol + NumberUtil.format(rechargeAmount)));
            if (useCredit) {
                BigDecimal creditLimit = checkoutData2.loginMember.getCreditLimit();
                if (creditLimit != null && needBalance.compareTo(realBalance.add(creditLimit)) > 0) {
                    // Available credit is the limit less any existing debt. With limit 500 and
                    // money −120, 380 is shown.
                    BigDecimal availableCredit = money.compareTo(BigDecimal.ZERO) < 0 ? creditLimit.add(money) : creditLimit;
                    builder.append("，\n");
                    builder.append(ViewUtils.getString(R.string.credit_limit_not_enough,
                            NumberUtil.format(creditLimit), NumberUtil.format(availableCredit)));
                    useCredit = false;
                }
            }
            RechargeDialog rechargeDialog = RechargeDialog.newInstance(builder.toString());
            rechargeDialog.setCreditEnabled(useCredit);
            rechargeDialog.setBalance(realBalance);
            rechargeDialog.setSurchargeEnabled(customerPayHasSurcharge());
            rechargeDialog.setCallback(callback);
            rechargeDialog.showInFragment(this);
            // Whenever the recharge dialog is shown the result is false. Its outcome arrives only
            // through the callback.
            return false;
        }
        return true;
    }

    /**
     * The first method with code 2 decides. With none, there is no surcharge.
     */
    private boolean customerPayHasSurcharge() {
        for (int i = 0; i < payMethods.size(); i++) {
            if (payMethods.get(i).getCode() == 2) {
                return payMethods.get(i).hasSurcharge();
            }
        }
        return false;
    }

    @Override
    public void onFragmentResume() {
        LogUtil2.printLong("payFragment onFragmentResume");
        super.onFragmentResume();

        // Nothing is reapplied unless recalculation is enabled.
        if (!GlobalState.checkoutContext.isRecalcEnabled()) {
            return;
        }

        // A one-shot flag: the member is reapplied once after an amount edit.
        if (isEditingAmount) {
            isEditingAmount = false;
            applyLoginMember();
        }
    }
}
