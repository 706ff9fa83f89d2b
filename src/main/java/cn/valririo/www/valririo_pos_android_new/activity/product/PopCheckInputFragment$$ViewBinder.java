/*
 * Binds the views of PopCheckInputFragment's layout to its fields and forwards clicks on four of
 * them to its onClick. bind looks up each required view by id in the source, casts it to the
 * field's type and stores it on the target. For the close, current-stock, unit and root views it
 * also attaches a debouncing listener that calls target.onClick(v). unbind undoes bind by clearing
 * the same ten fields, so it is meant to follow a bind on the same target.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopCheckInputFragment$$ViewBinder<T extends PopCheckInputFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup; the description string passed with each id names the field
    // (and method) that ButterKnife reports if that id is missing from the layout.
    View view;
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // The debouncing listener collapses rapid repeated taps into one onClick call, so a double tap
    // on close does not trigger back handling twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The id qty_tv is bound to the field currentStockTv; id and field name differ, so search by
    // id when changing the layout.
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'currentStockTv'");
    target.currentStockTv = finder.castView(view, R.id.qty_tv, "field 'currentStockTv'");
    view = finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl' and method 'onClick'");
    target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The id text_tv feeds the field unitTv; the unit popup rows use the same id inside a
    // different layout.
    view = finder.findRequiredView(source, R.id.text_tv, "field 'unitTv'");
    target.unitTv = finder.castView(view, R.id.text_tv, "field 'unitTv'");
    view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
    target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // dv is stored as a plain View with no cast, because the fragment only toggles its visibility.
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    view = finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'");
    target.keyboardLl = finder.castView(view, R.id.keyboard_ll, "field 'keyboardLl'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Each field set in bind is nulled here so the fragment stops holding references to the
   * destroyed view tree.
   */
  @Override
  public void unbind(T target) {
    target.originalStockTv = null;
    target.closeIb = null;
    target.currentStockTv = null;
    target.currentStockLl = null;
    target.unitTv = null;
    target.unitLl = null;
    target.nameTv = null;
    target.dv = null;
    target.keyboardLl = null;
    target.rootLl = null;
  }
}
