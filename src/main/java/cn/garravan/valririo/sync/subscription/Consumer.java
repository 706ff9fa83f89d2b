/*
 * Declares the single step that applies a SyncDefinition and records its outcome in the given
 * ConsumptionResult.
 */
package cn.garravan.valririo.sync.subscription;

import cn.garravan.valririo.sync.ConsumptionResult;
import cn.garravan.valririo.sync.SyncDefinition;

/**
 * 同步定义的消费者，把定义应用到某处（如本地数据库），执行结果写进 consumptionResult。
 */
public interface Consumer {

    void consume(SyncDefinition syncDefinition, ConsumptionResult consumptionResult);
}
