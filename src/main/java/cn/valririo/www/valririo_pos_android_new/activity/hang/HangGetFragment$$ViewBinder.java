/*
 * Wires the hang-order fragment's layout to its fields: bind looks up each required view by
 * resource id in the given source, casts it to the declared field type and stores it on the
 * target. Twelve of those views also get a click listener, and every listener calls the same
 * target.onClick, so the fragment must branch on the clicked view's id. The calls must come in
 * order: bind before the fragment reads any view field, unbind once those views are discarded,
 * after which all nineteen fields read null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import me.grantland.widget.AutofitTextView;

/**
 * The type bound on T lets the binder write the fragment's view fields directly, so those fields
 * must not be private.
 */
public class HangGetFragment$$ViewBinder<T extends HangGetFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through the finder rather than the source itself, so the same code can work
   * for whatever source type the finder supports. Lookups run in a fixed order, and the first
   * failure stops binding, leaving the later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local is reused for every lookup. Each listener below is attached straight after its
    // own findRequiredView, before view is overwritten.
    View view;
    // findRequiredView throws when the id is absent from source. The description string names the
    // field so the failure says which binding broke. There is no optional path: a missing id
    // aborts bind.
    view = finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'");
    target.numberTv = (TextView) finder.castView(view, R.id.number_tv, "field 'numberTv'");
    // The description mentions both the field and onClick because this one view serves both
    // purposes, so a failure message covers both.
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on a button is
    // delivered to onClick only once. The listener captures target, which keeps the fragment
    // reachable for as long as the view keeps its listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
    target.customerTv = (TextView) finder.castView(view, R.id.customer_tv, "field 'customerTv'");
    view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onClick'");
    target.customerLl = (LinearLayout) finder.castView(view, R.id.customer_ll, "field 'customerLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = (TextView) finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
    target.remarkLl = (LinearLayout) finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The expandable list is bound only as a field. Its adapter and group handling are left to the
    // fragment.
    view = finder.findRequiredView(source, R.id.hang_order_els, "field 'hangOrderEls'");
    target.hangOrderEls = (ExpandableListView) finder.castView(view, R.id.hang_order_els, "field 'hangOrderEls'");
    view = finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'");
    // castView checks the found view against the field type. If the layout holds a plain TextView
    // here instead of an AutofitTextView, it throws rather than assigning a wrong type.
    target.infoTv = (AutofitTextView) finder.castView(view, R.id.info_tv, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = (TextView) finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    // Every button below follows the same pattern: find, cast and store, then route its clicks
    // into the shared onClick.
    view = finder.findRequiredView(source, R.id.del_btn, "field 'delBtn' and method 'onClick'");
    target.delBtn = (Button) finder.castView(view, R.id.del_btn, "field 'delBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
    target.printBtn = (Button) finder.castView(view, R.id.print_btn, "field 'printBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'onClick'");
    target.addBtn = (Button) finder.castView(view, R.id.add_btn, "field 'addBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onClick'");
    target.checkoutBtn = (Button) finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
    target.stateTv = (TextView) finder.castView(view, R.id.state_tv, "field 'stateTv'");
    view = finder.findRequiredView(source, R.id.split_btn, "field 'splitBtn' and method 'onClick'");
    target.splitBtn = (Button) finder.castView(view, R.id.split_btn, "field 'splitBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.split_cancel_btn, "field 'splitCancelBtn' and method 'onClick'");
    target.splitCancelBtn = (Button) finder.castView(view, R.id.split_cancel_btn, "field 'splitCancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.split_confirm_btn, "field 'splitConfirmBtn' and method 'onClick'");
    target.splitConfirmBtn = (Button) finder.castView(view, R.id.split_confirm_btn, "field 'splitConfirmBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The field name inside the description string must match the target's field as written, so a
    // field rename needs both this string and the assignment changed.
    view = finder.findRequiredView(source, R.id.discount_btn, "field 'discount_btn' and method 'onClick'");
    target.discount_btn = (Button) finder.castView(view, R.id.discount_btn, "field 'discount_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_btn, "field 'edit_btn' and method 'onClick'");
    target.edit_btn = (Button) finder.castView(view, R.id.edit_btn, "field 'edit_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * unbind only clears the field references. It does not detach the click listeners, which stay on
   * the views until those views are discarded.
   */
  @Override public void unbind(T target) {
    target.numberTv = null;
    target.helpTv = null;
    target.customerTv = null;
    target.customerLl = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.hangOrderEls = null;
    target.infoTv = null;
    target.amountTv = null;
    target.delBtn = null;
    target.printBtn = null;
    target.addBtn = null;
    target.checkoutBtn = null;
    target.stateTv = null;
    target.splitBtn = null;
    target.splitCancelBtn = null;
    target.splitConfirmBtn = null;
    target.discount_btn = null;
    target.edit_btn = null;
  }
}
