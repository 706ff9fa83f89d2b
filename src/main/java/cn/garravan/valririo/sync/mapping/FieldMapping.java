/*
 * Maps entity field names to table column names in insertion order, trying an exact lookup first
 * and a case-insensitive scan as a fallback.
 */
package cn.garravan.valririo.sync.mapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体字段名与表列名的对应，按加入的顺序。查找不区分大小写。
 */
public class FieldMapping {

    /**
     * Putting an existing key again replaces its column but keeps the key's first position in the
     * order.
     */
    private final Map<String, String> tableFieldsByEntityField = new LinkedHashMap<>();

    public void put(String filedNameOfEntity, String filedNameOfTable) {
        tableFieldsByEntityField.put(filedNameOfEntity, filedNameOfTable);
    }

    public List<String> getFiledNamesOfEntity() {
        // Returns a new list, so changes to it do not touch the mapping.
        return new ArrayList<>(tableFieldsByEntityField.keySet());
    }

    /**
     * 实体字段对应的列名；没有对应列时返回 null。
     */
    public String getFiledNameOfTable(String filedNameOfEntity) {
        if (filedNameOfEntity == null) {
            return null;
        }
        String column = tableFieldsByEntityField.get(filedNameOfEntity);
        if (column != null) {
            return column;
        }
        // With key userId, a lookup of USERID misses the exact get, and this scan then returns the
        // column of the first key, in insertion order, that matches ignoring case.
        for (Map.Entry<String, String> entry : tableFieldsByEntityField.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(filedNameOfEntity)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
