/*
 * Gson-mapped description of one sync step; its id is the value a SyncDefinitionItemExecuteResult
 * carries as itemId when it reports on this step.
 */
package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.query.Condition;
import cn.garravan.valririo.sync.query.DateTimeAdapter;
import cn.garravan.valririo.sync.query.Expression;

import com.google.gson.annotations.JsonAdapter;

import java.util.Date;
import java.util.List;

/**
 * 同步项：对一个实体（entityName）执行的一个动作（insert、update、delete、select），
 * assignExpressions 为要写入或查询的字段，condition 为 where 条件。
 */
public class SyncDefinitionItem {

    /**
     * A primitive int, so an item whose JSON has no id reads 0.
     */
    private int id;
    /**
     * Kept as free text; nothing here limits it to the four actions named above.
     */
    private String actionName;
    private String entityName;
    /**
     * No default list, so this stays null when never set, unlike SyncDefinition's item list, whose
     * getter replaces null with an empty one.
     */
    private List<Expression> assignExpressions;
    private Condition condition;
    /**
     * Gson reads and writes this field through DateTimeAdapter instead of its default Date
     * handling.
     */
    @JsonAdapter(DateTimeAdapter.class)
    private Date createdDateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<Expression> getAssignExpressions() {
        return assignExpressions;
    }

    public void setAssignExpressions(List<Expression> assignExpressions) {
        this.assignExpressions = assignExpressions;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
}
