/*
 * Connects the product search dialog's views to the fields of ProductSelectFragment, and releases
 * them again. bind looks up each required view by id and casts it to the field's type. For the
 * close and clear buttons it also installs a click listener that forwards to target.onClick.
 * unbind nulls the same seven fields, so the fragment stops holding views from a layout that is
 * gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ProductSelectFragment$$ViewBinder<T extends ProductSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field, and any method, in the error raised when source has
    // no view with this id.
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.barcode_and_name, "field 'barcodeAndName'");
    target.barcodeAndName = finder.castView(view, R.id.barcode_and_name, "field 'barcodeAndName'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // Debounced, so a burst of rapid taps reaches onClick only once rather than posting the close
    // event several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
    target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.product_list, "field 'productList'");
    target.productList = finder.castView(view, R.id.product_list, "field 'productList'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
  }

  @Override
  public void unbind(T target) {
    // Reached through ButterKnife.unbind in ProductSelectFragment.onDestroyView. It runs after the
    // keyboard has been hidden through inputEt.
    target.barcodeTv = null;
    target.barcodeAndName = null;
    target.closeIb = null;
    target.inputEt = null;
    target.clearIb = null;
    target.productList = null;
    target.rootRl = null;
  }
}
