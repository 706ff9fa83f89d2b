package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.alipayface.FaceAlipayPay;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopCustomerChangeSaveFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPasswordDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    private static final int INPUT_TYPE_FIRST = 0;
    private static final int INPUT_TYPE_SECOND = 1;
    private static final int INPUT_TYPE_BALANCE = 3;
    private static final int METHOD_COUNT_TWO = 2;
    private static final int METHOD_COUNT_ONE = 1;
    /**
     * Passed to CashierAuthDialog to tell the whole-order discount check apart from the
     * price-reduction check.
     */
    private static final long LOWEST_DISCOUNT_ENTIRE = 222222L;
    private static final long LOWEST_DISCOUNT_DETAIL = 222223L;
    private static final int TYPE_KEYBOARD_INPUT = 4;
    private static final String EVENT_OK = "OK";
    private static final String KEY_DEL = "DEL";
    private static final String KEY_ALL_DEL = "ALL_DEL";
    private static final String KEY_REMARK = "REMARK";

    private BigDecimal firstOriginalAmount;
    private TextView activeAmountView;
    @Bind(R.id.real_take_et)
    TextView realTakeEt;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;
    private List<SdkGuider> guiders;
    private boolean customerLoading = false;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    // 会员相关
    private List<CustomerPromotionCoupon> promotionCoupons;

    private int inputType = INPUT_TYPE_FIRST;
    private boolean couponPending = false;
    private BigDecimal baseAmount = BigDecimal.ZERO;
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    private BigDecimal firstPayAmount;
    private BigDecimal discount = NumberUtil.NO_DISCOUNT;
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    private BigDecimal payableAmount = BigDecimal.ZERO;
    private BigDecimal prepaidCardAmount = BigDecimal.ZERO;

    private SellingManager checkoutData;
    private SalesSession checkoutData2;

    // 支付方式集合
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private LoadingDialog loadingDialog;
    private boolean checkoutStarted = false;
    private boolean couponApplied = false;
    private boolean exPointApplied = false;
    /**
     * Both flags are read from AppSettings once, when the fragment is created. Later settings
     * changes do not reach this instance.
     */
    private boolean cashPayEnabled = !AppSettings.enableDoubleCheck;
    private boolean isSplitEnabled = !AppSettings.enableAutoPrintTicket;
    private SdkCustomerPayMethod selectedPayMethod = null;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private SdkTicketPayment ticketPayment = null;
    private boolean prepayMode = false;
    private boolean directCheckoutConfirmed = false;
    private boolean changeSaveSkipped = false;
    private ShoppingCardCost shoppingCardCost;
    private BigDecimal changeSave = BigDecimal.ZERO;
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;
    private boolean deferredPay;
    private BigDecimal maxAmountError;
    private BigDecimal maxPayMoney;
    private List<Long> selectedIds;
    private ImageView barcodeIv;
    private PayMethodAdapter payMethodSelector;
    private List<SyncUserTicketTag> enabledUserTicketTags;
    private boolean firstInput;
    private boolean customerCheckEnabled;
    private boolean creditEnabled;
    private boolean isTakeoutOrder;
    private boolean isAutoPrint;
    private boolean isCashBack;

    /**
     * Handles one keypad key for the amount field that has focus. OK runs the checkout checks in a
     * fixed order, and any check can stop the flow with a toast or dialog. Dialogs that resolve
     * send OK again through onKeyboardEvent, so the whole chain restarts from the top with the
     * updated flags. Nothing happens while activeAmountView is null.
     */
    private boolean handleKeyInput(String inputText) {
        LogUtil2.printLong("inputText = " + inputText);
        if (isLoading) {
            return false;
        }

        if (activeAmountView != null) {
            // With nothing discountable, every key is rejected while the first or second amount
            // has focus, including OK. Only the balance input gets past this.
            if (canDiscountAmount.compareTo(BigDecimal.ZERO) == 0) {
                if (inputType == INPUT_TYPE_FIRST) {
                    showToastRes(R.string.order_can_not_change_amount);
                    return false;
                } else if (inputType == INPUT_TYPE_SECOND) {
                    showToastRes(R.string.order_can_not_change_amount);
                    return false;
                }
            }

            switch (inputText) {
                case KEY_REMARK:
                    return true;

                case EVENT_OK:
                    // 防止重复点击导致重复启动
                    if (couponPending) {
                        return false;
                    }
                    couponPending = true;

                    if (handleBackAfterCheckout()) {
                        return false;
                    }

                    // 删除挂单
                    if (ListUtil.isNotEmpty(selectedIds)) {
                        showLoading("删除挂单中...");
                        SelfHangOrderSync.deleteHangOrderTemp(selectedIds.get(0), tag + "delHangOrderTemp");
                        addHandlerTag(tag + "delHangOrderTemp");
                        return false;
                    }

                    if (!directCheckoutConfirmed) {
                        LogUtil2.printLong("firstPay=" + firstPayAmount + "secondPay=" + secondPayAmount +
                                "prepaidCardAmount=" + prepaidCardAmount + "firstOriginalAmount=" + firstOriginalAmount +
                                "maxAmountError" + maxAmountError);
                        LogUtil2.printLong("firstPayadd=" + firstPayAmount.add(secondPayAmount).add(prepaidCardAmount));

                        // The entered amounts must match the order total within maxAmountError in
                        // both directions. Example: total 100.00, tolerance 0.05, first 60.00 +
                        // second 39.90 + prepaid 0 = 99.90. The gap of 0.10 exceeds 0.05, so the
                        // confirm dialog is shown. maxAmountError and maxPayMoney must be non-null
                        // here.
                        if (firstPayAmount.add(secondPayAmount).add(prepaidCardAmount).subtract(firstOriginalAmount)
                                .compareTo(maxAmountError) > 0 ||
                                firstOriginalAmount.subtract(
                                        firstPayAmount.add(secondPayAmount).add(prepaidCardAmount))
                                        .compareTo(maxAmountError) > 0) {

                            showDirectCheckoutDialog(getString(R.string.checkout_check),
                                    getString(R.string.checkout_check_desc));
                            return false;
                        }

                        if (this.discount.compareTo(maxPayMoney) < 0) {
                            showDirectCheckoutDialog(getString(R.string.discount_check),
                                    getString(R.string.discount_check_desc));
                            return false;
                        }
                    }

                    // 未设置整单折扣时，取优惠结果中的整单折扣
                    BigDecimal discount = this.discount;
                    // When no whole-order discount was entered, the first ENTIRE_DISCOUNT
                    // composite that differs from NO_DISCOUNT is taken. The inner break stops at
                    // that composite, and the outer break stops at the first basket item that
                    // supplied one.
                    if (discount.compareTo(NumberUtil.NO_DISCOUNT) == 0 && checkoutData2.discountResult != null) {
                        List<BasketItemDiscount> basketItemDiscounts = checkoutData2.discountResult.getBasketItemDiscounts();

                        if (basketItemDiscounts != null && ListUtil.isNotEmpty(basketItemDiscounts)) {
                            for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
                                List<DiscountComposite> discountComposites = basketItemDiscount
                                        .getDiscountComposites();

                                if (ListUtil.isNotEmpty(discountComposites)) {
                                    for (DiscountComposite discountComposite : discountComposites) {
                                        if (discountComposite != null && discountComposite.getDiscount().compareTo
                                                (NumberUtil.NO_DISCOUNT) != 0) {
                                            if (discountComposite.getDiscountType() == DiscountType.ENTIRE_DISCOUNT) {
                                                discount = discountComposite.getDiscount();
                                                break;
                                            }
                                        }
                                    }

                                    if (discount.compareTo(NumberUtil.NO_DISCOUNT) != 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Example: lowestDiscount 80 and an effective discount of 75 means 80 > 75, so
                    // cashier authorization is required before going on.
                    if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
                        showToast(getString(R.string.lowest_discount_warning, "" + lowestDiscount, NumberUtil.toAmountString
                                (this.discount)));

                        CashierAuthDialog cashierAuth = CashierAuthDialog.newInstance(LOWEST_DISCOUNT_ENTIRE);
                        cashierAuth.setThreshold(discount);
                        cashierAuth.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier cashier) {
                                // The authorizing cashier's limit replaces the current one, and OK
                                // is replayed so the check runs again against the new limit.
                                lowestDiscount = cashier.getLowestDiscount();

                                InputEvent inpuEvent = new InputEvent();
                                inpuEvent.setData(EVENT_OK);
                                onKeyboardEvent(inpuEvent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        cashierAuth.showInFragment(this);

                        return false;
                    }

                    BigDecimal takeAmount = NumberUtil.toBigDecimal(realTakeEt
                            .getText().toString());
                    if (takeAmount != null && lowestPrice != null) {
                        // The reduction is the order total minus the amount taken. Example: total
                        // 100.00, taken 90.00 gives a reduction of 10.00. With lowestPrice 5.00
                        // the reduction is larger, so authorization is required.
                        BigDecimal thrAmount = firstOriginalAmount.subtract(takeAmount);
                        if (lowestPrice.compareTo(thrAmount) < 0) {
                            showToast(getString(R.string.lowest_price_warning, "" + lowestPrice, NumberUtil.toAmountString
                                    (thrAmount)));

                            CashierAuthDialog cashierAuth = CashierAuthDialog.newInstance(LOWEST_DISCOUNT_DETAIL);
                            cashierAuth.setThreshold(thrAmount);
                            cashierAuth.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                @Override
                                public void onVerified(SdkCashier cashier) {
                                    lowestPrice = cashier.getLowestPrice();

                                    InputEvent inpuEvent = new InputEvent();
                                    inpuEvent.setData(EVENT_OK);
                                    onKeyboardEvent(inpuEvent);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            cashierAuth.showInFragment(this);

                            return false;
                        }
                    }

                    // The selector position n maps to an amount: n = 0 uses firstPayAmount, any
                    // other n uses secondPayAmount. Codes 2 and 19 need a logged-in member. Code
                    // 19 also needs a shopping card chosen, with a balance that covers its share.
                    List<Integer> indexList = payMethodSelector.getSelectedPositions();
                    SdkCustomerPayMethod payMethod = null;
                    for (int n = 0; n < indexList.size(); n++) {
                        payMethod = payMethods.get(indexList.get(n));
                        if (checkoutData2.loginMember == null) {
                            if (payMethod.getCode() == 2
                                    || payMethod.getCode() == 19) {
                                FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                                return false;
                            }
                        } else {
                            if (payMethod.getCode() == 19) {
                                if (shoppingCardCost == null) {
                                    selectShoppingCard();
                                    return false;
                                }

                                BigDecimal balance = BigDecimal.ZERO;
                                if (n == INDEX_FIRST) {
                                    balance = firstPayAmount;
                                } else {
                                    balance = secondPayAmount;
                                }

                                if (balance.compareTo(shoppingCardCost.getBalance()) > 0) {
                                    showToast(getString(R.string.shopping_card_balance_warn, NumberUtil.toAmountString
                                            (shoppingCardCost.getBalance())));
                                    return false;
                                }
                            }
                        }
                    }

                    if (this.discount.compareTo(BigDecimal.ZERO) < 0) {
                        showToast(ViewUtils.getString(R.string.order_can_not_less_than) + NumberUtil.toAmountString(baseAmount));
                        return false;
                    }

                    BigDecimal changeAmount = NumberUtil.toBigDecimal(changeTv.getText()
                            .toString());
                    if (changeAmount.signum() == -1) {
                        showToastRes(R.string.ticket_money_less);
                        return false;
                    }

                    // If either flag is off, OK always diverts to the ticket-tag or mark-number
                    // input and stops here. The rest of the flow runs only when both flags are on.
                    if (!isSplitEnabled || !cashPayEnabled) {
                        if (!isSplitEnabled && !cashPayEnabled) {
                            if (ListUtil.isNotEmpty(enabledUserTicketTags)) {
                                showTicketTagInput(0);
                            } else {
                                showMarkNoInput(0, 1);
                            }
                        } else if (!isSplitEnabled) {
                            if (ListUtil.isNotEmpty(enabledUserTicketTags)) {
                                showTicketTagInput(1);
                            } else {
                                showMarkNoInput(2, 1);
                            }
                        } else {
                            showMarkNoInput(1, 1);
                        }
                        return false;
                    }

                    BigDecimal shoppingCardAmount = BigDecimal.ZERO;
                    boolean paidByBalance = false;
                    boolean usesMembership = false;

                    // Only the first code-2 method whose amount is positive is counted, because
                    // the break ends the loop. Its amount becomes the balance to check.
                    for (int n = 0; n < indexList.size(); n++) {
                        Integer index = indexList.get(n);
                        payMethod = payMethods.get(index);
                        if (payMethod.getCode() == 2) {
                            if (n == INDEX_FIRST && firstPayAmount.compareTo(BigDecimal.ZERO) > 0) {
                                paidByBalance = true;
                                shoppingCardAmount = shoppingCardAmount.add(firstPayAmount);
                                usesMembership = true;
                                break;
                            } else if (n == INDEX_SECOND && secondPayAmount.compareTo(BigDecimal.ZERO) > 0) {
                                paidByBalance = true;
                                shoppingCardAmount = shoppingCardAmount.add(secondPayAmount);
                                usesMembership = true;
                                break;
                            }
                        }
                    }

                    // 会员商品检查
                    if (!usesMembership) {
                        for (Product product : checkoutData2.resultPlus) {
                            if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                                usesMembership = true;
                            }
                        }
                    }

                    // The member is refreshed from the server before going on, and OK returns
                    // here. This happens only while customerLoading is false and the setting is
                    // on.
                    if (!customerLoading && usesMembership && customerCheckEnabled) {
                        if (ensureLoggedIn()) {
                            showLoadingRes(R.string.customer_refrush);
                            String doLoginTag = tag + "searchCustomers";
                            CustomerApi.queryCustomerByUid("" + checkoutData2.loginMember.getUid(), doLoginTag);
                            addHandlerTag(doLoginTag);
                        }
                        return true;
                    }

                    // The balance check is skipped once deferredPay is set. When credit is
                    // allowed, cancelling the balance dialog sets deferredPay and replays OK, so
                    // the next pass continues past this block.
                    if (usesMembership && shoppingCardAmount.compareTo(BigDecimal.ZERO) > 0 && !deferredPay) {
                        if (!checkBalance(shoppingCardAmount, new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirmCancel() {
                                if (creditEnabled) {
                                    deferredPay = true;
                                    InputEvent inpuEvent = new InputEvent();
                                    inpuEvent.setType(TYPE_KEYBOARD_INPUT);
                                    inpuEvent.setData(EVENT_OK);
                                    onKeyboardEvent(inpuEvent);
                                } else {
                                    clearLoginState();
                                }
                            }

                            @Override
                            public void onResult(Intent intent) {
                                if (intent == null) {
                                    FragmentNavigator.openCustomerDetail((BaseActivity) getActivity(), checkoutData2
                                            .loginMember);
                                } else {
                                    if (!combinePayCb.isChecked()) {
                                        combinePayCb.performClick();
                                    }
                                }
                            }

                            @Override
                            public void onSkipCancel() {
                            }
                        })) {
                            return false;
                        }
                    }

                    if (isTakeoutOrder && usesMembership) {
                        // Rapid repeat taps are ignored so the customer panel is not opened twice.
                        if (KeyboardUtil.isFastClick()) {
                            return true;
                        }
                        CustomerPasswordDialog.PasswordDialogListener listener =
                                new CustomerPasswordDialog.PasswordDialogListener() {
                                    @Override
                                    public void onPasswordVerified() {
                                        // The flag is cleared on success so this password step is
                                        // not shown again.
                                        isTakeoutOrder = false;
                                        handleKeyInput(EVENT_OK);
                                        couponPending = false;
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                };
                        FragmentNavigator.showCustomerPanel((BaseActivity) getActivity(), checkoutData2.loginMember, listener);
                        return true;
                    }

                    // This password prompt is skipped when member balance is one of the payments,
                    // because that path was already confirmed by the balance checks above.
                    if (AppSettings.enableRefundCheck && isAutoPrint && !paidByBalance
                            && checkoutData2.loginMember != null) {
                        if (KeyboardUtil.isFastClick()) {
                            return true;
                        }

                        CustomerPasswordDialog.PasswordDialogListener listener =
                                new CustomerPasswordDialog.PasswordDialogListener() {
                                    @Override
                                    public void onPasswordVerified() {
                                        isAutoPrint = false;
                                        handleKeyInput(EVENT_OK);
                                        couponPending = false;
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                };
                        FragmentNavigator.showCustomerPanel((BaseActivity) getActivity(), checkoutData2.loginMember, listener);
                        return true;
                    }

                    // For cash-back, the first selected method whose code is in
                    // rechargeExcludeCodes hands off to the payment device, and the flow stops
                    // whether or not a device is started. Code 1 sends the full payable amount
                    // rather than its split share.
                    if (isCashBack) {
                        for (int n = 0; n < indexList.size(); n++) {
                            Integer index = indexList.get(n);
                            payMethod = payMethods.get(index);
                            Integer code = payMethod.getCode();
                            if (GlobalState.rechargeExcludeCodes.contains(code) && Defaults.enableSound) {
                                if (ensureLoggedIn()) {
                                    if (payableAmount.compareTo(BigDecimal.ZERO) <= 0) {
                                        showToastRes(R.string.online_pay_more_than_zero);
                                        return false;
                                    }
                                    BigDecimal amount = BigDecimal.ZERO;
                                    if (n == INDEX_FIRST) {
                                        amount = firstPayAmount;
                                    } else {
                                        amount = secondPayAmount;
                                    }
                                    if (code == 1) {
                                        amount = payableAmount;
                                    }
                                    String extendInfo = null;
                                    // The extra order JSON is built only for the "vellerelERP"
                                    // company setting.
                                    if (AppSettings.company.equals("vellerelERP")) {
                                        extendInfo = checkoutData.buildThirdPayJson(payMethod.getName());
                                        LogUtil2.logError("chl", "orderInfo = " + extendInfo);
                                    }
                                    PayEquipmentLauncher.startPayForFragment(getActivity(), this, GlobalState
                                            .checkoutContext.ticketUid, amount, payMethod, GlobalState.checkoutContext
                                            .sellingData.remark, extendInfo);
                                }
                                return false;
                            }
                        }
                    }

                    // 在线支付方式
                    selectedPayMethod = null;
                    onlinePayAmount = BigDecimal.ZERO;
                    if (indexList.size() == METHOD_COUNT_TWO) {
                        payMethod = payMethods.get(indexList.get(INDEX_FIRST));
                        SdkCustomerPayMethod payMethod2 = payMethods.get(indexList.get(INDEX_SECOND));
                        if (payMethodSelector.isCombinable(payMethod)) {
                            selectedPayMethod = payMethod;
                            onlinePayAmount = onlinePayAmount.add(firstPayAmount);
                        } else if (payMethodSelector.isCombinable(payMethod2)) {
                            selectedPayMethod = payMethod2;
                            onlinePayAmount = onlinePayAmount.add(secondPayAmount);
                        }
                    } else if (indexList.size() == METHOD_COUNT_ONE) {
                        payMethod = payMethods.get(payMethodSelector.getSelectedPositions().get(INDEX_FIRST));
                        Integer code = payMethod.getCode();
                        if (code == 11 || code == 13
                                || code == 15 || code == -10000 || code ==
                                14 || code == 12 ||
                                code == 16 || code == -10004 || payMethod
                                .isGeneralOpenPay()) {
                            selectedPayMethod = payMethod;
                            onlinePayAmount = firstPayAmount;
                        }
                    }

                    LogUtil2.logError("chl", "onlinePayAmount >>>>> " + onlinePayAmount);
                    // This is the offline branch. It runs when no online method was chosen, or
                    // when points exchange is applied.
                    if (selectedPayMethod == null || exPointApplied) {
                        if (ListUtil.isNotEmpty(promotionCoupons) && checkoutData2.discountResult != null
                                && ListUtil.isNotEmpty(checkoutData2
                                .discountResult.getUsedPromotionCouponUids()) && !couponApplied) {
                            if (checkoutData2.discountResult != null) {
                                List<String> usedCouponCodes = checkoutData2.discountResult.getUsedCouponCodes();
                                LogUtil2.logError("chl", "getUsedCouponCodes size========= " + usedCouponCodes.size
                                        ());
                                if (ListUtil.isNotEmpty(usedCouponCodes)) {
                                    List<CustomerPromotionCoupon> usedPromotionCoupon = new ArrayList<>
                                            (usedCouponCodes.size());
                                    // A coupon is kept only if its code is among the used codes
                                    // and its uid is among the used coupon uids. The first code
                                    // match ends the inner loop even when the uid is not there.
                                    for (CustomerPromotionCoupon promotionCoupon : promotionCoupons) {
                                        for (String couponCode : usedCouponCodes) {
                                            if (promotionCoupon.getCode().equals(couponCode)) {
                                                if (checkoutData2.discountResult.getUsedPromotionCouponUids().contains
                                                        (promotionCoupon.getPromotionCouponUid())) {
                                                    usedPromotionCoupon.add(promotionCoupon);
                                                    LogUtil2.logError("chl", "used COupon code ============== " +
                                                            promotionCoupon.getCode());
                                                }
                                                break;
                                            }
                                        }

                                    }

                                    promotionCoupons.clear();
                                    promotionCoupons.addAll(usedPromotionCoupon);
                                }
                            }

                            // Applying a coupon ends this pass. Checkout goes on only after
                            // couponApplied has been set and OK arrives again.
                            if (ListUtil.isNotEmpty(promotionCoupons)) {
                                useCoupon(promotionCoupons.get(0));
                                return false;
                            }
                        }

                        // Saving change to the member account is offered only for positive change,
                        // a logged-in member, deliveryFeeText "1" or "2", and only once. Choosing
                        // zero or closing the popup sets changeSaveSkipped and replays OK.
                        if (!customerLoading && !changeSaveSkipped && changeAmount.compareTo(BigDecimal.ZERO) > 0 &&
                                checkoutData2.loginMember != null && (AppSettings.deliveryFeeText.equals("1") ||
                                AppSettings.deliveryFeeText.equals("2"))) {

                            PopCustomerChangeSaveFragment.newInstance(changeAmount, new PopCustomerChangeSaveFragment
                                    .OnChangeSaveListener() {
                                @Override
                                public void onAmountSelected(BigDecimal amount) {
                                    changeSave = amount;
                                    if (amount.compareTo(BigDecimal.ZERO) > 0) {
                                        String cusRechargeTag = tag + "customerRecharge";
                                        // Saved change is recharged as a cash payment with code 1.
                                        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                                        payMethod.setName("现金");
                                        payMethod.setDisplayNameId(R.string.pay_type_cash);
                                        payMethod.setApiName("现金");
                                        payMethod.setCode(1);
                                        OnlinePaymentService.requestRecharge(guiders, payMethod,
                                                checkoutData2.loginMember, amount, cusRechargeTag);
                                        addHandlerTag(cusRechargeTag);
                                        loadingDialog = LoadingDialog.newInstance(cusRechargeTag, ViewUtils.getString
                                                (R.string.customer_change_save));
                                        loadingDialog.showInFragment(PayFragment.this);
                                    } else {
                                        changeSaveSkipped = true;
                                        InputEvent inpuEvent = new InputEvent();
                                        inpuEvent.setType(TYPE_KEYBOARD_INPUT);
                                        inpuEvent.setData(EVENT_OK);
                                        onKeyboardEvent(inpuEvent);
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    changeSave = BigDecimal.ZERO;
                                    changeSaveSkipped = true;
                                    InputEvent inpuEvent = new InputEvent();
                                    inpuEvent.setType(TYPE_KEYBOARD_INPUT);
                                    inpuEvent.setData(EVENT_OK);
                                    onKeyboardEvent(inpuEvent);
                                }
                            }).showInFragment(PayFragment.this);

                            return true;
                        }

                        List<SdkTicketPayment> ticketPayments = buildTicketPayments(ticketPayment);
                        FileLogger.getInstance().log("选中的支付方式个数：" + ticketPayments.size());
                        // Nothing is submitted when no payment lines come back.
                        if (ListUtil.isEmpty(ticketPayments)) {
                            return false;
                        }
                        // These flags and UI steps come first, so a second OK during submission
                        // cannot start another checkout.
                        checkoutStarted = true;
                        disableCheckoutUi();
                        updatePayUi("s4");
                        sendClientDisplayPayment("s4");
                        // Prepay hands only the first payment line to the listener, with customer
                        // uid 0 when no member is logged in. It then leaves the screen without
                        // submitting.
                        if (prepayMode) {
                            PrepayEvent prepayEevent = new PrepayEvent();
                            prepayEevent.setType(0);
                            prepayEevent.setSdkTicketPayment(ticketPayments.get(0));
                            prepayEevent.setCustomerUid(checkoutData2.loginMember == null ? 0L : checkoutData2
                                    .loginMember.getUid());
                            BusProvider.getInstance().post(prepayEevent);
                            getActivity().onBackPressed();
                            return false;
                        } else {
                            submitPayment(ticketPayments);
                        }
                        return false;
                    } else {
                        // Online payment needs a payable amount above zero.
                        if (payableAmount.compareTo(BigDecimal.ZERO) <= 0) {
                            showToastRes(R.string.online_pay_more_than_zero);
                            return false;
                        }
                        if (NetworkUtils.isNetworkAvailable()) {
                            int payCode = selectedPayMethod.getCode();
                            // Codes 15 and 14, and names containing "clientscanpos", send the
                            // request at once; a return of 0 continues with onPayRequested. Code
                            // -10004 only shows the online pay view. The face-pay codes start face
                            // pay, and any other code shows the view and then sends the request.
                            if (payCode != 15 && payCode != 14
                                    && !selectedPayMethod.getName().contains("clientscanpos")) {
                                if (payCode == -10004) {
                                    showOnlinePayView();
                                } else if (payCode == -10000) {
                                    startFacePay(FaceAlipayPay.FACE_PAY_TYPE_10000);
                                } else if (payCode == -305) {
                                    startFacePay(FaceAlipayPay.FACE_PAY_TYPE_305);
                                } else if (payCode == -325) {
                                    startFacePay(FaceAlipayPay.FACE_PAY_TYPE_325);
                                } else if (payCode == -326) {
                                    startFacePay(FaceAlipayPay.FACE_PAY_TYPE_326);
                                } else {
                                    showOnlinePayView();
                                    requestOnlinePay(selectedPayMethod);
                                }
                            } else if (requestOnlinePay(selectedPayMethod) == 0) {
                                onPayRequested();
                            }
                        } else {
                            NetWarningDialog.newInstance().showInFragment(this);
                        }
                    }

                    return true;

                default:
                    // With managerCommFunction 3 or 4, the balance amount cannot be typed into.
                    if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                        if (inputType == INPUT_TYPE_BALANCE) {
                            return false;
                        }
                    }
                    // Without combined payment, the balance field can be edited only when the
                    // first selected method has code 1.
                    if (!combinePayCb.isChecked()) {
                        if (inputType == INPUT_TYPE_BALANCE) {
                            if (ListUtil.isNotEmpty(payMethodSelector.getSelectedPositions())) {
                                if (payMethods.get(payMethodSelector.getSelectedPositions().get(INDEX_FIRST))
                                        .getCode() != 1) {
                                    showToastRes(R.string.no_cash_pay_can_not_change);
                                    return false;
                                }
                            }
                        }
                    }

                    // The first key after focus clears the prefilled amount, so typing replaces it
                    // instead of appending. The first key also starts the barcode animation.
                    if (firstInput) {
                        LogUtil2.printLong("firstInput");
                        activeAmountView.setText("");
                        firstInput = false;
                        activeAmountView.setSelected(false);
                        if (barcodeIv != null) {
                            LogUtil2.printLong("firstInput 222");
                            Drawable drawable = barcodeIv.getBackground();
                            if (drawable instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawable).start();
                            }
                        }
                    }

                    if (inputText != null) {
                        if (inputText.equals(KEY_DEL)) {
                            // DEL removes the last character and does nothing on an empty field.
                            if (activeAmountView.length() > 0) {
                                activeAmountView.setText(activeAmountView.getText().subSequence(0, activeAmountView.length
                                        () - 1));
                            }
                        } else if (inputText.equals(KEY_ALL_DEL)) {
                            activeAmountView.setText("");
                        } else {
                            // Digits are appended as they come. No format or range check is made
                            // on the text here.
                            String text = activeAmountView.getText() + inputText;
                            LogUtil2.printLong("inputText = " + text);
                            activeAmountView.setText(text);
                        }
                    }
                    return true;
            }
        }
        return false;
    }

}
