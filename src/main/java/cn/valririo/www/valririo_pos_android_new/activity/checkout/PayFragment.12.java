package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.ShoppingCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {
    private SalesSession checkoutData2;

    //付款额一
    private BigDecimal firstPayAmount;
    //付款额二
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    //应付总金额
    private BigDecimal payableAmount = BigDecimal.ZERO;

    private PayMethodAdapter payMethodSelector;
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    //多付购物卡换算
    private ArrayList<ShoppingCardCost> shoppingCardCosts;
    //已勾选的购物卡信息
    private ShoppingCardCost shoppingCardCost;
    private boolean isOnlinePaying = false;
    private boolean directCheckoutConfirmed = false;
    //会员折扣
    private BigDecimal defaultPointRate = NumberUtil.DEFAULT_DISCOUNT;
    private boolean deferredPay;
    private boolean creditEnabled;

    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;


    private void showDirectCheckoutDialog(String checkoutDirectMessage, String noticeMessage) {
        WarningDialogFragment fragment = WarningDialogFragment.newInstance(checkoutDirectMessage, noticeMessage);
        // The cancel button carries the direct-checkout action and the OK button means check
        // again, so the direct path is handled in onConfirmCancel.
        fragment.setCancelText(getString(R.string.checkout_direct));
        fragment.setOkText(getString(R.string.check_again));
        fragment.setCancelMode(false);
        fragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent resultMessage) {
                directCheckoutConfirmed = false;
            }

            @Override
            public void onConfirmCancel() {
                // The flag is set before the synthetic OK event is passed to onKeyboardEvent.
                directCheckoutConfirmed = true;
                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(4);
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
            }

            @Override
            public void onSkipCancel() {
                directCheckoutConfirmed = false;
            }
        });
        fragment.showInFragment(this);
    }

    class DiscountAdapter extends BaseAdapter {
        private String selectedText = NumberUtil.DEFAULT_DISCOUNT.toString();

        public void setSelectedText(String selectedText) {
            this.selectedText = selectedText;
        }

        @Override
        public int getCount() {
            return GlobalState.dstValues.length;
        }

        @Override
        public Object getItem(int position) {
            return GlobalState.dstValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(getActivity());
                textView.setBackgroundResource(R.drawable.checkout_click_item_rect);
                textView.setTextColor(ViewUtils.getColor(R.color.light_clickable_item_text));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(16);
                textView.setPadding(10, 10, 10, 10);
            } else {
                textView = (TextView) convertView;
            }
            String discount = GlobalState.dstValues[position];
            // The text is only reset when it differs, since a recycled view may already hold it.
            if (!discount.equals(textView.getText().toString())) {
                textView.setText(GlobalState.dstValues[position]);
            }
            // The last entry is never shown as selected. Other entries are selected when their
            // parsed value equals the parsed selectedText.
            if (position == GlobalState.dstValues.length - 1) {
                textView.setActivated(false);
            } else if (NumberUtil.parseNumber(discount).equals(NumberUtil.parseNumber(selectedText)))
                textView.setActivated(true);
            else {
                textView.setActivated(false);
            }
            return textView;
        }

    }

    /**
     * A customer category discount takes precedence over the customer's own discount.
     */
    private void applyCustomerDiscount(SdkCustomer customer) {
        if (customer.getSdkCustomerCategory() != null) {
            defaultPointRate = customer.getSdkCustomerCategory().getDiscount();
        } else {
            defaultPointRate = customer.getDiscount();
        }
    }

    private void applyDiscount(BigDecimal customerDiscount) {
        GlobalState.checkoutContext.checkoutData2.customerDiscount = customerDiscount;
    }

    //选择的折扣
    private boolean applyMemberDiscount() {
        if (checkoutData2.loginMember != null) {
            if (AppSettings.enableDiscountAfterRound) {
                List<SdkCustomerPayMethod> applySelectedPayMethods = new ArrayList<>(2);
                for (Integer selectedPos : payMethodSelector.getSelectedPositions()) {
                    applySelectedPayMethods.add(payMethods.get(selectedPos));
                }
                // 仅用会员余额支付时才享受会员折扣
                if (applySelectedPayMethods.size() == 1 &&
                        applySelectedPayMethods.get(0).getCode().equals(2)) {
                    applyDiscount(defaultPointRate);
                    setDiscountApplied(true);
                    return true;
                } else {
                    applyDiscount(NumberUtil.DEFAULT_DISCOUNT);
                    setDiscountApplied(false);
                    return true;
                }

            } else {
                applyDiscount(defaultPointRate);
                setDiscountApplied(true);
                return true;
            }
        }
        return false;
    }

    //检查会员登录
    private void checkMemberLogin() {
        // A null result opens customer detail. Any other result turns combined payment on, and
        // leaves it on if it already is. Cancelling defers payment when credit is enabled and
        // otherwise clears login state.
        checkBalance(null, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent resultMessage) {
                if (resultMessage == null) {
                    FragmentNavigator.showCustomerDetail((BaseActivity) getActivity(), checkoutData2.loginMember);
                } else {
                    if (!combinePayCb.isChecked()) {
                        combinePayCb.performClick();
                    }
                }
            }

            @Override
            public void onConfirmCancel() {
                if (creditEnabled) {
                    deferredPay = true;
                } else {
                    clearLoginState();
                }
            }

            @Override
            public void onSkipCancel() {
            }
        });
    }

    private void clearLoginState() {
        // The stored setting and the in-memory flag are both cleared so they stay in step.
        SettingsStore.saveLabelPreviewEnabled(false);
        AppSettings.enableLabelPreview = false;
        selectMemberPayMethod();
    }

    //是否可以优惠支付
    private void setDiscountApplied(boolean priceApplied) {
        GlobalState.checkoutContext.checkoutData2.customerPriceEnabled = priceApplied;
    }

    //调整会员余额支付金额
    private void adjustSplitPayAmounts() {
        if (checkoutData2.loginMember != null) {
            List<Integer> selectedPayMethods = payMethodSelector.getSelectedPositions();
            if (selectedPayMethods.size() == 2) {
                if (!hasShoppingCardPayMethod()) {
                    SdkCustomerPayMethod payMethod1 = payMethods.get(selectedPayMethods.get(0));
                    SdkCustomerPayMethod payMethod2 = payMethods.get(selectedPayMethods.get(1));
                    // 2: 会员余额
                    if (payMethod1.getCode().intValue() == 2 ||
                            payMethod2.getCode().intValue() == 2) {
                        BigDecimal currentMember = checkoutData2.loginMember.getMoney();
                        BigDecimal totalMoney;
                        // A zero or negative balance counts as zero, so the balance share is never
                        // negative.
                        if (currentMember.compareTo(BigDecimal.ZERO) > 0) {
                            totalMoney = currentMember.add(equivalentShoppingCardMoney);
                        } else {
                            totalMoney = BigDecimal.ZERO.add(equivalentShoppingCardMoney);
                        }
                        // E.g. first 80 + second 20 = 100, with a balance of 60 and member balance
                        // as the first method, gives first 60 and second 40. Nothing changes when
                        // the member can cover the whole total.
                        BigDecimal tempTotalPay = firstPayAmount.add(secondPayAmount);
                        if (totalMoney.compareTo(tempTotalPay) < 0) {
                            if (payMethod1.getCode().intValue() == 2) {
                                firstPayAmount = totalMoney;
                                secondPayAmount = tempTotalPay.subtract(totalMoney);
                            } else {
                                secondPayAmount = totalMoney;
                                firstPayAmount = tempTotalPay.subtract(totalMoney);
                            }
                        }
                    }
                }
            }
        }
    }

    // 加载购物卡 有舍入价
    private void loadShoppingCardMoney() {
        // Needs a logged-in member with at least one shopping card. With amount rounding, a
        // per-card cost list is built. Without it, one equivalent amount is worked out against
        // payableAmount and shoppingCardCosts is left unchanged.
        if (checkoutData2.loginMember == null) {
            return;
        }

        if (!ListUtil.isNotEmpty(checkoutData2.sdkShoppingCards)) {
            return;
        }

        if (AppSettings.enableAmountRound) {
            shoppingCardCosts = TicketUtil.buildShoppingCardCosts(checkoutData2.resultPlus);
        } else {
            equivalentShoppingCardMoney = TicketUtil.calcCardCost(payableAmount, checkoutData2.resultPlus, true).getEquivalentMoney();
        }
    }

    //选购物卡
    private void selectShoppingCard() {
        // Several cards open a selector, a single card is used directly, and a null or empty list
        // only shows a toast.
        if (ListUtil.isNotEmpty(shoppingCardCosts)) {
            if (shoppingCardCosts.size() > 1) {
                FragmentNavigator.showShoppingCardSelector((BaseActivity) getActivity(),
                        shoppingCardCosts,
                        payableAmount,
                        new ShoppingCardPayFragment.Callback() {
                            @Override
                            public void onShoppingCardSelected(ShoppingCardCost shoppingCardCost) {
                                PayFragment.this.shoppingCardCost = shoppingCardCost;
                                applySelectedShoppingCard();
                            }
                        });
            } else if (shoppingCardCosts.size() == 1) {
                shoppingCardCost = shoppingCardCosts.get(0);
                applySelectedShoppingCard();
            }
        } else {
            showToastRes(R.string.no_available_shopping_card);
        }
    }

    //设置所选购物卡，在线支付
    private void applySelectedShoppingCard() {
        ShoppingCard shoppingCard = new ShoppingCard();
        shoppingCard.setUid(shoppingCardCost.getUid());
        shoppingCard.setBalance(shoppingCardCost.getBalance());
        shoppingCard.setShoppingCardRuleUid(shoppingCardCost.getShoppingCardRuleUid());
        checkoutData2.shoppingCard = shoppingCard;
        isOnlinePaying = true;
        goToNextStep();
    }

    // 购物卡余额不足时与其他支付方式组合支付
    private void applyShoppingCardAsPayment() {
        if (shoppingCardCost != null && equivalentShoppingCardMoney.compareTo(payableAmount) < 0) {
            if (!combinePayCb.isChecked()) {
                combinePayCb.performClick();
            }
            // payIndex is the place of code 19 among the selected methods, not its index in
            // payMethods. A value of -1 leaves both amounts untouched.
            int payIndex = -1;
            for (int i = 0; i < payMethodSelector.getSelectedPositions().size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(payMethodSelector.getSelectedPositions().get(i));
                // 19: 购物卡
                if (payMethod.getCode().intValue() == 19) {
                    payIndex = i;
                    break;
                }
            }
            if (payIndex > -1) {
                if (payIndex == 0) {
                    // E.g. payable 100 and a card worth 30: card first gives 30 and 70, or 30 and
                    // 0 when only one method is selected. Card second gives 70 and 30.
                    firstPayAmount = equivalentShoppingCardMoney;
                    if (payMethodSelector.getSelectedPositions().size() == 2) {
                        secondPayAmount = payableAmount.subtract(equivalentShoppingCardMoney);
                    } else {
                        secondPayAmount = BigDecimal.ZERO;
                    }
                } else {
                    firstPayAmount = payableAmount.subtract(equivalentShoppingCardMoney);
                    secondPayAmount = equivalentShoppingCardMoney;
                }
            }
        }
    }

    /**
     * True when any selected method has code 19 (shopping card).
     */
    private boolean hasShoppingCardPayMethod() {
        for (Integer selectedPos : payMethodSelector.getSelectedPositions()) {
            SdkCustomerPayMethod payMethod = payMethods.get(selectedPos);
            if (payMethod.getCode().intValue() == 19) {
                return true;
            }
        }
        return false;
    }

    private void showRechargeDialog() {
        BigDecimal currentMember = checkoutData2.loginMember.getMoney();
        if (currentMember.compareTo(payableAmount) < 0) {
            // E.g. payable 100 with a balance of 40 asks for a recharge of 60. Nothing is shown
            // when the balance already covers the amount.
            BigDecimal rechargeAmount = payableAmount.subtract(currentMember);
            LogUtil2.printLong("rechargeAmount = " + rechargeAmount);
            WarningDialogFragment fragment = WarningDialogFragment.ofMessage(ViewUtils.getString(R.string.customer_balance_need_recharge,
                    Constants.currencySymbol + NumberUtil.formatMoney(rechargeAmount)));
            fragment.setCancelText(getString(R.string.other_payment));
            fragment.setOkText(getString(R.string.customer_detail_recharge));
            fragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent resultMessage) {
                    FragmentNavigator.showCustomerDetail((BaseActivity) getActivity(), checkoutData2.loginMember);
                }

                @Override
                public void onConfirmCancel() {
                    // Cash (code 1) wins wherever it sits, since only it ends the loop. Otherwise
                    // the method next to member balance is picked: the one after it when balance
                    // is at index 0, the one before it otherwise.
                    int cashPayMethodPosition = -1;
                    int lastPayMethodPosition = -1;
                    for (int i = 0; i < payMethods.size(); i++) {
                        SdkCustomerPayMethod payMethod = payMethods.get(i);
                        // 1: 现金, 2: 会员余额
                        if (payMethod.getCode().intValue() == 1) {
                            cashPayMethodPosition = i;
                            break;
                        } else if (payMethod.getCode().intValue() == 2 && payMethods.size() > 1) {
                            if (i == 0) {
                                lastPayMethodPosition = i + 1;
                            } else {
                                lastPayMethodPosition = i - 1;
                            }
                        }
                    }

                    if (cashPayMethodPosition > -1) {
                        selectPayMethod(cashPayMethodPosition);
                    } else if (lastPayMethodPosition > -1) {
                        selectPayMethod(lastPayMethodPosition);
                    }
                }

                @Override
                public void onSkipCancel() {
                }
            });
            fragment.showInFragment(this);
        }
    }

}
