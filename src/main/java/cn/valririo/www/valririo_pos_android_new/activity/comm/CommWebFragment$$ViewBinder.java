/*
 * Looks up the progress bar and web view by id, stores them in the fragment's fields, and clears
 * them in unbind; a missing id makes bind throw.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CommWebFragment$$ViewBinder<T extends CommWebFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pb_main, "field 'pbMain'");
    target.pbMain = finder.castView(view, R.id.pb_main, "field 'pbMain'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
  }

  /**
   * After this call both fields are null, so the WebView callbacks must not touch pbMain.
   */
  @Override public void unbind(T target) {
    target.pbMain = null;
    target.webview = null;
  }
}
