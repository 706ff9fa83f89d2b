/*
 * Shows an on-screen numeric keypad and turns each key press into an InputEvent posted on the
 * shared event bus, so any subscriber can receive digits, "00", ".", "DEL" or "OK". The view is
 * inflated and bound in onCreateView and unbound in onDestroyView. A click reaches onClick, which
 * maps the key's id to a string and hands it to postKey.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

public class NumberKeyboardMatchFragment extends BaseFragment {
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
    @Bind(R.id.num_ok)
    Button numOk;

    /**
     * The root view is stored in the inherited rootView field before binding, because the binder
     * searches that view for all fourteen keys.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_number_keyboard_match, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Returning false reports that the back press was not handled, so the host activity carries
     * out its own back handling.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Unbinding clears the button fields so the fragment does not keep the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Every listed id matches one case below. An id not in the switch would be ignored without
     * posting anything.
     */
    @OnClick({R.id.num_1, R.id.num_4, R.id.num_7, R.id.num_00, R.id.num_2, R.id.num_5, R.id.num_8, R.id.num_0, R.id.num_3, R.id.num_6, R.id.num_9, R.id.num_dot, R.id.num_del, R.id.num_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.num_1:
                postKey("1");
                break;
            case R.id.num_4:

                postKey("4");
                break;
            case R.id.num_7:
                postKey("7");
                break;
            case R.id.num_00:
                postKey("00");
                break;
            case R.id.num_2:
                postKey("2");
                break;
            case R.id.num_5:

                postKey("5");
                break;
            case R.id.num_8:

                postKey("8");
                break;
            case R.id.num_0:
                postKey("0");
                break;
            case R.id.num_3:

                postKey("3");
                break;
            case R.id.num_6:

                postKey("6");
                break;
            case R.id.num_9:

                postKey("9");
                break;
            case R.id.num_dot:

                postKey(".");
                break;
            case R.id.num_del:

                postKey("DEL");
                break;
            case R.id.num_ok:

                postKey("OK");
                break;
        }
    }

    /**
     * A new event is built for each key, so subscribers never share an instance. Type 4 is set on
     * every key event, and only the data string tells the keys apart.
     */
    private void postKey(String key) {
        InputEvent inputEvent = new InputEvent();
        inputEvent.setType(4);
        inputEvent.setData(key);
        BusProvider.getInstance().post(inputEvent);
    }
}
