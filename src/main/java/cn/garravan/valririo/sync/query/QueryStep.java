/*
 * Base of the query chain, in which each step keeps only a fixed link back to its predecessor.
 */
package cn.garravan.valririo.sync.query;

/**
 * 查询链上的一步，prev 指向前一步，链的第一步的 prev 为 null。
 */
public abstract class QueryStep {

    private final QueryStep prev;

    protected QueryStep(QueryStep prev) {
        this.prev = prev;
    }

    public QueryStep getPrev() {
        return prev;
    }
}
