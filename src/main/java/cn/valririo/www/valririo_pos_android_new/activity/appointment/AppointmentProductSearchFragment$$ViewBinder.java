/*
 * Wires the product search fragment's six views into its fields and routes the close and clear
 * buttons to its onClick. bind must run on an inflated layout because every lookup is required,
 * and unbind reverses only the field assignments, leaving the click listeners on the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AppointmentProductSearchFragment$$ViewBinder<T extends AppointmentProductSearchFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails with the quoted description when the id is missing from the
        // inflated layout, so a layout edit that drops any of these ids breaks bind instead of
        // leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.barcode_and_name, "field 'barcodeAndName'");
        target.barcodeAndName = finder.castView(view, R.id.barcode_and_name, "field 'barcodeAndName'");
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener swallows a click that arrives before the previous one has been
        // re-enabled on the next frame, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
        target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.product_list, "field 'productList'");
        target.productList = finder.castView(view, R.id.product_list, "field 'productList'");
        view = (View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are nulled here, so the fragment must not read them after unbind.
        target.barcodeAndName = null;
        target.closeIb = null;
        target.inputEt = null;
        target.clearIb = null;
        target.productList = null;
        target.rootRl = null;
    }
}
