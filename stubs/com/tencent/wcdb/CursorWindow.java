/*
 * Stand-in for WCDB (com.tencent.wcdb:wcdb-android). The library is served, but its native part needs
 * Android's bionic libc and cannot load on the JVM, so this stand-in carries just the members the app
 * calls and hands each one on to android.database.sqlite, which runs for real under Robolectric.
 * The passphrase (cipher key) is accepted and NOT used: the database file is stored unencrypted.
 */
package com.tencent.wcdb;

/**
 * Only its window-size field is touched (by reflection, PosApplication.fixCursorWindowSize). The
 * cursors of this stand-in are android's, whose windows keep android's own size.
 */
public class CursorWindow {
    private static int sCursorWindowSize = 2 * 1024 * 1024;

    private CursorWindow() {
    }
}
