/*
 * Stand-in for WCDB (com.tencent.wcdb:wcdb-android). The library is served, but its native part needs
 * Android's bionic libc and cannot load on the JVM, so this stand-in carries just the members the app
 * calls and hands each one on to android.database.sqlite, which runs for real under Robolectric.
 * The passphrase (cipher key) is accepted and NOT used: the database file is stored unencrypted.
 */
package com.tencent.wcdb.database;

/**
 * The cipher options of an encrypted open. The app passes none; the stand-in ignores them.
 */
public class SQLiteCipherSpec {
}
