/*
 * Binds five views of an UpdateDialog by resource id and routes clicks on the cancel and OK views
 * to the dialog's onClick. It wraps the clicks in ButterKnife's DebouncingOnClickListener, which
 * drops rapid repeated clicks. Unbinding clears the five fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class UpdateDialog$$ViewBinder<T extends UpdateDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.update_tv, "field 'updateTv'");
        target.updateTv = finder.castView(view, R.id.update_tv, "field 'updateTv'");
        // findRequiredView fails with this description if the id is missing; castView converts the
        // view to the field's type.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // The listener is attached to the view just found, before the local variable is reused for
        // the next lookup.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                // p1 is the clicked view, so onClick can switch on its id.
                target.onClick(p1);
            }
        });
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.btn_tv, "field 'btnTv'");
        target.btnTv = finder.castView(view, R.id.btn_tv, "field 'btnTv'");
        // okBtn is a RelativeLayout rather than a Button, so the click is set on the layout
        // itself.
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners stay attached to the views.
        target.updateTv = null;
        target.cancelBtn = null;
        target.progressBar = null;
        target.btnTv = null;
        target.okBtn = null;
    }
}
