/*
 * Binds the original-receipt serial number dialog. bind stores six views into a
 * PopOriginalSnFragment and hooks the close and confirm buttons to its onClick, while unbind sets
 * the same six fields back to null. ButterKnife.bind and ButterKnife.unbind in the fragment are
 * what call these two methods.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopOriginalSnFragment$$ViewBinder<T extends PopOriginalSnFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        // close_ib is both stored and given a listener, so its description names both the field
        // and the method for the error raised if the view is missing.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.sn_et, "field 'snEt'");
        target.snEt = finder.castView(view, R.id.sn_et, "field 'snEt'");
        view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
        target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.single_btn_ll, "field 'singleBtnLl'");
        target.singleBtnLl = finder.castView(view, R.id.single_btn_ll, "field 'singleBtnLl'");
        // root_rl is cast to the fragment field's LinearLayout type, so the layout's view under
        // that id must be a LinearLayout or castView throws.
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.snEt = null;
        target.confirmBtn = null;
        target.singleBtnLl = null;
        target.rootRl = null;
    }
}
