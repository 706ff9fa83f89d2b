/*
 * Finds the ListView with id list in the source and stores it in the target's list field, failing
 * when it is missing; unbind sets the field back to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ValueSelector$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.setting.ValueSelector>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
    }

    @Override
    public void unbind(T target) {
        target.list = null;
    }
}
