/*
 * Connects ReceiptLabelTemplateFragment's list and tipTv fields to views in its inflated layout.
 * It finds each view by id with findRequiredView and casts it to the field's type, and unbind sets
 * both fields back to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ReceiptLabelTemplateFragment$$ViewBinder<T extends ReceiptLabelTemplateFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs from ButterKnife.bind in onCreateView; if a view is missing from the layout,
     * findRequiredView fails instead of leaving the field null.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.tip_tv, "field 'tipTv'");
        target.tipTv = finder.castView(view, R.id.tip_tv, "field 'tipTv'");
    }

    @Override
    public void unbind(T target) {
        target.list = null;
        target.tipTv = null;
    }
}
