/*
 * Connects HandoverActivity's annotated view fields to the views of its inflated layout, and later
 * clears those fields. bind looks up each view by resource id through the Finder, casts it to the
 * field's declared type and stores it on the target. Six of the views also get a debounced click
 * listener, and every one of these listeners forwards to the target's single onClick, which tells
 * the views apart by id. unbind nulls the same fields in the same order. bind has to run after the
 * activity's layout is set, because every lookup is a required one.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * T is bounded to HandoverActivity so this class can assign the activity's package-private fields
 * directly. ButterKnife finds this class from the target's class name with the $$ViewBinder suffix
 * added.
 */
public class HandoverActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.loginout.HandoverActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what the Finder searches for the views. findRequiredView fails with an error that
   * quotes the description string, so a layout that lacks any of these ids fails here at bind time
   * instead of leaving a null field to crash later.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener is attached to the view that was just
    // fetched, before the next lookup replaces it.
    View view;
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // DebouncingOnClickListener drops further clicks until the main thread runs its queue again,
    // so a quick double tap reaches onClick only once.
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
    // tittleDv is declared as a plain View, so the raw lookup result is stored without castView.
    target.tittleDv = view;
    view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.time_tv, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.cashier_tv, "field 'cashierTv'");
    target.cashierTv = finder.castView(view, R.id.cashier_tv, "field 'cashierTv'");
    // The field name and the resource id differ here. castView converts the view to the
    // SmoothCheckBox type declared on the field and fails with an error naming the field if the
    // layout holds another widget type.
    view = finder.findRequiredView(source, R.id.radio_button, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.radio_button, "field 'checkbox'");
    view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
    target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.product_list_tv, "field 'productListBtn' and method 'onClick'");
    target.productListBtn = finder.castView(view, R.id.product_list_tv, "field 'productListBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.handover_btn, "field 'handoverBtn' and method 'onClick'");
    target.handoverBtn = finder.castView(view, R.id.handover_btn, "field 'handoverBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
    target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
    view = finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'");
    target.detailLl = finder.castView(view, R.id.detail_ll, "field 'detailLl'");
    view = finder.findRequiredView(source, R.id.odd_tv, "field 'oddTv'");
    target.oddTv = finder.castView(view, R.id.odd_tv, "field 'oddTv'");
    view = finder.findRequiredView(source, R.id.odd_ls, "field 'oddLs'");
    target.oddLs = finder.castView(view, R.id.odd_ls, "field 'oddLs'");
    view = finder.findRequiredView(source, R.id.odd_ll, "field 'oddLl'");
    target.oddLl = finder.castView(view, R.id.odd_ll, "field 'oddLl'");
    view = finder.findRequiredView(source, R.id.business_actual_total_tv, "field 'business_actual_total_tv'");
    target.business_actual_total_tv = finder.castView(view, R.id.business_actual_total_tv, "field 'business_actual_total_tv'");
    view = finder.findRequiredView(source, R.id.business_actual_ls, "field 'business_actual_ls'");
    target.business_actual_ls = finder.castView(view, R.id.business_actual_ls, "field 'business_actual_ls'");
    view = finder.findRequiredView(source, R.id.business_actual_ll, "field 'business_actual_ll'");
    target.business_actual_ll = finder.castView(view, R.id.business_actual_ll, "field 'business_actual_ll'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.amount_ls, "field 'amountLs'");
    target.amountLs = finder.castView(view, R.id.amount_ls, "field 'amountLs'");
    view = finder.findRequiredView(source, R.id.amount_ll, "field 'amountLl'");
    target.amountLl = finder.castView(view, R.id.amount_ll, "field 'amountLl'");
    view = finder.findRequiredView(source, R.id.cash_tv, "field 'cashTv'");
    target.cashTv = finder.castView(view, R.id.cash_tv, "field 'cashTv'");
    view = finder.findRequiredView(source, R.id.cash_ls, "field 'cashLs'");
    target.cashLs = finder.castView(view, R.id.cash_ls, "field 'cashLs'");
    view = finder.findRequiredView(source, R.id.cash_ll, "field 'cashLl'");
    target.cashLl = finder.castView(view, R.id.cash_ll, "field 'cashLl'");
    view = finder.findRequiredView(source, R.id.recharge_tv, "field 'rechargeTv'");
    target.rechargeTv = finder.castView(view, R.id.recharge_tv, "field 'rechargeTv'");
    view = finder.findRequiredView(source, R.id.recharge_ls, "field 'rechargeLs'");
    target.rechargeLs = finder.castView(view, R.id.recharge_ls, "field 'rechargeLs'");
    view = finder.findRequiredView(source, R.id.recharge_ll, "field 'rechargeLl'");
    target.rechargeLl = finder.castView(view, R.id.recharge_ll, "field 'rechargeLl'");
    view = finder.findRequiredView(source, R.id.daily_statement_tv, "field 'dailyStatementTv' and method 'onClick'");
    target.dailyStatementTv = finder.castView(view, R.id.daily_statement_tv, "field 'dailyStatementTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.prepay_tv, "field 'prepayTv'");
    target.prepayTv = finder.castView(view, R.id.prepay_tv, "field 'prepayTv'");
    view = finder.findRequiredView(source, R.id.prepay_ls, "field 'prepayLs'");
    target.prepayLs = finder.castView(view, R.id.prepay_ls, "field 'prepayLs'");
    view = finder.findRequiredView(source, R.id.prepaid_card_tv, "field 'prepaidCardTv'");
    target.prepaidCardTv = finder.castView(view, R.id.prepaid_card_tv, "field 'prepaidCardTv'");
    // The names differ again: prepaidCardLs is bound from the prepaid_card_list id.
    view = finder.findRequiredView(source, R.id.prepaid_card_list, "field 'prepaidCardLs'");
    target.prepaidCardLs = finder.castView(view, R.id.prepaid_card_list, "field 'prepaidCardLs'");
    view = finder.findRequiredView(source, R.id.buy_gift_package_tv, "field 'buyGiftPackageTv'");
    target.buyGiftPackageTv = finder.castView(view, R.id.buy_gift_package_tv, "field 'buyGiftPackageTv'");
    view = finder.findRequiredView(source, R.id.buy_gift_package_list, "field 'buyGiftPackageList'");
    target.buyGiftPackageList = finder.castView(view, R.id.buy_gift_package_list, "field 'buyGiftPackageList'");
  }

  /**
   * Nulls exactly the fields that bind assigned. The click listeners set in bind stay on their
   * views and are not removed here.
   */
  @Override
  public void unbind(T target) {
    target.backTv = null;
    target.helpTv = null;
    target.titleRl = null;
    target.tittleDv = null;
    target.timeTv = null;
    target.cashierTv = null;
    target.checkbox = null;
    target.printTv = null;
    target.productListBtn = null;
    target.handoverBtn = null;
    target.bottomLl = null;
    target.detailLl = null;
    target.oddTv = null;
    target.oddLs = null;
    target.oddLl = null;
    target.business_actual_total_tv = null;
    target.business_actual_ls = null;
    target.business_actual_ll = null;
    target.amountTv = null;
    target.amountLs = null;
    target.amountLl = null;
    target.cashTv = null;
    target.cashLs = null;
    target.cashLl = null;
    target.rechargeTv = null;
    target.rechargeLs = null;
    target.rechargeLl = null;
    target.dailyStatementTv = null;
    target.prepayTv = null;
    target.prepayLs = null;
    target.prepaidCardTv = null;
    target.prepaidCardLs = null;
    target.buyGiftPackageTv = null;
    target.buyGiftPackageList = null;
  }
}
