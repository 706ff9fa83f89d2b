/*
 * Binds the four views of one coupon list row to its ViewHolder fields by id and clears them again
 * in unbind. None of the row views gets a click listener, so any selection handling happens
 * outside this binder.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SelfSaleMainActivity$CouponAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout.SelfSaleMainActivity.CouponAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Throws on the first missing or mistyped view, so a row layout lacking any of the four ids
   * fails when the holder is bound.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.datetime_tv, "field 'datetimeTv'");
    target.datetimeTv = finder.castView(view, R.id.datetime_tv, "field 'datetimeTv'");
    view = finder.findRequiredView(source, R.id.out_date_iv, "field 'outDateIv'");
    target.outDateIv = finder.castView(view, R.id.out_date_iv, "field 'outDateIv'");
    view = finder.findRequiredView(source, R.id.select_iv, "field 'selectIv'");
    target.selectIv = finder.castView(view, R.id.select_iv, "field 'selectIv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.datetimeTv = null;
    target.outDateIv = null;
    target.selectIv = null;
  }
}
