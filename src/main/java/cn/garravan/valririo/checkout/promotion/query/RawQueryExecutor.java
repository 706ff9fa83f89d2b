/*
 * Runs raw SQL against a WCDB SQLiteDatabase and copies the whole result into a Table of column
 * headers and rows of cell values. queryBySql wraps the text in a ValueGroup. runQuery turns the
 * group's label into SQL through buildSql, runs it, and reads every row before closing the cursor.
 * The database is fixed at construction and reached through getDatabase, which subclasses may
 * override.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.table.CellValue;
import cn.garravan.valririo.checkout.table.ColumnHeader;
import cn.garravan.valririo.checkout.table.NameValuePair;
import cn.garravan.valririo.checkout.table.Row;
import cn.garravan.valririo.checkout.table.Table;
import cn.garravan.valririo.checkout.table.ValueGroup;

public class RawQueryExecutor  {

    private SQLiteDatabase database;

    public RawQueryExecutor(SQLiteDatabase database){

        this.database = database;
    }

    /**
     * Entry point for plain SQL text; buildSql reads the statement back from the group's label.
     */
    public Table queryBySql(String sql){

        return runQuery(new ValueGroup(sql));
    }

    /**
     * A null cursor yields an empty Table with no columns. An empty result yields a Table that has
     * its column headers but no rows.
     */
    public Table runQuery(ValueGroup valueGroup){
        java.lang.String sql = buildSql(valueGroup, null);

        Cursor cursor = getDatabase().rawQuery(sql,null);

        Table table = new Table();

        if(cursor==null)
            return table;

        // Headers are added before the row check, so callers see the column names even when no
        // rows come back.
        for(int i=0;i<cursor.getColumnCount();i++){
            ColumnHeader header = new ColumnHeader(cursor.getColumnName(i));
            table.getColumns().add(header);
        }

        if(cursor.getCount()<=0){
            cursor.close();
            return table;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Row row = new Row(table);
            // Each row gets exactly one CellValue per column, in column order, with nulls stored
            // as CellValue(null). This keeps value positions lined up with the headers.
            for(int i=0;i<=cursor.getColumnCount()-1;i++){
                // Nulls are caught before the type switch, so an SQL NULL never reaches the
                // type-specific getters.
                if(cursor.isNull(i))
                {
                    row.getValues().add(new CellValue(null));
                    continue;
                }

                int columnType = cursor.getType(i);

                switch (columnType){
                    case Cursor.FIELD_TYPE_STRING:
                        row.getValues().add(new CellValue(cursor.getString(i)));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row.getValues().add(new CellValue(null));
                        break;
                    // REAL cells are read with getDouble and INTEGER cells with getLong, so whole
                    // numbers keep the full 64-bit range.
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.getValues().add(new CellValue(cursor.getDouble(i)));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.getValues().add(new CellValue(cursor.getLong(i)));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.getValues().add(new CellValue(cursor.getBlob(i)));
                        break;

                    // Any other reported type falls back to the string form.
                    default:
                        row.getValues().add(new CellValue(cursor.getString(i)));
                }
            }

            table.getRows().add(row);
            cursor.moveToNext();
        }

        cursor.close();
        return table;
    }

    protected SQLiteDatabase getDatabase(){

        return this.database;
    }

    // Replaces "@name" placeholders with "?" and collects the matching parameter values
    private String buildSql(ValueGroup group, String[] valuesHolder) {

        String groupLabel = group.getLabel();

        List<NameValuePair> nvps = group.getItems();

        StringBuilder sb = new StringBuilder();

        List parameters = new ArrayList<>();

        // The label is scanned one character at a time, and any text outside a recognised
        // placeholder is copied unchanged.
        for (int i = 0; i < groupLabel.length(); i++) {

            if (groupLabel.charAt(i) == '@') {

                NameValuePair targett = null;

                // Every item's name is tested at the current '@'. A matching name replaces an
                // earlier match only if it is longer.
                for (NameValuePair nvp : nvps) {

                    String name = nvp.getName();

                    if (name.equalsIgnoreCase(groupLabel.substring(i + 1, i + 1 + name.length() - 1)))
                        if (targett == null || name.length() > targett.getName().length()) {
                            i += name.length() + 1 - 1;
                            targett = nvp;

                        }
                }

                // A matched placeholder becomes a single '?' and its value is queued. An '@' with
                // no matching name is kept as a literal character.
                if (targett != null) {
                    parameters.add(targett.getValue());
                    sb.append("?");
                } else
                    sb.append(groupLabel.charAt(i));
            }
            else
                sb.append(groupLabel.charAt(i));
        }

        String[] parameterValues = (String[]) parameters.toArray(new String[parameters.size()]);

        return sb.toString();
    }

}
