/*
 * Handles the first step of account sign-up: it collects account, password, confirmation and
 * phone, validates them, and posts a registration request. onCreateView inflates and binds the
 * layout, calls registerBus, and turns web URLs in the two agreement labels into links. onResume
 * opens the keyboard on the account field. Confirm validates the form, then submitRegistration
 * builds the request, queues it and records its tag. onHttpRespond, an Otto @Subscribe method,
 * handles only responses with a recorded tag, reports success to the RegistListener and closes the
 * step.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkVersion;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class Regist1Fragment extends BaseFragment {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.account_et)
    FormEditText accountEt;
    @Bind(R.id.password_et)
    FormEditText passwordEt;
    @Bind(R.id.confirm_password_et)
    FormEditText confirmPasswordEt;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.service_tv)
    TextView serviceTv;
    @Bind(R.id.privacy_tv)
    TextView privacyTv;
    @Bind(R.id.agree_ll)
    LinearLayout agreeLl;

    /**
     * These hold the last submitted values so onHttpRespond can pass them to the listener once the
     * asynchronous response arrives.
     */
    private String account;
    private String password;
    private String tel;

    /**
     * Optional: when it is null, a successful registration only closes the step.
     */
    private RegistListener listener;

    public void setResultCallback(RegistListener listener) {
        this.listener = listener;
    }

    public Regist1Fragment() {
        animType = 1;
    }

    public static Regist1Fragment newInstance() {
        Regist1Fragment fragment = new Regist1Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_regist_1, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        Linkify.addLinks(serviceTv, Linkify.WEB_URLS);
        Linkify.addLinks(privacyTv, Linkify.WEB_URLS);

        // The agreement row is hidden when KeyboardUtil reports the language as English, in any
        // letter case, and shown for every other language.
        if ("en".equalsIgnoreCase(KeyboardUtil.getLanguage())) {
            agreeLl.setVisibility(View.GONE);
        } else {
            agreeLl.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil2.printLong("accountEt open");
        // Posting defers the keyboard request until after the current layout pass, when the field
        // is attached to the window.
        accountEt.post(new Runnable() {
            @Override
            public void run() {
                LogUtil2.printLong("accountEt open 222");
                KeyboardUtil.showKeyboard(accountEt);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before unbinding, because accountEt becomes null after
        // ButterKnife.unbind.
        KeyboardUtil.hideKeyboard(accountEt);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.close_ib, R.id.confirm_btn, R.id.service_tv, R.id.privacy_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.confirm_btn:
                // &= is used instead of && so testValidity runs on all four fields and each one
                // shows its own error, not just the first field that fails.
                boolean isValid = accountEt.testValidity();
                isValid &= passwordEt.testValidity();
                isValid &= confirmPasswordEt.testValidity();
                isValid &= telEt.testValidity();

                // The match check runs before isValid is examined. A mismatch shows its toast and
                // returns even if other fields also failed. Matching empty passwords pass this
                // check and are left to the validators.
                if (!passwordEt.getText().toString().equals(confirmPasswordEt.getText().toString())) {
                    showToastRes(R.string.second_password_not_the_same);
                    return;
                }

                if (isValid) {
                    account = accountEt.getText().toString();
                    password = passwordEt.getText().toString();
                    tel = telEt.getText().toString();
                    submitRegistration(account, password, tel);
                }
                break;
            case R.id.service_tv: {
                String url = "http://www.vendor.example/landing/agree/documentation/yhfwxy.html";

                // When both settings are non-empty, the parameterized agreement page is used. It
                // receives the app name, defaultPrinterName as companyName and defaultCashierName
                // as telephone, each encoded with Uri.encode.
                if (!TextUtils.isEmpty(AppSettings.defaultPrinterName) && !TextUtils.isEmpty(AppSettings.defaultCashierName)) {
                    url = "http://www.vendor.example/oem/agreement/yhfwxy.html?appName=" + Uri.encode(KeyboardUtil.getAppName()) + "&companyName=" + Uri.encode(AppSettings.defaultPrinterName) + "&telephone=" + Uri.encode(AppSettings.defaultCashierName);
                }

                // ACTION_VIEW hands the URL to whichever installed app handles it, such as a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            break;
            case R.id.privacy_tv: {
                String url = "http://www.vendor.example/landing/agree/documentation/ysq.html";

                // Same rule as the service link, applied to the privacy page.
                if (!TextUtils.isEmpty(AppSettings.defaultPrinterName) && !TextUtils.isEmpty(AppSettings.defaultCashierName)) {
                    url = "http://www.vendor.example/oem/agreement/ysqzc.html?appName=" + Uri.encode(KeyboardUtil.getAppName()) + "&companyName=" + Uri.encode(AppSettings.defaultPrinterName) + "&telephone=" + Uri.encode(AppSettings.defaultCashierName);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }


    /**
     * The account also serves as the company name. The email, industry and address are fixed
     * values, and source combines a fixed prefix with AppSettings.company.
     */
    private void submitRegistration(String account, String password, String tel) {
        String url = ApiUrlConfig.buildApiUrl("mobile/user/add/");
        Map<String, String> paramsMap = new HashMap<>(4);

        paramsMap.put("account", account);
        paramsMap.put("tel", tel);
        paramsMap.put("company", account);
        paramsMap.put("email", "regist@vendor.example");
        paramsMap.put("industry", "零售行业");
        paramsMap.put("address", "示例省示例市示例区示例路");
        paramsMap.put("source", "android_pos_" + AppSettings.company);

        // The tag joins the fragment's tag with a fixed suffix. onHttpRespond matches responses
        // against it after addHandlerTag records it.
        String tag = this.tag + "registUser";
        // The hashed password is put into the map before signing, so the signature covers it. The
        // signature is computed over the JSON of all eight parameters, together with the raw
        // password.
        String encryptPassword = CryptoUtil.hashPassword(password);
        paramsMap.put("encryptPassword", encryptPassword);
        String signature = CryptoUtil.signRequest(JsonUtil.getInstance().toJson(paramsMap), password);

        // The response is parsed as SdkVersion and delivered under this tag.
        ApiRequest apiRequest = new ApiRequest(url, paramsMap, SdkVersion.class, tag, signature);
        PosApplication.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);
        showDefaultLoading();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();

        // Responses with an unrecorded tag are ignored, and the loading indicator stays up for
        // them.
        if (handlerTags.contains(tag)) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                if (listener != null) {
                    listener.onRegistered(account, password, tel);
                }
                // While resumed, the step closes at once. Otherwise popOnResume is set instead of
                // popping while the fragment is not in the foreground.
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            } else {
                // On failure the form stays open with the combined error text, so the user can
                // correct it and submit again.
                showToast(apiRespondData.getAllErrorMessage());
            }
        }
    }

    /**
     * The host implements this to receive the account, password and phone exactly as they were
     * entered.
     */
    public interface RegistListener {
        void onRegistered(String account, String password, String tel);
    }
}
