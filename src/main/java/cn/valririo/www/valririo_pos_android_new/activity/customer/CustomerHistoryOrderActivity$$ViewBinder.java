/*
 * Connects the history-order screen's layout to its activity. bind looks up every view the
 * activity needs by resource ID, stores each one in the matching activity field, and wires the
 * clickable ones to the activity's single onClick handler. unbind clears all of those fields
 * again. ButterKnife.bind runs in the activity's onCreate after setContentView, so every lookup
 * runs against an inflated layout. Both methods cover the same thirty-two fields, so a field added
 * to one has to be added to the other as well.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The binder is typed on the activity class, so each assignment writes the activity's
 * package-private fields directly. The type parameter also lets the same binder serve a subclass
 * of the activity.
 */
public class CustomerHistoryOrderActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerHistoryOrderActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails at bind time, naming the quoted field and click method, when the ID
   * is absent from the layout. A layout edit that drops one of these IDs therefore breaks the
   * screen when it opens, not later with a null field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view reference serves both the field and the click listener. castView converts it to the
    // field's declared widget type and reports the quoted description if the layout element has a
    // different type.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // Taps pass through a debouncing listener, which drops a repeat tap that arrives before the
    // previous one has been dispatched. They are then forwarded to the activity's onClick, which
    // tells the views apart by view ID.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt' and method 'onClick'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
    target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    // Views without a click binding are only looked up and cast. The extra (View) cast on the
    // lookup result matches the parameter type of castView.
    target.orderLs = finder.castView((View)finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'"), R.id.order_ls, "field 'orderLs'");
    target.saleListLl = finder.castView((View)finder.findRequiredView(source, R.id.sale_list_ll, "field 'saleListLl'"), R.id.sale_list_ll, "field 'saleListLl'");
    target.numberTv = finder.castView((View)finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'"), R.id.number_tv, "field 'numberTv'");
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    // customerTv only shows the customer text. The enclosing customerLl receives the click, so a
    // tap anywhere on the row reaches onClick.
    target.customerTv = finder.castView((View)finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'"), R.id.customer_tv, "field 'customerTv'");
    view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onClick'");
    target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    target.remarkTv = finder.castView((View)finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.reverse_btn, "field 'reverseBtn' and method 'onClick'");
    target.reverseBtn = finder.castView(view, R.id.reverse_btn, "field 'reverseBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
    target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    target.contentLl = finder.castView((View)finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
    target.inputLl = finder.castView((View)finder.findRequiredView(source, R.id.input_ll, "field 'inputLl'"), R.id.input_ll, "field 'inputLl'");
    target.historyOrderLs = finder.castView((View)finder.findRequiredView(source, R.id.history_order_ls, "field 'historyOrderLs'"), R.id.history_order_ls, "field 'historyOrderLs'");
    target.qtyTv = finder.castView((View)finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
    target.originalAmountTv = finder.castView((View)finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'"), R.id.original_amount_tv, "field 'originalAmountTv'");
    target.promotionTv = finder.castView((View)finder.findRequiredView(source, R.id.promotion_tv, "field 'promotionTv'"), R.id.promotion_tv, "field 'promotionTv'");
    target.caculateAmountTv = finder.castView((View)finder.findRequiredView(source, R.id.caculate_amount_tv, "field 'caculateAmountTv'"), R.id.caculate_amount_tv, "field 'caculateAmountTv'");
    target.payTypeTv = finder.castView((View)finder.findRequiredView(source, R.id.pay_type_tv, "field 'payTypeTv'"), R.id.pay_type_tv, "field 'payTypeTv'");
    target.realPayTv = finder.castView((View)finder.findRequiredView(source, R.id.real_pay_tv, "field 'realPayTv'"), R.id.real_pay_tv, "field 'realPayTv'");
    target.backQtyTv = finder.castView((View)finder.findRequiredView(source, R.id.back_qty_tv, "field 'backQtyTv'"), R.id.back_qty_tv, "field 'backQtyTv'");
    target.backTypeTv = finder.castView((View)finder.findRequiredView(source, R.id.back_type_tv, "field 'backTypeTv'"), R.id.back_type_tv, "field 'backTypeTv'");
    target.backAmountTv = finder.castView((View)finder.findRequiredView(source, R.id.back_amount_tv, "field 'backAmountTv'"), R.id.back_amount_tv, "field 'backAmountTv'");
    target.backLl = finder.castView((View)finder.findRequiredView(source, R.id.back_ll, "field 'backLl'"), R.id.back_ll, "field 'backLl'");
    // Both divider views are declared as plain View in the activity, so they are stored without
    // going through castView.
    target.backDv = (View) finder.findRequiredView(source, R.id.back_dv, "field 'backDv'");
    target.promotionLl = finder.castView((View)finder.findRequiredView(source, R.id.promotion_ll, "field 'promotionLl'"), R.id.promotion_ll, "field 'promotionLl'");
    target.bottomDv = (View) finder.findRequiredView(source, R.id.bottom_dv, "field 'bottomDv'");
    target.funLl = finder.castView((View)finder.findRequiredView(source, R.id.fun_ll, "field 'funLl'"), R.id.fun_ll, "field 'funLl'");
    target.swipePfl = finder.castView((View)finder.findRequiredView(source, R.id.swipe_pfl, "field 'swipePfl'"), R.id.swipe_pfl, "field 'swipePfl'");
  }

  /**
   * Clearing every bound field drops the activity's references to the old view tree. Code that
   * runs after unbinding must not use these fields.
   */
  @Override public void unbind(T target) {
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
    target.contentLl = null;
    target.inputLl = null;
    target.historyOrderLs = null;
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
    target.bottomDv = null;
    target.funLl = null;
    target.swipePfl = null;
  }
}
