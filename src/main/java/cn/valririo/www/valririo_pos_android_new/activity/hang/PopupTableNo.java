/*
 * Asks for a table number in a popup with a custom number keyboard and passes a non-blank entry to
 * an OnConfirmListener. onCreateView reads the starting "number" argument and binds the views. A
 * posted task then focuses the root and opens a NumberKeyboardPopup anchored to tableNoLl. The
 * entry is confirmed by the OK button, a hardware enter key on the text view, or a background tap
 * while the keyboard is closed; cancel, close and back only dismiss the popup.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.StringUtils;

/**
 * 桌号输入
 */

public class PopupTableNo extends BaseFragment {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.table_no_tv)
    TextView tableNoTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.table_no_ll)
    LinearLayout tableNoLl;

    /**
     * Created by the posted startup task or lazily on a tap of the text view, whichever runs
     * first.
     */
    private NumberKeyboardPopup keyboard;
    private String number;

    private OnConfirmListener confirmListener;

    public PopupTableNo() {
        animType = 1;
    }

    public void setResultCallback(OnConfirmListener callback) {
        confirmListener = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_table_no, container, false);
        ButterKnife.bind(this, rootView);
        // Arguments must be set before the popup is shown, since getArguments() is used without a
        // check; the value is replaced by the typed text on confirm.
        number = getArguments().getString("number");

        tableNoTv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 实体键盘的回车会触发此事件
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 160)) {
                    // Enter goes through the OK button, so the blank check and the callback live
                    // in one place.
                    okBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        // Deferred with post so the keyboard opens after the view is attached; the root takes
        // focus so that key events reach this popup.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                keyboard = new NumberKeyboardPopup(tableNoTv);
                keyboard.setAnchorView(tableNoLl);
                keyboard.setInputType(1);
                keyboard.show();
            }
        });

        LogUtil2.printLong("PopupRemark onCreateView");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.root_rl, R.id.cancel_btn, R.id.ok_btn, R.id.table_no_tv, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                number = tableNoTv.getText().toString();
                // Blank text shows a warning and keeps the popup open; otherwise the listener, if
                // set, gets the text before the popup closes.
                if (StringUtils.isBlank(number)) {
                    showToastRes(R.string.input_null);
                    return;
                } else if (confirmListener != null) {
                    confirmListener.onConfirm(number);
                }
                getActivity().onBackPressed();
                break;
            case R.id.root_rl:
                // While the keyboard is showing, a background tap acts as its enter key; otherwise
                // the tap confirms directly.
                if (keyboard != null && keyboard.isShown()) {
                    keyboard.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                } else {
                    onClick(okBtn);
                }
                break;
            case R.id.table_no_tv:
                // Builds the keyboard with the same anchor and input type as the startup task if
                // that task has not run yet; otherwise it rebinds the existing keyboard.
                if (keyboard == null) {
                    keyboard = new NumberKeyboardPopup(tableNoTv);
                    keyboard.setAnchorView(tableNoLl);
                    keyboard.setInputType(1);
                } else {
                    keyboard.bindInputView(tableNoTv);
                }
                keyboard.show();

                break;
            default: break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keyboard gets each hardware key first; back is handled here only when the keyboard
        // does not consume it.
        if (keyboard != null && keyboard.isShown()) {
            if (keyboard.handleKeyCode(keyCode)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public interface OnConfirmListener {
        void onConfirm(String number);
    }
}
