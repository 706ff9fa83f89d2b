/*
 * Binds the seven views of one label-print list row to a ViewHolder. The holder's constructor
 * calls this when a row view first gets a holder, and unbind nulls the same seven fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupLabelPrintAccordingTimeActivity$ProductAdapter$ViewHolder$$ViewBinder<T extends PopupLabelPrintAccordingTimeActivity.ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.subtract_ib, "field 'subtractIb'");
        target.subtractIb = finder.castView(view, R.id.subtract_ib, "field 'subtractIb'");
        // The two dividers stay plain View fields, so they need no castView step.
        view = finder.findRequiredView(source, R.id.dv1, "field 'dv1'");
        target.dv1 = view;
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
        target.dv2 = view;
        // No listeners are attached here; the holder's bindData sets them on every bind so
        // recycled rows carry the current position.
        view = finder.findRequiredView(source, R.id.add_ib, "field 'addIb'");
        target.addIb = finder.castView(view, R.id.add_ib, "field 'addIb'");
        view = finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'");
        target.qtyLl = finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
    }

    @Override
    public void unbind(T target) {
        target.tvName = null;
        target.subtractIb = null;
        target.dv1 = null;
        target.qtyTv = null;
        target.dv2 = null;
        target.addIb = null;
        target.qtyLl = null;
    }
}
