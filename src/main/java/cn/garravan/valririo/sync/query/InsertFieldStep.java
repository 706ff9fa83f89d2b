/*
 * Links the field-and-value pairs of an insert into a query chain after the step given as prev.
 */
package cn.garravan.valririo.sync.query;

import java.util.List;

/**
 * insert 写入的字段和值。
 */
public class InsertFieldStep extends QueryStep {

    private final List<Expression> expressions;

    public InsertFieldStep(QueryStep prev, List<Expression> expressions) {
        super(prev);
        this.expressions = expressions;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }
}
