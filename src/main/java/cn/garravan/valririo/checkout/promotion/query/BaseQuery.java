/*
 * Shared base for the promotion query classes. A static RawQueryExecutor, set by initHelper,
 * supplies the database that every subclass reads through getDatabase; the helpers map column
 * names to cursor values without regard to case and build SQL IN lists. initHelper must run before
 * any query, because getDatabase returns null while the helper is unset.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount3.DateUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class BaseQuery {
    /**
     * Static, so one executor is shared by every query subclass and instance, and a later
     * initHelper call replaces it for all of them.
     */
    protected static RawQueryExecutor helper;

    public RawQueryExecutor getHelper() {
        return helper;
    }

    protected synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            return null;
        }
        return helper.getDatabase();
    }

    public static void initHelper(SQLiteDatabase database) {
        helper = new RawQueryExecutor(database);
    }

    protected String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(findColumnIndex(cursor, columnName));
    }

    protected long getLongColumn(Cursor cursor, String columnName) {
        return cursor.getLong(findColumnIndex(cursor, columnName));
    }

    protected int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(findColumnIndex(cursor, columnName));
    }

    protected boolean isNullColumn(Cursor cursor, String columnName) {
        return cursor.isNull(findColumnIndex(cursor, columnName));
    }

    /**
     * 忽略大小写查找列的下标，找不到时返回-1
     */
    protected int findColumnIndex(Cursor cursor, String columnName) {
        // Scans the selected names so that a caller's spelling, such as "EndDateTime", matches a
        // column named "enddatetime", then asks the cursor for the index of the exact stored name.
        String[] columnNames = cursor.getColumnNames();
        for (String c : columnNames) {
            if (c.equalsIgnoreCase(columnName)) {
                return cursor.getColumnIndex(c);
            }
        }
        return -1;
    }

    /**
     * 将ID列表生成IN语法的查询集合
     */
    protected String toInClause(List<Long> ids) {
        // Example: ids [3, 8] build "(3,8," and the trailing comma is dropped to give "(3,8)"; an
        // empty list gives empty text, which callers guard against.
        StringBuilder sb = new StringBuilder();
        if (ids.size() > 0) {
            sb.append("(");
            for (int i = 0; i < ids.size(); i++) {
                sb.append(ids.get(i));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        return sb.toString();
    }

    protected Date getDateColumn(Cursor cursor, String columnName) {
        String s = cursor.getString(findColumnIndex(cursor, columnName));
        // A SQL NULL yields a null Date, while text that DateUtils cannot parse surfaces as an
        // unchecked RuntimeException wrapping the ParseException.
        if (s == null) {
            return null;
        }
        try {
            return DateUtils.parseDateTime(s);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
