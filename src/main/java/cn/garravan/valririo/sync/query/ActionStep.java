/*
 * Records which action and which entity a query chain is about, and starts the select field list
 * from there. The four constants are the action names that DatabaseConsumer matches after
 * lower-casing an item's action.
 */
package cn.garravan.valririo.sync.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查询链的动作步骤：动作名与实体名。
 */
public class ActionStep extends QueryStep {

    public static final String INSERT = "insert";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String SELECT = "select";

    private final String actionName;
    private final String entityName;

    public ActionStep(QueryStep prev, String actionName, String entityName) {
        super(prev);
        this.actionName = actionName;
        this.entityName = entityName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * 要查询的字段，Field.field("*") 表示全部字段。
     */
    public SelectFieldStep field(Field... fields) {
        // Each field becomes an Expression with a null value, so its parameterType stays null; for
        // example, field("uid") and field("name") give a SelectFieldStep holding two value-less
        // expressions, with this step as its prev.
        List<Expression> expressions = new ArrayList<>(fields.length);
        for (Field field : Arrays.asList(fields)) {
            expressions.add(new Expression(field, null));
        }
        return new SelectFieldStep(this, expressions);
    }
}
