/*
 * Adds a comparison operator to a field-and-value Expression for use in where conditions.
 */
package cn.garravan.valririo.sync.query;

/**
 * 条件表达式：字段、比较符和值，例如 uid = 123。比较符缺省为 "="。
 */
public class ConditionExpression extends Expression {

    private String operator;

    public ConditionExpression() {
    }

    public ConditionExpression(Field field, String operator, Object parameter) {
        super(field, parameter);
        this.operator = operator;
    }

    public String getOperator() {
        // A missing operator, as after the no-argument constructor, reads as "=".
        return operator == null ? "=" : operator;
    }
}
