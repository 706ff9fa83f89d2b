/*
 * Edits the label width, height and gap used for label printing. onCreateView fills the three
 * fields from AppSettings and opens the keyboard on the width field. onBackPressed checks the
 * text, writes the numbers through SettingsStore and posts a SettingEvent of
 * TYPE_LABEL_PRINTER_FORMAT on the bus for any listeners. loadSettings and saveSettings are empty,
 * so all saving happens on back.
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
 * 标签打印宽高设置fragment
 */
public class LabelFormatFragment extends BaseSettingFragment {

    public static final LabelFormatFragment newInstance() {
        return new LabelFormatFragment();
    }

    @Bind(R.id.width_et)
    EditText widthEt;
    @Bind(R.id.height_et)
    EditText heightEt;
    @Bind(R.id.gap_et)
    EditText gapEt;

    @Override
    protected void loadSettings() {
    }

    @Override
    protected void saveSettings() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_setting_label_format, container, false);
        ButterKnife.bind(this, rootView);
        // The cast assumes the host is SettingActivity, and any other host throws
        // ClassCastException here.
        SettingActivity activity = (SettingActivity) getActivity();
        activity.showReturnButton();

        widthEt.setText(String.valueOf(AppSettings.labelWidth));
        heightEt.setText(String.valueOf(AppSettings.labelHeight));
        gapEt.setText(String.valueOf(AppSettings.labelGap));
        KeyboardUtil.showSoftInput(widthEt);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The keyboard is hidden before unbind, while widthEt is still bound.
        KeyboardUtil.hideSoftInput(widthEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Returns true after a toast while input is rejected, and false once the values are saved and
     * the event is posted. Empty fields are checked in the order width, height, gap, so only the
     * first empty one is reported.
     */
    @Override
    public boolean onBackPressed() {

        String widthStr = widthEt.getText().toString();
        String heightStr = heightEt.getText().toString();
        String gapStr = gapEt.getText().toString();
        if (widthStr.equals("")) {
            showToastRes(R.string.label_input_width);
            return true;
        }
        if (heightStr.equals("")) {
            showToastRes(R.string.label_input_height);
            return true;
        }
        if (gapStr.equals("")) {
            showToastRes(R.string.label_input_space);
            return true;
        }
        int width = Integer.parseInt(widthStr);
        int height = Integer.parseInt(heightStr);
        int gap = Integer.parseInt(gapStr);
        // Zero width or zero height is rejected, but a gap of 0 is stored. For example, width 40,
        // height 30 and gap 0 saves all three values.
        if (width == 0) {
            showToastRes(R.string.label_width_error);

        } else if (height == 0) {
            showToastRes(R.string.label_height_error);

        } else {
            SettingsStore.setLabelWidth(width);
            SettingsStore.setLabelHeight(height);
            SettingsStore.setLabelGap(gap);
            SettingEvent event = new SettingEvent();
            event.setType(SettingEvent.TYPE_LABEL_PRINTER_FORMAT);
            BusProvider.getInstance().post(event);
            return false;
        }

        return true;
    }
}
