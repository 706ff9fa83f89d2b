/*
 * Turns on-screen keypad taps and hardware key codes into InputEvent objects of type 4, whose data
 * is a key string such as a digit, ".", "DEL", "OK" or "REMARK", and posts them on the shared
 * event bus. Holding the delete key posts "ALL_DEL" instead. lockKeyboard disables every key
 * except OK, which it relabels, and enableKeyboard undoes this. The keyboardLocked flag mirrors
 * that state for hardware keys, which the disabled buttons cannot block. The view fields are
 * usable only between onCreateView and onDestroyView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

public class CheckoutKeyboardFragment extends BaseFragment {

    @Bind(R.id.num_1)
    Button num1;
    @Bind(R.id.num_2)
    Button num2;
    @Bind(R.id.num_3)
    Button num3;
    @Bind(R.id.num_4)
    Button num4;
    @Bind(R.id.num_5)
    Button num5;
    @Bind(R.id.num_6)
    Button num6;
    @Bind(R.id.num_7)
    Button num7;
    @Bind(R.id.num_8)
    Button num8;
    @Bind(R.id.num_9)
    Button num9;
    @Bind(R.id.num_00)
    Button num00;
    @Bind(R.id.num_0)
    Button num0;
    @Bind(R.id.num_dot)
    Button numDot;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.num_50)
    Button num50;
    @Bind(R.id.num_100)
    Button num100;
    @Bind(R.id.num_200)
    Button num200;
    @Bind(R.id.keyboard_bg_ll)
    LinearLayout keyboardBg;
    @Bind(R.id.num_pad_ll)
    LinearLayout numPadLl;
    @Bind(R.id.remark_btn)
    Button remarkBtn;

    /**
     * Set by lockKeyboard and cleared by enableKeyboard. Only handleKeyCode reads it; on-screen
     * keys are blocked by setEnabled instead.
     */
    private boolean keyboardLocked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_keyborad, container, false);
        ButterKnife.bind(this, rootView);

        // Returning true consumes the long press, so releasing the key does not also fire a normal
        // click that would send "DEL" after "ALL_DEL".
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(4);
                inputEvent.setData("ALL_DEL");
                BusProvider.getInstance().post(inputEvent);
                return true;
            }
        });

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view, so lockKeyboard, enableKeyboard and enableOkButton must not run
        // after this point.
        ButterKnife.unbind(this);
    }

    /**
     * Disables the whole pad while keeping OK usable, unless disableOk is true. For example,
     * lockKeyboard(false) leaves OK enabled, activated and labelled key_finish, while
     * lockKeyboard(true) shows the same label on a disabled button.
     */
    public void lockKeyboard(boolean disableOk) {
        keyboardLocked = true;

        keyboardBg.setEnabled(false);
        numPadLl.setEnabled(false);

        num1.setEnabled(false);
        num4.setEnabled(false);
        num7.setEnabled(false);
        num00.setEnabled(false);

        num2.setEnabled(false);
        num5.setEnabled(false);
        num8.setEnabled(false);
        num0.setEnabled(false);

        num3.setEnabled(false);
        num6.setEnabled(false);
        num9.setEnabled(false);
        numDot.setEnabled(false);

        numDel.setEnabled(false);
        num50.setEnabled(false);
        num100.setEnabled(false);
        num200.setEnabled(false);
        remarkBtn.setEnabled(false);

        // Of all the keys, only delete is dimmed; the other keys change only their enabled state.
        numDel.setAlpha(0.3f);

        // The activated state marks OK as the finishing action, and enableKeyboard resets it to
        // false.
        okBtn.setActivated(true);
        okBtn.setText(R.string.key_finish);
        if (disableOk) {
            okBtn.setEnabled(false);
        }
    }

    /**
     * Reverses lockKeyboard. It always re-enables OK, even when lockKeyboard(true) had disabled
     * it, and it clears the flag last.
     */
    public void enableKeyboard() {
        num50.setEnabled(true);
        num100.setEnabled(true);
        num200.setEnabled(true);
        remarkBtn.setEnabled(true);

        keyboardBg.setEnabled(true);
        numPadLl.setEnabled(true);

        num1.setEnabled(true);
        num4.setEnabled(true);
        num7.setEnabled(true);
        num00.setEnabled(true);

        num2.setEnabled(true);
        num5.setEnabled(true);
        num8.setEnabled(true);
        num0.setEnabled(true);

        num3.setEnabled(true);
        num6.setEnabled(true);
        num9.setEnabled(true);
        numDot.setEnabled(true);

        numDel.setEnabled(true);
        numDel.setAlpha(1f);

        okBtn.setActivated(false);
        okBtn.setText(R.string.key_confirm);

        okBtn.setEnabled(true);
        keyboardLocked = false;
    }

    /**
     * Re-enables OK after a lockKeyboard(true) call without unlocking the other keys or clearing
     * keyboardLocked.
     */
    public void enableOkButton() {
        // The call is dropped while the fragment is not active, leaving OK as it was.
        if (isFragmentActive()) {
            okBtn.setEnabled(true);
        }
    }

    /**
     * Every key, whether tapped or typed, goes out through this method as a new InputEvent of type
     * 4 on the singleton bus. Subscribers can tell keys apart only by the data string.
     */
    private void sendKey(String key) {
        InputEvent keyEvent = new InputEvent();
        keyEvent.setType(4);
        keyEvent.setData(key);
        BusProvider.getInstance().post(keyEvent);
    }

    /**
     * Maps each bound view id to its key string. The annotation lists the same eighteen ids that
     * have click listeners, and any other id falls through the switch without posting.
     */
    @OnClick({R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_100, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_50, R.id.num_7, R.id.num_8,
            R.id.num_9, R.id.num_200, R.id.num_0, R.id.num_00, R.id.num_dot, R.id.remark_btn, R.id.ok_btn, R.id.num_del})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remark_btn:
                sendKey("REMARK");
                break;
            case R.id.ok_btn:
                sendKey("OK");
                break;
            case R.id.num_100:
                sendKey("100");
                break;
            case R.id.num_50:
                sendKey("50");
                break;
            case R.id.num_200:
                sendKey("200");
                break;
            case R.id.num_1:
                sendKey("1");
                break;
            case R.id.num_2:
                sendKey("2");
                break;
            case R.id.num_3:
                sendKey("3");
                break;
            case R.id.num_4:
                sendKey("4");
                break;
            case R.id.num_5:
                sendKey("5");
                break;
            case R.id.num_6:
                sendKey("6");
                break;
            case R.id.num_7:
                sendKey("7");
                break;
            case R.id.num_8:
                sendKey("8");
                break;
            case R.id.num_9:
                sendKey("9");
                break;
            case R.id.num_0:
                sendKey("0");
                break;
            case R.id.num_00:
                sendKey("00");
                break;
            case R.id.num_dot:
                sendKey(".");
                break;
            case R.id.num_del:
                sendKey("DEL");
                break;
        }
    }

    /**
     * Returns true when the key code was handled. While the keypad is locked it returns false
     * without posting, so even Enter cannot send "OK" then. Hardware keys can reach only digits,
     * ".", "DEL" and "OK".
     */
    public boolean handleKeyCode(int keyCode) {
        if (keyboardLocked) {
            return false;
        }
        // The digit key codes are contiguous, so subtracting KEYCODE_0 gives the digit. For
        // example, KEYCODE_7 minus KEYCODE_0 is 7, and concatenating it with "" sends "7".
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            sendKey((keyCode - KeyEvent.KEYCODE_0) + "");
            return true;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) { // 小键盘
            // The numeric keypad has its own contiguous range. For example, KEYCODE_NUMPAD_3 minus
            // KEYCODE_NUMPAD_0 is 3.
            sendKey((keyCode - KeyEvent.KEYCODE_NUMPAD_0) + "");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
            sendKey(".");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MINUS
                || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            // minus keys are consumed without sending input
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // KEYCODE_DEL is the backspace key, so it maps to a single delete rather than
            // "ALL_DEL".
            sendKey("DEL");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            sendKey("OK");
            return true;
        }

        // Unmatched codes return false so the caller can handle them elsewhere.
        return false;
    }
}
