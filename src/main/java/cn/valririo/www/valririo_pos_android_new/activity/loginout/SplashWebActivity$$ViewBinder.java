/*
 * Looks up four views of a SplashWebActivity by resource id, casts them into its fields, and
 * clears those fields again on unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SplashWebActivity$$ViewBinder<T extends SplashWebActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the layout lacks this id;
        // castView then converts the view to the field's type.
        view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
        target.webview = finder.castView(view, R.id.webview, "field 'webview'");
        view = finder.findRequiredView(source, R.id.pb_main, "field 'pbMain'");
        target.pbMain = finder.castView(view, R.id.pb_main, "field 'pbMain'");
        view = finder.findRequiredView(source, R.id.Rl_loading, "field 'RlLoading'");
        target.RlLoading = finder.castView(view, R.id.Rl_loading, "field 'RlLoading'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the activity's references to the views.
        target.webview = null;
        target.pbMain = null;
        target.RlLoading = null;
        target.tvTitle = null;
    }
}
