/*
 * Stand-in for the page-statistics (analytics) SDK "com.tracking.stats", which is not served by
 * any registry. BaseActivity reports each screen's resume and pause to it. This stand-in only keeps
 * the name of the page currently shown; nothing is sent anywhere.
 */
package com.tracking.stats;

import android.content.Context;

public final class PageTracker {

    private static volatile String currentPage;

    private PageTracker() {
    }

    public static void onResume(Context context) {
        currentPage = context == null ? null : context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context != null && context.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }

    public static String getCurrentPage() {
        return currentPage;
    }
}
