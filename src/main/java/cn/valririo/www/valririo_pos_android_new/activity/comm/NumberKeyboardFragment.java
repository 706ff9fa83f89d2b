/*
 * Presents an on-screen numeric keypad and turns its button taps and hardware key codes into
 * InputEvent posts on the Otto bus. Each key maps to a short text: a digit, ".", "00", "DEL", "OK"
 * or "SYSTEM_KEYBOARD". emitInput always sends it with event type 4, so subscribers see the same
 * stream whichever source produced it. handleKeyCode maps hardware key codes onto the same texts,
 * and the fragment keeps no input state of its own.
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

/**
 * 软键盘输入
 */
public class NumberKeyboardFragment extends BaseFragment {

    /**
     * Filled by NumberKeyboardFragment$$ViewBinder during ButterKnife.bind and nulled in unbind;
     * they must stay non-private for that binder.
     */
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
    @Bind(R.id.system_keyboard_btn)
    Button systemKeyboardBtn;
    @Bind(R.id.system_keyboard_ll)
    LinearLayout systemKeyboardLl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inherited; binding must follow inflation because the binder looks the ids up
        // inside it.
        rootView = inflater.inflate(R.layout.number_keyboard, container, false);
        ButterKnife.bind(this, rootView);

        // Without arguments the system-keyboard row keeps its layout visibility; with arguments
        // but no flag, the default true shows it.
        if (getArguments() != null) {
            boolean showSystemKeyboard = getArguments().getBoolean("showSystemKeyboard", true);
            if (showSystemKeyboard) {
                systemKeyboardLl.setVisibility(View.VISIBLE);
            } else {
                systemKeyboardLl.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields, since their views belong to the destroyed hierarchy.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.num_0, R.id.num_dot, R.id.num_00, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_del, R.id.ok_btn, R.id.system_keyboard_btn})
    public void onClick(View view) {
        // Each id maps to one fixed text. There is no default branch, and @OnClick routes only
        // these fifteen ids here.
        switch (view.getId()) {
            case R.id.num_0:
                emitInput("0");
                break;
            case R.id.num_dot:
                emitInput(".");
                break;
            case R.id.num_00:
                emitInput("00");
                break;
            case R.id.num_1:
                emitInput("1");
                break;
            case R.id.num_2:
                emitInput("2");
                break;
            case R.id.num_3:
                emitInput("3");
                break;
            case R.id.num_4:
                emitInput("4");
                break;
            case R.id.num_5:
                emitInput("5");
                break;
            case R.id.num_6:
                emitInput("6");
                break;
            case R.id.num_7:
                emitInput("7");
                break;
            case R.id.num_8:
                emitInput("8");
                break;
            case R.id.num_9:
                emitInput("9");
                break;
            case R.id.num_del:
                emitInput("DEL");
                break;
            case R.id.ok_btn:
                emitInput("OK");
                break;
            case R.id.system_keyboard_btn:
                emitInput("SYSTEM_KEYBOARD");
                break;
        }
    }

    /**
     * 处理实体键盘事件
     *
     * @param keyCode 按键码
     * @return 是否消耗了事件
     */
    public boolean handleKeyCode(int keyCode) {
        // 数字 大键盘和小键盘
        if (keyCode >= 7 && keyCode <= 16) {
            // Digits map by offset: keyCode 9 gives 9 - 7 = 2, so "2", and the range 7..16 yields
            // "0" to "9".
            emitInput((keyCode - 7) + "");
            return true;
        }

        if (keyCode >= 144 && keyCode <= 153) {
            // Same offset scheme starting at 144: keyCode 150 gives 150 - 144 = 6, so "6".
            emitInput((keyCode - 144) + "");
            return true;
        }

        // 小数点
        if (keyCode == 56) {
            emitInput(".");
            return true;
        }

        // 减号键：消耗事件但不输入
        if (keyCode == 69 || keyCode == 156) {
            return true;
        }

        // 删除
        if (keyCode == 67) {
            emitInput("DEL");
            return true;
        }

        // 回车
        if (keyCode == 66 || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == 160) {
            emitInput("OK");
            return true;
        }

        // Unlisted codes return false, reporting the key as not consumed; "00" and
        // "SYSTEM_KEYBOARD" have no hardware mapping.
        return false;
    }

    /**
     * Every key press becomes a fresh InputEvent holding the key's text. Nothing is buffered, so
     * building the number is left to subscribers.
     */
    private void emitInput(String inputText) {
        InputEvent inputEvent = new InputEvent();
        inputEvent.setType(4);
        inputEvent.setData(inputText);
        BusProvider.getInstance().post(inputEvent);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
