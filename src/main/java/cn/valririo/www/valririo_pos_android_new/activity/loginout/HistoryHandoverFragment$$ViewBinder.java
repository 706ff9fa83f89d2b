/*
 * Lets ButterKnife fill the history-handover fragment's view fields and click handling. bind looks
 * up each required view by resource id and casts it into the matching field of the target. Clicks
 * on the fetch, cancel, print and close views all go to the target's single onClick, which tells
 * them apart by view id. unbind clears the same seven fields, so the fragment holds no views after
 * its view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HistoryHandoverFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.loginout.HistoryHandoverFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. findRequiredView fails with an exception
    // carrying the quoted description if the layout lacks the id.
    View view;
    view = finder.findRequiredView(source, R.id.cashier_et, "field 'cashierEt'");
    target.cashierEt = finder.castView(view, R.id.cashier_et, "field 'cashierEt'");
    view = finder.findRequiredView(source, R.id.password_et, "field 'passwordEt'");
    target.passwordEt = finder.castView(view, R.id.password_et, "field 'passwordEt'");
    view = finder.findRequiredView(source, R.id.get_btn, "field 'getBtn' and method 'onClick'");
    target.getBtn = finder.castView(view, R.id.get_btn, "field 'getBtn'");
    // DebouncingOnClickListener ignores further clicks until the main thread's next pass, so a
    // quick double tap on fetch does not run the query twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.handover_list, "field 'handoverList'");
    target.handoverList = finder.castView(view, R.id.handover_list, "field 'handoverList'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
    target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    // The close button is looked up only to attach its click listener; it has no field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // These are exactly the fields set in bind; nulling them lets the destroyed view hierarchy be
    // released while the fragment instance lives on.
    target.cashierEt = null;
    target.passwordEt = null;
    target.getBtn = null;
    target.handoverList = null;
    target.cancelBtn = null;
    target.printBtn = null;
    target.rootRl = null;
  }
}
