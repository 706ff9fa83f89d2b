/*
 * Links the field-and-value pairs of an update into a query chain after the step given as prev.
 */
package cn.garravan.valririo.sync.query;

import java.util.List;

/**
 * update 赋值的字段和值。
 */
public class UpdateFieldStep extends QueryStep {

    private final List<Expression> expressions;

    public UpdateFieldStep(QueryStep prev, List<Expression> expressions) {
        super(prev);
        this.expressions = expressions;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }
}
