/*
 * Runs the customer lookup screen: a customer number is typed, tapped on the number keyboard or
 * read from a card into inputEt, searchCustomer sends it to the server, and the result list either
 * opens a customer's detail or, when opened with from == 3, hands the chosen customer back through
 * CustomerSelectListener. Keyboard and read input arrive as InputEvents on the Otto bus, and
 * server replies come back on the same bus as ApiRespondData, handled only when their tag was
 * registered with addHandlerTag. In some setups it also requests a member QR code, pushes it to
 * the customer display and polls the server until a card is shown, retrying a limited number of
 * times. Input longer than 32 characters is first validated as QR code data, and the customer
 * number that comes back feeds the normal number search.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.data.CDQrCodeData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.view.SoftKeyboardStateHelper;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkWxCustomerQrCode;

import com.android.volley.ClientError;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

import hardware.my_card_reader.UsbCardReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLoginFragment extends BaseFragment {

    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.customer_ls)
    ListView customerLs;
    @Bind(R.id.content_ll)
    FrameLayout keyboardLl;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.search_ib)
    ImageButton searchIb;
    private CustomerAdapter customerAdapter;
    private NumberKeyboardFragment numberKeyboardFragment;
    /**
     * Current search results. Row positions in customerLs index this list directly, and it is
     * replaced on each result and cleared in place on clear or a new search. It is null until the
     * first result.
     */
    private List<SdkCustomer> sdkCustomers;
    private CustomerSelectListener customerSelectListener;
    private String pendingText = "";
    // Caller of this page, passed in the "from" argument
    private int from = 0;
    /**
     * Input type inputEt had before it was forced to 0, which keeps the system soft keyboard from
     * opening. It is restored only by the SYSTEM_KEYBOARD key.
     */
    private int savedInputType = 0;
    /**
     * Uid the caller already has selected, read from the arguments. It is 0 when not passed. With
     * from == 3, picking a customer with this uid is refused.
     */
    private long selectedCustomerUid = 0;
    private UsbCardReader cardReader;
    /**
     * Time in milliseconds of the last accepted read event, used for the 500 ms drop window in
     * onKeyboardEvent.
     */
    private long lastKeyboardEventTime = 0;
    /**
     * QR code data from the member-card request. Its token is reused for every wait poll, and once
     * set on this instance the request is not sent again in onCreateView.
     */
    private SdkWxCustomerQrCode wxCustomerQrCode;
    /**
     * True while a QR code has been pushed to the customer display, so clearClientDisplay sends
     * its clear event only once per showing.
     */
    private boolean qrCodeShowing;
    /**
     * Count of wait polls since the current QR code was shown. Network timeouts and "still
     * waiting" replies share this one budget.
     */
    private int retryCount = 0;

    public CustomerLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment CustomerLoginFragment.
     */
    public static CustomerLoginFragment newInstance() {
        return new CustomerLoginFragment();
    }

    /**
     * Only "from" is stored, so onCreateView's getLong for selectedCustomerUid gets the Bundle
     * default of 0.
     */
    public static CustomerLoginFragment newInstanceFrom(int from) {
        CustomerLoginFragment customerLoginFragment = new CustomerLoginFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        customerLoginFragment.setArguments(args);
        return customerLoginFragment;
    }

    /**
     * Passes the uid the caller already holds, so with from == 3 that same customer cannot be
     * chosen again.
     */
    public static CustomerLoginFragment newInstanceWithUid(int from, long selectedCustomerUid) {
        CustomerLoginFragment customerLoginFragment = new CustomerLoginFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putLong("selectedCustomerUid", selectedCustomerUid);
        customerLoginFragment.setArguments(args);

        return customerLoginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_search, container, false);
        // The views must be bound before anything below touches inputEt or customerLs. The
        // arguments are read before tag is built so that tag can include from.
        ButterKnife.bind(this, rootView);
        registerBus();

        if (getArguments() != null) {
            from = getArguments().getInt("from");
            selectedCustomerUid = getArguments().getLong("selectedCustomerUid");
        }

        // Every request tag is built from this value. For example, from 3 gives
        // "CustomerLoginFragment-3", and its search replies are tagged
        // "CustomerLoginFragment-3searchCustomers", so instances opened with different from values
        // do not take each other's replies.
        tag = getClass().getSimpleName() + "-" + from;

        // Enter-type keys start a search on key-down only and are consumed so the EditText does
        // not handle them. The matching key-up and all other keys pass through.
        inputEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    searchCustomer();
                    return true;
                } else {
                    return false;
                }
            }
        });

        customerLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.printLong("customerLs onItemClick");

                // The order of checks is: disabled (enable == 0), then expired, then the
                // from-specific action. The row is also reached by performItemClick when a search
                // returns exactly one customer.
                SdkCustomer sdkCustomer = sdkCustomers.get(position);
                if (sdkCustomer.getEnable() == 0) {
                    showToastRes(R.string.customer_disable);
                } else {
                    String expiryDate = sdkCustomer.getExpiryDate();
                    // Expiry is compared as text against the current time string, so both must
                    // share one fixed-width, most-significant-first format for text order to match
                    // time order. A blank expiry never counts as expired.
                    if (!StringUtils.isBlank(expiryDate) && expiryDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                        showToastRes(R.string.customer_expired);
                    } else {
                        // In selection mode the customer goes back through the listener and the
                        // screen closes. If no listener was set, the tap does nothing and the
                        // screen stays open.
                        if (from == 3) {
                            if (sdkCustomer.getUid() == selectedCustomerUid) {
                                showToast(getString(R.string.can_not_select_same_customer));
                            } else {
                                if (customerSelectListener != null) {
                                    customerSelectListener.onCustomerSelected(sdkCustomer);
                                    getActivity().onBackPressed();
                                }
                            }
                        } else {
                            showCustomerDetail(sdkCustomer);
                            LogUtil2.printLong("customerLs go2CustomerDetail");
                        }
                    }
                }
            }
        });

        // When the logged-in cashier has this permission, the in-app number keyboard is shown.
        // Otherwise inputEt gets input type 0 so focusing it opens no system keyboard.
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620577562L)) {
            numberKeyboardFragment = new NumberKeyboardFragment();
            switchContent(currentFragment, numberKeyboardFragment);
        } else {
            inputEt.setInputType(0);
        }

        // 请求会员二维码
        if (GlobalState.cloudSyncEnabled || GlobalState.displayDevice.getClass() != ClientDisplayAdapter.class) {
            // Requested only when cloud sync is on, or when the display device's exact class is
            // not ClientDisplayAdapter (a subclass counts as different). The reply is matched in
            // onHttpResponse under the REQUEST_FOR_MEMBER_CARD tag registered below.
            if (wxCustomerQrCode == null) {
                long requestId = NumberUtil.newRequestNumber();
                CustomerApi.requestMemberCard(tag, requestId);

                addHandlerTag(tag + "REQUEST_FOR_MEMBER_CARD");
            }
        }

        // cardReadEnabled and cardReadStopped are inherited fields; onKeyboardEvent drops read
        // events while cardReadStopped is set.
        cardReadEnabled = true;
        // Captured after the possible setInputType(0) above, so without the keyboard permission
        // the saved type is 0 and SYSTEM_KEYBOARD restores 0.
        savedInputType = inputEt.getInputType();
        inputEt.setInputType(0);

        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(getActivity().getWindow().getDecorView());
        // Only the close callback acts: while the screen is visible, closing the system keyboard
        // sets the input type back to 0, undoing the SYSTEM_KEYBOARD restore so the keyboard does
        // not reopen on the next focus.
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                LogUtil2.printLong("onSoftKeyboardOpened keyboardHeightInPx = " + keyboardHeightInPx);
            }

            @Override
            public void onSoftKeyboardFoucusChanged(View oldFocusView, View focusView) {
                LogUtil2.printLong("onSoftKeyboardFoucusChanged");
            }

            @Override
            public void onSoftKeyboardClosed() {
                LogUtil2.printLong("onSoftKeyboardClosed");

                if (isVisible) {
                    if (inputEt != null) {
                        inputEt.setInputType(0);
                    }
                }
            }
        });

        // The reader runs for the life of this view and is stopped in onDestroyView.
        cardReader = new UsbCardReader();
        cardReader.startRead();

        // Focus is taken after 200 ms and only while the fragment is still active, so a screen
        // closed in that gap does not touch a null activity. The cursor moves to the end of any
        // existing text.
        customerLs.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFragmentActive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputEt.requestFocus();
                            if (inputEt.length() > 0) {
                                inputEt.setSelection(inputEt.length());
                            }
                        }
                    });
                }
            }
        }, 200);

        return rootView;
    }

    public void showCustomerDetail(SdkCustomer sdkCustomer) {
        // Replaces this screen in the hosting BaseActivity with the customer's detail screen; this
        // path is used whenever from is not 3.
        BaseFragment currentCheckoutCenterFragment = CustomerDetailFragment.newInstance(sdkCustomer);
        ((BaseActivity) getActivity()).replaceFragment(currentCheckoutCenterFragment);
    }

    @Override
    public void onDestroyView() {
        // After unbind the view fields are null, so nothing later in teardown may use inputEt or
        // customerLs.
        ButterKnife.unbind(this);
        cardReader.stopRead();

        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Pending QR requests are cancelled and the display cleared first, so a late reply cannot
        // show a code or start a search after the screen is left. The not-login event is posted
        // only when no member is logged in, and the method returns false in every case.
        cancelRequests();
        clearClientDisplay();

        if (GlobalState.checkoutContext.sellingData.loginMember == null) {
            CustomerEvent customerEvent = new CustomerEvent();
            customerEvent.setType(CustomerEvent.TYPE_NOT_LOGIN);
            BusProvider.getInstance().post(customerEvent);

            // 如果当前非登录状态，返回按钮会相当于取消登录
            notifyLoginCancelled();
        }

        return false;
    }

    public void cancelRequests() {
        // Cancels only the two QR-code request tags; search, validate and full-info requests are
        // not cancelled here.
        RequestQueue requestQueue = PosApplication.getRequestQueue();
        requestQueue.cancelAll(tag + "REQUEST_FOR_MEMBER_CARD");
        requestQueue.cancelAll(tag + "WAIT_FOR_SHOWING_CARD");
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        inputEt.requestFocus();
        if (inputEt.length() > 0) {
            inputEt.setSelection(inputEt.length());
        }
    }

    @OnClick({R.id.back_tv, R.id.clear_ib, R.id.search_ib, R.id.help_tv})
    public void onClick(View view) {
        // Taps are ignored within the rapid-click window or while isLoading is set.
        if (KeyboardUtil.isRapidClick() || isLoading) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_tv:
                notifyLoginCancelled();

                //隐藏掉输入键盘输入框
                KeyboardUtil.hideKeyboard(inputEt);
                ((BaseActivity) getActivity()).onBackPressed();
                break;
            case R.id.clear_ib:
                // The list is cleared in place and the adapter removed, so old rows vanish and
                // sdkCustomers is empty rather than null.
                inputEt.setText("");
                if (sdkCustomers != null) {
                    sdkCustomers.clear();
                }
                customerLs.setAdapter((ListAdapter) null);
                break;
            case R.id.search_ib:
                // Blank input is ignored silently. Otherwise the tap is sent as the keyboard's OK
                // key (type 4, data "OK"), so it reaches searchCustomer only when the screen is
                // visible and resumed.
                String inputStr = inputEt.getText().toString();
                if (StringUtils.isBlank(inputStr)) {
                    return;
                }
                InputEvent rightEvent = new InputEvent();
                rightEvent.setData("OK");
                rightEvent.setType(4);
                onKeyboardEvent(rightEvent);

                break;
            case R.id.help_tv:
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        // Every subscriber on the bus gets the event; only the visible, resumed screen acts on it.
        if (!(isVisible && isResumed)) {
            return;
        }

        final String inputData = inputEvent.getData();
        int type = inputEvent.getType();

        // Types 0, 1 and 5 carry a whole read value. lastKeyboardEventTime is updated before the
        // empty check, so even an empty event starts a new window. For example, events at 1000 ms
        // and 1400 ms keep only the first, and one at 1600 ms is accepted.
        if (type == 1 || type == 5 || type == 0) {
            if (cardReadStopped) {
                return;
            }

            long now = System.currentTimeMillis();
            if (now - lastKeyboardEventTime < 500) {
                return;
            }

            lastKeyboardEventTime = now;

            if (inputData == null || inputData.equals("")) {
                return;
            }
            // Put the read data into the field and search with it
            if (!inputEt.getText().toString().equals(inputData)) {
                // A value equal to the current text is not searched again. Otherwise the text is
                // set on the view's queue and a synthetic OK event re-enters this method as type
                // 4, ending in searchCustomer.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        inputEt.setText(inputData);
                        if (inputEt.length() > 0) {
                            inputEt.setSelection(inputEt.length());

                            InputEvent inputEvent = new InputEvent();
                            inputEvent.setType(4);
                            inputEvent.setData("OK");
                            onKeyboardEvent(inputEvent);
                        }
                    }
                });
            }
        } else if (type == 8) {
            // 获取客户完整信息
            String tagIgnore = tag + "getCustomerFullInfo";
            // The event data is passed as the uid. The reply is matched in onHttpResponse by
            // endsWith("getCustomerFullInfo"), then shown and selected at once.
            CustomerApi.queryCustomerByUid(inputEvent.getData(), tagIgnore);
            addHandlerTag(tagIgnore);
        } else {
            if (inputData != null) {
                String inputStr = inputEt.getText().toString();
                LogUtil2.printLong("inputEt = " + inputStr);

                // The remaining types are on-screen keys. For example, "12" plus key "3" gives
                // "123", and DEL then gives "12". DEL on an empty field does nothing, and the
                // cursor is always kept at the end.
                if (inputData.equals("DEL")) {
                    if (inputStr.length() > 0) {
                        String newInputStr = inputStr.substring(0, inputStr.length() - 1);
                        inputEt.setText(newInputStr);
                        if (inputEt.length() > 0) {
                            inputEt.setSelection(inputEt.length());
                        }
                    }
                } else if (inputData.equals("SYSTEM_KEYBOARD")) {
                    // Restoring the saved type lets the system keyboard type into the field, and
                    // selectAll makes the first keystroke replace the old text.
                    inputEt.setInputType(savedInputType);
                    inputEt.selectAll();
                    KeyboardUtil.showKeyboard(inputEt);
                } else if (inputData.equals("OK")) {
                    searchCustomer();
                } else {
                    inputStr += inputData;
                    inputEt.setText(inputStr);
                    if (inputEt.length() > 0) {
                        inputEt.setSelection(inputEt.length());
                    }
                }
            }
        }
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // Replies for every screen arrive here, and only tags this fragment registered are
        // handled.
        if (!handlerTags.contains(apiRespondData.getTag())) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getTag().equals(tag + "validateCustomer")) {
                // The validated QR code yields a customer number, which is searched like typed
                // input. There is no return here, but the later tag checks cannot match this tag,
                // so handling ends.
                String customerNumber = (String) apiRespondData.getResult();
                CustomerApi.searchCustomerByNumber(customerNumber, tag + "searchCustomers");
                addHandlerTag(tag + "searchCustomers");
            }

            if (apiRespondData.getTag().equals(tag + "searchCustomers")) {
                KeyboardUtil.hideKeyboard(inputEt);
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                // A null result shows a toast. An empty list shows a toast, or offers to add a
                // customer when enableTakeoutAuto is on and the screen is resumed. A single result
                // is selected at once as if row 0 were tapped, so the enabled and expiry checks
                // still apply.
                if (sdkCustomerSearch == null) {
                    hideLoading();
                    showToastRes(R.string.search_no_customers);
                } else {
                    sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                    if (sdkCustomers == null || sdkCustomers.size() == 0) {
                        hideLoading();
                        if (!AppSettings.enableTakeoutAuto) {
                            showToast(getString(R.string.search_no_customers));
                        } else if (isResumed) {
                            showAddCustomerDialog();
                        }
                    } else {
                        customerAdapter = new CustomerAdapter(getActivity(), sdkCustomers);
                        customerLs.setAdapter(customerAdapter);
                        hideLoading();

                        if (sdkCustomers.size() == 1) {
                            customerLs.performItemClick(null, 0, 0);
                        }
                    }
                }
                return;
            }

            if (apiRespondData.getTag().endsWith("getCustomerFullInfo")) {
                SdkCustomer sdkCustomer = (SdkCustomer) apiRespondData.getResult();
                if (sdkCustomer != null) {
                    sdkCustomers = new ArrayList<>(1);
                    sdkCustomers.add(sdkCustomer);
                    customerAdapter = new CustomerAdapter(getActivity(), sdkCustomers);
                    customerLs.setAdapter(customerAdapter);
                    customerLs.performItemClick(null, 0, 0);
                }
                return;
            }

            if (apiRespondData.getTag().equals(tag + "REQUEST_FOR_MEMBER_CARD")) {
                LogUtil2.printLong("REQUEST_FOR_MEMBER_CARD: " + apiRespondData.getRaw());
                // The code is shown on the customer display, and polling starts with its token.
                // retryCount is reset so each new code gets the full retry budget.
                wxCustomerQrCode = (SdkWxCustomerQrCode) apiRespondData.getResult();
                LogUtil2.printLong("wxCustomerQrCode = " + wxCustomerQrCode);
                if (wxCustomerQrCode != null) {
                    ClientDisplayEvent displayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_WX_CUSTOMER_QRCODE_SHOW);
                    CDQrCodeData cdQrCodeData = new CDQrCodeData();
                    cdQrCodeData.setPaymethod("微信会员");
                    cdQrCodeData.setQrCodeData(wxCustomerQrCode.getQrCode());

                    displayEvent.setCDQrCodeData(cdQrCodeData);
                    BusProvider.getInstance().post(displayEvent);

                    qrCodeShowing = true;
                    retryCount = 0;

                    CustomerApi.waitForShowingCard(tag, wxCustomerQrCode.getToken());
                    addHandlerTag(tag + "WAIT_FOR_SHOWING_CARD");
                }

                return;
            }

            if (apiRespondData.getTag().equals(tag + "WAIT_FOR_SHOWING_CARD")) {
                LogUtil2.printLong("WAIT_FOR_SHOWING_CARD: " + apiRespondData.getRaw());
                // The display is cleared on any successful poll. A missing "result" or
                // "customerNumber" key throws JSONException, which is logged, and no search
                // starts.
                clearClientDisplay();

                try {
                    JSONObject rawJson = apiRespondData.getRawJson();
                    LogUtil2.printLong("rawJson = " + rawJson);
                    if (rawJson != null) {
                        JSONObject resultJson = rawJson.getJSONObject("result");
                        LogUtil2.printLong("result = " + resultJson);
                        if (resultJson != null) {
                            String customerNumber = resultJson.getString("customerNumber");
                            LogUtil2.printLong("customerNumber = " + customerNumber);
                            if (!TextUtils.isEmpty(customerNumber)) {
                                // The number from the shown card is put in the field and searched
                                // exactly as if it had been typed.
                                inputEt.setText(customerNumber);

                                searchCustomer();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return;
            }
        } else {
            // Any failure ends the loading state, whichever request it belongs to.
            hideLoading();
            VolleyError volleyError = apiRespondData.getVolleyError();
            if (volleyError == null) {
                String errorMessage = apiRespondData.getAllErrorMessage();

                if (apiRespondData.getTag().equals(tag + "REQUEST_FOR_MEMBER_CARD")) {
                    LogUtil2.printLong("REQUEST_FOR_MEMBER_CARD: " + apiRespondData.getRaw());
                } else if (apiRespondData.getTag().equals(tag + "WAIT_FOR_SHOWING_CARD")) {
                    LogUtil2.printLong("WAIT_FOR_SHOWING_CARD: " + apiRespondData.getRaw());

                    // A server-side failure on the wait poll is retried only for that exact
                    // waiting message, while ++retryCount stays below 6. Starting from 0, that
                    // allows five more polls after the first. Otherwise the display is cleared.
                    // Either way no toast is shown, and a member-card failure is only logged.
                    if (errorMessage.equals("等待绑定会员卡") && ++retryCount < 6) {
                        CustomerApi.waitForShowingCard(tag, wxCustomerQrCode.getToken());
                        addHandlerTag(tag + "WAIT_FOR_SHOWING_CARD");
                    } else {
                        clearClientDisplay();
                    }

                    return;
                } else {
                    showToast(errorMessage);
                }
            } else {
                if (apiRespondData.getTag().equals(tag + "REQUEST_FOR_MEMBER_CARD")) {
                    // A 404 on the member-card request ends handling with no dialog or toast.
                    if (volleyError instanceof ClientError && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                        // 404错误时不提示
                        return;
                    }
                } else if (apiRespondData.getTag().equals(tag + "WAIT_FOR_SHOWING_CARD")) {
                    // Timeouts share the counter with the waiting-message retries. For example,
                    // three waiting replies and two timeouts bring it to 5, and the next failure
                    // of either kind makes it 6 and stops polling.
                    if (volleyError instanceof TimeoutError && ++retryCount < 6) {
                        CustomerApi.waitForShowingCard(tag, wxCustomerQrCode.getToken());
                        addHandlerTag(tag + "WAIT_FOR_SHOWING_CARD");
                        return;
                    } else {
                        clearClientDisplay();
                    }
                }

                // The remaining network failures, including exhausted polls and non-404
                // member-card errors, show the network dialog when resumed and a toast otherwise.
                if (isResumed) {
                    NetWarningDialog.newInstance().showInFragment(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            }
        }
    }

    public void clearClientDisplay() {
        // The clear event is both posted on the bus and offered to ClientDisplayClient. The
        // qrCodeShowing guard makes repeated calls harmless.
        if (qrCodeShowing) {
            ClientDisplayEvent displayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_WX_CUSTOMER_QRCODE_CLEAR);
            BusProvider.getInstance().post(displayEvent);
            ClientDisplayClient.offerClientDisplayEvent(displayEvent);
            qrCodeShowing = false;
        }
    }

    /**
     * Reached only when a search finds nobody and enableTakeoutAuto is on. Choosing add calls
     * checkCashierAuth with this permission id: when it returns true, the add waits for
     * CashierAuthDialog to verify a cashier, and cancelling that dialog does nothing.
     */
    private void showAddCustomerDialog() {
        WarningDialogFragment addCustomerDialogFragment = WarningDialogFragment.ofMessage(getString(R.string.can_not_find_customer));
        addCustomerDialogFragment.setOkText(getString(R.string.add_customer));
        addCustomerDialogFragment.setCancelText(getString(R.string.cancel));

        addCustomerDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                if (GlobalState.checkCashierAuth(1369619075620716938L)) {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1369619075620716938L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier authCashier) {
                            startAddCustomer();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInFragment(CustomerLoginFragment.this);
                } else {
                    startAddCustomer();
                }
            }

            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }
        });
        addCustomerDialogFragment.showInFragment(this);
    }

    /**
     * Passes the current input text as the new customer's phone. The request code 12348 must match
     * the check in onActivityResult.
     */
    public void startAddCustomer() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CustomerAddActivity.class);
            String tel = inputEt.getText().toString();
            intent.putExtra("customerTel", tel);
            startActivityForResult(intent, 12348);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful add, this screen closes and a TYPE_LOGIN event is posted. It is
        // marked as a login by customer add unless the screen was opened with from == 2.
        if (requestCode == 12348 && resultCode == Activity.RESULT_OK) {
            getActivity().onBackPressed();
            CustomerEvent customerEvent = new CustomerEvent();
            customerEvent.setType(CustomerEvent.TYPE_LOGIN);

            if (from != 2) {
                customerEvent.setLoginByCustomerAdd(true);
            }

            BusProvider.getInstance().post(customerEvent);
        }
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // A login from elsewhere closes this screen. TYPE_REFRUSH swaps in the updated customer at
        // the first entry equal to it and redraws the list, and is ignored when no results are
        // held.
        if (customerEvent.getType() == CustomerEvent.TYPE_LOGIN) {
            getActivity().onBackPressed();
        } else if (customerEvent.getType() == CustomerEvent.TYPE_REFRUSH) {
            LogUtil2.printLong("TYPE_REFRUSH sdkCustomers = " + sdkCustomers);
            if (ListUtil.isNotEmpty(sdkCustomers)) {
                SdkCustomer sdkCustomer = customerEvent.getSdkCustomer();
                LogUtil2.printLong("sdkCustomer.uid = " + sdkCustomer.getUid());
                for (int i = 0; i < sdkCustomers.size(); i++) {
                    SdkCustomer checkCustomer = sdkCustomers.get(i);
                    LogUtil2.printLong("checkCustomer.uid = " + checkCustomer.getUid());

                    if (checkCustomer.equals(sdkCustomer)) {
                        LogUtil2.printLong("sdkCustomer.money = " + sdkCustomer.getMoney());
                        sdkCustomers.set(i, sdkCustomer);
                        customerAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    private void searchCustomer() {
        // A search first cancels the QR requests and clears the display, so typing or reading a
        // number ends the QR flow. Without a network, the network dialog is shown and nothing is
        // sent.
        if (KeyboardUtil.isRapidClick()) {
            return;
        }

        cancelRequests();
        clearClientDisplay();

        if (!NetworkUtils.isNetworkAvailable()) {
            NetWarningDialog.newInstance().showInFragment(this);
        } else {
            // ";" and "?" are stripped anywhere in the text; for example, ";12345?" becomes
            // "12345".
            String inputStr = inputEt.getText().toString().replace(";", "").replace("?", "");
            LogUtil2.printLong("inputStr = " + inputStr);

            if (inputStr != null && !inputStr.equals("")) {
                if (sdkCustomers != null) {
                    sdkCustomers.clear();
                }
                customerLs.setAdapter((ListAdapter) null);

                // Longer input is treated as QR code data
                if (inputStr.length() > 32) {
                    showDefaultLoading();
                    validateQrCode(inputStr);
                } else {
                    // The stripped text is written back so the field shows exactly what was
                    // searched.
                    inputEt.setText(inputStr);
                    inputEt.setSelection(inputEt.length());

                    showDefaultLoading();
                    String tagSearch = tag + "searchCustomers";
                    CustomerApi.searchCustomerByNumber(inputStr, tagSearch);
                    addHandlerTag(tagSearch);
                }

            } else {
                showToastRes(R.string.input_before_search);
            }
        }
    }

    private void validateQrCode(String qrCode) {
        // The body map starts from a copy of DEFAULT_HEADERS plus the qrCodeData entry. The String
        // result is expected to be a customer number, handled under the validateCustomer tag.
        String url = HttpApi.joinPath(HttpApi.storeApiUrl, "pos/v1/customer/validateqrcode");
        Map<String, String> bodyMap = new HashMap<>(HttpApi.DEFAULT_HEADERS);
        bodyMap.put("qrCodeData", qrCode);

        ApiRequest pullProductRequest = new ApiRequest<>(url, bodyMap, String.class, tag + "validateCustomer");
        PosApplication.getRequestQueue().add(pullProductRequest);
        addHandlerTag(tag + "validateCustomer");
    }

    private void notifyLoginCancelled() {
        // Only callers that opened the screen with from == 1 receive the cancel event, type 10.
        // Both the back button and onBackPressed can call this.
        if (from == 1) {
            CustomerEvent customerEvent = new CustomerEvent();
            customerEvent.setType(10);
            BusProvider.getInstance().post(customerEvent);
        }

    }

    /**
     * Must be set before a from == 3 selection; otherwise tapping a row in that mode does nothing.
     */
    public void setResultCallback(CustomerSelectListener customerSelectListener) {
        this.customerSelectListener = customerSelectListener;
    }

    /**
     * Receives the customer picked in selection mode, just before this screen closes.
     */
    interface CustomerSelectListener {
        void onCustomerSelected(SdkCustomer customer);
    }
}
