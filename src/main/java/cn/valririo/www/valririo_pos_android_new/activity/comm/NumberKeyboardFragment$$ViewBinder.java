/*
 * Connects NumberKeyboardFragment's annotated fields to the views of its inflated layout and
 * routes their clicks to its onClick. bind looks up each id with findRequiredView and casts the
 * view into the matching field. For the fifteen key buttons it also sets a
 * DebouncingOnClickListener that forwards the clicked view to target.onClick; the systemKeyboardLl
 * layout is bound without a listener. unbind nulls all sixteen fields; the fragment's
 * onDestroyView reaches it through ButterKnife.unbind. Field names and ids here must match the
 * @Bind and @OnClick annotations on the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The fragment's fields are package-private, so this binder must live in the same package to
 * assign them.
 */
public class NumberKeyboardFragment$$ViewBinder<T extends NumberKeyboardFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the fragment's root view. Each description string goes into the exception
   * findRequiredView raises when an id is missing from the layout, so such a layout fails at bind
   * time rather than on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onClick'");
    target.num1 = (Button) finder.castView(view, R.id.num_1, "field 'num1'");
    // ButterKnife's debouncing listener ignores further clicks on any debounced view until the
    // main thread re-enables clicks after the first one. A rapid double tap therefore yields one
    // onClick and one InputEvent.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onClick'");
    target.num4 = (Button) finder.castView(view, R.id.num_4, "field 'num4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onClick'");
    target.num7 = (Button) finder.castView(view, R.id.num_7, "field 'num7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Binding order has no effect, since each id is resolved on its own.
    view = (View) finder.findRequiredView(source, R.id.num_00, "field 'num00' and method 'onClick'");
    target.num00 = (Button) finder.castView(view, R.id.num_00, "field 'num00'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onClick'");
    target.num2 = (Button) finder.castView(view, R.id.num_2, "field 'num2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onClick'");
    target.num5 = (Button) finder.castView(view, R.id.num_5, "field 'num5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onClick'");
    target.num8 = (Button) finder.castView(view, R.id.num_8, "field 'num8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onClick'");
    target.num0 = (Button) finder.castView(view, R.id.num_0, "field 'num0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onClick'");
    target.num3 = (Button) finder.castView(view, R.id.num_3, "field 'num3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onClick'");
    target.num6 = (Button) finder.castView(view, R.id.num_6, "field 'num6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onClick'");
    target.num9 = (Button) finder.castView(view, R.id.num_9, "field 'num9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_dot, "field 'numDot' and method 'onClick'");
    target.numDot = (Button) finder.castView(view, R.id.num_dot, "field 'numDot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onClick'");
    // The delete key is cast to ImageButton, so the layout view with this id must be an
    // ImageButton or castView fails.
    target.numDel = (ImageButton) finder.castView(view, R.id.num_del, "field 'numDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Forwards to onClick like the keys, which emits "SYSTEM_KEYBOARD".
    view = (View) finder.findRequiredView(source, R.id.system_keyboard_btn, "field 'systemKeyboardBtn' and method 'onClick'");
    target.systemKeyboardBtn = (Button) finder.castView(view, R.id.system_keyboard_btn, "field 'systemKeyboardBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a container: it gets no listener, and onCreateView shows or hides it from the
    // showSystemKeyboard argument.
    view = (View) finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
    target.systemKeyboardLl = (LinearLayout) finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
  }

  /**
   * Nulls each field bound above so the fragment stops referencing the destroyed views.
   */
  @Override public void unbind(T target) {
    target.num1 = null;
    target.num4 = null;
    target.num7 = null;
    target.num00 = null;
    target.num2 = null;
    target.num5 = null;
    target.num8 = null;
    target.num0 = null;
    target.num3 = null;
    target.num6 = null;
    target.num9 = null;
    target.numDot = null;
    target.numDel = null;
    target.okBtn = null;
    target.systemKeyboardBtn = null;
    target.systemKeyboardLl = null;
  }
}
