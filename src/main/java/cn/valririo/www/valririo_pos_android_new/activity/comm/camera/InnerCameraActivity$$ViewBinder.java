/*
 * Binds InnerCameraActivity's surface view, take-picture button and root layout by id, failing
 * through findRequiredView if one is missing. Clicks on the button go to onViewClicked, and unbind
 * clears the same three fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm.camera;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class InnerCameraActivity$$ViewBinder<T extends InnerCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.surface_view, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.take_picture, "field 'takePicture' and method 'onViewClicked'");
    target.takePicture = finder.castView(view, R.id.take_picture, "field 'takePicture'");
    // The debouncing listener drops a click that comes right after another one, before the
    // activity's own fast-click check runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
  }

  @Override public void unbind(T target) {
    target.surfaceView = null;
    target.takePicture = null;
    target.root = null;
  }
}
