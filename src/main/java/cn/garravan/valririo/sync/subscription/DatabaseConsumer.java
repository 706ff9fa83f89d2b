/*
 * Applies sync items to the local database one after another. consume looks up every table mapping
 * of each item's entity in the shared SyncConfigurationContainer, and execute builds one SQL
 * statement per mapping, with a list of SQLParameter values in the same order as its placeholders.
 * insert, update and delete run through the container's SQL executor and return null; select runs
 * a query, and its SelectResult is recorded under the item id. update, delete and select share
 * appendWhere, and the Dialect supplies quoting and placeholders; an exception from any item ends
 * consume before the items after it run.
 */
package cn.garravan.valririo.sync.subscription;

import cn.garravan.valririo.sync.ConsumptionResult;
import cn.garravan.valririo.sync.SyncDefinition;
import cn.garravan.valririo.sync.SyncDefinitionItem;
import cn.garravan.valririo.sync.SyncDefinitionItemExecuteResult;
import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.mapping.FieldMapping;
import cn.garravan.valririo.sync.mapping.Mapping;
import cn.garravan.valririo.sync.query.ActionStep;
import cn.garravan.valririo.sync.query.ConditionExpression;
import cn.garravan.valririo.sync.query.Expression;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.garravan.valririo.sync.sqlbuilder.Dialect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * 把同步定义的各项按顺序写进本地数据库：insert、update、delete 生成对应的 SQL 在实体映射的表上
 * 执行，select 在本地查询并把结果放进 consumptionResult。值都作为参数绑定。本地没有表的实体跳过。
 */
public class DatabaseConsumer implements Consumer {

    /**
     * Allowed comparison operators: the operator is pasted into the SQL text, so appendWhere
     * rejects anything not listed here after trimming and lower-casing it.
     */
    private static final List<String> OPERATORS = Arrays.asList(
            "=", "!=", "<>", ">", ">=", "<", "<=", "like", "not like", "in", "not in", "is null", "is not null");

    @Override
    public void consume(SyncDefinition syncDefinition, ConsumptionResult consumptionResult) {
        SyncConfigurationContainer container = SyncConfigurationContainer.getInstance();
        for (SyncDefinitionItem item : syncDefinition.getSyncDefinitionItems()) {
            // One entity can map to several tables, each of which gets its own statement; an empty
            // list means the item does nothing.
            List<Mapping> mappings = container.get(item.getEntityName());
            for (Mapping mapping : mappings) {
                SelectResult selectResult = execute(container, item, mapping);
                // Only select returns a result, one per mapping, so a select on an entity with two
                // tables adds two results with the same item id.
                if (selectResult != null) {
                    consumptionResult.getSyncDefinitionItemExecuteResults().add(
                            new SyncDefinitionItemExecuteResult(item.getId(), selectResult));
                }
            }
        }
    }

    private SelectResult execute(SyncConfigurationContainer container, SyncDefinitionItem item, Mapping mapping) {
        Dialect dialect = container.getDialect();
        FieldMapping fieldMapping = mapping.getFieldMapping();
        // Actions match case-insensitively; a null action becomes an empty string and reaches the
        // default branch, which throws.
        String action = item.getActionName() == null ? "" : item.getActionName().toLowerCase(Locale.US);
        List<SQLParameter> parameters = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        switch (action) {
            case ActionStep.INSERT: {
                StringBuilder columns = new StringBuilder();
                StringBuilder values = new StringBuilder();
                for (Expression expression : expressions(item)) {
                    String column = fieldMapping.getFiledNameOfTable(expression.getField().getName());
                    // 表中没有的字段不保存
                    if (column == null) {
                        continue;
                    }
                    columns.append(dialect.quote(column)).append(",");
                    // Placeholders and parameters are added together so their orders stay in step;
                    // with the default Dialect every placeholder is ?.
                    values.append(dialect.quoteParameter(column)).append(",");
                    parameters.add(new SQLParameter(column, expression.getFinalParameter()));
                }
                // With no mapped field there is nothing to insert, so no SQL runs.
                if (parameters.isEmpty()) {
                    return null;
                }
                // Drops the trailing commas: with uid and name mapped to columns of the same names
                // on table t, the SQL becomes insert into "t" ("uid","name") values (?,?).
                columns.setLength(columns.length() - 1);
                values.setLength(values.length() - 1);
                sql.append("insert into ").append(dialect.quote(mapping.getTableName()))
                        .append(" (").append(columns).append(") values (").append(values).append(")");
                container.getSqlExecutor().executeSQL(sql.toString(), parameters);
                return null;
            }
            case ActionStep.UPDATE: {
                sql.append("update ").append(dialect.quote(mapping.getTableName())).append(" set ");
                for (Expression expression : expressions(item)) {
                    String column = fieldMapping.getFiledNameOfTable(expression.getField().getName());
                    if (column == null) {
                        continue;
                    }
                    sql.append(dialect.quote(column)).append("=").append(dialect.quoteParameter(column)).append(",");
                    parameters.add(new SQLParameter(column, expression.getFinalParameter()));
                }
                if (parameters.isEmpty()) {
                    return null;
                }
                // Removes the comma after the last assignment. The where parameters are then added
                // after the set parameters, matching placeholder order: update "t" set "name"=?
                // where "uid" = ? binds name, then uid.
                sql.setLength(sql.length() - 1);
                appendWhere(sql, parameters, item, fieldMapping, dialect);
                container.getSqlExecutor().executeSQL(sql.toString(), parameters);
                return null;
            }
            case ActionStep.DELETE: {
                sql.append("delete from ").append(dialect.quote(mapping.getTableName()));
                // With no condition appendWhere adds nothing, so this statement deletes every row
                // of the table.
                appendWhere(sql, parameters, item, fieldMapping, dialect);
                container.getSqlExecutor().executeSQL(sql.toString(), parameters);
                return null;
            }
            case ActionStep.SELECT: {
                StringBuilder columns = new StringBuilder();
                for (Expression expression : expressions(item)) {
                    String name = expression.getField().getName();
                    // A "*" anywhere in the list discards the columns gathered so far and selects
                    // all columns.
                    if (Field.ALL.equals(name)) {
                        columns.setLength(0);
                        break;
                    }
                    String column = fieldMapping.getFiledNameOfTable(name);
                    if (column != null) {
                        // Each column is aliased to its entity field name, so the result reads by
                        // entity names, for example "user_id" as "userId".
                        columns.append(dialect.quote(column)).append(" as ").append(dialect.quote(name)).append(",");
                    }
                }
                // No field, or no mapped field, also falls back to *, whose columns carry the
                // table's own names rather than entity names.
                if (columns.length() == 0) {
                    columns.append("*");
                } else {
                    columns.setLength(columns.length() - 1);
                }
                sql.append("select ").append(columns).append(" from ").append(dialect.quote(mapping.getTableName()));
                appendWhere(sql, parameters, item, fieldMapping, dialect);
                return container.getSqlExecutor().query(sql.toString(), parameters);
            }
            default:
                throw new IllegalArgumentException("unknown sync action: " + item.getActionName());
        }
    }

    private static List<Expression> expressions(SyncDefinitionItem item) {
        return item.getAssignExpressions() == null ? new ArrayList<Expression>() : item.getAssignExpressions();
    }

    /**
     * 条件之间以 and 连接。条件中的字段在表中没有时抛出异常，以免 update、delete 作用到整张表。
     */
    private static void appendWhere(StringBuilder sql, List<SQLParameter> parameters, SyncDefinitionItem item,
                                    FieldMapping fieldMapping, Dialect dialect) {
        // A missing condition or an empty list adds no where clause.
        if (item.getCondition() == null || item.getCondition().getConditionExpressions().isEmpty()) {
            return;
        }
        sql.append(" where ");
        boolean first = true;
        for (ConditionExpression expression : item.getCondition().getConditionExpressions()) {
            String column = fieldMapping.getFiledNameOfTable(expression.getField().getName());
            if (column == null) {
                throw new IllegalArgumentException("no column for condition field " + expression.getField().getName());
            }
            String operator = expression.getOperator().trim().toLowerCase(Locale.US);
            if (!OPERATORS.contains(operator)) {
                throw new IllegalArgumentException("unknown operator " + operator);
            }
            if (!first) {
                sql.append(" and ");
            }
            first = false;
            sql.append(dialect.quote(column)).append(" ").append(operator);
            // is null and is not null take no value and add no parameter.
            if (operator.startsWith("is ")) {
                continue;
            }
            Object value = expression.getFinalParameter();
            // Of the allowed operators, only in and not in end with "in".
            if (operator.endsWith("in")) {
                // A single value is wrapped as a one-element list: uid in [1, 2] becomes "uid" in
                // (?,?) with two parameters, and uid in 5 becomes "uid" in (?).
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList(value);
                sql.append(" (");
                for (Object v : values) {
                    sql.append(dialect.quoteParameter(column)).append(",");
                    parameters.add(new SQLParameter(column, v));
                }
                if (values.isEmpty()) {
                    // An empty list becomes in (null), which SQL never evaluates as true, so both
                    // in and not in then match no rows.
                    sql.append("null");
                } else {
                    sql.setLength(sql.length() - 1);
                }
                sql.append(")");
            } else {
                // Every other operator binds exactly one value; under SQL rules, = with a null
                // value matches no rows.
                sql.append(" ").append(dialect.quoteParameter(column));
                parameters.add(new SQLParameter(column, value));
            }
        }
    }
}
