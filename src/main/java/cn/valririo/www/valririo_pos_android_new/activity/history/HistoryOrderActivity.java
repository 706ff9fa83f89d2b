/*
 * Lists recent sales tickets so a cashier can search them by number, inspect one together with its
 * refund child tickets, and then refund, reverse, reprint or settle its payment. Searches run off
 * the UI thread through queryTickets and fill tickets. refreshOrderList rebuilds the list and
 * auto-clicks row 0. The row click loads the selected ticket and its children into ticketGroup and
 * their items into ticketItemsMap. refreshTicketDetail renders them, and every later action reads
 * the ticket at index 0. Reversal first tries an online refund in reverseOnline, whose reply
 * arrives on the bus in onHttpRespond, and then completes locally in reverseLocal.
 * Payment-equipment results come back through onActivityResult, and onPaySuccess saves a settled
 * ticket and prints its receipt, kitchen slips and labels.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.customer.RefundService;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hang.TicketSync;
import cn.valririo.www.hardware.payment_equipment.PaymentProcessor;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.payment_equipment.ScanPaymentRequest;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher;
import cn.valririo.www.hardware.receipt.TemplateTicketPrintStrings;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReverseTicketDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangHistoryAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 历史单据界面
 */
public class HistoryOrderActivity extends BaseActivity {

    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.order_ls)
    ListView orderLs;
    @Bind(R.id.sale_list_ll)
    LinearLayout saleListLl;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.back_btn)
    Button backBtn;
    @Bind(R.id.reverse_btn)
    Button reverseBtn;
    @Bind(R.id.print_btn)
    Button printBtn;
    @Bind(R.id.input_ll)
    LinearLayout inputLl;
    @Bind(R.id.history_order_els)
    ExpandableListView historyOrderEls;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.original_amount_tv)
    TextView originalAmountTv;
    @Bind(R.id.promotion_tv)
    TextView promotionTv;
    @Bind(R.id.caculate_amount_tv)
    TextView caculateAmountTv;
    @Bind(R.id.pay_type_tv)
    TextView payTypeTv;
    @Bind(R.id.real_pay_tv)
    TextView realPayTv;
    @Bind(R.id.back_qty_tv)
    TextView backQtyTv;
    @Bind(R.id.back_type_tv)
    TextView backTypeTv;
    @Bind(R.id.back_amount_tv)
    TextView backAmountTv;
    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.back_dv)
    View backDv;
    @Bind(R.id.promotion_ll)
    LinearLayout promotionLl;
    @Bind(R.id.force_complete_btn)
    Button forceCompleteBtn;

    /**
     * Tickets shown in the left list. Each search replaces this list, and OrderAdapter reads it
     * directly for its count and rows.
     */
    private List<Ticket> tickets;
    /**
     * Index 0 always holds the selected ticket. It is followed by its non-reversed child tickets
     * whose sellTicketUid equals the selected uid. Refund, reverse, print and payment flows all
     * act on element 0.
     */
    private List<Ticket> ticketGroup;
    private OrderAdapter orderAdapter;
    private HangHistoryAdapter itemsAdapter;

    /**
     * Items of each ticket in ticketGroup, keyed by ticket uid. It is rebuilt on every row
     * selection.
     */
    private HashMap<Long, List<SdkTicketItem>> ticketItemsMap;
    private String remark;
    /**
     * Customer shown for the selected ticket. refreshTicketDetail sets it from the customer table,
     * but reverseOnline overwrites it with the customer embedded in the ticket.
     */
    private SdkCustomer sdkCustomer;
    private TicketDao ticketDao = TicketDao.getInstance();
    private TicketItemDao ticketItemDao = TicketItemDao.getInstance();

    /**
     * Recomputed for each displayed ticket. It becomes false when any item carries the customer
     * pass-product discount. It then keeps the back button disabled and hides the reverse dialog's
     * cancel option.
     */
    private boolean allowBack = true;
    /**
     * True when the displayed ticket has a payment with code 19. It also hides the reverse
     * dialog's cancel option.
     */
    private boolean hasSpecialPayment = false;
    /**
     * Takeout order that matches the ticket's webOrderNo, or null. It decides which refund route
     * reverseOnline takes.
     */
    private ProductOrderAndItems webOrder;
    /**
     * Cashier whose permissions are checked before refund, reverse and reprint. It comes from the
     * intent, or else from the logged-in cashier.
     */
    private SdkCashier cashier;

    private View footerView;
    /**
     * Time of the last onResume. back_tv clicks within 1000 ms of it are ignored.
     */
    private long lastResumeTime = 0;
    /**
     * Remark entered in the reverse dialog. It is cleared each time the dialog opens and applied
     * to the ticket before the ticket is reversed.
     */
    private String reverseRemark;
    /**
     * Latest timer of the search field's delayed search. It is cancelled in onDestroy.
     */
    private Timer searchTimer;

    /**
     * Loads the full group and item data for the clicked ticket and renders it. refreshOrderList
     * also fires this listener for position 0 through performItemClick.
     */
    private AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil2.printLong("onItemClickListener position = " + position);
            // Does nothing when the list is empty, so ticketGroup keeps its previous contents.
            if (tickets.size() > 0) {
                orderAdapter.setSelectedPosition(position);
                long ticketUid = tickets.get(position).getSdkTicket().getUid();
                //找出退换货的子单
                ticketGroup = ticketDao.queryTickets("reversed=? AND sellTicketUid=?", new String[]{"0", "" + ticketUid});
                // The parent is queried separately and inserted at index 0. Children come first
                // from their own query, so without this insert they would lose the head position
                // that every other method relies on.
                List<Ticket> ticketGroupParentTimeSort = ticketDao.queryTickets("uid=?", new String[]{"" + ticketUid});
                ticketGroup.addAll(0, ticketGroupParentTimeSort);
                //获取各单的商品项目
                ticketItemsMap = new HashMap<>(2);
                for (Ticket ticket : ticketGroup) {
                    long tUid = ticket.getSdkTicket().getUid();
                    List<SdkTicketItem> detailTicketItems = ticketItemDao.queryItems("ticketUid=?", new String[]{"" + tUid});

                    LogUtil2.printLong("detailTicketItems.size = " + detailTicketItems.size());

                    ticketItemsMap.put(tUid, detailTicketItems);
                }
                refreshTicketDetail();
            }
        }
    };

    /**
     * Set to true after the customer lookup in the reversal flow succeeds. Once it is true,
     * reverseOnline skips the lookup and goes on to the payment-based refund routes.
     */
    private boolean footerShown = false;

    /**
     * The footer starts hidden. refreshOrderList shows it only when more than 50 tickets are
     * listed. Tapping it repeats the search warning as a toast.
     */
    public void initFooter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.list_footer, orderLs, false);
        TextView tv = (TextView) footerView.findViewById(R.id.tv);
        tv.setText(R.string.history_order_search_warning);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShortToastById(R.string.history_order_search_warning);
            }
        });
        footerView.setVisibility(View.GONE);
        // The footer is added in onCreate, before any adapter is set. Older ListView versions
        // accept footers only before setAdapter.
        orderLs.addFooterView(footerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        ButterKnife.bind(this);
        registerBus();

        // Without cashier data the screen closes immediately. It sets restored and returns before
        // any view setup or search.
        if (GlobalState.cashierData == null) {
            restored = true;
            finish();
            return;
        }

        // An explicit "currentCashier" extra takes precedence, so permission checks can run for a
        // cashier other than the logged-in one.
        cashier = (SdkCashier) getIntent().getSerializableExtra("currentCashier");
        if (cashier == null) {
            cashier = GlobalState.cashierData.getLoginCashier();
        }

        // TYPE_NULL keeps the system keyboard from opening. Text arrives instead through the
        // NumberKeyboardPopup that onClick opens for input_et.
        inputEt.setInputType(InputType.TYPE_NULL);
        //delay搜索，避免输入过程中过度查询
        inputEt.addTextChangedListener(new TextWatcher() {

            // The first Timer is also stored in searchTimer, so onDestroy can cancel it even if
            // nothing was ever typed.
            private Timer timer = searchTimer = new Timer();
            private final long delayMs = 500;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // A cancelled Timer cannot be rescheduled, so each change cancels the pending
                // search and creates a new Timer. For example, typing "12" and then "123" within
                // 500 ms cancels the "12" search. Only "123" is searched, 500 ms after the last
                // change.
                timer.cancel();
                timer = new Timer();
                searchTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread and reads the text at that moment.
                        // searchTickets posts its own UI work back to the main thread.
                        searchTickets(editable.toString());
                    }
                }, delayMs);
            }
        });

        initFooter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared checkout flag when the screen goes away, and cancels any pending
        // delayed search so it cannot run on a destroyed activity.
        GlobalState.checkoutContext.needsPayment = false;
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads the list with an empty filter on a new thread, because queryTickets hits the database.
     * onActivityResult also calls this method to reload after a refund.
     */
    @Override
    protected boolean onFirstWindowFocus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchTickets("");
            }
        }).start();

        return super.onFirstWindowFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12357 is the request code startRefundActivity uses for RefundProductActivity. A
        // successful return reloads the full list.
        if (requestCode == 12357 && resultCode == RESULT_OK) {
            onFirstWindowFocus();
        } else if (requestCode == 16841) {
            PaymentResult payResultData = (PaymentResult) data.getSerializableExtra("payResultData");
            int operation = data.getIntExtra("operation", 16843);
            if (resultCode == RESULT_OK) {
                // This branch repeats reverseLocal's local steps. It applies the remark, reverses
                // the ticket, prints with type 6, and restores the ticket into checkout only when
                // reverseDirectly is set. It then drops the ticket from the list and closes the
                // screen with result 1111.
                if (operation == 16843) {
                    showShortToastById(R.string.refund_success);

                    long ticketUid = ticketGroup.get(0).getSdkTicket().getUid();
                    if (reverseRemark != null) {
                        ticketGroup.get(0).setReverRemark(reverseRemark);
                    }

                    GlobalState.checkoutContext.reverseTicket(ticketGroup.get(0), ticketItemsMap.get(ticketUid));
                    SellingManager.printTicket(ticketGroup.get(0), ticketItemsMap.get(ticketUid), 6);
                    if (reverseDirectly) {
                        GlobalState.checkoutContext.restoreFromTicket(ticketGroup.get(0), ticketItemsMap.get(ticketUid));
                    }
                    HistoryOrderActivity.this.tickets.remove(ticketGroup.get(0));
                    refreshOrderList();

                    setResult(1111);
                    finish();
                } else if (operation == 16848) {
                    showShortToastById(R.string.reprint_success);
                    reprintWithAuth();
                } else {
                    int payResultCode = payResultData.getResultCode();
                    Ticket ticket = ticketGroup.get(0);
                    switch (payResultCode) {
                        case 0:
                            onPaySuccess(ticket, payResultData, (SdkTicketPayment) data.getSerializableExtra("pay_type"));
                            break;

                        case -1:
                        case 2:
                            showShortToastText(payResultData.getErrorMsg());
                            printBtn.setEnabled(false);
                            realPayTv.setText(R.string.history_order_pay_fail);
                            if (payResultCode == 2) {
                                realPayTv.setText("已退款");
                            }
                            forceCompleteBtn.setVisibility(View.GONE);
                            // sentState 11 is persisted so that refreshTicketDetail later shows
                            // the failed text and keeps print, back and reverse disabled for this
                            // ticket.
                            ticket.setSentState(11);
                            TicketDao.getInstance().updateTicket(ticket);
                            break;
                        default:
                            showForceCompleteDialog(payResultData);
                            break;
                    }
                }
            } else {
                showShortToastText(payResultData.getErrorMsg());
                if (operation == 16848) {
                    reprintWithAuth();
                }
            }
        }
    }

    /**
     * Resolves a display name in this order. Code -20001 uses the fixed online-payment string. The
     * vellerelERP company with a code in rechargeExcludeCodes uses the stored name. Otherwise the
     * stored name is replaced by a matching entry in GlobalState.payMethods, using its display
     * string when displayNameId is non-zero and its API name when it is zero. The loop does not
     * stop at the first match, so the last matching entry wins.
     */
    private String getRealPaymentName(SdkTicketPayment payment) {
        String payMethodName = null;
        int code = payment.getPayMethodCode();
        LogUtil2.printLong("getRealPaymentName code = " + code);
        if (code == -20001) {
            return ViewUtils.getString(R.string.takeout_order_pay_online);
        } else if ("vellerelERP".equals(AppSettings.company) && GlobalState.rechargeExcludeCodes.contains(code)) {
            return payment.getPayMethod();
        } else {
            payMethodName = payment.getPayMethod();
            for (SdkCustomerPayMethod payMethod : GlobalState.payMethods) {
                if (payMethod.getCode().intValue() == code) {
                    int displayNameId = payMethod.getDisplayNameId();
                    if (displayNameId == 0) {
                        payMethodName = payMethod.getApiName();
                    } else {
                        payMethodName = ViewUtils.getString(displayNameId);
                    }
                }
            }
        }

        LogUtil2.printLong("getRealPaymentName payMethodName = " + payMethodName);
        return payMethodName;
    }

    private void refreshBackInfo() {
        //退单信息统计展示
        if (ticketGroup.size() > 1 || ticketGroup.get(0).getSdkTicket().getRefund() == 1 || ticketGroup.get(0).getSdkTicket().getRefund() == 3) {
            BigDecimal backQty = BigDecimal.ZERO;
            BigDecimal backAmount = BigDecimal.ZERO;
            // With children, only the children (index 1 onward) are summed. Without children, the
            // ticket itself is a refund ticket and its own totals are shown. For example, a parent
            // with children totalling 10 and 5 shows a refund amount of 15.
            int index = ticketGroup.size() > 1 ? 1 : 0;
            for (int i = index; i < ticketGroup.size(); i++) {
                Ticket ticket = ticketGroup.get(i);
                //退货总金额
                backAmount = backAmount.add(ticket.getSdkTicket().getTotalAmount());

                List<SdkTicketItem> detailTicketItems = ticketItemsMap.get(ticket.getSdkTicket().getUid());
                for (SdkTicketItem ticketItem : detailTicketItems) {
                    backQty = backQty.add(ticketItem.getQuantity());
                }
            }

            backQtyTv.setText(getString(R.string.history_order_back_qty, NumberUtil.formatAmount(backQty)));

            // The refund type is the name of the selected ticket's first payment, even when
            // several children exist.
            SdkTicketPayment payment = ticketGroup.get(0).getSdkTicketpayments().get(0);
            String payMethodName = getRealPaymentName(payment);
            backTypeTv.setText(payMethodName);

            backAmountTv.setText(getString(R.string.history_order_back_amount, NumberUtil.formatAmount(backAmount)));
            backLl.setVisibility(View.VISIBLE);
            backDv.setVisibility(View.VISIBLE);
        } else {
            backLl.setVisibility(View.GONE);
            backDv.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the selected ticket: item groups, quantity, subtotal, payments, the benefit line,
     * refund info, and the enabled state of each button. It reads ticketGroup and ticketItemsMap,
     * so the row click or onPaySuccess must have filled them first.
     */
    private void refreshTicketDetail() {
        Ticket ticket = ticketGroup.get(0);
        SdkTicket sdkTicket = ticket.getSdkTicket();

        // The takeout order found by webOrderNo gives every ticket in the group its order source,
        // and it is kept in webOrder for the refund routing.
        webOrder = TakeoutOrderDao.getInstance().queryByOrderNo(sdkTicket.getWebOrderNo());
        if (webOrder != null) {
            ticket.setOrderSource(webOrder.getOrderSource());
            for (Ticket per : ticketGroup) {
                per.setOrderSource(webOrder.getOrderSource());
            }
        }

        itemsAdapter = new HangHistoryAdapter(ticketGroup, ticketItemsMap);
        historyOrderEls.setAdapter(itemsAdapter);

        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal newSellPriceAmount = BigDecimal.ZERO;
        BigDecimal discountAmount = BigDecimal.ZERO;

        // Both flags are reset here because the item and payment loops below only ever set them in
        // one direction.
        allowBack = true;
        hasSpecialPayment = false;
        //积分兑换产品
        BigDecimal pointExProductAmount = BigDecimal.ZERO;
        //附加默认金额
        BigDecimal branchGroupAttributeDefaultValueAmount = BigDecimal.ZERO;

        //含特殊促销商品的单据
        boolean hasSpecialPromotion = false;

        // Only the parent's items count toward the subtotal. Child refund items feed
        // refreshBackInfo instead.
        for (SdkTicketItem sti : ticketItemsMap.get(ticket.getSdkTicket().getUid())) {
            qty = qty.add(sti.getQuantity());
            // The line amount is sell price times quantity. For example, 2 × 3.50 adds 7.00 to the
            // subtotal.
            BigDecimal amount = sti.getSellPrice().multiply(sti.getQuantity());
            newSellPriceAmount = newSellPriceAmount.add(amount);

            List<String> discountTypes = sti.getDiscountTypes();
            if (ListUtil.isNotEmpty(discountTypes)) {
                for (String discountType : discountTypes) {
                    LogUtil2.printLong("discountType = " + discountType);
                    if (discountType.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                        allowBack = false;
                    }

                    // Point-exchanged items are valued at the product's own sell price. That sum
                    // is later subtracted from the benefit and shown as its own deduction.
                    if (discountType.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.name())) {
                        // 积分兑换金额
                        amount = sti.getSdkProduct().getSellPrice().multiply(sti.getQuantity());
                        LogUtil2.printLong("amount = " + amount);
                        pointExProductAmount = pointExProductAmount.add(amount);
                    }
                }
            }

            List<SdkProductAttribute> attributes = sti.getSdkProductAttributes();
            if (ListUtil.isNotEmpty(attributes)) {
                for (SdkProductAttribute attribute : attributes) {
                    // Each non-zero original attribute value, times the quantity, counts as a
                    // surcharge in the subtotal. For example, 1.00 on a quantity of 3 adds 3.00.
                    BigDecimal bigDecimal = NumberUtil.toBigDecimal(attribute.getOriginalAttributeValue());
                    if (bigDecimal.compareTo(BigDecimal.ZERO) != 0) {
                        branchGroupAttributeDefaultValueAmount = branchGroupAttributeDefaultValueAmount.add(bigDecimal.multiply(sti.getQuantity()));
                    }
                }
            }

            if (sti.getPromotionPassProductUid() != 0) {
                hasSpecialPromotion = true;
            }
        }

        //加上附加费
        newSellPriceAmount = newSellPriceAmount.add(branchGroupAttributeDefaultValueAmount);

        LogUtil2.printLong("pointExProductAmount = " + pointExProductAmount);

        BigDecimal caculateAmount = ticket.getSdkTicket().getTotalAmount();
        //单据产品总数
        qtyTv.setText(getString(R.string.history_order_qty, NumberUtil.formatAmount(qty)));

        StringBuilder originalAmountSb = new StringBuilder(32);

        originalAmountSb.append(getString(R.string.history_order_subtotal, Constants.currencySymbol + NumberUtil.formatAmount(newSellPriceAmount)));
        // With enableCashAndCard the tax is shown inside the subtotal line. That is why the
        // separate tax entry below is skipped in that mode.
        if (AppSettings.enableCashAndCard) {
            originalAmountSb.append(", ");
            originalAmountSb.append(getString(R.string.product_include_tax));
            originalAmountSb.append(": ");
            originalAmountSb.append(Constants.currencySymbol);
            originalAmountSb.append(NumberUtil.formatAmount(sdkTicket.getTaxFee()));
        }

        //显示单据原总价
        originalAmountTv.setText(originalAmountSb.toString());
        //显示单据优惠结果
        caculateAmountTv.setText(getString(R.string.history_order_caculate_result, Constants.currencySymbol + NumberUtil.formatAmount(caculateAmount)));


        // Refund tickets (flag 1 or 3) label their number with the back-order wording. Other
        // tickets use the normal order wording.
        String refundWord = getString(sdkTicket.getRefund() == 1 || sdkTicket.getRefund() == 3 ? R.string.back_order_num : R.string.order_num);
        //单号
        numberTv.setText(refundWord + ": " + sdkTicket.getSn());

        //备注
        remark = ticket.getRemark();
        remarkTv.setText(remark);

        //显示该单所对应的会员
        List<TicketCustomer> customers = CustomerTable.getInstance().queryCustomers("sn=?", new String[]{ticket.getSdkTicket().getSn()});
        if (customers.size() > 0) {
            SdkCustomer sdkCustomer = customers.get(0).getSdkCustomer();
            // A customer row whose uid is 0 counts as no customer, so the customer popup stays
            // unavailable.
            if (sdkCustomer.getUid() != 0) {
                this.sdkCustomer = sdkCustomer;
                customerTv.setText(sdkCustomer.getName() + "/" + sdkCustomer.getNumber());
            } else {
                customerTv.setText("");
                this.sdkCustomer = null;
            }
        } else {
            customerTv.setText("");
            this.sdkCustomer = null;
        }

        //付款方式 找零去掉
        StringBuilder paymentRowSb = new StringBuilder(32);
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        int paymentCount = payments.size();
        BigDecimal takeMoney = BigDecimal.ZERO;
        BigDecimal changeMoney = ticket.getChangeMoney();
        boolean hasCardPayment = false;
        // Payments are joined with "+". Card codes set hasCardPayment, which later disables back
        // on refund groups and reverse on refunded tickets.
        for (int i = 0; i < paymentCount; i++) {
            SdkTicketPayment payment = payments.get(i);
            takeMoney = takeMoney.add(payment.getAmount());
            String payMethodName = getRealPaymentName(payment);
            int code = payment.getPayMethodCode();
            if (code == 11
                    || code == 13
                    || code == 12
                    || code == 16
                    || code == 15
                    || code == -10000
                    || code == 14) {
                hasCardPayment = true;
            }

            if (code == 19) {
                hasSpecialPayment = true;
            }

            BigDecimal realAmount = payment.getAmount();
            // For code 1 the displayed amount adds the change back, and the change is then listed
            // after a "-". For example, an amount of 95 with change 5 shows 100.00 and then -5.00.
            if (code == 1) {
                if (changeMoney.compareTo(BigDecimal.ZERO) != 0) {
                    realAmount = realAmount.add(changeMoney);
                }
            }
            paymentRowSb.append(payMethodName);
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(realAmount));

            if (i != paymentCount - 1) {
                paymentRowSb.append("+");
            }
        }

        if (changeMoney.compareTo(BigDecimal.ZERO) > 0) {
            paymentRowSb.append("-");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(changeMoney));
        }

        payTypeTv.setText(paymentRowSb.toString());
        // The builder is emptied and reused for the promotion line.
        paymentRowSb.delete(0, paymentRowSb.length());

        //优惠
        BigDecimal moneyFromCustomerPointBigDecimal = ticket.getAppliedMoneyFromCustomerPoint();
        if (moneyFromCustomerPointBigDecimal == null) {
            moneyFromCustomerPointBigDecimal = BigDecimal.ZERO;
        }
        // The benefit is the subtotal minus the total, minus the money paid with points, minus the
        // point-exchanged amount. Each fee below raised the total, so it is added back. For
        // example, subtotal 100, total 95 and tax 5 give 5, then 10 after the tax.
        BigDecimal benifitAmount = newSellPriceAmount.subtract(sdkTicket.getTotalAmount()).subtract(moneyFromCustomerPointBigDecimal).subtract(pointExProductAmount);
        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        BigDecimal surchargeAmount = ticket.getSurchargeAmount();
        BigDecimal shippingFee = sdkTicket.getShippingFee();
        BigDecimal gratuity = sdkTicket.getGratuity();

        if (taxFee != null && NumberUtil.round(taxFee).compareTo(BigDecimal.ZERO) != 0 && !AppSettings.enableCashAndCard) { // 税
            paymentRowSb.append("+");
            paymentRowSb.append(getString(R.string.tax));
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(taxFee));
            benifitAmount = benifitAmount.add(taxFee);
        }

        if (serviceFee != null && NumberUtil.round(serviceFee).compareTo(BigDecimal.ZERO) != 0) { // 服务费
            paymentRowSb.append("+");
            paymentRowSb.append(getString(R.string.service_fee));
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(serviceFee));
            benifitAmount = benifitAmount.add(serviceFee);
        }

        if (surchargeAmount != null && NumberUtil.round(surchargeAmount).compareTo(BigDecimal.ZERO) != 0) { // 附加费
            paymentRowSb.append("+");
            paymentRowSb.append(getString(R.string.surcharge_amount));
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(surchargeAmount));
            benifitAmount = benifitAmount.add(surchargeAmount);
        }

        if (shippingFee != null && NumberUtil.round(shippingFee).compareTo(BigDecimal.ZERO) != 0) {
            paymentRowSb.append("+");
            paymentRowSb.append(getString(R.string.takeout_order_shipping_fee));
            paymentRowSb.append(":");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(shippingFee));
            benifitAmount = benifitAmount.add(shippingFee);
        }

        if (gratuity != null && NumberUtil.round(gratuity).compareTo(BigDecimal.ZERO) != 0) {
            paymentRowSb.append("+");
            paymentRowSb.append(getString(R.string.tipping));
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(gratuity));
            benifitAmount = benifitAmount.add(gratuity);
        }

        // Rounding before the zero test hides a benefit that is only a tiny fraction.
        if (NumberUtil.round(benifitAmount).compareTo(BigDecimal.ZERO) != 0) {
            paymentRowSb.append("-");
            paymentRowSb.append(getString(R.string.benefit_str));
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(benifitAmount));
        }

        if (moneyFromCustomerPointBigDecimal.compareTo(BigDecimal.ZERO) > 0) {
            paymentRowSb.append("-");
            paymentRowSb.append(getString(R.string.point_ex_money));
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(moneyFromCustomerPointBigDecimal));
        }

        // The point-exchange deduction reuses the same label as the points-money deduction above
        // it.
        if (pointExProductAmount.compareTo(BigDecimal.ZERO) > 0) {
            paymentRowSb.append("-");
            paymentRowSb.append(getString(R.string.point_ex_money));
            paymentRowSb.append(": ");
            paymentRowSb.append(Constants.currencySymbol);
            paymentRowSb.append(NumberUtil.formatAmount(pointExProductAmount));
        }

        // If no fee, benefit or point line was added, the promotion row is hidden.
        if (paymentRowSb.length() > 0) {
            promotionTv.setText(paymentRowSb.toString());
            promotionTv.setVisibility(View.VISIBLE);
        } else {
            promotionTv.setVisibility(View.GONE);
        }

        //退单信息
        refreshBackInfo();

        boolean isRefundTicket = ticketGroup.size() > 1 || ticket.getSdkTicket().getRefund() == 1 || ticket.getSdkTicket().getRefund() == 3;

        //退货按钮条件
        if (AppSettings.managerCommFunction != 4
                && (sdkTicket.getRefund() == 0 || sdkTicket.getRefund() == 2)
                && allowBack
                && paymentCount <= 1
                && (!Defaults.enableSound
                || payments.get(0).getPayMethodCode().intValue() != 3 && !hasThirdPartyPayment(payments)
                || isExternalPosCompany())
                && !payments.get(0).isGeneralOpenPay()
                && payments.get(0).getPayMethodCode().intValue() != 48
                && !hasSpecialPromotion
                && !"aiTflite".equals(AppSettings.company)) {
            backBtn.setEnabled(true);
        } else {
            backBtn.setEnabled(false);
        }

        // The overrides below run in order, and the last one wins. General open pay re-enables
        // back, and then card payment on a refund group, or sentState 10 or 11, disables it again.
        if (payments.get(0).isGeneralOpenPay()) {
            backBtn.setEnabled(true);
        }

        if (hasCardPayment && isRefundTicket) {
            backBtn.setEnabled(false);
        }

        if (ticket.getSentState() == 10 || ticket.getSentState() == 11) {
            backBtn.setEnabled(false);
        }

        //作废按钮条件
        if (ticketGroup.size() <= 1
                && ticket.getSentState() != 10
                && ticket.getSentState() != 11
                && !(GlobalState.rechargeExcludeCodes.contains(payments.get(0).getPayMethodCode()) && AppSettings.company.equals("union"))
                && !(sdkTicket.getRefund() == 1 && (hasCardPayment || hasThirdPartyPayment(payments)))
                && payments.get(0).getPayMethodCode().intValue() != -327) {
            reverseBtn.setEnabled(true);
        } else {
            reverseBtn.setEnabled(false);
        }

        //展开详情
        int groupCount = ticketItemsMap.size();
        for (int i = 0; i < groupCount; i++) {
            historyOrderEls.expandGroup(i);
        }

        // Consuming group clicks keeps every group expanded.
        historyOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // sentState 10 shows the query button and the unconfirmed text, 11 shows the failed text,
        // and any other state shows the paid total. Print is enabled only in that last case.
        if (ticket.getSentState() == 10) {
            forceCompleteBtn.setVisibility(View.VISIBLE);
            forceCompleteBtn.setText(R.string.history_order_pay_query);
            realPayTv.setText(R.string.history_order_pay_unconfirm);
            printBtn.setEnabled(false);
        } else if (ticket.getSentState() == 11) {
            forceCompleteBtn.setVisibility(View.GONE);
            realPayTv.setText(R.string.history_order_pay_fail);
            printBtn.setEnabled(false);
        } else {
            forceCompleteBtn.setVisibility(View.GONE);
            realPayTv.setText(getString(R.string.history_order_pay, Constants.currencySymbol + NumberUtil.formatAmount(sdkTicket.getTotalAmount())));
            printBtn.setEnabled(true);
        }
    }

    /**
     * Returns true as soon as any payment's code is in GlobalState.rechargeExcludeCodes, and false
     * for an empty list.
     */
    private boolean hasThirdPartyPayment(List<SdkTicketPayment> payments) {
        boolean appPayTicket = false;
        for (SdkTicketPayment payment : payments) {
            if (GlobalState.rechargeExcludeCodes.contains(payment.getPayMethodCode())) {
                appPayTicket = true;
                break;
            }
        }
        return appPayTicket;
    }

    /**
     * Returns true when an asynchronous request was started; the reversal then finishes in
     * onHttpRespond. It returns false when the caller should reverse locally. A customer lookup
     * comes first, then the WeChat mini-app refund, then refunds chosen by payment code.
     */
    private boolean reverseOnline() {
        boolean goOnProcess;
        Ticket ticket = ticketGroup.get(0);
        sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // The lookup runs once per screen. After it succeeds, onHttpRespond sets footerShown and
        // calls back into this method, which then skips to the later branches.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0 && !footerShown) {
            showDefaultLoading();

            String tag = HistoryOrderActivity.this.tag + "searchCustomers";
            CustomerApi.queryCustomerByUid("" + sdkCustomer.getUid(), tag);
            addRequestTag(tag);
            goOnProcess = true;
        } else if (isWxMiniAppRefund()) {
            showDefaultLoading();
            WebOrderHelper.queueRefundPayment(GlobalState.cashierData.getLoginCashier().getUid(), webOrder.getOrderNo(), webOrder.getTotalAmount(), 34, tag + "web_order_refund");
            addRequestTag(tag + "web_order_refund");
            showDefaultLoading();
            goOnProcess = true;
        } else {
            List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
            SdkTicket sdkTicket = ticket.getSdkTicket();
            SdkTicketPayment payment = payments.get(0);
            // With exactly two payments, the open-pay or WeChat/Alipay one is refunded. Otherwise
            // the first payment is used.
            if (payments.size() == 2) {
                for (SdkTicketPayment pm : payments) {
                    if (pm.isGeneralOpenPay() || pm.isWxOrAliPay()) {
                        payment = pm;
                        break;
                    }
                }
            }

            int payMethodCode = payment.getPayMethodCode();
            BigDecimal amount = payment.getAmount();
            boolean onlineCode = payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY
                    || payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY_SCAN || payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY_BRUSH_FACE
                    || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY_SCAN || payMethodCode == SdkCustomerPayMethod.CODE_ESHOP_WEIXIN
                    || payMethodCode == SdkCustomerPayMethod.CODE_ESHOP_ALIPAY;

            if (onlineCode) {
                String tag = HistoryOrderActivity.this.tag + "orderReverse";

                RefundService.requestRefund(amount, sdkTicket.getUid(), payMethodCode, sdkTicket.getWebOrderNo(), tag);
                addRequestTag(tag);

                showDefaultLoading();
                goOnProcess = true;
            } else if (payment.isGeneralOpenPay()) {
                String tag = HistoryOrderActivity.this.tag + "generalPayReverse";
                // For a takeout order, its webOrderNo is used, falling back to its orderNo.
                // Without one, enableCouponAutoApply chooses between a refund by order number and
                // a unified-payment refund.
                if (webOrder != null) {
                    String orderNo = webOrder.getWebOrderNo();
                    if (orderNo == null) {
                        orderNo = webOrder.getOrderNo();
                    }
                    RefundService.refundWebOrder(orderNo, tag);
                } else {
                    if (AppSettings.enableCouponAutoApply) {
                        RefundService.refundByOrder(sdkTicket.getLakalaOrderNo(), sdkTicket.getUid(), payMethodCode, sdkTicket.getTotalAmount(), tag);
                    } else {
                        RefundService.refundUnifiedPayment(sdkTicket.getUid(), tag);
                    }
                }
                addRequestTag(tag);

                showDefaultLoading();
                goOnProcess = true;
            } else {
                goOnProcess = false;
            }
        }
        return goOnProcess;
    }

    /**
     * First hands off to the equipment reversal when any payment has a rechargeExcludeCodes code
     * with a positive amount and enableSound is on. It then returns false, and onActivityResult
     * finishes the job. Otherwise it reverses, prints, optionally restores the cart, refunds
     * third-party payments and refreshes the list.
     */
    private boolean reverseLocal(boolean directly) {
        boolean goOnProcess;
        Ticket ticket = ticketGroup.get(0);
        List<SdkTicketPayment> payments = ticketGroup.get(0).getSdkTicketpayments();
        Integer payMethodCode;
        boolean reverseContinue = true;
        for (SdkTicketPayment sdkTicketPayment : payments) {
            payMethodCode = sdkTicketPayment.getPayMethodCode();
            if (GlobalState.rechargeExcludeCodes.contains(payMethodCode)) {
                BigDecimal amount = sdkTicketPayment.getAmount();
                if (amount.compareTo(BigDecimal.ZERO) > 0 && Defaults.enableSound) {
                    reverseContinue = false;
                    SdkTicket sdkTicket = ticket.getSdkTicket();
                    LogUtil2.printLong("ExtPay.startReverse");
                    PayEquipmentLauncher.startReverse(this, sdkTicket.getSn(), sdkTicket.getUid(), amount, payMethodCode.intValue());
                    // Only the first qualifying payment starts an equipment reversal.
                    break;
                }
            }
        }

        if (reverseContinue) {
            long ticketUid = ticketGroup.get(0).getSdkTicket().getUid();
            if (reverseRemark != null) {
                ticketGroup.get(0).setReverRemark(reverseRemark);
            }
            GlobalState.checkoutContext.reverseTicket(ticketGroup.get(0), ticketItemsMap.get(ticketUid));
            SellingManager.printTicket(ticketGroup.get(0), ticketItemsMap.get(ticketUid), 6);
            if (directly) {
                GlobalState.checkoutContext.restoreFromTicket(ticketGroup.get(0), ticketItemsMap.get(ticketUid));
            }
            // This runs after reverseTicket and the print. It uses the same payments list, read
            // before the reversal.
            refundThirdPartyPayment(payments, ticket);
            HistoryOrderActivity.this.tickets.remove(ticketGroup.get(0));
            // The head is removed before the list refresh. refreshOrderList then clicks row 0,
            // which replaces ticketGroup whenever tickets remain.
            ticketGroup.remove(0);
            refreshOrderList();

            goOnProcess = true;
        } else {
            goOnProcess = false;
        }
        return goOnProcess;
    }

    /**
     * Set by the dialog button. When true, a successful reversal also restores the ticket into the
     * checkout context and closes the screen with result 1111.
     */
    private boolean reverseDirectly = false;

    private void showReverseDialog() {
        reverseRemark = null;
        ReverseTicketDialog reverseTicketDialog = ReverseTicketDialog.newInstance(new ReverseTicketDialog.ReverseListener() {
            @Override
            public void onCancelWithRemark(String remark) {
                // This is the reverse-and-restore path. The local fallback closes the screen only
                // when reverseLocal did not hand off to equipment.
                reverseDirectly = true;
                reverseRemark = remark;
                if (!reverseOnline()) {
                    boolean success = reverseLocal(true);
                    if (success) {
                        setResult(1111);
                        finish();
                    }
                }
                LogUtil2.printLong("reverseTicket reuse");
            }

            @Override
            public void onConfirmWithRemark(String remark) {
                // This is the plain reverse path. The screen stays open and the list is refreshed.
                reverseDirectly = false;
                reverseRemark = remark;
                if (!reverseOnline()) {
                    reverseLocal(false);
                }
                LogUtil2.printLong("reverseTicket direct");
            }

            @Override
            public void onClose() {

            }
        });
        // The restore option is hidden for tickets that block refunds or contain a code-19
        // payment.
        if (allowBack && !hasSpecialPayment) {
            reverseTicketDialog.setHideCancel(false);
        } else {
            reverseTicketDialog.setHideCancel(true);
        }
        reverseTicketDialog.showInActivity(this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData resp) {
        String tag = resp.getTag();
        // Replies to requests this activity did not tag are ignored, and so is any reply that
        // arrives after its tag is gone.
        if (requestTags.contains(tag)) {
            dismissLoading();

            // A successful refund reply finishes the reversal locally, using the reverseDirectly
            // chosen in the dialog.
            if (tag.contains("orderReverse") || tag.contains("generalPayReverse") || tag.contains("web_order_refund")) {
                LogUtil2.logError("rvn", "TAG_GENERAL_PAY_REVERSE ???? ");
                if (resp.isSuccess()) {
                    showShortToastById(R.string.del_success);
                    reverseLocal(reverseDirectly);
                    // Only the mini-app refund marks the takeout order with state 3 and clears
                    // webOrder, so that refreshTicketDetail lookups are not affected afterwards.
                    if (webOrder != null && tag.equals(HistoryOrderActivity.this.tag + "web_order_refund")) {
                        // 退单成功后更新外卖单状态
                        TakeoutOrderDao.getInstance().updateState(webOrder.getId(), 3);
                        webOrder = null;
                    }
                    if (reverseDirectly) {
                        setResult(1111);
                        finish();
                    }
                } else {
                    // A reply without a Volley error carries a server message. A network error
                    // shows a dialog while the activity is active, and a toast otherwise.
                    if (resp.getVolleyError() == null) {
                        showShortToastText(resp.getAllErrorMessage());
                    } else {
                        if (active) {
                            NetWarningDialog.newInstance().showInActivity(this);
                        } else {
                            showShortToastById(R.string.net_error_warning);
                        }
                    }
                }
            } else if (tag.contains("searchCustomers")) {

                if (resp.isSuccess()) {
                    SdkCustomer sdkCustomer = (SdkCustomer) resp.getResult();
                    if (sdkCustomer == null) {
                        showShortToastById(R.string.search_no_customers);
                    } else {
                        // The fetched customer is stored on the ticket, and the flow re-enters
                        // reverseOnline, which now skips the lookup.
                        ticketGroup.get(0).getSdkTicket().setSdkCustomer(sdkCustomer);
                        footerShown = true;
                        boolean goOnProcess = reverseOnline();
                        if (!goOnProcess) {
                            boolean success = reverseLocal(reverseDirectly);
                            if (success) {
                                setResult(1111);
                                finish();
                            }
                        }
                    }
                } else {
                    if (resp.getVolleyError() == null) {
                        String msg = resp.getAllErrorMessage();
                        if (StringUtils.isBlank(msg)) {
                            msg = getString(R.string.http_error_search_customer);
                        }
                        showShortToastText(msg);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                }
            }
        }
    }

    /**
     * Opens the product refund screen with the selected ticket under request code 12357. The loop
     * only logs each shopping card cost's category.
     */
    private void startRefundActivity() {
        Intent refundIntent = new Intent(HistoryOrderActivity.this, RefundProductActivity.class);
        Ticket ticket = ticketGroup.get(0);
        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();
        if (ListUtil.isNotEmpty(shoppingCardCostList)) {
            for (ShoppingCardCost cost : shoppingCardCostList) {
                LogUtil2.printLong("bbb cost.ctgUid = " + cost.getCategoryUid());
            }
        }
        refundIntent.putExtra("ticket", ticket);
        startActivityForResult(refundIntent, 12357);
    }

    /**
     * 打印小票
     */
    private void printReceipt() {
        // Reprints use print type 3, while reversals print with type 6.
        Ticket ticket = ticketGroup.get(0);
        long ticketUid = ticket.getSdkTicket().getUid();
        SellingManager.printTicket(ticket, ticketItemsMap.get(ticketUid), 3);
    }

    @OnClick({R.id.back_tv, R.id.clear_ib, R.id.help_tv, R.id.customer_ll, R.id.remark_ll,
            R.id.back_btn, R.id.reverse_btn, R.id.print_btn, R.id.input_et, R.id.force_complete_btn})
    public void onClick(View v) {
        // KeyboardUtil.isFastClick is a second guard, on top of the binder's debouncing.
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_tv:
                // Ignores back taps within one second of resuming.
                if (System.currentTimeMillis() - lastResumeTime < 1000) {
                    return;
                }
                KeyboardUtil.hideKeyboard(inputEt);
                this.onBackPressed();
                break;
            case R.id.clear_ib:
                inputEt.setText("");
                break;
            case R.id.help_tv:
                ViewUtils.showToast(HistoryOrderActivity.this, R.string.help_hint);
                break;
            case R.id.customer_ll:
                if (sdkCustomer != null) {
                    showCustomerPopup();
                }
                break;
            case R.id.remark_ll:
                if (!StringUtils.isBlank(remark)) {
                    showRemarkPopup();
                }
                break;
            case R.id.back_btn:
                //退货
                if (!ListUtil.isNotEmpty(ticketGroup)) {
                    showShortToastById(R.string.not_select_receipt);
                } else {
                    // The refund permission is checked directly. Without it, a cashier
                    // authorization dialog runs the same action after verification.
                    if (cashier.hasAuth(1382324675028800625L)) {
                        startRefundActivity();
                    } else {
                        final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1382324675028800625L);
                        authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier cashier) {
                                startRefundActivity();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.showInActivity(this);
                    }
                }
                break;
            case R.id.reverse_btn:
                //作废弹出对话框
                if (!ListUtil.isNotEmpty(ticketGroup)) {
                    showShortToastById(R.string.not_select_receipt);
                } else {
                    long auth = 1377242648924369935L;
                    if (cashier.hasAuth(auth)) {
                        showReverseDialog();
                    } else {
                        final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(auth);
                        authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier cashier) {
                                showReverseDialog();
                                authDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                authDialog.dismiss();
                            }
                        });
                        authDialog.showInActivity(this);
                    }
                }
                break;
            case R.id.print_btn:
                //重打印也需要验证权限
                if (ListUtil.isNotEmpty(ticketGroup)) {
                    // An equipment reprint takes precedence. The plain receipt prints only when no
                    // payment qualifies for one.
                    if (!tryPaymentEquipmentRefund()) {
                        reprintWithAuth();
                    }
                } else {
                    showShortToastById(R.string.not_select_receipt);
                }
                break;
            case R.id.input_et:
                // Opens the custom number keyboard anchored to inputLl. Its paste action only
                // accepts refund order numbers from the clipboard.
                NumberKeyboardPopup popup = new NumberKeyboardPopup(inputEt);
                popup.setInputType(4);
                popup.setAnchorView(inputLl);
                popup.show();
                popup.setPasteListener(new NumberKeyboardPopup.PasteListener() {
                    @Override
                    public void onPaste() {
                        pasteRefundOrderNo();
                    }
                });
                break;
            case R.id.force_complete_btn:
                // Starts a payment query for the selected ticket. The result returns under request
                // code 16841.
                SdkTicket sdkTicket = ticketGroup.get(0).getSdkTicket();
                PayEquipmentLauncher.startQuery(this, sdkTicket.getSn(), sdkTicket.getUid(), sdkTicket.getTotalAmount(), ticketGroup.get(0).getSdkTicketpayments());
                break;
        }
    }

    /**
     * 弹出客户信息展示框
     */
    private void showCustomerPopup() {
        // The caller opens this only when sdkCustomer is not null. The edit controls are hidden
        // because the popup is read-only.
        View customerView = View.inflate(this, R.layout.pop_show_customer, null);
        TextView nameTv = (TextView) customerView.findViewById(R.id.name_tv);
        TextView numberTv = (TextView) customerView.findViewById(R.id.card_number_tv);
        TextView levelTv = (TextView) customerView.findViewById(R.id.level_tv);
        TextView telTv = (TextView) customerView.findViewById(R.id.tel_tv);

        View editDv = customerView.findViewById(R.id.edit_dv);
        LinearLayout extLl = (LinearLayout) customerView.findViewById(R.id.ext_ll);
        editDv.setVisibility(View.GONE);
        extLl.setVisibility(View.GONE);

        nameTv.setText(sdkCustomer.getName());
        numberTv.setText(sdkCustomer.getNumber());

        SdkCustomerCategory customerCategory = sdkCustomer.getSdkCustomerCategory();
        if (customerCategory != null) {
            levelTv.setText(customerCategory.getName());
        } else {
            levelTv.setText(R.string.null_str);
        }

        telTv.setText(sdkCustomer.getTel());

        PopupWindow customerPop = new ActivityPopupWindow(this);
        customerPop.setWidth(customerLl.getWidth());
        customerPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        customerPop.setContentView(customerView);
        // One pixel of padding over the divider-coloured background draws a thin border. The -45
        // offset pulls the popup up over its anchor.
        customerView.setPadding(1, 1, 1, 1);
        customerPop.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
        customerPop.setOutsideTouchable(true);
        customerPop.showAsDropDown(customerLl, 0, -45);
    }

    /**
     * 弹出备注信息展示框
     */
    private void showRemarkPopup() {
        // Shows the full remark in a read-only popup styled like the customer popup. The caller
        // opens it only for a non-blank remark.
        View remarkView = View.inflate(this, R.layout.pop_show_remark, null);
        TextView remarkTv = (TextView) remarkView.findViewById(R.id.remark_tv);
        View editDv = remarkView.findViewById(R.id.edit_dv);
        Button editBtn = (Button) remarkView.findViewById(R.id.edit_btn);
        editDv.setVisibility(View.GONE);
        editBtn.setVisibility(View.GONE);

        remarkTv.setText(remark);

        PopupWindow remarkPop = new ActivityPopupWindow(this);
        remarkPop.setWidth(remarkLl.getWidth());
        remarkPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        remarkPop.setContentView(remarkView);
        remarkView.setPadding(1, 1, 1, 1);
        remarkPop.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
        remarkPop.setOutsideTouchable(true);
        remarkPop.showAsDropDown(remarkLl, 0, -45);
    }

    /**
     * 清空详细信息
     */
    private void clearDetail() {
        // Blanks the detail pane and disables back and reverse. The print button and the
        // force-complete button keep their last state.
        numberTv.setText("");
        customerTv.setText("");
        remarkTv.setText("");
        qtyTv.setText("");
        originalAmountTv.setText("");
        promotionTv.setText("");
        caculateAmountTv.setText("");
        payTypeTv.setText("");

        backLl.setVisibility(View.GONE);
        backDv.setVisibility(View.GONE);

        backBtn.setEnabled(false);
        reverseBtn.setEnabled(false);
        historyOrderEls.setAdapter((HangHistoryAdapter) null);

        realPayTv.setText("");
    }

    protected void refreshOrderList() {
        clearDetail();

        // A new adapter starts without a status map. Statuses received earlier stay on the tickets
        // because getView wrote them into sentState.
        orderAdapter = new OrderAdapter();
        orderLs.setAdapter(orderAdapter);
        orderLs.setOnItemClickListener(orderItemClickListener);

        // The footer warning appears only when more than 50 tickets are listed.
        if (tickets.size() > 50) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        if (ListUtil.isNotEmpty(tickets)) {
            KeyboardUtil.closeSoftInput();
            // Selecting row 0 loads and renders its details through orderItemClickListener. With
            // an empty list the detail pane stays cleared.
            orderLs.performItemClick(null, 0, 0);
        }
    }

    private List<Ticket> queryTickets(String filterString) {
        List<Ticket> queryTickets = new LinkedList<Ticket>();

        // The search window goes back 7 days by default. Settings 1, 2 and 3 widen it to 10, 15
        // and 30 days.
        int ticketSaveTime = SettingsStore.getTicketSaveTime();
        int ticketSaveTimeValue = -7;
        switch (ticketSaveTime) {
            case 1:
                ticketSaveTimeValue = -10;
                break;
            case 2:
                ticketSaveTimeValue = -15;
                break;
            case 3:
                ticketSaveTimeValue = -30;
                break;
            default:
                break;
        }

        LogUtil2.printLong("tmw---->ticketSaveTimeValue=" + ticketSaveTimeValue);
        String dateNearStr = DateUtils.getDateStrByDayOffset(ticketSaveTimeValue);
        LogUtil2.printLong("tmw---->dateNearStr=" + dateNearStr);

        // The filter matches anywhere in the sn or the webOrderNo. For example, "123" becomes
        // "%123%". Reversed tickets are excluded in both queries.
        if (filterString != null && !filterString.equals("")) {
            String filterKey = "%" + filterString + "%";
            queryTickets = ticketDao.queryRecentTickets("(sn like ? OR webOrderNo like ?) AND reversed=? AND datetime>=?", new String[]{filterKey, filterKey, "0", dateNearStr});
        } else {
            // Without a filter, a ticket is hidden only when its sn ends in 9999 and its sentState
            // is 10.
            queryTickets = ticketDao.queryRecentTickets("reversed=? AND datetime>=? AND (sn NOT LIKE '%9999' OR sentState!=?)", new String[]{"0", dateNearStr, "10"});
        }

        return queryTickets;
    }

    /**
     * The database query runs on the calling thread. Callers use the Timer or a new Thread, and
     * only the loading indicator and the list update are posted to the UI thread.
     */
    private void searchTickets(final String filterString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDefaultLoading();
            }
        });
        final List<Ticket> queryTickets = queryTickets(filterString);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                tickets = queryTickets;
                refreshOrderList();
            }
        });
    }

    /**
     * Bus events can arrive off the main thread, so the adapter update is posted to the UI thread.
     */
    @Subscribe
    public void onTicketUploadEvent(final TicketUploadEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orderAdapter != null) {
                    orderAdapter.setTicketStatusMap(event.getTicketStatusMap());
                }
            }
        });
    }

    /**
     * Renders the tickets field directly. After replacing tickets, refreshOrderList creates a new
     * adapter.
     */
    class OrderAdapter extends BaseAdapter {
        private HashMap<Long, Integer> ticketStatusMap;
        /**
         * Starts at -1 so that no row is highlighted until a selection is made.
         */
        private int selectedPosition = -1;

        public void setTicketStatusMap(HashMap<Long, Integer> ticketStatusMap) {
            this.ticketStatusMap = ticketStatusMap;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
            LogUtil2.printLong("OrderAdapter setSelectedPosition = " + selectedPosition);
        }

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 vh;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_history_order, null);
                vh = new ViewHolder2(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder2) convertView.getTag();
            }

            Ticket ticket = tickets.get(position);
            vh.bind(ticket);
            convertView.setTag(vh);

            // The refund flag 1 or 3 shows the flag label on the row.
            if (ticket.getSdkTicket().getRefund() == 1 || ticket.getSdkTicket().getRefund() == 3) {
                vh.flagTv.setVisibility(View.VISIBLE);
            } else {
                vh.flagTv.setVisibility(View.GONE);
            }

            // An uploaded status from the map overrides the ticket's own state, and it is written
            // back into the ticket so later screens see it.
            Integer status = null;
            if (ticketStatusMap != null) {
                status = ticketStatusMap.get(ticket.getSdkTicket().getUid());
            }
            if (status == null) {
                status = ticket.getSentState();
            } else {
                ticket.setSentState(status);
            }

            // States 0, 2 and 4 show no label, 6, 7 and 8 show the failed label, and any other
            // state shows the upload label.
            if (status == 0 || status == 2 || status == 4) {
                vh.stateTv.setVisibility(View.GONE);
            } else {
                if (status == 6 || status == 7 || status == 8) {
                    vh.stateTv.setText(R.string.state_fail);
                } else {
                    vh.stateTv.setText(R.string.state_upload);
                }
                vh.stateTv.setVisibility(View.VISIBLE);
            }

            // The activated state marks the selected row. It is reset for recycled rows that are
            // not selected.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder2 {
            Ticket ticket;

            TextView flagTv;
            TextView snTv;
            TextView datetimeTv;
            TextView amountTv;
            TextView stateTv;
            TextView markNoTv;

            ViewHolder2(View view) {
                flagTv = (TextView) view.findViewById(R.id.flag_tv);
                snTv = (TextView) view.findViewById(R.id.sn_tv);
                datetimeTv = (TextView) view.findViewById(R.id.datetime_tv);
                amountTv = (TextView) view.findViewById(R.id.amount_tv);
                stateTv = (TextView) view.findViewById(R.id.state_tv);
                markNoTv = (TextView) view.findViewById(R.id.mark_no_tv);
            }

            void bind(Ticket ticket) {
                SdkTicket sdkTicket = ticket.getSdkTicket();
                snTv.setText(sdkTicket.getSn());
                datetimeTv.setText(sdkTicket.getDatetime());
                amountTv.setText(Constants.currencySymbol + NumberUtil.formatAmount(sdkTicket.getTotalAmount()));

                // The mark number row appears only when the ticket has one.
                if (!TextUtils.isEmpty(ticket.getMarkNO())) {
                    markNoTv.setText(getString(R.string.mark_no, ticket.getMarkNO()));
                    markNoTv.setVisibility(View.VISIBLE);
                } else {
                    markNoTv.setVisibility(View.GONE);
                }

                this.ticket = ticket;
            }
        }
    }

    /**
     * True only for a takeout order whose source is "ZIYING_MINIAPP" and whose payment method
     * equals "Wxpay", ignoring case.
     */
    private boolean isWxMiniAppRefund() {
        return webOrder != null && "ZIYING_MINIAPP".equals(webOrder.getOrderSource())
                && "Wxpay".equalsIgnoreCase(webOrder.getPaymentMethod());
    }

    /**
     * Finishes a settled ticket. It saves receipt data, adjusts stock for its items, tags
     * third-party payment records with the ticket sn, and saves cashier data. It then queues the
     * kitchen slips, the template receipt and the labels.
     */
    public void printTicketAndItems(Ticket ticket, List<SdkThirdPartyPayment> sdkTpps) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        long ticketUid = sdkTicket.getUid();
        List<SdkTicketItem> ticketItems = ticketItemsMap.get(ticketUid);

        // save to local
        GlobalState.cashierData.saveReceiptData(false, false, sdkTicket.getTotalAmount(), ticket.getSdkTicketpayments(), sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), TicketUtil.promotionPassDataFromItems(ticketItems));
        List<Product> modProducts = new ArrayList<>();
        List<Product> kitchenProducts;
        for (SdkTicketItem item : ticketItems) {
            modProducts.add(SellingManager.toProduct(item));
        }

        TicketSync.adjustProductStock(modProducts, true);

        // Each third-party payment record gets this ticket's sn before it is saved.
        if (sdkTpps != null && sdkTpps.size() > 0) {
            for (SdkThirdPartyPayment sdkTpp : sdkTpps) {
                sdkTpp.setSn(ticket.getSdkTicket().getSn());
                ThirdPartyPaymentDao.getInstance().update(sdkTpp);
            }
        }

        CashierData.saveCashierData();

        PrintService printService = PrintService.getInstance();

        // With enableSoundAlarm an extra TicketPrintFormatter job is queued before the kitchen
        // jobs.
        if (AppSettings.enableSoundAlarm) {
            TicketPrintFormatter ticketPrintFormatter = new TicketPrintFormatter(ticket, modProducts, 0, null);
            printService.addPrintJob(ticketPrintFormatter);
        }

        String template = "";
        if (AppSettings.isW58Kitchen) {
            template = AppSettings.kitchenPrinterTemplate;
        } else {
            template = AppSettings.kitchenPrinterTemplate80;
        }

        // Outside self checkout, attributes 2, 3 and 4 set to "y" (any case) route a product to
        // kitchen printers 1, 2 and 3. Printer 0 gets every routed product once.
        if (!AppSettings.enableSelfCheckout) {

            List<Product> allNeedPrintKitchenProducts = new ArrayList<>();

            List<Product> aKitchenProducts = new ArrayList<>();
            List<Product> bKitchenProducts = new ArrayList<>();
            List<Product> cKitchenProducts = new ArrayList<>();

            for (Product p : modProducts) {
                boolean needAdd = false;

                String prtSetting = p.getSdkProduct().getAttribute2();
                if (prtSetting != null && prtSetting.equalsIgnoreCase("y")) {
                    aKitchenProducts.add(p);
                    // needAdd keeps a product marked for several kitchens to a single entry in the
                    // combined list. For example, attributes 2 and 4 put it in lists a and c and
                    // once in the combined list.
                    if (!needAdd) {
                        allNeedPrintKitchenProducts.add(p);
                        needAdd = true;
                    }
                }

                prtSetting = p.getSdkProduct().getAttribute3();
                if (prtSetting != null && prtSetting.equalsIgnoreCase("y")) {
                    bKitchenProducts.add(p);
                    if (!needAdd) {
                        allNeedPrintKitchenProducts.add(p);
                        needAdd = true;
                    }
                }

                prtSetting = p.getSdkProduct().getAttribute4();
                if (prtSetting != null && prtSetting.equalsIgnoreCase("y")) {
                    cKitchenProducts.add(p);
                    if (!needAdd) {
                        allNeedPrintKitchenProducts.add(p);
                        needAdd = true;
                    }
                }
            }

            // These two objects are reused, and their index is changed before each printer's
            // support check.
            SupportPrintType supportPrintType = new SupportPrintType(KitchenReceiptDispatcher.class, 1L);
            SupportPrintType kitchenOrderSupportPrintType = new SupportPrintType(KitchenOrder.class, 1L);

            if (aKitchenProducts.size() > 0) {
                if (printService.isSupported(kitchenOrderSupportPrintType)) {
                    ManagerHangReceipt.printKitchenOrder(ticket, aKitchenProducts, null, 1L, KitchenOrder.ORDER_STATE_NORMAL, null, null);
                }
                if (printService.isSupported(supportPrintType)) {
                    KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, aKitchenProducts, 1L);
                    kitchenReceiptDispatcher.setMode(0);
                    printService.addKitchenJob(kitchenReceiptDispatcher, 1L);
                }
            }

            if (bKitchenProducts.size() > 0) {
                supportPrintType.setIndex(2L);
                kitchenOrderSupportPrintType.setIndex(2L);
                if (printService.isSupported(kitchenOrderSupportPrintType)) {
                    ManagerHangReceipt.printKitchenOrder(ticket, bKitchenProducts, null, 2L, KitchenOrder.ORDER_STATE_NORMAL, null, null);
                }
                if (printService.isSupported(supportPrintType)) {
                    KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, bKitchenProducts, 2L);
                    kitchenReceiptDispatcher.setMode(0);
                    printService.addKitchenJob(kitchenReceiptDispatcher, 2L);
                }
            }

            if (cKitchenProducts.size() > 0) {
                supportPrintType.setIndex(3L);
                kitchenOrderSupportPrintType.setIndex(3L);
                if (printService.isSupported(kitchenOrderSupportPrintType)) {
                    ManagerHangReceipt.printKitchenOrder(ticket, cKitchenProducts, null, 3L, KitchenOrder.ORDER_STATE_NORMAL, null, null);
                }
                if (printService.isSupported(supportPrintType)) {
                    KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, cKitchenProducts, 3L);
                    kitchenReceiptDispatcher.setMode(0);
                    printService.addKitchenJob(kitchenReceiptDispatcher, 3L);
                }
            }

            if (allNeedPrintKitchenProducts.size() > 0) {
                supportPrintType.setIndex(0L);
                kitchenOrderSupportPrintType.setIndex(0L);
                if (printService.isSupported(kitchenOrderSupportPrintType)) {
                    ManagerHangReceipt.printKitchenOrder(ticket, allNeedPrintKitchenProducts, null, 0L, KitchenOrder.ORDER_STATE_NORMAL, null, null);
                }
                if (printService.isSupported(supportPrintType)) {
                    KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, allNeedPrintKitchenProducts, 0L);
                    kitchenReceiptDispatcher.setMode(0);
                    printService.addKitchenJob(kitchenReceiptDispatcher, 0L);
                }
            }
        } else {
            // In self checkout, printers come from each product's categories, whose printerUids
            // are comma-separated. For example, "3,5" adds the product to the lists for printers 3
            // and 5.
            CateDao cateDao = CateDao.getInstance();
            Map<Long, List<Product>> allProductsWithPrinters = new HashMap<>();
            for (Product product : modProducts) {
                List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                if (cates.size() > 0) {
                    for (SyncCate cate : cates) {
                        String uidStr = cate.getPrinterUids();
                        if (uidStr != null && !uidStr.equals("")) {
                            String[] uids = uidStr.split(",");
                            for (String uid : uids) {
                                Long mulptiUid = Long.parseLong(uid);
                                List<Product> productList = allProductsWithPrinters.get(mulptiUid);
                                if (productList == null) {
                                    productList = new ArrayList<>(5);
                                }
                                productList.add(product);
                                allProductsWithPrinters.put(mulptiUid, productList);
                            }
                        }
                    }
                }
            }

            Set<Long> printerUids = allProductsWithPrinters.keySet();
            // Each printer uid is matched against GlobalState.localUserPrinters. deviceType 0 gets
            // a dispatcher job, and other types get printKitchenOrder. A uid with no matching
            // local printer prints nothing.
            for (Long printerUid : printerUids) {
                kitchenProducts = allProductsWithPrinters.get(printerUid);
                if (kitchenProducts != null && kitchenProducts.size() != 0) {
                    for (LocalUserPrinter localUserPrinter : GlobalState.localUserPrinters) {
                        if (localUserPrinter.getSyncUserPrinter().getUid() != printerUid.longValue()) {
                            continue;
                        }
                        LogUtil2.printLong("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());
                        if (localUserPrinter.getDeviceType() == 0) {
                            KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, kitchenProducts, printerUid.longValue());
                            kitchenReceiptDispatcher.setMode(0);
                            printService.addKitchenJob(kitchenReceiptDispatcher, printerUid.longValue());
                        } else {
                            ManagerHangReceipt.printKitchenOrder(ticket, kitchenProducts, null, printerUid.longValue(), KitchenOrder.ORDER_STATE_NORMAL, null, null);
                        }
                        break;
                    }
                }
            }

        }

        // The template receipt and the product labels are queued in both modes.
        printService.addPrintJob(new TemplateTicketPrintStrings(ticket, modProducts, 0L));
        GlobalState.printProductLabels(ticket, modProducts, 0);
    }

    private boolean isExternalPosCompany() {
        // True for seven fixed company names. It relaxes the back-button rule and re-enables back
        // after a successful payment.
        return "vellerelERP".equals(AppSettings.company) || "sunmi".equals(AppSettings.company)
                || "fuiou".equals(AppSettings.company) || "sunmiDx".equals(AppSettings.company) || "sunmiT1mini".equals(AppSettings.company)
                || "sunmiSx".equals(AppSettings.company) || "worldpay".equals(AppSettings.company);
    }

    /**
     * Starts an equipment reprint for the first payment whose code passes isVellerelErpPayMethod. It
     * returns true when started, so the caller skips the normal print.
     */
    private boolean tryPaymentEquipmentRefund() {
        Ticket ticket = ticketGroup.get(0);
        boolean executed = false;
        for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
            Integer payMethodCode = payment.getPayMethodCode();
            if (OnlinePaymentService.isVellerelErpPayMethod(payMethodCode)) {
                SdkTicket sdkTicket = ticket.getSdkTicket();
                PayEquipmentLauncher.startReprint(this, sdkTicket.getSn(), sdkTicket.getUid(), payMethodCode.intValue());
                executed = true;
                break;
            }
        }
        return executed;
    }

    private void reprintWithAuth() {
        // Prints directly when the cashier holds the reprint permission. Otherwise the
        // authorization dialog prints after verification.
        if (cashier.hasAuth(1369619075620792870L)) {
            printReceipt();
        } else {
            final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1369619075620792870L);
            authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override
                public void onVerified(SdkCashier cashier) {
                    printReceipt();
                }

                @Override
                public void onCancel() {
                    authDialog.dismiss();
                }
            });
            authDialog.showInActivity(this);
        }
    }

    /**
     * Acts only when the hardware manager returns a payment processor, the ticket has exactly one
     * payment, and its code is 1 or 2. It then sends one request built from the matching
     * third-party records with status "0".
     */
    private void refundThirdPartyPayment(final List<SdkTicketPayment> payments, Ticket ticket) {
        if (ListUtil.isEmpty(payments)) {
            return;
        }

        PaymentProcessor payCenter = PosApplication.hardwareManager.createEquipment(PosApplication.getInstance());
        if (payCenter == null || payments.size() != 1) {
            return;
        }

        SdkTicketPayment payment = payments.get(0);
        int payMethodCode = payment.getPayMethodCode();
        if (payMethodCode != 1 && payMethodCode != 2) {
            return;
        }

        List<SdkThirdPartyPayment> result = ThirdPartyPaymentDao.getInstance().query("sn=? AND status=?", new String[]{ticket.getSdkTicket().getSn(), "0"});
        if (result.size() > 0) {
            ScanPaymentRequest paymentRequest = new ScanPaymentRequest();
            paymentRequest.setScanMode(payMethodCode);
            paymentRequest.setAmount(payment.getAmount());
            // The pay uid and reserve values come from the first matching record, and all records
            // are attached to the request.
            paymentRequest.setPayUid(result.get(0).getPayUid());
            paymentRequest.setPackageName(KeyboardUtil.getPackageName());
            paymentRequest.setThirdPartyPayments(result);
            paymentRequest.setReserve1(result.get(0).getReserve1());
            paymentRequest.setReserve2(result.get(0).getReserve2());
            payCenter.processPayment(paymentRequest, null);
        }
    }

    //静默获取粘贴板中的内容
    private void pasteRefundOrderNo() {
        ClipboardManager cm = (ClipboardManager) PosApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            ClipDescription clipDescription = cm.getPrimaryClipDescription();
            if (clipDescription != null) {
                CharSequence clipDescriptionLabels = clipDescription.getLabel();
                String clipText = null;
                if (clipData != null && clipData.getItemAt(0).getText() != null) {
                    clipText = clipData.getItemAt(0).getText().toString();
                }
                if (TextUtils.equals("refundWebOrderNo", clipDescriptionLabels) && !TextUtils.isEmpty(clipText)) {
                    inputEt.setText(clipText);

                }
            }
        }
    }

    /**
     * Falls back to the unconfirmed-query text when the result has no message. Confirming marks
     * the remark as manually confirmed and settles the ticket with its payments unchanged.
     */
    private void showForceCompleteDialog(final PaymentResult data) {
        String message = data.getErrorMsg();
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.history_order_query_unconfirm);
        }
        String queryResult = message + "\n或者点击\"强制完成\"直接完成订单";
        WarningDialogFragment warningDialog = WarningDialogFragment.ofMessage(queryResult);
        warningDialog.setOkText("强制完成");
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent i) {
                Ticket ticket = ticketGroup.get(0);
                // A null remark becomes the marker on its own. An existing remark gets the marker
                // appended after a comma.
                if (ticket.getRemark() == null) {
                    ticket.setRemark("人工确认");
                } else {
                    ticket.setRemark(ticket.getRemark() + "， 人工确认");
                }
                onPaySuccess(ticket, data, null);
            }

            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }
        });
        warningDialog.showInActivity(HistoryOrderActivity.this);
    }

    /**
     * Marks the ticket as settled (sentState 1), updates the detail pane and the buttons, saves
     * the ticket and prints everything through printTicketAndItems.
     */
    private void onPaySuccess(Ticket ticket, PaymentResult data, SdkTicketPayment payType) {
        showShortToastById(R.string.pay_success);
        printBtn.setEnabled(true);
        realPayTv.setText(getString(R.string.history_order_pay, Constants.currencySymbol + NumberUtil.formatAmount(ticket.getSdkTicket().getTotalAmount())));
        forceCompleteBtn.setVisibility(View.GONE);
        // Reverse is re-enabled for every company except union, and back only for external POS
        // companies.
        if (!reverseBtn.isEnabled() && !AppSettings.company.equals("union")) {
            reverseBtn.setEnabled(true);
        }
        if (isExternalPosCompany() && !backBtn.isEnabled()) {
            backBtn.setEnabled(true);
        }
        // The state is set before refreshTicketDetail, so the re-render shows the paid total and
        // enables print.
        ticket.setSentState(1);
        // A reported pay type replaces all payments with that single one, and its amount becomes
        // the total and the money taken.
        if (payType != null) {
            List<SdkTicketPayment> newPayment = new ArrayList<>(1);
            newPayment.add(payType);
            ticket.setSdkTicketpayments(newPayment);
            ticket.getSdkTicket().setTotalAmount(payType.getAmount());
            ticket.setTakeMoney(payType.getAmount());
            refreshTicketDetail();
            // The ticket is found by identity or equality in tickets, and the list is redrawn only
            // when it is present.
            int position = tickets.indexOf(ticket);
            if (position > -1) {
                tickets.set(position, ticket);
                orderAdapter.notifyDataSetChanged();
            }
        }
        TicketDao.getInstance().updateTicket(ticket);
        printTicketAndItems(ticket, data.getThirdPartyPayments());
    }

}
