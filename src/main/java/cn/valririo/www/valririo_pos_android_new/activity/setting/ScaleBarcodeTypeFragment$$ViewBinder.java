/*
 * Connects ScaleBarcodeTypeFragment's list and scaleBarcodeSearchCb fields to views in its layout.
 * It looks each up by id with findRequiredView and casts it to the field's type, and unbind nulls
 * both fields again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ScaleBarcodeTypeFragment$$ViewBinder<T extends ScaleBarcodeTypeFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs from ButterKnife.bind in onCreateView; if either view is missing, findRequiredView
     * fails instead of leaving the field null.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.scale_barcode_search_cb, "field 'scaleBarcodeSearchCb'");
        target.scaleBarcodeSearchCb = finder.castView(view, R.id.scale_barcode_search_cb, "field 'scaleBarcodeSearchCb'");
    }

    @Override
    public void unbind(T target) {
        target.list = null;
        target.scaleBarcodeSearchCb = null;
    }
}
