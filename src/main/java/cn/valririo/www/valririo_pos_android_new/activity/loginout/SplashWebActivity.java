/*
 * Shows a web page whose address arrives in the "url" intent extra, with a loading overlay and a
 * title bar filled from the page title. Leaving the screen, by the back key or by the title bar's
 * left button, goes through goNext. goNext picks the next login screen from GlobalState's account
 * and AppSettings' industry index, then finishes this activity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import com.tencent.bugly.crashreport.CrashReport;
import com.tracking.user.UserTracker;

public class SplashWebActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; the names must match the fields the binder assigns.
     */
    @Bind(R.id.webview)
    WebView webview;
    @Bind(R.id.pb_main)
    ProgressBar pbMain;
    @Bind(R.id.Rl_loading)
    RelativeLayout RlLoading;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_web);
        // Must follow setContentView, because the views are looked up in the content just set.
        ButterKnife.bind(this);

        // The caller must pass the page address as the "url" extra.
        String url = getIntent().getStringExtra("url");
        //设置支持JAVA Script
        webSettings = webview.getSettings();
        webSettings.setSupportZoom(true);
        // Wide viewport together with overview mode makes the page fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置支持本地存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        // 5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webview.loadUrl(url);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil2.printLong("url..." + url);
                // Only logs the address; returning the default result keeps normal WebView
                // navigation.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading overlay is hidden after the first finished page and is never shown
                // again.
                RlLoading.setVisibility(View.GONE);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });
    }

    /**
     * Has the public one-View-argument signature of a layout click handler, and leaves the screen
     * the same way the back key does.
     */
    public void onTitleLeftClick(View view) {
        goNext();
    }

    // 处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never steps through web history; it always leaves through goNext.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goNext();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goNext() {
        // A present account that passes isCorrect goes on to the cashier flow; anything else
        // returns to account login.
        if (GlobalState.valririoAccount != null && GlobalState.valririoAccount.isCorrect()) {
            // Tags crash reports and user tracking with the account before moving on.
            CrashReport.setUserId(GlobalState.valririoAccount.getAccount());
            UserTracker.setAccount(GlobalState.valririoAccount.getAccount());

            // An industryIndex of -1 sends the user to IndustrySelectorActivity before cashier
            // login.
            if (AppSettings.industryIndex == -1) {
                startActivity(new Intent(this, IndustrySelectorActivity.class));
            } else {
                startActivity(new Intent(this, CashierLoginActivity.class));
            }
        } else {
            startActivity(new Intent(this, AccountLoginActivity.class));
        }

        // Finishing removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}
