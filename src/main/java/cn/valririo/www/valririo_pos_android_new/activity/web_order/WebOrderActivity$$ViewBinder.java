/*
 * Connects each view field of WebOrderActivity to its view in the layout and routes taps on the
 * clickable ones to the activity. bind looks up each required view by resource id through the
 * Finder, casts it into the matching field, and gives eight of the views a
 * DebouncingOnClickListener. Each of those listeners calls target.onClick, which switches on the
 * view id. unbind sets the same 29 fields back to null. bind has to run after the content view is
 * set, because findRequiredView throws when an id is not found.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class WebOrderActivity$$ViewBinder<T extends WebOrderActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * source is the object searched for views; for an activity target it is the activity itself.
     * The quoted description is used only in the exception text when a view is missing.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The view local is reused for each clickable id: it is found once, cast into the field,
        // then given a listener, so the view is not looked up twice.
        View view;
        view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // The debouncing listener ignores a second click that arrives before the main thread has
        // posted its re-enable, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Fields without a click handler are found and cast in one expression and get no listener.
        target.cntTv = finder.castView(finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'"), R.id.cnt_tv, "field 'cntTv'");
        target.orderList = finder.castView(finder.findRequiredView(source, R.id.order_list, "field 'orderList'"), R.id.order_list, "field 'orderList'");
        target.saleListLl = finder.castView(finder.findRequiredView(source, R.id.sale_list_ll, "field 'saleListLl'"), R.id.sale_list_ll, "field 'saleListLl'");
        target.numberTv = finder.castView(finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'"), R.id.number_tv, "field 'numberTv'");
        view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.addressTv = finder.castView(finder.findRequiredView(source, R.id.address_tv, "field 'addressTv'"), R.id.address_tv, "field 'addressTv'");
        view = finder.findRequiredView(source, R.id.address_ll, "field 'addressLl' and method 'onClick'");
        target.addressLl = finder.castView(view, R.id.address_ll, "field 'addressLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.productLs = finder.castView(finder.findRequiredView(source, R.id.product_ls, "field 'productLs'"), R.id.product_ls, "field 'productLs'");
        target.allCntTv = finder.castView(finder.findRequiredView(source, R.id.all_cnt_tv, "field 'allCntTv'"), R.id.all_cnt_tv, "field 'allCntTv'");
        target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        target.discountTv = finder.castView(finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'");
        target.customerTv = finder.castView(finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'"), R.id.customer_tv, "field 'customerTv'");
        target.telTv = finder.castView(finder.findRequiredView(source, R.id.tel_tv, "field 'telTv'"), R.id.tel_tv, "field 'telTv'");
        target.payTv = finder.castView(finder.findRequiredView(source, R.id.pay_tv, "field 'payTv'"), R.id.pay_tv, "field 'payTv'");
        target.bookTimeTv = finder.castView(finder.findRequiredView(source, R.id.book_time_tv, "field 'bookTimeTv'"), R.id.book_time_tv, "field 'bookTimeTv'");
        // castView casts to the field's declared type (a SmoothCheckBox here), so a layout view of
        // another type fails at bind time rather than later.
        target.checkbox = finder.castView(finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'"), R.id.checkbox, "field 'checkbox'");
        target.printTv = finder.castView(finder.findRequiredView(source, R.id.print_tv, "field 'printTv'"), R.id.print_tv, "field 'printTv'");
        view = finder.findRequiredView(source, R.id.refuse_btn, "field 'refuseBtn' and method 'onClick'");
        target.refuseBtn = finder.castView(view, R.id.refuse_btn, "field 'refuseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.contentLl = finder.castView(finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
        target.inputEt = finder.castView(finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        // The clear button is bound like the other clickables; the clearing itself happens in the
        // activity's onClick.
        view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.inputLl = finder.castView(finder.findRequiredView(source, R.id.input_ll, "field 'inputLl'"), R.id.input_ll, "field 'inputLl'");
        target.addressStrTv = finder.castView(finder.findRequiredView(source, R.id.address_str_tv, "field 'addressStrTv'"), R.id.address_str_tv, "field 'addressStrTv'");
        target.remarkStrTv = finder.castView(finder.findRequiredView(source, R.id.remark_str_tv, "field 'remarkStrTv'"), R.id.remark_str_tv, "field 'remarkStrTv'");
        view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Only the field references are cleared; the listeners set in bind stay attached to the views
     * themselves.
     */
    @Override public void unbind(T target) {
        target.backTv = null;
        target.cntTv = null;
        target.orderList = null;
        target.saleListLl = null;
        target.numberTv = null;
        target.helpTv = null;
        target.addressTv = null;
        target.addressLl = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.productLs = null;
        target.allCntTv = null;
        target.amountTv = null;
        target.discountTv = null;
        target.customerTv = null;
        target.telTv = null;
        target.payTv = null;
        target.bookTimeTv = null;
        target.checkbox = null;
        target.printTv = null;
        target.refuseBtn = null;
        target.okBtn = null;
        target.contentLl = null;
        target.inputEt = null;
        target.clearIb = null;
        target.inputLl = null;
        target.addressStrTv = null;
        target.remarkStrTv = null;
        target.printLl = null;
    }
}
