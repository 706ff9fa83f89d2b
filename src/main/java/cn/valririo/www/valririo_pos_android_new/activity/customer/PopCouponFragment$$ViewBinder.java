/*
 * Binds the coupon popup's views to PopCouponFragment. bind looks up each required view by id in
 * source and casts it into the matching field. For the code field, the use button, the root layout
 * and the close area, it also installs a click listener that forwards to the fragment's onClick.
 * unbind clears the same ten fields so the fragment stops holding view references, but it leaves
 * the listeners on the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopCouponFragment$$ViewBinder<T extends PopCouponFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The shared view local holds each view that also gets a listener, so the listener goes on
        // exactly the view just stored in the field. The description string names both the field
        // and the method for ButterKnife's error if the id is not in the layout.
        view = finder.findRequiredView(source, R.id.code_tv, "field 'codeTv' and method 'onClick'");
        target.codeTv = finder.castView(view, R.id.code_tv, "field 'codeTv'");
        // ButterKnife's debouncing wrapper drops repeated clicks that arrive in quick succession,
        // so a double tap cannot start two validations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.nameTv = finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.datetimeTv = finder.castView((View) finder.findRequiredView(source, R.id.datetime_tv, "field 'datetimeTv'"), R.id.datetime_tv, "field 'datetimeTv'");
        target.useTimeTv = finder.castView((View) finder.findRequiredView(source, R.id.use_time_tv, "field 'useTimeTv'"), R.id.use_time_tv, "field 'useTimeTv'");
        target.detailTv = finder.castView((View) finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'"), R.id.detail_tv, "field 'detailTv'");
        view = finder.findRequiredView(source, R.id.use_btn, "field 'useBtn' and method 'onClick'");
        target.useBtn = finder.castView(view, R.id.use_btn, "field 'useBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl' and method 'onClick'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.codeLl = finder.castView((View) finder.findRequiredView(source, R.id.code_ll, "field 'codeLl'"), R.id.code_ll, "field 'codeLl'");
        // dv is declared as a plain View, so it is stored without a cast.
        target.dv = (View) finder.findRequiredView(source, R.id.dv, "field 'dv'");
        view = finder.findRequiredView(source, R.id.close_ll, "field 'closeLl' and method 'onClick'");
        target.closeLl = finder.castView(view, R.id.close_ll, "field 'closeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only field references are cleared here; the click listeners set in bind stay attached to
        // their views.
        target.codeTv = null;
        target.nameTv = null;
        target.datetimeTv = null;
        target.useTimeTv = null;
        target.detailTv = null;
        target.useBtn = null;
        target.rootRl = null;
        target.codeLl = null;
        target.dv = null;
        target.closeLl = null;
    }
}
