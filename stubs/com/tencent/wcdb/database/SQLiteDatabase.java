/*
 * Stand-in for WCDB (com.tencent.wcdb:wcdb-android). The library is served, but its native part needs
 * Android's bionic libc and cannot load on the JVM, so this stand-in carries just the members the app
 * calls and hands each one on to android.database.sqlite, which runs for real under Robolectric.
 * The passphrase (cipher key) is accepted and NOT used: the database file is stored unencrypted.
 */
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteConstraintException;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One open database: every call goes to the android.database.sqlite.SQLiteDatabase it wraps.
 * android's exceptions come out as WCDB's (SQLiteConstraintException, SQLiteException), as the
 * callers catch them under WCDB's names.
 */
public final class SQLiteDatabase {

    /** Opens with no cursor factory of its own; the app always passes null. */
    public interface CursorFactory {
    }

    // "ATTACH DATABASE <file> AS <name> KEY <key>": the key clause is SQLCipher's; it is dropped.
    private static final Pattern ATTACH_WITH_KEY =
            Pattern.compile("^\\s*(ATTACH\\s+(?:DATABASE\\s+)?.+?\\s+AS\\s+\\S+?)\\s+KEY\\s+.*?;?\\s*$",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // SQLCipher's "SELECT sqlcipher_export('to', 'from')", which the plain SQLite here lacks.
    private static final Pattern SQLCIPHER_EXPORT =
            Pattern.compile("^\\s*SELECT\\s+sqlcipher_export\\(\\s*'(\\w+)'\\s*,\\s*'(\\w+)'\\s*\\)\\s*;?\\s*$",
                    Pattern.CASE_INSENSITIVE);

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens or creates the file at path. password and cipher are accepted and not used.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, byte[] password, SQLiteCipherSpec cipher,
                                                      CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(withoutKey(sql));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(withoutKey(sql), bindArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        try {
            Matcher m = SQLCIPHER_EXPORT.matcher(sql);
            if (m.matches()) {
                export(m.group(1), m.group(2));
                MatrixCursor result = new MatrixCursor(new String[]{"sqlcipher_export"});
                result.addRow(new Object[]{""});
                return wrap(result);
            }
            return wrap(db.rawQuery(sql, toStrings(selectionArgs)));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return wrap(db.query(distinct, table, columns, selection, toStrings(selectionArgs), groupBy, having,
                    orderBy, limit));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Returns the new row id, or -1 when the row could not be written (as android and WCDB do). */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, Object[] whereArgs) {
        try {
            return db.update(table, values, whereClause, toStrings(whereArgs));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, Object[] whereArgs) {
        try {
            return db.delete(table, whereClause, toStrings(whereArgs));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void setLocale(Locale locale) {
        db.setLocale(locale);
    }

    public void close() {
        db.close();
    }

    /**
     * SQLCipher's sqlcipher_export(to, from): copies the tables (with their rows) and indexes of the
     * attached database "from" into "to".
     */
    private void export(String to, String from) {
        List<String[]> objects = new ArrayList<String[]>();
        android.database.Cursor c = db.rawQuery("SELECT type, name, sql FROM " + from
                + ".sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'",
                null);
        try {
            while (c.moveToNext()) {
                objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        // Tables (and their rows) first, then the indexes on them. android_metadata is android's own
        // table, which every android database already has.
        for (String[] o : objects) {
            if ("table".equals(o[0])) {
                db.execSQL(qualify(o[2], to));
                db.execSQL("INSERT INTO " + to + ".\"" + o[1] + "\" SELECT * FROM " + from + ".\"" + o[1] + "\"");
            }
        }
        for (String[] o : objects) {
            if ("index".equals(o[0])) {
                db.execSQL(qualify(o[2], to));
            }
        }
    }

    // "CREATE TABLE x ..." / "CREATE INDEX x ..." -> the same statement in schema "schema".
    private static String qualify(String createSql, String schema) {
        Matcher m = Pattern.compile("^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)",
                Pattern.CASE_INSENSITIVE).matcher(createSql);
        if (m.find()) {
            return m.group(1) + schema + "." + createSql.substring(m.end());
        }
        return createSql;
    }

    private static String withoutKey(String sql) {
        Matcher m = ATTACH_WITH_KEY.matcher(sql);
        return m.matches() ? m.group(1) : sql;
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) {
            return null;
        }
        if (args instanceof String[]) {
            return (String[]) args;
        }
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            s[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return s;
    }

    private static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new WrappedCursor(cursor);
    }

    static RuntimeException translate(android.database.SQLException e) {
        if (e instanceof SQLiteConstraintException) {
            return new com.tencent.wcdb.database.SQLiteConstraintException(e.getMessage(), e);
        }
        return new SQLiteException(e.getMessage(), e);
    }

    private static final class WrappedCursor extends CursorWrapper implements Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
