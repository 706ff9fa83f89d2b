/*
 * Binds eleven views from the hang-order layout to the fragment's fields and sends clicks on six
 * of them to the fragment's single onClick handler. The fragment runs bind from onCreateView and
 * unbind from onDestroyView, so its fields are set only while its view exists.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import me.grantland.widget.AutofitTextView;

/**
 * The type parameter lets the same binder fill any subclass of HangWebGetFragment, because only
 * the declared fields are touched.
 */
public class HangWebGetFragment$$ViewBinder<T extends HangWebGetFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given description if the id is not found in the layout.
        // castView then checks that the view is of the expected widget type before it is assigned.
        target.mNumberTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.number_tv, "field 'mNumberTv'"), R.id.number_tv, "field 'mNumberTv'");
        // Each view that also needs a click listener is looked up once into this local. The same
        // reference then serves for both the field and the listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'mHelpTv' and method 'onClick'");
        target.mHelpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'mHelpTv'");
        // DebouncingOnClickListener ignores rapid repeat taps. Every listener here forwards to
        // target.onClick, which tells the views apart by v.getId(), so each id bound here needs a
        // matching case there.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The list, info and amount views are only assigned, with no listener; the fragment fills
        // them in refreshOrderList and updateInfoViews.
        target.mHangOrderEls = (ExpandableListView) finder.castView((View) finder.findRequiredView(source, R.id.hang_order_els, "field 'mHangOrderEls'"), R.id.hang_order_els, "field 'mHangOrderEls'");
        target.mInfoTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.info_tv, "field 'mInfoTv'"), R.id.info_tv, "field 'mInfoTv'");
        target.mInfoSupV = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.info_sup_v, "field 'mInfoSupV'"), R.id.info_sup_v, "field 'mInfoSupV'");
        target.mAmountTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.amount_tv, "field 'mAmountTv'"), R.id.amount_tv, "field 'mAmountTv'");
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'mCancelBtn' and method 'onClick'");
        target.mCancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'mCancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.kitchen_print_btn, "field 'mKitchenPrintBtn' and method 'onClick'");
        target.mKitchenPrintBtn = (Button) finder.castView(view, R.id.kitchen_print_btn, "field 'mKitchenPrintBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.delivery_btn, "field 'mDeliveryBtn' and method 'onClick'");
        target.mDeliveryBtn = (Button) finder.castView(view, R.id.delivery_btn, "field 'mDeliveryBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.checkout_btn, "field 'mCheckoutBtn' and method 'onClick'");
        target.mCheckoutBtn = (Button) finder.castView(view, R.id.checkout_btn, "field 'mCheckoutBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.complete_btn, "field 'mCompleteBtn' and method 'onClick'");
        target.mCompleteBtn = (Button) finder.castView(view, R.id.complete_btn, "field 'mCompleteBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mNumberTv = null;
        target.mHelpTv = null;
        target.mHangOrderEls = null;
        target.mInfoTv = null;
        target.mInfoSupV = null;
        target.mAmountTv = null;
        target.mCancelBtn = null;
        target.mKitchenPrintBtn = null;
        target.mDeliveryBtn = null;
        target.mCheckoutBtn = null;
        target.mCompleteBtn = null;
    }
}
