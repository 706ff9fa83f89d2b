/*
 * Wires the supplier selector fragment's views to its fields, routes clicks on its close, cancel
 * and OK buttons to the fragment's onClick, and clears those fields again on unbind. bind looks
 * each view up by id in source through the finder, casts it to the field's type and stores it on
 * target. unbind is meant to run once the views are gone, so the fragment keeps no references to
 * them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupProductSupplierSelector$$ViewBinder<T extends PopupProductSupplierSelector> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The local view is reused only for views that need both a field and a click listener;
        // views that only fill a field are found and cast in one expression.
        View view;
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // ButterKnife's DebouncingOnClickListener drops taps that arrive while an earlier click is
        // still pending, so a double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // findRequiredView throws if the id is missing from the layout, so each of these ids must
        // exist in the inflated view.
        target.inputEt = finder.castView(finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        target.clearIb = finder.castView(finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb'"), R.id.clear_ib, "field 'clearIb'");
        target.supplierList = finder.castView(finder.findRequiredView(source, R.id.supplier_list, "field 'supplierList'"), R.id.supplier_list, "field 'supplierList'");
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
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
    }

    @Override
    public void unbind(T target) {
        // Each of the seven fields set in bind is nulled here; the click listeners stay attached
        // to the views themselves.
        target.closeIb = null;
        target.inputEt = null;
        target.clearIb = null;
        target.supplierList = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
    }
}
