/*
 * Binds the five views of one deposit row into a ViewHolder: product name, remaining quantity,
 * take button, store and remark. It runs once per inflated row, from the ViewHolder constructor.
 * It attaches no click listener, because the take button's handler is set per row in bindData.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerDepositFragment$DepositProductAdapter$ViewHolder$$ViewBinder<T extends CustomerDepositFragment.DepositProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup throws if adapter_deposit_product lacks the id, so a renamed id fails at the
        // first inflated row instead of leaving a blank view.
        view = finder.findRequiredView(source, R.id.product_name_tv, "field 'productNameTv'");
        target.productNameTv = finder.castView(view, R.id.product_name_tv, "field 'productNameTv'");
        view = finder.findRequiredView(source, R.id.deposit_surplus_qty_tv, "field 'depositSurplusQtyTv'");
        target.depositSurplusQtyTv = finder.castView(view, R.id.deposit_surplus_qty_tv, "field 'depositSurplusQtyTv'");
        view = finder.findRequiredView(source, R.id.deposit_take_btn, "field 'depositTakeBtn'");
        target.depositTakeBtn = finder.castView(view, R.id.deposit_take_btn, "field 'depositTakeBtn'");
        view = finder.findRequiredView(source, R.id.deposit_store_tv, "field 'depositStoreTv'");
        target.depositStoreTv = finder.castView(view, R.id.deposit_store_tv, "field 'depositStoreTv'");
        view = finder.findRequiredView(source, R.id.deposit_remark_tv, "field 'depositRemarkTv'");
        target.depositRemarkTv = finder.castView(view, R.id.deposit_remark_tv, "field 'depositRemarkTv'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same five fields that bind sets, releasing the row's view references.
        target.productNameTv = null;
        target.depositSurplusQtyTv = null;
        target.depositTakeBtn = null;
        target.depositStoreTv = null;
        target.depositRemarkTv = null;
    }
}
