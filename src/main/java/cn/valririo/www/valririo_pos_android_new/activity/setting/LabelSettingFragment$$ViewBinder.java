/*
 * Connects LabelSettingFragment's top offset, left offset and line height inputs to views found by
 * id in its layout. The fragment's ButterKnife.bind and ButterKnife.unbind calls drive bind and
 * unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class LabelSettingFragment$$ViewBinder<T extends LabelSettingFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field text only labels the error that findRequiredView raises when an id is
        // missing.
        view = (View) finder.findRequiredView(source, R.id.top_offset_et, "field 'topOffsetEt'");
        target.topOffsetEt = finder.castView(view, R.id.top_offset_et, "field 'topOffsetEt'");
        view = (View) finder.findRequiredView(source, R.id.left_offset_et, "field 'leftOffsetEt'");
        target.leftOffsetEt = finder.castView(view, R.id.left_offset_et, "field 'leftOffsetEt'");
        view = (View) finder.findRequiredView(source, R.id.line_height_et, "field 'lineHeightEt'");
        target.lineHeightEt = finder.castView(view, R.id.line_height_et, "field 'lineHeightEt'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields after the view is destroyed keeps the fragment from holding the old
        // views.
        target.topOffsetEt = null;
        target.leftOffsetEt = null;
        target.lineHeightEt = null;
    }
}
