/*
 * Connects the hang table screen's layout views to the activity's fields and sends their clicks to
 * the activity's onClick, then clears those fields again on unbind. bind looks up each required
 * view by id and casts it into the matching field. For back_tv, area_tv, list_tv and ll_self_order
 * it also attaches a debouncing listener that forwards to target.onClick. unbind nulls the same
 * fields that bind assigned.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HangTableGetActivity$$ViewBinder<T extends HangTableGetActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when an id is missing from the inflated layout, so every id named
     * here must exist in the layout the activity sets. The string argument only labels the field
     * in that error message.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each clickable view. It holds the view between the cast into a
        // field and the registration of its listener.
        View view;
        view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // pending one, so a quick double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.area_tv, "field 'areaTv' and method 'onClick'");
        target.areaTv = finder.castView(view, R.id.area_tv, "field 'areaTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.list_tv, "field 'listTv' and method 'onClick'");
        target.listTv = finder.castView(view, R.id.list_tv, "field 'listTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The remaining containers and the counter text get no listener, so each is found and cast
        // in a single expression.
        target.showTypeLl = finder.castView((View) finder.findRequiredView(source, R.id.show_type_ll, "field 'showTypeLl'"), R.id.show_type_ll, "field 'showTypeLl'");
        target.areaLs = finder.castView((View) finder.findRequiredView(source, R.id.area_ls, "field 'areaLs'"), R.id.area_ls, "field 'areaLs'");
        target.contentLl = finder.castView((View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
        target.detailLl = finder.castView((View) finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'"), R.id.detail_ll, "field 'detailLl'");
        target.tv_self_order_cnt = finder.castView((View) finder.findRequiredView(source, R.id.tv_self_order_cnt, "field 'tv_self_order_cnt'"), R.id.tv_self_order_cnt, "field 'tv_self_order_cnt'");
        view = finder.findRequiredView(source, R.id.ll_self_order, "field 'll_self_order' and method 'onClick'");
        target.ll_self_order = finder.castView(view, R.id.ll_self_order, "field 'll_self_order'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tableListLl = finder.castView((View) finder.findRequiredView(source, R.id.table_list_ll, "field 'tableListLl'"), R.id.table_list_ll, "field 'tableListLl'");
    }

    /**
     * Nulls each of the ten fields that bind assigned, so after unbinding the activity no longer
     * points at any of these views.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.areaTv = null;
        target.listTv = null;
        target.showTypeLl = null;
        target.areaLs = null;
        target.contentLl = null;
        target.detailLl = null;
        target.tv_self_order_cnt = null;
        target.ll_self_order = null;
        target.tableListLl = null;
    }
}
