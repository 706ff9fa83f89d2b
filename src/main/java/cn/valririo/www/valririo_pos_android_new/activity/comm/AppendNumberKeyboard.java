/*
 * Fragment providing an on-screen numeric keypad that edits the text of whichever TextView was
 * last passed to attachInput. Key taps reach onClick through the binder and hardware keys reach
 * handleKeyCode; both feed append, delete and clearInput. Those methods keep inputBuffer and the
 * view's text in step, and append and delete report changes to the InputListener. The OK, remove
 * and reset keys end input through the ResultListener instead, with an Intent whose actionType
 * extra tells them apart. attachInput must come before any key press, since edits write to
 * inputView, and setInputType must come before onCreateView to affect which keys are shown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

/**
 * @Description 通用数字键盘
 */
public class AppendNumberKeyboard extends BaseFragment {

    @Bind(R.id.num_1)
    Button num1;
    @Bind(R.id.num_4)
    Button num4;
    @Bind(R.id.num_7)
    Button num7;
    @Bind(R.id.num_dot)
    Button numDot;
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
    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.num_ok)
    Button numOk;
    @Bind(R.id.num_remove)
    Button numRemove;
    @Bind(R.id.remove_dv)
    View removeDv;
    @Bind(R.id.num_reset)
    Button numReset;
    @Bind(R.id.reset_dv)
    View resetDv;
    private InputListener inputListener;
    private ResultListener resultListener;
    /**
     * Mirrors inputView's text; each edit changes the buffer first, then copies it into the view.
     */
    private StringBuffer inputBuffer = new StringBuffer(16);
    private TextView inputView;
    /**
     * Read from the attached view; -1 means no limit.
     */
    private int maxLength;
    /**
     * While true, the next key clears the attached text first, so the first keystroke after
     * attachInput replaces the old value instead of extending it.
     */
    private boolean replaceOnInput = true;
    /**
     * 0 accepts a decimal point from both the keypad and a hardware key, 1 rejects it everywhere,
     * and other values accept it from the keypad only; 3 and 4 also change which keys onCreateView
     * shows.
     */
    private int inputType = 0;

    public void setResultCallback(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Resyncs the buffer with the view's current text and its length limit, so each field keeps
     * its own value when the keypad moves between fields. Example: attaching a field showing 25
     * fills the buffer with 25, and pressing 3 then shows 3, not 253.
     */
    public void attachInput(TextView inputView) {
        this.inputView = inputView;
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        inputBuffer.append(inputView.getText().toString());
        maxLength = ViewUtils.getMaxLength(inputView);
        replaceOnInput = true;

        inputView.requestFocus();
        inputView.setSelected(true);
        inputView.setHighlightColor(ViewUtils.getColor(R.color.selected_bg));
    }

    public static final AppendNumberKeyboard newInstance() {
        AppendNumberKeyboard fragment = new AppendNumberKeyboard();

        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.append_number_keyboard, container, false);
        ButterKnife.bind(this, rootView);

        // Reset is shown only for inputType 3 when AppSettings.industryIndex is not 1.
        // inputType 4 also hides the remove key.
        if (inputType == 3
                && AppSettings.industryIndex != 1) {
            numReset.setVisibility(View.VISIBLE);
            resetDv.setVisibility(View.VISIBLE);
        } else {
            numReset.setVisibility(View.GONE);
            resetDv.setVisibility(View.GONE);

            if (inputType == 4) {
                numRemove.setVisibility(View.GONE);
                removeDv.setVisibility(View.GONE);
            }
        }

        // A long press on delete empties the field at once; unlike delete, this does not notify
        // the InputListener.
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearInput();
                return true;
            }
        });

        return rootView;
    }

    /**
     * Example with maxLength 4 and buffer 12.5: a digit is refused because the length already
     * equals 4, and a second dot would be refused even with room left.
     */
    private void append(char c) {
        if (replaceOnInput) {
            clearInput();
            replaceOnInput = false;
        }

        LogUtil2.printLong("inputType = " + inputType);
        LogUtil2.printLong("append c = " + c);

        // 类型1或已有小数点时不再接受小数点
        if ((inputType == 1 || inputBuffer.indexOf(".") > -1) && c == '.') {
            return;
        }

        LogUtil2.printLong("maxLen = " + maxLength);
        // Characters past maxLength are dropped silently, with no callback.
        if (maxLength == -1 || maxLength > inputBuffer.length()) {
            inputBuffer.append(c);
            inputView.setText(inputBuffer.toString());
            if (inputListener != null) {
                inputView.setSelected(true);
                // The listener gets the whole new text, not just the added character.
                inputListener.onInputChanged(inputBuffer.toString());
            }
        }
    }

    /**
     * The first delete after attachInput clears the whole value instead of one character, and the
     * listener is told even if there was nothing to clear; later presses remove the last character
     * and do nothing on an empty buffer.
     */
    public void delete() {
        if (replaceOnInput) {
            clearInput();
            replaceOnInput = false;
            if (inputListener != null) {
                inputListener.onInputChanged(inputBuffer.toString());
            }
        } else {
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                inputView.setText(inputBuffer.toString());
                if (inputListener != null) {
                    inputListener.onInputChanged(inputBuffer.toString());
                }
            }
        }
    }

    /**
     * Does nothing when the buffer is already empty, so the view's selected state is only reset
     * when there was text; it never calls the InputListener.
     */
    private void clearInput() {
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
            inputView.setText("");
            inputView.setSelected(false);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @OnClick({R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8
            , R.id.num_9, R.id.num_del, R.id.num_dot, R.id.num_ok, R.id.num_remove, R.id.num_reset})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_0:
                append('0');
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
            case R.id.num_del:
                delete();
                break;
            case R.id.num_dot:
                append('.');
                break;
            case R.id.num_ok:
                // OK reports a null Intent, while the remove and reset keys send an Intent with
                // actionType -1 and 1.
                if (resultListener != null) {
                    resultListener.onResult(null);
                }
                break;
            case R.id.num_remove:
                LogUtil2.printLong("num_remove");
                if (resultListener != null) {
                    Intent intent = new Intent();
                    intent.putExtra("actionType", -1);
                    resultListener.onResult(intent);
                    LogUtil2.printLong("num_remove 111");
                }
                break;
            case R.id.num_reset:
                LogUtil2.printLong("num_reset");
                // Reset goes through append, so the listener sees 1, 10 and 100 in turn and
                // maxLength still applies before actionType 1 is reported.
                clearInput();
                append('1');
                append('0');
                append('0');
                if (resultListener != null) {
                    Intent intent = new Intent();
                    intent.putExtra("actionType", 1);
                    resultListener.onResult(intent);
                    LogUtil2.printLong("num_reset 111");
                }
                break;
        }
    }

    /**
     * Maps hardware keys onto the keypad and returns true when the key was consumed, so the caller
     * can skip its own handling. Digits convert by offset: KEYCODE_7 gives '0' + 7, which is '7'.
     * A period is consumed in every mode but only typed when inputType is 0, and the enter keys
     * act like tapping OK.
     */
    public boolean handleKeyCode(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            append((char) ((keyCode + '0') - KeyEvent.KEYCODE_0));
            return true;
        } else if(keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            append((char) ((keyCode + '0') - KeyEvent.KEYCODE_NUMPAD_0));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
            if (inputType == 0) {
                append('.');
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            delete();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            this.onClick(numOk);
            return true;
        }
        return false;
    }

    /**
     * The boolean results of both callbacks are not read by the code here.
     */
    public interface InputListener {
        boolean onInputChanged(String input);
    }

    public interface ResultListener {
        boolean onResult(Intent data);
    }
}
