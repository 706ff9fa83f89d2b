/*
 * Settings screen for the secondary display's ads and for the coupon lottery, advertising billing
 * and fixed shopping area options. onCreateView registers on the event bus, loads the stored
 * values from SettingsStore into fields, then finds the views and attaches listeners that keep the
 * ad checkboxes consistent. The refresh time and the lottery probability are edited in child
 * screens opened through SettingActivity, and the refresh index comes back as a SettingEvent of
 * type 11. When the view is destroyed, saveSettings copies the widget states back into the fields
 * and SettingsStore. Back navigation is blocked while ads are on but neither video nor picture is
 * chosen.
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

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.StringUtils;

public class SecondDspSettingFragment extends BaseSettingFragment {
    /**
     * The five ad flags and the refresh index are static, so every instance shares them and they
     * outlive the fragment; the other option fields belong to each instance.
     */
    private static boolean useVideoAd;
    private static boolean usePictureAd;
    private static int refreshTimeIndex;
    private static boolean useVoiceAd;
    private static boolean playAd;
    private LinearLayout refreshTimeLayout;
    private TextView refreshTimeTv;
    private CheckBox useVideoCb;
    private CheckBox usePictureCb;
    private CheckBox useVoiceCb;
    private TextView pathVideoTv;
    private TextView pathPictureTv;
    private TextView pathVoiceTv;
    private String[] refreshTimeItems;
    private LinearLayout playAdLayout;
    private CheckBox playAdCb;
    private LinearLayout videoInfoLayout;
    private LinearLayout pictureInfoLayout;
    private LinearLayout voiceInfoLayout;
    /**
     * Set by loadSettings, which runs inside onCreateView; until then saveSettings returns without
     * touching view fields that were never found.
     */
    private boolean isInited = false;
    private CheckBox couponLotteryCb;
    private CheckBox advertisingBillingCb;
    private CheckBox fixedLeftShoppingAreaCb;
    private TextView lotteryProbabilityTv;
    private boolean couponLotteryEnabled = false;
    private int lotteryProbability = 100;
    private boolean advertisingBillingEnabled = false;
    private boolean fixedLeftShoppingAreaEnabled = true;
    private LinearLayout lotteryProbabilityLayout;
    private LinearLayout advertisingBillingLayout;
    private LinearLayout fixedLeftShoppingAreaLayout;
    private LinearLayout couponLotteryLayout;

    @Override
    public void saveSettings() {
        // onDestroyView calls this even when onCreateView never ran and every view field is still
        // null, so the guard is needed.
        if (!isInited) {
            return;
        }

        playAd=playAdCb.isChecked();
        useVideoAd = useVideoCb.isChecked();
        usePictureAd = usePictureCb.isChecked();
        useVoiceAd = useVoiceCb.isChecked();
        SettingsStore.setPlayAd(playAd);
        SettingsStore.setUseVideoAd(useVideoAd);
        SettingsStore.setUsePictureAd(usePictureAd);
        SettingsStore.setUseVoiceAd(useVoiceAd);
        // refreshTimeIndex has no widget of its own; it holds whatever onSettingEvent last
        // received, or else the loaded value.
        SettingsStore.setAdRefreshTimeIndex(refreshTimeIndex);

        couponLotteryEnabled = couponLotteryCb.isChecked();
        // parseInt throws NumberFormatException when the text is not a plain integer, such as an
        // empty string; setupViews first fills it with the stored value.
        lotteryProbability = Integer.parseInt(lotteryProbabilityTv.getText().toString());
        SettingsStore.setCouponLotteryEnabled(couponLotteryEnabled);
        SettingsStore.setLotteryProbability(lotteryProbability);

        advertisingBillingEnabled = advertisingBillingCb.isChecked();
        fixedLeftShoppingAreaEnabled = fixedLeftShoppingAreaCb.isChecked();
        SettingsStore.setAdvertisingBillingEnabled(advertisingBillingEnabled);
        SettingsStore.setFixedLeftShoppingAreaEnabled(fixedLeftShoppingAreaEnabled);
    }

    @Override
    protected void loadSettings() {
        // Retaining the instance keeps the fragment across configuration changes, but loading
        // still runs on every onCreateView and overwrites the fields from SettingsStore.
        setRetainInstance(true);
        isInited = true;
        refreshTimeItems = getResources().getStringArray(R.array.refresh_time_items);
        playAd = SettingsStore.getPlayAd();
        useVideoAd = SettingsStore.getUseVideoAd();
        usePictureAd = SettingsStore.getUsePictureAd();
        useVoiceAd = SettingsStore.getUseVoiceAd();
        refreshTimeIndex = SettingsStore.getAdRefreshTimeIndex();
        couponLotteryEnabled = SettingsStore.getCouponLotteryEnabled();
        lotteryProbability = SettingsStore.getLotteryProbability();
        advertisingBillingEnabled = SettingsStore.getAdvertisingBillingEnabled();
        fixedLeftShoppingAreaEnabled = SettingsStore.getFixedLeftShoppingAreaEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_second_dsp, container, false);

        // Otto delivers SettingEvent to the @Subscribe method only while this object is
        // registered, so registration comes before any child screen is opened.
        registerBus();

        // Loading must come before findViews and setupViews, because setupViews reads the loaded
        // fields and refreshTimeItems; it also sets isInited, which lets saveSettings run.
        loadSettings();

        findViews();

        setupViews();

        return rootView;
    }

    /**
     * Every lookup must find its view; a missing id leaves a null field that setupViews or
     * saveSettings then dereferences.
     */
    protected void findViews() {
        playAdLayout = (LinearLayout) rootView.findViewById(R.id.play_ad_ll);
        playAdCb = (CheckBox) rootView.findViewById(R.id.play_ad_cb);
        videoInfoLayout = (LinearLayout) rootView.findViewById(R.id.video_info_ll);
        pictureInfoLayout = (LinearLayout) rootView.findViewById(R.id.picture_info_ll);
        voiceInfoLayout = (LinearLayout) rootView.findViewById(R.id.voice_info_ll);
        refreshTimeLayout = (LinearLayout) rootView.findViewById(R.id.frush_time_ll);
        refreshTimeTv = (TextView) rootView.findViewById(R.id.frush_time_tv);
        useVideoCb = (CheckBox) rootView.findViewById(R.id.use_video_cb);
        usePictureCb = (CheckBox) rootView.findViewById(R.id.use_picture_cb);
        useVoiceCb = (CheckBox) rootView.findViewById(R.id.use_voice_cb);
        pathVideoTv = (TextView) rootView.findViewById(R.id.path_video_tv);
        pathPictureTv = (TextView) rootView.findViewById(R.id.path_picture_tv);
        pathVoiceTv = (TextView) rootView.findViewById(R.id.path_voice_tv);

        couponLotteryCb = (CheckBox) rootView.findViewById(R.id.coupon_lottery_cb);
        advertisingBillingCb = (CheckBox) rootView.findViewById(R.id.advertising_billing_cb);
        fixedLeftShoppingAreaCb = (CheckBox) rootView.findViewById(R.id.fixed_left_shopping_area_cb);
        lotteryProbabilityTv = (TextView) rootView.findViewById(R.id.lottery_probability_tv);

        lotteryProbabilityLayout = (LinearLayout) rootView.findViewById(R.id.ll_lottery_probability);
        advertisingBillingLayout = (LinearLayout) rootView.findViewById(R.id.ll_advertising_billing);
        fixedLeftShoppingAreaLayout = (LinearLayout) rootView.findViewById(R.id.ll_fixed_left_shopping_area);
        couponLotteryLayout = (LinearLayout) rootView.findViewById(R.id.ll_coupon_lottery);
    }

    protected void setupViews() {
        pathVideoTv.setText(getString(R.string.setting_ad_video) + PathConfig.adVideoPath);
        // The picture row gets a fixed string with no path appended, unlike the video and voice
        // rows.
        pathPictureTv.setText(R.string.setting_ad_picture_yun);
        pathVoiceTv.setText(getString(R.string.setting_ad_picture) + PathConfig.adVoicePath);
        // refreshTimeIndex must lie within refresh_time_items, or this throws
        // ArrayIndexOutOfBoundsException; the same rule holds in onSettingEvent.
        refreshTimeTv.setText(refreshTimeItems[refreshTimeIndex]);

        // These calls run before the listeners below are attached, so restoring the saved states
        // does not trigger the mutual unchecking.
        useVideoCb.setChecked(useVideoAd);
        usePictureCb.setChecked(usePictureAd);
        useVoiceCb.setChecked(useVoiceAd);

        // Voice ads are not available on Sunmi devices
        if (AppSettings.company.equals("sunmi")) {
            useVoiceCb.setChecked(false);
            useVoiceCb.setEnabled(false);
            voiceInfoLayout.setEnabled(false);

            // Ads cannot be switched on for these Sunmi models
            String sn = PosApplication.hardwareManager.getSn();
            // isValidString is checked before equals, so a missing serial number skips the model
            // check.
            if (StringUtils.isValidString(sn) && (sn.equals("T105") || sn.equals("T109"))) {
                playAdLayout.setEnabled(false);
                playAdCb.setEnabled(false);
            }
        }

        // Turning ads off disables every sub-option. Turning them on re-enables video, picture and
        // refresh time, and voice only when the company is not sunmi, so the sunmi voice lock
        // above still holds.
        playAdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    useVideoCb.setEnabled(true);
                    usePictureCb.setEnabled(true);
                    videoInfoLayout.setEnabled(true);
                    pictureInfoLayout.setEnabled(true);
                    refreshTimeLayout.setEnabled(true);

                    if (!AppSettings.company.equals("sunmi")) {
                        useVoiceCb.setEnabled(true);
                        voiceInfoLayout.setEnabled(true);
                    }
                } else {
                    useVideoCb.setEnabled(false);
                    usePictureCb.setEnabled(false);
                    useVoiceCb.setEnabled(false);
                    videoInfoLayout.setEnabled(false);
                    pictureInfoLayout.setEnabled(false);
                    voiceInfoLayout.setEnabled(false);
                    refreshTimeLayout.setEnabled(false);
                }
            }
        });
        // Video excludes the other two: checking it unchecks picture and voice and disables the
        // refresh time row. The unchecks fire the other listeners with b false, which only log, so
        // the changes do not cascade.
        useVideoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    usePictureCb.setChecked(false);
                    refreshTimeLayout.setEnabled(false);
                    useVoiceCb.setChecked(false);
                }
                LogUtil2.printLong("1111 isChecked = " + b);
            }
        });
        // Picture and voice may both be on, and either one unchecks video and re-enables the
        // refresh time row. For example, with video on, tapping picture turns video off and makes
        // refresh time clickable.
        usePictureCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    useVideoCb.setChecked(false);
                    refreshTimeLayout.setEnabled(true);
                }
                LogUtil2.printLong("2222 isChecked = " + b);
            }
        });
        useVoiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    useVideoCb.setChecked(false);
                    refreshTimeLayout.setEnabled(true);
                }
                LogUtil2.printLong("3333 b = " + b);
            }
        });
        // Opens a value selector tagged 11 with the current index; the choice returns through
        // onSettingEvent case 11. The casts require the host activity to be a SettingActivity.
        refreshTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingActivity) getActivity()).setTitle(R.string.ad_pic_play_time);
                ValueSelector fragment = ValueSelector.newInstance(
                        11, refreshTimeItems, refreshTimeIndex);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        // Toggle twice so the listener applies the initial state
        playAdCb.setChecked(!playAd);
        // setChecked fires the listener only when the state changes, so the first call forces a
        // change and the second lands on the saved value. With playAd false, the first call
        // enables the sub-options and the second disables them again.
        playAdCb.setChecked(playAd);

        // The probability row is enabled only while the lottery is on.
        couponLotteryCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    lotteryProbabilityLayout.setEnabled(true);
                } else {
                    lotteryProbabilityLayout.setEnabled(false);
                }
            }
        });

        lotteryProbabilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingActivity) getActivity()).setTitle(R.string.coupon_lottery_probability);
                TextInput fragment = TextInput.newInstance(1);
                // The probability text view is passed to the input screen, and saveSettings later
                // parses whatever text it holds.
                fragment.setTextView(lotteryProbabilityTv);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        lotteryProbabilityTv.setText(Integer.toString(lotteryProbability));
        couponLotteryCb.setChecked(!couponLotteryEnabled);
        // This is the same double toggle as for playAd, so the probability row's enabled state
        // matches the saved lottery flag.
        couponLotteryCb.setChecked(couponLotteryEnabled);

        advertisingBillingCb.setChecked(advertisingBillingEnabled);
        fixedLeftShoppingAreaCb.setChecked(fixedLeftShoppingAreaEnabled);

        // For kybio the four rows are hidden, but their checkboxes keep the loaded values, so
        // saveSettings writes those values back.
        if ("kybio".equals(AppSettings.company)) {
            lotteryProbabilityLayout.setVisibility(View.GONE);
            advertisingBillingLayout.setVisibility(View.GONE);
            fixedLeftShoppingAreaLayout.setVisibility(View.GONE);
            couponLotteryLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        // Only type 11, the result of the refresh time selector, is handled; other event types are
        // ignored. The new index is shown at once and saved when saveSettings runs.
        switch (event.getType()) {
            case 11:
                refreshTimeIndex = event.getValueInt();
                refreshTimeTv.setText(refreshTimeItems[refreshTimeIndex]);
                break;
        }
    }

    @Override
    protected boolean validateSelection() {
        // Voice alone does not pass: with ads on, video or picture must be checked. With ads off,
        // validation always passes.
        if (playAdCb.isChecked() && !useVideoCb.isChecked() && !usePictureCb.isChecked()) {
            showToastRes(R.string.select_ad_type_first);
            return false;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true exactly when validation fails, after its toast has been shown, and false
        // when the selection is valid.
        return !validateSelection();
    }
}
