/*
 * Wires an AiFreshDetectView to its layout. bind looks up the camera texture view and the product
 * grid as required views and casts them into the target's fields. It routes clicks on the refresh
 * view through a debouncing listener to onViewClicked, and unbind clears both fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.fresh;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiFreshDetectView$$ViewBinder<T extends AiFreshDetectView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
        target.cameraView = finder.castView(view, R.id.camera_view, "field 'cameraView'");
        view = finder.findRequiredView(source, R.id.fresh_gridview, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.fresh_gridview, "field 'gridView'");
        // The refresh view is looked up only to attach its click listener and is not stored, so
        // unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.ai_refresh, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.cameraView = null;
        target.gridView = null;
    }
}
