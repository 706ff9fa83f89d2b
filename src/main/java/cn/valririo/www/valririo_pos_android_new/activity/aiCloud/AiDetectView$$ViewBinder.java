/*
 * Binds the 34 view fields of an AiDetectView from one source view by resource id, and unbind sets
 * the same 34 back to null. Each view is found, cast to its field's type and assigned, in a fixed
 * order. Twelve of them also get a debouncing click listener, and every one of those calls the
 * same target.onViewClicked with the clicked view. Handling for all these taps therefore meets in
 * one method, which must tell them apart by the view it receives.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiDetectView$$ViewBinder<T extends AiDetectView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The local is reused for each lookup, so a listener always attaches to the view just found,
    // never to an earlier one.
    View view;
    // A description naming both field and method marks a view that is stored and also wired for
    // clicks; it labels the error if the id is missing.
    view = finder.findRequiredView(source, R.id.aicloud_notice_tv, "field 'aicloudNoticeTv' and method 'onViewClicked'");
    target.aicloudNoticeTv = finder.castView(view, R.id.aicloud_notice_tv, "field 'aicloudNoticeTv'");
    // Each click-wired view gets its own listener instance, but all forward to one handler,
    // passing v so the source is known.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The same pattern as aicloudNoticeTv: find, cast, assign, then attach a debounced forwarder
    // to onViewClicked.
    view = finder.findRequiredView(source, R.id.aicloud_log_tv, "field 'aicloudLogTv' and method 'onViewClicked'");
    target.aicloudLogTv = finder.castView(view, R.id.aicloud_log_tv, "field 'aicloudLogTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Lookups run in order; a missing id throws and stops bind here, leaving earlier fields set
    // and later ones unset.
    view = finder.findRequiredView(source, R.id.aicloud_top_rl, "field 'aicloudTopRl'");
    target.aicloudTopRl = finder.castView(view, R.id.aicloud_top_rl, "field 'aicloudTopRl'");
    // castView casts to the declared type of cameraView; a view of another type in the layout
    // makes this cast fail.
    view = finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
    target.cameraView = finder.castView(view, R.id.camera_view, "field 'cameraView'");
    view = finder.findRequiredView(source, R.id.ai_img_rl, "field 'aiImgRl'");
    target.aiImgRl = finder.castView(view, R.id.ai_img_rl, "field 'aiImgRl'");
    // identifyProductIv and identifyProductTv are only stored; neither gets a listener.
    view = finder.findRequiredView(source, R.id.identify_product_iv, "field 'identifyProductIv'");
    target.identifyProductIv = finder.castView(view, R.id.identify_product_iv, "field 'identifyProductIv'");
    view = finder.findRequiredView(source, R.id.identify_product_tv, "field 'identifyProductTv'");
    target.identifyProductTv = finder.castView(view, R.id.identify_product_tv, "field 'identifyProductTv'");
    // identifyProductLl is click-wired, while identifyProductLl2 further down is stored only.
    view = finder.findRequiredView(source, R.id.identify_product_ll, "field 'identifyProductLl' and method 'onViewClicked'");
    target.identifyProductLl = finder.castView(view, R.id.identify_product_ll, "field 'identifyProductLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The overlay and re-detect rows both forward taps to onViewClicked.
    view = finder.findRequiredView(source, R.id.aicloud_overlay_detect_ll, "field 'aicloudOverlayDetectLl' and method 'onViewClicked'");
    target.aicloudOverlayDetectLl = finder.castView(view, R.id.aicloud_overlay_detect_ll, "field 'aicloudOverlayDetectLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.aicloud_re_detect_ll, "field 'aicloudReDetectLl' and method 'onViewClicked'");
    target.aicloudReDetectLl = finder.castView(view, R.id.aicloud_re_detect_ll, "field 'aicloudReDetectLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here through notice_add, each view is stored without any listener.
    view = finder.findRequiredView(source, R.id.identify_product_ll_2, "field 'identifyProductLl2'");
    target.identifyProductLl2 = finder.castView(view, R.id.identify_product_ll_2, "field 'identifyProductLl2'");
    // pbLoading and loadingLl are plain field bindings; nothing here changes their visibility.
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.pb_loading, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.loading_ll, "field 'loadingLl'");
    target.loadingLl = finder.castView(view, R.id.loading_ll, "field 'loadingLl'");
    // noticeCb and the three notice views that follow are bound the same way, with no listener
    // from this binder.
    view = finder.findRequiredView(source, R.id.notice_cb, "field 'noticeCb'");
    target.noticeCb = finder.castView(view, R.id.notice_cb, "field 'noticeCb'");
    view = finder.findRequiredView(source, R.id.notice_overlay_detect, "field 'noticeOverlayDetect'");
    target.noticeOverlayDetect = finder.castView(view, R.id.notice_overlay_detect, "field 'noticeOverlayDetect'");
    view = finder.findRequiredView(source, R.id.notice_re_detect, "field 'noticeReDetect'");
    target.noticeReDetect = finder.castView(view, R.id.notice_re_detect, "field 'noticeReDetect'");
    view = finder.findRequiredView(source, R.id.notice_add, "field 'noticeAdd'");
    target.noticeAdd = finder.castView(view, R.id.notice_add, "field 'noticeAdd'");
    // aicloudAdd is click-wired, unlike the noticeAdd view bound just before it.
    view = finder.findRequiredView(source, R.id.aicloud_add, "field 'aicloudAdd' and method 'onViewClicked'");
    target.aicloudAdd = finder.castView(view, R.id.aicloud_add, "field 'aicloudAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // modelTimeTv, customLayout and listview are stored only; no adapter or listener is set here.
    view = finder.findRequiredView(source, R.id.model_time_tv, "field 'modelTimeTv'");
    target.modelTimeTv = finder.castView(view, R.id.model_time_tv, "field 'modelTimeTv'");
    view = finder.findRequiredView(source, R.id.custom_layout, "field 'customLayout'");
    target.customLayout = finder.castView(view, R.id.custom_layout, "field 'customLayout'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    // aicloudMenu and aicloudRecommendTv both forward taps to onViewClicked.
    view = finder.findRequiredView(source, R.id.aicloud_menu, "field 'aicloudMenu' and method 'onViewClicked'");
    target.aicloudMenu = finder.castView(view, R.id.aicloud_menu, "field 'aicloudMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.aicloud_recommend_tv, "field 'aicloudRecommendTv' and method 'onViewClicked'");
    target.aicloudRecommendTv = finder.castView(view, R.id.aicloud_recommend_tv, "field 'aicloudRecommendTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // numTv is stored only; recommendRl, bound next, is click-wired.
    view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
    target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
    view = finder.findRequiredView(source, R.id.recommend_rl, "field 'recommendRl' and method 'onViewClicked'");
    target.recommendRl = finder.castView(view, R.id.recommend_rl, "field 'recommendRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Each of the three recommend rows is click-wired, while its name and detail text views are
    // stored only.
    view = finder.findRequiredView(source, R.id.first_recommend_ll, "field 'firstRecommendLl' and method 'onViewClicked'");
    target.firstRecommendLl = finder.castView(view, R.id.first_recommend_ll, "field 'firstRecommendLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.first_recommend_name_tv, "field 'firstRecommendNameTv'");
    target.firstRecommendNameTv = finder.castView(view, R.id.first_recommend_name_tv, "field 'firstRecommendNameTv'");
    view = finder.findRequiredView(source, R.id.first_recommend_detail_tv, "field 'firstRecommendDetailTv'");
    target.firstRecommendDetailTv = finder.castView(view, R.id.first_recommend_detail_tv, "field 'firstRecommendDetailTv'");
    // The second row follows the same pattern as the first: a clickable row, then two plain text
    // fields.
    view = finder.findRequiredView(source, R.id.second_recommend_ll, "field 'secondRecommendLl' and method 'onViewClicked'");
    target.secondRecommendLl = finder.castView(view, R.id.second_recommend_ll, "field 'secondRecommendLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.second_recommend_name_tv, "field 'secondRecommendNameTv'");
    target.secondRecommendNameTv = finder.castView(view, R.id.second_recommend_name_tv, "field 'secondRecommendNameTv'");
    view = finder.findRequiredView(source, R.id.second_recommend_detail_tv, "field 'secondRecommendDetailTv'");
    target.secondRecommendDetailTv = finder.castView(view, R.id.second_recommend_detail_tv, "field 'secondRecommendDetailTv'");
    // The third row ends the bindings; a missing id here throws after all earlier fields are
    // already set.
    view = finder.findRequiredView(source, R.id.third_recommend_ll, "field 'thirdRecommendLl' and method 'onViewClicked'");
    target.thirdRecommendLl = finder.castView(view, R.id.third_recommend_ll, "field 'thirdRecommendLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.third_recommend_name_tv, "field 'thirdRecommendNameTv'");
    target.thirdRecommendNameTv = finder.castView(view, R.id.third_recommend_name_tv, "field 'thirdRecommendNameTv'");
    view = finder.findRequiredView(source, R.id.third_recommend_detail_tv, "field 'thirdRecommendDetailTv'");
    target.thirdRecommendDetailTv = finder.castView(view, R.id.third_recommend_detail_tv, "field 'thirdRecommendDetailTv'");
  }

  /**
   * Every field that bind set is cleared here, in the same order.
   */
  @Override
  public void unbind(T target) {
    // Only the field references are cleared; nothing here resets the click listeners on the views
    // themselves.
    target.aicloudNoticeTv = null;
    target.aicloudLogTv = null;
    target.aicloudTopRl = null;
    target.cameraView = null;
    target.aiImgRl = null;
    target.identifyProductIv = null;
    target.identifyProductTv = null;
    target.identifyProductLl = null;
    target.aicloudOverlayDetectLl = null;
    target.aicloudReDetectLl = null;
    target.identifyProductLl2 = null;
    target.pbLoading = null;
    target.loadingLl = null;
    target.noticeCb = null;
    target.noticeOverlayDetect = null;
    target.noticeReDetect = null;
    target.noticeAdd = null;
    target.aicloudAdd = null;
    target.modelTimeTv = null;
    target.customLayout = null;
    target.listview = null;
    target.aicloudMenu = null;
    target.aicloudRecommendTv = null;
    target.numTv = null;
    target.recommendRl = null;
    target.firstRecommendLl = null;
    target.firstRecommendNameTv = null;
    target.firstRecommendDetailTv = null;
    target.secondRecommendLl = null;
    target.secondRecommendNameTv = null;
    target.secondRecommendDetailTv = null;
    target.thirdRecommendLl = null;
    target.thirdRecommendNameTv = null;
    target.thirdRecommendDetailTv = null;
  }
}
