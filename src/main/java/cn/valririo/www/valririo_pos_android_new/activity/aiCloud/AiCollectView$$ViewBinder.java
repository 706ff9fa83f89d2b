/*
 * Looks up six views of an AiCollectView inside one source view by resource id, casts each to its
 * field's type and stores it on the target. The aicollect_ll view also gets a click listener that
 * forwards to target.onViewClicked. unbind sets the same six fields back to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiCollectView$$ViewBinder<T extends AiCollectView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: each view is found first, then cast and assigned, and
    // for aicollect_ll a listener is attached to it.
    View view;
    view = finder.findRequiredView(source, R.id.aicloud_top_rl, "field 'aicloudTopRl'");
    target.aicloudTopRl = finder.castView(view, R.id.aicloud_top_rl, "field 'aicloudTopRl'");
    view = finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
    target.cameraView = finder.castView(view, R.id.camera_view, "field 'cameraView'");
    view = finder.findRequiredView(source, R.id.ai_img_rl, "field 'aiImgRl'");
    target.aiImgRl = finder.castView(view, R.id.ai_img_rl, "field 'aiImgRl'");
    view = finder.findRequiredView(source, R.id.identify_product_tv, "field 'identifyProductTv'");
    target.identifyProductTv = finder.castView(view, R.id.identify_product_tv, "field 'identifyProductTv'");
    // This description names both the field and the handler method, because the same view feeds
    // both, and it labels the error if the id is absent from the source.
    view = finder.findRequiredView(source, R.id.aicollect_ll, "field 'aicollectLl' and method 'onViewClicked'");
    target.aicollectLl = finder.castView(view, R.id.aicollect_ll, "field 'aicollectLl'");
    // Rapid repeat taps are debounced here before reaching onViewClicked, which also runs its own
    // isFastClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.collect_num_tv, "field 'collectNumTv'");
    target.collectNumTv = finder.castView(view, R.id.collect_num_tv, "field 'collectNumTv'");
  }

  @Override
  public void unbind(T target) {
    // After unbind every bound field is null, so the target must not touch these views again until
    // bind runs once more.
    target.aicloudTopRl = null;
    target.cameraView = null;
    target.aiImgRl = null;
    target.identifyProductTv = null;
    target.aicollectLl = null;
    target.collectNumTv = null;
  }
}
