/*
 * Wires PopShoppingCardFragment's eight view fields to their views in the inflated layout and
 * sends clicks on the close, cancel and OK controls to the fragment's single onClick method. bind
 * looks up each view, casts it to the field's declared type and attaches listeners where the
 * layout view has a click handler. unbind sets the same fields back to null. ButterKnife.bind and
 * ButterKnife.unbind in the fragment call this pair.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Type parameter T lets the one binder serve PopShoppingCardFragment and any subclass, since it
 * only touches fields declared there.
 */
public class PopShoppingCardFragment$$ViewBinder<T extends PopShoppingCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every view is required: findRequiredView fails with the quoted description when the id is
    // missing from the source, and castView fails with it when the view has the wrong type.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
    view = finder.findRequiredView(source, R.id.balance_ll, "field 'balanceLl'");
    target.balanceLl = finder.castView(view, R.id.balance_ll, "field 'balanceLl'");
    // The description names both the field and the method, so an error for this id points at both
    // bindings.
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // one tap cannot run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.product_list, "field 'productList'");
    target.productList = finder.castView(view, R.id.product_list, "field 'productList'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.balanceTv = null;
    target.balanceLl = null;
    target.closeIb = null;
    target.productList = null;
    target.amountTv = null;
    target.cancelBtn = null;
    target.okBtn = null;
  }
}
