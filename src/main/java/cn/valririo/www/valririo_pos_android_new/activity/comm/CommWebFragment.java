/*
 * Shows a URL, passed in as a fragment argument, in a WebView with JavaScript and DOM storage
 * enabled, and drives a progress bar from the load progress. The page can call registSuccess
 * through the "commUtil" bridge; that shows a toast, posts a RegisiterEvent carrying the account,
 * and closes the screen through the activity's back handling. While the WebView has history, the
 * back key steps back through it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RegisiterEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

public class CommWebFragment extends BaseFragment {
    @Bind(R.id.pb_main)
    ProgressBar pbMain;
    @Bind(R.id.webview)
    WebView webview;

    /**
     * Filled from the "args_url" argument in onCreateView, not from newInstance directly.
     */
    private String mUrl;

    /**
     * The "args_url" key must match the key read in onCreateView, or the URL comes back null.
     */
    public static CommWebFragment newInstance(String mUrl) {
        CommWebFragment commWebFragment = new CommWebFragment();
        Bundle args = new Bundle();
        args.putString("args_url", mUrl);
        commWebFragment.setArguments(args);
        return commWebFragment;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comm_web, container, false);
        ButterKnife.bind(this, rootView);

        if (getArguments() != null) {
            mUrl = getArguments().getString("args_url");
        }

        // A missing or empty URL triggers onBackPressed, and the setup below runs either way.
        if (TextUtils.isEmpty(mUrl)) {
            onBackPressed();
        }

        WebSettings webSettings = webview.getSettings();
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);//支持js

        // At 100 the bar is hidden, and any lower value shows it again, so each new page load
        // brings the bar back.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pbMain.setProgress(100);
                    pbMain.setVisibility(View.GONE);
                } else {
                    pbMain.setProgress(newProgress);//设置进度值
                    pbMain.setVisibility(View.VISIBLE);
                }
            }
        });

        // Installing a WebViewClient whose shouldOverrideUrlLoading returns the default false
        // keeps link navigation inside this WebView instead of handing it to another app. The
        // other overrides only call super.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Pages reach the bridge as the JavaScript object commUtil, for example
        // commUtil.registSuccess(account), so this name must match the page script.
        webview.addJavascriptInterface(new JsBridge(), "commUtil");
        webview.loadUrl(mUrl);

        return rootView;
    }

    /**
     * Back first walks the WebView's history; only when there is none does the key go to the base
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public class JsBridge {
        @JavascriptInterface
        public void registSuccess(final String account) {
            LogUtil2.logError("chl", "regist account = " + account);

            // Once the fragment is detached there is no activity, and the call is dropped without
            // a toast or event.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The event is posted before the back call, so subscribers receive the account
                    // while this screen is still showing.
                    showToastRes(R.string.register_success);
                    RegisiterEvent event = new RegisiterEvent();
                    event.setAccount(account);
                    BusProvider.getInstance().post(event);

                    activity.onBackPressed();
                }
            });
        }
    }

}
