/*
 * Copies views out of an inflated layout into the package-visible fields of an Order settings
 * fragment, and later clears those fields. ButterKnife.bind(this, rootView) in Order.onCreateView
 * finds this class by the target's class name plus $$ViewBinder and calls bind with rootView as
 * the source. ButterKnife.unbind(this) in Order.onDestroyView calls unbind. Each field is set in
 * two steps, a lookup by resource id and then a cast to the field's declared type, so the ids and
 * field names here must stay in step with the @Bind annotations in Order. The thirty-one fields
 * that bind assigns are the same thirty-one that unbind nulls.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The bound T extends Order lets bind and unbind write Order's fields directly, which works only
 * because those fields are non-private and this class is in the same package.
 */
public class Order$$ViewBinder<T extends Order> implements butterknife.ButterKnife.ViewBinder<T> {
    /**
     * Runs the lookups from top to bottom, and finder decides how source is searched; Order passes
     * its inflated root view. The first id missing from source, or a view of the wrong class,
     * stops binding with an exception whose message carries the quoted field description, and
     * every field after that point is left unset.
     */
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // A single scratch variable is reused for every lookup, and it only holds a view between
        // that view's lookup and its cast.
        View view;
        // findRequiredView never passes a null to the cast, so a missing id fails here instead of
        // leaving a null field. castView infers its return type from the field it is assigned to,
        // which here is a TextView.
        view = finder.findRequiredView(source, R.id.table_no_str_tv, "field 'tableNoStrTv'");
        target.tableNoStrTv = finder.castView(view, R.id.table_no_str_tv, "field 'tableNoStrTv'");
        view = finder.findRequiredView(source, R.id.table_no_cb, "field 'tableNoCb'");
        target.tableNoCb = finder.castView(view, R.id.table_no_cb, "field 'tableNoCb'");
        // The id table_no_ll is stored in the field named promotionInfoLl, as its @Bind in Order
        // declares; the description string names the field, not the id.
        view = finder.findRequiredView(source, R.id.table_no_ll, "field 'promotionInfoLl'");
        target.promotionInfoLl = finder.castView(view, R.id.table_no_ll, "field 'promotionInfoLl'");
        // The payment_need_markNo_pop ids keep a capital N, and resource ids are case-sensitive,
        // so they must match the layout names exactly.
        view = finder.findRequiredView(source, R.id.payment_need_markNo_pop_cb, "field 'paymentNeedMarkNoPopCb'");
        target.paymentNeedMarkNoPopCb = finder.castView(view, R.id.payment_need_markNo_pop_cb, "field 'paymentNeedMarkNoPopCb'");
        view = finder.findRequiredView(source, R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'");
        target.useReceiptRemarksCb = finder.castView(view, R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'");
        view = finder.findRequiredView(source, R.id.delivery_type_cb, "field 'deliveryTypeCb'");
        target.deliveryTypeCb = finder.castView(view, R.id.delivery_type_cb, "field 'deliveryTypeCb'");
        view = finder.findRequiredView(source, R.id.delivery_ll, "field 'deliveryLl'");
        target.deliveryLl = finder.castView(view, R.id.delivery_ll, "field 'deliveryLl'");
        view = finder.findRequiredView(source, R.id.payment_need_markNo_pop_tv, "field 'paymentNeedMarkNoPopTv'");
        target.paymentNeedMarkNoPopTv = finder.castView(view, R.id.payment_need_markNo_pop_tv, "field 'paymentNeedMarkNoPopTv'");
        view = finder.findRequiredView(source, R.id.payment_need_markNo_pop_ll, "field 'paymentNeedMarkNoPopLl'");
        target.paymentNeedMarkNoPopLl = finder.castView(view, R.id.payment_need_markNo_pop_ll, "field 'paymentNeedMarkNoPopLl'");
        view = finder.findRequiredView(source, R.id.use_default_markno_ll, "field 'useDefaultMarknoLl'");
        target.useDefaultMarknoLl = finder.castView(view, R.id.use_default_markno_ll, "field 'useDefaultMarknoLl'");
        view = finder.findRequiredView(source, R.id.use_default_markno_cb, "field 'useDefaultMarknoCb'");
        target.useDefaultMarknoCb = finder.castView(view, R.id.use_default_markno_cb, "field 'useDefaultMarknoCb'");
        view = finder.findRequiredView(source, R.id.start_num_tv, "field 'startNumTv'");
        target.startNumTv = finder.castView(view, R.id.start_num_tv, "field 'startNumTv'");
        view = finder.findRequiredView(source, R.id.start_num_ll, "field 'startNumLl'");
        target.startNumLl = finder.castView(view, R.id.start_num_ll, "field 'startNumLl'");
        view = finder.findRequiredView(source, R.id.min_markno_ll, "field 'minMarkNoLl'");
        target.minMarkNoLl = finder.castView(view, R.id.min_markno_ll, "field 'minMarkNoLl'");
        view = finder.findRequiredView(source, R.id.min_markno_tv, "field 'minMarkNoTv'");
        target.minMarkNoTv = finder.castView(view, R.id.min_markno_tv, "field 'minMarkNoTv'");
        view = finder.findRequiredView(source, R.id.max_markno_ll, "field 'maxMarkNoLl'");
        target.maxMarkNoLl = finder.castView(view, R.id.max_markno_ll, "field 'maxMarkNoLl'");
        view = finder.findRequiredView(source, R.id.max_markno_tv, "field 'maxMarkNoTv'");
        target.maxMarkNoTv = finder.castView(view, R.id.max_markno_tv, "field 'maxMarkNoTv'");
        view = finder.findRequiredView(source, R.id.show_customer_set_cb, "field 'showCustomerSetCb'");
        target.showCustomerSetCb = finder.castView(view, R.id.show_customer_set_cb, "field 'showCustomerSetCb'");
        view = finder.findRequiredView(source, R.id.show_customer_set_ll, "field 'showCustomerSetLl'");
        target.showCustomerSetLl = finder.castView(view, R.id.show_customer_set_ll, "field 'showCustomerSetLl'");
        view = finder.findRequiredView(source, R.id.hang_markno_set_cb, "field 'hangMarknoSetCb'");
        target.hangMarknoSetCb = finder.castView(view, R.id.hang_markno_set_cb, "field 'hangMarknoSetCb'");
        view = finder.findRequiredView(source, R.id.hang_markno_set_ll, "field 'hangMarknoSetLl'");
        target.hangMarknoSetLl = finder.castView(view, R.id.hang_markno_set_ll, "field 'hangMarknoSetLl'");
        // Order.saveSettings reads auto_finish_hang_mark_num_dialog_cb to set
        // AppSettings.enableWeighedTicket, and Order.setHangMarknoEnabled unchecks and disables
        // it, so this binding feeds that global flag.
        view = finder.findRequiredView(source, R.id.auto_finish_hang_mark_num_dialog_ll, "field 'auto_finish_hang_mark_num_dialog_ll'");
        target.auto_finish_hang_mark_num_dialog_ll = finder.castView(view, R.id.auto_finish_hang_mark_num_dialog_ll, "field 'auto_finish_hang_mark_num_dialog_ll'");
        view = finder.findRequiredView(source, R.id.auto_finish_hang_mark_num_dialog_cb, "field 'auto_finish_hang_mark_num_dialog_cb'");
        target.auto_finish_hang_mark_num_dialog_cb = finder.castView(view, R.id.auto_finish_hang_mark_num_dialog_cb, "field 'auto_finish_hang_mark_num_dialog_cb'");
        view = finder.findRequiredView(source, R.id.hang_wait_ll, "field 'hang_wait_ll'");
        target.hang_wait_ll = finder.castView(view, R.id.hang_wait_ll, "field 'hang_wait_ll'");
        view = finder.findRequiredView(source, R.id.hang_wait_cb, "field 'hang_wait_cb'");
        target.hang_wait_cb = finder.castView(view, R.id.hang_wait_cb, "field 'hang_wait_cb'");
        // The beauty receipts pair is bound checkbox first, the reverse of its field order in
        // Order. The order here only changes which missing view gets reported first.
        view = finder.findRequiredView(source, R.id.beauty_receipts_cb, "field 'beautyReceiptsCb'");
        target.beautyReceiptsCb = finder.castView(view, R.id.beauty_receipts_cb, "field 'beautyReceiptsCb'");
        view = finder.findRequiredView(source, R.id.beauty_receipts_ll, "field 'beautyReceiptsLl'");
        target.beautyReceiptsLl = finder.castView(view, R.id.beauty_receipts_ll, "field 'beautyReceiptsLl'");
        view = finder.findRequiredView(source, R.id.combine_pay_change_cb, "field 'combine_pay_change_cb'");
        target.combine_pay_change_cb = finder.castView(view, R.id.combine_pay_change_cb, "field 'combine_pay_change_cb'");
        view = finder.findRequiredView(source, R.id.customer_balance_not_enough_warning_cb, "field 'customer_balance_not_enough_warning_cb'");
        target.customer_balance_not_enough_warning_cb = finder.castView(view, R.id.customer_balance_not_enough_warning_cb, "field 'customer_balance_not_enough_warning_cb'");
        view = finder.findRequiredView(source, R.id.auto_get_only_hang_receipt_ll, "field 'auto_get_only_hang_receipt_ll'");
        target.auto_get_only_hang_receipt_ll = finder.castView(view, R.id.auto_get_only_hang_receipt_ll, "field 'auto_get_only_hang_receipt_ll'");
        view = finder.findRequiredView(source, R.id.auto_get_only_hang_receipt_cb, "field 'auto_get_only_hang_receipt_cb'");
        target.auto_get_only_hang_receipt_cb = finder.castView(view, R.id.auto_get_only_hang_receipt_cb, "field 'auto_get_only_hang_receipt_cb'");
    }

    /**
     * Sets every field that bind assigned back to null, so the fragment holds no views once its
     * view is destroyed. It does no lookups and so cannot fail on a missing id. Any Order code
     * that touches these fields after onDestroyView sees null.
     */
    @Override
    public void unbind(T target) {
        target.tableNoStrTv = null;
        target.tableNoCb = null;
        target.promotionInfoLl = null;
        target.paymentNeedMarkNoPopCb = null;
        target.useReceiptRemarksCb = null;
        target.deliveryTypeCb = null;
        target.deliveryLl = null;
        target.paymentNeedMarkNoPopTv = null;
        target.paymentNeedMarkNoPopLl = null;
        target.useDefaultMarknoLl = null;
        target.useDefaultMarknoCb = null;
        target.startNumTv = null;
        target.startNumLl = null;
        target.minMarkNoLl = null;
        target.minMarkNoTv = null;
        target.maxMarkNoLl = null;
        target.maxMarkNoTv = null;
        target.showCustomerSetCb = null;
        target.showCustomerSetLl = null;
        target.hangMarknoSetCb = null;
        target.hangMarknoSetLl = null;
        target.auto_finish_hang_mark_num_dialog_ll = null;
        target.auto_finish_hang_mark_num_dialog_cb = null;
        target.hang_wait_ll = null;
        target.hang_wait_cb = null;
        target.beautyReceiptsCb = null;
        target.beautyReceiptsLl = null;
        target.combine_pay_change_cb = null;
        target.customer_balance_not_enough_warning_cb = null;
        target.auto_get_only_hang_receipt_ll = null;
        target.auto_get_only_hang_receipt_cb = null;
    }
}
