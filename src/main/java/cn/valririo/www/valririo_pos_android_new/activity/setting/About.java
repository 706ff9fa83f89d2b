/*
 * Shows the about page in settings and checks the server for a newer app version. onCreateView
 * inflates the layout, binds the view fields, and calls initContent. initContent adds links and
 * call/chat click handlers, fills in the version labels, hides rows for certain company values,
 * and starts a silent version check. Tapping the version row repeats the check with visible
 * feedback. checkVersion sends the edition and client version, and its callback sets the red dot
 * and shows a dialog or toast. onDestroyView unbinds the views and cancels requests tied to the
 * activity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.update.VersionCheckDialog;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkVersion;

import java.util.HashMap;
import java.util.Map;

public class About extends BaseSettingFragment {

    @Bind(R.id.logo_iv)
    ImageView logoIv;
    @Bind(R.id.version_tv)
    TextView versionTv;
    @Bind(R.id.introduce_tv)
    TextView introduceTv;

    @Bind(R.id.website_str_tv)
    TextView websiteStrTv;
    @Bind(R.id.website_tv)
    TextView websiteTv;
    @Bind(R.id.website_ll)
    LinearLayout websiteLl;

    @Bind(R.id.help_str_tv)
    TextView helpStrTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.help_ll)
    LinearLayout helpLl;

    @Bind(R.id.tel_str_tv)
    TextView telStrTv;
    @Bind(R.id.tel_tv)
    TextView telTv;
    @Bind(R.id.tel_ll)
    LinearLayout telLl;

    @Bind(R.id.qq_str_tv)
    TextView qqStrTv;
    @Bind(R.id.qq_tv)
    TextView qqTv;
    @Bind(R.id.qq_ll)
    LinearLayout qqLl;

    @Bind(R.id.detail_ll)
    LinearLayout detailLl;

    @Bind(R.id.company_iv)
    ImageView companyIv;
    @Bind(R.id.about_ll)
    LinearLayout aboutLl;

    @Bind(R.id.version_ll)
    RelativeLayout versionLl;
    @Bind(R.id.version_num_tv)
    TextView versionNumTv;
    @Bind(R.id.reddot_iv)
    ImageView reddotIv;


    /**
     * Kept so that repeated taps on the version row reuse the check for an already showing dialog
     * instead of stacking new ones.
     */
    VersionCheckDialog newVersionDialog;

    @Override
    protected void saveSettings() {

    }

    @Override
    protected void loadSettings() {
        // Retaining the instance keeps this fragment object, including newVersionDialog, across
        // configuration changes while onCreateView rebuilds its views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_about, container, false);

        // Binding must come before initContent, which dereferences the bound fields straight away.
        ButterKnife.bind(this, rootView);
        initContent();

        return rootView;
    }

    protected void initContent() {
        // Each block here is gated by KeyboardUtil.isAllowed with a different first argument; when
        // it returns false, this method adds no links or listener to that view.
        if (KeyboardUtil.isAllowed(0, null)) {
            Linkify.addLinks(websiteTv, Linkify.WEB_URLS);
            Linkify.addLinks(helpTv, Linkify.WEB_URLS);
        }

        final String tel = ViewUtils.getString(R.string.about_tel_num);
        // The tel: scheme on the configured number gives a URI that ACTION_VIEW hands to whichever
        // app handles phone numbers.
        final String telUri = "tel:" + tel;
        if (KeyboardUtil.isAllowed(1, telUri)) {
            telTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telUri));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastRes(R.string.call_fail);
                    }
                }
            });
        }

        if (KeyboardUtil.isAllowed(2, telUri)) {
            qqTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike the phone handler, a failure here is only logged and shows no
                        // toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1&src_type=web&web_src=b.qq.com"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // versionTv shows the default-version text followed by the version name, while
        // versionNumTv shows the bare name.
        versionTv.setText(ViewUtils.getString(R.string.about_default_version) + KeyboardUtil.getVersionName());
        versionNumTv.setText(KeyboardUtil.getVersionName());

        // 检查更新
        checkVersion(false);
        versionLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion(true);
            }
        });


        // 官方网站、帮助：euroSiyo隐藏
        if ("euroSiyo".equals(AppSettings.company)) {
            websiteLl.setVisibility(View.GONE);
            helpLl.setVisibility(View.GONE);
        } else {
            websiteLl.setVisibility(View.VISIBLE);
            websiteLl.setVisibility(View.VISIBLE);
        }

        // toocool不显示公司图标
        if ("toocool".equals(AppSettings.company)) {
            companyIv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean validateSelection() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Cancels requests tied to the same activity that checkVersion passes to send, so a
        // pending check is less likely to reach views that unbind has cleared.
        RequestHelper.cancelAll(getActivity());
    }


    private void checkVersion(final boolean showFeedback) {
        // The map is sized for the two parameters sent; edition joins a fixed prefix with the
        // company, e.g. company "abc" gives "android_pos_pad_abc".
        Map<String, Object> params = new HashMap<>(4);
        params.put("edition", "android_pos_pad_" + AppSettings.company);
        params.put("clientVersion", KeyboardUtil.getVersionName());
        RequestHelper.send(ApiUrlConfig.buildApiUrl("version/get/"), getActivity(), params, SdkVersion.class, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData resultObj) {
                // An unsuccessful response and a transport error in error() produce the same
                // version_new_error toast, and only for a user-started check.
                if (resultObj.isSuccess()) {
                    SdkVersion sdkVersion = (SdkVersion) resultObj.getResult();
                    // quiet must be 1 to reach the comparison; any other value, or a null result,
                    // counts as no update.
                    if (sdkVersion != null && sdkVersion.getQuiet() == 1) { // 需要更新
                        // The new-version path runs only when the server's number is later than the
                        // installed version name, compared part by part.
                        if (KeyboardUtil.compareVersions(sdkVersion.getNumber(), KeyboardUtil.getVersionName()) > 0) {// 有新版本
                            // The red dot is set on every check, including silent ones; the null
                            // check covers a response that arrives after unbind.
                            if (reddotIv != null) {
                                reddotIv.setVisibility(View.VISIBLE);
                            }

                            if (showFeedback) {
                                // Returning here leaves the existing dialog in place, while the
                                // red dot above has already been shown.
                                if ((newVersionDialog != null && newVersionDialog.isShowing())) {
                                    return;
                                }

                                newVersionDialog = new VersionCheckDialog(getActivity(),
                                        R.style.TransParentDialogStyle, sdkVersion);
                                newVersionDialog.show();
                            }
                        } else {// 已经是最新版本
                            if (showFeedback) {
                                showToastRes(R.string.version_new_already);
                            }
                        }
                    } else {// 无更新
                        if (showFeedback) {
                            showToastRes(R.string.version_new_null);
                        }
                    }
                } else {
                    if (showFeedback) {
                        showToast(About.this.getString(R.string.version_new_error));
                    }
                }
            }

            @Override
            public void error(ApiRespondData resultObj) {
                if (showFeedback) {
                    showToast(About.this.getString(R.string.version_new_error));
                }
            }
        });
    }
}
