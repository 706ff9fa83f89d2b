/*
 * Stand-in for the user-statistics (analytics) SDK "com.tracking.user", which is not served by any
 * registry. SplashWebActivity tells it which shop account is signed in. This stand-in only keeps the
 * account; nothing is sent anywhere.
 */
package com.tracking.user;

public final class UserTracker {

    private static volatile String account;

    private UserTracker() {
    }

    public static void setAccount(String account) {
        UserTracker.account = account;
    }

    public static String getAccount() {
        return account;
    }
}
