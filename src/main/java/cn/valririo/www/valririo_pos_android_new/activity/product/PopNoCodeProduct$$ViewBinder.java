/*
 * Connects the no-code product dialog to its layout: four view fields are found and cast by id,
 * and clicks on both the root layout and the close button go to the fragment's onClick through
 * debouncing listeners, while unbind nulls the four fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopNoCodeProduct$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.PopNoCodeProduct>
  implements ButterKnife.ViewBinder<T>{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the rootLl field and its click listener; PopNoCodeProduct turns that
    // click into an Enter key for the keyboard.
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl'");
    target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
    view = finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'");
    target.keyboardLl = finder.castView(view, R.id.keyboard_ll, "field 'keyboardLl'");
    // close_ib has only a click route and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rootLl = null;
    target.priceTv = null;
    target.currentStockLl = null;
    target.keyboardLl = null;
  }
}
