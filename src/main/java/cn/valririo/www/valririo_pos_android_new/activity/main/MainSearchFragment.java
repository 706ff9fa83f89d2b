/*
 * Runs the main search-mode screen. Keyboard and scanner input in keywordEt becomes product
 * lookups, and the list shows either the sale cart (resultPlus) or a working list of funProducts,
 * chosen by GlobalState.checkoutContext.sellMode, which switchMode changes along with adapters,
 * labels and visible controls. Otto bus handlers receive calculation, sale, customer,
 * product-selection, input, device, print, HTTP and loading events, and most of them read and
 * write the shared checkout context rather than fields of this class. HTTP replies are accepted
 * only for tags built from the fragment's tag and registered with addHandlerTag; this covers paged
 * stock sync, member lookup with attached info and pass-product validation, and payment by scanned
 * code. A successful code payment becomes a ticket on a worker thread in saveTicket, and resetSale
 * then clears the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.customer.ProductStockSync;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CreateCouponTable;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductStockDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.hardware.receipt.CouponPrint;
import cn.valririo.www.hardware.receipt.ProductReceiptJob;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ConnectStateFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintAccordingTimeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.message.PopupMessageCenter;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.AppFragmentPageAdapter;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 首页输入模式查找界面。
 */
public class MainSearchFragment extends BaseFragment {
    @Bind(R.id.search_ib)
    ImageButton searchIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    @Bind(R.id.sale_ls)
    ListView saleLs;
    @Bind(R.id.help_tv)
    TextView helpTv;
    /**
     * Its text depends on the mode: the sale total in modes 1, 2 and 6, "checked/total" in mode 3,
     * and a kinds-and-pieces summary in modes 4, 5, 7 and 9.
     */
    @Bind(R.id.amount_tv)
    AutofitTextView amountTv;

    @Bind(R.id.time_filter_gb_ll)
    LinearLayout timeFilterGbLl;
    @Bind(R.id.time_filter_ll)
    LinearLayout timeFilterLl;
    @Bind(R.id.time_filter_selected_tv)
    TextView timeFilterSelectedTv;
    @Bind(R.id.time_filter_unselect_tv)
    TextView timeFilterUnselectTv;
    @Bind(R.id.print_label_iv)
    ImageView print_label_iv;
    @Bind(R.id.label_print_tv)
    AutofitTextView labelPrintTv;

    @Bind(R.id.clear_btn)
    Button clearBtn;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.label_print_ll)
    RelativeLayout labelPrintLl;
    @Bind(R.id.menu_ll)
    LinearLayout menuLl;
    @Bind(R.id.clear_hang_ll)
    LinearLayout clearHangLl;
    @Bind(R.id.hang_btn)
    Button hangBtn;
    @Bind(R.id.hang_dv)
    View hangDv;

    @Bind(R.id.customer_rl)
    RelativeLayout customerRl;
    @Bind(R.id.customer_iv)
    ImageView customerIv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.customer_name_tv)
    TextView customerNameTv;
    @Bind(R.id.login_tv)
    TextView loginTv;
    @Bind(R.id.customer_detail_ll)
    LinearLayout customerDetailLl;
    @Bind(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @Bind(R.id.customer_point_tv)
    TextView customerPointTv;
    @Bind(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @Bind(R.id.menu_iv)
    ImageView menuIv;

    @Bind(R.id.notice_ll)
    RelativeLayout noticeLl;
    @Bind(R.id.notice_line)
    View noticeLine;
    @Bind(R.id.notice_ib)
    ImageButton noticeIb;
    @Bind(R.id.notice_cnt_tv)
    TextView noticeCntTv;
    @Bind(R.id.net_state_ib)
    ImageButton netStateIb;
    @Bind(R.id.net_state_line)
    View netStateLine;
    @Bind(R.id.no_code_ib)
    ImageButton noCodeIb;
    @Bind(R.id.no_code_line)
    View noCodeLine;
    @Bind(R.id.no_barcode_ib)
    ImageButton noBarcodeIb;
    @Bind(R.id.no_barcode_line)
    View noBarcodeLine;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;
    @Bind(R.id.coupon_tv)
    TextView couponTv;
    @Bind(R.id.coupon_iv)
    ImageView couponIv;

    /**
     * Cart summary block; hidden in modes 3, 7 and 8, and its width is narrowed while the inline
     * quick-cash panel is open.
     */
    @Bind(R.id.cart_rl)
    LinearLayout cartRl;
    @Bind(R.id.tv_jian)
    TextView tvJian;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;

    @Bind(R.id.discount_ll)
    LinearLayout discountLl;

    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.info_qty_tv)
    TextView infoQtyTv;
    @Bind(R.id.tv_kuan)
    TextView tvKuan;
    @Bind(R.id.info_1_tv)
    TextView info1Tv;
    @Bind(R.id.info_2_tv)
    TextView info2Tv;
    @Bind(R.id.info_3_tv)
    TextView info3Tv;
    @Bind(R.id.tv_zone)
    TextView tvZone;

    @Bind(R.id.mode_tv)
    TextView modeTv;
    @Bind(R.id.mode_ll)
    LinearLayout modeLl;
    @Bind(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @Bind(R.id.checkout_action_tv)
    TextView checkoutActionTv;
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;

    @Bind(R.id.next_step_tv)
    TextView nextStepTv;
    @Bind(R.id.mode_no_code_ib)
    ImageButton modeNoCodeIb;
    @Bind(R.id.mode_no_barcode_line)
    View mode_no_barcode_line;
    @Bind(R.id.mode_no_barcode_ib)
    ImageButton mode_no_barcode_ib;

    @Bind(R.id.main_search_bottom_ll)
    LinearLayout mainSearchBottomLl;
    @Bind(R.id.subtotal_tv)
    TextView subtotalTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.discount_price_tv)
    TextView discountPriceTv;
    @Bind(R.id.line_wholesale)
    View lineWholeSale;
    /**
     * The wholesale toggle is visible only in mode 1 with AppSettings.enableMemberCard; its state
     * is persisted through SettingsStore and also drives the checkout button label.
     */
    @Bind(R.id.wholesale_mode_cb)
    CheckBox wholesaleModeCb;
    @Bind(R.id.keyword_ll)
    LinearLayout keyword_ll;
    @Bind(R.id.quick_cash_fl)
    FrameLayout quick_cash_fl;
    @Bind(R.id.quick_cash_dv)
    View quick_cash_dv;

    @Bind(R.id.scan_mode_rl)
    RelativeLayout scan_mode_rl;
    @Bind(R.id.scan_mode_tv)
    TextView scan_mode_tv;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.scan_mode_ib)
    ImageButton scanModeIb;

    /**
     * Side pager holding the login page (index 0) and the full member page (index 1); visible only
     * while AppSettings.enableTakeoutCash is true, and swipe is disabled except shortly after
     * goToCustomerLogin.
     */
    @Bind(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @Bind(R.id.customer_dv)
    View customerDv;

    /**
     * Member and coupon area of the bottom bar; when the side pager is active it stays hidden, so
     * the mode code only shows it when enableTakeoutCash is false.
     */
    @Bind(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl;
    @Bind(R.id.title_rl)
    LinearLayout titleRl;

    /**
     * Payment code captured from a scan. The Enter handler stores a new code only when this is
     * empty, so a second scan during a pending payment is dropped; the loading-event handlers
     * reset it to null when a payment attempt ends.
     */
    private String onlineCode;
    /**
     * Set on every Enter press: true when the trimmed keyword has exactly 18 characters and
     * AppSettings.scaleBaudRate equals one of the two format strings tested there. The
     * direct-payment path on Enter is skipped when it is true, while searchKeyword only allows
     * payment after a failed lookup when it is true.
     */
    boolean isCardCode = false;
    /**
     * 关键字输入框限制输入过滤器
     */
    private InputFilter keywordFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceStr = source.toString();
            LogUtil2.printLong("keywordFilter = " + sourceStr);
            if (sourceStr.equals("=") || sourceStr.equals("+") || sourceStr.equals("-") || sourceStr.equals(" ")) {
                if (sourceStr.equals("+") || sourceStr.equals("=")) {
                    // "+" and "=" are never inserted: they are forwarded to the activity as key
                    // code 157 and the empty return drops the character.
                    getActivity().onKeyDown(157, null);
                    return "";
                } else if (sourceStr.equals("-")) {
                    // "-" becomes key code 156 only when the box is empty; otherwise control falls
                    // through to return source, so a minus can still be typed inside a keyword.
                    if (keywordEt.length() == 0) {
                        getActivity().onKeyDown(156, null);
                        return "";
                    }
                } else if (sourceStr.equals(" ")) {
                    // A space on an empty box starts payment and is dropped; a space after some
                    // text falls through and is kept.
                    if (keywordEt.length() == 0) {
                        ((MainActivity) getActivity()).goToPay();
                        return "";
                    }
                }
            }

            return source;
        }
    };

    /**
     * 搜索出来的产品列表
     */
    private List<SdkProduct> sdkProducts;
    /**
     * Last loading dialog shown for a code payment, its cancel or a deferred ticket save.
     * Callbacks test it for null to decide between posting a LoadingEvent to the dialog and
     * calling onLoadingEvent directly.
     */
    private LoadingDialog loadingDialog;
    /**
     * 页面类型，对应 managerCommFunction
     */
    private int pageType = -1;
    /**
     * Set by refreshSideLayout: true on a wide screen when the side pager is off. When true the
     * no-barcode buttons toggle an inline QuickCashView; when false they open a separate
     * quick-cash screen.
     */
    private boolean quickCashMode = false;

    /**
     * Set by refreshZoneLabel in modes 5 and 9 from a cashier authority check. When true,
     * refreshTotals uses buy price times qty; otherwise sell price times base-unit qty.
     */
    private boolean isBuyPriceMode = false;

    private StringBuilder keywordBuilder = new StringBuilder(32);

    /**
     * switchMode, refreshCart and onStockLoaded null the other adapters before creating one, so at
     * most one of these four is normally set for the current mode. refreshAfterChange, resetSale
     * and refreshSaleList call notifyDataSetChanged on the one matching sellMode without a null
     * check, so that adapter must already exist.
     */
    private SaleProductAdapter saleAdapter;
    private SearchCheckListAdapter scanAdapter;
    private SearchSaleProductAdapter productAdapter;
    private LabelPrintAdapter printAdapter;

    /**
     * Singleton stock table. A fresh sync calls resetTable, then insertStocks for each page, then
     * syncStockToProduct once the last page arrives.
     */
    ProductStockDao stockCache;
    /**
     * Loaded in the constructor from the application context, so it exists before any view is
     * bound; it is replayed on the notice button whenever messages are pending.
     */
    Animation shakeAnimation;

    private SideCustomerLoginFragment sideLoginFragment;
    private SideCustomerFullInfoFragment sideFullInfoFragment;
    /**
     * Input dialog for a trade number when force-completing a payment. An onlinePay success that
     * arrives while it is still added dismisses it and goes straight to saving the ticket.
     */
    private InputDialog tradeNoDialog;
    /**
     * Last page index reported by the side pager listener.
     */
    private int sidePageIndex;
    /**
     * Gate for opening the member detail page. HTTP replies call goToCustomerLogin only while it
     * is true; it is set false when a new member lookup starts and true by bindLoginMember and by
     * the history-ticket reply.
     */
    private boolean customerLoginPending;
    /**
     * Pages for customerSideVp, built in refreshSideLayout; set to null again when the side pager
     * is turned off.
     */
    private List<Fragment> sideFragments;
    private PopupWindow scanModePopup;

    /**
     * Input type captured in onCreateView after setup, so resetKeywordInputType can restore it
     * after clearFocus sets it to 0.
     */
    private int keywordInputType;

    /**
     * Pass products with their usability flag. Null means no pass products were found or member
     * data was cleared; the list is filled either at once with canUse 1 or after the validation
     * reply, and is also copied into sellingData.
     */
    public List<CheckedPassProduct> checkedPassProducts;
    /**
     * Pass products matched from the last attached-info reply, sorted by CustomerApi; the
     * validation reply walks this list to build checkedPassProducts.
     */
    private List<CustomerPassProduct> passProducts;

    /**
     * posState and cart are read from GlobalState.checkoutContext once, in the constructor.
     * calcDiscountBases, getMarkNo and finishSaveTicket use them, while most other code reads
     * GlobalState.checkoutContext directly.
     */
    SellingManager posState;
    SalesSession cart;

    public static MainSearchFragment newInstance() {
        MainSearchFragment restaurantFragment = new MainSearchFragment();

        return restaurantFragment;
    }

    /**
     * Pay method chosen by payOnline, code 11 when the scanned code classifies as alipay and code
     * 13 otherwise. buildPayments reads it, so it must be set before payWithCurrentMethod runs; it
     * keeps its old value if a later search finds no match.
     */
    SdkCustomerPayMethod payMethod = null;
    /**
     * Ticket being saved by the worker thread in saveTicket; onLoadingEvent uses it to print
     * receipts after a deferred online save succeeds.
     */
    TicketUtil payingTicket = null;

    /**
     * Filled by calcDiscountBases and passed to TicketUtil: canDiscountAmount is the cart amount
     * minus cannotDiscountAmount.
     */
    BigDecimal canDiscountAmount = BigDecimal.ZERO;
    BigDecimal cannotDiscountAmount = BigDecimal.ZERO;
    /**
     * Set in saveTicket to a copy of the cart amount, then rounded by roundDiscount before it goes
     * into the ticket.
     */
    BigDecimal discountAmount = BigDecimal.ZERO;

    //构造方法
    public MainSearchFragment() {
        // Field setup happens in the constructor rather than onCreateView, so the stock DAO,
        // animation and checkout references exist even before the view is created.
        stockCache = ProductStockDao.getInstance();
        shakeAnimation = AnimationUtils.loadAnimation(PosApplication.getInstance(), R.anim.shake);
        posState = GlobalState.checkoutContext;
        // cart is the sellingData of the context captured on the line above, not a separate copy.
        cart = posState.sellingData;
    }

    //更新货币符号
    public void refreshCurrencySymbol() {
        // Requires bound views; calling this before onCreateView or after onDestroyView would hit
        // null views.
        symbolTv.setText(Constants.currencySymbol);
    }


    /**
     * -1 means enabled products were not counted yet. switchMode(3) counts them once and reuses
     * the number, shown as "checked/total", for example "12/480".
     */
    private long stockCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main_search, container, false);
        // Binding must precede every view access below; onDestroyView undoes it.
        ButterKnife.bind(this, rootView);

        // Registers this fragment on the bus so the @Subscribe handlers receive events.
        registerBus();
        // 设置货币符号
        symbolTv.setText(Constants.currencySymbol);


        //初始化产品列表点击事件
        saleLs.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.printLong("MainSearchFragment saleLs onItemClick position = " + position);
                // Row taps are routed by sell mode; mode 8 has no branch here, so taps on label
                // rows do nothing through this listener.
                int currentMode = GlobalState.checkoutContext.sellMode;
                if (currentMode == 1
                        || currentMode == 2
                        || currentMode == 6) {
                    // In modes 1, 2 and 6 the list adapter wraps resultPlus, so the row position
                    // indexes it directly.
                    Product product = GlobalState.checkoutContext.sellingData.resultPlus.get(position);
                    ((MainActivity) getActivity()).showConfirmDialogSplitByGroup(product, position);
                }
                // Modes 3, 7 and 4/5/9 list funProducts, so their positions index that list.
                if (currentMode == 3) {
                    ((MainActivity) getActivity()).showCheckInput(GlobalState.checkoutContext.funProducts.get(position), position);
                }
                if (currentMode == 7) {
                    ((MainActivity) getActivity()).showDiscardInput(GlobalState.checkoutContext.funProducts.get(position), position);
                }
                if (currentMode == 5
                        || currentMode == 4
                        || currentMode == 9) {
                    ((MainActivity) getActivity()).showFlowInput(GlobalState.checkoutContext.funProducts.get(position), position);
                }
            }
        });

        //空格键触发结账
        saleLs.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A space pressed while the list has focus acts like the checkout button; the
                // key-up event is not consumed.
                if (keyCode == KeyEvent.KEYCODE_SPACE && event.getAction() == KeyEvent.ACTION_DOWN) {
                    MainSearchFragment.this.onClick(checkoutLl);
                    return true;
                }
                return false;
            }
        });
        // Lets focus enter list rows, needed for keyboard navigation of the cart.
        saleLs.setItemsCanFocus(true);
        //初始化搜索栏
        keywordEt.setFilters(new InputFilter[]{keywordFilter, new InputFilter.LengthFilter(32)});
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While a loading flag is set every key is consumed, so no search starts during a
                // sync.
                if (isLoading) {
                    return true;
                }
                // 160 is the numpad Enter key code, accepted together with DPAD_CENTER and ENTER.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == 160/*KeyEvent.KEYCODE_NUMPAD_ENTER*/) {
                    // Only ACTION_DOWN searches; the matching ACTION_UP also returns true, so the
                    // key is consumed without a second search.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String keyword = keywordEt.getText().toString().trim();
                        // The 18-character check runs first because it decides whether the payment
                        // path just below may run.
                        isCardCode = keyword.length() == 18 && ("FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleBaudRate) || "FFWWWWWEEEEENNNNNC".equals(AppSettings.scaleBaudRate));
                        LogUtil2.printLong("xxx---> keyword == " + keyword);

                        //便利店二维码扫码支付直接调用二维码扫码支付接口付款
                        if (AppSettings.industryIndex == 0
                                && AppSettings.enableTableOpen
                                && GlobalState.checkoutContext.sellingData.resultPlus.size() > 0
                                && !isCardCode
                                && ("alipay".equals(GlobalState.classifyPayCode(keyword)) || "wexin".equals(GlobalState.classifyPayCode(keyword)))) {
                            // Only the first scanned code starts payOnline(30); while one is
                            // pending, further codes are discarded.
                            if (TextUtils.isEmpty(onlineCode)) {
                                onlineCode = keyword;
                                keywordEt.setText("");
                                payOnline(30);
                            } else {
                                keywordEt.setText("");
                            }
                            return true;
                        }

                        // When the context reports the sale as blocked, the key is consumed and
                        // nothing is searched.
                        if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                            return true;
                        }
                        // Quotes, newlines and carriage returns are stripped before searching, for
                        // example a scan of 690123\r\n becomes 690123.
                        keyword = keyword.replace("'", "");
                        keyword = keyword.replace("\"", "");
                        keyword = keyword.replace("\n", "");
                        keyword = keyword.replace("\r", "");
                        // Keywords that StringUtils rejects as invalid show the input-first toast
                        // instead of searching.
                        if (StringUtils.isValidString(keyword)) {
                            searchKeyword(keyword);
                        } else {
                            showToastRes(R.string.input_first);
                        }
                        return true;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The camera scan button appears only when the keyboard utility reports camera scanning
        // and Defaults.enableLogging is false.
        if (!Defaults.enableLogging && KeyboardUtil.supportsCameraScan()) {
            scanModeIb.setVisibility(View.VISIBLE);
        } else {
            scanModeIb.setVisibility(View.GONE);
        }
        customerSideVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil2.printLong("onPageSelected position = " + position);
                // Returning to page 0 (login) drops the current member through resetSideCustomer;
                // a recalculation follows only if a member had been logged in, so member prices
                // are removed from the cart.
                if (position == 0) {
                    boolean haveLoginMember = GlobalState.checkoutContext.sellingData.loginMember != null ? true : false;
                    resetSideCustomer();
                    if (haveLoginMember) {
                        GlobalState.checkoutContext.recalculateDelayed();
                    }
                }
                sidePageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 初始化单据界面
        setPageState(AppSettings.managerCommFunction);

        //重新加载配置类目
        GlobalState.checkoutContext.loadCategories();
        //获取关键字的输入类型
        keywordInputType = keywordEt.getInputType();
        // The scan-mode icon stays activated; only its image and label change with the mode.
        scan_mode_iv.setActivated(true);

        //初始化扫码模式
        if (AppSettings.checkCount == 1) {
            // Flow scan mode is normalised here: a checkCount of 1 is saved again as 1, and any
            // other value is saved and set as 0.
            SettingsStore.saveFlowScanMode(1);
            AppSettings.checkCount = 1;
            scan_mode_iv.setImageResource(R.drawable.search_scan_mode_auto_add);
            scan_mode_tv.setText(R.string.scan_mode_auto_add);
        } else {
            SettingsStore.saveFlowScanMode(0);
            AppSettings.checkCount = 0;
            scan_mode_iv.setImageResource(R.drawable.search_scan_mode_manual);
            scan_mode_tv.setText(R.string.scan_mode_manual);
        }

        // Syncs the wholesale checkbox and button label with the stored setting before its click
        // listener is attached.
        refreshWholesaleMode();
        wholesaleModeCb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already flipped, so xr is the new
                // state.
                boolean xr = wholesaleModeCb.isChecked();
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    // With items in the cart the flip is undone by setting the previous state
                    // back, and the mode is not saved.
                    wholesaleModeCb.setChecked(!xr);
                    showToastRes(R.string.finish_progress_first);
                } else {
                    // Persisted mode and button label change together, wholesale when checked and
                    // pay otherwise.
                    SettingsStore.saveWholesaleMode(xr);
                    if (xr) {
                        showToastRes(R.string.switch_wholesale_mode);
                        checkoutActionTv.setText(R.string.wholesale);
                    } else {
                        showToastRes(R.string.switch_retail_mode);
                        checkoutActionTv.setText(R.string.pay);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * 更新布局，检测会员侧边栏
     */
    public void refreshSideLayout() {
        // Wide-screen test: width/height above 1.59, for example 1920x1080 gives 1.78 and
        // qualifies, while 1024x768 gives 1.33 and does not.
        Point point = KeyboardUtil.getScreenSize(getActivity());
        boolean largerRate = point.x * 1f / point.y > 1.59F;

        // The side pager is turned on only on a wide screen with enableScaleAutoRead, either face
        // support or industryIndex 5, and a managerCommFunction other than 3 or 4; the result is
        // written into the global flag other code reads.
        AppSettings.enableTakeoutCash = largerRate && AppSettings.enableScaleAutoRead
                && (FaceController.isSupportFace() || AppSettings.industryIndex == 5)
                && AppSettings.managerCommFunction != 3
                && AppSettings.managerCommFunction != 4;

        // When on, quickCashMode is forced off; if the pager is already visible nothing is
        // rebuilt, so the fragments keep their state.
        if (AppSettings.enableTakeoutCash) {
            quickCashMode = false;
            if (customerSideVp.getVisibility() == View.VISIBLE) {
                return;
            }
            customerCouponLl.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParms = checkoutLl.getLayoutParams();
            // The checkout block narrows to make room for the side pager.
            layoutParms.width = getDimen(R.dimen.search_mode_checkout_width_mini);
            checkoutLl.setLayoutParams(layoutParms);

            // Side fragments are created lazily and reused when the layout is refreshed again.
            if (sideLoginFragment == null) {
                sideLoginFragment = SideCustomerLoginFragment.newInstance();
            }
            if (sideFullInfoFragment == null) {
                sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
                sideFullInfoFragment.setSelectHeight(getDimen(R.dimen.main_search_bottom_ll_height));
            }

            sideFragments = new ArrayList<>(2);
            sideFragments.add(sideLoginFragment);
            sideFragments.add(sideFullInfoFragment);

            // Uses the child fragment manager, so the side pages belong to this fragment's
            // lifecycle.
            customerSideVp.setAdapter(new AppFragmentPageAdapter(getChildFragmentManager(), sideFragments));
            // Swiping stays off until goToCustomerLogin enables it after its delay.
            customerSideVp.setScrollable(false);

            customerSideVp.setVisibility(View.VISIBLE);
        } else {
            // Without the side pager, quick-cash mode follows screen width alone.
            quickCashMode = largerRate;

            // If the pager is already hidden, no teardown is needed.
            if (customerSideVp.getVisibility() == View.GONE) {
                return;
            }
            // The adapter is cleared before the fragment list so the pager no longer refers to the
            // pages being dropped.
            customerSideVp.setAdapter(null);
            sideFragments.clear();
            sideFragments = null;

            customerSideVp.setVisibility(View.GONE);
            customerCouponLl.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParms = checkoutLl.getLayoutParams();
            // Restores the full checkout width used without the side pager.
            layoutParms.width = getDimen(R.dimen.search_mode_checkout_width);
            checkoutLl.setLayoutParams(layoutParms);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible clears and refocuses the keyword box; becoming hidden pauses the side
        // login preview.
        if (!hidden) {
            LogUtil2.printLong("onHiddenChanged requestFocus");
            resetKeywordInput();
        } else {
            pauseSideLogin();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the preview only when this fragment is the one on screen.
        if (getUserVisibleHint() && !isHidden()) {
            pauseSideLogin();
        }
    }

    private void pauseSideLogin() {
        // sideLoginFragment is non-null here because refreshSideLayout creates it whenever it sets
        // enableTakeoutCash to true.
        if (AppSettings.enableTakeoutCash) {
            sideLoginFragment.hidePreview();
        }
    }

    @Override
    public void onDestroyView() {
        // The global flag is reset before unbinding, so code that checks it afterwards does not
        // reach into the side pages of a destroyed view.
        AppSettings.enableTakeoutCash = false;
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();

        //重置光标的位置
        saleLs.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the list so it runs after layout: counts are refreshed, the last row
                // is selected, the keyword box is reset and the wholesale toggle is resynced.
                refreshNoticeCount();
                saleLs.requestFocusFromTouch();
                // Selecting getCount() - 1 scrolls to the newest item; on an empty list this is
                // -1.
                saleLs.setSelection(saleLs.getCount() - 1);
                //重置键盘
                resetKeywordInput();
                refreshWholesaleMode();
            }
        });

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Pages in the activity call onFragmentResume when this page comes back, so the keyword
        // box is cleared and focused again.
        resetKeywordInput();
    }

    @Override
    public boolean onBackPressed() {

        // Back is handled in order: an open activity menu popup first, then the current child
        // fragment, then the child back stack.
        if (((MainActivity) getActivity()).closeMenuPopupIfShown()) {
            return true;
        }

        //首先看下当前的fragment是否能消化掉返回事件
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return true;
        }

        FragmentManager childFragmentManager = this.getChildFragmentManager();
        int backStackEntryCount = childFragmentManager.getBackStackEntryCount();
        LogUtil2.printLong("BaseActivity backStackEntryCount = " + backStackEntryCount);
        // Pops only when more than one entry exists, so the first child stays; currentFragment is
        // then re-read from the content container.
        if (backStackEntryCount > 1) {

            boolean popResult = childFragmentManager.popBackStackImmediate();
            LogUtil2.printLong("BaseActivity popResult = " + popResult);

            currentFragment = (BaseFragment) childFragmentManager.findFragmentById(R.id.content_ll);
            LogUtil2.printLong("BaseActivity onBackPressed222 currentFragment = " + currentFragment);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 12350 handles two result codes: 9870 only switches to mode 5, while 9871 also
        // moves cancelled products into funProducts.
        if (requestCode == 12350) {

            if (resultCode == 9870) {

                //转为要货模式
                switchMode(5);

                //恢复被取消的单子
            } else if (resultCode == 9871) {

                //转为要货模式
                switchMode(5);

                //把取消列表里的东西添加到单子里
                for (Product p : GlobalState.checkoutContext.sellingData.cancelledProducts) {
                    GlobalState.checkoutContext.funProducts.add(p);
                }
                GlobalState.checkoutContext.sellingData.cancelledProducts.clear();

                // Builds the summary from string resources around the kind count and total
                // quantity, for example 3 kinds and 7 pieces.
                String amountStr = getString(R.string.all_str) + GlobalState.checkoutContext.funProducts.size() + getString(R.string.cnt_kuan) + GlobalState.checkoutContext.getFunProductQty() + getString(R.string.cnt_jian);
                amountTv.setText(amountStr);
                if (GlobalState.checkoutContext.funProducts.size() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        if (requestCode == 12358) {
            // For request 12358 a result code of 0 (RESULT_CANCELED) reopens the QR scanner.
            if (resultCode == 0) {
                openScanQrCode();
            }
            return;
        }

        if (requestCode == 12355) {
            // For request 12355, RESULT_OK (-1) means the customer paid and the sale is reset;
            // RESULT_CANCELED (0) only shows the failure toast.
            if (resultCode == -1) {
                showToastRes(R.string.customer_pay_success);
                resetSale();
            } else if (resultCode == 0) {
                showToastRes(R.string.pay_fail);
            }

            return;
        }

        //按时间打印
        if (requestCode == 1130) {
            // For request 1130, RESULT_OK returns a "date" extra from the time picker.
            if (resultCode == -1) {
                LogUtil2.printLong("searchFragment....PopupLabelPrintAccordingTimeActivity");
                String date = data.getStringExtra("date");

                // A returned value equal to the choose-time label means no time was picked, so the
                // filter returns to its unselected look.
                if (getString(R.string.label_print_choose_time).equalsIgnoreCase(date)) {

                    timeFilterGbLl.setActivated(false);
                    timeFilterUnselectTv.setVisibility(View.VISIBLE);
                    timeFilterSelectedTv.setVisibility(View.GONE);
                } else {
                    timeFilterGbLl.setActivated(true);
                    timeFilterUnselectTv.setVisibility(View.GONE);
                    timeFilterSelectedTv.setVisibility(View.VISIBLE);
                    timeFilterSelectedTv.setText(date + "\n" + getString(R.string.label_print_add_print_list));

                    // The adapter is detached first and a new one is built over funProducts so the
                    // list reflects items added for the chosen time.
                    saleLs.setAdapter(null);
                    printAdapter = new LabelPrintAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                    saleLs.setAdapter(printAdapter);
                }
            }
            return;
        }

        //按数量打印
        if (requestCode == 4399) {
            if (resultCode == -1) {
                // -1 is the default when the extra is missing and shows the generic label instead
                // of a count.
                int num = data.getIntExtra("num", -1);
                print_label_iv.setActivated(true);
                if (num != -1) {
                    labelPrintTv.setText(getString(R.string.label_print_num_show, num));
                } else {
                    labelPrintTv.setText(getString(R.string.label_print_flow_in_num));
                }
            }
            return;
        }

        // For request 6669, RESULT_OK hands the returned "selectedIds" list to the quick-cash
        // view; it assumes that view is open.
        if (requestCode == 6669) {
            if (resultCode == -1) {
                Bundle bundle = data.getExtras();
                ArrayList<String> selectedCategoryUids = bundle.getStringArrayList("selectedIds");
                quickProductView.selectProducts(selectedCategoryUids);
            }
        }
    }

    /**
     * 处理完毕之后重置销售现场，根据不同模式展示不同界面
     */
    public void resetSale() {
        //重置用户基础信息
        customerNameTv.setText("");
        // Member text fields are cleared here; the member data itself goes with
        // clearSellingData(true) below.
        customerBalanceTv.setText("");
        customerPointTv.setText("");
        customerUsePointTv.setText("");

        couponTv.setText("");
        couponTv.setVisibility(View.GONE);
        // Unselecting the coupon icon matches the type-3 sale event that marks coupons as removed.
        couponIv.setSelected(false);

        loginTv.setVisibility(View.VISIBLE);

        // 重置单据数据

        GlobalState.checkoutContext.clearSellingData(true);

        // 重置收银界面
        int currentMode = GlobalState.checkoutContext.sellMode;
        // Sale modes redraw through refreshCart; the other modes disable checkout and refresh
        // their own adapter and counters.
        if (currentMode == 1
                || currentMode == 2
                || currentMode == 6) {
            refreshCart();

            //清空当前界面
            if (currentMode == 6) {
                switchMode(1);
            }

        } else {
            checkoutLl.setEnabled(false);
            clearHangLl.setVisibility(View.GONE);
            if (currentMode == 3) {
                scanAdapter.notifyDataSetChanged();
                // Mode 3 shows "0/stockCount" after reset, for example 0/480.
                amountTv.setText("0/" + stockCount);
            } else if (currentMode == 7) {
                productAdapter.notifyDataSetChanged();
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            } else if (currentMode == 5
                    || currentMode == 4
                    || currentMode == 9) {
                productAdapter.notifyDataSetChanged();
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                // Modes 4, 5 and 9 also zero the bottom quantity and amount through refreshTotals.
                refreshTotals();
                // Mode 9 also drops the chosen label-print count shown on the print button.
                if (currentMode == 9) {
                    print_label_iv.setActivated(false);
                    labelPrintTv.setText(R.string.label_print_name);
                }
            }
        }

        // Hides the clear button if it is still showing.
        if (clearBtn.getVisibility() == View.VISIBLE) {
            clearBtn.setVisibility(View.GONE);
        }
        // With the side pager on, the member side is also reset or paged back.
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            goSideBack();
        }
    }

    /**
     * 根据不同的功能切换客户界面
     * 收银 = 1;
     * 退货 = 2;
     * 商品盘点 = 3;
     * 出库 = 4;
     * 商品要货 = 5;
     * 手工开单 = 6;
     * 商品丢弃 = 7;
     * 标签打印 = 8;
     * 入库 = 9;
     *
     * @param mode
     */
    public void switchMode(int mode) {

        // Mode switch entry. The same mode returns at once, and any items in resultPlus or
        // funProducts block the switch with a toast, so callers must clear the data first.
        LogUtil2.printLong("switchMode currentMode = " + GlobalState.checkoutContext.sellMode);
        LogUtil2.printLong("switchMode mode = " + mode);

        if (GlobalState.checkoutContext.sellMode == mode) {
            return;
        }

        ((MainActivity) getActivity()).clearKeyBuffer();

        // The key buffer in the activity is already cleared at this point even when the switch is
        // refused.
        if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 || GlobalState.checkoutContext.funProducts.size() > 0) {
            showToastRes(R.string.finish_progress_first);
            return;
        }

        // Leaving mode 1 swaps the sale title bar for the mode bar; the mode 1 branch below swaps
        // them back.
        if (GlobalState.checkoutContext.sellMode == 1 && titleRl.getVisibility() == View.VISIBLE) {
            titleRl.setVisibility(View.GONE);
            modeLl.setVisibility(View.VISIBLE);
        }

        // 盘点模式
        if (mode == 3) {
            LogUtil2.printLong("MODE_CHECK");
            // Enabled products are counted only the first time mode 3 is entered; the count is
            // reused afterwards.
            if (stockCount == -1) {
                stockCount = ProductDao.getInstance().countEnabledProducts();
            }

            // With combined categories the scan-mode selector stays hidden and the zero-check
            // title is used.
            if (GlobalState.checkoutContext.isCategoryCombined) {
                modeTv.setText(R.string.menu_product_check_zero);
            } else {
                modeTv.setText(R.string.menu_product_check);
                scan_mode_rl.setVisibility(View.VISIBLE);
                // The selector shows the stored check scan mode: 1 for auto add, anything else for
                // manual.
                if (AppSettings.checkMode == 1) {
                    scan_mode_iv.setImageResource(R.drawable.search_scan_mode_auto_add);
                    scan_mode_tv.setText(R.string.scan_mode_auto_add);
                } else {
                    scan_mode_iv.setImageResource(R.drawable.search_scan_mode_manual);
                    scan_mode_tv.setText(R.string.scan_mode_manual);
                }
            }
            info1Tv.setText("");
            info2Tv.setText(R.string.stock_original);
            info3Tv.setText("");
            infoQtyTv.setText(R.string.stock_change);
            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText("0/" + stockCount);
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.GONE);
            }
            symbolTv.setVisibility(View.GONE);
            cartRl.setVisibility(View.GONE);
            clearHangLl.setVisibility(View.GONE);
            GlobalState.checkoutContext.sellMode = 3;
            // Stock older than 5 * 60 * 1000 ms (300 s) triggers a full resync: the sync state and
            // table are reset, paging restarts from id 0, and the adapter is set later by
            // onStockLoaded.
            if ((System.currentTimeMillis() - ProductStockSync.lastUid) > (5 * 60 * 1000)) {
                showDefaultLoading();
                ProductStockSync.resetStockSync();
                stockCache.resetTable();
                stockLastId = 0;
                fetchStock();
            } else {
                // With recent stock, the check list adapter is set at once instead of waiting for
                // a sync.
                saleAdapter = null;
                productAdapter = null;
                printAdapter = null;
                scanAdapter = new SearchCheckListAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                saleLs.setAdapter(scanAdapter);

                // promptLastCheck is asked only when categories are not combined, the same rule
                // onStockLoaded follows after a sync.
                if (!GlobalState.checkoutContext.isCategoryCombined) {
                    ((MainActivity) getActivity()).promptLastCheck(-999L);
                }
            }
        }
        // 丢弃模式
        if (mode == 7) {
            modeTv.setText(R.string.menu_discard);
            info1Tv.setText("");
            info2Tv.setText(R.string.discard_reason);
            info3Tv.setText("");
            infoQtyTv.setText(R.string.qty);
            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.all_str) + "0" + getString(R.string.cnt_kuan) + "0" + getString(R.string.cnt_jian));
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.GONE);
            }
            timeFilterLl.setVisibility(View.GONE);
            cartRl.setVisibility(View.GONE);
            symbolTv.setVisibility(View.GONE);
            clearHangLl.setVisibility(View.GONE);
            GlobalState.checkoutContext.sellMode = 7;
            // One SearchSaleProductAdapter over funProducts is reused by modes 7, 5, 4 and 9; it
            // is rebuilt only after another mode set it to null.
            if (productAdapter == null) {
                saleAdapter = null;
                scanAdapter = null;
                printAdapter = null;
                productAdapter = new SearchSaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            }
            saleLs.setAdapter(productAdapter);
        }
        // 要货模式
        if (mode == 5) {
            modeTv.setText(R.string.menu_product_request);
            info1Tv.setText("");
            info2Tv.setText(R.string.unit);
            info3Tv.setText("");
            infoQtyTv.setText(R.string.qty);
            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.GONE);
            }
            symbolTv.setVisibility(View.GONE);
            clearHangLl.setVisibility(View.GONE);
            GlobalState.checkoutContext.sellMode = 5;
            // Modes 5, 4 and 9 each start with a fresh external order number from
            // NumberUtil.newUid().
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
            cartRl.setVisibility(View.VISIBLE);
            tvKuan.setText(R.string.cnt_kuan);
            tvJian.setText(R.string.cnt_jian);
            // Sets the amount label and isBuyPriceMode from the cashier's authority before totals
            // are drawn.
            refreshZoneLabel();
            if (productAdapter == null) {
                saleAdapter = null;
                scanAdapter = null;
                printAdapter = null;
                productAdapter = new SearchSaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            }
            saleLs.setAdapter(productAdapter);
        }

        // 全流程出库
        if (mode == 4) {
            modeTv.setText(R.string.menu_product_flow_out);
            info1Tv.setText("");
            info2Tv.setText(R.string.unit);
            info3Tv.setText("");
            infoQtyTv.setText(R.string.qty);
            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.GONE);
            }
            symbolTv.setVisibility(View.GONE);
            GlobalState.checkoutContext.sellMode = 4;
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
            cartRl.setVisibility(View.VISIBLE);
            tvKuan.setText(R.string.cnt_kuan);
            tvJian.setText(R.string.cnt_jian);
            tvZone.setText(R.string.amount);
            // Modes 4 and 9 replace the checkout block with the next-step text and show label
            // printing and scan-mode controls.
            checkoutLl.setVisibility(View.GONE);
            clearHangLl.setVisibility(View.GONE);
            nextStepTv.setVisibility(View.VISIBLE);
            labelPrintLl.setVisibility(View.VISIBLE);
            scan_mode_rl.setVisibility(View.VISIBLE);
            refreshTotals();
            if (productAdapter == null) {
                saleAdapter = null;
                scanAdapter = null;
                printAdapter = null;
                productAdapter = new SearchSaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            }
            saleLs.setAdapter(productAdapter);
        }
        // 全流程订单入库
        if (mode == 9) {
            modeTv.setText(R.string.menu_product_flow_in);
            info1Tv.setText("");
            info2Tv.setText(R.string.unit);
            info3Tv.setText("");
            infoQtyTv.setText(R.string.qty);
            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.GONE);
            }
            symbolTv.setVisibility(View.GONE);
            GlobalState.checkoutContext.sellMode = 9;
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
            cartRl.setVisibility(View.VISIBLE);
            tvKuan.setText(R.string.cnt_kuan);
            tvJian.setText(R.string.cnt_jian);
            refreshZoneLabel();
            checkoutLl.setVisibility(View.GONE);
            nextStepTv.setVisibility(View.VISIBLE);
            labelPrintLl.setVisibility(View.VISIBLE);
            scan_mode_rl.setVisibility(View.VISIBLE);
            clearHangLl.setVisibility(View.GONE);
            refreshTotals();
            // Products held in GlobalState.cachedProducts are moved into the working list on
            // entering mode 9 and the cache is emptied, so they are added once.
            if (GlobalState.cachedProducts.size() > 0) {
                GlobalState.checkoutContext.funProducts.addAll(GlobalState.cachedProducts);
                GlobalState.cachedProducts.clear();
            }
            if (productAdapter == null) {
                saleAdapter = null;
                scanAdapter = null;
                printAdapter = null;
                productAdapter = new SearchSaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            }
            saleLs.setAdapter(productAdapter);
        }

        // 标签打印
        if (mode == 8) {
            modeTv.setText(R.string.menu_label_print);
            info1Tv.setText("");
            // info1Tv is blanked twice; the effect is the same as once.
            info1Tv.setText("");
            info2Tv.setText("");
            info3Tv.setText("");
            infoQtyTv.setText(R.string.qty);
            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText("");
            barcodeTv.setVisibility(View.GONE);
            checkoutLl.setVisibility(View.GONE);
            clearHangLl.setVisibility(View.GONE);
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.GONE);
            }
            symbolTv.setVisibility(View.GONE);
            timeFilterLl.setVisibility(View.VISIBLE);
            cartRl.setVisibility(View.GONE);
            mainSearchBottomLl.setVisibility(View.GONE);
            GlobalState.checkoutContext.sellMode = 8;
            // Label printing uses the same 300 s freshness rule as mode 3, but the print adapter
            // is set right away here as well; onStockLoaded replaces it with a new one after the
            // sync.
            if ((System.currentTimeMillis() - ProductStockSync.lastUid) > (5 * 60 * 1000)) {
                showDefaultLoading();
                ProductStockSync.resetStockSync();
                stockCache.resetTable();
                stockLastId = 0;
                fetchStock();
            }
            if (printAdapter == null) {
                saleAdapter = null;
                scanAdapter = null;
                printAdapter = new LabelPrintAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            }
            saleLs.setAdapter(printAdapter);
        }

        // 退货
        if (mode == 2) {
            LogUtil2.printLong("退货");
            clearHangLl.setVisibility(View.GONE);
            modeTv.setText(R.string.menu_product_back);
            // The refund label depends on GlobalState.isSpecialMode.
            int checkoutActionTextId = GlobalState.isSpecialMode() ? R.string.wholesale_product_refund : R.string.menu_product_back;
            checkoutActionTv.setText(checkoutActionTextId);
            GlobalState.checkoutContext.sellMode = 2;
        }

        //收银
        if (mode == 1) {
            // Mode 1 restores the sale layout only if the title bar was hidden, meaning a non-sale
            // mode had been shown.
            if (titleRl.getVisibility() == View.GONE) {
                modeLl.setVisibility(View.GONE);
                titleRl.setVisibility(View.VISIBLE);
                barcodeTv.setVisibility(View.VISIBLE);
                checkoutLl.setVisibility(View.VISIBLE);

                clearHangLl.setVisibility(View.VISIBLE);
                hangDv.setVisibility(View.GONE);
                hangBtn.setVisibility(View.VISIBLE);
                checkoutLl.setEnabled(false);
                if (!AppSettings.enableTakeoutCash) {
                    customerCouponLl.setVisibility(View.VISIBLE);
                }
                timeFilterLl.setVisibility(View.GONE);
                cartRl.setVisibility(View.VISIBLE);
                mainSearchBottomLl.setVisibility(View.VISIBLE);
                tvKuan.setText(R.string.main_cnt);
                tvJian.setText(R.string.amount);
                tvZone.setText(R.string.benefit_str);
                nextStepTv.setVisibility(View.GONE);
                labelPrintLl.setVisibility(View.GONE);
                scan_mode_rl.setVisibility(View.GONE);

                info1Tv.setText(R.string.price);
                info2Tv.setText(R.string.discount);
                info3Tv.setText(R.string.subtotal);
                infoQtyTv.setText(R.string.qty);
            }
            // In mode 1 the button reads wholesale only when member cards are enabled and the
            // stored mode is wholesale.
            if (AppSettings.enableMemberCard && SettingsStore.isWholesaleMode()) {
                //是批发模式
                checkoutActionTv.setText(R.string.wholesale);
            } else {
                //是零售模式
                checkoutActionTv.setText(R.string.pay);
            }
        }

        // 手工开单
        if (mode == 6) {
            clearHangLl.setVisibility(View.GONE);
            modeTv.setText(R.string.menu_hang_add);
            checkoutActionTv.setText(R.string.hang_add);
            GlobalState.checkoutContext.sellMode = 6;
        }

        // Sale modes share one SaleProductAdapter over resultPlus and a cleared total of 0.00.
        if (mode == 1
                || mode == 2
                || mode == 6) {

            if (saleAdapter == null) {
                scanAdapter = null;
                productAdapter = null;
                printAdapter = null;
                saleAdapter = new SaleProductAdapter(getActivity(), GlobalState.checkoutContext.sellingData.resultPlus);
            }

            saleLs.setAdapter(saleAdapter);
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.VISIBLE);
                customerDv.setVisibility(View.VISIBLE);
            }

            cartRl.setVisibility(View.VISIBLE);
            symbolTv.setVisibility(View.VISIBLE);
            amountTv.setText("0.00");

            if (AppSettings.enableTakeoutCash) {
                // Sale modes enable the side login; other modes show its disabled view after
                // paging back.
                sideLoginFragment.hideDisableView();
            }
            discountLl.setVisibility(View.VISIBLE);
        } else {
            // Leaving the sale modes drops a logged-in member and runs the clear branch of
            // onCustomerEvent so client displays are told too.
            if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                GlobalState.checkoutContext.sellingData.loginMember = null;
                CustomerEvent event = new CustomerEvent();
                event.setType(CustomerEvent.TYPE_CLEAR);
                onCustomerEvent(event);
            }
            if (AppSettings.enableTakeoutCash) {
                goSideBack();
                sideLoginFragment.showDisableView();
            }
            discountLl.setVisibility(View.GONE);
        }

        hideQuickProduct();
        updateNoCodeButtons(mode);

        // Set again after the branches because the mode 1 branch does not assign sellMode itself.
        GlobalState.checkoutContext.sellMode = mode;

        // Clears and refocuses the keyword box for the new mode.
        resetKeywordInput();

    }

    /**
     * 根据currentMode 动态展示无码商品按钮
     *
     * @param currentMode
     */
    private void updateNoCodeButtons(int currentMode) {
        // The no-code and no-barcode buttons appear only in modes 1, 2 and 6.
        if (currentMode == 1 || currentMode == 2 || currentMode == 6) {
            modeNoCodeIb.setVisibility(View.VISIBLE);
            mode_no_barcode_line.setVisibility(View.VISIBLE);
            mode_no_barcode_ib.setVisibility(View.VISIBLE);
        } else {
            modeNoCodeIb.setVisibility(View.GONE);
            mode_no_barcode_line.setVisibility(View.GONE);
            mode_no_barcode_ib.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.search_ib, R.id.clear_btn, R.id.menu_ll, R.id.customer_rl, R.id.hang_btn, R.id.checkout_ll, R.id.help_tv, R.id.clear_ib, R.id.mode_no_code_ib, R.id.no_code_ib, R.id.coupon_ll, R.id.notice_ll, R.id.net_state_ib, R.id.next_step_tv, R.id.mode_no_barcode_ib, R.id.no_barcode_ib, R.id.label_print_ll, R.id.scan_mode_ib, R.id.time_filter_ll, R.id.scan_mode_rl, R.id.mode_tv})
    public void onClick(View v) {
        // Taps within the fast-click window are ignored for every button in this handler.
        if (KeyboardUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {

            //回到模式切换界面
            case R.id.mode_tv:
                //切换模式前，如果是标签打印模式，清除数据
                if (GlobalState.checkoutContext.sellMode == 8) {
                    timeFilterGbLl.setActivated(false);
                    timeFilterUnselectTv.setVisibility(View.VISIBLE);
                    timeFilterSelectedTv.setVisibility(View.GONE);
                    GlobalState.checkoutContext.funProducts.clear();
                    GlobalState.printEvents.clear();
                }
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 || GlobalState.checkoutContext.funProducts.size() > 0) {
                    // In mode 3 without combined categories, pending items are handed to the
                    // activity instead of blocking the switch.
                    if (GlobalState.checkoutContext.sellMode == 3 && !GlobalState.checkoutContext.isCategoryCombined) {
                        ((MainActivity) getActivity()).clearPendingProducts();
                        break;
                    }
                    showToastRes(R.string.finish_progress_first);
                    break;
                }
                switchMode(1);
                break;
            //进入结账
            case R.id.next_step_tv:
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                // Payment opens only when the activity allows switching fragments.
                if (((MainActivity) getActivity()).fragmentSwitchable) {
                    ((MainActivity) getActivity()).goToPay();
                }
                break;
            //结账按钮
            case R.id.checkout_ll:
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                // The checkout button also waits for SellingManager.isPaying to be false, so a
                // second payment is not started while one is running.
                if (((MainActivity) getActivity()).fragmentSwitchable && !SellingManager.isPaying) {
                    ((MainActivity) getActivity()).goToPay();
                }
                break;
            //清空按钮
            case R.id.clear_btn:
                // Nothing happens on an empty list; otherwise the data is cleared through
                // resetSale only after the warning dialog is confirmed.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 || GlobalState.checkoutContext.funProducts.size() > 0) {
                    WarningDialogFragment dialogFragment = WarningDialogFragment.ofResIds(R.string.warning, R.string.clear_product_warning);
                    dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {

                        @Override
                        public void onConfirmCancel() {
                        }

                        @Override
                        public void onResult(Intent data) {
                            //在这里清空单据
                            resetSale();
                        }

                        @Override
                        public void onSkipCancel() {
                        }
                    });

                    dialogFragment.showInFragment(MainSearchFragment.this);
                }
                break;
            //搜索按钮
            case R.id.search_ib:
                // Unlike Enter, this path does not trim or strip quotes and newlines;
                // searchKeyword still escapes special characters.
                String keyword = keywordEt.getText().toString();
                if (!StringUtils.isBlank(keyword)) {
                    searchKeyword(keyword);
                }

                KeyboardUtil.hideSoftInput(keywordEt);
                break;
            case R.id.clear_ib:
                keywordEt.setText("");
                break;
            //问号
            case R.id.help_tv:
                ViewUtils.showToast(((BaseActivity) getActivity()), R.string.help_hint);
                break;
            //标签打印
            case R.id.label_print_ll:
                // Label printing needs at least one item and a configured ProductReceiptJob
                // printer before the count picker opens.
                if (GlobalState.checkoutContext.funProducts.size() <= 0) {
                    showToastRes(R.string.label_print_selected_product);
                } else {
                    if (!PrintService.getInstance().hasPrinter(ProductReceiptJob.class, 0L)) {
                        showToastRes(R.string.set_label_printer_first);
                    } else {
                        Intent intent = new Intent(getActivity(), PopupLabelPrintNumActivity.class);
                        startActivityForResult(intent, 4399);
                    }
                }
                break;
            //没有条码产品
            case R.id.mode_no_barcode_ib:
            case R.id.no_barcode_ib:
                // In quick-cash mode the button toggles an inline panel and narrows the keyword
                // and cart columns; otherwise it opens the separate quick-cash screen.
                if (quickCashMode) {
                    if (quick_cash_fl.getVisibility() == View.GONE) {
                        quick_cash_fl.setVisibility(View.VISIBLE);
                        quick_cash_dv.setVisibility(View.VISIBLE);
                        // The keyword column is resized only when PosApplication.screenScale is
                        // not -1; the cart column is always narrowed.
                        if (PosApplication.screenScale != -1f) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) keyword_ll.getLayoutParams();
                            lp.width = getDimen(R.dimen.main_search_keyword_ll_width_mini);
                            keyword_ll.setLayoutParams(lp);
                        }

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cartRl.getLayoutParams();
                        lp.width = getDimen(R.dimen.main_search_cart_ll_width_mini);
                        cartRl.setLayoutParams(lp);

                        showQuickProduct();
                    } else {
                        hideQuickProduct();
                    }
                } else {
                    ActivityNavigator.openQuickCashProduct(getActivity());
                }
                break;

            //没有码产品
            case R.id.no_code_ib:
            case R.id.mode_no_code_ib:
                // Blocked sales stop here before a no-code product is added.
                if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                    return;
                }
                ((MainActivity) getActivity()).addNoCodeProduct();
                break;
            //会员登录
            case R.id.customer_rl:

                // Tapping the member area opens details for a logged-in member, otherwise the
                // login screen.
                if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                    FragmentNavigator.openCustomerDetail((BaseActivity) getActivity(), GlobalState.checkoutContext.sellingData.loginMember);
                } else {
                    FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                }
                break;
            //挂单
            case R.id.hang_btn:
                // With cart items the button holds the order, unless a held receipt is already
                // loaded, a payment is running or an appointment is attached.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 || GlobalState.checkoutContext.funProducts.size() > 0) {
                    if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                        if (GlobalState.checkoutContext.hasHangReceipt) {
                            showToastRes(R.string.hang_repeat_warn);
                        } else {
                            if (SellingManager.isPaying) {
                                return;
                            }
                            if (GlobalState.checkoutContext.hasAppointment) {
                                showToastRes(R.string.bill_can_not_hold);
                            } else {
                                ((MainActivity) getActivity()).hangOrder();
                            }
                        }
                    }
                } else {
                    // With an empty list in mode 1 it opens held orders or tables for functions 0
                    // and 1 and refreshes the held list for function 3.
                    if (GlobalState.checkoutContext.sellMode == 1) {
                        if (SellingManager.isPaying) {
                            return;
                        }
                        if (GlobalState.checkoutContext.hasAppointment) {
                            showToastRes(R.string.bill_can_not_hold);
                        } else {
                            if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
                                ((MainActivity) getActivity()).openHangOrTable();
                            }
                            if (AppSettings.managerCommFunction == 3) {
                                ((MainActivity) getActivity()).refreshHangList();
                            }
                        }
                    } else {
                        break;

                    }
                }
                break;
            case R.id.notice_ll:
                // Message counts are read per category from the pending-message store.
                int webCount = GlobalState.pendingMessages.getMsgWebOrderCount();
                int flowOrderCount = GlobalState.pendingMessages.getMsgFlowSyncCount();
                int systemCount = GlobalState.pendingMessages.getMsgSystemCount();
                int birthdayCount = GlobalState.pendingMessages.getMsgBirthdayCount();
                int stockCount = GlobalState.pendingMessages.getMsgStockCount();
                int shelfLifeCount = GlobalState.pendingMessages.getMsgShelfLifeCount();
                // msgCount counts categories that have messages, not the messages themselves: 3
                // web orders plus 1 system message gives 2.
                int msgCount = 0;
                if (webCount > 0) {
                    msgCount++;
                }
                if (flowOrderCount > 0) {
                    msgCount++;
                }
                if (systemCount > 0) {
                    msgCount++;
                }
                if (birthdayCount > 0) {
                    msgCount++;
                }
                if (stockCount > 0) {
                    msgCount++;
                }
                if (shelfLifeCount > 0) {
                    msgCount++;
                }

                // More than one category opens the message popup; a single category goes straight
                // to its own screen, and web orders do so only in function 0.
                if (msgCount > 1) {
                    PopupMessageCenter pop = new PopupMessageCenter(getActivity());
                    pop.showAsDropDown(noticeIb);
                } else if (webCount > 0 && AppSettings.managerCommFunction == 0) {
                    ((MainActivity) getActivity()).showTakeOutOrder();
                } else if (flowOrderCount > 0) {
                    ((MainActivity) getActivity()).openFlowSyncList();
                } else if (systemCount > 0 || birthdayCount > 0 || stockCount > 0 || shelfLifeCount > 0) {
                    ((MainActivity) getActivity()).openMessageCenter();
                } else {
                    showToastRes(R.string.no_notifies);
                }
                break;
            //查看网络状态
            case R.id.net_state_ib:
                // The connection-state page is added on top through the activity.
                ConnectStateFragment connectStateFragment = ConnectStateFragment.newInstance();
                ((BaseActivity) getActivity()).addFragment(connectStateFragment);
                break;
            //优惠券
            case R.id.coupon_ll:
                FragmentNavigator.openCouponSelect((BaseActivity) getActivity());
                break;
            //查看设置
            case R.id.menu_ll:
                // The settings menu is blocked while the cart has items.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    showToastRes(R.string.selling_warning);
                } else {
                    ((MainActivity) getActivity()).showMenuPopup();
                }
                break;
            case R.id.scan_mode_ib:
                openScanQrCode();
                break;
            //扫码模式选择
            case R.id.scan_mode_rl:
                showScanModePopup(scan_mode_rl);
                break;
            case R.id.time_filter_ll:
                Intent intent = new Intent(getActivity(), PopupLabelPrintAccordingTimeActivity.class);
                startActivityForResult(intent, 1130);
                break;
        }
    }

    /**
     * 打开二维码扫码
     */
    private void openScanQrCode() {
        // With the side pager on, the camera is kept by face detection, so only a toast is shown.
        if (AppSettings.enableTakeoutCash) {
            showToastRes(R.string.face_detect_lock_camera);
        } else {
            // 跳转到二维码扫一扫界面
            SearchQrCodeFragment searchQrCodeFragment = SearchQrCodeFragment.newInstance(0);
            ((BaseActivity) getActivity()).addFragment(searchQrCodeFragment);
        }
    }

    /**
     * 显示快速收银
     */
    private void showQuickProduct() {
        // A new QuickCashView is built on each open; its callbacks add a one-piece product to the
        // cart or open a search screen for a product list.
        quickProductView = new QuickCashView(getActivity());
        quickProductView.setQuickProductInterface(new ProductListView() {

            @Override
            public void close() {
                hideQuickProduct();
            }

            @Override
            public void setProducts(List<? extends SdkProduct> sdkProducts) {
                ActivityNavigator.openQuickCashSearchFromFragment(MainSearchFragment.this, sdkProducts);
            }

            @Override
            public int getProductCount() {
                return 2;
            }

            @Override
            public void showProduct(SdkProduct sdkProduct) {
                // Products picked in the quick view go in with quantity 1 through the checkout
                // context.
                Product p = new Product(sdkProduct, BigDecimal.ONE);
                GlobalState.checkoutContext.addProduct(p);
                showToastRes(R.string.added_cart);
            }

            @Override
            public int getAddItemCount() {
                return ViewUtils.getColor(R.color.transparent);
            }
        });

        // The previous view is removed before adding the new one so the panel holds one view.
        quick_cash_fl.removeAllViews();
        quick_cash_fl.addView(quickProductView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        quickProductView.init();
    }


    private QuickCashView quickProductView;

    /**
     * 隐藏快速收银
     */
    private void hideQuickProduct() {
        // The divider's visibility serves as the open flag; when it is already hidden nothing is
        // changed.
        if (quick_cash_dv.getVisibility() == View.VISIBLE) {
            quick_cash_dv.setVisibility(View.GONE);
            quick_cash_fl.setVisibility(View.GONE);
            quick_cash_fl.removeAllViews();

            if (PosApplication.screenScale != -1f) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) keyword_ll.getLayoutParams();
                lp.width = getDimen(R.dimen.main_search_keyword_ll_width);
                keyword_ll.setLayoutParams(lp);
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cartRl.getLayoutParams();
            lp.width = getDimen(R.dimen.main_search_cart_ll_width);
            cartRl.setLayoutParams(lp);
        }
    }

    private void clearKeywordInput() {
        // Empties keywordBuilder and the text box together.
        if (keywordBuilder.length() > 0) {
            keywordBuilder.delete(0, keywordBuilder.length());
        }
        keywordEt.setText("");
    }

    /**
     * 根据关键字搜索商品并进行之后的操作
     *
     * @param keyword
     */
    public void searchKeyword(String keyword) {

        // Search flow: escape the keyword, query by sell mode, then branch on hit count. No hit
        // goes to the scale barcode, a payment code, product creation or not-found; one hit checks
        // stock and adds; several hits open a picker.
        LogUtil2.printLong("searchKeywords keyword = " + keyword);

        ProductDao productDao = ProductDao.getInstance();
        // Special characters are escaped before the DAO query.
        keyword = StringUtils.escapeSpecialChars(keyword);
        // The search depends on sellMode, so the same keyword can match different products in
        // different modes.
        sdkProducts = productDao.searchProductsForSale(keyword, 0, 0, GlobalState.checkoutContext.sellMode);
        if (sdkProducts.size() == 0) {
            // A scale barcode that the activity handles ends the search here.
            if (((MainActivity) getActivity()).handleScaleBarcode(keyword)) {

            } else {
                //便利店二维码扫码支付直接调用二维码扫码支付接口付款
                if (isCardCode && AppSettings.industryIndex == 0
                        && AppSettings.enableTableOpen
                        && GlobalState.checkoutContext.sellingData.resultPlus.size() > 0
                        && ("alipay".equals(GlobalState.classifyPayCode(keyword)) || "wexin".equals(GlobalState.classifyPayCode(keyword)))) {
                    // The code is read again from the text box, not from the escaped keyword.
                    onlineCode = keywordEt.getText().toString().trim();
                    payOnline(30);
                    isCardCode = false;
                    clearKeywordInput();
                    return;
                }

                // For industryIndex 0 with enableTableOpen an unknown code opens product creation;
                // otherwise a not-found message is shown. The box is cleared either way.
                if (AppSettings.industryIndex == 0 && AppSettings.enableTableOpen) {
                    ((MainActivity) getActivity()).openProductAdd(keyword);
                    clearKeywordInput();
                } else {
                    ((MainActivity) getActivity()).showProductNotFound(keyword);
                    clearKeywordInput();
                }
            }
            return;
        }

        if (sdkProducts.size() == 1) {
            SdkProduct sdkProduct = sdkProducts.get(0);

            // The product is added with its minimum sell quantity, for example 0.5 for a product
            // sold in halves.
            Product p = new Product(sdkProduct, sdkProduct.getSellMiniQty());
            // Without stock, weighing categories open the detail form with quantity 1; other
            // products try deductFromCaseProduct and show a stock toast if that fails.
            if (!GlobalState.checkoutContext.hasStock(sdkProduct, sdkProduct.getSellMiniQty())) {
                List cates = CateDao.getInstance().queryCates("productUid=?", new String[]{"" + sdkProduct.getUid()});
                if (ListUtil.isNotEmpty(cates) && ((SyncCate) cates.get(0)).getIsWeighing() == 1) {
                    ProductDetailFragment form = ProductDetailFragment.newInstance(new Product(sdkProduct, BigDecimal.ONE), -1);
                    form.setComboType(0);
                    ((BaseActivity) getActivity()).addFragment(form);
                } else if (!((MainActivity) getActivity()).deductFromCaseProduct(new Product(sdkProduct, BigDecimal.ONE), -1, BigDecimal.ONE)) {
                    showToastRes(R.string.stock_not_enough);
                }
            } else {
                ((MainActivity) getActivity()).handleProductClick(p, true);
            }
            return;
        } else {
            ((MainActivity) getActivity()).showProductSelect(keyword, sdkProducts);
        }
    }

    /**
     * Searches whatever is in the box, without trimming.
     */
    public void searchCurrentKeyword() {
        searchKeyword(keywordEt.getText().toString());
    }

    /**
     * Clears, focuses and places the cursor at the start of the keyword box.
     */
    private void resetKeywordInput() {
        keywordEt.setText("");
        keywordEt.requestFocus();
        keywordEt.setSelection(0);
        keywordEt.requestFocus();
        LogUtil2.printLong("keywordEtRequestFocus");
    }

    /**
     * 零售和批发模式转换
     */
    public void refreshWholesaleMode() {
        // The wholesale toggle shows only in mode 1 with member cards enabled; otherwise it and
        // its divider are hidden.
        if (AppSettings.enableMemberCard && GlobalState.checkoutContext.sellMode == 1) {
            wholesaleModeCb.setVisibility(View.VISIBLE);
            lineWholeSale.setVisibility(View.VISIBLE);

            wholesaleModeCb.setChecked(SettingsStore.isWholesaleMode());
            if (SettingsStore.isWholesaleMode()) {
                checkoutActionTv.setText(R.string.wholesale);
            } else {
                checkoutActionTv.setText(R.string.pay);
            }

        } else {
            wholesaleModeCb.setVisibility(View.GONE);
            lineWholeSale.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新购物车
     */
    private void refreshCart() {
        // Redraws the sale footer and list from sellingData: amount, pending quantity, original
        // subtotal and discount.
        SalesSession data = GlobalState.checkoutContext.sellingData;
        amountTv.setText(NumberUtil.format(data.amount));
        qtyTv.setText(NumberUtil.format(data.pendingAmount));

        // Original amount is sell price times qty plus each tag's original value times qty, for
        // example price 10, qty 2 and a tag of 1 gives 22.
        BigDecimal originalAmount = BigDecimal.ZERO;
        for (Product o : data.resultPlus) {
            BigDecimal qty = o.getQty();
            originalAmount = originalAmount.add(o.getSdkProduct().getSellPrice().multiply(qty));

            List<SdkProductAttribute> tags = o.getTags();
            if (tags != null && tags.size() > 0) {
                for (SdkProductAttribute tag : tags) {
                    originalAmount = originalAmount.add(NumberUtil.parseDecimal(tag.getOriginalAttributeValue()).multiply(qty));
                }
            }
        }

        subtotalTv.setText(NumberUtil.format(originalAmount));

        // Discount shown is original minus the calculated amount, for example 22 - 20 = 2.
        discountTv.setText(NumberUtil.format(originalAmount.subtract(data.amount)));

        // A new sale adapter is built on every refresh so the list reflects the replaced
        // resultPlus contents.
        scanAdapter = null;
        productAdapter = null;
        printAdapter = null;
        saleAdapter = new SaleProductAdapter(getActivity(), GlobalState.checkoutContext.sellingData.resultPlus);
        saleLs.setAdapter(saleAdapter);
        clearHangLl.setVisibility(View.VISIBLE);

        //有商品的时候
        if (data.resultPlus.size() > 0) {
            // With items, checkout and clear are enabled; the hold button shows only in mode 1
            // with function 0 and not in wholesale mode.
            checkoutLl.setEnabled(true);
            clearBtn.setVisibility(View.VISIBLE);
            boolean xrMode = AppSettings.enableMemberCard && wholesaleModeCb.isChecked();
            if (GlobalState.checkoutContext.sellMode == 1 && (AppSettings.managerCommFunction == 0) && !xrMode) {
                //显示挂单按钮
                hangDv.setVisibility(View.VISIBLE);
                hangBtn.setVisibility(View.VISIBLE);
                hangBtn.setText(R.string.hang);
            } else {
                hangDv.setVisibility(View.GONE);
                hangBtn.setVisibility(View.GONE);
            }
        }
        // 没有商品的时候
        else {
            checkoutLl.setEnabled(false);
            clearBtn.setVisibility(View.GONE);
            hangDv.setVisibility(View.GONE);
            // With an empty cart, mode 1 turns the hold button into the fetch-held-order button.
            if (GlobalState.checkoutContext.sellMode == 1) {
                hangBtn.setVisibility(View.VISIBLE);
                hangBtn.setText(R.string.get_hang);
            } else {
                hangBtn.setVisibility(View.GONE);
            }
        }

        // Focus and scroll are posted only when visible, so a hidden fragment does not take focus.
        if (isVisible()) {
            LogUtil2.printLong("MSF keywordEtRequestFocus");
            saleLs.post(new Runnable() {
                @Override
                public void run() {
                    saleLs.requestFocusFromTouch();
                    saleLs.setSelection(saleLs.getCount() - 1);
                    //重置键盘
                    resetKeywordInput();
                }
            });
        }

        // 客显 ：商品单价
        if (GlobalState.checkoutContext.currentProduct != null) {
            // The customer LED shows the unit price of the current product.
            LedHelper.showSellingData("s1", NumberUtil.format(GlobalState.checkoutContext.currentProduct.getSdkProduct().getSellPrice()));
        }
    }

    /**
     * 监听单据的计算事件，刷新购物车
     *
     * @param caculateEvent
     */
    @Subscribe
    public void refrushResult(CaculateEvent caculateEvent) {
        // Calculation results are ignored in mode 3; in other modes the results replace both
        // products and resultPlus.
        if (GlobalState.checkoutContext.sellMode != 3) {
            List<Product> resultPlus = caculateEvent.getResultPlus();
            if (resultPlus != null) {
                GlobalState.checkoutContext.sellingData.products.clear();
                GlobalState.checkoutContext.sellingData.products.addAll(resultPlus);
                GlobalState.checkoutContext.sellingData.resultPlus.clear();
                GlobalState.checkoutContext.sellingData.resultPlus.addAll(resultPlus);

                // A held or hang ticket whose items are all gone loses its flags; a held receipt
                // then resets the whole sale.
                if (GlobalState.checkoutContext.isHangTicket && ListUtil.isEmpty(GlobalState.checkoutContext.sellingData.products)) {
                    GlobalState.checkoutContext.isHangTicket = false;
                }
                if (GlobalState.checkoutContext.hasHangReceipt && ListUtil.isEmpty(GlobalState.checkoutContext.sellingData.products)) {
                    //如果当前全部单据都去掉了，就自动重置
                    GlobalState.checkoutContext.hasHangReceipt = false;
                    GlobalState.checkoutContext.hangReceipts = null;
                    resetSale();
                }
                //刷新产品列表
                refreshCart();

                // Type 19 RefreshEvent tells other listeners the cart changed.
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);
            }

            // 客显
            SellingManager.notifyClientDisplay();
            ((MainActivity)getActivity()).showPassProductUseDialog();

            // A checkout waiting on this calculation clears its flag and opens payment.
            if(((MainActivity)getActivity()).adVisible) {
                ((MainActivity)getActivity()).adVisible = false;
                ((MainActivity)getActivity()).showPayment();
            }
        }
    }

    @Subscribe
    public void onSaleEvent(SaleEvent event) {
        // Sale events: 0, 1 and 5 reset (5 also returns to mode 1), 2 and 3 set or clear the
        // coupon icon and recalculate, 4 refreshes mode counters, and 6 stores and prints a
        // pending coupon.
        int eventType = event.getType();
        if (eventType == 0) {
            resetSale();
        } else if (eventType == 2) {
            couponIv.setSelected(true);
            GlobalState.checkoutContext.recalculateDelayed();
        } else if (eventType == 3) {
            couponIv.setSelected(false);
            GlobalState.checkoutContext.recalculateDelayed();
        } else if (eventType == 4) {
            //刷新总金额数量
            int refreshCurrentMode = GlobalState.checkoutContext.sellMode;
            if (refreshCurrentMode == 3) {
                // Mode 3 counter is items checked over enabled products, for example 5/480.
                amountTv.setText(GlobalState.checkoutContext.funProducts.size() + "/" + stockCount);
            } else if (refreshCurrentMode == 7) {
                amountTv.setText(getString(R.string.subtotal_info, GlobalState.checkoutContext.funProducts.size(), "" + GlobalState.checkoutContext.getFunProductQty()));
            } else if (refreshCurrentMode == 5
                    || refreshCurrentMode == 4
                    || refreshCurrentMode == 9) {
                amountTv.setText(getString(R.string.subtotal_info, GlobalState.checkoutContext.funProducts.size(), "" + GlobalState.checkoutContext.getFunProductQty()));
                refreshTotals();
            }
        } else if (eventType == 5) {
            resetSale();
            switchMode(1);
        } else if (eventType == 1) {
            resetSale();
        } else if (eventType == 6 && GlobalState.saleSession.pendingCoupon != null) {
            // The pending coupon is saved with send state 0, printed, and then the sale session is
            // reset so it is issued once.
            SdkCreateCoupon coupon = new SdkCreateCoupon();
            coupon.setCode(GlobalState.saleSession.pendingCoupon.getCode());
            coupon.setTicketUid(GlobalState.saleSession.ticketUid);
            coupon.setCustomerUid(GlobalState.saleSession.customerUid);
            coupon.setPromotionCouponUid(GlobalState.saleSession.pendingCoupon.getPromotionCoupon().getUid());
            coupon.setSendState(0);

            CreateCouponTable.getInstance().insertCoupon(coupon);

            // 打印优惠券
            PrintService.getInstance().print(new CouponPrint(GlobalState.saleSession.pendingCoupon));

            // 销毁
            GlobalState.resetSaleSession();
        }
    }

    private void showLoginCustomer(SdkCustomer customer) {
        // Balances whose formatted text is longer than 6 characters show the raw amount without
        // the label template, for example 12345.67, so the text still fits.
        customerNameTv.setText(ViewUtils.getString(R.string.name) + ": " + customer.getName());
        if (NumberUtil.format(customer.getMoney()).length() > 6) {
            customerBalanceTv.setText(Constants.currencySymbol + NumberUtil.format(customer.getMoney()));
        } else {
            customerBalanceTv.setText(ViewUtils.getString(R.string.main_customer_balance, Constants.currencySymbol + NumberUtil.format(customer.getMoney())));
        }
        customerPointTv.setText(ViewUtils.getString(R.string.main_customer_point, NumberUtil.format(customer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");
        // Member prices are turned on, and the discount comes from the member's category when it
        // has a non-zero uid, otherwise from the member.
        GlobalState.checkoutContext.sellingData.customerPriceEnabled = true;
        if (GlobalState.checkoutContext.sellingData.loginMember != null) {
            SdkCustomerCategory category = GlobalState.checkoutContext.sellingData.loginMember.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0L) {
                GlobalState.checkoutContext.sellingData.customerDiscount = category.getDiscount();
            } else {
                GlobalState.checkoutContext.sellingData.customerDiscount = GlobalState.checkoutContext.sellingData.loginMember.getDiscount();
            }
        } else {
            GlobalState.checkoutContext.sellingData.customerDiscount = BigDecimal.ZERO;
        }
        ((MainActivity) getActivity()).checkPointExProducts();
        // A delayed recalculation applies the member discount to the cart.
        GlobalState.checkoutContext.recalculateDelayed();
    }

    public void showCustomerInfo(SdkCustomer customer) {
        // Shows name, balance and points only; unlike showLoginCustomer it changes no discount and
        // starts no recalculation.
        loginTv.setVisibility(View.GONE);
        customerNameTv.setText(ViewUtils.getString(R.string.name) + ": " + customer.getName());
        customerBalanceTv.setText(ViewUtils.getString(R.string.main_customer_balance, Constants.currencySymbol + NumberUtil.format(customer.getMoney())));
        customerPointTv.setText(ViewUtils.getString(R.string.main_customer_point, NumberUtil.format(customer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // After the type-specific branch, every event also sends a customer event to the client
        // display, with member data for login and refresh and null for logout and clear.
        int eventType = customerEvent.getType();

        if (eventType == CustomerEvent.TYPE_LOGIN) {
            // With the side pager on, login binds the member to the side session unless it is
            // already bound while page 1 is shown, then returns before the bottom-bar update.
            if (AppSettings.enableTakeoutCash) {
                if (customerSideVp.getCurrentItem() == 1) {
                    //左侧session处理
                    if (!GlobalState.checkoutContext.sellingData.loginMember.equals(GlobalState.checkoutContext.sellingData.customer)) {
                        bindLoginMember();
                    }
                    sideFullInfoFragment.performSelect();
                } else {
                    bindLoginMember();
                }
                return;
            }
            SdkCustomer customer = GlobalState.checkoutContext.sellingData.loginMember;

            // The coupon badge shows the attached coupon count and is hidden at 0.
            int attachedCoupons = 0;
            if (GlobalState.checkoutContext.sellingData.customerCoupons != null) {
                attachedCoupons = GlobalState.checkoutContext.sellingData.customerCoupons.size();
            }

            if (attachedCoupons > 0) {
                couponTv.setText("" + attachedCoupons);
                couponTv.setVisibility(View.VISIBLE);
            } else {
                couponTv.setText("" + attachedCoupons);
                couponTv.setVisibility(View.GONE);
            }

            loginTv.setVisibility(View.GONE);
            showLoginCustomer(customer);
        } else if (eventType == CustomerEvent.TYPE_LOGOUT) {
            // Logout with the side pager only refreshes page 1, if shown, and skips the
            // recalculation below.
            if (AppSettings.enableTakeoutCash) {
                if (customerSideVp.getCurrentItem() == 1) {
                    sideFullInfoFragment.performSelect();
                }
                return;
            }

            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");

            couponTv.setText("");
            couponTv.setVisibility(View.GONE);
            loginTv.setVisibility(View.VISIBLE);
            GlobalState.checkoutContext.recalculateDelayed();
        } else if (eventType == CustomerEvent.TYPE_REFRUSH) {
            // On refresh, an equal member object replaces the stored one so changed level or
            // balance show through.
            SdkCustomer catcheCustomer = customerEvent.getSdkCustomer();
            if (GlobalState.checkoutContext.sellingData.loginMember != null) {

                //处理会员信息更改时，会员等级变化的逻辑
                if (GlobalState.checkoutContext.sellingData.loginMember.equals(catcheCustomer)) {
                    GlobalState.checkoutContext.sellingData.loginMember = catcheCustomer;
                }
                showLoginCustomer(GlobalState.checkoutContext.sellingData.loginMember);
            }
            // The side session customer is updated the same way and its photo reloaded when page 1
            // is shown.
            if (GlobalState.checkoutContext.sellingData.customer != null && GlobalState.checkoutContext.sellingData.customer.equals(catcheCustomer)) {
                GlobalState.checkoutContext.sellingData.customer = catcheCustomer;

                if (customerSideVp.getCurrentItem() == 1) {
                    sideFullInfoFragment.loadPhoto(catcheCustomer);
                }
            }
        }

        //会员的客显事件
        ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CUSTOMER);
        // TYPE_CLEAR reaches here without a branch above, so it only sends the cleared customer to
        // the displays.
        if (eventType == CustomerEvent.TYPE_LOGOUT || eventType == CustomerEvent.TYPE_CLEAR) {
            event.setCDCustomer(null);
        } else if (eventType == CustomerEvent.TYPE_LOGIN || eventType == CustomerEvent.TYPE_REFRUSH) {
            SdkCustomer customer = GlobalState.checkoutContext.sellingData.loginMember;
            if (customer != null) {
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(customer.getUid());
                cdCustomer.setName(customer.getName());
                cdCustomer.setMoney(customer.getMoney());
                cdCustomer.setPoint(customer.getPoint());
                cdCustomer.setNumber(customer.getNumber());
                event.setCDCustomer(cdCustomer);
            }
        }
        // The event goes to the bus only on API 17 and above; the client display service is
        // offered it on all versions.
        if (Build.VERSION.SDK_INT >= 17) {
            BusProvider.getInstance().post(event);
        }

        ClientDisplayClient.offerClientDisplayEvent(event);
    }

    /**
     * 绑定当前登录会员并进入会员详情
     */
    private void bindLoginMember() {
        // Marks the login as pending, drops the last ticket and copies the login member to the
        // side session before opening detail.
        customerLoginPending = true;
        GlobalState.checkoutContext.sellingData.latestTicket = null;
        GlobalState.checkoutContext.sellingData.customer = GlobalState.checkoutContext.sellingData.loginMember;
        goToCustomerLogin();
    }

    /**
     * 处理产品选择事件
     *
     * @param event
     */
    @Subscribe
    public void setProductSelectEvent(ProductSelectedEvent event) {
        // In sale modes selection goes to the activity; in other modes it edits funProducts by
        // event type: 0 opens input, -1 removes, 1 adds or replaces, 3 adds to the cart.
        int currentMode = GlobalState.checkoutContext.sellMode;

        int eventType = event.getType();
        int eventProductPos = event.getPosition();
        Product eventProduct = event.getProduct();

        // A null product only clears payable amount and extra charge.
        if (eventProduct == null) {
            GlobalState.checkoutContext.sellingData.payableAmount = null;
            GlobalState.checkoutContext.sellingData.extraCharge = null;
            return;
        }

        // Other events are ignored while the fragment is not resumed.
        if (!isResumed) {
            return;
        }

        LogUtil2.printLong("event type = " + event.getType() + ", position = " + eventProductPos + ", product = " + eventProduct.getSdkProduct().getName());
        LogUtil2.printLong("getProductUnitName = " + eventProduct.getProductUnitName());
        LogUtil2.printLong("getProductUnitUid = " + eventProduct.getProductUnitUid());
        // 售卖商品
        if (currentMode == 1
                || currentMode == 2
                || currentMode == 6) {
            ((MainActivity) getActivity()).handleProductClick(eventProduct, false);
        }
        // 非售卖模式
        else {

            int index;
            // Position -1 means find the item: the first funProducts entry with the same product
            // and discard reason is used.
            if (eventProductPos == -1) {
                int selectedPosition = -1;
                for (int i = 0; i < GlobalState.checkoutContext.funProducts.size(); i++) {
                    Product o = GlobalState.checkoutContext.funProducts.get(i);
                    if (o.isSameProduct(eventProduct)
                            && o.isDiscardReasonEquals(eventProduct)) {
                        selectedPosition = i;
                        break;
                    }
                }
                index = selectedPosition;
            } else {
                index = eventProductPos;
            }

            if (eventType == 0) {

                // For type 0 the listed instance is edited when found, so its quantity carries
                // over.
                if (index > -1) {
                    eventProduct = GlobalState.checkoutContext.funProducts.get(index);
                }

                // 盘点
                if (currentMode == 3) {
                    if (index == -1) {
                        // New items in mode 3 start at their stock when the cashier holds that
                        // authority, otherwise at zero.
                        if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620456481L)) {
                            eventProduct.setQty(eventProduct.getSdkProduct().getStock());
                        } else {
                            eventProduct.setQty(BigDecimal.ZERO);
                        }
                    }
                    ((MainActivity) getActivity()).showCheckInput(eventProduct, index);

                }
                // 丢弃
                else if (currentMode == 7) {
                    ((MainActivity) getActivity()).showDiscardInput(eventProduct, index);
                }
                // 要货、出库、入库
                else if (currentMode == 5
                        || currentMode == 4
                        || currentMode == 9) {
                    // Modes 4, 5 and 9 add one at once in auto-add mode (checkCount 1) or open the
                    // quantity input in manual mode (0).
                    if (AppSettings.checkCount == 1) {
                        addProductQty(eventProduct, index);
                    } else if (AppSettings.checkCount == 0) {
                        ((MainActivity) getActivity()).showFlowInput(eventProduct, index);
                    }
                }
                // 标签打印
                else if (currentMode == 8) {
                    // Label print clears the quantity so the input starts empty.
                    eventProduct.setQty(null);
                    ((MainActivity) getActivity()).showLabelPrintInput(eventProduct, eventProductPos);
                }


                // Type 0 returns after resetting the box; list changes happen later through the
                // type 1 or -1 events.
                resetKeywordInput();
                return;
            }
            else if (event.getType() == -1) {
                // Removal needs a found index; an unknown product is ignored.
                if (index > -1) {
                    GlobalState.checkoutContext.funProducts.remove(index);
                }
            }
            else if (event.getType() == 1) {
                // Type 1 appends a new item at -1 or replaces the one at index, which is how
                // addProductQty commits.
                if (index == -1) {
                    GlobalState.checkoutContext.funProducts.add(eventProduct);
                } else {
                    GlobalState.checkoutContext.funProducts.set(index, eventProduct);
                }
            }
            else if (event.getType() == 3) {
                // Type 3 adds to the cart when no weigh amount is pending, opening the attribute
                // dialog first if the product has attribute packages.
                Product product = event.getProduct();
                SdkProduct sdkProduct = product.getSdkProduct();
                if (GlobalState.checkoutContext.weighAmount == null) {
                    if (GlobalState.checkoutContext.hasAttributePackages(sdkProduct)) {
                        ((MainActivity) getActivity()).showConfirmDialogSplitByGroup(product, -1);
                    } else {
                        GlobalState.checkoutContext.addProduct(product);
                    }
                } else {
                    GlobalState.checkoutContext.setCustomerInfo(sdkProduct);
                }
            }

            for (Product funProduct : GlobalState.checkoutContext.funProducts) {
                LogUtil2.printLong("funPrduct = " + funProduct.getSdkProduct().getName() + ", qty = " + eventProduct.getQty() + ", unit = " + funProduct.getProductUnitName());
            }

            // Lists and counters are redrawn for the current mode after any change.
            refreshAfterChange(currentMode);
        }

    }

    public void refreshAfterChange(int currentMode) {
        // Clears the box, hides holding controls and enables clear and checkout only when
        // funProducts has items.
        resetKeywordInput();
        clearBtn.setText(R.string.clear);
        hangDv.setVisibility(View.GONE);
        hangBtn.setVisibility(View.GONE);
        if (GlobalState.checkoutContext.funProducts.size() > 0) {
            clearHangLl.setVisibility(View.VISIBLE);
            clearBtn.setVisibility(View.VISIBLE);
            checkoutLl.setEnabled(true);
        } else {
            clearHangLl.setVisibility(View.GONE);
            clearBtn.setVisibility(View.GONE);
            checkoutLl.setEnabled(false);
        }
        if (currentMode == 3) {
            scanAdapter.notifyDataSetChanged();
            // Mode 3 counter shows checked over total, for example 6/480.
            amountTv.setText(GlobalState.checkoutContext.funProducts.size() + "/" + stockCount);
        } else if (currentMode == 7) {
            productAdapter.notifyDataSetChanged();
            amountTv.setText(getString(R.string.all_str) + GlobalState.checkoutContext.funProducts.size() + getString(R.string.cnt_kuan) + GlobalState.checkoutContext.getFunProductQty() + getString(R.string.cnt_jian));
        } else if (currentMode == 5
                || currentMode == 4
                || currentMode == 9) {
            productAdapter.notifyDataSetChanged();
            amountTv.setText(getString(R.string.all_str) + GlobalState.checkoutContext.funProducts.size() + getString(R.string.cnt_kuan) + GlobalState.checkoutContext.getFunProductQty() + getString(R.string.cnt_jian));
            refreshTotals();
        } else if (currentMode == 8) {
            // Label print mode never shows the clear button.
            clearBtn.setVisibility(View.GONE);
            printAdapter.notifyDataSetChanged();
        }
        // Scrolls to the newest row after any change.
        saleLs.setSelection(saleLs.getCount() - 1);
    }

    /**
     * 选定而需要增加选择数量的时候使用
     *
     * @param sdkProduct
     * @param position
     */
    private void addProductQty(Product sdkProduct, int position) {
        // Existing items (position above -1) get one more unit, 3 becoming 4; new items keep their
        // quantity. Both cases post a type 1 event that this fragment then applies.
        if (position > -1) {
            BigDecimal qty = sdkProduct.getQty();
            qty = qty.add(BigDecimal.ONE);
            sdkProduct.setQty(qty);
        }
        ProductSelectedEvent event = new ProductSelectedEvent();
        event.setType(1);
        event.setProduct(sdkProduct);
        event.setPosition(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * 监听设备事件来刷新网络状态
     *
     * @param event
     */
    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        LogUtil2.printLong("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());
        // Events are ignored after a restore flag is set.
        if (isRestored) {
            return;
        }
        //处理重复事件的逻辑,只记录新的状态变化到deviceEvents。
        int oldEventIndex = GlobalState.deviceEvents.indexOf(event);
        if (oldEventIndex > -1) {
            DeviceEvent oldEvent = GlobalState.deviceEvents.get(oldEventIndex);
            if (event.getType() != oldEvent.getType()) {
                GlobalState.deviceEvents.set(oldEventIndex, event);
            }
        } else {
            GlobalState.deviceEvents.add(event);
        }

        // State starts at 1. Device 5 with type 3 gives 3 and stops the scan; device 5 with type
        // 5, or device 0 with type 4, gives 5.
        int newState = 1;
        for (DeviceEvent e : GlobalState.deviceEvents) {
            if (e == null) {
                continue;
            }
            if (e.getDevice() == 5) {
                if (e.getType() == 3) {
                    newState = 3;
                    break;
                }
                if (e.getType() == 5) {
                    newState = 5;
                }
            }
            if (e.getDevice() == 0 && e.getType() == 4) {
                newState = 5;
            }
        }

        // The icon is redrawn only when the state changes.
        if (netState == newState) {
            return;
        }
        netState = newState;

        // Bus events may arrive off the UI thread, so icon updates are posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update once the activity is finishing or the fragment is being
                // removed.
                if (getActivity() == null || getActivity().isFinishing() || isRemoving()) {
                    return;
                }
                if (netState == 1) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.net_state_ok);
                } else if (netState == 5) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.net_state_inner);
                    // One animation object is reused: state 5 blinks every 1000 ms and state 3
                    // every 500 ms, so its duration is reset on each switch.
                    if (netStateAnimation == null) {
                        netStateAnimation = new AlphaAnimation(1.0f, 0.0f);
                        netStateAnimation.setDuration(1000);
                        netStateAnimation.setFillAfter(true);
                        netStateAnimation.setRepeatMode(Animation.REVERSE);
                        netStateAnimation.setRepeatCount(Animation.INFINITE);
                    } else {
                        netStateAnimation.setDuration(1000);
                    }
                    netStateIb.startAnimation(netStateAnimation);
                } else if (netState == 3) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.net_state_offline);
                    if (netStateAnimation == null) {
                        netStateAnimation = new AlphaAnimation(1.0f, 0.0f);
                        netStateAnimation.setDuration(500);
                        netStateAnimation.setFillAfter(true);
                        netStateAnimation.setRepeatMode(Animation.REVERSE);
                        netStateAnimation.setRepeatCount(Animation.INFINITE);
                    } else {
                        netStateAnimation.setDuration(500);
                    }
                    netStateIb.startAnimation(netStateAnimation);
                }
            }
        });
    }

    /**
     * Blink animation for the network icon, created on first use.
     */
    private AlphaAnimation netStateAnimation;
    /**
     * Last drawn network state: 1, 3 or 5.
     */
    private int netState = 1;

    /**
     * Id of the last stock row received; the next page starts after it, and 0 starts from the
     * beginning.
     */
    private int stockLastId = 0;

    /**
     * 开始同步库存信息，一次查询1000
     */
    private void fetchStock() {
        // The keyword box stays disabled during sync; onStockReady or onStockLoaded enables it
        // again.
        keywordEt.setEnabled(false);

        ProductStockSync.fetchStockPage(tag, stockLastId);
        // The reply tag is registered so onHttpRespond accepts the page.
        addHandlerTag(tag + "update-stock");

        LogUtil2.printLong("onHttpRespond 00 data = " + tag + "update-stock");
    }

    /**
     * 处理Otto网络数据到来事件
     *
     * @param data
     */
    @Subscribe
    public void onHttpRespond(final ApiRespondData data) {
        // Replies are handled only for tags this fragment registered; success and failure split by
        // tag and current mode.
        String respondTag = data.getTag();
        LogUtil2.printLong("onHttpRespond tag = " + respondTag);

        if (!handlerTags.contains(respondTag)) {
            return;
        }
        //请求成功的时候的处理
        if (data.isSuccess()) {
            //盘点模式的网络请求
            if (respondTag.equals(tag + "update-stock") && GlobalState.checkoutContext.sellMode == 3) {

                // In mode 3 each page is stored; a full page of 1000 rows requests the next one
                // from its last id.
                ProductStock[] productStocks = (ProductStock[]) data.getResult();
                LogUtil2.printLong("productStocks.size = " + productStocks.length);
                stockCache.insertStocks(productStocks);
                if (productStocks.length == 1000) {
                    stockLastId = productStocks[productStocks.length - 1].getId();
                    fetchStock();
                } else {
                    // A short page ends paging: stock is copied into products, then missing
                    // products are fetched in batches before onStockLoaded.
                    stockCache.syncStockToProduct();

                    // When another uid batch is requested, the reply comes back under the
                    // queryProductsByUids tag and this path stops.
                    if (ProductStockSync.syncNextUidBatch(tag)) {
                        addHandlerTag(tag + "queryProductsByUids");
                        return;
                    }
                    ProductStockSync.resetStockSync();

                    onStockLoaded();
                }

                //标签打印同步库存
            } else if (respondTag.equals(tag + "update-stock") && GlobalState.checkoutContext.sellMode == 8) {

                // Mode 8 pages the same way as mode 3.
                ProductStock[] productStocks = (ProductStock[]) data.getResult();
                LogUtil2.printLong("productStocks.size = " + productStocks.length);
                stockCache.insertStocks(productStocks);
                if (productStocks.length == 1000) {
                    stockLastId = productStocks[productStocks.length - 1].getId();
                    fetchStock();
                } else {
                    stockCache.syncStockToProduct();

                    if (ProductStockSync.syncNextUidBatch(tag)) {
                        addHandlerTag(tag + "queryProductsByUids");
                        return;
                    }
                    ProductStockSync.resetStockSync();

                    onStockLoaded();
                }

                //营业模式查询库存
            } else if (respondTag.equals(tag + "update-stock") && GlobalState.checkoutContext.sellMode == 1) {
                // In mode 1 rows are inserted on a worker thread and the paging decision is posted
                // back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProductStock[] productStocks = (ProductStock[]) data.getResult();
                        LogUtil2.printLong("productStocks.size = " + productStocks.length);
                        stockCache.insertStocks(productStocks);
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (productStocks.length == 1000) {
                                    stockLastId = productStocks[productStocks.length - 1].getId();
                                    fetchStock();
                                } else {
                                    stockCache.syncStockToProduct();

                                    if (ProductStockSync.syncNextUidBatch(tag)) {
                                        addHandlerTag(tag + "queryProductsByUids");
                                        return;
                                    }
                                    ProductStockSync.resetStockSync();

                                    // After syncing in mode 1 the stock table is dropped and the
                                    // store-stock page opens.
                                    EncryptedDbHelper.dropTable("productStocks");
                                    onStockReady();
                                }

                            }
                        });

                    }
                }).start();
                //插入同步的产品
            } else if (respondTag.endsWith("queryProductsByUids")) {
                // Products fetched by uid are inserted; further batches keep paging before
                // finishing.
                SdkProduct[] syncProducts = (SdkProduct[]) data.getResult();
                ProductDao.getInstance().insertProducts(syncProducts, 0, false);

                if (ProductStockSync.syncNextUidBatch(tag)) {
                    return;
                }

                ProductStockSync.resetStockSync();

                // Mode 1 finishes with onStockReady; other modes with onStockLoaded.
                if (GlobalState.checkoutContext.sellMode == 1) {
                    onStockReady();
                } else {
                    onStockLoaded();
                }
                //搜索会员
            } else if (respondTag.equals(tag + "searchCustomers")) {

                hideLoading();
                SdkCustomer customer = (SdkCustomer) data.getResult();
                if (customer != null) {
                    // Disabled members (enable 0) are rejected and all member requests cancelled.
                    if (customer.getEnable() == 0) {
                        showToastRes(R.string.customer_disable);
                        clearCustomerRequests();
                        return;
                    }

                    String expiryDate = customer.getExpiryDate();
                    if (!StringUtils.isBlank(expiryDate)) {
                        // Expiry is compared as text with the current time string, so both must
                        // share one sortable format, for example a date earlier than today sorts
                        // lower.
                        if (expiryDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                            showToastRes(R.string.customer_expired);
                            clearCustomerRequests();
                            return;
                        }
                    }
                    GlobalState.checkoutContext.sellingData.customer = customer;
                    if (GlobalState.checkoutContext.sellingData.customer != null) {
                        // Detail opens from this reply only when tag mappings already arrived and
                        // login is pending.
                        if (GlobalState.checkoutContext.sellingData.customerTagMappings != null
                                && customerLoginPending) {
                            goToCustomerLogin();
                        }
                    } else {
                        clearCustomerRequests();
                    }
                }
                //会员附属信息
            } else if (respondTag.equals(tag + "customerAttachedInfo")) {
                hideLoading();

                CustomerAttachedInfo attachedInfo = (CustomerAttachedInfo) data.getResult();
                List<SyncCustomerPassProduct> syncPassProducts = attachedInfo.getPassProducts();
                // Pass products are saved locally, matched and sorted before checking use limits.
                if (ListUtil.isNotEmpty(syncPassProducts)) {
                    SyncCustomerPassProduct[] passProductsArray = new SyncCustomerPassProduct[syncPassProducts.size()];
                    for (int i = 0; i < syncPassProducts.size(); i++) {
                        SyncCustomerPassProduct customerPassProduct = syncPassProducts.get(i);
                        passProductsArray[i] = customerPassProduct;
                        CustomerPassProductTable.getInstance().save(customerPassProduct);
                    }

                    passProducts = CustomerApi.matchPassProducts(passProductsArray);
                    CustomerApi.sortPassProducts(passProducts);

                    if (GlobalState.checkoutContext.sellingData.customer != null) {
                        // Pass products whose use is limited are sent for validation; without any
                        // limited ones each gets canUse 1 at once.
                        checkedPassProducts = new ArrayList<>(passProducts.size());

                        ArrayList<Long> usageLimitedPassUids = CustomerApi.collectUsageLimitedPassUids(passProducts);
                        if (ListUtil.isNotEmpty(usageLimitedPassUids)) {
                            CustomerApi.validatePassProducts(tag, GlobalState.checkoutContext.sellingData.customer.getUid(), usageLimitedPassUids);
                            addHandlerTag(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        } else {
                            for (CustomerPassProduct passProduct : passProducts) {
                                CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                                checkedPassProduct.setPassProduct(passProduct);
                                checkedPassProduct.setCanUse(1);
                                checkedPassProducts.add(checkedPassProduct);
                            }

                            GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;

                        }
                    }
                } else {
                    // No pass products leaves checkedPassProducts null.
                    checkedPassProducts = null;
                }

                // 购物卡
                List shoppingCards = attachedInfo.getSdkShoppingCards();
                LogUtil2.printLong("sdkShoppingCards.szie = " + shoppingCards);
                // An empty card list is stored as null so sellingData keeps its earlier value.
                if (ListUtil.isNotEmpty(shoppingCards)) {
                    CustomerApi.sortShoppingCards(shoppingCards);
                } else {
                    shoppingCards = null;
                }

                // 优惠券
                List<CustomerCoupon> customerCoupons = attachedInfo.getCustomerCoupons();

                // 宠物
                List<CustomerPets> customerPets = attachedInfo.getCustomerPets();

                // Coupons, pets and cards overwrite sellingData only when present.
                GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;
                if (shoppingCards != null) {
                    GlobalState.checkoutContext.sellingData.sdkShoppingCards = shoppingCards;
                }

                if (customerCoupons != null) {
                    GlobalState.checkoutContext.sellingData.customerCoupons = customerCoupons;
                }

                if (customerPets != null) {
                    GlobalState.checkoutContext.sellingData.customerPets = customerPets;
                }

                List<CustomerTagMapping> tagMappings = attachedInfo.getCustomerTagMappings();
                // Missing tag mappings become an empty list, because null mappings elsewhere mean
                // the attached info has not arrived yet.
                if (tagMappings == null) {
                    tagMappings = new ArrayList<>(0);
                }
                GlobalState.checkoutContext.sellingData.customerTagMappings = tagMappings;
                GlobalState.checkoutContext.sellingData.consumeStatistics = attachedInfo.getConsumeStatistics();

                // Detail opens when login is pending and pass products are resolved: none found,
                // validated, or none needing validation.
                if (GlobalState.checkoutContext.sellingData.customer != null && customerLoginPending && (checkedPassProducts == null || checkedPassProducts.size() > 0 || ListUtil.isEmpty(passProducts))) {

                    goToCustomerLogin();
                }
            } else if (respondTag.endsWith("history_ticket")) {
                hideLoading();
                // The history reply marks login pending and opens detail once the customer and
                // mappings exist.
                customerLoginPending = true;
                GlobalState.checkoutContext.sellingData.latestTicket = (SdkTicketAdd) data.getResult();

                if (GlobalState.checkoutContext.sellingData.customer != null && GlobalState.checkoutContext.sellingData.customerTagMappings != null) {
                    goToCustomerLogin();
                }
            } else if (respondTag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) data.getResult();
                for (CustomerPassProduct passProduct : passProducts) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(passProduct);

                    // Limited products take canUse and count data from the matching validation
                    // row; unlimited ones get canUse 1.
                    if (passProduct.getUsageLimitType() != 0) {
                        for (ValidateCustomerPassProduct validateResult : validateCustomerPassProducts) {
                            if (validateResult.getCustomerPassproductUid() == passProduct.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(validateResult.getCanUse());
                                checkedPassProduct.setCountStartTime(validateResult.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(validateResult.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }

                    checkedPassProducts.add(checkedPassProduct);
                }

                GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;
                if (GlobalState.checkoutContext.sellingData.customer != null && customerLoginPending) {
                    goToCustomerLogin();
                }
            } else if (respondTag.equals(tag + "onlinePay")) {
                // A success is logged; if the trade number dialog is open it is dismissed and the
                // ticket saved at once.
                FileLogger.getInstance().log("在线支付返回成功：" + data.getRaw());

                if (respondTag.equals(tag + "onlinePay") && tradeNoDialog != null && tradeNoDialog.isAdded()) {
                    tradeNoDialog.dismissAllowingStateLoss();
                    payWithCurrentMethod();
                    return;
                }

                // Otherwise the loading dialog receives status 1 with the pay-success message.
                if (loadingDialog != null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(1);
                    event.setMsg(ViewUtils.getString(R.string.pay_success));
                    BusProvider.getInstance().post(event);
                }

            } else if (respondTag.equals(tag + "onlinePayCancel")) {
                // The cancel tag is removed at once so a late duplicate reply is ignored.
                handlerTags.remove(respondTag);

                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) data.getResult();
                LogUtil2.printLong("cancelResult = " + cancelResult);

                LoadingEvent event = new LoadingEvent();
                if (cancelResult != null) {
                    // An already-paid result gives status 3; not paid or no result gives status 1
                    // with the cancelled message.
                    if (cancelResult.isPayed()) {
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

                // When not resumed the event is kept in loadingEvent instead of being posted.
                if (isResumed) {
                    BusProvider.getInstance().post(event);
                } else {
                    loadingEvent = event;
                }

            }
            //请求失败的时候的处理
        } else {
            hideLoading();
            // A failed stock page leaves the mode, returning to mode 1 with a reset sale.
            if (respondTag.equals(tag + "update-stock")) {
                switchMode(1);
                resetSale();
            }

            // Any failed member request cancels the whole member lookup.
            if (respondTag.equals(tag + "searchCustomers") || respondTag.equals(tag + "customerAttachedInfo") || respondTag.equals(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                clearCustomerRequests();
            }

            if (respondTag.endsWith("queryProductsByUids")) {
                ProductStockSync.resetStockSync();
                hideLoading();
            }
            // Without a Volley error the server's message is shown; payment tags get status 2 on
            // the loading dialog.
            if (data.getVolleyError() == null) {

                if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "onlinePayCancel")) {
                    if (respondTag.equals(tag + "onlinePay")) {
                        FileLogger.getInstance().log("在线支付返回失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo + ", " + data.getAllErrorMessage());
                        // A failed payment gets a new external order number, so a retry is not
                        // sent under the failed one.
                        GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
                    }
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(data.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    showToast(data.getAllErrorMessage());
                }

            } else {

                // Network errors dismiss the payment dialog and show a warning dialog, or a toast
                // when not resumed.
                if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "onlinePayCancel")) {
                    if (respondTag.equals(tag + "onlinePay")) {
                        FileLogger.getInstance().log("在线支付返回失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo + ", VolleyError");
                        GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                }

                if (!isResumed) {
                    showToastRes(R.string.net_error_warning);
                } else {
                    NetWarningDialog.newInstance().showInFragment(this);
                }
            }
        }
    }

    /**
     * Ends mode 1 sync: loading hidden, box enabled, sync time stored, and the store-stock page
     * opened.
     */
    private void onStockReady() {
        hideLoading();
        keywordEt.setEnabled(true);
        showToastRes(R.string.get_stock_ok);
        // This timestamp feeds the 300 s freshness check in switchMode and refreshStock.
        ProductStockSync.lastUid = System.currentTimeMillis();

        SearchStoreStockFragment searchStoreStockFragment = SearchStoreStockFragment.newInstance();
        ((BaseActivity) getActivity()).addFragment(searchStoreStockFragment);
    }

    /**
     * Ends a mode 3 or 8 sync by setting that mode's adapter over funProducts and enabling the
     * box.
     */
    private void onStockLoaded() {
        hideLoading();
        showToastRes(R.string.get_stock_ok);
        ProductStockSync.lastUid = System.currentTimeMillis();
        saleAdapter = null;
        productAdapter = null;
        if (GlobalState.checkoutContext.sellMode == 3) {

            printAdapter = null;
            scanAdapter = new SearchCheckListAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            saleLs.setAdapter(scanAdapter);

            if (!GlobalState.checkoutContext.isCategoryCombined) {
                ((MainActivity) getActivity()).promptLastCheck(-999L);
            }
        } else if (GlobalState.checkoutContext.sellMode == 8) {

            scanAdapter = null;
            printAdapter = new LabelPrintAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            saleLs.setAdapter(printAdapter);
        }

        keywordEt.setEnabled(true);
    }

    /**
     * Cancels the three member request tags and clears customer data so a new lookup starts fresh.
     */
    public void clearCustomerRequests() {
        PosApplication.getRequestQueue().cancelAll(tag + "searchCustomers");
        PosApplication.getRequestQueue().cancelAll(tag + "customerAttachedInfo");
        PosApplication.getRequestQueue().cancelAll(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
        checkedPassProducts = null;
        GlobalState.checkoutContext.sellingData.customer = null;
        GlobalState.checkoutContext.sellingData.checkedPassProducts = null;
        GlobalState.checkoutContext.sellingData.customerCoupons = null;
        GlobalState.checkoutContext.sellingData.customerPets = null;
        GlobalState.checkoutContext.sellingData.customerTagMappings = null;

        if (sideLoginFragment != null) {
            sideLoginFragment.showRestartButton();
        }
    }

    /**
     * 监听产品操作事件，重置单据并回到收银模式
     *
     * @param event
     */
    @Subscribe
    public void onProductOperation(ProductOperationEvent event) {
        // A result of 1 for operation types 1, 2 or 4 resets the sale and returns to mode 1.
        int type = event.getType();
        int result = event.getResult();
        if (type == 1 && result == 1) {
            resetSale();
            switchMode(1);
        }
        if (type == 2 && result == 1) {
            resetSale();
            switchMode(1);
        }
        if (type == 4 && result == 1) {
            resetSale();
            switchMode(1);
        }
    }

    /**
     * Writes plain name, balance and points; a null equivalent card balance is set to zero on the
     * customer object.
     */
    private void refreshCustomerInfo(SdkCustomer customer) {
        if (customer != null) {
            LogUtil2.printLong("customer.EquivalentShoppingCardMone = " + customer.getEquivalentShoppingCardMoney());
            if (customer.getEquivalentShoppingCardMoney() == null) {
                customer.setEquivalentShoppingCardMoney(BigDecimal.ZERO);
            }
            customerNameTv.setText(customer.getName());
            customerBalanceTv.setText(NumberUtil.format(customer.getMoney()));
            customerPointTv.setText(NumberUtil.format(customer.getPoint()));
            customerUsePointTv.setText("");
        } else {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        LogUtil2.printLong("MainSearchFragment event = " + event);
        // Input is ignored while hidden, not resumed or loading.
        if (!isVisible() || !isResumed || isLoading) {
            return;
        }

        int eventType = event.getType();
        int eventResultType = event.getResultType();
        String eventData = event.getData();
        if (eventType == 7) {
            if (eventResultType == 0) {
                // Type 7 with result 0 is a barcode: no hit tries the scale barcode, one hit is
                // handled by sell mode, several open a picker.
                List sdkProducts = GlobalState.checkoutContext.searchProducts(eventData, 1);
                LogUtil2.printLong("BarcodeCallback sdkProducts = " + sdkProducts.size());
                if (sdkProducts.size() == 0) {
                    if (((MainActivity) getActivity()).handleScaleBarcode(eventData)) {
                    } else {
                        ((MainActivity) getActivity()).showProductNotFound(eventData);
                    }
                } else if (sdkProducts.size() == 1) {
                    SdkProduct sdkProduct = (SdkProduct) sdkProducts.get(0);
                    Product p = new Product(sdkProduct, sdkProduct.getSellMiniQty());
                    // Modes 1 and 2 add when stock allows, otherwise try deductFromCaseProduct.
                    if (GlobalState.checkoutContext.sellMode == 1 || GlobalState.checkoutContext.sellMode == 2) {
                        if (GlobalState.checkoutContext.hasStockFor(p)) {
                            ((MainActivity) getActivity()).handleProductClick(p, true);
                        } else {
                            if (!((MainActivity) getActivity()).deductFromCaseProduct(p, -1, sdkProduct.getSellMiniQty())) {
                                showToastRes(R.string.stock_not_enough);
                            }
                        }
                    } else if (GlobalState.checkoutContext.sellMode == 5 || GlobalState.checkoutContext.sellMode == 4 || GlobalState.checkoutContext.sellMode == 9) {
                        // Modes 4, 5 and 9 look for the product in the list; with no break the
                        // last match is used.
                        int selectIndex = -1;
                        for (int i = 0; i < GlobalState.checkoutContext.funProducts.size(); i++) {
                            Product funProduct = GlobalState.checkoutContext.funProducts.get(i);
                            if (funProduct.getSdkProduct().equals(sdkProducts.get(0))) {
                                selectIndex = i;
                                p = funProduct;
                            }
                        }

                        // Mode 5 always adds one; modes 4 and 9 add one or open the input by
                        // checkCount.
                        if (GlobalState.checkoutContext.sellMode == 5 || AppSettings.checkCount == 1) {
                            addProductQty(p, selectIndex);
                        } else if (AppSettings.checkCount == 0) {
                            getActivity().onBackPressed();
                            ((MainActivity) getActivity()).showFlowInput(p, selectIndex);
                        }
                    } else if (GlobalState.checkoutContext.sellMode == 8) {
                        // Label print calls the activity's back handling, clears the quantity,
                        // then opens the print input.
                        getActivity().onBackPressed();
                        p.setQty(null);
                        ((MainActivity) getActivity()).showLabelPrintInput(p, -1);
                    } else if (GlobalState.checkoutContext.sellMode == 3 && !GlobalState.checkoutContext.isCategoryCombined) {
                        // Mode 3 auto-add puts the item straight in; manual opens the check input
                        // on the listed item or the new one.
                        if (AppSettings.checkMode == 1) {
                            GlobalState.checkoutContext.addFunProduct(p);
                            refreshAfterChange(GlobalState.checkoutContext.sellMode);
                        } else if (AppSettings.checkMode == 0) {
                            int index = GlobalState.checkoutContext.funProducts.indexOf(p);
                            Product product = (index > -1) ? GlobalState.checkoutContext.funProducts.get(index) : p;
                            ((MainActivity) getActivity()).showCheckInput(product, index);
                        }
                    } else {
                        GlobalState.checkoutContext.addFunProduct(p);
                        refreshAfterChange(GlobalState.checkoutContext.sellMode);
                    }
                } else if (sdkProducts.size() > 1) {
                    ((MainActivity) getActivity()).showProductSelect(eventData, sdkProducts);
                }
            } else if (eventResultType == 1) {
                // Result type 1 looks up held receipts by mark number and merges matches into one
                // before loading.
                HangReceipt searchHangReceipt = new HangReceipt();
                searchHangReceipt.setMarkNO(eventData);
                List<HangReceipt> hangReceipts = ManagerHangReceipt.getSameReceipts(searchHangReceipt);
                if (hangReceipts == null || hangReceipts.size() == 0) {
                    showToast(getString(R.string.hang_num) + eventData + getString(R.string.hang_order_not_exist));
                } else {
                    HangReceipt hangReceipt = ManagerHangReceipt.mergeReceipts(hangReceipts);
                    GlobalState.checkoutContext.hangReceipts = new ArrayList<>();
                    GlobalState.checkoutContext.hangReceipts.add(hangReceipt);
                    ((MainActivity) getActivity()).handleHangReceipts();
                    refreshCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);

                }
            }
        } else if (event.getType() == 8) {

            LogUtil2.printLong("TYPE_CUSTOMER_UID");

            // A customer uid starts a lookup only with the side pager shown, no session customer
            // and login not set to go to detail.
            if (customerSideVp.getVisibility() == View.VISIBLE && !sideLoginFragment.shouldGoToDetail()
                    && GlobalState.checkoutContext.sellingData.customer == null) {
                GlobalState.checkoutContext.sellingData.customer = null;
                GlobalState.checkoutContext.sellingData.consumeStatistics = null;
                GlobalState.checkoutContext.sellingData.latestTicket = null;
                customerLoginPending = false;

                String searchTag = tag + "searchCustomers";
                // The uid must be numeric; Long.parseLong throws NumberFormatException otherwise.
                long customerId = Long.parseLong(event.getData());
                // Three requests start together, for the customer, attached info and the latest
                // ticket; their replies meet in onHttpRespond.
                CustomerApi.queryCustomerByUid("" + customerId, searchTag);
                addHandlerTag(searchTag);

                CustomerApi.queryCustomerAttachedInfo(tag, customerId, true);
                addHandlerTag(tag + "customerAttachedInfo");

                // The ticket search spans getDateTimeBeforeDays(-30) to now.
                CustomerApi.queryLatestSellTicket(customerId, DateUtils.getDateTimeBeforeDays(-30), DateUtils.getNowDateTimeString(), tag);
                addHandlerTag(tag + "history_ticket");
            }

        }
    }

    public void refreshNoticeCount() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A positive count shows the badge and shakes the icon; zero hides it.
                int count = MessageHelper.getTotalMessageCount();
                if (count > 0) {
                    noticeCntTv.setText(String.valueOf(count));
                    noticeCntTv.setVisibility(View.VISIBLE);
                    noticeIb.startAnimation(shakeAnimation);
                    noticeCntTv.bringToFront();
                    noticeLl.invalidate();
                } else {
                    noticeCntTv.setVisibility(View.GONE);
                }
            }
        });

    }

    public void shakeNotice() {
        // Shakes only while the notice icon is visible.
        if (noticeIb.getVisibility() == View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeIb.startAnimation(shakeAnimation);
                }
            });
        }
    }

    /**
     * 重置单据界面
     *
     * @param type managerCommFunction
     */
    public void setPageState(int type) {
        // Page layout follows the manager function: 0 and 1 show notices, network, coupons and
        // no-code buttons; others hide them.
        LogUtil2.printLong("reloadCategoryProduct currentFragment = " + currentFragment);
        checkoutLl.setEnabled(false);
        if (type == 0 || type == 1) {
            // The widgets are toggled only when the previous pageType was in the other group.
            if (pageType != 0 && pageType != 1) {
                noticeLl.setVisibility(View.VISIBLE);
                noticeLine.setVisibility(View.VISIBLE);
                netStateIb.setVisibility(View.VISIBLE);
                netStateLine.setVisibility(View.VISIBLE);
                if (!AppSettings.enableTakeoutCash) {
                    customerCouponLl.setVisibility(View.VISIBLE);
                }
                noCodeIb.setVisibility(View.VISIBLE);
                noCodeLine.setVisibility(View.VISIBLE);
                noBarcodeIb.setVisibility(View.VISIBLE);
                noBarcodeLine.setVisibility(View.VISIBLE);
            }

            // Function 0 reads pay and 1 reads checkout.
            int checkoutActionTextId = type == 0 ? R.string.pay : R.string.checkout;
            checkoutActionTv.setText(checkoutActionTextId);
        } else {
            if (pageType != 4 && pageType != 3) {
                noticeLl.setVisibility(View.GONE);
                noticeLine.setVisibility(View.GONE);
                netStateIb.setVisibility(View.GONE);
                netStateLine.setVisibility(View.GONE);
                if (!AppSettings.enableTakeoutCash) {
                    customerCouponLl.setVisibility(View.GONE);
                }
                noCodeIb.setVisibility(View.GONE);
                noCodeLine.setVisibility(View.GONE);
                noBarcodeIb.setVisibility(View.GONE);
                noBarcodeLine.setVisibility(View.GONE);
                checkoutActionTv.setText(R.string.checkout);
            }
        }
        // Stores the applied type, closes quick cash and re-checks the side layout.
        pageType = type;
        hideQuickProduct();
        refreshSideLayout();
    }

    /**
     * Only for manager functions 0 and 1: confirming adds to the existing held receipt, declining
     * holds again with the remark.
     */
    public void confirmHangRepeat(String markNO, final String remark) {
        if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
            WarningDialogFragment confirmDialog = WarningDialogFragment.ofMessage(getString(R.string.markno_repeat, markNO));
            confirmDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }
                    GlobalState.checkoutContext.sellingData.remark = remark;
                    // A set guider is added to each item's guider list and then cleared.
                    if (GlobalState.checkoutContext.sellingData.guider != null) {
                        for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
                            List<SdkGuider> guiders = product.getSdkGuiders();
                            if (guiders == null) {
                                guiders = new ArrayList<>();
                            }
                            guiders.add(GlobalState.checkoutContext.sellingData.guider);
                        }
                        GlobalState.checkoutContext.sellingData.guider = null;
                    }
                    if (AppSettings.managerCommFunction == 0) {
                        // Function 0 appends to the current held receipt, logs the change and
                        // resets; function 1 holds to the host.
                        ManagerHangReceipt.appendToReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData, true);
                        OperateLogger.logHangReceiptChange(3, GlobalState.checkoutContext.currentHangReceipt, null, null, null, null, null);
                        resetSale();
                    } else {
                        ManagerHangReceipt.addHangHostOrderNow();
                    }
                }

                @Override
                public void onConfirmCancel() {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }
                    // Declining closes this screen and hangs again with the remark kept in
                    // hangMarkNo.
                    onBackPressed();
                    MainActivity.hangMarkNo = remark;
                    ((MainActivity) getActivity()).hangOrder();

                }

                @Override
                public void onSkipCancel() {

                }
            });
            confirmDialog.showInFragment(this);
        }
    }

    /**
     * 把数字键的按键码转成字符追加到输入框
     */
    public void appendDigitKey(int keyCode) {
        // Converts an Android digit key code to its character: KEYCODE_0 is 7 and '0' is 48, so
        // code 9 gives 9 + 41 = 50, which is '2'.
        String numText = keywordEt.getText().toString() + (char) (keyCode + 48 - 7);
        keywordEt.setText(numText);
        keywordEt.setSelection(keywordEt.length());
    }

    public int findSideCustomerKey(char keyChar) {
        // Keys reach the side login only on page 0; otherwise 0 is returned.
        if (customerSideVp.getVisibility() == View.VISIBLE && customerSideVp.getCurrentItem() == 0) {
            return sideLoginFragment.handleKeyChar(keyChar);
        }
        return 0;
    }

    public void clearFocus() {
        // Input type 0 keeps the soft keyboard away; resetKeywordInputType restores it.
        keywordEt.setInputType(0);
        keywordEt.clearFocus();
    }

    public void resetKeywordInputType() {
        keywordEt.setInputType(keywordInputType);
        keywordEt.requestFocus();
    }

    public int getSelectedPosition() {
        // Returns the selected row, or -1 for an empty list.
        if (saleLs != null && saleLs.getCount() > 0) {
            return saleLs.getSelectedItemPosition();
        }
        return -1;
    }

    /**
     * 用于监听打印事件，并更新界面
     *
     * @param printEvent
     */
    @Subscribe
    public void onPrintEvent(PrintEvent printEvent) {
        // Print events update shared state only in mode 8; an equal event replaces the old one,
        // otherwise it is appended.
        if (GlobalState.checkoutContext.sellMode == 8) {
            int eventPos = GlobalState.printEvents.indexOf(printEvent);
            if (eventPos > -1) {
                GlobalState.printEvents.set(eventPos, printEvent);
            } else {
                GlobalState.printEvents.add(printEvent);
            }
            // The adapter refresh runs on the UI thread because print callbacks may come from
            // others.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (printAdapter != null) {
                        printAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    /**
     * 更新底部数据的
     */
    private void refreshTotals() {
        // Sums quantity and amount over funProducts; modes 5 and 9 use buy price when
        // isBuyPriceMode is true.
        if (GlobalState.checkoutContext.funProducts.size() > 0) {
            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalPrice = BigDecimal.ZERO;
            for (Product product : GlobalState.checkoutContext.funProducts) {
                totalQty = totalQty.add(product.getQty());
                if (GlobalState.checkoutContext.sellMode == 9 || GlobalState.checkoutContext.sellMode == 5) {
                    if (isBuyPriceMode) {
                        //不乘以单位
                        totalPrice = totalPrice.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
                    } else {
                        // Sell price times base-unit qty, for example 2 boxes of 12 at 1.5 gives
                        // 36.
                        totalPrice = totalPrice.add(product.getSdkProduct().getSellPrice().multiply(product.getBaseUnitQty()));
                    }
                } else {
                    totalPrice = totalPrice.add(product.getSdkProduct().getSellPrice().multiply(product.getBaseUnitQty()));
                }
            }
            showTotals(totalQty, totalPrice);
        } else {
            showTotals(BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    private void refreshZoneLabel() {
        if (GlobalState.checkoutContext.sellMode == 9 || GlobalState.checkoutContext.sellMode == 5) {
            // The cashier authority picks buy or sell amount for the label and totals.
            if (GlobalState.checkCashierAuth(1376879633495704861L)) {
                tvZone.setText(R.string.flow_in_amount);
                isBuyPriceMode = true;
            } else {
                tvZone.setText(R.string.flow_sell_amount);
                isBuyPriceMode = false;
            }
        }
    }

    private void showTotals(BigDecimal totalQty, BigDecimal totalAmount) {
        // These views are reused: qtyTv shows kinds, subtotalTv total quantity and discountTv
        // total amount.
        qtyTv.setText("" + GlobalState.checkoutContext.funProducts.size());
        subtotalTv.setText(NumberUtil.format(totalQty));
        discountTv.setText(NumberUtil.format(totalAmount));
    }

    public void refreshStock() {
        // Stock older than 300 s is synced first; fresh stock opens the store-stock page at once.
        if ((System.currentTimeMillis() - ProductStockSync.lastUid) > (5 * 60 * 1000)) {
            showDefaultLoading();
            ProductStockSync.resetStockSync();
            stockCache.resetTable();
            stockLastId = 0;
            fetchStock();
        } else {
            SearchStoreStockFragment searchStoreStockFragment = SearchStoreStockFragment.newInstance();
            ((BaseActivity) getActivity()).addFragment(searchStoreStockFragment);
        }
    }

    public void refreshSaleList() {
        // Assumes mode 3 with its adapter set.
        scanAdapter.notifyDataSetChanged();
        amountTv.setText(GlobalState.checkoutContext.funProducts.size() + "/" + stockCount);
    }

    /**
     * 客户侧边栏回到第一页
     */
    public void goSideBack() {
        LogUtil2.logError(tag, "goSideBack");

        // Off page 0 it scrolls back and locks swiping; on page 0 it resets the member directly.
        if (customerSideVp.getCurrentItem() != 0) {
            customerSideVp.setCurrentItem(0, true);
            customerSideVp.setScrollable(false);
        } else {
            resetSideCustomer();
        }
    }

    /**
     * 重置客户界面
     */
    private void resetSideCustomer() {
        // With the side pager shown, login search is cleared and restart scheduled before member
        // data is cleared.
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            customerSideVp.setScrollable(false);
            sideLoginFragment.resetSearch();
            sideLoginFragment.scheduleRestart();
        }

        GlobalState.checkoutContext.clearLoginMember();
        GlobalState.checkoutContext.sellingData.customer = null;
        GlobalState.checkoutContext.sellingData.consumeStatistics = null;
        GlobalState.checkoutContext.sellingData.latestTicket = null;
    }

    /**
     * Opens page 1 with member detail and enables swiping after 1000 ms.
     */
    private void goToCustomerLogin() {
        LogUtil2.printLong("go2CustomerLogin 111");
        if (sideFullInfoFragment == null) {
            sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
            sideFullInfoFragment.setSelectHeight(getDimen(R.dimen.main_search_bottom_ll_height));
        }

        customerSideVp.setCurrentItem(1, true);
        sideFullInfoFragment.showCustomer(sideLoginFragment.isCustomerSelected());

        customerSideVp.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The view may be unbound by the time the delay runs.
                if (customerSideVp != null) {
                    customerSideVp.setScrollable(true);
                }
            }
        }, 1000);
    }

    /**
     * 弹出扫码模式选择
     */
    private void showScanModePopup(View anchor) {
        // Scan-mode picker: in mode 3 it sets checkMode, in other modes checkCount, each saved and
        // shown.
        if (anchor == null) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_scan_mode, null);
        LinearLayout autoAddLl = (LinearLayout) contentView.findViewById(R.id.auto_add_ll);
        LinearLayout manualLl = (LinearLayout) contentView.findViewById(R.id.manual_ll);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.auto_add_ll) {
                    if (GlobalState.checkoutContext.sellMode == 3) {
                        SettingsStore.saveCheckScanMode(1);
                        AppSettings.checkMode = 1;
                    } else {
                        SettingsStore.saveFlowScanMode(1);
                        AppSettings.checkCount = 1;
                    }
                    scan_mode_iv.setImageResource(R.drawable.search_scan_mode_auto_add);
                    scan_mode_tv.setText(R.string.scan_mode_auto_add);
                } else if (id == R.id.manual_ll) {
                    if (GlobalState.checkoutContext.sellMode == 3) {
                        SettingsStore.saveCheckScanMode(0);
                        AppSettings.checkMode = 0;
                    } else {
                        SettingsStore.saveFlowScanMode(0);
                        AppSettings.checkCount = 0;
                    }
                    scan_mode_iv.setImageResource(R.drawable.search_scan_mode_manual);
                    scan_mode_tv.setText(R.string.scan_mode_manual);
                }
                scanModePopup.dismiss();
            }
        };
        autoAddLl.setOnClickListener(listener);
        manualLl.setOnClickListener(listener);
        // The current choice is marked activated when the popup opens.
        if (GlobalState.checkoutContext.sellMode == 3) {
            if (AppSettings.checkMode == 1) {
                autoAddLl.setActivated(true);
                manualLl.setActivated(false);
            } else {
                autoAddLl.setActivated(false);
                manualLl.setActivated(true);
            }
        } else if (AppSettings.checkCount == 1) {
            autoAddLl.setActivated(true);
            manualLl.setActivated(false);
        } else {
            autoAddLl.setActivated(false);
            manualLl.setActivated(true);
        }
        // Transparent background with outside touch lets taps outside close it.
        scanModePopup = new ActivityPopupWindow(contentView, getDimen(R.dimen.pop_scan_mode_width),
                getDimen(R.dimen.pop_scan_mode_height));
        scanModePopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(android.R.color.transparent)));
        scanModePopup.setOutsideTouchable(true);
        scanModePopup.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Only a positive cart amount starts payment; alipay codes look for pay method code 11, others
     * for 13.
     */
    public void payOnline(int id) {
        BigDecimal amount = GlobalState.checkoutContext.sellingData.amount;

        if (amount.compareTo(BigDecimal.ZERO) > 0) {

            boolean isAliPay = "alipay".equals(GlobalState.classifyPayCode(onlineCode));

            for (SdkCustomerPayMethod payMethod : GlobalState.payMethods) {
                if (isAliPay) {
                    if (payMethod.getCode().intValue() == 11) {
                        this.payMethod = payMethod;
                        break;
                    }
                } else {
                    if (payMethod.getCode().intValue() == 13) {
                        this.payMethod = payMethod;
                        break;
                    }
                }
            }

            // No matching pay method means no request; a match gets a new external order number
            // first.
            if (this.payMethod != null) {
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
                Integer result = this.payMethod.getCode();
                requestOnlinePay(GlobalState.checkoutContext.externalOrderNo, onlineCode, amount, result.intValue(), id);
            }
        }
    }

    public void requestOnlinePay(long ticketUid, String code, BigDecimal totalAmount, int payMethodCode, int id) {

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/payment/PayOnline/");
        // Parameters start from ApiUrlConfig.extras; code 11 also sends item lines when any exist.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("ticketUid", ticketUid);
        params.put("code", code);
        params.put("totalAmount", totalAmount.toPlainString());
        params.put("paymethodCode", payMethodCode);

        String tag = this.tag + "onlinePay";
        if (payMethodCode == 11) {
            // 支付宝
            List<AliPayProductItem> items = OnlinePaymentService.buildAliPayProductItems(GlobalState.checkoutContext.sellingData.resultPlus);
            if (ListUtil.isNotEmpty(items)) {
                params.put("products", items);
            }
        }


        LogUtil2.printLong("onlinePay new ApiRequest");
        ApiRequest payRequest = new ApiRequest(url, params, null, tag);
        // Uses the long retry policy; the reply arrives on the onlinePay tag.
        payRequest.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        PosApplication.getRequestQueue().add(payRequest);
        addHandlerTag(tag);

        // The dialog gets count 3 and the given id; onLoadingEvent handles its action codes.
        loadingDialog = LoadingDialog.newInstanceWithCount(tag, ViewUtils.getString(R.string.online_pay_ing), 3, id);
        loadingDialog.showInFragment(this);
        // 付款码不写入日志
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("code");
        FileLogger.getInstance().log("在线支付PayOnline：" + JsonUtil.getInstance().toJson(logParams));
    }

    /**
     * Builds one payment for the full cart amount from the chosen pay method; payMethod must be
     * non-null.
     */
    private List<SdkTicketPayment> buildPayments() {
        ArrayList<SdkTicketPayment> payments;
        SdkCustomerPayMethod payMethod = this.payMethod;

        payments = new ArrayList<>();
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethod(payMethod.getApiName());
        payment.setName(payMethod.getName());
        payment.setPayMethodCode(payMethod.getCode());
        payment.setAmount(GlobalState.checkoutContext.sellingData.amount);
        payments.add(payment);
        return payments;
    }

    private void saveTicket(final List<SdkTicketPayment> payments) {
        final SellingManager selling = GlobalState.checkoutContext;
        final SalesSession data = selling.sellingData;

        // Discount bases are computed and the cart amount copied and rounded before the worker
        // thread starts.
        calcDiscountBases();
        discountAmount = data.amount.add(BigDecimal.ZERO);
        roundDiscount();

        // The item list is copied on the UI thread so the worker reads a fixed snapshot.
        final List<Product> productList = new ArrayList<>(data.resultPlus.size());
        for (Product resultProduct : data.resultPlus) {
            productList.add(resultProduct);
            LogUtil2.printLong("product = " + resultProduct.getSdkProduct().getName() + ", amount = " + resultProduct.getAmount());
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                BigDecimal changeAmount = BigDecimal.ZERO;
                // The ticket starts with zero change; single ERP or duplicate-error payments, or
                // Fuiou payments, set change to the payment amount.
                payingTicket = new TicketUtil(selling.externalOrderNo, data.amount, canDiscountAmount, discountAmount, changeAmount, payments);
                payingTicket.setRefund(false);
                payingTicket.setRefundWhole(GlobalState.isSpecialMode());
                payingTicket.setSkipPrint(false);
                payingTicket.setReversed(false);
                payingTicket.setProducts(productList);
                payingTicket.setThirdPartyPayments(null);
                payingTicket.setWebOrderNo(null);
                payingTicket.setReservationTime(null);

                // 计算找零
                if (ListUtil.isNotEmpty(payments)) {
                    if ((payments.size() == 1 && (OnlinePaymentService.isVellerelErpPayMethod(payments.get(0).getPayMethodCode()) || OnlinePaymentService.isDuplicatePaymentError(payments.get(0).getPayMethodCode())))
                            || OnlinePaymentService.isFuiouPayMethod(payments.get(0).getPayMethodCode())) {
                        payingTicket.setChangeAmount(payments.get(0).getAmount());
                    }
                }

                //会员信息
                if (data.loginMember != null) {
                    // The member is cloned; a failed clone leaves member info off the ticket.
                    SdkCustomer loginMember = null;
                    try {
                        loginMember = data.loginMember.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    if (loginMember != null) {
                        // Points and point money are copied with add(ZERO) before going into the
                        // ticket.
                        BigDecimal usePointValue = data.appliedCustomerPoint.add(BigDecimal.ZERO);
                        BigDecimal usePointAmount = data.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                        BigDecimal usePrepayMoneyAmount = BigDecimal.ZERO;
                        payingTicket.setCustomerInfo(loginMember, usePrepayMoneyAmount, usePointValue, BigDecimal.ZERO, usePointAmount);
                    }
                }

                //餐桌
                List<SdkRestaurantTable> restaurantTables = new ArrayList<>();

                // Tables are cloned where possible; a failed clone keeps the original.
                if (data.sdkRestaurantTables != null) {
                    restaurantTables.clear();
                    for (SdkRestaurantTable sdkRestaurantTable : data.sdkRestaurantTables) {

                        SdkRestaurantTable tableClone = null;
                        try {
                            tableClone = (SdkRestaurantTable) sdkRestaurantTable.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        if (tableClone != null) {
                            restaurantTables.add(tableClone);
                        } else {
                            restaurantTables.add(sdkRestaurantTable);
                        }
                    }
                }
                payingTicket.setRestaurantTables(restaurantTables);

                List<SdkGuider> guiders = null;
                if (data.guider != null) {
                    guiders = new ArrayList<>();
                    guiders.add(data.guider);
                }
                payingTicket.applyGuiders(guiders);

                //配送
                payingTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType());

                // Mark number is the table prefix plus getMarkNo, and 0 when both are empty.
                String markNo = AppSettings.tableNoText + getMarkNo();
                if (markNo.equals("")) {
                    markNo = "0";
                }
                LogUtil2.logError("chl", "markNO == " + markNo);
                payingTicket.setMarkNO(markNo);

                payingTicket.setPassProductConsume(true);
                payingTicket.setHangReceipt(selling.hasHangReceipt);
                payingTicket.setNeedsPayment(selling.needsPayment);
                payingTicket.setSkipKitchenPrint(selling.isHangTicket);
                payingTicket.setRemark(GlobalState.checkoutContext.sellingData.remark);

                payingTicket.setSellTicketUid(selling.sellTicketUid);
                if (data.discountResult != null) {
                    payingTicket.setTaxFee(data.discountResult.getTaxFee());
                    payingTicket.setServiceFee(data.discountResult.getServiceFee());
                    payingTicket.setRounding(data.discountResult.getRounding());
                    payingTicket.setSurchargeAmount(data.discountResult.getAdditionalRate("surcharge"));
                }
                payingTicket.setUserTicketTagUids(new ArrayList<Long>());

                payingTicket.setSentState(0);
                payingTicket.setFixedSn(false);
                payingTicket.setPrepaidCardCosts(null);
                payingTicket.setChangeSave(BigDecimal.ZERO);
                payingTicket.setShippingFee(null);
                payingTicket.setGratuity(null);

                //整理result
                payingTicket.checkout();
                // Deferred tickets show a waiting dialog and submit online; results arrive as
                // waitPay events or direct calls.
                if (payingTicket.isDeferSave()) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed) {
                                loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
                                loadingDialog.showInFragment(MainSearchFragment.this);
                            }
                        }
                    });
                    payingTicket.submitOnline(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingEvent event = new LoadingEvent();
                                    event.setTag(tag + "waitPay");
                                    // With no dialog, the result goes straight to onLoadingEvent
                                    // with callback code 1 or 2.
                                    if (loadingDialog != null) {
                                        event.setStatus(1);
                                        event.setMsg(ViewUtils.getString(R.string.pay_success));
                                        BusProvider.getInstance().post(event);
                                    } else {
                                        event.setCallBackCode(1);
                                        onLoadingEvent(event);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error() {
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingEvent event = new LoadingEvent();
                                    event.setTag(tag + "waitPay");
                                    if (loadingDialog != null) {
                                        event.setStatus(2);
                                        event.setMsg(ViewUtils.getString(NetworkUtils.isNetworkAvailable() ? R.string.pay_fail : R.string.net_error_warning));
                                        BusProvider.getInstance().post(event);
                                    } else {
                                        event.setCallBackCode(2);
                                        onLoadingEvent(event);
                                    }
                                }
                            });
                        }
                    });


                } else {
                    // Non-deferred tickets flush pending receipts and finish, or keep a waitPay
                    // event when not resumed.
                    ManagerHangReceipt.flushPendingReceipts();
                    if (isResumed) {
                        finishSaveTicket();
                    } else {
                        loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag + "waitPay");
                        loadingEvent.setCallBackCode(1);
                    }
                }
            }
        };

        // The ticket is built on a new thread; UI work is posted back through rootView.
        Thread t = new Thread(r);
        t.start();
    }

    private void finishSaveTicket() {
        // Runs on the UI thread: resets the sale and, with an appointment, posts a type 1 prepay
        // event for the order number.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                resetSale();

                if (posState.hasAppointment) {
                    PrepayEvent event = new PrepayEvent();
                    event.setType(1);
                    event.setTicketUid(GlobalState.checkoutContext.externalOrderNo);
                    BusProvider.getInstance().post(event);
                }

                LogUtil2.printLong("finishSaveTicket");
            }
        });
    }

    @Subscribe
    public void onLoadingEvent(final LoadingEvent event) {
        // Routes loading results by tag: waitPay, payment and cancel.
        final String respondTag = event.getTag();
        if (respondTag == null) {
            return;
        }
        if (respondTag.equals(tag + "waitPay")) {
            // Code 1 on waitPay prints receipts, flushes held receipts and finishes, or stores the
            // event when not resumed.
            if (event.getCallBackCode() == 1) {


                if (payingTicket != null) {
                    payingTicket.printReceipts();
                }

                ManagerHangReceipt.flushPendingReceipts();
                if (isResumed) {
                    finishSaveTicket();
                } else {
                    loadingEvent = event;
                }
            }


        } else if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {

            // Payment code 1 saves the ticket, code 2 gives up; both clear onlineCode.
            if (event.getCallBackCode() == 1) {
                onlineCode = null;
                payWithCurrentMethod();
                return;
            } else if (event.getCallBackCode() == 2) {
                onlineCode = null;
                return;
            }

            // Action 3 retries with id 30, 5 asks for a trade number, 1 asks whether to cancel or
            // continue.
            if (event.getActionCode() == 3) {

                payOnline(30);
            } else if (event.getActionCode() == 5) {
                showForceCompleteDialog(respondTag);
            } else if (event.getActionCode() == 1) {
                WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessageRes(R.string.online_cancel_warning);
                dialogFragment.setClosable(false);
                dialogFragment.setCancelText(getString(R.string.online_pay_cancel));
                dialogFragment.setOkText(getString(R.string.online_pay_continue));
                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {

                    @Override
                    public void onConfirmCancel() {
                        // Cancelling drops the payment request and asks the server to cancel under
                        // a new tag.
                        PosApplication.getRequestQueue().cancelAll(respondTag);
                        handlerTags.remove(respondTag);

                        loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                        loadingDialog.showInFragment(MainSearchFragment.this);

                        OnlinePaymentService.cancelOnlinePayment("" + GlobalState.checkoutContext.externalOrderNo, null, tag);
                        addHandlerTag(tag + "onlinePayCancel");
                    }

                    @Override
                    public void onResult(Intent data) {
                        // Continuing drops the old request and pays again with id 0.
                        PosApplication.getRequestQueue().cancelAll(respondTag);
                        handlerTags.remove(respondTag);
                        payOnline(0);
                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });

                dialogFragment.showInFragment(this);


            }

        } else if (respondTag.equals(tag + "onlinePayCancel")) {
            LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = " + event);
            // After cancel, code 1 takes a new order number, 2 retries payment and 4 saves the
            // ticket.
            int callBackCode = event.getCallBackCode();
            if (callBackCode == 1) {
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.newUid();
                onlineCode = null;
            } else if (callBackCode == 2) {
                payOnline(30);
            } else if (callBackCode == 4) {
                onlineCode = null;
                payWithCurrentMethod();
            }
        }
    }

    private void showForceCompleteDialog(final String respondTag) {
        // The trade number is kept as the ticket remark before saving; cancel or skip pays again
        // with id 0.
        tradeNoDialog = new InputDialog();
        tradeNoDialog.setTitle(getString(R.string.history_order_pay_input_trade_no));
        tradeNoDialog.setEmptyHint(getString(R.string.history_order_pay_input_trade_no_warning));
        tradeNoDialog.setHint(getString(R.string.history_order_pay_force_complete_confirm_warning));
        tradeNoDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    String tradeNo = data.getStringExtra("input_result");
                    GlobalState.checkoutContext.sellingData.remark = ViewUtils.getString(R.string.history_order_pay_force_completed_remark, tradeNo);

                    onlineCode = null;
                    PosApplication.getRequestQueue().cancelAll(respondTag);
                    payWithCurrentMethod();
                }
            }

            @Override
            public void onConfirmCancel() {
                PosApplication.getRequestQueue().cancelAll(respondTag);
                handlerTags.remove(respondTag);
                payOnline(0);
            }

            @Override
            public void onSkipCancel() {
                PosApplication.getRequestQueue().cancelAll(respondTag);
                handlerTags.remove(respondTag);
                payOnline(0);
            }
        });
        tradeNoDialog.showInFragment(this);
    }

    /**
     * Splits the cart amount: discountable items add only their non-discount tag values to the
     * non-discountable part, and others add their full amount.
     */
    public void calcDiscountBases() {
        LogUtil2.printLong("KKKKK caculateAmountAboutDiscount");
        cannotDiscountAmount = BigDecimal.ZERO;
        canDiscountAmount = BigDecimal.ZERO;
        for (Product product : cart.resultPlus) {

            // 次卡商品特殊处理
            if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                    || !product.getSdkProduct().isDisableDiscountProduct()) {
                List<SdkProductAttribute> tags = product.getTags();
                if (ListUtil.isNotEmpty(tags)) {
                    BigDecimal allTagPrice = BigDecimal.ZERO;
                    for (SdkProductAttribute tag : tags) {
                        BigDecimal tagValue = NumberUtil.parseDecimal(tag.getAttributeValue());
                        // Only non-zero tags without discount count, for example tag 2 times qty 3
                        // adds 6.
                        if (tagValue.compareTo(BigDecimal.ZERO) != 0 && !tag.enjoyDiscount()) {
                            allTagPrice = allTagPrice.add(tagValue.multiply(product.getQty()));
                        }
                    }
                    LogUtil2.printLong("allTagPrice = " + allTagPrice);
                    cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice);
                }
                continue;
            }

            LogUtil2.printLong("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());
            cannotDiscountAmount = cannotDiscountAmount.add(product.getAmount());
        }

        // 根据服务费基础设置 是否加上服务费金额
        if (!AppSettings.serviceFeeBaseOnDiscountResult) {
            // Service fee and extra rates are non-discountable unless the fee is based on the
            // discount result.
            if (cart.discountResult != null) {
                cannotDiscountAmount = cannotDiscountAmount.add(cart.discountResult.getServiceFee()).add(cart.discountResult.getAdditionalRateAmount());
            }
        }
        // Example: amount 100, a non-discount item of 30 and tags of 6 give 36 non-discountable
        // and 64 discountable.
        canDiscountAmount = cart.amount.subtract(cannotDiscountAmount);
        LogUtil2.printLong("KKKKKK cannotDiscountAmount = " + cannotDiscountAmount + ", canDiscountAmount = " + canDiscountAmount);
    }


    /**
     * Rounds by the first enabled option: with 12.37, wipe jiao gives 12, wipe fen 12.3, jiao
     * rounding 12.4, fen rounding 12.37, yuan rounding 12; no option keeps 2 decimals.
     */
    private void roundDiscount() {
        // 舍入
        if (GlobalState.userOption != null) {
            if (GlobalState.userOption.getBalanceWipeZeroJiao() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.DOWN);
                LogUtil2.printLong("AAAAAAAAA");
            } else if (GlobalState.userOption.getBalanceWipeZeroFen() == 1) {
                discountAmount = discountAmount.setScale(1, RoundingMode.DOWN);
                LogUtil2.printLong("BBBBBB");
            } else if (GlobalState.userOption.getBalanceRoundingJiao() == 1) {
                LogUtil2.printLong("CCCCCC");
                discountAmount = discountAmount.setScale(1, RoundingMode.HALF_UP);
            } else if (GlobalState.userOption.getBalanceRoundingFen() == 1) {
                LogUtil2.printLong("DDDDDD");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            } else if (GlobalState.userOption.getBalanceRoundingYuan() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.HALF_UP);
                LogUtil2.printLong("EEEEEE");
            } else {
                LogUtil2.printLong("FFFFFF");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            }

            LogUtil2.printLong("discountAmount = " + discountAmount);
        }
    }

    /**
     * 获取编号
     *
     * @return
     */
    private String getMarkNo() {
        // A cart flag code other than "0" wins; otherwise a preview sequence or a stored number is
        // used.
        String markNo;
        if (cart.flagCode != null && !cart.flagCode.equals("0")) {
            markNo = cart.flagCode;
        } else {
            if (AppSettings.enableTicketPreview) {
                long nowSn;
                // In preview, today's sequence adds one to cashierSeq, otherwise starts at 1;
                // function 4 pads to two digits, others to four, for example 7 becomes 07 or 0007.
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    nowSn = GlobalState.cashierSeq + 1;
                } else {
                    nowSn = 1L;
                }
                if (AppSettings.managerCommFunction == 4) {
                    markNo = new DecimalFormat("00").format(nowSn);
                } else {
                    markNo = new DecimalFormat("0000").format(nowSn);
                }
            } else {

                int sn = SettingsStore.getMarkNoSeq();
                // Without preview, today uses pendingSyncCount and other days use the stored
                // sequence.
                markNo = "" + ((GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) ? (long) GlobalState.pendingSyncCount : sn);
            }
            LogUtil2.logError("chl", "showMarkNo >> " + markNo);
        }
        return markNo;
    }


    /**
     * Builds one payment from payMethod and saves the ticket.
     */
    private void payWithCurrentMethod() {
        saveTicket(buildPayments());
    }
}
