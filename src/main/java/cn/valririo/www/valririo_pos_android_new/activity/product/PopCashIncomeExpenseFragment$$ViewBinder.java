/*
 * Wires the income/expense fragment's layout views into its fields and sends their clicks to its
 * one onClick handler. bind looks up each id in the source and casts the view to the field's
 * declared type. For clickable views it also attaches a listener that passes the clicked view to
 * target.onClick. unbind clears the same fields. findRequiredView throws when an id is missing, so
 * the layout has to contain every id listed here, and bind must run before the fragment reads any
 * of these fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopCashIncomeExpenseFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.PopCashIncomeExpenseFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each listener forwards its own p0 argument, so
        // reusing the variable never changes which view reaches onClick.
        View view;
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // ButterKnife's DebouncingOnClickListener ignores clicks that arrive in quick succession,
        // so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The two indicators are declared as plain View, so the found view is assigned directly
        // without castView.
        view = finder.findRequiredView(source, R.id.expense_indicator, "field 'expenseIndicator'");
        target.expenseIndicator = view;
        view = finder.findRequiredView(source, R.id.income_indicator, "field 'incomeIndicator'");
        target.incomeIndicator = view;
        view = finder.findRequiredView(source, R.id.money_tv, "field 'moneyTv' and method 'onClick'");
        target.moneyTv = finder.castView(view, R.id.money_tv, "field 'moneyTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.project_tv, "field 'projectTv' and method 'onClick'");
        target.projectTv = finder.castView(view, R.id.project_tv, "field 'projectTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The remark field gets no click listener; the fragment only reads its text during submit.
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view = finder.findRequiredView(source, R.id.expense_tv, "field 'expenseTv' and method 'onClick'");
        target.expenseTv = finder.castView(view, R.id.expense_tv, "field 'expenseTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.income_tv, "field 'incomeTv' and method 'onClick'");
        target.incomeTv = finder.castView(view, R.id.income_tv, "field 'incomeTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // project_arrow has no field and is bound only for its click, which is why unbind has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.project_arrow, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls the eleven fields set in bind so the fragment stops holding the views; the
        // listeners stay attached to the views themselves.
        target.closeIb = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.expenseIndicator = null;
        target.incomeIndicator = null;
        target.moneyTv = null;
        target.projectTv = null;
        target.printTv = null;
        target.remarkTv = null;
        target.expenseTv = null;
        target.incomeTv = null;
    }
}
