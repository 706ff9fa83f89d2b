/*
 * Binds the success screen's two containers to SelfSaleSuccessFragment and sends a debounced click
 * on either one to its onViewClicked, where both ids close the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SelfSaleSuccessFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout.SelfSaleSuccessFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Both views come from the same source, so a tap on either lands in one handler. Rapid taps
   * spread across the two share a single debounce guard.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onViewClicked'");
    target.contentRl = finder.castView(view, R.id.content_rl, "field 'contentRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl' and method 'onViewClicked'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only clears the two fields; the click listeners remain on the views.
   */
  @Override
  public void unbind(T target) {
    target.contentRl = null;
    target.contentLl = null;
  }
}
