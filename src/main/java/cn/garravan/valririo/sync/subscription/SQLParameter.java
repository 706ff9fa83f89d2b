/*
 * Immutable pair of a parameter name and its value, passed in lists to SQLExecutor; the value may
 * be any object, including null.
 */
package cn.garravan.valririo.sync.subscription;

/**
 * SQL 语句的一个参数：名称与值，按加入语句的顺序绑定到占位符。
 */
public class SQLParameter {

    private final String name;
    private final Object value;

    public SQLParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
