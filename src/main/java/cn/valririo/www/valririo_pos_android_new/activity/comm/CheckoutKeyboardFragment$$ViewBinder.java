/*
 * Connects the checkout keypad layout to a CheckoutKeyboardFragment: bind looks up each view by
 * id, casts it into the matching fragment field, and sends every key's click to the fragment's
 * single onClick, which tells keys apart by view id. bind must run before the fragment touches any
 * field, and unbind clears all twenty fields again. The long-press action on the delete key is not
 * set here; the fragment attaches it itself after binding.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Binder for the checkout keypad fragment. The target type is bounded by CheckoutKeyboardFragment,
 * so the direct field writes below need those fields to stay visible to this package.
 */
public class CheckoutKeyboardFragment$$ViewBinder<T extends CheckoutKeyboardFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Binds eighteen clickable keys, each with a listener, then two layouts that get fields only.
   * The views are looked up in order, so if one lookup throws, the fields assigned before it stay
   * set on the target.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source. The quoted text names the field
    // and method only so the error message can point at them.
    view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onClick'");
    target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
    // The debouncing listener drops a click that arrives before the previous click's re-enable
    // post has run, so two taps within the same frame send only one key. Each listener captures
    // the final target and forwards the clicked view so onClick can switch on its id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onClick'");
    target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onClick'");
    target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    // The double-zero key is bound as its own view and is dispatched like any digit key.
    view = finder.findRequiredView(source, R.id.num_00, "field 'num00' and method 'onClick'");
    target.num00 = finder.castView(view, R.id.num_00, "field 'num00'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onClick'");
    target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onClick'");
    target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onClick'");
    target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onClick'");
    target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onClick'");
    target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onClick'");
    target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onClick'");
    target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_dot, "field 'numDot' and method 'onClick'");
    target.numDot = finder.castView(view, R.id.num_dot, "field 'numDot'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    // The delete key is cast to whatever type the numDel field declares, an ImageButton rather
    // than a Button. A short tap goes through onClick here; the long press is wired separately in
    // the fragment.
    view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onClick'");
    target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    // OK goes through the same onClick dispatcher as the digits; the fragment changes its text and
    // enabled state when it locks or unlocks the keypad.
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    // The 50, 100 and 200 quick-amount keys are bound like the digits, and each sends its whole
    // amount as one key string.
    view = finder.findRequiredView(source, R.id.num_50, "field 'num50' and method 'onClick'");
    target.num50 = finder.castView(view, R.id.num_50, "field 'num50'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_100, "field 'num100' and method 'onClick'");
    target.num100 = finder.castView(view, R.id.num_100, "field 'num100'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_200, "field 'num200' and method 'onClick'");
    target.num200 = finder.castView(view, R.id.num_200, "field 'num200'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    // The remark key is the last view given a click listener.
    view = finder.findRequiredView(source, R.id.remark_btn, "field 'remarkBtn' and method 'onClick'");
    target.remarkBtn = finder.castView(view, R.id.remark_btn, "field 'remarkBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    // The two container layouts get no listener; the fragment only toggles their enabled state
    // when it locks or unlocks the keypad.
    view = finder.findRequiredView(source, R.id.keyboard_bg_ll, "field 'keyboardBg'");
    target.keyboardBg = finder.castView(view, R.id.keyboard_bg_ll, "field 'keyboardBg'");
    view = finder.findRequiredView(source, R.id.num_pad_ll, "field 'numPadLl'");
    target.numPadLl = finder.castView(view, R.id.num_pad_ll, "field 'numPadLl'");
  }

  /**
   * Sets every field bound above back to null, twenty in all, so the fragment no longer holds the
   * views after its view is destroyed. Any fragment method that touches these fields after this
   * call would hit null.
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
    target.num50 = null;
    target.num100 = null;
    target.num200 = null;
    target.remarkBtn = null;
    target.keyboardBg = null;
    target.numPadLl = null;
  }
}
