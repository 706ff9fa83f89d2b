/*
 * Attaches the settings screen's views to a SettingActivity instance. bind looks up each view by
 * id and stores it, cast, in the matching target field. For the back, help, return and Bluetooth
 * views it also installs a click listener that forwards to target.onClick. unbind clears the same
 * eight fields so the activity stops holding the views. bind has to run after the activity's
 * layout is set, because every lookup requires its view to exist.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SettingActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what the lookup reports in its error if the id is absent from the
    // layout; a required view never comes back as null.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // The debouncing listener ignores a click that follows too closely on the previous one, so a
    // quick double tap does not run onClick twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are only looked up and stored in their fields.
    view = finder.findRequiredView(source, R.id.menu_list, "field 'menuList'");
    target.menuList = finder.castView(view, R.id.menu_list, "field 'menuList'");
    view = finder.findRequiredView(source, R.id.menu_ll, "field 'menuLl'");
    target.menuLl = finder.castView(view, R.id.menu_ll, "field 'menuLl'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.return_tv, "field 'returnTv' and method 'onClick'");
    target.returnTv = finder.castView(view, R.id.return_tv, "field 'returnTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bluetooth_tv, "field 'bluetoothEnter' and method 'onClick'");
    target.bluetoothEnter = finder.castView(view, R.id.bluetooth_tv, "field 'bluetoothEnter'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields set in bind are cleared; the listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.backTv = null;
    target.menuList = null;
    target.menuLl = null;
    target.titleTv = null;
    target.helpTv = null;
    target.contentLl = null;
    target.returnTv = null;
    target.bluetoothEnter = null;
  }
}
