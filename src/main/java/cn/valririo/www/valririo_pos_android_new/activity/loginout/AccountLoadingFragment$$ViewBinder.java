/*
 * Connects the four views of the loading layout to AccountLoadingFragment's fields by resource id,
 * and disconnects them again. bind looks up each view, casts it and assigns it to its field.
 * unbind sets each field to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AccountLoadingFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.loginout.AccountLoadingFragment> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails when the id is missing from source, and the quoted field name
        // goes into that error message.
        view = (View) finder.findRequiredView(source, R.id.web_view, "field 'webView'");

        target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
        view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");

        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = (View) finder.findRequiredView(source, R.id.percent_tv, "field 'percentTv'");

        target.percentTv = finder.castView(view, R.id.percent_tv, "field 'percentTv'");
        view = (View) finder.findRequiredView(source, R.id.loading_tv, "field 'loadingTv'");

        target.loadingTv = finder.castView(view, R.id.loading_tv, "field 'loadingTv'");
    }

    @Override
    public void unbind(T target) {

        // Reached through ButterKnife.unbind in the fragment's onDestroyView, so the fragment
        // keeps no view references once its view is gone.
        target.webView = null;
        target.progressBar = null;
        target.percentTv = null;
        target.loadingTv = null;
    }
}
