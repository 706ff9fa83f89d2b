/*
 * Binds the views of HangTableCommitActivity's layout to its fields and sends their clicks to its
 * onClick handler. bind looks up each view by id in the source and casts it to the field's type.
 * For the six clickable views (back, single, split, combine, help and the combine button), it also
 * attaches a listener that forwards to target.onClick. unbind later clears every field that bind
 * filled, so the activity keeps no view references once it is unbound.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HangTableCommitActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableCommitActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // One local variable is reused for every lookup, so each listener must be attached before
        // the variable moves on to the next view.
        view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // DebouncingOnClickListener shares one enabled flag across all its instances and
        // re-enables it on the next main-loop pass. A second tap in the same pass, on this view or
        // any other bound button, is dropped, so onClick runs once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        // The order list, sale list, grid and layout containers are bound only as fields; clicks
        // on their items are handled by listeners the activity installs itself.
        view = finder.findRequiredView(source, R.id.order_ls, "field 'areaList'");
        target.areaList = finder.castView(view, R.id.order_ls, "field 'areaList'");
        view = finder.findRequiredView(source, R.id.sale_list_ll, "field 'saleListLl'");
        target.saleListLl = finder.castView(view, R.id.sale_list_ll, "field 'saleListLl'");
        view = finder.findRequiredView(source, R.id.hang_table_gv, "field 'hangTableGv'");
        target.hangTableGv = finder.castView(view, R.id.hang_table_gv, "field 'hangTableGv'");
        view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
        target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
        view = finder.findRequiredView(source, R.id.single_tv, "field 'singleTv' and method 'onClick'");
        target.singleTv = finder.castView(view, R.id.single_tv, "field 'singleTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.split_tv, "field 'splitTv' and method 'onClick'");
        target.splitTv = finder.castView(view, R.id.split_tv, "field 'splitTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.combine_tv, "field 'combineTv' and method 'onClick'");
        target.combineTv = finder.castView(view, R.id.combine_tv, "field 'combineTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.combine_table_info_tv, "field 'combineTableInfoTv'");
        target.combineTableInfoTv = finder.castView(view, R.id.combine_table_info_tv, "field 'combineTableInfoTv'");
        view = finder.findRequiredView(source, R.id.combine_btn, "field 'combineBtn' and method 'onClick'");
        target.combineBtn = finder.castView(view, R.id.combine_btn, "field 'combineBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.combine_ll, "field 'combineLl'");
        target.combineLl = finder.castView(view, R.id.combine_ll, "field 'combineLl'");
        view = finder.findRequiredView(source, R.id.table_select_ll, "field 'tableSelectLl'");
        target.tableSelectLl = finder.castView(view, R.id.table_select_ll, "field 'tableSelectLl'");
    }

    /**
     * Nulls the same thirteen fields bind assigned; the click listeners stay on the views
     * themselves, which the activity stops referencing.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.areaList = null;
        target.saleListLl = null;
        target.hangTableGv = null;
        target.contentLl = null;
        target.singleTv = null;
        target.splitTv = null;
        target.combineTv = null;
        target.helpTv = null;
        target.combineTableInfoTv = null;
        target.combineBtn = null;
        target.combineLl = null;
        target.tableSelectLl = null;
    }
}
