/*
 * ButterKnife binder for AdapterBluetooth row holders: bind finds each of the three views by id in
 * the row, fails with the field name if one is missing, and casts it into the matching holder
 * field.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.bluetooth_printer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AdapterBluetooth$ViewHolder$$ViewBinder<T extends AdapterBluetooth.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
    target.iconIv = finder.castView(view, R.id.icon_iv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.select_iv, "field 'selectIv'");
    target.selectIv = finder.castView(view, R.id.select_iv, "field 'selectIv'");
  }

  /**
   * Clears the three references so the holder no longer points at the row's views.
   */
  @Override public void unbind(T target) {
    target.iconIv = null;
    target.nameTv = null;
    target.selectIv = null;
  }
}
