/*
 * Connects the discount popup's layout views to the fields of a PopHangEntireDiscount and sends
 * clicks on four of them to its single onClick method. bind must run on an inflated layout: every
 * lookup is required and fails with the quoted description if an id is missing. unbind later
 * clears the same six fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopHangEntireDiscount$$ViewBinder<T extends PopHangEntireDiscount> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and the click method, so a missing view gives a
        // message that points at either use.
        view = (View) finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
        target.rootLl = (LinearLayout) finder.castView(view, R.id.root_ll, "field 'rootLl'");
        // The debouncing listener suppresses a second click that arrives in quick succession, so a
        // double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        view = (View) finder.findRequiredView(source, R.id.discount_rl, "field 'discount_rl' and method 'onClick'");
        target.discount_rl = (RelativeLayout) finder.castView(view, R.id.discount_rl, "field 'discount_rl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        view = (View) finder.findRequiredView(source, R.id.amount_rl, "field 'amount_rl' and method 'onClick'");
        target.amount_rl = (RelativeLayout) finder.castView(view, R.id.amount_rl, "field 'amount_rl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        // These three views are only read or written by the popup, so they get a field but no
        // listener.
        target.discount_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.discount_tv, "field 'discount_tv'"), R.id.discount_tv, "field 'discount_tv'");
        target.percent_symbol_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.percent_symbol_tv, "field 'percent_symbol_tv'"), R.id.percent_symbol_tv, "field 'percent_symbol_tv'");
        target.keyboardLl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'"), R.id.keyboard_ll, "field 'keyboardLl'");
        // The close button gets a click handler but no field, so unbind has nothing to clear for
        // it.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
    }

    @Override
    public void unbind(T target) {
        // Only fields are nulled; the click listeners set in bind stay attached to their views.
        target.rootLl = null;
        target.discount_rl = null;
        target.amount_rl = null;
        target.discount_tv = null;
        target.percent_symbol_tv = null;
        target.keyboardLl = null;
    }
}
