/*
 * Connects FlowRequestListActivity's view fields to the views of its layout and sends clicks from
 * seven of those views to the activity's single onClick method. bind has to run after the layout
 * is set, because every lookup is required and ButterKnife fails if an id is absent. unbind clears
 * the same thirteen fields, so the activity stops referring to the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The binder is generic over the activity type, so it can fill the fields of the activity or of
 * any subclass.
 */
public class FlowRequestListActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.FlowRequestListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found in source, cast to the field's declared type and stored on target. The
   * description string only feeds the error ButterKnife raises when a view is missing or has the
   * wrong type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Clickable views go through the shared local view so the listener can be attached after the
    // field is set. DebouncingOnClickListener ignores a click that arrives before the previous one
    // has been handled, so a double tap does not run onClick twice.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // A view with no click handler is found and cast in one expression, because no listener needs
    // the reference.
    target.orderList = finder.castView(finder.findRequiredView(source, R.id.order_ls, "field 'orderList'"), R.id.order_ls, "field 'orderList'");
    view = finder.findRequiredView(source, R.id.add_ll, "field 'addLl' and method 'onClick'");
    target.addLl = finder.castView(view, R.id.add_ll, "field 'addLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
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
    target.productLs = finder.castView(finder.findRequiredView(source, R.id.product_ls, "field 'productLs'"), R.id.product_ls, "field 'productLs'");
    target.allQtyTv = finder.castView(finder.findRequiredView(source, R.id.all_qty_tv, "field 'allQtyTv'"), R.id.all_qty_tv, "field 'allQtyTv'");
    view = finder.findRequiredView(source, R.id.reuse_btn, "field 'reuseBtn' and method 'onClick'");
    target.reuseBtn = finder.castView(view, R.id.reuse_btn, "field 'reuseBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.repeat_btn, "field 'repeatBtn' and method 'onClick'");
    target.repeatBtn = finder.castView(view, R.id.repeat_btn, "field 'repeatBtn'");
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
    target.contentLl = finder.castView(finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.backTv = null;
    target.orderList = null;
    target.addLl = null;
    target.numberTv = null;
    target.helpTv = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.productLs = null;
    target.allQtyTv = null;
    target.reuseBtn = null;
    target.repeatBtn = null;
    target.printBtn = null;
    target.contentLl = null;
  }
}
