package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.cart.CheckoutHelper;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.ExternalPayment;
import cn.valririo.www.database.UserTicketTagDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 付款界面
 */
public class PayFragment extends BaseFragment {

    private String webOrderNo;

    // 订单的本地编号
    private String localOrderNo;

    /**
     * Defaults to the NULL delivery type, so the field is never null before a delivery type is
     * chosen.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();

    private BigDecimal shippingFee;

    private boolean isReceiveDeposit;

    //Objects
    private BigDecimal originalAmount;           // 原金额
    private BigDecimal baseAmount = BigDecimal.ZERO;
    private BigDecimal discountAmount;           // 折扣金额
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    /**
     * The discount starts at the default rate, and initData resets it to that rate again.
     */
    private BigDecimal discount = NumberUtil.DEFAULT_DISCOUNT;
    private BigDecimal changeSave = BigDecimal.ZERO;
    private BigDecimal firstPayAmount;           // 初始待收款
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    private BigDecimal payableAmount = BigDecimal.ZERO;   // 实际应付
    private BigDecimal prepaidCardAmount = BigDecimal.ZERO;
    private BigDecimal autoChangeAmount;         // 自动找零金额
    private BigDecimal firstOriginalAmount;
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;

    private SellingManager checkoutData;         // 结账上下文
    private SalesSession checkoutData2;         // 结账上下文

    private OuterCustomer outerCustomer;
    private List<SdkGuider> guiders;
    private List<SdkRestaurantTable> restaurantTables = new ArrayList<>();

    //支付方式列表
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    //coupon
    private List<CustomerPromotionCoupon> promotionCoupons;
    //第三方支付信息
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    //储值卡消费信息
    private List<PrepaidCardCost> prepaidCardCosts;
    private ArrayList<ShoppingCardCost> shoppingCardCosts;
    private ShoppingCardCost currentShoppingCardCost;
    private float discountRate = 0;
    private BigDecimal maxPoint = BigDecimal.ZERO; //最多可使用积分

    private boolean checkoutStarted = false;
    private boolean couponApplied = false;
    private boolean exPointApplied = false;
    private boolean couponApplied2 = false;

    /**
     * Both flags are taken from AppSettings when the fragment is created and are not re-read
     * afterwards.
     */
    private boolean cashPayEnabled = !AppSettings.enableDoubleCheck;
    private boolean isSplitEnabled = !AppSettings.enableAutoPrintTicket;
    private boolean isBindingEnabled = false;
    private boolean isManualDiscount = false;
    private boolean clickEnabled = false;
    private boolean autoRounding = false;

    private boolean isTicketTagRequired = false;

    /** 已启用小票标签 */
    private List<SyncUserTicketTag> enabledUserTicketTags;

    /**
     * Starts empty and non-null, so tag ids can be added without a null check.
     */
    private List<Long> userTicketTagUids = new ArrayList<>();

    private BigDecimal surchargeAmount = BigDecimal.ZERO;

    private PopupWindow discountPopup;

    private SdkCustomerPayMethod selectedPayMethod = null;
    private SdkCustomerPayMethod selectedPayMethod2;
    private SdkCustomerPayMethod lastPayMethod = null;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    /**
     * Copied from GlobalState when the fragment is created, so a later change to the global
     * rounding type is not picked up here.
     */
    private RoundingType roundingType = GlobalState.roundingType;
    private String payMethodCode;
    private boolean isOnlinePaying = false;
    private String onlinePayCode;
    private int payMethodIndex = 0;
    private boolean isFirstPay = false;
    private boolean couponPending;
    private boolean backPending;
    private List<Product> products;
    private List<Long> selectedIds;
    private SdkTicketPayment ticketPayment = null;
    private boolean prepayMode = false;
    private String webRealTakeHint;
    private PopPointExMoneyFragment.ExMoneyCallback pointExMoneyListener;
    private boolean directCheckoutConfirmed;

    private Integer lowestDiscount;
    private BigDecimal lowestPrice;
    private BigDecimal maxAmountError;
    private BigDecimal maxPayMoney;

    private boolean isCouponUsed = false;
    private boolean isEditingAmount = false;
    private BigDecimal lastDiscount = NumberUtil.DEFAULT_DISCOUNT;
    private boolean discountEdited = false;
    private Handler mHandler = new Handler();
    private final String delHangOrderTemp;
    private BigDecimal gratuity;
    private int inputType;
    private boolean isFirstInput;

    // 此列表用来管理随时可能被控制show, hide的View
    private List<View> extraViews;

    private TextView autoChangeConfirmTv;
    private ImageView autoChangeConfirmIv;

    private CheckoutHelper checkoutHelper;

    private boolean generalOpenPayChecked = false;
    private boolean autoClickPending = false;
    private LoadingDialog loadingDialog;
    private ExternalPayment onlinePayResult;
    private WarningDialogFragment errorDialog;
    private InputDialog payDialog;

    // 键盘
    private CheckoutKeyboardFragment keyboardFragment;
    private boolean isKeyboardShown = false;

    private long lastTicketId = 0;
    private boolean customerCheckEnabled = true;
    private boolean isTakeoutOrder = false;
    private boolean isAutoPrint = true;
    private boolean isCashBack = true;
    private boolean deferredPay = false;
    private boolean creditEnabled = false;
    private boolean isAllowChange = false;
    private boolean customerLoading = false;
    private boolean hasChangeAmount = false;

    private NetWarningDialog networkErrorDialog;

    private PayMethodAdapter payMethodSelector;

    public CouponSelectFragment.OnCouponConfirmListener couponSelectListener;

   //Views Start
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.use_point_tv)
    TextView usePointTv;
    @Bind(R.id.point_edit_iv)
    ImageView pointEditIv;
    @Bind(R.id.ex_point_ll)
    LinearLayout exPointLl;
    @Bind(R.id.ex_point_tv)
    TextView exPointTv;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.real_take_et)
    TextView realTakeEt;
    @Bind(R.id.real_take_hint_tv)
    TextView realTakeHintTv;
    @Bind(R.id.single_pay_tv)
    TextView singlePayTv;
    @Bind(R.id.single_pay_ll)
    LinearLayout singlePayLl;
    @Bind(R.id.combine_pay_tv)
    TextView combinePayTv;
    @Bind(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    @Bind(R.id.real_take_ll)
    LinearLayout realTakeLl;
    @Bind(R.id.real_take_symbol_tv)
    AlignTextView realTakeSymbolTv;
    @Bind(R.id.change_ll)
    LinearLayout changeLl;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;
    @Bind(R.id.change_symbol_tv)
    AlignTextView changeSymbolTv;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;
    @Bind(R.id.coupon_tv)
    AlignTextView couponEt;
    @Bind(R.id.coupon_btn)
    Button couponBtn;
    @Bind(R.id.pay_ll)
    LinearLayout payLl;
    @Bind(R.id.alipay_brush_face_iv)
    ImageView alipayBrushFaceIv;
    @Bind(R.id.out_customer_iv)
    ImageView outCustomerIv;
    @Bind(R.id.keyboard_ll)
    LinearLayout keyboardLl;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.combine_pay_method_ll)
    LinearLayout combinePayMethodLl;
    @Bind(R.id.combine_pay_method_dv)
    View combinePayMethodDv;
    @Bind(R.id.pay_method_1_ll)
    LinearLayout payMethod1Ll;
    @Bind(R.id.pay_method_1_name_tv)
    TextView payMethod1NameTv;
    @Bind(R.id.pay_method_1_cursor)
    ImageView payMethod1Cursor;
    @Bind(R.id.pay_method_1_symbol_tv)
    AlignTextView payMethod1SymbolTv;
    @Bind(R.id.pay_method_1_et)
    AlignTextView payMethod1Et;
    @Bind(R.id.pay_method_2_ll)
    LinearLayout payMethod2Ll;
    @Bind(R.id.pay_method_2_name_tv)
    TextView payMethod2NameTv;
    @Bind(R.id.pay_method_2_cursor)
    ImageView payMethod2Cursor;
    @Bind(R.id.pay_method_2_symbol_tv)
    AlignTextView payMethod2SymbolTv;
    @Bind(R.id.pay_method_2_et)
    AlignTextView payMethod2Et;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.start_number_tv)
    TextView startNumberTv;
    @Bind(R.id.number_ll)
    LinearLayout numberLl;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.number_cursor)
    ImageView numberCursor;
    @Bind(R.id.surcharge_amount_tv)
    TextView surchargeAmountTv;
    @Bind(R.id.delivery_current_tv)
    TextView deliveryCurrentTv;
    @Bind(R.id.delivery_send_tv)
    TextView deliverySendTv;
    @Bind(R.id.delivery_take_tv)
    TextView deliveryTakeTv;
    @Bind(R.id.coupon_amount_cursor)
    ImageView couponAmountCursor;
    @Bind(R.id.coupon_amount_et)
    AlignTextView couponAmountEt;
    @Bind(R.id.discount_detail_ib)
    ImageButton discountDetailIb;
    @Bind(R.id.discount_cancel_ib)
    ImageButton discountCancelIb;
    @Bind(R.id.delivery_ll)
    LinearLayout deliveryLl;
    @Bind(R.id.coupon_amount_ll)
    LinearLayout couponAmountLl;
    @Bind(R.id.coupon_amount_symbol_tv)
    AlignTextView couponAmountSymbolTv;
    @Bind(R.id.coupon_amount_operate_ll)
    LinearLayout couponAmountOperateLl;
    @Bind(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.discount_tv)
    AlignTextView discountEt;
    @Bind(R.id.discount_amount_et)
    AlignTextView discountAmountEt;
    @Bind(R.id.discount_amount_ll)
    LinearLayout discountAmountLl;
    @Bind(R.id.discount_amount_operate_ll)
    LinearLayout discountAmountOperateLl;
    @Bind(R.id.discount_symbol_tv)
    AlignTextView discountSymbolTv;
    @Bind(R.id.discount_amount_symbol_tv)
    AlignTextView discountAmountSymbolTv;
    @Bind(R.id.discount_cursor)
    ImageView discountCursor;
    @Bind(R.id.discount_amount_cursor)
    ImageView discountAmountCursor;
    @Bind(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @Bind(R.id.original_amount_symbol_tv)
    AlignTextView originalAmountSymbolTv;
    @Bind(R.id.original_amount_tv)
    AlignTextView originalAmountTv;
    @Bind(R.id.original_amount_line)
    View originalAmountLine;
    @Bind(R.id.original_amount_ll)
    LinearLayout originalAmountLl;
    @Bind(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.help_tv)
    TextView helpTv;

    //Views End

    public PayFragment() {
        delHangOrderTemp = "delHangOrderTemp";
        gratuity = BigDecimal.ZERO;
        // The authority is read once, when the fragment is built, so a later change in authority
        // does not affect this instance.
        isBindingEnabled = GlobalState.hasAuthority(1356752344715408820L);
        inputType = 3;
        isFirstInput = true;
        extraViews = new ArrayList<>(2);
        // Confirming in the coupon selector re-applies the selected coupons on this screen.
        couponSelectListener = new CouponSelectFragment.OnCouponConfirmListener() {
            @Override
            public void onCouponConfirm() {
                PayFragment.this.applySelectedCoupons();
            }
        };
    }

    public static PayFragment newInstance() {
        return new PayFragment();
    }

    public static PayFragment newDepositInstance(boolean receiveTheDeposit, BigDecimal amount) {
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        // Only the deposit flag is written to the arguments, under the key "receiveTheDeposit".
        bundle.putBoolean("receiveTheDeposit", receiveTheDeposit);
        payFragment.setArguments(bundle);
        return payFragment;
    }

    /**
     * 从外卖来的PayFragment, 需要和其他选项相区分
     *
     * @param webOrderNo
     * @param webSourceRemark
     * @param webDeliveryType
     * @param webReservationTime
     * @param webShippingFee
     * @return
     */
    public static PayFragment newTakeoutInstance(String webOrderNo,
                                                 String webSourceRemark,
                                                 SdkTicketDeliveryType webDeliveryType,
                                                 String webReservationTime,
                                                 BigDecimal webShippingFee) {
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        // The isFromTakeout flag set to true tells takeout payments apart from the other entry
        // points.
        bundle.putBoolean("isFromTakeout", true);
        bundle.putString("webOrderNo", webOrderNo);
        bundle.putString("sourceRemark", webSourceRemark);
        // The delivery type and the shipping fee go in as Serializable values, so both types must
        // stay Serializable. A null shipping fee is stored as null.
        bundle.putSerializable("webDeliveryType", webDeliveryType);
        bundle.putString("webReservationTime", webReservationTime);
        bundle.putSerializable("shippingFee", webShippingFee);
        payFragment.setArguments(bundle);
        return payFragment;
    }

    /*
    按用户设置对折扣金额抹零或四舍五入；
    没有用户设置时，自动找零金额取订单金额
     */
    private void roundDiscountAmount() {

        // Only the first enabled option in this chain applies, so the order of the checks sets the
        // priority between options. When userOption is null, discountAmount stays unrounded and
        // only autoChangeAmount is set.
        if (GlobalState.userOption != null) {
            if (1 == GlobalState.userOption.getBalanceWipeZeroJiao()) {
                // Truncates to whole units, for example 12.78 becomes 12.
                discountAmount = discountAmount.setScale(0, RoundingMode.DOWN);
                LogUtil2.printLong("AAAAAAAAA");
            } else if (1 == GlobalState.userOption.getBalanceWipeZeroFen()) {
                // Truncates to one decimal place, for example 12.78 becomes 12.7.
                discountAmount = discountAmount.setScale(1, RoundingMode.DOWN);
                LogUtil2.printLong("BBBBBB");
            } else if (1 == GlobalState.userOption.getBalanceRoundingJiao()) {
                LogUtil2.printLong("CCCCCC");
                // Rounds half up to one decimal place, for example 12.75 becomes 12.8.
                discountAmount = discountAmount.setScale(1, RoundingMode.HALF_UP);//四舍五入-角
            } else if (1 == GlobalState.userOption.getBalanceRoundingFen()) {
                LogUtil2.printLong("DDDDDD");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);//四舍五入-分
            } else if (1 == GlobalState.userOption.getBalanceRoundingYuan()) {
                // Rounds half up to whole units, for example 12.50 becomes 13 and 12.49 becomes
                // 12.
                discountAmount = discountAmount.setScale(0, RoundingMode.HALF_UP);//四舍五入-元
                LogUtil2.printLong("EEEEEE");
            } else {
                LogUtil2.printLong("FFFFFF");
                // With no option set, the amount is still forced to two decimals, so 12.785
                // becomes 12.79.
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            }
            LogUtil2.printLong("discountAmount = "+discountAmount);
            LogUtil2.printLong("changePayAuto = "+autoChangeAmount);
        } else {
            // Adding BigDecimal.ZERO keeps both the value and the scale of the cart amount, so
            // 12.78 stays 12.78.
            autoChangeAmount = checkoutData2.amount.add(BigDecimal.ZERO);
        }

    }

    private void setCurrencySymbol(String currencySymbol) {
        // Every amount field shares this one symbol, so any new amount field needs its symbol view
        // set here too.
        originalAmountSymbolTv.setText(currencySymbol);
        discountAmountSymbolTv.setText(currencySymbol);
        couponAmountSymbolTv.setText(currencySymbol);
        realTakeSymbolTv.setText(currencySymbol);
        changeSymbolTv.setText(currencySymbol);
        payMethod1SymbolTv.setText(currencySymbol);
        payMethod2SymbolTv.setText(currencySymbol);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // GlobalState.checkoutContext must be non-null here, because its sellingData is read on
        // the next line.
        checkoutData = GlobalState.checkoutContext;
        checkoutData2 = checkoutData.sellingData;

        calculateDiscountAmounts();
        // firstOriginalAmount and originalAmount both start from the same cart total.
        firstOriginalAmount = originalAmount = checkoutData2.amount.add(BigDecimal.ZERO);
        // discountAmount starts equal to the original total and is changed only by the rounding
        // step.
        discountAmount = originalAmount.add(BigDecimal.ZERO);

        // Rounding must run before payableAmount and firstPayAmount are copied below. Both take
        // the rounded value, for example a cart of 12.78 with truncation to one decimal gives
        // 12.7. originalAmount keeps 12.78.
        roundDiscountAmount();

        payableAmount = discountAmount.add(BigDecimal.ZERO);
        discount = NumberUtil.DEFAULT_DISCOUNT;
        firstPayAmount = discountAmount.add(BigDecimal.ZERO);
        // Starting with secondPayAmount at zero means the whole payable amount sits on the first
        // pay method.
        secondPayAmount = BigDecimal.ZERO;

        // Member discount and the point limit apply only when a member is logged in. Otherwise
        // maxPoint stays ZERO.
        if (checkoutData2.loginMember != null) {
            applyCustomerDiscount(checkoutData2.loginMember);
            maxPoint = checkoutData2.loginMember.getPoint();
        }
        loadShoppingCardMoney();
        setCurrencySymbol(Constants.currencySymbol);

        updateStartNumber();

        //优惠券初始化
        promotionCoupons = checkoutData2.promotionCoupons;
        updateCouponVisibility();

        // Clearing first stops a repeated initData from adding the tables twice.
        restaurantTables.clear();
        if (checkoutData2.sdkRestaurantTables != null) {
            for (SdkRestaurantTable sdkRestaurantTable1 : checkoutData2.sdkRestaurantTables) {
                // Each table is cloned so that edits made on this screen do not reach the selling
                // data's own table objects.
                try {
                    restaurantTables.add((SdkRestaurantTable) sdkRestaurantTable1.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // If cloning is refused, the original object is added instead. Edits to that
                    // table are then shared with the selling data.
                    restaurantTables.add(sdkRestaurantTable1);
                }
            }
        }

        updateCustomerPayAuth();

        LogUtil2.printLong("initData firstPay = " + firstPayAmount);
        LogUtil2.printLong("initData maxPoint = " + maxPoint);

        // length() is the character count of the hint text. Past 16 characters, the hint is hidden
        // and the single-pay label is shown in the plain hint colour instead of red.
        if (realTakeHintTv.length() > 16) {
            realTakeHintTv.setVisibility(View.GONE);
            singlePayTv.setTextColor(ViewUtils.getColor(R.color.checkout_hint));
        } else {
            realTakeHintTv.setVisibility(View.VISIBLE);
            singlePayTv.setTextColor(ViewUtils.getColor(R.color.themeRed));
        }

        // getLoginCashier() must return a cashier, because both limits are read from it without a
        // null check.
        lowestDiscount = GlobalState.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = GlobalState.cashierData.getLoginCashier().getLowestPrice();

        // Only ticket tags whose enable column is "1" are loaded.
        enabledUserTicketTags = UserTicketTagDao.getInstance().queryUserTicketTags("enable=?", new String[]{"1"});
        maxAmountError = SettingsStore.getMaxAmountError();
        maxPayMoney = SettingsStore.getMaxPayMoney();
    }

    private void updateCouponVisibility() {
        // When coupons exist, the coupon operation row and its count are shown and the
        // discount/coupon row is hidden. With a null or empty list it is the other way round.
        if (ListUtil.isNotEmpty(promotionCoupons)) {
            discountCouponLl.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            updateCouponCount();
        } else {
            discountCouponLl.setVisibility(View.VISIBLE);
            couponAmountOperateLl.setVisibility(View.GONE);
        }
    }

    private void updateCouponCount() {
        // Counts a null list as zero, and a zero count clears the text instead of showing "0".
        int size = promotionCoupons == null ? 0 : promotionCoupons.size();
        if (size == 0) {
            couponEt.setText("");
        } else {
            couponEt.setText(getString(R.string.select_coupon_count, size));
        }
    }


    private void updateStartNumber() {
        // The start number is hidden when a hung receipt already carries tables, or when no
        // table-number text is set. It is shown only in the remaining case.
        if (GlobalState.checkoutContext.hasHangReceipt && ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.sdkRestaurantTables)) {
            startNumberTv.setVisibility(View.GONE);
        } else if (StringUtils.isBlank(AppSettings.tableNoText)) {
            startNumberTv.setVisibility(View.GONE);
        } else {
            startNumberTv.setText(AppSettings.tableNoText + "");
            startNumberTv.setVisibility(View.VISIBLE);
        }
    }

}
