/*
 * Binds the view fields of a MainSellFragment to views looked up by resource id, and routes taps
 * on a set of those views to the fragment's single onClick method. bind looks up each id through
 * the finder, casts the view to the field's declared type and stores it on the target. Where a
 * view is also clickable, the same looked-up view gets a DebouncingOnClickListener that forwards
 * to target.onClick. unbind later clears every field that bind set, so the two methods must stay
 * in step whenever a binding is added or removed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.view.ScrollControlViewPager;

/**
 * The bound T is MainSellFragment or any subclass, so one binder serves subclasses that inherit
 * these fields and the onClick method.
 */
public class MainSellFragment$$ViewBinder<T extends MainSellFragment> implements ButterKnife.ViewBinder<T> {
   /**
    * The finder searches source for each id. Lookups run top to bottom, and the first missing or
    * wrongly typed view throws, leaving any fields after it unset on the target.
    */
   @Override
   public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      // Each description string passed to findRequiredView and castView is used only in the
      // exception message. It names the Java field, so it must be kept in sync if the field is
      // renamed.
      target.mainTitleRl = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.main_title_rl, "field 'mainTitleRl'"), R.id.main_title_rl, "field 'mainTitleRl'");
      target.saleLs = (ListView)finder.castView((View)finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'"), R.id.sale_ls, "field 'saleLs'");
      // The field type here is plain View, so no castView step is needed. The required lookup
      // alone still fails if fun_dv is absent from the layout.
      target.fun_dv = (View)finder.findRequiredView(source, R.id.fun_dv, "field 'fun_dv'");
      target.fun_ll = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.fun_ll, "field 'fun_ll'"), R.id.fun_ll, "field 'fun_ll'");
      // This description names both the field and 'onClick', because a missing view breaks both
      // the field binding and the click wiring. The local view is reused below for other clickable
      // ids.
      View view = (View)finder.findRequiredView(source, R.id.fun1_btn, "field 'fun1Btn' and method 'onClick'");
      // The cast is applied to the same instance that receives the listener on the next line. The
      // field and the listener therefore always refer to one view.
      target.fun1Btn = (Button)finder.castView(view, R.id.fun1_btn, "field 'fun1Btn'");
      // The debouncing base class calls doClick rather than onClick, and suppresses a click that
      // follows another too quickly. This guards against a double tap running the fragment's
      // handler twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            // Every clickable view in this binder funnels into this one method with the tapped
            // view. The fragment must tell the views apart by v.getId(), so a new clickable id
            // also needs a branch there.
            target.onClick(v);
         }
      });
      // The field funDv is filled from R.id.reset_dv, not from a fun-prefixed id. Keep the id when
      // editing the layout, or this lookup throws.
      target.funDv = (View)finder.findRequiredView(source, R.id.reset_dv, "field 'funDv'");
      view = (View)finder.findRequiredView(source, R.id.fun2_btn, "field 'fun2Btn' and method 'onClick'");
      target.fun2Btn = (Button)finder.castView(view, R.id.fun2_btn, "field 'fun2Btn'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      // customerRl is a whole RelativeLayout made clickable, so a tap anywhere inside it that a
      // child does not consume reaches onClick.
      view = (View)finder.findRequiredView(source, R.id.customer_rl, "field 'customerRl' and method 'onClick'");
      target.customerRl = (RelativeLayout)finder.castView(view, R.id.customer_rl, "field 'customerRl'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      target.customerNameTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.customer_name_tv, "field 'customerNameTv'"), R.id.customer_name_tv, "field 'customerNameTv'");
      target.customerBalanceTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.customer_balance_tv, "field 'customerBalanceTv'"), R.id.customer_balance_tv, "field 'customerBalanceTv'");
      target.customerPointTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.customer_point_tv, "field 'customerPointTv'"), R.id.customer_point_tv, "field 'customerPointTv'");
      target.customerUsePointTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.customer_use_point_tv, "field 'customerUsePointTv'"), R.id.customer_use_point_tv, "field 'customerUsePointTv'");
      target.couponIv = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.coupon_iv, "field 'couponIv'"), R.id.coupon_iv, "field 'couponIv'");
      target.couponTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.coupon_tv, "field 'couponTv'"), R.id.coupon_tv, "field 'couponTv'");
      // couponLl is clickable, while couponIv and couponTv above are bound only as fields. The
      // fragment can change their content, but taps on them are handled through the container.
      view = (View)finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl' and method 'onClick'");
      target.couponLl = (LinearLayout)finder.castView(view, R.id.coupon_ll, "field 'couponLl'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      target.customerCouponLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.customer_coupon_ll, "field 'customerCouponLl'"), R.id.customer_coupon_ll, "field 'customerCouponLl'");
      target.qtyTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
      target.subtotalTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'"), R.id.subtotal_tv, "field 'subtotalTv'");
      target.discountTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'");
      target.cartRl = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.cart_rl, "field 'cartRl'"), R.id.cart_rl, "field 'cartRl'");
      target.amountTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
      // The checkout container is clickable as a unit. checkoutActionTv and checkoutActionLl,
      // bound further down, are plain fields with no listener.
      view = (View)finder.findRequiredView(source, R.id.checkout_ll, "field 'checkoutLl' and method 'onClick'");
      target.checkoutLl = (LinearLayout)finder.castView(view, R.id.checkout_ll, "field 'checkoutLl'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      target.saleListLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.sale_list_ll, "field 'saleListLl'"), R.id.sale_list_ll, "field 'saleListLl'");
      target.contentLl = (FrameLayout)finder.castView((View)finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
      target.nameTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
      target.info1Tv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.info_1_tv, "field 'info1Tv'"), R.id.info_1_tv, "field 'info1Tv'");
      target.info2Tv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.info_2_tv, "field 'info2Tv'"), R.id.info_2_tv, "field 'info2Tv'");
      target.checkoutActionTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.checkout_action_tv, "field 'checkoutActionTv'"), R.id.checkout_action_tv, "field 'checkoutActionTv'");
      target.symbolTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");
      target.customerDv = (View)finder.findRequiredView(source, R.id.customer_dv, "field 'customerDv'");
      target.bottomFunDv = (View)finder.findRequiredView(source, R.id.bottom_fun_dv, "field 'bottomFunDv'");
      target.customerLoginLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.customer_login_ll, "field 'customerLoginLl'"), R.id.customer_login_ll, "field 'customerLoginLl'");
      target.customerDetailLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.customer_detail_ll, "field 'customerDetailLl'"), R.id.customer_detail_ll, "field 'customerDetailLl'");
      target.headerLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.header_ll, "field 'headerLl'"), R.id.header_ll, "field 'headerLl'");
      target.headerDv = (View)finder.findRequiredView(source, R.id.header_dv, "field 'headerDv'");
      target.checkoutActionLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.checkout_action_ll, "field 'checkoutActionLl'"), R.id.checkout_action_ll, "field 'checkoutActionLl'");
      // The field detialBottomLl is filled from R.id.detail_bottom_ll, spelled differently from
      // the field name. The neighbouring ids use the detial spelling, so renames must be checked
      // against both.
      target.detialBottomLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.detail_bottom_ll, "field 'detialBottomLl'"), R.id.detail_bottom_ll, "field 'detialBottomLl'");
      target.detialTypeQuantityTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.detial_type_quantity_tv, "field 'detialTypeQuantityTv'"), R.id.detial_type_quantity_tv, "field 'detialTypeQuantityTv'");
      target.detialQuantityTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.detial_quantity_tv, "field 'detialQuantityTv'"), R.id.detial_quantity_tv, "field 'detialQuantityTv'");
      target.detialAmountTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.detial_amount_tv, "field 'detialAmountTv'"), R.id.detial_amount_tv, "field 'detialAmountTv'");
      // This id is also wired to onClick, so the fragment's handler receives it alongside the
      // other clickable ids.
      view = (View)finder.findRequiredView(source, R.id.detial_list_btn, "field 'detialListBtn' and method 'onClick'");
      // Although named as a button, this field is cast only to TextView. The layout element may be
      // any TextView subclass, for example a Button.
      target.detialListBtn = (TextView)finder.castView(view, R.id.detial_list_btn, "field 'detialListBtn'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      // The time filter and label print containers each hold an unselect and a selected TextView,
      // bound below. Only the container carries the click listener.
      view = (View)finder.findRequiredView(source, R.id.time_filter_bottom_ll, "field 'timeFilterBottomLl' and method 'onClick'");
      target.timeFilterBottomLl = (LinearLayout)finder.castView(view, R.id.time_filter_bottom_ll, "field 'timeFilterBottomLl'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      target.timeFilterUnselectTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.time_filter_unselect_tv, "field 'timeFilterUnselectTv'"), R.id.time_filter_unselect_tv, "field 'timeFilterUnselectTv'");
      target.timeFilterSelectedTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.time_filter_selected_tv, "field 'timeFilterSelectedTv'"), R.id.time_filter_selected_tv, "field 'timeFilterSelectedTv'");
      target.timeFilterGbLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.time_filter_gb_ll, "field 'timeFilterGbLl'"), R.id.time_filter_gb_ll, "field 'timeFilterGbLl'");
      view = (View)finder.findRequiredView(source, R.id.label_print_bottom_ll, "field 'labelPrintBottomLl' and method 'onClick'");
      target.labelPrintBottomLl = (LinearLayout)finder.castView(view, R.id.label_print_bottom_ll, "field 'labelPrintBottomLl'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      target.labelPrintUnselectTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.label_print_unselect_tv, "field 'labelPrintUnselectTv'"), R.id.label_print_unselect_tv, "field 'labelPrintUnselectTv'");
      target.labelPrintSelectedTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.label_print_selected_tv, "field 'labelPrintSelectedTv'"), R.id.label_print_selected_tv, "field 'labelPrintSelectedTv'");
      target.labelPrintGbLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.label_print_gb_ll, "field 'labelPrintGbLl'"), R.id.label_print_gb_ll, "field 'labelPrintGbLl'");
      // ScrollControlViewPager is a project view type. The cast succeeds only if the layout
      // declares that class or a subclass of it at this id.
      target.customerSideVp = (ScrollControlViewPager)finder.castView((View)finder.findRequiredView(source, R.id.customer_side_vp, "field 'customerSideVp'"), R.id.customer_side_vp, "field 'customerSideVp'");
      target.aiContentLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.ai_content_ll, "field 'aiContentLl'"), R.id.ai_content_ll, "field 'aiContentLl'");
      // aicloudCamera is an ImageView wired to the shared onClick, so an image can be tapped like
      // the buttons.
      view = (View)finder.findRequiredView(source, R.id.aicloud_camera, "field 'aicloudCamera' and method 'onClick'");
      target.aicloudCamera = (ImageView)finder.castView(view, R.id.aicloud_camera, "field 'aicloudCamera'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
      target.customerSelectTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.customer_select_tv, "field 'customerSelectTv'"), R.id.customer_select_tv, "field 'customerSelectTv'");
      // This field keeps the layout's underscore naming, unlike most fields here. The description
      // strings must match it exactly for the error messages to name the right member.
      view = (View)finder.findRequiredView(source, R.id.package_print_bottom_ll, "field 'package_print_bottom_ll' and method 'onClick'");
      target.package_print_bottom_ll = (LinearLayout)finder.castView(view, R.id.package_print_bottom_ll, "field 'package_print_bottom_ll'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClick(v);
         }
      });
   }

   /**
    * unbind is meant to be called when the fragment's views go away, so the target stops holding
    * references to them.
    */
   @Override
   public void unbind(T target) {
      // Every field assigned in bind is set back to null here, one line each, which is 54 fields.
      // After this, any fragment code that touches them without a null check throws
      // NullPointerException.
      target.mainTitleRl = null;
      target.saleLs = null;
      target.fun_dv = null;
      target.fun_ll = null;
      target.fun1Btn = null;
      target.funDv = null;
      target.fun2Btn = null;
      target.customerRl = null;
      target.customerNameTv = null;
      target.customerBalanceTv = null;
      target.customerPointTv = null;
      target.customerUsePointTv = null;
      target.couponIv = null;
      target.couponTv = null;
      target.couponLl = null;
      target.customerCouponLl = null;
      target.qtyTv = null;
      target.subtotalTv = null;
      target.discountTv = null;
      target.cartRl = null;
      target.amountTv = null;
      target.checkoutLl = null;
      target.saleListLl = null;
      target.contentLl = null;
      target.nameTv = null;
      target.info1Tv = null;
      target.info2Tv = null;
      target.checkoutActionTv = null;
      target.symbolTv = null;
      target.customerDv = null;
      target.bottomFunDv = null;
      target.customerLoginLl = null;
      target.customerDetailLl = null;
      target.headerLl = null;
      target.headerDv = null;
      target.checkoutActionLl = null;
      target.detialBottomLl = null;
      target.detialTypeQuantityTv = null;
      target.detialQuantityTv = null;
      target.detialAmountTv = null;
      target.detialListBtn = null;
      target.timeFilterBottomLl = null;
      target.timeFilterUnselectTv = null;
      target.timeFilterSelectedTv = null;
      target.timeFilterGbLl = null;
      target.labelPrintBottomLl = null;
      target.labelPrintUnselectTv = null;
      target.labelPrintSelectedTv = null;
      target.labelPrintGbLl = null;
      target.customerSideVp = null;
      target.aiContentLl = null;
      target.aicloudCamera = null;
      target.customerSelectTv = null;
      // Listeners attached in bind are not removed here. They stay on the views and still
      // reference target, so clearing the fields does not detach the onClick routing from views
      // that remain alive.
      target.package_print_bottom_ll = null;
   }
}
