/*
 * Resolves a sync entity name to local table mappings, either from mappings registered with put
 * or, failing that, by finding a table name and reading that table's columns live. The table name
 * comes from TABLE_NAMES or from the entity name with its first four characters dropped; the
 * columns come from a zero-row query run through the container's dialect and SQL executor;
 * COLUMN_NAMES then adds field aliases. Both public methods lock the same instance, so
 * registration and lookup never interleave.
 */
package cn.garravan.valririo.sync.configuration;

import cn.garravan.valririo.sync.mapping.FieldMapping;
import cn.garravan.valririo.sync.mapping.Mapping;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.garravan.valririo.sync.subscription.SQLParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 实体名到表映射的集合。实体 SyncXxx 缺省映射到本地表 xxx（表名不区分大小写），实体字段与表中
 * 同名的列对应；名字不同的表和列记在下面。映射按表当前的列即时生成，所以升级时加的列也会同步。
 */
public class MappingCollection {

    /**
     * 表名与实体名不同的实体。
     */
    private static final Map<String, String> TABLE_NAMES = new HashMap<>();
    /**
     * 列名与实体字段名不同的表：表名（小写） -> 实体字段名 -> 列名。这些列用列名和实体字段名都能找到。
     */
    private static final Map<String, Map<String, String>> COLUMN_NAMES = new HashMap<>();

    static {
        // Keys are lower-case because get looks them up with the lower-cased entity name; values
        // are used as table names exactly as written.
        TABLE_NAMES.put("syncproductattribute", "productAttr");
        TABLE_NAMES.put("syncproductattributemapping", "productAttr_mapping");
        TABLE_NAMES.put("synclabelprintingtemplate", "labelPrintTemplate");
        TABLE_NAMES.put("syncincomeexpensestype", "cashIncomeExpenseStyle");
        TABLE_NAMES.put("syncpaymethodswitch", "paymentswitch");

        Map<String, String> userOption = new HashMap<>();
        userOption.put("kitchenPrinterTemplate", "kitchenPrinterTemplate58");
        userOption.put("chitPrinterTemplate", "chitPrinterTemplate58");
        // Keys here are lower-case table names, matched against the resolved table name lowered
        // with Locale.US.
        COLUMN_NAMES.put("useroption", userOption);
        Map<String, String> categoryOption = new HashMap<>();
        categoryOption.put("categoryUid", "sdkCategoryUid");
        COLUMN_NAMES.put("categoryoption", categoryOption);
        Map<String, String> selfServiceOrderItem = new HashMap<>();
        selfServiceOrderItem.put("packeageNo", "packageNo");
        selfServiceOrderItem.put("packeageCount", "packageCount");
        selfServiceOrderItem.put("packeageGroupUid", "packageGroupUid");
        COLUMN_NAMES.put("selfserviceorderitem", selfServiceOrderItem);
    }

    /**
     * Lower-case entity name to its registered mappings; an entity found here is never inferred,
     * and only put adds to it.
     */
    private final Map<String, List<Mapping>> registered = new HashMap<>();

    /**
     * 为实体登记映射，登记过的实体不再按表名推断。
     */
    public synchronized void put(String entityName, Mapping mapping) {
        // Locale.US lowering keeps keys stable under locales such as Turkish, where 'I' would
        // otherwise lower to a dotless i.
        String key = entityName.toLowerCase(Locale.US);
        List<Mapping> mappings = registered.get(key);
        if (mappings == null) {
            mappings = new ArrayList<>();
            registered.put(key, mappings);
        }
        // A second put for the same entity appends, so one entity can carry several mappings.
        mappings.add(mapping);
    }

    /**
     * 实体的映射；本地没有对应的表时返回空列表。
     */
    public synchronized List<Mapping> get(String entityName) {
        if (entityName == null) {
            return Collections.emptyList();
        }
        String key = entityName.toLowerCase(Locale.US);
        List<Mapping> mappings = registered.get(key);
        if (mappings != null) {
            // The list that put appends to is returned itself, not a copy.
            return mappings;
        }

        String tableName = TABLE_NAMES.get(key);
        if (tableName == null) {
            // Example: "SyncCategory" has no TABLE_NAMES entry and starts with sync, so the table
            // is "Category"; the cut is made on the original name, so its case is kept, and a name
            // not starting with sync is used whole.
            tableName = key.startsWith("sync") ? entityName.substring(4) : entityName;
        }

        // Inferred mappings are not stored, so every call queries the table again.
        List<String> columns = readColumns(tableName);
        if (columns.isEmpty()) {
            // An empty column list, from a missing table or a failed query, gives the caller an
            // immutable empty list.
            return Collections.emptyList();
        }

        FieldMapping fieldMapping = new FieldMapping();
        for (String column : columns) {
            // Each column first maps to itself, so entity fields named like their columns need no
            // entry.
            fieldMapping.put(column, column);
        }
        // Example: SyncCategoryOption resolves to table "CategoryOption", lowered to
        // "categoryoption", whose entry adds categoryUid for the sdkCategoryUid column.
        Map<String, String> renamed = COLUMN_NAMES.get(tableName.toLowerCase(Locale.US));
        if (renamed != null) {
            for (Map.Entry<String, String> entry : renamed.entrySet()) {
                // An alias is added only when its column exists in the table, compared ignoring
                // case, so a table lacking that column gets no alias.
                if (containsIgnoreCase(columns, entry.getValue())) {
                    fieldMapping.put(entry.getKey(), entry.getValue());
                }
            }
        }
        List<Mapping> result = new ArrayList<>(1);
        result.add(new Mapping(tableName, fieldMapping));
        return result;
    }

    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private List<String> readColumns(String tableName) {
        SyncConfigurationContainer container = SyncConfigurationContainer.getInstance();
        List<String> columns = new ArrayList<>();
        try {
            // limit 0 returns no rows, so only the column list is read; the dialect quotes the
            // table name before it goes into the SQL, and any RuntimeException from the query
            // leaves the list empty.
            SelectResult selectResult = container.getSqlExecutor().query(
                    "select * from " + container.getDialect().quote(tableName) + " limit 0",
                    new ArrayList<SQLParameter>());
            for (Field field : selectResult.getFields()) {
                columns.add(field.getName());
            }
        } catch (RuntimeException e) {
            // 表不存在：这个实体在本地不保存
        }
        return columns;
    }
}
