/*
 * Binds the hang-table fragment's layout views to its fields and routes the cancel, exchange and
 * combine button clicks to its onClick, then clears those fields on unbind. bind looks up each
 * view by id in source through the finder, passing a field description that ButterKnife puts in
 * its error when a required view is absent, and casts the view to the field's type. unbind belongs
 * after bind and nulls the same ten fields that bind filled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HangTableGetFragment$$ViewBinder<T extends HangTableGetFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.areaNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.area_name_tv, "field 'areaNameTv'"), R.id.area_name_tv, "field 'areaNameTv'");
        target.emptyTableTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_table_tv, "field 'emptyTableTv'"), R.id.empty_table_tv, "field 'emptyTableTv'");
        target.bookTableTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.book_table_tv, "field 'bookTableTv'"), R.id.book_table_tv, "field 'bookTableTv'");
        target.hurryTableTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hurry_table_tv, "field 'hurryTableTv'"), R.id.hurry_table_tv, "field 'hurryTableTv'");
        target.hangTableGv = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.hang_table_gv, "field 'hangTableGv'"), R.id.hang_table_gv, "field 'hangTableGv'");
        target.combineTableInfoTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.combine_table_info_tv, "field 'combineTableInfoTv'"), R.id.combine_table_info_tv, "field 'combineTableInfoTv'");
        // For each of the three buttons the found view is kept in a local, so the same instance
        // both fills the field and receives the click listener.
        View view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a fast
        // double tap reaches onClick once; all three listeners forward to the same onClick, which
        // branches on the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.exchange_btn, "field 'exchangeBtn' and method 'onClick'");
        target.exchangeBtn = (Button) finder.castView(view, R.id.exchange_btn, "field 'exchangeBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.combine_btn, "field 'combineBtn' and method 'onClick'");
        target.combineBtn = (Button) finder.castView(view, R.id.combine_btn, "field 'combineBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // tableFunLl is looked up and stored like the text views but gets no click listener.
        target.tableFunLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.table_fun_ll, "field 'tableFunLl'"), R.id.table_fun_ll, "field 'tableFunLl'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field drops the fragment's references to the destroyed view
        // hierarchy; the click listeners set in bind stay on the views themselves.
        target.areaNameTv = null;
        target.emptyTableTv = null;
        target.bookTableTv = null;
        target.hurryTableTv = null;
        target.hangTableGv = null;
        target.combineTableInfoTv = null;
        target.cancelBtn = null;
        target.exchangeBtn = null;
        target.combineBtn = null;
        target.tableFunLl = null;
    }
}
