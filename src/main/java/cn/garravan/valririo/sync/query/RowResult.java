/*
 * Holds one result row as a list of values.
 */
package cn.garravan.valririo.sync.query;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * select 结果中的一行，值的顺序与 SelectResult.getFields() 相同。
 */
public class RowResult {

    @JsonAdapter(ValueAdapter.class)
    private Object values;

    public RowResult() {
    }

    public RowResult(List<Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public List<Object> getValues() {
        // The cast checks only that the stored value is a List, so a row read from a JSON object,
        // which ValueAdapter returns as a Map, fails here with ClassCastException.
        return (List<Object>) values;
    }
}
