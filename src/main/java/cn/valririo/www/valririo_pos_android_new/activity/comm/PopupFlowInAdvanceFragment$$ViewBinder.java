/*
 * Wires the views of PopupFlowInAdvanceFragment's layout into its fields and routes clicks back to
 * it. bind looks up each required view by id in the source, casts it to the field's type and
 * stores it. The remark row and the close button also get a debouncing click listener that
 * forwards to the fragment's single onClick, which tells them apart by view id. unbind clears the
 * seven fields, so a field added to or removed from the fragment must change in both lists.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PopupFlowInAdvanceFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInAdvanceFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description in its message if the id is absent
        // from the inflated layout, so every id bound here must exist in the dialog layout.
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.remark_tv, "field 'remarkTv'");
        target.remarkTv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.remark_tv, "field 'remarkTv'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        target.remarkLl = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.remark_ll, "field 'remarkLl'");
        // The debouncing listener ignores repeat taps that arrive in quick succession, so a fast
        // double tap on the remark row is less likely to open the remark screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.keyboard_ll, "field 'keyboardLl'");
        target.keyboardLl = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.keyboard_ll, "field 'keyboardLl'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.root_ll, "field 'rootLl'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind are not removed from the
        // views.
        target.nameTv = null;
        target.qtyTv = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.keyboardLl = null;
        target.rootLl = null;
        target.closeIb = null;
    }
}
