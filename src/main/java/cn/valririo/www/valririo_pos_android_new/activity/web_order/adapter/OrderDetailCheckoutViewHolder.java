/*
 * Renders the checkout footer of an online takeout order inside a list row and moves the order
 * through its lifecycle by calling the server. The footer covers quantity, fee breakdown,
 * receivable and paid amounts, action buttons and third-party delivery progress. bind stores the
 * order in the holder and lays out the views. Clicks reach OrderActionListener or
 * DeliverButtonClickListener, which send requests tagged with numeric request types; the replies
 * come back through ApiCallback methods that switch on that tag. A reply that carries a new state
 * is applied in three steps: updateOrderStateButtons restyles the row, TakeoutOrderDao persists
 * the state, and an OrderStateEvent with the adapter position goes out on the bus. The order and
 * logisticsOrderUid fields are shared by every listener and callback and are read when those fire,
 * so bind must run before any click is handled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.activityresult.ActivityResultHelper;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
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
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReprintTicketDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableCommitActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverCancelDialog;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverCancelDialog2;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverGoodsTypeDialog;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseViewHolder;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;
import cn.valririo.www.vo.OrderCurrentState;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.OrderStateConstant;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.ProductorderExtraFee;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderDetailCheckoutViewHolder extends BaseViewHolder {
    @Bind(R.id.item_decoration_view)
    View itemDecorationView;
    @Bind(R.id.remark_str_tv)
    TextView remarkStrTv;
    @Bind(R.id.total_qty_tv)
    TextView totalQtyTv;
    @Bind(R.id.original_amount_tv)
    TextView originalAmountTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.pay_type_tv)
    TextView payTypeTv;
    @Bind(R.id.pay_toatl_tv)
    TextView payTotalTv;
    @Bind(R.id.order_cancel_tv)
    TextView orderCancelTv;
    @Bind(R.id.order_receive_tv)
    TextView orderReceiveTv;
    @Bind(R.id.order_kds_tv)
    TextView orderKdsTv;
    @Bind(R.id.order_delivery_tv)
    TextView orderDeliveryTv;
    @Bind(R.id.order_checkout_tv)
    TextView orderCheckoutTv;
    @Bind(R.id.sourcekey_tv)
    TextView sourcekeyTv;
    @Bind(R.id.order_reprint_tv)
    TextView orderReprintTv;
    @Bind(R.id.type_deliver_tv)
    TextView typeDeliverTv;
    @Bind(R.id.checkout_deliver_tv)
    TextView checkoutDeliverTv;
    /**
     * Bound to the receive_deliver_tv id. updateDeliverStatus fills it with the pay-order step
     * text and its time.
     */
    @Bind(R.id.receive_deliver_tv)
    TextView payDeliverTv;
    @Bind(R.id.take_deliver_tv)
    TextView takeDeliverTv;
    @Bind(R.id.success_deliver_tv)
    TextView successDeliverTv;
    /**
     * Made visible again by updateDeliverStatus when a logistics status 1 entry arrives.
     */
    @Bind(R.id.line_divider)
    View lineDivider;

    @Bind(R.id.ll_deliver)
    LinearLayout llDeliver;

    /**
     * Arrow icons between the delivery steps. They are hidden for logistics status -1 and shown
     * for status 1.
     */
    @Bind(R.id.iv_allow1)
    ImageView ivAllow1;
    @Bind(R.id.iv_allow2)
    ImageView ivAllow2;
    @Bind(R.id.iv_allow3)
    ImageView ivAllow3;

    @Bind(R.id.ll_checkout_deliver)
    LinearLayout llCheckoutDeliver;

    @Bind(R.id.ll_receive_deliver)
    LinearLayout llReceiveDeliver;

    @Bind(R.id.ll_take_deliver)
    LinearLayout llTakeDeliver;

    @Bind(R.id.ll_deliver_success)
    LinearLayout llDeliverSuccess;

    @Bind(R.id.fail_deliver_tv)
    TextView failDeliverTv;

    @Bind(R.id.redeliver_tv)
    TextView redeliverTv;

    @Bind(R.id.ll_deliver_cancel)
    LinearLayout llDeliverCancel;

    @Bind(R.id.cancel_deliver_tv)
    TextView cancelDeliverTv;

    @Bind(R.id.deliver_info_tv)
    TextView deliverInfoTv;

    @Bind(R.id.hang_order_ll)
    LinearLayout hangOrderLL;

    @Bind(R.id.hang_order_tv)
    TextView hangOrderTv;

    @Bind(R.id.hang_order_iv)
    ImageView hangOrderIv;

    @Bind(R.id.order_kds_ll)
    LinearLayout orderkdsLl;

    @Bind(R.id.order_kds_iv)
    ImageView orderKdsIv;

    /**
     * Must be the hosting MainActivity. The checkout reply for pay types other than 2 casts it to
     * MainActivity to open the delivery payment screen, and any other context would throw
     * ClassCastException there.
     */
    private Context mContext;
    /**
     * Copy of the order comment taken in bind. It is only used to fill remarkStrTv.
     */
    private String comment;
    /**
     * The order this holder currently shows. bind replaces it each time. Every click handler and
     * server callback reads it when it runs, and several of them change it in place before saving
     * it through TakeoutOrderDao.
     */
    private ProductOrderAndItems order = null;
    /**
     * Host used for dialogs, loading indicators, toasts and activity results. Requests started
     * here hide their loading indicator through it.
     */
    private TakeOutOrderFragment takeoutFragment;

    /**
     * Uid of the logistics order linked to the shown order. bind sets it from the order,
     * requestDelivery replaces it with a newly generated uid, and cancelDelivery and the logistics
     * detail queries use it.
     */
    private long logisticsOrderUid;

    /**
     * The Butter Knife binding here must happen before bind is called, because bind writes to
     * every bound view.
     */
    public OrderDetailCheckoutViewHolder(Context context, TakeOutOrderFragment fragment, View itemView) {
        super(itemView);
        mContext = context;
        takeoutFragment = fragment;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Fills the footer from the child's order and attaches the click listeners. When the child has
     * no order it returns early and leaves the views exactly as the previous bind left them.
     */
    @SuppressLint("SetTextI18n")
    public void bind(OrderChildItem child) {
        order = child.getOrder();
        if (order == null) {
            return;
        }

        // Cached so that later cancel and delivery callbacks can use the uid without reading it
        // from the order again.
        logisticsOrderUid = order.getLogisticsOrderUid();
        comment = order.getComment();
        // An empty or null comment hides the remark line rather than showing a blank row.
        if (!TextUtils.isEmpty(comment)) {
            remarkStrTv.setVisibility(View.VISIBLE);
            remarkStrTv.setText(comment);
        } else {
            remarkStrTv.setVisibility(View.GONE);
        }

        // The total quantity is formatted with formatDecimal and inserted into the
        // takeout_order_total string.
        BigDecimal totalQty = order.getTotalQuantity();
        String totalQtyStr = ViewUtils.getString(R.string.takeout_order_total, NumberUtil.formatDecimal(totalQty));
        totalQtyTv.setText(totalQtyStr);

        // The product subtotal is the sum of each item's product total; items of 12 and 8 give 20.
        // It only appears in the breakdown, while the receivable line below uses the order total.
        List<ProductOrderItem> items = order.getOrderItems();
        BigDecimal productTotalAmount = BigDecimal.ZERO;
        for (ProductOrderItem i : items) {
            productTotalAmount = productTotalAmount.add(i.getProductTotalAmount());
        }

        // The two fees are Number values appended as they are, without formatDecimal, and a null
        // fee prints as 0.
        Number shippingFee = order.getShippingFee();
        Number packageFee = order.getPackageFee();

        // Returns null when there are no extra fees, and the final append turns that null into
        // nothing.
        String extraFeeString = buildExtraFeeText(order.getExtraFees());
        // Produces the product subtotal, then plus the package fee, then plus the shipping fee,
        // then one extra line per extra fee. With a subtotal of 20, a package fee of 2 and a null
        // shipping fee, the first line shows 20, +2 and +0 after their labels and the currency
        // symbol.
        StringBuilder orginalStrBuilder = new StringBuilder();
        orginalStrBuilder.append(ViewUtils.getString(R.string.takeout_order_product_total_amount));
        orginalStrBuilder.append(Constants.currencySymbol);
        orginalStrBuilder.append(NumberUtil.formatDecimal(productTotalAmount));
        orginalStrBuilder.append("+");
        orginalStrBuilder.append(ViewUtils.getString(R.string.takeout_order_package_fee));
        orginalStrBuilder.append(Constants.currencySymbol);
        orginalStrBuilder.append(packageFee == null ? 0 : packageFee);
        orginalStrBuilder.append("+");
        orginalStrBuilder.append(ViewUtils.getString(R.string.takeout_order_shipping_fee));
        orginalStrBuilder.append(Constants.currencySymbol);
        orginalStrBuilder.append(shippingFee == null ? 0 : shippingFee);
        orginalStrBuilder.append(extraFeeString == null ? "" : extraFeeString);

        originalAmountTv.setText(orginalStrBuilder.toString());

        // No discount is computed; the discount line always shows the fixed no-discount text.
        String discountStr = ViewUtils.getString(R.string.takeout_order_checkout_no_discount);
        discountTv.setText(discountStr);

        // The receivable line and the received line below both show the order total, not a sum of
        // the recorded payments.
        BigDecimal amount = order.getTotalAmount();
        String receivableAmount = "=" + ViewUtils.getString(R.string.takeout_order_receivable_amount) + ":      ";
        receivableAmount += Constants.currencySymbol + NumberUtil.formatDecimal(amount);
        amountTv.setText(receivableAmount);

        List<OrderPayInfo> orderPayinfos = order.getOrderPayinfos();

        // When payments are recorded, each one is shown as method name, currency symbol and
        // amount, joined by plus signs. Otherwise a single method is derived from the order and
        // paired with the order total.
        if (ListUtil.isNotEmpty(orderPayinfos)) {
            StringBuilder payTypeBuilder = new StringBuilder();
            for (OrderPayInfo info : orderPayinfos) {
                payTypeBuilder.append(WebOrderHelper.getPayMethodName(info.getPayMethodName()));
                payTypeBuilder.append(Constants.currencySymbol);
                payTypeBuilder.append(NumberUtil.formatDecimal(info.getPayAmount()));
                payTypeBuilder.append("+");
            }
            // Removes the trailing plus the loop leaves behind. Two payments of 10 and 5 end as
            // name1, symbol, 10, plus, name2, symbol, 5. The list is non-empty in this branch, so
            // the builder always ends with a plus to remove.
            String payType = payTypeBuilder.substring(0, payTypeBuilder.length() - 1);

            payTypeTv.setText(payType);
        } else {
            // Order of preference: an explicit payment method name first, then pay type 1 mapped
            // to the cash-on-delivery text, then the online-payment text for any other pay type.
            String payMethod = order.getPaymentMethod();
            String payType;

            if (!TextUtils.isEmpty(payMethod)) {
                payType = WebOrderHelper.getPayMethodName(payMethod);
            } else if (order.getPayType() == 1) {
                payType = ViewUtils.getString(R.string.takeout_order_cash_on_delivery);
            } else {
                payType = ViewUtils.getString(R.string.takeout_order_pay_online);
            }
            payType += Constants.currencySymbol;
            payType += NumberUtil.formatDecimal(amount);
            payTypeTv.setText(payType);
        }

        String payAmount = "=" + ViewUtils.getString(R.string.takeout_order_received_amount) + ":      ";
        payAmount += Constants.currencySymbol + NumberUtil.formatDecimal(amount);
        payTotalTv.setText(payAmount);

        // The source key line is shown only for the one order source compared here. For every
        // other source it is hidden, so a reused row does not keep a key from an earlier order.
        if ("KOUBEI_WAIMAI".equals(order.getOrderSource())) {
            sourcekeyTv.setVisibility(View.VISIBLE);
            sourcekeyTv.setText("订单编号：" + order.getOrderSourceKey());
        } else {
            sourcekeyTv.setVisibility(View.GONE);
        }

        // Button styling comes from the locally stored order state. The cancel button is styled
        // separately from the refund status, and a missing status is passed as 0.
        int state = order.getState();
        updateOrderStateButtons(state);

        if (order.getRefundStauts() != null) {
            updateCancelButton(order.getRefundStauts());
        } else {
            updateCancelButton(0);
        }

        // Hidden on every bind. It becomes visible again only when a logistics detail reply
        // contains a status 10 entry.
        deliverInfoTv.setVisibility(View.GONE);

        // The delivery panel is shown at once and filled later, asynchronously, by
        // DistributionInfoCallback. Orders with a logistics uid of 0 hide the panel.
        if (logisticsOrderUid != 0) {
            //查询配送记录
            OrderProcessHelper.queryLogisticsDetail(logisticsOrderUid, 102, new DistributionInfoCallback());

            llDeliver.setVisibility(View.VISIBLE);
        } else {
            llDeliver.setVisibility(View.GONE);
        }

        // The hang button replaces the KDS one when industryIndex is 1, restaurant areas
        // exist and the delivery type is 3.
        if (AppSettings.industryIndex == 1 && GlobalState.sdkRestaurantAreas.size() > 0 && order.getDeliveryType() == 3) {
            hangOrderLL.setVisibility(View.VISIBLE);
            hangOrderIv.setVisibility(View.VISIBLE);
            orderkdsLl.setVisibility(View.GONE);
            orderKdsIv.setVisibility(View.GONE);
        } else {
            orderkdsLl.setVisibility(View.VISIBLE);
            orderKdsIv.setVisibility(View.VISIBLE);
            hangOrderLL.setVisibility(View.GONE);
            hangOrderIv.setVisibility(View.GONE);
        }
        // New listener instances are attached on every bind. They hold no order of their own and
        // read the holder's order field at the moment of the click.
        orderCancelTv.setOnClickListener(new OrderActionListener());
        orderReceiveTv.setOnClickListener(new OrderActionListener());
        orderKdsTv.setOnClickListener(new OrderActionListener());
        orderDeliveryTv.setOnClickListener(new OrderActionListener());
        orderCheckoutTv.setOnClickListener(new OrderActionListener());
        orderReprintTv.setOnClickListener(new OrderActionListener());
        // Both delivery-panel buttons share one listener type, which switches on the view id.
        cancelDeliverTv.setOnClickListener(new DeliverButtonClickListener());
        redeliverTv.setOnClickListener(new DeliverButtonClickListener());
        hangOrderTv.setOnClickListener(new OrderActionListener());
    }

    /**
     * Formats each extra fee on its own line as sign, currency symbol, amount, and the description
     * in parentheses. Only fees above zero get a plus. Zero and negative fees are printed with a
     * minus and their absolute value, so a fee of -3 with description X becomes a new line reading
     * "- ", the symbol, 3 and (X). getFee must not return null, because compareTo is called on it.
     */
    private String buildExtraFeeText(List<ProductorderExtraFee> list) {
        if (ListUtil.isNotEmpty(list)) {
            StringBuilder stringBuilder = new StringBuilder();
            for (ProductorderExtraFee extraFee : list) {
                BigDecimal fee = extraFee.getFee();
                String prefix;
                if (fee.compareTo(BigDecimal.ZERO) > 0) {
                    prefix = "+ ";
                } else {
                    fee = fee.abs();
                    prefix = "- ";
                }
                stringBuilder.append("\n").append(prefix);
                stringBuilder.append(Constants.currencySymbol);
                stringBuilder.append(NumberUtil.formatDecimal(fee));
                stringBuilder.append("(").append(extraFee.getDesc()).append(")");
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Works in two steps. First every action button except cancel and reprint is reset to a white
     * background, grey text and disabled; then the switch re-enables and highlights only the
     * buttons valid for the given state. Because of the reset, any state produces a complete
     * layout whatever the previous one was. States without a case leave every action disabled.
     */
    private void updateOrderStateButtons(int state) {
        int firWhiteColor = ViewUtils.getColor(R.color.takeout_order_item_completed);
        int WhiteColor = ViewUtils.getColor(R.color.white);
        orderReceiveTv.setBackgroundResource(R.color.white);
        orderReceiveTv.setTextColor(firWhiteColor);
        orderKdsTv.setBackgroundResource(R.color.white);
        orderKdsTv.setTextColor(firWhiteColor);
        orderDeliveryTv.setBackgroundResource(R.color.white);
        orderDeliveryTv.setTextColor(firWhiteColor);
        orderCheckoutTv.setBackgroundResource(R.color.white);
        orderCheckoutTv.setTextColor(firWhiteColor);
        hangOrderTv.setBackgroundResource(R.color.white);
        hangOrderTv.setTextColor(firWhiteColor);

        orderReceiveTv.setEnabled(false);
        orderKdsTv.setEnabled(false);
        orderDeliveryTv.setEnabled(false);
        orderCheckoutTv.setEnabled(false);
        hangOrderTv.setEnabled(false);

        // Restores the default KDS label, because state 100 swaps it for the kds-again text and
        // holders are reused.
        orderKdsTv.setText(R.string.order_kds);

        // Reprint is offered only for states 2 and 4.
        if (state == 2 || state == 4) {
            orderReprintTv.setVisibility(View.VISIBLE);
        } else {
            orderReprintTv.setVisibility(View.GONE);
        }

        switch (state) {
            // State -1 highlights the delivery button but keeps it disabled; state 101 below does
            // the same.
            case -1:
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(WhiteColor);
                orderDeliveryTv.setEnabled(false);
                break;
            // In states 0 and 1, receiving is the only available action.
            case 0:
            case 1:
                orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderReceiveTv.setTextColor(WhiteColor);
                orderReceiveTv.setEnabled(true);
                break;
            // State 2 allows both checkout and hanging; state 4 below allows only hanging.
            case 2:
                orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderCheckoutTv.setTextColor(WhiteColor);
                orderCheckoutTv.setEnabled(true);

                hangOrderTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                hangOrderTv.setTextColor(WhiteColor);
                hangOrderTv.setEnabled(true);
                break;
            case 4:
                hangOrderTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                hangOrderTv.setTextColor(WhiteColor);
                hangOrderTv.setEnabled(true);
                break;
            // State 3 hides the whole delivery panel and leaves every action disabled.
            case 3:
                llDeliver.setVisibility(View.GONE);
                break;
            case 5:
            case 8:
                // KDS and hang are enabled only when industryIndex is 1; delivery is enabled
                // in either case.
                if (AppSettings.industryIndex == 1) {
                    orderKdsTv.setText(R.string.order_kds);
                    orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                    orderKdsTv.setTextColor(WhiteColor);
                    orderKdsTv.setEnabled(true);

                    hangOrderTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                    hangOrderTv.setTextColor(WhiteColor);
                    hangOrderTv.setEnabled(true);
                }
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(WhiteColor);
                orderDeliveryTv.setEnabled(true);
                break;
            case 101:
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(WhiteColor);
                orderDeliveryTv.setEnabled(false);
                break;
            // Works like states 5 and 8, except that the KDS button is relabelled for a repeat
            // send and hanging stays disabled.
            case 100:
                if (AppSettings.industryIndex == 1) {
                    orderKdsTv.setText(R.string.takeout_order_kds_again);
                    orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                    orderKdsTv.setTextColor(WhiteColor);
                    orderKdsTv.setEnabled(true);
                }
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(WhiteColor);
                orderDeliveryTv.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the cargo types of the platform key given here (request type 104), lets
     * the user pick one, and starts delivery with that choice. No loading indicator is shown for
     * this request, and the error callback does nothing.
     */
    private void showDeliverTypeDialog() {
        WebOrderHelper.queryPlatformConstants("ShunFeng", 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData respond) {
                // A failed reply only shows the first server message, if there is one.
                if (!respond.isSuccess()) {
                    String[] message = respond.getMessages();
                    LogUtil2.log("chl", " error message : " + message);
                    if (message != null && message.length > 0) {
                        PosApplication.getInstance().showToastShort(message[0]);
                    }
                    return;
                }
                // A missing result or an empty cargo list stops here with a generic toast, so the
                // dialog never opens without choices.
                DeliverGoodsType type = (DeliverGoodsType) respond.getResult();
                if (type == null || ListUtil.isEmpty(type.getCargoTypes())) {
                    takeoutFragment.showToastRes(R.string.can_not_get_message);
                    return;
                }
                List<DeliverGoodsType.CargoTypesBean> list = type.getCargoTypes();
                // Copied into an ArrayList because newInstance takes that concrete list type.
                ArrayList<DeliverGoodsType.CargoTypesBean> cargoTypeList = new ArrayList<>();
                cargoTypeList.addAll(list);
                DeliverGoodsTypeDialog dialog = DeliverGoodsTypeDialog.newInstance(cargoTypeList);
                dialog.showInFragment(takeoutFragment);
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // The selected type_id is passed as the platform argument of
                        // requestDelivery. -1 is the default when the dialog returns no id.
                        int typeId = data.getIntExtra("type_id", -1);
                        requestDelivery(typeId);
                    }

                    @Override
                    public void onSkipCancel() {

                    }

                    @Override
                    public void onConfirmCancel() {

                    }
                });
            }

            @Override
            public void error(ApiRespondData respond) {

            }
        });
    }

    /**
     * Creates a third-party logistics order for the shown order (request type 101) under a newly
     * generated uid. On success the order moves to START_DELIVER locally, is saved and restyled,
     * and the logistics detail is queried to fill the panel. A failed reply shows the first
     * message in a single-button dialog. A null platform is passed through unchanged.
     */
    private void requestDelivery(Integer logisticsPlatform) {
        takeoutFragment.showLoadingRes(R.string.deliver_loading);

        // The field is overwritten before the request is sent. From here on it matches the uid
        // sent to the server, whatever the outcome of the request.
        logisticsOrderUid = NumberUtil.generateUid();
        WebOrderHelper.addLogisticsByOrder(order.getOrderNo(), logisticsOrderUid, logisticsPlatform, 101, new ApiCallback() {
            @Override
            public void success(ApiRespondData respond) {
                takeoutFragment.hideLoading();
                if (!respond.isSuccess()) {
                    String[] message = respond.getMessages();
                    LogUtil2.log("chl", " error message : " + message);
                    if (message != null && message.length > 0) {
                        WarningDialogFragment dialog = WarningDialogFragment.ofTitleAndMessage(ViewUtils.getString(R.string.title_deliver_fail), message[0]);
                        dialog.setSingleButton(true);
                        dialog.showInFragment(takeoutFragment);
                    }
                    return;
                }

                // The platform from the reply is stored on the order, so cancelDelivery later
                // fetches cancel reasons for it.
                TakeoutDeliverOrder deliverOrder = (TakeoutDeliverOrder) respond.getResult();
                order.setState(OrderStateConstant.START_DELIVER);
                order.setLogisticsOrderUid(logisticsOrderUid);
                // Logistics order type 0 is what makes the cancel button check the logistics
                // status before cancelling.
                order.setLogisticsOrderType(0);
                order.setLogisticsPlatform(deliverOrder.getLogisticsPlatform());

                // Saved before the row is restyled, so a later rebind from the database shows
                // START_DELIVER.
                TakeoutOrderDao.getInstance().update(order);

                updateOrderStateButtons(OrderStateConstant.START_DELIVER);
                // Delivery types 0 and 4 also go through processNewWebOrder, the same check that a
                // ship reply (request type 5) makes.
                if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                    WebOrderHelper.processNewWebOrder(order);
                }

                // Fills the delivery panel right away, using the uid generated above.
                OrderProcessHelper.queryLogisticsDetail(logisticsOrderUid, 102, new DistributionInfoCallback());
            }

            // A transport error hides the loading indicator and shows a toast. The order stays
            // unchanged, but the field keeps the newly generated uid.
            @Override
            public void error(ApiRespondData respond) {
                takeoutFragment.hideLoading();
                String[] message = respond.getMessages();
                LogUtil2.log("chl", " error message : " + message);
                if (message != null && message.length > 0) {
                    PosApplication.getInstance().showToastShort(message[0]);
                }
            }
        });
    }


    /**
     * Handles clicks on the action buttons and is also the callback for the requests it starts.
     * Replies are dispatched on the request type tag: 3 for cancelOrder, 4 for confirmNewOrder, 5
     * for shipOrder, 6 for completeOrder, 7 for searchCustomerByNumber and 10 for refundPayment.
     */
    class OrderActionListener implements View.OnClickListener, ApiCallback {
        /**
         * When false, a successful ship reply skips processNewWebOrder. Only updateDeliverStatus
         * builds the listener this way, to ship after the logistics side reports status 100.
         */
        private boolean checkDelivery = true;

        public OrderActionListener() {

        }

        public OrderActionListener(boolean checkDelivery) {
            this.checkDelivery = checkDelivery;
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // The order number and state are read once per click. The KDS dialog callback below
            // compares against this captured state, not a fresh one.
            String orderNo = order.getOrderNo();
            int state = order.getState();

            switch (i) {
                // Shows loading and sends confirmNewOrder with request type 4. The reply arrives
                // in success or error of this same listener.
                case R.id.order_receive_tv:
                    takeoutFragment.showLoadingRes(R.string.takeout_order_receiving);
                    WebOrderHelper.confirmNewOrder(orderNo, 4, OrderActionListener.this);
                    break;
                // Asks for confirmation before sending to the kitchen display. On OK the state
                // moves to LOCAL_KDS_COMPLETE locally only, with no server request. Print jobs are
                // dispatched every time, including when the state was already LOCAL_KDS_COMPLETE.
                case R.id.order_kds_tv:
                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                    warningDialogFragment.setCancelText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                    warningDialogFragment.setOkText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                    warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            if (state != OrderStateConstant.LOCAL_KDS_COMPLETE) {
                                updateOrderStateButtons(OrderStateConstant.LOCAL_KDS_COMPLETE);
                                TakeoutOrderDao.getInstance().updateState(order.getId(), OrderStateConstant.LOCAL_KDS_COMPLETE);
                                postStateEvent(OrderStateConstant.LOCAL_KDS_COMPLETE);
                            }
                            WebOrderHelper.dispatchPrintJobsDefault(order);
                        }

                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });
                    warningDialogFragment.showInFragment(takeoutFragment);
                    break;
                // The fast double-click guard stops a second tap from starting a second ship or
                // logistics request.
                case R.id.order_delivery_tv:
                    if (KeyboardUtil.isFastDoubleClick()) {
                        return;
                    }

                    // Orders that are not split by delivery are shipped directly with request type
                    // 5.
                    if (!OrderProcessHelper.shouldSplitByDelivery(order)) {
                        takeoutFragment.showLoadingRes(R.string.takeout_order_deliverying);
                        WebOrderHelper.shipOrder(orderNo, 5, OrderActionListener.this);
                    } else {
                        // With exactly two delivery options, the second one is used without
                        // asking: type 2 ships directly, type 4 opens the cargo type dialog, and
                        // any other type requests third-party delivery only if the order has no
                        // logistics uid yet. With any other number of options, the user picks one
                        // from DeliverCancelDialog2.
                        if (GlobalState.deliverBeans.size() == 2) {
                            int typeId = GlobalState.deliverBeans.get(1).getTypeId();
                            switch (typeId) {
                                case 2:
                                    takeoutFragment.showLoadingRes(R.string.takeout_order_deliverying);
                                    WebOrderHelper.shipOrder(orderNo, 5, OrderActionListener.this);
                                    break;
                                case 4:
                                    showDeliverTypeDialog();
                                    break;
                                default:
                                    if (order.getLogisticsOrderUid() == 0) {
                                        requestDelivery(null);
                                    }
                                    break;
                            }
                        } else {
                            DeliverCancelDialog2 dialog = DeliverCancelDialog2.newInstance(GlobalState.deliverBeans);
                            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    // Type 0 or 2 hides the delivery panel and ships directly
                                    // through a new listener, and 4 opens the cargo dialog. Any
                                    // other id, including the default -1, requests third-party
                                    // delivery only when the order has no logistics uid.
                                    int typeId = data.getIntExtra("type_id", -1);
                                    switch (typeId) {
                                        case 0:
                                        case 2:
                                            llDeliver.setVisibility(View.GONE);
                                            takeoutFragment.showLoadingRes(R.string.takeout_order_deliverying);
                                            WebOrderHelper.shipOrder(order.getOrderNo(), 5, new OrderActionListener());
                                            break;
                                        case 4:
                                            showDeliverTypeDialog();
                                            break;
                                        default:
                                            if (order.getLogisticsOrderUid() == 0) {
                                                requestDelivery(null);
                                            }
                                            break;
                                    }
                                }

                                @Override
                                public void onSkipCancel() {

                                }

                                @Override
                                public void onConfirmCancel() {

                                }
                            });
                            dialog.showInFragment(takeoutFragment);
                        }
                    }
                    break;
                // If the order carries a customer number, the customer is looked up first (request
                // type 7) and completeOrder is sent from that reply; otherwise completeOrder with
                // request type 6 is sent at once. The loading indicator stays up across both
                // requests.
                case R.id.order_checkout_tv:
                    takeoutFragment.showLoadingRes(R.string.takeout_order_checkout_online);
                    String customerNumber = order.getCustomerNumber();
                    if (!TextUtils.isEmpty(customerNumber)) {
                        WebOrderHelper.searchCustomerByNumber(customerNumber, 7, OrderActionListener.this);
                    } else {
                        WebOrderHelper.completeOrder(orderNo, 6, OrderActionListener.this);
                    }
                    break;
                // Opens the hang activity with the order attached and from set to 1. Only a
                // RESULT_OK return with request code 12353 marks the order as hang-subscribed,
                // saves it and posts a hang event. That flag later lets error ignore a state 4
                // reply.
                case R.id.hang_order_tv:
                    Intent hangIntent = new Intent(mContext, HangTableCommitActivity.class);
                    hangIntent.putExtra("from", 1);
                    hangIntent.putExtra("orderEntity", order);
                    new ActivityResultHelper(takeoutFragment).startForResult(hangIntent, 12353, new ActivityResultHelper.ResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (requestCode == 12353 && resultCode == -1) {
                                order.setSubscribeHangReceipt(1);
                                TakeoutOrderDao.getInstance().update(order);
                                postHangEvent();
                            }
                        }
                    });
                    break;
                case R.id.order_cancel_tv:
                    // In state 3 the cancel stops here with only a toast.
                    if (state == 3) {
                        takeoutFragment.showToastRes(R.string.takeout_order_canceed);
                        return;
                    }

                    // With no logistics uid, or with a logistics order type other than 0, the
                    // order is cancelled directly. Otherwise the latest logistics status decides
                    // whether the delivery has to be cancelled first.
                    if (order.getLogisticsOrderUid() == 0 || order.getLogisticsOrderType() != 0) {
                        cancelOrder();
                    } else {
                        // Uses the cached uid field, which matches the order's uid after bind or
                        // requestDelivery.
                        OrderProcessHelper.queryLogisticsDetail(logisticsOrderUid, 102, new ApiCallback() {
                            @Override
                            public void success(ApiRespondData respond) {
                                if (!respond.isSuccess()) {
                                    String[] message = respond.getMessages();
                                    LogUtil2.log("chl", " error message : " + message);
                                    if (message != null && message.length > 0) {
                                        PosApplication.getInstance().showToastShort(message[0]);
                                    }
                                    return;
                                }

                                boolean cancelOrder = false;
                                boolean cancelLogistics = true;

                                TakeoutDeliverOrderDetail detail = (TakeoutDeliverOrderDetail) respond.getResult();
                                // Only the last distribution entry counts. Status 10 or 100 blocks
                                // the cancel with a toast, and status 70 or 101 cancels the order
                                // directly. Any other status, or an empty detail, cancels the
                                // delivery first and then the order, through cancelDelivery(true).
                                if (detail != null && detail.getDistributionInfos() != null && detail.getDistributionInfos().length > 0) {
                                    LogisticsOrderDistributionInfo[] infos = detail.getDistributionInfos();
                                    Integer state = infos[infos.length - 1].getCurrentStatus();

                                    if (state == 10 || state == 100) {
                                        cancelLogistics = false;
                                    }

                                    if (state == 70 || state == 101) {
                                        cancelOrder = true;
                                    }
                                }

                                if (!cancelLogistics) {
                                    takeoutFragment.showToast(ViewUtils.getString(R.string.order_delivering_cancel_fail));
                                } else if (cancelOrder) {
                                    cancelOrder();
                                } else {
                                    cancelDelivery(true);
                                }
                            }

                            @Override
                            public void error(ApiRespondData respond) {
                                String[] message = respond.getMessages();
                                LogUtil2.log("chl", " error message : " + message);
                                if (message != null && message.length > 0) {
                                    PosApplication.getInstance().showToastShort(message[0]);
                                }
                            }
                        });
                    }

                    break;

                // Offers a reprint choice. The negative choice sends a kitchen print job only for
                // delivery types 0 and 4 and shows a toast for any other type. The positive choice
                // asks the same confirmation as the KDS button and then dispatches the default
                // print jobs without changing the order state.
                case R.id.order_reprint_tv:
                    ReprintTicketDialog.ReprintListener reprintListener = new ReprintTicketDialog.ReprintListener() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onNegative() {
                            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                                WebOrderHelper.sendKitchenPrintJob(order, 1);
                            } else {
                                takeoutFragment.showToastRes(R.string.not_delivery_order_can_not_print);
                            }
                        }

                        @Override
                        public void onPositive() {
                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                            warningDialogFragment.setCancelText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                            warningDialogFragment.setOkText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {

                                    WebOrderHelper.dispatchPrintJobsDefault(order);
                                }

                                @Override
                                public void onConfirmCancel() {

                                }

                                @Override
                                public void onSkipCancel() {

                                }
                            });
                            warningDialogFragment.showInFragment(takeoutFragment);
                        }
                    };

                    ReprintTicketDialog.newInstance(reprintListener).showInFragment(takeoutFragment);
                    break;
                default:
                    break;
            }
        }

        /**
         * Handles every reply to the requests this listener sent. A failed reply shows the first
         * server message. If it still carries an OrderStateResult, that state is applied and the
         * web hang receipt for it is removed, then loading is hidden.
         */
        @Override
        public void success(ApiRespondData respond) {
            int orderId = order.getId();
            int state;

            if (!respond.isSuccess()) {
                String[] message = respond.getMessages();
                LogUtil2.log("chl", " error message : " + message);
                if (message != null && message.length > 0) {
                    PosApplication.getInstance().showToastShort(message[0]);
                }

                OrderStateResult args = (OrderStateResult) respond.getResult();
                if (args != null) {
                    state = args.getState();
                    updateOrderStateButtons(state);
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    postStateEvent(state);

                    OrderProcessHelper.deleteWebHangReceipt(order.getDeliveryType(), args.getState(), order.getOrderNo());
                }

                takeoutFragment.hideLoading();
                return;
            }

            // Successful replies are routed by the request type they were sent with. Types 7 and
            // 10 send a follow-up request on this same listener.
            int type = respond.getRequestType().intValue();
            LogUtil2.log("chl", "requestType == " + type);
            switch (type) {
                // Saves at most one customer, the first whose number equals the order's, then
                // completes the order. Completion is sent even when no customer matched. Every
                // returned customer must have a non-null number, because equals is called on it.
                case 7:
                    SdkCustomerSearch result = (SdkCustomerSearch) respond.getResult();
                    for (SdkCustomer cus : result.getSdkCustomers()) {
                        if (cus.getNumber().equals(order.getCustomerNumber())) {
                            TicketCustomer tCustomer = new TicketCustomer(cus, order.getOrderNo());
                            CustomerTable.getInstance().insert(tCustomer);
                            break;
                        }
                    }
                    WebOrderHelper.completeOrder(order.getOrderNo(), 6, OrderActionListener.this);
                    break;
                // After the payment refund succeeds, the order itself is cancelled with request
                // type 3, and that reply lands in case 3 below.
                case 10:
                    takeoutFragment.showToastRes(R.string.refund_success);
                    WebOrderHelper.cancelOrder(order.getOrderNo(), 3, OrderActionListener.this);
                    break;
                default:
                    LogUtil2.log("chl", "response.getStatus() =====  " + respond.getStatus());
                    if (respond.isSuccess()) {
                        OrderStateResult args = (OrderStateResult) respond.getResult();
                        // A successful reply with no state result changes nothing apart from
                        // hiding the loading indicator.
                        if (args == null) {
                            takeoutFragment.hideLoading();
                            return;
                        }
                        state = args.getState();
                        int payType = order.getPayType();
                        // isDirty is only consulted for the completion reply (type 6): 0 lets
                        // checkout proceed here, and any other value shows the already-checked-out
                        // toast.
                        int isDirty = args.getIsDirty();

                        switch (type) {
                            case 3:
                                // 判断上次取消结果
                                if (order.getState() == state) {
                                    takeoutFragment.hideLoading();
                                    return;
                                }
                                updateOrderStateButtons(state);
                                TakeoutOrderDao.getInstance().updateState(orderId, state);
                                postStateEvent(state);
                                OrderProcessHelper.deleteWebHangReceipt(order.getDeliveryType(), state, order.getOrderNo());
                                break;
                            case 5:     // 发货
                                // processNewWebOrder runs before the state update, and only for
                                // delivery types 0 and 4 while checkDelivery is set.
                                if (checkDelivery && (order.getDeliveryType() == 0 || order.getDeliveryType() == 4)) {
                                    WebOrderHelper.processNewWebOrder(order);
                                }

                                updateOrderStateButtons(state);
                                TakeoutOrderDao.getInstance().updateState(orderId, state);
                                postStateEvent(state);
                                // For pay type 2 the user is offered checkout right away.
                                // Accepting performs a click on the checkout button, which runs
                                // the order_checkout_tv branch of onClick.
                                if (payType == 2) {
                                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                                    warningDialogFragment.setCancelText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                                    warningDialogFragment.setOkText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                                    warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {

                                        @Override
                                        public void onResult(Intent data) {
                                            LogUtil2.log("chl", "发货成功，收银单据");
                                            orderCheckoutTv.performClick();
                                        }

                                        @Override
                                        public void onConfirmCancel() {
                                            LogUtil2.log("chl", "发货成功 下次再说");
                                        }

                                        @Override
                                        public void onSkipCancel() {

                                        }
                                    });
                                    warningDialogFragment.showInFragment(takeoutFragment);
                                }
                                break;
                            case 4:         // 接收(直接修改状态即可)
                                updateOrderStateButtons(state);
                                TakeoutOrderDao.getInstance().updateState(orderId, state);
                                postStateEvent(state);
                                break;
                            // Loading is hidden first, because both branches can open another
                            // screen or dialog.
                            case 6:   // 收银
                                takeoutFragment.hideLoading();
                                if (isDirty == 0) {
                                    // Any pay type other than 2 fills the cashier ticket state and
                                    // opens the delivery payment screen on MainActivity. It passes
                                    // a zero shipping fee for takeout sources and the order's own
                                    // shipping fee otherwise. Pay type 2 builds a ticket instead
                                    // and offers to print it.
                                    if (payType != 2) {
                                        WebOrderHelper.fillCashierTicketState(order);
                                        ((MainActivity) mContext).showDeliveryPayment(order.getOrderNo(), WebOrderHelper.getTakeoutSourceLabel(order.getOrderSource()) + "  " + (order.getComment() == null ? "" : order.getComment()), WebOrderHelper.getDeliveryType(order.getOrderSource(), order.getDeliveryType()), order.getReservationTimeStr(), OrderProcessHelper.isTakeoutSource(order.getOrderSource()) ? BigDecimal.ZERO : order.getShippingFee());
                                    } else {
                                        // 直接收款打印小票
                                        ArrayList<SdkTicketItem> cloneItems = new ArrayList<SdkTicketItem>();
                                        // cloneItems starts empty and is passed to buildTicket.
                                        // The ticket is built before the dialog opens, so the
                                        // print callback can use it.
                                        final Ticket ticket = WebOrderHelper.buildTicket(order, cloneItems);
                                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                                        warningDialogFragment.setCancelText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                                        warningDialogFragment.setOkText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                                        warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                            // The dialog's cancel button carries the print text,
                                            // so printing happens in onConfirmCancel, while the OK
                                            // button only logs.
                                            @Override
                                            public void onConfirmCancel() {
                                                LogUtil2.log("chl", "收银成功！打印小票");
                                                List<Product> products = WebOrderHelper.buildProducts(order);
                                                PrintService.getInstance().print(new TicketPrintFormatter(ticket, products, 0, null));
                                            }

                                            @Override
                                            public void onResult(Intent data) {
                                                LogUtil2.log("chl", "收银成功！直接完成");
                                            }

                                            @Override
                                            public void onSkipCancel() {

                                            }
                                        });
                                        warningDialogFragment.showInFragment(takeoutFragment);
                                    }
                                } else {
                                    // A non-zero isDirty skips payment and printing, but the state
                                    // below is still applied.
                                    takeoutFragment.showToastRes(R.string.takeout_order_have_checkouted);
                                }

                                // The returned state is applied whether or not the checkout had
                                // already been done, and the web hang receipt is removed for that
                                // state, just as after a cancel.
                                updateOrderStateButtons(state);
                                TakeoutOrderDao.getInstance().updateState(orderId, state);
                                postStateEvent(state);
                                OrderProcessHelper.deleteWebHangReceipt(order.getDeliveryType(), state, order.getOrderNo());
                                break;
                            default:
                                break;
                        }
                    } else {
                        // The server's combined error text is preferred, with the generic payment
                        // error text as the fallback. For every request type except 10, the
                        // returned state is then applied.
                        String allError = respond.getAllErrorMessage();
                        if (StringUtils.isValidString(allError)) {
                            takeoutFragment.showToast(allError);
                        } else {
                            takeoutFragment.showToastRes(R.string.http_error_pay);
                        }

                        // 重置状态
                        if (type != 10) {
                            OrderStateResult args = (OrderStateResult) respond.getResult();
                            if (args != null) {
                                state = args.getState();
                                updateOrderStateButtons(state);
                                TakeoutOrderDao.getInstance().updateState(orderId, state);
                                postStateEvent(state);
                            }
                        }
                    }
                    break;
            }
        }

        /**
         * Handles a transport-level failure. It shows the first message, then applies any returned
         * state, except that state 4 is ignored for an order already subscribed to a hang receipt.
         * Loading is hidden on every path.
         */
        @Override
        public void error(ApiRespondData respond) {
            String[] message = respond.getMessages();
            LogUtil2.log("chl", " error message : " + message);
            if (message != null && message.length > 0) {
                PosApplication.getInstance().showToastShort(message[0]);
            }

            int orderId = order.getId();
            int state;

            OrderStateResult args = (OrderStateResult) respond.getResult();
            if (args != null) {
                state = args.getState();

                if (state == 4 && order.getSubscribeHangReceipt() == 1) {
                    takeoutFragment.hideLoading();
                    return;
                }

                updateOrderStateButtons(state);
                TakeoutOrderDao.getInstance().updateState(orderId, state);
                postStateEvent(state);
            }

            takeoutFragment.hideLoading();
        }
    }

    /**
     * Each event carries the holder's current adapter position so that a listener on the bus can
     * find the row. In the shown code it is posted right after the state change has been saved.
     */
    private void postStateEvent(int state) {
        int position = getItemPosition();
        OrderStateEvent event = new OrderStateEvent(OrderStateEvent.TYPE_STATE);
        event.setState(state);
        event.setPostion(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * Like postStateEvent, but of refund type and also carrying the refund status. Only
     * RefundCallback uses it.
     */
    private void postRefundStateEvent(int state, int refundState) {
        int position = getItemPosition();
        OrderStateEvent event = new OrderStateEvent(OrderStateEvent.TYPE_REFUND);
        event.setState(state);
        event.setRefundStatus(refundState);
        event.setPostion(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * Carries only the position; the hang flag itself lives on the saved order.
     */
    private void postHangEvent() {
        int position = getItemPosition();
        OrderStateEvent event = new OrderStateEvent(OrderStateEvent.TYPE_HANG);
        event.setPostion(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * Styles the cancel button from the refund status alone. APPLY_REFUND keeps it clickable with
     * the refund label, which makes cancelOrder open the refund confirmation. AGREE_REFUND and
     * REFUSE_REFUND disable it. Any other value, including 0, shows the normal cancel label.
     */
    private void updateCancelButton(int refundState) {
        int firWhiteColor = ViewUtils.getColor(R.color.takeout_order_item_completed);
        int cancelColor = ViewUtils.getColor(R.color.takeout_order_item_cancel);
        int themeColor = ViewUtils.getColor(R.color.themeRed);

        switch (refundState) {
            case OrderStateConstant.RefundStatusConstant.APPLY_REFUND:
                orderCancelTv.setEnabled(true);
                orderCancelTv.setTextColor(themeColor);
                orderCancelTv.setText(R.string.order_refund);
                break;
            case OrderStateConstant.RefundStatusConstant.AGREE_REFUND:
            case OrderStateConstant.RefundStatusConstant.REFUSE_REFUND:
                orderCancelTv.setEnabled(false);
                orderCancelTv.setTextColor(firWhiteColor);
                orderCancelTv.setText(R.string.order_refund);
                break;
            default:
                orderCancelTv.setEnabled(true);
                orderCancelTv.setTextColor(cancelColor);
                orderCancelTv.setText(R.string.order_cancel);
                break;
        }
    }

    /**
     * Shows the order source key and refund reason and lets the user agree with OK or reject with
     * cancel. Both answers share one RefundCallback bound to the passed order, and a null reason
     * shows as empty.
     */
    private void showRefundConfirm(ProductOrderAndItems order) {
        String reason = order.getRefundReason();
        StringBuilder builder = new StringBuilder();
        builder.append("订单编号: ").append("\n").append(order.getOrderSourceKey()).append("\n");
        builder.append("退款原因: ").append("\n").append(reason == null ? "" : reason);

        RefundCallback refundCallback = new RefundCallback(order);
        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage("客户申请退款", builder.toString());
        warningDialogFragment.setCancelText("拒绝");
        warningDialogFragment.setOkText("同意");
        warningDialogFragment.setCancelMode(false);
        warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                takeoutFragment.showLoading("同意退款中...");
                OrderProcessHelper.agreeRefund(order.getOrderNo(), refundCallback);
            }

            // The cancel button means reject in this dialog, so onConfirmCancel sends
            // rejectRefund.
            @Override
            public void onConfirmCancel() {
                takeoutFragment.showLoading("拒绝退款中...");
                OrderProcessHelper.rejectRefund(order.getOrderNo(), refundCallback);
            }

            @Override
            public void onSkipCancel() {

            }
        });
        warningDialogFragment.showInFragment(takeoutFragment);
    }

    /**
     * Applies the state and refund status that agreeRefund or rejectRefund return, on success, on
     * a failed reply and on a transport error alike. Each time it updates both button sets, the
     * order's refund status, the database and the bus. It holds its own order reference, the one
     * passed to showRefundConfirm.
     */
    class RefundCallback implements ApiCallback {

        private ProductOrderAndItems order;

        public RefundCallback(ProductOrderAndItems order) {
            this.order = order;
        }

        @Override
        public void success(ApiRespondData respond) {
            if (respond.isSuccess()) {
                int orderId = order.getId();

                OrderCurrentState result = (OrderCurrentState) respond.getResult();
                if (result != null) {
                    int stateId = result.getCurrentState();
                    int refundStatus = result.getRefundStatus();
                    updateOrderStateButtons(stateId);
                    updateCancelButton(refundStatus);
                    order.setRefundStauts(refundStatus);
                    TakeoutOrderDao.getInstance().updateStateAndRefund(orderId, stateId, refundStatus);
                    postRefundStateEvent(stateId, refundStatus);
                }

                takeoutFragment.hideLoading();
                // Only request types 11 and 12 produce a success toast, and the toast text tells
                // the agree reply from the reject reply.
                if (respond.getRequestType() == 11) {
                    takeoutFragment.showToast("同意退款成功");
                } else if (respond.getRequestType() == 12) {
                    takeoutFragment.showToast("拒绝退款成功");
                }
            } else {
                // A failed reply can still carry the current state, and it is applied so that the
                // row matches the server.
                String allError = respond.getAllErrorMessage();
                if (StringUtils.isValidString(allError)) {
                    takeoutFragment.showToast(allError);
                } else {
                    takeoutFragment.showToastRes(R.string.http_error_pay);
                }

                int orderId = order.getId();

                OrderCurrentState result = (OrderCurrentState) respond.getResult();
                if (result != null) {
                    int stateId = result.getCurrentState();
                    int refundStatus = result.getRefundStatus();
                    updateOrderStateButtons(stateId);
                    updateCancelButton(refundStatus);
                    order.setRefundStauts(refundStatus);
                    TakeoutOrderDao.getInstance().updateStateAndRefund(orderId, stateId, refundStatus);
                    postRefundStateEvent(stateId, refundStatus);
                }

                takeoutFragment.hideLoading();
            }
        }

        @Override
        public void error(ApiRespondData respond) {
            String allError = respond.getAllErrorMessage();
            if (StringUtils.isValidString(allError)) {
                takeoutFragment.showToast(allError);
            } else {
                takeoutFragment.showToastRes(R.string.http_error_pay);
            }

            int orderId = order.getId();

            OrderCurrentState result = (OrderCurrentState) respond.getResult();
            if (result != null) {
                int stateId = result.getCurrentState();
                int refundStatus = result.getRefundStatus();
                updateOrderStateButtons(stateId);
                updateCancelButton(refundStatus);
                order.setRefundStauts(refundStatus);
                TakeoutOrderDao.getInstance().updateStateAndRefund(orderId, stateId, refundStatus);
                postRefundStateEvent(stateId, refundStatus);
            }

            takeoutFragment.hideLoading();
        }
    }


    /**
     * Cancels the shown order, choosing the route by source, payment method and refund state. For
     * the one source and payment method compared here, state 4 only shows a warning, and any other
     * state first refunds the payment (request type 10), whose reply then cancels the order. For
     * any other order, a pending refund application opens the refund dialog; otherwise cancelOrder
     * is sent with request type 3.
     */
    private void cancelOrder() {
        String orderNo = order.getOrderNo();
        int state = order.getState();

        if ("ZIYING_MINIAPP".equals(order.getOrderSource()) && "Wxpay".equalsIgnoreCase(order.getPaymentMethod())) {
            if (state == 4) {
                takeoutFragment.showToastRes(R.string.web_order_cancel_warning);
            } else {
                // 取消支付
                takeoutFragment.showLoadingRes(R.string.takeout_order_canceling);
                WebOrderHelper.refundPayment(GlobalState.cashierData.getLoginCashier().getUid(), orderNo, order.getTotalAmount(), 34, 10, new OrderActionListener());
            }
        } else {
            // A null refund status counts as 0, as it does in bind.
            int refundStatus = order.getRefundStauts() != null ? order.getRefundStauts() : 0;
            if (refundStatus == OrderStateConstant.RefundStatusConstant.APPLY_REFUND) {
                showRefundConfirm(order);
            } else {
                takeoutFragment.showLoadingRes(R.string.takeout_order_canceling);
                WebOrderHelper.cancelOrder(orderNo, 3, new OrderActionListener());
            }
        }
    }

    /**
     * Handles the two delivery-panel buttons: cancelling the running delivery, and choosing a new
     * delivery method after a failed one.
     */
    class DeliverButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.cancel_deliver_tv:
                    cancelDelivery(false);
                    break;
                case R.id.redeliver_tv:
                    DeliverCancelDialog2 dialog = DeliverCancelDialog2.newInstance(GlobalState.deliverBeans);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            int typeId = data.getIntExtra("type_id", -1);
                            switch (typeId) {
                                // Choosing 0 or 2 clears the logistics uid and saves the order
                                // before shipping directly, so later binds hide the delivery
                                // panel. Unlike the delivery button, any other choice requests
                                // third-party delivery without checking for an existing logistics
                                // uid.
                                case 0:
                                case 2:
                                    order.setLogisticsOrderUid(0L);
                                    TakeoutOrderDao.getInstance().update(order);
                                    llDeliver.setVisibility(View.GONE);
                                    takeoutFragment.showLoadingRes(R.string.takeout_order_deliverying);
                                    WebOrderHelper.shipOrder(order.getOrderNo(), 5, new OrderActionListener());
                                    break;
                                case 4:
                                    showDeliverTypeDialog();
                                    break;
                                default:
                                    requestDelivery(null);
                                    break;
                            }
                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onConfirmCancel() {

                        }
                    });
                    dialog.showInFragment(takeoutFragment);
                    break;
            }
        }
    }

    /**
     * Cancels the third-party delivery. It fetches cancel reasons for the order's logistics
     * platform (request type 103), lets the user pick one, then cancels the logistics order under
     * logisticsOrderUid with request type 3 on a separate callback. fromCancelOrder decides what
     * follows a successful cancel: go on to cancelOrder, or only restyle the row and refresh the
     * panel.
     */
    private void cancelDelivery(boolean fromCancelOrder) {
        takeoutFragment.showLoading(ViewUtils.getString(R.string.loading));
        OrderProcessHelper.queryCancelReasons(103, order.getLogisticsPlatform(), new ApiCallback() {
            @Override
            public void success(ApiRespondData respond) {
                takeoutFragment.hideLoading();
                if (!respond.isSuccess()) {
                    String[] message = respond.getMessages();
                    LogUtil2.log("chl", " error message : " + message);
                    if (message != null && message.length > 0) {
                        PosApplication.getInstance().showToastShort(message[0]);
                    }

                    return;
                }

                DeliverOrderCancelReason[] beans = (DeliverOrderCancelReason[]) respond.getResult();
                if (beans == null || beans.length == 0) {
                    takeoutFragment.showToastRes(R.string.can_not_get_message);
                    return;
                }

                ArrayList<DeliverOrderCancelReason> list = new ArrayList<>();
                Collections.addAll(list, beans);
                // The dialog is created and shown from a Runnable posted to the view's message
                // queue, not directly inside the reply callback.
                llDeliverCancel.post(new Runnable() {
                    @Override
                    public void run() {
                        final DeliverCancelDialog dialog = DeliverCancelDialog.newInstance(list);
                        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                // -1 and null are the defaults when the dialog returns no reason
                                // id or no reason text.
                                int deliverReasonId = data.getIntExtra("reason_id", -1);
                                String reason = data.getStringExtra("reason");
                                takeoutFragment.showLoading(ViewUtils.getString(R.string.deliver_canceling));
                                OrderProcessHelper.cancelLogisticsOrder(logisticsOrderUid, deliverReasonId, reason, 3, new ApiCallback() {
                                    @Override
                                    public void success(ApiRespondData respond) {
                                        takeoutFragment.hideLoading();
                                        if (!respond.isSuccess()) {
                                            String[] message = respond.getMessages();
                                            LogUtil2.log("chl", " error message : " + message);
                                            if (message != null && message.length > 0) {
                                                WarningDialogFragment dialog = WarningDialogFragment.ofTitleAndMessage(ViewUtils.getString(R.string.title_cancel_deliver_fail), message[0]);
                                                dialog.setSingleButton(true);
                                                dialog.showInFragment(takeoutFragment);
                                            }

                                            return;
                                        }

                                        // Local state -1 and logistics type 1 are saved together.
                                        // Type 1 makes the next cancel click skip the logistics
                                        // status check and cancel the order directly.
                                        order.setState(-1);
                                        order.setLogisticsOrderType(1);

                                        TakeoutOrderDao.getInstance().update(order);

                                        if (fromCancelOrder) {
                                            llDeliver.setVisibility(View.GONE);
                                            cancelOrder();
                                        } else {
                                            // A standalone delivery cancel restyles the row and
                                            // posts CANCEL_DELIVER, while the database keeps the
                                            // state -1 saved above. It then refetches the
                                            // logistics detail to redraw the panel.
                                            takeoutFragment.showToast(ViewUtils.getString(R.string.cancel_success));
                                            updateOrderStateButtons(OrderStateConstant.CANCEL_DELIVER);

                                            postStateEvent(OrderStateConstant.CANCEL_DELIVER);
                                            OrderProcessHelper.queryLogisticsDetail(logisticsOrderUid, 102, new DistributionInfoCallback());
                                        }
                                    }

                                    @Override
                                    public void error(ApiRespondData respond) {
                                        takeoutFragment.hideLoading();
                                        String[] message = respond.getMessages();
                                        LogUtil2.log("chl", " error message : " + message);
                                        if (message != null && message.length > 0) {
                                            PosApplication.getInstance().showToastShort(message[0]);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onConfirmCancel() {

                            }

                            @Override
                            public void onSkipCancel() {

                            }
                        });
                        dialog.showInFragment(takeoutFragment);
                    }
                });
            }

            @Override
            public void error(ApiRespondData respond) {
                takeoutFragment.hideLoading();
                String[] message = respond.getMessages();
                LogUtil2.log("chl", " error message : " + message);
                if (message != null && message.length > 0) {
                    PosApplication.getInstance().showToastShort(message[0]);
                }
            }
        });
    }

    /**
     * Redraws the delivery panel from a logistics detail reply. A failed reply only shows a toast,
     * and a missing or empty list leaves the panel untouched. Entries are applied in array order,
     * so each later status builds on what the earlier ones set up.
     */
    class DistributionInfoCallback implements ApiCallback {

        @Override
        public void success(ApiRespondData respond) {
            if (!respond.isSuccess()) {
                String[] message = respond.getMessages();
                LogUtil2.log("chl", " error message : " + message);
                if (message != null && message.length > 0) {
                    PosApplication.getInstance().showToastShort(message[0]);
                }

                return;
            }

            TakeoutDeliverOrderDetail detail = (TakeoutDeliverOrderDetail) respond.getResult();
            if (detail == null || detail.getDistributionInfos() == null || detail.getDistributionInfos().length <= 0) {
                return;
            }

            LogisticsOrderDistributionInfo[] infos = detail.getDistributionInfos();
            for (int i = 0; i < infos.length; i++) {
                updateDeliverStatus(infos[i]);
            }
        }

        @Override
        public void error(ApiRespondData respond) {
            String[] message = respond.getMessages();
            LogUtil2.log("chl", " error message : " + message);
            if (message != null && message.length > 0) {
                PosApplication.getInstance().showToastShort(message[0]);
            }
        }
    }

    /**
     * Loaded once per holder when the holder is created, and shared by the two TextViews that show
     * the in-progress icon.
     */
    Drawable deliveringIcon = PosApplication.getInstance().getResources().getDrawable(R.drawable.delivering);

    /**
     * Updates the delivery panel for one logistics status. Status 1 lays out the three steps with
     * the checkout and pay times and a waiting text, and status 5 changes only the waiting text.
     * Status 10 marks pickup, hides the cancel row and shows the deliverer's name and phone.
     * Status 100 marks delivery done. Status -1 replaces all steps with the fail text and the
     * redeliver button. Any other status changes nothing.
     */
    public void updateDeliverStatus(LogisticsOrderDistributionInfo info) {
        // Keeps characters 5 through 15 of the update time, an 11-character slice. The string must
        // be at least 16 characters long, or substring throws.
        String updateTime = info.getUpdateTime().substring(5, 16);
        int currentState = info.getCurrentStatus();

        switch (currentState) {
            case -1:
                ivAllow1.setVisibility(View.GONE);
                ivAllow2.setVisibility(View.GONE);
                ivAllow3.setVisibility(View.GONE);

                llCheckoutDeliver.setVisibility(View.GONE);
                llReceiveDeliver.setVisibility(View.GONE);
                llTakeDeliver.setVisibility(View.GONE);
                llDeliverCancel.setVisibility(View.GONE);
                llDeliverSuccess.setVisibility(View.GONE);

                failDeliverTv.setVisibility(View.VISIBLE);
                redeliverTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivAllow1.setVisibility(View.VISIBLE);
                ivAllow2.setVisibility(View.VISIBLE);
                ivAllow3.setVisibility(View.VISIBLE);

                llCheckoutDeliver.setVisibility(View.VISIBLE);
                llReceiveDeliver.setVisibility(View.VISIBLE);
                llTakeDeliver.setVisibility(View.VISIBLE);
                llDeliverSuccess.setVisibility(View.GONE);
                failDeliverTv.setVisibility(View.GONE);
                redeliverTv.setVisibility(View.GONE);
                llDeliverCancel.setVisibility(View.VISIBLE);
                lineDivider.setVisibility(View.VISIBLE);
                llDeliver.setVisibility(View.VISIBLE);

                // The company name comes from the platform stored on the order, not from this
                // entry.
                typeDeliverTv.setText(OrderProcessHelper.getDeliverCompanyNameByCode(order.getLogisticsPlatform()));

                checkoutDeliverTv.setText(ViewUtils.getString(R.string.deliver_checkout_success, updateTime));
                payDeliverTv.setText(ViewUtils.getString(R.string.deliver_pay_order_success, updateTime));

                takeDeliverTv.setText(ViewUtils.getString(R.string.deliver_waiting_receive));
                takeDeliverTv.setCompoundDrawablesWithIntrinsicBounds(deliveringIcon, null, null, null);
                takeDeliverTv.setCompoundDrawablePadding(ViewUtils.dpToPx(5));
                takeDeliverTv.setTextColor(ViewUtils.getColor(R.color.pp_blue));
                break;
            case 5:
                takeDeliverTv.setText(ViewUtils.getString(R.string.deliver_waiting_take));
                break;
            case 10:
                takeDeliverTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                takeDeliverTv.setTextColor(ViewUtils.getColor(R.color.deliver_green));
                takeDeliverTv.setText(ViewUtils.getString(R.string.deliver_take_success, updateTime));

                llDeliverCancel.setVisibility(View.GONE);
                llDeliverSuccess.setVisibility(View.VISIBLE);
                successDeliverTv.setText(ViewUtils.getString(R.string.delivering));
                successDeliverTv.setCompoundDrawablesWithIntrinsicBounds(deliveringIcon, null, null, null);
                successDeliverTv.setCompoundDrawablePadding(ViewUtils.dpToPx(5));
                successDeliverTv.setTextColor(ViewUtils.getColor(R.color.pp_blue));

                deliverInfoTv.setVisibility(View.VISIBLE);
                deliverInfoTv.setText(ViewUtils.getString(R.string.delivering_info, info.getDeliverName(), info.getDeliverTel()));
                break;
            // When the order is in any state other than 8, 2 or 4, a completed delivery sends
            // shipOrder with request type 5 and checkDelivery off. The ship reply then updates the
            // state without running processNewWebOrder again. This happens every time the detail
            // is fetched while the order is in such a state.
            case 100:
                if (order.getState() == 8 || order.getState() == 2 || order.getState() == 4) {

                } else {
                    WebOrderHelper.shipOrder(order.getOrderNo(), 5, new OrderActionListener(false));
                }
                successDeliverTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                successDeliverTv.setTextColor(ViewUtils.getColor(R.color.deliver_green));
                successDeliverTv.setText(ViewUtils.getString(R.string.deliver_success, updateTime));
                break;
        }
    }
}
