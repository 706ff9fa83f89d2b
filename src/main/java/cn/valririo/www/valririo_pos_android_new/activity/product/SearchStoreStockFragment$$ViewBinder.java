/*
 * Binds the views of a SearchStoreStockFragment layout to its fields and sends clicks on the back,
 * clear and close views to the fragment's single onClick method. bind looks up each required view
 * by id in the source, casts it to the field's type and stores it in the target. unbind then nulls
 * every field that bind set, so it only makes sense after bind. The description string passed with
 * each lookup names the field or method and is used in the error raised when the layout lacks that
 * id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SearchStoreStockFragment$$ViewBinder<T extends SearchStoreStockFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // back_iv needs both a field and a click handler, so its description names both.
        view = (View) finder.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onClick'");
        target.backIv = finder.castView(view, R.id.back_iv, "field 'backIv'");
        // The debouncing listener collapses rapid repeated taps into one doClick call, so onClick
        // is not run twice for a double tap.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The input field gets no listener here; the fragment attaches its own text watcher and
        // input filter.
        view = (View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
        target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.edit_ll, "field 'editLl'");
        target.editLl = finder.castView(view, R.id.edit_ll, "field 'editLl'");
        view = (View) finder.findRequiredView(source, R.id.barcode_and_name, "field 'barcodeAndName'");
        target.barcodeAndName = finder.castView(view, R.id.barcode_and_name, "field 'barcodeAndName'");
        view = (View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
        target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
        view = (View) finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
        target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
        // stockSpace is held as a plain View, so it is stored without a cast.
        view = (View) finder.findRequiredView(source, R.id.stock_space, "field 'stockSpace'");
        target.stockSpace = view;
        view = (View) finder.findRequiredView(source, R.id.store_tv, "field 'storeTv'");
        target.storeTv = finder.castView(view, R.id.store_tv, "field 'storeTv'");
        view = (View) finder.findRequiredView(source, R.id.product_list, "field 'productList'");
        target.productList = finder.castView(view, R.id.product_list, "field 'productList'");
        // close_ib is bound only for its click and has no field, so unbind has nothing to clear
        // for it.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.backIv = null;
        target.inputEt = null;
        target.clearIb = null;
        target.editLl = null;
        target.barcodeAndName = null;
        target.priceTv = null;
        target.stockTv = null;
        target.stockSpace = null;
        target.storeTv = null;
        target.productList = null;
    }
}
