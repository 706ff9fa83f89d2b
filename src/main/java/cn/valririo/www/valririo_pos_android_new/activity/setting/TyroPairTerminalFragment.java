/*
 * Shows a remote web page inside a WebView on the settings screen. The type argument picks the
 * page. Type 1 loads the configuration page and type 2 the logs page, each on the simulator host
 * when SettingsStore.useTyroSimulator() is true and on the production host otherwise; type 3 loads
 * a fixed shop page. A chrome client mirrors load progress into the progress bar. The back key
 * walks the web history for every type, but onBackPressed does so only for type 3.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class TyroPairTerminalFragment extends BaseSettingFragment {
    @Bind(R.id.pb_main)
    ProgressBar pbMain;
    @Bind(R.id.webview)
    WebView webview;

    /**
     * The default of 1 applies when the fragment was created without arguments.
     */
    private int type = 1;
    /**
     * Each host is joined with a page path through String.format in onCreateView.
     */
    private final String urlProduction = "https://iclient.tyro.com";
    private final String urlTest = "https://iclient.test.tyro.com";
    private final String urlSimulator = "https://iclientsimulator.test.tyro.com";

    /**
     * Stores the page type under "args_type"; onCreateView reads it back before loading.
     */
    public static TyroPairTerminalFragment newInstance(int type) {
        TyroPairTerminalFragment fragment = new TyroPairTerminalFragment();
        Bundle args = new Bundle();
        args.putInt("args_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadSettings() {

    }

    @Override
    protected void saveSettings() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tyro_pair_terminal, container, false);
        ButterKnife.bind(this, rootView);
        ((SettingActivity) getActivity()).showReturnButton();

        WebView webView = webview;
        WebSettings webSettings = webView.getSettings();
        //支持缩放
        webSettings.setSupportZoom(true);
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // Enables JavaScript and DOM storage so script-driven pages can run and keep local state.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //获取加载进度
                if (newProgress == 100) {
                    pbMain.setProgress(100);
                    pbMain.setVisibility(View.GONE);
                } else {
                    pbMain.setProgress(newProgress);
                    pbMain.setVisibility(View.VISIBLE);
                }
            }
        });

        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            // Each override only calls super. Setting any WebViewClient keeps link navigation
            // inside this WebView instead of handing it to an external browser.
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


        if (getArguments() != null) {
            type = getArguments().getInt("args_type");

        }

        // For example, type 2 with the simulator flag off formats urlProduction with
        // "/logs.html#".
        if (type == 1) {
            //检测是否需要模拟器来对码
            if (SettingsStore.useTyroSimulator()) {
                webView.loadUrl(String.format("%1$s/configuration.html", urlSimulator));
            } else {
                String url = String.format("%1$s/configuration.html", urlProduction);
                webView.loadUrl(url);
            }
        } else if (type == 2) {
            if (SettingsStore.useTyroSimulator()) {
                webView.loadUrl(String.format("%1$s/logs.html#", urlSimulator));
            } else {
                String url = String.format("%1$s/logs.html#", urlProduction);
                webView.loadUrl(url);
            }
        } else if (type == 3) {
            // Type 3 ignores the simulator flag. Any type other than 1–3 loads nothing and leaves
            // the view blank.
            webView.loadUrl("http://shop.example/iclient.html");
        }

        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available, the back key steps back within the page and is consumed;
        // otherwise the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onBackPressed() {
        // Only type 3 navigates the web history here; types 1 and 2 return false on every back
        // press.
        if (type == 3) {
            if (webview.canGoBack()) {
                //返回上一页面
                webview.goBack();
                return true;
            }
        }
        return false;
    }

}
