/*
 * Connects a PayFragment's fields and click handling to the views of its layout. bind looks up
 * each layout id in source, checks the view against the field's type, stores it in the matching
 * field of target, and for clickable ids also attaches a listener that forwards to target.onClick.
 * unbind later sets the same fields back to null. bind has to run on a source that already holds
 * every listed id, and before the fragment reads any of these fields; unbind closes that window.
 * Every click path meets in one onClick method, so the fragment can only tell sources apart by the
 * View it receives.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type parameter lets this binder serve PayFragment and any subclass of it. Because the fields
 * are written directly on target from another class in the same package, none of them can be
 * private.
 */
public class PayFragment$$ViewBinder<T extends PayFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up views one at a time in a fixed order and writes each into target straight away.
   * findRequiredView throws when source has no view with the id, and castView throws when the view
   * is not of the field's type; the quoted text is used only in that error message. A failure
   * stops the method where it is, so fields earlier in the order are already set, their listeners
   * are attached, and the later fields keep whatever they held before.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener captures target rather than view, so
    // reassigning view later does not change which object a listener calls.
    View view;
    // The id is looked up once, and the same View serves both the field and the listener attached
    // below it.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // DebouncingOnClickListener shares one enabled flag across all its instances and turns it back
    // on only when a Runnable posted to the view's queue runs. So if a tap on backTv and a tap on
    // helpTv land before that Runnable runs, only the backTv tap reaches onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is the view that was clicked. Every listener in this method calls the same onClick, so
        // this argument, for example its id, is the only way that handler can tell the sources
        // apart.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Ids bound without a listener are only stored. The fragment can read or change these views,
    // but this binder gives them no click handling.
    view = finder.findRequiredView(source, R.id.fun_ll, "field 'funLl'");
    target.funLl = finder.castView(view, R.id.fun_ll, "field 'funLl'");
    view = finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
    target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");
    view = finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
    // Stored as a plain View with no castView step, so any view type under this id is accepted and
    // only a missing id can make this step fail.
    target.tittleDv = view;
    view = finder.findRequiredView(source, R.id.original_amount_symbol_tv, "field 'originalAmountSymbolTv'");
    target.originalAmountSymbolTv = finder.castView(view, R.id.original_amount_symbol_tv, "field 'originalAmountSymbolTv'");
    view = finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'");
    target.originalAmountTv = finder.castView(view, R.id.original_amount_tv, "field 'originalAmountTv'");
    view = finder.findRequiredView(source, R.id.original_amount_ll, "field 'originalAmountLl'");
    target.originalAmountLl = finder.castView(view, R.id.original_amount_ll, "field 'originalAmountLl'");
    view = finder.findRequiredView(source, R.id.discount_amount_symbol_tv, "field 'discountAmountSymbolTv'");
    target.discountAmountSymbolTv = finder.castView(view, R.id.discount_amount_symbol_tv, "field 'discountAmountSymbolTv'");
    view = finder.findRequiredView(source, R.id.discount_amount_et, "field 'discountAmountEt'");
    target.discountAmountEt = finder.castView(view, R.id.discount_amount_et, "field 'discountAmountEt'");
    // The id and the field name differ here. If the id is missing, the error message names field
    // 'discountEt' rather than the id, so search by the field name.
    view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountEt'");
    target.discountEt = finder.castView(view, R.id.discount_tv, "field 'discountEt'");
    view = finder.findRequiredView(source, R.id.discount_symbol_tv, "field 'discountSymbolTv'");
    target.discountSymbolTv = finder.castView(view, R.id.discount_symbol_tv, "field 'discountSymbolTv'");
    // The cast runs before the listener is attached. A type mismatch therefore throws before this
    // view receives any listener.
    view = finder.findRequiredView(source, R.id.discount_cancel_ib, "field 'discountCancelIb' and method 'onClick'");
    target.discountCancelIb = finder.castView(view, R.id.discount_cancel_ib, "field 'discountCancelIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl' and method 'onClick'");
    target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This operate row gets a listener, while the coupon operate row further down is only stored.
    // A tap there does not reach onClick through this binder.
    view = finder.findRequiredView(source, R.id.discount_amount_operate_ll, "field 'discountAmountOperateLl' and method 'onClick'");
    target.discountAmountOperateLl = finder.castView(view, R.id.discount_amount_operate_ll, "field 'discountAmountOperateLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // As with the discount field, the message names field 'couponEt' while the lookup uses
    // coupon_tv.
    view = finder.findRequiredView(source, R.id.coupon_tv, "field 'couponEt'");
    target.couponEt = finder.castView(view, R.id.coupon_tv, "field 'couponEt'");
    view = finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl' and method 'onClick'");
    target.couponLl = finder.castView(view, R.id.coupon_ll, "field 'couponLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.coupon_amount_operate_ll, "field 'couponAmountOperateLl'");
    target.couponAmountOperateLl = finder.castView(view, R.id.coupon_amount_operate_ll, "field 'couponAmountOperateLl'");
    view = finder.findRequiredView(source, R.id.coupon_btn, "field 'couponBtn' and method 'onClick'");
    target.couponBtn = finder.castView(view, R.id.coupon_btn, "field 'couponBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.discount_switch_btn, "field 'discountSwitchBtn' and method 'onClick'");
    target.discountSwitchBtn = finder.castView(view, R.id.discount_switch_btn, "field 'discountSwitchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.discount_coupon_ll, "field 'discountCouponLl'");
    target.discountCouponLl = finder.castView(view, R.id.discount_coupon_ll, "field 'discountCouponLl'");
    // Each money group binds its symbol, value and container separately. Only the container row
    // gets a listener, so for a tap on it onClick receives the row, not the value view, as v.
    view = finder.findRequiredView(source, R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'");
    target.realTakeSymbolTv = finder.castView(view, R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'");
    view = finder.findRequiredView(source, R.id.real_take_et, "field 'realTakeEt'");
    target.realTakeEt = finder.castView(view, R.id.real_take_et, "field 'realTakeEt'");
    view = finder.findRequiredView(source, R.id.real_take_ll, "field 'realTakeLl' and method 'onClick'");
    target.realTakeLl = finder.castView(view, R.id.real_take_ll, "field 'realTakeLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.change_symbol_tv, "field 'changeSymbolTv'");
    target.changeSymbolTv = finder.castView(view, R.id.change_symbol_tv, "field 'changeSymbolTv'");
    view = finder.findRequiredView(source, R.id.change_tv, "field 'changeTv'");
    target.changeTv = finder.castView(view, R.id.change_tv, "field 'changeTv'");
    view = finder.findRequiredView(source, R.id.change_ll, "field 'changeLl'");
    target.changeLl = finder.castView(view, R.id.change_ll, "field 'changeLl'");
    // The two pay-method groups follow the same symbol, value and row pattern. Their name views
    // are bound later in the order, after keyboardLl, so a missing name id fails only once both
    // rows already have their listeners.
    view = finder.findRequiredView(source, R.id.pay_method_1_symbol_tv, "field 'payMethod1SymbolTv'");
    target.payMethod1SymbolTv = finder.castView(view, R.id.pay_method_1_symbol_tv, "field 'payMethod1SymbolTv'");
    view = finder.findRequiredView(source, R.id.pay_method_1_et, "field 'payMethod1Et'");
    target.payMethod1Et = finder.castView(view, R.id.pay_method_1_et, "field 'payMethod1Et'");
    view = finder.findRequiredView(source, R.id.pay_method_1_ll, "field 'payMethod1Ll' and method 'onClick'");
    target.payMethod1Ll = finder.castView(view, R.id.pay_method_1_ll, "field 'payMethod1Ll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pay_method_2_symbol_tv, "field 'payMethod2SymbolTv'");
    target.payMethod2SymbolTv = finder.castView(view, R.id.pay_method_2_symbol_tv, "field 'payMethod2SymbolTv'");
    view = finder.findRequiredView(source, R.id.pay_method_2_et, "field 'payMethod2Et'");
    target.payMethod2Et = finder.castView(view, R.id.pay_method_2_et, "field 'payMethod2Et'");
    view = finder.findRequiredView(source, R.id.pay_method_2_ll, "field 'payMethod2Ll' and method 'onClick'");
    target.payMethod2Ll = finder.castView(view, R.id.pay_method_2_ll, "field 'payMethod2Ll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.combine_pay_method_ll, "field 'combinePayMethodLl'");
    target.combinePayMethodLl = finder.castView(view, R.id.combine_pay_method_ll, "field 'combinePayMethodLl'");
    // This is the second field stored as an unchecked plain View. Only a missing id can fail here.
    view = finder.findRequiredView(source, R.id.combine_pay_method_dv, "field 'combinePayMethodDv'");
    target.combinePayMethodDv = view;
    view = finder.findRequiredView(source, R.id.pay_ll, "field 'payLl'");
    target.payLl = finder.castView(view, R.id.pay_ll, "field 'payLl'");
    view = finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'");
    target.payMethodRv = finder.castView(view, R.id.pay_method_rv, "field 'payMethodRv'");
    // combinePayCb and combinePayTv are only stored. The click listener sits on combinePayLl, so
    // onClick receives the row rather than the check box.
    view = finder.findRequiredView(source, R.id.combine_pay_cb, "field 'combinePayCb'");
    target.combinePayCb = finder.castView(view, R.id.combine_pay_cb, "field 'combinePayCb'");
    view = finder.findRequiredView(source, R.id.combine_pay_tv, "field 'combinePayTv'");
    target.combinePayTv = finder.castView(view, R.id.combine_pay_tv, "field 'combinePayTv'");
    view = finder.findRequiredView(source, R.id.combine_pay_ll, "field 'combinePayLl' and method 'onClick'");
    target.combinePayLl = finder.castView(view, R.id.combine_pay_ll, "field 'combinePayLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'");
    target.keyboardLl = finder.castView(view, R.id.keyboard_ll, "field 'keyboardLl'");
    view = finder.findRequiredView(source, R.id.coupon_amount_symbol_tv, "field 'couponAmountSymbolTv'");
    target.couponAmountSymbolTv = finder.castView(view, R.id.coupon_amount_symbol_tv, "field 'couponAmountSymbolTv'");
    view = finder.findRequiredView(source, R.id.coupon_amount_et, "field 'couponAmountEt'");
    target.couponAmountEt = finder.castView(view, R.id.coupon_amount_et, "field 'couponAmountEt'");
    view = finder.findRequiredView(source, R.id.single_pay_tv, "field 'singlePayTv'");
    target.singlePayTv = finder.castView(view, R.id.single_pay_tv, "field 'singlePayTv'");
    view = finder.findRequiredView(source, R.id.single_pay_ll, "field 'singlePayLl'");
    target.singlePayLl = finder.castView(view, R.id.single_pay_ll, "field 'singlePayLl'");
    view = finder.findRequiredView(source, R.id.pay_method_1_name_tv, "field 'payMethod1NameTv'");
    target.payMethod1NameTv = finder.castView(view, R.id.pay_method_1_name_tv, "field 'payMethod1NameTv'");
    view = finder.findRequiredView(source, R.id.pay_method_2_name_tv, "field 'payMethod2NameTv'");
    target.payMethod2NameTv = finder.castView(view, R.id.pay_method_2_name_tv, "field 'payMethod2NameTv'");
    // discountAmountLl and couponAmountLl come late in the order. A missing id here leaves most
    // earlier fields and listeners already bound on target.
    view = finder.findRequiredView(source, R.id.discount_amount_ll, "field 'discountAmountLl' and method 'onClick'");
    target.discountAmountLl = finder.castView(view, R.id.discount_amount_ll, "field 'discountAmountLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.coupon_amount_ll, "field 'couponAmountLl' and method 'onClick'");
    target.couponAmountLl = finder.castView(view, R.id.coupon_amount_ll, "field 'couponAmountLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
    target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
    view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
    target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each of the three delivery views gets its own listener, and all of them call the same
    // onClick. Their container, deliveryLl, is only stored.
    view = finder.findRequiredView(source, R.id.delivery_current_tv, "field 'deliveryCurrentTv' and method 'onClick'");
    target.deliveryCurrentTv = finder.castView(view, R.id.delivery_current_tv, "field 'deliveryCurrentTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.delivery_take_tv, "field 'deliveryTakeTv' and method 'onClick'");
    target.deliveryTakeTv = finder.castView(view, R.id.delivery_take_tv, "field 'deliveryTakeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.delivery_send_tv, "field 'deliverySendTv' and method 'onClick'");
    target.deliverySendTv = finder.castView(view, R.id.delivery_send_tv, "field 'deliverySendTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.delivery_ll, "field 'deliveryLl'");
    target.deliveryLl = finder.castView(view, R.id.delivery_ll, "field 'deliveryLl'");
    view = finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'");
    target.numberTv = finder.castView(view, R.id.number_tv, "field 'numberTv'");
    view = finder.findRequiredView(source, R.id.number_ll, "field 'numberLl' and method 'onClick'");
    target.numberLl = finder.castView(view, R.id.number_ll, "field 'numberLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // pointEditIv is only stored. The click on that area is handled through exPointLl.
    view = finder.findRequiredView(source, R.id.point_edit_iv, "field 'pointEditIv'");
    target.pointEditIv = finder.castView(view, R.id.point_edit_iv, "field 'pointEditIv'");
    view = finder.findRequiredView(source, R.id.ex_point_ll, "field 'exPointLl' and method 'onClick'");
    target.exPointLl = finder.castView(view, R.id.ex_point_ll, "field 'exPointLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The cursor fields are each filled by their own lookup and type check, and none of them gets
    // a listener.
    view = finder.findRequiredView(source, R.id.real_take_cursor, "field 'realTakeCursor'");
    target.realTakeCursor = finder.castView(view, R.id.real_take_cursor, "field 'realTakeCursor'");
    view = finder.findRequiredView(source, R.id.discount_amount_cursor, "field 'discountAmountCursor'");
    target.discountAmountCursor = finder.castView(view, R.id.discount_amount_cursor, "field 'discountAmountCursor'");
    view = finder.findRequiredView(source, R.id.discount_cursor, "field 'discountCursor'");
    target.discountCursor = finder.castView(view, R.id.discount_cursor, "field 'discountCursor'");
    view = finder.findRequiredView(source, R.id.coupon_amount_cursor, "field 'couponAmountCursor'");
    target.couponAmountCursor = finder.castView(view, R.id.coupon_amount_cursor, "field 'couponAmountCursor'");
    view = finder.findRequiredView(source, R.id.pay_method_1_cursor, "field 'payMethod1Cursor'");
    target.payMethod1Cursor = finder.castView(view, R.id.pay_method_1_cursor, "field 'payMethod1Cursor'");
    view = finder.findRequiredView(source, R.id.pay_method_2_cursor, "field 'payMethod2Cursor'");
    target.payMethod2Cursor = finder.castView(view, R.id.pay_method_2_cursor, "field 'payMethod2Cursor'");
    view = finder.findRequiredView(source, R.id.number_cursor, "field 'numberCursor'");
    target.numberCursor = finder.castView(view, R.id.number_cursor, "field 'numberCursor'");
    // This is the third field stored as a plain View, so no type check applies to it.
    view = finder.findRequiredView(source, R.id.original_amount_line, "field 'originalAmountLine'");
    target.originalAmountLine = view;
    view = finder.findRequiredView(source, R.id.ex_point_tv, "field 'exPointTv'");
    target.exPointTv = finder.castView(view, R.id.ex_point_tv, "field 'exPointTv'");
    view = finder.findRequiredView(source, R.id.use_point_tv, "field 'usePointTv'");
    target.usePointTv = finder.castView(view, R.id.use_point_tv, "field 'usePointTv'");
    view = finder.findRequiredView(source, R.id.discount_detail_ib, "field 'discountDetailIb' and method 'onClick'");
    target.discountDetailIb = finder.castView(view, R.id.discount_detail_ib, "field 'discountDetailIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.start_number_tv, "field 'startNumberTv'");
    target.startNumberTv = finder.castView(view, R.id.start_number_tv, "field 'startNumberTv'");
    // printCb and printTv are only stored. As with combined pay, the listener is on the
    // surrounding printLl, and that row is what onClick receives.
    view = finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
    target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");
    view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv'");
    target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
    view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
    target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.real_take_hint_tv, "field 'realTakeHintTv'");
    target.realTakeHintTv = finder.castView(view, R.id.real_take_hint_tv, "field 'realTakeHintTv'");
    view = finder.findRequiredView(source, R.id.surcharge_amount_tv, "field 'surchargeAmountTv'");
    target.surchargeAmountTv = finder.castView(view, R.id.surcharge_amount_tv, "field 'surchargeAmountTv'");
    view = finder.findRequiredView(source, R.id.out_customer_iv, "field 'outCustomerIv' and method 'onClick'");
    target.outCustomerIv = finder.castView(view, R.id.out_customer_iv, "field 'outCustomerIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.alipay_brush_face_iv, "field 'alipayBrushFaceIv' and method 'onClick'");
    target.alipayBrushFaceIv = finder.castView(view, R.id.alipay_brush_face_iv, "field 'alipayBrushFaceIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This id has a listener but no field, so its message names only the method and unbind has
    // nothing to clear for it. After binding, this view is reachable only through the v passed to
    // onClick.
    view = finder.findRequiredView(source, R.id.coupons_detail_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Sets every field that bind assigned back to null, in the same order as bind, so the fragment
   * no longer holds its views through these fields, and any code that reads them after this call
   * gets null. No lookups happen here, so this cannot fail on a missing id even if bind stopped
   * partway. Listeners set in bind stay on their views and still call target.onClick.
   */
  @Override public void unbind(T target) {
    target.backTv = null;
    target.helpTv = null;
    target.funLl = null;
    target.titleRl = null;
    target.tittleDv = null;
    target.originalAmountSymbolTv = null;
    target.originalAmountTv = null;
    target.originalAmountLl = null;
    target.discountAmountSymbolTv = null;
    target.discountAmountEt = null;
    target.discountEt = null;
    target.discountSymbolTv = null;
    target.discountCancelIb = null;
    target.discountLl = null;
    target.discountAmountOperateLl = null;
    target.couponEt = null;
    target.couponLl = null;
    target.couponAmountOperateLl = null;
    target.couponBtn = null;
    target.discountSwitchBtn = null;
    target.discountCouponLl = null;
    target.realTakeSymbolTv = null;
    target.realTakeEt = null;
    target.realTakeLl = null;
    target.changeSymbolTv = null;
    target.changeTv = null;
    target.changeLl = null;
    target.payMethod1SymbolTv = null;
    target.payMethod1Et = null;
    target.payMethod1Ll = null;
    target.payMethod2SymbolTv = null;
    target.payMethod2Et = null;
    target.payMethod2Ll = null;
    target.combinePayMethodLl = null;
    target.combinePayMethodDv = null;
    target.payLl = null;
    target.payMethodRv = null;
    target.combinePayCb = null;
    target.combinePayTv = null;
    target.combinePayLl = null;
    target.keyboardLl = null;
    target.couponAmountSymbolTv = null;
    target.couponAmountEt = null;
    target.singlePayTv = null;
    target.singlePayLl = null;
    target.payMethod1NameTv = null;
    target.payMethod2NameTv = null;
    target.discountAmountLl = null;
    target.couponAmountLl = null;
    target.guiderTv = null;
    target.guiderLl = null;
    target.deliveryCurrentTv = null;
    target.deliveryTakeTv = null;
    target.deliverySendTv = null;
    target.deliveryLl = null;
    target.numberTv = null;
    target.numberLl = null;
    target.pointEditIv = null;
    target.exPointLl = null;
    target.realTakeCursor = null;
    target.discountAmountCursor = null;
    target.discountCursor = null;
    target.couponAmountCursor = null;
    target.payMethod1Cursor = null;
    target.payMethod2Cursor = null;
    target.numberCursor = null;
    target.originalAmountLine = null;
    target.exPointTv = null;
    target.usePointTv = null;
    target.discountDetailIb = null;
    target.startNumberTv = null;
    target.printCb = null;
    target.printTv = null;
    target.printLl = null;
    target.realTakeHintTv = null;
    target.surchargeAmountTv = null;
    target.outCustomerIv = null;
    // Any field added to bind needs a matching null assignment in this method, otherwise the
    // fragment keeps a reference to that view after unbind.
    target.alipayBrushFaceIv = null;
  }
}
