/*
 * Butter Knife view binder for OrderDetailCheckoutViewHolder. bind looks up each layout view by
 * resource id in the given source and stores it in the matching package-private field of the
 * holder, and unbind clears those same fields. Every lookup uses findRequiredView, so any layout
 * used with this holder has to contain all the ids listed here, each with the declared widget
 * type. The fields written in bind and the fields cleared in unbind must stay the same set, so
 * adding a @Bind field to the holder means adding a line to both methods.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Accepts the holder or any subclass of it. The fields it assigns are declared package-private on
 * the holder, and that is what lets this class, in the same package, write them directly.
 */
public class OrderDetailCheckoutViewHolder$$ViewBinder<T extends OrderDetailCheckoutViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Resolves every view in one pass, in declaration order. Here source is the item view that the
     * holder's constructor passes to ButterKnife.bind. The last argument of each call is only the
     * description used in the exception message when a view is missing or has the wrong type, so
     * it should keep naming the field it fills.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Plain View fields skip castView because findRequiredView already returns a View;
        // lineDivider below follows the same rule.
        target.itemDecorationView = ((View) finder.findRequiredView(source, R.id.item_decoration_view, "field 'itemDecorationView'"));
        // Typed fields pass through castView, which checks the widget class and reports the id and
        // field on a mismatch, so a wrong layout fails here with a named field instead of failing
        // later with a bare ClassCastException.
        target.remarkStrTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.remark_str_tv, "field 'remarkStrTv'"), R.id.remark_str_tv, "field 'remarkStrTv'"));
        target.totalQtyTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.total_qty_tv, "field 'totalQtyTv'"), R.id.total_qty_tv, "field 'totalQtyTv'"));
        target.originalAmountTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'"), R.id.original_amount_tv, "field 'originalAmountTv'"));
        target.discountTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'"));
        target.amountTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'"));
        target.payTypeTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.pay_type_tv, "field 'payTypeTv'"), R.id.pay_type_tv, "field 'payTypeTv'"));
        // The id pay_toatl_tv is the one the holder's @Bind annotation on payTotalTv uses, so the
        // id, the annotation and the layout have to change together.
        target.payTotalTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.pay_toatl_tv, "field 'payTotalTv'"), R.id.pay_toatl_tv, "field 'payTotalTv'"));
        target.orderCancelTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_cancel_tv, "field 'orderCancelTv'"), R.id.order_cancel_tv, "field 'orderCancelTv'"));
        target.orderReceiveTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_receive_tv, "field 'orderReceiveTv'"), R.id.order_receive_tv, "field 'orderReceiveTv'"));
        target.orderKdsTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_kds_tv, "field 'orderKdsTv'"), R.id.order_kds_tv, "field 'orderKdsTv'"));
        target.orderDeliveryTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_delivery_tv, "field 'orderDeliveryTv'"), R.id.order_delivery_tv, "field 'orderDeliveryTv'"));
        target.orderCheckoutTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_checkout_tv, "field 'orderCheckoutTv'"), R.id.order_checkout_tv, "field 'orderCheckoutTv'"));
        target.sourcekeyTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.sourcekey_tv, "field 'sourcekeyTv'"), R.id.sourcekey_tv, "field 'sourcekeyTv'"));
        target.orderReprintTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_reprint_tv, "field 'orderReprintTv'"), R.id.order_reprint_tv, "field 'orderReprintTv'"));
        target.typeDeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.type_deliver_tv, "field 'typeDeliverTv'"), R.id.type_deliver_tv, "field 'typeDeliverTv'"));
        target.checkoutDeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.checkout_deliver_tv, "field 'checkoutDeliverTv'"), R.id.checkout_deliver_tv, "field 'checkoutDeliverTv'"));
        // payDeliverTv takes the view with id receive_deliver_tv, so the field name and the id
        // differ here. The holder's @Bind annotation uses the same pairing.
        target.payDeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.receive_deliver_tv, "field 'payDeliverTv'"), R.id.receive_deliver_tv, "field 'payDeliverTv'"));
        target.takeDeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.take_deliver_tv, "field 'takeDeliverTv'"), R.id.take_deliver_tv, "field 'takeDeliverTv'"));
        target.successDeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.success_deliver_tv, "field 'successDeliverTv'"), R.id.success_deliver_tv, "field 'successDeliverTv'"));
        target.lineDivider = ((View) finder.findRequiredView(source, R.id.line_divider, "field 'lineDivider'"));
        target.llDeliver = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_deliver, "field 'llDeliver'"), R.id.ll_deliver, "field 'llDeliver'"));
        // The ImageViews ivAllow1 to ivAllow3 and the delivery-step layouts after them are shown
        // and hidden as a group by the holder's updateDeliverStatus.
        target.ivAllow1 = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_allow1, "field 'ivAllow1'"), R.id.iv_allow1, "field 'ivAllow1'"));
        target.ivAllow2 = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_allow2, "field 'ivAllow2'"), R.id.iv_allow2, "field 'ivAllow2'"));
        target.ivAllow3 = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_allow3, "field 'ivAllow3'"), R.id.iv_allow3, "field 'ivAllow3'"));
        target.llCheckoutDeliver = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_checkout_deliver, "field 'llCheckoutDeliver'"), R.id.ll_checkout_deliver, "field 'llCheckoutDeliver'"));
        target.llReceiveDeliver = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_receive_deliver, "field 'llReceiveDeliver'"), R.id.ll_receive_deliver, "field 'llReceiveDeliver'"));
        target.llTakeDeliver = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_take_deliver, "field 'llTakeDeliver'"), R.id.ll_take_deliver, "field 'llTakeDeliver'"));
        target.llDeliverSuccess = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_deliver_success, "field 'llDeliverSuccess'"), R.id.ll_deliver_success, "field 'llDeliverSuccess'"));
        target.failDeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.fail_deliver_tv, "field 'failDeliverTv'"), R.id.fail_deliver_tv, "field 'failDeliverTv'"));
        target.redeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.redeliver_tv, "field 'redeliverTv'"), R.id.redeliver_tv, "field 'redeliverTv'"));
        target.llDeliverCancel = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_deliver_cancel, "field 'llDeliverCancel'"), R.id.ll_deliver_cancel, "field 'llDeliverCancel'"));
        target.cancelDeliverTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.cancel_deliver_tv, "field 'cancelDeliverTv'"), R.id.cancel_deliver_tv, "field 'cancelDeliverTv'"));
        target.deliverInfoTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.deliver_info_tv, "field 'deliverInfoTv'"), R.id.deliver_info_tv, "field 'deliverInfoTv'"));
        // From here on, the hang and KDS views come in layout, text and icon groups, and the
        // holder's bind switches their visibility as pairs.
        target.hangOrderLL = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.hang_order_ll, "field 'hangOrderLL'"), R.id.hang_order_ll, "field 'hangOrderLL'"));
        target.hangOrderTv = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.hang_order_tv, "field 'hangOrderTv'"), R.id.hang_order_tv, "field 'hangOrderTv'"));
        target.hangOrderIv = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.hang_order_iv, "field 'hangOrderIv'"), R.id.hang_order_iv, "field 'hangOrderIv'"));
        target.orderkdsLl = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.order_kds_ll, "field 'orderkdsLl'"), R.id.order_kds_ll, "field 'orderkdsLl'"));
        target.orderKdsIv = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.order_kds_iv, "field 'orderKdsIv'"), R.id.order_kds_iv, "field 'orderKdsIv'"));
    }

    /**
     * Nulls every field that bind assigned, so the holder stops referencing the views. Any access
     * to those fields after this throws NullPointerException until bind runs again.
     */
    @Override
    public void unbind(T target) {
        target.itemDecorationView = null;
        target.remarkStrTv = null;
        target.totalQtyTv = null;
        target.originalAmountTv = null;
        target.discountTv = null;
        target.amountTv = null;
        target.payTypeTv = null;
        target.payTotalTv = null;
        target.orderCancelTv = null;
        target.orderReceiveTv = null;
        target.orderKdsTv = null;
        target.orderDeliveryTv = null;
        target.orderCheckoutTv = null;
        target.sourcekeyTv = null;
        target.orderReprintTv = null;
        target.typeDeliverTv = null;
        target.checkoutDeliverTv = null;
        target.payDeliverTv = null;
        target.takeDeliverTv = null;
        target.successDeliverTv = null;
        target.lineDivider = null;
        target.llDeliver = null;
        target.ivAllow1 = null;
        target.ivAllow2 = null;
        target.ivAllow3 = null;
        target.llCheckoutDeliver = null;
        target.llReceiveDeliver = null;
        target.llTakeDeliver = null;
        target.llDeliverSuccess = null;
        target.failDeliverTv = null;
        target.redeliverTv = null;
        target.llDeliverCancel = null;
        target.cancelDeliverTv = null;
        target.deliverInfoTv = null;
        target.hangOrderLL = null;
        target.hangOrderTv = null;
        target.hangOrderIv = null;
        target.orderkdsLl = null;
        target.orderKdsIv = null;
    }
}
