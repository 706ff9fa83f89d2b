/*
 * Connects SelfMainActivity's view fields to the views of its layout. bind looks up each of 23 ids
 * in source, casts each view to its field's type and stores it, then attaches a debouncing click
 * listener to the three clickable views. ButterKnife.bind(this) in onCreate leads here, so the
 * layout must be set before that call. unbind sets every field back to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SelfMainActivity$$ViewBinder<T extends SelfMainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when an id is missing from the layout, so
   * every id here must exist in the layout the activity sets. For clickable views the description
   * names both the field and the method.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sinochemoil_ll, "field 'sinochemoilLl'");
    target.sinochemoilLl = finder.castView(view, R.id.sinochemoil_ll, "field 'sinochemoilLl'");
    view = finder.findRequiredView(source, R.id.nothing_rl, "field 'nothingRl'");
    target.nothingRl = finder.castView(view, R.id.nothing_rl, "field 'nothingRl'");
    view = finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'");
    target.saleLs = finder.castView(view, R.id.sale_ls, "field 'saleLs'");
    // clear_tv, qupi_tv and confirm_pay_tv all call the same onViewClicked, which tells them apart
    // by view id.
    view = finder.findRequiredView(source, R.id.clear_tv, "field 'clearTv' and method 'onViewClicked'");
    target.clearTv = finder.castView(view, R.id.clear_tv, "field 'clearTv'");
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a quick double tap starts the action only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.title_ll, "field 'titleLl'");
    target.titleLl = finder.castView(view, R.id.title_ll, "field 'titleLl'");
    view = finder.findRequiredView(source, R.id.net_state_iv, "field 'netStateIv'");
    target.netStateIv = finder.castView(view, R.id.net_state_iv, "field 'netStateIv'");
    view = finder.findRequiredView(source, R.id.tv_test, "field 'tv_test'");
    target.tv_test = finder.castView(view, R.id.tv_test, "field 'tv_test'");
    view = finder.findRequiredView(source, R.id.tv_test2, "field 'tv_test2'");
    target.tv_test2 = finder.castView(view, R.id.tv_test2, "field 'tv_test2'");
    view = finder.findRequiredView(source, R.id.qupi_tv, "field 'quPiTv' and method 'onViewClicked'");
    target.quPiTv = finder.castView(view, R.id.qupi_tv, "field 'quPiTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.test_ll, "field 'testLl'");
    target.testLl = finder.castView(view, R.id.test_ll, "field 'testLl'");
    view = finder.findRequiredView(source, R.id.buy_process_rl, "field 'buyProcessRl'");
    target.buyProcessRl = finder.castView(view, R.id.buy_process_rl, "field 'buyProcessRl'");
    view = finder.findRequiredView(source, R.id.total_num_tv, "field 'totalNumTv'");
    target.totalNumTv = finder.castView(view, R.id.total_num_tv, "field 'totalNumTv'");
    view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'");
    target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
    // The id and field names differ here (customer_civ to customerCir, cutomer_name_tv to
    // customerNameTv). A rename must change the layout id and the @Bind annotation together.
    view = finder.findRequiredView(source, R.id.customer_civ, "field 'customerCir'");
    target.customerCir = finder.castView(view, R.id.customer_civ, "field 'customerCir'");
    view = finder.findRequiredView(source, R.id.cutomer_name_tv, "field 'customerNameTv'");
    target.customerNameTv = finder.castView(view, R.id.cutomer_name_tv, "field 'customerNameTv'");
    view = finder.findRequiredView(source, R.id.customer_pay_amount, "field 'customerPayAmount'");
    target.customerPayAmount = finder.castView(view, R.id.customer_pay_amount, "field 'customerPayAmount'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
    view = finder.findRequiredView(source, R.id.confirm_pay_tv, "field 'confirmPayTv' and method 'onViewClicked'");
    target.confirmPayTv = finder.castView(view, R.id.confirm_pay_tv, "field 'confirmPayTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pay_step_ll, "field 'payStepLl'");
    target.payStepLl = finder.castView(view, R.id.pay_step_ll, "field 'payStepLl'");
    view = finder.findRequiredView(source, R.id.vip_tv, "field 'vipTv'");
    target.vipTv = finder.castView(view, R.id.vip_tv, "field 'vipTv'");
  }

  /**
   * Nulls every field that bind set. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.sinochemoilLl = null;
    target.nothingRl = null;
    target.saleLs = null;
    target.clearTv = null;
    target.amountTv = null;
    target.keywordEt = null;
    target.contentLl = null;
    target.titleLl = null;
    target.netStateIv = null;
    target.tv_test = null;
    target.tv_test2 = null;
    target.quPiTv = null;
    target.testLl = null;
    target.buyProcessRl = null;
    target.totalNumTv = null;
    target.customerLl = null;
    target.customerCir = null;
    target.customerNameTv = null;
    target.customerPayAmount = null;
    target.balanceTv = null;
    target.confirmPayTv = null;
    target.payStepLl = null;
    target.vipTv = null;
  }
}
