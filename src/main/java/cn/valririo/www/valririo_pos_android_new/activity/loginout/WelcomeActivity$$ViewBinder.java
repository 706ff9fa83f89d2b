/*
 * Connects the welcome screen's layout to its activity: bind finds the three required views in
 * source, casts and stores them in the target's fields, and sends logo taps to the target's
 * onClick; unbind sets the same three fields to null so the activity no longer holds the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class WelcomeActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bg_iv, "field 'bgIv'");
    target.bgIv = finder.castView(view, R.id.bg_iv, "field 'bgIv'");
    view = finder.findRequiredView(source, R.id.logo_iv, "field 'logoIv' and method 'onClick'");
    target.logoIv = finder.castView(view, R.id.logo_iv, "field 'logoIv'");
    // The debouncing listener drops a tap that comes right after one it has just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.measure_left_v, "field 'measure_left_v'");
    target.measure_left_v = view;
  }

  @Override
  public void unbind(T target) {
    target.bgIv = null;
    target.logoIv = null;
    target.measure_left_v = null;
  }
}
