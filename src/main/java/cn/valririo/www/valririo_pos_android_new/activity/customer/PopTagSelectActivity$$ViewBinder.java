/*
 * Connects PopTagSelectActivity's layout to its fields and click handler. bind finds the name
 * label, tag grid, cancel button and OK button by id and casts them into the activity's fields. It
 * attaches a debouncing listener that forwards clicks on cancel, OK and the close button to the
 * shared onClick. findRequiredView fails with the quoted description if an id is missing from the
 * layout.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopTagSelectActivity$$ViewBinder<T extends PopTagSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.tag_gv, "field 'tagGv'");
        target.tagGv = finder.castView(view, R.id.tag_gv, "field 'tagGv'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // Each listener passes the clicked view to onClick, which picks the action by view id.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
        // The close button gets only a listener and no field, so unbind has nothing to clear for
        // it and nulls just the four bound fields.
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.tagGv = null;
        target.cancelBtn = null;
        target.okBtn = null;
    }
}
