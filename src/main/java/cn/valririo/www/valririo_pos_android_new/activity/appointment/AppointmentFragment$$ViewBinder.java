/*
 * Binds the views of the appointment layout to the fields of an AppointmentFragment by resource id
 * and clears those fields again on unbind. Five of the bound views (back, input, clear, day row
 * and date picker label) get a click listener that forwards the click to target.onViewClicked,
 * which tells them apart by view id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.activity.appointment.panellistlibrary.PanelListLayout;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AppointmentFragment$$ViewBinder<T extends AppointmentFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this field and method if the layout lacks the
    // id, so every id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt' and method 'onViewClicked'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onViewClicked'");
    target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // inputLl, idLvContent and plRoot are only assigned to fields and get no click listener.
    view = finder.findRequiredView(source, R.id.input_ll, "field 'inputLl'");
    target.inputLl = finder.castView(view, R.id.input_ll, "field 'inputLl'");
    view = finder.findRequiredView(source, R.id.day_ll, "field 'dayLl' and method 'onViewClicked'");
    target.dayLl = finder.castView(view, R.id.day_ll, "field 'dayLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.day_select_tv, "field 'daySelectTv' and method 'onViewClicked'");
    target.daySelectTv = finder.castView(view, R.id.day_select_tv, "field 'daySelectTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_content, "field 'idLvContent'");
    target.idLvContent = finder.castView(view, R.id.lv_content, "field 'idLvContent'");
    view = finder.findRequiredView(source, R.id.pl_root, "field 'plRoot'");
    target.plRoot = finder.castView(view, R.id.pl_root, "field 'plRoot'");
  }

  @Override
  public void unbind(T target) {
    // Each field bound above is set back to null so the fragment stops holding the views; any use
    // of these fields after unbind sees null.
    target.backTv = null;
    target.inputEt = null;
    target.clearIb = null;
    target.inputLl = null;
    target.dayLl = null;
    target.daySelectTv = null;
    target.idLvContent = null;
    target.plRoot = null;
  }
}
