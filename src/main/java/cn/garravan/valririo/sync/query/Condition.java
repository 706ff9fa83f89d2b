/*
 * Holds a where clause as a list of condition expressions.
 */
package cn.garravan.valririo.sync.query;

import java.util.ArrayList;
import java.util.List;

/**
 * where 条件：各条件表达式之间以 and 连接。
 */
public class Condition {

    private List<ConditionExpression> conditionExpressions = new ArrayList<>();

    public Condition() {
    }

    public Condition(List<ConditionExpression> conditionExpressions) {
        this.conditionExpressions = conditionExpressions;
    }

    public List<ConditionExpression> getConditionExpressions() {
        // A null list passed to the constructor is replaced here by an empty one, so callers can
        // test isEmpty() without a null check.
        if (conditionExpressions == null) {
            conditionExpressions = new ArrayList<>();
        }
        return conditionExpressions;
    }
}
