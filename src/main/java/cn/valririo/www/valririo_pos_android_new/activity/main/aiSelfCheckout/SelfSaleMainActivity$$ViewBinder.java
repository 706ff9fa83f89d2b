/*
 * Wires the self-checkout activity's layout to its fields. bind looks up each view by resource id
 * in the given source, checks its type and stores it on the target. It also attaches a click
 * listener to eighteen of those views, and unbind clears all fifty-two fields again. Every
 * listener forwards to the target's single onViewClicked, so that method alone decides what a
 * click does. The layout must already exist in source when bind runs, and the fields hold views
 * only between bind and unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * ButterKnife.bind on a SelfSaleMainActivity finds this binder by its class name. Because T may be
 * a subclass, all fields are assigned through target rather than a fixed type.
 */
public class SelfSaleMainActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout.SelfSaleMainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Throws on the first view that is missing or has the wrong type. Fields bound before that point
   * stay set and the rest stay null, and the quoted description names the failing field in the
   * error.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each field and listener is taken from it right after
    // its own lookup, so each listener lands on the view just found.
    View view;
    // findRequiredView throws instead of returning null, so once bind returns every field below
    // can be used without a null check.
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    // castView checks the found view against the field's type and throws with the same description
    // on a mismatch. A layout change that swaps a widget type therefore fails here, at bind time,
    // not on first use.
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.rl_content, "field 'rlContent'");
    target.rlContent = finder.castView(view, R.id.rl_content, "field 'rlContent'");
    // The description also names onViewClicked because this view both fills a field and gets a
    // click listener.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // DebouncingOnClickListener drops a click that arrives before the re-enable it posts after the
    // previous click has run, and that guard is shared across all such listeners. A quick double
    // tap therefore reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in this binder calls this same method with the clicked view, so
        // onViewClicked has to branch on the view's id.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.guide_ll, "field 'guideLl'");
    target.guideLl = finder.castView(view, R.id.guide_ll, "field 'guideLl'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.customer_civ, "field 'customerCiv'");
    target.customerCiv = finder.castView(view, R.id.customer_civ, "field 'customerCiv'");
    view = finder.findRequiredView(source, R.id.customer_name_tv, "field 'customerNameTv'");
    target.customerNameTv = finder.castView(view, R.id.customer_name_tv, "field 'customerNameTv'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
    view = finder.findRequiredView(source, R.id.customer_pay_amount, "field 'customerPayAmount'");
    target.customerPayAmount = finder.castView(view, R.id.customer_pay_amount, "field 'customerPayAmount'");
    // confirmPayTv goes through the same debounced path, so a rapid second tap on it is dropped
    // rather than passed on.
    view = finder.findRequiredView(source, R.id.confirm_pay_tv, "field 'confirmPayTv' and method 'onViewClicked'");
    target.confirmPayTv = finder.castView(view, R.id.confirm_pay_tv, "field 'confirmPayTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'");
    target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
    view = finder.findRequiredView(source, R.id.surface_view, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.face_restart_tv, "field 'faceRestartTv' and method 'onViewClicked'");
    target.faceRestartTv = finder.castView(view, R.id.face_restart_tv, "field 'faceRestartTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The four psw fields are bound without listeners. They are only stored, and no tap on them
    // reaches onViewClicked.
    view = finder.findRequiredView(source, R.id.psw_0_tv, "field 'psw0Tv'");
    target.psw0Tv = finder.castView(view, R.id.psw_0_tv, "field 'psw0Tv'");
    view = finder.findRequiredView(source, R.id.psw_1_tv, "field 'psw1Tv'");
    target.psw1Tv = finder.castView(view, R.id.psw_1_tv, "field 'psw1Tv'");
    view = finder.findRequiredView(source, R.id.psw_2_tv, "field 'psw2Tv'");
    target.psw2Tv = finder.castView(view, R.id.psw_2_tv, "field 'psw2Tv'");
    view = finder.findRequiredView(source, R.id.psw_3_tv, "field 'psw3Tv'");
    target.psw3Tv = finder.castView(view, R.id.psw_3_tv, "field 'psw3Tv'");
    // Keypad keys are bound in the order 7, 8, 9, 4, 5, 6, 1, 2, 3, then numNull, 0 and delete.
    // The order only decides which missing key is reported first, since each key gets its own
    // listener.
    view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onViewClicked'");
    target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onViewClicked'");
    target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onViewClicked'");
    target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onViewClicked'");
    target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onViewClicked'");
    target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onViewClicked'");
    target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onViewClicked'");
    target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onViewClicked'");
    target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onViewClicked'");
    target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // numNull is stored but gets no listener, so tapping it never reaches onViewClicked.
    view = finder.findRequiredView(source, R.id.num_null, "field 'numNull'");
    target.numNull = finder.castView(view, R.id.num_null, "field 'numNull'");
    view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onViewClicked'");
    target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // numDel shares the handler of the digit keys, so onViewClicked can tell delete from a digit
    // only by its id.
    view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onViewClicked'");
    target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
    target.cancelTv = finder.castView(view, R.id.cancel_tv, "field 'cancelTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.phone_psw_ll, "field 'phonePswLl'");
    target.phonePswLl = finder.castView(view, R.id.phone_psw_ll, "field 'phonePswLl'");
    // The field goRl is filled from R.id.first_rl, not from an id matching its name, so
    // onViewClicked receives R.id.first_rl for clicks on it.
    view = finder.findRequiredView(source, R.id.first_rl, "field 'goRl' and method 'onViewClicked'");
    target.goRl = finder.castView(view, R.id.first_rl, "field 'goRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // goSettingLl, unlike goRl just above, gets no listener and is only stored.
    view = finder.findRequiredView(source, R.id.go_setting_ll, "field 'goSettingLl'");
    target.goSettingLl = finder.castView(view, R.id.go_setting_ll, "field 'goSettingLl'");
    view = finder.findRequiredView(source, R.id.ai_img_rl, "field 'aiImgRl'");
    target.aiImgRl = finder.castView(view, R.id.ai_img_rl, "field 'aiImgRl'");
    view = finder.findRequiredView(source, R.id.custom_layout, "field 'customLayout'");
    target.customLayout = finder.castView(view, R.id.custom_layout, "field 'customLayout'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.identify_ll, "field 'identifyLl' and method 'onViewClicked'");
    target.identifyLl = finder.castView(view, R.id.identify_ll, "field 'identifyLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.company_tv, "field 'companyTv'");
    target.companyTv = finder.castView(view, R.id.company_tv, "field 'companyTv'");
    view = finder.findRequiredView(source, R.id.coupon_gv, "field 'couponGv'");
    target.couponGv = finder.castView(view, R.id.coupon_gv, "field 'couponGv'");
    view = finder.findRequiredView(source, R.id.coupon_dv, "field 'couponDv'");
    // couponDv is stored as the raw View with no castView, so no type check is made for it and a
    // different widget type cannot fail here.
    target.couponDv = view;
    // customerCloseIv is the last view given a listener. Every view bound after it is stored only.
    view = finder.findRequiredView(source, R.id.customer_close_iv, "field 'customerCloseIv' and method 'onViewClicked'");
    target.customerCloseIv = finder.castView(view, R.id.customer_close_iv, "field 'customerCloseIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // From here to the end, the views are fetched only so the activity can reach them through its
    // fields.
    view = finder.findRequiredView(source, R.id.loading_ll, "field 'loadingLl'");
    target.loadingLl = finder.castView(view, R.id.loading_ll, "field 'loadingLl'");
    view = finder.findRequiredView(source, R.id.x_tv, "field 'xTv'");
    target.xTv = finder.castView(view, R.id.x_tv, "field 'xTv'");
    view = finder.findRequiredView(source, R.id.left_bottom_ll, "field 'leftBottomLl'");
    target.leftBottomLl = finder.castView(view, R.id.left_bottom_ll, "field 'leftBottomLl'");
    view = finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
    target.cameraView = finder.castView(view, R.id.camera_view, "field 'cameraView'");
    view = finder.findRequiredView(source, R.id.face_pay_rl, "field 'facePayRl'");
    target.facePayRl = finder.castView(view, R.id.face_pay_rl, "field 'facePayRl'");
    view = finder.findRequiredView(source, R.id.face_camera_view, "field 'faceCameraView'");
    target.faceCameraView = finder.castView(view, R.id.face_camera_view, "field 'faceCameraView'");
    view = finder.findRequiredView(source, R.id.no_face_pay_ll, "field 'noFacePayLl'");
    target.noFacePayLl = finder.castView(view, R.id.no_face_pay_ll, "field 'noFacePayLl'");
    view = finder.findRequiredView(source, R.id.line_tv, "field 'lineTv'");
    target.lineTv = finder.castView(view, R.id.line_tv, "field 'lineTv'");
    view = finder.findRequiredView(source, R.id.hand_move_iv, "field 'handMoveIv'");
    target.handMoveIv = finder.castView(view, R.id.hand_move_iv, "field 'handMoveIv'");
    view = finder.findRequiredView(source, R.id.model_time_tv, "field 'modelTimeTv'");
    target.modelTimeTv = finder.castView(view, R.id.model_time_tv, "field 'modelTimeTv'");
  }

  /**
   * Clears every field that bind set, in the same order, so the target stops holding the views.
   * The click listeners stay attached to the views themselves, and any of these fields reads null
   * afterwards.
   */
  @Override
  public void unbind(T target) {
    target.contentLl = null;
    target.rlContent = null;
    target.backTv = null;
    target.keywordEt = null;
    target.guideLl = null;
    target.amountTv = null;
    target.customerCiv = null;
    target.customerNameTv = null;
    target.balanceTv = null;
    target.customerPayAmount = null;
    target.confirmPayTv = null;
    target.customerLl = null;
    target.surfaceView = null;
    target.faceRestartTv = null;
    target.psw0Tv = null;
    target.psw1Tv = null;
    target.psw2Tv = null;
    target.psw3Tv = null;
    target.num7 = null;
    target.num8 = null;
    target.num9 = null;
    target.num4 = null;
    target.num5 = null;
    target.num6 = null;
    target.num1 = null;
    target.num2 = null;
    target.num3 = null;
    target.numNull = null;
    target.num0 = null;
    target.numDel = null;
    target.cancelTv = null;
    target.phonePswLl = null;
    target.goRl = null;
    target.goSettingLl = null;
    target.aiImgRl = null;
    target.customLayout = null;
    target.content = null;
    target.identifyLl = null;
    target.companyTv = null;
    target.couponGv = null;
    target.couponDv = null;
    target.customerCloseIv = null;
    target.loadingLl = null;
    target.xTv = null;
    target.leftBottomLl = null;
    target.cameraView = null;
    target.facePayRl = null;
    target.faceCameraView = null;
    target.noFacePayLl = null;
    target.lineTv = null;
    target.handMoveIv = null;
    target.modelTimeTv = null;
  }
}
