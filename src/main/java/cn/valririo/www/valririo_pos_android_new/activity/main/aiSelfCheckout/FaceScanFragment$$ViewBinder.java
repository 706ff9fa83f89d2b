/*
 * Connects FaceScanFragment's view fields, including the camera preview texture view, to the views
 * inside the fragment's root view. bind looks up each of the ten views by id in the source and
 * casts it into its field; findRequiredView fails on a missing id. The content area and the back
 * text get a debouncing click listener that forwards to onViewClicked, which switches on the view
 * id. unbind reverses bind by nulling every field, and the fragment relies on that to detect that
 * its views are gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.serenegiant.usb.widget.UVCCameraTextureView;

public class FaceScanFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout.FaceScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onViewClicked'");
    target.contentRl = finder.castView(view, R.id.content_rl, "field 'contentRl'");
    // Clicks on the content area go to the same handler as back; for this id the handler only
    // logs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The preview view is a UVC camera texture view, which the fragment hands to its face
    // detector.
    view = finder.findRequiredView(source, R.id.face_uvc, "field 'cameraView'");
    target.cameraView = finder.castView(view, R.id.face_uvc, "field 'cameraView'");
    view = finder.findRequiredView(source, R.id.face_iv, "field 'faceIv'");
    target.faceIv = finder.castView(view, R.id.face_iv, "field 'faceIv'");
    view = finder.findRequiredView(source, R.id.circle_ll, "field 'circleLl'");
    target.circleLl = finder.castView(view, R.id.circle_ll, "field 'circleLl'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.status_iv, "field 'statusIv'");
    target.statusIv = finder.castView(view, R.id.status_iv, "field 'statusIv'");
    view = finder.findRequiredView(source, R.id.loading_rl, "field 'loadingRl'");
    target.loadingRl = finder.castView(view, R.id.loading_rl, "field 'loadingRl'");
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.start_tv, "field 'startTv'");
    target.startTv = finder.castView(view, R.id.start_tv, "field 'startTv'");
    view = finder.findRequiredView(source, R.id.notice_tv, "field 'noticeTv'");
    target.noticeTv = finder.castView(view, R.id.notice_tv, "field 'noticeTv'");
  }

  /**
   * Nulling noticeTv here is what makes the fragment's runOnUiIfBound skip UI work that arrives
   * after the view is destroyed.
   */
  @Override public void unbind(T target) {
    target.contentRl = null;
    target.cameraView = null;
    target.faceIv = null;
    target.circleLl = null;
    target.progressBar = null;
    target.statusIv = null;
    target.loadingRl = null;
    target.backTv = null;
    target.startTv = null;
    target.noticeTv = null;
  }
}
