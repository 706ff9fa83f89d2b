/*
 * Bar shown while the selling screen is in a function mode: a text label that exits the mode when
 * tapped, a no-code product button, a search button and a network state icon. onScrollChanged
 * relabels the text and decides the no-code button's visibility for function codes 2 to 9, and
 * onItemRemoved drives the network icon. setMainSellFragment must run before any click or network
 * callback, since both go through mainSellFragment. The show, hide and selection callbacks have
 * empty bodies.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ModeBar extends RelativeLayout implements MainSellCallback {
    private TextView modeText;
    private ImageButton netStateButton;
    private ImageButton modeNoCodeButton;
    private ImageButton modeSearchButton;

    private MainSellFragment mainSellFragment;
    /**
     * Created on the first blinking state and reused afterwards; later states only reset its
     * duration.
     */
    private AlphaAnimation blinkAnimation;

    @Override
    public void setMainSellFragment(MainSellFragment mainSellFragment) {
        this.mainSellFragment = mainSellFragment;
    }

    /**
     * clickListener is a field initializer, so it is already assigned when init() attaches it
     * after super(context).
     */
    public ModeBar(Context context) {
        super(context);
        init();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the label, the no-code button and the search button get this listener; the
            // network icon gets no click handling in this bar.
            switch (v.getId()) {
                case R.id.mode_tv:
                    mainSellFragment.exitFunctionMode();
                    break;

                case R.id.mode_no_code_ib:
                    // 没有条码商品
                    if (!GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                        getMainActivity().addNoCodeProduct();
                    }
                    break;

                case R.id.mode_search_ib:
                    // Unlike MainNormalBar, search opens here without checking which child
                    // fragment is current.
                    mainSellFragment.showSearchPage();
                    break;


            }
        }
    };

    public void init() {
        this.inflate(getContext(), R.layout.main_normal_bar_mode, this);
        modeText = (TextView) this.findViewById(R.id.mode_tv);
        netStateButton = (ImageButton) this.findViewById(R.id.net_state_ib);
        modeNoCodeButton = (ImageButton) this.findViewById(R.id.mode_no_code_ib);
        modeSearchButton = (ImageButton) this.findViewById(R.id.mode_search_ib);

        modeText.setOnClickListener(clickListener);
        modeNoCodeButton.setOnClickListener(clickListener);
        modeSearchButton.setOnClickListener(clickListener);
        // With enableTakeoutCash on, the no-code button starts hidden; updateNoCodeButton may show
        // it later for functions 2 and 6.
        if(AppSettings.enableTakeoutCash) {
            modeNoCodeButton.setVisibility(GONE);
        }else{
            modeNoCodeButton.setVisibility(VISIBLE);
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) mainSellFragment.getActivity();
    }

    @Override
    public void onMainSellShow() {

    }

    @Override
    public void onMainSellHide() {

    }

    @Override
    public void onSelectionChanged(int lastSellMode, int fun) {
    }

    @Override
    public void onScrollChanged(int lastSellMode, int fun) {
        // Functions 2 and 6 let updateNoCodeButton decide the no-code button, while 3, 4, 5, 7, 8
        // and 9 hide it; codes outside 2 to 9 leave both the label and the button as they were.
        switch (fun){
            case 2:
                updateNoCodeButton();
                modeText.setText(R.string.menu_product_back);
                break;

            case 3:
                modeNoCodeButton.setVisibility(GONE);
                // Mode 3 picks between two labels depending on isCategoryCombined (zero check).
                if (GlobalState.checkoutContext.isCategoryCombined) {
                    modeText.setText(R.string.menu_product_check_zero);
                } else {
                    modeText.setText(R.string.menu_product_check);
                }
                break;

            case 4:
                modeNoCodeButton.setVisibility(GONE);
                modeText.setText(R.string.menu_product_flow_out);
                break;

            case 5:
                modeNoCodeButton.setVisibility(GONE);
                modeText.setText(R.string.menu_product_request);
                break;

            case 6:
                updateNoCodeButton();
                modeText.setText(R.string.menu_hang_add);
                break;

            case 7:
                modeNoCodeButton.setVisibility(GONE);
                modeText.setText(R.string.menu_discard);
                break;

            case 8:
                modeNoCodeButton.setVisibility(GONE);
                modeText.setText(R.string.menu_label_print);
                break;

            case 9:
                modeNoCodeButton.setVisibility(GONE);
                modeText.setText(R.string.menu_product_flow_in);
                break;
        }
    }

    /**
     * With enableTakeoutCash on, shows the button unless managerCommFunction is 3. With it off,
     * shows it as init does, so a button hidden by an earlier mode comes back.
     */
    public void updateNoCodeButton(){
        if(AppSettings.enableTakeoutCash) {
            if(AppSettings.managerCommFunction != 3) {
                modeNoCodeButton.setVisibility(VISIBLE);
            }else{
                modeNoCodeButton.setVisibility(GONE);
            }
        }else{
            modeNoCodeButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onItemRemoved(final int netState) {
        post(new Runnable() {
            @Override
            public void run() {
                // Callbacks that arrive after the fragment became inactive are dropped.
                if (!mainSellFragment.isFragmentActive()) {
                    return;
                }

                // State 1 hides the icon in this bar, so it is visible only while state 5 (1000 ms
                // blink) or state 3 (500 ms blink) holds; other codes change nothing.
                if (netState == 1) {
                    netStateButton.clearAnimation();
                    netStateButton.setImageResource(R.drawable.net_state_ok);
                    netStateButton.setVisibility(GONE);
                } else if (netState == 5) {
                    netStateButton.clearAnimation();
                    netStateButton.setImageResource(R.drawable.net_state_inner);
                    if (blinkAnimation == null) {
                        blinkAnimation = new AlphaAnimation(1, 0.0f);
                        blinkAnimation.setDuration(1000);
                        blinkAnimation.setFillAfter(true);
                        blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);
                        blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
                    } else {
                        // The duration is reset here because one animation is shared by both blink
                        // speeds; otherwise the speed of the earlier state would remain.
                        blinkAnimation.setDuration(1000);
                    }
                    netStateButton.startAnimation(blinkAnimation);
                    netStateButton.setVisibility(VISIBLE);
                } else if (netState == 3) {
                    netStateButton.clearAnimation();
                    netStateButton.setImageResource(R.drawable.net_state_offline);
                    if (blinkAnimation == null) {
                        blinkAnimation = new AlphaAnimation(1, 0.0f);
                        blinkAnimation.setDuration(500);
                        blinkAnimation.setFillAfter(true);
                        blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);
                        blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
                    } else {
                        blinkAnimation.setDuration(500);
                    }
                    netStateButton.startAnimation(blinkAnimation);
                    netStateButton.setVisibility(VISIBLE);
                }
            }
        });
    }
}
