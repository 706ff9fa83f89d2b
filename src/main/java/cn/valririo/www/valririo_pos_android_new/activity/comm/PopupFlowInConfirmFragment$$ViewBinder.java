/*
 * Connects the views of PopupFlowInConfirmFragment's layout to its fields and sends button clicks
 * back into it. bind finds each required view by id, casts it to its field type and stores it.
 * Close, cancel and OK each receive a debouncing click listener that calls the fragment's shared
 * onClick, where the view id selects the action. unbind sets the seven fields to null, so any
 * field added to the fragment must be bound and cleared here in the same way.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PopupFlowInConfirmFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInConfirmFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id makes findRequiredView fail with the quoted field description, so the
        // confirm layout must contain every id listed here.
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_ib, "field 'closeIb'");
        // Repeat taps in quick succession are ignored, so a fast double tap on OK is less likely
        // to notify the listener twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.tv_notice, "field 'tvNotice'");
        target.tvNotice = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.tv_notice, "field 'tvNotice'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.root_ll, "field 'rootLl'");
        // printCb gets no listener; the fragment reads its checked state only when OK is handled.
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.print_cb, "field 'printCb'");
        target.printCb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.print_cb, "field 'printCb'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the listeners set in bind remain on the views.
        target.nameTv = null;
        target.closeIb = null;
        target.tvNotice = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootLl = null;
        target.printCb = null;
    }
}
