/*
 * Binds the fragment's listView field to the view with id list, failing if the layout lacks it,
 * and sets the field back to null on unbind so the view is not kept.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class OemPayMethodSetFragment$$ViewBinder<T extends OemPayMethodSetFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.list, "field 'listView'");
    }

    @Override
    public void unbind(T target) {
        target.listView = null;
    }
}
