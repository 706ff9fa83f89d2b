/*
 * Runs the loading screen shown after account entry. It displays a banner web page and a progress
 * bar while it resets the encrypted database, looks up the account's area domains, signs in, and
 * starts an account sync. Each request is tagged with the base tag plus one suffix field, and
 * onHttpRespond routes each reply by that suffix to chain the next step. Progress flows through
 * onProgress. At 100 it stores the account, resets sync state and opens the next screen for the
 * configured company. Each failure sets loadFailed, shows a toast and leaves the screen, or defers
 * leaving through popOnResume.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.http.AccountSyncer;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

import com.squareup.otto.Subscribe;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoadingFragment extends BaseFragment {
    /**
     * Suffixes added to the base tag to name each request. onHttpRespond matches replies with
     * contains, testing login first, then domain, bindDevice and saveSN.
     */
    private final String loginTag = "login";//登录
    private final String bindDeviceTag = "bindDevice";//绑定设备
    private final String domainTag = "domain";
    private final String saveSnTag = "saveSN";
    /**
     * Not a request suffix: it is the JSON key read for the server's error text.
     */
    private final String messageTag = "message";

    @Bind(R.id.web_view)
    WebView webView;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.percent_tv)
    TextView percentTv;
    @Bind(R.id.loading_tv)
    TextView loadingTv;

    // 账号
    private String account;
    // 是否主账号
    private boolean isMaster = false;
    // 用户密码
    private String password;
    // 授权令牌
    private ValririoTocken valririoTocken;
    /**
     * Each failure path sets this before calling the activity's back press, so onBackPressed
     * reports false from then on.
     */
    private boolean loadFailed = false;

    /**
     * The arguments are read back in onCreateView. The account must not be null, since
     * queryDomainConfig calls trim on it.
     */
    public static final AccountLoadingFragment newInstance(String account, String password) {
        final AccountLoadingFragment f = new AccountLoadingFragment();
        final Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("password", password);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_loading, container, false);
        ButterKnife.bind(this, rootView);

        // Registers before any request is sent, so the @Subscribe methods below receive every
        // reply and progress event.
        registerBus();

        account = getArguments().getString("account");
        password = getArguments().getString("password");

        LogUtil2.logLongError("webView 000 = " + webView);

        // Deferred until the WebView has been attached and laid out. The whole load sequence
        // starts inside this runnable.
        webView.post(new Runnable() {

            @Override
            public void run() {
                // This value is used as the height even though it is named width. On a 1024 px
                // wide screen it is 520, and on a 1920 px screen it is 1920*520/1024 = 975.
                // Multiplying before dividing leaves integer truncation to the last step.
                int webViewWidth = KeyboardUtil.getScreenSize(getActivity()).x * 520 / 1024;
                LogUtil2.logLongError("webView = " + webView);
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                // With no existing params, a new set is made with full width and the computed
                // height.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webViewWidth);
                } else {
                    params.height = webViewWidth;
                }

                webView.setLayoutParams(params);
                webView.setInitialScale(50);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Uses cached content when any is available, even stale, and the network
                // otherwise.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);

                // Only the company setting picks the banner page, and "sorting" gets its own.
                if (AppSettings.company.equals("sorting")) {
                    webView.loadUrl("http://www.banner-site.example/pcbanner/sorting.html");
                } else {
                    webView.loadUrl("http://www.banner-site.example/pcbanner/index.html");
                }

                // The table drop and schema upgrade run off the main thread. The domain query is
                // posted back to the main handler only after both finish, so no request starts
                // before the database is reset.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EncryptedDbHelper.dropAllTables();
                        EncryptedDbHelper.upgradeSchema();

                        PosApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                queryDomainConfig(account);
                            }
                        });
                    }
                }).start();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    private void queryDomainConfig(String account) {
        // The account is trimmed before it goes into the query string. The reply is parsed as an
        // AreaDomainConfig array.
        String url = ApiUrlConfig.companyUrl + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + account.trim();
        String tmpTag = tag + domainTag;
        ApiRequest dir = new ApiRequest(url, new HashMap(0), AreaDomainConfig[].class, tmpTag, null);
        PosApplication.getRequestQueue().add(dir);
        // Registering the tag is what lets onHttpRespond accept the reply.
        addHandlerTag(tmpTag);
    }

    /**
     * 登录请求
     */
    private void requestLogin() {
        LogUtil2.logLongError("xxxx checkLogin");
        String url = ApiUrlConfig.buildApiUrl("auth/user/signin/");
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", account);
        params.put("terminalType", 200);
        params.put("clientDeviceUid", KeyboardUtil.getDeviceUid());

        String tmpTag = tag + loginTag;
        // The parameter map is serialized to JSON and encrypted with the password to form the
        // request body. The map itself is also handed to ApiRequest.
        String body = CryptoUtil.encrypt(JsonUtil.getInstance().toJson(params), password);
        ApiRequest loginRequest = new ApiRequest(url, params, null, tmpTag, body);
        PosApplication.getRequestQueue().add(loginRequest);

        LogUtil2.logLongError("xxxx checkLogin end");
        addHandlerTag(tmpTag);
    }

    /**
     * 绑定设备请求
     */
    private void requestBindDevice() {
        LogUtil2.logLongError("xxxx checkLogin");
        // Sent only when sign-in fails with error code 9005. On success the bindDevice branch
        // repeats requestLogin, and on failure it leaves the screen.
        String url = ApiUrlConfig.buildApiUrl("auth/user/bindDeviceUid/");
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", account);
        params.put("clientDeviceUid", KeyboardUtil.getDeviceUid());

        String tmpTag = tag + bindDeviceTag;
        String body = CryptoUtil.encrypt(JsonUtil.getInstance().toJson(params), password);
        ApiRequest loginRequest = new ApiRequest(url, params, null, tmpTag, body);
        PosApplication.getRequestQueue().add(loginRequest);

        LogUtil2.logLongError("xxxx checkLogin end");
        addHandlerTag(tmpTag);
    }

    /**
     * sn上传请求（连锁landi用）
     */
    private void uploadSn() {
        // Only the vellerelERP company uploads, and only when the hardware reports an SN. The
        // reply is only logged and never changes progress.
        if (AppSettings.company.equals("vellerelERP")) {
            String sn = PosApplication.hardwareManager.getSn();
            LogUtil2.logE("dev", "sn == " + sn);
            if (sn != null) {
                String url = ApiUrlConfig.joinPath(ApiUrlConfig.API2_URL, "pos/v1/agentSpecifyApi/saveSnToCrmForLianLandicorp");
                Map<String, Object> params = new HashMap<>(2);
                params.put("account", account);
                params.put("sn", sn);

                String tmpTag = tag + saveSnTag;
                String body = CryptoUtil.encrypt(JsonUtil.getInstance().toJson(params), password);
                ApiRequest loginRequest = new ApiRequest(url, params, null, tmpTag, body);
                PosApplication.getRequestQueue().add(loginRequest);
                addHandlerTag(tmpTag);
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String respTag = respondData.getTag();

        // Bus events reach every subscriber, so replies carrying a tag this fragment did not
        // register are ignored.
        if (!handlerTags.contains(respTag)) {
            return;
        }

        if (respTag.contains(loginTag)) {

            if (respondData.isSuccess()) {
                try {
                    // isMaster defaults to false when absent. The token field holds a JSON string
                    // that is parsed a second time into ValririoTocken.
                    JSONObject rh = new JSONObject(respondData.getRaw());
                    isMaster = rh.optBoolean("isMaster", false);

                    String token = rh.getString("token");
                    valririoTocken = JsonUtil.getInstance().fromJson(token, ValririoTocken.class);
                    // 令牌不写入日志
                    LogUtil2.logE("dev", "login get accesstoken == " + (valririoTocken.getAccessToken() == null ? "null" : "***"));
                    LogUtil2.logE("dev", "login get refreshtoken == " + (valririoTocken.getRefreshToken() == null ? "null" : "***"));

                    LogUtil2.logLongError("XXXX isMaster = " + isMaster);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // The sync runs on its own thread and is not awaited. Only 20% is reported here,
                // so reaching 100 depends on ProgressEvents delivered through the bus.
                final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                valririoAccount.setValririoTocken(valririoTocken);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccountSyncer.syncAccount(valririoAccount, false, null);
                    }
                }).start();

                uploadSn();

                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(20);
                // Called directly instead of through the bus. onProgress moves its UI work to the
                // UI thread itself.
                onProgress(progressEvent);
            } else {
                try {
                    String raw = respondData.getRaw();
                    // An empty error body shows the generic sync error. Otherwise, an empty
                    // message field also shows the generic error, whatever the code.
                    if (!StringUtils.isNullOrEmpty(raw)) {
                        loadFailed = true;

                        JSONObject jsonObject = new JSONObject(raw);

                        if (StringUtils.isNullOrEmpty(jsonObject.optString(messageTag))) {
                            showToastRes(R.string.http_error_sync);
                        } else {
                            // A null code, 9004, 9006 and any unlisted code show the server's
                            // message. 1032 shows the account and password string resource. 9005
                            // starts device binding and returns before the screen is left.
                            Integer errorCode = respondData.getErrorCode();

                            if (errorCode == null) {
                                showToast(jsonObject.optString(messageTag));
                            } else if (errorCode == 9004 || errorCode == 9006) {
                                showToast(jsonObject.optString(messageTag));
                            } else if (errorCode == 9005) {
                                requestBindDevice();
                                return;
                            } else if (errorCode == 1032) {
                                showToastRes(R.string.http_error_account_password);
                            } else {
                                showToast(jsonObject.optString(messageTag));
                            }
                        }
                    } else {
                        loadFailed = true;
                        showToastRes(R.string.http_error_sync);
                    }

                    // The screen is left only while the fragment is resumed. Otherwise the exit is
                    // recorded in popOnResume.
                    if (isResumed) {
                        getActivity().onBackPressed();
                    } else {
                        popOnResume = true;
                    }
                } catch (JSONException ex) {
                    // A body that is not valid JSON is handled like an empty one: generic toast,
                    // then exit.
                    ex.printStackTrace();
                    loadFailed = true;
                    showToastRes(R.string.http_error_sync);
                    if (isResumed) {
                        getActivity().onBackPressed();
                    } else {
                        popOnResume = true;
                    }
                }
            }
        } else if (respTag.contains(domainTag)) {
            if (respondData.isSuccess()) {
                List<AreaDomainConfig> configs = Arrays.asList((AreaDomainConfig[]) respondData.getResult());
                // Domains are updated in memory and saved before requestLogin builds its URL. The
                // 10% step is reported after the login request is queued.
                ApiUrlConfig.updateDomains(configs);
                SettingsStore.saveDomainConfigs(configs);

                requestLogin();
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(10);
                onProgress(progressEvent);
            } else {
                // Without domain configuration the chain cannot continue, so this reply ends the
                // load.
                showToastRes(R.string.get_dispatch_error);

                loadFailed = true;
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            }
        } else if (respTag.contains(bindDeviceTag)) {
            if (respondData.isSuccess()) {
                requestLogin();
            } else {
                loadFailed = true;
                // The toast uses the reply's message directly instead of parsing the raw body.
                showToast(respondData.getMessage());
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            }
        } else if (respTag.contains(saveSnTag)) {
            // The SN upload result is only logged and never changes the flow.
            if (respondData.isSuccess()) {
                LogUtil2.logE("dev", "Vellerel Sn save success!");
            } else {
                LogUtil2.logE("dev", "Vellerel Sn save fail!");
            }
        }
    }

    @Subscribe
    public void onProgress(final ProgressEvent progressEvent) {
        final int progress = progressEvent.getProgress();
        LogUtil2.logLongError("XXXXXX progress = " + progress);
        // Zero and up count as a step, -1 signals failure, and any value below -1 is ignored.
        if (progress > -1) {
            LogUtil2.logLongError("XXXXXX 222 progress = " + progress);
            final FragmentActivity activity = getActivity();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LogUtil2.logLongError("XXXXXX 333 progress = " + progress);
                    // Widgets are touched only while the fragment is resumed. The completion step
                    // below runs either way.
                    if (isResumed) {
                        progressBar.setProgress(progress);
                        // Pads single digits: 5 gives "05%", 20 gives "20%", and 100 gives "100%".
                        String percent = (progress < 10 ? "0" : "") + progress + "%";
                        percentTv.setText(percent);
                    }

                    if (progress == 100) {
                        // The account is saved and then read back into GlobalState. The read-back
                        // copy feeds the crash reporter user id, the request extras and the
                        // account refresh.
                        ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                        valririoAccount.setValririoTocken(valririoTocken);
                        SettingsStore.saveAccount(valririoAccount);
                        GlobalState.valririoAccount = SettingsStore.loadAccount();

                        CrashReport.setUserId(GlobalState.valririoAccount.getAccount());

                        com.d.a.b_2.hg(GlobalState.valririoAccount.getAccount());

                        EncryptedDbHelper.setVersion(58);
                        ApiUrlConfig.extras.put("account", GlobalState.valririoAccount.getAccount());

                        // The last sync time is reset both in memory and in storage.
                        EncryptedDbHelper.lastSyncTime = 0L;
                        SettingsStore.saveSyncTime(0L);

                        PosApplication.refreshAccount();

                        SettingsStore.setLoggedIn(true);

                        // aiLabel opens the package's own ".entry" action when some activity
                        // handles it, and the industry selector otherwise. toocool and sorting
                        // store industry index 0 or 7, copy it into AppSettings, and open cashier
                        // login. Every other company opens the industry selector.
                        if ("aiLabel".equals(AppSettings.company)) {
                            String tmpForwardName = KeyboardUtil.getPackageName() + ".entry";
                            if (KeyboardUtil.hasActivityForAction(tmpForwardName)) {
                                Intent intent = new Intent(tmpForwardName);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivity(intent);
                            } else {
                                activity.startActivity(new Intent(activity, IndustrySelectorActivity.class));
                            }
                        } else if ("toocool".equals(AppSettings.company)) {
                            SettingsStore.setIndustryIndex(0);
                            AppSettings.industryIndex = SettingsStore.getIndustryIndex();
                            startActivity(new Intent(activity, CashierLoginActivity.class));
                        } else if ("sorting".equals(AppSettings.company)) {
                            SettingsStore.setIndustryIndex(7);
                            AppSettings.industryIndex = SettingsStore.getIndustryIndex();
                            startActivity(new Intent(activity, CashierLoginActivity.class));
                        } else {
                            activity.startActivity(new Intent(activity, IndustrySelectorActivity.class));
                        }

                        // Finishing the host activity after starting the next screen keeps the
                        // back button from returning to loading.
                        activity.finish();
                    }
                }
            });

        } else if (progress == -1) {
            // Set on the calling thread before the UI work is queued.
            loadFailed = true;

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToastRes(R.string.http_error_sync);
                    if (isResumed) {
                        getActivity().onBackPressed();
                    } else {
                        popOnResume = true;
                    }
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true until a failure is recorded. Each failure path sets loadFailed before
        // calling the activity's onBackPressed, so that press sees false.
        return !loadFailed;
    }
}
