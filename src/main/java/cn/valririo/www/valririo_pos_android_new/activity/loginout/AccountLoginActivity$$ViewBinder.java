/*
 * Wires the login screen's views into an AccountLoginActivity. bind looks up each required view by
 * id in the source, casts it and stores it in the matching target field. It also attaches
 * debounced click listeners that forward to target.onClick for the login button and the
 * registration row. unbind clears the stored fields again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.andreabaccega.widget.FormEditText;

public class AccountLoginActivity$$ViewBinder<T extends AccountLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, naming the quoted field, if the id is absent from the layout,
        // so removing any of these ids from the layout breaks binding when the screen is created.
        view = finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'");
        target.accountTv = finder.castView(view, R.id.account_tv, "field 'accountTv'");
        view = finder.findRequiredView(source, R.id.password_tv, "field 'passwordTv'");
        target.passwordTv = finder.castView(view, R.id.password_tv, "field 'passwordTv'");
        view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
        target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
        // The debouncing listener drops a click that arrives before the previous one has been let
        // through, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.regist_tv, "field 'registTv'");
        target.registTv = finder.castView(view, R.id.regist_tv, "field 'registTv'");
        view = finder.findRequiredView(source, R.id.login_ll, "field 'loginLl'");
        target.loginLl = finder.castView(view, R.id.login_ll, "field 'loginLl'");
        // regist_ll is looked up only to attach the listener; the target has no field for it, so
        // unbind has nothing to clear.
        view = finder.findRequiredView(source, R.id.regist_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are reset; the click listeners stay on the views.
        target.accountTv = null;
        target.passwordTv = null;
        target.loginBtn = null;
        target.registTv = null;
        target.loginLl = null;
    }
}
