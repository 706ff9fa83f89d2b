/*
 * Connects PopFlowInputFragment's twelve view fields to the views inside its layout and sends
 * clicks on five of them to the fragment's single onClick method. bind looks each view up by id in
 * source, casts it to the field's type where needed, and stores it on the target. unbind sets
 * every one of those fields back to null. Each click listener is a DebouncingOnClickListener, so a
 * second click arriving before the first has been handled is dropped.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopFlowInputFragment$$ViewBinder<T extends PopFlowInputFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup: it is assigned the found view, copied into the
        // field, and given a listener when that view is clickable.
        View view;
        // findRequiredView fails if the id is absent from source, and the description string names
        // the field and method in that error; the same pattern repeats for each view below.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl' and method 'onClick'");
        target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.text_tv, "field 'unitTv'");
        target.unitTv = finder.castView(view, R.id.text_tv, "field 'unitTv'");
        view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
        target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        // dv and dv2 are plain View fields, so no cast is needed.
        view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        target.dv = view;
        view = finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'");
        target.keyboardLl = finder.castView(view, R.id.keyboard_ll, "field 'keyboardLl'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
        target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
        view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl' and method 'onClick'");
        target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
        target.dv2 = view;
    }

    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.qtyTv = null;
        target.currentStockLl = null;
        target.unitTv = null;
        target.unitLl = null;
        target.nameTv = null;
        target.dv = null;
        target.keyboardLl = null;
        target.rootLl = null;
        target.priceTv = null;
        target.currentPriceLl = null;
        target.dv2 = null;
    }
}
