/*
 * Connects the views of a PopupChargeRuleGiftItems layout to the fragment's fields and routes its
 * button clicks to the fragment's onClick, as ButterKnife.bind requests. bind looks up each id in
 * the source view, and unbind clears the same fields again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupChargeRuleGiftItems$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.PopupChargeRuleGiftItems>
        implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, so the layout must contain every id listed
    // here.
    view = finder.findRequiredView(source, R.id.gift_lv, "field 'giftLv'");
    target.giftLv = finder.castView(view, R.id.gift_lv, "field 'giftLv'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    // Debouncing listeners drop a second click that arrives before the first has been handled, so
    // a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    // close_ib has only a click handler and no field, which is why unbind has nothing to clear for
    // it.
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
    target.giftLv = null;
    target.okBtn = null;
    target.rootRl = null;
  }
}
