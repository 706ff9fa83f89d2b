/*
 * Runs a code verification screen. A camera barcode scan and a hand-typed keyword both end in
 * openDetail, which opens the detail fragment for the selected tab, web order or tuangou. The
 * scanner decodes one code at a time: after a result the preview is paused, a detail fragment's
 * result callback resumes it, and ScanResumeHandler re-arms decoding after a delay. The keypad
 * writes into keywordEt through keywordBuffer, and the field stays at TYPE_NULL until the system
 * keyboard button restores its input type. The chosen tab is kept in SettingsStore, and
 * detailOpening lets only one detail open at a time.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.view.SoftKeyboardStateHelper;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements TorchListener so the barcode view can report torch changes, but both callbacks are
 * empty; the torch label follows torchOn instead.
 */
public class VerificationFragment extends BaseFragment implements DecoratedBarcodeView.TorchListener {
    @Bind(R.id.change_camera_ll)
    LinearLayout changeCameraLl;
    @Bind(R.id.light_tv)
    TextView lightTv;
    @Bind(R.id.barcodeView)
    CompoundBarcodeView barcodeView;

    /**
     * The torch state this fragment last requested. It starts off and changes only in the light_tv
     * branch of onViewClicked.
     */
    private boolean torchOn = false;

    /**
     * Created only when at least one camera is found, so the lifecycle forwarding null-checks it.
     */
    private CaptureManager captureManager;
    private BeepManager beepManager;
    /**
     * Set once in onCreateView. startCamera calls KeyboardUtil.getCameraCount again instead of
     * reading this field.
     */
    private int cameraCount = 0;

    @Bind(R.id.web_order_tv)
    TextView webOrderTv;
    @Bind(R.id.tuangou_tv)
    TextView tuangouTv;
    @Bind(R.id.hand_input_tv)
    TextView handInputTv;
    @Bind(R.id.scan_ll)
    LinearLayout scanLl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.scan_iv)
    ImageView scanIv;
    @Bind(R.id.system_keyboard_btn)
    Button systemKeyboardBtn;
    @Bind(R.id.system_keyboard_ll)
    LinearLayout systemKeyboardLl;
    @Bind(R.id.num_1)
    Button num1;
    @Bind(R.id.num_4)
    Button num4;
    @Bind(R.id.num_7)
    Button num7;
    @Bind(R.id.num_00)
    Button num00;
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
    @Bind(R.id.num_dot)
    Button numDot;
    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.hand_input_ll)
    LinearLayout handInputLl;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.close_tv)
    TextView closeTv;
    @Bind(R.id.no_camera_tv)
    TextView noCameraTv;
    @Bind(R.id.qr_ll)
    LinearLayout qrLL;
    @Bind(R.id.help_tv)
    TextView helpTv;

    /**
     * The field's input type from the layout, captured in onCreateView before it is replaced by
     * TYPE_NULL. system_keyboard_btn puts it back.
     */
    private int originalInputType = InputType.TYPE_NULL;

    /**
     * Scratch copy of the field's text. Each keypad edit reloads it from keywordEt first, so text
     * typed with the system keyboard is kept. The capacity of 32 is only a starting size.
     */
    private StringBuilder keywordBuffer = new StringBuilder(32);

    /**
     * Created in onCreateView; resumeScanDelayed posts nothing while it is still null.
     */
    private ScanResumeHandler scanHandler;

    // Re-arms the barcode decoder when the delayed message arrives
    protected class ScanResumeHandler extends Handler {
        /**
         * Weak reference to the fragment; once it is cleared, handleMessage drops the message.
         */
        protected final WeakReference<BaseFragment> fragmentRef;

        public ScanResumeHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }

            // 98765 is the code that resumeScanDelayed sends; any other message is ignored.
            if (msg.what == 98765) {
                // Re-arms decoding only while the fragment is attached and visible and its views
                // are still bound. A delayed message that arrives after unbind or while the
                // fragment is hidden does nothing.
                if(isAdded() && isVisible())   {
                    if (barcodeView != null){
                        barcodeView.decodeSingle(barcodeCallback);
                    }
                }
            }
        }
    }

    /**
     * Returns a fragment with an empty argument bundle; this class reads nothing from it.
     */
    public static VerificationFragment newInstance() {
        VerificationFragment fragment = new VerificationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is a BaseFragment field. Binding must come after inflation because the binder
        // looks up every view inside it.
        rootView = inflater.inflate(R.layout.fragment_verification, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // Beeping is enabled here, and barcodeResult plays the beep on each accepted scan.
        beepManager = new BeepManager(getActivity());
        beepManager.setBeepEnabled(true);
        scanHandler = new ScanResumeHandler(this);

        if (KeyboardUtil.hasFlashLight()) {
            lightTv.setVisibility(View.VISIBLE);
        } else {
            lightTv.setVisibility(View.GONE);
        }

        // Example: one camera hides the switch button but still starts the scanner; two or more
        // cameras show the switch; zero hides the torch and shows noCameraTv instead.
        cameraCount = KeyboardUtil.getCameraCount();
        LogUtil2.printLong("jcs---->" + cameraCount);
        if (cameraCount > 1 ){
            changeCameraLl.setVisibility(View.VISIBLE);
        }else {
            changeCameraLl.setVisibility(View.GONE);
        }

        if (cameraCount > 0){
            noCameraTv.setVisibility(View.GONE);
            barcodeView.setTorchListener(this);
            // decodeSingle arms the callback for a single result. After a code is read, decoding
            // stays off until ScanResumeHandler calls decodeSingle again.
            barcodeView.decodeSingle(barcodeCallback);
            captureManager = new CaptureManager(getActivity(), barcodeView);
            // startCamera is posted to the view's queue, so it runs only after onCreateView has
            // returned and the barcode view is in place.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    startCamera();
                }
            });
        }else {
            lightTv.setVisibility(View.GONE);
            noCameraTv.setVisibility(View.VISIBLE);
        }
        // Clears the status text that the scanner view shows over the preview.
        barcodeView.setStatusText("");

        // Restores the last tab saved in SettingsStore: 0 selects web order and any other value
        // selects tuangou.
        updateTabState(SettingsStore.getVerificationType());

        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on the key-down event of Enter, numpad Enter or D-pad center, so one
                // press submits once. Returning true consumes the event; every other key falls
                // through to the field's default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    keywordEt.requestFocus();
                    submitKeyword();
                    return true;
                }
                return false;
            }
        });

        // The layout's input type must be read before it is overwritten; otherwise
        // system_keyboard_btn would restore TYPE_NULL.
        originalInputType = keywordEt.getInputType();
        // TYPE_NULL stops the soft keyboard from appearing when the field gains focus, which
        // leaves the on-screen keypad as the default input.
        keywordEt.setInputType(InputType.TYPE_NULL);

        // Watches the activity's decor view for the soft keyboard opening and closing. Only the
        // close event changes any state.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(getActivity().getWindow().getDecorView());
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                LogUtil2.printLong("onSoftKeyboardOpened keyboardHeightInPx = " + keyboardHeightInPx);
            }

            @Override
            public void onSoftKeyboardFoucusChanged(View o, View n) {
                LogUtil2.printLong("onSoftKeyboardFoucusChanged");

            }

            @Override
            public void onSoftKeyboardClosed() {
                LogUtil2.printLong("onSoftKeyboardClosed");
                // When the soft keyboard closes, the field drops back to TYPE_NULL so it stays
                // keyboard-less until the button is pressed again. This happens only while
                // isResumed holds and the view is still bound.
                if (isResumed && keywordEt != null) {
                    keywordEt.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls every bound view, so callbacks that outlive the view must null-check
        // them.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * With more than one camera, forces camera id 0 before resuming, and pauses an active preview
     * first so the new settings apply on the next resume. With a single camera the current
     * settings are used as they are.
     */
    private void startCamera(){
        if (KeyboardUtil.getCameraCount() > 1 ){
            CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0);
            }

            if (barcodeView.getBarcodeView().isPreviewActive()) {
                barcodeView.pause();
            }
            barcodeView.getBarcodeView().setCameraSettings(settings);
        }
        barcodeView.resume();
    }

    /**
     * Toggles between camera ids 0 and 1: id 0 becomes 1, and any other id becomes 0. The preview
     * is paused before the settings change and resumed afterwards, which reopens the camera with
     * the new id.
     */
    private void switchCamera() {
        CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
        if (barcodeView.getBarcodeView().isPreviewActive()) {
            barcodeView.pause();
        }

        LogUtil2.printLong("switchCamera settings.getRequestedCameraId() = " + settings.getRequestedCameraId());
        if (settings.getRequestedCameraId() == 0) {
            settings.setRequestedCameraId(1);
        } else {
            settings.setRequestedCameraId(0);
        }

        barcodeView.getBarcodeView().setCameraSettings(settings);
        barcodeView.resume();
    }

    /**
     * Forwards the lifecycle to the CaptureManager. The manager exists only when a camera was
     * found; without one, these calls do nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (captureManager != null) {
            captureManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureManager != null) {
            captureManager.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (captureManager != null) {
            captureManager.onDestroy();
        }
    }

    /**
     * Reloads the buffer from the field, so every edit starts from the text currently on screen.
     */
    private void syncKeywordBuffer() {
        keywordBuffer.delete(0, keywordBuffer.length());
        keywordBuffer.append(keywordEt.getText().toString());
    }

    /**
     * Example: with the field holding "12", num_00 gives "1200" and the cursor moves to index 4,
     * the end of the text.
     */
    private void append(String string) {
        syncKeywordBuffer();
        keywordBuffer.append(string);
        String k = keywordBuffer.toString();
        LogUtil2.printLong("keyword = " + k);
        keywordEt.setText(k);
        keywordEt.setSelection(k.length());
    }

    /**
     * Example: "120" becomes "12". On empty text nothing is removed, and the field is simply set
     * to empty again.
     */
    private void delete() {
        syncKeywordBuffer();
        if (keywordBuffer.length() > 0) {
            keywordBuffer.deleteCharAt(keywordBuffer.length() - 1);
        }
        String k = keywordBuffer.toString();
        LogUtil2.printLong("keyword = " + k);
        keywordEt.setText(k);
        keywordEt.setSelection(k.length());
    }

    /**
     * Empties both the buffer and the field, refocuses the field and hides the soft keyboard. It
     * runs after every submit and when a detail fragment reports back.
     */
    private void clearKeyword() {
        if (keywordBuffer.length() > 0) {
            keywordBuffer.delete(0, keywordBuffer.length());
        }
        keywordEt.setText("");
        keywordEt.requestFocus();

        KeyboardUtil.hideKeyboard(keywordEt);
    }

    @OnClick({R.id.change_camera_ll, R.id.light_tv, R.id.tuangou_tv, R.id.close_tv, R.id.web_order_tv, R.id.hand_input_tv, R.id.clear_iv, R.id.scan_iv
            , R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_0, R.id.num_dot, R.id.num_00, R.id.num_del, R.id.ok_btn, R.id.system_keyboard_btn
    , R.id.help_tv})
    public void onViewClicked(View view) {
        // The two tab ids, web_order_tv and tuangou_tv, have no case of their own; they reach
        // default and go to selectTab.
        switch (view.getId()) {
            // Toggles the torch and keeps torchOn, the selected state and the label in step. The
            // label names what the next tap will do.
            case R.id.light_tv: {
                if (torchOn) {
                    barcodeView.setTorchOff();
                    torchOn = false;
                    lightTv.setSelected(false);
                    lightTv.setText(getString(R.string.torch_on));
                } else {
                    barcodeView.setTorchOn();
                    torchOn = true;
                    lightTv.setSelected(true);
                    lightTv.setText(getString(R.string.torch_off));
                }
                break;
            }
            case R.id.change_camera_ll:
                switchCamera();
                break;
            case R.id.clear_iv:
                clearKeyword();
                break;
            case R.id.scan_iv:
                handInputLl.setVisibility(View.GONE);
                scanLl.setVisibility(View.VISIBLE);

                // Showing the scan pane resumes the camera preview that hand_input_tv paused.
                barcodeView.resume();

                break;
            case R.id.hand_input_tv:
                handInputLl.setVisibility(View.VISIBLE);
                scanLl.setVisibility(View.GONE);

                // Pauses the preview only if it is running, so the camera is not left previewing
                // behind the typing pane.
                if (barcodeView.getBarcodeView().isPreviewActive()) {
                    barcodeView.pause();
                }
                break;
            case R.id.close_tv:
                getActivity().onBackPressed();
                break;
            case R.id.num_1:
                append("1");
                break;
            case R.id.num_2:
                append("2");
                break;
            case R.id.num_3:
                append("3");
                break;
            case R.id.num_4:
                append("4");
                break;
            case R.id.num_5:
                append("5");
                break;
            case R.id.num_6:
                append("6");
                break;
            case R.id.num_7:
                append("7");
                break;
            case R.id.num_8:
                append("8");
                break;
            case R.id.num_9:
                append("9");
                break;
            case R.id.num_0:
                append("0");
                break;
            case R.id.num_00:
                append("00");
                break;
            case R.id.num_dot:
                append(".");
                break;
            case R.id.num_del:
                delete();
                break;
            case R.id.ok_btn:
                submitKeyword();
                break;
            case R.id.system_keyboard_btn:
                // Restores the layout's input type so the system keyboard can type into the field,
                // and selects the existing text so new typing replaces it. The keyboard close
                // listener in onCreateView sets TYPE_NULL again.
                keywordEt.setInputType(originalInputType);
                keywordEt.selectAll();
                KeyboardUtil.showKeyboard(keywordEt);
                break;
            case R.id.help_tv:
                showSettings();
                break;
            default:
                selectTab(view.getId());
                break;
        }
    }

    /**
     * Set by openDetail and cleared only by a detail fragment's result callback. While it is true,
     * further scans and submits open nothing.
     */
    private boolean detailOpening = false;

    private void submitKeyword() {
        String keyword = keywordEt.getText().toString();
        // Removes single and double quotes and line breaks before the empty check, so input made
        // only of those characters counts as empty. Example: 12'3 followed by a newline becomes
        // 123.
        keyword = keyword.replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "");
        if (TextUtils.isEmpty(keyword)) {
            clearKeyword();
        } else {
            // The field is cleared after openDetail in every case, including when openDetail
            // ignored the keyword because a detail was already open.
            openDetail(keyword);
            clearKeyword();
        }
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A result that KeyboardUtil.isFastClick flags is dropped without a beep, and decoding
            // is re-armed 500 ms later through scanHandler.
            if (KeyboardUtil.isFastClick()) {
                resumeScanDelayed(500);
                return;
            }

            beepManager.playBeepSoundAndVibrate();
            // The preview is paused before the detail opens, so no new frames run while the detail
            // is shown; the detail's result callback resumes it.
            if (barcodeView.getBarcodeView().isPreviewActive()) {
                barcodeView.pause();
            }

            String keyword = result.getText();
            LogUtil2.printLong("BarcodeCallback keyword = " + keyword);
            // An empty decoded text opens nothing.
            if (!TextUtils.isEmpty(keyword)) {
                openDetail(keyword);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }

    };

    /**
     * The selected tab decides which detail fragment receives the keyword. Each detail's callback
     * clears detailOpening, empties the field and resumes the preview, whatever resultCode it
     * reports.
     */
    private void openDetail(String keyword) {
        // Stops a second scan or submit from opening another detail while one is already shown.
        if (detailOpening) {
            return;
        }

        detailOpening = true;

        // updateTabState sets both tabs' selected states together, so when it has run exactly one
        // branch applies.
        if (webOrderTv.isSelected()) {
            WebOrderVerificationDetailFragment fragment = WebOrderVerificationDetailFragment.newInstance(keyword);
            fragment.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    detailOpening = false;
                    clearKeyword();
                    barcodeView.resume();
                }
            });
            ((MainActivity) getActivity()).addFragment(fragment);
        } else if (tuangouTv.isSelected()) {
            TuanGouVerificationDetailFragment fragment = TuanGouVerificationDetailFragment.newInstance(keyword);
            fragment.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    detailOpening = false;
                    clearKeyword();
                    barcodeView.resume();
                }
            });
            ((MainActivity) getActivity()).addFragment(fragment);
        }
    }

    /**
     * Posts the code that ScanResumeHandler listens for, after delay milliseconds. It does nothing
     * before onCreateView has created the handler.
     */
    public void resumeScanDelayed(int delay) {
        if (scanHandler != null) {
            scanHandler.sendEmptyMessageDelayed(98765, delay);
        }
    }

    /**
     * Otto delivers each ProductSelectedEvent here, and the fragment answers by re-arming decoding
     * after 500 ms.
     */
    @Subscribe
    public void onProductSelected(ProductSelectedEvent event) {
        resumeScanDelayed(500);
    }

    /**
     * Saves the tab in SettingsStore before refreshing the views, so the choice carries over to
     * the next onCreateView. Any id other than the two tabs changes nothing.
     */
    private void selectTab(int id) {
        switch (id) {
            case R.id.web_order_tv:
                SettingsStore.setVerificationType(0);
                updateTabState(0);
                break;
            case R.id.tuangou_tv:
                SettingsStore.setVerificationType(1);
                updateTabState(1);
                break;
        }
    }

    /**
     * Tab 0 selects web order and every other value selects tuangou. The selected tab gets pp_blue
     * text and the other gets hexiao_tv_color.
     */
    private void updateTabState(int tab) {
        if (tab == 0) {
            webOrderTv.setSelected(true);
            tuangouTv.setSelected(false);
            webOrderTv.setTextColor(getResources().getColor(R.color.pp_blue));
            tuangouTv.setTextColor(getResources().getColor(R.color.hexiao_tv_color));
        } else {
            webOrderTv.setSelected(false);
            tuangouTv.setSelected(true);
            webOrderTv.setTextColor(getResources().getColor(R.color.hexiao_tv_color));
            tuangouTv.setTextColor(getResources().getColor(R.color.pp_blue));
        }
    }

    /**
     * Shows the settings dialog over this fragment. Its callback only logs which button closed it
     * and changes no state here.
     */
    private void showSettings() {
        VerificationSettingFragment fragment = VerificationSettingFragment.newInstance();
        fragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                LogUtil2.logError("chl", "NegativeClick");
            }

            @Override
            public void onResult(Intent data) {
                LogUtil2.logError("chl", "PositiveClick");

            }

            @Override
            public void onSkipCancel() {
                LogUtil2.logError("chl", "closeClick");
            }
        });

        fragment.showInFragment(this);
    }

    /**
     * Left empty: torchOn and the light_tv label are updated in onViewClicked, not from these
     * notifications.
     */
    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }
}
