/*
 * Connects the views of the combo selection layout to the fields of a ComboSelectFragment and
 * sends clicks on four of them to its single onClick method. bind looks up each view by id in the
 * given source, casts it to the field's type and assigns it. unbind sets the same fields back to
 * null. bind must run on the inflated layout before any field is read, and unbind runs once that
 * layout is gone, so the fragment keeps no views from a destroyed layout.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type parameter ties the binder to ComboSelectFragment or a subclass, and the binder writes
 * that class's package-visible fields directly.
 */
public class ComboSelectFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.ComboSelectFragment> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each id is found and cast before the next, so the
        // first id missing from the layout is the one that stops bind.
        View view;
        // findRequiredView fails when the id is absent from the source layout, and the quoted text
        // names the field in that error.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'");
        target.symbolTv = finder.castView(view, R.id.symbol_tv, "field 'symbolTv'");
        view = finder.findRequiredView(source, R.id.original_subtotal_tv, "field 'originalPriceTv'");
        target.originalPriceTv = finder.castView(view, R.id.original_subtotal_tv, "field 'originalPriceTv'");
        view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv'");
        target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
        view = finder.findRequiredView(source, R.id.close_ll, "field 'closeLl' and method 'onClick'");
        target.closeLl = finder.castView(view, R.id.close_ll, "field 'closeLl'");
        // Close, remark, guider and add all use this pattern: the debouncing listener forwards to
        // target.onClick, which tells the four views apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.add_tv, "field 'addTv' and method 'onClick'");
        target.addTv = finder.castView(view, R.id.add_tv, "field 'addTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.regular_tv, "field 'regularTv'");
        target.regularTv = finder.castView(view, R.id.regular_tv, "field 'regularTv'");
        view = finder.findRequiredView(source, R.id.regular_gv, "field 'regularGv'");
        target.regularGv = finder.castView(view, R.id.regular_gv, "field 'regularGv'");
        view = finder.findRequiredView(source, R.id.option_combo_elv, "field 'optionComboElv'");
        target.optionComboElv = finder.castView(view, R.id.option_combo_elv, "field 'optionComboElv'");
        // The view with id remark_tv fills the field named remarkEt.
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkEt'");
        target.remarkEt = finder.castView(view, R.id.remark_tv, "field 'remarkEt'");
        view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
        target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.symbolTv = null;
        target.originalPriceTv = null;
        target.closeIv = null;
        target.closeLl = null;
        target.remarkLl = null;
        target.guiderLl = null;
        target.addTv = null;
        target.regularTv = null;
        target.regularGv = null;
        target.optionComboElv = null;
        target.remarkEt = null;
        target.guiderTv = null;
        target.contentLl = null;
    }
}
