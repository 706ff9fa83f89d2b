/*
 * Binds the views of a HangGetActivity layout to the activity's fields and sends clicks on the
 * back text and the search clear button to the activity's onClick. Each lookup is required, so
 * bind must run after the layout is set. unbind nulls the same eight fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HangGetActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.hang.HangGetActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and the click method, so a missing back_tv id
        // reports everything that depended on it.
        view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // The debouncing listener filters out repeated clicks that arrive in quick succession
        // before forwarding to target.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        view = finder.findRequiredView(source, R.id.order_list, "field 'orderList'");
        target.orderList = finder.castView(view, R.id.order_list, "field 'orderList'");

        view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
        target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");

        view = finder.findRequiredView(source, R.id.search_et, "field 'searchEt'");
        target.searchEt = finder.castView(view, R.id.search_et, "field 'searchEt'");

        view = finder.findRequiredView(source, R.id.search_clear_ib, "field 'searchClearIb' and method 'onClick'");
        target.searchClearIb = finder.castView(view, R.id.search_clear_ib, "field 'searchClearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
        target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");

        // searchDv is declared as a plain View, so it is assigned directly without castView.
        view = finder.findRequiredView(source, R.id.search_dv, "field 'searchDv'");
        target.searchDv = view;

        view = finder.findRequiredView(source, R.id.order_ll, "field 'orderLl'");
        target.orderLl = finder.castView(view, R.id.order_ll, "field 'orderLl'");
    }

    /**
     * Only the field references are cleared; the click listeners set in bind stay attached to the
     * views themselves.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.orderList = null;
        target.contentLl = null;
        target.searchEt = null;
        target.searchClearIb = null;
        target.searchLl = null;
        target.searchDv = null;
        target.orderLl = null;
    }
}
