/*
 * Sync entity that adds no fields or behaviour of its own, only a public no-argument constructor.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

public class SyncRecord extends Entity {
    public SyncRecord() {
    }
}
