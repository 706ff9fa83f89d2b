/*
 * Holds extra per-tag data on an Entity subclass: a taxPercent value tied to a productTagUid under
 * a userId, exposed through plain getters and setters.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 producttagext。
 */
public class SyncProductTagExt extends Entity {

    private long id;
    private int userId;
    private long productTagUid;
    /**
     * taxPercent is kept exactly as set, with no scaling or rounding, and reads null when unset,
     * while productTagUid reads 0.
     */
    private BigDecimal taxPercent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductTagUid() {
        return productTagUid;
    }

    public void setProductTagUid(long productTagUid) {
        this.productTagUid = productTagUid;
    }

    public BigDecimal getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(BigDecimal taxPercent) {
        this.taxPercent = taxPercent;
    }
}
