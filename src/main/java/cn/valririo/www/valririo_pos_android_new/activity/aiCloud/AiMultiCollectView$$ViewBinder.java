/*
 * Looks up each of the eleven view fields of an AiMultiCollectView by resource id in the given
 * source, casts it to the field's type and stores it on the target. It also attaches click
 * listeners to four of those views, and all four call the target's single onViewClicked handler,
 * which tells them apart by id. unbind only sets the eleven fields back to null; the listeners
 * stay on the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiMultiCollectView$$ViewBinder<T extends AiMultiCollectView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes binding fail when the id is absent from the source. The description
    // string names the field, and also the method for clickable views, in that failure message.
    view = finder.findRequiredView(source, R.id.aicloud_top_rl, "field 'aicloudTopRl'");
    target.aicloudTopRl = finder.castView(view, R.id.aicloud_top_rl, "field 'aicloudTopRl'");
    view = finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
    target.cameraView = finder.castView(view, R.id.camera_view, "field 'cameraView'");
    view = finder.findRequiredView(source, R.id.identify_product_iv, "field 'identifyProductIv'");
    target.identifyProductIv = finder.castView(view, R.id.identify_product_iv, "field 'identifyProductIv'");
    view = finder.findRequiredView(source, R.id.identify_product_tv, "field 'identifyProductTv'");
    target.identifyProductTv = finder.castView(view, R.id.identify_product_tv, "field 'identifyProductTv'");
    view = finder.findRequiredView(source, R.id.aicollect_ll, "field 'aicollectLl' and method 'onViewClicked'");
    target.aicollectLl = finder.castView(view, R.id.aicollect_ll, "field 'aicollectLl'");
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so a
    // burst of taps on this view reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.download_ll, "field 'downloadLl' and method 'onViewClicked'");
    target.downloadLl = finder.castView(view, R.id.download_ll, "field 'downloadLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.label_ll, "field 'labelLl' and method 'onViewClicked'");
    target.labelLl = finder.castView(view, R.id.label_ll, "field 'labelLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.label_num_tv, "field 'labelNumTv'");
    target.labelNumTv = finder.castView(view, R.id.label_num_tv, "field 'labelNumTv'");
    view = finder.findRequiredView(source, R.id.download_tv, "field 'downloadTv'");
    target.downloadTv = finder.castView(view, R.id.download_tv, "field 'downloadTv'");
    view = finder.findRequiredView(source, R.id.single_label_tv, "field 'singleLabelTv' and method 'onViewClicked'");
    target.singleLabelTv = finder.castView(view, R.id.single_label_tv, "field 'singleLabelTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.collect_num_tv, "field 'collectNumTv'");
    target.collectNumTv = finder.castView(view, R.id.collect_num_tv, "field 'collectNumTv'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields lets the target let go of its views. The fields stay null until bind
    // runs again, so code that touches them must not run in between.
    target.aicloudTopRl = null;
    target.cameraView = null;
    target.identifyProductIv = null;
    target.identifyProductTv = null;
    target.aicollectLl = null;
    target.downloadLl = null;
    target.labelLl = null;
    target.labelNumTv = null;
    target.downloadTv = null;
    target.singleLabelTv = null;
    target.collectNumTv = null;
  }
}
