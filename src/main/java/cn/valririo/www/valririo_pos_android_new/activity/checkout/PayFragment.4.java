package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.CouponSelectHelper;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PaySettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.animation.ViewAnimator;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {
    /**
     * Request codes tell apart results from the settings screen and the outside-customer screen.
     */
    private static final int REQ_PAY_SETTING = 22222;
    private static final int REQ_OUTER_CUSTOMER = 22223;
    private SellingManager checkoutData;
    private SalesSession checkoutData2;
    private List<Long> selectedIds;
    private int inputType;
    private OuterCustomer outerCustomer;
    private String webOrderNo;
    @Bind(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @Bind(R.id.discount_cursor)
    ImageView discountCursor;
    @Bind(R.id.discount_tv)
    AlignTextView discountEt;
    @Bind(R.id.discount_amount_cursor)
    ImageView discountAmountCursor;
    @Bind(R.id.discount_amount_et)
    AlignTextView discountAmountEt;
    @Bind(R.id.pay_method_1_cursor)
    ImageView payMethod1Cursor;
    @Bind(R.id.pay_method_1_et)
    AlignTextView payMethod1Et;
    @Bind(R.id.pay_method_2_cursor)
    ImageView payMethod2Cursor;
    @Bind(R.id.pay_method_2_et)
    AlignTextView payMethod2Et;
    @Bind(R.id.real_take_et)
    TextView realTakeEt;
    @Bind(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.number_cursor)
    ImageView numberCursor;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.coupon_amount_cursor)
    ImageView couponAmountCursor;
    @Bind(R.id.coupon_amount_et)
    AlignTextView couponAmountEt;
    @Bind(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;
    @Bind(R.id.discount_amount_operate_ll)
    LinearLayout discountAmountOperateLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;
    private List<SdkGuider> guiders;
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    private SdkCustomerPayMethod selectedPayMethod2;
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private List<CustomerPromotionCoupon> promotionCoupons;
    // 选择的配送方式
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
    @Bind(R.id.delivery_current_tv)
    TextView deliveryCurrentTv;
    @Bind(R.id.delivery_take_tv)
    TextView deliveryTakeTv;
    @Bind(R.id.delivery_send_tv)
    TextView deliverySendTv;
    private float discountRate = 0f;
    private BigDecimal discountAmount;
    // 用户最大可用积分
    private BigDecimal maxPoint = BigDecimal.ZERO;
    private boolean checkoutStarted = false;
    private boolean exPointApplied = false;
    private boolean couponApplied2 = false;
    // 输入权限验证是否通过
    private boolean isBindingEnabled = false;
    private boolean clickEnabled = false;
    private boolean isManualDiscount = false;
    private boolean autoRounding = false;
    // 第一支付方式金额
    private BigDecimal firstPayAmount;
    // 在线支付金额
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    public CouponSelectFragment.OnCouponConfirmListener couponSelectListener;
    private BigDecimal defaultPointRate = NumberUtil.DEFAULT_DISCOUNT;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    private PayMethodAdapter payMethodSelector;
    private PopPointExMoneyFragment.OnPointExchangeListener pointExMoneyListener;
    private boolean generalOpenPayChecked;

    private void refreshGuiderText() {
        String guiderStr = "";
        if (ListUtil.isNotEmpty(guiders)) {
            for (SdkGuider guider : guiders) {
                guiderStr += guider.getName() + ",";
            }
        }

        // Drops the trailing comma: "A,B," becomes "A,B". With no guiders the text is empty.
        if (guiderStr.length() > 0) {
            guiderStr = guiderStr.substring(0, guiderStr.length() - 1);
        }

        guiderTv.setText(guiderStr);
    }

    private void showGuiderSelector() {
        // Only a MainActivity host can show the selector; elsewhere the tap does nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showGuiderSelector(null, guiders, new PopupGuiderSelector.OnGuidersSelectedListener() {
                @Override
                public void onGuidersSelected(List<SdkGuider> guiders) {
                    PayFragment.this.guiders = guiders;
                    refreshGuiderText();
                }
            }, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshDeliveryOptions();
        selectedIds = SelfHangOrderSync.getSelfOrderUids(GlobalState.checkoutContext.hangReceipts);
    }

    private void showMarkNo() {
        // A null or "0" flag code means no mark number is assigned yet, so a generated one is
        // shown.
        if (checkoutData2.flagCode == null || checkoutData2.flagCode.equals("0")) {
            String cashierStr;
            if (AppSettings.enableTicketPreview) {
                // Numbering restarts at 1 unless the stored cashier date is today, in which case
                // it continues from cashierSeq + 1.
                long cashier = 1;
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    cashier = GlobalState.cashierSeq + 1;
                }

                // Mode 4 pads to two digits, others to four: 7 shows as "07" or "0007". Longer
                // values are not cut, so 123 stays "123".
                if (AppSettings.managerCommFunction == 4) {
                    cashierStr = new DecimalFormat("00").format(cashier);
                } else {
                    cashierStr = new DecimalFormat("0000").format(cashier);
                }
            } else {
                int markNo = SettingsStore.getMarkNo();
                // On today's date the pending sync count is shown; otherwise the stored mark
                // number is shown.
                cashierStr = "" + (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)
                        ? (long) GlobalState.pendingSyncCount : markNo);
            }
            LogUtil2.logError("chl", "showMarkNo >> " + cashierStr);

            numberTv.setText(cashierStr);
        } else {
            numberTv.setText(checkoutData2.flagCode);
        }
    }

    /**
     * Must run before any pay-code request, because every request below sends externalOrderNo as
     * the ticket uid. A web order reuses the uid derived from its number; otherwise a new uid is
     * made.
     */
    private void initPreTicketUid() {
        if (!TextUtils.isEmpty(webOrderNo)) {
            GlobalState.checkoutContext.externalOrderNo = OrderProcessHelper.getWebOrderTicketUid(webOrderNo);
        } else {
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();
        }

        LogUtil2.printLong("onCreateView preTicketUid = " + GlobalState.checkoutContext.externalOrderNo);
    }

    private void requestOnlinePayCode(String code) {
        if (StringUtils.isBlank(code)) {
            return;
        }

        List<String> checkoutCodes = new ArrayList<>(1);
        checkoutCodes.add(code);

        String tagP = tag + "getPayCode";
        // The tag is also used by requestPayCodeByCode, so one response handler serves both
        // requests. It is registered after the request is sent.
        OnlinePaymentService.requestQrCodePayment(GlobalState.checkoutContext.externalOrderNo, onlinePayAmount, checkoutCodes, OnlinePaymentService.buildAliPayItemsIfAliPay(checkoutCodes, GlobalState.checkoutContext.sellingData.resultPlus), tagP);
        addHandlerTag(tagP);
    }

    private void requestPayCodeByCode(int code) {
        String tagP = tag + "getPayCode";
        OnlinePaymentService.requestPrePay(GlobalState.checkoutContext.externalOrderNo, onlinePayAmount, code, OnlinePaymentService.buildAliPayItemsByCode(code, GlobalState.checkoutContext.sellingData.resultPlus), tagP);
        addHandlerTag(tagP);
    }

    private void selectPayMethod(SdkCustomerPayMethod payMethod) {
        // The setting is stored in generalOpenPayChecked and then tested. When on, the method is
        // kept and paid by its numeric code; when off, its name is sent as the pay code.
        if (generalOpenPayChecked = AppSettings.enableCouponAutoApply) {
            selectedPayMethod2 = payMethod;
            requestPayCodeByCode(selectedPayMethod2.getCode());
        } else {
            requestOnlinePayCode(payMethod.getName());
        }
    }

    private void requestGeneralPayCode(String code) {
        if (StringUtils.isBlank(code)) {
            return;
        }

        List<String> checkoutCodes = new ArrayList<>(1);
        checkoutCodes.add(code);

        String tagP = tag + "generalGetPayCode";
        OnlinePaymentService.requestClientScanPayment(GlobalState.checkoutContext.externalOrderNo, onlinePayAmount, checkoutCodes, tagP);
        addHandlerTag(tagP);
    }

    private void sendClientDisplayPayment(String lightType) {
        // Nothing is sent until at least one pay method is selected. Position 0 is the first
        // method and position 1 the second.
        if (ListUtil.isEmpty(payMethodSelector.getSelectedPositions())) {
            return;
        }

        ClientDisplayEvent event = new ClientDisplayEvent(2);
        CDPaymentData data = new CDPaymentData();
        data.setPayAmount(discountAmount);
        data.setQuantity(GlobalState.checkoutContext.sellingData.pendingAmount);
        SdkCustomerPayMethod pm1 = payMethods.get(payMethodSelector.getSelectedPositions().get(0));
        int displayNameResId = pm1.getDisplayNameId();
        String apiName = pm1.getApiName();
        // A display-name resource id of 0 means none, so the API name is shown instead.
        data.setFirstPayName(displayNameResId != 0 ? getString(displayNameResId) : apiName);
        data.setFirstPayAmount(firstPayAmount);
        // Take money is the first amount plus the second only when two methods are selected, e.g.
        // 30 + 20 = 50. firstPayAmount must be set by now.
        BigDecimal total = firstPayAmount.add(BigDecimal.ZERO);
        if (payMethodSelector.getSelectedPositions().size() > 1) {
            SdkCustomerPayMethod pm2 = payMethods.get(payMethodSelector.getSelectedPositions().get(1));
            int displayNameResId2 = pm2.getDisplayNameId();
            String apiName2 = pm2.getApiName();
            data.setSecondPayName(displayNameResId2 != 0 ? getString(displayNameResId2) : apiName2);
            data.setSecondPayAmount(secondPayAmount);
            total = total.add(secondPayAmount);
        }

        data.setTakeMoney(total);
        BigDecimal changAmount = NumberUtil.toBigDecimal(changeTv.getText().toString());
        data.setChangMoney(changAmount);

        // List-price total: sell price times quantity, plus each attribute value times the same
        // quantity.
        BigDecimal relideAmount = BigDecimal.ZERO;
        for (Product product : checkoutData2.resultPlus) {
            LogUtil2.printLong("main showSellingData product = " + product.getSdkProduct().getName() + ", getHangReceiptUid = " + product.getHangReceiptUid() + ", getHangItemUid = " + product.getHangItemUid());
            BigDecimal quantity = product.getQty();
            relideAmount = relideAmount.add(product.getSdkProduct().getSellPrice().multiply(quantity));
            List<SdkProductAttribute> attrs = product.getTags();
            if (ListUtil.isNotEmpty(attrs)) {
                for (SdkProductAttribute attr : attrs) {
                    relideAmount = relideAmount.add(NumberUtil.toBigDecimal(attr.getOriginalAttributeValue()).multiply(quantity));
                }
            }
        }

        // Saving is list total minus the amount due. For example, two items at 10 with an
        // attribute of 1 give 22; with 18 due, the saving is 4.
        BigDecimal saveAmount = relideAmount.subtract(discountAmount);
        data.setSaveMoney(saveAmount);

        data.setLightType(lightType);

        event.setPayData(data);
        // The in-process bus gets the event only on API 17+, while the socket client is always
        // offered it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 来客展示屏
            BusProvider.getInstance().post(event);
        }

        ClientDisplayClient.offerClientDisplayEvent(event);
    }

    /**
     * 根据支付方式分发支付
     *
     * @param checkoutMethod SdkCustomerPayMethod
     * @return 1 - 通用方式 ；0 - 特殊方式；-1 - 不支持方式
     */
    private int dispatchPayMethod(SdkCustomerPayMethod checkoutMethod) {
        // Return 1 means a general method, 0 means a special flow has already been started here,
        // and -1 means unsupported. The code is unboxed for every comparison below, so a null code
        // throws.
        Integer type = checkoutMethod.getCode();

        // Early general route: needs a code other than 15 or 14, a name without "clientscanpos",
        // cloud sync off, a non-empty socket domain, a display device of exactly
        // ClientDisplayAdapter (getClass equality, so subclasses fail) and a company other than
        // "sunmiT1mini".
        if (type != 15 && type != 14 && !checkoutMethod.getName().contains("clientscanpos") && !GlobalState.cloudSyncEnabled
                && !KeyboardUtil.isEmpty(ClientDisplayClient.socketDomain) && GlobalState.displayDevice.getClass() == ClientDisplayAdapter.class
                && !"sunmiT1mini".equals(AppSettings.company)
        ) {
            return 1;
        }

        // Below API 17 with cloud sync on, no method is supported; with cloud sync off, dispatch
        // goes on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GlobalState.cloudSyncEnabled) {
                return -1;
            }
        }

        if (type == 15) {
            selectPayMethod(checkoutMethod);
            return 0;
        }

        if (type == 14) {
            selectPayMethod(checkoutMethod);
            return 0;
        }

        // Codes 12 and 16 are paid through the first client-scan method whose code is 16. If none
        // exists, dispatch falls through to the name check and may still return 1.
        if (type == 12 || type == 16) {
            for (SdkCustomerPayMethod method : GlobalState.clientScanPayMethods) {
                if (method.getCode() == 16) {
                    selectPayMethod(method);
                    return 0;
                }
            }
        }

        // 通用扫码设备收款
        if (checkoutMethod.getName().contains("clientscanpos")) {
            // This local shadows the field of the same name; selectPayMethod sets the field
            // itself.
            boolean generalOpenPayChecked = AppSettings.enableCouponAutoApply;
            if (generalOpenPayChecked) {
                selectPayMethod(checkoutMethod);
            } else {
                requestGeneralPayCode(checkoutMethod.getName());
            }
            return 0;
        }

        return 1;
    }

    private void startWaitOnlinePay() {
        isManualDiscount = false;
        // Any earlier wait request is cancelled first, so only one status wait is in flight.
        cancelWaitingRequest("waitOnlinePayStatus");
        // Below API 17 no waiting state is shown on the client display.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        showClientDisplayState(10);
    }

    @Override
    public boolean onBackPressed() {
        LogUtil2.printLong("PayFragment onBackPressed");

        // With auto rounding on and checkout not started, back is consumed (true) and only a tip
        // is shown.
        if (autoRounding && !checkoutStarted) {
            showToastRes(R.string.takeout_order_checkout_back_tip);
            return true;
        }

        // The rounding type is restored before either branch runs.
        GlobalState.applyRoundingType(GlobalState.userOption);

        // Once checkout has started, only a sale event of type 5 is posted and cart state is kept.
        // Otherwise the pay-screen adjustments are undone below.
        if (checkoutStarted) {
            SaleEvent event = new SaleEvent();
            event.setType(5);
            BusProvider.getInstance().post(event);
        } else {
            if (couponApplied2) {
                resetCoupon();
            }

            // Carts with a hung receipt keep their whole-order discount.
            if (!checkoutData.hasHangReceipt) {
                checkoutData2.entireDiscount = NumberUtil.DEFAULT_DISCOUNT;
            }

            checkoutData2.payPoint = BigDecimal.ZERO;
            checkoutData2.surchargeAmount = BigDecimal.ZERO;

            promotionCoupons = new ArrayList<>();
            checkoutData2.promotionCoupons = null;
            checkoutData2.expectedEntireTotal = null;
            checkoutData2.shoppingCard = null;

            // Back resets delivery to CURRENT, not to the NULL type the field starts with.
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();

            // A logged-in member gets the default rate reapplied, so the member discount survives
            // leaving this screen.
            if (checkoutData2.loginMember != null) {
                applyDiscount(defaultPointRate);
                setDiscountApplied(true);
            }

            goToNextStep();
        }

        // False leaves back handling to the caller.
        return false;
    }

    @Override
    public void onDestroyView() {
        // The end event (9) is sent to the display only if checkout had started.
        if (checkoutStarted) {
            ClientDisplayEvent event = new ClientDisplayEvent(9);
            BusProvider.getInstance().post(event);
            ClientDisplayClient.offerClientDisplayEvent(event);
        }

        // Points and surcharge are cleared on every view teardown, whether or not back was pressed
        // first.
        exPointApplied = false;
        discountRate = 0f;

        checkoutData2.payPoint = BigDecimal.ZERO;
        checkoutData2.surchargeAmount = BigDecimal.ZERO;

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.key_0, R.id.back_tv, R.id.number_ll, R.id.pay_method_1_ll, R.id.pay_method_2_ll,
            R.id.coupon_ll, R.id.discount_ll, R.id.print_ll, R.id.combine_pay_ll, R.id.ex_point_ll, R.id.discount_amount_ll,
            R.id.real_take_ll, R.id.help_tv, R.id.discount_detail_ib, R.id.coupon_btn, R.id.coupons_detail_ib,
            R.id.discount_cancel_ib, R.id.delivery_current_tv, R.id.delivery_take_tv, R.id.delivery_send_tv,
            R.id.coupon_amount_ll, R.id.coupon_info_tv, R.id.discount_switch_btn, R.id.out_customer_iv, R.id.guider_ll})
    public void onClick(View view) {
        if (!isFragmentActive() && !clickEnabled) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_tv:
                if (!handleBackAfterCheckout()) {
                    getActivity().onBackPressed();
                }
                break;

            case R.id.combine_pay_ll:
                // Combined pay can be toggled only after a pay method is selected.
                if (payMethodSelector.getSelectedPositions().size() > 0) {
                    combinePayCb.performClick();
                }
                break;

            case R.id.number_ll:
                setSelectedViews(numberTv, numberCursor);
                inputType = 5;
                break;

            case R.id.pay_method_1_ll:
                LogUtil2.printLong("pay_method_1_ll");
                inputType = 3;
                setSelectedViews(payMethod1Et, payMethod1Cursor);
                break;

            case R.id.pay_method_2_ll:
                inputType = 4;
                setSelectedViews(payMethod2Et, payMethod2Cursor);
                break;

            case R.id.real_take_ll:
                LogUtil2.printLong("real_take_ll");
                // Shares input type 3 with pay method 1, so keypad input is handled the same way.
                inputType = 3;
                setSelectedViews(realTakeEt, realTakeCursor);
                break;

            case R.id.coupon_ll:
            case R.id.coupons_detail_ib:
            case R.id.coupon_btn:
                CouponSelectHelper.openCouponSelectWithListener((BaseActivity) getActivity(), couponSelectListener);
                break;

            case R.id.delivery_current_tv:
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
                deliveryCurrentTv.setSelected(true);
                deliveryTakeTv.setSelected(false);
                deliverySendTv.setSelected(false);
                onDeliveryTypeChanged();
                break;

            case R.id.delivery_send_tv:
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType();
                deliveryCurrentTv.setSelected(false);
                deliveryTakeTv.setSelected(false);
                deliverySendTv.setSelected(true);
                onDeliveryTypeChanged();
                break;

            case R.id.delivery_take_tv:
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType();
                deliveryCurrentTv.setSelected(false);
                deliveryTakeTv.setSelected(true);
                deliverySendTv.setSelected(false);
                onDeliveryTypeChanged();
                break;

            case R.id.ex_point_ll:
                // Point exchange opens only when some points are usable; the host is cast to
                // MainActivity.
                if (maxPoint.compareTo(BigDecimal.ZERO) > 0) {
                    LogUtil2.printLong("ex_point_ll maxPoint = " + maxPoint);

                    ((MainActivity) getActivity()).showPointExMoney(discountRate, discountAmount, maxPoint, pointExMoneyListener);
                } else {
                    showToastRes(R.string.this_order_can_not_use_point);
                }
                break;

            case R.id.discount_amount_ll:
                // 手动调整实际收款
                inputType = 0;
                setSelectedViews(discountAmountEt, discountAmountCursor);
                break;

            case R.id.discount_ll:
                // 输入折扣
                inputType = 1;
                setSelectedViews(discountEt, discountCursor);
                break;

            case R.id.coupon_info_tv:
                break;

            case R.id.out_customer_iv: {
                // 关联第三方客户
                Intent intent = new Intent(getActivity(), OuterCustomerActivity.class);
                intent.putExtra("OUT_CUSTOMER", outerCustomer);
                startActivityForResult(intent, REQ_OUTER_CUSTOMER);
                break;
            }

            case R.id.help_tv:
                // 设置支持收款方式
                startActivityForResult(new Intent(getActivity(), PaySettingActivity.class), REQ_PAY_SETTING);
                break;

            case R.id.discount_detail_ib:
                setSelectedViews(discountEt, discountCursor);
                // 输入折扣
                inputType = 1;
                showDiscountPopup();
                break;

            case R.id.print_ll:
                printCb.performClick();
                break;

            case R.id.discount_cancel_ib:
                ViewAnimator.slideTopTransition(discountAmountOperateLl, discountCouponLl, 0.8f, View.GONE);

                // The member discount is reapplied before the manual discount is dropped.
                applyMemberDiscount();
                // 放弃优惠
                resetDiscount();
                break;

            case R.id.discount_switch_btn: {
                if (!isBindingEnabled) {
                    // Until a cashier passes this check, the switch opens the auth dialog instead.
                    // On success the flag is set and the same click is replayed, so the second
                    // pass skips the dialog. Cancel changes nothing.
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1356752344715408820L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            isBindingEnabled = true;
                            onClick(discountSwitchBtn);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.showInFragment(PayFragment.this);

                    break;
                }

                ViewAnimator.slideBottomTransition(discountCouponLl, discountAmountOperateLl, 0.8f, View.GONE);
                setSelectedViews(discountEt, discountCursor);
                inputType = 1;
                // The popup is posted to run after this click handler and the layout switch have
                // finished.
                discountSwitchBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        showDiscountPopup();
                    }
                });
                break;
            }

            case R.id.guider_ll:
                showGuiderSelector();
                break;

            case R.id.coupon_amount_ll: {
                // Same cashier gate as the discount switch. After one success, later taps go
                // straight to coupon amount input.
                if (!isBindingEnabled) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1356752344715408820L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            isBindingEnabled = true;
                            inputType = 0;
                            setSelectedViews(couponAmountEt, couponAmountCursor);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.showInFragment(PayFragment.this);
                } else {
                    inputType = 0;
                    setSelectedViews(couponAmountEt, couponAmountCursor);
                }

                break;
            }
        }
    }
}
