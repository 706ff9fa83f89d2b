/*
 * Holds one column's name, which Table.getColumnIndex matches ignoring case.
 */
package cn.garravan.valririo.checkout.table;

public class ColumnHeader {
    private String name;

    public String getName() {
        return name;
    }

    public ColumnHeader(String name) {
        this.name = name;
    }
}
