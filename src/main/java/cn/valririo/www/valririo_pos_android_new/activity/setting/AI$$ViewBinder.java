/*
 * Looks up each widget of the AI settings layout by id, casts it into the matching package-private
 * field of an AI instance, and wires five row layouts to AI.onClick. Every lookup is required, so
 * bind must run on an inflated layout that contains all of these ids, or it fails on the first
 * missing one. unbind later nulls the same 23 fields. AI.onCreateView reaches bind through
 * ButterKnife.bind, and AI.onDestroyView reaches unbind through ButterKnife.unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The bound T extends AI lets the binder write AI's fields and call AI.onClick directly, so those
 * members must stay visible to this package.
 */
public class AI$$ViewBinder<T extends AI> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup. Each pair of lines first finds the view and then
    // casts it to the field's declared type. The quoted description is used only in the error
    // raised when the id is missing or the cast fails.
    View view;
    view = finder.findRequiredView(source, R.id.general_ll, "field 'generalLl'");
    target.generalLl = finder.castView(view, R.id.general_ll, "field 'generalLl'");
    view = finder.findRequiredView(source, R.id.side_customer_cb, "field 'sideCustomerCb'");
    target.sideCustomerCb = finder.castView(view, R.id.side_customer_cb, "field 'sideCustomerCb'");
    view = finder.findRequiredView(source, R.id.side_customer_ll, "field 'sideCustomerLl'");
    target.sideCustomerLl = finder.castView(view, R.id.side_customer_ll, "field 'sideCustomerLl'");
    view = finder.findRequiredView(source, R.id.aicloud_ll, "field 'aicloudLl'");
    target.aicloudLl = finder.castView(view, R.id.aicloud_ll, "field 'aicloudLl'");
    view = finder.findRequiredView(source, R.id.aicloud_cb, "field 'aicloudCb'");
    target.aicloudCb = finder.castView(view, R.id.aicloud_cb, "field 'aicloudCb'");
    view = finder.findRequiredView(source, R.id.ai_presentation_ll, "field 'aiPresentationLl'");
    target.aiPresentationLl = finder.castView(view, R.id.ai_presentation_ll, "field 'aiPresentationLl'");
    view = finder.findRequiredView(source, R.id.ai_presentation_cb, "field 'aiPresentationCb'");
    target.aiPresentationCb = finder.castView(view, R.id.ai_presentation_cb, "field 'aiPresentationCb'");
    // The description names both the field and onClick because this row also gets a click
    // listener. The same pattern repeats for the face identify times, model download, code
    // download and product camera rows, which matches the ids in AI's @OnClick list.
    view = finder.findRequiredView(source, R.id.ai_collect_ll, "field 'aiCollectLl' and method 'onClick'");
    target.aiCollectLl = finder.castView(view, R.id.ai_collect_ll, "field 'aiCollectLl'");
    // DebouncingOnClickListener drops clicks that follow too closely on one it has just passed on,
    // so a fast double tap reaches AI.onClick once. AI.onClick then branches on view.getId() to
    // tell the five rows apart.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ai_collect_tv, "field 'aiCollectTv'");
    target.aiCollectTv = finder.castView(view, R.id.ai_collect_tv, "field 'aiCollectTv'");
    view = finder.findRequiredView(source, R.id.face_identify_times_ll, "field 'faceIdentifyTimesLl' and method 'onClick'");
    target.faceIdentifyTimesLl = finder.castView(view, R.id.face_identify_times_ll, "field 'faceIdentifyTimesLl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.face_identify_times_tv, "field 'faceIdentifyTimesTv'");
    target.faceIdentifyTimesTv = finder.castView(view, R.id.face_identify_times_tv, "field 'faceIdentifyTimesTv'");
    view = finder.findRequiredView(source, R.id.calculate_rods_ll, "field 'calculateRodsLl'");
    target.calculateRodsLl = finder.castView(view, R.id.calculate_rods_ll, "field 'calculateRodsLl'");
    view = finder.findRequiredView(source, R.id.calculate_rods_cb, "field 'calculateRodsCb'");
    target.calculateRodsCb = finder.castView(view, R.id.calculate_rods_cb, "field 'calculateRodsCb'");
    view = finder.findRequiredView(source, R.id.model_download_ll, "field 'modelDownloadLl' and method 'onClick'");
    target.modelDownloadLl = finder.castView(view, R.id.model_download_ll, "field 'modelDownloadLl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.model_download_tv, "field 'modelDownloadTv'");
    target.modelDownloadTv = finder.castView(view, R.id.model_download_tv, "field 'modelDownloadTv'");
    view = finder.findRequiredView(source, R.id.code_download_ll, "field 'codeDownloadLl' and method 'onClick'");
    target.codeDownloadLl = finder.castView(view, R.id.code_download_ll, "field 'codeDownloadLl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.code_download_tv, "field 'codeDownloadTv'");
    target.codeDownloadTv = finder.castView(view, R.id.code_download_tv, "field 'codeDownloadTv'");
    view = finder.findRequiredView(source, R.id.product_camera_tv, "field 'productCameraTv'");
    target.productCameraTv = finder.castView(view, R.id.product_camera_tv, "field 'productCameraTv'");
    view = finder.findRequiredView(source, R.id.product_camera_ll, "field 'productCameraLl' and method 'onClick'");
    target.productCameraLl = finder.castView(view, R.id.product_camera_ll, "field 'productCameraLl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The threshold edit text is always bound, even though its row is only shown for one company
    // setting, because AI.saveSettings reads it every time it saves.
    view = finder.findRequiredView(source, R.id.threshold_value_et, "field 'thresholdValueEt'");
    target.thresholdValueEt = finder.castView(view, R.id.threshold_value_et, "field 'thresholdValueEt'");
    view = finder.findRequiredView(source, R.id.threshold_value_ll, "field 'thresholdValueLl'");
    target.thresholdValueLl = finder.castView(view, R.id.threshold_value_ll, "field 'thresholdValueLl'");
    view = finder.findRequiredView(source, R.id.phone_psw_cb, "field 'phonePswCb'");
    target.phonePswCb = finder.castView(view, R.id.phone_psw_cb, "field 'phonePswCb'");
    view = finder.findRequiredView(source, R.id.phone_psw_ll, "field 'phonePswLl'");
    target.phonePswLl = finder.castView(view, R.id.phone_psw_ll, "field 'phonePswLl'");
  }

  /**
   * Nulls every field set in bind, so the fragment holds no views of a destroyed layout. After
   * this runs, any code in AI that touches these fields must wait until bind is called again for a
   * new layout.
   */
  @Override
  public void unbind(T target) {
    target.generalLl = null;
    target.sideCustomerCb = null;
    target.sideCustomerLl = null;
    target.aicloudLl = null;
    target.aicloudCb = null;
    target.aiPresentationLl = null;
    target.aiPresentationCb = null;
    target.aiCollectLl = null;
    target.aiCollectTv = null;
    target.faceIdentifyTimesLl = null;
    target.faceIdentifyTimesTv = null;
    target.calculateRodsLl = null;
    target.calculateRodsCb = null;
    target.modelDownloadLl = null;
    target.modelDownloadTv = null;
    target.codeDownloadLl = null;
    target.codeDownloadTv = null;
    target.productCameraTv = null;
    target.productCameraLl = null;
    target.thresholdValueEt = null;
    target.thresholdValueLl = null;
    target.phonePswCb = null;
    target.phonePswLl = null;
  }
}
