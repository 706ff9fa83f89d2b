/*
 * Connects the settings dialog's layout views to the fragment's fields. bind looks up each
 * required view by id in the source, casts it to the field's type, stores it on the target, and
 * wires the close button to the fragment's onClick. unbind clears the same six fields, so bind has
 * to run before the fragment touches them and nothing may use them after unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class VerificationSettingFragment$$ViewBinder<T extends VerificationSettingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If the id is absent from the layout, findRequiredView fails with an error naming the
        // quoted field instead of returning null. castView then gives the view the field's
        // declared type.
        view = finder.findRequiredView(source, R.id.setting_tv, "field 'settingTv'");
        target.settingTv = finder.castView(view, R.id.setting_tv, "field 'settingTv'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener drops rapid repeat taps. It passes the tapped view on so that
        // onClick can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
        target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");
        view = finder.findRequiredView(source, R.id.weborder_auto_verification_cb, "field 'weborderAutoVerificationCb'");
        target.weborderAutoVerificationCb = finder.castView(view, R.id.weborder_auto_verification_cb, "field 'weborderAutoVerificationCb'");
        view = finder.findRequiredView(source, R.id.verification_setting_ll, "field 'verificationSettingLl'");
        target.verificationSettingLl = finder.castView(view, R.id.verification_setting_ll, "field 'verificationSettingLl'");
        view = finder.findRequiredView(source, R.id.verification_auto_receive_cb, "field 'verificationAutoReceiveCb'");
        target.verificationAutoReceiveCb = finder.castView(view, R.id.verification_auto_receive_cb, "field 'verificationAutoReceiveCb'");
    }

    @Override
    public void unbind(T target) {
        target.settingTv = null;
        target.closeIb = null;
        target.titleRl = null;
        target.weborderAutoVerificationCb = null;
        target.verificationSettingLl = null;
        target.verificationAutoReceiveCb = null;
    }
}
