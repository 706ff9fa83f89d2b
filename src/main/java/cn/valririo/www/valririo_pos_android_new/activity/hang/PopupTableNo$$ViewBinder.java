/*
 * Connects the table-number popup's layout views to the fields of a PopupTableNo and sends clicks
 * on five of them to its single onClick method. Every lookup is required, so bind fails with the
 * quoted description if the inflated layout lacks an id. unbind clears all seven fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupTableNo$$ViewBinder<T extends PopupTableNo> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each clickable view is both stored in a field and given a debouncing listener that
        // forwards to onClick, which tells the views apart by id.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // Suppresses a second click that arrives in quick succession, so a double tap on a button
        // confirms or closes only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        view = (View) finder.findRequiredView(source, R.id.table_no_tv, "field 'tableNoTv' and method 'onClick'");
        target.tableNoTv = (TextView) finder.castView(view, R.id.table_no_tv, "field 'tableNoTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        view = (View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl' and method 'onClick'");
        // root_rl is cast to LinearLayout, so the layout must declare it with that type or
        // castView fails.
        target.rootRl = (LinearLayout) finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        })
        ;
        // The title and the row that anchors the keyboard are only bound, with no click handling.
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.tableNoLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.table_no_ll, "field 'tableNoLl'"), R.id.table_no_ll, "field 'tableNoLl'");
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared; the listeners set in bind stay on their views.
        target.closeIb = null;
        target.tableNoTv = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
        target.titleTv = null;
        target.tableNoLl = null;
    }
}
