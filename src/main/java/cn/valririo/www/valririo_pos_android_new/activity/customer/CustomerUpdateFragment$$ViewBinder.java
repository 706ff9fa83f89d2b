/*
 * Binds the views of a CustomerUpdateFragment layout to its fields and sends their clicks to its
 * onClick. bind looks up each id through the ButterKnife Finder, which fails on a missing view,
 * and stores the view in the target field. For the back, help, ok and print-text views it also
 * attaches a DebouncingOnClickListener that forwards to target.onClick. unbind clears the same ten
 * fields so the fragment stops holding the released views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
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

public class CustomerUpdateFragment$$ViewBinder<T extends CustomerUpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only appears in the error raised when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // DebouncingOnClickListener drops a click that arrives right after another, in addition to the
    // fragment's own fast-click check.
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
    view = finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
    target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");
    view = finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
    // Kept as a plain View, so no cast is made.
    target.tittleDv = view;
    view = finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
    target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'");
    target.payMethodRv = finder.castView(view, R.id.pay_method_rv, "field 'payMethodRv'");
    // The ListView under pass_product_list is stored as upgradeList, the category list the
    // fragment fills and reads.
    view = finder.findRequiredView(source, R.id.pass_product_list, "field 'upgradeList'");
    target.upgradeList = finder.castView(view, R.id.pass_product_list, "field 'upgradeList'");
    view = finder.findRequiredView(source, R.id.pass_product_ll, "field 'rechargeRuleListLl'");
    target.rechargeRuleListLl = finder.castView(view, R.id.pass_product_ll, "field 'rechargeRuleListLl'");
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
    // Every field assigned in bind is nulled here; the fragment calls this through
    // ButterKnife.unbind in onDestroyView.
    target.backTv = null;
    target.helpTv = null;
    target.titleRl = null;
    target.tittleDv = null;
    target.printCb = null;
    target.okBtn = null;
    target.payMethodRv = null;
    target.upgradeList = null;
    target.rechargeRuleListLl = null;
    target.printTv = null;
  }
}
