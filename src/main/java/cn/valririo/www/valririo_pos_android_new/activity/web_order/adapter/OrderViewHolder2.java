/*
 * Fills one takeout order row from an OrderGroupItem and switches the row between its two state
 * panels when it expands or collapses. bindOrder reads the wrapped ProductOrderAndItems and writes
 * each field straight into views it looks up by id on itemView every time. Nothing is cached
 * between binds, so each call overwrites what a recycled row showed before, except where a branch
 * leaves a view untouched. setExpanded chooses which of the state layout and the collapse layout
 * is visible, then after a short delay toggles the item decoration view to match.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseGroupViewHolder;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Group holder typed on OrderGroupItem and OrderChildItem for the base sectioned adapter; it has
 * no fields of its own, so all row state lives in the views.
 */
public final class OrderViewHolder2 extends BaseGroupViewHolder<OrderGroupItem, OrderChildItem> {
    public OrderViewHolder2(View itemView) {
        super(itemView);
    }

    /**
     * Binds the order in a fixed sequence: source badge, day number, receive view, customer name
     * and phone, delivery line, order time, address, total, refund state, then the copy button.
     */
    @SuppressLint("SetTextI18n")
    public final void bindOrder(OrderGroupItem order) {
        // Both checks throw if the group is null or holds no order, so the method never draws a
        // row with a null order.
        Intrinsics.checkNotNullParameter(order, "order");
        ProductOrderAndItems productOrderAndItems = order.getOrder();
        Intrinsics.checkNotNullExpressionValue(productOrderAndItems, "productOrderAndItems");
        // The source string picks the label and colour. Each of the four platform codes has its
        // own pair, and any other value, null included, falls to the ziying pair, since areEqual
        // compares null without throwing.
        String orderType = productOrderAndItems.getOrderSource();
        String orderSource;
        int bgColor;
        // 根据订单来源确定显示文字和颜色
        if (Intrinsics.areEqual("ELEME_WAIMAI", orderType)) {
            orderSource = ViewUtils.getString(R.string.order_source_ele);
            // The check messages are only text for the exception and have no effect on the label.
            Intrinsics.checkNotNullExpressionValue(orderSource, "AndroidUtil.getString(R.string.order_source_ele)");
            bgColor = ViewUtils.getColor(R.color.takeout_order_ele_bg);
        } else if (Intrinsics.areEqual("MEITUAN_WAIMAI", orderType)) {
            orderSource = ViewUtils.getString(R.string.order_source_meituan);
            Intrinsics.checkNotNullExpressionValue(orderSource, "AndroidUtil.getString(R.\u2026ing.order_source_meituan)");
            bgColor = ViewUtils.getColor(R.color.takeout_order_meituan_bg);
        } else if (Intrinsics.areEqual("BAIDU_WAIMAI", orderType)) {
            orderSource = ViewUtils.getString(R.string.order_source_baidu);
            Intrinsics.checkNotNullExpressionValue(orderSource, "AndroidUtil.getString(R.string.order_source_baidu)");
            bgColor = ViewUtils.getColor(R.color.takeout_order_baidu_bg);
        } else if (Intrinsics.areEqual("KOUBEI_WAIMAI", orderType)) {
            orderSource = ViewUtils.getString(R.string.order_source_koubei);
            Intrinsics.checkNotNullExpressionValue(orderSource, "AndroidUtil.getString(R.\u2026ring.order_source_koubei)");
            bgColor = ViewUtils.getColor(R.color.takeout_order_koubei_bg);
        } else {
            orderSource = ViewUtils.getString(R.string.order_source_ziying);
            Intrinsics.checkNotNullExpressionValue(orderSource, "AndroidUtil.getString(R.\u2026ring.order_source_ziying)");
            bgColor = ViewUtils.getColor(R.color.takeout_order_ziying_bg);
        }
        // The source block gets a 2-pixel outline in the source colour, while the label inside
        // gets a solid fill of the same colour, so the colour shows as both frame and background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, bgColor);
        View view3 = itemView;
        Intrinsics.checkNotNullExpressionValue(view3, "itemView");
        ((LinearLayout) view3.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_source_ll)).setBackgroundDrawable(gradientDrawable);

        // The label text and its solid fill go onto the same source text view through two lookups;
        // setBackgroundColor replaces any background the layout gave it.
        View view4 = itemView;
        Intrinsics.checkNotNullExpressionValue(view4, "itemView");
        TextView textView = view4.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_source_tv);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.order_item_source_tv");
        textView.setText(orderSource);
        View view5 = itemView;
        Intrinsics.checkNotNullExpressionValue(view5, "itemView");
        TextView textView2 = view5.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_source_tv);
        textView2.setBackgroundColor(bgColor);
        // Day sequence: null or empty hides the number view (GONE, 8); otherwise the view is shown
        // (VISIBLE, 0) with a '#' prefix, so "12" becomes "#12".
        String none = productOrderAndItems.getDaySeq();

        if (TextUtils.isEmpty((CharSequence) none)) {
            View view6 = itemView;
            Intrinsics.checkNotNullExpressionValue(view6, "itemView");
            TextView textView3 = view6.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_source_num);
            Intrinsics.checkNotNullExpressionValue(textView3, "itemView.order_item_source_num");
            textView3.setVisibility(8);
        } else {
            View view7 = itemView;
            Intrinsics.checkNotNullExpressionValue(view7, "itemView");
            TextView textView4 = view7.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_source_num);
            Intrinsics.checkNotNullExpressionValue(textView4, "itemView.order_item_source_num");
            textView4.setVisibility(0);
            View view8 = itemView;
            Intrinsics.checkNotNullExpressionValue(view8, "itemView");
            TextView textView5 = view8.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_source_num);
            Intrinsics.checkNotNullExpressionValue(textView5, "itemView.order_item_source_num");
            // The label is '#' plus the raw sequence string, with no padding or trimming.
            StringBuilder sb = new StringBuilder();
            sb.append('#');
            sb.append(none);
            textView5.setText(sb.toString());
        }

        // A global flag from KeyboardUtil decides whether the receive view is shown; when it is
        // shown, the state text view is also narrowed to a width of one em.
        if (KeyboardUtil.isReceiveHidden()) {
            View view9 = itemView;
            Intrinsics.checkNotNullExpressionValue(view9, "itemView");
            TextView textView6 = view9.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.receive);
            Intrinsics.checkNotNullExpressionValue(textView6, "itemView.receive");
            textView6.setVisibility(8);
        } else {
            View view10 = itemView;
            Intrinsics.checkNotNullExpressionValue(view10, "itemView");
            TextView textView7 = view10.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.receive);
            Intrinsics.checkNotNullExpressionValue(textView7, "itemView.receive");
            textView7.setVisibility(0);
            View view11 = itemView;
            Intrinsics.checkNotNullExpressionValue(view11, "itemView");
            TextView textView7_cus = view11.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_tv);
            textView7_cus.setEms(1);

        }

        // Name and phone are set as given, and a null from either getter shows an empty field.
        View ogNo = itemView;
        Intrinsics.checkNotNullExpressionValue(ogNo, "itemView");
        TextView textName = ogNo.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_name_tv);
        Intrinsics.checkNotNullExpressionValue(textName, "itemView.customer_name_tv");
        textName.setText(productOrderAndItems.getCustomerName());
        TextView textPhone = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_phone_tv);
        textPhone.setText(productOrderAndItems.getCustomerTel());
        // One formatter, month-day hour:minute in the default locale and time zone, serves both
        // the delivery line and the order time below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");


        // Delivery line by type: 1 shows the self-pickup text, 2 shows the in-store text, and null
        // or any other value falls to time-based text. The null check before each unboxing
        // comparison keeps a missing type from throwing.
        Integer deliveryType = productOrderAndItems.getDeliveryType();
        if (deliveryType != null && deliveryType == 1) {
            TextView dltTime = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_delivery_time);
            dltTime.setText(R.string.delivery_self);
        } else if (deliveryType == null || deliveryType != 2) {
            Date deliveryTime = productOrderAndItems.getDeliveryTime();
            if (deliveryTime != null) {
                String s = simpleDateFormat.format(deliveryTime);
                TextView deliveryTimeTV = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_delivery_time);
                Intrinsics.checkNotNullExpressionValue(deliveryTimeTV, "itemView.customer_delivery_time");
                deliveryTimeTV.setText(s + ViewUtils.getString(R.string.takeout_order_delivery));
            } else {
                // Reservation time is read only when delivery time is null; its text puts the
                // prefix first, while the delivery text puts the suffix last.
                Date reservationTime = productOrderAndItems.getReservationTime();
                if (reservationTime != null) {
                    String s2 = simpleDateFormat.format(reservationTime);
                    TextView deliveryTimeTV = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_delivery_time);
                    Intrinsics.checkNotNullExpressionValue(deliveryTimeTV, "itemView.customer_delivery_time");
                    deliveryTimeTV.setText(ViewUtils.getString(R.string.takeout_reversation) + s2);
                } else {
                    TextView deliveryTimeTV = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_delivery_time);
                    Intrinsics.checkNotNullExpressionValue(deliveryTimeTV, "itemView.customer_delivery_time");
                    deliveryTimeTV.setText(ViewUtils.getString(R.string.takeout_order_delivery_now));
                }
            }
        } else {
            TextView deliveryTime = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_delivery_time);
            deliveryTime.setText(R.string.instore);
        }

        // A null order time sets the field to an empty string, so a recycled row does not keep its
        // old value.
        Date dateTime = productOrderAndItems.getDatetime();
        if (dateTime != null) {
            View view16 = itemView;
            Intrinsics.checkNotNullExpressionValue(view16, "itemView");
            TextView orderTimeTV = view16.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_datetime_tv);
            Intrinsics.checkNotNullExpressionValue(orderTimeTV, "itemView.order_datetime_tv");
            orderTimeTV.setText(simpleDateFormat.format(dateTime));
        } else {
            View view17 = itemView;
            Intrinsics.checkNotNullExpressionValue(view17, "itemView");
            TextView orderTimeTV = view17.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_datetime_tv);
            Intrinsics.checkNotNullExpressionValue(orderTimeTV, "itemView.order_datetime_tv");
            orderTimeTV.setText("");
        }
        // The address is set as given, and a null shows an empty view.
        View view18 = itemView;
        Intrinsics.checkNotNullExpressionValue(view18, "itemView");
        TextView customTokenTV = view18.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.customer_address_tv);
        Intrinsics.checkNotNullExpressionValue(customTokenTV, "itemView.customer_address_tv");
        customTokenTV.setText(productOrderAndItems.getCustomerAddress());

        View view19 = itemView;
        Intrinsics.checkNotNullExpressionValue(view19, "itemView");
        // The total reads as the configured currency symbol followed by NumberUtil's formatting of
        // the order's total amount.
        TextView totalAmountTV = view19.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_total_amount_tv);
        Intrinsics.checkNotNullExpressionValue(totalAmountTV, "itemView.order_total_amount_tv");
        StringBuilder sb2 = new StringBuilder();
        sb2.append(Constants.currencySymbol);
        sb2.append(NumberUtil.formatAmount(productOrderAndItems.getTotalAmount()));
        totalAmountTV.setText(sb2.toString());
        View view20 = itemView;
        Intrinsics.checkNotNullExpressionValue(view20, "itemView");
        LinearLayout orderStateLL = view20.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_ll);
        // This background is set before the switch, so it is the default for any refund state the
        // switch does not list.
        orderStateLL.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
        SyncProductOrderRefundRequest refundRequest = productOrderAndItems.getProductOrderRefundRequest();
        // A missing refund request throws here, so every order bound by this holder must carry
        // one.
        Intrinsics.checkNotNullExpressionValue(refundRequest, "refundRequest");
        // Refund state: 0 shows the new-application text on the normal background; 1 shows agreed
        // and 2 shows refused, both on the disabled background. Only these three values change the
        // state text.
        switch (refundRequest.getState()) {
            case 0: {
                View view22 = itemView;
                Intrinsics.checkNotNullExpressionValue(view22, "itemView");
                TextView orderItemStateTV = view22.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_tv);
                Intrinsics.checkNotNullExpressionValue(orderItemStateTV, "itemView.order_item_state_tv");
                orderItemStateTV.setText(ViewUtils.getString(R.string.new_application));
                // Each case looks the state layout up again and sets its background, replacing the
                // default set before the switch; case 0 sets that same default colour again.
                LinearLayout LL_rr_state = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_ll);
                LL_rr_state.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_bg));
                break;
            }
            case 1: {
                View view23 = itemView;
                Intrinsics.checkNotNullExpressionValue(view23, "itemView");
                TextView orderItemStateTV = view23.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_tv);
                Intrinsics.checkNotNullExpressionValue(orderItemStateTV, "itemView.order_item_state_tv");
                orderItemStateTV.setText(ViewUtils.getString(R.string.agreed));
                LinearLayout LL_rr_state = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_ll);
                LL_rr_state.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
            }
            case 2: {
                View view24 = itemView;
                Intrinsics.checkNotNullExpressionValue(view24, "itemView");
                TextView orderItemStateTV = view24.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_tv);
                Intrinsics.checkNotNullExpressionValue(orderItemStateTV, "itemView.order_item_state_tv");
                orderItemStateTV.setText(ViewUtils.getString(R.string.refused));
                LinearLayout LL_rr_state = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_ll);
                LL_rr_state.setBackgroundColor(ViewUtils.getColor(R.color.takeout_order_item_state_disable_bg));
            }
        }

        // The copy view is always made visible and gets a new listener on each bind holding this
        // order, so a recycled row copies the number of the order it now shows.
        View o_no = itemView;
        Intrinsics.checkNotNullExpressionValue(o_no, "itemView");
        TextView order_num_cpy = o_no.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.copy_tv);
        Intrinsics.checkNotNullExpressionValue(order_num_cpy, "itemView.copy_tv");
        order_num_cpy.setVisibility(0);
        View o_no_cpy = itemView;
        Intrinsics.checkNotNullExpressionValue(o_no_cpy, "itemView");
        TextView order_num_cpyU = o_no_cpy.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.copy_tv);
        // CopyOrderNoListener reads the order number only on click, so it copies whatever
        // getOrderNo returns at that moment.
        order_num_cpyU.setOnClickListener(new CopyOrderNoListener(productOrderAndItems));

    }

    /**
     * Calls the base first, then shows exactly one of the two state panels: expanded hides the
     * state layout and shows the collapse layout, and collapsed does the reverse.
     */
    @Override
    public void setExpanded(final boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            View view = itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            LinearLayout linearLayout = view.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_ll);
            Intrinsics.checkNotNullExpressionValue(linearLayout, "itemView.order_item_state_ll");
            linearLayout.setVisibility(8);
            View view2 = itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            RelativeLayout relativeLayout = view2.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_collapse_rl);
            Intrinsics.checkNotNullExpressionValue(relativeLayout, "itemView.order_item_state_collapse_rl");
            relativeLayout.setVisibility(0);
        } else {
            View view3 = itemView;
            Intrinsics.checkNotNullExpressionValue(view3, "itemView");
            LinearLayout linearLayout2 = view3.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_ll);
            Intrinsics.checkNotNullExpressionValue(linearLayout2, "itemView.order_item_state_ll");
            linearLayout2.setVisibility(0);
            View view4 = itemView;
            Intrinsics.checkNotNullExpressionValue(view4, "itemView");
            RelativeLayout relativeLayout2 = view4.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.order_item_state_collapse_rl);
            Intrinsics.checkNotNullExpressionValue(relativeLayout2, "itemView.order_item_state_collapse_rl");
            relativeLayout2.setVisibility(8);
        }
        // The decoration view is toggled 20 ms later by a Runnable posted on that view: hidden
        // when expanded, shown when collapsed. The Runnable captures this call's expanded value.
        // When calls come in quick succession, each posted change applies its own value in posting
        // order, and the last call's value is what remains.
        View view5 = itemView;
        Intrinsics.checkNotNullExpressionValue(view5, "itemView");
        view5.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.item_decoration_view).postDelayed(new Runnable() {
            public final void run() {
                // Runs on the main thread through the view's message queue; itemView is read again
                // at run time, so the change acts on whatever this holder shows 20 ms later.
                if (expanded) {
                    View view = itemView;
                    Intrinsics.checkNotNullExpressionValue(view, "itemView");
                    View findViewById = view.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.item_decoration_view);
                    Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.item_decoration_view");
                    findViewById.setVisibility(8);
                    return;
                }
                View view2 = itemView;
                Intrinsics.checkNotNullExpressionValue(view2, "itemView");
                View findViewById2 = view2.findViewById(cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds.item_decoration_view);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.item_decoration_view");
                findViewById2.setVisibility(0);
            }
        }, 20);
    }

    /**
     * Adds nothing to the base behaviour; panel visibility is handled in setExpanded.
     */
    @Override
    public void onExpandStateChanged(boolean expanded) {
        super.onExpandStateChanged(expanded);
    }
}
