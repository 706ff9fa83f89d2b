/*
 * Dialog-style fragment for typing a code by hand. onCreateView inflates the layout, binds views,
 * subscribes to the event bus and sets the initial view state. Confirming a non-empty entry passes
 * it to the OnInputListener given to newInstance, then closes the dialog through the activity's
 * back press. The camera button asks MainActivity to scan, and a matching result arriving through
 * onInputEvent fills the input field.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.squareup.otto.Subscribe;

/**
 * 扫码核销的手工输入弹框
 */

public class HeXiaoInputFragment extends BaseFragment {

    /**
     * May be null; the confirm path checks it before calling.
     */
    private OnInputListener callback;
    @Bind(R.id.camera_ib)
    ImageButton cameraIb;
    @Bind(R.id.input_et)
    EditText inputEt;

    public void setResultCallback(OnInputListener callback) {
        this.callback = callback;
    }

    public static HeXiaoInputFragment newInstance(HeXiaoInputFragment.OnInputListener callback) {
        HeXiaoInputFragment heXiaoInputFragment = new HeXiaoInputFragment();
        heXiaoInputFragment.setResultCallback(callback);
        return heXiaoInputFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_hexiao_code_input, container, false);
        ButterKnife.bind(this, rootView);

        // Registering lets the bus deliver InputEvent to onInputEvent, which is how a camera scan
        // gets back into the field.
        registerBus();

        setupViews();

        return rootView;
    }

    private void setupViews() {
        // The camera button shows only when logging is off and a camera is present; otherwise it
        // is removed from the layout.
        if (!Defaults.enableLogging && KeyboardUtil.hasCamera()) {
            cameraIb.setVisibility(View.VISIBLE);
        } else {
            cameraIb.setVisibility(View.GONE);
        }
        inputEt.requestFocus();
        inputEt.setSelection(0);
    }

    @Override
    public void onDestroyView() {
        // The keyboard must be hidden before unbind, because unbind sets inputEt to null.
        KeyboardUtil.hideKeyboard(inputEt);

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.close_ib, R.id.search_clear_ib, R.id.confirm_btn, R.id.camera_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:// 关闭按钮
                getActivity().onBackPressed();
                break;

            case R.id.camera_ib:// 摄像头按钮
                ((MainActivity) getActivity()).showQrCode(5);
                break;

            case R.id.search_clear_ib:// 清除按钮
                inputEt.setText("");
                break;

            case R.id.confirm_btn://确认按钮
                String input = inputEt.getText().toString();
                // Empty input keeps the dialog open and shows a toast; any other text goes to the
                // callback, then the dialog closes.
                if (TextUtils.isEmpty(input)) {
                    showToast(ViewUtils.getString(R.string.input_first));
                } else {
                    if (callback != null) {
                        callback.onInput(input);
                    }
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        int barcodeType = event.getType();
        int functionType = event.getResultType();
        String barcode = event.getData();

        switch (barcodeType) {
            case 7: {
                // Type 7 events are ignored while the fragment is hidden, and only result type 5
                // writes the scanned data into the field.
                if (!isVisible()) return;
                if (functionType == 5) {
                    inputEt.setText(barcode);
                }
            }
        }
    }

    //输入回调
    public interface OnInputListener {
        void onInput(String input);
    }
}
