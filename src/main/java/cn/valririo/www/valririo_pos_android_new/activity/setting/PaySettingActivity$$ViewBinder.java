/*
 * Connects PaySettingActivity's annotated fields to the views in its layout when ButterKnife.bind
 * is called, and disconnects them on unbind. bind looks up each id in source, casts the view to
 * the field's declared type and stores it on the target. Only left_empty_ll and close_tv also get
 * click listeners, and both route into the activity's onViewClicked. unbind nulls the same set of
 * fields that bind filled, so the two lists must be changed together when a bound view is added or
 * removed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

/**
 * The bound on T lets this binder serve PaySettingActivity or any subclass of it; it writes the
 * activity's package-private fields directly, which only works because both classes share this
 * package.
 */
public class PaySettingActivity$$ViewBinder<T extends PaySettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused so the same found instance receives both the field assignment and the
    // click listener.
    View view;
    // The description names both the field and the method, so a missing id reports every use of
    // this view.
    view = finder.findRequiredView(source, R.id.left_empty_ll, "field 'leftEmptyLl' and method 'onViewClicked'");
    target.leftEmptyLl = finder.castView(view, R.id.left_empty_ll, "field 'leftEmptyLl'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // finished posting, so a double tap does not run save-and-finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing the view lets onViewClicked pick its branch by id, so both clickable views share
        // one handler.
        target.onViewClicked(v);
      }
    });
    // Same pattern as left_empty_ll; close_tv ends in the same onViewClicked branch.
    view = finder.findRequiredView(source, R.id.close_tv, "field 'closeTv' and method 'onViewClicked'");
    target.closeTv = finder.castView(view, R.id.close_tv, "field 'closeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Fields without a handler are found and cast in one expression; castView converts to the
    // field's declared type, so a layout element of a different class fails here with the given
    // description.
    target.menuLl = finder.castView((View) finder.findRequiredView(source, R.id.menu_ll, "field 'menuLl'"), R.id.menu_ll, "field 'menuLl'");
    target.tableNoStrTv = finder.castView((View) finder.findRequiredView(source, R.id.table_no_str_tv, "field 'tableNoStrTv'"), R.id.table_no_str_tv, "field 'tableNoStrTv'");
    target.tableNoCb = finder.castView((View) finder.findRequiredView(source, R.id.table_no_cb, "field 'tableNoCb'"), R.id.table_no_cb, "field 'tableNoCb'");
    target.tableNoLl = finder.castView((View) finder.findRequiredView(source, R.id.table_no_ll, "field 'tableNoLl'"), R.id.table_no_ll, "field 'tableNoLl'");
    target.deliveryTypeCb = finder.castView((View) finder.findRequiredView(source, R.id.delivery_type_cb, "field 'deliveryTypeCb'"), R.id.delivery_type_cb, "field 'deliveryTypeCb'");
    target.deliveryLl = finder.castView((View) finder.findRequiredView(source, R.id.delivery_ll, "field 'deliveryLl'"), R.id.delivery_ll, "field 'deliveryLl'");
    target.showCustomerSetCb = finder.castView((View) finder.findRequiredView(source, R.id.show_customer_set_cb, "field 'showCustomerSetCb'"), R.id.show_customer_set_cb, "field 'showCustomerSetCb'");
    target.showCustomerSetLl = finder.castView((View) finder.findRequiredView(source, R.id.show_customer_set_ll, "field 'showCustomerSetLl'"), R.id.show_customer_set_ll, "field 'showCustomerSetLl'");
    target.paymentNeedMarkNoPopTv = finder.castView((View) finder.findRequiredView(source, R.id.payment_need_markNo_pop_tv, "field 'paymentNeedMarkNoPopTv'"), R.id.payment_need_markNo_pop_tv, "field 'paymentNeedMarkNoPopTv'");
    target.paymentNeedMarkNoPopCb = finder.castView((View) finder.findRequiredView(source, R.id.payment_need_markNo_pop_cb, "field 'paymentNeedMarkNoPopCb'"), R.id.payment_need_markNo_pop_cb, "field 'paymentNeedMarkNoPopCb'");
    target.paymentNeedMarkNoPopLl = finder.castView((View) finder.findRequiredView(source, R.id.payment_need_markNo_pop_ll, "field 'paymentNeedMarkNoPopLl'"), R.id.payment_need_markNo_pop_ll, "field 'paymentNeedMarkNoPopLl'");
    target.useReceiptRemarksCb = finder.castView((View) finder.findRequiredView(source, R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'"), R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'");
    target.useDefaultMarknoCb = finder.castView((View) finder.findRequiredView(source, R.id.use_default_markno_cb, "field 'useDefaultMarknoCb'"), R.id.use_default_markno_cb, "field 'useDefaultMarknoCb'");
    target.startNumTv = finder.castView((View) finder.findRequiredView(source, R.id.start_num_tv, "field 'startNumTv'"), R.id.start_num_tv, "field 'startNumTv'");
    target.startNumLl = finder.castView((View) finder.findRequiredView(source, R.id.start_num_ll, "field 'startNumLl'"), R.id.start_num_ll, "field 'startNumLl'");
    target.minMarknoTv = finder.castView((View) finder.findRequiredView(source, R.id.min_markno_tv, "field 'minMarknoTv'"), R.id.min_markno_tv, "field 'minMarknoTv'");
    target.minMarknoLl = finder.castView((View) finder.findRequiredView(source, R.id.min_markno_ll, "field 'minMarknoLl'"), R.id.min_markno_ll, "field 'minMarknoLl'");
    target.maxMarknoTv = finder.castView((View) finder.findRequiredView(source, R.id.max_markno_tv, "field 'maxMarknoTv'"), R.id.max_markno_tv, "field 'maxMarknoTv'");
    target.maxMarknoLl = finder.castView((View) finder.findRequiredView(source, R.id.max_markno_ll, "field 'maxMarknoLl'"), R.id.max_markno_ll, "field 'maxMarknoLl'");
    // Bound even though the activity shows its row only when industryIndex is 0.
    target.hangMarknoSetCb = finder.castView((View) finder.findRequiredView(source, R.id.hang_markno_set_cb, "field 'hangMarknoSetCb'"), R.id.hang_markno_set_cb, "field 'hangMarknoSetCb'");
    target.hangMarknoSetLl = finder.castView((View) finder.findRequiredView(source, R.id.hang_markno_set_ll, "field 'hangMarknoSetLl'"), R.id.hang_markno_set_ll, "field 'hangMarknoSetLl'");
    // contentLl is declared as a FrameLayout, so the layout element with this id must be a
    // FrameLayout or a subclass of it.
    target.contentLl = finder.castView((View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
    target.deliveryCheckLl = finder.castView((View) finder.findRequiredView(source, R.id.delivery_check_ll, "field 'deliveryCheckLl'"), R.id.delivery_check_ll, "field 'deliveryCheckLl'");
    target.orderCurrentLl = finder.castView((View) finder.findRequiredView(source, R.id.order_current_ll, "field 'orderCurrentLl'"), R.id.order_current_ll, "field 'orderCurrentLl'");
    target.orderTakeLl = finder.castView((View) finder.findRequiredView(source, R.id.order_take_ll, "field 'orderTakeLl'"), R.id.order_take_ll, "field 'orderTakeLl'");
    target.orderSendLl = finder.castView((View) finder.findRequiredView(source, R.id.order_send_ll, "field 'orderSendLl'"), R.id.order_send_ll, "field 'orderSendLl'");
    // The three order checkboxes are SmoothCheckBox fields, so their layout elements must be that
    // library class, not a plain CheckBox.
    target.orderCurrentCb = finder.castView((View) finder.findRequiredView(source, R.id.order_current_cb, "field 'orderCurrentCb'"), R.id.order_current_cb, "field 'orderCurrentCb'");
    target.orderTakeCb = finder.castView((View) finder.findRequiredView(source, R.id.order_take_cb, "field 'orderTakeCb'"), R.id.order_take_cb, "field 'orderTakeCb'");
    target.orderSendCb = finder.castView((View) finder.findRequiredView(source, R.id.order_send_cb, "field 'orderSendCb'"), R.id.order_send_cb, "field 'orderSendCb'");
    // The underscored field name is used as it stands, both in the assignment and in the error
    // description.
    target.combine_pay_change_cb = finder.castView((View) finder.findRequiredView(source, R.id.combine_pay_change_cb, "field 'combine_pay_change_cb'"), R.id.combine_pay_change_cb, "field 'combine_pay_change_cb'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to their
   * views.
   */
  @Override
  public void unbind(T target) {
    // The activity calls this from onDestroy after super.onDestroy, so saveSettings, which reads
    // these widgets, must run before that point.
    target.leftEmptyLl = null;
    target.closeTv = null;
    target.menuLl = null;
    target.tableNoStrTv = null;
    target.tableNoCb = null;
    target.tableNoLl = null;
    target.deliveryTypeCb = null;
    target.deliveryLl = null;
    target.showCustomerSetCb = null;
    target.showCustomerSetLl = null;
    target.paymentNeedMarkNoPopTv = null;
    target.paymentNeedMarkNoPopCb = null;
    target.paymentNeedMarkNoPopLl = null;
    target.useReceiptRemarksCb = null;
    target.useDefaultMarknoCb = null;
    target.startNumTv = null;
    target.startNumLl = null;
    target.minMarknoTv = null;
    target.minMarknoLl = null;
    target.maxMarknoTv = null;
    target.maxMarknoLl = null;
    target.hangMarknoSetCb = null;
    target.hangMarknoSetLl = null;
    target.contentLl = null;
    target.deliveryCheckLl = null;
    target.orderCurrentLl = null;
    target.orderTakeLl = null;
    target.orderSendLl = null;
    target.orderCurrentCb = null;
    target.orderTakeCb = null;
    target.orderSendCb = null;
    target.combine_pay_change_cb = null;
  }
}
