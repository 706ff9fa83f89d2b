/*
 * Lists web orders stored on the device and lets the cashier ship, reject or complete the selected
 * one through store API calls, then prints and records it as a local sale. onCreate loads orders
 * and selects the first, and showOrder fills the detail panel, items, payment and any stored
 * member customer. A tap on ok or refuse starts a tagged request. onHttpResponse turns the reply
 * into a LoadingEvent, and onLoadingEvent then changes the order state, prints or saves the sale,
 * and persists the order. selectedOrder, sdkSocketOrderItems, selectedCustomer, sdkTicketPayment
 * and isShipping are set by one step and read by later ones. States used: 0 new, 1 shipped, 2
 * rejected, 3 completed, and 4, which is displayed as sent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.database.SocketOrderDao;
import cn.valririo.www.database.SocketOrderItemDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketOrder;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hang.TicketSync;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkSocketOrderItem;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebOrderActivity extends BaseActivity {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.cnt_tv)
    TextView cntTv;
    @Bind(R.id.order_list)
    ListView orderList;
    @Bind(R.id.sale_list_ll)
    LinearLayout saleListLl;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.address_tv)
    TextView addressTv;
    @Bind(R.id.address_ll)
    LinearLayout addressLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.all_cnt_tv)
    TextView allCntTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.tel_tv)
    TextView telTv;
    @Bind(R.id.pay_tv)
    TextView payTv;
    @Bind(R.id.book_time_tv)
    TextView bookTimeTv;
    @Bind(R.id.checkbox)
    SmoothCheckBox checkbox;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.refuse_btn)
    Button refuseBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.input_ll)
    LinearLayout inputLl;
    @Bind(R.id.address_str_tv)
    TextView addressStrTv;
    @Bind(R.id.remark_str_tv)
    TextView remarkStrTv;
    @Bind(R.id.print_ll)
    LinearLayout printLl;

    /**
     * Order store used to load, search and persist orders, including the serial number saved by
     * buildTicket.
     */
    private SocketOrderDao socketOrderDao = SocketOrderDao.getInstance();
    /**
     * Backs the order list; the adapter reads this field on every call, so replacing it needs a
     * new adapter, which initOrderList supplies.
     */
    private List<SocketOrder> socketOrders;
    private SocketOrderAdapter orderAdapter;
    /**
     * Set only by a row click; every action button and both bus handlers act on this order.
     */
    private SocketOrder selectedOrder;
    /**
     * Items of the selected order, loaded in showOrder and read by isProductsAvailable,
     * buildTicket and OrderItemAdapter.
     */
    private List<SdkSocketOrderItem> sdkSocketOrderItems;
    private SocketOrderItemDao socketOrderItemDao = SocketOrderItemDao.getInstance();
    private LoadingDialog loadingDialog;
    /**
     * Built in showOrder from the order's payment method and copied into the ticket by
     * buildTicket.
     */
    private SdkTicketPayment sdkTicketPayment;
    /**
     * Member customer attached to the sale; buildTicket falls back to an id-0 customer when this
     * is null.
     */
    private SdkCustomer selectedCustomer;
    private Ticket soldTicket;
    /**
     * Rebuilt by every buildTicket call and then passed to printing, stock adjustment and item
     * saving.
     */
    private ArrayList<SdkTicketItem> ticketItems;
    /**
     * Remembers whether the last shipOrCancel call shipped or rejected, because the reply and the
     * dialog callback arrive later without that information.
     */
    private boolean isShipping = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_order);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);

        registerBus();
        // Printing starts switched on; printTicket prints only while this box is checked.
        checkbox.setChecked(true);

        // Labels get a trailing colon and space, so the value shown next to them reads as "label:
        // value".
        addressStrTv.setText(ViewUtils.getString(R.string.address) + ": ");
        remarkStrTv.setText(getString(R.string.remark) + ": ");

        // Debounced search: each edit cancels the pending query and schedules a new one 500 ms
        // later. Typing three characters quickly therefore runs one query, for the final text.
        inputEt.addTextChangedListener(new TextWatcher() {
            private final long delayMs = 500; // milliseconds before thread is executed.
            private Timer timer = new Timer();

            @Override
            public void afterTextChanged(final Editable s) {
                // cancel previous thread that was set to run.
                timer.cancel();
                // A cancelled Timer cannot schedule again, so a fresh Timer replaces it on every
                // edit.
                timer = new Timer();
                // The task runs on the Timer's thread, so the database query stays off the UI
                // thread and only the view updates are posted back.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDefaultLoading();
                            }
                        });
                        String keyword = s.toString();
                        final List<SocketOrder> result;
                        // A blank keyword gives back the full list, the same query onCreate uses.
                        if (StringUtils.isBlank(keyword)) {
                            result = socketOrderDao.query(null, null);
                        } else {
                            result = socketOrderDao.queryByKeyword(keyword);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // The list is swapped on the UI thread, together with rebuilding
                                // the adapter, so the ListView never reads a half-replaced list.
                                socketOrders = result;
                                initOrderList();
                            }
                        });
                    }
                }, delayMs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The first load runs on the main thread before any search has happened.
        socketOrders = socketOrderDao.query(null, null);
        initOrderList();
    }

    private void initOrderList() {
        // A fresh adapter starts with selectedPosition -1, so the automatic click below is not
        // ignored by the same-row check in the click listener.
        orderAdapter = new WebOrderActivity.SocketOrderAdapter();
        orderList.setAdapter(orderAdapter);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing, which avoids reloading
                // the detail panel.
                if (orderAdapter.getSelectedPosition() == position) {
                    return;
                }
                selectedOrder = socketOrders.get(position);
                orderAdapter.setSelectedPosition(position);
                showOrder(selectedOrder);
            }
        });

        if (socketOrders.size() > 0) {
            // Selects the first order through the normal click path, so showOrder runs for it. The
            // listener never uses the view argument, so null is accepted. An empty list selects
            // nothing.
            orderList.performItemClick(null, 0, 0L);
        }
    }

    /**
     * Shows the full text read-only in a popup under the tapped row; the shared layout's divider
     * and edit button are hidden.
     */
    private void showPopup(View parent, String text) {
        View view = View.inflate(this, R.layout.pop_show_remark, null);
        TextView textTv = (TextView) view.findViewById(R.id.remark_tv);
        View line = view.findViewById(R.id.edit_dv);
        Button editBtn = (Button) view.findViewById(R.id.edit_btn);
        line.setVisibility(View.GONE);
        editBtn.setVisibility(View.GONE);

        textTv.setText(text);

        PopupWindow popupWindow = new ActivityPopupWindow(this);

        // The popup width always follows the remark row, even when it is opened from the address
        // row.
        popupWindow.setWidth(remarkLl.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // A 1-pixel padding over a background in the divider colour draws a thin border around the
        // content.
        view.setPadding(1, 1, 1, 1);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
        popupWindow.setOutsideTouchable(true);
        // The negative y offset of 45 pixels lifts the popup so it overlaps the row it belongs to.
        popupWindow.showAsDropDown(parent, 0, -45);
    }

    /**
     * Row adapter for the order list; it tracks the highlighted row and reads the outer
     * socketOrders list directly.
     */
    class SocketOrderAdapter extends BaseAdapter {
        /**
         * -1 means no row is selected; initOrderList relies on this so that its first click is not
         * ignored.
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int selectedPosition) {
            // Redraws only when the selection actually changes.
            if (this.selectedPosition != selectedPosition) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        @Override
        public int getCount() {
            return socketOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return socketOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_web_order, null);
            }

            // The holder is kept in the view's tag, so lookups by id happen once for each inflated
            // row.
            OrderHolder holder = (OrderHolder) convertView.getTag();
            if (holder == null) {
                holder = new OrderHolder(convertView);
            }

            SocketOrder socketOrder = socketOrders.get(position);
            // The row is rebound only when it now shows a different order, decided by
            // SocketOrder.equals.
            if (holder.order == null || !holder.order.equals(socketOrder)) {
                holder.bind(socketOrder);
                convertView.setTag(holder);
            }

            // Status badge: 0 new (blue), 3 confirmed (red), 2 rejected (green), 1 or 4 sent
            // (blue). Any other value leaves the badge as it was.
            int state = socketOrder.getState();
            if (state == 0) {
                holder.stateTv.setText(R.string.state_new);
                holder.stateTv.setBackgroundResource(R.drawable.sync_state_blue_bg);
            } else if (state == 3) {
                holder.stateTv.setText(R.string.state_confirm);
                holder.stateTv.setBackgroundResource(R.drawable.sync_state_red_bg);
            } else if (state == 2) {
                holder.stateTv.setText(R.string.state_reject);
                holder.stateTv.setBackgroundResource(R.drawable.sync_state_green_bg);
            } else if (state == 1 || state == 4) {
                holder.stateTv.setText(R.string.state_send);
                holder.stateTv.setBackgroundResource(R.drawable.sync_state_blue_bg);
            }

            // The activated state marks the selected row; it is set on every getView because rows
            // are recycled.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class OrderHolder {
            TextView nameTv;
            TextView telTv;
            TextView datetimeTv;
            TextView amountTv;
            TextView stateTv;
            SocketOrder order;

            OrderHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                telTv = (TextView) convertView.findViewById(R.id.tel_tv);
                datetimeTv = (TextView) convertView.findViewById(R.id.datetime_tv);
                amountTv = (TextView) convertView.findViewById(R.id.amount_tv);
                stateTv = (TextView) convertView.findViewById(R.id.state_tv);
            }

            void bind(SocketOrder socketOrder) {
                SdkSocketOrder sdkSocketOrder = socketOrder.getSdkSocketOrder();
                nameTv.setText(sdkSocketOrder.getCustomerName());
                telTv.setText(sdkSocketOrder.getCustomerTel());
                // Drops the first five characters; for a yyyy-MM-dd HH:mm:ss value this removes
                // the year and its dash. A string shorter than five characters would throw.
                datetimeTv.setText(sdkSocketOrder.getDatetime().substring(5));
                String amountHint = getString(R.string.amount) + ": " + sdkSocketOrder.getTotalAmount();
                amountTv.setText(amountHint);

                this.order = socketOrder;
            }
        }
    }

    /**
     * The view binder routes the eight clickable ids here, and this switch picks the action by
     * view id.
     */
    @OnClick({R.id.ok_btn, R.id.refuse_btn, R.id.address_ll, R.id.remark_ll, R.id.help_tv, R.id.clear_ib, R.id.back_tv, R.id.print_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn: {
                if (selectedOrder == null) {
                    showShortToastById(R.string.not_select_receipt);
                    return;
                }

                // A new order follows the ship path; any other state sends a complete request.
                // updateButtons enables ok only for states 0 and 1, so in practice that other
                // state is shipped.
                if (selectedOrder.getState() == 0) {
                    // Shipping is blocked unless every item's barcode exists locally, because
                    // buildTicket later needs the local product for each item.
                    if (isProductsAvailable()) {
                        String customerNumber = selectedOrder.getSdkSocketOrder().getCustomerNumber();
                        LogUtil2.printLong("customerNumber = " + customerNumber);
                        // When the order names a member, a customer search runs first, and
                        // shipping starts only when onHttpResponse finds a customer with exactly
                        // this number.
                        if (customerNumber != null && !customerNumber.equals("")) {
                            showDefaultLoading();
                            // onHttpResponse recognises the reply by checking whether its tag
                            // contains the searchCustomers suffix.
                            String searchCustomerTag = tag + "searchCustomers";
                            CustomerApi.searchCustomerByNumber(customerNumber, searchCustomerTag);
                            // onHttpResponse ignores replies whose tag was not recorded here.
                            addRequestTag(searchCustomerTag);
                        } else {
                            shipOrCancel(selectedOrder.getSdkSocketOrder().getOrderNo(), true);
                        }
                    } else {
                        showShortToastById(R.string.product_maintain);
                    }
                } else {
                    completeOrder(selectedOrder.getSdkSocketOrder().getOrderNo());
                }
            }
            break;
            case R.id.refuse_btn: {
                if (selectedOrder == null) {
                    showShortToastById(R.string.not_select_receipt);
                    return;
                }

                // Only new orders can be rejected, and only after the warning dialog is confirmed.
                if (selectedOrder.getState() == 0) {
                    WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessageRes(R.string.web_order_del_warning);
                    dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            // selectedOrder is read when the dialog is confirmed, not when refuse
                            // was tapped.
                            shipOrCancel(selectedOrder.getSdkSocketOrder().getOrderNo(), false);
                        }

                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });
                    dialogFragment.showInActivity(this);
                }
            }
            break;
            case R.id.address_ll: {
                if (selectedOrder == null) {
                    return;
                }
                String address = selectedOrder.getSdkSocketOrder().getCustomerAddress();
                // A blank address opens no popup; the remark case below follows the same rule.
                if (!StringUtils.isBlank(address)) {
                    showPopup(addressLl, address);
                }
            }
            break;
            case R.id.remark_ll: {
                if (selectedOrder == null) {
                    return;
                }
                String remark = selectedOrder.getSdkSocketOrder().getComment();
                if (!StringUtils.isBlank(remark)) {
                    showPopup(remarkLl, remark);
                }
            }
            break;
            case R.id.help_tv: {
                ViewUtils.showToast(this, R.string.help_hint);
            }
            break;
            case R.id.clear_ib: {
                inputEt.setText("");
            }
            break;
            case R.id.back_tv: {
                cancelAndFinish();
            }
            break;
            case R.id.print_ll:
                // Tapping anywhere on the print row toggles the checkbox, as if the box itself
                // were tapped.
                checkbox.performClick();
                break;
        }
    }

    /**
     * Returns false as soon as one item's barcode has no local product. It returns true when no
     * order is selected, and also when the order has no items.
     */
    private boolean isProductsAvailable() {
        if (selectedOrder != null) {
            // check if products are available
            ProductDao productDao = ProductDao.getInstance();
            for (SdkSocketOrderItem item : sdkSocketOrderItems) {
                SdkProduct sdkProduct = productDao.queryOneProduct("barcode=?",
                        new String[]{item.getProductBarcode()});
                if (sdkProduct == null) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Button rules: state 0 enables refuse and ship with printing visible; state 1 enables only
     * ok, labelled pay, which leads to completion; every other state disables both. INVISIBLE
     * keeps the print row's space in the layout.
     */
    private void updateButtons(SocketOrder socketOrder) {
        if (socketOrder.getState() == 0) {
            refuseBtn.setEnabled(true);
            okBtn.setEnabled(true);
            okBtn.setText(getString(R.string.web_order_goods_send));
            printLl.setVisibility(View.VISIBLE);
            checkbox.setEnabled(true);
            printTv.setEnabled(true);
        } else if (socketOrder.getState() == 1) { // 发货
            refuseBtn.setEnabled(false);
            okBtn.setEnabled(true);
            okBtn.setText(getString(R.string.pay));
            printLl.setVisibility(View.INVISIBLE);
            checkbox.setEnabled(false);
            printTv.setEnabled(false);
        } else {
            refuseBtn.setEnabled(false);
            okBtn.setEnabled(false);
            okBtn.setText(getString(R.string.web_order_goods_send));
            printLl.setVisibility(View.INVISIBLE);
            checkbox.setEnabled(false);
            printTv.setEnabled(false);
        }
    }

    /**
     * Fills the detail panel and rebuilds the state that later actions read: buttons,
     * selectedCustomer, sdkTicketPayment and sdkSocketOrderItems.
     */
    private void showOrder(SocketOrder socketOrder) {
        SdkSocketOrder sdkSocketOrder = socketOrder.getSdkSocketOrder();

        updateButtons(socketOrder);

        String tel;
        // For a shipped order with a member number, the customer saved when shipping is read back
        // from CustomerTable rows keyed by order number. Completing the order can then attach that
        // member even after the screen has been reopened.
        if (socketOrder.getState() == 1) {
            LogUtil2.printLong("sdkSocketOrder.getCustomerNumber() = " + sdkSocketOrder.getCustomerNumber());
            if (!StringUtils.isBlank(sdkSocketOrder.getCustomerNumber())) {
                List<TicketCustomer> ticketCustomers = CustomerTable.getInstance()
                        .queryCustomers("sn=?", new String[]{sdkSocketOrder.getOrderNo()});
                LogUtil2.printLong("DDDDDD 9999 ticketCustomers = " + ticketCustomers.size());
                if (ticketCustomers.size() > 0) {
                    // Here tel temporarily holds the customer's name for the log line; it is
                    // reassigned to the reservation time further down.
                    tel = ticketCustomers.get(0).getSdkCustomer().getName();
                    LogUtil2.printLong("DDDDDD BBK8888 ticketCustomer = " + tel);
                    selectedCustomer = ticketCustomers.get(0).getSdkCustomer();
                } else {
                    selectedCustomer = null;
                }
            } else {
                selectedCustomer = null;
            }
        } else {
            // New, rejected and completed orders carry no member, which also clears any customer
            // left over from the previously selected order.
            selectedCustomer = null;
        }

        String payType = socketOrder.getSdkSocketOrder().getPaymentMethod();
        String pay = null;
        sdkTicketPayment = new SdkTicketPayment();
        // unknown payment types fall back to the cash code
        int payMethod = 6;
        // Case-insensitive mapping from the order's payment method string to a pay-method code:
        // Cash 6, CustomerBalance 7, AliPay 8, Wxpay 13. For example "CASH" maps to 6.
        if (payType.equalsIgnoreCase("Cash")) {
            payMethod = 6;
        } else if (payType.equalsIgnoreCase("CustomerBalance")) {
            payMethod = 7;
        } else if (payType.equalsIgnoreCase("AliPay")) {
            payMethod = 8;
        } else if (payType.equalsIgnoreCase("Wxpay")) {
            payMethod = 13;
        }
        // Finds the configured pay method with that code. The label comes from its resource id, or
        // from its raw name when the id is 0. If no method matches, pay stays null and the payment
        // gets no method name or code.
        for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethods) {
            if (sdkCustomerPayMethod.getCode() == payMethod) {
                int nameResId = sdkCustomerPayMethod.getDisplayNameId();
                if (nameResId == 0) {
                    pay = sdkCustomerPayMethod.getName();
                } else {
                    pay = ViewUtils.getString(nameResId);
                }
                sdkTicketPayment.setPayMethod(sdkCustomerPayMethod.getName());
                sdkTicketPayment.setPayMethodCode(sdkCustomerPayMethod.getCode());
                break;
            }
        }

        sdkTicketPayment.setAmount(NumberUtil.toBigDecimal(sdkSocketOrder.getTotalAmount()));

        numberTv.setText(ViewUtils.getString(R.string.order_num) + ": " + sdkSocketOrder.getOrderNo());
        addressTv.setText(sdkSocketOrder.getCustomerAddress());
        remarkTv.setText(sdkSocketOrder.getComment());

        // Items are stored under the order's numeric id, passed to the query as a string.
        sdkSocketOrderItems = socketOrderItemDao.query("orderid=?", new String[]{sdkSocketOrder.getId() + ""});

        // Total quantity is the sum of the item quantities; items with quantities 2 and 1.5 give
        // 3.5.
        BigDecimal allQty = BigDecimal.ZERO;
        for (SdkSocketOrderItem item : sdkSocketOrderItems) {
            allQty = allQty.add(NumberUtil.toBigDecimal(item.getProductQuantity()));
        }
        LogUtil2.printLong("allQty = " + allQty);
        allCntTv.setText(NumberUtil.formatNumber(allQty));
        amountTv.setText(sdkSocketOrder.getTotalAmount());
        discountTv.setText(sdkSocketOrder.getDiscount());
        customerTv.setText(sdkSocketOrder.getCustomerName());
        telTv.setText(sdkSocketOrder.getCustomerTel());
        payTv.setText(pay);
        // The reservation time is shown as empty text when the order has none.
        tel = sdkSocketOrder.getReservationTime();
        if (tel == null) {
            tel = "";
        }
        bookTimeTv.setText(tel);

        // A new adapter is set for every displayed order, so the item list always reflects the
        // freshly loaded sdkSocketOrderItems.
        WebOrderActivity.OrderItemAdapter orderItemAdapter = new WebOrderActivity.OrderItemAdapter();
        productLs.setAdapter(orderItemAdapter);
    }

    /**
     * Item adapter that reads the outer sdkSocketOrderItems list on every call.
     */
    class OrderItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sdkSocketOrderItems.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkSocketOrderItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_web_order_item, null);
            }

            WebOrderActivity.OrderItemAdapter.ItemHolder holder = (WebOrderActivity.OrderItemAdapter.ItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new WebOrderActivity.OrderItemAdapter.ItemHolder(convertView);
            }

            SdkSocketOrderItem socketOrderItem = sdkSocketOrderItems.get(position);
            // As in the order adapter, a recycled row is rebound only when it shows a different
            // item.
            if (holder.sdkSocketOrderItem == null || !holder.sdkSocketOrderItem.equals(socketOrderItem)) {
                holder.bind(socketOrderItem);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class ItemHolder {
            TextView nameTv;
            TextView qtyTv;
            TextView priceTv;
            TextView subtotalTv;
            TextView barcodeTv;
            TextView remarkTv;
            SdkSocketOrderItem sdkSocketOrderItem;

            ItemHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                qtyTv = (TextView) convertView.findViewById(R.id.qty_tv);
                priceTv = (TextView) convertView.findViewById(R.id.price_tv);
                subtotalTv = (TextView) convertView.findViewById(R.id.subtotal_tv);
                barcodeTv = (TextView) convertView.findViewById(R.id.barcode_tv);
                remarkTv = (TextView) convertView.findViewById(R.id.remark_tv);
            }

            /**
             * The remark line joins the item comment and its attributes with ", ". Attributes are
             * separated by "," alone. Each attribute gets "(+value)" when its value is positive,
             * "(value)" when negative and nothing when zero, so a comment plus attributes A=1 and
             * B=0 gives "comment, A(+1),B".
             */
            void bind(SdkSocketOrderItem sdkProductSaleItem) {
                nameTv.setText(sdkProductSaleItem.getProductName());
                qtyTv.setText(sdkProductSaleItem.getProductQuantity());
                priceTv.setText(sdkProductSaleItem.getProductPrice());
                subtotalTv.setText(sdkProductSaleItem.getProductTotalAmount());
                barcodeTv.setText(sdkProductSaleItem.getProductBarcode());
                String customizeSpecData = sdkProductSaleItem.getComment();
                List<SdkProductAttribute> sdkProductAttributes = sdkProductSaleItem.getSdkProductAttributes();
                StringBuffer buffer = new StringBuffer(20);
                if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                    int count = sdkProductAttributes.size();
                    for (int i = 0; i < count; i++) {
                        String price = "";
                        SdkProductAttribute sdkProductAttribute = sdkProductAttributes.get(i);
                        // The attribute value must parse as a number; a non-numeric value throws
                        // NumberFormatException here.
                        BigDecimal attributePrice = new BigDecimal(sdkProductAttribute.getAttributeValue());
                        if (attributePrice.signum() == 1) {
                            price = "(+" + NumberUtil.formatNumber(attributePrice) + ")";
                        } else if (attributePrice.signum() == -1) {
                            price = "(" + NumberUtil.formatNumber(attributePrice) + ")";
                        }
                        buffer.append(sdkProductAttribute.getAttributeName() + price);
                        if (i != (count - 1)) {
                            buffer.append(",");
                        }
                    }
                }
                StringBuilder sb = new StringBuilder(20);
                if (!StringUtils.isBlank(customizeSpecData)) {
                    sb.append(customizeSpecData);
                }
                if (buffer.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(buffer.toString());
                }
                // With neither a comment nor attributes, the remark line is cleared, so a recycled
                // row does not show the previous item's remark.
                if (sb.length() > 0) {
                    remarkTv.setText(getString(R.string.remark) + ": " + sb);
                } else {
                    remarkTv.setText("");
                }
                sdkSocketOrderItem = sdkProductSaleItem;
            }
        }
    }

    /**
     * Turns the selected order into a Ticket plus one SdkTicketItem for each order item, filling
     * ticketItems as it goes. Returns null when no order is selected.
     */
    private Ticket buildTicket() {
        Ticket ticket = null;
        if (selectedOrder != null) {
            ticketItems = new ArrayList<>();
            BigDecimal allProfit = new BigDecimal(0);

            // A single id-0 guider is shared by every item.
            SdkGuider sdkGuider = new SdkGuider(0L);
            sdkGuider.setCreatedDatetime("1970-01-01 00:00:00");
            List<SdkGuider> sdkGuiders = new ArrayList<>(1);
            sdkGuiders.add(sdkGuider);

            ProductDao productDao = ProductDao.getInstance();
            PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
            SdkTicketItem ticketItem;
            for (SdkSocketOrderItem item : sdkSocketOrderItems) { // assembly TicketItem
                List<SdkProduct> products = productDao.queryProducts("barcode=?", new String[]{
                        item.getProductBarcode()
                });
                // Takes the first local product with the item's barcode; an empty result throws,
                // which is why shipping checks isProductsAvailable first.
                SdkProduct sdkProduct = products.get(0);

                ticketItem = new SdkTicketItem(NumberUtil.generateUid());
                ticketItem.setBuyPrice(sdkProduct.getBuyPrice());
                ticketItem.setCustomerDiscount(item.getCustomerDiscount());
                ticketItem.setCustomerPrice(item.getCustomerPrice());
                // A missing or empty item discount becomes 100, the same value the sale-level
                // discount is set to below.
                ticketItem.setDiscount(item.getProductDiscount() != null && !item.getProductDiscount().equals("")
                        ? new BigDecimal(item.getProductDiscount()) : new BigDecimal(100));
                ticketItem.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
                ticketItem.setIsCustomerPoint(item.getIsCustomerPoint() ? 1 : 0);
                ticketItem.setName(sdkProduct.getName());
                ticketItem.setQuantity(new BigDecimal(item.getProductQuantity()));
                ticketItem.setSdkProduct(sdkProduct);
                BigDecimal item_total = new BigDecimal(item.getProductTotalAmount());
                ticketItem.setSellPrice(sdkProduct.getSellPrice());
                ticketItem.setTotalAmount(new BigDecimal(item.getProductTotalAmount()));
                // Item profit is the item total minus buy price times quantity; a total of 30 with
                // buy price 8 and quantity 3 gives 6. Each item profit is added to allProfit for
                // the sale.
                BigDecimal item_profit = item_total.subtract(sdkProduct.getBuyPrice().multiply(ticketItem.getQuantity()));
                ticketItem.setTotalProfit(item_profit);
                ticketItem.setSdkGuiders(sdkGuiders);

                // The promotion rule is looked up by the item's rule uid; when none matches, an
                // id-0 rule is attached instead.
                ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.query("uid=?", new String[]{
                        item.getPromotionRuleUid() + ""
                });

                if (promotionRules.size() > 0) {
                    ticketItem.setSdkPromotionRule(promotionRules.get(0));
                } else {
                    // set default SdkPromotionRule relevance
                    ticketItem.setSdkPromotionRule(new SdkPromotionRule(0L));
                }

                ticketItem.setProductAttribute1(sdkProduct.getAttribute1());
                ticketItem.setProductAttribute2(sdkProduct.getAttribute2());
                ticketItem.setRemarks(item.getComment());
                ticketItem.setSdkProductAttributes(item.getSdkProductAttributes());
                ticketItem.setTaxFee(BigDecimal.ZERO);
                ticketItem.setServiceFee(BigDecimal.ZERO);

                ticketItems.add(ticketItem);

                allProfit = allProfit.add(item_profit);
            }

            SdkTicket sale = new SdkTicket(NumberUtil.generateUid());
            SdkCashier sdkCashier;
            LogUtil2.printLong("QQQQQQQQ cashierData = " + GlobalState.cashierData);
            LogUtil2.printLong("QQQQQQQQ cashierData.login = " + GlobalState.cashierData.getLoginCashier());
            sdkCashier = GlobalState.cashierData.getLoginCashier().deepCopy();
            LogUtil2.printLong("QQQS sdkCashier = " + sdkCashier.getName());

            // The cashier's auth list is emptied before the cashier is attached to the sale.
            sdkCashier.setSdkCashierAuths(new ArrayList<>());
            sale.setSdkCashier(sdkCashier);
            // A member found by the search or restored in showOrder is attached; otherwise an id-0
            // customer is used.
            if (selectedCustomer != null) {
                sale.setSdkCustomer(selectedCustomer);
            } else {
                SdkCustomer sdkCustomer = new SdkCustomer(0L);
                sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                sale.setSdkCustomer(sdkCustomer);
            }

            sale.setDatetime(DateUtils.getNowDateTimeString());
            sale.setDiscount(new BigDecimal(100));
            sale.setLocked(0);
            sale.setRefund(0);
            sale.setReversed(0);
            sale.setWebOrderNo(selectedOrder.getSdkSocketOrder().getOrderNo());
            LogUtil2.printLong("KKKKKKKK setWebOrderNo = " + sale.getWebOrderNo());
            sale.setTotalAmount(new BigDecimal(selectedOrder.getSdkSocketOrder().getTotalAmount()));
            sale.setRounding(new BigDecimal(0));
            sale.setTotalProfit(allProfit);
            sale.setSpendOutStore(1);

            // The serial number is created once for each order: current millis plus cashierSeq
            // padded to four digits, so seq 7 adds "0007". It is saved on the order and persisted,
            // so the printed receipt at shipping and the sale saved at completion share the same
            // serial.
            String savedSn = selectedOrder.getSavedSn();
            if (savedSn == null || savedSn.equals("")) {
                String sn;
                DecimalFormat df = new DecimalFormat("0000");
                sn = DateUtils.getNowMillisString() + df.format(GlobalState.cashierSeq);
                sale.setSn(sn);
                selectedOrder.setSavedSn(sn);
                socketOrderDao.update(selectedOrder);
            } else {
                sale.setSn(savedSn);
            }

            sale.setPayMethod(selectedOrder.getSdkSocketOrder().getPaymentMethod());

            // Every item is linked back to the sale before the Ticket is created.
            for (SdkTicketItem sdkSaleItem : ticketItems) {
                sdkSaleItem.setSdkTicket(sale);
            }

            sale.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType());

            int orderCode = -999;
            ticket = new Ticket(sale, sale.getTotalAmount(), new BigDecimal(0), new BigDecimal(0),
                    new BigDecimal(0), 1, orderCode);
            SdkSocketOrder sdkSocketOrder = selectedOrder.getSdkSocketOrder();
            ticket.setOrderName(sdkSocketOrder.getCustomerName());
            ticket.setOrderTel(sdkSocketOrder.getCustomerTel());
            ticket.setOrderAddress(sdkSocketOrder.getCustomerAddress());
            ticket.setOrderComment(sdkSocketOrder.getComment());
            String payType = sdkSocketOrder.getPaymentMethod();
            ticket.setPaymentMethod(sdkSocketOrder.getPaymentMethod());
            List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
            // The payment built in showOrder becomes the ticket's only payment.
            sdkTicketPayments.add(sdkTicketPayment);
            ticket.setSdkTicketpayments(sdkTicketPayments);
            ticket.setCustomerRewardPoint(BigDecimal.ZERO);
            ticket.setRemark(sdkSocketOrder.getComment());
        }

        return ticket;
    }

    /**
     * Moves the daily cashier sequence forward, then builds soldTicket. Within the same day the
     * sequence increments; on a new day, or when no day is recorded, it resets to 1, stores today
     * and reloads the pending sync count.
     */
    private void prepareSoldTicket() {
        //initializes cashier.seq
        if ((GlobalState.cashierName != null) && DateUtils.getToday().equals(GlobalState.cashierName)) {
            GlobalState.cashierSeq++;
        } else {
            GlobalState.cashierSeq = 1;
            GlobalState.cashierName = DateUtils.getToday();
            GlobalState.pendingSyncCount = SettingsStore.getPendingSyncCount();
        }

        // Saved before buildTicket, so the serial number created there uses the sequence value
        // just persisted.
        CashierData.saveCashierData();

        //1) assembly Ticket
        soldTicket = buildTicket();
    }

    private void printTicket() {
        // The ticket is prepared even when printing is off, so the serial number is assigned and
        // saved at shipping time either way.
        prepareSoldTicket();

        if (checkbox.isChecked()) {
            SellingManager.printTicket(soldTicket, ticketItems, 2);
        }
    }

    /**
     * Sends a ship or cancel request for the order and shows a loading dialog. Both requests use
     * the same tag, so isShipping is stored to tell them apart when the reply arrives.
     */
    private void shipOrCancel(String orderNo, boolean isShipping) {
        this.isShipping = isShipping;
        String baseUrl;
        if (isShipping) {
            baseUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/order/ship");
        } else {
            baseUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/order/cancel");
        }
        // The shared extra parameters are copied into a new map, so adding orderNo leaves
        // ApiUrlConfig.extras unchanged.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("orderNo", orderNo);
        String webOrderConfirmTag = tag + "webOrderConfirm";
        ApiRequest request = new ApiRequest(baseUrl, params, null, webOrderConfirmTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(webOrderConfirmTag);

        // The dialog is created with the request tag, the same tag onHttpResponse puts on the
        // LoadingEvent it posts for this reply.
        loadingDialog = LoadingDialog.newInstance(webOrderConfirmTag,
                ViewUtils.getString(isShipping ? R.string.web_order_send_ing : R.string.web_order_reject_ing));
        loadingDialog.showInActivity(this);
    }

    /**
     * Sends a complete request; its tag suffix differs from ship/cancel, so the handlers can tell
     * the two flows apart.
     */
    private void completeOrder(String orderNo) {
        String baseUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/order/complete");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("orderNo", orderNo);
        String webOrderConfirmTag = tag + "webOrderComplete";
        ApiRequest request = new ApiRequest(baseUrl, params, null, webOrderConfirmTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(webOrderConfirmTag);

        loadingDialog = LoadingDialog.newInstance(webOrderConfirmTag, ViewUtils.getString(R.string.web_order_checkout_ing));
        loadingDialog.showInActivity(this);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        LogUtil2.printLong("data.tag = " + tag + ", isSuccess = " + apiRespondData.isSuccess());
        // Only replies to requests this screen recorded are handled; the other branches match the
        // tag by its suffix.
        if (requestTags.contains(tag)) {
            if (apiRespondData.isSuccess()) {
                if (tag.contains("searchCustomers")) {
                    dismissLoading();
                    String customerNumber = selectedOrder.getSdkSocketOrder().getCustomerNumber();
                    SdkCustomerSearch customerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                    List<SdkCustomer> sdkCustomers = customerSearch.getSdkCustomers();
                    // Only a customer whose number equals the order's number exactly is taken. The
                    // customer is also stored under the order number, so showOrder can restore it
                    // at completion time.
                    for (SdkCustomer sdkCustomer : sdkCustomers) {
                        if (sdkCustomer.getNumber().equals(customerNumber)) {
                            selectedCustomer = sdkCustomer;
                            TicketCustomer ticketCustomer = new TicketCustomer(selectedCustomer, selectedOrder.getSdkSocketOrder().getOrderNo());
                            CustomerTable.getInstance().insert(ticketCustomer);
                            break;
                        }
                    }
                    // showOrder has cleared selectedCustomer for a new order, so a non-null value
                    // here means the search found a match; with no match the order is not shipped.
                    if (selectedCustomer != null) {
                        shipOrCancel(selectedOrder.getSdkSocketOrder().getOrderNo(), true);
                    } else {
                        showShortToastById(R.string.web_order_customer_error);
                    }
                }
                if (tag.contains("webOrderConfirm")) {
                    // The server's message is preferred; the default ship or reject text is used
                    // only when the message is blank.
                    String msg = apiRespondData.getAllErrorMessage();
                    if (StringUtils.isBlank(msg)) {
                        msg = ViewUtils.getString(isShipping ? R.string.web_order_send_ok : R.string.reject_ok);
                    }

                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
                    loadingEvent.setMsg(msg);
                    BusProvider.getInstance().post(loadingEvent);
                }
                if (tag.contains("webOrderComplete")) {
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
                    loadingEvent.setMsg(ViewUtils.getString(R.string.checkout_success));
                    BusProvider.getInstance().post(loadingEvent);
                }
            } else {
                // Ship, cancel or complete failed without a network error: a failure event is
                // posted, then the raw body's result.state, if present, is copied into the local
                // state. For example, a reply reporting "shipped" moves the order to state 1,
                // which turns ok into pay.
                if (tag.contains("webOrderConfirm") || tag.contains("webOrderComplete")) {
                    if (apiRespondData.getVolleyError() == null) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(LoadingEvent.STATUS_FAIL);
                        loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);

                        JSONObject jsonObject = null;
                        try {
                            LogUtil2.printLong("data.getRaw() = " + apiRespondData.getRaw());
                            // An unparsable body only logs the exception; jsonObject stays null
                            // and the state sync is skipped.
                            jsonObject = new JSONObject(apiRespondData.getRaw());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonObject != null && jsonObject.has("result")) {
                            JSONObject json = jsonObject.optJSONObject("result");
                            if (json != null && json.has("state")) {
                                String state = json.optString("state");
                                if (state.equalsIgnoreCase("shipped")) {
                                    selectedOrder.setState(1);
                                } else if (state.equalsIgnoreCase("canceled")) { //拒绝了
                                    selectedOrder.setState(2);
                                } else if (state.equalsIgnoreCase("completed")) {
                                    selectedOrder.setState(3);
                                }

                                // After a state change from the server, the buttons, the list
                                // badge and the stored order are all brought up to date.
                                updateButtons(selectedOrder);
                                orderAdapter.notifyDataSetChanged();
                                socketOrderDao.update(selectedOrder);
                            }
                        }
                    } else {
                        // For a network failure, a dialog is shown while the activity is active,
                        // and a toast is shown otherwise.
                        if (active) {
                            NetWarningDialog.newInstance().showInActivity(this);
                        } else {
                            showShortToastById(R.string.net_error_warning);
                        }
                    }
                } else {
                    // Other failures, such as the customer search, dismiss the loading indicator
                    // and show the server message or a network warning.
                    dismissLoading();
                    if (apiRespondData.getVolleyError() == null) {
                        showShortToastText(apiRespondData.getAllErrorMessage());
                    } else {
                        if (active) {
                            NetWarningDialog.newInstance().showInActivity(this);
                        } else {
                            showShortToastById(R.string.net_error_warning);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();
        // Only events carrying CALL_BACK_SUCCESS lead to state changes, printing or saving.
        if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {
            if (tag.contains("webOrderConfirm")) {
                // The state is set before printTicket, because buildTicket persists the order when
                // it saves a new serial number, and that write then includes the new state.
                selectedOrder.setState(isShipping ? 1 : 2);
                SocketOrderDao.getInstance().update(selectedOrder);
                if (isShipping) {
                    printTicket();
                }

                // Persisting again after printing keeps the stored order in step with any serial
                // number assigned during printTicket.
                socketOrderDao.update(selectedOrder);
                updateButtons(selectedOrder);
                orderAdapter.notifyDataSetChanged();

                WebOrderEvent webOrderEvent = new WebOrderEvent();
                // Type 1 tells other bus subscribers that an order was shipped or rejected; type 2
                // below reports a completed order.
                webOrderEvent.setType(1);
                BusProvider.getInstance().post(webOrderEvent);

            }

            if (tag.contains("webOrderComplete")) {
                selectedOrder.setState(3);
                //存入销售单列表
                saveLocalOrder();
                socketOrderDao.update(selectedOrder);

                updateButtons(selectedOrder);
                orderAdapter.notifyDataSetChanged();

                // remove the customer records stored for this order
                SdkSocketOrder sdkSocketOrder = selectedOrder.getSdkSocketOrder();
                // Once the order is completed, its stored customer rows are no longer needed, so
                // every row for this order number is deleted.
                if (!StringUtils.isBlank(sdkSocketOrder.getCustomerNumber())) {
                    List<TicketCustomer> ticketCustomers = CustomerTable.getInstance()
                            .queryCustomers("sn=?", new String[]{sdkSocketOrder.getOrderNo()});
                    if (ticketCustomers.size() > 0) {
                        for (TicketCustomer ticketCustomer : ticketCustomers) {
                            CustomerTable.getInstance().delete(ticketCustomer);
                        }
                    }
                }
                selectedCustomer = null;

                WebOrderEvent webOrderEvent = new WebOrderEvent();
                webOrderEvent.setType(2);
                BusProvider.getInstance().post(webOrderEvent);
            }
        }
    }

    /**
     * Saves the completed order as a local sale: it records receipt data with a single payment,
     * builds the ticket, adjusts stock and saves the items. The order of steps matters, because
     * stock adjustment and saving both use the ticketItems that buildTicket has just rebuilt.
     */
    private void saveLocalOrder() {
        LogUtil2.printLong("QQQQQQQQ saveLocalOrder = " + selectedOrder);
        LogUtil2.printLong("QQQQQQQQ saveLocalOrder.get = " + selectedOrder.getSdkSocketOrder());
        String payType = selectedOrder.getSdkSocketOrder().getPaymentMethod();
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
        // Fixed pay-method names and codes for the saved sale, using codes 6, 7, 8 and 13 as
        // showOrder does. This mapping also accepts one extra method string for code 8. A payment
        // method matching none of them leaves the name and code unset.
        if (payType.equalsIgnoreCase("Cash")) {
            sdkTicketPayment.setPayMethod("网店现金");
            sdkTicketPayment.setPayMethodCode(6);
        } else if (payType.equalsIgnoreCase("CustomerBalance")) { //会员储值
            sdkTicketPayment.setPayMethod("网店会员储值");
            sdkTicketPayment.setPayMethodCode(7);
        } else if (payType.equalsIgnoreCase("AliPay") || payType.equalsIgnoreCase("FastAliPay")) { //支付宝
            sdkTicketPayment.setPayMethod("网店支付宝");
            sdkTicketPayment.setPayMethodCode(8);
        } else if (payType.equalsIgnoreCase("Wxpay")) { //微信
            sdkTicketPayment.setPayMethod("微信");
            sdkTicketPayment.setPayMethodCode(13);
        }
        sdkTicketPayment.setAmount(NumberUtil.toBigDecimal(selectedOrder.getSdkSocketOrder().getTotalAmount()));
        sdkTicketPayments.add(sdkTicketPayment);
        // Receipt data gets the order total, the single payment and the web order number, before
        // the ticket is built.
        GlobalState.cashierData.saveReceiptData(false, false, sdkTicketPayment.getAmount(),
                sdkTicketPayments, selectedOrder.getSdkSocketOrder().getOrderNo(), BigDecimal.ZERO,
                BigDecimal.ZERO, null);

        // The serial number saved at shipping is reused here, so the sale matches the printed
        // receipt; a new serial is made only if none was saved.
        soldTicket = buildTicket();

        LogUtil2.printLong("DDDDD soldTicket.profit = " + soldTicket.getSdkTicket().getTotalProfit());

        // update product stocks
        TicketSync.adjustTicketItemStock(ticketItems, true);

        // Items are saved after the stock has been adjusted for the same ticketItems list.
        TicketSync.saveTicketItems(soldTicket, ticketItems);
    }
}
