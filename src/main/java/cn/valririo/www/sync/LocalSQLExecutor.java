/*
 * Implements the sync library's SQLExecutor on the EncryptedDbHelper database. Each parameter is
 * first turned into a value SQLite can bind by toBindValue; executeSQL binds these as objects,
 * while query binds them as strings and copies the whole cursor into a SelectResult of column
 * fields and typed row values.
 */
package cn.valririo.www.sync;

import android.database.Cursor;

import cn.garravan.valririo.sync.query.DateTimeAdapter;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.RowResult;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.garravan.valririo.sync.subscription.SQLExecutor;
import cn.garravan.valririo.sync.subscription.SQLParameter;
import cn.valririo.www.database.EncryptedDbHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 在本地数据库（EncryptedDbHelper）上执行同步框架生成的 SQL。
 */
public class LocalSQLExecutor implements SQLExecutor {

    @Override
    public void executeSQL(String sql, List<SQLParameter> parameters) {
        // The array length follows the parameter list, so an empty list runs the statement with no
        // bound values.
        Object[] args = new Object[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = toBindValue(parameters.get(i).getValue());
        }
        EncryptedDbHelper.getDatabase().execSQL(sql, args);
    }

    @Override
    public SelectResult query(String sql, List<SQLParameter> parameters) {
        // rawQuery accepts only String arguments, so each converted value becomes text; for
        // example true becomes 1L and then "1", while null stays null.
        String[] args = new String[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = toBindValue(parameters.get(i).getValue());
            args[i] = value == null ? null : value.toString();
        }
        // The cursor is read in full and closed in finally, so the result never holds a live
        // cursor, even when reading fails.
        Cursor cursor = EncryptedDbHelper.getDatabase().rawQuery(sql, args);
        try {
            List<Field> fields = new ArrayList<>();
            for (String name : cursor.getColumnNames()) {
                fields.add(Field.field(name));
            }
            List<RowResult> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                List<Object> values = new ArrayList<>(fields.size());
                for (int i = 0; i < fields.size(); i++) {
                    // Each cell keeps its storage type: integers become Long, reals Double and
                    // blobs byte[], while text falls to the default branch.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            values.add(null);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.add(cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.add(cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.add(cursor.getBlob(i));
                            break;
                        default:
                            values.add(cursor.getString(i));
                            break;
                    }
                }
                rows.add(new RowResult(values));
            }
            return new SelectResult(fields, rows);
        } finally {
            cursor.close();
        }
    }

    /**
     * SQLite 能绑定的值：日期写成 yyyy-MM-dd HH:mm:ss，布尔写成 1/0，小数写成文本。
     */
    private static Object toBindValue(Object value) {
        // Types SQLite binds directly pass through; for example BigDecimal 1E+3 becomes "1000",
        // Boolean true becomes 1L, Short 7 becomes 7L, and a Float widens to Double.
        if (value == null || value instanceof Long || value instanceof Integer || value instanceof Double
                || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Date) {
            return DateTimeAdapter.format((Date) value);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        // Any other type is bound as its toString text.
        return value.toString();
    }
}
