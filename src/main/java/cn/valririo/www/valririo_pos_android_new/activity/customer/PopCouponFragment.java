/*
 * Shows one coupon in a popup and lets the cashier look up a coupon by code, validate it, apply it
 * to the current sale or remove it. The coupon comes in through the fragment arguments or is typed
 * into codeTv with a NumberKeyboardPopup. The use button sends the code to the validation
 * endpoint, and onHttpRespond picks up the answer from the Otto bus by its request tag. A
 * successful lookup of a typed code builds a CustomerCoupon and refills the view. A successful
 * check of a known coupon adds it to GlobalState.checkoutContext and posts a SaleEvent of type 2.
 * Pressing use on a coupon that is already applied removes it and posts type 3.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class PopCouponFragment extends BaseFragment {
    @Bind(R.id.code_tv)
    TextView codeTv;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.datetime_tv)
    TextView datetimeTv;
    @Bind(R.id.use_time_tv)
    TextView useTimeTv;
    @Bind(R.id.detail_tv)
    TextView detailTv;
    @Bind(R.id.use_btn)
    Button useBtn;
    @Bind(R.id.root_rl)
    RelativeLayout rootRl;
    @Bind(R.id.code_ll)
    LinearLayout codeLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.close_ll)
    LinearLayout closeLl;

    /**
     * Comes from the arguments, or is rebuilt in onHttpRespond after a typed code is looked up;
     * set to null when a different code is entered.
     */
    private CustomerCoupon customerCoupon;
    private SdkPromotionCoupon sdkPromotionCoupon;
    /**
     * Built in fillCoupon from the two fields above; this object is what is searched for, added to
     * and removed from sellingData.promotionCoupons.
     */
    private CustomerPromotionCoupon promotionCoupon;
    /**
     * Set true by a successful response and reset to false when a new code is typed; it decides
     * whether the use button applies the coupon or sends it for checking.
     */
    private boolean validated = false;

    private CouponUseListener useListener;

    /**
     * A new popup is created on each tap of codeTv; key presses and root taps go to it first while
     * it is shown.
     */
    private NumberKeyboardPopup inputPopup;

    public PopCouponFragment() {
        animType = 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil2.printLong("PopCouponFragment onKeyDown = " + keyCode);

        // A visible keypad gets the key first; if it consumes the key, Back and Enter below are
        // not acted on.
        if (inputPopup != null && inputPopup.isShown() && inputPopup.handleKeyCode(keyCode)) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back follows the same path as tapping the close area, and Enter follows the
                // use-button path.
                onClick(closeLl);

                return true;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_ENTER:
                onClick(useBtn);

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pop_coupon, container, false);
        ButterKnife.bind(this, rootView);

        registerBus();

        // getArguments must not be null here. Either key may be absent, which leaves that field
        // null, and fillCoupon then only sets the button label.
        Bundle bundle = getArguments();
        customerCoupon = (CustomerCoupon) bundle.getSerializable("customerCoupon");
        sdkPromotionCoupon = (SdkPromotionCoupon) bundle.getSerializable("sdkPromotionCoupon");
        fillCoupon(customerCoupon);

        // Posted so it runs after the view is attached. With no coupon given, it taps codeTv to
        // open the keypad at once. The root is made focusable in touch mode first, because
        // requestFocus cannot give focus to a view that cannot take it in touch mode.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (customerCoupon == null) {
                    codeTv.performClick();
                }

                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.code_tv, R.id.use_btn, R.id.close_ll, R.id.root_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_tv:
                codeTv.requestFocus();
                inputPopup = new NumberKeyboardPopup(codeTv);
                inputPopup.setAnchorView(codeLl);
                inputPopup.show();
                break;
            case R.id.use_btn:
                // With a coupon loaded whose code still matches the field: if it is applied, it is
                // removed; if it is validated, it is applied; otherwise it is sent for checking. A
                // different or new code first clears the old coupon.
                String code = codeTv.getText().toString().trim();
                if (customerCoupon != null && customerCoupon.getCode().equals(code)) {
                    // A null coupon list counts as the coupon not yet being applied.
                    if (!(GlobalState.checkoutContext.sellingData.promotionCoupons != null && GlobalState.checkoutContext.sellingData.promotionCoupons.contains(promotionCoupon))) {
                        if (validated) {
                            getActivity().onBackPressed();
                            if (useListener != null) {
                                useListener.onCouponUsed();
                            }
                            GlobalState.checkoutContext.addCoupon(promotionCoupon);
                            SaleEvent saleEvent = new SaleEvent();
                            saleEvent.setType(2);

                            BusProvider.getInstance().post(saleEvent);
                            break;
                        }

                        // The loading indicator is hidden again in onHttpRespond.
                        showDefaultLoading();
                        validateCode(customerCoupon.getCode());
                    } else {
                        GlobalState.checkoutContext.sellingData.promotionCoupons.remove(promotionCoupon);
                        SaleEvent saleEvent = new SaleEvent();
                        saleEvent.setType(3);

                        getActivity().onBackPressed();
                        BusProvider.getInstance().post(saleEvent);
                    }
                } else {
                    if (StringUtils.isBlank(code)) {
                        showToastRes(R.string.input_first);
                    } else {
                        // Clearing customerCoupon makes onHttpRespond treat the answer as a
                        // lookup. It builds the coupon and sets validated, so the next press of
                        // use applies it.
                        customerCoupon = null;
                        sdkPromotionCoupon = null;
                        validated = false;

                        showDefaultLoading();
                        validateCode(code);
                    }
                }

                break;
            case R.id.root_rl:
                // an open keyboard popup takes the tap as an enter key
                if (inputPopup != null && inputPopup.isShown()) {
                    inputPopup.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                } else {
                    // With no keypad shown, a tap anywhere on the root acts as pressing use.
                    onClick(useBtn);
                }
                break;
            case R.id.close_ll:
                getActivity().onBackPressed();
                break;
        }
    }

    private void validateCode(String code) {
        String urlPath = "auth/promotioncoupon/validate/";
        String url = ApiUrlConfig.buildApiUrl(urlPath);
        // The shared default extras are copied, so putting "code" does not change
        // ApiUrlConfig.extras for other requests.
        Map<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
        extras.put("code", code);
        String tag = this.tag + "valid-coupon";
        ApiRequest request = new ApiRequest(url, extras, SdkPromotionCoupon.class, tag);
        PosApplication.getRequestQueue().add(request);
        // Registering the tag lets onHttpRespond accept this request's response and ignore
        // responses meant for other screens.
        addHandlerTag(tag);
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // The bus hands every ApiRespondData to every subscriber, so responses whose tags this
        // fragment did not register are dropped.
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();
        if (apiRespondData.isSuccess()) {
            validated = true;

            if (customerCoupon != null) {
                // If the fragment is not resumed, validated is still set, so a later press of use
                // applies the coupon without a new request.
                if (!isResumed) {
                    return;
                }

                getActivity().onBackPressed();
                GlobalState.checkoutContext.addCoupon(promotionCoupon);
                SaleEvent saleEvent = new SaleEvent();
                saleEvent.setType(2);

                BusProvider.getInstance().post(saleEvent);
            } else {
                // The result is a SdkPromotionCoupon, matching the class passed to ApiRequest in
                // validateCode.
                sdkPromotionCoupon = (SdkPromotionCoupon) apiRespondData.getResult();
                customerCoupon = new CustomerCoupon();
                customerCoupon.setCode(codeTv.getText().toString());
                customerCoupon.setPromotionCouponUid(sdkPromotionCoupon.getUid());

                // validated is already true here, so the button shows use unless this coupon is
                // already applied.
                fillCoupon(customerCoupon);
            }
        } else {
            // With no Volley error, the server answered with a failure and its messages are shown.
            // A Volley error means the request itself failed, which brings up a dialog while
            // resumed and a toast otherwise.
            if (apiRespondData.getVolleyError() == null) {
                showToast(apiRespondData.getAllErrorMessage());
            } else {
                if (isResumed) {
                    NetWarningDialog.newInstance().showInFragment(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            }
        }
    }

    /**
     * When customerCoupon is not null, sdkPromotionCoupon must not be null either, since its
     * fields are read directly.
     */
    private void fillCoupon(CustomerCoupon customerCoupon) {
        if (customerCoupon != null) {
            promotionCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();

            codeTv.setText(customerCoupon.getCode());
            nameTv.setText(sdkPromotionCoupon.getName());

            String startDate = sdkPromotionCoupon.getStartDate();
            String endDate = sdkPromotionCoupon.getEndDate();

            // Values longer than 10 characters are cut to their first 10. For example, a
            // 19-character value keeps characters 0 to 9, while shorter or blank values are shown
            // as they are.
            if (!StringUtils.isBlank(startDate) && startDate.length() > 10) {
                startDate = startDate.substring(0, 10);
            }

            if (!StringUtils.isBlank(endDate) && endDate.length() > 10) {
                endDate = endDate.substring(0, 10);
            }

            datetimeTv.setText(startDate + " -- " + endDate);

            String availableBegin = sdkPromotionCoupon.getAvaliableBeginTime();
            String availableEnd = sdkPromotionCoupon.getAvaliableEndTime();
            // The usable hours line appears only when both ends are present.
            if (availableBegin != null && availableEnd != null) {
                useTimeTv.setText(availableBegin + " -- " + availableEnd);
                useTimeTv.setVisibility(View.VISIBLE);
            } else {
                useTimeTv.setVisibility(View.GONE);
            }

            String detail = sdkPromotionCoupon.getDescription();
            // The divider dv is shown and hidden together with the description.
            if (StringUtils.isBlank(detail)) {
                detailTv.setText("");
                detailTv.setVisibility(View.GONE);
                dv.setVisibility(View.GONE);
            } else {
                detailTv.setText(detail);
                detailTv.setVisibility(View.VISIBLE);
                dv.setVisibility(View.VISIBLE);
            }

            // The label matches what pressing use will do: cancel removes an applied coupon, use
            // applies a validated one, and test sends the code for checking.
            if (GlobalState.checkoutContext.sellingData.promotionCoupons.contains(promotionCoupon)) {
                useBtn.setText(R.string.cancel);
            } else if (validated) {
                useBtn.setText(R.string.use);
            } else {
                useBtn.setText(R.string.test);
            }
        } else if (validated) {
            useBtn.setText(R.string.use);
        } else {
            useBtn.setText(R.string.test);
        }
    }

    /**
     * Called on the use-button path when an already validated coupon is applied; a coupon applied
     * inside onHttpRespond does not trigger it.
     */
    public interface CouponUseListener{
        void onCouponUsed();
    }
}
