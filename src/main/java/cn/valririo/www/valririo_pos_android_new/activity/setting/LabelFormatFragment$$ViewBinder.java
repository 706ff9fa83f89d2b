/*
 * Connects the width, height and gap inputs of LabelFormatFragment to views in its inflated
 * layout, and clears them again on unbind. The fragment's ButterKnife.bind call in onCreateView
 * drives bind, and its ButterKnife.unbind call in onDestroyView drives unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class LabelFormatFragment$$ViewBinder<T extends LabelFormatFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If an id is absent from source, findRequiredView fails with the quoted field text in its
        // message, so binding stops at the first missing view.
        view = (View) finder.findRequiredView(source, R.id.width_et, "field 'widthEt'");
        target.widthEt = finder.castView(view, R.id.width_et, "field 'widthEt'");
        view = (View) finder.findRequiredView(source, R.id.height_et, "field 'heightEt'");
        target.heightEt = finder.castView(view, R.id.height_et, "field 'heightEt'");
        view = (View) finder.findRequiredView(source, R.id.gap_et, "field 'gapEt'");
        target.gapEt = finder.castView(view, R.id.gap_et, "field 'gapEt'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the fragment's references to the destroyed view tree.
        target.widthEt = null;
        target.heightEt = null;
        target.gapEt = null;
    }
}
