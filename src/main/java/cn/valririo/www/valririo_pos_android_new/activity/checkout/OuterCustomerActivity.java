/*
 * Member lookup and selection screen for checkout. It starts from any customer passed in the
 * OUT_CUSTOMER extra, lets the user enter a phone number on a popup number keyboard, and queries
 * the server for that phone. It then returns the chosen customer to the caller through setResult.
 * The lookup is asynchronous: queryCustomerByTel only queues an ApiRequest tagged
 * getOuterCustomer, and the reply comes back on the Otto bus to onHttpRespond. The outerCustomer
 * field is the shared state: refreshViews renders it, the phone TextWatcher clears it on any edit,
 * and the choose button reads it together with funRl's visibility.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OutCustomerEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员界面
 */

public class OuterCustomerActivity extends BaseActivity {

    @Bind(R.id.left_empty_ll)
    LinearLayout leftEmptyLl;
    @Bind(R.id.close_tv)
    TextView closeTv;
    @Bind(R.id.tel_tv)
    TextView telTv;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.num_tv)
    TextView numTv;
    @Bind(R.id.choose_btn)
    Button chooseBtn;
    @Bind(R.id.tel_ll)
    LinearLayout telLl;
    @Bind(R.id.fun_rl)
    RelativeLayout funRl;

    //弹出电话输入框
    private NumberKeyboardPopup telPopup;
    /**
     * Customer currently shown, or null. It is set from the intent extra, replaced by a successful
     * phone lookup, and cleared by editing the phone or tapping the clear icon.
     */
    private OuterCustomer outerCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_customer);
        ButterKnife.bind(this);

        registerBus();

        // A non-null extra means the caller already has a customer selected, which switches the
        // screen into cancel mode below.
        outerCustomer = (OuterCustomer) getIntent().getSerializableExtra("OUT_CUSTOMER");

        // reloadTel true copies the customer's mobile into telTv. This runs before the TextWatcher
        // is attached, so setting the text here does not wipe the customer it came from.
        refreshViews(true);

        // With a preselected customer, funRl is hidden, the button reads cancel-selection and
        // phone entry is disabled. choose_btn later treats the hidden funRl as a request to return
        // no customer.
        if (outerCustomer != null) {
            funRl.setVisibility(View.GONE);
            chooseBtn.setEnabled(true);
            chooseBtn.setText(R.string.cancel_selection);
            telLl.setEnabled(false);
        } else {
            chooseBtn.setEnabled(false);
            chooseBtn.setText(R.string.customer_detail_select);
            telLl.setEnabled(true);
        }

        telTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the phone invalidates the shown customer, and refreshViews(false)
                // blanks name and number while keeping the typed digits. The null check makes only
                // the first keystroke do this work.
                if (outerCustomer != null) {
                    outerCustomer = null;
                    refreshViews(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    /**
     * Fills the name and code labels and enables choose only when a customer is present, otherwise
     * blanks them. Pass reloadTel false whenever the phone text must stay as typed, since setting
     * telTv fires the watcher.
     */
    private void refreshViews(boolean reloadTel) {
        if (outerCustomer != null) {
            if (reloadTel) {
                telTv.setText(outerCustomer.getMobile());
            }
            nameTv.setText(outerCustomer.getFullName());
            numTv.setText(outerCustomer.getCode());
            chooseBtn.setEnabled(true);
        } else {
            nameTv.setText("");
            numTv.setText("");
            chooseBtn.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Posts an OutCustomerEvent, whose customer may be null, on the shared bus. Other subscribers
     * learn of the change right away, separately from the activity result.
     */
    public void postOuterCustomer(OuterCustomer outerCustomer) {
        OutCustomerEvent outCustomerEvent = new OutCustomerEvent();
        outCustomerEvent.setOuterCustomer(outerCustomer);
        BusProvider.getInstance().post(outCustomerEvent);
    }

    @OnClick({R.id.left_empty_ll, R.id.close_tv,  R.id.clear_iv, R.id.tel_ll, R.id.choose_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_tv:
                cancelAndFinish();
                break;
            case R.id.clear_iv:
                // Clearing the text fires the watcher first, which may already null the customer.
                // clearCustomer then still posts the null customer on the bus.
                telTv.setText("");
                clearCustomer();
                break;
            case R.id.tel_ll:
                showTelPopup();
                break;
            case R.id.choose_btn:
                // Nothing is returned until a lookup has produced a customer; the screen stays
                // open with a prompt.
                if (outerCustomer == null) {
                    showShortToastText("请先登录会员");
                    break;
                }
                // Visible funRl means the screen opened without a customer, so the looked-up one
                // is returned in OUT_CUSTOMER. Hidden means it opened with one, and RESULT_OK goes
                // back with no extra, which acts as cancel.
                if (funRl.getVisibility() == View.VISIBLE) {
                    //已经选择过
                    Intent intent = new Intent();
                    intent.putExtra("OUT_CUSTOMER", outerCustomer);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    //已经取消选择
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            // Taps on the empty left area are consumed with no action.
            case R.id.left_empty_ll:
                break;
        }
    }

    public void clearCustomer() {
        outerCustomer = null;
        refreshViews(false);
        postOuterCustomer(outerCustomer);
    }

    private void showTelPopup() {
        // A fresh popup is built on each tap, writing into telTv and anchored at the telLl row.
        telPopup = new NumberKeyboardPopup(telTv);
        telPopup.setAnchorView(telLl);
        telPopup.setDismissListener(new NumberKeyboardPopup.DismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss with digits entered, the lookup starts and the clear icon is swapped
                // for the spinner until onHttpRespond swaps them back. An empty number only shows
                // an input prompt.
                if (telTv.length() > 0) {
                    queryCustomerByTel(telTv.getText().toString());
                    clearIv.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    telPopup.dismiss();
                } else {
                    showShortToastById(R.string.input_first);
                }
            }
        });
        telPopup.show();
    }

    /**
     * Static and UI-free: it only enqueues the request. The caller learns the outcome from an
     * ApiRespondData tagged getOuterCustomer on the bus. Params are a copy of ApiUrlConfig.extras
     * plus tel, and OuterCustomer[].class is the expected result type.
     */
    public static void queryCustomerByTel(String tel) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.extUrl, "valririo-ext/mall/pos/mallCustomer/queryCustomer");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("tel", tel);

        ApiRequest request = new ApiRequest(url, params, OuterCustomer[].class, "getOuterCustomer");
        request.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        PosApplication.getRequestQueue().add(request);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Every ApiRespondData reaches this subscriber, so the tag selects this lookup. The
        // spinner and clear icon are restored on success and failure alike.
        if (apiRespondData.getTag().equals("getOuterCustomer")) {
            progressBar.setVisibility(View.GONE);
            clearIv.setVisibility(View.VISIBLE);
            if (apiRespondData.isSuccess()) {
                OuterCustomer[] result = (OuterCustomer[]) apiRespondData.getResult();
                // When several customers share the phone, only the first is taken. A null or empty
                // array shows a not-found message and leaves the current state as it was.
                if (result != null && result.length != 0) {
                    outerCustomer = result[0];
                    refreshViews(false);
                } else {
                    showShortToastById(R.string.hys_customer_not_exist);
                }
            } else {
                showShortToastText(apiRespondData.getAllErrorMessage());
            }
        }
    }

}
