/*
 * Waits for a customer's payment code and returns it to the caller as the "code" extra with
 * RESULT_OK. The code can come from enter keys on the input field or from bus events that carry
 * scanned data or on-screen keyboard keys, and the scan-mode button opens a QR search fragment.
 * inputBuffer mirrors the field and is resynced from it before each keyboard edit. An
 * OnlinePayEvent instead finishes with result 1, close and back call cancelAndFinish, and every
 * finish refreshes the customer display.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.device.NullValueMapper;
import cn.valririo.www.hardware.display2.DisplayPanel;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.OnlinePayEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.SearchQrCodeFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.app.ValririoApp;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.SoundPlayer;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import com.squareup.otto.Subscribe;

public class WaitOnlinePayScannerActivity extends BaseActivity {
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.keyboard_ll)
    LinearLayout keyboardLl;
    @Bind(R.id.close_ll)
    LinearLayout closeLl;
    @Bind(R.id.root_rl)
    RelativeLayout rootRl;
    @Bind(R.id.scan_mode_ib)
    ImageButton scanModeIb;
    @Bind(R.id.camera_ll)
    LinearLayout cameraLl;

    private CheckoutKeyboardFragment keyboardFragment;
    /**
     * Working copy of the field's text for keyboard edits. The capacity of 10 only sizes the first
     * allocation and grows as needed.
     */
    private StringBuffer inputBuffer = new StringBuffer(10);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_online);
        ButterKnife.bind(this);

        registerBus();

        usesPosDevice = true;

        // The camera button appears only when logging is off and a camera exists, and the
        // printer-adapter check below may hide it again.
        if (!Defaults.enableLogging && KeyboardUtil.hasCamera()) {
            scanModeIb.setVisibility(View.VISIBLE);
        } else {
            scanModeIb.setVisibility(View.GONE);
        }

        keyboardFragment = new CheckoutKeyboardFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.keyboard_ll, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        inputEt.setText("");

        inputEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // Both down and up of an enter key are consumed, but only ACTION_DOWN submits,
                    // so one press submits once. The field is disabled while the code is handled
                    // and is re-enabled here only for blank input.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        inputEt.setEnabled(false);
                        String code = inputEt.getText().toString();

                        if (StringUtils.isBlank(code)) {
                            showShortToastById(R.string.input_null);
                            inputEt.setEnabled(true);
                        } else {
                            submitCode(code);
                        }

                        return true;
                    } else {
                        return true;
                    }
                }

                return false;
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening while the field keeps focus for hardware
        // key events.
        inputEt.setInputType(InputType.TYPE_NULL);
        inputEt.setEnabled(true);
        inputEt.requestFocus();

        // The camera view is embedded only for one specific company setting.
        if ("sunmiT1mini".equals(AppSettings.company)) {
            setupCameraView();
        }

        if (AppSettings.enableKitchenCopy) {
            SoundPlayer.playShort(this, "audio/show_pay_code.mp3");
        }

        // With any printer adapter other than NullValueMapper, the camera button is hidden
        // regardless of the earlier check, and a toast asks for the scanner instead.
        if (!(GlobalState.printerAdapter instanceof NullValueMapper)) {
            scanModeIb.setVisibility(View.GONE);
            showShortToastText("请使用扫描头扫描客户二维码");
        }

        LogUtil2.printLong("setViews");
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void submitCode(String barcode) {
        // Because of the trim, input of only spaces, such as "  ", gets a toast instead of being
        // returned. The buffer and the field are cleared in both cases.
        barcode = barcode.trim();
        LogUtil2.printLong("barcode=" + barcode);

        if (!barcode.equals("")) {
            Intent intent = new Intent();
            intent.putExtra("code", barcode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            showShortToastById(R.string.input_null);
        }

        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }

        inputEt.setText("");
    }

    /**
     * 将用户输入拼接在原来文本后面
     *
     * @param text 用户输入
     */
    public void appendInput(String text) {
        // Resyncing first keeps text that was set directly on the field from being overwritten.
        // For example, field "12" plus "3" gives "123" with the cursor at the end.
        syncBufferWithInput();

        inputBuffer.append(text);

        if (inputBuffer.length() > 0) {
            inputEt.setText(inputBuffer.toString());
            inputEt.setSelection(inputEt.length());
        }
    }

    /**
     * 删除末尾字符
     */
    public void deleteLastChar() {
        syncBufferWithInput();

        if (inputBuffer.length() > 0) {
            // "123" becomes "12", while a single "1" leaves the buffer empty and the field is set
            // to "".
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);

            if (inputBuffer.length() > 0) {
                inputEt.setText(inputBuffer.toString());
                inputEt.setSelection(inputEt.length());
            } else {
                inputEt.setText("");
            }
        }
    }

    /**
     * 清除输入的所有字符
     */
    public void clearInput() {
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }

        inputEt.setText("");
    }

    private void syncBufferWithInput() {
        inputBuffer.delete(0, inputBuffer.length());
        inputBuffer.append(inputEt.getText().toString());
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        int type = event.getType();
        final String data = event.getData();

        if (type == 0) {
            // Type 0 input is dropped while cardReaderStopped is set.
            if (cardReaderStopped) {
                return;
            }

            // 500毫秒内重复触发的输入忽略
            if (System.currentTimeMillis() - timestamp < 500L) {
                return;
            }

            // Only accepted events move timestamp. If one is accepted at t=1000, an event at 1300
            // is dropped (300 < 500) and one at 1600 passes.
            timestamp = System.currentTimeMillis();

            // Null, empty or already-shown data is skipped, so one code is not submitted twice.
            // Otto delivers on the posting thread, so the update and submit are moved onto the UI
            // thread.
            if (data != null && !data.equals("") && !inputEt.getText().toString().equals(data)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputEt.setText(data);
                        if (inputEt.length() > 0) {
                            inputEt.setSelection(inputEt.length());
                            submitCode(inputEt.getText().toString());
                        }
                    }
                });
            }
        } else if (type == 4) {
            // Type 4 data is a key label. DEL, ALL_DEL, OK and CAPS are commands, and any other
            // text is appended.
            LogUtil2.printLong("onDFKey data = " + data);
            if (data == null) {
                return;
            }

            if (data.equals("DEL")) {
                deleteLastChar();
            } else if (data.equals("ALL_DEL")) {
                clearInput();
            } else if (data.equals("OK")) {
                // OK submits only with more than 10 characters, so 11 is the shortest code
                // accepted this way.
                if (inputEt.length() > 10) {
                    submitCode(inputEt.getText().toString());
                } else {
                    showShortToastById(R.string.input_correct_code);
                }
            } else if (data.equals("CAPS")) {

            } else {
                appendInput(data);
            }
        }

        // Type 7 skips the throttle and the duplicate check and submits the data as it is.
        if (type == 7) {
            submitCode(data);
        }
    }

    @OnClick({R.id.scan_mode_ib, R.id.close_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_mode_ib:
                // When AppSettings.enableTakeoutCash is set, a toast appears instead of the camera
                // search.
                if (AppSettings.enableTakeoutCash) {
                    showShortToastById(R.string.face_detect_lock_camera);
                } else {
                    addFragment(SearchQrCodeFragment.newInstance(2));
                }
                break;
            case R.id.close_ll:
                cancelAndFinish();
                break;
        }
    }

    @Subscribe
    public void onOnlinePayEvent(OnlinePayEvent event) {
        // Result code 1 differs from RESULT_OK (-1), so the caller can tell this ending apart from
        // a returned code.
        setResult(1);
        finish();
    }

    private void setupCameraView() {
        DisplayPanel presentation = ValririoApp.hardwareManager.getDisplay();
        if (presentation != null) {
            // When showCameraInPanel is set, the view is created but its return value is dropped.
            // Otherwise the local container is cleared and receives the returned layout, unless it
            // is null.
            if (SettingsStore.showCameraInPanel()) {
                presentation.createView(this);
            } else {
                cameraLl.setVisibility(View.VISIBLE);
                cameraLl.removeAllViews();
                LinearLayout ll = presentation.createView(this);
                if (ll != null) {
                    cameraLl.addView(ll);
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to cancelAndFinish, the same as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // The display is refreshed after every finish, including the result paths in submitCode
        // and onOnlinePayEvent.
        if (PosApplication.hardwareManager.getDisplay() != null) {
            PosApplication.hardwareManager.getDisplay().refresh();
        }
    }
}
