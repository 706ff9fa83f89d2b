/*
 * Pairs one table name with the FieldMapping that turns entity field names into that table's
 * columns; both are fixed at construction.
 */
package cn.garravan.valririo.sync.mapping;

/**
 * 一个实体映射到的表及字段对应。
 */
public class Mapping {

    private final String tableName;
    private final FieldMapping fieldMapping;

    public Mapping(String tableName, FieldMapping fieldMapping) {
        this.tableName = tableName;
        this.fieldMapping = fieldMapping;
    }

    public String getTableName() {
        return tableName;
    }

    public FieldMapping getFieldMapping() {
        return fieldMapping;
    }
}
