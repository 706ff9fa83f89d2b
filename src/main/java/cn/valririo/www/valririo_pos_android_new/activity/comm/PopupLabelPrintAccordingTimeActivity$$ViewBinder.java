/*
 * Wires the label-print-by-date screen's views into the activity's fields once its layout is
 * inflated, and drops those references on teardown. bind looks up each required view by id, casts
 * it to the field's declared type and stores it. Seven of the twelve views also get a debounced
 * click listener that forwards to the activity's single onClick, which picks the action by view
 * id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The bound on T limits it to the activity or a subclass, so each field assignment below
 * type-checks against its declared view type.
 */
public class PopupLabelPrintAccordingTimeActivity$$ViewBinder<T extends PopupLabelPrintAccordingTimeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup. findRequiredView throws an exception
        // naming the field when the id is not in the inflated layout, so a renamed id fails at
        // bind time instead of leaving a null field.
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        // The description also names onClick because this view carries both a field and a handler;
        // the string only feeds the error message.
        view = finder.findRequiredView(source, R.id.ll_date_time, "field 'llDateTime' and method 'onClick'");
        target.llDateTime = finder.castView(view, R.id.ll_date_time, "field 'llDateTime'");
        // ButterKnife's debouncing listener drops further clicks until the current one has been
        // handled, so a fast double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_date_time, "field 'tvDateTime'");
        target.tvDateTime = finder.castView(view, R.id.tv_date_time, "field 'tvDateTime'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The list gets no listener here; its rows are wired by the activity's adapter.
        view = finder.findRequiredView(source, R.id.product_lv, "field 'productLv'");
        target.productLv = finder.castView(view, R.id.product_lv, "field 'productLv'");
        view = finder.findRequiredView(source, R.id.tv_stock_num, "field 'tvStockNum' and method 'onClick'");
        target.tvStockNum = finder.castView(view, R.id.tv_stock_num, "field 'tvStockNum'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_total_num, "field 'tvTotalNum' and method 'onClick'");
        target.tvTotalNum = finder.castView(view, R.id.tv_total_num, "field 'tvTotalNum'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum' and method 'onClick'");
        target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
        target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the listeners set in bind stay attached to the
        // views.
        target.nameTv = null;
        target.llDateTime = null;
        target.tvDateTime = null;
        target.closeIb = null;
        target.productLv = null;
        target.tvStockNum = null;
        target.tvTotalNum = null;
        target.tvNum = null;
        target.cancelBtn = null;
        target.nextBtn = null;
        target.remarkLl = null;
        target.rootLl = null;
    }
}
