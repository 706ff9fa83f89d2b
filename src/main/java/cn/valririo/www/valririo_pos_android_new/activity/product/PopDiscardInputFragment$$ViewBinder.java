/*
 * Wires the discard-input fragment's views with ButterKnife. bind looks up each required view by
 * id in source, casts it and stores it in the matching field of target. It also attaches debounced
 * click listeners to the close button and to the discard and reason rows, and all three forward to
 * target.onClick. unbind only nulls the stored fields.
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

public class PopDiscardInputFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.PopDiscardInputFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // The debouncing listener drops repeat taps that arrive before the current click has been
    // handled, so onClick runs once per tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.discard_tv, "field 'discardTv'");
    target.discardTv = finder.castView(view, R.id.discard_tv, "field 'discardTv'");
    view = finder.findRequiredView(source, R.id.discard_ll, "field 'discardLl' and method 'onClick'");
    target.discardLl = finder.castView(view, R.id.discard_ll, "field 'discardLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.reason_tv, "field 'reasonTv'");
    target.reasonTv = finder.castView(view, R.id.reason_tv, "field 'reasonTv'");
    view = finder.findRequiredView(source, R.id.reason_ll, "field 'reasonLl' and method 'onClick'");
    target.reasonLl = finder.castView(view, R.id.reason_ll, "field 'reasonLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.reason_dv, "field 'reasonDv'");
    // The divider is kept as a plain View, so no cast is needed.
    target.reasonDv = view;
    view = finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'");
    target.keyboardLl = finder.castView(view, R.id.keyboard_ll, "field 'keyboardLl'");
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.nameTv = null;
    target.closeIb = null;
    target.discardTv = null;
    target.discardLl = null;
    target.reasonTv = null;
    target.reasonLl = null;
    target.reasonDv = null;
    target.keyboardLl = null;
  }
}
