/*
 * Attaches the views of the member screen's layout to an OuterCustomerActivity. bind looks up each
 * required view id in the source, casts it to the field's widget type and stores it on the target.
 * For five of the views it also installs a debouncing click listener that forwards to
 * target.onViewClicked. unbind nulls the same ten fields. So the fields hold views only between a
 * bind call and the matching unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * T is bounded to OuterCustomerActivity, so the binder can assign the activity's package-private
 * view fields directly and call its onViewClicked handler.
 */
public class OuterCustomerActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.checkout.OuterCustomerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // In ButterKnife, findRequiredView throws instead of returning null when the id is absent.
        // The description string naming the field and handler is used only in that failure
        // message, and in the one castView raises on a wrong widget type.
        view = (View) finder.findRequiredView(source, R.id.left_empty_ll, "field 'leftEmptyLl' and method 'onViewClicked'");
        target.leftEmptyLl = (LinearLayout) finder.castView(view, R.id.left_empty_ll, "field 'leftEmptyLl'");
        // The debouncing listener ignores a click that arrives while an earlier click is still
        // pending re-enable, so a rapid double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.close_tv, "field 'closeTv' and method 'onViewClicked'");
        target.closeTv = (TextView) finder.castView(view, R.id.close_tv, "field 'closeTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tel_tv is bound as a field only and gets no click listener, unlike the tel_ll row bound
        // further down.
        view = (View) finder.findRequiredView(source, R.id.tel_tv, "field 'telTv'");
        target.telTv = (TextView) finder.castView(view, R.id.tel_tv, "field 'telTv'");
        view = (View) finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
        target.clearIv = (ImageView) finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
        target.numTv = (TextView) finder.castView(view, R.id.num_tv, "field 'numTv'");
        view = (View) finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onViewClicked'");
        target.chooseBtn = (Button) finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tel_ll, "field 'telLl' and method 'onViewClicked'");
        target.telLl = (LinearLayout) finder.castView(view, R.id.tel_ll, "field 'telLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // fun_rl is stored without a listener. The activity reads its visibility to decide what
        // the choose button returns.
        view = (View) finder.findRequiredView(source, R.id.fun_rl, "field 'funRl'");
        target.funRl = (RelativeLayout) finder.castView(view, R.id.fun_rl, "field 'funRl'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every bound field drops the activity's references to its views. Any code that
        // reads these fields after unbind sees null.
        target.leftEmptyLl = null;
        target.closeTv = null;
        target.telTv = null;
        target.clearIv = null;
        target.progressBar = null;
        target.nameTv = null;
        target.numTv = null;
        target.chooseBtn = null;
        target.telLl = null;
        target.funRl = null;
    }
}
