/*
 * Binds OrderViewHolder's views for ButterKnife. bind looks up each required view in source by its
 * resource id and assigns it, cast to the field's declared type, to the holder's package-private
 * fields. unbind sets the same fifteen fields back to null so the holder stops referencing the
 * views. The quoted string passed with each lookup names the target field, and ButterKnife uses it
 * to describe the field when a required view is absent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Generic over T so that subclasses of OrderViewHolder can use this binder. It writes the fields
 * directly from another class, so they must not be private.
 */
public class OrderViewHolder$$ViewBinder<T extends OrderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
    target.orderItemSourceLl = finder.castView(view, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
    view = finder.findRequiredView(source, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
    target.orderItemSourceTv = finder.castView(view, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
    view = finder.findRequiredView(source, R.id.order_item_source_num, "field 'orderItemSourceNum'");
    target.orderItemSourceNum = finder.castView(view, R.id.order_item_source_num, "field 'orderItemSourceNum'");
    view = finder.findRequiredView(source, R.id.customer_name_tv, "field 'customerNameTv'");
    target.customerNameTv = finder.castView(view, R.id.customer_name_tv, "field 'customerNameTv'");
    view = finder.findRequiredView(source, R.id.customer_phone_tv, "field 'customerPhoneTv'");
    target.customerPhoneTv = finder.castView(view, R.id.customer_phone_tv, "field 'customerPhoneTv'");
    view = finder.findRequiredView(source, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
    target.customerDeliveryTime = finder.castView(view, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
    view = finder.findRequiredView(source, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
    target.orderDatetimeTv = finder.castView(view, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
    view = finder.findRequiredView(source, R.id.customer_address_tv, "field 'customerAddressTv'");
    target.customerAddressTv = finder.castView(view, R.id.customer_address_tv, "field 'customerAddressTv'");
    view = finder.findRequiredView(source, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
    target.orderTotalAmountTv = finder.castView(view, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
    view = finder.findRequiredView(source, R.id.order_item_state_tv, "field 'orderItemStateTv'");
    target.orderItemStateTv = finder.castView(view, R.id.order_item_state_tv, "field 'orderItemStateTv'");
    // itemDecorationView is declared as a plain View, so the found view is assigned without a
    // cast.
    view = finder.findRequiredView(source, R.id.item_decoration_view, "field 'itemDecorationView'");
    target.itemDecorationView = view;
    view = finder.findRequiredView(source, R.id.order_item_state_ll, "field 'orderItemStateLl'");
    target.orderItemStateLl = finder.castView(view, R.id.order_item_state_ll, "field 'orderItemStateLl'");
    view = finder.findRequiredView(source, R.id.order_item_state_collapse_rl, "field 'orderItemStateCollapseRl'");
    target.orderItemStateCollapseRl = finder.castView(view, R.id.order_item_state_collapse_rl, "field 'orderItemStateCollapseRl'");
    // The layout id receive differs from the field name receiveTv, and the description string uses
    // the field name.
    view = finder.findRequiredView(source, R.id.receive, "field 'receiveTv'");
    target.receiveTv = finder.castView(view, R.id.receive, "field 'receiveTv'");
    view = finder.findRequiredView(source, R.id.refund_status_tv, "field 'refundStatusTv'");
    target.refundStatusTv = finder.castView(view, R.id.refund_status_tv, "field 'refundStatusTv'");
  }

  /**
   * Must mirror bind: each field assigned there is nulled here, so a new binding needs a matching
   * line.
   */
  @Override public void unbind(T target) {
    target.orderItemSourceLl = null;
    target.orderItemSourceTv = null;
    target.orderItemSourceNum = null;
    target.customerNameTv = null;
    target.customerPhoneTv = null;
    target.customerDeliveryTime = null;
    target.orderDatetimeTv = null;
    target.customerAddressTv = null;
    target.orderTotalAmountTv = null;
    target.orderItemStateTv = null;
    target.itemDecorationView = null;
    target.orderItemStateLl = null;
    target.orderItemStateCollapseRl = null;
    target.receiveTv = null;
    target.refundStatusTv = null;
  }
}
