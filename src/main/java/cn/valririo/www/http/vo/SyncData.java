/*
 * Holds the sync call's reply: one execution result per item of the sync definition, in the order
 * the reply lists them. The list is null until it is set or parsed.
 */
package cn.valririo.www.http.vo;

import cn.garravan.valririo.sync.SyncDefinitionItemExecuteResult;

import java.util.List;

/**
 * pos/v1/sync/sync 的应答：同步定义中每一项的执行结果
 */
public class SyncData {
    private List<SyncDefinitionItemExecuteResult> syncDefinitionItemExecuteResults;

    public List<SyncDefinitionItemExecuteResult> getSyncDefinitionItemExecuteResults() {
        return syncDefinitionItemExecuteResults;
    }

    public void setSyncDefinitionItemExecuteResults(List<SyncDefinitionItemExecuteResult> syncDefinitionItemExecuteResults) {
        this.syncDefinitionItemExecuteResults = syncDefinitionItemExecuteResults;
    }
}
