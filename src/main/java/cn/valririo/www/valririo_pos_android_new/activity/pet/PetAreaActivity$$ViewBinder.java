/*
 * Connects the activity's view fields and click handling to its layout. Each required view is
 * looked up by id in the source, cast to its field's type and stored on the target. Five views
 * (back, cancel, change-house, combine and daily statement) get a debouncing click listener that
 * forwards to onViewClicked, which then switches on the clicked view's id. The daily statement
 * view gets only the listener and no field, and unbind clears the six view fields but leaves the
 * listeners on the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PetAreaActivity$$ViewBinder<T extends PetAreaActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each view that needs both a field and a listener, so the listener goes on the
        // same instance that was cast and stored.
        View view;
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.areaLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.area_ls, "field 'areaLs'"), R.id.area_ls, "field 'areaLs'");
        target.grid = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.grid, "field 'grid'"), R.id.grid, "field 'grid'");
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.change_table_btn, "field 'changeTableBtn' and method 'onViewClicked'");
        target.changeTableBtn = (Button) finder.castView(view, R.id.change_table_btn, "field 'changeTableBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.combined_ticket_btn, "field 'combinedTicketBtn' and method 'onViewClicked'");
        target.combinedTicketBtn = (Button) finder.castView(view, R.id.combined_ticket_btn, "field 'combinedTicketBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The description names only the method because no field holds this view; findRequiredView
        // uses this text when the id is missing from the source.
        view = (View) finder.findRequiredView(source, R.id.daily_statement_tv, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(final T target) {
        // Only the field references are dropped; the click listeners set in bind stay attached to
        // the views.
        target.backTv = null;
        target.areaLs = null;
        target.grid = null;
        target.cancelBtn = null;
        target.changeTableBtn = null;
        target.combinedTicketBtn = null;
    }
}
