/*
 * Stand-in for WCDB (com.tencent.wcdb:wcdb-android). The library is served, but its native part needs
 * Android's bionic libc and cannot load on the JVM, so this stand-in carries just the members the app
 * calls and hands each one on to android.database.sqlite, which runs for real under Robolectric.
 * The passphrase (cipher key) is accepted and NOT used: the database file is stored unencrypted.
 */
package com.tencent.wcdb;

/**
 * WCDB's cursor type: an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
