/*
 * Binds five views of the main screen layout to the activity's fields: the content container, the
 * background image, two percent views and a progress row. If any id is absent, the binding fails
 * with the quoted field name. unbind clears all five fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.content_ll, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.bg_iv, "field 'bgIv'");
    target.bgIv = finder.castView(view, R.id.bg_iv, "field 'bgIv'");
    view = finder.findRequiredView(source, R.id.percent_tv, "field 'percentTv'");
    target.percentTv = finder.castView(view, R.id.percent_tv, "field 'percentTv'");
    view = finder.findRequiredView(source, R.id.ll_progress, "field 'llProgress'");
    target.llProgress = finder.castView(view, R.id.ll_progress, "field 'llProgress'");
    view = finder.findRequiredView(source, R.id.percent, "field 'percent'");
    target.percent = finder.castView(view, R.id.percent, "field 'percent'");
  }

  /**
   * After this call the five fields are null, so any code that runs later must check them before
   * use.
   */
  @Override
  public void unbind(T target) {
    target.contentLayout = null;
    target.bgIv = null;
    target.percentTv = null;
    target.llProgress = null;
    target.percent = null;
  }
}
