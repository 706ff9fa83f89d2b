/*
 * Connects the add-category popup's views to the fragment's fields and sends their clicks to the
 * fragment's single onClick handler. bind looks up each view in source by id and casts it into the
 * matching field on target. For the five clickable ids, bind also attaches a
 * DebouncingOnClickListener that forwards the click to target.onClick. unbind clears the six view
 * fields. bind has to run before the fragment reads any of those fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupAddCategoryFragment$$ViewBinder<T extends PopupAddCategoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source; the quoted text names the field
    // or method in that failure message.
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    view = finder.findRequiredView(source, R.id.add_ll, "field 'addLl' and method 'onClick'");
    target.addLl = finder.castView(view, R.id.add_ll, "field 'addLl'");
    // The debouncing listener ignores further clicks until it re-enables itself, so a fast double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
    view = finder.findRequiredView(source, R.id.quick_add_pl, "field 'quickAddPl'");
    target.quickAddPl = finder.castView(view, R.id.quick_add_pl, "field 'quickAddPl'");
    view = finder.findRequiredView(source, R.id.quick_add_ll, "field 'quickAddLl'");
    target.quickAddLl = finder.castView(view, R.id.quick_add_ll, "field 'quickAddLl'");
    view = finder.findRequiredView(source, R.id.quick_add_btn, "field 'quickAddBtn' and method 'onClick'");
    target.quickAddBtn = finder.castView(view, R.id.quick_add_btn, "field 'quickAddBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // close_ib, cancel_btn and ok_btn have no field on target; only a listener is attached, and
    // onClick tells them apart by view id.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the six fields are cleared; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.inputEt = null;
    target.addLl = null;
    target.ctgLs = null;
    target.quickAddPl = null;
    target.quickAddLl = null;
    target.quickAddBtn = null;
  }
}
