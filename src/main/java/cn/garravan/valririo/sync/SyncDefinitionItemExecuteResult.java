package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.query.SelectResult;

/**
 * 一个同步项的执行结果。itemId 对应 SyncDefinitionItem 的 id；select 动作的结果放在 result 中，
 * 其他动作的 result 为 null。
 */
public class SyncDefinitionItemExecuteResult {

    private int itemId;
    private SelectResult result;

    public SyncDefinitionItemExecuteResult() {
    }

    public SyncDefinitionItemExecuteResult(int itemId, SelectResult result) {
        this.itemId = itemId;
        this.result = result;
    }

    public int getItemId() {
        return itemId;
    }

    public SelectResult getResult() {
        return result;
    }
}
