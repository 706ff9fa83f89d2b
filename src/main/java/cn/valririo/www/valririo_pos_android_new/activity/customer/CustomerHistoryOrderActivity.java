/*
 * Shows one member's orders from the last fifteen days, plus the detail of whichever order is
 * tapped. onCreate binds the views, reads the member passed as the "customer" extra and sets up
 * load-more-only paging; onFirstWindowFocus fixes the date range and asks for the first page.
 * Every reply arrives on the event bus in onHttpRespond, which keeps only tags this screen
 * registered and branches on them. History pages fill or extend historyTickets, which OrderAdapter
 * reads directly; a ticket detail is cached by order number and drawn by showTicket. Because
 * ProductAdapter reads items from the ticket field, that field must be set before showTicket runs.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerHistoryResult;
import cn.valririo.www.vo.PostBackParameter;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketPayment;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员历史订单界面
 */
public class CustomerHistoryOrderActivity extends BaseActivity {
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
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.input_ll)
    LinearLayout inputLl;
    @Bind(R.id.history_order_ls)
    ListView historyOrderLs;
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
    @Bind(R.id.bottom_dv)
    View bottomDv;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.swipe_pfl)
    PtrClassicFrameLayout swipePfl;

    /**
     * Member whose history is shown. It is read once from the intent and used by every history
     * request and by the customer row and popup.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Latest page reply. Its postback parameter is what the next load-more request sends so the
     * server continues after this page.
     */
    private CustomerHistoryResult historyResult;
    /**
     * Orders accumulated across all loaded pages, shared by OrderAdapter and the item-click
     * listener. It stays null until the first page arrives.
     */
    private List<CustomerHistoryResult.CustomerHistoryTicket> historyTickets;
    /**
     * Details already fetched, keyed by order number, so tapping the same order again skips the
     * network request.
     */
    private HashMap<String, SdkTicketAdd> ticketCache = new HashMap<>(20);
    private ProductAdapter productAdapter;
    private CustomerHistoryOrderActivity.OrderAdapter orderAdapter;
    /**
     * Detail currently displayed. ProductAdapter copies its item list when the adapter is created.
     */
    private SdkTicketAdd ticket;
    /**
     * Created on the first remark tap and reused afterwards, with only its text replaced.
     */
    private PopupWindow remarkPopup;
    private String remark;
    private LinearLayout loadMoreFooter;
    private TextView loadingTv;
    private ProgressBar progressBar;
    /**
     * Date range chosen at first focus and reused unchanged by every load-more request, so all
     * pages cover the same window.
     */
    private String startDate;
    private String endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_history_order);
        // Views must be bound after setContentView because the lookups search the inflated layout.
        // Registering on the bus here, before any request is sent, lets onHttpRespond receive the
        // replies.
        ButterKnife.bind(this);
        registerBus();

        backTv.setText(R.string.history_order);

        // The member is expected as a serializable extra under this key. Later code calls its
        // getters without a null check, except in the customer-row click.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("customer");

        orderLs.setOnItemClickListener(orderItemClickListener);

        backLl.setVisibility(View.GONE);
        backDv.setVisibility(View.GONE);
        bottomDv.setVisibility(View.GONE);
        funLl.setVisibility(View.GONE);

        loadMoreFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.load_more_foot, null);
        progressBar = (ProgressBar) loadMoreFooter.findViewById(R.id.progressBar);
        loadingTv = (TextView) loadMoreFooter.findViewById(R.id.loading_tv);

        // 不支持下拉刷新，只用加载更多
        swipePfl.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull never starts a refresh, which is why onRefreshBegin
                // can stay empty.
                return false;
            }
        });

        swipePfl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LogUtil2.printLong("swipePfl loadMore");

                // The previous reply's postback parameter tells the server where the next page
                // starts. This requires the first page to have arrived, because historyResult is
                // null before then.
                PostBackParameter parameter = historyResult.getPostBackParameter();
                requestHistory(sdkCustomer.getUid(), startDate, endDate, 1, parameter);
            }
        });
        swipePfl.setLoadMoreEnable(true);
        swipePfl.setLoadingMinTime(2000);
        swipePfl.setHeaderView(new com.chanven.lib.cptr.PtrClassicDefaultHeader(this));
    }

    @Override
    protected boolean onFirstWindowFocus() {
        // The window runs from fifteen days before now, via DateUtils with -15, up to now. A null
        // postback parameter asks for the first page, and type 1 selects member history as
        // documented on requestHistory.
        startDate = DateUtils.getDateTimeAfterDays(-15);
        endDate = DateUtils.getNowDateTimeString();
        requestHistory(sdkCustomer.getUid(), startDate, endDate, 1, null);

        return super.onFirstWindowFocus();
    }

    /**
     * Fills the detail pane from one ticket. A fresh ProductAdapter lists the items, then
     * quantity, subtotal, order number, remark, customer, payments and the tax/fee/benefit line
     * are written to their views. The adapter reads the activity's ticket field rather than this
     * parameter, so callers assign that field first.
     */
    private void showTicket(SdkTicketAdd ticket) {
        productAdapter = new CustomerHistoryOrderActivity.ProductAdapter();
        historyOrderLs.setAdapter(productAdapter);

        // 总数量
        BigDecimal oriQtyAndAmount = BigDecimal.ZERO;
        // 原价
        BigDecimal oriAmount = BigDecimal.ZERO;

        // 折扣
        BigDecimal discount = BigDecimal.ZERO;

        // Quantity and subtotal are summed over the items at their sell price. Example: items 2 ×
        // 5.00 and 1 × 3.00 give a quantity of 3 and an original amount of 13.00.
        for (SdkTicketAddItem item : ticket.getTicketItems()) {
            oriQtyAndAmount = oriQtyAndAmount.add(item.getQuantity());
            oriAmount = oriAmount.add(item.getQuantity().multiply(item.getSellPrice()));
        }

        // 总金额
        BigDecimal amount = ticket.getTotalAmount();

        qtyTv.setText(getString(R.string.history_order_qty, NumberUtil.formatDecimal(oriQtyAndAmount)));
        originalAmountTv.setText(getString(R.string.history_order_subtotal, Constants.currencySymbol + NumberUtil.formatDecimal(oriAmount)));
        caculateAmountTv.setText(getString(R.string.history_order_caculate_result, Constants.currencySymbol + NumberUtil.formatDecimal(amount)));

        // A refund flag of 1 switches the label to the refund-order wording. Any other value uses
        // the normal order label.
        String numberHint = getString(ticket.getRefund() == 1 ? R.string.back_order_num : R.string.order_num);
        numberTv.setText(numberHint + ": " + ticket.getSn());

        remark = ticket.getRemark();
        remarkTv.setText(remark);

        // The customer text comes from the member passed to this screen, not from the ticket.
        customerTv.setText(sdkCustomer.getName() + "/" + sdkCustomer.getNumber());

        // 小票Payment
        StringBuilder sb = new StringBuilder(32);
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        int paySize = payments.size();

        BigDecimal totalPay = BigDecimal.ZERO;

        // Each payment is written as method, ": ", currency symbol and raw amount, with "+"
        // between payments. Example: two payments give "A: X10+B: X2", where X is
        // Constants.currencySymbol.
        for (int i = 0; i < paySize; i++) {
            SdkTicketPayment payment = payments.get(i);
            totalPay = totalPay.add(payment.getAmount());

            String payMethod = payment.getPayMethod();

            // Fixed method labels written in escaped form are replaced by localized string
            // resources. A label matching none of them keeps its stored text.
            if (payMethod.equals("\u73b0\u91d1")) {
                payMethod = getString(R.string.pay_type_cash);
            } else if (payMethod.equals("\u50a8\u503c\u5361"))//储值卡
            {
                payMethod = getString(R.string.pay_type_customer);
            } else if (payMethod.equals("\u94f6\u8054\u5361"))//银联卡
            {
                payMethod = getString(R.string.pay_type_uion);
            } else if (payMethod.equals("\u6b21\u5361"))//次卡
            {
                payMethod = getString(R.string.pay_type_pass_product);
            }

            int payMethodCode = payment.getPayMethodCode();
            // Online methods are recognised only when the name matches, ignoring case, and the
            // numeric code also agrees. Example: "ALIPAYINSTORE" with CODE_ALIPAY shows the Alipay
            // string, while the same name with another code is shown as stored.
            if (payMethod.equalsIgnoreCase("alipayInStore") && payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY) {
                payMethod = getString(R.string.alipay);
            } else if (payMethod.equalsIgnoreCase("wxpayInStore") && payMethodCode == SdkCustomerPayMethod.CODE_WXPAY) {
                payMethod = getString(R.string.wxpay);
            } else if (payMethod.equalsIgnoreCase("jdpayInStore") && payMethodCode == SdkCustomerPayMethod.CODE_JDPAY) {
                payMethod = getString(R.string.jdpay);
            } else if (payMethod.equalsIgnoreCase("posScanJdPay") && payMethodCode == SdkCustomerPayMethod.CODE_JDPAY_SCAN) {
                payMethod = getString(R.string.jdpay);
            }

            sb.append(payMethod);
            sb.append(": ");
            sb.append(Constants.currencySymbol);
            sb.append(payment.getAmount());

            if (i != paySize - 1) {
                sb.append("+");
            }
        }

        payTypeTv.setText(sb.toString());
        realPayTv.setText(getString(R.string.history_order_pay, Constants.currencySymbol + NumberUtil.formatDecimal(ticket.getTotalAmount())));

        // The builder is emptied and reused for the tax, service-fee and benefit line.
        sb.delete(0, sb.length());

        // The benefit starts as original minus total; tax is then added outside cash-and-card
        // mode, and the service fee is added as well. Example: original 13.00, total 12.00 and a
        // service fee of 1.00 give 1.00 + 1.00 = 2.00, appended after the "+" fee part as a "-"
        // benefit of 2.00.
        BigDecimal promotionAmount = oriAmount.subtract(ticket.getTotalAmount());
        BigDecimal tax = ticket.getTaxFee();
        BigDecimal serviceFee = ticket.getServiceFee();

        // Only a non-null, non-zero tax is listed. In cash-and-card mode it is listed and nothing
        // more; otherwise it is also added to the benefit.
        if (tax != null && NumberUtil.nullToZero(tax).compareTo(BigDecimal.ZERO) != 0) {
            if (AppSettings.enableCashAndCard) {
                sb.append(", ");
                sb.append(getString(R.string.product_include_tax));
                sb.append(": ");
                sb.append(", ");
                sb.append(getString(R.string.tax));
                sb.append(": ");
                sb.append(Constants.currencySymbol);
                sb.append(NumberUtil.formatDecimal(tax));
            } else {
                sb.append(", ");
                sb.append(getString(R.string.tax));
                sb.append(": ");
                sb.append(Constants.currencySymbol);
                sb.append(NumberUtil.formatDecimal(tax));

                promotionAmount = promotionAmount.add(tax);
            }
        }

        if (serviceFee != null && NumberUtil.nullToZero(serviceFee).compareTo(BigDecimal.ZERO) != 0) {
            sb.append("+");
            sb.append(getString(R.string.service_fee));
            sb.append(": ");
            sb.append(Constants.currencySymbol);
            sb.append(NumberUtil.formatDecimal(serviceFee));

            promotionAmount = promotionAmount.add(serviceFee);
        }

        // A zero benefit is left out. If no part was appended at all, the whole line is hidden
        // below.
        if (NumberUtil.nullToZero(promotionAmount).compareTo(BigDecimal.ZERO) != 0) {
            sb.append("-");
            sb.append(getString(R.string.benefit_str));
            sb.append(": ");
            sb.append(Constants.currencySymbol);
            sb.append(NumberUtil.formatDecimal(promotionAmount));
        }

        if (sb.length() > 0) {
            promotionTv.setText(sb.toString());
            promotionTv.setVisibility(View.VISIBLE);
        } else {
            promotionTv.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the loaded orders straight from the activity's historyTickets. Appending to that list
     * and calling notifyDataSetChanged shows a new page without replacing the adapter. The adapter
     * may only be created once historyTickets is non-null.
     */
    class OrderAdapter extends BaseAdapter {
        /**
         * Row drawn as activated. -1 means no row is selected, which is the state when the list is
         * first shown.
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return historyTickets.size();
        }

        @Override
        public Object getItem(int position) {
            return historyTickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomerHistoryOrderActivity.OrderAdapter.OrderViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_history_order, null);
            }

            // Row views are recycled, and the holder travels on the view's tag. A view without a
            // tag gets a new holder.
            holder = (CustomerHistoryOrderActivity.OrderAdapter.OrderViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new CustomerHistoryOrderActivity.OrderAdapter.OrderViewHolder(convertView);
            }

            CustomerHistoryResult.CustomerHistoryTicket ticket = historyTickets.get(position);
            // Text is rebound only when the recycled row held a different ticket, compared by
            // equals. The tag is set there, which also covers a fresh holder because its ticket
            // starts null.
            if (holder.ticket == null || !holder.ticket.equals(ticket)) {
                holder.bind(ticket);
                convertView.setTag(holder);
            }
            // Activation is set on every call, so a recycled row does not keep the highlight of
            // the row it showed before.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class OrderViewHolder {
            TextView snTv;
            TextView datetimeTv;
            TextView amountTv;
            TextView stateTv;

            CustomerHistoryResult.CustomerHistoryTicket ticket;

            OrderViewHolder(View view) {
                snTv = (TextView) view.findViewById(R.id.sn_tv);
                datetimeTv = (TextView) view.findViewById(R.id.datetime_tv);
                amountTv = (TextView) view.findViewById(R.id.amount_tv);
                stateTv = (TextView) view.findViewById(R.id.state_tv);
            }

            /**
             * The state label is always hidden here. The ticket is stored so that getView can skip
             * rebinding the same order.
             */
            void bind(CustomerHistoryResult.CustomerHistoryTicket ticket) {
                snTv.setText(ticket.getSn());
                datetimeTv.setText(ticket.getDatetime());
                amountTv.setText(Constants.currencySymbol + NumberUtil.formatDecimal(ticket.getTotalAmount()));
                stateTv.setVisibility(View.GONE);

                this.ticket = ticket;
            }
        }
    }

    /**
     * Lists the items of the ticket held in the activity's ticket field when this adapter was
     * created. showTicket makes a new adapter each time, so each order gets its own list.
     */
    class ProductAdapter extends BaseAdapter {
        private List<SdkTicketAddItem> ticketItems;

        public ProductAdapter() {
            this.ticketItems = ticket.getTicketItems();
        }

        @Override
        public int getCount() {
            LogUtil2.printLong("ProductAdapter getCount = " + ticketItems.size());
            return ticketItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ticketItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_history_product, null);
            }

            holder = (ProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductViewHolder(convertView);
            }

            SdkTicketAddItem item = ticketItems.get(position);

            LogUtil2.printLong("ProductAdapter item = " + item);

            // Same reuse rule as the order list: a row is rebound only when it last showed a
            // different item.
            if (holder.item == null || !holder.item.equals(item)) {
                holder.bind(item);
                convertView.setTag(holder);
            }

            return convertView;
        }

        private class ProductViewHolder {
            ImageView discountIcon;
            TextView nameTv;
            TextView qtyTv;
            TextView priceTv;
            TextView subtotalTv;
            TextView remarkTv;

            SdkTicketAddItem item;

            ProductViewHolder(View view) {
                discountIcon = (ImageView) view.findViewById(R.id.discount_icon);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                qtyTv = (TextView) view.findViewById(R.id.qty_tv);
                priceTv = (TextView) view.findViewById(R.id.price_tv);
                subtotalTv = (TextView) view.findViewById(R.id.subtotal_tv);
                remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            }

            void bind(SdkTicketAddItem item) {
                // The discount icon is hidden only when there is no discount list, or the list is
                // exactly one NONE entry. Example: [NONE] hides it, while [NONE, X] or an empty
                // list shows it.
                List<String> discountTypes = item.getDiscountTypes();
                // 折扣显示
                if (discountTypes != null && (discountTypes.size() != 1 || !discountTypes.contains(DiscountType.NONE.name()))) {
                    discountIcon.setVisibility(View.VISIBLE);
                } else {
                    discountIcon.setVisibility(View.GONE);
                }

                // When the local product record is found by uid, it supplies the display name.
                // Otherwise the name stored on the ticket item is used.
                SdkProduct product = ProductDao.getInstance().getProductByUid(item.getProductUid());
                if (product != null) {
                    nameTv.setText(SellingManager.getDisplayName(product));
                } else {
                    nameTv.setText(item.getName());
                }

                qtyTv.setText(NumberUtil.formatDecimal(item.getQuantity()));
                priceTv.setText(NumberUtil.formatDecimal(item.getSellPrice()));
                subtotalTv.setText(NumberUtil.formatDecimal(item.getTotalAmount()));
                String name = null;
                // The attributes are copied so the removal below leaves the item's own list
                // intact. The first attribute whose product attribute uid is -1 supplies a leading
                // free-text name.
                List<SdkTicketAddItemAttribute> ticketItemAttributes = new ArrayList<>(item.getTicketItemAttributes());
                for (int i = 0; i < ticketItemAttributes.size(); i++) {
                    SdkTicketAddItemAttribute ticketItemAttribute = ticketItemAttributes.get(i);
                    if (ticketItemAttribute.getProductAttributeUid() == -1) {
                        name = ticketItemAttribute.getAttributeName();
                        // It is removed from a copy of the item's list so it is not listed again with
                        // the priced attributes below.
                        ticketItemAttributes.remove(i);
                        break;
                    }
                }

                // The remark row is hidden only when there is neither such a name nor any
                // remaining attribute.
                if (StringUtils.isNullOrEmpty(name) && !ListUtil.isNotEmpty(ticketItemAttributes)) {
                    remarkTv.setText("");
                    remarkTv.setVisibility(View.GONE);
                } else {
                    StringBuffer sb = new StringBuffer(20);
                    if (ListUtil.isNotEmpty(ticketItemAttributes)) {
                        int length = ticketItemAttributes.size();
                        for (int i = 0; i < length; i++) {
                            SdkTicketAddItemAttribute attribute = ticketItemAttributes.get(i);
                            // Each attribute value is parsed as a decimal price, and a non-numeric
                            // value makes the BigDecimal constructor throw NumberFormatException.
                            // Positive prices get "(+p)", negative ones "(p)" with their minus
                            // sign, and zero gets no suffix. Example: values 2 and 0 on attributes
                            // A and B give "A(+p),B", where p is 2 formatted.
                            BigDecimal price = new BigDecimal(attribute.getAttributeValue());
                            String priceStr = "";
                            if (price.signum() == 1) {
                                priceStr = "(+" + NumberUtil.formatDecimal(price) + ")";
                            } else if (price.signum() == -1) {
                                priceStr = "(" + NumberUtil.formatDecimal(price) + ")";
                            }
                            sb.append(attribute.getAttributeName() + priceStr);
                            if (i != length - 1) {
                                sb.append(",");
                            }
                        }
                    }
                    // When present, the free-text name comes before the priced attributes,
                    // separated by ", ".
                    String remarkStr = (StringUtils.isNullOrEmpty(name) ? "" : (name + ", ")) + sb;

                    remarkTv.setText(ViewUtils.getString(R.string.remark) + ": " + remarkStr);
                    remarkTv.setVisibility(View.VISIBLE);
                }

                this.item = item;
            }
        }
    }

    /**
     * On a tap, the row is highlighted first. A cached detail is shown at once; otherwise the
     * detail request's reply calls showTicket later, from onHttpRespond.
     */
    private AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= historyTickets.size()) {
                return;
            }

            orderAdapter.setSelectedPosition(position);
            orderAdapter.notifyDataSetChanged();

            CustomerHistoryResult.CustomerHistoryTicket customerHistoryTicket = historyTickets.get(position);
            String sn = customerHistoryTicket.getSn();

            // The cache is looked up by order number. On a hit, the ticket field is assigned
            // before showTicket so that ProductAdapter reads the same ticket.
            SdkTicketAdd tempTicket = ticketCache.get(sn);
            if (tempTicket == null) {
                requestTicketDetail(customerHistoryTicket.getUserId(), customerHistoryTicket.getSn());
            } else {
                ticket = tempTicket;
                showTicket(ticket);
            }
        }
    };

    /**
     * One handler serves every bound clickable view and branches on the view ID. IDs without a
     * case leave the switch without any action.
     */
    @OnClick({R.id.back_tv, R.id.input_et, R.id.clear_ib, R.id.help_tv, R.id.customer_ll,
              R.id.remark_ll, R.id.back_btn, R.id.reverse_btn, R.id.print_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                // The soft keyboard is hidden first, then the normal back handling runs.
                KeyboardUtil.hideSoftInput(inputEt);
                onBackPressed();
                break;
            case R.id.input_et:
                // The on-screen number keypad edits inputEt and is anchored to the input row.
                NumberKeyboardPopup notePopup = new NumberKeyboardPopup(inputEt);
                notePopup.setAnchorView(inputLl);
                notePopup.show();
                break;
            case R.id.clear_ib:
                inputEt.setText("");
                break;
            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;
            case R.id.customer_ll:
                // The popup reads the member's fields, so the tap is ignored when no member is
                // present.
                if (sdkCustomer != null) {
                    showCustomerPopup();
                }

                break;
            case R.id.remark_ll:
                // A null or empty remark opens nothing.
                if (!StringUtils.isNullOrEmpty(remark)) {
                    showRemarkPopup(remark);
                }

                break;

        }
    }

    /**
     * Builds a new popup on every tap, showing the member's name, card number, level and phone.
     * The edit divider and the extra section of the layout are hidden, and a missing category
     * shows the null placeholder string.
     */
    private void showCustomerPopup() {
        View contentView = View.inflate(this, R.layout.pop_show_customer, null);
        TextView nameTv = (TextView) contentView.findViewById(R.id.name_tv);
        TextView numberTv = (TextView) contentView.findViewById(R.id.card_number_tv);
        TextView levelTv = (TextView) contentView.findViewById(R.id.level_tv);
        TextView telTv = (TextView) contentView.findViewById(R.id.tel_tv);
        View ediDv = contentView.findViewById(R.id.edit_dv);
        LinearLayout extLl = (LinearLayout) contentView.findViewById(R.id.ext_ll);

        ediDv.setVisibility(View.GONE);
        extLl.setVisibility(View.GONE);

        nameTv.setText(sdkCustomer.getName());
        numberTv.setText(sdkCustomer.getNumber());
        SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
        if (sdkCustomerCategory != null) {
            levelTv.setText(sdkCustomerCategory.getName());
        } else {
            levelTv.setText(R.string.null_str);
        }

        telTv.setText(sdkCustomer.getTel());

        ActivityPopupWindow popupWindow = new ActivityPopupWindow(this);
        // The popup matches the row's width and wraps its content height. The 1-pixel padding over
        // a divider-coloured background leaves a thin border, and the -45 y offset moves the popup
        // 45 pixels up so it overlaps the row.
        popupWindow.setWidth(customerLl.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        contentView.setPadding(1, 1, 1, 1);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(customerLl, 0, -45);
    }

    private void showRemarkPopup(String remark) {
        // The remark popup is inflated once, and later taps only replace its text. Its width
        // therefore stays what remarkLl measured on first use.
        if (remarkPopup == null) {
            View contentView = View.inflate(this, R.layout.pop_show_remark, null);
            TextView remarkTv = (TextView) contentView.findViewById(R.id.remark_tv);
            View ediDv = contentView.findViewById(R.id.edit_dv);
            Button editBtn = (Button) contentView.findViewById(R.id.edit_btn);

            ediDv.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);

            remarkTv.setText(remark);

            remarkPopup = new ActivityPopupWindow(this);
            remarkPopup.setWidth(remarkLl.getWidth());
            remarkPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            remarkPopup.setContentView(contentView);
            contentView.setPadding(1, 1, 1, 1);
            remarkPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
            remarkPopup.setOutsideTouchable(true);
        } else {
            View remarkPopupContentView = remarkPopup.getContentView();
            TextView remarkPopupTv = (TextView) remarkPopupContentView.findViewById(R.id.remark_tv);
            remarkPopupTv.setText(remark);
        }

        // In both cases the popup is shown with the same -45 pixel upward offset as the customer
        // popup.
        remarkPopup.showAsDropDown(remarkLl, 0, -45);
    }

    /**
     * 请求会员历史订单列表
     *
     * @param customerUid 会员uid
     * @param startDate   开始时间
     * @param endDate     结束时间
     * @param type        1 会员历史订单
     */
    private void requestHistory(long customerUid, String startDate, String endDate, int type, PostBackParameter postBackParameter) {
        // The base tag goes to CustomerApi, while this screen records it with the history_ticket
        // suffix. onHttpRespond handles a reply only when its tag is in requestTags. A loading
        // indicator shows until a registered reply arrives.
        CustomerApi.queryCustomerHistoryTickets(customerUid, startDate, endDate, type, postBackParameter, tag);
        addRequestTag(tag + "history_ticket");

        showDefaultLoading();
    }

    /***
     * 请求小票详情
     *
     * @param ticketUserId 小票userId
     * @param ticketSn     小票编号
     */
    private void requestTicketDetail(long ticketUserId, String ticketSn) {
        // Parameters start as a copy of the shared extras map, so adding ticketUserId and ticketSn
        // never alters ApiUrlConfig.extras.
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/ticket/queryTicketDetails");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("ticketUserId", ticketUserId);
        params.put("ticketSn", ticketSn);

        // The ticket_detail suffix both registers the request and lets onHttpRespond tell this
        // reply apart from history pages.
        String timeTag = tag + "ticket_detail";

        ApiRequest<SdkTicketAdd> request = new ApiRequest<>(url, params, SdkTicketAdd.class, timeTag);

        PosApplication.getRequestQueue().add(request);
        addRequestTag(timeTag);
        showDefaultLoading();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Replies are posted to every bus subscriber, so tags this screen never registered are
        // skipped before the loading indicator is touched.
        if (!requestTags.contains(tag)) {
            return;
        }

        dismissLoading();

        if (apiRespondData.isSuccess()) {
            if (tag.contains("history_ticket")) {
                historyResult = (CustomerHistoryResult) apiRespondData.getResult();

                // Later pages are appended to the existing list. The first page, or any page
                // arriving while the list is empty, becomes the list and gets a new adapter.
                if (ListUtil.isNotEmpty(historyTickets)) {
                    historyTickets.addAll(historyResult.getCustomerHistoryTickets());
                    orderAdapter.notifyDataSetChanged();
                } else {
                    historyTickets = historyResult.getCustomerHistoryTickets();
                    orderAdapter = new CustomerHistoryOrderActivity.OrderAdapter();
                    orderLs.setAdapter(orderAdapter);
                }

                // Paging ends when nothing is loaded, the last page was empty, or the total is not
                // a multiple of the page size. Example: with pageSize 20, 40 rows allow another
                // load, while 45 rows or an empty page stop it.
                int pageSize = historyResult.getPageSize();
                int ptotal = historyTickets.size();
                if (ptotal == 0 || !ListUtil.isNotEmpty(historyResult.getCustomerHistoryTickets())) {
                    swipePfl.setNoMoreData();
                } else if (ptotal % pageSize != 0) {
                    swipePfl.setNoMoreData();
                }
            } else if (tag.contains("ticket_detail")) {
                // The detail is cached under its own order number and becomes the current ticket
                // before it is shown.
                ticket = (SdkTicketAdd) apiRespondData.getResult();
                ticketCache.put(ticket.getSn(), ticket);

                showTicket(ticket);
            }
        } else {
            showShortToastText(apiRespondData.getAllErrorMessage());

            // A failed history request closes the screen. A failed detail request only shows the
            // error message.
            if (tag.contains("history_ticket")) {
                finish();
            }
        }
    }
}
