/*
 * Binds PopupAppointmentSelector's list, root layout and close button to its fields, and sends
 * close clicks through a debouncing listener to onViewClicked. unbind clears the three fields but
 * leaves the listener on the button.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupAppointmentSelector$$ViewBinder<T extends PopupAppointmentSelector> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // Each lookup is required, so a layout without list_view, root_rl or close_btn makes bind
        // fail with the quoted description instead of leaving a field null.
        view = (View) finder.findRequiredView(source, R.id.list_view, "field 'listView'");
        target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view = (View) finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'onViewClicked'");
        target.closeBtn = finder.castView(view, R.id.close_btn, "field 'closeBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.listView = null;
        target.rootRl = null;
        target.closeBtn = null;
    }
}
