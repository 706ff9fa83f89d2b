/*
 * Binds SelectProductTagFragment's name label, tag RecyclerView and OK button. Both OK and close
 * clicks go through debouncing listeners to the one onViewClicked, which tells them apart by view
 * id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SelectProductTagFragment$$ViewBinder<T extends SelectProductTagFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'");
        target.tagRcv = finder.castView(view, R.id.tag_rcv, "field 'tagRcv'");
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // close_btn gets a listener but no field, so unbind below has nothing to clear for it. The
        // lookup is still required and fails if the id is missing from the layout.
        view = (View) finder.findRequiredView(source, R.id.close_btn, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the three fields are nulled; the click listeners stay on their views.
        target.nameTv = null;
        target.tagRcv = null;
        target.okBtn = null;
    }
}
