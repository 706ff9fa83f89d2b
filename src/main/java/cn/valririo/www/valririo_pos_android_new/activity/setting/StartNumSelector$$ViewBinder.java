/*
 * Attaches the fragment's list view, found by the id list, to StartNumSelector.list; the lookup
 * fails if the layout lacks it, and unbind clears the field again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class StartNumSelector$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.setting.StartNumSelector> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
