/*
 * Attaches the views of an inflated layout to the fields of a PopHangProductHandleFragment and
 * sends their clicks to that fragment. bind looks up each view by resource id in the given source,
 * casts it to the field's type and assigns it. Each clickable container or button gets a listener
 * that forwards to the fragment's single onClick. unbind later clears the same fields, so bind
 * must run before the fragment touches any view, and unbind must run after the fragment is done
 * with them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Works for the fragment type or any subclass of it. ButterKnife.bind(this, rootView) in the
 * fragment reaches this binder, and ButterKnife.unbind(this) reaches its unbind.
 */
public class PopHangProductHandleFragment$$ViewBinder<T extends PopHangProductHandleFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is missing from the layout, and the description
        // string names the field in that failure. castView checks the view against the field's
        // type and reports a mismatch with the same description.
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // One local view is reused for each clickable id, because the found view both fills the
        // field and receives the click listener.
        View view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener is ButterKnife's listener that ignores rapid repeat clicks.
        // Every clickable view forwards to target.onClick, which branches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // qtyTv holds the quantity text that the number keyboard edits and commit reads back.
        target.qtyTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        view = (View) finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl' and method 'onClick'");
        target.qtyLl = (LinearLayout) finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.priceAfterDiscountTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'"), R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'");
        view = (View) finder.findRequiredView(source, R.id.amount_ll, "field 'amountLl' and method 'onClick'");
        target.amountLl = (LinearLayout) finder.castView(view, R.id.amount_ll, "field 'amountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // stateTv, stateIv, hurryTv and hurryIv only display state and get no listener. Their
        // parent containers take the clicks.
        target.stateTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'"), R.id.state_tv, "field 'stateTv'");
        target.stateIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'"), R.id.state_iv, "field 'stateIv'");
        view = (View) finder.findRequiredView(source, R.id.state_ll, "field 'stateLl' and method 'onClick'");
        target.stateLl = (LinearLayout) finder.castView(view, R.id.state_ll, "field 'stateLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.hurryTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hurry_tv, "field 'hurryTv'"), R.id.hurry_tv, "field 'hurryTv'");
        target.hurryIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.hurry_iv, "field 'hurryIv'"), R.id.hurry_iv, "field 'hurryIv'");
        view = (View) finder.findRequiredView(source, R.id.hurry_ll, "field 'hurryLl' and method 'onClick'");
        target.hurryLl = (LinearLayout) finder.castView(view, R.id.hurry_ll, "field 'hurryLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.discard_btn, "field 'discardBtn' and method 'onClick'");
        target.discardBtn = (Button) finder.castView(view, R.id.discard_btn, "field 'discardBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The two divider views are stored as plain View, so no cast is needed.
        target.hurryDv = (View) finder.findRequiredView(source, R.id.hurry_dv, "field 'hurryDv'");
        target.stateDv = (View) finder.findRequiredView(source, R.id.state_dv, "field 'stateDv'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field set in bind, so the fragment holds no view references after its view
        // is destroyed. The click listeners stay on the views themselves.
        target.titleTv = null;
        target.closeIb = null;
        target.qtyTv = null;
        target.qtyLl = null;
        target.priceAfterDiscountTv = null;
        target.amountLl = null;
        target.stateTv = null;
        target.stateIv = null;
        target.stateLl = null;
        target.hurryTv = null;
        target.hurryIv = null;
        target.hurryLl = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.discardBtn = null;
        target.hurryDv = null;
        target.stateDv = null;
    }
}
