/*
 * Connects the fragment's layout views to its fields and sends clicks on five of them to its
 * single onClick method, each through a debouncing listener. bind looks up every view by id in the
 * source and casts it to the field's type. It must run before the fragment touches any bound
 * field. unbind sets the seven view fields back to null and does not remove any listener. Two
 * buttons, cancel_btn and ok_btn, get a click listener but no field.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.view.EmptyView;

public class CustomerCouponFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerCouponFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the given description in its message, when the id is missing
    // from the source, so a layout without back_tv stops binding here.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // A DebouncingOnClickListener drops rapid repeat clicks, so one fast double tap reaches
    // target.onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
    target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");
    view = finder.findRequiredView(source, R.id.coupon_content_ll, "field 'couponContentLl'");
    target.couponContentLl = finder.castView(view, R.id.coupon_content_ll, "field 'couponContentLl'");
    view = finder.findRequiredView(source, R.id.coupon_recycler_view, "field 'couponsRecyclerView'");
    target.couponsRecyclerView = finder.castView(view, R.id.coupon_recycler_view, "field 'couponsRecyclerView'");
    view = finder.findRequiredView(source, R.id.input_tv, "field 'inputTv' and method 'onClick'");
    target.inputTv = finder.castView(view, R.id.input_tv, "field 'inputTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    // No field is assigned for this button, so unbind has nothing to clear for it; the same holds
    // for ok_btn.
    view = finder.findRequiredView(source, R.id.cancel_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here; the click listeners set in bind stay attached to
    // the views.
    target.backTv = null;
    target.helpTv = null;
    target.titleRl = null;
    target.couponContentLl = null;
    target.couponsRecyclerView = null;
    target.inputTv = null;
    target.emptyView = null;
  }
}
