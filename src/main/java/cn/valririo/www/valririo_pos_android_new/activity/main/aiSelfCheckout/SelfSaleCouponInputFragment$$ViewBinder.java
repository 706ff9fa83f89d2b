/*
 * Connects SelfSaleCouponInputFragment's fields to the views in its dialog layout and routes
 * keypad, close and confirm taps to the fragment's onViewClicked. Each view is looked up as a
 * required view, cast to the field's type and stored on the target. Fourteen of the fifteen views
 * get a DebouncingOnClickListener; the coupon EditText is only stored. unbind clears the same
 * fifteen fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SelfSaleCouponInputFragment$$ViewBinder<T extends SelfSaleCouponInputFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this field and method if close_iv is not in the
    // layout, so every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
    target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
    // A tap on close_iv reaches onViewClicked, which dismisses the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The code field gets no click listener; the fragment installs its touch handling in
    // onCreateDialog.
    target.couponCodeEt = finder.castView(finder.findRequiredView(source, R.id.couponcode_et, "field 'couponCodeEt'"), R.id.couponcode_et, "field 'couponCodeEt'");
    // Digit keys follow in keypad order 7-8-9, 4-5-6, 1-2-3. Each tap reaches onViewClicked, which
    // appends that digit, so 7 on an empty buffer gives "7".
    view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onViewClicked'");
    target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The view variable is reused for each key, so each listener attaches to the view looked up
    // just before it.
    view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onViewClicked'");
    target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onViewClicked'");
    target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onViewClicked'");
    target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onViewClicked'");
    target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onViewClicked'");
    target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onViewClicked'");
    target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onViewClicked'");
    target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onViewClicked'");
    target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // num_clear sits between the digit rows and 0; its tap empties both the buffer and the field.
    view = finder.findRequiredView(source, R.id.num_clear, "field 'numClear' and method 'onViewClicked'");
    target.numClear = finder.castView(view, R.id.num_clear, "field 'numClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Zero is appended like any other digit, so leading zeros stay: 0 then 5 gives "05".
    view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onViewClicked'");
    target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // numDel is cast to its declared ImageButton type. Its tap removes only the last digit and
    // does nothing on an empty buffer.
    view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onViewClicked'");
    target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // confirm_tv's tap submits the buffer, or shows a hint toast when the buffer is empty.
    view = finder.findRequiredView(source, R.id.confirm_tv, "field 'confirmTv' and method 'onViewClicked'");
    target.confirmTv = finder.castView(view, R.id.confirm_tv, "field 'confirmTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls every field set in bind, so the fragment holds no view references until bind runs again.
   */
  @Override
  public void unbind(T target) {
    target.closeIv = null;
    target.couponCodeEt = null;
    target.num7 = null;
    target.num8 = null;
    target.num9 = null;
    target.num4 = null;
    target.num5 = null;
    target.num6 = null;
    target.num1 = null;
    target.num2 = null;
    target.num3 = null;
    target.numClear = null;
    target.num0 = null;
    target.numDel = null;
    target.confirmTv = null;
  }
}
