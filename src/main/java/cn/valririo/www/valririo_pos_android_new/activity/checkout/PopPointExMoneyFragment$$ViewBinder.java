/*
 * Connects the checkout points-exchange dialog's layout to its fragment. bind looks up seven views
 * by id in the source and stores each one in a package-visible field of the target. Clicks on five
 * of them are routed to the single target.onClick, which branches on the view id. unbind clears
 * the same seven fields so the fragment drops its view references once its view is gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopPointExMoneyFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.checkout.PopPointExMoneyFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // every id used here must exist in the inflated dialog.
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // DebouncingOnClickListener drops a click that comes right after another one, so a double tap
    // does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The point text and exchanged-money text get no listener; the fragment only reads and writes
    // their text.
    view = finder.findRequiredView(source, R.id.point_tv, "field 'pointTv'");
    target.pointTv = finder.castView(view, R.id.point_tv, "field 'pointTv'");
    view = finder.findRequiredView(source, R.id.point_ll, "field 'pointLl' and method 'onClick'");
    target.pointLl = finder.castView(view, R.id.point_ll, "field 'pointLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ex_money_tv, "field 'exMoneyTv'");
    target.exMoneyTv = finder.castView(view, R.id.ex_money_tv, "field 'exMoneyTv'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl' and method 'onClick'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.closeIb = null;
    target.pointTv = null;
    target.pointLl = null;
    target.exMoneyTv = null;
    target.cancelBtn = null;
    target.okBtn = null;
    target.rootRl = null;
  }
}
