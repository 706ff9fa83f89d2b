/*
 * Settings screen for three hang-order options. onCreate loads the stored values and pushes them
 * into the checkboxes. Closing the screen by back, the close text or the empty left area reads the
 * checkboxes back, persists them, refreshes the delayed-print flags and posts a SettingEvent on
 * the bus. Saving only happens after loadSettings has run.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

public class HangSettingActivity extends BaseActivity {

    @Bind(R.id.need_table_cnt_cb)
    CheckBox needTableCntCb;
    @Bind(R.id.hang_add_merge_cb)
    CheckBox hangAddMergeCb;
    @Bind(R.id.split_cb)
    CheckBox splitCb;
    @Bind(R.id.split_ll)
    LinearLayout splitLl;

    /**
     * Set by loadSettings. It keeps saveSettings from writing checkbox states that were never
     * initialised from storage.
     */
    private boolean isInited = false;
    private boolean needTableCnt;
    private boolean hangAddMerge;
    private boolean split;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_setting);
        ButterKnife.bind(this);

        loadSettings();
        refreshViews();
    }

    private void loadSettings() {
        isInited = true;
        needTableCnt = SettingsStore.getNeedTableCnt();
        hangAddMerge = SettingsStore.getHangAddMerge();
        split = SettingsStore.getHangSplit();
    }

    private void refreshViews() {
        needTableCntCb.setChecked(needTableCnt);
        hangAddMergeCb.setChecked(hangAddMerge);
        splitCb.setChecked(split);
        // With touch display off, the merge option is shown but cannot be changed. Its stored
        // value is still saved back unchanged.
        if (!AppSettings.enableTouchDisplay) {
            hangAddMergeCb.setEnabled(false);
        }

        // The split row is only ever made visible here. Otherwise it keeps the visibility set in
        // the layout.
        if (AppSettings.managerCommFunction == 0) {
            splitLl.setVisibility(View.VISIBLE);
        }
    }

    private void saveSettings() {
        if (!isInited) {
            return;
        }

        needTableCnt = needTableCntCb.isChecked();
        hangAddMerge = hangAddMergeCb.isChecked();
        split = splitCb.isChecked();

        SettingsStore.saveNeedTableCnt(needTableCnt);
        SettingsStore.saveHangAddMerge(hangAddMerge);
        SettingsStore.saveHangSplit(split);
        // Runs after all three values are stored, so the derived print flags see the new settings.
        AppSettings.refreshDelayedPrintFlags();

        SettingEvent event = new SettingEvent();
        // The type value identifies this change to bus subscribers, and the event is posted after
        // the settings are persisted.
        event.setType(34);
        BusProvider.getInstance().post(event);
    }

    @OnClick({R.id.left_empty_ll, R.id.close_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_empty_ll:
                saveSettings();
                finish();
                break;
            case R.id.close_tv:
                saveSettings();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saves first, because the superclass back handling finishes the activity.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

}
