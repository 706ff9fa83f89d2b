/*
 * Top bar of the main selling screen: it inflates main_normal_bar, sends every button click
 * through one shared listener, and reacts to MainSellCallback events from MainSellFragment.
 * setMainSellFragment must run before any click or callback, because nearly every path
 * dereferences mainSellFragment or the activity it returns. Menu, message center, notice and
 * wholesale clicks are refused while GlobalState.checkoutContext.sellingData.resultPlus holds
 * items. The wholesale/retail toggle is stored through SettingsStore, mirrored on the checkout
 * button text and posted on the bus. The callbacks update the notice badge, the network icon's
 * blink, and which controls show for the current function mode.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.WholesaleRetailSwitchEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ConnectStateFragment;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageCenterActivity;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.message.PopupMessageCenter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

public class MainNormalBar extends RelativeLayout implements MainSellCallback {
    private LinearLayout menuLayout;
    private TextView menuText;
    private RelativeLayout noticeLayout;
    private TextView noticeCountText;
    private ImageButton noticeButton;
    private RelativeLayout msgCenterLayout;
    private TextView msgCountText;
    private ImageButton netStateButton;
    private ImageButton searchModeButton;
    private ImageButton wholesaleModeButton;
    private ImageButton noCodeButton;

    private MainSellFragment mainSellFragment;

    /**
     * Loaded once from the application context when the bar is built; every shake started in this
     * class uses this one instance.
     */
    private Animation shakeAnimation = AnimationUtils.loadAnimation(PosApplication.getInstance(), R.anim.shake);
    /**
     * Created on the first blinking network state and reused afterwards; later states only change
     * its duration, so both blink speeds share one instance.
     */
    private AlphaAnimation blinkAnimation;

    /**
     * 当前是否为批发模式
     */
    private boolean wholesaleMode = false;


    /**
     * Field initializers, clickListener among them, run after super(context) and before init(), so
     * init attaches a listener that is already assigned.
     */
    public MainNormalBar(Context context) {
        super(context);
        init();
    }

    /**
     * Dispatches on the clicked view's id through one if/else chain, so a single listener serves
     * every control of the bar.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.menu_ll) {
                // A non-empty resultPlus list means a sale is in progress; the menu stays closed
                // until it is empty.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    mainSellFragment.showToastRes(R.string.selling_warning);
                } else {
                    getMainActivity().showMenuPopup();
                }

            } else if (i == R.id.no_code_ib || i == R.id.mode_no_code_ib) {
                // 没有条码商品
                if (!GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                    getMainActivity().addNoCodeProduct();
                }

            } else if (i == R.id.search_mode_ib || i == R.id.mode_search_ib) {
                // The search page opens only when the current child fragment's class is exactly
                // SellFragment; getClass is compared, so a subclass would not match.
                if (mainSellFragment.currentFragment.getClass() == SellFragment.class) {
                    mainSellFragment.showSearchPage();
                }

            } else if (i == R.id.msg_center_rl) {
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    mainSellFragment.showToastRes(R.string.selling_warning);
                } else {
                    mainSellFragment.startActivity(new Intent(getMainActivity(), MessageCenterActivity.class));
                }

            } else if (i == R.id.net_state_ib) {
                // Shows the connection details as a fragment added to the hosting activity, which
                // must be a BaseActivity for the cast to succeed.
                ConnectStateFragment fragment = ConnectStateFragment.newInstance();
                BaseActivity baseActivity = (BaseActivity) mainSellFragment.getActivity();
                baseActivity.addFragment(fragment);

            } else if (i == R.id.notice_rl || i == R.id.notice_cnt_tv) {
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    mainSellFragment.showToastRes(R.string.selling_warning);
                } else {
                    // count is the number of message kinds with at least one pending message, not
                    // the total number of messages.
                    int count = 0;
                    int msgWebOrderCount = GlobalState.pendingMessages.getMsgWebOrderCount();
                    int msgFlowSyncCount = GlobalState.pendingMessages.getMsgFlowSyncCount();
                    int msgSystemCount = GlobalState.pendingMessages.getMsgSystemCount();
                    int msgBirthdayCount = GlobalState.pendingMessages.getMsgBirthdayCount();
                    int msgStockCount = GlobalState.pendingMessages.getMsgStockCount();
                    int msgShelfLifeCount = GlobalState.pendingMessages.getMsgShelfLifeCount();
                    int getmMsgSelfServiceOrderCount = GlobalState.pendingMessages.getmMsgSelfServiceOrderCount();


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

                    if (getmMsgSelfServiceOrderCount > 0) {
                        count++;
                    }

                    // Two or more kinds open the drop-down popup under the notice button; with one
                    // kind, the first matching branch opens its screen. Example: web orders 2 and
                    // stock 1 give count 2 and the popup. Web orders 3 alone, with
                    // managerCommFunction not 0, give count 1 but match no branch, so the
                    // no_notifies toast is shown.
                    if (count > 1) {
                        PopupMessageCenter popupMessageCenter = new PopupMessageCenter(getMainActivity());
                        popupMessageCenter.showAsDropDown(noticeButton);
                    } else if (msgWebOrderCount > 0 && AppSettings.managerCommFunction == 0) {
                        getMainActivity().showTakeOutOrder();
                    } else if (msgFlowSyncCount > 0) {
                        getMainActivity().openFlowSyncList();
                    } else if (msgSystemCount > 0 || msgBirthdayCount > 0 || msgStockCount > 0 || msgShelfLifeCount > 0) {
                        getMainActivity().openMessageCenter();
                    } else if (getmMsgSelfServiceOrderCount > 0) {
                        getMainActivity().openSelfOrderActivity();
                    } else {
                        mainSellFragment.showToastRes(R.string.no_notifies);
                    }
                }


            } else if (i == R.id.setting_ib) {
                if (!GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                    getMainActivity().addNoCodeProduct();
                }

            } else if (i == R.id.wholesale_mode_ib) {
                // Switching is refused while the sale has items, with a short
                // finish_progress_first toast rather than the fragment's toast.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    PosApplication.getInstance().showResToastShort(R.string.finish_progress_first);
                } else {
                    // The flipped value is persisted before the UI changes, so a later
                    // updateWholesaleMode reads the same value back from SettingsStore.
                    wholesaleMode = !wholesaleMode;
                    SettingsStore.setWholesaleMode(wholesaleMode);
                    if (wholesaleMode) {
                        PosApplication.getInstance().showResToastShort(R.string.switch_wholesale_mode);
                        wholesaleModeButton.setImageResource(R.drawable.wholesale_mode);
                        mainSellFragment.checkoutActionTv.setText(R.string.wholesale);
                    } else {
                        PosApplication.getInstance().showResToastShort(R.string.switch_retail_mode);
                        wholesaleModeButton.setImageResource(R.drawable.retail_mode);
                        mainSellFragment.checkoutActionTv.setText(R.string.pay);
                    }
                    // Posted after the icon and text change; the event is built with no arguments,
                    // so subscribers must read the mode themselves.
                    BusProvider.getInstance().post(new WholesaleRetailSwitchEvent());
                }
            }
        }
    };

    @Override
    public void setMainSellFragment(MainSellFragment mainSellFragment) {
        this.mainSellFragment = mainSellFragment;

        // Syncs the wholesale button at once from the current sellMode; the fragment must be
        // stored first because checkoutActionTv lives on it.
        updateWholesaleMode(GlobalState.checkoutContext.sellMode);
    }

    /**
     * The toggle is shown only when managerCommFunction is 0, enableMemberCard is on and mode is
     * 1, and then the stored mode picks both the icon and the checkout text. In every other case
     * the button is GONE and the checkout text is left as it was.
     */
    public void updateWholesaleMode(int mode) {
        if (AppSettings.managerCommFunction == 0 && AppSettings.enableMemberCard && mode == 1) {
            wholesaleModeButton.setVisibility(VISIBLE);
            wholesaleMode = SettingsStore.getWholesaleMode();
            if (wholesaleMode) {
                wholesaleModeButton.setImageResource(R.drawable.wholesale_mode);
                mainSellFragment.checkoutActionTv.setText(R.string.wholesale);
            } else {
                wholesaleModeButton.setImageResource(R.drawable.retail_mode);
                mainSellFragment.checkoutActionTv.setText(R.string.pay);
            }
        } else {
            wholesaleModeButton.setVisibility(GONE);
        }
    }

    public void init() {
        // Inflating with this bar as root attaches the layout's views under it, so the
        // findViewById calls below search that content.
        this.inflate(getContext(), R.layout.main_normal_bar, this);
        menuLayout = (LinearLayout) this.findViewById(R.id.menu_ll);
        menuText = (TextView) this.findViewById(R.id.menu_tv);

        noCodeButton = (ImageButton) this.findViewById(R.id.no_code_ib);

        noticeLayout = (RelativeLayout) this.findViewById(R.id.notice_rl);
        noticeCountText = (TextView) this.findViewById(R.id.notice_cnt_tv);
        noticeButton = (ImageButton) this.findViewById(R.id.notice_ib);
        msgCenterLayout = (RelativeLayout) this.findViewById(R.id.msg_center_rl);
        msgCountText = (TextView) this.findViewById(R.id.msg_cnt_tv);

        netStateButton = (ImageButton) this.findViewById(R.id.net_state_ib);
        searchModeButton = (ImageButton) this.findViewById(R.id.search_mode_ib);
        wholesaleModeButton = (ImageButton) this.findViewById(R.id.wholesale_mode_ib);

        menuLayout.setOnClickListener(clickListener);

        noCodeButton.setOnClickListener(clickListener);

        noticeLayout.setOnClickListener(clickListener);
        noticeCountText.setOnClickListener(clickListener);
        msgCenterLayout.setOnClickListener(clickListener);
        msgCountText.setOnClickListener(clickListener);

        netStateButton.setOnClickListener(clickListener);
        searchModeButton.setOnClickListener(clickListener);
        wholesaleModeButton.setOnClickListener(clickListener);
    }

    /**
     * Casts the fragment's host; the result is null when the fragment has no activity, and the
     * cast fails if the host is not a MainActivity.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) mainSellFragment.getActivity();
    }


    @Override
    public void onMainSellShow() {
        // Without a logged-in account the badge keeps its current state.
        if (GlobalState.valririoAccount == null || GlobalState.valririoAccount.getAccount() == null) {
            return;
        }

        // 显示通知消息数目
        post(new Runnable() {
            @Override
            public void run() {
                // The badge shows the total message count, unlike the notice click, which counts
                // message kinds; a zero total hides the badge.
                int allCnt = MessageHelper.getTotalMessageCount();
                if (allCnt > 0) {
                    noticeCountText.setText(String.valueOf(allCnt));
                    noticeCountText.setVisibility(VISIBLE);
                    noticeButton.startAnimation(shakeAnimation);
                    // bringToFront and invalidate keep the count text drawn above the shaking
                    // button.
                    noticeCountText.bringToFront();
                    noticeLayout.invalidate();
                } else {
                    noticeCountText.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onItemRemoved(final int netState) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mainSellFragment.isFragmentActive()) {
                    return;
                }

                if (netState == 1) {
                    // clearAnimation stops any blink left by an earlier state before the icon is
                    // replaced.
                    netStateButton.clearAnimation();
                    netStateButton.setImageResource(R.drawable.net_state_ok);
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
                        // The instance is shared, so the duration must be reset here; without it,
                        // a change from state 3 to state 5 would keep blinking at 500 ms.
                        blinkAnimation.setDuration(1000);
                    }
                    netStateButton.startAnimation(blinkAnimation);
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
                }
            }
        });
    }

    @Override
    public void onMainSellHide() {
        // Restarts the shake on the notice button only while it is visible, deferred through post.
        if (noticeButton.getVisibility() == VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    noticeButton.startAnimation(shakeAnimation);
                }
            });
        }
    }


    @Override
    public void onSelectionChanged(int lastSellMode, int fun) {
        LogUtil2.printLong("MainNormalBar setMode lastSellMode = " + lastSellMode + ", fun = " + fun);
        // Functions 0 and 1 restore the normal controls and other functions hide them, but the
        // work is skipped when lastSellMode is 0 or 1 for the first group, or 3 or 4 for the
        // second. Example: lastSellMode 3 with fun 1 sets the main_menu text and shows the notice
        // layout, network icon, search button and notice button.
        if (fun == 0
                || fun == 1) {
            if (lastSellMode == 0
                    || lastSellMode == 1) {
                // 无需切换
            } else {
                menuText.setText(R.string.main_menu);
                noticeLayout.setVisibility(VISIBLE);
                netStateButton.setVisibility(VISIBLE);
                searchModeButton.setVisibility(VISIBLE);
                noticeButton.setVisibility(VISIBLE);
            }
        } else {
            if (lastSellMode == 4
                    || lastSellMode == 3) {
                // 无需切换
            } else {
                // Only functions 4 and 3 relabel the menu; any other non-normal function hides the
                // controls but keeps the previous menu text.
                if (fun == 4) {
                    menuText.setText(R.string.fun_hys);
                } else if (fun == 3) {
                    menuText.setText(R.string.fun_hys_book);
                }
                noticeLayout.setVisibility(GONE);
                netStateButton.setVisibility(GONE);
                searchModeButton.setVisibility(GONE);
                noticeButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onScrollChanged(int lastSellMode, int fun) {
        // The function code is passed as the mode, so the wholesale button can be visible only
        // while fun is 1, subject to the setting checks in updateWholesaleMode.
        updateWholesaleMode(fun);
    }
}
