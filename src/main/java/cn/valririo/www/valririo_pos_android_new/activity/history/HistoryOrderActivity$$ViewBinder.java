/*
 * Binds the history order screen's views and click handlers onto a HistoryOrderActivity. bind
 * looks up each required view by resource id and casts it to the type of the matching field. For
 * the ten clickable views it also installs a debouncing listener that forwards every click to the
 * target's one onClick method, which then switches on the view id. unbind sets every field that
 * bind filled back to null. The activity must not touch any of these fields before bind has run or
 * after unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type bound T extends HistoryOrderActivity, and the binder is in the same package, so it can
 * assign the activity's package-private fields directly without reflection.
 */
public class HistoryOrderActivity$$ViewBinder<T extends HistoryOrderActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The order of lookups does not matter, because each view is found independently in source.
     * The text passed with each lookup names the field, and the method where there is one, so an
     * error about a missing view can say which binding failed.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // This variable is reused for every view that needs both a field and a click listener, so
        // the found view can be cast into the field and then given a listener.
        View view;
        // The description mentions both the field and onClick because this one view feeds both
        // bindings. A layout without back_tv fails here, before any listener is set.
        view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // ButterKnife's DebouncingOnClickListener drops a click that arrives before an earlier one
        // has finished being handled. This stops a double tap from starting the same action twice.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        // Every clickable view sends its click to the same target.onClick, which
                        // tells the views apart by v.getId(). A new clickable view therefore needs
                        // both a binding here and a case there.
                        target.onClick(p0);
                    }
                });

        view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt' and method 'onClick'");
        target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        // Views without a click handler are found and cast in one expression. The local view
        // variable is not needed because no listener has to be attached.
        target.orderLs = finder.castView(finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'"), R.id.order_ls, "field 'orderLs'");
        target.saleListLl = finder.castView(finder.findRequiredView(source, R.id.sale_list_ll, "field 'saleListLl'"), R.id.sale_list_ll, "field 'saleListLl'");
        target.numberTv = finder.castView(finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'"), R.id.number_tv, "field 'numberTv'");
        view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        target.customerTv = finder.castView(finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'"), R.id.customer_tv, "field 'customerTv'");
        view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onClick'");
        target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
        target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        view = finder.findRequiredView(source, R.id.reverse_btn, "field 'reverseBtn' and method 'onClick'");
        target.reverseBtn = finder.castView(view, R.id.reverse_btn, "field 'reverseBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

        // inputLl is bound only as a field. The activity uses it as the anchor for the number
        // keyboard popup.
        target.inputLl = finder.castView(finder.findRequiredView(source, R.id.input_ll, "field 'inputLl'"), R.id.input_ll, "field 'inputLl'");
        target.historyOrderEls = finder.castView(finder.findRequiredView(source, R.id.history_order_els, "field 'historyOrderEls'"), R.id.history_order_els, "field 'historyOrderEls'");
        target.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        target.originalAmountTv = finder.castView(finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'"), R.id.original_amount_tv, "field 'originalAmountTv'");
        target.promotionTv = finder.castView(finder.findRequiredView(source, R.id.promotion_tv, "field 'promotionTv'"), R.id.promotion_tv, "field 'promotionTv'");
        target.caculateAmountTv = finder.castView(finder.findRequiredView(source, R.id.caculate_amount_tv, "field 'caculateAmountTv'"), R.id.caculate_amount_tv, "field 'caculateAmountTv'");
        target.payTypeTv = finder.castView(finder.findRequiredView(source, R.id.pay_type_tv, "field 'payTypeTv'"), R.id.pay_type_tv, "field 'payTypeTv'");
        target.realPayTv = finder.castView(finder.findRequiredView(source, R.id.real_pay_tv, "field 'realPayTv'"), R.id.real_pay_tv, "field 'realPayTv'");
        target.backQtyTv = finder.castView(finder.findRequiredView(source, R.id.back_qty_tv, "field 'backQtyTv'"), R.id.back_qty_tv, "field 'backQtyTv'");
        target.backTypeTv = finder.castView(finder.findRequiredView(source, R.id.back_type_tv, "field 'backTypeTv'"), R.id.back_type_tv, "field 'backTypeTv'");
        target.backAmountTv = finder.castView(finder.findRequiredView(source, R.id.back_amount_tv, "field 'backAmountTv'"), R.id.back_amount_tv, "field 'backAmountTv'");
        target.backLl = finder.castView(finder.findRequiredView(source, R.id.back_ll, "field 'backLl'"), R.id.back_ll, "field 'backLl'");
        // backDv is declared as a plain View, so the found view is assigned as it is, with no
        // castView call.
        target.backDv = finder.findRequiredView(source, R.id.back_dv, "field 'backDv'");
        target.promotionLl = finder.castView(finder.findRequiredView(source, R.id.promotion_ll, "field 'promotionLl'"), R.id.promotion_ll, "field 'promotionLl'");
        // forceCompleteBtn is the last clickable binding. Its clicks reach the same onClick, where
        // they start a payment query for the selected ticket.
        view = finder.findRequiredView(source, R.id.force_complete_btn, "field 'forceCompleteBtn' and method 'onClick'");
        target.forceCompleteBtn = finder.castView(view, R.id.force_complete_btn, "field 'forceCompleteBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });

    }

    /**
     * Sets each field set in bind to null so the activity no longer keeps the views after
     * unbinding. The click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.inputEt = null;
        target.clearIb = null;
        target.orderLs = null;
        target.saleListLl = null;
        target.numberTv = null;
        target.helpTv = null;
        target.customerTv = null;
        target.customerLl = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.backBtn = null;
        target.reverseBtn = null;
        target.printBtn = null;
        target.inputLl = null;
        target.historyOrderEls = null;
        target.qtyTv = null;
        target.originalAmountTv = null;
        target.promotionTv = null;
        target.caculateAmountTv = null;
        target.payTypeTv = null;
        target.realPayTv = null;
        target.backQtyTv = null;
        target.backTypeTv = null;
        target.backAmountTv = null;
        target.backLl = null;
        target.backDv = null;
        target.promotionLl = null;
        target.forceCompleteBtn = null;
    }
}
