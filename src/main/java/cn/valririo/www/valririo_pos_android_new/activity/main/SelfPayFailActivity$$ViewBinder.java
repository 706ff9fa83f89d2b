/*
 * Wires the payment-failure screen's views into its fields and sends clicks on the retry and back
 * texts to onViewClicked, clearing the fields on unbind. Each id is looked up with
 * findRequiredView, which throws when the layout lacks it, and cast to the field's type. Clicks go
 * through ButterKnife's debouncing listener, which ignores a repeat click that arrives before the
 * first has been handled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SelfPayFailActivity$$ViewBinder<T extends SelfPayFailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'");
    target.saleLs = finder.castView(view, R.id.sale_ls, "field 'saleLs'");
    view = finder.findRequiredView(source, R.id.retry_tv, "field 'retryTv' and method 'onViewClicked'");
    target.retryTv = finder.castView(view, R.id.retry_tv, "field 'retryTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Retry and back share one handler, which tells them apart by view id.
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.content_rl, "field 'contentRl'");
    target.contentRl = finder.castView(view, R.id.content_rl, "field 'contentRl'");
  }

  @Override
  public void unbind(T target) {
    target.saleLs = null;
    target.retryTv = null;
    target.backTv = null;
    target.contentLl = null;
    target.contentRl = null;
  }
}
