/*
 * Base activity for the app's screens that ties per-screen resources to the activity lifecycle.
 * Before attach it wraps the context for display density and locale; card readers and the shared
 * printer adapter follow resume and pause, and on destroy queued network requests are cancelled by
 * tag. Fragments are stacked in a container with add-and-hide transactions that are always put on
 * the back stack, and currentFragment tracks the top one. The back-stack listener, onBackPressed
 * and onKeyDown all read or reset that field. One full-screen loading popup is reused across
 * calls, and isLoading records whether it is up.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.device.NullValueMapper;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.log.LogUtil2;
import com.tracking.stats.PageTracker;
import hardware.my_card_reader.CardReaderManager;
import hardware.my_card_reader.MagcardManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance; each constructor resets it to the default locale,
     * and onConfigurationChanged compares new configurations against it.
     */
    protected static Locale currentLocale;
    protected static int unsetDensity = -999;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    protected String tag;
    protected boolean enabled = true;
    /**
     * Filled by addRequestTag; onDestroy passes each entry to cancelAll on the application request
     * queue and then empties the list.
     */
    protected List<String> requestTags = new ArrayList(4);
    /**
     * Only cleared in this class, at the start of each real fragment switch in
     * startFragmentInContainer.
     */
    public boolean fragmentSwitchable = true;
    /**
     * True between onResume and onPause; showLoadingDialog does nothing while it is false.
     */
    protected boolean active;
    protected int pendingCount = 0;
    protected boolean isLoading;
    /**
     * When true and a real printer adapter exists, onResume sends deviceState to toRaw and onPause
     * sends 0 to toDisplay.
     */
    protected boolean usesPosDevice = false;
    protected int deviceState = 0;
    /**
     * Set when onCreate gets saved state, in which case the activity finishes instead of
     * initialising.
     */
    protected boolean restored;
    /**
     * Points to this only from a completed onCreate until onDestroy clears it.
     */
    protected BaseActivity instance;
    public BaseFragment currentFragment;
    private boolean busRegistered;
    private PopupWindow loadingPopup;
    /**
     * Makes onFirstWindowFocus run at most once per instance.
     */
    protected boolean focusHandled;
    /**
     * Set by subclasses; when true the card readers start in onResume and stop in onPause.
     */
    protected boolean cardReaderEnabled;
    protected boolean cardReaderStopped;
    protected long timestamp = 0;

    /**
     * Runs before attachBaseContext, so the stored density is already in GlobalState when the base
     * context is wrapped.
     */
    public BaseActivity() {
        currentLocale = Locale.getDefault();
        GlobalState.targetDensityDpi = SettingsStore.getDensityDpi();
    }

    /**
     * Blank tags are dropped, so cancelAll only ever sees non-blank tags; duplicates are kept.
     */
    protected void addRequestTag(String tag) {
        if (!StringUtils.isBlank(tag)) {
            requestTags.add(tag);
        }
    }

    public boolean isActive() {
        return active;
    }

    protected void returnToWelcome() {
        finish();
        KeyboardUtil.launchActivity(WelcomeActivity.class);
    }

    /**
     * The flag makes repeated calls register only once and tells onDestroy whether to unregister.
     */
    protected void registerBus() {
        if (!busRegistered) {
            busRegistered = true;
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        LogUtil2.printLong(this + " onCreate savedInstanceState = " + savedInstanceState);
        // A non-null bundle means the system is recreating this activity; it marks restored,
        // finishes, opens the welcome screen and returns before tag, instance and the back-stack
        // listener are set up.
        if (savedInstanceState != null) {
            restored = true;
            returnToWelcome();
            return;
        }

        instance = this;
        // Prefix for every log line of this instance, e.g. a subclass named FooActivity logs as
        // "FooActivity-".
        tag = getClass().getSimpleName() + "-";
        backStackListener = createBackStackListener();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        System.out.println(tag + " onCreate");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.e("chl", "attachBaseContext RamStatic.targetDensityDpi===" + GlobalState.targetDensityDpi);

        if (GlobalState.targetDensityDpi != -1) {
            newBase = PosApplication.getInstance().createDensityContext(newBase, GlobalState.targetDensityDpi);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newBase = PosApplication.getInstance().createLocaleContext(newBase, GlobalState.locale);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        if (cardReaderEnabled) {
            startCardRead();
        }
        // Skipped when the global adapter is missing or is a NullValueMapper.
        if (usesPosDevice && GlobalState.printerAdapter != null && !(GlobalState.printerAdapter instanceof NullValueMapper)) {
            GlobalState.printerAdapter.toRaw(deviceState);
        }
        PageTracker.onResume(this);
        System.out.println(tag + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        if (cardReaderEnabled) {
            stopCardRead();
        }
        if (usesPosDevice && GlobalState.printerAdapter != null && !(GlobalState.printerAdapter instanceof NullValueMapper)) {
            GlobalState.printerAdapter.toDisplay(0);
        }
        PageTracker.onPause(this);
        System.out.println(tag + " onPause");
    }

    @Override
    protected void onDestroy() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }


        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);

        Iterator<String> it = requestTags.iterator();
        while (it.hasNext()) {
            // This local shadows the tag field inside the loop.
            String tag = it.next();
            LogUtil2.printLong("tag = " + tag);
            PosApplication.getRequestQueue().cancelAll(tag);
        }
        requestTags.clear();
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        super.onDestroy();
        instance = null;
        System.out.println(tag + " onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires only the first time the window gains focus; later focus changes just reach super.
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            onFirstWindowFocus();
        }
    }

    /**
     * Hook for subclasses, called once on first focus; its return value is not read here.
     */
    protected boolean onFirstWindowFocus() {
        return true;
    }

    public final int getDimen(int id) {
        return ViewUtils.dimensionToPixelSize(this, id);
    }


    public void showToastById(int id, int duration) {
        PosApplication.getInstance().showResToast(id, duration);
    }

    public void showToastText(String str, int duration) {
        PosApplication.getInstance().showToast(str, duration);
    }

    public void showShortToastById(int id) {
        showToastById(id, Toast.LENGTH_SHORT);
    }

    public void showShortToastText(String str) {
        showToastText(str, Toast.LENGTH_SHORT);
    }

    /**
     * Returns early when finishing with the popup already flagged, or when not resumed. The first
     * call inflates the layout into a full-screen popup; later calls reuse it, detaching the
     * content view from a stale parent when the popup is hidden but the view is still attached,
     * then update the text. The popup is anchored to the decor view at the top and isLoading is
     * set.
     */
    public void showLoadingDialog(String str) {
        LogUtil2.printLong("hangReceipts isLoading = " + isLoading);
        LogUtil2.printLong("hangReceipts loadingStr = " + str);
        if (isFinishing() && isLoading) {
            return;
        }
        if (!active) {
            return;
        }
        if (loadingPopup == null) {
            View popView = View.inflate(this, R.layout.pop_loading, null);
            TextView loadStrTv = (TextView) popView.findViewById(R.id.load_str);
            loadStrTv.setText(str);
            loadingPopup = new ActivityPopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            View popView = loadingPopup.getContentView();
            if (!loadingPopup.isShowing() && popView.getParent() != null) {
                ViewGroup parent = (ViewGroup) popView.getParent();
                parent.removeAllViews();
            }
            TextView loadStrTv = (TextView) popView.findViewById(R.id.load_str);
            loadStrTv.setText(str);
        }
        // An empty ColorDrawable background is set before each show.
        loadingPopup.setBackgroundDrawable(new ColorDrawable());
        loadingPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
        isLoading = true;
    }

    public void showLoading(String str) {
        LogUtil2.printLong("isFinishing = " + isFinishing() + ", isLoading = " + isLoading + ", isActive = " + active);
        showLoadingDialog(str);
    }

    public void showLoadingRes(int strId) {
        String str = getString(strId);
        showLoadingDialog(str);
    }

    public void showDefaultLoading() {
        showLoadingRes(R.string.loading);
    }

    public void dismissLoading() {
        // Only dismisses a popup that was shown and only while not finishing; the flag is cleared
        // in every case.
        if (loadingPopup != null && isLoading && !isFinishing()) {
            loadingPopup.dismiss();
        }
        isLoading = false;
    }

    /**
     * Does nothing when f is already current. Otherwise the outgoing fragment gets onPushIn, f is
     * added under its class name, and the transaction always goes on the back stack whatever
     * addToBackStack says; that flag only decides whether the old fragment is hidden.
     * currentFragment changes at once even though the commit runs later.
     */
    public void startFragmentInContainer(BaseFragment f, int containerId, boolean addToBackStack) {
        LogUtil2.printLong(tag + " startFragment fragment = " + f);
        if (currentFragment != f) {
            fragmentSwitchable = false;

            if (currentFragment != null) {
                currentFragment.onPushIn();
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            int entryCount = fm.getBackStackEntryCount();
            // The first fragment, with an empty back stack, appears without animation. animType 0
            // and 1 also set pop animations; 2, 3 and 4 set only enter and exit, so popping them
            // uses none; other values leave animations unset.
            if (entryCount > 0) {
                // 设置切换动画
                if (f.animType == 0) {
                    ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out, R.anim.push_right_in,
                            R.anim.push_left_out);

                } else if (f.animType == 1) {
                    ft.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_bottom_out_top, R.anim.slide_top_to_bottom,
                            R.anim.slide_top_out_bottom);
                } else if (f.animType == 2) {
                    ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                } else if (f.animType == 4) {
                    ft.setCustomAnimations(R.anim.slide_in_for_right, R.anim.slide_out_to_right);
                } else if (f.animType == 3) {
                    ft.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_bottom_out_top);
                }
            } else {
                ft.setCustomAnimations(0, 0, 0, 0);
            }
            ft.add(containerId, f, f.getClass().getName());
            if (currentFragment != null && addToBackStack) {
                ft.hide(currentFragment);
            }
            ft.addToBackStack(null);
            // Allowing state loss lets a switch happen after onSaveInstanceState without an
            // exception, at the cost of the transaction being lost if state is restored.
            ft.commitAllowingStateLoss();
            currentFragment = f;
        }
        LogUtil2.printLong(tag + " startFragment end");
    }

    public void startFragmentInContent(BaseFragment f, boolean addToBackStack) {
        startFragmentInContainer(f, R.id.content_ll, addToBackStack);
    }

    /**
     * Adds f on top and hides the current fragment; nothing is removed.
     */
    public void replaceFragment(BaseFragment f) {
        startFragmentInContent(f, true);
    }

    /**
     * Adds f on top while the current fragment stays visible underneath.
     */
    public void addFragment(BaseFragment f) {
        startFragmentInContent(f, false);
    }

    public void startFragment(BaseFragment f, int containerId) {
        startFragmentInContainer(f, containerId, false);
    }

    protected void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The current fragment can consume the press first. Otherwise the back stack is popped
     * synchronously and the new top of content_ll becomes current and gets onPopBack. E.g. with A
     * then B added, the count is 2; one press pops B, findFragmentById returns A. Fragments in
     * other containers are not found by that lookup.
     */
    public void onBackPressed() {
        LogUtil2.printLong(tag + " onBackPressed currentFragment = " + currentFragment);
        if (currentFragment == null) {
            super.onBackPressed();
        } else {
            boolean handled = currentFragment.onBackPressed();
            if (handled) return;

            FragmentManager fm = getSupportFragmentManager();
            int backStackEntryCount = fm.getBackStackEntryCount();
            LogUtil2.printLong(tag + "backStackEntryCount = " + backStackEntryCount);
            if (backStackEntryCount == 0) {
                super.onBackPressed();
            } else {
                boolean popResult = fm.popBackStackImmediate();
                LogUtil2.printLong(tag + " popResult = " + popResult);
                BaseFragment preFragment = (BaseFragment) fm.findFragmentById(R.id.content_ll);
                currentFragment = preFragment;
                LogUtil2.printLong(tag + " onBackPressed222 currentFragment = " + currentFragment);
                if (preFragment != null) {
                    preFragment.onPopBack();
                }
            }
        }
    }

    /**
     * View overload so layouts can bind a click handler straight to back navigation.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    /**
     * Runs after every commit and pop: with entries left it re-reads the top fragment of
     * content_ll and calls onFragmentResume, so a newly added or revealed fragment gets that call;
     * an empty stack clears currentFragment.
     */
    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    int backStackEntryCount = fm.getBackStackEntryCount();
                    LogUtil2.printLong(tag + " backStackEntryCount = " + backStackEntryCount);
                    if (backStackEntryCount > 0) {
                        currentFragment = (BaseFragment) fm.findFragmentById(R.id.content_ll);
                        if (currentFragment != null) {
                            currentFragment.onFragmentResume();
                        }
                    } else {
                        currentFragment = null;
                    }
                    LogUtil2.printLong(tag + " onBackStackChanged333 currentFragment = " + currentFragment);

                }
            }
        };
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        LogUtil2.printLong(tag + " onResumeFragments");
    }

    /**
     * Navigation is treated as virtual when there is neither a permanent menu key nor a hardware
     * back key, and Defaults.enableSync forces it. KitKat and later use sticky immersive mode;
     * older versions use low profile. The decor view is returned either way.
     */
    protected View applyImmersiveMode() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        View decorView = getWindow().getDecorView();
        // 判断是否使用虚拟导航
        boolean isNavigationMode = !hasMenuKey && !hasBackKey;
        if (Defaults.enableSync) {
            isNavigationMode = true;
        }
        if (isNavigationMode) {
            int flag;
            int kitkat = android.os.Build.VERSION_CODES.KITKAT;
            if (android.os.Build.VERSION.SDK_INT >= kitkat) {
                // 全屏沉浸模式，隐藏导航栏和状态栏
                flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flag);
            } else {
                flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(flag);
            }
        }
        return decorView;
    }

    /**
     * Marks the shared checkout context as locale-changed, or creates a new SellingManager when
     * none exists without setting that flag, then relaunches this activity with its own intent.
     */
    private void restartActivity() {
        if (GlobalState.checkoutContext != null) {
            GlobalState.checkoutContext.setLocaleChanged(true);
        } else {
            GlobalState.checkoutContext = new SellingManager();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil2.printLong(tag + " onConfigurationChanged = " + newConfig);
        super.onConfigurationChanged(newConfig);
        // Only a locale change restarts the activity; other configuration changes just reach
        // super.
        if (!newConfig.locale.equals(currentLocale)) {
            currentLocale = newConfig.locale;
            restartActivity();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil2.printLong(tag + " dispatchKeyEvent = " + event);
        int keyCode = event.getKeyCode();
        // Numpad enter and D-pad center are rebuilt as KEYCODE_ENTER with the same times, action,
        // repeat count and meta state, so handlers below only need to check for ENTER.
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            event = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), KeyEvent.KEYCODE_ENTER, event.getRepeatCount(), event.getMetaState());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil2.printLong(tag + " onKeyDown = " + event);
        // The current fragment gets the key first; only an unhandled key reaches the default
        // handling.
        if (currentFragment != null && currentFragment.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Both the card reader and the magnetic card reader are started together, and the flag is
     * cleared before the calls.
     */
    protected void startCardRead() {
        cardReaderStopped = false;
        LogUtil2.printLong(tag + " startCardRead");
        CardReaderManager.getInstance().startRead();
        MagcardManager.getInstance().startRead();
    }

    protected void stopCardRead() {
        LogUtil2.printLong(tag + " stopCardRead");
        cardReaderStopped = true;
        CardReaderManager.getInstance().stopRead();
        MagcardManager.getInstance().stopRead();
    }

    /**
     * Alpha above 0.99 counts as fully opaque and clears any dimming. On API 18 and later a dim of
     * that alpha is applied to the root view and the window's own alpha is left alone, e.g. 0.5
     * dims and 1.0 clears. Older versions set the window alpha and toggle FLAG_DIM_BEHIND.
     */
    public void setWindowAlpha(float alpha) {
        if (android.os.Build.VERSION.SDK_INT >= 18/* Build.VERSION_CODES.JELLY_BEAN_MR2 */) {
            ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();
            if (alpha > 0.99f) {
                KeyboardUtil.clearDim(parent);
            } else {
                KeyboardUtil.applyDim(parent, alpha);
            }
        } else {
            LayoutParams p = getWindow().getAttributes();
            if (alpha > 0.99f) {
                p.flags &= ~LayoutParams.FLAG_DIM_BEHIND;
            } else {
                p.flags |= LayoutParams.FLAG_DIM_BEHIND;
            }
            p.alpha = alpha;
            getWindow().setAttributes(p);
        }
    }
}
