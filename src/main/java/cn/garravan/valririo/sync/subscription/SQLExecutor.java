/*
 * Lets callers hand over generated SQL text with SQLParameter lists: executeSQL runs statements
 * without a result, and query returns a SelectResult.
 */
package cn.garravan.valririo.sync.subscription;

import cn.garravan.valririo.sync.query.SelectResult;

import java.util.List;

/**
 * 执行生成的 SQL，参数按顺序绑定到占位符。
 */
public interface SQLExecutor {

    void executeSQL(String sql, List<SQLParameter> parameters);

    /**
     * 执行查询，返回各列（以列名为字段名）和各行的值。
     */
    SelectResult query(String sql, List<SQLParameter> parameters);
}
