/*
 * Wires PopTagEditFragment's layout views to its fields and click handler. bind finds the name
 * label, close button, tag grid, cancel button and OK button by id in the given source and casts
 * each into the matching target field. It also hooks close, cancel and OK to a debouncing listener
 * that passes the clicked view to target.onClick. findRequiredView fails with the quoted field
 * description when an id is absent from the layout. unbind nulls the same five fields so the
 * fragment stops holding views after they are torn down.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopTagEditFragment$$ViewBinder<T extends PopTagEditFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // All three click listeners route to the single onClick method, which tells the buttons
        // apart by view id, not by which listener fired.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.tag_gv, "field 'tagGv'");
        target.tagGv = finder.castView(view, R.id.tag_gv, "field 'tagGv'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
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
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.closeIb = null;
        target.tagGv = null;
        target.cancelBtn = null;
        target.okBtn = null;
    }
}
