/*
 * Edits the advertisement settings: loadSettings copies stored values from SettingsStore into
 * static fields, bindListeners pushes them into the checkboxes and labels, and saveSettings reads
 * the checkboxes back and writes everything to SettingsStore. The wait time and picture refresh
 * time are stored as indexes into string-array resources. Tapping their rows opens a
 * ValueSelector, and a chosen index is applied in onSettingEvent. onCreateView fixes the call
 * order: register on the bus, load, find views, then bind, since binding reads both the loaded
 * values and the found views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 功能描述:广告设置
 */
public class AdSettingFragment extends BaseSettingFragment {
    private LinearLayout waitTimeLl;
    private TextView waitTimeTv;
    private LinearLayout refreshTimeLl;
    private TextView refreshTimeTv;
    private CheckBox useVideoCb;
    private CheckBox usePictureCb;
    private CheckBox useVoiceCb;
    private CheckBox stillPlayMusicCb;
    private TextView pathVideoTv;
    private TextView pathPictureTv;
    private TextView pathVoiceTv;

    private String[] waitTimeItems;
    private String[] refreshTimeItems;
    /**
     * Set only by loadSettings; saveSettings checks it so that it does nothing before the views
     * and item arrays exist.
     */
    private boolean isInited = false;

    /**
     * These fields are static, so the loaded and selected values are shared by all instances of
     * this fragment and outlive any one view. The two indexes select entries in waitTimeItems and
     * refreshTimeItems and must stay within those arrays.
     */
    private static boolean useVideo;
    private static boolean usePicture;
    private static int waitTimeIndex;
    private static int refreshTimeIndex;
    private static boolean useVoice;
    private static boolean adPlayFlag;
    private static boolean stillPlayMusic;


    @Override
    public void saveSettings() {
        // Without this guard the checkbox fields could still be null and the reads below would
        // throw.
        if (!isInited) {
            return;
        }

        // The time indexes are not read from the views here; onSettingEvent has already kept them
        // current.
        useVideo = useVideoCb.isChecked();
        usePicture = usePictureCb.isChecked();
        useVoice = useVoiceCb.isChecked();
        stillPlayMusic = stillPlayMusicCb.isChecked();
        SettingsStore.setAdWaitTime(waitTimeIndex);
        SettingsStore.setAdRefreshTime(refreshTimeIndex);
        // adPlayFlag has no control on this screen, so the value read in loadSettings is written
        // back unchanged.
        SettingsStore.setAdPlayFlag(adPlayFlag);
        SettingsStore.setAdUseVideo(useVideo);
        SettingsStore.setAdUsePicture(usePicture);
        SettingsStore.setAdUseVoice(useVoice);
        SettingsStore.setStillPlayMusic(stillPlayMusic);
    }

    @Override
    protected void loadSettings() {
        // Retaining the instance keeps this fragment object across activity re-creation; isInited
        // then marks that the values and arrays are loaded.
        setRetainInstance(true);
        isInited = true;
        waitTimeItems = getResources().getStringArray(R.array.wait_time_items);
        refreshTimeItems = getResources().getStringArray(R.array.refresh_time_items);

        waitTimeIndex = SettingsStore.getAdWaitTime();
        refreshTimeIndex = SettingsStore.getAdRefreshTime();
        useVideo = SettingsStore.isAdUseVideo();
        usePicture = SettingsStore.isAdUsePicture();
        useVoice = SettingsStore.isAdUseVoice();
        adPlayFlag = SettingsStore.getAdPlayFlag();
        stillPlayMusic = SettingsStore.isStillPlayMusic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_ad, container, false);
        registerBus();
        loadSettings();
        initViews();
        bindListeners();
        return rootView;
    }


    protected void initViews() {
        waitTimeLl = (LinearLayout) rootView.findViewById(R.id.wait_time_ll);
        waitTimeTv = (TextView) rootView.findViewById(R.id.wait_time_tv);
        refreshTimeLl = (LinearLayout) rootView.findViewById(R.id.frush_time_ll);
        refreshTimeTv = (TextView) rootView.findViewById(R.id.frush_time_tv);

        useVideoCb = (CheckBox) rootView.findViewById(R.id.use_video_cb);
        usePictureCb = (CheckBox) rootView.findViewById(R.id.use_picture_cb);
        useVoiceCb = (CheckBox) rootView.findViewById(R.id.use_voice_cb);
        stillPlayMusicCb = (CheckBox) rootView.findViewById(R.id.hys_still_play_music);
        pathVideoTv = (TextView) rootView.findViewById(R.id.path_video_tv);
        pathPictureTv = (TextView) rootView.findViewById(R.id.path_picture_tv);
        pathVoiceTv = (TextView) rootView.findViewById(R.id.path_voice_tv);
    }

    protected void bindListeners() {
        pathVideoTv.setText(getString(R.string.setting_ad_video) + PathConfig.videoPath);
        pathPictureTv.setText(R.string.setting_ad_picture_yun);
        pathVoiceTv.setText(getString(R.string.setting_ad_picture) + PathConfig.voicePath);

        // A stored index outside its resource array throws here. For example, index 5 with a
        // four-item array fails with ArrayIndexOutOfBoundsException.
        waitTimeTv.setText(waitTimeItems[waitTimeIndex]);
        refreshTimeTv.setText(refreshTimeItems[refreshTimeIndex]);

        // The saved states are restored before the listeners are attached, so restoring them does
        // not trigger the mutual exclusion below.
        useVideoCb.setChecked(useVideo);
        usePictureCb.setChecked(usePicture);
        useVoiceCb.setChecked(useVoice);
        stillPlayMusicCb.setChecked(stillPlayMusic);

        // Video excludes picture and voice. Checking it unchecks both and disables the
        // refresh-time row, while checking picture or voice unchecks video and enables that row.
        // Unchecking any box only logs. The nested setChecked(false) calls re-enter the other
        // listeners with false, which only log, so there is no loop.
        useVideoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    usePictureCb.setChecked(false);
                    useVoiceCb.setChecked(false);
                    refreshTimeLl.setEnabled(false);
                }
                LogUtil2.printLong("1111 b = " + b);
            }
        });
        usePictureCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    useVideoCb.setChecked(false);
                    refreshTimeLl.setEnabled(true);
                }
                LogUtil2.printLong("2222 b = " + b);
            }
        });
        useVoiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    useVideoCb.setChecked(false);
                    refreshTimeLl.setEnabled(true);
                }
                LogUtil2.printLong("3333 b = " + b);
            }
        });


        waitTimeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.ad_wait_time);
                // Type 10 is the code that onSettingEvent treats as the wait-time result, and the
                // current index is passed along with the items.
                ValueSelector vs = ValueSelector.newInstance(10, waitTimeItems, waitTimeIndex);
                ((SettingActivity) getActivity()).replaceFragment(vs);
            }
        });

        refreshTimeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.ad_pic_play_time);
                // Type 11 pairs with the picture play time branch in onSettingEvent.
                ValueSelector vs = ValueSelector.newInstance(11, refreshTimeItems, refreshTimeIndex);
                ((SettingActivity) getActivity()).replaceFragment(vs);
            }
        });
    }

    /**
     * The event type picks which index to replace, and its label is refreshed at once. The new
     * index reaches SettingsStore only when saveSettings runs. The received index must lie within
     * the matching item array.
     */
    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        int type = event.getType();
        if (type == 10) {// 等待时间
            waitTimeIndex = event.getValueInt();
            waitTimeTv.setText(waitTimeItems[waitTimeIndex]);
        }

        if (type == 11) {// 图片播放时间
            refreshTimeIndex = event.getValueInt();
            refreshTimeTv.setText(refreshTimeItems[refreshTimeIndex]);
        }
    }
}
