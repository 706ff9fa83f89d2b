/*
 * Connects the fragment's layout to its fields and its click handler. bind looks up each id in
 * source through the finder, casts the view to the field's type and stores it on target. Four of
 * the views (detail_tv, select_ll, customer_ni, record_tv) also get a listener that forwards each
 * click to target.onViewClicked, where the clicked view's id picks the action. unbind sets the
 * same twenty-one fields back to null, so the fragment must not read them after unbinding.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type bound lets this binder serve SideCustomerFullInfoFragment or any subclass of it.
 * ButterKnife finds the binder by the target class name followed by "$$ViewBinder".
 */
public class SideCustomerFullInfoFragment$$ViewBinder<T extends SideCustomerFullInfoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If source has no view with this id, findRequiredView throws an exception that quotes
        // this description. So a layout without detail_tv makes bind fail rather than leave the
        // field null. The same holds for every lookup below.
        view = finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv' and method 'onViewClicked'");
        target.detailTv = finder.castView(view, R.id.detail_tv, "field 'detailTv'");
        // ButterKnife's DebouncingOnClickListener drops further clicks, on any view that uses it,
        // until the main thread runs the re-enable it posts after the first click. A fast double
        // tap on select_ll therefore toggles the member only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target. onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.select_ll, "field 'selectLl' and method 'onViewClicked'");
        target.selectLl = finder.castView(view, R.id.select_ll, "field 'selectLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target. onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.customer_ni, "field 'customerNi' and method 'onViewClicked'");
        target.customerNi = finder.castView(view, R.id.customer_ni, "field 'customerNi'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target. onViewClicked(v);
            }
        });
        // These views are only stored. No listener is attached to them, so taps on them reach no
        // handler here.
        target.levelTv = finder.castView(finder.findRequiredView(source, R.id.level_tv, "field 'levelTv'"), R.id.level_tv, "field 'levelTv'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.balanceTv = finder.castView(finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'"), R.id.balance_tv, "field 'balanceTv'");
        target.pointTv = finder.castView(finder.findRequiredView(source, R.id.point_tv, "field 'pointTv'"), R.id.point_tv, "field 'pointTv'");
        target.tagTv = finder.castView(finder.findRequiredView(source, R.id.tag_tv, "field 'tagTv'"), R.id.tag_tv, "field 'tagTv'");
        target.cntTv = finder.castView(finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'"), R.id.cnt_tv, "field 'cntTv'");
        target.couponGv = finder.castView(finder.findRequiredView(source, R.id.coupon_gv, "field 'couponGv'"), R.id.coupon_gv, "field 'couponGv'");
        target.historySummaryTv = finder.castView(finder.findRequiredView(source, R.id.history_summary_tv, "field 'historySummaryTv'"), R.id.history_summary_tv, "field 'historySummaryTv'");
        target.historyLastTv = finder.castView(finder.findRequiredView(source, R.id.history_last_tv, "field 'historyLastTv'"), R.id.history_last_tv, "field 'historyLastTv'");
        target.productGv = finder.castView(finder.findRequiredView(source, R.id.product_gv, "field 'productGv'"), R.id.product_gv, "field 'productGv'");
        target.cb = finder.castView(finder.findRequiredView(source, R.id.cb, "field 'cb'"), R.id.cb, "field 'cb'");
        target.couponLl = finder.castView(finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl'"), R.id.coupon_ll, "field 'couponLl'");
        // cancelDv, bottomDv, couponDv and recordDv are plain View fields, so they skip castView.
        target.cancelDv = finder.findRequiredView(source, R.id.cancel_dv, "field 'cancelDv'");
        target.selectRl = finder.castView(finder.findRequiredView(source, R.id.select_rl, "field 'selectRl'"), R.id.select_rl, "field 'selectRl'");
        target.bottomDv = finder.findRequiredView(source, R.id.bottom_dv, "field 'bottomDv'");
        target.couponDv = finder.findRequiredView(source, R.id.coupon_dv, "field 'couponDv'");
        view = finder.findRequiredView(source, R.id.record_tv, "field 'recordTv' and method 'onViewClicked'");
        target.recordTv = finder.castView(view, R.id.record_tv, "field 'recordTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target. onViewClicked(v);
            }
        });
        target.recordDv = finder.findRequiredView(source, R.id.record_dv, "field 'recordDv'");
    }

    /**
     * Only the field references are cleared; the click listeners set in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.detailTv = null;
        target.selectLl = null;
        target.customerNi = null;
        target.levelTv = null;
        target.nameTv = null;
        target.balanceTv = null;
        target.pointTv = null;
        target.tagTv = null;
        target.cntTv = null;
        target.couponGv = null;
        target.historySummaryTv = null;
        target.historyLastTv = null;
        target.productGv = null;
        target.cb = null;
        target.couponLl = null;
        target.cancelDv = null;
        target.selectRl = null;
        target.bottomDv = null;
        target.couponDv = null;
        target.recordTv = null;
        target.recordDv = null;
    }
}
