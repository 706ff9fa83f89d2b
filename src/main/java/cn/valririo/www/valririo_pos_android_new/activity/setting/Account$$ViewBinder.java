/*
 * Looks up the account settings views in a source and stores them on the target fragment's fields.
 * The logout, sync and data-sync buttons are wired to the target's single onClick handler through
 * debouncing listeners. bind must run before the fields are used, and unbind clears the same five
 * fields so the fragment keeps no views after its view is gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class Account$$ViewBinder<T extends Account> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. findRequiredView throws with the quoted
        // description if the id is absent from the source, so the layout must contain all five
        // views.
        View view;
        view = finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'");
        target.accountTv = finder.castView(view, R.id.account_tv, "field 'accountTv'");
        view = finder.findRequiredView(source, R.id.logout, "field 'logout' and method 'onClick'");
        target.logout = finder.castView(view, R.id.logout, "field 'logout'");
        // DebouncingOnClickListener drops clicks that follow too closely. All three buttons route
        // to the same onClick, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.sync, "field 'sync' and method 'onClick'");
        target.sync = finder.castView(view, R.id.sync, "field 'sync'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.data_sync, "field 'data_sync' and method 'onClick'");
        target.data_sync = finder.castView(view, R.id.data_sync, "field 'data_sync'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.about_ll, "field 'aboutLl'");
        target.aboutLl = finder.castView(view, R.id.about_ll, "field 'aboutLl'");
    }

    @Override
    public void unbind(T target) {
        target.accountTv = null;
        target.logout = null;
        target.sync = null;
        target.data_sync = null;
        target.aboutLl = null;
    }
}
