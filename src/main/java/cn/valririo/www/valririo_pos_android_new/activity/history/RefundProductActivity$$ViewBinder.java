/*
 * Binds the refund screen's views and click handlers onto a RefundProductActivity. bind looks up
 * each view by resource id in the source and casts it into the matching target field. Four of
 * those views are routed to target.onClick through debouncing listeners, and unbind clears every
 * field that bind set.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The binder is generic over subclasses, so it serves any activity that extends
 * RefundProductActivity and keeps these fields.
 */
public class RefundProductActivity$$ViewBinder<T extends RefundProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error quoting the description string when the id is
        // absent, so every view listed here must exist in the bound layout.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // handled. This sits on top of the fast-click check inside onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'");
        target.numberTv = (TextView) finder.castView(view, R.id.number_tv, "field 'numberTv'");
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = (ListView) finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = (View) finder.findRequiredView(source, R.id.bottom_dv, "field 'bottomDv'");
        // bottomDv is declared as a plain View, so the found view is stored without a cast.
        target.bottomDv = view;
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = (TextView) finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = (View) finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'");
        target.subtotalTv = (TextView) finder.castView(view, R.id.subtotal_tv, "field 'subtotalTv'");
        // ok_btn, like the other three click targets, goes to the single onClick, which tells them
        // apart by view id.
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.fun_ll, "field 'funLl'");
        target.funLl = (LinearLayout) finder.castView(view, R.id.fun_ll, "field 'funLl'");
        view = (View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
        target.contentLl = (LinearLayout) finder.castView(view, R.id.content_ll, "field 'contentLl'");
    }

    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.numberTv = null;
        target.helpTv = null;
        target.productLs = null;
        target.bottomDv = null;
        target.cancelBtn = null;
        target.qtyTv = null;
        target.subtotalTv = null;
        target.okBtn = null;
        target.funLl = null;
        target.contentLl = null;
    }
}
