/*
 * Turns chains of query steps into numbered sync definitions, passes a definition to every
 * configured consumer, and copies select results into mapped tables as one parameterized insert
 * per row. Consumers, per-version mappings, the SQL dialect and the executor all come from the
 * SyncConfigurationContainer singleton, so what each method does depends on what that container
 * holds when it runs. buildSyncDefinition calls buildSyncDefinitionItem once per query, and both
 * consume methods share one ConsumptionResult across the consumers.
 */
package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.mapping.FieldMapping;
import cn.garravan.valririo.sync.mapping.Mapping;
import cn.garravan.valririo.sync.query.ActionStep;
import cn.garravan.valririo.sync.query.Condition;
import cn.garravan.valririo.sync.query.ConditionStep;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.InsertFieldStep;
import cn.garravan.valririo.sync.query.QueryStep;
import cn.garravan.valririo.sync.query.RowResult;
import cn.garravan.valririo.sync.query.SelectFieldStep;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.garravan.valririo.sync.query.UpdateFieldStep;
import cn.garravan.valririo.sync.sqlbuilder.Dialect;
import cn.garravan.valririo.sync.subscription.Consumer;
import cn.garravan.valririo.sync.subscription.SQLParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SyncService {

    /**
     * Consumers run in the container's order and all fill the same result; an exception from one
     * escapes at once, so later consumers never run and the caller gets no result.
     */
    public static ConsumptionResult consume(SyncDefinition syncDefinition) {
        ConsumptionResult consumptionResult = new ConsumptionResult();
        for (Consumer consumer : SyncConfigurationContainer.getInstance().getConsumers()) {
            consumer.consume(syncDefinition, consumptionResult);
        }
        return consumptionResult;
    }

    /**
     * The name becomes the definition's version, and items get ids 1, 2, 3 in iteration order, so
     * the second of three queries gets id 2; an empty collection gives a definition with no items.
     */
    public static SyncDefinition buildSyncDefinition(String name, Collection<QueryStep> queries) {

        SyncDefinition syncDefinition = new SyncDefinition();
        syncDefinition.setVersion(name);

        int id = 1;

        for (QueryStep query : queries) {
            SyncDefinitionItem syncDefinitionItem = buildSyncDefinitionItem(query);

            syncDefinitionItem.setId(id);

            syncDefinition.getSyncDefinitionItems().add(syncDefinitionItem);

            id++;
        }

        return syncDefinition;
    }

    /**
     * Like consume, but each consumer's exception is caught and its stack trace printed, so every
     * consumer gets its turn and the caller still gets the result.
     */
    public static ConsumptionResult consumeWithoutException(SyncDefinition syncDefinition) {
        ConsumptionResult consumptionResult = new ConsumptionResult();
        for (Consumer consumer : SyncConfigurationContainer.getInstance().getConsumers()) {
            try {
                consumer.consume(syncDefinition, consumptionResult);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return consumptionResult;
    }

    /**
     * Varargs twin of the collection overload, with the same numbering from 1.
     */
    public static SyncDefinition buildSyncDefinition(String name, QueryStep ... queries) {

        SyncDefinition syncDefinition = new SyncDefinition();
        syncDefinition.setVersion(name);

        int id = 1;

        for (QueryStep query : queries) {
            SyncDefinitionItem syncDefinitionItem = buildSyncDefinitionItem(query);

            syncDefinitionItem.setId(id);

            syncDefinition.getSyncDefinitionItems().add(syncDefinitionItem);

            id++;
        }

        return syncDefinition;

    }



    /**
     * Follows getPrev from the given step until null, so pass the last step to cover the whole
     * chain. Each known step kind overwrites its slot, and because earlier steps are visited
     * later, the one nearest the chain's start wins when a kind repeats. Unknown kinds are skipped
     * and unmatched slots stay null. Example: for action, field step, condition, passing the
     * condition step reads the condition, then the expressions, then the action and entity names.
     */
    public static SyncDefinitionItem buildSyncDefinitionItem(QueryStep query) {
        Date createdDateTime = new Date();
        List expressions = null;
        Condition condition = null;
        String actionName = null;
        String entityName = null;
        QueryStep q = query;
        while (q != null) {
            if (q instanceof ActionStep) {
                ActionStep actionStep = (ActionStep) q;
                actionName = actionStep.getActionName();
                entityName = actionStep.getEntityName();
            } else if (q instanceof ConditionStep) {
                ConditionStep conditionStep = (ConditionStep) q;
                condition = conditionStep.getCondition();
            } else if (q instanceof UpdateFieldStep) {
                UpdateFieldStep updateFieldStep = (UpdateFieldStep) q;
                expressions = updateFieldStep.getExpressions();
            } else if (q instanceof InsertFieldStep) {
                InsertFieldStep insertFieldStep = (InsertFieldStep) q;
                expressions = insertFieldStep.getExpressions();
            } else if (q instanceof  SelectFieldStep) {
                SelectFieldStep selectFieldStep = (SelectFieldStep)q;
                expressions = selectFieldStep.getExpressions();
            }
            q = q.getPrev();
        }

        SyncDefinitionItem syncDefinitionItem = new SyncDefinitionItem();
        syncDefinitionItem.setActionName(actionName);
        syncDefinitionItem.setAssignExpressions(expressions);
        syncDefinitionItem.setCondition(condition);
        syncDefinitionItem.setCreatedDateTime(createdDateTime);
        syncDefinitionItem.setEntityName(entityName);

        return syncDefinitionItem;
    }

    /**
     * Returns early when there are no rows or no mappings for the version; otherwise each mapping
     * gets its own insert statement, run once per row, over the columns its entity field names
     * match.
     */
    public static void persistSelectResult(String version, SelectResult selectResult) {
        if (
                selectResult.getRowResults() == null ||
                selectResult.getRowResults().isEmpty()) return;

        List<Mapping> mappings = SyncConfigurationContainer.getInstance().get(version);

        if (mappings == null || mappings.isEmpty()) return;

        Dialect dialect = SyncConfigurationContainer.getInstance().getDialect();

        List<Field> fields = selectResult.getFields();

        for (Mapping mapping : mappings) {
            FieldMapping fieldMapping = mapping.getFieldMapping();
            List<Integer> indexes = new ArrayList<>();
            List<String> dbFields = new ArrayList<>();

            // The outer loop follows the mapping's name order, so columns come out in that order:
            // select columns [id, name, price] with entity names [name, id] give indexes [1, 0]. A
            // name matching no column is dropped, and break keeps the first column that matches,
            // ignoring case.
            for (String filedNameOfEntity : fieldMapping.getFiledNamesOfEntity()) {
                for (int i = 0; i < fields.size(); ++i) {
                    if (filedNameOfEntity.equalsIgnoreCase(fields.get(i).getName())) {
                        indexes.add(i);
                        dbFields.add(fieldMapping.getFiledNameOfTable(filedNameOfEntity));
                        break;
                    }
                }
            }

            // A mapping with no matching column is skipped, so no insert with an empty column list
            // is built.
            if (indexes.isEmpty()) {
                continue;
            }

            StringBuilder insertSqlBuilder = new StringBuilder();
            insertSqlBuilder.append("insert into ");
            insertSqlBuilder.append(dialect.openQuote());
            insertSqlBuilder.append(mapping.getTableName());
            insertSqlBuilder.append(dialect.closeQuote());
            insertSqlBuilder.append(" (");

            for (int index : indexes) {
                insertSqlBuilder.append(dialect.openQuote());
                insertSqlBuilder.append(fieldMapping.getFiledNameOfTable(fields.get(index).getName()));
                insertSqlBuilder.append(dialect.closeQuote());
                insertSqlBuilder.append(",");
            }
            // Cuts the trailing comma; at least one exists because empty index lists were skipped
            // above.
            insertSqlBuilder.setLength(insertSqlBuilder.length() - 1);
            insertSqlBuilder.append(") ");

            insertSqlBuilder.append("values (");

            // Each row copies the shared header and builds its own parameter list, taking values
            // at the same indexes as the columns, so row [5, tea, 3] with indexes [1, 0] binds
            // name to tea, then id to 5.
            for (RowResult rowResult : selectResult.getRowResults()) {
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(insertSqlBuilder);

                List<SQLParameter> parameters = new ArrayList<>();

                for (int index: indexes) {
                    sqlBuilder.append(dialect.quoteParameter(fields.get(index).getName()));
                    parameters.add(new SQLParameter(fields.get(index).getName(), rowResult.getValues().get(index)));
                    sqlBuilder.append(",");
                    System.out.println(
                            "JJJJJ SQLParameter = " + fields.get(index).getName() +
                            "->" + rowResult.getValues().get(index));
                }

                sqlBuilder.setLength(sqlBuilder.length() - 1);
                sqlBuilder.append(")");

                System.out.println("JJJJJ sql = " + sqlBuilder);
                // One execute per row per mapping; an exception here ends the method with earlier
                // rows already executed.
                SyncConfigurationContainer.getInstance().getSqlExecutor().executeSQL(sqlBuilder.toString(), parameters);
            }
        }
    }
}
