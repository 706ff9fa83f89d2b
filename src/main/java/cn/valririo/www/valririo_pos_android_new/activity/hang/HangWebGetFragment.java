/*
 * Shows one hung web order on the POS and moves it through its server-side life: kitchen print,
 * ship, checkout (with an optional member lookup first), cancel and completion. The hang receipt
 * comes from the arguments or from setHangReceipt. loadOrderState then reads the matching order
 * row from TakeoutOrderDao by its web order number, and refreshOrderList redraws the list, the
 * buttons and the info texts. Each button posts a tagged request to the shared request queue, and
 * the reply arrives on the event bus at onHttpRespond, which filters by tag. The reply updates the
 * state in memory and in the database, re-enables buttons, and may remove the receipt through the
 * callback or finish the activity with a result.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class HangWebGetFragment extends BaseFragment {

    /**
     * The receipt travels as a Serializable under the key "hangReceipt". onCreateView reads it
     * back with the same key, so the two must stay in step.
     */
    public static HangWebGetFragment newInstance(HangReceipt hangReceipt) {
        HangWebGetFragment fragment = new HangWebGetFragment();
        Bundle args = new Bundle();
        args.putSerializable("hangReceipt", hangReceipt);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When AppSettings.managerCommFunction is 0, removeHangOrder calls this callback directly, so
     * it must be set before any path reaches completion in that mode.
     */
    public void setResultCallback(OrderActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets a host swap the shown order on a live fragment. It needs bound views, because
     * refreshOrderList writes to them straight away.
     */
    public void setHangReceipt(HangReceipt hangReceipt) {
        this.hangReceipt = hangReceipt;
        loadOrderState();
        refreshOrderList();
    }

    // 取消订单
    public final String cancelTag = "cancelOrder";
    // 发货
    public final String deliveryTag = "deliveryOrder";
    // 收银
    public final String checkoutTag = "checkoutOrder";
    // 查询会员信息
    public final String memberInfoTag = "memberInfo";

    /**
     * These fields are package-private because the binder assigns them directly; they are non-null
     * only between bind and unbind.
     */
    @Bind(R.id.number_tv)
    TextView mNumberTv;
    @Bind(R.id.help_tv)
    TextView mHelpTv;
    @Bind(R.id.hang_order_els)
    ExpandableListView mHangOrderEls;
    @Bind(R.id.info_tv)
    AutofitTextView mInfoTv;
    @Bind(R.id.info_sup_v)
    AutofitTextView mInfoSupV;
    @Bind(R.id.amount_tv)
    TextView mAmountTv;
    @Bind(R.id.cancel_btn)
    Button mCancelBtn;
    @Bind(R.id.kitchen_print_btn)
    Button mKitchenPrintBtn;
    @Bind(R.id.delivery_btn)
    Button mDeliveryBtn;
    @Bind(R.id.checkout_btn)
    Button mCheckoutBtn;
    @Bind(R.id.complete_btn)
    Button mCompleteBtn;

    private OrderActionCallback callback;
    private HangReceipt hangReceipt;
    /**
     * This is the local database row for the web order. Its state drives both the buttons and
     * every request, and onHttpRespond rewrites that state in place.
     */
    private ProductOrderAndItems productOrder;
    /**
     * A one-element list, because the adapter takes a list while this screen shows exactly one
     * receipt.
     */
    private List<HangReceipt> hangReceipts;
    private HangProductAdapter orderAdapter;
    /**
     * This is the state captured when the order was loaded. updateActionButtons compares it with
     * the live state in case 4, so the complete button replaces the other actions only if the
     * order was already 4 at load time, not when a reply moves it to 4 later.
     */
    private Integer orderState;
    private Integer deliveryType;
    /**
     * Starts from the stored order and becomes 1 once the kitchen print is confirmed. While it is
     * 1, states 2 and 4 no longer enable the kitchen print button.
     */
    private int subscribeKdsPrint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of steps matters: views must be bound before refreshOrderList touches them,
        // and the bus must be registered before any request is posted so that its reply reaches
        // onHttpRespond.
        rootView = inflater.inflate(R.layout.fragment_web_hang_get, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        hangReceipt = (HangReceipt) getArguments().getSerializable("hangReceipt");
        loadOrderState();
        refreshOrderList();
        return rootView;
    }

    /**
     * Reloads the order row every time it runs, so state changes saved by other screens are picked
     * up. With no receipt it does nothing and leaves the previous fields as they were.
     */
    private void loadOrderState() {
        if (null != hangReceipt) {
            String orderNo = hangReceipt.getWebOrderNo();
            productOrder = TakeoutOrderDao.getInstance().queryByOrderNo(orderNo);
            orderState = productOrder.getState();
            subscribeKdsPrint = productOrder.getSubscribeKdsPrint();
            deliveryType = productOrder.getDeliveryType();

            hangReceipts = new ArrayList<HangReceipt>(1);
            hangReceipts.add(hangReceipt);
            orderAdapter = new HangProductAdapter(hangReceipts);
        }

    }

    /**
     * Redraws the list and resets the buttons from the current fields, then applies the state
     * rules and the info texts.
     */
    private void refreshOrderList() {
        if (null != orderAdapter) {
            mHangOrderEls.setAdapter(orderAdapter);
            // Right after setAdapter no group is expanded yet, so the row count equals the group
            // count; with one receipt, that is 1.
            int groupCount = mHangOrderEls.getCount();
            for (int i = 0; i < groupCount; i++) {
                mHangOrderEls.expandGroup(i);
            }
            // Returning true consumes the tap, which keeps every group expanded.
            mHangOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // 禁止展开与收起
                    return true;
                }
            });
        } else {
            // The cast selects the ExpandableListAdapter overload of setAdapter, because a bare
            // null would be ambiguous; passing null empties the list.
            mHangOrderEls.setAdapter((ExpandableListAdapter) null);
        }

        // Restores the default button layout before the state rules run. Case 4 may hide three
        // buttons and show the complete button, and without this reset a previous layout would
        // carry over.
        mCompleteBtn.setVisibility(View.INVISIBLE);
        mCancelBtn.setVisibility(View.VISIBLE);
        mDeliveryBtn.setVisibility(View.VISIBLE);
        mCheckoutBtn.setVisibility(View.VISIBLE);

        updateActionButtons();
        updateInfoViews();
    }

    /**
     * Disables the four action buttons and then re-enables them by the live state. For example,
     * state 2 with subscribeKdsPrint 0 and deliveryType 3 enables checkout, cancel and kitchen
     * print but leaves delivery off. States 0, 1 and 8 enable delivery and cancel. State 3 and any
     * unlisted state leave everything disabled.
     */
    private void updateActionButtons() {
        mCancelBtn.setEnabled(false);
        mKitchenPrintBtn.setEnabled(false);
        mDeliveryBtn.setEnabled(false);
        mCheckoutBtn.setEnabled(false);

        if (null != productOrder) {
            // This local shadows the field: it is the live state, while this.orderState is the
            // value from load time.
            int orderState = productOrder.getState();
            switch (orderState) {
                case 2:
                    mCheckoutBtn.setEnabled(true);
                    mCancelBtn.setEnabled(true);

                    // In state 2, the kitchen print is offered only for delivery type 3 orders
                    // that have not yet been sent to the kitchen.
                    if (subscribeKdsPrint == 0 && deliveryType == 3) {
                        mKitchenPrintBtn.setText(R.string.order_kds);
                        mKitchenPrintBtn.setEnabled(true);
                    }
                    break;
                case 3:// 已取消
                    mCancelBtn.setEnabled(false);
                    break;
                case 4:
                    // Both operands are compared as numbers here; the field is unboxed from
                    // Integer.
                    if (this.orderState == orderState) {
                        mCancelBtn.setVisibility(View.GONE);
                        mDeliveryBtn.setVisibility(View.GONE);
                        mCheckoutBtn.setVisibility(View.GONE);
                        mCompleteBtn.setVisibility(View.VISIBLE);
                    }

                    if (subscribeKdsPrint == 0 && deliveryType == 3) {
                        mKitchenPrintBtn.setText(R.string.order_kds);
                        mKitchenPrintBtn.setEnabled(true);
                    }
                    break;
                // State 100 is what the kitchen print writes. Here the button offers to print
                // again, and only when industryIndex is 1.
                case 100:
                    if (AppSettings.industryIndex == 1) {
                        mKitchenPrintBtn.setText(R.string.takeout_order_kds_again);
                        mKitchenPrintBtn.setEnabled(true);
                    }
                    mDeliveryBtn.setEnabled(true);
                    mCancelBtn.setEnabled(true);

                    break;
                case 0:
                case 1:
                case 8:
                    if (AppSettings.industryIndex == 1) {
                        mKitchenPrintBtn.setText(R.string.order_kds);
                        mKitchenPrintBtn.setEnabled(true);
                    }
                    mDeliveryBtn.setEnabled(true);
                    mCancelBtn.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

    }

    @OnClick({R.id.cancel_btn, R.id.kitchen_print_btn, R.id.delivery_btn, R.id.checkout_btn, R.id.complete_btn, R.id.help_tv})
    public void onClick(View v) {
        // Help is handled before productOrder is read, so the help text works even when no order
        // is loaded.
        if (v.getId() == R.id.help_tv) {
            ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
            return;
        }
        // The order buttons need a loaded order, since each reads its number and state first.
        final String orderNo = productOrder.getOrderNo();
        final int state = productOrder.getState();
        switch (v.getId()) {
            case R.id.cancel_btn:
                // An already cancelled order only gets a toast and no request is sent.
                if (state == 3) {
                    showToastRes(R.string.takeout_order_canceed);
                    return;
                }
                // The loading indicator stays up until onHttpRespond hides it for this request's
                // tag.
                showLoadingRes(R.string.takeout_order_canceling);
                cancelOrder(orderNo);
                break;
            case R.id.kitchen_print_btn:
                // This confirmation dialog only acts on OK; the two cancel callbacks below do
                // nothing.
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                String cancelText = PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not);
                warningDialogFragment.setCancelText(cancelText);
                String okText = PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes);
                warningDialogFragment.setOkText(okText);
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        // 让厨房打印
                        if (state != 100) {
                            productOrder.setState(100);
                            subscribeKdsPrint = 1;
                            productOrder.setSubscribeKdsPrint(subscribeKdsPrint);
                            updateActionButtons();
                            TakeoutOrderDao.getInstance().update(productOrder);
                        }

                        // The print jobs are dispatched on every confirmation, for a first print
                        // and for a reprint alike.
                        WebOrderHelper.dispatchPrintJobsDefault(productOrder);
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });
                warningDialogFragment.showInFragment(this);
                break;
            case R.id.delivery_btn:
                // 发货
                showLoadingRes(R.string.takeout_order_deliverying);
                // The server reply goes through the deliveryTag branch of onHttpRespond.
                deliverOrder(orderNo);

                break;
            case R.id.checkout_btn:
                // 先查询会员，再收银
                showLoadingRes(R.string.takeout_order_checkout_online);
                // If the order has a member number, the member lookup runs first and its reply
                // handler starts the checkout. Without one, the checkout request goes out at once,
                // and the loading text stays up in both cases.
                String customerNum = productOrder.getCustomerNumber();
                if (!TextUtils.isEmpty(customerNum)) {
                    queryMemberInfo(customerNum);
                } else {
                    checkoutOrder(orderNo);
                }
                break;
            case R.id.complete_btn:
                // Completion removes the receipt without any server request.
                removeHangOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the table line, for example area "A" with tables T1 and T2 gives "A -- T1,T2" behind
     * the table label. The order texts are drawn only when the order row was found.
     */
    private void updateInfoViews() {
        if (null != hangReceipt) {
            List<SdkRestaurantTable> sdkTables = hangReceipt.getSdkRestaurantTables();
            StringBuffer stringBuffer = new StringBuffer(32);
            stringBuffer.append(sdkTables.get(0).getRestaurantAreaName());
            stringBuffer.append(" -- ");
            for (SdkRestaurantTable sdkTable : sdkTables) {
                stringBuffer.append(sdkTable.getName());
                stringBuffer.append(",");
            }
            // Drops the trailing comma that the loop leaves after the last table name.
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            mNumberTv.setText(getString(R.string.hang_type_table) + ": " + stringBuffer);


            if (null != productOrder) {

                // 没有设置时显示空
                String orderNo = productOrder.getOrderNo();
                orderNo = null == orderNo ? "" : orderNo;

                String customerName = productOrder.getCustomerName();
                customerName = null == customerName ? "" : customerName;

                String customerAddress = productOrder.getCustomerAddress();
                customerAddress = null == customerAddress ? "" : customerAddress;

                String comment = productOrder.getComment();
                comment = null == comment ? "" : comment;

                String customerTel = productOrder.getCustomerTel();
                customerTel = null == customerTel ? "" : customerTel;

                BigDecimal totalAmount = productOrder.getTotalAmount();
                BigDecimal totalQuty = productOrder.getTotalQuantity();

                // Each payment is written as method(amount) and joined with "+", for example
                // "X(1)+Y(2)". The substring below cuts off the final "+".
                List<SdkTicketPayment> sdkPayments = OrderProcessHelper.buildPayments(productOrder);
                StringBuilder sdkPaymentsStr = new StringBuilder();
                for (SdkTicketPayment sdkPayment : sdkPayments) {
                    sdkPaymentsStr.append(sdkPayment.getPayMethod() + "(" + NumberUtil.formatDecimal(sdkPayment.getAmount()) + ")");
                    sdkPaymentsStr.append("+");
                }
                String paysStr = sdkPaymentsStr.substring(0, sdkPaymentsStr.length() - 1);

                // 本地化
                String order_num_label = getString(R.string.order_num);
                String web_order_customer_label = getString(R.string.web_order_customer_str);
                String web_order_customer_addr_label = getString(R.string.hang_self_web_customer_addr);
                String web_order_remarks_label = getString(R.string.hang_self_web_remarks);

                StringBuilder supStringBuilder = new StringBuilder();
                // The count line shows the order's total quantity, with the phone number on the
                // next line.
                supStringBuilder.append(getString(R.string.hang_self_web_customer_count)).append(totalQuty).append("\n");
                supStringBuilder.append(getString(R.string.web_order_tel_str)).append(customerTel);

                StringBuilder amountStringBuilder = new StringBuilder();
                amountStringBuilder.append(getString(R.string.web_order_amount_str)).append(NumberUtil.formatDecimal(totalAmount)).append("\n");
                amountStringBuilder.append(getString(R.string.web_order_pay_type_str)).append(paysStr);

                mInfoTv.setText(order_num_label + ": " + orderNo
                        + "\n" + web_order_customer_label + customerName
                        + "\n" + web_order_customer_addr_label + customerAddress
                        + "\n" + web_order_remarks_label + comment);
                mInfoSupV.setText(supStringBuilder.toString());
                mAmountTv.setText(amountStringBuilder.toString());
                // Delivery types 0 and 4 show the order_delivery text, and every other type shows
                // instore. The same two types are the ones passed to processNewWebOrder after
                // shipping.
                int deliveryString = productOrder.getDeliveryType() != 0 && productOrder.getDeliveryType() != 4 ? R.string.instore : R.string.order_delivery;
                mDeliveryBtn.setText(deliveryString);


            }
        } else {
            // 没有设置时显示空
            mNumberTv.setText("");
            // With no receipt, all four texts are cleared, so no stale order stays on screen.
            mInfoTv.setText("");
            mInfoSupV.setText("");
            mAmountTv.setText("");
        }
    }

    /**
     * The removal path is chosen by managerCommFunction. With 0, the receipt is deleted locally
     * and the host is asked to drop it. With 1, the host is told first and the receipt is then
     * deleted on the server. Any other value does nothing.
     */
    private void removeHangOrder() {
        if (AppSettings.managerCommFunction == 0) {
            OrderProcessHelper.deleteHangReceiptLocal(hangReceipt);
            boolean result = callback.removeHangReceipt(hangReceipt);
            LogUtil2.logError("chl", "onRemoveHang.result = " + result);
            // A false result means the host did not replace this order, so the fragment clears its
            // own state and redraws as empty.
            if (!result) {
                productOrder = null;
                orderAdapter = null;
                hangReceipt = null;
                refreshOrderList();
            }
        } else if (AppSettings.managerCommFunction == 1) {
            if (callback != null) {
                callback.onHangChanged();
            }
            OrderProcessHelper.deleteHangReceiptRemote(hangReceipt);
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // 只处理本页面发出的请求
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (tag.equals(this.tag + memberInfoTag)) {
            if (respondData.isSuccess()) {
                // Looks for the exact member number among the search results and saves the first
                // match as the ticket customer for this order. The checkout follows even if no
                // member matched.
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) respondData.getResult();
                for (SdkCustomer sdkCustomer : sdkCustomerSearch.getSdkCustomers()) {
                    if (sdkCustomer.getNumber().equals(productOrder.getCustomerNumber())) {
                        TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, productOrder.getOrderNo());
                        CustomerTable.getInstance().insert(ticketCustomer);
                        break;
                    }
                }
                // 查询成功后直接收银
                checkoutOrder(productOrder.getOrderNo());
            } else {
                hideLoading();
                showToastRes(R.string.web_order_customer_error);
            }
        } else {
            // Uses the row id for the database updates, because updateState takes an id and a
            // state.
            int id = productOrder.getId();
            if (respondData.isSuccess()) {
                OrderStateResult orderStateResult = (OrderStateResult) respondData.getResult();
                if (null != orderStateResult) {
                    int state = orderStateResult.getState();
                    int payWay = productOrder.getPayType();
                    // isDirty is read only by the checkout branch: 0 continues the checkout, and
                    // any other value shows the already-checked-out toast.
                    int isDirty = orderStateResult.getIsDirty();
                    if (tag.equals(this.tag + cancelTag)) {
                        // A cancel saves the new state and removes the receipt without first
                        // changing productOrder in memory.
                        TakeoutOrderDao.getInstance().updateState(id, state);
                        hideLoading();

                        removeHangOrder();
                    } else if (tag.equals(this.tag + deliveryTag)) {
                        // Types 0 and 4 run through processNewWebOrder after shipping, before the
                        // new state is set, redrawn and saved.
                        if (productOrder.getDeliveryType() == 0 || productOrder.getDeliveryType() == 4) {
                            WebOrderHelper.processNewWebOrder(productOrder);
                        }
                        productOrder.setState(state);
                        updateActionButtons();
                        TakeoutOrderDao.getInstance().updateState(id, state);
                        hideLoading();

                        // 发货完成后提醒收银
                        if (payWay == 2) {
                            // With pay type 2, this prompt appears after shipping. OK calls
                            // performClick on the checkout button, which runs the same checkout
                            // path as a tap, member lookup included.
                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                            String cancelTxt = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not);
                            warningDialogFragment.setCancelText(cancelTxt);
                            String okTxt = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes);
                            warningDialogFragment.setOkText(okTxt);
                            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent intent) {
                                    LogUtil2.logError("chl", "发货成功，收银单据");
                                    mCheckoutBtn.performClick();
                                }

                                @Override
                                public void onConfirmCancel() {
                                    LogUtil2.logError("chl", "发货成功 下次再说");
                                }

                                @Override
                                public void onSkipCancel() {

                                }
                            });
                            warningDialogFragment.showInFragment(this);
                        }

                    } else if (tag.equals(this.tag + checkoutTag)) {
                        // Saves the new state before branching. With pay type 2, a ticket is built
                        // and saved with an empty item list, then the dialog chooses: OK
                        // completes, cancel prints the ticket and then completes, and skip
                        // completes.
                        hideLoading();
                        productOrder.setState(state);
                        updateActionButtons();
                        TakeoutOrderDao.getInstance().updateState(id, state);
                        hideLoading();

                        if (isDirty == 0) {
                            if (payWay == 2) {
                                ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
                                // The ticket is held for the dialog callback below, which prints
                                // it if the cashier chooses to.
                                Ticket ticket = WebOrderHelper.buildAndSaveTicket(productOrder, sdkTicketItems, true);

                                // 打印小票，然后直接完成
                                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                                String cancelTxt = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_print);
                                warningDialogFragment.setCancelText(cancelTxt);
                                String okTxt = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_completed);
                                warningDialogFragment.setOkText(okTxt);
                                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onResult(Intent intent) {
                                        // 完成
                                        LogUtil2.logError("chl", "收银成功！直接完成");
                                        removeHangOrder();
                                    }

                                    @Override
                                    public void onConfirmCancel() {
                                        // 打印小票并完成
                                        LogUtil2.logError("chl", "收银成功！打印小票");

                                        List<Product> products = WebOrderHelper.buildProducts(productOrder);
                                        PrintService.getInstance().addJob(new TicketPrintFormatter(ticket, products, 0, null));
                                        removeHangOrder();
                                    }

                                    @Override
                                    public void onSkipCancel() {
                                        // 什么都不做，直接完成
                                        removeHangOrder();
                                    }
                                });
                                warningDialogFragment.showInFragment(this);

                            } else {
                                // For other pay types, the cashier ticket state is filled and the
                                // order goes back to the calling activity for checkout there.
                                WebOrderHelper.fillCashierTicketState(productOrder);
                                // The remark is the source name, two spaces, then the comment, for
                                // example "S  extra sauce", or "S  " when there is no comment.
                                String waiterCheckoutStr = WebOrderHelper.getOrderSourceName(productOrder.getOrderSource()) + "  " + (null == productOrder.getComment() ? "" : productOrder.getComment());
                                SdkTicketDeliveryType ticketDeliveryType = WebOrderHelper.getDeliveryType(productOrder.getOrderSource(), productOrder.getDeliveryType());
                                String callbackStr = productOrder.getReservationTimeStr();
                                // finishWithResult unregisters the bus and finishes the activity;
                                // removeHangOrder still runs afterwards on this fragment.
                                finishWithResult(productOrder.getOrderNo(), waiterCheckoutStr, ticketDeliveryType, callbackStr);

                                removeHangOrder();
                            }

                        } else {
                            showToastRes(R.string.takeout_order_have_checkouted);
                        }

                    }
                } else {
                    // A successful reply without a result only hides the loading indicator, and
                    // the state stays as it was.
                    hideLoading();
                }
            } else {
                // On failure, the first server message is shown. If the reply still carries a
                // state, it is synced: 3 or 4 removes the receipt, and any other state redraws the
                // buttons. The state is then saved in both cases.
                String[] errMsg = respondData.getMessages();
                if (null != errMsg && errMsg.length > 0) {
                    showToast(errMsg[0]);
                }
                OrderStateResult orderStateResult = (OrderStateResult) respondData.getResult();
                if (null != orderStateResult) {
                    int state = orderStateResult.getState();
                    productOrder.setState(state);
                    if (state == 3 || state == 4) {
                        removeHangOrder();
                    } else {
                        // 刷新按钮
                        updateActionButtons();
                    }
                    TakeoutOrderDao.getInstance().updateState(id, state);
                }

                hideLoading();
            }

        }
    }

    // 取消订单
    public void cancelOrder(String orderNo) {
        String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/cancel";
        // The tag built here must match the cancelTag check in onHttpRespond.
        postOrderRequest(url, orderNo, tag + cancelTag);
    }

    // 查询会员信息
    private void queryMemberInfo(String number) {
        String url = ApiUrlConfig.joinPath((ApiUrlConfig.api2Url), "pos/v1/customer/queryCustomerPage");
        // Copying ApiUrlConfig.extras into a new HashMap means adding "number" leaves the shared
        // map untouched.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("number", number);
        ApiRequest apiRequest = new ApiRequest<>(url, params, SdkCustomerSearch.class, (tag + memberInfoTag));
        PosApplication.getRequestQueue().add(apiRequest);
        // Registering the tag lets the reply pass the handlerTags filter in onHttpRespond.
        addHandlerTag(tag + memberInfoTag);
    }

    // 发货
    private void deliverOrder(String orderNo) {
        String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/ship";
        postOrderRequest(url, orderNo, tag + deliveryTag);
    }

    // 收银
    private void checkoutOrder(String orderNo) {
        String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/complete";
        postOrderRequest(url, orderNo, tag + checkoutTag);
    }

    /**
     * The tag parameter shadows the field, so callers pass the full tag. An empty order number
     * sends nothing and registers no tag.
     */
    public void postOrderRequest(String url, String orderNo, String tag) {
        if (!TextUtils.isEmpty(orderNo)) {
            Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
            params.put("orderNo", orderNo);
            // Every order action expects an OrderStateResult, which onHttpRespond casts back.
            ApiRequest apiRequest = new ApiRequest<>(url, params, OrderStateResult.class, tag);
            PosApplication.getRequestQueue().add(apiRequest);
            LogUtil2.logError("chl", "add request!!!! == " + tag);
            addHandlerTag(tag);
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields, so no code may touch them after this point.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Sets the global checkout context to hold this receipt as the only hang receipt, then returns
     * result code 9873 with four extras. The caller must read the same code and keys.
     */
    public void finishWithResult(String hangWeborderNO, String hangRemark, SdkTicketDeliveryType sdkDeliveryType, String selectReservationTime) {
        unregisterBus();
        GlobalState.checkoutContext.hasHangReceipt = true;
        GlobalState.checkoutContext.hangReceipts = new ArrayList<>();
        GlobalState.checkoutContext.hangReceipts.add(hangReceipt);

        Intent intent = new Intent();
        intent.putExtra("hangWeborderNO", hangWeborderNO);
        intent.putExtra("hangRemark", hangRemark);
        intent.putExtra("hangDelivery", sdkDeliveryType);
        intent.putExtra("hangWebReservationTime", selectReservationTime);
        getActivity().setResult(9873, intent);
        getActivity().finish();
    }

    /**
     * removeHangReceipt returns false when the host did not take over, and the fragment then
     * clears itself. onHangChanged is called in remote mode before the server delete.
     */
    public interface OrderActionCallback {
        boolean removeHangReceipt(HangReceipt hangReceipt);

        void onHangChanged();
    }
}
