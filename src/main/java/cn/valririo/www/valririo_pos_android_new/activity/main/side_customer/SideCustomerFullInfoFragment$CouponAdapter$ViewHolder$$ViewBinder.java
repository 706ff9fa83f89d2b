/*
 * Stores the coupon row's name, expiry text and expiry icon views on a CouponAdapter.ViewHolder
 * when ButterKnife.bind is given the inflated row. The bind fails through findRequiredView if the
 * row layout lacks any of the three ids. unbind nulls them again, and no view here gets a click
 * listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SideCustomerFullInfoFragment$CouponAdapter$ViewHolder$$ViewBinder<T extends SideCustomerFullInfoFragment.CouponAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.datetimeTv = finder.castView(finder.findRequiredView(source, R.id.datetime_tv, "field 'datetimeTv'"), R.id.datetime_tv, "field 'datetimeTv'");
        target.outDateIv = finder.castView(finder.findRequiredView(source, R.id.out_date_iv, "field 'outDateIv'"), R.id.out_date_iv, "field 'outDateIv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.datetimeTv = null;
        target.outDateIv = null;
    }
}
