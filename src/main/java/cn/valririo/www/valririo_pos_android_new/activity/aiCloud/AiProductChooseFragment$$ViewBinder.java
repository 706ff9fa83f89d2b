/*
 * Finds the four views the product picker needs in the given source and stores them in the
 * target's fields. Clicks on the close icon and on the left panel are routed to the target's
 * onViewClicked. unbind nulls the same four fields so the fragment keeps no views after teardown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiProductChooseFragment$$ViewBinder<T extends AiProductChooseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field and method text when the layout lacks this id,
    // so a renamed id shows up at bind time rather than as a null field later.
    view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
    target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // fast double tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.categoryGv = finder.castView(finder.findRequiredView(source, R.id.category_gv, "field 'categoryGv'"), R.id.category_gv, "field 'categoryGv'");
    target.productGv = finder.castView(finder.findRequiredView(source, R.id.product_gv, "field 'productGv'"), R.id.product_gv, "field 'productGv'");
    view = finder.findRequiredView(source, R.id.left_ll, "field 'leftLl' and method 'onViewClicked'");
    target.leftLl = finder.castView(view, R.id.left_ll, "field 'leftLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.closeIv = null;
    target.categoryGv = null;
    target.productGv = null;
    target.leftLl = null;
  }
}
