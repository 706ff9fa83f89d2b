/*
 * Binds WeightInputFragment's description label, number field, cancel button and OK button from
 * the source by id, failing on any missing id. Both buttons get a debouncing click listener that
 * calls the same target.onViewClicked, which tells them apart by view id. unbind nulls all four
 * fields so the fragment drops its references to the old views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class WeightInputFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.setting.WeightInputFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.markno_desc, "field 'markNoDescTv'");
        target.markNoDescTv = finder.castView(view, R.id.markno_desc, "field 'markNoDescTv'");
        view = finder.findRequiredView(source, R.id.markno_et, "field 'markNoEt'");
        target.markNoEt = finder.castView(view, R.id.markno_et, "field 'markNoEt'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
        // onViewClicked once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onViewClicked(v);
                    }
                }
        );
        // The view local now holds the OK button, so the next listener attaches to it and not to
        // cancel.
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onViewClicked(v);
                    }
                }
        );
    }

    @Override
    public void unbind(T target) {
        target.markNoDescTv = null;
        target.markNoEt = null;
        target.cancelBtn = null;
        target.okBtn = null;
    }
}
