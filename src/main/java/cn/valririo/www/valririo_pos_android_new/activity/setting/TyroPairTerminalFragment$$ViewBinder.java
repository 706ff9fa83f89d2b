/*
 * Finds the progress bar and the web view by id in the source and assigns them to the target
 * fragment's fields, failing if either id is absent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class TyroPairTerminalFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.setting.TyroPairTerminalFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pb_main, "field 'pbMain'");
        target.pbMain = finder.castView(view, R.id.pb_main, "field 'pbMain'");
        view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
        target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the fragment's references to the old view hierarchy.
        target.pbMain = null;
        target.webview = null;
    }
}
