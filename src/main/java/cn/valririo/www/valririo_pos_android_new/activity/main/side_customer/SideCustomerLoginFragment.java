/*
 * Runs a checkout screen where a customer is looked up by a face-detection camera preview, a card
 * reader or a typed keyword. onCreateView picks the mode: with face support it drives either a USB
 * camera view or a surface-backed detector through faceController, and without it the keypad is
 * shown. Keypad digits, the system keyboard, key characters passed to handleKeyChar and card reads
 * fill keywordTv and inputBuffer. performSearch then sends a tagged number search, and
 * onHttpResponse, received over the Otto bus, fills the list. Choosing an enabled, unexpired
 * customer sets customerSelected and posts an InputEvent carrying the uid; resetSearch clears that
 * state.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.CameraControl;
import cn.valririo.www.valririo_pos_android_new.activity.main.FaceCameraDetector;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.UsbFaceCamera;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

import com.squareup.otto.Subscribe;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import hardware.my_card_reader.UsbCardReader;

import java.util.ArrayList;
import java.util.List;

public class SideCustomerLoginFragment extends BaseFragment {
    @Bind(R.id.num_1)
    Button num1;
    @Bind(R.id.num_4)
    Button num4;
    @Bind(R.id.num_7)
    Button num7;
    @Bind(R.id.num_close)
    ImageButton numClose;
    @Bind(R.id.num_2)
    Button num2;
    @Bind(R.id.num_5)
    Button num5;
    @Bind(R.id.num_8)
    Button num8;
    @Bind(R.id.num_0)
    Button num0;
    @Bind(R.id.num_3)
    Button num3;
    @Bind(R.id.num_6)
    Button num6;
    @Bind(R.id.num_9)
    Button num9;
    @Bind(R.id.num_sys_keyboard)
    ImageButton num_sys_keyboard;
    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.remove_dv)
    View removeDv;
    @Bind(R.id.num_ok)
    Button numOk;
    @Bind(R.id.main_customer_keyboard_ll)
    LinearLayout mainCustomerKeyboardLl;
    @Bind(R.id.main_customer_list)
    ListView mainCustomerList;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.keyword_tv)
    EditText keywordTv;
    @Bind(R.id.main_customer_input_ll)
    LinearLayout mainCustomerInputLl;
    @Bind(R.id.surface_view)
    SurfaceView surfaceView;
    @Bind(R.id.customer_icon_iv)
    ImageView customerIconIv;
    @Bind(R.id.restart_tv)
    TextView restartTv;
    @Bind(R.id.disable_v)
    View disableV;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.read_card_tv)
    TextView readCardTv;

    @Bind(R.id.camera_view)
    UVCCameraTextureView cameraView;

    /**
     * Holds the customers currently shown in mainCustomerList. Item clicks index into it by
     * position, so it has to be the same list the adapter shows. It is null after resetSearch.
     */
    private List<SdkCustomer> sdkCustomers;
    /**
     * Stays null when face detection is not supported, and is set back to null in onDestroyView.
     * Several methods use a null value to choose keypad mode instead of camera mode.
     */
    private CameraControl faceController;
    /**
     * This flag is static, so every instance shares it. It is only updated in onCreateView when
     * face support is on, and it chooses between cameraView and surfaceView wherever the preview
     * is shown or hidden.
     */
    public static boolean hasUsbCamera;

    /**
     * Becomes true once a list item passes the enable and expiry checks. While it is true, further
     * item clicks are ignored and the keypad will not open. performSearch and resetSearch set it
     * back to false.
     */
    private boolean customerSelected = false;
    private boolean supportsFace = false;

    private SideCustomerSearchAdapter searchAdapter;
    /**
     * Holds the last searched string after stripping. performSearch skips a search for the same
     * string, and shouldGoToDetail counts a valid value as pending input.
     */
    private String lastKeyword;
    /**
     * Mirrors the keyword text for keypad editing. append rebuilds it from the current text each
     * time, while delete trims the buffer and then writes the buffer back into the text.
     */
    private StringBuffer inputBuffer = new StringBuffer(16);

    private UsbCardReader cardReader;

    public static SideCustomerLoginFragment newInstance() {
        return new SideCustomerLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (isRestored) {
            return null;
        }

        rootView = inflater.inflate(R.layout.main_customer_login_rl, container, false);
        ButterKnife.bind(this, rootView);

        registerBus();

        // A long press on delete clears the whole keyword. Returning true consumes the press, so
        // no normal click follows it.
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearKeyword();
                return true;
            }
        });

        mainCustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a customer is selected, taps on the list do nothing until customerSelected
                // is reset.
                if (!customerSelected) {
                    SdkCustomer customer = sdkCustomers.get(position);
                    boolean isDisable = customer.getEnable() == 0;
                    String expiredDate = customer.getExpiryDate();
                    // Expiry is compared as strings against the current date-time string. The
                    // ordering is only correct when both use the same fixed-width format; a blank
                    // expiry never disables the customer.
                    if (!StringUtils.isBlank(expiredDate) && expiredDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                        isDisable = true;
                    }

                    if (isDisable) {
                        showToastRes(R.string.customer_disable);
                        return;
                    }

                    customerSelected = true;
                    // The uid is stored as a string in the static pendingTag and also posted as
                    // the data of an input event of type 8, so any bus subscriber and the detector
                    // see the same value.
                    FaceCameraDetector.pendingTag = "" + sdkCustomers.get(position).getUid();
                    InputEvent inputEvent = new InputEvent();
                    inputEvent.setType(8);
                    inputEvent.setData(FaceCameraDetector.pendingTag);
                    BusProvider.getInstance().post(inputEvent);
                    searchAdapter.setSelectedPosition(position);
                }
            }
        });

        supportsFace = FaceController.isSupportFace();
        if (supportsFace) {
            // A USB camera counts as present when at least one attached device matches the
            // device_filter resource.
            hasUsbCamera = ListUtil.isNotEmpty(DeviceFilter.getCameraDeviceList(PosApplication.getInstance(), R.xml.device_filter));
            Log.i("FaceDetect", "hasUsbCamera = " + hasUsbCamera);
            if (hasUsbCamera) {
                // usb camera
                surfaceView.setVisibility(View.GONE);
                faceController = new UsbFaceCamera(getActivity(), cameraView, false);
            } else {
                cameraView.setVisibility(View.GONE);
                SurfaceHolder holder = surfaceView.getHolder();
                // This buffer type setting is ignored by Android from API level 11 onward.
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                faceController = new FaceCameraDetector();
                // The detector is registered as the surface callback, so the cast requires
                // faceController to implement SurfaceHolder.Callback; otherwise it throws
                // ClassCastException here.
                holder.addCallback((SurfaceHolder.Callback) faceController);
            }

            faceController.attachCamera();

            faceController.setResultListener(new CameraControl.ResultListener() {
                @Override
                public void onDetectLimitReached() {
                    // The restart button is changed through runOnUiThread, so the view is touched
                    // on the UI thread whatever thread the callback is called on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRestartButton();
                        }
                    });
                }

                @Override
                public void onPhotoSaved(String picPath) {
                    LogUtil2.printLong("onPhotoToken picPath = " + picPath);
                }
            });
        } else {
            // INVISIBLE hides the close key but keeps its space in the keypad layout.
            numClose.setVisibility(View.INVISIBLE);
        }

        cardReader = new UsbCardReader();
        // The card-read button appears only if the reader reports ready at the moment the view is
        // created; later readiness changes are not picked up here.
        if (UsbCardReader.deviceReady) {
            readCardTv.setVisibility(View.VISIBLE);
        }

        keywordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action searches. Other actions return false and keep the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hideKeyboard(keywordTv);
                    performSearch();

                    return true;
                }

                return false;
            }
        });

        return rootView;
    }

    public void showRestartButton() {
        // The restart button only appears while the fragment is visible and the keypad is hidden,
        // which means camera mode.
        if (isVisible() && mainCustomerKeyboardLl.getVisibility() == View.GONE) {
            restartTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the restart button first. It restarts only when the fragment is resumed, the
     * disable overlay is gone and enableTakeoutCash is on. A controller with status 1 just starts
     * its preview, and any other status resets the session with the delay flag. Without a
     * controller it opens the keypad by clicking the input row.
     */
    public void restartDetection(boolean needDilay) {
        if (restartTv.getVisibility() == View.VISIBLE) {
            restartTv.setVisibility(View.GONE);
        }

        if (isResumed && disableV.getVisibility() == View.GONE && AppSettings.enableTakeoutCash) {
            if (faceController != null) {
                if (hasUsbCamera) {
                    cameraView.setVisibility(View.VISIBLE);
                } else {
                    surfaceView.setVisibility(View.VISIBLE);
                }

                if (faceController.getStatus() == 1) {
                    faceController.startPreview();
                } else {
                    faceController.resetSession(needDilay);
                }
            } else {
                // performClick goes through onViewClicked, so the keypad only opens if that
                // handler's conditions hold.
                mainCustomerInputLl.performClick();
            }
        }
    }

    public void hidePreview() {
        if (faceController != null) {
            if (hasUsbCamera) {
                // INVISIBLE keeps the preview's space in the layout. The preview itself is only
                // stopped when enableTakeoutCash is on.
                cameraView.setVisibility(View.INVISIBLE);
            } else {
                surfaceView.setVisibility(View.INVISIBLE);
            }

            if (AppSettings.enableTakeoutCash) {
                faceController.stopPreview();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The preview is stopped and the controller detached before super.onDestroyView and
        // unbind, because hidePreview reads the view fields that unbind sets to null.
        hidePreview();

        if (faceController != null) {
            faceController.detach();
            faceController = null;
        }
        super.onDestroyView();

        ButterKnife.unbind(this);

        cardReader.stopRead();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (faceController != null) {
            // A controller whose status is 0 is initialised and reattached. Any other status
            // leaves it as it is.
            if (faceController.getStatus() == 0) {
                faceController.init();
                faceController.attachCamera();
            }
        } else {
            mainCustomerInputLl.performClick();
        }

        // When the current sale has no product list, detection is scheduled to restart after the
        // short delay.
        if (GlobalState.checkoutContext.sellingData.products == null) {
            scheduleRestart();
        }
    }

    public void resetSearch() {
        lastKeyword = null;
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }

        if (sdkCustomers != null) {
            sdkCustomers.clear();
            sdkCustomers = null;
        }

        keywordTv.setText("");
        mainCustomerList.setAdapter(null);

        // The keypad visibility matches the mode: hidden when a camera controller exists, shown
        // otherwise.
        if (faceController != null) {
            mainCustomerKeyboardLl.setVisibility(View.GONE);
        } else {
            mainCustomerKeyboardLl.setVisibility(View.VISIBLE);
        }

        customerSelected = false;
        clearIv.setVisibility(View.GONE);

        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof MainSearchFragment) {
            ((MainSearchFragment) fragment).resetKeywordInputType();
        }
    }

    @OnClick({R.id.num_close, R.id.keyword_tv, R.id.main_customer_input_ll,
            R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9,
            R.id.num_del, R.id.num_ok, R.id.num_sys_keyboard, R.id.clear_iv, R.id.read_card_tv, R.id.restart_tv,
            R.id.disable_v})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.restart_tv:
                LogUtil2.printLong("xxxx restart_tv");
                restartDetection(true);

                break;
            case R.id.clear_iv:
                clearKeyword();
                clearIv.setVisibility(View.GONE);

                break;
            case R.id.read_card_tv:
                // Turning off touch-mode focus keeps the system keyboard from opening over the
                // card result.
                keywordTv.setFocusableInTouchMode(false);
                keywordTv.clearFocus();

                progressBar.setVisibility(View.VISIBLE);
                String m1Str = cardReader.readCard();
                progressBar.setVisibility(View.GONE);
                // An empty or null card result is ignored. Otherwise it replaces the text and the
                // buffer, and is searched.
                if (!TextUtils.isEmpty(m1Str)) {
                    keywordTv.setText(m1Str);
                    inputBuffer.delete(0, inputBuffer.length());
                    inputBuffer.append(m1Str);
                    clearIv.setVisibility(View.VISIBLE);
                    performSearch();
                }

                break;
            case R.id.main_customer_input_ll:
            case R.id.keyword_tv:
                // The keypad opens only when no search is in progress, no customer is selected and
                // the keypad is still hidden. It then clears the buffer, hides the restart button
                // and the preview, and moves focus away from the parent's field.
                if (progressBar.getVisibility() == View.GONE && !customerSelected
                        && mainCustomerKeyboardLl.getVisibility() == View.GONE) {
                    if (inputBuffer.length() > 0) {
                        inputBuffer.delete(0, inputBuffer.length());
                    }

                    restartTv.setVisibility(View.GONE);
                    mainCustomerKeyboardLl.setVisibility(View.VISIBLE);
                    hidePreview();

                    Fragment fragment = getParentFragment();
                    if (fragment != null && fragment instanceof MainSearchFragment) {
                        ((MainSearchFragment) fragment).clearFocus();
                    }

                    mainCustomerInputLl.requestFocus();
                }
                break;
            case R.id.num_close:
                // Clears the search and then schedules a restart, which brings the camera back
                // after 500 ms if the restart conditions still hold at that moment.
                resetSearch();
                scheduleRestart();
                keywordTv.setFocusableInTouchMode(false);
                keywordTv.clearFocus();
                break;
            case R.id.num_ok:
                performSearch();
                break;
            case R.id.num_1:
                append('1');
                break;
            case R.id.num_2:
                append('2');
                break;
            case R.id.num_3:
                append('3');
                break;
            case R.id.num_4:
                append('4');
                break;
            case R.id.num_5:
                append('5');
                break;
            case R.id.num_6:
                append('6');
                break;
            case R.id.num_7:
                append('7');
                break;
            case R.id.num_8:
                append('8');
                break;
            case R.id.num_9:
                append('9');
                break;
            case R.id.num_0:
                append('0');
                break;
            case R.id.num_sys_keyboard:
                // Only this key makes the field focusable in touch mode, so the soft keyboard can
                // edit it. The other input paths turn that off again.
                keywordTv.setFocusableInTouchMode(true);

                KeyboardUtil.showKeyboard(keywordTv);
                break;
            case R.id.num_del:
                delete();
                break;
            default:
                break;
        }
    }

    private void performSearch() {
        keywordTv.setFocusableInTouchMode(false);
        keywordTv.clearFocus();
        // Rapid repeat calls return here. Focus has already been cleared above, so it is cleared
        // even for an ignored call.
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            NetWarningDialog.newInstance().showInFragment(this);
            return;
        }
        customerSelected = false;
        // The characters ';' and '?' are stripped, so a card-style input ";12345?" is searched as
        // "12345".
        String inputStr = keywordTv.getText().toString().replace(";", "").replace("?", "");
        LogUtil2.printLong("inputStr = " + inputStr);
        if (lastKeyword != null && lastKeyword.equals(inputStr)) {
            return;
        }

        // lastKeyword is stored before the empty check. A search longer than 31 characters is
        // remembered but sends no request, and a repeated empty search returns above without
        // showing the toast again.
        lastKeyword = inputStr;
        if (inputStr != null && !inputStr.equals("")) {
            if (sdkCustomers != null) {
                sdkCustomers.clear();
            }
            mainCustomerList.setAdapter(null);
            if (inputStr.length() < 32) {
                // The tag is the fragment's tag plus a suffix. addHandlerTag registers it so that
                // onHttpResponse accepts the reply.
                String tag = this.tag + "searchCustomers";
                CustomerApi.searchCustomerByNumber(inputStr, tag);
                addHandlerTag(tag);

                customerIconIv.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                if (faceController != null) {
                    mainCustomerKeyboardLl.setVisibility(View.GONE);
                } else {
                    mainCustomerKeyboardLl.setVisibility(View.VISIBLE);
                }

                Fragment fragment = getParentFragment();
                if (fragment != null && fragment instanceof MainSearchFragment) {
                    ((MainSearchFragment) fragment).resetKeywordInputType();
                }
            }
        } else {
            showToastRes(R.string.input_before_search);
        }
    }

    @Subscribe
    public void onHttpResponse(final ApiRespondData apiRespondData) {
        // Responses whose tags this fragment did not register are ignored, even though every bus
        // event of this type reaches the method.
        if (!handlerTags.contains(apiRespondData.getTag())) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // The search reply is matched on the exact tag, while a full-info reply is accepted on
            // its suffix alone.
            if (apiRespondData.getTag().equals(tag + "searchCustomers")) {
                progressBar.setVisibility(View.GONE);
                customerIconIv.setVisibility(View.VISIBLE);

                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch == null) {
                    hideLoading();
                    showToastRes(R.string.search_no_customers);
                    return;
                }
                sdkCustomers = sdkCustomerSearch.getSdkCustomers();

                if (sdkCustomers == null || sdkCustomers.size() == 0) {
                    hideLoading();

                    showToastRes(R.string.search_no_customers);
                } else {
                    searchAdapter = new SideCustomerSearchAdapter(getActivity(), sdkCustomers);
                    mainCustomerList.setAdapter(searchAdapter);
                    hideLoading();

                    // A single result is selected automatically through performItemClick. That
                    // runs the same enable and expiry checks as a tap.
                    if (sdkCustomers.size() == 1) {
                        mainCustomerList.performItemClick(null, 0, 0);
                    }
                }
            } else if (apiRespondData.getTag().endsWith("getCustomerFullInfo")) {
                SdkCustomer sdkCustomer = (SdkCustomer) apiRespondData.getResult();
                if (sdkCustomer != null) {
                    String expiredDate = sdkCustomer.getExpiryDate();
                    if (!StringUtils.isBlank(expiredDate)) {
                        // An expired customer from the full-info reply is rejected with a toast
                        // before the list is replaced.
                        if (expiredDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                            showToastRes(R.string.customer_expired);
                            return;
                        }
                    }

                    // Otherwise the list is replaced by just this customer, who is selected right
                    // away.
                    sdkCustomers = new ArrayList<>(1);
                    sdkCustomers.add(sdkCustomer);
                    searchAdapter = new SideCustomerSearchAdapter(getActivity(), sdkCustomers);
                    mainCustomerList.setAdapter(searchAdapter);
                    mainCustomerList.performItemClick(null, 0, 0);
                }
            }
        } else {
            hideLoading();
            // Without a Volley error the server's message is shown. A network error opens the
            // warning dialog when the fragment is resumed and shows a toast otherwise.
            if (apiRespondData.getVolleyError() == null) {
                showToast(apiRespondData.getAllErrorMessage());
            } else if (isResumed) {
                NetWarningDialog.newInstance().showInFragment(this);
            } else {
                showToastRes(R.string.net_error_warning);
            }

            if (apiRespondData.getTag().equals(tag + "searchCustomers")) {
                progressBar.setVisibility(View.GONE);
                customerIconIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The buffer is rebuilt from the current text before the character is added, so text typed on
     * the system keyboard is kept. For example, "12" plus '3' gives "123", with the cursor at the
     * end.
     */
    private void append(char number) {
        inputBuffer.delete(0, inputBuffer.length());
        inputBuffer.append(keywordTv.getText().toString());
        inputBuffer.append(number);
        keywordTv.setText(inputBuffer.toString());
        keywordTv.setSelection(keywordTv.length());

        clearIv.setVisibility(View.VISIBLE);

        keywordTv.setFocusableInTouchMode(false);
        keywordTv.clearFocus();
    }

    public void delete() {
        // Only the buffer is trimmed, and the text is then overwritten with it. An empty buffer
        // leaves the text empty and hides the clear icon.
        if (inputBuffer.length() > 0) {
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
        }
        keywordTv.setText(inputBuffer.toString());
        keywordTv.setSelection(keywordTv.length());
        if (inputBuffer.length() == 0) {
            clearIv.setVisibility(View.GONE);
        }


        keywordTv.setFocusableInTouchMode(false);
        keywordTv.clearFocus();
    }

    private void clearKeyword() {
        // The text is cleared only when the buffer holds something. Focus is dropped either way.
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
            keywordTv.setText("");
        }

        keywordTv.setFocusableInTouchMode(false);
        keywordTv.clearFocus();
    }

    public boolean shouldGoToDetail() {
        Log.d(tag, "isInputIng go2Detail = " + customerSelected + ", mainCustomerKeyboardLl.getVisibility() = " + mainCustomerKeyboardLl.getVisibility() + ", lastKeyword = " + lastKeyword);
        // True while nothing is selected and either the keypad is open or lastKeyword passes
        // isValidString.
        return !customerSelected && (mainCustomerKeyboardLl.getVisibility() == View.VISIBLE
                || StringUtils.isValidString(lastKeyword));
    }

    public boolean isCustomerSelected() {
        return customerSelected;
    }

    public boolean isKeyboardInputActive() {
        return !customerSelected && mainCustomerKeyboardLl.getVisibility() == View.VISIBLE;
    }

    /**
     * @param inputChar
     * @return 0:客户界面不接受处理，1:客户界面接受并处理有效字符，2该客户界面接受并终止处理
     */
    public int handleKeyChar(char inputChar) {
        // Input is only taken while the fragment is visible, the keypad is open and no customer is
        // selected. Any character other than '\n' is appended, not only digits.
        if (isVisible() && isKeyboardInputActive()) {
            if (inputChar == '\n') { //回车键
                performSearch();
                return 2;
            } else {
                append(inputChar);
                return 1;
            }
        }

        return 0;
    }

    public void showDisableView() {
        // The overlay only changes state when it is currently hidden. While it shows,
        // restartDetection and scheduleRestart will not restart the camera.
        if (disableV.getVisibility() == View.GONE) {
            disableV.setVisibility(View.VISIBLE);
            hidePreview();
        }
    }

    public void hideDisableView() {
        if (disableV.getVisibility() == View.VISIBLE) {
            disableV.setVisibility(View.GONE);
            scheduleRestart();
        }
    }

    public void scheduleRestart() {
        // The post runs on keywordTv's handler after 500 ms. The conditions are checked again when
        // it runs, because the fragment may have paused, started input or shown the overlay in the
        // meantime.
        keywordTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed && !shouldGoToDetail() && disableV.getVisibility() == View.GONE) {
                    restartDetection(false);
                }
            }
        }, 500);
    }
}
