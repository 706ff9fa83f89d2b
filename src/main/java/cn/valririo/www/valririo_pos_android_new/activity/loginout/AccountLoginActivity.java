/*
 * Runs the account login screen. The login button is enabled only while both fields hold text, and
 * enter keys in the password field click it. A login click hands the credentials to
 * AccountLoadingFragment. Registration opens either a web sign-up page or a two-step flow. In that
 * flow, Regist1Fragment collects the account, password and phone, the activity fetches area domain
 * configs over the Otto-delivered HTTP responses, and Regist2Fragment's callback fills the fields
 * and logs in. A soft keyboard listener, installed once at the first onResume, animates the
 * panel's top margin.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.otto.RegisiterEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CommWebFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.view.SoftKeyboardStateHelper;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AccountLoginActivity extends BaseActivity {
    @Bind(R.id.account_tv)
    FormEditText accountTv;
    @Bind(R.id.password_tv)
    FormEditText passwordTv;
    @Bind(R.id.login_btn)
    Button loginBtn;
    @Bind(R.id.regist_tv)
    TextView registTv;
    @Bind(R.id.login_ll)
    LinearLayout loginLl;

    /**
     * Computed top margin for the login panel while the keyboard is open; the initial value is
     * replaced at the first keyboard opening.
     */
    private int loginTopMargin = 20;

    /**
     * account, password and tel carry the Regist1Fragment values into the domain response handler,
     * which passes them to Regist2Fragment; a login click overwrites account and password.
     */
    private String account;
    private String password;
    private String tel;

    /**
     * Decremented on each failed domain response; at zero the activity gives up, so at most five
     * domain requests are sent, counting the first. It is never reset for a later registration in
     * the same activity.
     */
    private int domainRetryCount = 5;
    /**
     * Suffix appended to the activity's tag to form the domain request tag, which onHttpRespond
     * recognises with contains.
     */
    private final String domainTag = "domain";

    private boolean softKeyboardListened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        ButterKnife.bind(this);
        // The bus must be registered so the @Subscribe methods below receive responses and
        // registration events.
        registerBus();

        accountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher sees only its own text, so it checks the other field too; with
                // account "a" and an empty password the button stays disabled.
                if (s.length() > 0 && passwordTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && accountTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordTv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps the matching ACTION_UP from clicking a second
                // time, and returning true stops the field from also handling the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        // 160 is the numeric keypad enter key
                        case 160:
                            loginBtn.performClick();
                            return true;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

        // Only for this company setting does get_password_tv get a click listener here, opening
        // the page in an external browser.
        if (AppSettings.company.equals("sorting")) {
            findViewById(R.id.get_password_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://beta.shop.example/Account/ForgetPassword"));
                    startActivity(intent);
                }
            });
        }
    }

    // Moves the login panel up while the soft keyboard is shown and back down when it closes
    private void listenSoftKeyboard() {
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                LogUtil2.printLong("keyboardHeightInPx = " + keyboardHeightInPx);
                int rlHeight = loginLl.getHeight();

                LogUtil2.printLong("rlHeight = " + rlHeight);
                int windowHeight = KeyboardUtil.getScreenSize(AccountLoginActivity.this).y;
                LogUtil2.printLong("windowHeight = " + windowHeight);

                // Space left above the keyboard, minus a 25 px gap: with a 1920 px window, an 800
                // px keyboard and a 600 px panel it gives 1920 - 800 - 600 - 25 = 495.
                loginTopMargin = windowHeight - keyboardHeightInPx - rlHeight - 25;

                // Only when the panel would not fit below its normal top margin does it move; if
                // login_img_top were 600, the margin would slide from 600 to 495 over 100 ms.
                if (loginTopMargin < getDimen(R.dimen.login_img_top)) {
                    // The cast requires loginLl's parent to be a RelativeLayout. The same params
                    // object is changed and set again on each frame so that the new margin is laid
                    // out.
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginLl.getLayoutParams();

                    ValueAnimator va = ValueAnimator.ofInt(getDimen(R.dimen.login_img_top), loginTopMargin);
                    va.setDuration(100);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            LogUtil2.printLong("animation.getAnimatedValue() = " + animation.getAnimatedValue());
                            layoutParams.topMargin = (int) animation.getAnimatedValue();
                            loginLl.setLayoutParams(layoutParams);
                        }
                    });
                    va.start();
                }
            }

            @Override
            public void onSoftKeyboardFoucusChanged(View oldFocus, View newFocus) {
                LogUtil2.printLong("oldFocus = " + oldFocus + ", newFocus = " + newFocus);

            }

            @Override
            public void onSoftKeyboardClosed() {
                LogUtil2.printLong("onSoftKeyboardClosed");

                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginLl.getLayoutParams();
                // Starting from the current margin returns the panel smoothly from wherever it
                // was, including when no upward move happened.
                ValueAnimator va = ValueAnimator.ofInt(layoutParams.topMargin, getDimen(R.dimen.login_img_top));
                LogUtil2.printLong("layoutParams.topMargin = " + layoutParams.topMargin);
                va.setDuration(100);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        LogUtil2.printLong("animation.getAnimatedValue() = " + animation.getAnimatedValue());
                        layoutParams.topMargin = (int) animation.getAnimatedValue();
                        loginLl.setLayoutParams(layoutParams);
                    }
                });
                va.start();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("AccountLoginActivity onResume");
        // Each call adds a new listener to the decor view, so the flag keeps later resumes from
        // stacking duplicate animations.
        if (!softKeyboardListened) {
            softKeyboardListened = true;
            listenSoftKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment shown, back exits the whole app; otherwise BaseActivity handles it.
        if (currentFragment == null) {
            PosApplication.exitApp();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.login_btn, R.id.regist_ll})
    public void onClick(View view) {
        // Clicks are ignored while a request is loading or when they come too soon after the
        // previous one.
        if (KeyboardUtil.isFastClick() || isLoading) {
            return;
        }

        switch (view.getId()) {
            case R.id.regist_ll:
                if (AppSettings.company.equals("aibao")) {
                    addFragment(CommWebFragment.newInstance("https://signup.shop.example/account/register?fromAndroid=true"));
                } else {
                    Regist1Fragment regist1Fragment = Regist1Fragment.newInstance();
                    // Once step one finishes, its values are kept for Regist2Fragment and the area
                    // domain lookup for that account is started.
                    regist1Fragment.setResultCallback(new Regist1Fragment.RegistListener() {
                        @Override
                        public void onRegistered(String account, String password, String tel) {
                            AccountLoginActivity.this.account = account;
                            AccountLoginActivity.this.password = password;
                            AccountLoginActivity.this.tel = tel;
                            requestAreaDomain(account);
                        }
                    });
                    addFragment(regist1Fragment);
                }
                break;
            case R.id.login_btn:
                if (KeyboardUtil.isFastClick() && isLoading) {
                    return;
                }

                // When offline, a warning dialog is shown and the fields are not read or
                // submitted.
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    return;
                }

                account = accountTv.getText().toString();
                password = passwordTv.getText().toString();

                // Hiding the keyboard first also fires onSoftKeyboardClosed, which animates the
                // panel back down.
                KeyboardUtil.hideKeyboard(accountTv);
                replaceFragment(AccountLoadingFragment.newInstance(account, password));
                break;
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String respondTag = respondData.getTag();
        // The bus carries every response in the app, so only tags this activity registered through
        // addRequestTag are handled.
        if (!requestTags.contains(respondTag)) {
            return;
        }

        LogUtil2.printLong("AccountLoginActivity respondTag = " + respondTag + ", result = " + respondData.isSuccess());

        // contains is used because the registered tag is the activity's tag followed by "domain".
        if (respondTag.contains(domainTag)) {
            if (respondData.isSuccess()) {
                // The result is an AreaDomainConfig array because requestAreaDomain asked for that
                // class.
                final List<AreaDomainConfig> areaDomainConfigList = Arrays.asList((AreaDomainConfig[]) respondData.getResult());
                // Domains are applied and saved before Regist2Fragment is shown, so the requests
                // it makes use the returned configs.
                ApiUrlConfig.updateDomains(areaDomainConfigList);
                SettingsStore.saveAreaDomainConfigs(areaDomainConfigList);

                Regist2Fragment regist2Fragment = Regist2Fragment.newInstance(account, password, tel);
                regist2Fragment.setListener(new Regist2Fragment.RegisterCallback() {
                    @Override
                    public void onRegistered(String account, String password) {
                        accountTv.setText(account);
                        passwordTv.setText(password);
                        // performClick runs onClick, so the same fast-click, loading and offline
                        // checks apply to this automatic login.
                        loginBtn.performClick();
                    }
                });

                addFragment(regist2Fragment);
            } else {
                // Each failure retries with the same account until the count reaches zero; then an
                // error toast is shown and back is pressed, which leaves the registration fragment
                // or exits the app.
                domainRetryCount--;
                if (domainRetryCount <= 0) {
                    showShortToastById(R.string.http_error_sync);
                    onBackPressed();
                } else {
                    requestAreaDomain(account);
                }
            }
        }
    }

    private void requestAreaDomain(final String account) {
        // The account is trimmed and URI-encoded, so " a b " becomes "a%20b" in the query.
        String url = ApiUrlConfig.companyUrl + "shop-dispatch/dispatch/queryAreaDomainConfig.do?account=" + Uri.encode(account.trim());
        String domainTagStr = tag + domainTag;
        // The query is sent with an empty parameter map, the minute retry policy and the tag that
        // onHttpRespond matches.
        ApiRequest request = new ApiRequest<AreaDomainConfig[]>(url, new HashMap(0), AreaDomainConfig[].class, domainTagStr, null);
        request.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        PosApplication.getRequestQueue().add(request);
        // The tag must be registered, or onHttpRespond drops the response as foreign.
        addRequestTag(domainTagStr);
    }

    @Subscribe
    public void onRegisterSuccess(final RegisiterEvent event) {
        // The event may be posted off the UI thread, so the text is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = event.getAccount();

                LogUtil2.logError("dev", "onRegisterSuccess ======== " + account);
                accountTv.setText(account);
            }
        });
    }
}
