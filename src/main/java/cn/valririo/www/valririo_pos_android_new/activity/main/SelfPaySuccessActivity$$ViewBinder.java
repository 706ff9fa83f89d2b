/*
 * Binds the views of SelfPaySuccessActivity's layout to its package-visible fields and sends
 * clicks on seven of them to the activity's single onClick handler, which tells them apart by view
 * id. bind must run after the activity has set its content view, because every lookup is required
 * and fails when the id is absent from the layout. unbind only clears the eight field references,
 * so any listener attached in bind stays on its view.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type parameter accepts SelfPaySuccessActivity or a subclass, so the same binder can fill the
 * fields that a subclass inherits.
 */
public class SelfPaySuccessActivity$$ViewBinder<T extends SelfPaySuccessActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The ListView is the only bound view that gets no click listener; its rows are handled by
        // the activity's adapter.
        view = (View) finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'");
        target.saleLs = (ListView) finder.castView(view, R.id.sale_ls, "field 'saleLs'");
        // The description string names both the field and the method, so a failed lookup reports
        // which binding needs the view.
        view = (View) finder.findRequiredView(source, R.id.notice_tv, "field 'noticeTv' and method 'onClick'");
        target.noticeTv = (TextView) finder.castView(view, R.id.notice_tv, "field 'noticeTv'");
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
        // been handled, so one tap cannot call onClick twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.notice_tv2, "field 'noticeTv2' and method 'onClick'");
        target.noticeTv2 = (TextView) finder.castView(view, R.id.notice_tv2, "field 'noticeTv2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv' and method 'onClick'");
        target.amountTv = (TextView) finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl' and method 'onClick'");
        target.contentLl = (LinearLayout) finder.castView(view, R.id.content_ll, "field 'contentLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onClick'");
        target.contentRl = (RelativeLayout) finder.castView(view, R.id.content_rl, "field 'contentRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = (TextView) finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * After unbind the activity's view fields are null, so any code in the activity that still
     * runs afterwards must not touch them.
     */
    @Override
    public void unbind(T target) {
        target.saleLs = null;
        target.noticeTv = null;
        target.noticeTv2 = null;
        target.amountTv = null;
        target.contentLl = null;
        target.contentRl = null;
        target.backTv = null;
        target.printTv = null;
    }
}
