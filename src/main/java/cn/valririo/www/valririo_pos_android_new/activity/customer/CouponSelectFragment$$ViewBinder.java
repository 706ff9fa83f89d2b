/*
 * Connects the coupon selection screen's layout to a CouponSelectFragment. bind looks up each view
 * by resource id in source, casts it to the type of the matching target field and stores it there,
 * and attaches click listeners that all forward to target.onClick. unbind later clears the stored
 * fields. bind must run after the layout exists and before the fragment touches any bound field;
 * unbind runs once those views are no longer used.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CouponSelectFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.CouponSelectFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in a fixed sequence and stops at the first failure: findRequiredView throws
   * when an id is absent from source, and castView throws when the view is not of the field's
   * type. In both cases the quoted description names the field or method in the error. The single
   * local view is reused for every id, so each listener is attached to the view fetched just
   * before it.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Views with no click handling get only a lookup and a cast into their field.
    view = finder.findRequiredView(source, R.id.coupon_selected_count_tv, "field 'couponSelectedCountTv'");
    target.couponSelectedCountTv = finder.castView(view, R.id.coupon_selected_count_tv, "field 'couponSelectedCountTv'");
    view = finder.findRequiredView(source, R.id.coupons_recycle_view, "field 'couponsRecycleView'");
    target.couponsRecycleView = finder.castView(view, R.id.coupons_recycle_view, "field 'couponsRecycleView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.select_customer_tv, "field 'selectCustomerTv'");
    target.selectCustomerTv = finder.castView(view, R.id.select_customer_tv, "field 'selectCustomerTv'");
    view = finder.findRequiredView(source, R.id.input_tv, "field 'inputTv'");
    target.inputTv = finder.castView(view, R.id.input_tv, "field 'inputTv'");
    // The scan area is both stored in a field and made clickable, so one lookup serves both, and
    // the error for a missing view names both the field and the handler.
    view = finder.findRequiredView(source, R.id.scan_ll, "field 'scanLl' and method 'onClick'");
    target.scanLl = finder.castView(view, R.id.scan_ll, "field 'scanLl'");
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending, so a fast double tap reaches target.onClick once; the target tells the views
    // apart by id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.select_customer_btn, "field 'selectCustomerBtn' and method 'onClick'");
    target.selectCustomerBtn = finder.castView(view, R.id.select_customer_btn, "field 'selectCustomerBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bottom_rl, "field 'bottomRl'");
    target.bottomRl = finder.castView(view, R.id.bottom_rl, "field 'bottomRl'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onClick'");
    target.backIv = finder.castView(view, R.id.back_iv, "field 'backIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.coupon_select_ll, "field 'couponSelectLl'");
    target.couponSelectLl = finder.castView(view, R.id.coupon_select_ll, "field 'couponSelectLl'");
    view = finder.findRequiredView(source, R.id.coupon_detail_code_tv, "field 'couponDetailCodeTv'");
    target.couponDetailCodeTv = finder.castView(view, R.id.coupon_detail_code_tv, "field 'couponDetailCodeTv'");
    view = finder.findRequiredView(source, R.id.coupon_detail_name_tv, "field 'couponDetailNameTv'");
    target.couponDetailNameTv = finder.castView(view, R.id.coupon_detail_name_tv, "field 'couponDetailNameTv'");
    view = finder.findRequiredView(source, R.id.coupon_detail_expiry_date_tv, "field 'couponDetailExpiryDateTv'");
    target.couponDetailExpiryDateTv = finder.castView(view, R.id.coupon_detail_expiry_date_tv, "field 'couponDetailExpiryDateTv'");
    view = finder.findRequiredView(source, R.id.coupon_detail_rang_tv, "field 'couponDetailRangTv'");
    target.couponDetailRangTv = finder.castView(view, R.id.coupon_detail_rang_tv, "field 'couponDetailRangTv'");
    view = finder.findRequiredView(source, R.id.coupon_detail_desc_tv, "field 'couponDetailDescTv'");
    target.couponDetailDescTv = finder.castView(view, R.id.coupon_detail_desc_tv, "field 'couponDetailDescTv'");
    view = finder.findRequiredView(source, R.id.coupon_detail_sv, "field 'couponDetailSv'");
    target.couponDetailSv = finder.castView(view, R.id.coupon_detail_sv, "field 'couponDetailSv'");
    // The close, clear and search views are looked up only to receive a click listener; they get
    // no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.close_iv, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.clear_ib, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.search_btn, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only sets the fields back to null; the click listeners stay attached to the views, and each
   * still refers to target. After this the fragment must not read a bound field until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.couponSelectedCountTv = null;
    target.couponsRecycleView = null;
    target.emptyView = null;
    target.selectCustomerTv = null;
    target.inputTv = null;
    target.scanLl = null;
    target.cancelBtn = null;
    target.okBtn = null;
    target.selectCustomerBtn = null;
    target.bottomRl = null;
    target.keyboardFl = null;
    target.backIv = null;
    target.titleTv = null;
    target.couponSelectLl = null;
    target.couponDetailCodeTv = null;
    target.couponDetailNameTv = null;
    target.couponDetailExpiryDateTv = null;
    target.couponDetailRangTv = null;
    target.couponDetailDescTv = null;
    target.couponDetailSv = null;
  }
}
