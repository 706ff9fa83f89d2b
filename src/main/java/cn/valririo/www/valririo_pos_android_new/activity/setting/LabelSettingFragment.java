/*
 * Edits the top and left print offsets of labels and a line height value. onCreateView fills the
 * fields from SettingsStore and AppSettings and opens the keyboard on the top offset.
 * onBackPressed requires all three fields to be non-empty, saves them through SettingsStore and
 * posts a SettingEvent of TYPE_LABEL_PRINTER_SETTING. loadSettings and saveSettings do nothing, so
 * the back press is the only save path.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;

/**
 * 标签打印偏移与行高设置fragment
 */
public class LabelSettingFragment extends BaseSettingFragment {

    public static final LabelSettingFragment newInstance() {
        return new LabelSettingFragment();
    }

    @Bind(R.id.top_offset_et)
    EditText topOffsetEt;
    @Bind(R.id.left_offset_et)
    EditText leftOffsetEt;
    @Bind(R.id.line_height_et)
    EditText lineHeightEt;

    @Override
    protected void loadSettings() {
    }

    @Override
    protected void saveSettings() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_setting_label_setting, container, false);
        ButterKnife.bind(this, rootView);
        // The cast assumes a SettingActivity host and throws otherwise.
        SettingActivity activity = (SettingActivity) getActivity();
        activity.showReturnButton();

        topOffsetEt.setText(String.valueOf(SettingsStore.getLabelTopMargin()));
        leftOffsetEt.setText(String.valueOf(SettingsStore.getLabelLeftMargin()));
        // The line height field is read from AppSettings.labelHeight and written back with
        // SettingsStore.setLabelHeight in onBackPressed. LabelFormatFragment uses the same pair
        // for its height field.
        lineHeightEt.setText(String.valueOf(AppSettings.labelHeight));
        KeyboardUtil.showSoftInput(topOffsetEt);
        return rootView;
    }


    /**
     * Returns true after a toast naming the first empty field, so nothing is saved. Returns false
     * once all three values are stored and the event is on the bus. Unlike the label format
     * screen, zero values are accepted here.
     */
    @Override
    public boolean onBackPressed() {

        String topStr = topOffsetEt.getText().toString();
        String leftStr = leftOffsetEt.getText().toString();
        String lineHeStr = lineHeightEt.getText().toString();
        if (topStr.equals("")) {
            showToastRes(R.string.label_input_top_margin);
            return true;
        }
        if (leftStr.equals("")) {
            showToastRes(R.string.label_input_left_margin);
            return true;
        }
        if (lineHeStr.equals("")) {
            showToastRes(R.string.label_input_line_height);
            return true;
        }
        int top = Integer.parseInt(topStr);
        int left = Integer.parseInt(leftStr);
        int lineHe = Integer.parseInt(lineHeStr);

        SettingsStore.setLabelTopMargin(top);
        SettingsStore.setLabelLeftMargin(left);
        SettingsStore.setLabelHeight(lineHe);
        SettingEvent event = new SettingEvent();
        event.setType(SettingEvent.TYPE_LABEL_PRINTER_SETTING);
        BusProvider.getInstance().post(event);
        return false;

    }

    @Override
    public void onDestroyView() {
        KeyboardUtil.hideSoftInput(topOffsetEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
