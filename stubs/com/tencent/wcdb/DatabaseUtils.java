/*
 * Stand-in for WCDB (com.tencent.wcdb:wcdb-android). The library is served, but its native part needs
 * Android's bionic libc and cannot load on the JVM, so this stand-in carries just the members the app
 * calls and hands each one on to android.database.sqlite, which runs for real under Robolectric.
 * The passphrase (cipher key) is accepted and NOT used: the database file is stored unencrypted.
 */
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {

    private DatabaseUtils() {
    }

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /** The first column of the first row as text. */
    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor c = db.rawQuery(query, selectionArgs);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static long queryNumEntries(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        String s = (selection != null && selection.length() > 0) ? " where " + selection : "";
        Cursor c = db.rawQuery("select count(*) from " + table + s, selectionArgs);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }
}
