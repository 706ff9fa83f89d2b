/*
 * Wires the views of an inflated VerificationFragment layout into the fragment's package-visible
 * fields and sends the clicks of its tappable views to the single handler onViewClicked. bind uses
 * the ButterKnife Finder to look up each id in source, casts the view to the field's declared type
 * and stores it on target, then attaches a debouncing listener to each clickable id. unbind later
 * nulls the same fields. bind must run after the layout exists and before the fragment touches any
 * bound field, and unbind drops the view references once the fragment's view is gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Generic over T so a subclass of VerificationFragment can reuse this binder; every field and the
 * click handler it touches are declared in VerificationFragment.
 */
public class VerificationFragment$$ViewBinder<T extends VerificationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs top to bottom with no early exit. If a lookup or cast throws, the exception escapes and
   * any field after that point stays unassigned.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup, and each block overwrites it, so a listener is
    // always attached to the view that was just found.
    View view;
    // findRequiredView throws if the id is not in source. The quoted description names the field
    // and handler and appears only in that error message.
    view = finder.findRequiredView(source, R.id.barcodeView, "field 'barcodeView'");
    // castView turns the found View into the field's declared type, a CompoundBarcodeView here. It
    // fails with the same description if the layout holds a different kind of view.
    target.barcodeView = finder.castView(view, R.id.barcodeView, "field 'barcodeView'");
    view = finder.findRequiredView(source, R.id.change_camera_ll, "field 'changeCameraLl' and method 'onViewClicked'");
    target.changeCameraLl = finder.castView(view, R.id.change_camera_ll, "field 'changeCameraLl'");
    // Each clickable view gets its own anonymous DebouncingOnClickListener. ButterKnife's
    // debouncing ignores clicks that arrive before the previous click's re-enable has run on the
    // main thread, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed through unchanged. onViewClicked tells the controls apart by
        // id, so every listener in this method can make the same call.
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.light_tv, "field 'lightTv' and method 'onViewClicked'");
    target.lightTv = finder.castView(view, R.id.light_tv, "field 'lightTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Layout containers like this one are bound without a listener because onViewClicked does not
    // list their ids.
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.qr_ll, "field 'qrLL'");
    target.qrLL = finder.castView(view, R.id.qr_ll, "field 'qrLL'");
    view = finder.findRequiredView(source, R.id.tuangou_tv, "field 'tuangouTv' and method 'onViewClicked'");
    target.tuangouTv = finder.castView(view, R.id.tuangou_tv, "field 'tuangouTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.web_order_tv, "field 'webOrderTv' and method 'onViewClicked'");
    target.webOrderTv = finder.castView(view, R.id.web_order_tv, "field 'webOrderTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.close_tv, "field 'closeTv' and method 'onViewClicked'");
    target.closeTv = finder.castView(view, R.id.close_tv, "field 'closeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.hand_input_tv, "field 'handInputTv' and method 'onViewClicked'");
    target.handInputTv = finder.castView(view, R.id.hand_input_tv, "field 'handInputTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.scan_ll, "field 'scanLl'");
    target.scanLl = finder.castView(view, R.id.scan_ll, "field 'scanLl'");
    // The text field gets no click listener here. Its input comes from the keypad buttons bound
    // below and from the key listener the fragment installs itself.
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.scan_iv, "field 'scanIv' and method 'onViewClicked'");
    target.scanIv = finder.castView(view, R.id.scan_iv, "field 'scanIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.system_keyboard_btn, "field 'systemKeyboardBtn' and method 'onViewClicked'");
    target.systemKeyboardBtn = finder.castView(view, R.id.system_keyboard_btn, "field 'systemKeyboardBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
    target.systemKeyboardLl = finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
    // The keypad buttons are bound column by column: 1, 4, 7, 00, then 2, 5, 8, 0, and so on. The
    // order does not matter, since each block writes only its own field and forwards its own id.
    view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onViewClicked'");
    target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onViewClicked'");
    target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onViewClicked'");
    target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_00, "field 'num00' and method 'onViewClicked'");
    target.num00 = finder.castView(view, R.id.num_00, "field 'num00'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onViewClicked'");
    target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onViewClicked'");
    target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onViewClicked'");
    target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onViewClicked'");
    target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onViewClicked'");
    target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onViewClicked'");
    target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onViewClicked'");
    target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.num_dot, "field 'numDot' and method 'onViewClicked'");
    target.numDot = finder.castView(view, R.id.num_dot, "field 'numDot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // numDel is cast to an ImageButton, unlike the digit Buttons, to match the field type declared
    // in the fragment.
    view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onViewClicked'");
    target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // handInputLl and scanLl are the two panes that clicks on hand_input_tv and scan_iv show and
    // hide.
    view = finder.findRequiredView(source, R.id.hand_input_ll, "field 'handInputLl'");
    target.handInputLl = finder.castView(view, R.id.hand_input_ll, "field 'handInputLl'");
    // noCameraTv has no listener; the fragment only changes its visibility, based on the camera
    // count.
    view = finder.findRequiredView(source, R.id.no_camera_tv, "field 'noCameraTv'");
    target.noCameraTv = finder.castView(view, R.id.no_camera_tv, "field 'noCameraTv'");
    // help_tv is the last clickable control bound; onViewClicked answers its id by opening the
    // settings dialog.
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onViewClicked'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Clears every field that bind assigned, in the same order, so the fragment keeps no views after
   * its view is destroyed. The click listeners stay on the views and are not removed here.
   */
  @Override
  public void unbind(T target) {
    // From here on these fields are null. Fragment code that runs later must null-check keywordEt
    // or barcodeView before use, as the keyboard close callback and ScanResumeHandler do.
    target.barcodeView = null;
    target.changeCameraLl = null;
    target.lightTv = null;
    target.contentLl = null;
    target.qrLL = null;
    target.tuangouTv = null;
    target.webOrderTv = null;
    target.closeTv = null;
    target.handInputTv = null;
    target.scanLl = null;
    target.keywordEt = null;
    target.clearIv = null;
    target.scanIv = null;
    target.systemKeyboardBtn = null;
    target.systemKeyboardLl = null;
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
    target.handInputLl = null;
    target.noCameraTv = null;
    target.helpTv = null;
  }
}
