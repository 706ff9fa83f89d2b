/*
 * Shows one takeout order as a group row in an expandable list and runs the order's workflow from
 * taps on its state strip. bindData fills the row from the order and then installs a new
 * StateActionListener, which captures that order. The listener's onClick chooses an action from
 * the order's state: accept, mark the kitchen step done, ship or book logistics, or check out. Its
 * success method reads each reply by request type, writes the new state to TakeoutOrderDao, and
 * refreshes the row only if the row still shows the same order. updateStateView turns a state into
 * strip text and colour, and setExpanded also calls it when the row collapses; state changes go
 * out on the event bus with the row's group position.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverGoodsTypeDialog;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverCancelDialog2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseGroupViewHolder;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.OrderStateConstant;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the fields filled by the generated binder together with the owning fragment, context and
 * adapter. orderInfo is the order most recently passed to bindData and is replaced each time the
 * row is rebound.
 */
public class OrderViewHolder extends BaseGroupViewHolder {

    @Bind(R.id.order_item_source_ll)
    LinearLayout orderItemSourceLl;
    @Bind(R.id.order_item_source_tv)
    TextView orderItemSourceTv;
    @Bind(R.id.order_item_source_num)
    TextView orderItemSourceNum;

    @Bind(R.id.customer_name_tv)
    TextView customerNameTv;
    @Bind(R.id.customer_phone_tv)
    TextView customerPhoneTv;
    @Bind(R.id.customer_delivery_time)
    TextView customerDeliveryTime;
    @Bind(R.id.order_datetime_tv)
    TextView orderDatetimeTv;
    @Bind(R.id.customer_address_tv)
    TextView customerAddressTv;

    @Bind(R.id.order_total_amount_tv)
    TextView orderTotalAmountTv;

    @Bind(R.id.order_item_state_tv)
    TextView orderItemStateTv;

    @Bind(R.id.item_decoration_view)
    View itemDecorationView;
    @Bind(R.id.order_item_state_ll)
    LinearLayout orderItemStateLl;

    @Bind(R.id.order_item_state_collapse_rl)
    RelativeLayout orderItemStateCollapseRl;
    @Bind(R.id.receive)
    TextView receiveTv;
    @Bind(R.id.refund_status_tv)
    TextView refundStatusTv;
    /**
     * Used for loading indicators and toasts, and as the host for every dialog opened from this
     * row.
     */
    private TakeOutOrderFragment fragment;
    /**
     * Checkout casts mContext to MainActivity to open the payment screen, so the holder must be
     * created with that activity as its context.
     */
    private Context mContext;

    private Resources resources;

    /**
     * Supplies the order list that setExpanded reads by group position.
     */
    private OrderSectionAdapter adapter;

    /**
     * Set by bindData. Callbacks compare their captured order with this field using equals to tell
     * whether the row still shows their order.
     */
    ProductOrderAndItems orderInfo;

    /**
     * The annotated view fields are bound before the collaborators are stored. resources comes
     * from the item view and supplies the source labels in bindData.
     */
    public OrderViewHolder(View itemView, Context context, TakeOutOrderFragment fragment, OrderSectionAdapter adapter) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.mContext = context;
        this.fragment = fragment;
        this.resources = itemView.getResources();
        this.adapter = adapter;
    }

    /**
     * Runs on every bind or rebind. The fields are filled from the group item's order and
     * updateStateView sets the strip. A new StateActionListener is created last, so it captures
     * this order and not an earlier one.
     */
    public void bindData(final OrderGroupItem orderItem) {
        orderInfo = orderItem.getOrder();
        // Starts with the direct-sale label and colour. Four known source codes override both,
        // while any other source, or a null one, keeps the default, because equals is called on
        // the literal.
        int backGround = R.color.takeout_order_ziying_bg;
        String sourceName = resources.getString(R.string.order_source_ziying);
        String orderSource = orderInfo.getOrderSource();
        if ("ELEME_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_ele);
            backGround = R.color.takeout_order_ele_bg;
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_meituan);
            backGround = R.color.takeout_order_meituan_bg;
        } else if ("BAIDU_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_baidu);
            backGround = R.color.takeout_order_baidu_bg;
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_koubei);
            backGround = R.color.takeout_order_koubei_bg;
        }

        // 修改side的颜色
        // 设置渐变背景
        int backgroundColor = ViewUtils.getColor(backGround);
        // Only a 2-pixel stroke in the source colour is set, which outlines the box, and the label
        // text view is filled with the same colour.
        GradientDrawable background = new GradientDrawable();
        background.setStroke(2, backgroundColor);
        orderItemSourceLl.setBackgroundDrawable(background);
        orderItemSourceTv.setText(sourceName);
        orderItemSourceTv.setBackgroundColor(backgroundColor);

        //设置外卖平台单号
        String daySeq = orderInfo.getDaySeq();
        // A null or empty day sequence hides the number; otherwise it is prefixed with a hash, so
        // "12" shows as #12.
        if (TextUtils.isEmpty(daySeq)) {
            orderItemSourceNum.setVisibility(View.GONE);
        } else {
            orderItemSourceNum.setVisibility(View.VISIBLE);
            orderItemSourceNum.setText("#" + daySeq);
        }

        // The accept button shows only when orders are accepted by hand. In that case the state
        // text's width is also set to one em.
        if (KeyboardUtil.isDeliveryAutoAccept()) {
            // 自动接单
            receiveTv.setVisibility(View.GONE);
        } else {
            // 手动接单
            receiveTv.setVisibility(View.VISIBLE);
            orderItemStateTv.setEms(1);
        }

        // Name, phone and address are shown as given, and a null value shows as empty text.
        customerNameTv.setText(orderInfo.getCustomerName());
        customerPhoneTv.setText(orderInfo.getCustomerTel());
        // One formatter serves both the delivery time and the order time; it shows month-day and
        // hour:minute with no year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Integer deliveryType = orderInfo.getDeliveryType();
        // Delivery type 1 shows the self-pickup label. Type 2 shows the order comment, or the
        // in-store label when there is none. Any other type falls through to the time-based text
        // below.
        if (deliveryType.intValue() == 1) {
            customerDeliveryTime.setText(R.string.delivery_self);
        } else if (deliveryType.intValue() == 2) {
            if (!TextUtils.isEmpty(orderInfo.getComment())) {
                customerDeliveryTime.setText(orderInfo.getComment());
            } else {
                customerDeliveryTime.setText(R.string.instore);
            }
        } else {
            // A delivery time takes precedence over a reservation time, and the deliver-now label
            // is used when neither is set. The delivery text puts its label after the time, while
            // the reservation text puts its label before it.
            Date deliveryTime = orderInfo.getDeliveryTime();
            if (deliveryTime != null) {
                String deliverTimeStr = sdf.format(deliveryTime);
                customerDeliveryTime.setText(deliverTimeStr + customerDeliveryTime.getResources().getString(R.string.takeout_order_delivery));
            } else {
                Date reservationTime = orderInfo.getReservationTime();
                if (reservationTime != null) {
                    String reservationTimeStr = sdf.format(reservationTime);
                    customerDeliveryTime.setText(ViewUtils.getString(R.string.takeout_reversation) + reservationTimeStr);
                } else {
                    customerDeliveryTime.setText(ViewUtils.getString(R.string.takeout_order_delivery_now));
                }
            }
        }
        // A null order time clears the field, so a rebound row does not keep the previous order's
        // time.
        Date datetime = orderInfo.getDatetime();
        if (datetime != null) {
            orderDatetimeTv.setText(sdf.format(datetime));
        } else {
            orderDatetimeTv.setText("");
        }

        customerAddressTv.setText(orderInfo.getCustomerAddress());

        //设置退款状态显示
        Integer state = orderInfo.getState();
        Integer refundStauts = orderInfo.getRefundStauts();
        if (!state.equals(3) ///已取消
                && !state.equals(4) ///已完成
                && refundStauts != null && refundStauts.equals(11) // 已申请退款
        ) {
            refundStatusTv.setText("客户申请退款");
            refundStatusTv.setVisibility(View.VISIBLE);
        } else {
            refundStatusTv.setVisibility(View.GONE);
        }

        //设置订单总金额
        orderTotalAmountTv.setText(Constants.currencySymbol + NumberUtil.formatMoney(orderInfo.getTotalAmount()));

        updateStateView(orderItem.getOrder().getState());

        // A new listener is made on each bind, so each one holds the order that was bound at that
        // moment.
        orderItemStateLl.setOnClickListener(new StateActionListener());
    }

    /**
     * Asks the server for the cargo types of a fixed logistics platform, tagged 104. If the list
     * is non-empty, a picker opens and the chosen type_id is passed to deliverOrder. A successful
     * reply with no types shows a toast, and a failed one shows the first server message, if there
     * is one.
     */
    private void selectDeliverType() {
        WebOrderHelper.queryPlatformConstants("ShunFeng", Integer.valueOf(104), new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    DeliverGoodsType deliverGoodsType = (DeliverGoodsType) apiRespondData.getResult();
                    // A null result or an empty cargo list ends the flow with a toast, so the
                    // picker opens only when there is at least one type.
                    if (deliverGoodsType != null && !ListUtil.isEmpty(deliverGoodsType.getCargoTypes())) {
                        List<DeliverGoodsType.CargoTypesBean> cargoTypes = deliverGoodsType.getCargoTypes();
                        ArrayList<DeliverGoodsType.CargoTypesBean> cargoTypes1 = new ArrayList<>();
                        cargoTypes1.addAll(cargoTypes);
                        DeliverGoodsTypeDialog deliverGoodsTypeDialog = DeliverGoodsTypeDialog.newInstance(cargoTypes1);
                        deliverGoodsTypeDialog.showInFragment(fragment);
                        deliverGoodsTypeDialog.setCallback(new DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                // If the type_id extra is missing, the value is -1, and it is
                                // still passed on to deliverOrder.
                                int typeId = data.getIntExtra("type_id", -1);
                                deliverOrder(typeId);
                            }

                            @Override
                            public void onConfirmCancel() {

                            }

                            @Override
                            public void onSkipCancel() {

                            }
                        });
                    } else {
                        fragment.showToastRes(R.string.can_not_get_message);
                    }
                } else {
                    // Only the first server message is shown, and nothing is shown when the reply
                    // has no messages.
                    String[] errorMessages = apiRespondData.getMessages();
                    LogUtil2.logError("takeout", " error message : " + errorMessages);
                    if (errorMessages != null && errorMessages.length > 0) {
                        PosApplication.getInstance().showToastShort(errorMessages[0]);
                    }
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                String[] errorMessages = apiRespondData.getMessages();
                LogUtil2.logError("takeout", " error message : " + errorMessages);
                if (errorMessages != null && errorMessages.length > 0) {
                    PosApplication.getInstance().showToastShort(errorMessages[0]);
                }
            }
        });
    }


    /**
     * Books a logistics order for the current order, tagged 101, with a newly generated uid and
     * the given cargo type; the type is null when nothing was picked. On success the order is set
     * to START_DELIVER, gets the uid, logistics type 0 and the platform from the reply, and is
     * saved. Failures show the first server message, in a dialog when the reply reports failure
     * and in a toast on a transport error.
     */
    private void deliverOrder(Integer deliverType) {
        // The reply acts on this order even if the row is rebound to another one meanwhile.
        final ProductOrderAndItems orderInfo = this.orderInfo;
        // 选择配送方式之后
        fragment.showLoadingRes(R.string.deliver_loading);
        // The uid is generated before the request, so the value sent is the same one stored on
        // success.
        final long logisticsOrderUid = NumberUtil.generateUid();
        WebOrderHelper.addLogisticsByOrder(orderInfo.getOrderNo(), logisticsOrderUid, deliverType, Integer.valueOf(101), new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                // hideLoading runs first in both callbacks, so the loader closes whatever the
                // outcome.
                fragment.hideLoading();
                if (apiRespondData.isSuccess()) {
                    // result is read for the logistics platform, so a successful reply must carry
                    // a TakeoutDeliverOrder.
                    TakeoutDeliverOrder result = (TakeoutDeliverOrder) apiRespondData.getResult();
                    orderInfo.setState(OrderStateConstant.START_DELIVER);
                    orderInfo.setLogisticsOrderUid(logisticsOrderUid);
                    orderInfo.setLogisticsOrderType(0);
                    // 第三方配送品牌
                    orderInfo.setLogisticsPlatform(result.getLogisticsPlatform());
                    // The order is saved before the view check, so the database is updated even if
                    // the row has since been rebound.
                    TakeoutOrderDao.getInstance().update(orderInfo);
                    if (orderInfo.equals(OrderViewHolder.this.orderInfo)) {
                        updateStateView(OrderStateConstant.START_DELIVER);
                    }
                    // Delivery types 0 and 4 also go through processNewWebOrder after the state
                    // change, the same as in the shipping branch of StateActionListener.success.
                    if (orderInfo.getDeliveryType().intValue() == 0 || orderInfo.getDeliveryType().intValue() == 4) {
                        WebOrderHelper.processNewWebOrder(orderInfo);
                    }
                } else {
                    String[] errorMessages = apiRespondData.getMessages();
                    LogUtil2.logError("takeout", " error message : " + errorMessages);
                    if (errorMessages != null && errorMessages.length > 0) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage(ViewUtils.getString(R.string.title_deliver_fail),
                                errorMessages[0]);
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.showInFragment(fragment);
                    }
                }

            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                fragment.hideLoading();
                String[] errorMessages = apiRespondData.getMessages();
                LogUtil2.logError("takeout", " error message : " + errorMessages);
                if (errorMessages != null && errorMessages.length > 0) {
                    PosApplication.getInstance().showToastShort(errorMessages[0]);
                }
            }
        });
    }

    /**
     * 根据订单状态，更新视图
     */
    private void updateStateView(int orderState) {
        // All seven strings are loaded on every call, whatever the state.
        String textStayReceive = mContext.getResources().getString(R.string.stay_receive);
        String textStayKDS = mContext.getResources().getString(R.string.stay_kds);
        String textStayCheckout = mContext.getResources().getString(R.string.stay_checkout);
        String textOrderCanceled = mContext.getResources().getString(R.string.order_canceled);
        String textOrderFinished = mContext.getResources().getString(R.string.order_completed);
        String textStayShip = mContext.getResources().getString(R.string.stay_ship);
        String textOrderShipping = mContext.getResources().getString(R.string.delivering);

        switch (orderState) {
            //待接单
            case 0:
            case 1:
                orderItemStateTv.setText(textStayReceive);
                orderItemStateLl.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
                break;
            //待收款
            case 2:
                orderItemStateTv.setText(textStayCheckout);
                orderItemStateLl.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
                break;
            // 5 and 8 read as "awaiting KDS" only when industryIndex is 1. Otherwise they
            // read as "awaiting shipment".
            case 8:
            case 5:
                if (AppSettings.industryIndex == 1) {
                    orderItemStateTv.setText(textStayKDS);
                } else {
                    orderItemStateTv.setText(textStayShip);
                }
                orderItemStateLl.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
                break;
            // -1 and 100 both show as awaiting shipment, and onClick treats these same two codes
            // as ready to ship.
            case -1:
            case 100:
                orderItemStateTv.setText(textStayShip);
                orderItemStateLl.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
                break;
            //已取消
            case 3:
                orderItemStateTv.setText(textOrderCanceled);
                orderItemStateLl.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
            //已完成
            case 4:
                orderItemStateTv.setText(textOrderFinished);
                orderItemStateLl.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
            case 101:
                orderItemStateTv.setText(textOrderShipping);
                orderItemStateLl.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
            default:
                // 其他的不处理
                break;
        }

    }


    /**
     * One object is both the click handler for the strip and the ApiCallback for the requests it
     * starts, so every reply reaches success together with the captured order. The tags 4, 5, 6
     * and 7 given to confirmNewOrder, shipOrder, completeOrder and searchCustomerByNumber are the
     * values that success reads back as the request type.
     */
    class StateActionListener implements View.OnClickListener, ApiCallback {

        // The order bound when this listener was made; replies act on it even if the row is rebound.
        private final ProductOrderAndItems orderInfo = OrderViewHolder.this.orderInfo;

        @Override
        public void onClick(View v) {
            // Repeated taps inside the fast-click window are dropped before any request or dialog.
            if (KeyboardUtil.isFastClick()) {
                return;
            }

            final String orderNo = orderInfo.getOrderNo();

            // The captured order's state chooses the action. States 3, 4 and any code not listed
            // here do nothing when tapped.
            int currentOrderState = orderInfo.getState();
            if (
                    currentOrderState == 0 ||
                            currentOrderState == 1) {
                /*
                    待接单 接单操作
                 */
                fragment.showLoadingRes(R.string.takeout_order_receiving);
                // The accept request is tagged 4, and its reply is handled by case 4 in success.
                WebOrderHelper.confirmNewOrder(orderNo, Integer.valueOf(4), this);
            } else if (
                    currentOrderState == 8 ||
                            currentOrderState == 5
            ) {
                // States 8 and 5 ask for confirmation first. On OK, this class sends no request:
                // the state becomes LOCAL_KDS_COMPLETE in the view, the database and on the bus,
                // and then the default print jobs run.
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                warningDialogFragment.setCancelText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                warningDialogFragment.setOkText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                warningDialogFragment.setCallback(new DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        updateStateView(OrderStateConstant.LOCAL_KDS_COMPLETE);
                        TakeoutOrderDao.getInstance().updateState(orderInfo.getId(), OrderStateConstant.LOCAL_KDS_COMPLETE);
                        postStateEvent(OrderStateConstant.LOCAL_KDS_COMPLETE);

                        // Print jobs run on a new thread that starts after the state has been
                        // saved and posted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WebOrderHelper.dispatchPrintJobsDefault(orderInfo);
                            }
                        }).start();
                    }

                    @Override
                    public void onConfirmCancel() {
                    }

                    @Override
                    public void onSkipCancel() {
                    }
                });
                warningDialogFragment.showInFragment(fragment);

            } else if (
                    currentOrderState == 101
            ) {
                // While an order is being delivered, a tap only shows a toast.
                fragment.showToast(ViewUtils.getString(R.string.delivering));
            } else if (
                    currentOrderState == 100 ||
                            currentOrderState == -1
            ) {
                // When delivery must be chosen and exactly two options are configured, the second
                // option's typeId is used without asking. Type 4 opens the cargo picker, type 2
                // ships from the store, and any other type calls deliverOrder with no cargo type.
                if (OrderProcessHelper.shouldSplitByDelivery(orderInfo)) {
                    // For example, if the second configured option has typeId 2, the order ships
                    // at once and no dialog appears.
                    if (GlobalState.deliverBeans.size() == 2) {
                        int typeId = GlobalState.deliverBeans.get(1).getTypeId();
                        switch (typeId) {
                            case 4:
                                // 选择配送
                                selectDeliverType();
                                break;
                            case 2:
                                //门店配送
                                fragment.showLoadingRes(R.string.takeout_order_deliverying);
                                WebOrderHelper.shipOrder(orderNo, Integer.valueOf(5), this);
                                break;
                            default:
                                // 下单配送
                                deliverOrder(null);
                                break;
                        }
                    } else {
                        // With any other number of options, the user picks from all of them. Here
                        // type 0 also ships from the store, whereas in the two-option path 0 goes
                        // to deliverOrder; a missing type_id of -1 goes to deliverOrder.
                        DeliverCancelDialog2 deliverCancelDialog = DeliverCancelDialog2.newInstance(GlobalState.deliverBeans);
                        deliverCancelDialog.setCallback(new DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                int typeId = data.getIntExtra("type_id", -1);
                                switch (typeId) {
                                    case 4:
                                        // 选择配送
                                        selectDeliverType();
                                        break;
                                    case 0:
                                    case 2:
                                        //门店配送
                                        fragment.showLoadingRes(R.string.takeout_order_deliverying);
                                        // This new listener captures
                                        // OrderViewHolder.this.orderInfo when the dialog returns.
                                        // That is the order the row shows at that moment, which
                                        // may not be this listener's order.
                                        WebOrderHelper.shipOrder(orderNo, Integer.valueOf(5), new StateActionListener());
                                        break;
                                    default:
                                        // 其他的配送方式
                                        deliverOrder(null);
                                        break;
                                }
                            }

                            @Override
                            public void onConfirmCancel() {

                            }

                            @Override
                            public void onSkipCancel() {
                            }
                        });
                        deliverCancelDialog.showInFragment(fragment);
                    }
                } else {
                    // 不需要配送信息，直接发货
                    fragment.showLoadingRes(R.string.takeout_order_deliverying);
                    WebOrderHelper.shipOrder(orderNo, Integer.valueOf(5), this);
                }

            } else if (
                    currentOrderState == 2
            ) {
                /*
                    待收款 结账操作
                 */

                fragment.showLoadingRes(R.string.takeout_order_checkout_online);
                // With a customer number, the customer is looked up first (tag 7) and checkout
                // follows from success. Without one, checkout is requested directly (tag 6).
                String customerNumber = orderInfo.getCustomerNumber();
                if (!TextUtils.isEmpty(customerNumber)) {
                    WebOrderHelper.searchCustomerByNumber(customerNumber, Integer.valueOf(7), this);
                } else {
                    WebOrderHelper.completeOrder(orderNo, 6, this);
                }

            }
        }

        /**
         * Replies are read against the order this listener was made for.
         */
        @Override
        public void success(ApiRespondData apiRespondData) {
            // orderId is taken from the captured order, so the database row that is updated
            // matches the request and not whatever order the holder shows now.
            int orderId = orderInfo.getId();

            int action = apiRespondData.getRequestType();
            LogUtil2.logError("takeout", "requestType == " + action);
            // The customer lookup reply is handled before the isSuccess check and returns early.
            // If customers come back, the order's customer is stored if found and checkout is then
            // requested with this same callback. An empty result ends the flow with a toast and
            // closes the loader.
            if (action == 7) {
                SdkCustomerSearch resultOut = (SdkCustomerSearch) apiRespondData.getResult();
                if (resultOut != null && resultOut.getSdkCustomers() != null && resultOut.getSdkCustomers().size() > 0) {
                    for (SdkCustomer sdkCustomer : resultOut.getSdkCustomers()) {
                        // The numbers must match exactly, and at most one customer is inserted
                        // because the loop stops at the first match.
                        if (sdkCustomer.getNumber().equals(orderInfo.getCustomerNumber())) {
                            TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, orderInfo.getOrderNo());
                            CustomerTable.getInstance().insert(ticketCustomer);
                            break;
                        }
                    }
                    //重查订单最新状态
                    WebOrderHelper.completeOrder(orderInfo.getOrderNo(), 6, this);
                } else {
                    PosApplication.getInstance().showResToastShort(R.string.hys_customer_not_exist);
                    fragment.hideLoading();
                }
                return;
            }

            // A successful reply with an OrderStateResult has its state saved and shown for tags
            // 4, 5 and 6; other tags change nothing. A null result only closes the loader.
            if (apiRespondData.isSuccess()) {
                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                if (result != null) {
                    int state = result.getState();
                    // payType is read from the captured order, not from the reply.
                    int payType = orderInfo.getPayType();
                    int isDirty = result.getIsDirty();

                    switch (action) {
                        case 4:
                            // 接单
                            fragment.hideLoading();
                            TakeoutOrderDao.getInstance().updateState(orderId, state);
                            showState(state);
                            break;
                        case 5:
                            // 发货
                            fragment.hideLoading();
                            if (orderInfo.getDeliveryType().intValue() == 0 || orderInfo.getDeliveryType().intValue() == 4) {
                                WebOrderHelper.processNewWebOrder(orderInfo);
                            }
                            TakeoutOrderDao.getInstance().updateState(orderId, state);
                            showState(state);
                            // Pay type 2 gets a prompt after shipping. Its OK button simulates a
                            // tap on the strip, so onClick runs again on whatever state this
                            // order holds then.
                            if (payType == 2) {
                                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                                warningDialogFragment.setCancelText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                                warningDialogFragment.setOkText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                                warningDialogFragment.setCallback(new DialogCallback() {
                                    @Override
                                    public void onResult(Intent data) {
                                        LogUtil2.logError("takeout", "发货成功，收银单据");
                                        StateActionListener.this.onClick(orderItemStateLl);
                                    }

                                    @Override
                                    public void onConfirmCancel() {
                                        LogUtil2.logError("takeout", "发货成功 下次再说");
                                    }

                                    @Override
                                    public void onSkipCancel() {

                                    }
                                });
                                // The dialog is shown only while the fragment is still added,
                                // because the reply can arrive after the fragment has been
                                // removed.
                                if (fragment.isAdded()) {
                                    warningDialogFragment.showInFragment(fragment);
                                }
                            }
                            break;
                        case 6:
                            // 结账
                            fragment.hideLoading();
                            // isDirty 0 continues checkout. Any other value shows a toast saying
                            // the order was already checked out.
                            if (isDirty == 0) {
                                // Pay types other than 2 open MainActivity's payment screen. It
                                // receives the order number, the source label with the comment,
                                // the delivery type and the reservation time. The shipping fee is
                                // zero for sources that OrderProcessHelper treats as takeout.
                                if (payType != 2) {
                                    WebOrderHelper.fillCashierTicketState(orderInfo);
                                    ((MainActivity) mContext).showDeliveryPayment(
                                            orderInfo.getOrderNo(), WebOrderHelper.getTakeoutSourceLabel(orderInfo.getOrderSource()) + "  " + (orderInfo.getComment() == null ? "" : orderInfo.getComment()),
                                            WebOrderHelper.getDeliveryType(orderInfo.getOrderSource(), orderInfo.getDeliveryType()),
                                            orderInfo.getReservationTimeStr(),
                                            OrderProcessHelper.isTakeoutSource(orderInfo.getOrderSource()) ? BigDecimal.ZERO : orderInfo.getShippingFee()
                                    );
                                } else {
                                    // Pay type 2 builds the ticket before the dialog opens so that
                                    // the print choice can queue it. The cancel button prints the
                                    // ticket, and OK finishes without printing.
                                    ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
                                    final Ticket ticket = WebOrderHelper.buildTicket(orderInfo, sdkTicketItems);
                                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                                    warningDialogFragment.setCancelText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                                    warningDialogFragment.setOkText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                                    warningDialogFragment.setCallback(new DialogCallback() {
                                        @Override
                                        public void onResult(Intent data) {
                                            // 直接完成,无打印小票
                                            LogUtil2.logError("takeout", "收银成功！直接完成");
                                        }

                                        @Override
                                        public void onConfirmCancel() {
                                            // 打印小票
                                            LogUtil2.logError("takeout", "收银成功！打印小票");
                                            List<Product> products = WebOrderHelper.buildProducts(orderInfo);
                                            PrintService.getInstance().addJob(new TicketPrintFormatter(ticket, products, 0, null));
                                        }

                                        @Override
                                        public void onSkipCancel() {
                                        }
                                    });
                                    if (fragment.isAdded()) {
                                        warningDialogFragment.showInFragment(fragment);
                                    }

                                }

                            } else {
                                fragment.showToastRes(R.string.takeout_order_have_checkouted);
                            }
                            // The state is saved and shown after both isDirty branches.
                            // deleteWebHangReceipt is then given the delivery type, the new state
                            // and the order number.
                            TakeoutOrderDao.getInstance().updateState(orderId, state);
                            showState(state);
                            OrderProcessHelper.deleteWebHangReceipt(orderInfo.getDeliveryType(), state, orderInfo.getOrderNo());
                            break;
                        default:
                            break;
                    }
                } else {
                    fragment.hideLoading();
                }
            } else {
                // A failed reply closes the loader and shows the combined error text, or a generic
                // payment error when there is none. It still applies any state the reply carries,
                // so the local state follows the server's.
                fragment.hideLoading();
                String msg = apiRespondData.getAllErrorMessage();
                if (StringUtils.isValidString(msg)) {
                    fragment.showToast(msg);
                } else {
                    fragment.showToastRes(R.string.http_error_pay);
                }


                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                if (result != null) {
                    int state = result.getState();
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    showState(state);
                    OrderProcessHelper.deleteWebHangReceipt(orderInfo.getDeliveryType(), result.getState(), orderInfo.getOrderNo());
                }
            }
        }

        @Override
        public void error(ApiRespondData apiRespondData) {

            String[] errorMessages = apiRespondData.getMessages();
            LogUtil2.logError("takeout", " error message : " + errorMessages);
            if (errorMessages != null && errorMessages.length > 0) {
                PosApplication.getInstance().showToastShort(errorMessages[0]);
            }

            fragment.hideLoading();
        }

        /**
         * The strip is redrawn and the event posted only while the row still shows the captured
         * order. In that case this method does not set the in-memory state; the posted event
         * carries it along with the row position.
         */
        private void showState(int state) {
            if (orderInfo.equals(OrderViewHolder.this.orderInfo)) {
                updateStateView(state);
                postStateEvent(state);
            } else {
                // The row now shows another order, so only the tapped order's data is updated.
                orderInfo.setState(state);
            }
        }
    }

    /**
     * The group position is read at call time, so the event carries the position this row has at
     * that moment.
     */
    private void postStateEvent(int state) {
        int pos = getGroupPosition();
        OrderStateEvent orderStateEvent = new OrderStateEvent(OrderStateEvent.TYPE_STATE);
        orderStateEvent.setState(state);
        orderStateEvent.setPostion(pos);
        BusProvider.getInstance().post(orderStateEvent);
    }

    /**
     * Expanding hides the state strip and shows the collapse header. Collapsing does the reverse
     * and redraws the strip from the adapter's order at this group position. The decoration view
     * is toggled 20 ms later.
     */
    @Override
    public void setExpanded(final boolean expanded) {
        super.setExpanded(expanded);

        if (expanded) {
            orderItemStateLl.setVisibility(View.GONE);
            orderItemStateCollapseRl.setVisibility(View.VISIBLE);
        } else {
            orderItemStateLl.setVisibility(View.VISIBLE);
            orderItemStateCollapseRl.setVisibility(View.GONE);
            try {
                // The state is read from the adapter, not from orderInfo, so the strip matches the
                // list data. A position outside the list is caught and ignored, and the strip is
                // left as it was.
                updateStateView(adapter.getItems().get(getGroupPosition()).getOrder().getState());
            } catch (IndexOutOfBoundsException ignored) {
            }
        }

        // The runnable uses the expanded value passed to this call, so each toggle applies its own
        // value when its delay ends.
        itemDecorationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (expanded) {
                    itemDecorationView.setVisibility(View.GONE);
                } else {
                    itemDecorationView.setVisibility(View.VISIBLE);
                }
            }
        }, 20);
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        super.onSelectedChanged(selected);
    }


}
