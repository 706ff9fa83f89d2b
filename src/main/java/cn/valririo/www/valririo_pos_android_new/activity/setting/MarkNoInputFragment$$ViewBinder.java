/*
 * Wires MarkNoInputFragment's description label, number input and two buttons to views in its
 * layout. Both button clicks are routed to the fragment's single onViewClicked handler. The
 * fragment's ButterKnife.bind and ButterKnife.unbind calls drive bind and unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MarkNoInputFragment$$ViewBinder<T extends MarkNoInputFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.markno_desc, "field 'markNoDescTv'");
        target.markNoDescTv = finder.castView(view, R.id.markno_desc, "field 'markNoDescTv'");
        view = (View) finder.findRequiredView(source, R.id.markno_et, "field 'markNoEt'");
        target.markNoEt = finder.castView(view, R.id.markno_et, "field 'markNoEt'");
        // The quoted text names both the field and the method, so a missing cancel_btn reports
        // that both bindings failed.
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // DebouncingOnClickListener drops further clicks, on this or any other debounced view,
        // until a runnable it posts re-enables them. A quick double tap therefore calls
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.markNoDescTv = null;
        target.markNoEt = null;
        // Only the fields are cleared; the click listeners set in bind are not removed.
        target.cancelBtn = null;
        target.okBtn = null;
    }
}
