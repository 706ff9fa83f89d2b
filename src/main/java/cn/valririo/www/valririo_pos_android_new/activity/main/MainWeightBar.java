/*
 * A bar view that shows the current selling mode's label, a network-state button and a settings
 * button, and reacts to callbacks from the sell fragment it is given. Clicking the mode label
 * leaves function mode, the network button opens a connection-state fragment in the main activity,
 * and the settings button shows a print-settings popup. The sell fragment must be set through
 * setMainSellFragment before any click or item-removed callback arrives, because those paths
 * dereference it. Scroll callbacks rename the mode label, and item-removed callbacks drive the
 * network icon's visibility and blink speed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ConnectStateFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MainWeightBar extends RelativeLayout implements MainSellCallback {

    /**
     * Null until setMainSellFragment is called; the activity for popups and added fragments is
     * reached through it.
     */
    private MainSellFragment sellFragment;
    private TextView modeTv;
    private ImageButton netStateIb;
    private ImageButton settingIb;
    /**
     * Created once by initBlinkAnimation and then reused, so later status changes only alter its
     * duration.
     */
    private AlphaAnimation blinkAnimation;

    @Override
    public void setMainSellFragment(MainSellFragment sellFragment) {
        this.sellFragment = sellFragment;
    }

    public MainWeightBar(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Inflates with this view as parent, so the findViewById lookups below resolve to the
        // inflated children.
        inflate(getContext(), R.layout.main_weight_bar_mode, this);

        modeTv = (TextView) findViewById(R.id.mode_tv);
        netStateIb = (ImageButton) findViewById(R.id.weight_net_state_ib);
        settingIb = (ImageButton) findViewById(R.id.setting_ib);

        modeTv.setOnClickListener(clickListener);
        netStateIb.setOnClickListener(clickListener);
        settingIb.setOnClickListener(clickListener);
    }

    public void showSettingMenu() {
        // The fragment's activity is cast to MainActivity, and the popup is anchored to the
        // settings button.
        PrintSettingPopup popup = new PrintSettingPopup((MainActivity) (sellFragment.getActivity()));
        popup.showPopup(settingIb);
    }

    /**
     * One listener shared by all three views; it dispatches on view id, and any other id does
     * nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mode_tv:
                    sellFragment.exitFunctionMode();
                    break;
                case R.id.weight_net_state_ib:
                    ConnectStateFragment fragment = ConnectStateFragment.newInstance();
                    getMainActivity().addFragment(fragment);
                    break;
                case R.id.setting_ib:
                    showSettingMenu();
                    break;
            }
        }
    };

    private MainActivity getMainActivity() {
        return (MainActivity) (sellFragment.getActivity());
    }

    @Override
    public void onScrollChanged(int scrollY, int clampedY) {
        // Only value 10 (package print) shows the settings button; every other listed value hides
        // it, and an unlisted value leaves both label and button as they were.
        switch (clampedY) {
            case 10:
                modeTv.setText(R.string.menu_package_print);
                settingIb.setVisibility(VISIBLE);
                break;
            case 2:
                modeTv.setText(R.string.menu_product_back);
                settingIb.setVisibility(GONE);
                break;
            case 3:
                // Mode 3's label depends on the global checkout context's category-combined flag.
                if (GlobalState.checkoutContext.isCategoryCombined) {
                    modeTv.setText(R.string.menu_product_check_zero);
                } else {
                    modeTv.setText(R.string.menu_product_check);
                }
                settingIb.setVisibility(GONE);
                break;
            case 4:
                modeTv.setText(R.string.menu_product_flow_out);
                settingIb.setVisibility(GONE);
                break;
            case 5:
                modeTv.setText(R.string.menu_product_request);
                settingIb.setVisibility(GONE);
                break;
            case 9:
                modeTv.setText(R.string.menu_product_flow_in);
                settingIb.setVisibility(GONE);
                break;
            case 6:
                modeTv.setText(R.string.menu_hang_add);
                settingIb.setVisibility(GONE);
                break;
            case 7:
                modeTv.setText(R.string.menu_discard);
                settingIb.setVisibility(GONE);
                break;
            case 8:
                modeTv.setText(R.string.menu_label_print);
                settingIb.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onSelectionChanged(final int position, final int selectedY) {

    }

    @Override
    public void onMainSellShow() {
    }

    @Override
    public void onMainSellHide() {

    }

    @Override
    public void onItemRemoved(final int status) {
        // Posted so the view changes run on the UI thread; the fragment is re-checked when the
        // runnable runs, since it may have become inactive after the callback was made.
        post(new Runnable() {
            @Override
            public void run() {
                if (!sellFragment.isFragmentActive()) {
                    return;
                }
                // Status 1 hides the net state icon; 5 and 3 show it blinking
                if (status == 1) {
                    // Clearing the animation first stops the blink, so the hidden icon is not left
                    // animating.
                    netStateIb.clearAnimation();
                    netStateIb.setVisibility(GONE);
                } else if (status == 5) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.main_bar_net_inner);
                    // Status 5 fades every 1000 ms, while status 3 below uses 500 ms, so the
                    // disconnect icon blinks twice as fast.
                    initBlinkAnimation(1000);
                    netStateIb.startAnimation(blinkAnimation);
                    netStateIb.setVisibility(VISIBLE);
                } else if (status == 3) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.main_bar_net_disconnect);
                    initBlinkAnimation(500);
                    netStateIb.startAnimation(blinkAnimation);
                    netStateIb.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * delay is the length of one fade in milliseconds; with reverse mode and infinite repeats the
     * icon fades out and back in, so 500 gives a full blink every 1000 ms.
     */
    private void initBlinkAnimation(int delay) {
        if (blinkAnimation == null) {
            blinkAnimation = new AlphaAnimation(1.0F, 0.0F);
            blinkAnimation.setDuration(delay);
            blinkAnimation.setFillAfter(true);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            // Only the duration is updated here; callers clear and restart the animation so the
            // new speed takes effect.
            blinkAnimation.setDuration(delay);
        }
    }
}
