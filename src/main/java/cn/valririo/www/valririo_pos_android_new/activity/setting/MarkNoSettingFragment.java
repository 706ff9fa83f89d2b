/*
 * Takes the same range-bound entry as MarkNoInputFragment, but as a SettingActivity page with its
 * return button and no buttons bound, so the back press alone submits. Arguments give the
 * description, both bounds and which end is edited, and onCreateView pre-fills that end.
 * onBackPressed validates against the other end and posts a SettingEvent of TYPE_INPUT_MARKNO with
 * the number and isMin. loadSettings and saveSettings are empty, so the value is posted but not
 * stored here.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;

public class MarkNoSettingFragment extends BaseSettingFragment {

    @Bind(R.id.markno_desc)
    TextView markNoDescTv;
    @Bind(R.id.markno_et)
    EditText markNoEt;


    @Override
    protected void loadSettings() {
    }

    @Override
    protected void saveSettings() {
    }

    private String description;
    private int minValue = 1;
    private int maxValue = 9999;
    private boolean isMin = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_setting_markno_input, container, false);
        ButterKnife.bind(this, rootView);
        SettingActivity activity = (SettingActivity) getActivity();
        activity.showReturnButton();

        // The class has no factory method, so whoever creates it must set arguments before the
        // view is created, with the same keys as MarkNoInputFragment.newInstance. Absent int and
        // boolean keys fall back to 1, 9999 and false.
        description = getArguments().getString("key_markno_desc");
        minValue = getArguments().getInt("key_markno_min_value", 1);
        maxValue = getArguments().getInt("key_markno_max_value", 9999);
        isMin = getArguments().getBoolean("key_markno_is_min", false);
        markNoDescTv.setText(description);
        if (isMin) {
            markNoEt.setText("" + minValue);
        } else {
            markNoEt.setText("" + maxValue);
        }
        KeyboardUtil.showSoftInput(markNoEt);

        return rootView;
    }

    /**
     * Returns true after a hint when the entry does not parse or reaches the opposite bound, for
     * example 9999 with isMin true and max 9999. An empty field posts the edited bound as it
     * started, and false is returned after posting.
     */
    @Override
    public boolean onBackPressed() {

        int num;
        String markNoStr = markNoEt.getText().toString();
        if (!TextUtils.isEmpty(markNoStr)) {
            try {
                num = Integer.parseInt(markNoStr);
            } catch (NumberFormatException e) {
                showInputHint();
                return true;
            }
            if (isMin) {
                if (num >= maxValue) {
                    showInputHint();
                    return true;
                }
            } else {
                if (num <= minValue) {
                    showInputHint();
                    return true;
                }
            }
        } else {
            if (isMin) {
                num = minValue;
            } else {
                num = maxValue;
            }
        }

        SettingEvent event = new SettingEvent();
        event.setType(SettingEvent.TYPE_INPUT_MARKNO);
        event.setValueInt(num);
        event.setValueBoolean(isMin);
        BusProvider.getInstance().post(event);

        return false;
    }

    private void showInputHint() {
        String hint = getString(R.string.markno_input_hint, description);
        LogUtil2.logError("jdoe", "hint  = " + hint);
        showToast(hint);
    }

    @Override
    public void onDestroyView() {
        KeyboardUtil.hideSoftInput(markNoEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
