/*
 * Binds the first registration step's views to Regist1Fragment: a close button, four form inputs,
 * a confirm button, two agreement links and an agreement row. The close, confirm and two link
 * views also get a DebouncingOnClickListener that forwards to the fragment's onClick. Every lookup
 * is required, so the inflated layout must contain all nine ids. unbind nulls the same nine
 * fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class Regist1Fragment$$ViewBinder<T extends Regist1Fragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each clickable view is cast into its field and given its listener through the same View
        // local before that local is reassigned to the next lookup.
        View view;
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The four inputs are stored as fields only. The fragment reads and validates their text
        // when confirm is tapped, not through their own click events.
        target.accountEt = finder.castView(finder.findRequiredView(source, R.id.account_et, "field 'accountEt'"), R.id.account_et, "field 'accountEt'");
        target.passwordEt = finder.castView(finder.findRequiredView(source, R.id.password_et, "field 'passwordEt'"), R.id.password_et, "field 'passwordEt'");
        target.confirmPasswordEt = finder.castView(finder.findRequiredView(source, R.id.confirm_password_et, "field 'confirmPasswordEt'"), R.id.confirm_password_et, "field 'confirmPasswordEt'");
        target.telEt = finder.castView(finder.findRequiredView(source, R.id.tel_et, "field 'telEt'"), R.id.tel_et, "field 'telEt'");
        view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
        target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The two link labels get click listeners in addition to any links that Linkify adds in
        // the fragment.
        view = finder.findRequiredView(source, R.id.service_tv, "field 'serviceTv' and method 'onClick'");
        target.serviceTv = finder.castView(view, R.id.service_tv, "field 'serviceTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.privacy_tv, "field 'privacyTv' and method 'onClick'");
        target.privacyTv = finder.castView(view, R.id.privacy_tv, "field 'privacyTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // agreeLl is stored so the fragment can hide or show it depending on the language.
        target.agreeLl = finder.castView(finder.findRequiredView(source, R.id.agree_ll, "field 'agreeLl'"), R.id.agree_ll, "field 'agreeLl'");
    }

    /**
     * Clears all nine fields that bind set. The fragment calls this through ButterKnife.unbind in
     * onDestroyView, and its view fields must not be used after that.
     */
    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.accountEt = null;
        target.passwordEt = null;
        target.confirmPasswordEt = null;
        target.telEt = null;
        target.confirmBtn = null;
        target.serviceTv = null;
        target.privacyTv = null;
        target.agreeLl = null;
    }
}
