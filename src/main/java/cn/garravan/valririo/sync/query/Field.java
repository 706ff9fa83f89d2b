/*
 * Names one entity field in a query, where the name "*" asks for every column; field() is a short
 * factory for chained calls.
 */
package cn.garravan.valririo.sync.query;

/**
 * 实体的字段，以实体中的字段名表示。"*" 表示全部字段。
 */
public class Field {

    public static final String ALL = "*";

    private String name;

    public Field() {
    }

    public Field(String name) {
        this.name = name;
    }

    public static Field field(String name) {
        return new Field(name);
    }

    public String getName() {
        return name;
    }
}
