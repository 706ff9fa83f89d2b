/*
 * Holds column headers and rows as live lists for callers to fill. getColumnIndex returns the
 * first header that matches the name ignoring case (for example, "UID" finds "uid") and throws
 * RuntimeException when none matches.
 */
package cn.garravan.valririo.checkout.table;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private List<ColumnHeader> columns = new ArrayList<>();
    private List<Row> rows = new ArrayList<>();

    public Table() {
    }

    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }

        throw new RuntimeException(name + " not found");
    }

    public List<ColumnHeader> getColumns() {
        return columns;
    }

    public List<Row> getRows() {
        return rows;
    }
}
