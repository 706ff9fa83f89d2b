/*
 * Binds each view a PrepaidCardFragment needs to the matching field of that fragment, looking it
 * up by resource id. Nine of the views also get a click listener that forwards to the fragment's
 * single onClick(View). Every listener is a DebouncingOnClickListener, so each click on a bound
 * view goes through the same doClick into onClick. bind must run before the fragment touches any
 * of these fields, and unbind afterwards clears the field references again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.prepaidCard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type bound T lets the same binder fill a PrepaidCardFragment or any subclass, writing
 * straight into its package-visible fields.
 */
public class PrepaidCardFragment$$ViewBinder<T extends PrepaidCardFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView throws when a view is missing from source, and its description string names
   * the field and method in that error. castView converts the found view to the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is kept in a local because it is used twice: cast into the field, then given a
    // click listener.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are found and cast in one expression, since nothing else needs
    // the reference.
    target.titleRl = finder.castView(finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
    target.prepaidCardList = finder.castView(finder.findRequiredView(source, R.id.prepaid_card_list, "field 'prepaidCardList'"), R.id.prepaid_card_list, "field 'prepaidCardList'");
    target.prepaidCardLl = finder.castView(finder.findRequiredView(source, R.id.prepaid_card_ll, "field 'prepaidCardLl'"), R.id.prepaid_card_ll, "field 'prepaidCardLl'");
    // The field is declared as a plain View, so it is assigned without a castView call.
    target.rechargeRuleDv = finder.findRequiredView(source, R.id.recharge_rule_dv, "field 'rechargeRuleDv'");
    target.payMethodRv = finder.castView(finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'"), R.id.pay_method_rv, "field 'payMethodRv'");
    target.printCb = finder.castView(finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
    view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
    target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.guiderTv = finder.castView(finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
    view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
    target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.contentLl = finder.castView(finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.scan_mode_ib, "field 'scanModeIb' and method 'onClick'");
    target.scanModeIb = finder.castView(view, R.id.scan_mode_ib, "field 'scanModeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
    target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onClick'");
    target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn' and method 'onClick'");
    target.searchBtn = finder.castView(view, R.id.search_btn, "field 'searchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cardNumberTv = finder.castView(finder.findRequiredView(source, R.id.card_number_tv, "field 'cardNumberTv'"), R.id.card_number_tv, "field 'cardNumberTv'");
    // ok_ll gets only a click listener and no field. That is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.ok_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the 19 bound fields so the fragment no longer holds its views. The click listeners set
   * in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.backTv = null;
    target.helpTv = null;
    target.titleRl = null;
    target.prepaidCardList = null;
    target.prepaidCardLl = null;
    target.rechargeRuleDv = null;
    target.payMethodRv = null;
    target.printCb = null;
    target.printTv = null;
    target.guiderTv = null;
    target.guiderLl = null;
    target.contentLl = null;
    target.scanModeIb = null;
    target.keywordEt = null;
    target.clearIb = null;
    target.amountTv = null;
    target.okTv = null;
    target.searchBtn = null;
    target.cardNumberTv = null;
  }
}
