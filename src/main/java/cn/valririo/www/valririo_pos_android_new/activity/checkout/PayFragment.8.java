package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.refactor.library.SmoothCheckBox;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Checkout payment screen. Key input sets a whole-order discount or splits payableAmount across
 * one or two selected pay methods. The class also sends coupon-use and online-pay requests.
 */
public class PayFragment extends BaseFragment {

    private PayMethodAdapter payMethodSelector;
    private SalesSession checkoutData2;
    private BigDecimal firstPayAmount;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    @Bind(R.id.coupon_tv)
    AlignTextView couponEt;
    @Bind(R.id.discount_tv)
    AlignTextView discountEt;
    private BigDecimal discountAmount;
    private List<CustomerPromotionCoupon> promotionCoupons;
    private BigDecimal baseAmount = BigDecimal.ZERO;
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    private BigDecimal discount = NumberUtil.NO_DISCOUNT;
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    // 最终应支付金额
    private BigDecimal payableAmount = BigDecimal.ZERO;

    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    private boolean couponApplied = false;
    private boolean exPointApplied = false;
    private boolean couponApplied2 = false;

    private LoadingDialog loadingDialog;
    // 网络支付金额
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private String onlinePayCode;
    private TextView activeAmountView;
    // 当前激活输入
    private int inputType;
    private boolean couponModeActive;
    private boolean generalOpenPayChecked;
    private boolean autoClickPending;
    private boolean deferredPay;

    private boolean couponPending;

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        LogUtil2.printLong("onKeyboardEvent isFront = " + this.isResumed);
        LogUtil2.printLong("onKeyboardEvent isVisible = " + this.isVisible());
        // Input is accepted while exPointApplied is set even if the fragment is hidden. Otherwise
        // it must be visible and resumed. It is always ignored while the cart is recalculating or
        // the loading dialog is showing.
        if ((exPointApplied || (isVisible() && isResumed))
                && !SellingManager.recalculating
                && (loadingDialog == null || !loadingDialog.isVisible())) {
            if (event.getType() == 4) {
                BaseFragment currentFragment = ((BaseActivity) getActivity()).currentFragment;
                // Another fragment in front swallows the key. A null currentFragment lets it
                // through.
                if (currentFragment != null && !(currentFragment instanceof PayFragment)) {
                    return;
                }
                String data = event.getData();
                LogUtil2.printLong("onKeyboardEvent = " + data);
                // REMARK opens the remark input and returns early, so it also skips the
                // couponPending reset at the bottom.
                if (data.equals("REMARK")) {
                    showMarkNoInput(2, 0);
                    return;
                } else {
                    // The amount branches run only when handleKeyInput returns true. The OK check
                    // below runs either way.
                    boolean keyInput = handleKeyInput(data);
                    if (keyInput) {
                        // 表示支付金额
                        if (inputType == 0) {
                            discountAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                            // Converts the typed amount into a discount rate in NO_DISCOUNT units,
                            // kept to 9 decimal places with half-even rounding. For example, with
                            // baseAmount 20, canDiscountAmount 80 and 60 typed, the rate is (60 -
                            // 20) / 80 = 0.5 of NO_DISCOUNT. A zero canDiscountAmount makes divide
                            // throw ArithmeticException.
                            discount = discountAmount.subtract(baseAmount).multiply(NumberUtil.NO_DISCOUNT).divide(canDiscountAmount, 9, 6);

                            // Amount mode stores the amount and resets the rate to NO_DISCOUNT.
                            // Rate mode below clears the amount. Only one of the two is ever set,
                            // and both modes zero payPoint.
                            checkoutData2.entireDiscount = NumberUtil.NO_DISCOUNT;
                            checkoutData2.entireDiscountAmount = discountAmount;
                            checkoutData2.payPoint = BigDecimal.ZERO;
                            // 前往下一分步
                            goToNextStep();
                        }

                        // 表示切换为整单折扣
                        if (inputType == 1) {
                            discount = NumberUtil.parseDecimalOrDefault(discountEt.getText().toString(), NumberUtil.NO_DISCOUNT);
                            discount = KeyboardUtil.normalizeDiscount(discount);
                            checkoutData2.entireDiscountAmount = null;
                            checkoutData2.entireDiscount = discount;
                            checkoutData2.payPoint = BigDecimal.ZERO;
                            // 前往下一分步
                            goToNextStep();
                        }

                        // Member money counts toward the available balance only when positive.
                        // Without a member the balance stays zero.
                        boolean hasShoppingCard = hasShoppingCardPayMethod();
                        BigDecimal accountBalanceInShoppingCardMoney = BigDecimal.ZERO;
                        if (checkoutData2.loginMember != null) {
                            if (checkoutData2.loginMember.getMoney().compareTo(BigDecimal.ZERO) > 0) {
                                accountBalanceInShoppingCardMoney = checkoutData2.loginMember.getMoney().add(equivalentShoppingCardMoney);
                            } else {
                                accountBalanceInShoppingCardMoney = equivalentShoppingCardMoney.add(BigDecimal.ZERO);
                            }
                        }
                        if (inputType == 3) {
                            LogUtil2.printLong("payAfterPointEx = " + payableAmount);
                            // Both inputType 3 and 4 need at least one selected pay method,
                            // because get(0) runs before any size check.
                            SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get((Integer) payMethodSelector.getSelectedPositions().get(0));
                            if (AppSettings.enableLabelAutoPrint) {
                                firstPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                // A code 2 payment with a logged-in member is capped when it
                                // exceeds the available balance, there is no shopping-card method
                                // and payment is not deferred. The cap is the member's own money,
                                // without equivalentShoppingCardMoney.
                                if (sdkCustomerPayMethod.getCode() == 2
                                        && checkoutData2.loginMember != null
                                        && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                        && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                        && !hasShoppingCard
                                        && !deferredPay) {
                                    firstPayAmount = checkoutData2.loginMember.getMoney();
                                    activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                }
                                // Code 1 is the only method allowed to exceed payableAmount. Every
                                // other method is cut back to it.
                                if (firstPayAmount.compareTo(payableAmount) > 0 && payMethodSelector.getSelectedPositions().size() > 0) {
                                    if (sdkCustomerPayMethod.getCode() != 1) {
                                        firstPayAmount = payableAmount;
                                        activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                    }
                                }

                                // Pressing OK confirms the amounts and leaves secondPayAmount
                                // unchanged.
                                if (!data.equals("OK")) {
                                    //组合支付
                                    if (combinePayCb.isChecked() && payMethodSelector.getSelectedPositions().size() > 1) {
                                        SdkCustomerPayMethod sdkCustomerPayMethod2 = payMethods.get((Integer) payMethodSelector.getSelectedPositions().get(1));
                                        if (firstPayAmount.compareTo(payableAmount) < 0
                                                && sdkCustomerPayMethod.getCode() != 1
                                                && sdkCustomerPayMethod2.getCode() != 1) {
                                            secondPayAmount = payableAmount.subtract(firstPayAmount);
                                            if (sdkCustomerPayMethod2.getCode() == 2
                                                    && checkoutData2.loginMember != null
                                                    && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                    && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                    && !hasShoppingCard
                                                    && !deferredPay) {
                                                secondPayAmount = checkoutData2.loginMember.getMoney();
                                            }
                                        }
                                    } else {
                                        secondPayAmount = BigDecimal.ZERO;
                                    }
                                }
                                updatePayUi("s3");
                            } else {
                                // Without label auto print the same rules apply, except the
                                // remainder is computed without checking for code 1.
                                firstPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                if (sdkCustomerPayMethod.getCode() == 2
                                        && checkoutData2.loginMember != null
                                        && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                        && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                        && !hasShoppingCard
                                        && !deferredPay) {
                                    firstPayAmount = checkoutData2.loginMember.getMoney();
                                    activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                }
                                if (firstPayAmount.compareTo(payableAmount) > 0
                                        && payMethodSelector.getSelectedPositions().size() > 0
                                        && payMethods.get((Integer) payMethodSelector.getSelectedPositions().get(0)).getCode() != 1) {
                                    firstPayAmount = payableAmount;
                                    activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                }

                                if (!data.equals("OK")) {
                                    //组合支付
                                    if (combinePayCb.isChecked() && payMethodSelector.getSelectedPositions().size() > 1
                                            && firstPayAmount.compareTo(payableAmount) < 0) {
                                        secondPayAmount = payableAmount.subtract(firstPayAmount);
                                        if (payMethods.get((Integer) payMethodSelector.getSelectedPositions().get(1)).getCode() == 2
                                                && checkoutData2.loginMember != null
                                                && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                && !hasShoppingCard
                                                && !deferredPay) {
                                            secondPayAmount = checkoutData2.loginMember.getMoney();
                                        }
                                    } else {
                                        secondPayAmount = BigDecimal.ZERO;
                                    }
                                }
                                updatePayUi("s3");
                            }
                        }

                        // inputType 4 edits the second amount when two methods are selected, and
                        // the first becomes the remainder. With one method, the whole
                        // payableAmount goes to the first.
                        if (inputType == 4) {
                            SdkCustomerPayMethod payMethod = payMethods.get((Integer) payMethodSelector.getSelectedPositions().get(0));
                            if (AppSettings.enableLabelAutoPrint) {
                                if (payMethodSelector.getSelectedPositions().size() == 2) {
                                    SdkCustomerPayMethod payMethod2 = payMethods.get((Integer) payMethodSelector.getSelectedPositions().get(1));
                                    secondPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                    if (payMethod2.getCode() == 2
                                            && checkoutData2.loginMember != null
                                            && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        secondPayAmount = checkoutData2.loginMember.getMoney();
                                        activeAmountView.setText(NumberUtil.formatDecimal(secondPayAmount));
                                    }
                                    // An amount at or above payable covers the whole order. For
                                    // example, payable 100 and 120 typed gives second 100 and
                                    // first 0, unless a code 1 method is involved.
                                    if (secondPayAmount.compareTo(payableAmount) >= 0) {
                                        if (payMethod2.getCode() != 1) {
                                            secondPayAmount = payableAmount;
                                        }
                                        if (payMethod.getCode() != 1
                                                && payMethod2.getCode() != 1) {
                                            firstPayAmount = BigDecimal.ZERO;
                                        }
                                        activeAmountView.setText(NumberUtil.formatDecimal(secondPayAmount));
                                    } else {
                                        if (payMethod.getCode() != 1
                                                && payMethod2.getCode() != 1) {
                                            // Remainder for the first method, e.g. payable 100
                                            // minus second 40 gives 60, then capped by the member
                                            // balance as above.
                                            firstPayAmount = payableAmount.subtract(secondPayAmount);
                                            if (payMethod.getCode() == 2
                                                    && checkoutData2.loginMember != null
                                                    && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                    && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                    && !hasShoppingCard
                                                    && !deferredPay
                                            ) {
                                                firstPayAmount = checkoutData2.loginMember.getMoney();
                                            }
                                        }
                                    }
                                } else {
                                    secondPayAmount = BigDecimal.ZERO;
                                    // A single method pays the full payable, subject to the
                                    // balance cap.
                                    firstPayAmount = payableAmount.add(BigDecimal.ZERO);
                                    if (payMethod.getCode() == 2
                                            && checkoutData2.loginMember != null
                                            && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        firstPayAmount = checkoutData2.loginMember.getMoney();
                                    }
                                }
                                updatePayUi("s3");
                            } else {
                                if (payMethodSelector.getSelectedPositions().size() == 2) {
                                    secondPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                    if (payMethods.get((Integer) payMethodSelector.getSelectedPositions().get(1)).getCode() == 2
                                            && checkoutData2.loginMember != null
                                            && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        secondPayAmount = checkoutData2.loginMember.getMoney();
                                        activeAmountView.setText(NumberUtil.formatDecimal(secondPayAmount));
                                    }
                                    // Here only an amount strictly above payable is cut back. An
                                    // exact match already leaves a first amount of 0 through the
                                    // subtraction.
                                    if (secondPayAmount.compareTo(payableAmount) > 0) {
                                        secondPayAmount = payableAmount;
                                        firstPayAmount = payableAmount.subtract(secondPayAmount);
                                        activeAmountView.setText(NumberUtil.formatDecimal(secondPayAmount));
                                    } else {
                                        firstPayAmount = payableAmount.subtract(secondPayAmount);
                                        if (payMethod.getCode() == 2
                                                && checkoutData2.loginMember != null
                                                && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                && !hasShoppingCard
                                                && !deferredPay) {
                                            firstPayAmount = checkoutData2.loginMember.getMoney();
                                        }
                                    }
                                } else {
                                    secondPayAmount = BigDecimal.ZERO;
                                    firstPayAmount = payableAmount.add(BigDecimal.ZERO);
                                    if (payMethod.getCode() == 2
                                            && checkoutData2.loginMember != null
                                            && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        firstPayAmount = checkoutData2.loginMember.getMoney();
                                    }
                                }
                                updatePayUi("s3");
                            }
                        }
                    }
                    // OK clears couponPending whether or not handleKeyInput accepted the key.
                    if (data.equals("OK")) {
                        couponPending = false;
                    }
                }
            }
        }
    }

    /**
     * Feeds a synthetic empty key event through onKeyboardEvent in discount-rate mode (inputType
     * 1), then restores inputType. The visibility and loading guards still apply. The rate is
     * reapplied only if handleKeyInput accepts empty data.
     */
    private void resetDiscount() {
        autoClickPending = true;
        int type = inputType;
        inputType = 1;
        couponModeActive = false;
        // The text must be set before the event, because the rate branch reads discountEt.
        discountEt.setText(NumberUtil.formatDecimal(KeyboardUtil.normalizeDiscount(NumberUtil.NO_DISCOUNT)));
        InputEvent osEvent = new InputEvent();
        osEvent.setType(4);
        osEvent.setData("");
        onKeyboardEvent(osEvent);
        inputType = type;
        // Restored to true regardless of its value before the call.
        couponModeActive = true;
    }

    /**
     * Drops every applied coupon: both flags, the list, the session coupon and payPoint.
     */
    private void resetCoupon() {
        LogUtil2.printLong("resetCoupon");
        couponApplied2 = false;
        couponApplied = false;
        autoClickPending = true;
        couponEt.setText("");
        promotionCoupons = new ArrayList<>();
        checkoutData2.appliedCoupon = null;
        checkoutData2.payPoint = BigDecimal.ZERO;
        SaleEvent saleEvent3 = new SaleEvent();
        saleEvent3.setType(3);
        // The type 3 SaleEvent is posted before goToNextStep recalculates the step.
        BusProvider.getInstance().post(saleEvent3);
        goToNextStep();
    }

    private void useCoupon(CustomerPromotionCoupon customerPromotionCoupon2) {
        String path = ApiUrlConfig.buildUrl("auth/promotioncouponcode/use/");
        // Copying the shared extras keeps the per-request keys out of ApiUrlConfig.extras.
        HashMap<String, Object> generalApiParameterMap = new HashMap<>(ApiUrlConfig.extras);
        generalApiParameterMap.put("code", customerPromotionCoupon2.getCode());
        // 0 is sent as customerUid when no member is logged in.
        generalApiParameterMap.put("customerUid", checkoutData2.loginMember == null ? 0L : checkoutData2.loginMember.getUid());
        generalApiParameterMap.put("ticketUid", GlobalState.checkoutContext.externalOrderNo);
        generalApiParameterMap.put("promotionCouponUid", customerPromotionCoupon2.getPromotionCoupon().getUid());
        String syncId = tag + "use_coupon";
        ApiRequest request = new ApiRequest<>(path, generalApiParameterMap, null, syncId);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(syncId);
        // The tag is registered before the loading view appears, so the request can be tracked or
        // cancelled by syncId.
        showDefaultLoading();
    }

    /**
     * Sends the pay request to the store API with ticketUid and no typed response. It uses the
     * long retry policy.
     */
    public void payOnlineNew(long paymentId, String autoCode, BigDecimal payAmount, int payMethodCode, int periods) {
        String path = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/payment/PayOnline/");
        HashMap<String, Object> generalApiParameterMap = new HashMap<>(ApiUrlConfig.extras);
        generalApiParameterMap.put("ticketUid", paymentId);
        generalApiParameterMap.put("code", autoCode);
        // toPlainString keeps the amount free of exponent notation, e.g. 1E+2 is sent as "100".
        generalApiParameterMap.put("totalAmount", payAmount.toPlainString());
        generalApiParameterMap.put("paymethodCode", payMethodCode);
        // Both pay requests share the tag + "onlinePay" sync id.
        String syncId = tag + "onlinePay";
        // Method code 11 also sends product items, but only when the built list is not empty.
        if (payMethodCode == 11) {
            List<AliPayProductItem> check = OnlinePaymentService.buildAliPayProductItems(checkoutData2.resultPlus);
            if (ListUtil.isNotEmpty(check)) {
                generalApiParameterMap.put("products", check);
            }
        }
        LogUtil2.printLong("onlinePay new ApiRequest");
        ApiRequest request = new ApiRequest<>(path, generalApiParameterMap, null, syncId);
        request.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        PosApplication.getRequestQueue().add(request);
        addRequestTag(syncId);
        FileLogger.getInstance().log("在线支付PayOnline：" + JsonUtil.getInstance().toJson(generalApiParameterMap));
    }

    /**
     * Sends the pay request to payUrl as paymentId. The response is parsed as SdkOnlinePayResult,
     * and the persistent retry policy is used.
     */
    public void payOnlineLegacy(long paymentId, String autoCode, BigDecimal payAmount, int payMethodCode, int periods) {
        String path = ApiUrlConfig.joinPath(ApiUrlConfig.payUrl, "/payment/pay");
        HashMap<String, Object> generalApiParameterMap = new HashMap<>(ApiUrlConfig.extras);
        generalApiParameterMap.put("paymentId", paymentId);
        generalApiParameterMap.put("code", autoCode);
        generalApiParameterMap.put("totalAmount", payAmount.toPlainString());
        generalApiParameterMap.put("paymethodCode", payMethodCode);
        String syncId = tag + "onlinePay";
        if (payMethodCode == 11) {
            List<AliPayProductItem> check = OnlinePaymentService.buildAliPayProductItems(checkoutData2.resultPlus);
            if (ListUtil.isNotEmpty(check)) {
                generalApiParameterMap.put("products", check);
            }
        }
        LogUtil2.printLong("onlinePay new ApiRequest");
        ApiRequest request = new ApiRequest<>(path, generalApiParameterMap, SdkOnlinePayResult.class, syncId);
        request.setRetryPolicy(ApiRequest.createPersistentRetryPolicy());
        PosApplication.getRequestQueue().add(request);
        addRequestTag(syncId);
        FileLogger.getInstance().log("<<<新>>>在线支付PayOnline：" + JsonUtil.getInstance().toJson(generalApiParameterMap));
    }

    private void showLoadingDialog(int timeoutSeconds, String payMethodName) {
        // A new dialog is created only when none exists or the old one is no longer added, so
        // repeated calls don't stack dialogs.
        if (loadingDialog == null || !loadingDialog.isAdded()) {
            loadingDialog = LoadingDialog.newInstanceWithCount(payMethodName, ViewUtils.getString(R.string.online_pay_ing), 3, timeoutSeconds);
            loadingDialog.showInFragment(this);
        }
    }

    /**
     * generalOpenPayChecked selects the payUrl endpoint. onlinePayCode and onlinePayAmount must
     * already be set. payIndex is passed as periods.
     */
    private void payWithSelectedMethod(int payIndex, Integer payMethodCode) {
        if (generalOpenPayChecked) {
            payOnlineLegacy(GlobalState.checkoutContext.externalOrderNo, onlinePayCode, onlinePayAmount, payMethodCode.intValue(), payIndex);
        } else {
            payOnlineNew(GlobalState.checkoutContext.externalOrderNo, onlinePayCode, onlinePayAmount, payMethodCode.intValue(), payIndex);
        }
    }
}
