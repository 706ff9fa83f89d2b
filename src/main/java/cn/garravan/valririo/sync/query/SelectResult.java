/*
 * Holds a select result as a field list plus rows whose values line up with the fields by
 * position.
 */
package cn.garravan.valririo.sync.query;

import java.util.ArrayList;
import java.util.List;

/**
 * select 的结果：字段列表和各行的值，每行的值与 fields 按位置对应。
 */
public class SelectResult {

    private List<Field> fields = new ArrayList<>();
    private List<RowResult> rowResults = new ArrayList<>();

    public SelectResult() {
    }

    public SelectResult(List<Field> fields, List<RowResult> rowResults) {
        // Both lists are stored as given, so a null argument makes its getter return null.
        this.fields = fields;
        this.rowResults = rowResults;
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<RowResult> getRowResults() {
        return rowResults;
    }
}
