/*
 * Sets up the application: it picks the device login hardware, fills two global pay-code exclusion
 * collections, and sets the company service URL after the parent setup. When the API layer calls
 * onApiData, it shows a full-screen login overlay window so the cashier can sign in again. A
 * successful sign-in stores the new token and removes the overlay. The loginDialogView field is
 * the shared guard: while it is non-null no second overlay is built, and removeLoginDialog clears
 * it so a later call can show one again.
 */
package cn.valririo.www.valririo_pos_android_new.app;

import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.Defaults;

import hardware.vellerel.VellerelDeviceLogin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValririoApp extends PosApplication {

    @Override
    public void onCreate() {
        // Assigned before the parent setup runs; onPermissionsReady later starts it.
        hardwareManager = new VellerelDeviceLogin();

        // Each collection is cleared before it is refilled, so running this again leaves no stale
        // codes.
        GlobalState.rechargeExcludeCodes.clear();
        for (int payCode : Defaults.emptyIntArray) {
            LogUtil2.printLong("loadCustomerPayments addPayCode = " + payCode);
            GlobalState.rechargeExcludeCodes.add(payCode);
        }

        GlobalState.excludePayCodes.clear();
        for (int payCode : Defaults.emptyIntArrayAlt) {
            LogUtil2.printLong("loadCustomerPayments addPayCode = " + payCode);
            GlobalState.excludePayCodes.add(payCode);
        }

        // Assigned before super.onCreate, so the instance is already set while the parent setup
        // runs.
        instance = this;

        super.onCreate();

        // Set after super.onCreate, so it replaces any value the parent setup assigned.
        ApiUrlConfig.companyUrl = "https://dispatch.vendor.example/";
    }

    @Override
    public synchronized void onApiData(ApiRespondData respondData) {
        LogUtil2.logError("login", "showRefreshTokenExpiredDialog  " + respondData.getErrorCode());

        // Returns early, without posting, when an overlay already exists. The check is repeated
        // inside the posted task because several calls can post before the first task runs.
        if (loginDialogView != null) {
            return;
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loginDialogView != null) {
                    return;
                }
                // Inflated with no parent because it is added straight to the WindowManager as its
                // own window, not to an activity's view tree.
                loginDialogView = LayoutInflater.from(ValririoApp.this).inflate(R.layout.dialog_refresh_token, null);
                final EditText accountEt = (EditText) loginDialogView.findViewById(R.id.account_et);
                final EditText passwordEt = (EditText) loginDialogView.findViewById(R.id.password_et);
                ImageButton closeIb = (ImageButton) loginDialogView.findViewById(R.id.close_ib);
                Button cancelBtn = (Button) loginDialogView.findViewById(R.id.cancel_btn);
                Button okBtn = (Button) loginDialogView.findViewById(R.id.ok_btn);
                final LinearLayout loadingLl = (LinearLayout) loginDialogView.findViewById(R.id.loading_ll);
                final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

                // The window type follows the global autoPrintEnabled flag: system alert when it
                // is set, toast type otherwise.
                if (GlobalState.autoPrintEnabled) {
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
                // Matching the parent in both directions with a transparent format makes the
                // overlay cover the whole screen.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.format = PixelFormat.TRANSPARENT;
                params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;

                // Cancel and close only remove the overlay and leave the stored token as it was.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeLoginDialog(wm);
                    }
                });

                closeIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeLoginDialog(wm);
                    }
                });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String account = accountEt.getText().toString();
                        String password = passwordEt.getText().toString();

                        LogUtil2.logError("login", "passwordStr === ******");

                        // Both fields must be non-empty and the account must equal the one already
                        // signed in, so this overlay only renews that account's session and cannot
                        // switch users.
                        if (TextUtils.isEmpty(account)) {
                            showResToastShort(R.string.account_login_account_warning);
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            showResToastShort(R.string.cashier_login_password_warning);
                            return;
                        }

                        if (!account.equals(GlobalState.valririoAccount.getAccount())) {
                            showResToastShort(R.string.enter_correct_account);
                            return;
                        }

                        // The loading view stays visible until the request's success or error
                        // callback hides it.
                        loadingLl.setVisibility(View.VISIBLE);

                        // 登录
                        String url = ApiUrlConfig.buildApiUrl("auth/user/signin/");
                        // The password is not put in this map. It is only the key argument to
                        // CryptoUtil.encode over the JSON of these three fields, and that encoded
                        // string is sent as the POST body.
                        Map<String, Object> parameters = new HashMap<>(3);
                        parameters.put("account", account);
                        parameters.put("terminalType", 200);
                        parameters.put("clientDeviceUid", KeyboardUtil.getDeviceUid());
                        String json = JsonUtil.getInstance().toJson(parameters);
                        String postArgs = CryptoUtil.encode(json, password);
                        ApiRequest request = new ApiRequest(url, parameters, null, null, postArgs, new ApiCallback() {

                            @Override
                            public void success(ApiRespondData respondData) {
                                loadingLl.setVisibility(View.GONE);
                                // A completed request that reports failure shows the server
                                // message and leaves the overlay open for another try.
                                if (respondData.isSuccess()) {
                                    try {
                                        // The token is the "token" field of the raw response,
                                        // parsed into ValririoTocken. It is stored, then set on the
                                        // current account.
                                        String tokenJson = new JSONObject(respondData.getRaw()).getString("token");
                                        ValririoTocken valririoTocken = JsonUtil.getInstance().fromJson(tokenJson, ValririoTocken.class);
                                        LogUtil2.logError("login", "login get accesstoken == " + (valririoTocken.getAccessToken() != null));
                                        LogUtil2.logError("login", "login get refreshtoken == " + (valririoTocken.getRefreshToken() != null));
                                        SettingsStore.saveValririoTocken(valririoTocken);

                                        GlobalState.valririoAccount.setValririoTocken(valririoTocken);
                                        showResToastShort(R.string.login_success);

                                        // The overlay is removed only after the token is saved and
                                        // set on the account. A missing token field throws
                                        // JSONException, which leaves the overlay open and shows a
                                        // failure toast.
                                        removeLoginDialog(wm);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        showResToastShort(R.string.login_fail);
                                    }
                                } else {
                                    showToastShort(respondData.getMessage());
                                }
                            }

                            @Override
                            public void error(ApiRespondData respondData) {
                                // On error the loading view is hidden and the overlay stays open,
                                // so the cashier can press OK again.
                                loadingLl.setVisibility(View.GONE);
                                showToastShort(respondData.getMessage());
                            }
                        });
                        // The request runs through the shared queue, so the click handler returns
                        // at once.
                        PosApplication.getRequestQueue().add(request);
                    }
                });
                wm.addView(loginDialogView, params);
            }
        });
    }

    /**
     * 不按屏幕比例调整密度的版本：沿用设备原有的屏幕密度（WelcomeActivity 记在 startCounter）
     */
    public void initDensityDpi() {
        // Only copies startCounter into GlobalState.loginCashierNum.
        GlobalState.loginCashierNum = startCounter;
    }

    /**
     * 权限获取后由 WelcomeActivity 调用：此时才启动收银设备（登录设备服务）
     */
    public void onPermissionsReady() {
        // Starts the hardware manager chosen in onCreate.
        hardwareManager.onStart();
    }

    /**
     * Synchronized on the application object, like onApiData. A second call finds the field null
     * and does nothing, so any button path may call it more than once.
     */
    public synchronized void removeLoginDialog(WindowManager wm) {
        if (loginDialogView != null) {
            wm.removeView(loginDialogView);
            loginDialogView = null;
        }
    }

    /**
     * Non-null from inflation until removal, and it is what keeps a second overlay from being
     * built.
     */
    private View loginDialogView;
}
