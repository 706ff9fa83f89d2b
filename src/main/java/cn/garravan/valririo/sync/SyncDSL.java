/*
 * Static entry point for building select queries.
 */
package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.query.ActionStep;

/**
 * 构建同步查询的入口，例如 SyncDSL.select(SyncProductAttribute.class).field(Field.field("*"))。
 */
public class SyncDSL {

    public static ActionStep select(Class<? extends Entity> entity) {
        // The step name is the class's simple name, so SyncCategory.class gives "SyncCategory",
        // the form MappingCollection resolves to a table.
        return new ActionStep(null, ActionStep.SELECT, entity.getSimpleName());
    }
}
