/*
 * Connects the selector screen's four view fields to their layout IDs and routes close-button
 * clicks to the activity's onClick, then clears those fields on unbind. Each lookup is required,
 * so binding fails when the loaded layout lacks any of the IDs.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.card_read_type;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopSingleItemSelectorActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.setting.card_read_type.PopSingleItemSelectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // The debouncing listener ignores a click that arrives while a previous one is still being
    // handled, so a fast double tap on close calls onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick();
        }
      });
    // dv is kept as a plain View, so it needs no cast.
    target.dv = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    view = finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
    target.itemLs = finder.castView(view, R.id.item_ls, "field 'itemLs'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's references to the views once it is torn down.
    target.titleTv = null;
    target.closeIb = null;
    target.dv = null;
    target.itemLs = null;
  }
}
