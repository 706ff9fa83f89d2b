/*
 * Tracks whether the soft keyboard is shown by comparing the root view's height with the window's
 * visible frame on every global layout pass. The constructor registers the helper with the view
 * tree observer, so creating it starts tracking at once. onGlobalLayout flips the shared
 * isSoftKeyboardOpened flag and fans out opened or closed events to the registered listeners,
 * while focus changes are passed on only while the flag says open.
 */
package cn.valririo.www.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的弹出与收起：根据根布局可见区域的高度变化判断。
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardFoucusChanged(View oldFocus, View newFocus);

        void onSoftKeyboardClosed();
    }

    /** 可见区域缩小超过该值(px)视为键盘弹出 */
    private static final int KEYBOARD_MIN_HEIGHT = 100;

    /**
     * Listeners run in the order they were added; duplicates are allowed and null entries are
     * skipped at dispatch.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View activityRootView;
    private int lastSoftKeyboardHeightInPx;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this(activityRootView, false);
    }

    /**
     * The flag passed here is the starting state, so a keyboard already on screen with false
     * passed in fires an opened event on the next layout pass.
     */
    public SoftKeyboardStateHelper(View activityRootView, boolean isSoftKeyboardOpened) {
        this.activityRootView = activityRootView;
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        activityRootView.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);

        // Height hidden below the visible frame; for example, a root of 1920 and a visible frame
        // from 0 to 1100 give 820, which is above 100, so an opened event reports 820.
        final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // Events fire only on a state change, so repeated layouts at the same height notify
        // nobody; a difference of exactly 100 matches neither branch and keeps the current state.
        if (!isSoftKeyboardOpened && heightDiff > KEYBOARD_MIN_HEIGHT) {
            isSoftKeyboardOpened = true;
            notifyOnSoftKeyboardOpened(heightDiff);
        } else if (isSoftKeyboardOpened && heightDiff < KEYBOARD_MIN_HEIGHT) {
            isSoftKeyboardOpened = false;
            notifyOnSoftKeyboardClosed();
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (isSoftKeyboardOpened) {
            for (SoftKeyboardStateListener listener : listeners) {
                if (listener != null) {
                    listener.onSoftKeyboardFoucusChanged(oldFocus, newFocus);
                }
            }
        }
    }

    /**
     * Changes the state without notifying listeners; the next layout pass compares against this
     * value.
     */
    public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
    }

    public boolean isSoftKeyboardOpened() {
        return isSoftKeyboardOpened;
    }

    /**
     * Holds the height from the most recent opened event and is not reset when the keyboard
     * closes; it is 0 before any open.
     */
    public int getLastSoftKeyboardHeightInPx() {
        return lastSoftKeyboardHeightInPx;
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardOpened(keyboardHeightInPx);
            }
        }
    }

    private void notifyOnSoftKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
