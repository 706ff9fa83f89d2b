/*
 * Shared collector for per-item execution results.
 */
package cn.garravan.valririo.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费一个同步定义的结果，所有消费者共用同一个对象，各自把执行过的同步项结果加进来。
 */
public class ConsumptionResult {

    /**
     * Created once and final, so the getter returns the same live list every time, callers append
     * to it, and it is never null.
     */
    private final List<SyncDefinitionItemExecuteResult> syncDefinitionItemExecuteResults = new ArrayList<>();

    public List<SyncDefinitionItemExecuteResult> getSyncDefinitionItemExecuteResults() {
        return syncDefinitionItemExecuteResults;
    }
}
