/*
 * Links the select field list into a query chain after the step given as prev.
 */
package cn.garravan.valririo.sync.query;

import java.util.List;

/**
 * select 的字段列表。
 */
public class SelectFieldStep extends QueryStep {

    private final List<Expression> expressions;

    public SelectFieldStep(QueryStep prev, List<Expression> expressions) {
        super(prev);
        this.expressions = expressions;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }
}
