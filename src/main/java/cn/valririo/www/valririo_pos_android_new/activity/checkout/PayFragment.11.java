package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.MessageDialog2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.refactor.library.SmoothCheckBox;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screen for entering payment amounts at checkout. Promotion reruns come back through
 * onRerunPromotion, which recomputes the payable amounts and redraws the page.
 */
public class PayFragment extends BaseFragment {
    @Bind(R.id.discount_amount_cursor)
    ImageView discountAmountCursor;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.discount_amount_et)
    AlignTextView discountAmountEt;

    @Bind(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;
    @Bind(R.id.coupon_amount_et)
    AlignTextView couponAmountEt;
    @Bind(R.id.coupon_amount_operate_ll)
    LinearLayout couponAmountOperateLl;

    @Bind(R.id.ex_point_tv)
    TextView exPointTv;
    @Bind(R.id.point_edit_iv)
    ImageView pointEditIv;
    @Bind(R.id.use_point_tv)
    TextView usePointTv;
    @Bind(R.id.ex_point_ll)
    LinearLayout exPointLl;
    @Bind(R.id.real_take_ll)
    LinearLayout realTakeLl;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;
    @Bind(R.id.coupon_tv)
    AlignTextView couponEt;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    @Bind(R.id.discount_amount_operate_ll)
    LinearLayout discountAmountOperateLl;
    @Bind(R.id.pay_method_1_ll)
    LinearLayout payMethod1Ll;
    private SellingManager checkoutData;
    /**
     * 第一种付款方式的金额
     */
    private BigDecimal firstPayAmount;
    /**
     * 第二种付款方式的金额
     */
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    /**
     * 应付
     */
    private BigDecimal payableAmount = BigDecimal.ZERO;
    private BigDecimal prepaidCardAmount = BigDecimal.ZERO;
    private int inputType;
    /**
     * 原价
     */
    private BigDecimal originalAmount;
    private BigDecimal discountAmount;
    /**
     * 键盘
     */
    private CheckoutKeyboardFragment keyboardFragment;
    /**
     * 当前金额
     */
    private TextView activeAmountView;
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private PayMethodAdapter payMethodSelector;
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    /**
     * 当前应用的折扣
     */
    private float discountRate = 0;
    /**
     * 会员的积分
     */
    private BigDecimal maxPoint = BigDecimal.ZERO;
    private boolean exPointApplied = false;
    private SalesSession checkoutData2;
    private PopupWindow discountPopup;

    /**
     * 是否应用了优惠券
     */
    private boolean couponApplied2 = false;
    private List<CustomerPromotionCoupon> promotionCoupons;

    /**
     * 是否使用优惠券模式
     */
    private boolean couponModeActive;

    private boolean clickEnabled = false;

    private boolean isTicketTagRequired = false;

    /**
     * 服务费金额
     */
    private BigDecimal surchargeAmount = BigDecimal.ZERO;

    private SdkCustomerPayMethod lastPayMethod = null;

    /**
     * 是否自动点击付款方式/实收按钮
     */
    private boolean autoClickPending;

    private boolean isCouponUsed;
    private RoundingType roundingType = GlobalState.roundingType;
    private boolean isAllowChange;

    private boolean isOnlinePaying = false;

    private ShoppingCardCost shoppingCardCost;

    private String onlinePayCode;

    private boolean prepayMode = false;

    private boolean isEditingAmount;
    private BigDecimal defaultPointRate = NumberUtil.DEFAULT_RATE;

    private boolean isRefreshNeeded = false;

    @Subscribe
    public void onRerunPromotion(RefreshEvent refreshEvent) {
        // Bus events can arrive off the main thread, so all view and field updates are posted to
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Only event type 19 recalculates, and only while clicks are enabled. Any other
                // case just sets isAllowChange.
                if (clickEnabled && refreshEvent.getType() == 19) {

                    LogUtil2.printLong("onRerunPromotion sellingData.amount = " + checkoutData2.amount);
                    //重新获取折扣后的金额
                    discountAmount = checkoutData2.amount.add(BigDecimal.ZERO).subtract(prepaidCardAmount);
                    if (isCouponUsed) {
                        originalAmount = checkoutData2.amount.add(BigDecimal.ZERO);
                    }

                    roundDiscountAmount();
                    LogUtil2.printLong("onRerunPromotion discountAmount = " + discountAmount);

                    // The payable amount and the first payment are reset to the discounted amount
                    // and the second payment to zero. The shopping card and split steps below then
                    // adjust them.
                    payableAmount = discountAmount.add(BigDecimal.ZERO);
                    firstPayAmount = discountAmount.add(BigDecimal.ZERO);
                    secondPayAmount = BigDecimal.ZERO;

                    LogUtil2.printLong("onRerunPromotion firstPay = " + firstPayAmount);

                    surchargeAmount = checkoutData2.discountResult.getAmount("surcharge");

                    if (checkoutData2.loginMember != null && ListUtil.isNotEmpty(checkoutData2.sdkShoppingCards)) {
                        // With amount rounding on, only the single card held in shoppingCardCost
                        // is estimated, and its amount is updated to match. If shoppingCardCost is
                        // null, the previous equivalent card money is kept. With rounding off, the
                        // estimate uses the session's result as a whole.
                        if (AppSettings.enableAmountRound) {
                            if (shoppingCardCost != null) {
                                List<SdkShoppingCard> sdkShoppingCards = new ArrayList<>(1);
                                SdkShoppingCard sdkShoppingCard = new SdkShoppingCard();
                                sdkShoppingCard.setUid(shoppingCardCost.getUid());
                                sdkShoppingCard.setBalance(shoppingCardCost.getBalance());
                                sdkShoppingCard.setEnable(1);
                                sdkShoppingCard.setShoppingCardRuleUid(shoppingCardCost.getShoppingCardRuleUid());
                                sdkShoppingCard.setStartUseDateTime(shoppingCardCost.getStartUseDateTime());
                                sdkShoppingCard.setExpireDateTime(shoppingCardCost.getExpireDateTime());
                                sdkShoppingCards.add(sdkShoppingCard);

                                equivalentShoppingCardMoney = TicketUtil.estimateWithCards(payableAmount, checkoutData2.resultPlus, sdkShoppingCards, true).getMoney();
                                shoppingCardCost.setAmount(equivalentShoppingCardMoney);
                            }
                        } else {
                            equivalentShoppingCardMoney = TicketUtil.estimate(payableAmount, checkoutData2.resultPlus, true).getMoney();
                        }
                    }

                    // The card payment and the split amounts are applied before the early returns
                    // below, so every path sees the same amounts.
                    applyShoppingCardAsPayment();

                    adjustSplitPayAmounts();

                    // applyLoginMember sets this flag together with autoClickPending. This run
                    // resets the pay state and returns, so the auto click, the point display, the
                    // rounding restore and the coupon check all wait for a later run.
                    if (isCouponUsed) {
                        isCouponUsed = false;
                        resetPayState();
                        refreshPayData();
                        return;
                    }

                    if (isTicketTagRequired) {
                        isTicketTagRequired = false;
                        refreshPayData();
                        return;
                    }


                    LogUtil2.logError("chl", "refreshPayData >> " + isOnlinePaying);
                    // Unlike the two cases above, this does not return, so the rest of the refresh
                    // still runs afterwards.
                    if (isOnlinePaying) {
                        isOnlinePaying = false;
                        refreshPayData();
                        if (isRefreshNeeded) {
                            checkMemberLogin();
                        }
                    }

                    // inputType is set before updatePayUi so that the refresh already reflects the
                    // input mode the auto click is about to open.
                    if (autoClickPending) {
                        inputType = 6;
                    }
                    updatePayUi("s2");

                    // The auto click fires only once. With combined pay checked it opens the first
                    // pay method row; otherwise it opens the received amount row.
                    if (autoClickPending) {
                        autoClickPending = false;
                        if (combinePayCb.isChecked()) {
                            payMethod1Ll.performClick();
                            LogUtil2.printLong("payMethod1Ll.performClick()");
                        } else {
                            realTakeLl.performClick();
                            LogUtil2.printLong("realTakeLl.performClick()");
                        }
                    }

                    LogUtil2.printLong("appliedMoneyFromCustomerPoint = " + checkoutData2.appliedMoneyFromCustomerPoint);
                    if (checkoutData2.appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {

                        StringBuilder sb = new StringBuilder(10);
                        sb.append(Constants.currencySymbol).append(NumberUtil.formatDecimal(checkoutData2.appliedMoneyFromCustomerPoint));
                        exPointTv.setText(sb.toString());
                        exPointLl.setActivated(true);
                        pointEditIv.setVisibility(View.VISIBLE);
                        usePointTv.setVisibility(View.VISIBLE);
                    } else {
                        exPointTv.setText(R.string.use_point);
                        exPointLl.setActivated(false);
                        pointEditIv.setVisibility(View.GONE);
                        usePointTv.setVisibility(View.GONE);
                    }
                    // Restores the rounding type captured when this fragment was created.
                    GlobalState.roundingType = roundingType;


                    //判断优惠券是否可使用，不可使用的从优惠券相关数据中去除
                    if (ListUtil.isNotEmpty(promotionCoupons)) {
                        List<Long> promotionCouponUids = checkoutData2.discountResult.getPromotionCouponUids();
                        if (ListUtil.isNotEmpty(promotionCouponUids)) {
                            // Unusable coupons are removed through the iterator, because removing
                            // from the list inside a for-each would throw
                            // ConcurrentModificationException. Each removed coupon is also taken
                            // out of the session list, and the count label is refreshed.
                            for (Iterator<CustomerPromotionCoupon> iterator = promotionCoupons.iterator(); iterator.hasNext(); ) {
                                CustomerPromotionCoupon customerPromotionCoupon = iterator.next();
                                if (!promotionCouponUids.contains(customerPromotionCoupon.getPromotionCouponUid())) {
                                    couponApplied2 = false;
                                    showToastText(getString(R.string.coupon_can_not_use, customerPromotionCoupon.getCode()));
                                    iterator.remove();
                                    checkoutData2.promotionCoupons.remove(customerPromotionCoupon);
                                    int couponCount = checkoutData2.promotionCoupons.size();
                                    couponEt.setText(getString(R.string.coupon_use_num, couponCount));
                                }
                            }
                        } else {
                            // Setting promotionCoupons to null does not stop this loop, since its
                            // iterator was taken from the original list. A toast is shown for
                            // every coupon.
                            for (CustomerPromotionCoupon customerPromotionCoupon : promotionCoupons) {
                                couponApplied2 = false;
                                showToastText(getString(R.string.coupon_can_not_use, customerPromotionCoupon.getCode()));
                                promotionCoupons = null;
                                checkoutData2.promotionCoupons = null;
                            }
                        }

                        // Once the session has no coupons left, the coupon panel is redrawn and a
                        // type 8 SaleEvent is posted.
                        if (ListUtil.isEmpty(checkoutData2.promotionCoupons)) {
                            refreshCouponView();
                            SaleEvent tagEvent = new SaleEvent();
                            tagEvent.setType(8);
                            BusProvider.getInstance().post(tagEvent);
                        }
                    }
                } else {
                    isAllowChange = true;
                }
            }
        });
    }

    /**
     * If coupons remain, shows the coupon panel with its count. Otherwise it either resets the
     * discount in coupon mode, or slides back to the discount input and carries the coupon text
     * over into it.
     */
    private void refreshCouponView() {
        if (ListUtil.isNotEmpty(promotionCoupons)) {
            discountCouponLl.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            updateCouponCount();
        } else {
            if (couponModeActive) {
                couponAmountOperateLl.setVisibility(View.GONE);
                ViewUtils.slideTopTransition(discountAmountOperateLl, discountCouponLl, 0.8f, View.GONE);
                resetDiscount();
            } else {
                discountCouponLl.setVisibility(View.GONE);
                ViewUtils.slideBottomTransition(couponAmountOperateLl, discountAmountOperateLl, 0.8f, View.GONE);
                inputType = 0;

                discountAmountEt.setText(couponAmountEt.getText().toString());

                activeAmountView = discountAmountEt;
                couponModeActive = false;
                discountAmountEt.setSelected(false);

                // The cursor view may be null. Its blink runs only when its background is an
                // AnimationDrawable.
                if (discountAmountCursor != null) {
                    Drawable drawable = discountAmountCursor.getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        AnimationDrawable cursor = (AnimationDrawable) drawable;
                        cursor.start();
                    }
                }
            }
        }
    }

    /**
     * With a member logged in, reloads the member's points, discount rate and card money. Without
     * one, resets them to defaults. Either way, the next promotion rerun is made to reset the pay
     * state and later auto-click.
     */
    private void applyLoginMember() {
        if (checkoutData2.loginMember != null) {
            updateCustomerPayAuth();

            //如若有会员登录，就重新取该会员的积分和折扣率
            maxPoint = checkoutData2.loginMember.getPoint();
            applyCustomerDiscount(checkoutData2.loginMember);

            loadShoppingCardMoney();
        } else {
            maxPoint = BigDecimal.ZERO;
            defaultPointRate = NumberUtil.DEFAULT_RATE;
            discountRate = 0;
        }

        autoClickPending = true;
        isCouponUsed = true;

        // Combined pay is unchecked through performClick so that the checkbox's own click handling
        // runs.
        if (combinePayCb.isChecked()) {
            combinePayCb.performClick();
        }

        payMethodSelector.setCombinePay(false);
        checkoutData2.payPoint = BigDecimal.ZERO;

        // In prepay mode the next step is not triggered here.
        if (!prepayMode) {
            goToNextStep();
        }
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        int eventType = event.getType();
        switch (eventType) {
            case 0:
            case 1:
            case 7:
                LogUtil2.printLong("onCustomerEvent = " + event.getType() + ", isVisible = " + isVisible);
                // Member changes are applied only while the fragment is visible. Otherwise
                // isEditingAmount is set instead.
                if (isVisible) {
                    applyLoginMember();
                } else {
                    isEditingAmount = true;
                }

                break;
            case 6:
                if (checkoutData2.loginMember != null) {
                    SdkCustomer sdkCustomer = event.getSdkCustomer();
                    // Card lists are taken only for the customer who is currently logged in,
                    // compared with equals.
                    if (checkoutData2.loginMember.equals(sdkCustomer)) {
                        checkoutData2.sdkShoppingCards = event.getSdkShoppingCards();
                        if (checkoutData2.loginMember != null && ListUtil.isNotEmpty(checkoutData2.sdkShoppingCards)) {
                            loadShoppingCardMoney();
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    private void postTakeOutPay() {
        TakeOutPayEvent takeOutPayEvent = new TakeOutPayEvent();
        BusProvider.getInstance().post(takeOutPayEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil2.printLong("PayFragment onKeyDown = " + keyCode);

        // When this guard fails the key is still consumed, since the method returns true and never
        // reaches super.
        if (!isLoading && isFragmentActive() && clickEnabled && isResumed && !ListUtil.isEmpty(payMethodSelector.getSelectedPositions())) {
            // A key handled by the on-screen keyboard also closes the discount popup.
            if (keyboardFragment != null && keyboardFragment.isVisible() && keyboardFragment.handleKeyCode(keyCode)) {
                if (discountPopup != null && discountPopup.isShowing()) {
                    discountPopup.dismiss();
                }
                return true;
            }
            // Only back and enter are handled here. Other keys go to super.
            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ENTER) {
                return super.onKeyDown(keyCode, event);
            }
            // An open discount popup is closed first. Only when none is showing does the key act
            // as the back button.
            if (discountPopup != null && discountPopup.isShowing()) {
                discountPopup.dismiss();
            } else {
                onClick(backTv);
            }
            return true;
        }
        return true;
    }

    /**
     * Returns true only when the network is available. Otherwise it shows the network warning
     * dialog and returns false.
     */
    protected boolean ensureLoggedIn() {
        if (NetworkUtils.isNetworkAvailable()) {
            return true;
        } else {
            NetWarningDialog.newInstance().showInFragment(PayFragment.this);
            return false;
        }
    }

    private void showCustomerSettingDialog() {
        MessageDialog2 dialog = MessageDialog2.newInstanceWithHint(R.string.customer_setting_desc);
        dialog.setCancelText(getString(R.string.no_longer_prompt));
        dialog.setMiddleText(getString(R.string.use_other_pay));
        dialog.setOkText(getString(R.string.set_now));
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                // Cancel also turns off this prompt for later checkouts.
                SettingsStore.setCustomerSettingPromptEnabled(false);
                // Falling back to the second pay method requires at least two methods.
                if (payMethods.size() > 1) {
                    selectPayMethod(1);
                }
            }

            @Override
            public void onResult(Intent data) {
                FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
            }

            @Override
            public void onSkipCancel() {
                if (payMethods.size() > 1) {
                    selectPayMethod(1);
                }
            }
        });
        dialog.setMiddleButtonListener(new MessageDialog2.MiddleButtonListener() {
            @Override
            public void onMiddleButtonClick() {
                if (payMethods.size() > 1) {
                    selectPayMethod(1);
                }
            }
        });
        dialog.showInFragment(this);
    }

    private InputDialog payDialog;

    private void showTradeNoInputDialog(final String tradeNo) {
        payDialog = new InputDialog();
        payDialog.setTitle(getString(R.string.history_order_pay_input_trade_no));
        payDialog.setEmptyHint(getString(R.string.history_order_pay_input_trade_no_warning));
        payDialog.setHint(getString(R.string.history_order_pay_force_complete_confirm_warning));
        payDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                // Cancelling drops the pending requests tagged with this trade number and its
                // handler tag before online pay is restarted with 0.
                PosApplication.getRequestQueue().cancelAll(tradeNo);
                handlerTags.remove(tradeNo);
                startOnlinePay(0);
            }

            @Override
            public void onResult(Intent data) {
                // A null result is ignored. Otherwise the typed trade number goes into the remark,
                // and the sale is finished by sending a type 4 "OK" keyboard event.
                if (data != null) {
                    String tradeNoInput = data.getStringExtra("input_result");
                    GlobalState.checkoutContext.sellingData.remark = ViewUtils.getString(R.string.history_order_pay_force_completed_remark, tradeNoInput);
                    exPointApplied = true;
                    onlinePayCode = null;
                    InputEvent event = new InputEvent();
                    event.setType(4);
                    event.setData("OK");
                    onKeyboardEvent(event);
                }
            }

            @Override
            public void onSkipCancel() {
                PosApplication.getRequestQueue().cancelAll(tradeNo);
                handlerTags.remove(tradeNo);
                startOnlinePay(0);
            }


        });
        payDialog.showInFragment(this);
    }


    /**
     * A non-null payment is used on its own. Otherwise one payment is built per selected pay
     * method. An appointment payment, if present, is appended in both cases.
     */
    private List<SdkTicketPayment> buildTicketPayments(SdkTicketPayment ticketPayment) {
        // The change is parsed from the text shown on screen, not from a stored field.
        String changeStr = changeTv.getText().toString();
        BigDecimal change = NumberUtil.parseDecimal(changeStr);
        List<SdkTicketPayment> ticketPayments = new ArrayList<>(2);

        if (ticketPayment == null) {
            List<Integer> indexList = payMethodSelector.getSelectedPositions();
            for (int i = 0; i < indexList.size(); i++) {
                if (indexList.get(i) != null) {
                    SdkCustomerPayMethod payMethod = payMethods.get(indexList.get(i));
                    // Code -10004 is replaced by lastPayMethod only once, since it is cleared
                    // after use.
                    if (payMethod.getCode() == -10004 && lastPayMethod != null) {
                        payMethod = lastPayMethod;
                        lastPayMethod = null;
                    }
                    SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                    sdkTicketPayment.setPayMethod(payMethod.getApiName());
                    sdkTicketPayment.setName(payMethod.getName());
                    sdkTicketPayment.setPayMethodCode(payMethod.getCode());

                    BigDecimal amount;
                    // The first selected position gets firstPayAmount and every later one gets
                    // secondPayAmount. A null entry is skipped but still counts towards this
                    // index.
                    if (i == 0) {
                        amount = firstPayAmount;
                    } else {
                        amount = secondPayAmount;
                    }

                    // For code 1, a zero amount is skipped when the extra method is selectable.
                    // Otherwise the change is taken off, so 100 received with 20 change is
                    // recorded as 80.
                    if (payMethod.getCode() == 1) {
                        if (payMethodSelector.isExtraSelectable() && amount.compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }
                        amount = amount.subtract(change);
                    } else if (payMethod.getCode() == 19) {
                        // This needs shoppingCardCost to be set whenever code 19 is selected.
                        shoppingCardCost.setAmount(amount);
                    }

                    sdkTicketPayment.setAmount(amount);
                    ticketPayments.add(sdkTicketPayment);
                }
            }
            // Only the first method with code 48 is added, and it carries prepaidCardAmount.
            if (payMethodSelector.isExtraSelectable()) {
                for (SdkCustomerPayMethod payMethod : payMethods) {
                    if (payMethod.getCode().intValue() == 48) {
                        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                        sdkTicketPayment.setPayMethod(payMethod.getApiName());
                        sdkTicketPayment.setName(payMethod.getName());
                        sdkTicketPayment.setPayMethodCode(payMethod.getCode());
                        sdkTicketPayment.setAmount(prepaidCardAmount);
                        ticketPayments.add(sdkTicketPayment);
                        break;
                    }
                }
            }
        } else {
            ticketPayments.add(ticketPayment);
        }

        if (checkoutData.hasAppointment) {
            if (checkoutData.sellingData.ticketPayment != null) {
                ticketPayments.add(checkoutData.sellingData.ticketPayment);
            }
        }
        return ticketPayments;
    }

}
