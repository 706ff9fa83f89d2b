/*
 * Stores the product row's name_tv on a ProductAdapter.ViewHolder when ButterKnife.bind is given
 * the row view, and nulls it again in unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SideCustomerFullInfoFragment$ProductAdapter$ViewHolder$$ViewBinder<T extends SideCustomerFullInfoFragment.ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
    }
}
