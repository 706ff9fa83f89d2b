/*
 * Binds the five views of ConnectStateFragment's layout to its fields and wires the close and OK
 * buttons to the fragment's single onClick. ButterKnife.bind calls bind with the inflated root
 * view, and ButterKnife.unbind calls unbind, which clears the same fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ConnectStateFragment$$ViewBinder<T extends ConnectStateFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the inflated layout, so a layout
        // without close_ib fails at bind time instead of leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener ignores further clicks until the main thread re-enables it, so a
        // fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.msgTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'"),
                R.id.msg_tv, "field 'msgTv'");
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        // OK shares the close handler; both buttons just leave the dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.deviceErrorIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.device_error_iv, "field 'deviceErrorIv'"),
                R.id.device_error_iv, "field 'deviceErrorIv'");
        target.disconnectIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.disconnect_iv, "field 'disconnectIv'"),
                R.id.disconnect_iv, "field 'disconnectIv'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets go of the destroyed view tree; any later access to them sees
        // null.
        target.closeIb = null;
        target.msgTv = null;
        target.okBtn = null;
        target.deviceErrorIv = null;
        target.disconnectIv = null;
    }
}
