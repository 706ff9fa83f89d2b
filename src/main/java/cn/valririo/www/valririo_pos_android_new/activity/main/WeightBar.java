/*
 * Bar for the weighing layout of the selling screen: it inflates main_weight_bar, wires a notice
 * area, a network state icon and a no-code product button to one click listener, and responds to
 * MainSellCallback events. The notice area shows only while messages are pending. The network icon
 * shows only for blinking states 5 and 3, which share one lazily built animation through
 * prepareBlink. setMainSellFragment must be called before clicks or callbacks, since they go
 * through mainSellFragment and its activity. The selection and scroll callbacks have empty bodies.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ConnectStateFragment;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.message.PopupMessageCenter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.config.AppSettings;

public class WeightBar extends RelativeLayout implements MainSellCallback {
    private RelativeLayout weightNoticeLayout;
    private TextView weightNoticeCountText;
    private ImageButton weightNoticeButton;
    private ImageButton weightNetStateButton;
    private ImageButton noCodeButton;

    private MainSellFragment mainSellFragment;
    private AlphaAnimation blinkAnimation;

    /**
     * Loaded from the application context at construction and shared by the notice shake and the
     * network icon's shake when the screen is hidden.
     */
    private Animation shakeAnimation = AnimationUtils.loadAnimation(PosApplication.getInstance(), R.anim.shake);

    /**
     * init runs from the constructor, so the views exist as soon as the bar is built, but
     * mainSellFragment stays null until setMainSellFragment is called.
     */
    public WeightBar(Context context) {
        super(context);
        init();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.bar_ll:

                    break;

                case R.id.no_code_ib:
                    // 没有条码商品
                    if (!GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                        getMainActivity().addNoCodeProduct();
                    }
                    break;

                case R.id.weight_net_state_ib:
                    // The host activity, cast to MainActivity, adds the connection screen as a
                    // fragment.
                    ConnectStateFragment fragment = ConnectStateFragment.newInstance();
                    getMainActivity().addFragment(fragment);
                    break;

                case R.id.weight_notice_rl:
                    // While the sale has items, the notice tap only shows selling_warning.
                    if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                        mainSellFragment.showToastRes(R.string.selling_warning);
                    } else {
                        // count holds how many of the six message kinds have pending messages;
                        // self-service orders are not read or counted in this bar.
                        int count = 0;
                        int msgWebOrderCount = GlobalState.pendingMessages.getMsgWebOrderCount();
                        int msgFlowSyncCount = GlobalState.pendingMessages.getMsgFlowSyncCount();
                        int msgSystemCount = GlobalState.pendingMessages.getMsgSystemCount();
                        int msgBirthdayCount = GlobalState.pendingMessages.getMsgBirthdayCount();
                        int msgStockCount = GlobalState.pendingMessages.getMsgStockCount();
                        int msgShelfLifeCount = GlobalState.pendingMessages.getMsgShelfLifeCount();

                        if (msgWebOrderCount > 0) {
                            count++;
                        }

                        if (msgFlowSyncCount > 0) {
                            count++;
                        }

                        if (msgSystemCount > 0) {
                            count++;
                        }

                        if (msgBirthdayCount > 0) {
                            count++;
                        }

                        if (msgStockCount > 0) {
                            count++;
                        }

                        if (msgShelfLifeCount > 0) {
                            count++;
                        }

                        // Two or more kinds open the popup, anchored under the network state icon;
                        // one kind opens its screen. Example: flow sync 4 and system 1 give count
                        // 2 and the popup, while system 2 alone gives count 1 and opens the
                        // message center.
                        if (count > 1) {
                            PopupMessageCenter popupMessageCenter = new PopupMessageCenter(getMainActivity());
                            popupMessageCenter.showAsDropDown(weightNetStateButton);
                        } else if (msgWebOrderCount > 0 && AppSettings.managerCommFunction == 0) {
                            getMainActivity().showTakeOutOrder();
                        } else if (msgFlowSyncCount > 0) {
                            getMainActivity().openFlowSyncList();
                        } else if (msgSystemCount > 0 || msgBirthdayCount > 0 || msgStockCount > 0 || msgShelfLifeCount > 0) {
                            getMainActivity().openMessageCenter();
                        } else {
                            mainSellFragment.showToastRes(R.string.no_notifies);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    public void setMainSellFragment(MainSellFragment mainSellFragment) {
        this.mainSellFragment = mainSellFragment;
    }

    public void init() {
        View view = this.inflate(getContext(), R.layout.main_weight_bar, this);
        weightNoticeLayout = (RelativeLayout) this.findViewById(R.id.weight_notice_rl);
        weightNoticeCountText = (TextView) this.findViewById(R.id.weight_notice_cnt_tv);
        weightNetStateButton = (ImageButton) this.findViewById(R.id.weight_net_state_ib);
        weightNoticeButton = (ImageButton) this.findViewById(R.id.weight_notice_ib);
        // Looked up through the view that inflate returns, which is this bar itself because the
        // layout is attached to it.
        noCodeButton = (ImageButton) view.findViewById(R.id.no_code_ib);

        weightNoticeLayout.setOnClickListener(clickListener);
        weightNetStateButton.setOnClickListener(clickListener);
        noCodeButton.setOnClickListener(clickListener);
    }

    private MainActivity getMainActivity() {
        return (MainActivity) mainSellFragment.getActivity();
    }

    @Override
    public void onMainSellShow() {
        // With no logged-in account, the notice area keeps its current state.
        if (GlobalState.valririoAccount == null || GlobalState.valririoAccount.getAccount() == null) {
            return;
        }


        // 显示通知消息数目
        post(new Runnable() {
            @Override
            public void run() {
                // A positive total shows the whole notice layout and shakes its button; zero stops
                // the shake and hides the layout, so the tap target disappears with it.
                int allCnt = MessageHelper.getTotalMessageCount();
                LogUtil2.printLong("updateMsgStatus allCnt = " + allCnt);
                if (allCnt > 0) {
                    weightNoticeCountText.setText(String.valueOf(allCnt));
                    weightNoticeButton.startAnimation(shakeAnimation);
                    weightNoticeCountText.bringToFront();
                    weightNoticeLayout.invalidate();
                    weightNoticeLayout.setVisibility(VISIBLE);
                } else {
                    weightNoticeButton.clearAnimation();
                    weightNoticeLayout.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onItemRemoved(final int netState) {
        post(new Runnable() {
            @Override
            public void run() {
                // Updates that arrive after the fragment went inactive are skipped.
                if (!mainSellFragment.isFragmentActive()) {
                    return;
                }

                // State 1 hides the icon, 5 shows the inner icon blinking at 1000 ms per fade, and
                // 3 shows the disconnect icon blinking at 500 ms; other codes leave it as it is.
                if (netState == 1) {
                    weightNetStateButton.clearAnimation();
                    weightNetStateButton.setVisibility(GONE);
                } else if (netState == 5) {
                    weightNetStateButton.clearAnimation();
                    weightNetStateButton.setImageResource(R.drawable.main_bar_net_inner);
                    prepareBlink(1000);
                    weightNetStateButton.startAnimation(blinkAnimation);
                    weightNetStateButton.setVisibility(VISIBLE);
                } else if (netState == 3) {
                    weightNetStateButton.clearAnimation();
                    weightNetStateButton.setImageResource(R.drawable.main_bar_net_disconnect);
                    prepareBlink(500);
                    weightNetStateButton.startAnimation(blinkAnimation);
                    weightNetStateButton.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * On the first call, builds a fade from opaque to transparent that repeats forever in reverse;
     * later calls only set the duration, so the single instance blinks at the speed of the latest
     * state. Example: state 3 and then state 5 leave one animation at 1000 ms.
     */
    private void prepareBlink(int duration) {
        if (blinkAnimation == null) {
            blinkAnimation = new AlphaAnimation(1, 0.0f);
            blinkAnimation.setDuration(duration);
            blinkAnimation.setFillAfter(true);
            blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        } else {
            blinkAnimation.setDuration(duration);
        }
    }

    @Override
    public void onMainSellHide() {
        // Shakes the network icon only while it is visible, which onItemRemoved arranges for
        // states 5 and 3.
        if (weightNetStateButton.getVisibility() == VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    weightNetStateButton.startAnimation(shakeAnimation);
                }
            });
        }
    }

    @Override
    public void onSelectionChanged(int lastSellMode, int fun) {

    }

    @Override
    public void onScrollChanged(int lastSellMode, int fun) {

    }
}
