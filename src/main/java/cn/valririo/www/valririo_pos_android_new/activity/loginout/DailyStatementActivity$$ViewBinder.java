/*
 * Connects DailyStatementActivity's layout to its fields. bind looks up each required view by id
 * in the source, casts it into the matching field of the target, and gives the seven clickable
 * views a listener that forwards the click to target.onClick, where a single switch on the view id
 * handles them all. unbind clears the same twelve fields. bind must run before the activity
 * touches any of these fields, and onCreate does this through ButterKnife.bind(this).
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

public class DailyStatementActivity$$ViewBinder<T extends DailyStatementActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field and method when the id is
    // absent from the layout. A renamed id therefore shows up at bind time, not later as a null
    // field.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // DebouncingOnClickListener drops further clicks until the current one has been dispatched, so
    // rapid taps reach onClick once. Every clickable view below uses the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.start_datetime_tv, "field 'startDatetimeTv' and method 'onClick'");
    target.startDatetimeTv = finder.castView(view, R.id.start_datetime_tv, "field 'startDatetimeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.end_datetime_tv, "field 'endDatetimeTv' and method 'onClick'");
    target.endDatetimeTv = finder.castView(view, R.id.end_datetime_tv, "field 'endDatetimeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn' and method 'onClick'");
    target.searchBtn = finder.castView(view, R.id.search_btn, "field 'searchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
    target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");
    // tittleDv is stored as a plain View, so no cast step is needed.
    target.tittleDv = finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
    target.listView = finder.castView(finder.findRequiredView(source, R.id.list_view, "field 'listView'"), R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.commit_btn, "field 'commitBtn' and method 'onClick'");
    target.commitBtn = finder.castView(view, R.id.commit_btn, "field 'commitBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
    target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
    // radioButton gets no listener here. Its checked state is toggled through printTv's click and
    // read when a commit succeeds.
    view = finder.findRequiredView(source, R.id.radio_button, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.radio_button, "field 'radioButton'");
    view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
    target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // After unbind, any access to these fields sees null instead of a view held by the activity.
    target.backTv = null;
    target.helpTv = null;
    target.startDatetimeTv = null;
    target.endDatetimeTv = null;
    target.searchBtn = null;
    target.titleRl = null;
    target.tittleDv = null;
    target.listView = null;
    target.commitBtn = null;
    target.bottomLl = null;
    target.radioButton = null;
    target.printTv = null;
  }
}
