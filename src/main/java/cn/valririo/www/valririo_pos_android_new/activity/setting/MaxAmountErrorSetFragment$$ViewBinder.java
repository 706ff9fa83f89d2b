/*
 * Binds MaxAmountErrorSetFragment's maximum amount input, minimum discount input and currency unit
 * label to views found by id in its layout, and clears them on unbind. The fragment's
 * ButterKnife.bind and unbind calls drive the two methods.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MaxAmountErrorSetFragment$$ViewBinder<T extends MaxAmountErrorSetFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView puts the quoted field text in its error when an id is not in the
        // layout.
        view = (View) finder.findRequiredView(source, R.id.max_amount_et, "field 'maxAmountEt'");
        target.maxAmountEt = finder.castView(view, R.id.max_amount_et, "field 'maxAmountEt'");
        view = (View) finder.findRequiredView(source, R.id.min_discount_et, "field 'minDiscountEt'");
        target.minDiscountEt = finder.castView(view, R.id.min_discount_et, "field 'minDiscountEt'");
        view = (View) finder.findRequiredView(source, R.id.unit_tv, "field 'unitTv'");
        target.unitTv = finder.castView(view, R.id.unit_tv, "field 'unitTv'");
    }

    @Override
    public void unbind(T target) {
        target.maxAmountEt = null;
        target.minDiscountEt = null;
        target.unitTv = null;
    }
}
