/*
 * Connects the label-count screen's layout to its fields. bind finds each required view by id,
 * casts it into the matching field, and gives six of them debounced listeners that forward taps to
 * onClick. unbind clears all eight fields afterwards.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupLabelPrintNumActivity$$ViewBinder<T extends PopupLabelPrintNumActivity>
        implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, using the quoted text to name
    // the field and method that needed the view.
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two mode options are clickable so that onClick can flip their activated states.
    view = finder.findRequiredView(source, R.id.flow_in_num_tv, "field 'flowInNumTv' and method 'onClick'");
    target.flowInNumTv = finder.castView(view, R.id.flow_in_num_tv, "field 'flowInNumTv'");
    // Each listener is a DebouncingOnClickListener, which ignores rapid repeat taps. Every
    // listener calls the single onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.total_num_tv, "field 'totalNumTv' and method 'onClick'");
    target.totalNumTv = finder.castView(view, R.id.total_num_tv, "field 'totalNumTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tv_num is both the displayed count and the trigger that opens the number keypad.
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum' and method 'onClick'");
    target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
    target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // remark_ll and root_ll are bound as fields only, with no click handling.
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the activity's views once it is destroyed.
    target.closeIb = null;
    target.flowInNumTv = null;
    target.totalNumTv = null;
    target.tvNum = null;
    target.cancelBtn = null;
    target.nextBtn = null;
    target.remarkLl = null;
    target.rootLl = null;
  }
}
