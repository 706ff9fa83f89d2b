package cn.valririo.www.valririo_pos_android_new.activity.checkout;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 结账
 */
public class PayFragment extends BaseFragment {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.single_pay_tv)
    TextView singlePayTv;
    @Bind(R.id.alipay_brush_face_iv)
    ImageView alipayBrushFaceIv;
    @Bind(R.id.pay_method_1_ll)
    LinearLayout payMethod1Ll;
    @Bind(R.id.pay_method_1_name_tv)
    TextView payMethod1NameTv;
    @Bind(R.id.pay_method_1_et)
    AlignTextView payMethod1Et;
    @Bind(R.id.pay_method_2_ll)
    LinearLayout payMethod2Ll;
    @Bind(R.id.pay_method_2_name_tv)
    TextView payMethod2NameTv;
    @Bind(R.id.pay_method_2_et)
    AlignTextView payMethod2Et;
    @Bind(R.id.ex_point_ll)
    LinearLayout exPointLl;
    @Bind(R.id.ex_point_tv)
    TextView exPointTv;
    @Bind(R.id.point_edit_iv)
    ImageView pointEditIv;
    @Bind(R.id.use_point_tv)
    TextView usePointTv;
    @Bind(R.id.real_take_ll)
    LinearLayout realTakeLl;
    @Bind(R.id.real_take_et)
    TextView realTakeEt;
    @Bind(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @Bind(R.id.pay_method_2_cursor)
    ImageView payMethod2Cursor;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;
    @Bind(R.id.discount_tv)
    AlignTextView discountEt;
    @Bind(R.id.discount_cursor)
    ImageView discountCursor;
    @Bind(R.id.real_take_hint_tv)
    TextView realTakeHintTv;
    @Bind(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;
    @Bind(R.id.discount_amount_operate_ll)
    LinearLayout discountAmountOperateLl;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    @Bind(R.id.combine_pay_method_ll)
    LinearLayout combinePayMethodLl;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.coupon_btn)
    Button couponBtn;
    @Bind(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @Bind(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @Bind(R.id.number_ll)
    LinearLayout numberLl;
    @Bind(R.id.combine_pay_method_dv)
    View combinePayMethodDv;
    @Bind(R.id.single_pay_ll)
    LinearLayout singlePayLl;
    @Bind(R.id.out_customer_iv)
    ImageView outCustomerIv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;

    private SalesSession checkoutData2;

    private SellingManager checkoutData;

    private BigDecimal baseAmount = BigDecimal.ZERO;

    /**
     * 可折扣金额
     */
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;

    /**
     * 应付金额
     */
    private BigDecimal originalAmount;

    /**
     * 初始原始应付
     */
    private BigDecimal firstOriginalAmount;

    /**
     * 输入的折扣
     */
    private BigDecimal discount = NumberUtil.HUNDRED;

    private BigDecimal discountAmount;

    /**
     * 一方支付金额
     */
    private BigDecimal firstPayAmount;

    /**
     * 二方支付金额
     */
    private BigDecimal secondPayAmount = BigDecimal.ZERO;

    /**
     * 减积分后的应付金额
     */
    private BigDecimal payableAmount = BigDecimal.ZERO;

    /**
     * 储值卡帐户支付金额
     */
    private BigDecimal prepaidCardAmount = BigDecimal.ZERO;

    /**
     * 储值卡帐户支付分配清单
     */
    private List<PrepaidCardCost> prepaidCardCosts;

    /**
     * 购物卡支付分配清单
     */
    private ShoppingCardCost shoppingCardCost;

    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    /**
     * 外卖的配送方式
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();

    private float discountRate = 0f;

    private boolean clickEnabled = false;

    private CheckoutKeyboardFragment keypadFragment;

    private PayMethodAdapter payMethodSelector;

    private boolean customerLoading;

    private PopPointExMoneyFragment.ExMoneyCallback pointExMoneyListener;

    private boolean autoRounding = false;

    private String webOrderNo;

    private String payMethodCode;

    private boolean isAllowChange;

    private String reservationTime;

    private boolean isOnlinePaying = false;

    private int payMethodIndex = 0;

    private boolean prepayMode = false;

    private boolean isRefreshNeeded = false;

    private int inputType;

    private boolean couponModeActive;

    private boolean rerunPromotionPending;

    /**
     * 外卖运费
     */
    private BigDecimal shippingFee;

    private List<SdkGuider> guiders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A restored instance creates no view, and nothing below runs.
        if (isRestored) {
            return null;
        }

        // Returns before inflating, so no views are bound and the bus is not registered.
        if (GlobalState.isCheckoutUnset()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_pay, container, false);
        // Views must be bound before the arguments are read, because prepay and takeout flags hide
        // some of them.
        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle args = getArguments();
        if (args != null) {
            autoRounding = args.getBoolean("isFromTakeout");
            webOrderNo = args.getString("webOrderNo");
            payMethodCode = args.getString("sourceRemark");
            reservationTime = args.getString("webReservationTime");
            // Null when the argument is absent.
            shippingFee = (BigDecimal) args.getSerializable("shippingFee");
            SdkTicketDeliveryType tempDeliveryType = (SdkTicketDeliveryType) args.getSerializable("webDeliveryType");
            // Without a delivery type argument the NULL enum type is kept.
            if (tempDeliveryType != null) {
                sdkTicketDeliveryType = tempDeliveryType;
            }

            if (autoRounding) {
                discountCouponLl.setVisibility(View.GONE);
            }

            prepayMode = args.getBoolean("receiveTheDeposit");

            if (prepayMode) {
                funLl.setVisibility(View.GONE);
                discountCouponLl.setVisibility(View.GONE);
                helpTv.setVisibility(View.GONE);
                printLl.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the row's space in the layout.
                combinePayLl.setVisibility(View.INVISIBLE);
            }
        }

        KeyboardUtil.hideKeyboard();
        initPreTicketUid();
        initData();

        keypadFragment = new CheckoutKeyboardFragment();
        getChildFragmentManager().beginTransaction()
                .a(R.id.keyboard_ll, this.keypadFragment, this.keypadFragment.getClass().getName()).commit();

        // sellMode 2 is a return, and this flag also selects which pay methods are offered.
        customerLoading = checkoutData.sellMode == 2;
        if (customerLoading) {
            backTv.setText(R.string.return_goods);
        } else {
            backTv.setText(R.string.check_out);
        }

        // Prepay overrides the return or checkout title, so it must come after them.
        if (prepayMode) {
            backTv.setText(getString(R.string.receive_prepayAount));
        }

        // The guider row appears only with more than one guider, showing the first one's name.
        if (GlobalState.sdkGuiders.size() > 1) {
            guiderTv.setText(GlobalState.sdkGuiders.get(0).getName());
            guiderLl.setVisibility(View.VISIBLE);
        } else {
            guiderLl.setVisibility(View.GONE);
        }

        // A guider already on the session is preselected. guiders stays null otherwise, which
        // keeps the selector below from opening.
        if (GlobalState.checkoutContext.salesSession.guider != null) {
            guiders = new ArrayList<>();
            guiders.add(GlobalState.checkoutContext.salesSession.guider);
            refreshGuiderText();
        }

        showMarkNo();

        numberLl.setVisibility(AppSettings.enableBarcodeScan ? View.VISIBLE : View.GONE);

        // A hung receipt keeps the number row visible but disabled.
        if (checkoutData.hasHangReceipt) {
            numberLl.setEnabled(false);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(linearLayoutManager);

        // Replaces the initial list and must precede the adapter, which holds this list.
        payMethods = GlobalState.getAvailablePayMethods(customerLoading);

        // Only managerCommFunction 0 or 1 offers combine pay, coupons and discount switching.
        // Other values hide them but keep their space.
        if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
            combinePayLl.setVisibility(prepayMode ? View.INVISIBLE : View.VISIBLE);
            couponBtn.setVisibility(View.VISIBLE);
            discountSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            combinePayLl.setVisibility(View.INVISIBLE);
            couponBtn.setVisibility(View.INVISIBLE);
            discountSwitchBtn.setVisibility(View.INVISIBLE);
        }

        LogUtil.printLong("payFragment onCreateView");
        payMethodSelector = new PayMethodAdapter(payMethods, new PayMethodAdapter.PositionChecker() {
            // Starts at 1 and is refreshed on each tap in canSelect, before the adapter updates
            // its selection.
            private int selectionCount = 1;

            // Returning false vetoes the adapter's own selection change. Code 48 always returns
            // false, and its selection is set later in the prepaid card callback. For codes 2 and
            // 19 with no member logged in, the login or customer dialog opens and true is
            // returned.
            @Override
            public boolean canSelect(int position) {
                // Reset on every tap, including taps that are later vetoed.
                payMethodIndex = 0;

                // With other managerCommFunction values every tap is accepted with no extra
                // handling.
                if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
                    updatePayUi("s2");
                    selectionCount = payMethodSelector.getSelectedPositions().size();
                    isRefreshNeeded = false;

                    SdkCustomerPayMethod payMethod = payMethods.get(position);
                    if (payMethod.getCode() == 2 || payMethod.getCode() == 19) { // 储值卡和购物卡需要选择网上会员

                        if (checkoutData2.loginMember == null) {
                            // The customer setting dialog is used only for the method at position
                            // 0 and only when that setting is enabled. Every other case goes to
                            // the default login.
                            if (position == 0 && SettingsStore.isCustomerSettingEnabled()) {
                                showCustomerSettingDialog();
                            } else {
                                FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                            }

                            return true;
                        }

                        if (payMethod.getCode() == 19) {

                            if (combinePayCb.isChecked()) {
                                // In combine mode the shopping card screen opens only when code 19
                                // is not yet selected, and tapping it again does not reopen it.
                                if (!payMethodSelector.getSelectedPositions().contains(position)) {
                                    selectShoppingCard();
                                    return true;
                                } else {
                                    return true;
                                }
                            } else {
                                selectShoppingCard();
                                return true;
                            }
                        } else {

                            if (combinePayCb.isChecked()) {
                                // In combine mode a stored value card tap is simply accepted. In
                                // single mode it marks a refresh as needed.
                                return true;
                            } else {
                                isRefreshNeeded = true;
                                return true;
                            }
                        }
                    }

                    if (payMethod.getCode() == 48) {
                        // With costs already held, tapping code 48 again acts as a toggle off. It
                        // clears the costs and amount, removes the extra selection and refreshes.
                        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
                            prepaidCardAmount = BigDecimal.ZERO;
                            prepaidCardCosts.clear();
                            payMethodSelector.setExtraSelectable(false);
                            payMethodSelector.notifyItemChanged(position);
                            isOnlinePaying = true;
                            goToNextStep();
                        } else {
                            PrepaidCardPayFragment.PaymentCallback callback = new PrepaidCardPayFragment.PaymentCallback() {
                                @Override
                                public void onPay(List<PrepaidCardCost> costs) {
                                    prepaidCardAmount = BigDecimal.ZERO;
                                    prepaidCardCosts = costs;
                                    // Selected positions are rebuilt from scratch. If the card
                                    // total is below originalAmount and another method exists,
                                    // position 0 is added alongside. For example, costs 30 and 20
                                    // make 50, and against 80 position 0 is selected too.
                                    if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
                                        payMethodSelector.setExtraSelectable(true);
                                        payMethodSelector.getSelectedPositions().clear();
                                        for (PrepaidCardCost cost : prepaidCardCosts) {
                                            prepaidCardAmount = prepaidCardAmount.add(cost.getAmount());
                                        }

                                        if (prepaidCardAmount.compareTo(originalAmount) < 0 && payMethods.size() > 1) {
                                            payMethodSelector.getSelectedPositions().add(0);
                                            payMethodSelector.notifyItemChanged(0);
                                        }
                                    } else {
                                        payMethodSelector.setExtraSelectable(false);
                                    }

                                    payMethodSelector.notifyItemChanged(position);
                                    isOnlinePaying = true;
                                    goToNextStep();
                                }
                            };
                            // The prepaid card screen receives discountAmount, not the payable.
                            FragmentNavigator.showPrepaidCardPay((BaseActivity) getActivity(), callback, discountAmount);
                        }

                        return false;
                    }
                }

                return true;
            }

            @Override
            public boolean onPositionSelected(int position) {
                List<Integer> positions = payMethodSelector.getSelectedPositions();

                // A shopping card allocation is dropped from both this fragment and the session
                // once no shopping card method remains selected.
                if (shoppingCardCost != null && !hasShoppingCardPayMethod()) {
                    shoppingCardCost = null;
                    checkoutData2.shoppingCard = null;
                }

                if (combinePayCb.isChecked()) {
                    if (positions.size() == 1) {
                        SdkCustomerPayMethod payMethod = payMethods.get(positions.get(0));
                        int nameId = payMethod.getDisplayNameId();
                        if (nameId != 0) {
                            payMethod1NameTv.setText(nameId);
                        } else {
                            payMethod1NameTv.setText(payMethod.getApiName());
                        }

                        inputType = 4;

                        couponModeActive = true;
                        InputEvent inputEvent = new InputEvent();
                        inputEvent.setType(4);
                        inputEvent.setData("0");
                        onKeyboardEvent(inputEvent);

                        payMethod2Ll.setVisibility(View.INVISIBLE);
                        payMethod1Ll.performClick();
                    } else if (positions.size() == 2) {
                        SdkCustomerPayMethod payMethod1 = payMethods.get(positions.get(0));

                        int nameId1 = payMethod1.getDisplayNameId();
                        if (nameId1 != 0) {
                            payMethod1NameTv.setText(nameId1);
                        } else {
                            payMethod1NameTv.setText(payMethod1.getApiName());
                        }

                        SdkCustomerPayMethod payMethod2 = payMethods.get(positions.get(1));
                        int nameId2 = payMethod2.getDisplayNameId();
                        if (nameId2 != 0) {
                            payMethod2NameTv.setText(nameId2);
                        } else {
                            payMethod2NameTv.setText(payMethod2.getApiName());
                        }

                        payMethod2Ll.setVisibility(View.VISIBLE);

                        // selectionCount was read in canSelect before this tap changed the
                        // selection, so 2 here means two methods were already selected. In that
                        // case the two amounts are swapped, e.g. first 30 and second 70 become
                        // first 70 and second 30.
                        if (selectionCount == 2) {
                            BigDecimal temp = BigDecimal.ZERO.add(firstPayAmount);
                            firstPayAmount = secondPayAmount;
                            secondPayAmount = temp;

                            inputType = 6;
                            updatePayUi("s2");
                        }

                        // A negative change means the first amount falls short, and the shortfall
                        // moves to the second method. For example, change -15 sets secondPayAmount
                        // to 15.
                        BigDecimal change = NumberUtil.str2Decimal(changeTv.getText().toString());
                        if (change.signum() == -1) {
                            secondPayAmount = change.abs();
                            updatePayUi("s2");
                        } else {
                            LogUtil.printLong("firstPay = " + firstPayAmount + ", payAfterPointEx = " + payableAmount);

                            // If the first amount exceeds the payable, the second is zero, and the
                            // first is capped at the payable unless enableLabelAutoPrint is set.
                            // For example, payable 100 and first 120 give first 100 and second 0.
                            // Payable 100 and first 40 give second 60.
                            if (firstPayAmount.compareTo(payableAmount) > 0) {
                                if (!AppSettings.enableLabelAutoPrint) {
                                    firstPayAmount = payableAmount.add(BigDecimal.ZERO);
                                }
                                secondPayAmount = BigDecimal.ZERO;
                            } else {
                                secondPayAmount = payableAmount.subtract(firstPayAmount);
                            }

                            LogUtil.printLong("secondPay = " + secondPayAmount);

                            // inputType is 6 only while updatePayUi runs. After the second field
                            // is highlighted it goes back to 4, so later keypad input targets the
                            // first amount again.
                            inputType = 6;
                            updatePayUi("s2");

                            setSelectedViews(payMethod2Et, payMethod2Cursor);

                            inputType = 4;
                        }
                    }

                    if (applyMemberDiscount()) {
                        isOnlinePaying = true;
                        goToNextStep();
                    }
                } else {
                    // In single mode the whole payable goes on the one method, and change is shown
                    // as 0.
                    firstPayAmount = payableAmount.add(BigDecimal.ZERO);
                    secondPayAmount = BigDecimal.ZERO;

                    realTakeEt.setText(NumberUtil.decimal2Str(payableAmount));
                    changeTv.setText("0");

                    SdkCustomerPayMethod payMethod1 = payMethods.get(position);
                    int nameId1 = payMethod1.getDisplayNameId();
                    if (nameId1 != 0) {
                        singlePayTv.setText(nameId1);
                    } else {
                        singlePayTv.setText(payMethod1.getApiName());
                    }

                    setSelectedViews(realTakeEt, realTakeCursor);
                    inputType = 3;

                    // A surcharge is applied only outside prepay and takeout rounding, otherwise
                    // it is reset to zero. In prepay mode only code 2 leads on, to the recharge
                    // dialog.
                    if (!prepayMode && !autoRounding) {
                        if (payMethod1.hasSurcharge()) {
                            checkoutData2.surchargeAmount = payMethod1.getSurcharge();
                        } else {
                            checkoutData2.surchargeAmount = BigDecimal.ZERO;
                        }

                        applyMemberDiscount();
                        isOnlinePaying = true;
                        goToNextStep();
                    } else if (prepayMode) {
                        if (payMethods.get(position).getCode() == 2) {
                            showRechargeDialog();
                        }
                    }
                }

                return true;
            }
        });
        payMethodSelector.setListener(new PayMethodAdapter.SelectionListener() {
            @Override
            public void onSurchargeSelected(boolean clear) {
                LogUtil.printLong("onlinePayEnter");
                combinePayLl.setVisibility(View.INVISIBLE);

                if (clear) {
                    // Unchecks combine pay without animation when the surcharge method requires
                    // it.
                    combinePayCb.setChecked(false, false);
                    combinePayLl.setSelected(false);
                }
            }

            @Override
            public void onNormalSelected() {
                LogUtil.printLong("onlinePayExit");
                combinePayLl.setVisibility(prepayMode ? View.INVISIBLE : View.VISIBLE);
            }
        });
        payMethodRv.setAdapter(payMethodSelector);
        payMethodRv.addItemDecoration(new PayMethodAdapter.SpacingDecoration(payMethods));

        combinePayCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is toggled by hand here, with animation.
                boolean isCombinePay = !combinePayCb.isChecked();
                combinePayCb.setChecked(isCombinePay, true);
                LogUtil.printLong("combinePayCb setOnClickListener isChecked = " + isCombinePay);

                if (isCombinePay) {
                    LogUtil.printLong("combinePayMethodLl.getHeight() = " + combinePayMethodLl.getHeight());

                    combinePayLl.setSelected(true);
                    payMethodSelector.setCombinePay(true);

                    combinePayMethodLl.setVisibility(View.VISIBLE);
                    combinePayMethodDv.setVisibility(View.VISIBLE);
                    ViewUtils.slideBottomTransition(null, combinePayMethodLl, 0.8f, View.INVISIBLE);

                    singlePayLl.setVisibility(View.GONE);
                    alipayBrushFaceIv.setEnabled(false);
                    realTakeHintTv.setVisibility(View.VISIBLE);
                    realTakeLl.setEnabled(false);

                    // Posted so it runs after the row has been laid out. It fills the first row
                    // only when a method is already selected.
                    payMethod1Ll.post(new Runnable() {
                        @Override
                        public void run() {
                            if (payMethodSelector.getSelectedPositions().size() > 0) {
                                int nameId = payMethods.get(payMethodSelector.getSelectedPositions().get(0)).getDisplayNameId();
                                if (nameId == 0) {
                                    payMethod1NameTv.setText(payMethods.get(payMethodSelector.getSelectedPositions().get(0)).getApiName());
                                } else {
                                    payMethod1NameTv.setText(nameId);
                                }
                                payMethod1Et.setText(NumberUtil.decimal2Str(firstPayAmount));
                                payMethod1Ll.performClick();
                            }
                        }
                    });
                } else {
                    combinePayLl.setSelected(false);
                    payMethodSelector.setCombinePay(false);

                    ViewUtils.slideTopTransition(combinePayMethodLl, null, 0.8f, View.INVISIBLE);
                    combinePayMethodDv.setVisibility(View.INVISIBLE);

                    // Needs at least one selected method, because get(0) throws on an empty
                    // selection.
                    int nameId = payMethods.get(payMethodSelector.getSelectedPositions().get(0)).getDisplayNameId();
                    if (nameId == 0) {
                        singlePayTv.setText(payMethods.get(payMethodSelector.getSelectedPositions().get(0)).getApiName());
                    } else {
                        singlePayTv.setText(nameId);
                    }

                    singlePayLl.setVisibility(View.VISIBLE);
                    alipayBrushFaceIv.setEnabled(true);
                    // Hint text longer than 16 characters is hidden, and the single method name
                    // turns to the hint colour instead of red.
                    if (realTakeHintTv.length() > 16) {
                        realTakeHintTv.setVisibility(View.GONE);
                        singlePayTv.setTextColor(ViewUtils.getColor(R.color.checkout_hint));
                    } else {
                        realTakeHintTv.setVisibility(View.VISIBLE);
                        singlePayTv.setTextColor(ViewUtils.getColor(R.color.themeRed));
                    }
                    realTakeLl.setEnabled(true);

                    realTakeLl.post(new Runnable() {
                        @Override
                        public void run() {
                            realTakeLl.performClick();
                        }
                    });

                    // Leaving combine mode puts the whole payable back on the first method.
                    firstPayAmount = payableAmount;
                    secondPayAmount = BigDecimal.ZERO;
                    inputType = 6;
                    updatePayUi("s2");
                }

                // Member discount is re-evaluated on every combine toggle.
                if (applyMemberDiscount()) {
                    isOnlinePaying = true;
                }
            }
        });

        pointExMoneyListener = new PopPointExMoneyFragment.ExMoneyCallback() {
            @Override
            public void onExMoneyChanged(float value) {
                discountRate = value;

                if (value > 0) {
                    // Built from the float's string form, so 0.1f becomes exactly 0.1 rather than
                    // the long binary expansion that new BigDecimal(float) would give.
                    checkoutData2.appliedCustomerPoint = new BigDecimal("" + value);
                    BigDecimal appliedPoint = checkoutData2.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                    StringBuilder stringBuilder = new StringBuilder(10);
                    // Shown as a deduction, for example "-" followed by the currency symbol and
                    // "5".
                    stringBuilder.append('-').append(Constants.currencySymbol).append(NumberUtil.decimal2Str(appliedPoint));
                    exPointTv.setText(stringBuilder.toString());
                    exPointLl.setActivated(true);
                    pointEditIv.setVisibility(View.VISIBLE);
                    usePointTv.setVisibility(View.VISIBLE);
                } else {
                    exPointTv.setText(R.string.use_point);
                    exPointLl.setActivated(false);
                    pointEditIv.setVisibility(View.GONE);
                    usePointTv.setVisibility(View.GONE);
                }

                // Recorded even when the value is 0, and usePointEx is set to 1 either way.
                checkoutData2.payPoint = new BigDecimal("" + value);
                LogUtil.logError("chl", "onPointUsed ==== " + checkoutData2.payPoint);
                checkoutData2.usePointEx = 1;

                isAllowChange = true;

                goToNextStep();
            }
        };

        printCb.setChecked(AppSettings.enableSoundAlarm);

        // An entire discount of 100 means no discount, so only other values restore the discount
        // row. The undiscounted total is rebuilt as canDiscountAmount × 100 / discount +
        // baseAmount, rounded half up. For example, 80 at discount 80 gives 100, and adding base
        // 20 gives 120.
        if (checkoutData2.entireDiscount != null && checkoutData2.entireDiscount.compareTo(NumberUtil.HUNDRED) != 0) {
            discount = checkoutData2.entireDiscount;

            ViewUtils.slideBottomTransition(discountCouponLl, discountAmountOperateLl, 0.8f, View.GONE);
            setSelectedViews(discountEt, discountCursor);

            // Recomputed only when some amount can be discounted. Otherwise originalAmount keeps
            // whatever it already held.
            if (canDiscountAmount.compareTo(BigDecimal.ZERO) > 0) {
                originalAmount = canDiscountAmount.multiply(NumberUtil.HUNDRED)
                        .divide(discount, AppSettings.decimalPlaces, BigDecimal.ROUND_HALF_UP);
                originalAmount = originalAmount.add(baseAmount);
                firstOriginalAmount = originalAmount.add(BigDecimal.ZERO);
            }
        }

        // Runs after the first layout pass, and does nothing if the fragment is no longer active
        // by then.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentActive()) {
                    return;
                }

                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();


                if (AppSettings.enableDeliveryDiscount) {
                    outCustomerIv.setVisibility(View.VISIBLE);
                } else {
                    outCustomerIv.setVisibility(View.GONE);
                }

                // clickEnabled becomes true only here, after the view is ready.
                clickEnabled = true;

                // A promotion rerun requested before this point replaces the usual reset and
                // refresh, using a type 19 refresh event.
                if (rerunPromotionPending) {
                    rerunPromotionPending = false;

                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(19);
                    onRerunPromotion(refreshEvent);
                } else {
                    resetPayState();

                    refreshPayData();
                }
            }
        });

        // Opens only when a guider is required and one is already set on the session.
        if (SettingsStore.isGuiderRequired() && !ListUtil.isNullOrEmpty(guiders)) {
            showGuiderSelector();
        }

        return rootView;
    }

}
