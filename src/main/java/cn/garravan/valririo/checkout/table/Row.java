/*
 * Holds one row's cells by column position. getValueByName resolves a name through the owning
 * Table and throws for an unknown column or a missing cell.
 */
package cn.garravan.valririo.checkout.table;

import java.util.ArrayList;
import java.util.List;

public class Row {
    private List<CellValue> values = new ArrayList<>();

    private Table table;

    public Row(Table table) {
        this.table = table;
    }

    public List<CellValue> getValues() {
        return values;
    }

    public CellValue getValueAt(int index) {
        return values.get(index);
    }

    public CellValue getValueByName(String name) {
        return getValueAt(table.getColumnIndex(name));
    }

}
