/*
 * Wires the table-selection screen's views for ButterKnife. bind finds the area list and table
 * grid by id, casts them into the target's fields, and attaches a debounced click listener to the
 * back control that forwards to the target's onClick. unbind clears the two view fields so the
 * target stops holding them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HangTableSelectActivity$$ViewBinder<T extends HangTableSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_ls, "field 'areaList'");
    target.areaList = (ListView) finder.castView(view, R.id.order_ls, "field 'areaList'");
    view = finder.findRequiredView(source, R.id.hang_table_gv, "field 'hangTableGv'");
    target.hangTableGv = (GridView) finder.castView(view, R.id.hang_table_gv, "field 'hangTableGv'");
    // The back control is looked up only to attach the listener; no field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.back_tv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.areaList = null;
    target.hangTableGv = null;
  }
}
