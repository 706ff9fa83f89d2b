/*
 * Account settings page that shows the logged-in account and offers logout, a server sync and a
 * manual data sync. Logout must pass a chain of local checks, a permission check and a
 * confirmation before a handover request is posted. The bus response to that request wipes local
 * data and starts a background teardown, and an InitEvent of type 6 then resets settings and
 * finishes the activity. Data sync backs up tables and uploads entities on a thread, and a
 * ProgressEvent of 100 or -1 ends that flow. All of this depends on registerBus having run in
 * onCreateView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.database.CreateCouponTable;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Account extends BaseSettingFragment {
    @Bind(R.id.account_tv)
    TextView accountTv;
    @Bind(R.id.logout)
    Button logout;
    @Bind(R.id.sync)
    Button sync;
    @Bind(R.id.data_sync)
    Button data_sync;
    @Bind(R.id.about_ll)
    LinearLayout aboutLl;

    /**
     * Set only when clearAccountInfo starts. onInitEvent ignores every init event while this is
     * false, so an InitEvent during normal use cannot reset settings or finish the activity.
     */
    private boolean clearingAccount = false;

    @Override
    protected void loadSettings() {
        // Keeps this fragment instance, and with it the clearingAccount flag, across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_account, container, false);
        ButterKnife.bind(this, rootView);
        // Without this registration the three @Subscribe handlers never run, so a logout request
        // would get no response handling.
        registerBus();

        // The label is the localized prefix followed directly by the account name, and
        // GlobalState.valririoAccount must be non-null here.
        accountTv.setText(getString(R.string.current_account_str) + GlobalState.valririoAccount.getAccount());

        return rootView;
    }

    @Override
    protected void saveSettings() {
    }

    @Override
    public boolean onBackPressed() {
        // Returns the base class's isLoading flag, so the back result follows whether a load is
        // currently in progress.
        return isLoading;
    }

    @Override
    public boolean validateSelection() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.logout, R.id.sync, R.id.data_sync})
    public void onClick(View view) {
        // The shared handler picks logout, manual data sync or server sync by the clicked view's
        // id.
        switch (view.getId()) {
            case R.id.logout:
                // 注销
                if (KeyboardUtil.isFastClick()) {
                    // A second tap that the keyboard utility reports as too fast is ignored.
                    return;
                }

                // The logout checks run in order and stop at the first failure. They require an
                // available network, a ticket count of zero, no coupons with sendState 0, no
                // handovers with status 0 and no hang receipts, and only then is the permission
                // checked.
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInFragment(this);
                    return;
                }

                //如果还存在未上传的订单，则提示注销失败
                long offlineTicketCount = EncryptedDbHelper.countSentTickets();
                // Any count above zero blocks logout, using the same toast as the coupon and
                // handover checks.
                if (offlineTicketCount > 0) {
                    showToast(getString(R.string.account_logout_error));
                    return;
                }
                if (CreateCouponTable.getInstance().queryCoupons("sendState=?", new String[]{
                        "0"
                }).size() > 0) {
                    showToast(getString(R.string.account_logout_error));
                    return;
                }

                if (HandoverDao.getInstance().queryHandovers("status=?", new String[]{"0"}).size() > 0) {
                    showToast(getString(R.string.account_logout_error));
                    return;
                }

                // Hang receipts get their own message instead of the shared error.
                if (GlobalState.hangReceipts.size() > 0) {
                    showToast(getString(R.string.account_logout_hang_error));
                    return;
                }

                //交接班
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620445801L)) {
                    // If the logged-in cashier holds this permission id, logout goes straight to
                    // confirmation. Otherwise a dialog asks for a cashier who has it, and only a
                    // verified one reaches confirmLogout.
                    confirmLogout();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1369619075620445801L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier verifier) {
                            confirmLogout();
                        }

                        @Override
                        public void onCancel() {
                            //do nothing
                        }
                    });
                    dialog.showInFragment(this);
                }
                break;
            case R.id.data_sync:
                //数据同步
                ManualSyncDialog syncDialog = new ManualSyncDialog();
                syncDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // Network is checked only after the dialog returns a result, so an offline
                        // device still sees the dialog and gets a toast afterwards.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            showToastRes(R.string.net_error_warning);
                            return;
                        }
                        showLoadingRes(R.string.start_sync);
                        // The backup runs before the upload on a plain thread. The loading
                        // indicator stays up until onProgress receives 100 or -1.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                EncryptedDbHelper.backupMappedTables();
                                EncryptedDbHelper.uploadEntities();
                            }
                        }).start();
                    }

                    @Override
                    public void onSkipCancel() {
                    }

                    @Override
                    public void onConfirmCancel() {
                    }
                });
                syncDialog.showInFragment(this);
                break;
            case R.id.sync:
                // 同步
                if (SystemService.getInstance() == null) {
                    // If no system service instance exists, the click is silently ignored.
                    return;
                }

                // Sync is throttled to once per 300 seconds. With the last sync at 10:00:00, a tap
                // at 10:04:59 gives 299 and shows the too-soon toast, while a tap at 10:05:00
                // gives 300 and requests a sync.
                long lastPullTime = DateUtils.parseToUnixSeconds(SettingsStore.getLastSyncDatetime());
                long currentTime = System.currentTimeMillis() / 1000;
                if ((currentTime - lastPullTime) >= (60 * 5)) {
                    SystemService.getInstance().requestSync();
                    // The time is stored when the sync is requested, not when it completes, so the
                    // next five-minute wait starts regardless of the outcome.
                    SettingsStore.setLastSyncDatetime(DateUtils.getNowDateTimeString());
                    showToastRes(R.string.start_sync);
                } else {
                    showToastRes(R.string.query_sync_time_less);
                }
                break;
        }
    }

    /**
     * Starts the final teardown. The flag and loading text are set first, then a worker clears the
     * LED, stops a non-client display on the UI thread, deletes both label directories' contents
     * and stops all services. onInitEvent completes the logout when a type 6 event arrives while
     * the flag is set.
     */
    private void clearAccountInfo() {
        LogUtil2.printLong("清除账号信息中……");
        clearingAccount = true;
        showLoading(getString(R.string.account_clearing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                LedHelper.clear();

                // The display stop is posted to the UI thread while the worker goes on deleting
                // files, so these two steps are not ordered against each other.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 非 ClientDisplayAdapter 的显示设备需要停止
                        if (GlobalState.displayDevice.getClass() != ClientDisplayAdapter.class) {
                            GlobalState.displayDevice.stop();
                        }
                    }
                });
                FileUtils.deleteContents(ProductImageUploader.labelDir);
                FileUtils.deleteContents(ProductImageUploader.newLabelDir);
                AppSettings.stopAllServices();
            }
        }).start();
    }

    /**
     * Only a confirm result submits the handover; both cancel callbacks do nothing.
     */
    private void confirmLogout() {
        WarningDialogFragment dialogFragment = WarningDialogFragment.ofResIds(
                R.string.warning,
                R.string.comfirm_account_logout
        );
        dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // The handover covers the session from the stored login time to now, and sends the
                // login cashier's uid and revolving amount.
                CashierData cashierData = GlobalState.cashierData;
                String endDateTime = DateUtils.getNowDateTimeString();
                submitHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(),
                        cashierData.getLoginDatetime(), endDateTime);
            }

            @Override
            public void onSkipCancel() {
            }

            @Override
            public void onConfirmCancel() {
            }
        });
        dialogFragment.showInFragment(this);
    }

    /**
     * Posts the handover with the no-retry policy. The reply arrives as an ApiRespondData bus
     * event, which onHttpRespond accepts only because the same tag is recorded through
     * addHandlerTag.
     */
    private void submitHandover(long cashierUid, BigDecimal revolvingAmount, String loginDatetime, String endDatetime) {
        showDefaultLoading();

        String url = ApiConfig.buildApiUrl("auth/pad/cashier/handover/");
        // Starting from a copy of the shared extras keeps the per-request fields out of
        // ApiConfig.extras itself.
        Map<String, Object> params = new HashMap<>(ApiConfig.extras);
        params.put("cashierUid", cashierUid);
        params.put("revolvingAmount", revolvingAmount);
        params.put("loginDatetime", loginDatetime);
        params.put("endDatetime", endDatetime);

        ApiRequest request = new ApiRequest(url, params, null, tag + "handover");
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy90s());
        PosApplication.getRequestQueue().add(request);

        addHandlerTag(tag + "handover");
    }

    /**
     * Runs only after a successful handover. It clears the stored account and its data, the device
     * events and the ticket data, blanks the login time and reports the sale counters. Teardown in
     * clearAccountInfo starts last.
     */
    private void resetLocalData() {
        SettingsStore.setAccount(null);
        SettingsStore.clearAccountData();
        GlobalState.deviceEvents.clear();

        EncryptedDbHelper.clearTicketData();

        GlobalState.cashierData.setLoginDatetime("");
        GlobalState.reportSaleCounters();
        clearAccountInfo();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Responses whose tags this fragment did not register are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();

        // On failure nothing is cleared and the server's error messages are shown, so the operator
        // can try logout again.
        if (apiRespondData.isSuccess()) {
            resetLocalData();
        } else {
            showToast(apiRespondData.getAllErrorMessage());
        }
    }

    @Subscribe
    public void onInitEvent(InitEvent event) {
        // Acts only while clearing and only for type 6. It resets settings and cashier data on the
        // posting thread, then hides loading, sets result -12345 and finishes the activity on the
        // UI thread.
        if (clearingAccount && event.getType() == 6) {
            AppSettings.resetSettings();
            GlobalState.resetCashierData();
            LogUtil2.printLong("清除账号信息完成");
            final BaseActivity activity = (BaseActivity) getActivity();
            // If the activity is already gone, the reset has still happened, but nothing is
            // finished.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        activity.setResult(-12345);
                        activity.finish();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onProgress(final ProgressEvent event) {
        // Handling moves to the UI thread. Progress values other than 100 and -1 are only logged.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int progress = event.getProgress();
                LogUtil2.printLong("XXXXXX progress = " + event.getProgress());
                if (progress == 100) {
                    hideLoading();
                    showToastRes(R.string.sync_success);
                    // Success refreshes cached settings and passes false to restoreOrDropBackups,
                    // while failure passes true. Both paths clear syncEntities.
                    EncryptedDbHelper.refreshCachedSettings();
                    EncryptedDbHelper.restoreOrDropBackups(false);
                    EncryptedDbHelper.syncEntities.clear();
                } else if (progress == -1) {
                    hideLoading();
                    showToastRes(R.string.sync_fail);
                    EncryptedDbHelper.restoreOrDropBackups(true);
                    EncryptedDbHelper.syncEntities.clear();
                }
            }
        });
    }
}
