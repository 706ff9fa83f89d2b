/*
 * Finds the advanced settings views in a source and assigns them to the target fragment's six
 * fields, and unbind nulls the same fields. No listeners are attached here; the fragment adds its
 * own.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AdvanceSetting$$ViewBinder<T extends AdvanceSetting> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup throws with the quoted description if its id is missing. The layout must
        // therefore contain all six views, including the discount row that the fragment only makes
        // visible for one company value.
        view = finder.findRequiredView(source, R.id.advance_ll, "field 'advanceLl'");
        target.advanceLl = finder.castView(view, R.id.advance_ll, "field 'advanceLl'");
        view = finder.findRequiredView(source, R.id.wx_face_pay_ll, "field 'wxFacePayLl'");
        target.wxFacePayLl = finder.castView(view, R.id.wx_face_pay_ll, "field 'wxFacePayLl'");
        view = finder.findRequiredView(source, R.id.wx_face_pay_cb, "field 'wxFacePayCb'");
        target.wxFacePayCb = finder.castView(view, R.id.wx_face_pay_cb, "field 'wxFacePayCb'");
        view = finder.findRequiredView(source, R.id.wx_face_pay_tv, "field 'wxFacePayTv'");
        target.wxFacePayTv = finder.castView(view, R.id.wx_face_pay_tv, "field 'wxFacePayTv'");
        view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'");
        target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
        view = finder.findRequiredView(source, R.id.discount_cb, "field 'discountCb'");
        target.discountCb = finder.castView(view, R.id.discount_cb, "field 'discountCb'");
    }

    @Override
    public void unbind(T target) {
        // Dropping these references lets the views be released after the fragment's view is
        // destroyed.
        target.advanceLl = null;
        target.wxFacePayLl = null;
        target.wxFacePayCb = null;
        target.wxFacePayTv = null;
        target.discountLl = null;
        target.discountCb = null;
    }
}
