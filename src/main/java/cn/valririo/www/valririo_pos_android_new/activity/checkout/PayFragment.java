/*
 * Runs the checkout payment screen. On entry it reads the shared checkout session from
 * GlobalState.checkoutContext and derives originalAmount, discountAmount and payableAmount. The
 * cashier then picks one or two payment methods and edits amounts, discount, coupons and points on
 * a keypad. Every change goes back into the session's sellingData, and startCheckout asks the
 * session to recalculate. onRerunPromotion, on a type-19 RefreshEvent, turns the new session
 * amount into firstPayAmount and secondPayAmount, which updatePayUi shows with the change. An "OK"
 * key runs a chain of checks in handleKeyInput; many steps open a dialog or a network request and
 * send "OK" again when they finish, until submitPayment or an online payment saves the ticket.
 * Network replies come back through onHttpRespond by tag, and online payment progress comes back
 * through LoadingEvent in onLoadingEvent.
 */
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
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.customer.RechargeDialog;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;
import com.squareup.otto.Subscribe;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.MessageDialog2;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;
import java.util.Iterator;
import android.view.Gravity;
import android.widget.BaseAdapter;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.valririo.www.valririo_pos_android_new.activity.customer.ShoppingCardPayFragment;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.DiscountUtil;
import cn.valririo.www.vo.SdkProductAttribute;
import android.support.v7.widget.LinearLayoutManager;
import butterknife.ButterKnife;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import android.os.Build;
import android.text.TextUtils;
import butterknife.OnClick;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PaySettingActivity;
import java.text.DecimalFormat;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.valririo_pos_android_new.activity.hang.PayMarkNoInputFragment;
import cn.valririo.www.valririo_pos_android_new.resource.print.PrintManager;
import cn.valririo.www.valririo_pos_android_new.resource.print.PrintRequest;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.valririo.www.alipayface.FaceAlipayPay;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopCustomerChangeSaveFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPasswordDialog;
import cn.valririo.www.service.clientdisplay.FileLogger;
import android.app.Activity;
import cn.valririo.www.alipayface.FacePayCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.http.ApiRequest;
import hardware.secondary_display.PresentationService;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkOnlinePayResult;
import java.util.HashMap;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.OnlinePayEvent;
import cn.valririo.www.otto.data.CDQrCodeData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PayQrCodeDataNew;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.otto.data.CDQrCodeData;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * @description 付款界面
 */
public class PayFragment extends BaseFragment {

    /**
     * Takeout order number read from the arguments. When it is non-empty, initPreTicketUid derives
     * the external order number from it instead of generating a fresh uid, and submitPayment
     * copies it onto the ticket.
     */
    private String webOrderNo;

    // 订单的本地编号
    private String localOrderNo;

    /**
     * Delivery type written to the ticket. It starts as the NULL enum entry and is replaced by the
     * takeout argument when one is given. The delivery buttons also change it, and a back press
     * before checkout sets it to CURRENT. startCheckout treats null the same as CURRENT.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();

    /**
     * Takeout shipping fee from the arguments. It stays null for other screens and is passed
     * unchanged to the ticket in submitPayment.
     */
    private BigDecimal shippingFee;

    private boolean isReceiveDeposit;

    //Objects
    private BigDecimal originalAmount;           // 原金额
    /**
     * Only the declaration assigns it, so every formula that adds or subtracts it here works with
     * zero. Those formulas are the discount derived from a typed amount and the originalAmount
     * rebuilt from an entire discount.
     */
    private BigDecimal baseAmount = BigDecimal.ZERO;
    /**
     * Set from sellingData.amount in initData and rounded by roundDiscountAmount. After each
     * type-19 refresh it is set to the session amount minus prepaidCardAmount. It is the amount
     * shown in the discount total, customer display and ticket.
     */
    private BigDecimal discountAmount;           // 折扣金额
    /**
     * The part of sellingData.amount that a discount may change, set by
     * calculateAmountAboutDiscount. When it is zero, handleKeyInput refuses discount and
     * discount-amount input, which also keeps the division in onKeyboardEvent from dividing by
     * zero.
     */
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    /**
     * Percent-style entire-order discount. originalAmount is rebuilt as canDiscountAmount × 100 /
     * discount, and the session compares entireDiscount with HUNDRED to see whether one is set. OK
     * compares it against lowestDiscount and maxPayMoney.
     */
    private BigDecimal discount = NumberUtil.DEFAULT_DISCOUNT;
    /**
     * Part of the change the member chose to store in the balance. submitPayment subtracts it from
     * the change written to the ticket, and it is reset to zero when the store prompt is closed.
     */
    private BigDecimal changeSave = BigDecimal.ZERO;
    /**
     * Amount on the first selected method. In single-method mode it is the whole real take typed
     * or preset by the cashier.
     */
    private BigDecimal firstPayAmount;           // 初始待收款
    /**
     * Amount on the second selected method. It is zero unless combined payment has two positions,
     * or the cash and member-balance split logic sets it.
     */
    private BigDecimal secondPayAmount = BigDecimal.ZERO;
    /**
     * The target that firstPayAmount plus secondPayAmount must meet. updatePayUi derives change as
     * realTake minus this value, so an overpayment shows positive change and an underpayment
     * negative change.
     */
    private BigDecimal payableAmount = BigDecimal.ZERO;   // 实际应付
    /**
     * Sum of the prepaid card costs chosen through the code-48 method. onRerunPromotion subtracts
     * it from discountAmount, and buildTicketPayments adds it as a separate ticket payment while
     * extra selection is on.
     */
    private BigDecimal prepaidCardAmount = BigDecimal.ZERO;
    private BigDecimal autoChangeAmount;         // 自动找零金额
    /**
     * Order total taken when the screen opened, or rebuilt from an entire discount in
     * onCreateView. OK measures the maxAmountError tolerance and the lowestPrice reduction against
     * it.
     */
    private BigDecimal firstOriginalAmount;
    /**
     * What the member's shopping cards can cover for this basket, calculated by TicketUtil. It is
     * added to a positive member balance, or stands alone when the balance is zero or negative,
     * wherever usable balance is checked.
     */
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;

    private SellingManager checkoutData;         // 结账上下文
    /**
     * The same object as checkoutData.sellingData. This fragment writes entire discount, expected
     * total, points, coupons, surcharge and shopping card into it before asking for a
     * recalculation.
     */
    private SalesSession sellingData;         // 结账上下文

    /**
     * Third-party customer chosen in OuterCustomerActivity. submitPayment appends its mobile
     * number in square brackets to the ticket remark.
     */
    private OuterCustomer outerCustomer;
    /**
     * Guiders attached to the ticket. It starts with the session's guider when one exists and is
     * replaced by the guider selector's result.
     */
    private List<SdkGuider> guiders;
    /**
     * Copies of the session's tables made in initData. When clone throws, the session's own object
     * is added instead, so the list always has one entry per session table.
     */
    private List<SdkRestaurantTable> restaurantTables = new ArrayList<>();

    //支付方式列表
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    //coupon
    private List<CustomerPromotionCoupon> promotionCoupons;
    //第三方支付信息
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    //储值卡消费信息
    private List<PrepaidCardCost> prepaidCardCosts;
    /**
     * Shopping card cost candidates, built only when the amount-round setting is on.
     * selectShoppingCard picks from them directly or through the cost panel.
     */
    private ArrayList<ShoppingCardCost> shoppingCardCosts;
    private ShoppingCardCost currentShoppingCardCost;
    /**
     * Last value returned by the point exchange popup. It is passed back into the popup so it
     * reopens with that choice, and onDestroyView resets it.
     */
    private float discountRate = 0;
    /**
     * Zero makes the point row show a toast instead of the exchange popup. It is refreshed from
     * the member whenever the member is applied.
     */
    private BigDecimal maxPoint = BigDecimal.ZERO; //最多可使用积分

    /**
     * Set once payments are submitted or an online payment succeeds. After that, back and OK wait
     * for the save through handleBackAfterCheckout, and onDestroyView tells the customer displays
     * that checkout ended.
     */
    private boolean checkoutStarted = false;
    /**
     * Set after every selected coupon was redeemed through the use_coupon request chain. It stops
     * the next OK from redeeming them again.
     */
    private boolean couponApplied = false;
    /**
     * Marks that the money was already taken by a device, online payment or forced completion. The
     * next OK then skips the online branch and submits. It also lets onKeyboardEvent run while the
     * fragment is not visible.
     */
    private boolean exPointApplied = false;
    /**
     * True while coupons chosen in the coupon selector are attached to the session. A back press
     * before checkout then calls resetCoupon to detach them.
     */
    private boolean couponApplied2 = false;

    /**
     * False when double check is enabled. OK then asks for a mark number before finishing, and
     * confirming that input sets it to true.
     */
    private boolean cashPayEnabled = !AppSettings.enableDoubleCheck;
    /**
     * False when auto-print ticket is enabled. OK then asks for ticket tags or a mark number, and
     * confirming either input sets it to true.
     */
    private boolean isSplitEnabled = !AppSettings.enableAutoPrintTicket;
    /**
     * Whether manual discount and coupon amount editing are open without a cashier authorisation
     * dialog. The constructor sets it from the cashier's permission, and a verified
     * CashierAuthDialog sets it afterwards.
     */
    private boolean isBindingEnabled = false;
    /**
     * Set when a payment QR code was obtained, cleared by startWaitOnlinePay. While set, closing
     * the scanner or QR popup sends a cancel request instead of simply unlocking the keyboard.
     */
    private boolean isManualDiscount = false;
    /**
     * Set in the first post after the view is laid out. Before that, onRerunPromotion ignores
     * refreshes and onKeyDown consumes every key.
     */
    private boolean clickEnabled = false;
    /**
     * Holds the isFromTakeout argument. While true, back is refused before checkout, the discount
     * and delivery rows stay hidden, surcharge is skipped and the ticket is saved without
     * printing.
     */
    private boolean autoRounding = false;

    private boolean isTicketTagRequired = false;

    /** 已启用小票标签 */
    private List<SyncUserTicketTag> enabledUserTicketTags;

    /**
     * Ticket tag uids picked in the ticket tag input. The list is replaced on each confirm and
     * copied onto the ticket.
     */
    private List<Long> userTicketTagUids = new ArrayList<>();

    /**
     * Surcharge from the discount result's surcharge rate, or the value returned by the payment
     * device. It is shown in the surcharge row and written to the ticket.
     */
    private BigDecimal surchargeAmount = BigDecimal.ZERO;

    /**
     * Recommended discount popup. Keypad and back handling dismiss it first when it is showing.
     */
    private PopupWindow discountPopup;

    /**
     * Online method chosen on OK. When it stays null, payment is built and submitted without any
     * online step.
     */
    private SdkCustomerPayMethod selectedPayMethod = null;
    /**
     * Method remembered on the general-open-pay request path. Its name labels the QR code data and
     * the ExternalPayment built when that path reports payment.
     */
    private SdkCustomerPayMethod selectedPayMethod2;
    /**
     * Concrete method resolved from an aggregate scanned code. buildTicketPayments uses it once in
     * place of the -10004 entry and then clears it.
     */
    private SdkCustomerPayMethod lastPayMethod = null;
    /**
     * Amount sent with every online payment request. OK sets it to the first or second amount,
     * depending on which selected method is the online one.
     */
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    /**
     * Rounding type in effect when the screen opened. It is written back to GlobalState after each
     * refresh and when a normal popup discount is picked. The last popup item replaces it with
     * WIPE_ZERO_JIAO.
     */
    private RoundingType roundingType = GlobalState.roundingType;
    /**
     * Holds the sourceRemark argument. When present it is written in front of the session remark
     * on the ticket, separated by two spaces.
     */
    private String payMethodCode;
    /**
     * Tells the next onRerunPromotion to call setPayData. If isRefreshNeeded is also set, it runs
     * the member balance check too.
     */
    private boolean isOnlinePaying = false;
    /**
     * Code scanned from the customer or from the aggregate scanner. While it is non-blank no new
     * scanner opens, and it is cleared after each final online result.
     */
    private String onlinePayCode;
    /**
     * Result code of the payment device, written to the ticket's sent state. canSelect resets it
     * to zero on every method tap.
     */
    private int payMethodIndex = 0;
    private boolean isFirstPay = false;
    /**
     * Re-entry guard for the OK flow. OK sets it at the start and returns at once while it is set.
     * onKeyboardEvent clears it after an OK, and dialog callbacks that resume OK clear it too.
     */
    private boolean couponPending;
    /**
     * Set when back or OK is pressed while the ticket is still being saved. finishSaveTicket then
     * leaves the screen even if the keep-window option is on.
     */
    private boolean backPending;
    /**
     * Snapshot of the session products taken on the UI thread in submitPayment. The background
     * save reads this snapshot.
     */
    private List<Product> products;
    /**
     * Self-order hang order ids from the checkout context. OK deletes them one by one, and the
     * reply to the last deletion sends OK again.
     */
    private List<Long> selectedIds;
    /**
     * Payment returned by an external payment device. When set, buildTicketPayments uses it in
     * place of the selected methods.
     */
    private SdkTicketPayment ticketPayment = null;
    /**
     * Holds the receiveTheDeposit argument. The screen collects a deposit and posts a PrepayEvent
     * instead of saving a ticket, and most extra controls are hidden.
     */
    private boolean prepayMode = false;
    private String webRealTakeHint;
    /**
     * Callback of the point exchange popup, built in onCreateView.
     */
    private PopPointExMoneyFragment.ExMoneyCallback pointExMoneyListener;
    /**
     * Set when the cashier chooses to check out directly despite the amount or discount warning.
     * The next OK then skips both warnings.
     */
    private boolean directCheckoutConfirmed;

    /**
     * Lowest discount the logged-in cashier may give. A lower discount needs authorisation, after
     * which the authorising cashier's limit replaces it.
     */
    private Integer lowestDiscount;
    /**
     * Largest reduction from firstOriginalAmount the cashier may give. A larger one needs
     * authorisation, after which the authorising cashier's limit replaces it.
     */
    private BigDecimal lowestPrice;
    /**
     * Allowed difference, in either direction, between the total paid and firstOriginalAmount
     * before the checkout-check dialog appears.
     */
    private BigDecimal maxAmountError;
    /**
     * Loaded from SettingsStore.getMinDiscount. A discount below it shows the discount-check
     * dialog on OK.
     */
    private BigDecimal maxPayMoney;

    /**
     * Set by applyLoginMember. The next type-19 refresh then takes originalAmount from the
     * session, resets the payment method and returns early.
     */
    private boolean isCouponUsed = false;
    /**
     * Set when a customer event arrives while the screen is hidden. onFragmentResume then applies
     * the member once.
     */
    private boolean isEditingAmount = false;
    private BigDecimal lastDiscount = NumberUtil.DEFAULT_DISCOUNT;
    private boolean discountEdited = false;
    /**
     * Handler created with the fragment. Work from the submit thread and from payment callbacks is
     * posted through it back to the thread that built the fragment, and delayed polls use it.
     */
    private Handler mHandler = new Handler();
    private final String delHangOrderTemp;
    /**
     * Gratuity returned by the payment device, written to the ticket.
     */
    private BigDecimal gratuity;
    /**
     * Tells keypad input which field it edits and how onKeyboardEvent applies it: 0 discount or
     * coupon amount, 1 discount, 3 first pay or real take, 4 second pay, 5 mark number. Value 6
     * matches none of these, so updatePayUi then overwrites every field.
     */
    private int inputType;
    private boolean isFirstInput;

    // 此列表用来管理随时可能被控制show, hide的View
    private List<View> extraViews;

    private TextView autoChangeConfirmTv;
    private ImageView autoChangeConfirmIv;

    private CheckoutHelper checkoutHelper;

    /**
     * Copy of AppSettings.enableCouponAutoApply taken when an online payment starts. It selects
     * the legacy pay endpoint, the status query call, the cancel call and the
     * handleOnlinePayResult path.
     */
    private boolean generalOpenPayChecked = false;
    /**
     * Asks the next type-19 refresh to overwrite all fields and click the first pay row or the
     * real-take row again.
     */
    private boolean autoClickPending = false;
    /**
     * Current loading dialog. Several online results only reach the cashier through it, so they
     * are dropped when it is null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Result of a finished online or face payment, passed to onPaySuccess.
     */
    private ExternalPayment onlinePayResult;
    /**
     * Continue-or-cancel dialog for an online payment. A later failure reply dismisses it and
     * shows the error as a toast.
     */
    private WarningDialogFragment errorDialog;
    /**
     * Trade number dialog. An onlinePay success while it is showing completes checkout directly
     * through OK.
     */
    private InputDialog payDialog;

    // 键盘
    private CheckoutKeyboardFragment keyboardFragment;
    /**
     * Set while waiting for the network after the network error dialog's retry. onDeviceChange
     * uses it to resume or fail the online payment.
     */
    private boolean isKeyboardShown = false;

    /**
     * Time in milliseconds at which the network wait began. When more than five minutes have
     * passed, a lost-network device event fails the payment.
     */
    private long lastTicketId = 0;
    /**
     * The first OK with member payment reloads the member from the server. The reply clears this
     * flag so the next OK continues.
     */
    private boolean customerCheckEnabled = true;
    private boolean isTakeoutOrder = false;
    /**
     * While true, with refund check on, a member who is not paying by balance must pass the
     * customer panel on OK. Verification clears it.
     */
    private boolean isAutoPrint = true;
    /**
     * Allows OK to send device-handled methods to the payment device. It is cleared once the
     * device returns a result, so the second OK submits.
     */
    private boolean isCashBack = true;
    /**
     * Set when a credit member chooses to continue with too little balance. It skips the balance
     * check and the clamps that limit balance amounts to the member's money.
     */
    private boolean deferredPay = false;
    private boolean creditEnabled = false;
    private boolean isAllowChange = false;
    /**
     * True for sell mode 2, which also labels the back button return goods. It skips the member
     * refresh, change storing and amount printing, and marks the ticket as a refund.
     */
    private boolean customerLoading = false;
    /**
     * Set when the ticket save finished. Back after checkout then leaves immediately instead of
     * waiting.
     */
    private boolean hasChangeAmount = false;

    /**
     * Network error dialog. showNetworkError creates at most one while it is added.
     */
    private NetWarningDialog networkErrorDialog;

    /**
     * Adapter that holds the selected positions. Position 0 of its selection is the first payment
     * method and position 1 the second, and every amount split follows that order.
     */
    private PayMethodAdapter payMethodSelector;

    /**
     * Refreshes the coupon row when the coupon selector confirms.
     */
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
        // Tag suffix for the hang order deletion request.
        delHangOrderTemp = "delHangOrderTemp";
        gratuity = BigDecimal.ZERO;
        // Permission check with a fixed id. The same id is passed to CashierAuthDialog when the
        // discount switch or coupon amount needs authorisation.
        isBindingEnabled = GlobalState.checkCashierAuth(1356752344715408820L);
        // The real-take field is the default keypad target.
        inputType = 3;
        // The first keypad digit replaces the field text instead of appending to it.
        firstInput = true;
        extraViews = new ArrayList<>(2);
        // Only refreshes the coupon view; the session already carries the chosen coupons.
        couponSelectListener = new CouponSelectFragment.OnCouponConfirmListener() {
            @Override
            public void onConfirm() {
                PayFragment.this.refreshCouponView();
            }
        };
    }

    /**
     * Plain checkout screen with no arguments, so every argument-driven mode stays off.
     */
    public static PayFragment newInstance() {
        return new PayFragment();
    }

    /**
     * Only the receiveTheDeposit flag goes into the bundle; onCreateView reads it into prepayMode.
     */
    public static PayFragment newDepositInstance(boolean receiveTheDeposit, BigDecimal amount) {
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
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
        // Bundle keys must match those read in onCreateView. isFromTakeout ends up in autoRounding
        // and sourceRemark in payMethodCode.
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTakeout", true);
        bundle.putString("webOrderNo", webOrderNo);
        bundle.putString("sourceRemark", webSourceRemark);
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

        // Only the first enabled user option applies, checked in this order: wipe jiao, wipe fen,
        // round jiao, round fen, round yuan, then two decimals. Example with 12.37: wipe jiao
        // gives 12 (scale 0, DOWN), wipe fen 12.3, round jiao 12.4, round fen 12.37, round yuan
        // 12.
        if (GlobalState.userOption != null) {
            if (1 == GlobalState.userOption.getBalanceWipeZeroJiao()) {
                discountAmount = discountAmount.setScale(0, RoundingMode.DOWN);
                LogUtil2.printLong("AAAAAAAAA");
            } else if (1 == GlobalState.userOption.getBalanceWipeZeroFen()) {
                discountAmount = discountAmount.setScale(1, RoundingMode.DOWN);
                LogUtil2.printLong("BBBBBB");
            } else if (1 == GlobalState.userOption.getBalanceRoundingJiao()) {
                LogUtil2.printLong("CCCCCC");
                discountAmount = discountAmount.setScale(1, RoundingMode.HALF_UP);//四舍五入-角
            } else if (1 == GlobalState.userOption.getBalanceRoundingFen()) {
                LogUtil2.printLong("DDDDDD");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);//四舍五入-分
            } else if (1 == GlobalState.userOption.getBalanceRoundingYuan()) {
                discountAmount = discountAmount.setScale(0, RoundingMode.HALF_UP);//四舍五入-元
                LogUtil2.printLong("EEEEEE");
            } else {
                LogUtil2.printLong("FFFFFF");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            }
            LogUtil2.printLong("discountAmount = "+discountAmount);
            LogUtil2.printLong("changePayAuto = "+autoChangeAmount);
        } else {
            // Without user options discountAmount stays unrounded. Only autoChangeAmount is set,
            // from the session total.
            autoChangeAmount = sellingData.amount.add(BigDecimal.ZERO);
        }

    }

    /**
     * Every amount row shows the same currency symbol.
     */
    private void setCurrencySymbol(String currencySymbol) {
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

        // Reads the shared checkout session. onCreateView returns before this when GlobalState
        // reports checkout unset.
        checkoutData = GlobalState.checkoutContext;
        sellingData = checkoutData.sellingData;

        // Needs sellingData, so it runs after the assignments above. It fills canDiscountAmount
        // and cannotDiscountAmount.
        calculateAmountAboutDiscount();
        // Both values hold the session total at entry. firstOriginalAmount is the reference for
        // the tolerance and lowest-price checks on OK.
        firstOriginalAmount = originalAmount = sellingData.amount.add(BigDecimal.ZERO);
        discountAmount = originalAmount.add(BigDecimal.ZERO);

        // Rounds before payable and first pay are taken from discountAmount, so both start from
        // the rounded value.
        roundDiscountAmount();

        // At entry the whole payable sits on the first method and the second is zero.
        payableAmount = discountAmount.add(BigDecimal.ZERO);
        discount = NumberUtil.DEFAULT_DISCOUNT;
        firstPayAmount = discountAmount.add(BigDecimal.ZERO);
        secondPayAmount = BigDecimal.ZERO;

        // A member already logged in sets the member discount rate and the point limit.
        if (sellingData.loginMember != null) {
            applyCustomerDiscount(sellingData.loginMember);
            maxPoint = sellingData.loginMember.getPoint();
        }
        // Runs after payableAmount is set, because the non-rounding branch values the cards
        // against it.
        loadShoppingCardMoney();
        setCurrencySymbol(Constants.currencySymbol);

        updateStartNumber();

        //优惠券初始化
        promotionCoupons = sellingData.promotionCoupons;
        // Coupons already in the session switch the coupon row on.
        updateCouponVisibility();

        // Rebuilt on every init, so a re-entered screen doesn't repeat tables.
        restaurantTables.clear();
        if (sellingData.sdkRestaurantTables != null) {
            for (SdkRestaurantTable sdkRestaurantTable : sellingData.sdkRestaurantTables) {
                try {
                    restaurantTables.add((SdkRestaurantTable) sdkRestaurantTable.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    restaurantTables.add(sdkRestaurantTable);
                }
            }
        }

        // Decides whether member payment needs the member's password.
        checkCustomerPayAuth();

        LogUtil2.printLong("initData firstPay = " + firstPayAmount);
        LogUtil2.printLong("initData maxPoint = " + maxPoint);

        // The hint text from the layout decides the look. Over 16 characters hides it and greys
        // the method label; otherwise it shows and the label is red. The same rule runs when
        // combined payment is turned off.
        if (realTakeHintTv.length() > 16) {
            realTakeHintTv.setVisibility(View.GONE);
            singlePayTv.setTextColor(ViewUtils.getColor(R.color.checkout_hint));
        } else {
            realTakeHintTv.setVisibility(View.VISIBLE);
            singlePayTv.setTextColor(ViewUtils.getColor(R.color.themeRed));
        }

        // Limits of the logged-in cashier. OK and the discount popup compare against them.
        lowestDiscount = GlobalState.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = GlobalState.cashierData.getLoginCashier().getLowestPrice();

        // Enabled ticket tags decide whether OK asks for tags or only a mark number.
        enabledUserTicketTags = UserTicketTagDao.getInstance().queryUserTicketTags("enable=?", new String[]{"1"});
        // Tolerances read once per screen for the OK checks.
        maxAmountError = SettingsStore.getMaxAmount();
        maxPayMoney = SettingsStore.getMinDiscount();
    }

    /**
     * With coupons, the coupon operation row replaces the discount/coupon buttons and shows the
     * count; otherwise the buttons come back.
     */
    private void updateCouponVisibility() {
        if (ListUtil.isNotEmpty(promotionCoupons)) {
            discountCouponLl.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            updateCouponCount();
        } else {
            discountCouponLl.setVisibility(View.VISIBLE);
            couponAmountOperateLl.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list clears the count text.
     */
    private void updateCouponCount() {
        int size = promotionCoupons == null ? 0 : promotionCoupons.size();
        if (size == 0) {
            couponEt.setText("");
        } else {
            couponEt.setText(getString(R.string.select_coupon_count, size));
        }
    }


    /**
     * Hidden when a hang receipt already has tables or no table prefix text is set. Otherwise it
     * shows AppSettings.tableNoText, which submitPayment also puts in front of the mark number.
     */
    private void updateStartNumber() {
        if (GlobalState.checkoutContext.hasHangReceipt && ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.sdkRestaurantTables)) {
            startNumberTv.setVisibility(View.GONE);
        } else if (StringUtils.isBlank(AppSettings.tableNoText)) {
            startNumberTv.setVisibility(View.GONE);
        } else {
            startNumberTv.setText(AppSettings.tableNoText + "");
            startNumberTv.setVisibility(View.VISIBLE);
        }
    }

    private PayMethodAdapter payMethodAdapter;

    /**
     * Part of the session total that no discount may change, set with canDiscountAmount.
     */
    private BigDecimal cannotDiscountAmount = BigDecimal.ZERO;
    private BigDecimal payMethod1Amount;
    private BigDecimal payMethod2Amount = BigDecimal.ZERO;

    /**
     * Reset to zero whenever the payment method is reset.
     */
    private float exchangedPoint = 0.0F;

    private SellingManager sellingManager;

    private boolean serviceFeeApplied = false;
    private SalesSession salesSession;
    /**
     * When true, the point exchange row stays hidden in resetPayMethod.
     */
    private boolean pointExchangeDisabled = false;
    /**
     * When true, the point row stays hidden and the default member selection skips the
     * insufficient-balance switch.
     */
    private boolean memberPayDisabled;
    /**
     * Holds whether the member has credit, checked when the balance is short during default
     * selection.
     */
    private boolean isCreditCustomer;

    /* 计算可折扣与不可折扣金额 */
    public void calculateAmountAboutDiscount() {
        // Splits sellingData.amount into a part a discount may change and a part it may not.
        // Example: amount 100, one no-discount product worth 20, one tag of 2 without discount on
        // a quantity of 3: cannotDiscountAmount = 20 + 6 = 26 and canDiscountAmount = 74.
        LogUtil2.printLong("KKKKK caculateAmountAboutDiscount");
        cannotDiscountAmount = BigDecimal.ZERO;
        canDiscountAmount = BigDecimal.ZERO;
        // Requires sellingData, so initData must set it before the first call.
        for (Product product : sellingData.resultPlus) {
            // A no-discount product counts in full, unless the member pass product discount
            // already applies to it.
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) && product.getSdkProduct().isDisableDiscountProduct()) {
                LogUtil2.printLong("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());
                cannotDiscountAmount = cannotDiscountAmount.add(product.getAmount());
            } else {
                List<SdkProductAttribute> tags = product.getTags();
                if (ListUtil.isNotEmpty(tags)) {
                    BigDecimal allTagPrice = BigDecimal.ZERO;
                    for (SdkProductAttribute tag : tags) {
                        BigDecimal tagPrice = NumberUtil.toBigDecimal(tag.getAttributeValue());
                        // Zero-priced tags are skipped; priced tags that don't enjoy discount are
                        // excluded per unit of quantity.
                        if (tagPrice.compareTo(BigDecimal.ZERO) != 0 && !tag.enjoyDiscount()) {
                            allTagPrice = allTagPrice.add(tagPrice.multiply(product.getQty()));
                        }
                    }
                    LogUtil2.printLong("allTagPrice = " + allTagPrice);

                    cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice);
                }
            }
        }
        // Service fee and additional rate are excluded only when the service fee is not based on
        // the discount result.
        if (!AppSettings.serviceFeeBaseOnDiscountResult && sellingData.discountResult != null) {
            cannotDiscountAmount = cannotDiscountAmount.add(sellingData.discountResult.getServiceFee()).add(sellingData.discountResult.getAdditionalRateAmount());
        }
        // No lower bound is applied, so exclusions larger than the total make this negative.
        canDiscountAmount = sellingData.amount.subtract(cannotDiscountAmount);

        LogUtil2.printLong("KKKKKK cannotDiscountAmount = " + cannotDiscountAmount + ", canDiscountAmount = " + canDiscountAmount);
    }

    /**
     * Shows the current amounts without recalculating. firstPayAmount, originalAmount and
     * discountAmount must already hold values, which initData and onRerunPromotion provide.
     */
    private void setPayData() {
        // firstPayAmount, originalAmount and discountAmount have no initial value and must be
        // set before this runs.
        LogUtil2.printLong("setPayData originalAmount = " + originalAmount);
        // 设置附加费
        if (surchargeAmount.compareTo(BigDecimal.ZERO) != 0) {
            // The surcharge row is reused for three messages; a later message overwrites an
            // earlier one.
            String surchargeText = getString(R.string.pay_surcharge_amount, NumberUtil.format(surchargeAmount));
            surchargeAmountTv.setText(surchargeText);
            surchargeAmountTv.setVisibility(View.VISIBLE);
        } else {
            surchargeAmountTv.setVisibility(View.GONE);
        }

        // A linked presale shows its prepaid amount only when no surcharge text took the row.
        if (checkoutData.hasAppointment && sellingData.ticketPayment != null) {
            // 关联预售单
            if (surchargeAmountTv.getVisibility() == View.GONE) {
                surchargeAmountTv.setVisibility(View.VISIBLE);
                surchargeAmountTv.setText(getString(R.string.pay_prepay_amount, Constants.currencySymbol + NumberUtil.format(sellingData.ticketPayment.getAmount())));
            }
        }

        // The prepaid card text is written last, so it wins over the surcharge and presale texts.
        if (prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(getString(R.string.prepaid_card_amount, Constants.currencySymbol + NumberUtil.format(prepaidCardAmount)));
        }

        // The coupon amount field starts at the original amount, not the discounted one.
        originalAmountTv.setText(NumberUtil.format(originalAmount));
        couponAmountEt.setText(NumberUtil.format(originalAmount));
        discountAmountEt.setText(NumberUtil.format(discountAmount));
        // Real take starts as the sum of both amounts, with zero change.
        realTakeEt.setText(NumberUtil.format(firstPayAmount.add(secondPayAmount)));

        payMethod1Et.setText(NumberUtil.format(firstPayAmount));
        payMethod2Et.setText(NumberUtil.format(secondPayAmount));
        discountEt.setText(NumberUtil.format(DiscountUtil.toDisplayDiscount(discount)));
        changeTv.setText(NumberUtil.format(BigDecimal.ZERO));

        // Shows the payable on the LED and the client display.
        updateCustomerDisplay(BigDecimal.ZERO, firstPayAmount.add(secondPayAmount), discountAmount, "s2");
        sendClientDisplayPayment("s2");
    }

    /**
     * Resets payment state after entry or after a member change and picks a default method.
     */
    private void resetPayMethod() {
        // Clicking the real-take row makes it the keypad target before any method is selected.
        realTakeLl.performClick();
        exchangedPoint = 0.0F;

        // 在初始获取客户信息后，初始化支付方式和设置使用积分时，重置为0
        sellingData.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        usePointTv.setVisibility(View.GONE);

        // The point row shows only when every condition holds: member pay allowed, a point setting
        // with exchange limit times 1 and exchange type 1, a positive exchange amount or a list of
        // amounts, a member with positive points, and exchange not disabled. INVISIBLE keeps the
        // row's layout space.
        if (!memberPayDisabled && GlobalState.pointSetting != null && GlobalState.pointSetting.getExchangeLimitTimes() == 1 && GlobalState.pointSetting.getPointExchangeType() == 1
                && (GlobalState.pointSetting.getPointExchangeAmount().compareTo(BigDecimal.ZERO) > 0 || ListUtil.isNotEmpty(GlobalState.pointExchangeAmounts))
                && sellingData.loginMember != null && sellingData.loginMember.getPoint().signum() > 0 && !pointExchangeDisabled) {
            exPointLl.setVisibility(View.VISIBLE);
        } else {
            exPointLl.setVisibility(View.INVISIBLE);
        }

        // A non-zero sellTicketUid means an existing ticket is being paid. Its first recorded
        // payment method is selected again and method changes are locked.
        if (checkoutData.sellTicketUid != 0) {
            // Requires at least one recorded payment when sellTicketUid is set.
            SdkTicketPayment ticketPayment = checkoutData.sellPayments.get(0);
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod customerPayMethod = payMethods.get(i);
                if (customerPayMethod.getCode().equals(ticketPayment.getPayMethodCode())) {
                    selectPayMethod(i);
                    break;
                }
            }

            // Locks both the method list and the combined checkbox, so the original method stays.
            payMethodRv.setEnabled(false);
            combinePayCb.setEnabled(false);
        } else {
            // A member gets the balance-aware default; otherwise the first method is used.
            if (sellingData.loginMember != null) {
                selectCustomerDefaultPayMethod();
            } else {
                if (payMethods != null && payMethods.size() > 0) {
                    LogUtil2.printLong("resetDefault = " + payMethods.get(0).getCode());

                    // The code-48 method is never the default. The next method is used instead. If
                    // it is the only method, the list is hidden and a non-closable warning sends
                    // the user back whichever button is pressed.
                    if (payMethods.get(0).getCode() != 48) {
                        selectPayMethod(0);
                    } else {
                        if (payMethods.size() > 1) {
                            selectPayMethod(1);
                        } else {
                            payMethodRv.setVisibility(View.INVISIBLE);

                            // Single-button warning; every callback leaves the screen.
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


    /**
     * Chooses the default method for a logged-in member. Usable balance is member money plus the
     * card equivalent when money is positive, else the card equivalent alone. Example: money 50,
     * cards 30, payable 100 → usable 80, short by 20. A non-credit member then gets a toast and
     * combined payment; with usable 0 the first non-balance method is chosen.
     */
    private void selectCustomerDefaultPayMethod() {
        /* 会员可用余额 */
        BigDecimal realBalance = sellingData.loginMember.getMoney();

        BigDecimal voucherMoney = BigDecimal.ZERO;

        // voucherMoney is zero, so a non-positive balance counts only the shopping card
        // equivalent.
        if (realBalance.compareTo(BigDecimal.ZERO) > 0) {
            realBalance = realBalance.add(equivalentShoppingCardMoney);
        } else {
            realBalance = equivalentShoppingCardMoney.add(voucherMoney);
        }

        LogUtil2.printLong("realBalance = " + realBalance);

        // Only a shortfall triggers the switch; a covered payable falls through to normal
        // selection.
        if (!memberPayDisabled && payableAmount.compareTo(realBalance) > 0) {
            isCreditCustomer = sellingData.loginMember.getCredit() == 1;
            // Credit members and the label preview setting keep the normal selection despite the
            // shortfall.
            if (!isCreditCustomer && !AppSettings.enableLabelPreview) {
                if (realBalance.compareTo(BigDecimal.ZERO) > 0 && !customerPayHasSurcharge()) {
                    showToastRes(R.string.customer_balance_not_enough_combine_pay);
                    // When combined payment is already on, no return happens and the normal
                    // selection below runs.
                    if (!combinePayCb.isChecked()) {
                        combinePayCb.performClick();
                        return;
                    }
                } else {
                    // Either no usable balance or a surcharge on balance pay: the first method
                    // that is not balance is selected.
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
        // Looks for the code-19 shopping card among the positions already selected. On the last
        // index without a match defPNdex is reset to -1, so it stays -1 for an empty selection or
        // one without code 19.
        for (int index = 0; index < payMethodSelector.getSelectedPositions().size(); index++) {
            defPNdex = (int) payMethodSelector.getSelectedPositions().get(index);
            SdkCustomerPayMethod pm = payMethods.get(defPNdex);
            if (pm.getCode() == 19) {
                break;
            }
            // Reached only when no earlier position was code 19.
            if (index == payMethodSelector.getSelectedPositions().size() - 1) {
                defPNdex = -1;
            }
        }

        // A selected shopping card keeps priority.
        if (defPNdex > -1) {
            selectPayMethod(defPNdex);
        } else {
            // Otherwise the balance method is selected if present, else position 0.
            defPNdex = 0;
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(i);
                if (payMethod.getCode() == 2) {
                    defPNdex = i;
                    break;
                }
            }

            selectPayMethod(defPNdex);
            // In combined mode a non-balance method is selected after balance, so the order pairs
            // balance with another method.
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

    /**
     * Skipped when the fragment is no longer active or before the adapter exists.
     */
    private void selectPayMethod(int payTypePosition) {
        if (!isFragmentActive()) {
            return;
        }
        if (payMethodSelector != null) {
            payMethodSelector.selectPosition(payTypePosition);
        }
    }

    /**
     * Shows the default loading, then asks the checkout session to recalculate. A null delivery
     * type is treated as CURRENT.
     */
    private void startCheckout() {
        showDefaultLoading();

        // Both branches call recalculate; the delivery type itself travels in this fragment to the
        // ticket.
        if (sdkTicketDeliveryType == null || sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
            // 仅结账
            checkoutData.recalculate();
        } else {
            // 存在配送
            checkoutData.recalculate();
        }
    }

    /**
     * Runs after a delivery button changes the type.
     */
    private void checkoutWithServiceFee() {
        LogUtil2.logError("chl", "serviceFeeRate >>> " + GlobalState.userOption.getServiceFeeRate());
        // Without a positive service fee rate, a delivery change only updates the buttons and no
        // recalculation happens.
        if (GlobalState.userOption.getServiceFeeRate().compareTo(BigDecimal.ZERO) > 0) {
            serviceFeeApplied = true;

            showDefaultLoading();

            if (sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
                // 仅结账
                checkoutData.recalculate();
            } else {
                // 存在配送
                checkoutData.recalculate();
            }
        }
    }

    /**
     * 可折扣金额
     */

    /**
     * 应付金额
     */

    /**
     * 初始原始应付
     */

    /**
     * 输入的折扣
     */


    /**
     * 一方支付金额
     */

    /**
     * 二方支付金额
     */

    /**
     * 减积分后的应付金额
     */

    /**
     * 储值卡帐户支付金额
     */

    /**
     * 储值卡帐户支付分配清单
     */

    /**
     * 购物卡支付分配清单
     */
    private ShoppingCardCost shoppingCardCost;

    /**
     * 外卖的配送方式
     */



    private CheckoutKeyboardFragment keypadFragment;








    /**
     * Takeout reservation time from the arguments, copied onto the ticket.
     */
    private String reservationTime;




    /**
     * Set when the balance method is tapped in single mode. After the next refresh, the member
     * balance check runs.
     */
    private boolean isRefreshNeeded = false;


    /**
     * Decides how refreshCouponView reacts when no coupons remain. True slides back to the
     * discount buttons and resets the discount. False switches to editing the discount amount.
     * setSelectedViews turns it on again.
     */
    private boolean couponModeActive;

    /**
     * When set before the first layout post, the post replays a type-19 refresh instead of the
     * default reset.
     */
    private boolean rerunPromotionPending;

    /**
     * 外卖运费
     */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A restored instance builds no view.
        if (isRestored) {
            return null;
        }

        // Without a checkout session there is nothing to pay; everything below reads
        // GlobalState.checkoutContext.
        if (GlobalState.isCheckoutUnset()) {
            return null;
        }

        // Views must be bound before initData, which touches them.
        rootView = inflater.inflate(R.layout.fragment_pay, container, false);
        ButterKnife.bind(this, rootView);
        // Registers for the bus events handled by the @Subscribe methods in this class.
        registerBus();

        // Arguments exist only for the takeout and deposit factories.
        Bundle args = getArguments();
        if (args != null) {
            // isFromTakeout puts the screen in takeout mode.
            autoRounding = args.getBoolean("isFromTakeout");
            webOrderNo = args.getString("webOrderNo");
            // The source remark is stored under payMethodCode and later prefixes the ticket
            // remark.
            payMethodCode = args.getString("sourceRemark");
            reservationTime = args.getString("webReservationTime");
            // Serializable cast; a missing key leaves the fee null.
            shippingFee = (BigDecimal) args.getSerializable("shippingFee");
            SdkTicketDeliveryType tempDeliveryType = (SdkTicketDeliveryType) args.getSerializable("webDeliveryType");
            if (tempDeliveryType != null) {
                sdkTicketDeliveryType = tempDeliveryType;
            }

            if (autoRounding) {
                discountCouponLl.setVisibility(View.GONE);
            }

            // Deposit mode hides functions, discounts, help, print and combined payment.
            prepayMode = args.getBoolean("receiveTheDeposit");

            if (prepayMode) {
                funLl.setVisibility(View.GONE);
                discountCouponLl.setVisibility(View.GONE);
                helpTv.setVisibility(View.GONE);
                printLl.setVisibility(View.GONE);
                combinePayLl.setVisibility(View.INVISIBLE);
            }
        }

        // Hides any soft keyboard; entry goes through the checkout keypad.
        KeyboardUtil.hideKeyboard();
        // Sets the order number used by every online payment and coupon request, so it must run
        // before any of them.
        initPreTicketUid();
        // initData reads bound views, so it follows ButterKnife.bind.
        initData();

        // Keypad fragment whose keys reach this screen as InputEvent.
        keyboardFragment = new CheckoutKeyboardFragment();
        getChildFragmentManager().beginTransaction()
                .add(R.id.keyboard_ll, this.keyboardFragment, this.keyboardFragment.getClass().getName()).commit();

        // Sell mode 2 is handled as a return throughout the screen.
        customerLoading = checkoutData.sellMode == 2;
        if (customerLoading) {
            backTv.setText(R.string.return_goods);
        } else {
            backTv.setText(R.string.check_out);
        }

        // Deposit mode overrides the button label set above.
        if (prepayMode) {
            backTv.setText(getString(R.string.receive_prepayAount));
        }

        // More than one guider shows the row, preset with the first name.
        if (GlobalState.sdkGuiders.size() > 1) {
            guiderTv.setText(GlobalState.sdkGuiders.get(0).getName());
            guiderLl.setVisibility(View.VISIBLE);
        } else {
            guiderLl.setVisibility(View.GONE);
        }

        // The session's guider replaces that preset and is the one attached to the ticket.
        if (GlobalState.checkoutContext.sellingData.guider != null) {
            guiders = new ArrayList<>();
            guiders.add(GlobalState.checkoutContext.sellingData.guider);
            refreshGuiderText();
        }

        // Fills the number field before the first layout.
        showMarkNo();

        // The number row shows only when barcode scan is enabled.
        numberLl.setVisibility(AppSettings.enableBarcodeScan ? View.VISIBLE : View.GONE);

        // A hang receipt keeps its number; the row is not editable.
        if (checkoutData.hasHangReceipt) {
            numberLl.setEnabled(false);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(linearLayoutManager);

        // Every selected position indexes this list, so it must not change while the screen is
        // open.
        payMethods = GlobalState.getAvailablePayMethods(customerLoading);

        // managerCommFunction 0 or 1 shows combined payment, coupon and discount buttons.
        // canSelect applies its member and card rules only in those modes.
        if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
            combinePayLl.setVisibility(prepayMode ? View.INVISIBLE : View.VISIBLE);
            couponBtn.setVisibility(View.VISIBLE);
            discountSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            combinePayLl.setVisibility(View.INVISIBLE);
            couponBtn.setVisibility(View.INVISIBLE);
            discountSwitchBtn.setVisibility(View.INVISIBLE);
        }

        LogUtil2.printLong("payFragment onCreateView");
        // Checker and listener through which the adapter consults this fragment on each method
        // tap.
        payMethodSelector = new PayMethodAdapter(payMethods, new PayMethodAdapter.PositionChecker() {
            // Count of positions selected before this tap. onPositionSelected swaps the amounts
            // when it was already two.
            private int selectionCount = 1;

            // Returns true to let selection proceed. The code-48 branch handles the selection
            // itself and returns false.
            @Override
            public boolean canSelect(int position) {
                // A new method tap forgets any earlier device result.
                payMethodIndex = 0;

                // In other modes every tap is allowed without checks.
                if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
                    updatePayUi("s2");
                    selectionCount = payMethodSelector.getSelectedPositions().size();
                    isRefreshNeeded = false;

                    SdkCustomerPayMethod payMethod = payMethods.get(position);
                    if (payMethod.getCode() == 2 || payMethod.getCode() == 19) { // 储值卡和购物卡需要选择网上会员

                        // Balance and shopping card require a member. Without one, the first
                        // position with the setting prompt enabled shows the member setting
                        // dialog, anything else opens login. The tap is still allowed.
                        if (sellingData.loginMember == null) {
                            if (position == 0 && SettingsStore.isCustomerSettingEnabled()) {
                                showCustomerSettingDialog();
                            } else {
                                FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                            }

                            return true;
                        }

                        // The shopping card picker opens in single mode, or when the card is added
                        // in combined mode. Re-tapping a card already selected in combined mode
                        // changes nothing.
                        if (payMethod.getCode() == 19) {

                            if (combinePayCb.isChecked()) {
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

                            // In single mode the balance check runs after the next refresh.
                            if (combinePayCb.isChecked()) {
                                return true;
                            } else {
                                isRefreshNeeded = true;
                                return true;
                            }
                        }
                    }

                    // Code 48 toggles. With costs present, a tap clears them, turns extra
                    // selection off and recalculates. Otherwise the prepaid card panel opens for
                    // discountAmount.
                    if (payMethod.getCode() == 48) {
                        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
                            prepaidCardAmount = BigDecimal.ZERO;
                            prepaidCardCosts.clear();
                            payMethodSelector.setExtraSelectable(false);
                            payMethodSelector.notifyItemChanged(position);
                            isOnlinePaying = true;
                            startCheckout();
                        } else {
                            PrepaidCardPayFragment.PaymentCallback callback = new PrepaidCardPayFragment.PaymentCallback() {
                                @Override
                                public void onPay(List<PrepaidCardCost> costs) {
                                    // Rebuilds the selection from the chosen costs. Example:
                                    // originalAmount 100, cards 60, more than one method →
                                    // position 0 is selected too and pays the 40 that remains
                                    // after onRerunPromotion subtracts the card amount.
                                    prepaidCardAmount = BigDecimal.ZERO;
                                    prepaidCardCosts = costs;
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

                                    // Redraws the code-48 item and recalculates with the new card
                                    // amount.
                                    payMethodSelector.notifyItemChanged(position);
                                    isOnlinePaying = true;
                                    startCheckout();
                                }
                            };
                            FragmentNavigator.showPrepaidCardPay((BaseActivity) getActivity(), callback, discountAmount);
                        }

                        // The adapter must not toggle this position; the code above already
                        // changed the selection.
                        return false;
                    }
                }

                return true;
            }

            @Override
            public boolean onPositionSelected(int position) {
                // Called after a position changed; rebuilds labels and the amount split.
                List<Integer> positions = payMethodSelector.getSelectedPositions();

                // A chosen shopping card is dropped once no code-19 method remains selected.
                if (shoppingCardCost != null && !hasShoppingCardPayMethod()) {
                    shoppingCardCost = null;
                    sellingData.shoppingCard = null;
                }

                if (combinePayCb.isChecked()) {
                    // One method in combined mode: "0" is sent as second-pay input. With one
                    // selection, the input-type-4 path puts the whole payable on the first method.
                    // Then the second row hides and the first row takes focus.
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
                        inputEvent.setType(TYPE_KEYBOARD_INPUT);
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

                        // Two were already selected before this tap, so the amounts swap to follow
                        // the new order of positions.
                        if (selectionCount == 2) {
                            BigDecimal temp = BigDecimal.ZERO.add(firstPayAmount);
                            firstPayAmount = secondPayAmount;
                            secondPayAmount = temp;

                            inputType = 6;
                            updatePayUi("s2");
                        }

                        // Negative change means underpayment, so its size becomes the second
                        // amount. Example: payable 100, first 70, change −30 → second 30.
                        BigDecimal change = NumberUtil.str2Decimal(changeTv.getText().toString());
                        if (change.signum() == -1) {
                            secondPayAmount = change.abs();
                            updatePayUi("s2");
                        } else {
                            LogUtil2.printLong("firstPay = " + firstPayAmount + ", payAfterPointEx = " + payableAmount);

                            // Otherwise first is capped at payable unless the label auto-print
                            // setting allows overpayment, and second becomes zero. Example:
                            // payable 100, first 120 → first 100, second 0.
                            if (firstPayAmount.compareTo(payableAmount) > 0) {
                                if (!AppSettings.enableLabelAutoPrint) {
                                    firstPayAmount = payableAmount.add(BigDecimal.ZERO);
                                }
                                secondPayAmount = BigDecimal.ZERO;
                            } else {
                                // Example: payable 100, first 70 → second 30.
                                secondPayAmount = payableAmount.subtract(firstPayAmount);
                            }

                            LogUtil2.printLong("secondPay = " + secondPayAmount);

                            // Value 6 lets updatePayUi write every field. Afterwards the second
                            // field becomes the keypad target with input type 4.
                            inputType = 6;
                            updatePayUi("s2");

                            setSelectedViews(payMethod2Et, payMethod2Cursor);

                            inputType = 4;
                        }
                    }

                    // True only with a member, when the member discount may have changed the total
                    // and a recalculation is needed.
                    if (applyMemberDiscount()) {
                        isOnlinePaying = true;
                        startCheckout();
                    }
                } else {
                    // Single mode puts the whole payable on the one method and shows zero change.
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

                    // The chosen method's surcharge goes into the session before recalculating.
                    // Deposit and takeout screens skip this. A deposit paid by balance shows the
                    // recharge prompt instead.
                    if (!prepayMode && !autoRounding) {
                        if (payMethod1.hasSurcharge()) {
                            sellingData.surchargeAmount = payMethod1.getSurcharge();
                        } else {
                            sellingData.surchargeAmount = BigDecimal.ZERO;
                        }

                        applyMemberDiscount();
                        isOnlinePaying = true;
                        startCheckout();
                    } else if (prepayMode) {
                        if (payMethods.get(position).getCode() == 2) {
                            showRechargeDialog();
                        }
                    }
                }

                return true;
            }
        });
        // Hides combined payment while a surcharge method is selected and restores it for normal
        // methods.
        payMethodSelector.setListener(new PayMethodAdapter.SelectionListener() {
            @Override
            public void onSurchargeSelected(boolean clear) {
                // With clear set, combined payment is also unchecked.
                LogUtil2.printLong("onlinePayEnter");
                combinePayLl.setVisibility(View.INVISIBLE);

                if (clear) {
                    combinePayCb.setChecked(false, false);
                    combinePayLl.setSelected(false);
                }
            }

            @Override
            public void onNormalSelected() {
                LogUtil2.printLong("onlinePayExit");
                // Deposit mode keeps combined payment hidden.
                combinePayLl.setVisibility(prepayMode ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // The adapter starts without a selection; the first layout post picks the default.
        payMethodRv.setAdapter(payMethodSelector);
        // Spacing depends on the method list.
        payMethodRv.addItemDecoration(new PayMethodAdapter.SpacingDecoration(payMethods));

        // The checkbox is toggled by hand in this listener, so every click flips combined mode
        // once.
        combinePayCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state before flipping it.
                boolean isCombinePay = !combinePayCb.isChecked();
                combinePayCb.setChecked(isCombinePay, true);
                LogUtil2.printLong("combinePayCb setOnClickListener isChecked = " + isCombinePay);

                // Turning combined on: the second-method panel slides in and single-pay controls
                // are disabled.
                if (isCombinePay) {
                    LogUtil2.printLong("combinePayMethodLl.getHeight() = " + combinePayMethodLl.getHeight());

                    combinePayLl.setSelected(true);
                    // The adapter then allows a second selection.
                    payMethodSelector.setCombinePay(true);

                    combinePayMethodLl.setVisibility(View.VISIBLE);
                    combinePayMethodDv.setVisibility(View.VISIBLE);
                    ViewUtils.slideBottomTransition(null, combinePayMethodLl, 0.8f, View.INVISIBLE);

                    // Face pay stays disabled in combined mode.
                    singlePayLl.setVisibility(View.GONE);
                    alipayBrushFaceIv.setEnabled(false);
                    realTakeHintTv.setVisibility(View.VISIBLE);
                    realTakeLl.setEnabled(false);

                    // Posted so the panel is laid out before the first row takes focus.
                    payMethod1Ll.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is labelled when no method is selected yet.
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
                    // Turning combined off: the panel slides out and the single-pay row returns.
                    combinePayLl.setSelected(false);
                    payMethodSelector.setCombinePay(false);

                    ViewUtils.slideTopTransition(combinePayMethodLl, null, 0.8f, View.INVISIBLE);
                    combinePayMethodDv.setVisibility(View.INVISIBLE);

                    // Requires at least one selected position; the first one names the single
                    // method.
                    int nameId = payMethods.get(payMethodSelector.getSelectedPositions().get(0)).getDisplayNameId();
                    if (nameId == 0) {
                        singlePayTv.setText(payMethods.get(payMethodSelector.getSelectedPositions().get(0)).getApiName());
                    } else {
                        singlePayTv.setText(nameId);
                    }

                    singlePayLl.setVisibility(View.VISIBLE);
                    alipayBrushFaceIv.setEnabled(true);
                    // Same hint-length rule as initData.
                    if (realTakeHintTv.length() > 16) {
                        realTakeHintTv.setVisibility(View.GONE);
                        singlePayTv.setTextColor(ViewUtils.getColor(R.color.checkout_hint));
                    } else {
                        realTakeHintTv.setVisibility(View.VISIBLE);
                        singlePayTv.setTextColor(ViewUtils.getColor(R.color.themeRed));
                    }
                    realTakeLl.setEnabled(true);

                    // Posted so the row is enabled before it is clicked.
                    realTakeLl.post(new Runnable() {
                        @Override
                        public void run() {
                            realTakeLl.performClick();
                        }
                    });

                    // Single mode puts the whole payable on the first method.
                    firstPayAmount = payableAmount;
                    secondPayAmount = BigDecimal.ZERO;
                    inputType = 6;
                    updatePayUi("s2");
                }

                // The member discount may change with the method set.
                if (applyMemberDiscount()) {
                    isOnlinePaying = true;
                }
            }
        });

        // Receives the point exchange value. A value of zero or less clears the point display. The
        // money shown is the session's appliedMoneyFromCustomerPoint as it was before the
        // recalculation started below.
        pointExMoneyListener = new PopPointExMoneyFragment.ExMoneyCallback() {
            @Override
            public void onResult(float value) {
                // Remembered so the popup reopens with this value.
                discountRate = value;

                if (value > 0) {
                    sellingData.appliedCustomerPoint = new BigDecimal("" + value);
                    BigDecimal appliedPoint = sellingData.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                    StringBuilder stringBuilder = new StringBuilder(10);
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

                // payPoint and usePointEx tell the recalculation to apply the exchange.
                sellingData.payPoint = new BigDecimal("" + value);
                LogUtil2.logError("chl", "onPointUsed ==== " + sellingData.payPoint);
                sellingData.usePointEx = 1;

                // Set here, but no shown code reads it.
                isAllowChange = true;

                // The type-19 refresh afterwards redraws the point row from the session.
                startCheckout();
            }
        };

        // The print checkbox starts from the saved setting; submitPayment writes changes back.
        printCb.setChecked(AppSettings.enableSoundAlarm);

        // When the session already carries an entire discount other than HUNDRED, the discount
        // panel opens. The pre-discount total is rebuilt from the discountable part. Example:
        // canDiscountAmount 80 at discount 80 → 80 × 100 / 80 = 100, plus baseAmount.
        if (sellingData.entireDiscount != null && sellingData.entireDiscount.compareTo(NumberUtil.HUNDRED) != 0) {
            discount = sellingData.entireDiscount;

            // Shows the discount row with the discount field as keypad target.
            ViewUtils.slideBottomTransition(discountCouponLl, discountAmountOperateLl, 0.8f, View.GONE);
            setSelectedViews(discountEt, discountCursor);

            // Skipped when nothing is discountable, so the division runs only for a positive base.
            if (canDiscountAmount.compareTo(BigDecimal.ZERO) > 0) {
                originalAmount = canDiscountAmount.multiply(NumberUtil.HUNDRED)
                        .divide(discount, AppSettings.decimalPlaces, BigDecimal.ROUND_HALF_UP);
                originalAmount = originalAmount.add(baseAmount);
                firstOriginalAmount = originalAmount.add(BigDecimal.ZERO);
            }
        }

        // Runs after layout, so performClick and view widths are valid. It enables clicks, then
        // replays a pending refresh or resets methods and shows the amounts.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have closed before the post runs.
                if (!isFragmentActive()) {
                    return;
                }

                // Focus on the root lets key events reach the screen.
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();


                if (AppSettings.enableDeliveryDiscount) {
                    outCustomerIv.setVisibility(View.VISIBLE);
                } else {
                    outCustomerIv.setVisibility(View.GONE);
                }

                // Refreshes are accepted from this point on.
                clickEnabled = true;

                // A refresh that arrived before this point is replayed instead of the default
                // reset.
                if (rerunPromotionPending) {
                    rerunPromotionPending = false;

                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(19);
                    onRerunPromotion(refreshEvent);
                } else {
                    // Default method first, then the amounts for it.
                    resetPayMethod();

                    setPayData();
                }
            }
        });

        // When guiders are required and the list is non-empty, the selector opens at once.
        if (SettingsStore.isGuiderRequired() && !ListUtil.isNullOrEmpty(guiders)) {
            showGuiderSelector();
        }

        return rootView;
    }

    /**
     * Request codes for the pay settings screen and the outer customer picker, handled in
     * onActivityResult.
     */
    private static final int REQ_PAY_SETTING = 22222;
    private static final int REQ_OUTER_CUSTOMER = 22223;
    // 选择的配送方式
    // 用户最大可用积分
    // 输入权限验证是否通过
    // 第一支付方式金额
    // 在线支付金额
    private BigDecimal defaultPointRate = NumberUtil.DEFAULT_DISCOUNT;

    /**
     * Joins guider names with commas and drops the trailing one. Example: A and B → "A,B". An
     * empty list gives an empty text.
     */
    private void refreshGuiderText() {
        String guiderStr = "";
        if (ListUtil.isNotEmpty(guiders)) {
            for (SdkGuider guider : guiders) {
                guiderStr += guider.getName() + ",";
            }
        }

        if (guiderStr.length() > 0) {
            guiderStr = guiderStr.substring(0, guiderStr.length() - 1);
        }

        guiderTv.setText(guiderStr);
    }

    /**
     * The selector exists only in MainActivity; in any other activity nothing happens.
     */
    private void showGuiderSelector() {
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
        // Selects the first enabled delivery option, which recalculates when there is a service
        // fee.
        refreshDeliveryOptions();
        // Ids of self orders to delete on OK.
        selectedIds = SelfHangOrderSync.getSelfOrderUids(GlobalState.checkoutContext.hangReceipts);
    }

    /**
     * Without a flag code (null or "0") the next number is proposed. With ticket preview: today's
     * cashier sequence + 1, or 1, formatted to 2 or 4 digits. Otherwise: today's pending count or
     * the stored mark sequence. Example: sequence 7 → "0008", or "08" when managerCommFunction is
     * 4.
     */
    private void showMarkNo() {
        if (sellingData.flagCode == null || sellingData.flagCode.equals("0")) {
            String cashierStr;
            // Ticket preview numbers come from the cashier sequence.
            if (AppSettings.enableTicketPreview) {
                long cashier = 1;
                // Counts from the stored sequence only when GlobalState.cashierName equals today's
                // date.
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    cashier = GlobalState.cashierSeq + 1;
                }

                // Mode 4 uses two digits, other modes four.
                if (AppSettings.managerCommFunction == 4) {
                    cashierStr = new DecimalFormat("00").format(cashier);
                } else {
                    cashierStr = new DecimalFormat("0000").format(cashier);
                }
            } else {
                // Without preview, the same date check chooses between the pending count and the
                // mark sequence.
                int markNo = SettingsStore.getMarkNoSeq();
                cashierStr = "" + (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)
                        ? (long) GlobalState.pendingSyncCount : markNo);
            }
            LogUtil2.logError("chl", "showMarkNo >> " + cashierStr);

            // A session flag code is shown unchanged.
            numberTv.setText(cashierStr);
        } else {
            numberTv.setText(sellingData.flagCode);
        }
    }

    /**
     * A takeout order maps its web order number to a ticket uid, and every other order gets a
     * fresh uid. It runs again after failed online payments, so the next attempt uses a new
     * number.
     */
    private void initPreTicketUid() {
        if (!TextUtils.isEmpty(webOrderNo)) {
            GlobalState.checkoutContext.externalOrderNo = OrderProcessHelper.getWebOrderTicketUid(webOrderNo);
        } else {
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();
        }

        LogUtil2.printLong("onCreateView preTicketUid = " + GlobalState.checkoutContext.externalOrderNo);
    }

    /**
     * Requests a QR code for one method name. The getPayCode reply is handled in onHttpRespond,
     * which shows the code and starts polling.
     */
    private void requestOnlinePayCode(String code) {
        if (StringUtils.isBlank(code)) {
            return;
        }

        List<String> checkoutCodes = new ArrayList<>(1);
        checkoutCodes.add(code);

        // Requests are tagged with the fragment tag plus a suffix, and onHttpRespond drops replies
        // whose tag was not added.
        String tagP = tag + "getPayCode";
        OnlinePaymentService.requestQrCodePayment(GlobalState.checkoutContext.externalOrderNo, onlinePayAmount, checkoutCodes, OnlinePaymentService.buildAliPayItemsIfAliPay(checkoutCodes, GlobalState.checkoutContext.sellingData.resultPlus), tagP);
        addHandlerTag(tagP);
    }

    /**
     * Same reply tag as the name-based request, so onHttpRespond handles both alike.
     */
    private void requestPayCodeByCode(int code) {
        String tagP = tag + "getPayCode";
        OnlinePaymentService.requestPrePay(GlobalState.checkoutContext.externalOrderNo, onlinePayAmount, code, OnlinePaymentService.buildAliPayItemsByCode(code, GlobalState.checkoutContext.sellingData.resultPlus), tagP);
        addHandlerTag(tagP);
    }

    /**
     * Requests a QR code for an online method.
     */
    private void selectPayMethod(SdkCustomerPayMethod payMethod) {
        // The assignment inside the condition stores the setting in generalOpenPayChecked. When it
        // is set, selectedPayMethod2 is remembered to label the reply and the request goes by
        // code. Otherwise it goes by name.
        if (generalOpenPayChecked = AppSettings.enableCouponAutoApply) {
            selectedPayMethod2 = payMethod;
            requestPayCodeByCode(selectedPayMethod2.getCode());
        } else {
            requestOnlinePayCode(payMethod.getName());
        }
    }

    /**
     * Client-scan request. Its generalGetPayCode reply starts waitForUserPaying instead of the
     * status poll.
     */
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

    /**
     * Sends the current split to the client display. Nothing is sent before a method is selected.
     */
    private void sendClientDisplayPayment(String lightType) {
        if (ListUtil.isEmpty(payMethodSelector.getSelectedPositions())) {
            return;
        }

        ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_PAY);
        CDPaymentData data = new CDPaymentData();
        data.setPayAmount(discountAmount);
        // The quantity field carries the session's pending amount.
        data.setQuantity(GlobalState.checkoutContext.sellingData.pendingAmount);
        SdkCustomerPayMethod pm1 = payMethods.get(payMethodSelector.getSelectedPositions().get(0));
        int displayNameResId = pm1.getDisplayNameId();
        String apiName = pm1.getApiName();
        // Uses the display string when one exists, otherwise the API name.
        data.setFirstPayName(displayNameResId != 0 ? getString(displayNameResId) : apiName);
        data.setFirstPayAmount(firstPayAmount);
        BigDecimal total = firstPayAmount.add(BigDecimal.ZERO);
        // The second method's data is added only when two are selected, and its amount counts in
        // the total.
        if (payMethodSelector.getSelectedPositions().size() > 1) {
            SdkCustomerPayMethod pm2 = payMethods.get(payMethodSelector.getSelectedPositions().get(1));
            int displayNameResId2 = pm2.getDisplayNameId();
            String apiName2 = pm2.getApiName();
            data.setSecondPayName(displayNameResId2 != 0 ? getString(displayNameResId2) : apiName2);
            data.setSecondPayAmount(secondPayAmount);
            total = total.add(secondPayAmount);
        }

        data.setTakeMoney(total);
        // Change is read back from its field, so it matches what the cashier sees.
        BigDecimal changAmount = NumberUtil.toBigDecimal(changeTv.getText().toString());
        data.setChangMoney(changAmount);

        // Savings are the list price total (sell price plus original tag values, times quantity)
        // minus discountAmount. Example: two items at 10 each with a tag of 1 and a discount
        // amount of 18 → 22 − 18 = 4.
        BigDecimal relideAmount = BigDecimal.ZERO;
        for (Product product : sellingData.resultPlus) {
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

        BigDecimal saveAmount = relideAmount.subtract(discountAmount);
        data.setSaveMoney(saveAmount);

        data.setLightType(lightType);

        event.setPayData(data);
        // The bus copy goes out only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 来客展示屏
            BusProvider.getInstance().post(event);
        }

        // The client display client receives the event on every API level.
        ClientDisplayClient.offerClientDisplayEvent(event);
    }

    /**
     * 根据支付方式分发支付
     *
     * @param checkoutMethod SdkCustomerPayMethod
     * @return 1 - 通用方式 ；0 - 特殊方式；-1 - 不支持方式
     */
    private int dispatchPayMethod(SdkCustomerPayMethod checkoutMethod) {
        // Decides how an online method is paid. The 1 result leaves the request to the caller, and
        // 0 means a QR code was already requested here.
        Integer type = checkoutMethod.getCode();

        // With a client display socket configured, cloud sync off, a ClientDisplayAdapter device
        // and the company setting not the excluded one, any method except 15, 14 and clientscanpos
        // names returns 1 without a request.
        if (type != 15 && type != 14 && !checkoutMethod.getName().contains("clientscanpos") && !GlobalState.cloudSyncEnabled
                && !KeyboardUtil.isEmpty(ClientDisplayClient.socketDomain) && GlobalState.displayDevice.getClass() == ClientDisplayAdapter.class
                && !"sunmiT1mini".equals(AppSettings.company)
        ) {
            return 1;
        }

        // Below API 17 with cloud sync, methods are unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GlobalState.cloudSyncEnabled) {
                return -1;
            }
        }

        // Codes 15 and 14 request a QR code through selectPayMethod.
        if (type == 15) {
            selectPayMethod(checkoutMethod);
            return 0;
        }

        if (type == 14) {
            selectPayMethod(checkoutMethod);
            return 0;
        }

        // Codes 12 and 16 request through the code-16 entry of clientScanPayMethods. Without such
        // an entry they fall through.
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
            // With the setting, the request goes through selectPayMethod, which also writes the
            // field. Without it, a client-scan code is requested.
            boolean generalOpenPayChecked = AppSettings.enableCouponAutoApply;
            if (generalOpenPayChecked) {
                selectPayMethod(checkoutMethod);
            } else {
                requestGeneralPayCode(checkoutMethod.getName());
            }
            return 0;
        }

        // Every other method is left to the caller.
        return 1;
    }

    /**
     * Clears the QR-waiting flag and stops any status poll before showing the waiting state.
     */
    private void startWaitOnlinePay() {
        isManualDiscount = false;
        cancelWaitingRequest("waitOnlinePayStatus");
        // Below API 17 the client display state is not sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        // Display state 10 on the customer displays.
        showClientDisplayState(10);
    }

    /**
     * Handles back; takeout before checkout stays on screen.
     */
    @Override
    public boolean onBackPressed() {
        LogUtil2.printLong("PayFragment onBackPressed");

        // A takeout order can't leave until checkout started.
        if (autoRounding && !checkoutStarted) {
            showToastRes(R.string.takeout_order_checkout_back_tip);
            return true;
        }

        // Restores the rounding type from user options, which the discount popup may have changed.
        GlobalState.applyRoundingType(GlobalState.userOption);

        // After checkout started, only a type-5 SaleEvent is posted; the session keeps the paid
        // state.
        if (checkoutStarted) {
            SaleEvent event = new SaleEvent();
            event.setType(5);
            BusProvider.getInstance().post(event);
        } else {
            // Otherwise everything this screen put into the session is undone, then recalculated.
            if (couponApplied2) {
                resetCoupon();
            }

            // A hang receipt keeps its entire discount.
            if (!checkoutData.hasHangReceipt) {
                sellingData.entireDiscount = NumberUtil.DEFAULT_DISCOUNT;
            }

            // Points, surcharge, coupons, expected total and shopping card are removed from the
            // session.
            sellingData.payPoint = BigDecimal.ZERO;
            sellingData.surchargeAmount = BigDecimal.ZERO;

            promotionCoupons = new ArrayList<>();
            sellingData.promotionCoupons = null;
            sellingData.expectedEntireTotal = null;
            sellingData.shoppingCard = null;

            // The next entry starts with CURRENT delivery.
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();

            // A member keeps the member discount rate in the cart.
            if (sellingData.loginMember != null) {
                applyDiscount(defaultPointRate);
                setDiscountApplied(true);
            }

            // Recalculates the session for the cart behind this screen.
            startCheckout();
        }

        return false;
    }

    @Override
    public void onDestroyView() {
        // Tells the displays checkout ended only when it started.
        if (checkoutStarted) {
            ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CHECKOUT);
            BusProvider.getInstance().post(event);
            ClientDisplayClient.offerClientDisplayEvent(event);
        }

        // Point state is not kept for the next screen.
        exPointApplied = false;
        discountRate = 0f;

        // The session may be null when onCreateView returned early.
        if (sellingData != null) {
            sellingData.payPoint = BigDecimal.ZERO;
            sellingData.surchargeAmount = BigDecimal.ZERO;
        }

        // Unbinds views before the superclass tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One handler for all bound clicks. Most cases move the keypad target through inputType and
     * setSelectedViews.
     */
    @OnClick({R.id.key_0, R.id.back_tv, R.id.number_ll, R.id.pay_method_1_ll, R.id.pay_method_2_ll,
            R.id.coupon_ll, R.id.discount_ll, R.id.print_ll, R.id.combine_pay_ll, R.id.ex_point_ll, R.id.discount_amount_ll,
            R.id.real_take_ll, R.id.help_tv, R.id.discount_detail_ib, R.id.coupon_btn, R.id.coupons_detail_ib,
            R.id.discount_cancel_ib, R.id.delivery_current_tv, R.id.delivery_take_tv, R.id.delivery_send_tv,
            R.id.coupon_amount_ll, R.id.coupon_info_tv, R.id.discount_switch_btn, R.id.out_customer_iv, R.id.guider_ll})
    public void onClick(View view) {
        // Clicks are ignored only when the fragment is inactive and clicks are not yet enabled.
        if (!isFragmentActive() && !clickEnabled) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_tv:
                // Back after checkout started waits for the save; otherwise the activity handles
                // back.
                if (!handleBackAfterCheckout()) {
                    getActivity().onBackPressed();
                }
                break;

            case R.id.combine_pay_ll:
                // Combined payment toggles only once a method is selected.
                if (payMethodSelector.getSelectedPositions().size() > 0) {
                    combinePayCb.performClick();
                }
                break;

            case R.id.number_ll:
                // Mark number input, applied when the ticket is saved.
                setSelectedViews(numberTv, numberCursor);
                inputType = 5;
                break;

            case R.id.pay_method_1_ll:
                LogUtil2.printLong("pay_method_1_ll");
                // The first pay row and the real-take row share input type 3.
                inputType = 3;
                setSelectedViews(payMethod1Et, payMethod1Cursor);
                break;

            case R.id.pay_method_2_ll:
                // Second pay input.
                inputType = 4;
                setSelectedViews(payMethod2Et, payMethod2Cursor);
                break;

            case R.id.real_take_ll:
                LogUtil2.printLong("real_take_ll");
                // Real-take input.
                inputType = 3;
                setSelectedViews(realTakeEt, realTakeCursor);
                break;

            case R.id.coupon_ll:
            case R.id.coupons_detail_ib:
            case R.id.coupon_btn:
                // Three controls open the same coupon selector.
                FragmentNavigator.openCouponSelectWithListener((BaseActivity) getActivity(), couponSelectListener);
                break;

            case R.id.delivery_current_tv:
                // Each delivery button selects itself, clears the others and may recalculate for
                // service fee.
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
                deliveryCurrentTv.setSelected(true);
                deliveryTakeTv.setSelected(false);
                deliverySendTv.setSelected(false);
                // Recalculates only with a positive service fee rate.
                checkoutWithServiceFee();
                break;

            case R.id.delivery_send_tv:
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType();
                deliveryCurrentTv.setSelected(false);
                deliveryTakeTv.setSelected(false);
                deliverySendTv.setSelected(true);
                checkoutWithServiceFee();
                break;

            case R.id.delivery_take_tv:
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType();
                deliveryCurrentTv.setSelected(false);
                deliveryTakeTv.setSelected(true);
                deliverySendTv.setSelected(false);
                checkoutWithServiceFee();
                break;

            case R.id.ex_point_ll:
                // The popup opens with the last value and the current discounted amount.
                if (maxPoint.compareTo(BigDecimal.ZERO) > 0) {
                    LogUtil2.printLong("ex_point_ll maxPoint = " + maxPoint);

                    ((MainActivity) getActivity()).showPointExMoney(discountRate, discountAmount, maxPoint, pointExMoneyListener);
                } else {
                    showToastRes(R.string.this_order_can_not_use_point);
                }
                break;

            // Discount amount input (type 0).
            case R.id.discount_amount_ll:
                // 手动调整实际收款
                inputType = 0;
                setSelectedViews(discountAmountEt, discountAmountCursor);
                break;

            // Discount input (type 1).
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
                // Passes the current outer customer so it can be edited.
                intent.putExtra("OUT_CUSTOMER", outerCustomer);
                startActivityForResult(intent, REQ_OUTER_CUSTOMER);
                break;
            }

            case R.id.help_tv:
                // 设置支持收款方式
                startActivityForResult(new Intent(getActivity(), PaySettingActivity.class), REQ_PAY_SETTING);
                break;

            case R.id.discount_detail_ib:
                // Opens the popup with the discount field as target.
                setSelectedViews(discountEt, discountCursor);
                // 输入折扣
                inputType = 1;
                // Input type 1 must be set before the popup's choice recalculates.
                showDiscountPopup();
                break;

            case R.id.print_ll:
                // Forwards the click so the checkbox animates.
                printCb.performClick();
                break;

            case R.id.discount_cancel_ib:
                // Slides back to the discount and coupon buttons.
                ViewUtils.slideTopTransition(discountAmountOperateLl, discountCouponLl, 0.8f, View.GONE);

                // The member discount is applied again, then the manual discount is cleared.
                applyMemberDiscount();
                // 放弃优惠
                resetDiscount();
                break;

            case R.id.discount_switch_btn: {
                // Without permission, a verified cashier unlocks it and the click is replayed.
                if (!isBindingEnabled) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1356752344715408820L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            isBindingEnabled = true;
                            // Replays this case with the permission set.
                            onClick(discountSwitchBtn);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.showInFragment(PayFragment.this);

                    break;
                }

                // Opens the discount row and then the popup.
                ViewUtils.slideBottomTransition(discountCouponLl, discountAmountOperateLl, 0.8f, View.GONE);
                setSelectedViews(discountEt, discountCursor);
                inputType = 1;
                // Posted so the row is laid out before the popup anchors to it.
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
                // Editing the coupon amount needs the same permission; verification selects the
                // field directly.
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

    /**
     * Field the keypad writes into, set by setSelectedViews.
     */
    private TextView activeAmountView;




    /**
     * Cursor ImageView of the active field. Its animation starts on the first keypad input.
     */
    private ImageView barcodeIv;
    /**
     * Ticket built by the submit thread. onLoadingEvent prints its receipts after a deferred save
     * succeeds.
     */
    private TicketUtil payOrder;



    /**
     * Makes the given views the keypad target.
     */
    private void setSelectedViews(View... views) {
        // The previous target loses selection, and its cursor animation stops at frame 0.
        if (extraViews.size() > 0) {
            for (View view : extraViews) {
                view.setSelected(false);

                // Only ImageViews tagged "cursor" have an animated background.
                if ((view instanceof ImageView) && (view.getTag() != null) && view.getTag().equals("cursor")) {
                    Drawable background = ((ImageView) view).getBackground();
                    if (background instanceof AnimationDrawable) {

                        LogUtil2.printLong("setSelectedViews 111 stop");
                        AnimationDrawable animationDrawable = (AnimationDrawable) background;
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }
            }

            // The old target is forgotten before new views are added.
            extraViews.clear();
            activeAmountView = null;
        }

        // The last TextView among the arguments becomes activeAmountView.
        for (View view : views) {
            view.setSelected(true);
            extraViews.add(view);

            if (view instanceof TextView) {
                // The TextView receives keypad text.
                activeAmountView = (TextView) view;
            }

            // The cursor stays still until the first key is typed.
            if ((view instanceof ImageView) && (view.getTag() != null) && view.getTag().equals("cursor")) {
                barcodeIv = (ImageView) view;
                Drawable background = barcodeIv.getBackground();
                if (background instanceof AnimationDrawable) {

                    LogUtil2.printLong("setSelectedViews 222 stop");
                    AnimationDrawable animationDrawable = (AnimationDrawable) background;
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }
        }

        // Any new target turns coupon mode back on, which refreshCouponView reads.
        couponModeActive = true;
    }

    /**
     * Ends the save on the UI thread; it may be called from the submit thread.
     */
    private void finishSaveTicket() {
        // Posted because the submit runnable runs on a background thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Deposit mode reports the saved order with a type-1 PrepayEvent.
                if (prepayMode) {
                    PrepayEvent prepayEvent = new PrepayEvent();
                    prepayEvent.setType(1);
                    prepayEvent.setTicketUid(GlobalState.checkoutContext.externalOrderNo);
                    BusProvider.getInstance().post(prepayEvent);
                }

                LogUtil2.printLong("finishSaveTicket");
                // OK is usable again after the save.
                keyboardFragment.enableOkButton();

                LogUtil2.printLong("hasClickedOK = " + backPending);
                LogUtil2.printLong("getBalanceKeepWindow = " + GlobalState.userOption.getBalanceKeepWindow());

                // Leaves only when resumed and active, and when back was pending, the keep-window
                // option is 0, or in deposit mode; the takeout listener is told too.
                if (isResumed && isFragmentActive() && (backPending || GlobalState.userOption.getBalanceKeepWindow() == 0 || prepayMode)) {
                    getActivity().onBackPressed();
                    postTakeOutPay();
                }
                // Back after this point leaves immediately.
                hasChangeAmount = true;
            }
        });
    }

    /**
     * Saves the ticket with the given payments on a background thread.
     */
    private void submitPayment(final List<SdkTicketPayment> payments) {
        // Prints the amount text when cloud sync is on, the keyboard is available and this is not
        // a return.
        if (AppSettings.enableCloudSync && KeyboardUtil.isKeyboardAvailable() && !customerLoading) {
            PrintRequest printRequest = new PrintRequest.Builder()
                    .setAmountText(NumberUtil.formatAmount(discountAmount))
                    .build();
            PrintManager.getInstance().print(getContext(), printRequest);
        }

        // Snapshot made on the UI thread for the background save.
        products = new ArrayList<>(sellingData.resultPlus.size());
        for (Product p : sellingData.resultPlus) {
            products.add(p);

            LogUtil2.printLong("product = " + p.getSdkProduct().getName() + ", amount = " + p.getAmount());
        }


        // Runs on a new thread; UI work inside is posted through mHandler.
        Runnable submitOrder = new Runnable() {
            @Override
            public void run() {
                // The stored change is taken out of the ticket's change. Example: change 5 with 3
                // stored → 2.
                BigDecimal changeAmount = NumberUtil.parseAmount(changeTv.getText().toString());
                if (changeSave.compareTo(BigDecimal.ZERO) > 0) {
                    changeAmount = changeAmount.subtract(changeSave);
                }

                // TicketUtil carries the amounts; the setters below add the rest of the ticket.
                payOrder = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, originalAmount, canDiscountAmount, discountAmount, changeAmount, payments);
                // A return ticket, and a whole refund in special mode.
                payOrder.setRefund(customerLoading);
                payOrder.setRefundWhole(GlobalState.isSpecialMode());
                // Takeout saves without printing.
                payOrder.setSkipPrint(autoRounding);
                payOrder.setReversed(false);
                payOrder.setProducts(products);

                payOrder.setThirdPartyPayments(thirdPartyPayments);
                payOrder.setWebOrderNo(webOrderNo);
                payOrder.setReservationTime(reservationTime);

                // Grouping matters: a single Vellerel ERP or duplicate-payment-error payment, or a
                // Fuiou first payment with any number of payments, makes the ticket's change
                // amount equal that payment's amount.
                if (ListUtil.isNotEmpty(payments) && ((payments.size() == 1 && (OnlinePaymentService.isVellerelErpPayMethod(payments.get(0).getPayMethodCode())
                        || OnlinePaymentService.isDuplicatePaymentError(payments.get(0).getPayMethodCode())))
                        || OnlinePaymentService.isFuiouPayMethod(payments.get(0).getPayMethodCode()))) {
                    payOrder.setChangeAmount(payments.get(0).getAmount());
                }

                // A clone of the member carries the points and the money exchanged from points.
                if (sellingData.loginMember != null) {
                    SdkCustomer sdkCustomer = null;
                    try {
                        // When clone fails, the ticket is saved without customer info.
                        sdkCustomer = sellingData.loginMember.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    // Only the point amounts are passed; the other two are zero.
                    if (sdkCustomer != null) {
                        BigDecimal appliedPoint = sellingData.appliedCustomerPoint.add(BigDecimal.ZERO);
                        BigDecimal appliedMoney = sellingData.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                        payOrder.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, appliedPoint, BigDecimal.ZERO, appliedMoney);
                    }
                }

                // Tables, guiders and delivery go onto the ticket.
                payOrder.setRestaurantTables(restaurantTables);
                payOrder.applyGuiders(guiders);
                payOrder.setSdkTicketDeliveryType(sdkTicketDeliveryType);
                // Table prefix plus the number field. Example: prefix "A" and "12" → "A12".
                String markNo = AppSettings.tableNoText + numberTv.getText().toString();
                if (markNo.equals("")) {
                    markNo = "0";
                }

                LogUtil2.logError("chl", "markNO == " + markNo);
                payOrder.setMarkNO(markNo);
                // A changed print choice is saved as the new default.
                boolean passProductConsume = printCb.isChecked();
                if (AppSettings.enableSoundAlarm != passProductConsume) {
                    SettingsStore.setPrintCheck(passProductConsume);
                    AppSettings.enableSoundAlarm = passProductConsume;
                }
                payOrder.setPassProductConsume(passProductConsume);

                // Hang receipt flags come from the checkout session.
                payOrder.setHangReceipt(checkoutData.hasHangReceipt);
                payOrder.setNeedsPayment(checkoutData.needsPayment);
                payOrder.setSkipKitchenPrint(checkoutData.isHangTicket);

                // Example: source "App" and remark "note" → "App  note"; without a source only the
                // remark is used.
                String payMethodDesc;
                if (!TextUtils.isEmpty(payMethodCode)) {
                    String remarkTail = GlobalState.checkoutContext.sellingData.remark == null ? "" : "  " + GlobalState.checkoutContext.sellingData.remark;
                    payMethodDesc = payMethodCode + remarkTail;
                } else {
                    payMethodDesc = GlobalState.checkoutContext.sellingData.remark;
                }

                // The outer customer's mobile is appended in brackets, or becomes the whole
                // remark.
                if (outerCustomer != null) {
                    if (payMethodDesc != null) {
                        payMethodDesc = payMethodDesc + "[" + outerCustomer.getMobile() + "]";
                    } else {
                        payMethodDesc = "[" + outerCustomer.getMobile() + "]";
                    }
                }

                payOrder.setRemark(payMethodDesc);
                // Zero for a new sale, the original ticket when paying an existing one.
                payOrder.setSellTicketUid(checkoutData.sellTicketUid);

                // Tax, service fee and rounding come from the discount result when there is one.
                if (sellingData.discountResult != null) {
                    payOrder.setTaxFee(sellingData.discountResult.getTaxFee());
                    payOrder.setServiceFee(sellingData.discountResult.getServiceFee());
                    payOrder.setRounding(sellingData.discountResult.getRounding());
                }
                payOrder.setUserTicketTagUids(userTicketTagUids);
                payOrder.setSurchargeAmount(surchargeAmount);

                // The device result code becomes the sent state.
                payOrder.setSentState(payMethodIndex);
                payOrder.setFixedSn(isFirstPay);
                // Prepaid card costs, stored change, shipping and gratuity.
                payOrder.setPrepaidCardCosts(prepaidCardCosts);
                // The change stored in the member balance is recorded on the ticket too.
                payOrder.setChangeSave(changeSave);
                payOrder.setShippingFee(shippingFee);
                payOrder.setGratuity(gratuity);

                // The chosen shopping card is saved as a one-item list.
                if (shoppingCardCost != null) {
                    List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>(1);
                    shoppingCardCosts.add(shoppingCardCost);
                    payOrder.setShoppingCardCosts(shoppingCardCosts);
                }

                // Builds the ticket; the result decides whether an online submission follows.
                payOrder.checkout();
                // 需等待在线支付结果
                if (payOrder.isDeferSave()) {
                    // Shows "paying" only when resumed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed) {
                                loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
                                loadingDialog.showInFragment(PayFragment.this);
                            }
                        }
                    });

                    // Online result paths: with the dialog, a bus event with status 1 or 2.
                    // Without it, onLoadingEvent directly with callback code 1 or 2.
                    payOrder.submitOnline(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingEvent loadingEvent = new LoadingEvent();
                                    loadingEvent.setTag(tag + "waitPay");

                                    // With a dialog, it shows success before reporting.
                                    if (loadingDialog != null) {
                                        loadingEvent.setStatus(1);
                                        loadingEvent.setMsg(ViewUtils.getString(R.string.pay_success));
                                        BusProvider.getInstance().post(loadingEvent);
                                    } else {
                                        loadingEvent.setCallBackCode(1);
                                        onLoadingEvent(loadingEvent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingEvent loadingEvent = new LoadingEvent();
                                    loadingEvent.setTag(tag + "waitPay");

                                    // The error text depends on whether the network is available.
                                    if (loadingDialog != null) {
                                        loadingEvent.setStatus(2);
                                        loadingEvent.setMsg(ViewUtils.getString(NetworkUtils.isNetworkAvailable() ? R.string.pay_fail : R.string.net_error_warning));
                                        BusProvider.getInstance().post(loadingEvent);
                                    } else {
                                        loadingEvent.setCallBackCode(2);
                                        onLoadingEvent(loadingEvent);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A local save ends here: pending hang receipts are sent.
                    ManagerHangReceipt.flushPendingReceipts();

                    // When not resumed, the event is kept in the base fragment's loadingEvent
                    // field instead of finishing now.
                    if (isResumed) {
                        finishSaveTicket();
                    } else {
                        // Kept with callback code 1.
                        loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag + "waitPay");
                        loadingEvent.setCallBackCode(1);
                    }
                }
            }
        };
        // Saving happens on a separate thread.
        Thread th = new Thread(submitOrder);
        th.start();

        // Display state 11 while saving.
        showClientDisplayState(11);
    }

    /**
     * Forwards three arguments to the LED helper.
     */
    private void sendHardwareCommand(String hc1, String hc2, String hc3) {
        LedHelper.send(hc1, hc2, hc3);
    }


    /**
     * mode is passed to the input fragment. mark 1 sends OK again after confirming, so checkout
     * continues.
     */
    private void showMarkNoInput(int mode, final int mark) {
        PayMarkNoInputFragment markNoInputFragment = PayMarkNoInputFragment.newInstance(numberTv.getText().toString()
                , GlobalState.checkoutContext.sellingData.remark, mode);
        markNoInputFragment.setResultCallback(new PayMarkNoInputFragment.OnConfirmListener() {
            @Override
            public void onConfirm(String tableNo, String remark) {
                // Confirming satisfies both required-input flags, so the next OK skips this
                // prompt.
                isSplitEnabled = true;
                cashPayEnabled = true;

                // A blank table number keeps the current one.
                if (!StringUtils.isBlank(tableNo)) {
                    numberTv.setText(tableNo);
                }

                // The remark is written straight into the session.
                GlobalState.checkoutContext.sellingData.remark = remark;
                // Closes the input fragment.
                getActivity().onBackPressed();

                // The REMARK key uses mark 0, so it only edits.
                if (mark == 1) {
                    InputEvent inputEvent = new InputEvent();
                    inputEvent.setType(TYPE_KEYBOARD_INPUT);
                    inputEvent.setData("OK");
                    onKeyboardEvent(inputEvent);
                }
            }
        });
        ((BaseActivity) getActivity()).addFragment(markNoInputFragment);
    }

    /**
     * Tag input always sends OK again after confirming.
     */
    public void showTicketTagInput(final int mark) {
        PayTicketTagFragment ticketTagFragment = PayTicketTagFragment.newInstance(mark);
        ticketTagFragment.setResultCallback(new PayTicketTagFragment.TagCallback() {
            @Override
            public void onConfirm(String tableNo, String remark, List<Long> tagUids) {
                // Like the mark number input, confirming satisfies both required-input flags.
                isSplitEnabled = true;
                cashPayEnabled = true;

                if (!StringUtils.isBlank(tableNo)) {
                    numberTv.setText(tableNo);
                }

                GlobalState.checkoutContext.sellingData.remark = remark;
                // Replaces earlier tag choices.
                userTicketTagUids.clear();
                userTicketTagUids.addAll(tagUids);
                LogUtil2.logError("chl", ">>>>>>>>>>>>" + remark);
                getActivity().onBackPressed();

                // Continues checkout.
                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(TYPE_KEYBOARD_INPUT);
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
            }
        });
        ((BaseActivity) getActivity()).addFragment(ticketTagFragment);
    }

    /**
     * Positions within the selection: the first and second method.
     */
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    /**
     * These values are compared with inputType, where 0 and 1 are the discount amount and discount
     * inputs.
     */
    private static final int INPUT_TYPE_FIRST = 0;
    private static final int INPUT_TYPE_SECOND = 1;
    /**
     * Real take or first pay input.
     */
    private static final int INPUT_TYPE_BALANCE = 3;
    private static final int METHOD_COUNT_TWO = 2;
    private static final int METHOD_COUNT_ONE = 1;
    /**
     * Authorisation ids for the entire-discount limit and the price-reduction limit.
     */
    private static final long LOWEST_DISCOUNT_ENTIRE = 222222L;
    private static final long LOWEST_DISCOUNT_DETAIL = 222223L;
    /**
     * InputEvent type of keypad keys.
     */
    private static final int TYPE_KEYBOARD_INPUT = 4;
    /**
     * Key values the keypad sends.
     */
    private static final String EVENT_OK = "OK";
    private static final String KEY_DEL = "DEL";
    private static final String KEY_ALL_DEL = "ALL_DEL";
    private static final String KEY_REMARK = "REMARK";

    // 会员相关



    // 支付方式集合
    private boolean changeSaveSkipped = false;
    /**
     * Set again elsewhere? No: only cleared here after the first digit, so later keys append.
     */
    private boolean firstInput;

    /**
     * Processes one keypad key. It returns true when the key was taken, or when OK handed off to a
     * step that resumes later. It returns false when input was rejected or OK stopped or finished.
     * onKeyboardEvent applies the typed amount only on true.
     */
    private boolean handleKeyInput(String inputText) {
        LogUtil2.printLong("inputText = " + inputText);
        // Keys are ignored while loading.
        if (isLoading) {
            return false;
        }

        // Nothing happens without an active field.
        if (activeAmountView != null) {
            // Discount inputs are refused when nothing is discountable.
            if (canDiscountAmount.compareTo(BigDecimal.ZERO) == 0) {
                if (inputType == INPUT_TYPE_FIRST) {
                    showToastRes(R.string.order_can_not_change_amount);
                    return false;
                } else if (inputType == INPUT_TYPE_SECOND) {
                    showToastRes(R.string.order_can_not_change_amount);
                    return false;
                }
            }

            // REMARK is taken without change; onKeyboardEvent handles it before this call.
            switch (inputText) {
                case KEY_REMARK:
                    return true;

                case EVENT_OK:
                    // 防止重复点击导致重复启动
                    if (couponPending) {
                        return false;
                    }
                    // Cleared by onKeyboardEvent after OK, and by dialog callbacks that resume the
                    // flow.
                    couponPending = true;

                    // After checkout started, OK behaves like back.
                    if (handleBackAfterCheckout()) {
                        return false;
                    }

                    // 删除挂单
                    if (ListUtil.isNotEmpty(selectedIds)) {
                        // Each deletion reply removes the head id; the last one sends OK again.
                        showLoading("删除挂单中...");
                        SelfHangOrderSync.deleteHangOrderTemp(selectedIds.get(0), tag + "delHangOrderTemp");
                        addHandlerTag(tag + "delHangOrderTemp");
                        return false;
                    }

                    // Tolerance check: first + second + prepaid card must stay within
                    // maxAmountError of firstOriginalAmount in either direction. Example: original
                    // 100, tolerance 5, paid 94 → gap 6 > 5, dialog shown.
                    if (!directCheckoutConfirmed) {
                        LogUtil2.printLong("firstPay=" + firstPayAmount + "secondPay=" + secondPayAmount +
                                "prepaidCardAmount=" + prepaidCardAmount + "firstOriginalAmount=" + firstOriginalAmount +
                                "maxAmountError" + maxAmountError);
                        LogUtil2.printLong("firstPayadd=" + firstPayAmount.add(secondPayAmount).add(prepaidCardAmount));

                        // Choosing direct checkout sets directCheckoutConfirmed and sends OK
                        // again.
                        if (firstPayAmount.add(secondPayAmount).add(prepaidCardAmount).subtract(firstOriginalAmount)
                                .compareTo(maxAmountError) > 0 ||
                                firstOriginalAmount.subtract(
                                        firstPayAmount.add(secondPayAmount).add(prepaidCardAmount))
                                        .compareTo(maxAmountError) > 0) {

                            showDirectCheckoutDialog(getString(R.string.checkout_check),
                                    getString(R.string.checkout_check_desc));
                            return false;
                        }

                        // A discount under the minimum asks the same way.
                        if (this.discount.compareTo(maxPayMoney) < 0) {
                            showDirectCheckoutDialog(getString(R.string.discount_check),
                                    getString(R.string.discount_check_desc));
                            return false;
                        }
                    }

                    // 未设置整单折扣时，取优惠结果中的整单折扣
                    BigDecimal discount = this.discount;
                    // Only a typed "no discount" looks at the discount result.
                    if (discount.compareTo(NumberUtil.NO_DISCOUNT) == 0 && sellingData.discountResult != null) {
                        List<BasketItemDiscount> basketItemDiscounts = sellingData.discountResult.getAllDiscounts();

                        // The first ENTIRE_DISCOUNT composite found wins, and the outer loop stops
                        // at the basket item that produced it.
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

                                    // Stops scanning items once a discount was found.
                                    if (discount.compareTo(NumberUtil.NO_DISCOUNT) != 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // A lower discount than the cashier's limit needs authorisation.
                    if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
                        showToast(getString(R.string.lowest_discount_warning, "" + lowestDiscount, NumberUtil.toAmountString
                                (this.discount)));

                        // The threshold is the discount that must be allowed.
                        CashierAuthDialog cashierAuth = CashierAuthDialog.newInstance(LOWEST_DISCOUNT_ENTIRE);
                        cashierAuth.setThreshold(discount);
                        cashierAuth.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier cashier) {
                                // The authorising cashier's limit replaces the current one, and OK
                                // is sent again.
                                lowestDiscount = cashier.getLowestDiscount();

                                InputEvent inpuEvent = new InputEvent();
                                inpuEvent.setType(TYPE_KEYBOARD_INPUT);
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

                    // Real take is compared with the entry total.
                    BigDecimal takeAmount = NumberUtil.toBigDecimal(realTakeEt
                            .getText().toString());
                    if (takeAmount != null && lowestPrice != null) {
                        // Example: original 100, take 70 → reduction 30; with lowestPrice 20
                        // authorisation is needed.
                        BigDecimal thrAmount = firstOriginalAmount.subtract(takeAmount);
                        if (lowestPrice.compareTo(thrAmount) < 0) {
                            showToast(getString(R.string.lowest_price_warning, "" + lowestPrice, NumberUtil.toAmountString
                                    (thrAmount)));

                            // The threshold is the reduction that must be allowed.
                            CashierAuthDialog cashierAuth = CashierAuthDialog.newInstance(LOWEST_DISCOUNT_DETAIL);
                            cashierAuth.setThreshold(thrAmount);
                            cashierAuth.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                @Override
                                public void onVerified(SdkCashier cashier) {
                                    // The authorising cashier's price limit replaces the current
                                    // one.
                                    lowestPrice = cashier.getLowestPrice();

                                    InputEvent inpuEvent = new InputEvent();
                                    inpuEvent.setType(TYPE_KEYBOARD_INPUT);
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

                    // Checks the selected methods for member needs in selection order.
                    List<Integer> indexList = payMethodSelector.getSelectedPositions();
                    SdkCustomerPayMethod payMethod = null;
                    for (int n = 0; n < indexList.size(); n++) {
                        payMethod = payMethods.get(indexList.get(n));
                        // Balance or shopping card without a member opens login and stops.
                        if (sellingData.loginMember == null) {
                            if (payMethod.getCode() == 2
                                    || payMethod.getCode() == 19) {
                                FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                                return false;
                            }
                        } else {
                            // A shopping card needs a chosen card with enough balance for its
                            // amount.
                            if (payMethod.getCode() == 19) {
                                if (shoppingCardCost == null) {
                                    selectShoppingCard();
                                    return false;
                                }

                                BigDecimal balance = BigDecimal.ZERO;
                                // Position 0 pays the first amount, position 1 the second.
                                if (n == INDEX_FIRST) {
                                    balance = firstPayAmount;
                                } else {
                                    balance = secondPayAmount;
                                }

                                // Example: card balance 50, card amount 60 → refused with a toast.
                                if (balance.compareTo(shoppingCardCost.getBalance()) > 0) {
                                    showToast(getString(R.string.shopping_card_balance_warn, NumberUtil.toAmountString
                                            (shoppingCardCost.getBalance())));
                                    return false;
                                }
                            }
                        }
                    }

                    // A negative discount can't be checked out.
                    if (this.discount.compareTo(BigDecimal.ZERO) < 0) {
                        showToast(ViewUtils.getString(R.string.order_can_not_less_than) + NumberUtil.toAmountString(baseAmount));
                        return false;
                    }

                    // Negative change means the real take is too small.
                    BigDecimal changeAmount = NumberUtil.toBigDecimal(changeTv.getText()
                            .toString());
                    if (changeAmount.signum() == -1) {
                        showToastRes(R.string.ticket_money_less);
                        return false;
                    }

                    // Missing required inputs. Both flags false asks tags (mode 0) or a mark
                    // number (mode 0). Split false alone asks tags (mode 1) or a mark number (mode
                    // 2). Cash false alone asks a mark number (mode 1). Each confirm sends OK
                    // again.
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

                    // Finds the first balance (code 2) method with a positive amount; that amount
                    // must be covered by the balance.
                    BigDecimal shoppingCardAmount = BigDecimal.ZERO;
                    boolean paidByBalance = false;
                    boolean usesMembership = false;

                    // Only the first match counts, because the loop breaks.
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
                        // A member pass discount on any product also needs member verification.
                        for (Product product : sellingData.resultPlus) {
                            if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                                usesMembership = true;
                            }
                        }
                    }

                    // Reloads the member before member payment. The reply stores the fresh member,
                    // clears customerCheckEnabled and sends OK again.
                    if (!customerLoading && usesMembership && customerCheckEnabled) {
                        if (ensureLoggedIn()) {
                            showLoadingRes(R.string.customer_refrush);
                            String doLoginTag = tag + "searchCustomers";
                            // Looked up by the member's uid.
                            CustomerApi.queryCustomerByUid("" + sellingData.loginMember.getUid(), doLoginTag);
                            addHandlerTag(doLoginTag);
                        }
                        return true;
                    }

                    // Checks balance for the member amount unless deferred pay is already allowed.
                    if (usesMembership && shoppingCardAmount.compareTo(BigDecimal.ZERO) > 0 && !deferredPay) {
                        if (!checkCustomerBalance(shoppingCardAmount, new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirmCancel() {
                                // A credit member may continue: deferredPay skips this check on
                                // the resent OK; otherwise the label preview setting is cleared.
                                if (useCredit) {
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
                                // No data opens the member detail screen; data switches to
                                // combined payment.
                                if (intent == null) {
                                    FragmentNavigator.openCustomerDetail((BaseActivity) getActivity(), sellingData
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

                    // Member password: verification clears the requirement and runs OK again.
                    if (needCustomerPassword && usesMembership) {
                        // A fast repeated click is taken without opening a second panel.
                        if (KeyboardUtil.isFastClick()) {
                            return true;
                        }
                        CustomerPasswordDialog.PasswordDialogListener listener =
                                new CustomerPasswordDialog.PasswordDialogListener() {
                                    @Override
                                    public void onPasswordVerified() {
                                        // Cleared before OK runs again, so this check passes.
                                        needCustomerPassword = false;
                                        handleKeyInput(EVENT_OK);
                                        couponPending = false;
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                };
                        FragmentNavigator.showCustomerPanel((BaseActivity) getActivity(), sellingData.loginMember, listener);
                        return true;
                    }

                    // With refund check on, a member paying without balance is verified once.
                    if (AppSettings.enableRefundCheck && isAutoPrint && !paidByBalance
                            && sellingData.loginMember != null) {
                        if (KeyboardUtil.isFastClick()) {
                            return true;
                        }

                        CustomerPasswordDialog.PasswordDialogListener listener =
                                new CustomerPasswordDialog.PasswordDialogListener() {
                                    @Override
                                    public void onPasswordVerified() {
                                        // Cleared so the check passes once.
                                        isAutoPrint = false;
                                        handleKeyInput(EVENT_OK);
                                        couponPending = false;
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                };
                        FragmentNavigator.showCustomerPanel((BaseActivity) getActivity(), sellingData.loginMember, listener);
                        return true;
                    }

                    // Methods in rechargeExcludeCodes go to the payment device when the sound
                    // default is on; OK stops here.
                    if (isCashBack) {
                        for (int n = 0; n < indexList.size(); n++) {
                            Integer index = indexList.get(n);
                            payMethod = payMethods.get(index);
                            Integer code = payMethod.getCode();
                            // Every selected method is checked, and the first match launches the
                            // device.
                            if (GlobalState.rechargeExcludeCodes.contains(code) && Defaults.enableSound) {
                                if (ensureLoggedIn()) {
                                    // The device needs a positive payable.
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
                                    // Cash (code 1) sends the whole payable, not the typed amount.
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
                                    PayEquipmentLauncher.startPay(getActivity(), this, GlobalState
                                            .checkoutContext.externalOrderNo, amount, payMethod, GlobalState.checkoutContext
                                            .sellingData.remark, extendInfo);
                                }
                                return false;
                            }
                        }
                    }

                    // 在线支付方式
                    selectedPayMethod = null;
                    // Decides whether an online payment is needed and for how much.
                    onlinePayAmount = BigDecimal.ZERO;
                    // With two methods, the first combinable one becomes the online method with
                    // its amount.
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
                        // With one method, only the listed online codes or a general open pay
                        // method qualify; they take the first amount.
                        payMethod = payMethods.get(payMethodSelector.getSelectedPositions().get(INDEX_FIRST));
                        Integer code = payMethod.getCode();
                        // Any other single method is paid without an online step.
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
                    // No online method, or money already taken: redeem coupons, offer change
                    // storing, then build payments and save.
                    if (selectedPayMethod == null || exPointApplied) {
                        // Coupons picked but not yet redeemed are narrowed to those the discount
                        // result used.
                        if (ListUtil.isNotEmpty(promotionCoupons) && sellingData.discountResult != null
                                && ListUtil.isNotEmpty(sellingData
                                .discountResult.getCouponUids()) && !couponApplied) {
                            if (sellingData.discountResult != null) {
                                List<String> usedCouponCodes = sellingData.discountResult.getCouponCodes();
                                LogUtil2.logError("chl", "getUsedCouponCodes size========= " + usedCouponCodes.size
                                        ());
                                if (ListUtil.isNotEmpty(usedCouponCodes)) {
                                    List<CustomerPromotionCoupon> usedPromotionCoupon = new ArrayList<>
                                            (usedCouponCodes.size());
                                    // A coupon stays only when its code is among the used codes
                                    // and its uid among the result's coupon uids.
                                    for (CustomerPromotionCoupon promotionCoupon : promotionCoupons) {
                                        for (String couponCode : usedCouponCodes) {
                                            if (promotionCoupon.getCode().equals(couponCode)) {
                                                if (sellingData.discountResult.getCouponUids().contains
                                                        (promotionCoupon.getPromotionCouponUid())) {
                                                    usedPromotionCoupon.add(promotionCoupon);
                                                    LogUtil2.logError("chl", "used COupon code ============== " +
                                                            promotionCoupon.getCode());
                                                }
                                                // Stops at the first matching code for this coupon.
                                                break;
                                            }
                                        }

                                    }

                                    // The list now holds only coupons to redeem.
                                    promotionCoupons.clear();
                                    promotionCoupons.addAll(usedPromotionCoupon);
                                }
                            }

                            // Redeems the first coupon. Each success redeems the next one, and
                            // after the last, OK runs again with couponApplied set.
                            if (ListUtil.isNotEmpty(promotionCoupons)) {
                                useCoupon(promotionCoupons.get(0));
                                return false;
                            }
                        }

                        // Change storing is offered when there is positive change, a member, the
                        // flow is not a return and not yet skipped, and deliveryFeeText is "1" or
                        // "2".
                        if (!customerLoading && !changeSaveSkipped && changeAmount.compareTo(BigDecimal.ZERO) > 0 &&
                                sellingData.loginMember != null && (AppSettings.deliveryFeeText.equals("1") ||
                                AppSettings.deliveryFeeText.equals("2"))) {

                            PopCustomerChangeSaveFragment.newInstance(changeAmount, new PopCustomerChangeSaveFragment
                                    .OnChangeSaveListener() {
                                @Override
                                public void onAmountSelected(BigDecimal amount) {
                                    // A positive amount is recharged as cash, and the reply
                                    // continues in onLoadingEvent.
                                    changeSave = amount;
                                    // Zero skips storing and continues checkout.
                                    if (amount.compareTo(BigDecimal.ZERO) > 0) {
                                        String cusRechargeTag = tag + "customerRecharge";
                                        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                                        payMethod.setName("现金");
                                        payMethod.setDisplayNameId(R.string.pay_type_cash);
                                        payMethod.setApiName("现金");
                                        payMethod.setCode(1);
                                        OnlinePaymentService.requestRecharge(guiders, payMethod,
                                                sellingData.loginMember, amount, cusRechargeTag);
                                        addHandlerTag(cusRechargeTag);
                                        loadingDialog = LoadingDialog.newInstance(cusRechargeTag, ViewUtils.getString
                                                (R.string.customer_change_save));
                                        loadingDialog.showInFragment(PayFragment.this);
                                    } else {
                                        // Marks the prompt as answered.
                                        changeSaveSkipped = true;
                                        InputEvent inpuEvent = new InputEvent();
                                        inpuEvent.setType(TYPE_KEYBOARD_INPUT);
                                        inpuEvent.setData(EVENT_OK);
                                        onKeyboardEvent(inpuEvent);
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    // Closing the prompt stores nothing and continues.
                                    changeSave = BigDecimal.ZERO;
                                    changeSaveSkipped = true;
                                    InputEvent inpuEvent = new InputEvent();
                                    inpuEvent.setType(TYPE_KEYBOARD_INPUT);
                                    inpuEvent.setData(EVENT_OK);
                                    onKeyboardEvent(inpuEvent);
                                }
                            }).showInFragment(PayFragment.this);

                            // The prompt's callbacks continue the flow.
                            return true;
                        }

                        // A device payment replaces the selection.
                        List<SdkTicketPayment> ticketPayments = buildTicketPayments(ticketPayment);
                        FileLogger.getInstance().log("选中的支付方式个数：" + ticketPayments.size());
                        // No payments means nothing to save.
                        if (ListUtil.isEmpty(ticketPayments)) {
                            return false;
                        }
                        // From here back waits for the save.
                        checkoutStarted = true;
                        // Locks the UI so the amounts can't change while saving.
                        disableCheckoutUi();
                        updatePayUi("s4");
                        sendClientDisplayPayment("s4");
                        // Deposit mode hands the first payment to the deposit screen and closes.
                        if (prepayMode) {
                            PrepayEvent prepayEevent = new PrepayEvent();
                            prepayEevent.setType(0);
                            prepayEevent.setSdkTicketPayment(ticketPayments.get(0));
                            prepayEevent.setCustomerUid(sellingData.loginMember == null ? 0L : sellingData
                                    .loginMember.getUid());
                            BusProvider.getInstance().post(prepayEevent);
                            // No ticket is saved in deposit mode.
                            getActivity().onBackPressed();
                            return false;
                        } else {
                            // Saves the ticket on a background thread.
                            submitPayment(ticketPayments);
                        }
                        return false;
                    } else {
                        // Online payment needs a positive payable and a network.
                        if (payableAmount.compareTo(BigDecimal.ZERO) <= 0) {
                            showToastRes(R.string.online_pay_more_than_zero);
                            return false;
                        }
                        // Without a network the warning dialog shows and OK stops.
                        if (NetworkUtils.isNetworkAvailable()) {
                            int payCode = selectedPayMethod.getCode();
                            // Codes 15 and 14, and names containing "clientscanpos", send the
                            // request at once; a return of 0 continues with startWaitOnlinePay. Code
                            // -10004 only shows the online pay view. The face-pay codes start face
                            // pay, and any other code shows the view and then sends the request.
                            if (payCode != 15 && payCode != 14
                                    && !selectedPayMethod.getName().contains("clientscanpos")) {
                                if (payCode == -10004) {
                                    startOnlinePayScanner();
                                } else if (payCode == -10000) {
                                    startAlipayFacePay(FaceAlipayPay.payTypeUnknown);
                                } else if (payCode == -305) {
                                    startAlipayFacePay(FaceAlipayPay.payTypeFaceToFace);
                                } else if (payCode == -325) {
                                    startAlipayFacePay(FaceAlipayPay.payTypeNone);
                                } else if (payCode == -326) {
                                    startAlipayFacePay(FaceAlipayPay.payTypeThirdParty);
                                } else {
                                    startOnlinePayScanner();
                                    dispatchPayMethod(selectedPayMethod);
                                }
                            } else if (dispatchPayMethod(selectedPayMethod) == 0) {
                                startWaitOnlinePay();
                            }
                        } else {
                            // Nothing is sent while offline.
                            NetWarningDialog.newInstance().showInFragment(this);
                        }
                    }

                    // The online flow continues asynchronously.
                    return true;

                default:
                    // In modes 3 and 4, real take can't be typed.
                    if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                        if (inputType == INPUT_TYPE_BALANCE) {
                            return false;
                        }
                    }
                    // In single mode only cash accepts a typed real take.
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

                    // The first key clears the field and starts the cursor animation.
                    if (firstInput) {
                        LogUtil2.printLong("firstInput");
                        activeAmountView.setText("");
                        firstInput = false;
                        activeAmountView.setSelected(false);
                        // Only a tagged cursor has an animation to start.
                        if (barcodeIv != null) {
                            LogUtil2.printLong("firstInput 222");
                            Drawable drawable = barcodeIv.getBackground();
                            if (drawable instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawable).start();
                            }
                        }
                    }

                    if (inputText != null) {
                        // DEL removes one character and ALL_DEL clears the field; both are safe on
                        // an empty field.
                        if (inputText.equals(KEY_DEL)) {
                            if (activeAmountView.length() > 0) {
                                activeAmountView.setText(activeAmountView.getText().subSequence(0, activeAmountView.length
                                        () - 1));
                            }
                        } else if (inputText.equals(KEY_ALL_DEL)) {
                            activeAmountView.setText("");
                        } else {
                            // Any other key, such as a digit or a point, is appended.
                            String text = activeAmountView.getText() + inputText;
                            LogUtil2.printLong("inputText = " + text);
                            activeAmountView.setText(text);
                        }
                    }
                    // onKeyboardEvent then applies the text to the amounts.
                    return true;
            }
        }
        // Without an active field nothing is taken.
        return false;
    }

    // 原始金额






    /**
     * 下单支付结算共用
     */

    /**
     * 三方支付凭证
     */

    /**
     * 原始金额
     */

    /**
     * 实际打的折扣，默认无折扣
     */

    /**
     * 优惠券或者整单折扣得到的优惠金额
     */
    /**
     * 第一种支付方式
     */

    /**
     * 第二种支付方式
     */

    /**
     * 应收金额
     */

    /**
     * 小费
     */
    /**
     * 储值卡金额
     */


    /**
     * 结算配置
     */
    private boolean sigleInputPayAmount = !AppSettings.enableDoubleCheck;










    /**
     * Returns true when checkout already started. Back then leaves at once if saved, else
     * backPending marks it for finishSaveTicket.
     */
    private boolean handleBackAfterCheckout() {
        if (checkoutStarted) {
            LogUtil2.printLong("backAfterCheckout hasSaved = " + hasChangeAmount);
            // The save finished, so leave and notify takeout.
            if (hasChangeAmount) {
                getActivity().onBackPressed();
                postTakeOutPay();
            } else {
                // The save is still running.
                backPending = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the scanner once; a scanned code still in use blocks it.
     */
    private void startOnlinePayScanner() {
        if (getActivity() != null && ((BaseActivity) getActivity()).isActive() && StringUtils.isBlank(onlinePayCode)) {
            // The keypad is locked until a result arrives.
            keyboardFragment.lockKeyboard(true);
            Intent intent = new Intent(getActivity(), WaitOnlinePayScannerActivity.class);
            startActivityForResult(intent, 12356);
        }
    }


    /**
     * Face payment for onlinePayAmount; the request code is the face pay type.
     */
    private void startAlipayFacePay(final int appRequestCode) {
        // Presentation action 2 before starting.
        sendPresentationAction(2, false);
        showLoading(getString(R.string.alipay_del));
        // Amount as formatted text.
        final String amount = NumberUtil.formatAmount(onlinePayAmount);
        // A new order number for every face pay attempt.
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateOrderNo();
        FaceAlipayPay.startPay(getActivity(),
                appRequestCode,
                amount,
                1,
                new FacePayCallback() {
                    @Override
                    public void payFail(final String msg) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Every failure message except one fixed text hides loading and
                                // resets the presentation; all messages show as a toast.
                                if (!"当前为演示账号，金额固定为0.01元".equals(msg)) {
                                    hideLoading();
                                    sendPresentationAction(13, true);
                                }
                                showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void paySuccess(final String alipayNumber, final String payMethod, final String remark, String postId) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // Success builds an ExternalPayment holding only the method name.
                                onlinePayResult = new ExternalPayment();
                                onlinePayResult.paymethod = payMethod;

                                sendPresentationAction(13, false);

                                // The returned remark is added in parentheses, or becomes the
                                // remark.
                                GlobalState.checkoutContext.sellingData.remark = GlobalState.checkoutContext.sellingData.remark == null
                                        ? remark
                                        : GlobalState.checkoutContext.sellingData.remark + "(" + remark + ")";

                                // Saves the ticket as paid.
                                onPaySuccess(onlinePayResult);
                            }
                        });
                    }
                });
    }


    private boolean generalOpenPayCheckedPlaceholderUnused;

    /**
     * Starts the presentation service with an action. 300 ms later it refreshes the pay UI, but
     * only when asked, active, and the action isn't 2.
     */
    private void sendPresentationAction(final int presentationAction, final boolean needUpdateUI) {
        Intent intent = new Intent(PosApplication.getInstance(), PresentationService.class);
        intent.putExtra("action_key", presentationAction);
        PosApplication.getInstance().startService(intent);
        // Delayed so the service handles the action first.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Redraws the amounts after the presentation change.
                if (isFragmentActive() && presentationAction != 2 && needUpdateUI) {
                    updatePayUi("s2");
                }

            }
        }, 300L);

    }

    /**
     * Locks every control that could change the payment while saving or paying.
     */
    private void disableCheckoutUi() {
        keyboardFragment.lockKeyboard(false);
        payMethodRv.setEnabled(false);
        payMethodSelector.setAllEnabled(false);
        couponBtn.setEnabled(false);

        discountSwitchBtn.setEnabled(false);

        combinePayLl.setEnabled(false);
        combinePayLl.setClickable(false);
        combinePayCb.setEnabled(false);
        combinePayCb.setClickable(false);
        guiderLl.setEnabled(false);

        alipayBrushFaceIv.setEnabled(false);
    }

    /**
     * Reverses disableCheckoutUi after a failed save.
     */
    private void enableCheckoutUi() {
        keyboardFragment.enableKeyboard();

        payMethodRv.setEnabled(true);
        payMethodSelector.setAllEnabled(true);
        couponBtn.setEnabled(true);

        discountSwitchBtn.setEnabled(true);

        combinePayLl.setEnabled(true);
        combinePayLl.setClickable(true);
        combinePayCb.setEnabled(true);
        combinePayCb.setClickable(true);
        guiderLl.setEnabled(true);

        alipayBrushFaceIv.setEnabled(true);
    }

    /**
     * Sends the scanned code for the chosen online method.
     */
    private void startOnlinePay(int appRequestCode) {
        if (selectedPayMethod != null) {
            // Reads the setting again for this attempt.
            generalOpenPayChecked = AppSettings.enableCouponAutoApply;

            // With the setting, or for a method that isn't general open pay, a PayOnline request
            // goes out with a countdown dialog. appRequestCode is passed as the dialog's countdown
            // value.
            if (generalOpenPayChecked || !selectedPayMethod.isGeneralOpenPay()) {
                payWithSelectedMethod(appRequestCode, selectedPayMethod.getCode());
                showLoadingDialog(appRequestCode, tag + "onlinePay");

            } else {
                // Otherwise a POS scan request with long retry is sent under its own tag.
                generalOpenPayChecked = false;
                String tagUrl = tag + "generalCodeCheckRequest";
                OnlinePaymentService.requestPosScanPayment(GlobalState.checkoutContext.externalOrderNo, onlinePayAmount, selectedPayMethod.getName(), onlinePayCode, tagUrl, ApiRequest.createLongRetryPolicy());
                addHandlerTag(tagUrl);
                // Count dialog for the scan request.
                loadingDialog = LoadingDialog.newInstanceWithCount(tagUrl, ViewUtils.getString(R.string.online_pay_ing), 3, appRequestCode);
                loadingDialog.showInFragment(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the scanner, QR popup, payment device, settings and outer customer screens.
        LogUtil2.printLong("requestCode = " + requestCode + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner: status waits stop first; resultCode 1 paid, -1 scanned a code, 0 closed.
        if (requestCode == 12356) {
            // Stops both status waits.
            cancelOnlinePayWait();
            // A QR code was shown, so the wait state is restored.
            if (isManualDiscount) {
                startWaitOnlinePay();
            }
            // Paid on the display.
            if (resultCode == 0x01) {
                showToastRes(R.string.presentation_pay_success);
                onPaySuccess(onlinePayResult);
            } else if (resultCode == -1) {
                // The scanned code.
                onlinePayCode = data.getStringExtra("code");
                // 聚合支付码：按是否为银行卡号切换到对应的支付方式
                if (selectedPayMethod.getCode() == -10004) {
                    LogUtil2.logError("kmt", "---------------- onlinePayCode ------ " + onlinePayCode);
                    boolean bankCardNo = OnlinePaymentService.isBankCardNo(onlinePayCode);
                    SdkCustomerPayMethod tempMethod;

                    // An aggregate code picks the concrete method: a bank card number maps to code
                    // 11, anything else to code 13. lastPayMethod keeps it for the ticket entry.
                    for (int i = 0; i < GlobalState.payMethods.size(); i++) {
                        tempMethod = GlobalState.payMethods.get(i);
                        if (bankCardNo) {
                            if (tempMethod.getCode() == 11) {
                                selectedPayMethod = tempMethod;
                                lastPayMethod = tempMethod;

                                break;
                            }
                        } else {
                            if (tempMethod.getCode() == 13) {
                                selectedPayMethod = tempMethod;
                                lastPayMethod = tempMethod;

                                break;
                            }
                        }
                    }

                }

                // Posted so the result handling ends before paying; 0x1E is 30.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startOnlinePay(0x1E);
                    }
                });
            } else if (resultCode == 0x00) {
                // Closing with a QR code shown asks the server to cancel.
                if (isManualDiscount) {
                    loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                    loadingDialog.showInFragment(this);
                    queryPayResult();

                    addHandlerTag(tag + "onlinePayCancel");
                } else {
                    // No QR code: the keypad unlocks.
                    keyboardFragment.enableKeyboard();
                }
            }
        } else if (requestCode == 12357) {
            // QR popup: the wait state comes back, and closing asks the server to cancel.
            if (isManualDiscount) {
                startWaitOnlinePay();
                if (resultCode == 0x00) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                            loadingDialog.showInFragment(PayFragment.this);
                            queryPayResult();

                            addHandlerTag(tag + "onlinePayCancel");
                        }
                    });

                }
            }
            // Paid: save the ticket.
            if (resultCode == 0x01) {
                showToastRes(R.string.presentation_pay_success);
                onPaySuccess(onlinePayResult);

                cancelOnlinePayWait();
            } else {
                // Otherwise only the status poll stops.
                cancelWaitingRequest("waitOnlinePayStatus");
            }
        } else if (requestCode == 16841) {
            // Payment device result.
            LogUtil2.printLong("resultCode = " + resultCode);
            // Requires the result data; a null intent is not handled.
            PaymentResult paymentResult = (PaymentResult) data.getSerializableExtra("payResultData");
            // The device code goes onto the ticket as the sent state.
            payMethodIndex = paymentResult.getResultCode();
            // Every RESULT_OK continues: a non-zero code only changes the toast.
            if (resultCode == Activity.RESULT_OK) {
                if (payMethodIndex == 0) {
                    // 支付成功
                    showToastRes(R.string.pay_success);
                } else {
                    // 支付失败
                    String errorMsg = paymentResult.getErrorMsg();
                    if (errorMsg != null) {
                        showToast(errorMsg);
                    } else {
                        // 支付未确定
                        showToastRes(R.string.order_pay_unconfirm_warning);
                    }
                }
                // The device payment replaces the selection when saving.
                ticketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                // The next OK must not start the device again.
                isCashBack = false;

                // The first third-party serial number is added to the remark.
                thirdPartyPayments = paymentResult.getThirdPartyPayments();
                if (ListUtil.isNotEmpty(thirdPartyPayments)) {
                    SdkThirdPartyPayment sdkThirdPartyPayment = thirdPartyPayments.get(0);
                    String thirdPaySn = sdkThirdPartyPayment.getSn();
                    LogUtil2.logError("kmt", "thirdPaySn >>> " + thirdPaySn);
                    // Example: remark "note" and sn "123" → "note(123)".
                    GlobalState.checkoutContext.sellingData.remark = GlobalState.checkoutContext.sellingData.remark != null
                            ? GlobalState.checkoutContext.sellingData.remark + "(" + thirdPaySn + ")"
                            : thirdPaySn;
                }

                // The device may return a surcharge.
                BigDecimal aSurchargeAmount = (BigDecimal) data.getSerializableExtra("surchargeAmount");
                if (aSurchargeAmount != null) {
                    surchargeAmount = aSurchargeAmount;
                }

                // The next OK skips the online branch.
                exPointApplied = true;

                // The device may return a gratuity.
                BigDecimal aGratuityAmount = (BigDecimal) data.getSerializableExtra("gratuityAmount");
                if (aGratuityAmount != null) {
                    gratuity = aGratuityAmount;
                }

                // Continues checkout and clears the OK guard.
                handleKeyInput("OK");
                couponPending = false;

            } else {
                // 支付失败，刷新外部订单号
                showToast(paymentResult.getErrorMsg());
                // A failed device payment gets a new order number for the next try.
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateOrderNo();
            }
        } else if (requestCode == REQ_PAY_SETTING) {
            // Settings may have changed; number row, delivery options and required inputs are
            // refreshed.
            numberLl.setVisibility(AppSettings.enableBarcodeScan ? View.VISIBLE : View.GONE);
            refreshDeliveryOptions();

            // Required inputs follow the new settings.
            cashPayEnabled = !AppSettings.enableDoubleCheck;
            isSplitEnabled = !AppSettings.enableAutoPrintTicket;
            showMarkNo();
            updateStartNumber();
        } else if (requestCode == REQ_OUTER_CUSTOMER) {
            // Only RESULT_OK updates the outer customer, and a null one unselects the icon.
            if (resultCode == Activity.RESULT_OK) {
                outerCustomer = (OuterCustomer) data.getSerializableExtra("OUT_CUSTOMER");
                if (outerCustomer != null) {
                    outCustomerIv.setSelected(true);
                } else {
                    outCustomerIv.setSelected(false);
                }
            }
        }
    }

    /**
     * Forgets a tag and cancels its queued requests, so late replies are dropped.
     */
    private void cancelWaitingRequest(String tagSuffix) {
        String tagUrl = tag + tagSuffix;
        handlerTags.remove(tagUrl);
        PosApplication.getRequestQueue().cancelAll(tagUrl);
    }

    /**
     * Delivery row and options follow the settings; takeout hides the row.
     */
    private void refreshDeliveryOptions() {
        deliveryLl.setVisibility(SettingsStore.getDeliveryType() && !autoRounding ? View.VISIBLE : View.GONE);

        deliveryCurrentTv.setVisibility(SettingsStore.getOrderCurrent() ? View.VISIBLE : View.GONE);
        deliveryTakeTv.setVisibility(SettingsStore.getOrderTake() ? View.VISIBLE : View.GONE);
        deliverySendTv.setVisibility(SettingsStore.getOrderSend() ? View.VISIBLE : View.GONE);

        // Selects the first enabled option, which recalculates with service fee.
        if (SettingsStore.getDeliveryType()) {
            if (SettingsStore.getOrderCurrent()) {
                deliveryCurrentTv.performClick();
            } else if (SettingsStore.getOrderTake()) {
                deliveryTakeTv.performClick();
            } else if (SettingsStore.getOrderSend()) {
                deliverySendTv.performClick();
            }
        }
    }

    /**
     * Stops both status waits.
     */
    public void cancelOnlinePayWait() {
        cancelWaitingRequest("waitOnlinePayStatus");
        cancelWaitingRequest("waitForUserPayingStatus");
    }

    /**
     * 更新找零副屏
     */
    private void updateCustomerDisplay(BigDecimal change, BigDecimal realTake, BigDecimal discountAmount, String showContent) {
        // Clears the LED, then lights one field: s2 payable, s3 real take, s4 change. An extra LCD
        // (company prefix and system property "lcd") shows the other two first, so the chosen one
        // is sent last.
        LedHelper.send("cls", null, null);

        // Only companies with the expected prefix check the property.
        boolean extraLcdVailable = false;
        if (AppSettings.company.startsWith("posin")) {
            String type = KeyboardUtil.getSystemProperty("ro.customerdisplay.type", "lcd");
            extraLcdVailable = type.equals("lcd");
        }

        // Change is lit last for s4.
        if ("s4".equals(showContent)) {
            if (extraLcdVailable) {
                LedHelper.send("light", null, "s3");
                LedHelper.send("num", NumberUtil.formatAmount(realTake), null);

                LedHelper.send("light", null, "s2");
                LedHelper.send("num", NumberUtil.formatAmount(discountAmount), null);
            }

            LedHelper.send("light", null, "s4");
            LedHelper.send("num", NumberUtil.formatAmount(change), null);
        } else if ("s3".equals(showContent)) {
            if (extraLcdVailable) {
                LedHelper.send("light", null, "s4");
                LedHelper.send("num", NumberUtil.formatAmount(change), null);

                LedHelper.send("light", null, "s2");
                LedHelper.send("num", NumberUtil.formatAmount(discountAmount), null);
            }

            LedHelper.send("light", null, "s3");
            LedHelper.send("num", NumberUtil.formatAmount(realTake), null);
        } else {
            if (extraLcdVailable) {
                LedHelper.send("light", null, "s4");
                LedHelper.send("num", NumberUtil.formatAmount(change), null);

                LedHelper.send("light", null, "s3");
                LedHelper.send("num", NumberUtil.formatAmount(realTake), null);
            }

            LedHelper.send("light", null, "s2");
            LedHelper.send("num", NumberUtil.formatAmount(discountAmount), null);
        }
    }

    /**
     * Writes every field except the one being typed, then derives change = realTake −
     * payableAmount. Example: single mode, first 100, payable 86.5 → change 13.5.
     */
    private void updatePayUi(String showContent) {
        LogUtil2.printLong("updatePayUI originalAmount = " + originalAmount);
        LogUtil2.printLong("updatePayUI discountAmount = " + discountAmount);
        LogUtil2.printLong("updatePayUI discount = " + discount);
        LogUtil2.printLong("updatePayUI firstPay = " + firstPayAmount);
        LogUtil2.printLong("updatePayUI secondPay = " + secondPayAmount);
        LogUtil2.printLong("updatePayUI inputType = " + inputType);

        // The original amount shows enabled when sellingData.amount equals discountAmount, or
        // equals discountAmount plus prepaidCardAmount. For example, an amount of 100 with
        // discountAmount 80 and prepaidCardAmount 20 keeps it enabled. Any other total disables
        // it, and the line is stretched to the text width.
        if (sellingData.amount.compareTo(discountAmount) != 0) {
            if (sellingData.amount.compareTo(discountAmount.add(prepaidCardAmount)) == 0) {
                originalAmountSymbolTv.setEnabled(true);
                originalAmountTv.setEnabled(true);

                originalAmountLine.setEnabled(true);
            } else {
                originalAmountSymbolTv.setEnabled(false);
                originalAmountTv.setEnabled(false);

                ViewGroup.LayoutParams layoutParams = originalAmountLine.getLayoutParams();
                layoutParams.width = originalAmountTv.getWidth();
                originalAmountLine.setLayoutParams(layoutParams);

                originalAmountLine.setEnabled(false);
            }
            LogUtil2.printLong("updatePayUI del = " + originalAmountTv.isEnabled());
        } else {
            originalAmountSymbolTv.setEnabled(true);
            originalAmountTv.setEnabled(true);

            originalAmountLine.setEnabled(true);
            LogUtil2.printLong("updatePayUI no");
        }

        // The second row shows only with two selected methods.
        if (payMethodSelector.getSelectedPositions().size() == 1) {
            payMethod2Ll.setVisibility(View.INVISIBLE);
        } else {
            payMethod2Ll.setVisibility(View.VISIBLE);
        }

        // 优惠总计 不能清空全单优惠显示
        if (inputType != 0) {
            discountAmountEt.setText(NumberUtil.formatAmount(discountAmount));
            couponAmountEt.setText(NumberUtil.formatAmount(discountAmount));
        }

        // 实际折扣 不能清空手动输入折扣
        if (inputType != 1) {
            discountEt.setText(NumberUtil.formatDecimal(KeyboardUtil.toPlainString(discount), "0", 2));
        }

        // 分开收款 不能清空分开收款
        if (inputType != 3) {
            LogUtil2.printLong("updatePayUI 111 firstPay = " + firstPayAmount);
            payMethod1Et.setText(NumberUtil.formatAmount(firstPayAmount));
        }
        if (inputType != 4) {
            LogUtil2.printLong("updatePayUI 111 secondPay = " + secondPayAmount);
            payMethod2Et.setText(NumberUtil.formatAmount(secondPayAmount));
        }

        // 实际收款
        BigDecimal realTake = firstPayAmount;
        // Combined mode sums both amounts; single mode copies the first field unless real take is
        // being typed.
        if (combinePayCb.isChecked()) {
            realTake = firstPayAmount.add(secondPayAmount);
            realTakeEt.setText(NumberUtil.formatAmount(realTake));
        } else if (inputType != 3) {
            realTakeEt.setText(payMethod1Et.getText());
        }

        // 找零
        LogUtil2.printLong("realTake = " + realTake);
        // Negative change means underpayment, checked on OK.
        BigDecimal change = realTake.subtract(payableAmount);
        changeTv.setText(NumberUtil.formatAmount(change));

        // 更新副屏
        updateCustomerDisplay(change, realTake, discountAmount, showContent);

        // The client display gets the same state.
        sendClientDisplayPayment(showContent);
    }

    // 最终应支付金额


    // 网络支付金额
    // 当前激活输入


    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // Applies keypad keys to the amounts.
        LogUtil2.printLong("onKeyboardEvent isFront = " + this.isResumed);
        LogUtil2.printLong("onKeyboardEvent isVisible = " + this.isVisible());
        // Runs when visible and resumed, or after the money was taken. It also needs no
        // recalculation in progress and no loading dialog showing.
        if ((exPointApplied || (isVisible() && isResumed))
                && !SellingManager.recalculating
                && (loadingDialog == null || !loadingDialog.isVisible())) {
            if (event.getType() == TYPE_KEYBOARD_INPUT) {
                // Another fragment on top swallows the key.
                BaseFragment currentFragment = ((BaseActivity) getActivity()).currentFragment;
                if (currentFragment != null && !(currentFragment instanceof PayFragment)) {
                    return;
                }
                String data = event.getData();
                LogUtil2.printLong("onKeyboardEvent = " + data);
                // REMARK edits the remark without continuing checkout.
                if (data.equals("REMARK")) {
                    showMarkNoInput(2, 0);
                    return;
                } else {
                    // Amounts are applied only when the key was taken.
                    boolean keyInput = handleKeyInput(data);
                    if (keyInput) {
                        // 表示支付金额
                        if (inputType == 0) {
                            // Type 0: the typed discount amount gives the discount = (amount −
                            // base) × NO_DISCOUNT / canDiscountAmount, 9 decimals, rounding mode 6
                            // (HALF_EVEN). Example: 90 over a discountable 100 gives 0.9 ×
                            // NO_DISCOUNT.
                            discountAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                            // canDiscountAmount is non-zero here, because handleKeyInput refuses
                            // this input type when it is zero.
                            discount = discountAmount.subtract(baseAmount).multiply(NumberUtil.NO_DISCOUNT).divide(canDiscountAmount, 9, 6);

                            // The expected total replaces any entire discount, and points are
                            // reset.
                            sellingData.entireDiscount = NumberUtil.NO_DISCOUNT;
                            sellingData.expectedEntireTotal = discountAmount;
                            sellingData.payPoint = BigDecimal.ZERO;
                            // 前往下一分步
                            startCheckout();
                        }

                        // 表示切换为整单折扣
                        if (inputType == 1) {
                            // Type 1: the typed discount, or NO_DISCOUNT when blank, becomes the
                            // entire discount.
                            discount = NumberUtil.parseDecimalOrDefault(discountEt.getText().toString(), NumberUtil.NO_DISCOUNT);
                            // Normalised before it goes into the session.
                            discount = KeyboardUtil.normalizeDiscount(discount);
                            sellingData.expectedEntireTotal = null;
                            sellingData.entireDiscount = discount;
                            sellingData.payPoint = BigDecimal.ZERO;
                            // 前往下一分步
                            startCheckout();
                        }

                        // Usable balance for the clamps below: money plus card equivalent when
                        // money is positive, else the card equivalent.
                        boolean hasShoppingCard = hasShoppingCardPayMethod();
                        BigDecimal accountBalanceInShoppingCardMoney = BigDecimal.ZERO;
                        if (sellingData.loginMember != null) {
                            if (sellingData.loginMember.getMoney().compareTo(BigDecimal.ZERO) > 0) {
                                accountBalanceInShoppingCardMoney = sellingData.loginMember.getMoney().add(equivalentShoppingCardMoney);
                            } else {
                                accountBalanceInShoppingCardMoney = equivalentShoppingCardMoney.add(BigDecimal.ZERO);
                            }
                        }
                        // Type 3: the typed first amount. Over the usable balance, a balance
                        // amount is cut to the member's money unless a card method or deferred pay
                        // applies. Example: typed 120, money 80, cards 0 → 80.
                        if (inputType == 3) {
                            LogUtil2.printLong("payAfterPointEx = " + payableAmount);
                            SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get(payMethodSelector.getSelectedPositions().get(0));
                            // The setting changes the remainder fill: with it, a cash method on
                            // either side stops the fill.
                            if (AppSettings.enableLabelAutoPrint) {
                                firstPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                // Cut to the member's money, not to the usable balance.
                                if (sdkCustomerPayMethod.getCode() == 2
                                        && sellingData.loginMember != null
                                        && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                        && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                        && !hasShoppingCard
                                        && !deferredPay) {
                                    firstPayAmount = sellingData.loginMember.getMoney();
                                    activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                }
                                // Non-cash methods can't exceed payable; cash keeps the
                                // overpayment as change.
                                if (firstPayAmount.compareTo(payableAmount) > 0 && payMethodSelector.getSelectedPositions().size() > 0) {
                                    if (sdkCustomerPayMethod.getCode() != 1) {
                                        firstPayAmount = payableAmount;
                                        activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                    }
                                }

                                // OK keeps the split; other keys fill the second amount with the
                                // remainder.
                                if (!data.equals("OK")) {
                                    //组合支付
                                    if (combinePayCb.isChecked() && payMethodSelector.getSelectedPositions().size() > 1) {
                                        // Example: payable 100, first 70 → second 30, cut to the
                                        // member's money when the second is balance.
                                        SdkCustomerPayMethod sdkCustomerPayMethod2 = payMethods.get(payMethodSelector.getSelectedPositions().get(1));
                                        // Filled only when neither method is cash.
                                        if (firstPayAmount.compareTo(payableAmount) < 0
                                                && sdkCustomerPayMethod.getCode() != 1
                                                && sdkCustomerPayMethod2.getCode() != 1) {
                                            secondPayAmount = payableAmount.subtract(firstPayAmount);
                                            if (sdkCustomerPayMethod2.getCode() == 2
                                                    && sellingData.loginMember != null
                                                    && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                    && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                    && !hasShoppingCard
                                                    && !deferredPay) {
                                                secondPayAmount = sellingData.loginMember.getMoney();
                                            }
                                        }
                                    } else {
                                        secondPayAmount = BigDecimal.ZERO;
                                    }
                                }
                                // s3 lights the real take.
                                updatePayUi("s3");
                            } else {
                                // Same as above, except only the first method being cash stops the
                                // cap and the fill ignores cash.
                                firstPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                if (sdkCustomerPayMethod.getCode() == 2
                                        && sellingData.loginMember != null
                                        && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                        && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                        && !hasShoppingCard
                                        && !deferredPay) {
                                    firstPayAmount = sellingData.loginMember.getMoney();
                                    activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                }
                                // Cap to payable for a non-cash first method.
                                if (firstPayAmount.compareTo(payableAmount) > 0
                                        && payMethodSelector.getSelectedPositions().size() > 0
                                        && payMethods.get(payMethodSelector.getSelectedPositions().get(0)).getCode() != 1) {
                                    firstPayAmount = payableAmount;
                                    activeAmountView.setText(NumberUtil.formatDecimal(firstPayAmount));
                                }

                                // The fill runs whenever first is below payable.
                                if (!data.equals("OK")) {
                                    //组合支付
                                    if (combinePayCb.isChecked() && payMethodSelector.getSelectedPositions().size() > 1
                                            && firstPayAmount.compareTo(payableAmount) < 0) {
                                        secondPayAmount = payableAmount.subtract(firstPayAmount);
                                        if (payMethods.get(payMethodSelector.getSelectedPositions().get(1)).getCode() == 2
                                                && sellingData.loginMember != null
                                                && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                && !hasShoppingCard
                                                && !deferredPay) {
                                            secondPayAmount = sellingData.loginMember.getMoney();
                                        }
                                    } else {
                                        secondPayAmount = BigDecimal.ZERO;
                                    }
                                }
                                // Redraws the split.
                                updatePayUi("s3");
                            }
                        }

                        // Type 4: second amount typed; first gets payable minus second. Example:
                        // payable 100, second 30 → first 70.
                        if (inputType == 4) {
                            SdkCustomerPayMethod payMethod = payMethods.get(payMethodSelector.getSelectedPositions().get(0));
                            // With the setting, cash on either side keeps the first amount.
                            if (AppSettings.enableLabelAutoPrint) {
                                // With one method the second amount is zero and first takes the
                                // whole payable.
                                if (payMethodSelector.getSelectedPositions().size() == 2) {
                                    SdkCustomerPayMethod payMethod2 = payMethods.get(payMethodSelector.getSelectedPositions().get(1));
                                    secondPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                    if (payMethod2.getCode() == 2
                                            && sellingData.loginMember != null
                                            && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        secondPayAmount = sellingData.loginMember.getMoney();
                                        activeAmountView.setText(NumberUtil.formatDecimal(secondPayAmount));
                                    }
                                    // Second at or above payable: a non-cash second is capped, and
                                    // first is zero when neither is cash.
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
                                        // Otherwise first takes the remainder when neither is
                                        // cash.
                                        if (payMethod.getCode() != 1
                                                && payMethod2.getCode() != 1) {
                                            firstPayAmount = payableAmount.subtract(secondPayAmount);
                                            if (payMethod.getCode() == 2
                                                    && sellingData.loginMember != null
                                                    && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                    && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                    && !hasShoppingCard
                                                    && !deferredPay
                                            ) {
                                                firstPayAmount = sellingData.loginMember.getMoney();
                                            }
                                        }
                                    }
                                } else {
                                    // Single method: the whole payable is on the first.
                                    secondPayAmount = BigDecimal.ZERO;
                                    firstPayAmount = payableAmount.add(BigDecimal.ZERO);
                                    if (payMethod.getCode() == 2
                                            && sellingData.loginMember != null
                                            && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        firstPayAmount = sellingData.loginMember.getMoney();
                                    }
                                }
                                updatePayUi("s3");
                            } else {
                                // Without the setting, cash rules are not checked.
                                if (payMethodSelector.getSelectedPositions().size() == 2) {
                                    secondPayAmount = NumberUtil.parseDecimal(activeAmountView.getText().toString());
                                    if (payMethods.get(payMethodSelector.getSelectedPositions().get(1)).getCode() == 2
                                            && sellingData.loginMember != null
                                            && secondPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && secondPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        secondPayAmount = sellingData.loginMember.getMoney();
                                        activeAmountView.setText(NumberUtil.formatDecimal(secondPayAmount));
                                    }
                                    // A second amount above payable is capped, so first becomes
                                    // zero.
                                    if (secondPayAmount.compareTo(payableAmount) > 0) {
                                        secondPayAmount = payableAmount;
                                        firstPayAmount = payableAmount.subtract(secondPayAmount);
                                        activeAmountView.setText(NumberUtil.formatDecimal(secondPayAmount));
                                    } else {
                                        firstPayAmount = payableAmount.subtract(secondPayAmount);
                                        if (payMethod.getCode() == 2
                                                && sellingData.loginMember != null
                                                && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                                && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                                && !hasShoppingCard
                                                && !deferredPay) {
                                            firstPayAmount = sellingData.loginMember.getMoney();
                                        }
                                    }
                                } else {
                                    // Single method: the whole payable is on the first.
                                    secondPayAmount = BigDecimal.ZERO;
                                    firstPayAmount = payableAmount.add(BigDecimal.ZERO);
                                    if (payMethod.getCode() == 2
                                            && sellingData.loginMember != null
                                            && firstPayAmount.compareTo(BigDecimal.ZERO) > 0
                                            && firstPayAmount.compareTo(accountBalanceInShoppingCardMoney) > 0
                                            && !hasShoppingCard
                                            && !deferredPay) {
                                        firstPayAmount = sellingData.loginMember.getMoney();
                                    }
                                }
                                updatePayUi("s3");
                            }
                        }
                    }
                    // OK ends here, so the guard clears.
                    if (data.equals("OK")) {
                        couponPending = false;
                    }
                }
            }
        }
    }

    /**
     * Clears the manual discount by sending empty discount input.
     */
    private void resetDiscount() {
        autoClickPending = true;
        // The current target is restored afterwards.
        int type = inputType;
        inputType = 1;
        couponModeActive = false;
        // Writes the no-discount value the type-1 path reads.
        discountEt.setText(NumberUtil.formatDecimal(KeyboardUtil.normalizeDiscount(NumberUtil.NO_DISCOUNT)));
        InputEvent osEvent = new InputEvent();
        osEvent.setType(TYPE_KEYBOARD_INPUT);
        osEvent.setData("");
        // Runs the type-1 path, which recalculates.
        onKeyboardEvent(osEvent);
        // Back to the previous input and coupon mode.
        inputType = type;
        couponModeActive = true;
    }

    /**
     * Removes all coupons and points from the session and recalculates.
     */
    private void resetCoupon() {
        LogUtil2.printLong("resetCoupon");
        couponApplied2 = false;
        couponApplied = false;
        autoClickPending = true;
        couponEt.setText("");
        promotionCoupons = new ArrayList<>();
        sellingData.promotionCoupons = null;
        sellingData.payPoint = BigDecimal.ZERO;
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(3);
        // The type 3 SaleEvent is posted before startCheckout recalculates the step.
        BusProvider.getInstance().post(saleEvent);
        // The type-3 SaleEvent goes out before the recalculation.
        startCheckout();
    }

    /**
     * Redeems one coupon for this order; the use_coupon reply redeems the next or finishes.
     */
    private void useCoupon(CustomerPromotionCoupon customerPromotionCoupon) {
        String path = ApiUrlConfig.buildUrl("auth/promotioncouponcode/use/");
        HashMap<String, Object> generalApiParameterMap = new HashMap<>(ApiUrlConfig.extras);
        generalApiParameterMap.put("code", customerPromotionCoupon.getCode());
        // A customer uid of 0 is sent without a member.
        generalApiParameterMap.put("customerUid", sellingData.loginMember == null ? 0L : sellingData.loginMember.getUid());
        generalApiParameterMap.put("ticketUid", GlobalState.checkoutContext.externalOrderNo);
        generalApiParameterMap.put("promotionCouponUid", customerPromotionCoupon.getPromotionCoupon().getUid());
        // Reply tag checked in onHttpRespond.
        String syncId = tag + "use_coupon";
        ApiRequest request = new ApiRequest<>(path, generalApiParameterMap, null, syncId);
        PosApplication.getRequestQueue().add(request);
        addHandlerTag(syncId);
        showDefaultLoading();
    }

    /**
     * Newer PayOnline endpoint: sends the ticket uid, parses no result class, retries long. The
     * reply goes to the onlinePay tag.
     */
    public void payOnlineNew(long paymentId, String autoCode, BigDecimal payAmount, int payMethodCode, int periods) {
        String path = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/payment/PayOnline/");
        HashMap<String, Object> generalApiParameterMap = new HashMap<>(ApiUrlConfig.extras);
        generalApiParameterMap.put("ticketUid", paymentId);
        generalApiParameterMap.put("code", autoCode);
        // Plain string so the amount isn't sent in exponent form.
        generalApiParameterMap.put("totalAmount", payAmount.toPlainString());
        generalApiParameterMap.put("paymethodCode", payMethodCode);
        String syncId = tag + "onlinePay";
        // Code 11 also sends product items when any can be built.
        if (payMethodCode == 11) {
            List<AliPayProductItem> check = OnlinePaymentService.buildAliPayProductItems(sellingData.resultPlus);
            if (ListUtil.isNotEmpty(check)) {
                generalApiParameterMap.put("products", check);
            }
        }
        LogUtil2.printLong("onlinePay new ApiRequest");
        ApiRequest request = new ApiRequest<>(path, generalApiParameterMap, null, syncId);
        // Long retry policy.
        request.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        PosApplication.getRequestQueue().add(request);
        addHandlerTag(syncId);
        FileLogger.getInstance().log("在线支付PayOnline：" + JsonUtil.getInstance().toJson(generalApiParameterMap));
    }

    /**
     * Older endpoint: sends paymentId and parses SdkOnlinePayResult for handleOnlinePayResult.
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
            List<AliPayProductItem> check = OnlinePaymentService.buildAliPayProductItems(sellingData.resultPlus);
            if (ListUtil.isNotEmpty(check)) {
                generalApiParameterMap.put("products", check);
            }
        }
        LogUtil2.printLong("onlinePay new ApiRequest");
        // Result class for the status switch.
        ApiRequest request = new ApiRequest<>(path, generalApiParameterMap, SdkOnlinePayResult.class, syncId);
        // Persistent retry.
        request.setRetryPolicy(ApiRequest.createPersistentRetryPolicy());
        PosApplication.getRequestQueue().add(request);
        addHandlerTag(syncId);
        FileLogger.getInstance().log("<<<新>>>在线支付PayOnline：" + JsonUtil.getInstance().toJson(generalApiParameterMap));
    }

    /**
     * Shows a count dialog only when none is added, so repeated requests share one.
     */
    private void showLoadingDialog(int timeoutSeconds, String payMethodName) {
        if (loadingDialog == null || !loadingDialog.isAdded()) {
            loadingDialog = LoadingDialog.newInstanceWithCount(payMethodName, ViewUtils.getString(R.string.online_pay_ing), 3, timeoutSeconds);
            loadingDialog.showInFragment(this);
        }
    }

    /**
     * The setting chooses the endpoint; the same onlinePay tag serves both.
     */
    private void payWithSelectedMethod(int payIndex, Integer payMethodCode) {
        if (generalOpenPayChecked) {
            payOnlineLegacy(GlobalState.checkoutContext.externalOrderNo, onlinePayCode, onlinePayAmount, payMethodCode.intValue(), payIndex);
        } else {
            payOnlineNew(GlobalState.checkoutContext.externalOrderNo, onlinePayCode, onlinePayAmount, payMethodCode.intValue(), payIndex);
        }
    }

    /**
     * 使用优惠券标志
     */


    //检测优惠券状态















    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Every reply on the bus arrives here.
        String respondTag = apiRespondData.getTag();
        LogUtil2.printLong("PayFragment respondTag = " + respondTag);

        // Only tags this fragment registered are handled.
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        LogUtil2.printLong("data.isSuccess() = " + apiRespondData.isSuccess());
        // Every handled reply hides loading first.
        hideLoading();

        if (apiRespondData.isSuccess()) {
            // Coupon redeemed: the next one is redeemed or checkout continues.
            if (respondTag.equals(tag + "use_coupon")) {
                // Drops the redeemed head.
                if (promotionCoupons.size() > 0) {
                    promotionCoupons.remove(0);
                }
                // All redeemed: couponApplied is set and OK runs again.
                if (promotionCoupons.size() > 0) {
                    useCoupon(promotionCoupons.get(0));
                } else {
                    couponApplied2 = false;
                    couponApplied = true;
                    handleKeyInput("OK");
                    couponPending = false;
                }
            }

            //若果是在线支付的结果
            if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                FileLogger.getInstance().log("在线支付返回成功：" + apiRespondData.getRaw());
                // A success while the trade number dialog is showing completes checkout directly.
                if (respondTag.equals(tag + "onlinePay") && payDialog != null && payDialog.isAdded()) {
                    payDialog.dismissAllowingStateLoss();
                    exPointApplied = true;
                    InputEvent event = new InputEvent();
                    event.setType(TYPE_KEYBOARD_INPUT);
                    event.setData("OK");
                    onKeyboardEvent(event);
                    return;
                }

                // The legacy endpoint decides by pay status.
                if (generalOpenPayChecked) {
                    handleOnlinePayResult(apiRespondData, respondTag, 0);
                    return;
                }

                // The dialog shows success; its result comes back in onLoadingEvent.
                showLoadingSuccess(respondTag, R.string.pay_success);

                // The client-scan wait is no longer needed.
                if (respondTag.equals(tag + "generalCodeCheckRequest")) {
                    LogUtil2.logError("chl", "cancel wait for >>> ");
                    cancelWaitingRequest("waitForUserPayingStatus");
                }


            }

            //获取在线支付code
            if (respondTag.equals(tag + "getPayCode")
                    || respondTag.equals(tag + "generalGetPayCode")) {
                // QR code reply: shown on displays and LCD, then status polling starts.
                PayQrCodeData qrCodeData;
                // The general path converts its format into PayQrCodeData.
                if (generalOpenPayChecked) {
                    PayQrCodeDataNew qrCodeDataNew = (PayQrCodeDataNew) apiRespondData.getResult();
                    qrCodeData = new PayQrCodeData();
                    qrCodeData.setLocalOrderNo(qrCodeDataNew.getLocalOrderNo());
                    if (StringUtils.isValidString(qrCodeDataNew.getQrCode())) {
                        CDQrCodeData sdkQrCodeData = new CDQrCodeData();
                        sdkQrCodeData.setQrCodeData(qrCodeDataNew.getQrCode());
                        sdkQrCodeData.setPaymethod(selectedPayMethod2.getName());
                        List<CDQrCodeData> sdkQrCodeDatas = new ArrayList<>(1);
                        sdkQrCodeDatas.add(sdkQrCodeData);
                        qrCodeData.setSdkQrCodeDatas(sdkQrCodeDatas);
                    }
                } else {
                    qrCodeData = (PayQrCodeData) apiRespondData.getResult();
                }
                // Kept for polling and cancel requests.
                localOrderNo = qrCodeData.getLocalOrderNo();
                List<CDQrCodeData> sdkQrCodeDatas = qrCodeData.getSdkQrCodeDatas();
                // No code means the method can't pay.
                if (!ListUtil.isNotEmpty(sdkQrCodeDatas)) {
                    showToastRes(R.string.customer_pay_none);
                    return;
                }

                // The first QR entry is shown on the customer display.
                ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_QRCODE_SHOW);
                CDQrCodeData cdQrCodeData = new CDQrCodeData();
                cdQrCodeData.setPaymethod(sdkQrCodeDatas.get(0).getPaymethod());
                cdQrCodeData.setQrCodeData(sdkQrCodeDatas.get(0).getQrCodeData());
                clientDisplayEvent.setCDQrCodeData(cdQrCodeData);
                BusProvider.getInstance().post(clientDisplayEvent);
                ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);

                // LCD bitmap of the code.
                sendHardwareCommand("lcd_bitmap", cdQrCodeData.getQrCodeData(), null);

                // Codes 14, 15 and clientscanpos names also open the QR popup (request 12357).
                if (selectedPayMethod != null && (selectedPayMethod.getCode() == 14 || selectedPayMethod.getCode() == 15
                        || selectedPayMethod.getName().contains("clientscanpos"))) {
                    Intent intent = new Intent(getActivity(), PopupPayQrCodeActivity.class);
                    intent.putExtra("qrcode", sdkQrCodeDatas.get(0).getQrCodeData());
                    intent.putExtra("paymethodCode", selectedPayMethod.getCode());
                    startActivityForResult(intent, 12357);
                }

                // A QR code is shown, so closing asks for cancel.
                isManualDiscount = true;

                // The reply tag decides which wait starts.
                if (respondTag.equals(tag + "getPayCode")) {
                    String tag = this.tag + "waitOnlinePayStatus";
                    pollPayStatus(localOrderNo, tag);
                    addHandlerTag(tag);
                } else if (respondTag.equals(tag + "generalGetPayCode")) {
                    String tag = this.tag + "waitForUserPayingStatus";
                    OnlinePaymentService.waitForUserPaying(localOrderNo, tag, ApiRequest.createNoRetryPolicy10s());
                    addHandlerTag(tag);
                }

                LogUtil2.printLong("waitOnlinePayStatus localOrderNo = " + localOrderNo);
            }

            //获取支付结果
            if (respondTag.equals(tag + "waitOnlinePayStatus") || respondTag.equals(tag + "waitForUserPayingStatus")) {
                // The legacy status reply decides by pay status.
                if (generalOpenPayChecked) {
                    handleOnlinePayResult(apiRespondData, respondTag, 2);
                    return;
                }

                // Paid; display and listeners are told.
                onlinePayResult = (ExternalPayment) apiRespondData.getResult();
                notifyPayProcessing();
            }

            // Fresh member for the OK flow.
            if (respondTag.equals(tag + "searchCustomers")) {
                hideLoading();

                SdkCustomer customer = (SdkCustomer) apiRespondData.getResult();
                if (customer == null) {
                    hideLoading();
                    showToastRes(R.string.search_no_customers);
                    return;
                }

                // Replaces the session member and the discount rate.
                sellingData.loginMember = customer;
                applyCustomerDiscount(sellingData.loginMember);

                // OK won't reload again.
                customerCheckEnabled = false;

                //回车确定刷新结
                InputEvent event = new InputEvent();
                event.setType(TYPE_KEYBOARD_INPUT);
                event.setData("OK");
                onKeyboardEvent(event);
            }

            //在线支付取消回调
            if (respondTag.equals(tag + "onlinePayCancel")) {
                // Cancel reply: the tag is removed.
                handlerTags.remove(respondTag);   //取消成功即可把标志移除

                sendHardwareCommand("lcd_string", null, null);

                // Legacy cancel results go through the status switch.
                if (generalOpenPayChecked) {
                    handleOnlinePayResult(apiRespondData, respondTag, 1);
                    localOrderNo = null;
                    onlinePayCode = null;
                    return;
                }

                // Paid shows "already paid" (status 3); not paid or no result shows "cancelled"
                // (status 1).
                SdkOnlinePayCancelResult result = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                LogUtil2.printLong("cancelResult = " + result);

                // Without a dialog the event has no tag, and onLoadingEvent drops it.
                LoadingEvent event = new LoadingEvent();
                if (result != null) {
                    if (result.isPayed()) {
                        if (loadingDialog != null) {
                            event.setTag(respondTag);
                            event.setStatus(3);
                            event.setMsg(ViewUtils.getString(R.string.pay_success_already));
                        }
                    } else {
                        if (loadingDialog != null) {
                            event.setTag(respondTag);
                            event.setStatus(1);
                            event.setMsg(ViewUtils.getString(R.string.pay_cancel_already));
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        event.setTag(respondTag);
                        event.setStatus(1);
                        event.setMsg(getString(R.string.pay_cancel_already));
                    }
                }

                // Delayed until resumed.
                postLoadingEvent(event);
                return;
            }

            // Change stored; the dialog's result continues in onLoadingEvent.
            if (respondTag.equals(tag + "customerRecharge")) {
                showLoadingSuccess(respondTag, R.string.change_save_success);
                return;
            }

            // Deletes the next hang order or continues checkout.
            if (respondTag.equals(tag + "delHangOrderTemp")) {
                // Drops the deleted head.
                if (selectedIds.size() > 0) {
                    selectedIds.remove(0);
                }
                if (selectedIds.size() > 0) {
                    showLoading("删除挂单中...");
                    SelfHangOrderSync.deleteHangOrderTemp(selectedIds.get(0), tag + "delHangOrderTemp");
                    addHandlerTag(tag + "delHangOrderTemp");
                } else {
                    // All deleted: OK again.
                    InputEvent event = new InputEvent();
                    event.setType(TYPE_KEYBOARD_INPUT);
                    event.setData("OK");
                    onKeyboardEvent(event);
                }
            }

        } else {
            // Failure: network errors first, then server errors.
            VolleyError volleyError = apiRespondData.getVolleyError();
            LogUtil2.printLong("respondTag = " + respondTag + ", volleyError = " + volleyError);

            if (volleyError != null) {
                // Status waits retry on timeout and show display state 6 on other errors.
                if (respondTag.equals(tag + "waitOnlinePayStatus") || respondTag.equals(tag + "waitForUserPayingStatus")) {
                    // A timeout polls again with the same tag.
                    if (volleyError.getClass() == TimeoutError.class) {
                        if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                            pollPayStatus(localOrderNo, respondTag);
                            addHandlerTag(respondTag);
                        } else if (respondTag.equals(tag + "waitForUserPayingStatus")) {
                            String tag = this.tag + "waitForUserPayingStatus";
                            OnlinePaymentService.waitForUserPaying(localOrderNo, tag, ApiRequest.createNoRetryPolicy10s());
                            addHandlerTag(tag);
                        }
                    } else {
                        // Display state 6 for a failed wait.
                        showClientDisplayState(6);
                    }
                    return;
                }

                // Hides loading for other failures.
                hideLoading();

                // Payment, cancel and recharge failures close the dialog and unlock the keypad.
                if ((respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "onlinePayCancel")
                        || respondTag.equals(tag + "generalCodeCheckRequest")
                        || respondTag.equals(tag + "customerRecharge"))) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        FileLogger.getInstance().log("在线支付返回失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo
                                + ", VolleyError");
                    }

                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                        keyboardFragment.enableKeyboard();
                    }
                } else {
                    // Coupon failure: coupons reset.
                    if (respondTag.equals(tag + "use_coupon")) {
                        // With the money already taken, coupons are dropped and checkout continues
                        // without them.
                        if (exPointApplied) {
                            couponApplied2 = false;
                            couponApplied = false;
                            autoClickPending = true;
                            couponEt.setText("");
                            promotionCoupons = new ArrayList<>();
                            sellingData.promotionCoupons = null;
                            sellingData.payPoint = BigDecimal.ZERO;
                            InputEvent event = new InputEvent();
                            event.setType(TYPE_KEYBOARD_INPUT);
                            event.setData("OK");
                            onKeyboardEvent(event);
                            return;
                        }
                        // Otherwise coupons reset and the session recalculates.
                        resetCoupon();
                    }
                }

                // Online payment failures show the retry dialog when resumed.
                if (isResumed) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        showNetworkError();
                    } else {
                        NetWarningDialog.newInstance().showInFragment(this);
                    }
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                if ((respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "onlinePayCancel")
                        || respondTag.equals(tag + "generalCodeCheckRequest")
                        || respondTag.equals(tag + "customerRecharge"))) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        FileLogger.getInstance().log("在线支付返回失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo
                                + ", " + apiRespondData.getAllErrorMessage());
                        // A new order number for the next attempt.
                        initPreTicketUid();
                    }

                    if (respondTag.equals(tag + "onlinePayCancel")) {
                        FileLogger.getInstance().log("在线支付取消失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo
                                + ", " + apiRespondData.getAllErrorMessage());
                        // Also after a failed cancel.
                        initPreTicketUid();
                    }

                    // The dialog shows the error; without it, the continue dialog is closed and a
                    // toast shown.
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(2);
                        event.setMsg(apiRespondData.getAllErrorMessage());
                        BusProvider.getInstance().post(event);
                    } else if (errorDialog != null && errorDialog.isAdded()) {
                        errorDialog.dismissAllowingStateLoss();
                        showToast(apiRespondData.getAllErrorMessage());
                    }

                    // Clears the order number and scanned code.
                    localOrderNo = null;
                    onlinePayCode = null;

                    keyboardFragment.enableKeyboard();
                } else {
                    // Other server errors show the message.
                    showToast(apiRespondData.getAllErrorMessage());
                    // Same coupon handling as a network failure.
                    if (respondTag.equals(tag + "use_coupon")) {
                        if (exPointApplied) {
                            couponApplied2 = false;
                            couponApplied = false;
                            autoClickPending = true;
                            couponEt.setText("");
                            promotionCoupons = new ArrayList<>();
                            sellingData.promotionCoupons = null;
                            sellingData.payPoint = BigDecimal.ZERO;
                            InputEvent event = new InputEvent();
                            event.setType(TYPE_KEYBOARD_INPUT);
                            event.setData("OK");
                            onKeyboardEvent(event);
                        } else {
                            resetCoupon();
                        }
                    }

                    // Failed waits show display state 6.
                    if ((respondTag.equals(tag + "waitOnlinePayStatus") || respondTag.equals(tag + "waitForUserPayingStatus"))) {
                        showClientDisplayState(6);
                    }

                    if (respondTag.equals(tag + "searchCustomers")) {
                        hideLoading();

                    }
                }
            }
        }
    }

    /**
     * Reports a paid online payment to the displays and posts an OnlinePayEvent.
     */
    private void notifyPayProcessing() {
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_QRCODE_PAY_SUCCESS);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);

        OnlinePayEvent onlinePayEvent = new OnlinePayEvent();
        BusProvider.getInstance().post(onlinePayEvent);
    }

    /**
     * Shows a state on both customer displays and clears the LCD text.
     */
    private void showClientDisplayState(int type) {
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(type);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);

        // LCD text is cleared after the state.
        sendHardwareCommand("lcd_string", null, null);
    }

    /**
     * Polls status only with an order number.
     */
    private void pollPayStatus(String externalOrderNo, String tag) {
        if (StringUtils.isValidString(externalOrderNo)) {
            // The setting chooses the query call.
            if (generalOpenPayChecked) {
                OnlinePaymentService.queryPaymentStatus(externalOrderNo, tag);
            } else {
                OnlinePaymentService.waitOnlinePayStatus(externalOrderNo, tag);
            }
        }
    }

    /**
     * 在线支付结果处理
     *
     * @param phase 0 支付请求 1 取消支付 2 等待支付状态
     */
    private void handleOnlinePayResult(ApiRespondData apiRespondData, String respondTag, int phase) {
        // Phase 0 is the pay request, 1 the cancel, 2 the status wait; each pay status acts per
        // phase.
        SdkOnlinePayResult result = (SdkOnlinePayResult) apiRespondData.getResult();
        // Requires a parsed result; a null result is not handled.
        switch (result.getPayStatus()) {
            case 2: // 待支付
                switch (phase) {
                    case 0:
                        // Pending after the pay request: the order number is kept and the request
                        // sent again after the delay in AppSettings.takeoutAmountLimit.
                        localOrderNo = result.getLocalOrderNo();
                        // Sent again only while the fragment is active.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentActive()) {
                                    payWithSelectedMethod(30, selectedPayMethod.getCode());
                                }
                            }
                        }, AppSettings.takeoutAmountLimit);
                        break;
                    // Pending after a cancel is an error state.
                    case 1:
                        showLoadingError(respondTag, "该单据状态出错");
                        break;
                    // Pending while waiting: polls again after the same delay.
                    case 2:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollPayStatus(localOrderNo, respondTag);
                            }
                        }, AppSettings.takeoutAmountLimit);
                        break;
                }

                break;
            // Paid: success, "already paid", or the paid result for the status wait.
            case 3: // 已支付
                switch (phase) {
                    case 0:
                        showLoadingSuccess(respondTag, R.string.pay_success);
                        break;
                    case 1:
                        showLoadingWarning(respondTag, ViewUtils.getString(R.string.pay_success_already));
                        break;
                    case 2:
                        // The method name comes from the general-path method.
                        onlinePayResult = new ExternalPayment();
                        onlinePayResult.paymethod = selectedPayMethod2.getName();
                        onlinePayResult.externalOrderNo = result.getExternalOrderNo();
                        notifyPayProcessing();
                        break;
                }
                break;
            // Closed: error for request and cancel; display state 6 when waiting.
            case 4: // 已关闭
                switch (phase) {
                    case 0:
                    case 1:
                        showLoadingError(respondTag, "该单据已经关闭");
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
            // Cancelled: error for a pay request, success for a cancel.
            case 5: // 已取消
                switch (phase) {
                    case 0:
                        showLoadingError(respondTag, "该单据已经取消");
                        break;
                    // Only with a dialog.
                    case 1:
                        if (loadingDialog != null) {
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(respondTag);
                            event.setStatus(1);
                            event.setMsg("取消付款成功");
                            BusProvider.getInstance().post(event);
                        }
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
            case 6: // 已退款
                switch (phase) {
                    case 0:
                    case 1:
                        showLoadingError(respondTag, "该单据已经退款");
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
            // Any other status fails the phase.
            default:
                switch (phase) {
                    case 0:
                        showLoadingError(respondTag, getString(R.string.online_pay_fail));
                        break;
                    case 1:
                        showLoadingError(respondTag, "该单据取消失败");
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
        }
    }

    // 不在前台时先保存，待回到前台再发出
    private void postLoadingEvent(LoadingEvent loadingEvent) {
        // Delivered at once when resumed.
        if (isResumed) {
            BusProvider.getInstance().post(loadingEvent);
        } else {
            this.loadingEvent = loadingEvent;
        }
    }

    /**
     * Status 1 with a success text; dropped without a dialog.
     */
    private void showLoadingSuccess(String respondTag, int textRes) {
        if (loadingDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(respondTag);
            event.setStatus(1);
            event.setMsg(ViewUtils.getString(textRes));
            postLoadingEvent(event);
        }
    }

    /**
     * Status 2 with the error text.
     */
    private void showLoadingError(String respondTag, String errorMsg) {
        if (loadingDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(respondTag);
            event.setStatus(2);
            event.setMsg(errorMsg);
            postLoadingEvent(event);
        }
    }

    /**
     * Status 3 with a warning text.
     */
    private void showLoadingWarning(String respondTag, String warningMsg) {
        if (loadingDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(respondTag);
            event.setStatus(3);
            event.setMsg(warningMsg);
            postLoadingEvent(event);
        }
    }


    private boolean balanceCheckDisabled;
    /**
     * Set when member payment needs the member's password.
     */
    private boolean needCustomerPassword;
    /**
     * Set when a credit member may pay beyond the balance.
     */
    private boolean useCredit;

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // Reacts by tag to callback and action codes reported for loading dialogs.
        String tag2 = loadingEvent.getTag();

        // Events without a tag are ignored.
        if (tag2 == null) {
            return;
        }

        // Save result: 1 prints and finishes, 2 unlocks for another try.
        if (tag2.equals(tag + "waitPay")) {
            if (loadingEvent.getCallBackCode() == 1) {
                // Prints receipts for a deferred save.
                if (payOrder != null) {
                    payOrder.printReceipts();
                }
                // Sends pending hang receipts.
                ManagerHangReceipt.flushPendingReceipts();
                if (isResumed) {
                    finishSaveTicket();
                } else {
                    // Kept until resumed.
                    this.loadingEvent = loadingEvent;
                }
            } else if (loadingEvent.getCallBackCode() == 2) {
                // A failed save may be retried.
                checkoutStarted = false;
                enableCheckoutUi();
            }
        } else if (tag2.equals(tag + "onlinePay") || tag2.equals(tag + "generalCodeCheckRequest")) {
            // Online payment: 1 success continues checkout, 2 failure unlocks.
            if (loadingEvent.getCallBackCode() == 1) {
                exPointApplied = true;
                onlinePayCode = null;
                InputEvent event = new InputEvent();
                event.setType(TYPE_KEYBOARD_INPUT);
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
                // Action 1: ask continue or cancel.
                errorDialog = WarningDialogFragment.ofMessageRes(R.string.online_cancel_warning);
                errorDialog.setClosable(false);
                errorDialog.setCancelText(getString(R.string.online_pay_cancel));
                errorDialog.setOkText(getString(R.string.online_pay_continue));
                errorDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // Continue stops the old request and pays again.
                        PosApplication.getRequestQueue().cancelAll(tag2);
                        handlerTags.remove(tag2);
                        startOnlinePay(0);
                    }

                    @Override
                    public void onSkipCancel() {

                    }

                    @Override
                    public void onConfirmCancel() {
                        // Cancel stops the old request and asks the server to cancel.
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
            // Cancel result: 1 cancelled (new order number), 2 failed, 4 paid after all (continue
            // checkout).
            LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            int suc = loadingEvent.getCallBackCode();
            // Cancelled: the next attempt uses a new number.
            if (suc == 1) {
                // Regenerates the external order number.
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
                event.setType(TYPE_KEYBOARD_INPUT);
                event.setData("OK");
                onKeyboardEvent(event);
            }
        } else if (tag2.equals(tag + "customerRecharge")) {
            // Recharge done: the member's money and the cashier's record include the stored
            // change.
            if (loadingEvent.getCallBackCode() == 1) {
                // 找零存入会员余额
                sellingData.loginMember.setMoney(sellingData.loginMember.getMoney().add(changeSave));
                SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                payMethod.setName("现金");
                payMethod.setDisplayNameId(R.string.pay_type_cash);
                payMethod.setApiName("现金");
                payMethod.setCode(1);
                // Recorded as a cash charge.
                GlobalState.cashierData.chargeCustomerMoney(changeSave, BigDecimal.ZERO, payMethod);

                // 充值完成，直接结账
                changeSaveSkipped = true;

                InputEvent event = new InputEvent();
                event.setType(TYPE_KEYBOARD_INPUT);
                event.setData("OK");
                onKeyboardEvent(event);
            }
        }
    }

    /**
     * Asks the server to cancel the online payment.
     */
    private void queryPayResult() {
        // The legacy path cancels by local order number when known, else by external order number
        // and method code.
        if (generalOpenPayChecked) {
            if (localOrderNo != null) {
                OnlinePaymentService.cancelPaymentByOrder(localOrderNo, null, null, tag);
            } else {
                OnlinePaymentService.cancelPaymentByOrder(null, Long.valueOf(GlobalState.checkoutContext.externalOrderNo),
                        selectedPayMethod.getCode(), tag);
            }
        } else {
            // Newer path: by external order number.
            OnlinePaymentService.cancelOnlinePayment(GlobalState.checkoutContext.externalOrderNo + "", null, tag);
        }
    }

    /**
     * 小票中的优惠券信息发生变化
     */
    @Subscribe
    public void onSaleEvent(SaleEvent event) {
        // Type 2: session coupons changed. They are copied in, or reset when none remain.
        if (event.getType() == 2) {
            if (ListUtil.isNotEmpty(sellingData.promotionCoupons)) {
                // Marks coupons as attached.
                couponApplied2 = true;
                if (promotionCoupons == null) {
                    promotionCoupons = new ArrayList<>();
                } else {
                    promotionCoupons.clear();
                }
                promotionCoupons.addAll(sellingData.promotionCoupons);
                updateCouponVisibility();
            } else {
                // resetCoupon also recalculates.
                resetCoupon();
                updateCouponVisibility();
            }

            // Value 6 lets the next update write every field.
            inputType = 6;
        }
    }

    /**
     * Network error during online payment: retry waits for the network, skip retries at once.
     */
    private void showNetworkError() {
        if (networkErrorDialog != null && networkErrorDialog.isAdded()) {
            return;
        }

        // Cleared until retry is chosen.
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

                // Waiting for the network starts now.
                isKeyboardShown = true;
                // Start time for the five-minute limit.
                lastTicketId = System.currentTimeMillis();
                networkErrorDialog.dismiss();
                showLoadingRes(R.string.checking_network);
            }

            @Override
            public void onSkipCancel() {
                // Skip and cancel retry with a countdown of 30.
                startOnlinePay(30);
            }

            @Override
            public void onConfirmCancel() {
                startOnlinePay(30);
            }
        });
        networkErrorDialog.showInFragment(this);
    }


    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        LogUtil2.printLong("onDeviceChange event = " + event);
        // Device 5: type 1 resumes a waiting payment; other types fail it after five minutes.
        if (event.getDevice() == 5) {
            final int type = event.getType();

            // Posted so UI work runs on the UI thread.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (isResumed) {
                        // Only a waiting screen reacts.
                        if (type == 1) {
                            if (isKeyboardShown) {
                                hideLoading();
                                isKeyboardShown = false;

                                startOnlinePay(30);
                            }
                        } else {
                            if (isKeyboardShown) {
                                // 5 × 60 × 1000 ms is five minutes.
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

    /**
     * Online payment finished; saves the ticket.
     */
    private void onPaySuccess(final ExternalPayment externalPayment) {
        // Back now waits for the save.
        checkoutStarted = true;
        disableCheckoutUi();

        // 在线支付成功，金额变化
        final String paymethodName = externalPayment.paymethod;
        // The LED shows the amounts paid online.
        BigDecimal allPayAmount = firstPayAmount.add(secondPayAmount);
        updateCustomerDisplay(allPayAmount.subtract(discountAmount), allPayAmount, discountAmount, "s4");
        // Built from the selection, since no device payment is involved.
        List<SdkTicketPayment> sdkTicketPayments = buildTicketPayments(null);

        // Deposit mode hands the payment over and closes.
        if (prepayMode) {
            PrepayEvent prepayEvent = new PrepayEvent();
            prepayEvent.setType(0);
            prepayEvent.setSdkTicketPayment(sdkTicketPayments.get(0));
            prepayEvent.setCustomerUid(sellingData.loginMember == null ? 0 : sellingData.loginMember.getUid());
            BusProvider.getInstance().post(prepayEvent);

            getActivity().onBackPressed();
        } else {
            // Saves the ticket on a background thread.
            submitPayment(sdkTicketPayments);
        }
    }

    /**
     * Recommended discount grid anchored below the discount row.
     */
    private void showDiscountPopup() {
        // Blank text selects "0" for reduction mode, else "100".
        String originalDiscount = discountEt.getText().toString();

        if (StringUtils.isBlank(originalDiscount)) {
            if (KeyboardUtil.isDiscountByReduction()) {
                originalDiscount = "0";
            } else {
                originalDiscount = "100";
            }
        }

        LogUtil2.printLong("showRecommondDiscount originalDiscount = " + originalDiscount);
        // ActivityPopupWindow holds the grid.
        discountPopup = new ActivityPopupWindow();
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.checkout_pop_discount, null);
        final GridView recommondDisGv = (GridView) baseView.findViewById(R.id.discount_gv);
        recommondDisGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View itemView, final int position, long id) {
                // The last item removes decimals: payable becomes the integer part of the session
                // amount and rounding switches to wipe jiao. Example: 86.75 → 86.
                if (position == GlobalState.dstValues.length - 1) {
                    if (!NumberUtil.isZero(sellingData.amount)) {
                        // intValue truncates.
                        BigDecimal originalAmount2 = new BigDecimal(sellingData.amount.intValue());

                        originalAmount = originalAmount2;
                        discountAmount = originalAmount2;
                        payableAmount = originalAmount2;

                        // 移除优惠立刻结账
                        if (secondPayAmount.compareTo(BigDecimal.ZERO) > 0) {
                            // With a second amount, the first keeps its value and the second takes
                            // the rest.
                            secondPayAmount = originalAmount2.subtract(firstPayAmount);
                        } else {
                            firstPayAmount = originalAmount2;
                        }

                        inputType = 6;
                        updatePayUi("s2");
                        isOnlinePaying = true;
                        // Changes the global rounding type for the recalculation.
                        roundingType = GlobalState.roundingType = RoundingType.WIPE_ZERO_JIAO;
                        startCheckout();

                        // Discount input afterwards.
                        inputType = 1;
                    }
                    discountPopup.dismiss();
                } else {
                    // Normal items restore the screen's rounding type.
                    GlobalState.roundingType = roundingType;
                    final String buttonStr = GlobalState.dstValues[position];
                    // An unparseable item falls back to the default discount.
                    discount = NumberUtil.parse(buttonStr, NumberUtil.DEFAULT_DISCOUNT);
                    // Below the cashier's limit: authorisation, then the same item is clicked
                    // again.
                    if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
                        showToast(getString(R.string.lowest_discount_warning, String.valueOf(lowestDiscount),
                                NumberUtil.format(discount)));
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(LOWEST_DISCOUNT_ENTIRE);
                        cashierAuthDialog.setThreshold(discount);
                        cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier cashier) {
                                lowestDiscount = cashier.getLowestDiscount();
                                // Replays the click with the new limit.
                                recommondDisGv.performItemClick(null, position, 0L);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        cashierAuthDialog.showInFragment(PayFragment.this);
                        return;
                    }
                    // Normalised before it goes into the session.
                    discount = KeyboardUtil.normalizeDiscount(discount);
                    discountEt.setText(buttonStr);
                    // An entire discount replaces any expected total.
                    sellingData.expectedEntireTotal = null;
                    sellingData.entireDiscount = discount;

                    // 重置积分使用
                    sellingData.payPoint = BigDecimal.ZERO;
                    LogUtil2.printLong("sellingData.payPoint = " + sellingData.payPoint);
                    discountPopup.dismiss();

                    // Member discount, then recalculation.
                    applyMemberDiscount();
                    startCheckout();
                }
            }
        });

        // The current value is highlighted.
        DiscountAdapter adapter = new DiscountAdapter();
        adapter.setSelectedText(originalDiscount);
        recommondDisGv.setAdapter(adapter);

        // 计算弹窗宽度
        int[] location = new int[2];
        // The width spans from the row to the screen edge minus 50 dp.
        discountLl.getLocationOnScreen(location);
        Point point = KeyboardUtil.getScreenSize(getActivity());
        // Screen width minus the row's left edge and the margin.
        int width = point.x - location[0] - ViewUtils.dpToPx(50);

        discountPopup.setContentView(baseView);
        discountPopup.setWidth(width);
        discountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        discountPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(android.R.color.transparent)));
        // Outside taps dismiss the popup.
        discountPopup.setOutsideTouchable(true);

        discountPopup.showAsDropDown(discountLl);
    }

    /**
     * The password is needed when the option is on and the member has one.
     */
    private void checkCustomerPayAuth() {
        needCustomerPassword = false;
        if (GlobalState.userOption.getCustomerPayAuth() == 1 && sellingData.loginMember != null
                && !StringUtils.isBlank(sellingData.loginMember.getPassword())) {
            needCustomerPassword = true;
        }
    }

    /**
     * 检查会员余额是否足够，不足时切换支付方式或弹出充值提示
     */
    private boolean checkCustomerBalance(BigDecimal needBalance, BaseDialogFragment.DialogCallback callback) {
        // A null needBalance is derived: combined with one method payable − first; with two,
        // first; single, payable.
        if (needBalance == null) {
            needBalance = BigDecimal.ZERO;
            List<Integer> selectedPositions = payMethodSelector.getSelectedPositions();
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
        // With a shopping card method, only positive money counts.
        boolean balanceOnly = hasShoppingCardPayMethod();
        BigDecimal money = sellingData.loginMember.getMoney();
        BigDecimal realBalance = BigDecimal.ZERO;
        // Otherwise money plus the card equivalent, or the card equivalent alone.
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
        // Returns true when the balance covers the need.
        if (!balanceCheckDisabled && needBalance.compareTo(realBalance) > 0) {
            useCredit = sellingData.loginMember.getCredit() == 1;
            // Non-credit members without the preview setting switch to another method instead of
            // recharging.
            if (!useCredit && !AppSettings.enableLabelPreview) {
                // No usable balance or a surcharge: the first non-balance method is selected.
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
                // Some balance: combined payment with a non-balance method.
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
                // Combined already on: just false.
                return false;
            }
            // A non-positive money is added to the balance, so a debt raises the recharge.
            // Example: need 50, cards 10, money −20 → balance −10, recharge 60.
            if (money.compareTo(BigDecimal.ZERO) <= 0) {
                realBalance = realBalance.add(money);
            }
            // The recharge needed to cover the payment.
            BigDecimal rechargeAmount = needBalance.subtract(realBalance);
            LogUtil2.printLong("rechargeAmount = " + rechargeAmount);
            StringBuilder builder = new StringBuilder(16);
            builder.append(ViewUtils.getString(R.string.customer_balance_need_recharge,
                    Constants.currencySymbol + NumberUtil.format(rechargeAmount)));
            // Credit members are warned when the need exceeds balance plus credit limit.
            if (useCredit) {
                // An unparseable limit skips the warning.
                BigDecimal creditLimit = NumberUtil.parseDecimal(sellingData.loginMember.getCreditLimit(), null);
                if (creditLimit != null && needBalance.compareTo(realBalance.add(creditLimit)) > 0) {
                    // A debt reduces the available credit. Example: limit 100, money −30 → 70.
                    BigDecimal availableCredit = money.compareTo(BigDecimal.ZERO) < 0 ? creditLimit.add(money) : creditLimit;
                    builder.append("，\n");
                    builder.append(ViewUtils.getString(R.string.credit_limit_not_enough,
                            NumberUtil.format(creditLimit), NumberUtil.format(availableCredit)));
                    useCredit = false;
                }
            }
            // Hint-only recharge dialog; its buttons call the given callback.
            RechargeDialog rechargeDialog = RechargeDialog.newHintInstance(builder.toString());
            rechargeDialog.setCreditMode(useCredit);
            rechargeDialog.setAmount(realBalance);
            rechargeDialog.setNoLongerPrompt(customerPayHasSurcharge());
            rechargeDialog.setCallback(callback);
            rechargeDialog.showInFragment(this);
            // The caller must wait for the dialog.
            return false;
        }
        // Balance covers the need.
        return true;
    }

    /**
     * Surcharge of the first balance method in the list.
     */
    private boolean customerPayHasSurcharge() {
        for (int i = 0; i < payMethods.size(); i++) {
            if (payMethods.get(i).getCode() == 2) {
                return payMethods.get(i).hasSurcharge();
            }
        }
        return false;
    }

    /**
     * Applies a member change that arrived while hidden.
     */
    @Override
    public void onFragmentResume() {
        LogUtil2.printLong("payFragment onFragmentResume");
        super.onFragmentResume();

        // No recalculation allowed, so nothing else runs.
        if (!GlobalState.checkoutContext.isRecalcEnabled()) {
            return;
        }

        // Applied once.
        if (isEditingAmount) {
            isEditingAmount = false;
            applyLoginMember();
        }
    }

    /**
     * 第一种付款方式的金额
     */
    /**
     * 第二种付款方式的金额
     */
    /**
     * 应付
     */
    /**
     * 原价
     */
    /**
     * 键盘
     */
    /**
     * 当前金额
     */
    /**
     * 当前应用的折扣
     */
    /**
     * 会员的积分
     */

    /**
     * 是否应用了优惠券
     */

    /**
     * 是否使用优惠券模式
     */



    /**
     * 服务费金额
     */


    /**
     * 是否自动点击付款方式/实收按钮
     */








    @Subscribe
    public void onRerunPromotion(RefreshEvent refreshEvent) {
        // Bus events may arrive off the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Type 19 after clicks are enabled re-derives every amount from the session.
                if (clickEnabled && refreshEvent.getType() == 19) {

                    LogUtil2.printLong("onRerunPromotion sellingData.amount = " + sellingData.amount);
                    //重新获取折扣后的金额
                    discountAmount = sellingData.amount.add(BigDecimal.ZERO).subtract(prepaidCardAmount);
                    // After a member change the original amount follows the session.
                    if (isCouponUsed) {
                        originalAmount = sellingData.amount.add(BigDecimal.ZERO);
                    }

                    // Rounding follows the user options.
                    roundDiscountAmount();
                    LogUtil2.printLong("onRerunPromotion discountAmount = " + discountAmount);

                    // Payable and first pay restart from the rounded amount.
                    payableAmount = discountAmount.add(BigDecimal.ZERO);
                    firstPayAmount = discountAmount.add(BigDecimal.ZERO);
                    secondPayAmount = BigDecimal.ZERO;

                    LogUtil2.printLong("onRerunPromotion firstPay = " + firstPayAmount);

                    // Requires a discount result.
                    surchargeAmount = sellingData.discountResult.getAdditionalRate("surcharge");

                    // A member with cards: the card equivalent for the new payable.
                    if (sellingData.loginMember != null && ListUtil.isNotEmpty(sellingData.sdkShoppingCards)) {
                        // The rounding setting values the chosen card alone.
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

                                // The chosen card's amount follows the new value.
                                equivalentShoppingCardMoney = TicketUtil.calcCardCostFromCards(payableAmount, sellingData.resultPlus, sdkShoppingCards, true).getCardCostAmount();
                                shoppingCardCost.setAmount(equivalentShoppingCardMoney);
                            }
                        } else {
                            // Without it, all cards are valued.
                            equivalentShoppingCardMoney = TicketUtil.calcCardCost(payableAmount, sellingData.resultPlus, true).getCardCostAmount();
                        }
                    }

                    // A card short of payable moves to combined payment.
                    applyShoppingCardAsPayment();

                    // A balance method over the usable balance gives the rest to the other method.
                    adjustSplitPayAmounts();

                    // After a member change: reset methods and show amounts.
                    if (isCouponUsed) {
                        isCouponUsed = false;
                        resetPayMethod();
                        setPayData();
                        return;
                    }

                    // Tag input shows amounts only.
                    if (isTicketTagRequired) {
                        isTicketTagRequired = false;
                        setPayData();
                        return;
                    }


                    LogUtil2.logError("chl", "refreshPayData >> " + isOnlinePaying);
                    // Pending method change: amounts shown, balance check if needed.
                    if (isOnlinePaying) {
                        isOnlinePaying = false;
                        setPayData();
                        // Checks the balance after the balance method was tapped.
                        if (isRefreshNeeded) {
                            checkMemberLogin();
                        }
                    }

                    // Value 6 overwrites every field.
                    if (autoClickPending) {
                        inputType = 6;
                    }
                    updatePayUi("s2");

                    // Re-clicks the input row for the current mode.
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

                    LogUtil2.printLong("appliedMoneyFromCustomerPoint = " + sellingData.appliedMoneyFromCustomerPoint);
                    // Points used show as currency; none resets the row.
                    if (sellingData.appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {

                        StringBuilder sb = new StringBuilder(10);
                        sb.append(Constants.currencySymbol).append(NumberUtil.formatDecimal(sellingData.appliedMoneyFromCustomerPoint));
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
                    // Restores the screen's rounding type.
                    GlobalState.roundingType = roundingType;


                    //判断优惠券是否可使用，不可使用的从优惠券相关数据中去除
                    if (ListUtil.isNotEmpty(promotionCoupons)) {
                        // Coupons the result no longer uses are removed, with a toast.
                        List<Long> promotionCouponUids = sellingData.discountResult.getCouponUids();
                        // A coupon is kept only when its uid is in the result.
                        if (ListUtil.isNotEmpty(promotionCouponUids)) {
                            for (Iterator<CustomerPromotionCoupon> iterator = promotionCoupons.iterator(); iterator.hasNext(); ) {
                                CustomerPromotionCoupon customerPromotionCoupon = iterator.next();
                                if (!promotionCouponUids.contains(customerPromotionCoupon.getPromotionCouponUid())) {
                                    couponApplied2 = false;
                                    showToast(getString(R.string.coupon_can_not_use, customerPromotionCoupon.getCode()));
                                    iterator.remove();
                                    sellingData.promotionCoupons.remove(customerPromotionCoupon);
                                    int couponCount = sellingData.promotionCoupons.size();
                                    couponEt.setText(getString(R.string.coupon_use_num, couponCount));
                                }
                            }
                        } else {
                            // No coupon uids at all: every coupon is dropped.
                            for (CustomerPromotionCoupon customerPromotionCoupon : promotionCoupons) {
                                couponApplied2 = false;
                                showToast(getString(R.string.coupon_can_not_use, customerPromotionCoupon.getCode()));
                                promotionCoupons = null;
                                sellingData.promotionCoupons = null;
                            }
                        }

                        // No coupons left: the view refreshes and a type-8 SaleEvent goes out.
                        if (ListUtil.isEmpty(sellingData.promotionCoupons)) {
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
     * Redraws the coupon area.
     */
    private void refreshCouponView() {
        if (ListUtil.isNotEmpty(promotionCoupons)) {
            discountCouponLl.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            updateCouponCount();
        } else {
            // Coupon mode: back to the discount buttons with the discount reset.
            if (couponModeActive) {
                couponAmountOperateLl.setVisibility(View.GONE);
                ViewUtils.slideTopTransition(discountAmountOperateLl, discountCouponLl, 0.8f, View.GONE);
                resetDiscount();
            } else {
                // Otherwise the discount amount row opens with the coupon amount.
                discountCouponLl.setVisibility(View.GONE);
                ViewUtils.slideBottomTransition(couponAmountOperateLl, discountAmountOperateLl, 0.8f, View.GONE);
                // Discount amount input.
                inputType = 0;

                // Carries the amount shown.
                discountAmountEt.setText(couponAmountEt.getText().toString());

                // Target set without setSelectedViews, so coupon mode stays off.
                activeAmountView = discountAmountEt;
                couponModeActive = false;
                discountAmountEt.setSelected(false);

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
     * Applies the current member, or clears member values, then recalculates.
     */
    private void applyLoginMember() {
        if (sellingData.loginMember != null) {
            // Password need, points, discount rate and cards follow the member.
            checkCustomerPayAuth();

            //如若有会员登录，就重新取该会员的积分和折扣率
            maxPoint = sellingData.loginMember.getPoint();
            applyCustomerDiscount(sellingData.loginMember);

            loadShoppingCardMoney();
        } else {
            // No member: no points, default rate.
            maxPoint = BigDecimal.ZERO;
            defaultPointRate = NumberUtil.DEFAULT_RATE;
            discountRate = 0;
        }

        // The next refresh redraws everything and resets the method.
        autoClickPending = true;
        isCouponUsed = true;

        // Combined payment is turned off.
        if (combinePayCb.isChecked()) {
            combinePayCb.performClick();
        }

        // The adapter leaves combined mode too.
        payMethodSelector.setCombinePay(false);
        sellingData.payPoint = BigDecimal.ZERO;

        // Deposit mode doesn't recalculate.
        if (!prepayMode) {
            startCheckout();
        }
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        // Login, logout and refresh apply the member; card purchases reload the cards.
        int eventType = event.getType();
        switch (eventType) {
            // Applied now when visible, else on resume.
            case CustomerEvent.TYPE_LOGIN:
            case CustomerEvent.TYPE_LOGOUT:
            case CustomerEvent.TYPE_REFRUSH:
                LogUtil2.printLong("onCustomerEvent = " + event.getType() + ", isVisible = " + isVisible);
                // isVisible is the base fragment's flag.
                if (isVisible) {
                    applyLoginMember();
                } else {
                    // Applied on resume.
                    isEditingAmount = true;
                }

                break;
            // New cards of the same member are loaded.
            case CustomerEvent.TYPE_BUY_SHOPPING_CARD:
                if (sellingData.loginMember != null) {
                    SdkCustomer sdkCustomer = event.getSdkCustomer();
                    // Only the current member's purchase counts.
                    if (sellingData.loginMember.equals(sdkCustomer)) {
                        sellingData.sdkShoppingCards = event.getSdkShoppingCards();
                        if (sellingData.loginMember != null && ListUtil.isNotEmpty(sellingData.sdkShoppingCards)) {
                            loadShoppingCardMoney();
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Tells listeners a takeout order was paid.
     */
    private void postTakeOutPay() {
        TakeOutPayEvent takeOutPayEvent = new TakeOutPayEvent();
        BusProvider.getInstance().post(takeOutPayEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys go to the keypad first.
        LogUtil2.printLong("PayFragment onKeyDown = " + keyCode);

        // Outside the ready state every key is consumed.
        if (!isLoading && isFragmentActive() && clickEnabled && isResumed && !ListUtil.isEmpty(payMethodSelector.getSelectedPositions())) {
            // The keypad handles it: an open popup closes.
            if (keyboardFragment != null && keyboardFragment.isVisible() && keyboardFragment.handleKeyCode(keyCode)) {
                if (discountPopup != null && discountPopup.isShowing()) {
                    discountPopup.dismiss();
                }
                return true;
            }
            // Keys other than BACK and ENTER go to the superclass.
            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ENTER) {
                return super.onKeyDown(keyCode, event);
            }
            // BACK or ENTER closes the popup, or acts like the back button.
            if (discountPopup != null && discountPopup.isShowing()) {
                discountPopup.dismiss();
            } else {
                onClick(backTv);
            }
            return true;
        }
        // Consumed.
        return true;
    }

    /**
     * Returns whether the network is available, showing the warning when not.
     */
    protected boolean ensureLoggedIn() {
        if (NetworkUtils.isNetworkAvailable()) {
            return true;
        } else {
            NetWarningDialog.newInstance().showInFragment(PayFragment.this);
            return false;
        }
    }

    /**
     * Member setting prompt: never again, another method, or set up.
     */
    private void showCustomerSettingDialog() {
        MessageDialog2 dialog = MessageDialog2.newInstanceWithHint(R.string.customer_setting_desc);
        // "No longer prompt" stops this dialog and selects position 1.
        dialog.setCancelText(getString(R.string.no_longer_prompt));
        dialog.setMiddleText(getString(R.string.use_other_pay));
        dialog.setOkText(getString(R.string.set_now));
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                // Saved so the prompt stays off.
                SettingsStore.setCustomerSettingPromptEnabled(false);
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
        // This listener serves the middle button.
        dialog.setCallback(new MessageDialog2.MiddleButtonListener() {
            @Override
            public void onMiddleButtonClick() {
                if (payMethods.size() > 1) {
                    selectPayMethod(1);
                }
            }
        });
        dialog.showInFragment(this);
    }


    /**
     * Force completion: cancel stops the request and pays again; a trade number completes
     * checkout.
     */
    private void showTradeNoInputDialog(final String tradeNo) {
        payDialog = new InputDialog();
        payDialog.setTitle(getString(R.string.history_order_pay_input_trade_no));
        payDialog.setEmptyHint(getString(R.string.history_order_pay_input_trade_no_warning));
        payDialog.setHint(getString(R.string.history_order_pay_force_complete_confirm_warning));
        payDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                // Stops the old request and pays again.
                PosApplication.getRequestQueue().cancelAll(tradeNo);
                handlerTags.remove(tradeNo);
                startOnlinePay(0);
            }

            @Override
            public void onResult(Intent data) {
                // The trade number goes into the remark and checkout continues.
                if (data != null) {
                    String tradeNoInput = data.getStringExtra("input_result");
                    // The remark text holds the trade number.
                    GlobalState.checkoutContext.sellingData.remark = ViewUtils.getString(R.string.history_order_pay_force_completed_remark, tradeNoInput);
                    exPointApplied = true;
                    onlinePayCode = null;
                    InputEvent event = new InputEvent();
                    event.setType(TYPE_KEYBOARD_INPUT);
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
     * Turns the selection into ticket payments, or uses a device payment.
     */
    private List<SdkTicketPayment> buildTicketPayments(SdkTicketPayment ticketPayment) {
        // Change is read from its field.
        String changeStr = changeTv.getText().toString();
        BigDecimal change = NumberUtil.parseDecimal(changeStr);
        List<SdkTicketPayment> ticketPayments = new ArrayList<>(2);

        // Without a device payment, the selected methods are used in order.
        if (ticketPayment == null) {
            List<Integer> indexList = payMethodSelector.getSelectedPositions();
            for (int i = 0; i < indexList.size(); i++) {
                if (indexList.get(i) != null) {
                    SdkCustomerPayMethod payMethod = payMethods.get(indexList.get(i));
                    // The aggregate method is replaced by the concrete one once.
                    if (payMethod.getCode() == -10004 && lastPayMethod != null) {
                        payMethod = lastPayMethod;
                        lastPayMethod = null;
                    }
                    SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                    sdkTicketPayment.setPayMethod(payMethod.getApiName());
                    sdkTicketPayment.setName(payMethod.getName());
                    sdkTicketPayment.setPayMethodCode(payMethod.getCode());

                    BigDecimal amount;
                    // Position 0 takes the first amount, position 1 the second.
                    if (i == 0) {
                        amount = firstPayAmount;
                    } else {
                        amount = secondPayAmount;
                    }

                    // Cash records the amount minus change. Example: cash 100, change 13.5 → 86.5.
                    if (payMethod.getCode() == 1) {
                        // A zero cash amount beside prepaid cards is left out.
                        if (payMethodSelector.isExtraSelectable() && amount.compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }
                        // Cash keeps the change out of the ticket.
                        amount = amount.subtract(change);
                    } else if (payMethod.getCode() == 19) {
                        // The shopping card amount is set on the chosen card.
                        shoppingCardCost.setAmount(amount);
                    }

                    sdkTicketPayment.setAmount(amount);
                    ticketPayments.add(sdkTicketPayment);
                }
            }
            // Prepaid cards add one code-48 payment for their total.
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
            // Device payment only.
            ticketPayments.add(ticketPayment);
        }

        // A linked presale adds its prepaid payment.
        if (checkoutData.hasAppointment) {
            if (checkoutData.sellingData.ticketPayment != null) {
                ticketPayments.add(checkoutData.sellingData.ticketPayment);
            }
        }
        return ticketPayments;
    }

    //付款额一
    //付款额二
    //应付总金额

    //多付购物卡换算
    //已勾选的购物卡信息
    //会员折扣



    private void showDirectCheckoutDialog(String checkoutDirectMessage, String noticeMessage) {
        // Warning with "check out directly" and "check again".
        WarningDialogFragment fragment = WarningDialogFragment.ofTitleAndMessage(checkoutDirectMessage, noticeMessage);
        fragment.setCancelText(getString(R.string.checkout_direct));
        fragment.setOkText(getString(R.string.check_again));
        // Cancel mode off.
        fragment.setCancelMode(false);
        fragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent resultMessage) {
                directCheckoutConfirmed = false;
            }

            @Override
            public void onConfirmCancel() {
                // Direct checkout skips the warnings and sends OK again.
                directCheckoutConfirmed = true;
                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(TYPE_KEYBOARD_INPUT);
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

    /**
     * Grid over GlobalState.dstValues; the item equal to selectedText is highlighted, the last
     * item never.
     */
    class DiscountAdapter extends BaseAdapter {
        /**
         * Default discount until the popup sets the current one.
         */
        private String selectedText = NumberUtil.DEFAULT_DISCOUNT.toString();

        public void setSelectedText(String selectedText) {
            this.selectedText = selectedText;
        }

        @Override
        public int getCount() {
            // One item per discount value.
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
            // Views are reused through convertView.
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
            // Text is set only when it differs.
            if (!discount.equals(textView.getText().toString())) {
                textView.setText(GlobalState.dstValues[position]);
            }
            // The last item is never highlighted.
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
     * Category discount wins over the customer's own.
     */
    private void applyCustomerDiscount(SdkCustomer customer) {
        // Without a category the customer's own discount is used.
        if (customer.getSdkCustomerCategory() != null) {
            defaultPointRate = customer.getSdkCustomerCategory().getDiscount();
        } else {
            defaultPointRate = customer.getDiscount();
        }
    }

    /**
     * Writes the member discount into the session.
     */
    private void applyDiscount(BigDecimal customerDiscount) {
        GlobalState.checkoutContext.sellingData.customerDiscount = customerDiscount;
    }

    //选择的折扣
    private boolean applyMemberDiscount() {
        // Returns true with a member, when the session discount was written.
        if (sellingData.loginMember != null) {
            // With the setting, the member discount applies only when balance alone is selected.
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
                    // Other methods pay without member discount.
                    applyDiscount(NumberUtil.DEFAULT_DISCOUNT);
                    setDiscountApplied(false);
                    return true;
                }

            } else {
                // Without the setting, the member discount always applies.
                applyDiscount(defaultPointRate);
                setDiscountApplied(true);
                return true;
            }
        }
        return false;
    }

    //检查会员登录
    private void checkMemberLogin() {
        // Balance check for the current split; the dialog's answer comes back through these
        // callbacks.
        checkCustomerBalance(null, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent resultMessage) {
                if (resultMessage == null) {
                    FragmentNavigator.openCustomerDetail((BaseActivity) getActivity(), sellingData.loginMember);
                } else {
                    if (!combinePayCb.isChecked()) {
                        combinePayCb.performClick();
                    }
                }
            }

            @Override
            public void onConfirmCancel() {
                // Credit allows deferred pay; otherwise the label preview setting is cleared.
                if (useCredit) {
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

    /**
     * Turns off label preview and picks the member default again.
     */
    private void clearLoginState() {
        // Saved and applied at once.
        SettingsStore.saveLabelPreviewEnabled(false);
        AppSettings.enableLabelPreview = false;
        selectCustomerDefaultPayMethod();
    }

    //是否可以优惠支付
    private void setDiscountApplied(boolean priceApplied) {
        // Session flag for member pricing.
        GlobalState.checkoutContext.sellingData.customerPriceEnabled = priceApplied;
    }

    //调整会员余额支付金额
    private void adjustSplitPayAmounts() {
        // With a member and two methods, a balance method is limited to the usable balance.
        if (sellingData.loginMember != null) {
            List<Integer> selectedPayMethods = payMethodSelector.getSelectedPositions();
            // Only with two methods.
            if (selectedPayMethods.size() == 2) {
                if (!hasShoppingCardPayMethod()) {
                    SdkCustomerPayMethod payMethod1 = payMethods.get(selectedPayMethods.get(0));
                    SdkCustomerPayMethod payMethod2 = payMethods.get(selectedPayMethods.get(1));
                    // 2: 会员余额
                    if (payMethod1.getCode().intValue() == 2 ||
                            payMethod2.getCode().intValue() == 2) {
                        // Usable balance: money plus the card equivalent, or the card equivalent
                        // alone.
                        BigDecimal currentMember = sellingData.loginMember.getMoney();
                        BigDecimal totalMoney;
                        if (currentMember.compareTo(BigDecimal.ZERO) > 0) {
                            totalMoney = currentMember.add(equivalentShoppingCardMoney);
                        } else {
                            totalMoney = BigDecimal.ZERO.add(equivalentShoppingCardMoney);
                        }
                        BigDecimal tempTotalPay = firstPayAmount.add(secondPayAmount);
                        // Example: usable 60, total 100, balance first → first 60, second 40.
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
        // Loads card values for the member.
        if (sellingData.loginMember == null) {
            return;
        }

        // Without cards nothing changes.
        if (!ListUtil.isNotEmpty(sellingData.sdkShoppingCards)) {
            return;
        }

        // The rounding setting builds costs per card; otherwise one equivalent amount.
        if (AppSettings.enableAmountRound) {
            shoppingCardCosts = TicketUtil.buildShoppingCardCosts(sellingData.resultPlus);
        } else {
            equivalentShoppingCardMoney = TicketUtil.calcCardCost(payableAmount, sellingData.resultPlus, true).getCardCostAmount();
        }
    }

    //选购物卡
    private void selectShoppingCard() {
        // Several cards open the panel, one is used directly, none shows a toast.
        if (ListUtil.isNotEmpty(shoppingCardCosts)) {
            // The panel values against payable.
            if (shoppingCardCosts.size() > 1) {
                FragmentNavigator.showCostPanel((BaseActivity) getActivity(),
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
                // The only card.
                shoppingCardCost = shoppingCardCosts.get(0);
                applySelectedShoppingCard();
            }
        } else {
            showToastRes(R.string.no_available_shopping_card);
        }
    }

    //设置所选购物卡，在线支付
    private void applySelectedShoppingCard() {
        // The chosen card goes into the session and a recalculation follows.
        ShoppingCard shoppingCard = new ShoppingCard();
        shoppingCard.setUid(shoppingCardCost.getUid());
        shoppingCard.setBalance(shoppingCardCost.getBalance());
        shoppingCard.setShoppingCardRuleUid(shoppingCardCost.getShoppingCardRuleUid());
        sellingData.shoppingCard = shoppingCard;
        // The next refresh shows amounts.
        isOnlinePaying = true;
        startCheckout();
    }

    // 购物卡余额不足时与其他支付方式组合支付
    private void applyShoppingCardAsPayment() {
        // A card short of payable moves to combined payment.
        if (shoppingCardCost != null && equivalentShoppingCardMoney.compareTo(payableAmount) < 0) {
            // Combined payment is turned on.
            if (!combinePayCb.isChecked()) {
                combinePayCb.performClick();
            }
            // Finds the card's position.
            int payIndex = -1;
            for (int i = 0; i < payMethodSelector.getSelectedPositions().size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(payMethodSelector.getSelectedPositions().get(i));
                // 19: 购物卡
                if (payMethod.getCode().intValue() == 19) {
                    payIndex = i;
                    break;
                }
            }
            // Card first: it pays its value and the second the rest. Example: payable 100, card 70
            // → 70 and 30.
            if (payIndex > -1) {
                if (payIndex == 0) {
                    firstPayAmount = equivalentShoppingCardMoney;
                    if (payMethodSelector.getSelectedPositions().size() == 2) {
                        secondPayAmount = payableAmount.subtract(equivalentShoppingCardMoney);
                    } else {
                        secondPayAmount = BigDecimal.ZERO;
                    }
                } else {
                    // Card second: the first pays the rest.
                    firstPayAmount = payableAmount.subtract(equivalentShoppingCardMoney);
                    secondPayAmount = equivalentShoppingCardMoney;
                }
            }
        }
    }

    /**
     * Whether a code-19 method is selected.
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
        // Deposit by balance: a recharge prompt when short.
        BigDecimal currentMember = sellingData.loginMember.getMoney();
        // Only a shortfall prompts. Example: money 30, payable 100 → recharge 70.
        if (currentMember.compareTo(payableAmount) < 0) {
            BigDecimal rechargeAmount = payableAmount.subtract(currentMember);
            LogUtil2.printLong("rechargeAmount = " + rechargeAmount);
            WarningDialogFragment fragment = WarningDialogFragment.ofMessage(ViewUtils.getString(R.string.customer_balance_need_recharge,
                    Constants.currencySymbol + NumberUtil.formatMoney(rechargeAmount)));
            fragment.setCancelText(getString(R.string.other_payment));
            fragment.setOkText(getString(R.string.customer_detail_recharge));
            fragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent resultMessage) {
                    FragmentNavigator.openCustomerDetail((BaseActivity) getActivity(), sellingData.loginMember);
                }

                @Override
                public void onConfirmCancel() {
                    // Other payment selects cash, else a method beside balance.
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

                    // Cash first, then the neighbour of balance.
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
