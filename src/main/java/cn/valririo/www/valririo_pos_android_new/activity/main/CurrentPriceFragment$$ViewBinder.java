/*
 * Connects the price-override fragment's fields to views in its inflated layout and routes their
 * clicks to its single handler. bind looks up each id in the given source, casts the view to the
 * field's type and stores it on the target. Six of the eight views also get a debouncing click
 * listener that forwards to target.onClick; the title and original-price text views get none.
 * unbind clears all eight fields, so the fragment must not touch them after its view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CurrentPriceFragment$$ViewBinder<T extends CurrentPriceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each findRequiredView call fails with an error naming
    // the quoted field if the layout lacks that id.
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // The debouncing wrapper ignores repeat clicks that land before it re-enables itself on a
    // later main-thread pass, so a double tap on close does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.original_subtotal_tv, "field 'originalPriceTv'");
    target.originalPriceTv = finder.castView(view, R.id.original_subtotal_tv, "field 'originalPriceTv'");
    view = finder.findRequiredView(source, R.id.current_price_et, "field 'currentPriceEt' and method 'onClick'");
    target.currentPriceEt = finder.castView(view, R.id.current_price_et, "field 'currentPriceEt'");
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
    view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl' and method 'onClick'");
    target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls every bound field. The fragment reaches this through ButterKnife.unbind in
   * onDestroyView, which is why its posted focus runnable checks currentPriceEt for null.
   */
  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.originalPriceTv = null;
    target.currentPriceEt = null;
    target.cancelBtn = null;
    target.okBtn = null;
    target.currentPriceLl = null;
    target.rootLl = null;
  }
}
