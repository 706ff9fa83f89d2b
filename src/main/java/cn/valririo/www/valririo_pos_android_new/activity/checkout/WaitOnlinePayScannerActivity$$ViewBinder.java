/*
 * Connects WaitOnlinePayScannerActivity's seven annotated view fields to their views by resource
 * id, and sends clicks on the close and scan-mode views to the activity's onClick. Because every
 * lookup is required, bind must run after the layout is set. unbind clears the same seven fields
 * so the activity keeps no view references.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class WaitOnlinePayScannerActivity$$ViewBinder<T extends WaitOnlinePayScannerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from source, so a
    // layout missing any of these ids stops binding.
    view = finder.findRequiredView(source, R.id.hint_tv, "field 'hintTv'");
    target.hintTv = finder.castView(view, R.id.hint_tv, "field 'hintTv'");
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    view = finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'");
    target.keyboardLl = finder.castView(view, R.id.keyboard_ll, "field 'keyboardLl'");
    view = finder.findRequiredView(source, R.id.close_ll, "field 'closeLl' and method 'onClick'");
    target.closeLl = finder.castView(view, R.id.close_ll, "field 'closeLl'");
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.scan_mode_ib, "field 'scanModeIb' and method 'onClick'");
    target.scanModeIb = finder.castView(view, R.id.scan_mode_ib, "field 'scanModeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.camera_ll, "field 'cameraLl'");
    target.cameraLl = finder.castView(view, R.id.camera_ll, "field 'cameraLl'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind set. The click listeners on closeLl and scanModeIb stay
    // attached to their views.
    target.hintTv = null;
    target.inputEt = null;
    target.keyboardLl = null;
    target.closeLl = null;
    target.rootRl = null;
    target.scanModeIb = null;
    target.cameraLl = null;
  }
}
