/*
 * Connects the deposit fragment's layout views to its fields and click handling through
 * ButterKnife's Finder, and clears those fields again on unbind. bind looks up each required view
 * by id and casts the list and the two buttons into their fields. It gives the two buttons, plus
 * the back and help views, a debouncing listener that forwards to the fragment's single onClick,
 * which tells them apart by view id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerDepositFragment$$ViewBinder<T extends CustomerDepositFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the source layout; the quoted text
        // names the field in that error.
        view = finder.findRequiredView(source, R.id.deposit_list, "field 'mDepositList'");
        target.mDepositList = finder.castView(view, R.id.deposit_list, "field 'mDepositList'");
        view = finder.findRequiredView(source, R.id.deposit_product_btn, "field 'mDepositProductBtn' and method 'onClick'");
	    target.mDepositProductBtn = finder.castView(view, R.id.deposit_product_btn, "field 'mDepositProductBtn'");
	    // DebouncingOnClickListener suppresses clicks arriving in quick succession, so a double
	    // tap reaches onClick once.
	    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View clicked
            ) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.deposit_history_btn, "field 'mDepositHistoryBtn' and method 'onClick'");
	    target.mDepositHistoryBtn = finder.castView(view, R.id.deposit_history_btn, "field 'mDepositHistoryBtn'");
	    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View clicked
            ) {
                target.onClick(clicked);
            }
        });
        // back_tv and help_tv get only a listener and no field, so unbind has nothing to clear for
        // them.
        view = finder.findRequiredView(source, R.id.back_tv, "method 'onClick'");
	    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View clicked
            ) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.help_tv, "method 'onClick'");
	    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View clicked
            ) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the three bound fields are nulled; the listeners set in bind stay on the views.
        target.mDepositList = null;
        target.mDepositProductBtn = null;
        target.mDepositHistoryBtn = null;
    }
}
