/*
 * Links a Condition into a query chain after the step given as prev.
 */
package cn.garravan.valririo.sync.query;

/**
 * 查询链的 where 条件。
 */
public class ConditionStep extends QueryStep {

    private final Condition condition;

    public ConditionStep(QueryStep prev, Condition condition) {
        super(prev);
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }
}
