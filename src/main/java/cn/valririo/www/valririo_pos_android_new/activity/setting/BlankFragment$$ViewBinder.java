/*
 * Finds the single about row in a source and assigns it to the target fragment, and unbind clears
 * it. The lookup throws if the id is missing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class BlankFragment$$ViewBinder<T extends BlankFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.about_ll, "field 'aboutLl'");
        target.aboutLl = finder.castView(view, R.id.about_ll, "field 'aboutLl'");
    }

    @Override
    public void unbind(T target) {
        target.aboutLl = null;
    }
}
