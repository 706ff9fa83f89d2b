/*
 * Finds the description label and number input of MarkNoSettingFragment by id in its layout and
 * assigns them to the fragment's fields. unbind clears both.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MarkNoSettingFragment$$ViewBinder<T extends MarkNoSettingFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id makes findRequiredView fail with the quoted field text in its message.
        view = (View) finder.findRequiredView(source, R.id.markno_desc, "field 'markNoDescTv'");
        target.markNoDescTv = finder.castView(view, R.id.markno_desc, "field 'markNoDescTv'");
        view = (View) finder.findRequiredView(source, R.id.markno_et, "field 'markNoEt'");
        target.markNoEt = finder.castView(view, R.id.markno_et, "field 'markNoEt'");
    }

    @Override
    public void unbind(T target) {
        // This runs from ButterKnife.unbind after the fragment's view is destroyed.
        target.markNoDescTv = null;
        target.markNoEt = null;
    }
}
