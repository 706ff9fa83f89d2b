/*
 * Base class for the app's fragments that ties lifecycle callbacks to shared services: an event
 * bus registration guarded by a flag, network request tags cancelled on destroy, card reader start
 * and stop, and the host activity's loading dialog. It also acts as a container that stacks child
 * fragments in R.id.content_ll through switchContent and addContent, each adding a child back
 * stack entry and recording currentFragment. onBackPressed first offers the press to
 * currentFragment, then pops that child stack and re-reads the top fragment, calling onPushIn and
 * onPopBack hooks along the way. Loading calls expect the host activity to be a BaseActivity.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.SellFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import hardware.my_card_reader.CardReaderManager;
import hardware.my_card_reader.MagcardManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Simple class name plus a dash, for example "SellFragment-", set in onCreate and used as the
     * prefix of the onPushIn and onPopBack logs.
     */
    protected String tag;

    protected View rootView;

    /**
     * Starts true and follows onHiddenChanged only, so it reflects hide and show from
     * switchContent, not the resume state.
     */
    protected boolean isVisible = true;

    protected boolean isResumed = true;

    /**
     * Set only when showLoadingDialog reaches an activity; hideLoading clears it even when there
     * is no activity.
     */
    protected boolean isLoading;

    /**
     * Request queue tags that onDestroy cancels.
     */
    protected List<String> handlerTags = new ArrayList<>(4);

    protected int mIndex = 0;

    /**
     * When set, the fragment backs itself out: onResume posts a back press, onFragmentResume sends
     * one at once.
     */
    protected boolean popOnResume = false;

    /**
     * Read from the incoming fragment by switchContent and addContent to choose transition
     * animations.
     */
    protected int animType = 0;

    protected void addHandlerTag(String tag) {
        LogUtil2.printLong("addHandlerTag tag = " + tag);
        // Duplicates are ignored, so each tag is cancelled once.
        if (!handlerTags.contains(tag)) {
            handlerTags.add(tag);
        }
    }

    /**
     * Posted to the bus again on every resume while it is non-null.
     */
    protected LoadingEvent loadingEvent;

    private boolean isBusRegistered = false;

    protected void registerBus() {
        // The flag keeps register and unregister paired, so a second call does nothing;
        // unregisterBus runs in onDestroyView, so a registration lasts for one view lifetime.
        if (!isBusRegistered) {
            isBusRegistered = true;
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName() + "-";
        if (savedInstanceState != null) {
            // Lets subclasses tell a recreation from a first creation.
            isRestored = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //拦截事件分发
        if (rootView != null) {
            // Consumes every touch on the root view so touches do not fall through to fragments
            // stacked beneath it in the shared container; this only applies if a subclass assigned
            // rootView before this callback, such as in onCreateView.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    protected boolean isRestored = false;

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            // Marks the host as able to switch fragments once this fragment starts; other activity
            // types are left alone.
            baseActivity.fragmentSwitchable = true;
        }
        // Card reading follows the started lifetime: it starts here and stops in onStop, only
        // while cardReadEnabled is set.
        if (cardReadEnabled) {
            startCardRead();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        System.out.println("BaseFragment-->" + this + " onResume");
        if (loadingEvent != null && rootView != null) {
            // Posted through the root view so the event is sent after onResume returns rather than
            // during it.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(loadingEvent);
                }
            });
        }

        if (popOnResume) {
            if (rootView != null) {
                // The back press is deferred the same way, so the pop does not run inside the
                // resume callback.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        System.out.println("BaseFragment-->" + this + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cardReadEnabled) {
            stopCardRead();
        }
    }

    protected void unregisterBus() {
        if (isBusRegistered) {
            BusProvider.getInstance().unregister(this);
            isBusRegistered = false;
        }
    }

    @Override
    public void onDestroyView() {
        unregisterBus();
        super.onDestroyView();
        LogUtil2.printLong("BaseFragment-->" + this + " onDestroyView");

    }

    @Override
    public void onDestroy() {
        // Cancels every tracked request, then dismisses the activity's loading dialog whichever
        // fragment showed it.
        for (String tag : handlerTags) {
            PosApplication.getRequestQueue().cancelAll(tag);
        }
        handlerTags.clear();
        hideLoading();
        super.onDestroy();
        LogUtil2.printLong("BaseFragment-->" + this + " onDestroyView");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil2.printLong("BaseFragment-->" + this + " onHiddenChanged = " + hidden);
        isVisible = !hidden;
    }

    public BaseFragment currentFragment;

    /**
     * Same check as the popOnResume branch of onResume, but the back press is sent immediately
     * instead of posted.
     */
    public void onFragmentResume() {
        LogUtil2.printLong("onFragmentResume = " + popOnResume);
        if (popOnResume) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Hook called on the outgoing fragment when another is stacked over it; subclasses override
     * it.
     */
    public void onPushIn() {
        LogUtil2.printLong(tag + " onPushIn");
    }

    /**
     * Hook called on the fragment that becomes the top after a child pop.
     */
    public void onPopBack() {
        LogUtil2.printLong(tag + " onPopBack");
    }

    // 通过反射清空 mChildFragmentManager
    @Override
    public void onDetach() {
        // A failed field lookup or access is rethrown unchecked, so detach crashes if the support
        // library lacks that private field.
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void switchContent(BaseFragment from, BaseFragment to) {
        LogUtil2.printLong("switchContent from = " + from + ", to = " + to);
        // Switching to the same fragment does nothing and adds no back stack entry.
        if (from != to) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Custom animations apply only when the child back stack already has entries, so the
            // first switch into an empty container is instant. Types 0 and 1 set enter, exit and
            // pop animations; 2, 3 and 4 set only enter and exit, so pops use none; -1 sets none
            // explicitly; any other value sets nothing.
            if (fm.getBackStackEntryCount() > 0) {
                if (to.animType == 0) {
                    transaction.setCustomAnimations(R.anim.push_left_in
                            , R.anim.push_right_out
                            , R.anim.push_right_in
                            , R.anim.push_left_out);
                } else if (to.animType == 1) {
                    transaction.setCustomAnimations(
                            R.anim.slide_bottom_to_top
                            , R.anim.slide_bottom_out_top
                            , R.anim.slide_top_to_bottom
                            , R.anim.slide_top_out_bottom);
                } else if (to.animType == 2) {
                    transaction.setCustomAnimations(
                            R.anim.push_left_in
                            , R.anim.push_right_out);
                } else if (to.animType == 3) {
                    transaction.setCustomAnimations(
                            R.anim.slide_bottom_to_top
                            , R.anim.slide_bottom_out_top);
                } else if (to.animType == 4) {
                    transaction.setCustomAnimations(
                            R.anim.slide_in_for_right
                            , R.anim.slide_out_to_right);
                } else if (to.animType == -1) {
                    transaction.setCustomAnimations(0
                            , 0
                            , 0
                            , 0);
                }
            } else {
                transaction.setCustomAnimations(0, 0, 0, 0);
            }

            if (from != null) {
                from.onPushIn();
                // Exact class match: a SellFragment is hidden so its view and state survive, while
                // every other fragment, subclasses of it included, is removed.
                if (from.getClass() == SellFragment.class) {
                    LogUtil2.printLong("switchContent hide");
                    transaction.hide(from);
                } else {
                    LogUtil2.printLong("switchContent remove");
                    transaction.remove(from);
                }
            }
            if (!to.isAdded()) {    // 先判断是否被add过
                LogUtil2.printLong("switchContent add");
                transaction.add(R.id.content_ll, to);
            } else {
                LogUtil2.printLong("switchContent show");
                transaction.show(to);
            }
            // Every switch adds a back stack entry that onBackPressed later pops;
            // commitAllowingStateLoss lets this run after state is saved, at the cost of the
            // change being lost if the activity is restored.
            transaction.addToBackStack(null).commitAllowingStateLoss();
            // Updated at once even though the commit runs later.
            currentFragment = to;
        }
    }

    /**
     * Like switchContent but the current fragment stays in place and the new one is stacked on
     * top; there is no same-fragment check, and any animType other than 0 gets the vertical
     * slides.
     */
    public void addContent(BaseFragment fragment) {
        LogUtil2.printLong("addContent fragment = " + fragment);
        if (currentFragment != null) {
            currentFragment.onPushIn();
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (fragment.animType == 0) {
            transaction.setCustomAnimations(R.anim.push_left_in
                    , R.anim.push_right_out
                    , R.anim.push_right_in
                    , R.anim.push_left_out);

        } else {
            transaction.setCustomAnimations(
                    R.anim.slide_bottom_to_top
                    , R.anim.slide_bottom_out_top
                    , R.anim.slide_top_to_bottom
                    , R.anim.slide_top_out_bottom);
        }

        if (!fragment.isAdded()) {    // 先判断是否被add过
            LogUtil2.printLong("switchContent add");
            transaction.add(R.id.content_ll, fragment);
        } else {
            LogUtil2.printLong("switchContent show");
            transaction.show(fragment);
        }
        transaction.addToBackStack(null).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onBackPressed() {
        LogUtil2.printLong("BaseFragment onBackPressed currentFragment = " + currentFragment);

        if (currentFragment == null) {
            return false;
        }

        // Asking the innermost fragment first lets nested containers handle back from the deepest
        // level outward.
        if (currentFragment.onBackPressed()) {
            return true;
        }

        FragmentManager manager = getChildFragmentManager();
        // With no child entries this returns false so the caller, such as the activity, handles
        // the press.
        if (manager.getBackStackEntryCount() > 0) {
            List<Fragment> list = manager.getFragments();
            for (int i = 0; i < list.size(); i++) {
                LogUtil2.printLong("BaseFragment onBackPressed fragment = " + list.get(i));
            }
            // The pop is immediate so findFragmentById sees the new top; the cast requires that
            // only BaseFragment instances sit in R.id.content_ll.
            manager.popBackStackImmediate();
            currentFragment = (BaseFragment) manager.findFragmentById(R.id.content_ll);
            LogUtil2.printLong("BaseFragment onBackPressed currentFragment = " + currentFragment);
            if (currentFragment != null) {
                currentFragment.onPopBack();
            }
            return true;
        }
        return false;
    }

    public void showLoadingDialog(String hint) {
        // Does nothing when detached, leaving isLoading unchanged.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLoading(hint);
            isLoading = true;
        }
    }

    public void showLoading(String hint) {
        showLoadingDialog(hint);
    }

    public void showLoadingRes(int resId) {
        showLoadingDialog(getString(resId));
    }

    public void showDefaultLoading() {
        showLoadingRes(R.string.loading);
    }

    public void hideLoading() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
        isLoading = false;
    }

    public void showToastRes(int resId, int length) {
        // Toasts go through the application instance, so they work even without an attached
        // activity.
        PosApplication.getInstance().showResToast(resId, length);
    }

    public void showToast(String str, int length) {
        PosApplication.getInstance().showToast(str, length);
    }

    public void showToastRes(int resId) {
        showToastRes(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(String str) {
        showToast(str, Toast.LENGTH_SHORT);
    }

    protected boolean cardReadEnabled = false;
    /**
     * Records which of startCardRead or stopCardRead ran last.
     */
    protected boolean cardReadStopped = false;

    protected void startCardRead() {
        LogUtil2.printLong(this + " startCardRead");
        cardReadStopped = false;
        CardReaderManager.getInstance().startRead();
        MagcardManager.getInstance().startRead();
    }

    protected void stopCardRead() {
        LogUtil2.printLong(this + " stopCardRead");
        cardReadStopped = true;
        CardReaderManager.getInstance().stopRead();
        MagcardManager.getInstance().stopRead();
    }

    /**
     * Walks the activity's fragments from newest to oldest and pops the activity back stack once
     * for each fragment that is neither MainSellFragment nor MainSearchFragment. Dialogs are added
     * without a back stack entry (and one just dismissed may still be listed), so they are not
     * counted; otherwise the home's own entry would be popped too.
     */
    protected void popNonMainFragments() {
        // Requires an attached activity; the loop pops once per matching fragment in the list
        // fetched before any pop.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (ListUtil.isNotEmpty(fragments)) {
            Fragment fragment;
            for (int i = fragments.size() - 1; i >= 0; i--) {
                fragment = fragments.get(i);
                if (fragment != null && fragment.getClass() != MainSellFragment.class
                        && fragment.getClass() != MainSearchFragment.class
                        && !(fragment instanceof DialogFragment)) {
                    fm.popBackStackImmediate();
                }
            }
        }
    }

    public interface ResultCallback {
        void onResult(int requestCode, Intent data);
    }

    protected ResultCallback resultCallback;

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    protected void deliverResult(int requestCode, Intent data) {
        // Without a callback the result is dropped.
        if (resultCallback != null) {
            resultCallback.onResult(requestCode, data);
        }
    }

    public boolean isFragmentActive() {
        // True only while all five conditions hold, for example false once onDestroyView has
        // cleared the view.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    public final int getDimen(int id) {
        if (getActivity() != null) {
            return ViewUtils.dimensionToPixelSize(getActivity(), id);
        } else {
            // Adding 0.5f before truncating rounds to the nearest pixel, for example 10.6f becomes
            // 11.
            return (int) (PosApplication.getInstance().getResources().getDimension(id) + 0.5f);
        }
    }
}
